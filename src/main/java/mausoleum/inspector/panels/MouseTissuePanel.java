/*
 * Shows the tissue samples of the mice chosen in the inspector in a table, with a detail panel for
 * a single selected sample and buttons to add, edit, delete and copy samples. adapt is the entry
 * point: it stores the mice, gathers their samples, works out the shared group and touchability
 * flags and fills the table. Every table selection change refreshes the detail panel and the
 * button states through selectionChanged and checkButs. The add, delete and edit actions build one
 * MSETTISSUESSAMPLE line per affected mouse, carrying that mouse's whole sample list
 * Base64-encoded, send the lines per group through InspectorCommandSender, and mostly refresh the
 * inspector.
 */
package mausoleum.inspector.panels;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MilliSpender;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.alert.Alert;
import mausoleum.definitionlists.ListDefinition;
import mausoleum.gui.BorderPanel;
import mausoleum.gui.FlexGridLayout;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.AllgUtils;
import mausoleum.helper.ClipboardObject;
import mausoleum.helper.FontManager;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.mouse.TissueSample;
import mausoleum.requester.mouse.TissueSampleRequester;
import mausoleum.tables.models.MTTissueSample;
import mausoleum.ui.UIDef;

public class MouseTissuePanel extends RequesterPane implements ActionListener,
        ObjectConsumer, IPTabPanel {

    private static final long serialVersionUID = 6987705981716935926L;

    private static final int RAND = UIDef.getScaled(6);

    private static final int BUT_HEIGHT = UIDef.getScaled(20);

    private static final int TABLE_HEIGHT = UIDef.getScaled(130);

    /**
     * Read-only detail view. It is filled by selectionChanged only when exactly one row is
     * selected, and cleared otherwise.
     */
    private SingleTissuePanel ivSingleTissuePanel = new SingleTissuePanel(this);

    private BorderPanel ivBorderPanel = new BorderPanel(
            ivSingleTissuePanel, Babel.get("SAMPLEDETAILS"));

    private MGButton ivAddButton = MGButton.getInspectorActionButton(Babel.get("TISSUE_ADD"), "ADDSAMPLE");

    private MGButton ivDelButton = MGButton.getInspectorActionButton(Babel.get("TISSUE_REMOVE"), "DELSAMPLE");

    private MGButton ivEditButton = MGButton.getInspectorActionButton(Babel.get("TISSUE_EDIT"), "EDITSAMPLE");

    private MGButton ivCopyButton = MGButton.getInspectorActionButton(Babel.get("COPY"), "COPYTABLE");

    /**
     * Reused for every adapt call. TissueSample.getTissueSamples refills it, and it is then handed
     * to the table, so the copy button's state follows its emptiness.
     */
    private final Vector ivVisibleTissueSamples = new Vector();

    /**
     * Holds the very Vector passed to adapt, not a copy, so clearing it in objectLeftServiceRoom
     * also empties the caller's vector.
     */
    private Vector ivMaeuse = null;

    private MTTissueSample ivTissueSampleTable = new MTTissueSample();

    /**
     * The three state flags below are reset and recomputed on every adapt call. checkButs combines
     * them with the user's privileges.
     */
    private boolean ivAddEnabled = false;

    private boolean ivTouchable = false;

    private String ivCommonGroup = null;


    /**
     * Konstruktor von MouseTissuePanel
     */
    public MouseTissuePanel() {
        super(null, "inspectorBack");
        setLayout(new SimpleLayoutManager() {

            // The table gets a fixed height, the buttons a fixed row at the bottom, and the detail
            // panel takes whatever height is left. Example: if the scaled values were 6, 130 and
            // 20 and the parent were 500 high, uheight would be 488 - 130 - 20 - 12 = 326.
            public void layoutContainer(Container parent) {
                Dimension d = parent.getSize();
                int innerheight = d.height - 2 * RAND;
                int innerwidth = d.width - 2 * RAND;
                int uheight = innerheight - TABLE_HEIGHT - BUT_HEIGHT - 2 * RAND;

                int y = RAND;
                ivTissueSampleTable.ivScrollPane.setBounds(RAND, y, innerwidth,
                        TABLE_HEIGHT);
                y += TABLE_HEIGHT + RAND;
                ivBorderPanel.setBounds(RAND, y, innerwidth, uheight);
                y += uheight + RAND;
                // Three equal button widths, with the copy button absorbing the rounding
                // remainder. Example: innerwidth 388 with RAND 6 gives lw = 370 / 4 = 92 and rw =
                // 388 - 18 - 276 = 94.
                int lw = (innerwidth - 3 * RAND) / 4;
                int rw = innerwidth - 3 * RAND - 3 * lw;

                int x = RAND;
                ivAddButton.setBounds(x, y, lw, BUT_HEIGHT);
                x += lw + RAND;
                ivEditButton.setBounds(x, y, lw, BUT_HEIGHT);
                x += lw + RAND;
                ivDelButton.setBounds(x, y, lw, BUT_HEIGHT);
                x += lw + RAND;
                ivCopyButton.setBounds(x, y, rw, BUT_HEIGHT);
            }
        });

        ivTissueSampleTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {

                    public void valueChanged(ListSelectionEvent event) {
                        selectionChanged();
                    }
                });

        add(ivTissueSampleTable.ivScrollPane);
        add(ivBorderPanel);
        add(ivAddButton);
        add(ivEditButton);
        add(ivDelButton);
        add(ivCopyButton);

        ivAddButton.addActionListener(this);
        ivDelButton.addActionListener(this);
        ivCopyButton.addActionListener(this);
        ivEditButton.addActionListener(this);
        // Before any adapt call, all flags are false and no samples are visible, so checkButs
        // disables all four buttons.
        ivSingleTissuePanel.clear();
        checkButs();
    }


    public void adapt(Vector idObjects, Vector mice, Vector changeSensitives) {
        // The mice and changeSensitives parameters are not read here; only idObjects drives the
        // panel.
        ivMaeuse = idObjects;
        ivSingleTissuePanel.clear();
        TissueSample.getTissueSamples(idObjects, ivVisibleTissueSamples);
        // ... using ListDefinitionen
        ivAddEnabled = false;
        ivCommonGroup = null;
        ivTouchable = false;

        if (idObjects != null && !idObjects.isEmpty()) {
            // Adding needs a single group shared by all shown mice, touchable mice (dead ones
            // included) and a positive ListDefinition.hasValues check for that group. Edit and
            // delete only need touchability, checked per button in checkButs.
            ivCommonGroup = IDObject.commonGroup(ivMaeuse);
            ivTouchable = Mouse.areMiceTouchableInclDeads(ivMaeuse);

            if (ivCommonGroup != null && ivTouchable) {
                ivAddEnabled = ListDefinition.hasValues(ivCommonGroup, 2);
            }
        }

        ivTissueSampleTable.setObjects(ivVisibleTissueSamples);
        // Called explicitly because setObjects may not fire a selection event, and the detail
        // panel and buttons must match the new contents.
        selectionChanged();
    }


    private void selectionChanged() {
        // Runs from the selection listener and from adapt. Only a selection of exactly one row has
        // a sample to show.
        Vector v = ivTissueSampleTable.getSelectedObjects();

        if (v.size() == 1) {
            ivSingleTissuePanel.adapt((TissueSample) v.firstElement());
        } else {
            ivSingleTissuePanel.adapt(null);
        }
        checkButs();
    }


    private void checkButs() {
        Vector v = ivTissueSampleTable.getSelectedObjects();
        // Edit requires exactly one selected row, while delete accepts any non-empty selection.
        // Each also requires its own privilege. Copy depends only on whether samples are visible,
        // not on the selection.
        ivAddButton.setEnabled(ivAddEnabled
                && Privileges.hasPrivilege("MOS_ADD_TISSUE"));
        ivEditButton.setEnabled(ivTouchable
                && v.size() == 1
                && Privileges.hasPrivilege("MOS_EDIT_TISSUE"));
        ivDelButton.setEnabled(ivTouchable
                && v.size() > 0
                && Privileges.hasPrivilege("MOS_REMOVE_TISSUE"));
        ivCopyButton.setEnabled(!ivVisibleTissueSamples.isEmpty());
    }


    public void actionPerformed(ActionEvent e) {
        String comm = e.getActionCommand();

        if (comm.equals("ADDSAMPLE")) {

            if (ivMaeuse != null && !ivMaeuse.isEmpty()) {
                // The requester is opened only when the shown mice share a group. If commonGroup
                // yields null, or the dialog is cancelled, the action ends without sending
                // anything.
                String group = IDObject.commonGroup(ivMaeuse);

                if (group != null) {
                    TissueSampleRequester tsr = new TissueSampleRequester(
                            Inspector.getInspector(), getMinDate(ivMaeuse),
                            group, null);
                    tsr.setVisible(true);

                    if (tsr.ivWarOK) {
                        TissueSample model = tsr.getTissueSample();

                        Vector sammler = new Vector();
                        StringBuilder msb = new StringBuilder();

                        // The same new sample is appended to each mouse's existing samples. The
                        // model object is shared, but before each mouse's line is appended it gets
                        // a new ID from MilliSpender.getMillis.
                        for (Iterator iterator = ivMaeuse.iterator(); iterator.hasNext();) {
                            Mouse mouse = (Mouse) iterator.next();
                            sammler.clear();
                            TissueSample.getTissueSamples(mouse, sammler);
                            model.ivID = MilliSpender.getMillis();
                            sammler.add(model);
                            appendCommand(msb, mouse, sammler);
                        }

                        if (msb != null && msb.length() != 0) {
                            // All mice share one group here, so a single batched command string
                            // covers every mouse.
                            InspectorCommandSender.executeCommand(msb.toString(),
                                    group);
                            Inspector.refreshInspector();
                        }

                        return;
                    }
                }
            }
        }

        else if (comm.equals("DELSAMPLE")) {
            Vector selres = ivTissueSampleTable.getSelectedObjects();

            if (selres != null && !selres.isEmpty()) {
                HashMap sampleIDsByMouseID = new HashMap();

                // Selected rows can belong to different mice. Each sample ID is collected under
                // the key group_mouseID. Example: selecting samples 5 and 7 of mouse 12 in group A
                // gives the entry "A_12" -> {5, 7}.
                for (Iterator iterator = selres.iterator(); iterator.hasNext();) {
                    TissueSample ts = (TissueSample) iterator.next();
                    String key = new StringBuffer(String.valueOf(ts.ivGroup)).append("_").append(ts.ivMouseID).toString();
                    TreeSet set = (TreeSet) sampleIDsByMouseID.get(key);

                    if (set == null) {
                        set = new TreeSet();
                        sampleIDsByMouseID.put(key, set);
                    }

                    set.add(new Long(ts.ivID));
                }

                // Commands are sent per group, so the mice are split by group and each group gets
                // its own batched command string.
                HashMap obsByGroup = IDObject.sortByGroup(ivMaeuse);

                if (obsByGroup != null) {

                    for (Iterator iter = obsByGroup.keySet().iterator(); iter.hasNext();) {
                        String group = (String) iter.next();
                        Vector obs = (Vector) obsByGroup.get(group);
                        StringBuilder msb = new StringBuilder();
                        Vector target = new Vector();

                        for (Iterator iterator = obs.iterator(); iterator.hasNext();) {
                            Mouse mouse = (Mouse) iterator.next();
                            String key = new StringBuffer(String.valueOf(mouse.getGroup())).append("_").append(mouse.getID()).toString();
                            // Only mice with selected samples get a command. Their remaining
                            // samples (all except the unwanted IDs) form the new list, so deletion
                            // is expressed by sending the reduced list.
                            TreeSet unwantedIDs = (TreeSet) sampleIDsByMouseID.get(key);

                            if (unwantedIDs != null) {
                                target.clear();
                                TissueSample.getTissueSamplesWithoutSpecifiedIDs(mouse,
                                        target, unwantedIDs);
                                appendCommand(msb, mouse, target);
                            }
                        }

                        // A group whose mice had none of the selected samples produces an empty
                        // builder and sends nothing.
                        if (msb.length() != 0) {
                            InspectorCommandSender.executeCommand(msb.toString(),
                                    group);
                        }
                    }
                }

                // The refresh runs once after all groups are sent, and whenever any selection
                // existed.
                Inspector.refreshInspector();
                return;
            }
        }

        else if (comm.equals("EDITSAMPLE")) {
            Vector selres = ivTissueSampleTable.getSelectedObjects();

            if (selres.size() == 1) {
                TissueSample original = (TissueSample) selres.firstElement();
                // The mouse is looked up fresh by ID and group. If MouseManager returns null, the
                // edit silently does nothing.
                Mouse mouse = MouseManager.getMouse(original.ivMouseID,
                        original.ivGroup);

                if (mouse != null) {
                    Vector v = new Vector();
                    v.add(mouse);

                    TissueSampleRequester tsr = new TissueSampleRequester(
                            Inspector.getInspector(), getMinDate(v),
                            original.ivGroup, original);
                    tsr.setVisible(true);

                    if (tsr.ivWarOK) {
                        TissueSample model = tsr.getTissueSample();

                        // Nothing is sent when the dialog returns unchanged values.
                        if (original.changed(model)) {
                            // The mouse's list is rebuilt from all its other samples plus the
                            // original object carrying the edited values. The edited sample keeps
                            // its ID but ends up last in the list sent.
                            TreeSet unwantedIDs = new TreeSet();
                            unwantedIDs.add(new Long(original.ivID));
                            Vector target = new Vector();
                            TissueSample.getTissueSamplesWithoutSpecifiedIDs(mouse,
                                    target, unwantedIDs);
                            original.takeEditableValues(model);
                            target.add(original);
                            StringBuilder msb = new StringBuilder();
                            appendCommand(msb, mouse, target);

                            if (msb.length() != 0) {
                                InspectorCommandSender.executeCommand(msb.toString(),
                                        original.ivGroup);
                                Inspector.refreshInspector();
                            }
                        }
                    }
                }
            }
        }

        else if (comm.equals("COPYTABLE")) {
            // The text comes from the table's own object list, not from the selection, so every
            // row is copied.
            ClipboardObject.manageCopy(null, TissueSample.getCopyString(ivTissueSampleTable.ivObjects));
            Alert.showAlert(Babel.get("DATAINCLIPBOARD"), true);
        }
    }


    /**
     * Despite its name, this returns the latest birthday, because minMillis only ever grows. Mice
     * without a birthday are skipped. Example: birthdays at 1000 and 5000 ms give a MyDate for
     * 5000. The result is null when no mouse has a birthday or all birthdays are at or before
     * millisecond 0, because of the > 0 test.
     */
    private static MyDate getMinDate(Vector mice) {
        MyDate minimum = null;
        long minMillis = -1;

        for (Iterator iterator = mice.iterator(); iterator.hasNext();) {
            Mouse maus = (Mouse) iterator.next();
            Date d = maus.getDate("MOS_BIRTHDAY");

            if (d != null) {
                if (d.getTime() > minMillis) {
                    minMillis = d.getTime();
                }
            }
        }

        if (minMillis > 0) {
            minimum = MyDate.getMyDate(minMillis);
        }

        return minimum;
    }


    /**
     * Lines are separated by newlines, none leading. Each holds the mouse's service room tag, the
     * command word, the mouse ID and the Base64 transport of the given samples. Every caller
     * passes the mouse's complete intended list, not just the change.
     */
    private static void appendCommand(StringBuilder msb, Mouse mouse,
            Vector samples) {

        if (msb.length() != 0) {
            msb.append("\n");
        }

        msb.append(CommandManagerExecutive.getServiceRoomTag(mouse, ""));
        msb.append("MSETTISSUESSAMPLE").append(" ");
        msb.append(mouse.getID()).append(" ");
        msb.append(Base64Manager.encodeBase64(TissueSample.getTransport(
                samples)));
    }


    public void objectLeftServiceRoom(int objectTyp, String group,
            HashSet objectIDs) {

        // Only object type 1 is handled, and only while exactly one mouse is shown. With several
        // mice shown the panel is left unchanged.
        if (objectTyp == 1 && ivMaeuse != null
                && ivMaeuse.size() == 1) {
            Mouse maus = (Mouse) ivMaeuse.elementAt(0);

            // Group equality goes through AllgUtils.extEquals, and the ID is read as IDO_ID, so it
            // must match the type stored in objectIDs.
            if (AllgUtils.extEquals(maus.getGroup(), group) && objectIDs.contains(maus.get("IDO_ID"))) {
                ivMaeuse.clear();
                // Re-adapting with the now empty vector clears the table and details and resets
                // all flags, which disables add, edit and delete.
                adapt(ivMaeuse, null, null);
            }
        }
    }


    public void handleNewObjects(Vector idObjects) {
        // Each new object is passed on one by one to handleNewObject.
        for (Iterator iterator = idObjects.iterator(); iterator.hasNext(); ) {
            IDObject obj = (IDObject) iterator.next();
            handleNewObject(obj);
        }
    }


    public void handleNewObject(IDObject obj) {
    }

    // ------------------------------------------------------------------------------------------------------------

    // innere Klasse ...

    static class SingleTissuePanel extends JPanel {

        private static final long serialVersionUID = 5059129708388511262L;

        /**
         * One value label per row. Their add order in the constructor must match the label order,
         * because the grid fills row by row.
         */
        private JLabel ivSampleIDField, ivDateField, ivTissueField;

        private JLabel ivPreparationField, ivFixationField, ivEmbeddingField;

        private JLabel ivLocationField;

        private JTextPane ivCommentPane;

        private JScrollPane ivCommentSPane;

        final MouseTissuePanel ivOwner;


        public SingleTissuePanel(MouseTissuePanel panel) {
            ivOwner = panel;
            ivSampleIDField = new JLabel();
            ivDateField = new JLabel();
            ivTissueField = new JLabel();
            ivPreparationField = new JLabel();
            ivFixationField = new JLabel();
            ivEmbeddingField = new JLabel();
            ivLocationField = new JLabel();
            ivCommentPane = new JTextPane();
            ivCommentSPane = new JScrollPane(ivCommentPane);
            // Eight rows of label/value pairs, seven single-line fields plus the comment pane.
            setLayout(new FlexGridLayout(8, 2, 2, 2, true, true));
            setOpaque(false);
            addLabel(Babel.get("TISSUE_SAMPLE_ID"));
            add(ivSampleIDField);
            addLabel(Babel.get("DATE"));
            add(ivDateField);
            addLabel(Babel.get("TISSUE"));
            add(ivTissueField);
            addLabel(Babel.get("TISSUE_PREP"));
            add(ivPreparationField);
            addLabel(Babel.get("TISSUE_FIXATION"));
            add(ivFixationField);
            addLabel(Babel.get("TISSUE_EMBEDDING"));
            add(ivEmbeddingField);
            addLabel(Babel.get("SAMPLE_LOCATION"));
            add(ivLocationField);
            addLabel(Babel.get("COMMENT"));
            add(ivCommentSPane);
            // Both the scroll pane and the text pane are made non-opaque, in line with
            // setOpaque(false) on the panel.
            ivCommentSPane.setOpaque(false);
            ivCommentPane.setOpaque(false);
        }


        /**
         * Labels are aligned to the top so they line up with the first line of the taller comment
         * row.
         */
        private void addLabel(String s) {
            JLabel lab = new JLabel(s);
            lab.setFont(FontManager.getFont("SSP11"));
            lab.setVerticalAlignment(JLabel.TOP);
            add(lab);
        }


        public void clear() {
            ivSampleIDField.setText("");
            ivDateField.setText("");
            ivTissueField.setText("");
            ivPreparationField.setText("");
            ivFixationField.setText("");
            ivEmbeddingField.setText("");
            ivLocationField.setText("");
            ivCommentPane.setText("");
        }


        public void adapt(TissueSample ts) {

            if (ts != null) {
                ivSampleIDField.setText(ts.getSpecimenID(""));
                ivDateField.setText(ts.getDate(""));
                ivTissueField.setText(ts.getTissue(""));
                ivPreparationField.setText(ts.getPreparation(""));
                ivFixationField.setText(ts.getFixation(""));
                ivEmbeddingField.setText(ts.getEmbedding(""));
                ivLocationField.setText(ts.getLocation(""));
                ivCommentPane.setText(ts.getComment(""));
                // Resets the caret so a long comment is shown from its start instead of wherever
                // the caret was left.
                ivCommentPane.setCaretPosition(0);
            } else {
                // A null sample, sent for zero or multiple selected rows, blanks every field.
                clear();
            }
        }
    }

}
