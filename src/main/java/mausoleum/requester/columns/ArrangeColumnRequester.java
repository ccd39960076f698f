/*
 * Lets the user choose which columns a MausoleumTableModel shows, in what order, and which
 * colourable columns are coloured. arrange builds the dialog from the model and shows it. After
 * setVisible returns, it writes the used vector and the coloured set back only if ivWarOK is set.
 * Two JLists mirror the vectors ivUsed and ivNotUsed, and this class renders the cells of both.
 * Buttons, check-icon clicks and drag and drop edit those vectors and then call
 * manageColumnListClick, which refreshes an optional preview table. The shared ivReact flag stops
 * each list's selection listener from running when the other listener clears its selection.
 */
package mausoleum.requester.columns;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.gui.BorderPanel;
import mausoleum.gui.MGButton;
import mausoleum.gui.dnd.DNDHandler;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.inspector.Inspector;
import mausoleum.requester.BasicRequester;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.ui.UIDef;

/**
 * A single label instance serves as the cell renderer for both lists, so every row is drawn by
 * reconfiguring that one component.
 */
public class ArrangeColumnRequester extends BasicRequester implements ListCellRenderer {
    private static final long   serialVersionUID       = 1L;
    /**
     * Specific columns are drawn in this colour; columns that MausoleumTableModel.isGeneralColDef
     * reports as general use GENERAL_COLOR instead.
     */
    private static final Color  SPECIFIC_COLOR         = Color.black;
    private static final Color  GENERAL_COLOR          = UIDef.NOT_MINE_FOREGROUND;

    public static final int     BREITE                 = UIDef.getScaled(800);
    private static final int    HOEHE                  = UIDef.getScaled(650);
    /**
     * Dialog width minus a margin on each side; both the list area and the OK button span this
     * width.
     */
    private static final int    INNER_BREITE           = BREITE - (2 * UIDef.RAND);
    /**
     * Shows ivUsed in display order and is the only list that carries the colouring check icons.
     */
    JList                       ivUsedColumnsList      = null;
    private JList               ivNotUsedColumnsList   = null;
    private JLabel              ivObjectLabel          = new JLabel();
    private MGButton            ivMoveObjectUpButton   = MGButton.getRequesterButton(Babel.get("MOVEUPOBJECT"));
    private MGButton            ivMoveObjectDownButton = MGButton.getRequesterButton(Babel.get("MOVEDOWNOBJECT"));
    private MGButton            ivUseColumnButton      = MGButton.getRequesterButton(Babel.get("USECOLUMN"));
    private MGButton            ivDontUseColumnButton  = MGButton.getRequesterButton(Babel.get("DONTUSECOLUMN"));
    /**
     * Ordered keys of the columns the table will show; on OK they are passed to
     * setDefinedColumnNames in this order.
     */
    final Vector                ivUsed                 = new Vector();
    /**
     * All possible columns minus the used ones, sorted by display text at start; columns removed
     * later via DUC are appended at the end without re-sorting.
     */
    private final Vector        ivNotUsed;
    /**
     * Working set of coloured column keys, toggled by clicks on the check icon and written back
     * only on OK.
     */
    final HashSet               ivColored              = new HashSet();
    /**
     * Own HashSet filled by addAll, so changes made in the dialog do not reach the model's set
     * until arrange writes them back.
     */
    private final HashSet       ivColoredOriginal      = new HashSet();
    private final String[]      ivColorableColumns;
    private final String[]      ivToolTipDict;
    private MausoleumTableModel ivDemoModel;
    private MausoleumTable      ivDemoTable;
    /**
     * Holds zero or one key, the currently selected column, and is handed to the preview model so
     * the preview shows only that column.
     */
    private final Vector        ivSelectedColumnKennungen = new Vector();
    /**
     * Set to false while one list listener clears the other list's selection, so the second
     * listener skips its button updates.
     */
    private boolean             ivReact                = true;

