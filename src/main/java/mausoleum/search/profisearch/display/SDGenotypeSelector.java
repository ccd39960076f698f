/*
 * Pairs two combo boxes: a locus and then one of that locus's genotypes. Loci are loaded from
 * LocusManager across all groups once, at construction, and sorted by name. Choosing a locus
 * rebuilds the genotype list with a not-set entry at index 0, backed by a LocusAndAlleles with
 * null alleles. The genotype objects and their display names are kept in parallel vectors, so a
 * combo index maps directly to its object.
 */
package mausoleum.search.profisearch.display;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import mausoleum.locus.Locus;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.locus.LocusManager;
import mausoleum.ui.UIDef;

public class SDGenotypeSelector extends JPanel {
    private static final long serialVersionUID = 11515L;
    private final JComboBox ivLocusCombo;
    private final JComboBox ivGenotypeCombo = new JComboBox();
    /**
     * ivLoci and ivLocusNames share indexes, as do ivLocusAndAlleles and ivLocusAndAlleleNames;
     * insertions must touch both vectors of a pair.
     */
    private final Vector ivLoci = new Vector();
    private final Vector ivLocusNames = new Vector();
    private final Vector ivLocusAndAlleles = new Vector();
    private final Vector ivLocusAndAlleleNames = new Vector();

    public SDGenotypeSelector() {
        super(new GridLayout(1, 2, UIDef.INNER_RAND, 0));
        // A snapshot; loci added later do not appear until a new selector is built.
        ivLoci.addAll(LocusManager.cvInstance.getActualObjectVectorAllGroups());
        Collections.sort(ivLoci, IDObject.SORTER_BY_NAME);
        Iterator iter = ivLoci.iterator();
        while (iter.hasNext()) {
            Locus locus = (Locus) iter.next();
            final String name = locus.getName();
            // Each entry is a distinct object, so equal names still resolve to their own index.
            ivLocusNames.add(new Object() {
                public String toString() {
                    return name;
                }
            });
        }
        ivLocusCombo = new JComboBox(ivLocusNames);
        // The listener is added after the combo is built, so the genotype combo stays empty until
        // a locus is chosen or setGenotype runs.
        ivLocusCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                locusSelected();
            }
        });
        add(ivLocusCombo);
        add(ivGenotypeCombo);
    }

    public LocusAndAlleles getGenotype() {
        // Index 0 yields the not-set entry, and no selection yields null.
        int sel = ivGenotypeCombo.getSelectedIndex();
        if (sel != -1) {
            return (LocusAndAlleles) ivLocusAndAlleles.elementAt(sel);
        }
        return null;
    }

    public void setGenotype(LocusAndAlleles lal) {
        if (lal != null) {
            int locusIndex = -1;
            // The loop does not break, so if IDs repeat, the last matching locus wins.
            for (int i = 0; i < ivLoci.size(); i++) {
                Locus locus = (Locus) ivLoci.elementAt(i);
                if (locus.getID() == lal.ivLocusID) {
                    locusIndex = i;
                }
            }
            // An unknown locus selects the first locus and leaves the genotype choice alone.
            if (locusIndex == -1) {
                ivLocusCombo.setSelectedIndex(0);
                return;
            }
            // The code after this line relies on this selection having run locusSelected and
            // refilled ivLocusAndAlleles before it is read.
            ivLocusCombo.setSelectedIndex(locusIndex);
            int allelIndex = -1;
            if (lal.ivAllele != null) {
                // Starts at 1 to skip the not-set entry, whose alleles are null. Alleles must
                // match in order, so [a, b] does not match [b, a].
                for (int i = 1; i < ivLocusAndAlleles.size(); i++) {
                    LocusAndAlleles tlal = (LocusAndAlleles) ivLocusAndAlleles.elementAt(i);
                    if (lal.ivAllele.length == tlal.ivAllele.length) {
                        boolean match = true;
                        for (int j = 0; j < lal.ivAllele.length; j++) {
                            if (!lal.ivAllele[j].equals(tlal.ivAllele[j])) {
                                match = false;
                                break;
                            }
                        }
                        if (match)
                            allelIndex = i;
                    }
                }
            } else {
                // Null alleles mean the not-set entry at index 0.
                allelIndex = 0;
            }
            // With no matching genotype, the genotype combo keeps whatever selection it had.
            if (allelIndex != -1) {
                ivGenotypeCombo.setSelectedIndex(allelIndex);
            }
        }
    }

    private void locusSelected() {
        int sel = ivLocusCombo.getSelectedIndex();
        if (sel != -1) {
            Locus locus = (Locus) ivLoci.elementAt(sel);
            ivLocusAndAlleles.clear();
            ivLocusAndAlleleNames.clear();
            ivLocusAndAlleles.addAll(locus.getListOfGenotypes(4, null, false));
            Iterator iter = ivLocusAndAlleles.iterator();
            while (iter.hasNext()) {
                LocusAndAlleles laa = (LocusAndAlleles) iter.next();
                ivLocusAndAlleleNames.add(locus.getAllelString(laa));
            }
            // Inserted at index 0 in both vectors, so names and objects stay aligned.
            ivLocusAndAlleleNames.insertElementAt(Babel.get("SD_QUAL_JUST_NOT_SET"), 0);
            ivLocusAndAlleles.insertElementAt(new LocusAndAlleles(locus.getID(), (String[]) null), 0);
            ivGenotypeCombo.setModel(new DefaultComboBoxModel(ivLocusAndAlleleNames));
        }
    }
}
