/*
 * Shows the owners of the current selection next to a column of owner action buttons, in two equal
 * halves. The list is drawn by an OwnerListRenderer, and adapt passes the selected objects to it.
 * The client's role decides which buttons exist, and a custom layout stacks them down the right
 * half.
 */
package mausoleum.inspector.panels;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.inspector.InspectorActionButton;
import mausoleum.main.MausoleumClient;
import mausoleum.ui.UIDef;

/** zeigt mit Hilfe eines OwnerListRenderers und um die Strukturen dahinter rum
 * die Besitzverhältnisse der aktuellen Mauslis an!
 */
public class OwnerPanel
        extends RequesterPane
        implements IPTabPanel {

    private static final long serialVersionUID = 1123123L;
    private static final int OWNER_BUT_MAX_HEIGHT = UIDef.BUT_HEIGHT;
    private static final int OWNER_BUT_INTER_RAND = UIDef.INNER_RAND;
    /**
     * Buttons in creation order; the layout places them top to bottom in this order.
     */
    private final Vector ivButtons = new Vector();
    private OwnerListRenderer ivOwnerRenderer = null;

    public OwnerPanel(HashMap actionButtons) {
        super(new GridLayout(1, 2, UIDef.getScaled(4), UIDef.getScaled(4)),
                "inspectorBack");
        this.setOpaque(false);

        // owner list
        final JList tjl = new JList();
        ivOwnerRenderer = new OwnerListRenderer(tjl);
        tjl.setCellRenderer(ivOwnerRenderer);
        final JScrollPane tjsp = new JScrollPane(tjl);
        tjsp.getViewport().setOpaque(true);
        tjl.setOpaque(false);
        add(tjsp);

        // buttons
        final JPanel mpr = new JPanel();
        mpr.setOpaque(false);
        add(mpr);

        // regular clients only
        if (MausoleumClient.isRegular()) {
            addButton("MA_OWNER_ME", actionButtons, mpr);
            addButton("MA_OWNER_ALL", actionButtons, mpr);
            addButton("MA_OWNER_SHARE_USER", actionButtons, mpr);
            addButton("MA_OWNER_SHARE_OWNERGROUP", actionButtons, mpr);
            addButton("MA_OWNER_REMOVE", actionButtons, mpr);
        }

        // regular clients and service caretakers
        if (MausoleumClient.isRegular() ||
                MausoleumClient.isServiceCaretaker()) {
            addButton("MA_OWNER_SET_USER", actionButtons, mpr);
            addButton("MA_OWNER_SET_OWNERGROUP", actionButtons, mpr);
            addButton("MA_OWNER_SET_PRIMARY", actionButtons, mpr);
        }


        // Each button takes the full width at most BUT_HEIGHT high; if they don't fit, they shrink
        // evenly and the last takes the remainder. Example: panel height 101, eight buttons, gap
        // 4: 101 - 28 = 73 is available, so seven buttons are 9 high and the last is 73 - 63 = 10.
        mpr.setLayout(new SimpleLayoutManager() {

            public void layoutContainer(Container parent) {
                Dimension d = parent.getSize();

                int x = 0;
                int y = 0;

                int anzrows = ivButtons.size();
                int onlybut = parent.getSize().height -
                        (anzrows - 1) * OWNER_BUT_INTER_RAND;
                int nbh = OWNER_BUT_MAX_HEIGHT;
                int lbh = OWNER_BUT_MAX_HEIGHT;
                if (onlybut < anzrows * OWNER_BUT_MAX_HEIGHT) {
                    nbh = onlybut / anzrows;
                    lbh = onlybut - (anzrows - 1) * nbh;
                }

                Iterator iterator = ivButtons.iterator();
                while (iterator.hasNext()) {
                    final JComponent but = (JComponent) iterator.next();
                    if (iterator.hasNext()) {
                        but.setBounds(x, y, d.width, nbh);
                        y += nbh + OWNER_BUT_INTER_RAND;
                    } else {
                        but.setBounds(x, y, d.width, lbh);
                    }
                }
            }
        });
    }

    private void addButton(String command, HashMap actionButtons, JPanel mpr) {
        ivButtons.add(InspectorActionButton.createButton(command, actionButtons, mpr));
    }

    /**
     * Only idObjects reaches the renderer; the other arguments are ignored.
     */
    public void adapt(Vector idObjects, Vector mice, Vector changeSensitives) {
        ivOwnerRenderer.adaptToMouseVector(idObjects);
    }
}