    //~ Constructors -----------------------------------------------------------

    public static void arrange(MausoleumTableModel mtm) {
        // The dialog is parented to the inspector frame and uses the model's display name as its
        // top label.
        ArrangeColumnRequester acr = new ArrangeColumnRequester(
                                Inspector.getInspector(),
                                mtm,
                                mtm.getDisplayName(),
                                Babel.get("ARRANGECOLS")
                                );

        acr.setVisible(true);

        // If the dialog is not confirmed with OK, the model keeps its previous columns and
        // colouring.
        if (acr.ivWarOK) {
            mtm.setDefinedColumnNames(acr.ivUsed, acr.ivColored);
        }
    }

    private ArrangeColumnRequester(
            final Frame sender,
            final MausoleumTableModel mausoleumTableModel,
            final String topLabel,
            final String title) {
        // Gathers every input from the model itself and passes it to the full constructor.
        this(
            sender,
            mausoleumTableModel,
            topLabel,
            title,
            mausoleumTableModel.ivColouredColumns,
            mausoleumTableModel.getColorableColumns(),
            mausoleumTableModel.getAllTooltipDict(),
            mausoleumTableModel.getAllPossibleColumns(),
            mausoleumTableModel.getDefinedColumnNames());
    }

    private ArrangeColumnRequester(
            final Frame sender,
            final MausoleumTableModel model,
            final String topLabel,
            final String title,
            final HashSet coloredOriginal,
            final String[] colorableColumns,
            final String[] tooltipDict,
            final String[] allPossibleColumns,
            final Vector usedColumns)  {
        super(sender, BREITE, HOEHE);

        super.setTitle(title);

        // A null set is allowed and simply means that no column starts out coloured.
        if (coloredOriginal != null) {
            this.ivColoredOriginal.addAll(coloredOriginal);
        }

        ivColorableColumns = colorableColumns;
        ivToolTipDict = tooltipDict;

        ivNotUsed = new Vector(allPossibleColumns.length);

        for (int i = 0; i < allPossibleColumns.length; i++) {
            ivNotUsed.addElement(allPossibleColumns[i]);
        }

        // usedColumns must not be null, because Vector.addAll throws a NullPointerException on
        // null.
        ivUsed.addAll(usedColumns);

        // remove every column that is already in use from the unused list
        for (final Iterator iter = ivUsed.iterator(); iter.hasNext();) {
            ivNotUsed.removeElement(iter.next());
        }

        // sorts column keys by their displayed text
        final Comparator sorter = new Comparator() {
                public int compare(final Object o1, final Object o2) {
                    // Non-string entries compare as equal; since Collections.sort is stable, they
                    // keep their relative order.
                    if ((o1 instanceof String) && (o2 instanceof String)) {
                        final String left = (String)o1;
                        final String right = (String)o2;
                        return getDisplayValue(left).compareToIgnoreCase(getDisplayValue(right));
                    }

                    return 0;
                }
            };

        // Only the unused list is sorted; the used list keeps its given order because that order
        // is the table's column order.
        Collections.sort(ivNotUsed, sorter);

        ivColored.addAll(ivColoredOriginal);
        ivObjectLabel.setFont(FontManager.getFont("SSB12"));
        ivObjectLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

        int y = UIDef.RAND;
        addPermanentLabel(topLabel, UIDef.RAND, y, UIDef.LINE_HEIGHT);
        y += UIDef.LINE_HEIGHT + UIDef.RAND;

        ivUsedColumnsList = new JList(ivUsed);
        ivUsedColumnsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ivUsedColumnsList.addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(final ListSelectionEvent e) {
                    if (ivReact) {
                        ivUseColumnButton.setEnabled(false);

                        final int ind = ivUsedColumnsList.getSelectedIndex();
                        // At least one column must stay in use, so removal is offered only when a
                        // row is selected and more than one column remains. For example, with row
                        // 0 of 3 selected, Up is disabled while Down and Don't Use are enabled.
                        ivDontUseColumnButton.setEnabled((ind != -1) && (ivUsed.size() > 1));
                        ivMoveObjectUpButton.setEnabled(ind > 0);
                        ivMoveObjectDownButton.setEnabled((ind != -1)
                                    && (ind < (ivUsedColumnsList.getModel().getSize() - 1)));
                        // clearSelection fires the other list's listener, which would otherwise
                        // disable the buttons just set here.
                        ivReact = false;
                        ivNotUsedColumnsList.clearSelection();
                        ivReact = true;
                        manageColumnListClick();
                    }
                }
            });
        // a click on the check icon toggles the colouring of a colourable column
        ivUsedColumnsList.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(final MouseEvent event) {
                    final Point p = event.getPoint();
                    final int row = ivUsedColumnsList.locationToIndex(p);

                    // Only presses inside the icon-width strip at the left edge toggle colouring;
                    // JList.locationToIndex maps a press below the last row to the nearest row.
                    if ((row != -1) && (p.x < ImageProvider.CHECK_EMPTY_ICON.getIconWidth())) {
                        final String val = (String)ivUsed.elementAt(row);

                        // Presses on columns that cannot be coloured are ignored.
                        if (potentiallyColored(val)) {
                            if (ivColored.contains(val)) {
                                ivColored.remove(val);
                            } else {
                                ivColored.add(val);
                            }

                            ivUsedColumnsList.repaint();
                            // Refreshes the preview so the new colouring is visible at once.
                            manageColumnListClick();
                        }
                    }
                }
            });
        ivUsedColumnsList.setCellRenderer(this);

        ivNotUsedColumnsList = new JList(ivNotUsed);
        ivNotUsedColumnsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ivNotUsedColumnsList.addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(final ListSelectionEvent e) {
                    if (ivReact) {
                        ivMoveObjectUpButton.setEnabled(false);
                        ivMoveObjectDownButton.setEnabled(false);
                        ivDontUseColumnButton.setEnabled(false);

                        final int ind = ivNotUsedColumnsList.getSelectedIndex();
                        ivUseColumnButton.setEnabled(ind != -1);
                        ivReact = false;
                        ivUsedColumnsList.clearSelection();
                        ivReact = true;
                        manageColumnListClick();
                    }
                }
            });
        ivNotUsedColumnsList.setCellRenderer(this);

        final int listh = HOEHE - (5 * UIDef.RAND) - UIDef.LINE_HEIGHT - (2 * UIDef.BUT_HEIGHT);
        // Each list gets half of the width left after three margins (left, middle and right).
        final int listw = ((BREITE - (3 * UIDef.RAND)) / 2);

        int lx = UIDef.RAND;
        int rx = (2 * UIDef.RAND) + listw;

        final JPanel lpan = new JPanel(new GridLayout(1, 2, UIDef.RAND, UIDef.RAND));

        lpan.setOpaque(false);

        JScrollPane jsp = new JScrollPane(ivNotUsedColumnsList);
        BorderPanel bp = new BorderPanel(
                jsp,
                Babel.get("UNUSEDCOLUMNS"),
                FontManager.getFont("SSB14"));
        lpan.add(bp);

        jsp = new JScrollPane(ivUsedColumnsList);
        bp = new BorderPanel(jsp, Babel.get("USEDCOLUMNS"), FontManager.getFont("SSB14"));
        lpan.add(bp);

        // The preview appears only for models that display ID objects; otherwise the list panel
        // takes the whole area.
        if ((model != null) && model.displaysIDObjects()) {
            ivDemoModel = model.getDefaultModel();

            ivDemoModel.ivObjects.addAll(model.ivObjects);
            // ivSelectedColumnKennungen is still empty here, so the preview starts without columns
            // until a list row is selected.
            ivDemoModel.setDefinedColumnNames(ivSelectedColumnKennungen, ivColored, false);

            ivDemoTable = new MausoleumTable(ivDemoModel, false, false);

            ivDemoTable.setEnabled(false);

            // the preview table must not react to user input
            ivDemoTable.ivJTable.removeMouseListener(ivDemoModel);
            ivDemoTable.ivJTable.removeMouseMotionListener(ivDemoModel);
            ivDemoTable.ivJTable.removeKeyListener(ivDemoModel);
            // The preview highlights the same objects that are selected in the real table.
            ivDemoModel.selectElements(model.getSelectedObjects());

            final JPanel pan = new JPanel(new BorderLayout());
            pan.add("Center", ivDemoTable.ivScrollPane);
            pan.setOpaque(false);
            pan.setBorder(UIDef.getTitleBorder("PREVIEW"));

            final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            split.add(lpan);
            split.add(pan);
            // 70 percent of any extra height goes to the column lists and the rest to the preview.
            split.setResizeWeight(0.7);
            split.setBorder(null);
            split.setOpaque(false);
            addAndApplyBounds(split, lx, y, INNER_BREITE, listh);
        } else {
            addAndApplyBounds(lpan, lx, y, INNER_BREITE, listh);
        }

        y += listh + UIDef.RAND;

        // Each half-width row is split into two buttons with a margin between them, and rbw takes
        // the remainder so no pixel is lost. For example, listw 385 and margin 10 give lbw 187 and
        // rbw 188.
        int lbw = (listw - UIDef.RAND) / 2;
        int rbw = listw - UIDef.RAND - lbw;

        ivUseColumnButton.setFont(FontManager.getFont("SSB14"));
        ivUseColumnButton.setActionCommand("UC");
        ivUseColumnButton.addActionListener(this);
        ivUseColumnButton.setEnabled(false);
        ivDontUseColumnButton.setFont(FontManager.getFont("SSB14"));
        ivDontUseColumnButton.setActionCommand("DUC");
        ivDontUseColumnButton.addActionListener(this);
        ivDontUseColumnButton.setEnabled(false);

        addAndApplyBounds(ivUseColumnButton, lx, y, lbw, UIDef.BUT_HEIGHT);
        addAndApplyBounds(ivDontUseColumnButton, lx + UIDef.RAND + lbw, y, rbw, UIDef.BUT_HEIGHT);

        ivMoveObjectUpButton.setFont(FontManager.getFont("SSB14"));
        ivMoveObjectUpButton.setActionCommand("UP");
        ivMoveObjectUpButton.addActionListener(this);
        ivMoveObjectUpButton.setEnabled(false);
        ivMoveObjectDownButton.setFont(FontManager.getFont("SSB14"));
        ivMoveObjectDownButton.setActionCommand("DOWN");
        ivMoveObjectDownButton.addActionListener(this);
        ivMoveObjectDownButton.setEnabled(false);

        addAndApplyBounds(ivMoveObjectUpButton, rx, y, lbw, UIDef.BUT_HEIGHT);
        addAndApplyBounds(ivMoveObjectDownButton, rx + UIDef.RAND + lbw, y, rbw, UIDef.BUT_HEIGHT);

        y += UIDef.BUT_HEIGHT + UIDef.RAND;

        // ivOkButton comes from BasicRequester and is only positioned here, spanning the full
        // inner width.
        applyBounds(ivOkButton, UIDef.RAND, y, INNER_BREITE, UIDef.BUT_HEIGHT);

        // The drag handler is given both lists and the same display-text sorter used for the
        // unused list.
        new DNDHandler(ivNotUsedColumnsList, new JList[] { ivUsedColumnsList }, this, sorter);
    }
    //~ Methods ----------------------------------------------------------------

    public boolean okAndNoWanted() {
        // Together with onlyOKWanted, this reports that the requester offers just the OK button.
        return false;
    }

    public boolean onlyOKWanted() {
        return true;
    }

    /**
     * Returns the translated column name, followed by its translated tooltip in brackets if there is one.
     */
    private String getDisplayValue(final String value) {
        // Builds the text shown for a column key: the translated key, followed by the translated
        // tooltip in brackets when ivToolTipDict yields one.
        String displayValue = value;
        final String tt = MausoleumTableModel.getColumnTooltip(displayValue, ivToolTipDict);

        if (tt != null) {
            displayValue = new StringBuffer(String.valueOf(Babel.get(displayValue))).append(" [").append(Babel.get(tt)).append("]")
                        .toString();
        } else {
            displayValue = Babel.get(displayValue);
        }

        return displayValue;
    }

    @Override
    public void dispose() {
        // The preview table is disposed through its own mDispose before the dialog itself goes
        // away.
        if (ivDemoTable != null) {
            ivDemoTable.mDispose();
        }

        super.dispose();
    }

    public Component getListCellRendererComponent(
            final JList list,
            final Object value,
            final int index,
            final boolean isSelected,
            final boolean cellHasFocus) {
        // Adds a space on each side so the text does not touch the icon or the cell edge.
        ivObjectLabel.setText(new StringBuffer(" ").append(getDisplayValue((String)value)).append(" ").toString());

        if (MausoleumTableModel.isGeneralColDef((String)value)) {
            ivObjectLabel.setForeground(GENERAL_COLOR);
        } else {
            ivObjectLabel.setForeground(SPECIFIC_COLOR);
        }

        // Icons appear only in the used list and only when the model has colourable columns.
        // Colourable columns get a checked or unchecked icon, and others get the empty icon so
        // that text stays aligned.
        if ((list != ivUsedColumnsList) || (ivColorableColumns == null) || (ivColorableColumns.length == 0)) {
            ivObjectLabel.setIcon(null);
        }
        else if (StringHelper.isIn((String)value, ivColorableColumns, true)) {
            if (ivColored.contains(value)) {
                ivObjectLabel.setIcon(ImageProvider.CHECK_SEL_ICON);
            } else {
                ivObjectLabel.setIcon(ImageProvider.CHECK_UNSEL_ICON);
            }
        } else {
            ivObjectLabel.setIcon(ImageProvider.CHECK_EMPTY_ICON);
        }

        // The label is opaque only when its row is selected, so unselected rows show the list's
        // own background.
        if (isSelected)
        {
            ivObjectLabel.setOpaque(true);
            ivObjectLabel.setBackground(UIDef.SELECTED_BACKGROUND);
        } else {
            ivObjectLabel.setOpaque(false);
            ivObjectLabel.setBackground(null);
        }

        // Because the same label is returned for every cell, each property must be set on every
        // call or it leaks into the next row.
        return ivObjectLabel;
    }

    final boolean potentiallyColored(final String value) {
        // True when the key is one of ivColorableColumns; only such columns react to the
        // check-icon click.
        return StringHelper.isIn(value, ivColorableColumns, true);
    }

    private void checkButton() {
        // OK is enabled only while at least one column is in use.
        ivOkButton.setEnabled(ivUsedColumnsList.getModel().getSize() >= 1);
    }

    public void actionPerformed(final ActionEvent e) {
        final String comm = e.getActionCommand();

        // The JList was built on ivUsed itself, so swapping elements in the vector changes what
        // the list shows. No change event is fired, which is why repaint follows. For example,
        // with index 2 selected, items 1 and 2 swap and the selection moves to 1.
        if (comm.equals("UP")) {
            final int ind = ivUsedColumnsList.getSelectedIndex();

            if (ind > 0) {
                final Object drueber = ivUsed.elementAt(ind - 1);
                ivUsed.setElementAt(ivUsed.elementAt(ind), ind - 1);
                ivUsed.setElementAt(drueber, ind);
                ivUsedColumnsList.setSelectedIndex(ind - 1);
                ivUsedColumnsList.repaint();
            }
        } else if (comm.equals("DOWN")) {
            final int ind = ivUsedColumnsList.getSelectedIndex();

            if (ind < (ivUsed.size() - 1)) {
                final Object drunter = ivUsed.elementAt(ind + 1);
                ivUsed.setElementAt(ivUsed.elementAt(ind), ind + 1);
                ivUsed.setElementAt(drunter, ind);
                ivUsedColumnsList.setSelectedIndex(ind + 1);
                ivUsedColumnsList.repaint();
            }
        } else if (comm.equals("UC")) {
            // The moved column is appended to the end of the used list and then selected, so it
            // becomes the last table column.
            final int ind = ivNotUsedColumnsList.getSelectedIndex();

            if (ind != -1) {
                ivUsed.addElement(ivNotUsed.elementAt(ind));
                ivNotUsed.removeElementAt(ind);
                // setListData rebuilds both list models so they pick up the changed sizes.
                ivUsedColumnsList.setListData(ivUsed);
                ivNotUsedColumnsList.setListData(ivNotUsed);
                ivNotUsedColumnsList.clearSelection();
                ivUsedColumnsList.setSelectedIndex(ivUsed.size() - 1);
                ivUsedColumnsList.repaint();
                ivNotUsedColumnsList.repaint();
            }
        } else if (comm.equals("DUC")) {
            final int ind = ivUsedColumnsList.getSelectedIndex();

            // This repeats the enabling rule, so the last remaining used column can never be
            // removed.
            if ((ind != -1) && (ivUsed.size() > 1)) {
                ivNotUsed.addElement(ivUsed.elementAt(ind));
                ivUsed.removeElementAt(ind);
                ivUsedColumnsList.setListData(ivUsed);
                ivNotUsedColumnsList.setListData(ivNotUsed);
                ivUsedColumnsList.clearSelection();
                ivNotUsedColumnsList.setSelectedIndex(ivNotUsed.size() - 1);
                ivUsedColumnsList.repaint();
                ivNotUsedColumnsList.repaint();
            }
        } else if (comm.equals("DND")) {
            // a drag and drop changed the list models; bring the vectors up to date
            reinitVecFromList(ivNotUsedColumnsList, ivNotUsed);
            reinitVecFromList(ivUsedColumnsList, ivUsed);
            // A drag can change how many columns are used, so the OK state is rechecked.
            checkButton();
        } else
        {
            // Any other command, including OK, is handled by BasicRequester.
            super.actionPerformed(e);
        }

        // Runs after every command, so the preview always follows the selection that results.
        manageColumnListClick();
    }

    /**
     * Rebuilds target so it holds exactly the list model's current elements, in model order.
     */
    private void reinitVecFromList(final JList list, final Vector target) {
        final int size = list.getModel().getSize();
        final Vector sammel = new Vector();

        for (int i = 0; i < size; i++) {
            sammel.add(list.getModel().getElementAt(i));
        }

        // Elements are collected before target is cleared. If the list model reads from target
        // itself, clearing first would leave nothing to copy.
        target.clear();
        target.addAll(sammel);
    }

    /**
     * Treats a click on one of the column lists. The selected column is shown in the demo table, if there is one.
     */
    final void manageColumnListClick() {
        // A selection in the unused list takes precedence. The listeners clear the other list, so
        // normally at most one list has a selection.
        String selColKenn = (String)ivNotUsedColumnsList.getSelectedValue();

        if (selColKenn == null) {
            selColKenn = (String)ivUsedColumnsList.getSelectedValue();
        }

        ivSelectedColumnKennungen.clear();

        if (selColKenn != null) {
            ivSelectedColumnKennungen.add(selColKenn);
        }

        if (ivDemoModel != null) {
            // The preview shows just the selected column with the current colouring, or no column
            // when nothing is selected.
            ivDemoModel.setDefinedColumnNames(ivSelectedColumnKennungen, ivColored, false);

            ivDemoTable.ivScrollPane.repaint();
        }
    }
}
