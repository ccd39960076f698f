/*
 * Shows one information dialog per logged-in user: an InfoPanel header, then tabs with release
 * notes read from an HTML file and, if not empty, the institute and group system messages from
 * HelloMessage. Users with editing privileges get buttons below the tabs. Each button hides the
 * dialog and opens the message editor, and if editing reports a change, the cached instance is
 * replaced by a newly built dialog at the same bounds. The constructor accumulates the height in y
 * as it places components and applies it through setInnerSize at the end.
 */
package mausoleum.requester;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

import mausoleum.gui.MGButton;
import mausoleum.inspector.Inspector;
import mausoleum.main.ProcessDefinition;
import mausoleum.ui.UIDef;
import mausoleum.util.HelloMessage;
import mausoleum.util.InstallationType;

public class InfoDialog
        extends BasicRequester {

    /**
     * Version
     */
    private static final long serialVersionUID = 1L;

    /**
     * A relative path read through FileManager; if nothing can be read, the tab is empty.
     */
    private static final String FILENAME = "data/changes.html";

    private static final int VERSION_HEIGHT = UIDef.getScaled(300);

    /**
     * Identifier of the user the cached instance was built for.
     */
    private static String cvUserString = null;

    private static InfoDialog cvInstance = null;

    /**
     * void showDialog()
     */
    public static void showDialog() {
        // Does nothing outside a client process.
        if (ProcessDefinition.isClient()) {
            String usersString = UserManager.getUser().getIdentifierString();

            // Rebuilt when there is no instance yet or the user changed, since the tabs and
            // buttons depend on the user's group and privileges.
            if (cvInstance == null || !usersString.equals(cvUserString)) {
                cvInstance = new InfoDialog();
                cvUserString = usersString;
            }

            cvInstance.toFront();
            cvInstance.setVisible(true);
        }
    }

// ===============================================
    // private Konstruktor

    /**
     * Konstruktor
     */
    private InfoDialog() {
        // The initial size is replaced by setInnerSize at the end of the constructor.
        super(Inspector.getInspector(), 300, 200);

        int x = UIDef.RAND;
        int y = UIDef.RAND;

        InfoPanel infoPanel = new InfoPanel();

        infoPanel.ivString = Babel.get("INFORMATION");
        // A new panel reports isVisible() as true, so this call draws its image once, without a
        // progress bar.
        infoPanel.setText(null, 0, 0);
        addAndApplyBounds(infoPanel, x, y, infoPanel.BREITE, infoPanel.HOEHE);

        y += infoPanel.HOEHE + UIDef.INNER_RAND;

        JTabbedPane tp = new JTabbedPane();

        tp.setOpaque(false);

        String s = FileManager.getStringFromFile(FILENAME, false);

        if (s == null) {
            s = "";
        }

        JTextPane textArea = new JTextPane();

        // Only the release notes are shown as HTML; the message tabs below use the pane's default
        // content type.
        textArea.setContentType("text/html");
        textArea.setText(s);
        textArea.setEditable(false);
        textArea.setDisabledTextColor(Color.black);
        textArea.setMargin(new Insets(UIDef.getScaled(4), UIDef.getScaled(4), UIDef.getScaled(4), UIDef.getScaled(4)));
        textArea.setCaretPosition(0);

        JScrollPane jsp = new JScrollPane(textArea);

        tp.add(Babel.get("VERSION_INFO"), jsp);

        // Message types 2 (institute, no group) and 3 (the user's first group) are the same codes
        // the edit buttons pass on to the editor.
        s = HelloMessage.getSystemMessage(2, null);      // System

        if (s != null && s.length() != 0) {
            textArea = new JTextPane();
            textArea.setText(s);
            textArea.setEditable(false);
            textArea.setDisabledTextColor(Color.black);
            textArea.setMargin(new Insets(UIDef.getScaled(4), UIDef.getScaled(4), UIDef.getScaled(4), UIDef.getScaled(4)));
            textArea.setCaretPosition(0);
            jsp = new JScrollPane(textArea);
            tp.add(Babel.get("INST_INFO"), jsp);
        }

        s = HelloMessage.getSystemMessage(3, UserManager.getFirstGroup());      // Gruppe

        if (s != null && s.length() != 0) {
            textArea = new JTextPane();
            textArea.setText(s);
            textArea.setEditable(false);
            textArea.setDisabledTextColor(Color.black);
            textArea.setMargin(new Insets(UIDef.getScaled(4), UIDef.getScaled(4), UIDef.getScaled(4), UIDef.getScaled(4)));
            textArea.setCaretPosition(0);
            jsp = new JScrollPane(textArea);
            tp.add(Babel.get("GROUP_INFO"), jsp);
        }

        addAndApplyBounds(tp, x, y, infoPanel.BREITE, VERSION_HEIGHT);

        // With both privileges the two buttons share one row: for a panel width of 525 and an
        // inner gap of 6, lw = (525 - 6) / 2 = 259 and rw = 260, so the right button takes the odd
        // pixel.
        if (Privileges.hasPrivilege("EDIT_INSTITUTE_INFO") && Privileges.hasPrivilege("EDIT_GROUP_INFO")) {
            y += VERSION_HEIGHT + UIDef.INNER_RAND;

            int lw = (infoPanel.BREITE - UIDef.INNER_RAND) / 2;
            int rw = infoPanel.BREITE - UIDef.INNER_RAND - lw;

            x = UIDef.RAND;

            addBut(x, y, lw, "EDIT_INST_INFO_MESSAGE", 2);

            x += lw + UIDef.INNER_RAND;

            addBut(x, y, rw, "EDIT_GROUP_INFO_MESSAGE", 3);
            y += UIDef.BUT_HEIGHT + UIDef.RAND;
        } else {
            if (Privileges.hasPrivilege("EDIT_INSTITUTE_INFO")) {
                y += VERSION_HEIGHT + UIDef.INNER_RAND;
                addBut(UIDef.RAND, y, infoPanel.BREITE, "EDIT_INST_INFO_MESSAGE", 2);
                y += UIDef.BUT_HEIGHT + UIDef.RAND;
            } else {
                if (Privileges.hasPrivilege("EDIT_GROUP_INFO")) {
                    y += VERSION_HEIGHT + UIDef.INNER_RAND;
                    addBut(UIDef.RAND, y, infoPanel.BREITE, "EDIT_GROUP_INFO_MESSAGE", 3);
                    y += UIDef.BUT_HEIGHT + UIDef.RAND;
                } else {
                    // Without any edit privilege, only the bottom margin is added below the tabs.
                    y += VERSION_HEIGHT + UIDef.RAND;
                }
            }
        }

        String tit = Babel.get("MAUSOLEUM_INFO");

        // The title shows the installation's program name in place of the default one.
        setTitle(StringHelper.gSub(tit, "Mausoleum", InstallationType.getNormalProgramName()));

        setInnerSize(infoPanel.BREITE + 2 * UIDef.RAND, y);
    }

    /**
     * The message type is stored as the button's action command and parsed back when it is
     * clicked.
     */
    private void addBut(int x, int y, int w, String babel, int typ) {
        addAndApplyBounds(MGButton.getInspectorActionButton(Babel.get(babel), Integer.toString(typ), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MGButton but = (MGButton)e.getSource();

                // Hidden while the editor is open, and shown again unchanged if nothing has to be
                // reloaded.
                setVisible(false);

                boolean reload = HelloMessage.editSystemMessage(null, Integer.parseInt(e.getActionCommand()), but.getText(), UserManager.getFirstGroup());

                if (reload) {
                    Rectangle bounds = getBounds();

                    // The old window is disposed, and a new instance is built so the edited
                    // message appears; its bounds are carried over.
                    dispose();
                    cvInstance = new InfoDialog();
                    cvInstance.setBounds(bounds);
                    cvInstance.setVisible(true);
                } else {
                    setVisible(true);
                }
            }
        }), x, y, w, UIDef.BUT_HEIGHT);
    }
}
