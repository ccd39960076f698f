/*
 * Lets the user split the cage colour modes into a used and an unused list, order the used ones,
 * and pick a main mode among them. adapt fills both lists from an int array, and getModes and
 * getMainMode read the result back. The pane is its own layout manager, its own cell renderer for
 * both lists, and its own action listener for the four buttons. ivReact stops one list's selection
 * listener from running while the other list's listener clears its selection, so the button states
 * each listener sets stay as they are.
 */
package mausoleum.requester.preferences;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.cage.colors.CageColorManager;
import mausoleum.gui.BorderPanel;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.ui.UIDef;

/**
 * Panel für die Auswahl der Käfigfarbmodi
 * 
 */
public class ColorModePane extends RequesterPane implements ActionListener, LayoutManager, ListCellRenderer {

    private static final long serialVersionUID = 23323L;

    private static final int RAND = 5;

    private static final int BUT_HEIGHT = 30;

    /**
     * Shows ivUsed; its order is the order getModes returns.
     */
    JList ivUsedModesList = null;

    private JList ivNotUsedModesList = null;

    private JLabel ivObjectLabel = new JLabel();

    private MGButton ivMoveObjectUpButton = MGButton.getRequesterButton(Babel.get("MOVEUPOBJECT"));

    private MGButton ivMoveObjectDownButton = MGButton.getRequesterButton(Babel.get("MOVEDOWNOBJECT"));

    private MGButton ivUseColumnButton = MGButton.getRequesterButton(Babel.get("USE_MODE"));

    MGButton ivDontUseColumnButton = MGButton.getRequesterButton(Babel.get("DONT_USE_MODE"));

    private BorderPanel ivUnusedPanel;

    private BorderPanel ivUsedPanel;

    /**
     * Backing data of the used list. It holds Integer mode ids and always keeps at least one entry
     * after adapt, because DUC never removes the last one.
     */
    private final Vector ivUsed = new Vector();

    /**
     * Backing data of the unused list; each possible mode is in exactly one of the two vectors.
     */
    private final Vector ivNotUsed = new Vector();

    /**
     * Main mode, marked with a red bullet in the used list. The DUC button is kept disabled while
     * it is selected, so it cannot be moved to the unused list.
     */
    int ivMainMode = 0;

    /**
     * Set to false while one list clears the other's selection, so the other list's listener skips
     * its button updates.
     */
    private boolean ivReact = true;

