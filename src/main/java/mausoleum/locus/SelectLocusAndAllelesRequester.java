/*
 * Lets the user pick one visible locus from a sorted list and then choose which of its alleles to
 * keep, returning the choice as a LocusAndAlleles. Selecting a locus refills both the allele list
 * and the chosen set from that locus, so every allele starts chosen. Clicks and the select-all and
 * select-none buttons then change ivSelectedAlleles. checkButton enables OK only while a locus and
 * at least one allele are chosen. The class is its own cell renderer for both lists, reusing one
 * label per list and marking chosen items with a check icon.
 */
package mausoleum.locus;

import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.gui.BorderPanel;
import mausoleum.gui.MGButton;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

public class SelectLocusAndAllelesRequester extends BasicRequester implements
        ListCellRenderer {

    private static final long serialVersionUID = 7894561231L;

    /**
     * Dialog size; the panel bounds below are computed from these two values.
     */
    private static final int BREITE = UIDef.getScaled(700);
    private static final int HOEHE = UIDef.getScaled(600);

    private JList ivLocusList = null;
    JList ivAllelList = null;

    private JLabel ivLocusLabel = new JLabel();
    private JLabel ivAllelLabel = new JLabel();

    private Locus ivSelectedLocus = null;
    /**
     * All alleles of the selected locus, shown in the allele list.
     */
    private Vector ivAlleles = new Vector();
    /**
     * Alleles the user wants; the renderer and checkButton read this, not the allele JList's own
     * selection.
     */
    Vector ivSelectedAlleles = new Vector();

    /**
     * The constructor ends with setVisible(true), after which the result is read from the dialog;
     * null without OK, without a locus or with no alleles.
     */
    public static LocusAndAlleles selectLocusAndAlleles(Frame sender) {
        SelectLocusAndAllelesRequester saar = new SelectLocusAndAllelesRequester(
                sender);
        if (saar.ivWarOK && (saar.ivSelectedLocus != null)
                && (!saar.ivSelectedAlleles.isEmpty()))
            return new LocusAndAlleles(saar.ivSelectedLocus,
                    saar.ivSelectedAlleles);
        else
            return null;
    }

    private SelectLocusAndAllelesRequester(Frame sender) {
        super(sender, BREITE, HOEHE);
        setTitle(Babel.get("SELECTLOCUSANDALLELES"));
        // Two columns share the width left after three margins, rbr taking the odd pixel; e.g. a
        // width of 701 and a margin of 10 give lbr 335 and rbr 336.
        int lbr = (BREITE - 3 * UIDef.RAND) / 2;
        int rbr = BREITE - 3 * UIDef.RAND - lbr;
        // Column height leaves room for three margins and the OK button row underneath.
        int oh = HOEHE - 3 * UIDef.RAND - UIDef.BUT_HEIGHT;
        JPanel mp = null;
        BorderPanel mbp = null;
        MGButton but = null;

        ivLocusLabel.setFont(FontManager.getFont("SSB12"));
        ivLocusLabel.setHorizontalTextPosition(JLabel.RIGHT);

        Vector loci = LocusManager.cvInstance.getActualObjectVectorAllGroups();
        Vector loci2 = new Vector(loci.size());
        for (int i = 0; i < loci.size(); i++) {
            Locus loc = (Locus) loci.elementAt(i);
            // Only loci whose IDO_VISIBLE flag is true are listed.
            if (loc.getBoolean("IDO_VISIBLE", true)) {
                loci2.addElement(loc);
            }
        }
        // Relies on Locus's natural ordering.
        Collections.sort(loci2);
        ivLocusList = new JList(loci2);
        ivLocusList.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
        ivLocusList.setCellRenderer(this);
        ivLocusList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                // Both vectors are cleared and refilled for the new locus, so switching loci
                // discards earlier allele choices.
                ivSelectedLocus = (Locus) ivLocusList.getSelectedValue();
                ivAlleles.clear();
                ivSelectedAlleles.clear();
                if (ivSelectedLocus != null) {
                    ivSelectedLocus.addAllAlleles(ivAlleles, false, true);
                    ivSelectedLocus.addAllAlleles(ivSelectedAlleles, false,
                            true);
                }
                // setListData makes the list show the refilled vector.
                ivAllelList.setListData(ivAlleles);
                checkButton();
            }
        });
        mp = new JPanel(new BorderLayout());
        mp.setOpaque(false);
        mp.add("Center", new JScrollPane(ivLocusList));
        mbp = new BorderPanel(mp, Babel.get("LOCI"));
        addAndApplyBounds(mbp, UIDef.RAND, UIDef.RAND, lbr, oh);

        ivAllelList = new JList(ivAlleles);
        ivAllelLabel.setFont(FontManager.getFont("SSB12"));
        ivAllelLabel.setHorizontalTextPosition(JLabel.RIGHT);
        ivAllelList.setCellRenderer(this);
        // Klick schaltet die Auswahl eines Allels um
        ivAllelList.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent event) {
                // Swing's locationToIndex returns the nearest row even for clicks below the last
                // item, and -1 only when the list is empty.
                int selind = ivAllelList.locationToIndex(event.getPoint());
                if (selind != -1) {
                    String selallel = (String) ivAllelList.getModel()
                            .getElementAt(selind);
                    if (ivSelectedAlleles.contains(selallel)) {
                        ivSelectedAlleles.remove(selallel);
                    } else {
                        ivSelectedAlleles.addElement(selallel);
                    }
                    checkButton();
                    // The chosen marks come from ivSelectedAlleles, which the list does not
                    // observe, so a repaint is needed.
                    repaint();
                }
            }
        });

        mp = new JPanel(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND));
        mp.setOpaque(false);
        mp.add("Center", new JScrollPane(ivAllelList));
        JPanel ubutpan = new JPanel(new GridLayout(1, 2, UIDef.INNER_RAND, UIDef.INNER_RAND));
        but = new MGButton(Babel.get("APR_SELECT_ALL"));
        but.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Does nothing until a locus has supplied alleles.
                if ((ivAlleles != null) && (!ivAlleles.isEmpty())) {
                    ivSelectedAlleles.clear();
                    ivSelectedAlleles.addAll(ivAlleles);
                    checkButton();
                    repaint();
                }
            }
        });
        ubutpan.add(but);
        but = new MGButton(Babel.get("APR_SELECT_NONE"));
        but.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ivSelectedAlleles.clear();
                checkButton();
                repaint();
            }
        });
        ubutpan.add(but);
        mp.add("South", ubutpan);
        mbp = new BorderPanel(mp, Babel.get("ALLELES"));
        addAndApplyBounds(mbp, 2 * UIDef.RAND + lbr, UIDef.RAND, rbr, oh);

        // OK stays disabled until checkButton finds a locus and at least one chosen allele.
        ivOkButton.setEnabled(false);
        applyBounds(ivOkButton, UIDef.RAND, HOEHE - UIDef.RAND - UIDef.BUT_HEIGHT, BREITE - 2
                * UIDef.RAND, UIDef.BUT_HEIGHT);
        setVisible(true);
    }

    /**
     * Together with onlyOKWanted, asks BasicRequester for a lone OK button instead of an OK/No
     * pair.
     */
    public boolean okAndNoWanted() {
        return false;
    }

    public boolean onlyOKWanted() {
        return true;
    }

    final void checkButton() {
        ivOkButton.setEnabled((ivSelectedLocus != null)
                && (!ivSelectedAlleles.isEmpty()));
    }

    /**
     * For the locus list the highlight follows the JList selection flag. For the allele list
     * isSelected is ignored and ivSelectedAlleles decides, so the highlight shows the toggled
     * choice. Any other list gets null.
     */
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        if (list == ivLocusList) {
            Locus locus = (Locus) value;
            ivLocusLabel.setText(new StringBuffer(" ").append(
                    locus.getString("LOC_NAME")).append(" ")
                    .toString());
            if (isSelected) {
                ivLocusLabel.setOpaque(true);
                ivLocusLabel.setBackground(UIDef.SELECTED_BACKGROUND);
                ivLocusLabel.setIcon(ImageProvider.HAKEN_ICON);
            } else {
                ivLocusLabel.setOpaque(false);
                ivLocusLabel.setBackground(null);
                ivLocusLabel.setIcon(ImageProvider.EMPTY_HAKEN_ICON);
            }
            return ivLocusLabel;
        } else if (list == ivAllelList) {
            String allel = (String) value;
            String wtapp = "";
            // An allele equal to the locus's LOC_WT_ALLEL value is tagged " [wt]".
            if ((ivSelectedLocus != null)
                    && (allel.equals(ivSelectedLocus.getString(
                            "LOC_WT_ALLEL", "")))) {
                wtapp = " [wt]";
            }
            ivAllelLabel.setText(new StringBuffer(" ").append(
                    ivSelectedLocus.getAlias(allel)).append(wtapp).append(" ")
                    .toString());
            if (ivSelectedAlleles.contains(allel)) {
                ivAllelLabel.setOpaque(true);
                ivAllelLabel.setBackground(UIDef.SELECTED_BACKGROUND);
                ivAllelLabel.setIcon(ImageProvider.HAKEN_ICON);
            } else {
                ivAllelLabel.setOpaque(false);
                ivAllelLabel.setBackground(null);
                ivAllelLabel.setIcon(ImageProvider.EMPTY_HAKEN_ICON);
            }
            return ivAllelLabel;
        } else
            return null;
    }

}
