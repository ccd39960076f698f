/*
 * Shows a dialog where the user picks a locus from one combo box and then one of that locus's
 * alleles from a second box, which lists the alleles by their aliases. The constructor copies the
 * Hashtable keys into parallel vectors of loci and names. Each change in the locus box reruns
 * locusSelected, which refills the allele strings and their aliases together. getLocusID and
 * getAllel then map the two selected indices back to the locus ID and the stored allele string.
 */
package mausoleum.requester;

import de.mellerel.netobjects.util.Babel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import mausoleum.locus.Locus;
import mausoleum.ui.UIDef;

/**
 * Requester zur Auswahl eines Locus und eines seiner Allele. Eingabe ist eine
 * Hashtable von Loci auf Vectoren von Allelen. Die Allele werden ueber ihre
 * Aliasnamen angezeigt.
 */
public class AddAllelRequester extends BasicRequester {

	private static final long serialVersionUID = 146835135;

	private static final int RAND = UIDef.getScaled(10);

	private static final int LABEL_HEIGHT = UIDef.getScaled(24);
	private static final int LABEL_WIDTH = UIDef.getScaled(60);
	private static final int COMBO_HEIGHT = UIDef.getScaled(24);
	private static final int BUTTON_HEIGHT = UIDef.getScaled(40);

	private static final int BREITE = UIDef.getScaled(400);
	private static final int HOEHE = 5 * RAND + LABEL_HEIGHT + 2 * COMBO_HEIGHT
			+ BUTTON_HEIGHT;

	private final JComboBox ivLocusComboBox;
	private final JComboBox ivAllelComboBox = new JComboBox();
	private final Hashtable ivAllelesByLocus;
	private final Vector ivLoci;
	/**
	 * Filled in the same order as ivLoci, so index i of the locus box always names element i of
	 * ivLoci; the listener and getLocusID rely on this.
	 */
	private final Vector ivLocusNames;
	/**
	 * Allele strings of the current locus, kept parallel to ivAktAlellAliases and so to the allele
	 * box's indices; the box shows aliases while getAllel returns the string from here.
	 */
	private Vector ivAktAlelles = null;
	private final Vector ivAktAlellAliases = new Vector();

	public AddAllelRequester(final Frame sender, final String meldung,
			final Hashtable allelesByLocus) {
		super(sender, BREITE, HOEHE);
		ivAllelesByLocus = allelesByLocus;
		ivLoci = new Vector(allelesByLocus.size());
		ivLocusNames = new Vector(allelesByLocus.size());
		Enumeration en = allelesByLocus.keys();
		while (en.hasMoreElements()) {
			Locus locus = (Locus) en.nextElement();
			ivLoci.addElement(locus);
			ivLocusNames.addElement(locus.getString("LOC_NAME", ""));
		}
		ivLocusComboBox = new JComboBox(ivLocusNames);
		// The map must hold at least one locus: with none, both selecting index 0 and firstElement
		// throw.
		ivLocusComboBox.setSelectedIndex(0);
		locusSelected((Locus) ivLoci.firstElement());

		addPermanentLabel(meldung, RAND, RAND, UIDef.getScaled(14));
		int y = RAND + LABEL_HEIGHT;
		int w = BREITE - 2 * RAND - LABEL_WIDTH;
		addPermanentLabel(Babel.get("LOCUS"), RAND, y, COMBO_HEIGHT);
		addAndApplyBounds(ivLocusComboBox, RAND + LABEL_WIDTH, y, w,
				COMBO_HEIGHT);

		ivLocusComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int index = ivLocusComboBox.getSelectedIndex();
				if (index != -1)
					locusSelected((Locus) ivLoci.elementAt(index));
			}
		});

		y += (COMBO_HEIGHT + RAND);
		addPermanentLabel(Babel.get("ALLEL"), RAND, y, COMBO_HEIGHT);
		addAndApplyBounds(ivAllelComboBox, RAND + LABEL_WIDTH, y, w,
				COMBO_HEIGHT);

		y += (COMBO_HEIGHT + RAND);
		w = BREITE - 2 * RAND;
		// The row minus one gap is split in two, with any odd pixel going to the left button: if w
		// - RAND is 371, rbw is 185 and lbw is 186.
		int rbw = (w - RAND) / 2;
		int lbw = w - RAND - rbw;
		applyBounds(ivOkButton, RAND, y, lbw, BUTTON_HEIGHT);
		applyBounds(ivNoButton, 2 * RAND + lbw, y, rbw, BUTTON_HEIGHT);
	}

	private void locusSelected(Locus locus) {
		ivAktAlelles = (Vector) ivAllelesByLocus.get(locus);
		ivAktAlellAliases.clear();
		if (ivAktAlelles != null && !ivAktAlelles.isEmpty()) {
			Iterator iterator = ivAktAlelles.iterator();
			while (iterator.hasNext())
				ivAktAlellAliases.add(locus.getAlias((String) iterator.next()));
		}
		// A new model is built on every call, so the box drops the previous locus's entries and
		// shows the freshly filled aliases.
		ivAllelComboBox.setModel(new DefaultComboBoxModel(ivAktAlellAliases));
		// a locus without alleles leaves the allele box empty
		if (ivAllelComboBox.getItemCount() > 0)
			ivAllelComboBox.setSelectedIndex(0);
	}

	public long getLocusID() {
		int index = ivLocusComboBox.getSelectedIndex();
		if (index != -1) {
			Locus locus = (Locus) ivLoci.elementAt(index);
			return locus.getID();
		}
		// -1 means no locus is selected.
		return -1;
	}

	public String getAllel() {
		int ind = ivAllelComboBox.getSelectedIndex();
		// Returns the stored allele, not its alias, by indexing ivAktAlelles with the box index;
		// gives null when nothing is selected, as for a locus without alleles.
		return ind == -1 ? null : (String) ivAktAlelles.elementAt(ind);
	}
}