    // ***********************************************************************
    public ColorModePane() {
        super(null);
        setLayout(this); // das Pane ist sein eigener LayoutManager
        ivObjectLabel.setFont(FontManager.getFont("SSB12"));
        ivObjectLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

        // JLists erzeugen

        ivUsedModesList = new JList(ivUsed);
        ivUsedModesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        ivUsedModesList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (ivReact) {
                    ivUseColumnButton.setEnabled(false); // d.h. ist nur bei NotUsed enabled

                    int ind = ivUsedModesList.getSelectedIndex();
                    Integer selValue = (Integer) ivUsedModesList.getSelectedValue();

                    // Don't_use_Button nur enablen, wenn ein Eintrag selektiert ist, mehr als ein Mode
                    // übrig bleibt und der Eintrag nicht der Hauptmode ist
                    ivDontUseColumnButton.setEnabled(ind != (-1) && ivUsed.size() > 1 && selValue.intValue() != ivMainMode);

                    ivMoveObjectUpButton.setEnabled(ind > 0);
                    ivMoveObjectDownButton.setEnabled((ind != (-1)) && ind < ivUsedModesList.getModel().getSize() - 1);
                    // Without the guard, clearing the unused selection would fire that list's
                    // listener, which disables the up, down and DUC buttons that were just
                    // enabled.
                    ivReact = false;
                    ivNotUsedModesList.clearSelection();
                    ivReact = true;
                }
            }
        });
        ivUsedModesList.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A press whose x lies within the check icon's width, that is on the bullet
                // column, makes the selected mode the main mode.
                Point p = e.getPoint();
                int row = ivUsedModesList.locationToIndex(p);
                if (row != -1 && p.x < ImageProvider.CHECK_EMPTY_ICON.getIconWidth()) {
                    Integer selValue = (Integer) ivUsedModesList.getSelectedValue();
                    ivMainMode = selValue.intValue();
                    // The new main mode must not be removable, so DUC is turned off at once;
                    // repaint moves the red bullet.
                    ivDontUseColumnButton.setEnabled(false);
                    ivUsedModesList.repaint();
                }
            }
        });
        ivUsedModesList.setCellRenderer(this);

        ivNotUsedModesList = new JList(ivNotUsed);
        ivNotUsedModesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ivNotUsedModesList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (ivReact) {
                    // Reordering and removing only apply to the used list, so these buttons are
                    // off while an unused entry is chosen.
                    ivMoveObjectUpButton.setEnabled(false);
                    ivMoveObjectDownButton.setEnabled(false);
                    ivDontUseColumnButton.setEnabled(false);
                    int ind = ivNotUsedModesList.getSelectedIndex();
                    ivUseColumnButton.setEnabled(ind != (-1));
                    ivReact = false;
                    ivUsedModesList.clearSelection();
                    ivReact = true;
                }
            }
        });
        ivNotUsedModesList.setCellRenderer(this);

        // The unused list is added first, but its position comes only from layoutContainer.
        JScrollPane jsp = new JScrollPane(ivNotUsedModesList);
        ivUnusedPanel = new BorderPanel(jsp, Babel.get("UNUSED_COLOR_MODES"), FontManager.getFont("SSB14"));
        add(ivUnusedPanel);

        jsp = new JScrollPane(ivUsedModesList);
        ivUsedPanel = new BorderPanel(jsp, Babel.get("USED_COLOR_MODES"), FontManager.getFont("SSB14"));
        add(ivUsedPanel);

        // MGButtons konfigurieren

        ivUseColumnButton.setFont(FontManager.getFont("SSB14"));
        ivUseColumnButton.setActionCommand("UC");
        ivUseColumnButton.addActionListener(this);
        ivUseColumnButton.setEnabled(false);
        ivDontUseColumnButton.setFont(FontManager.getFont("SSB14"));
        ivDontUseColumnButton.setActionCommand("DUC");
        ivDontUseColumnButton.addActionListener(this);
        ivDontUseColumnButton.setEnabled(false);
        add(ivUseColumnButton);
        add(ivDontUseColumnButton);

        ivMoveObjectUpButton.setFont(FontManager.getFont("SSB14"));
        ivMoveObjectUpButton.setActionCommand("UP");
        ivMoveObjectUpButton.addActionListener(this);
        ivMoveObjectUpButton.setEnabled(false);
        ivMoveObjectDownButton.setFont(FontManager.getFont("SSB14"));
        ivMoveObjectDownButton.setActionCommand("DOWN");
        ivMoveObjectDownButton.addActionListener(this);
        ivMoveObjectDownButton.setEnabled(false);
        add(ivMoveObjectUpButton);
        add(ivMoveObjectDownButton);
    } // #constructor

    // **********************************************************
    /**
     * Setzt die verwendeten und nicht verwendeten Modes sowie den Hauptmode
     */
    public void adapt(int[] modes, int mainMode) {
        // Each possible mode goes to used or unused in this array's order, so the order of the
        // modes argument is not kept. For example, possible {1,2,3} with modes {3,1} gives used
        // [1,3] and unused [2].
        int[] maxModes = CageColorManager.getAllPossibleCageColorModes();
        // null heißt alle, nicht keine!
        if (modes == null || modes.length == 0) {
            modes = maxModes;
        }
        ivUsed.clear();
        ivNotUsed.clear();
        for (int i = 0; i < maxModes.length; i++) {
            if (isIn(maxModes[i], modes)) {
                ivUsed.add(new Integer(maxModes[i]));
            } else {
                ivNotUsed.add(new Integer(maxModes[i]));
            }
        }
        ivUsedModesList.setListData(ivUsed);
        ivNotUsedModesList.setListData(ivNotUsed);
        // A main mode that is not among the used modes falls back to the first used one. If none
        // of the given modes is a possible mode, ivUsed is empty and firstElement throws
        // NoSuchElementException.
        if (ivUsed.contains(new Integer(mainMode))) {
            ivMainMode = mainMode;
        } else {
            ivMainMode = (Integer) ivUsed.firstElement();
        }
        repaint();
    } // #adapt

    /**
     * Linear search; a null array counts as containing nothing.
     */
    private boolean isIn(int val, int[] values) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (val == values[i]) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    } // #isIn

    /**
     * 
     * @return jetzige Hauptfarbe
     */
    public int getMainMode() {
        return ivMainMode;
    }

    /**
     * 
     * @return verwendete CageColors
     */
    public int[] getModes() {
        // Copies the used modes in their current list order, which UP and DOWN may have changed.
        int[] res = new int[ivUsed.size()];
        for (int i = 0; i < ivUsed.size(); i++) {
            Integer inti = (Integer) ivUsed.elementAt(i);
            res[i] = inti.intValue();
        }
        return res;
    }

    // ***********************************************************************
    // ListCellRenderer implementieren:

    @Override
    public Component getListCellRendererComponent(JList list, // die Liste
            Object value, // value to display
            int index, // cell index
            boolean isSelected, // is the cell selected
            boolean cellHasFocus) // the list and the cell have the focus
    {

        // cellHasFocus wird nicht verwendet
        Integer kennung = (Integer) value;
        // One label instance is reused for every cell, so every property below must be set on each
        // call, or values from the previous cell would show.
        String displayValue = CageColorManager.getName(kennung.intValue());
        ivObjectLabel.setToolTipText(CageColorManager.getToolTip(kennung.intValue()));
        ivObjectLabel.setText(new StringBuffer(" ").append(displayValue).append(" ").toString());

        // Only the used list shows bullets: red for the main mode and an empty bullet for the
        // others, so the text lines up. Unused entries get no icon.
        if (list == ivUsedModesList) {
            if (kennung.intValue() == ivMainMode) {
                ivObjectLabel.setIcon(ImageProvider.getBulletIcon(Color.red));
            } else {
                ivObjectLabel.setIcon(ImageProvider.CLEAR_BULLET_ICON);
            }
        } else {
            ivObjectLabel.setIcon(null);
        }

        // A non-selected cell is made transparent, so the list background shows through.
        if (isSelected) {
            ivObjectLabel.setOpaque(true);
            ivObjectLabel.setBackground(UIDef.SELECTED_BACKGROUND);
        } else {
            ivObjectLabel.setOpaque(false);
            ivObjectLabel.setBackground(null);
        }
        return ivObjectLabel;
    }

    // ***********************************************************************
    // Layoutmanager:

    public void addLayoutComponent(String name, Component comp) {
    }

    public void layoutContainer(Container parent) {

        // Koordinaten abfragen:
        Dimension d = parent.getSize();

        // Innenbreite und -höhe ohne Rand
        int iw = d.width - 2 * RAND;

        int ih = d.height - 2 * RAND;
        // List height is the inner height minus one button row and the gap above it. For example,
        // a height of 300 gives ih = 290, ph = 255, and the buttons sit at y = 265.
        int ph = ih - BUT_HEIGHT - RAND;

        // For example, a width of 415 gives iw = 405 and pw = 200. The unused panel then sits at x
        // = 5 and the used panel at x = 210, so it ends flush with the right margin.
        int pw = (iw - RAND) / 2;

        int y = RAND;
        // ******************************************************** Liste
        ivUnusedPanel.setBounds(RAND, y, pw, ph);
        ivUsedPanel.setBounds(RAND + iw - pw, y, pw, ph);
        y += (ph + RAND);
        // ******************************************************** Buttons
        // der letzte Button bekommt die Restbreite
        int nbb = (iw - 3 * RAND) / 4;
        // Three gaps are shared among four buttons, and the last button also takes the rounding
        // rest. With iw = 405, nbb = 97 and rbb = 99.
        int rbb = (iw - 3 * RAND) - (3 * nbb);

        int x = RAND;
        ivUseColumnButton.setBounds(x, y, nbb, BUT_HEIGHT);
        x += nbb + RAND;
        ivDontUseColumnButton.setBounds(x, y, nbb, BUT_HEIGHT);
        x += nbb + RAND;
        ivMoveObjectUpButton.setBounds(x, y, nbb, BUT_HEIGHT);
        x += nbb + RAND;
        ivMoveObjectDownButton.setBounds(x, y, rbb, BUT_HEIGHT);
        x += nbb + RAND;
    } // #layoutContainer

    public Dimension minimumLayoutSize(Container parent) {
        // Returns the same fixed size for minimum and preferred, whatever the components contain.
        return UIDef.MINI_DIM;
    }

    public Dimension preferredLayoutSize(Container parent) {
        return UIDef.MINI_DIM;
    }

    public void removeLayoutComponent(Component comp) {
    }

    // ***********************************************************************
    // ActionListener

    @Override
    public void actionPerformed(ActionEvent e) {
        String comm = e.getActionCommand();
        if (comm.equals("UP")) { // ein Objekt eins höher
            int ind = ivUsedModesList.getSelectedIndex();
            if (ind > 0) {
                // Swaps the selected entry with the one above it in ivUsed, then moves the
                // selection along so the same mode stays selected for repeated clicks.
                Object drueber = ivUsed.elementAt(ind - 1);
                ivUsed.setElementAt(ivUsed.elementAt(ind), ind - 1);
                ivUsed.setElementAt(drueber, ind);
                ivUsedModesList.setSelectedIndex(ind - 1);
                ivUsedModesList.repaint();
            }
        } else if (comm.equals("DOWN")) {
            int ind = ivUsedModesList.getSelectedIndex();
            // The last index cannot move further down; the swap mirrors the UP case.
            if (ind < ivUsed.size() - 1) {
                Object drunter = ivUsed.elementAt(ind + 1);
                ivUsed.setElementAt(ivUsed.elementAt(ind), ind + 1);
                ivUsed.setElementAt(drunter, ind);
                ivUsedModesList.setSelectedIndex(ind + 1);
                ivUsedModesList.repaint();
            }
        } else if (comm.equals("UC")) // in used, aus unused
        {
            int ind = ivNotUsedModesList.getSelectedIndex();
            if (ind != (-1)) {
                // The mode is appended at the end of the used list, and then selected there. That
                // selection fires the used-list listener, which sets the buttons for that entry.
                ivUsed.addElement(ivNotUsed.elementAt(ind));
                ivNotUsed.removeElementAt(ind);
                ivUsedModesList.setListData(ivUsed);
                ivNotUsedModesList.setListData(ivNotUsed);
                // Cleared before the used selection is set, so the used-list listener runs with no
                // leftover unused selection.
                ivNotUsedModesList.clearSelection();
                ivUsedModesList.setSelectedIndex(ivUsed.size() - 1);
                ivUsedModesList.repaint();
                ivNotUsedModesList.repaint();
            }
        } else if (comm.equals("DUC")) // in unused, aus used. Funktioniert
        // nur, solange noch eins übrig.
        {
            int ind = ivUsedModesList.getSelectedIndex();
            // The size check keeps at least one used mode, even if this command is triggered while
            // the button is disabled.
            if (ind != (-1) && ivUsed.size() > 1) {
                ivNotUsed.addElement(ivUsed.elementAt(ind));
                ivUsed.removeElementAt(ind);
                ivUsedModesList.setListData(ivUsed);
                ivNotUsedModesList.setListData(ivNotUsed);
                ivUsedModesList.clearSelection();
                // Selecting the moved mode in the unused list fires its listener, which enables UC
                // so the move can be undone.
                ivNotUsedModesList.setSelectedIndex(ivNotUsed.size() - 1);
                ivUsedModesList.repaint();
                ivNotUsedModesList.repaint();
            }
        }
    } // #actionPerformed

} // #ColorModePane
