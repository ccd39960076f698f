/*
 * Shows a dialog with two lists in which the user picks one genotype per locus, and returns the
 * picks as a LocusAndAlleles array. Choosing a locus refills the right-hand genotype list from
 * that locus. Choosing a genotype records it in a map keyed by the current locus and in a set of
 * all picks. Both listeners share ivAktSelectedLocus, which names the locus whose genotypes are
 * shown. After each change checkButton rebuilds the summary line and enables OK only when at least
 * one genotype is picked.
 */
package mausoleum.locus;

import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.gui.BorderPanel;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

/**
 * Selektiert Loci und das ensprechende Genotyp
 */
public class SelectLocusAndGenotypesRequester extends BasicRequester implements ListCellRenderer
{
	// =============
	// private members
	// =============

	private static final long serialVersionUID = -7853866629460151109L;

	/**
	 * Dialog size in pixels; every position and size in the constructor's layout is computed from
	 * these, so changing them resizes each panel.
	 */
	private final static int BREITE = 500;
	private final static int HOEHE = 500;

	/**
	 * Margin between components and the height reserved for the OK button; with the values shown
	 * the lists get a height of 500 - 45 - 10 - 30 - 10 = 405.
	 */
	private final static int RAND = 10;
	private final static int OKBUT_HEIGHT = 30;

	private final static int LINE_HEIGHT = 25;

	private JList ivLocusList = null;
	private JList ivGenotypeList = null;

	/**
	 * One label per list is reused by the renderer for every cell, so its text, background and
	 * icon are set anew on each call.
	 */
	private JLabel ivLocusLabel = new JLabel();
	private JLabel ivGenotypListLabel = new JLabel();

	private JLabel ivGesamtGenotypLabel = new JLabel();

	/**
	 * Every locus that has been selected in the left list, whether or not a genotype was chosen
	 * for it.
	 */
	private final HashSet ivSelectedLoci = new HashSet();
	private HashSet ivSelectedGenotypes = new HashSet();
	/**
	 * Maps each locus to the genotype last chosen for it; together with ivSelectedGenotypes it
	 * keeps at most one pick per locus.
	 */
	private HashMap ivSelectedGenotypesByLocus = new HashMap();

	/**
	 * Locus whose genotypes are shown; null while the genotype list is being refilled, which makes
	 * the genotype listener ignore that change.
	 */
	private Locus ivAktSelectedLocus = null;

	/**
	 * Backing data of the genotype list, cleared and refilled whenever the locus selection
	 * changes.
	 */
	private final Vector ivGenotypesForList = new Vector();

	private final String ivGroup;

	private boolean ivAlsoUnset = false;

	// =============
	// public interface
	// =============

	// ================================================================
	// Loci selectieren
	// ================================================================
	/**
	 * Zeigt den Dialog an und liefert die ausgewaehlten Genotypen (hoechstens einer je Locus)
	 *
	 * @param sender Parent Frame for display
	 * @return die ausgewaehlten Genotypen, oder null bei Abbruch bzw. wenn nichts ausgewaehlt wurde
	 */
	public static LocusAndAlleles[] selectLocusAndAlleles(final Frame sender, final String group,
			final boolean alsoUnset)
	{
		final SelectLocusAndGenotypesRequester saar = new SelectLocusAndGenotypesRequester(sender, group,
				alsoUnset);
		// ivWarOK and the selections are read as soon as the constructor returns; a cancelled
		// dialog and an empty pick both give null.
		if (saar.ivWarOK && saar.ivSelectedGenotypes.size() != 0)
		{
			// Array order follows HashSet iteration, not the order in which the user picked.
			final LocusAndAlleles[] res = new LocusAndAlleles[saar.ivSelectedGenotypes.size()];
			int pos = 0;
			for (final Iterator iter = saar.ivSelectedGenotypes.iterator(); iter.hasNext();)
			{
				final LocusAndAlleles lal = (LocusAndAlleles) iter.next();
				res[pos++] = lal;
			}

			return res;
		}
		else
			return null;
	}

	// =============
	// private implementation
	// =============

	/**
	 * Konstruktor wird von selectLocusAndAlleles() gekapselt
	 */
	private SelectLocusAndGenotypesRequester(final Frame sender, final String group,
			final boolean alsoUnset)
	{
		super(sender, BREITE, HOEHE);
		ivGroup = group;
		ivAlsoUnset = alsoUnset;

		setTitle(Babel.get("SELECTLOCUSANDALLELES"));

		// Layout runs top to bottom: y starts at the margin and the summary label takes 25 pixels,
		// so the lists begin at y = 10 + 25 + 10 = 45.
		int y = RAND, rbr, lbr, oh;
		lbr = BREITE - 2 * RAND;
		ivGesamtGenotypLabel.setFont(FontManager.getFont("SSB16"));
		ivGesamtGenotypLabel.setText("GT: ");
		addAndApplyBounds(ivGesamtGenotypLabel, RAND, y, lbr, LINE_HEIGHT);
		y += LINE_HEIGHT + RAND;

		// Two columns with three margins: (500 - 30) / 2 = 235 for the left, and the right takes
		// the remainder, also 235, so integer rounding leaves no gap.
		lbr = (BREITE - 3 * RAND) / 2;
		rbr = BREITE - lbr - 3 * RAND;

		oh = HOEHE - y - RAND - OKBUT_HEIGHT - RAND;

		ivLocusLabel.setFont(FontManager.getFont("SSB12"));
		ivLocusLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

		// Loci of all groups, sorted by natural ordering, so Collections.sort needs Locus to be
		// Comparable.
		final Vector loci = LocusManager.cvInstance.getActualObjectVectorAllGroups();
		Collections.sort(loci);

		ivLocusList = new JList(loci);
		ivLocusList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ivLocusList.setCellRenderer(this);

		ivLocusList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(final ListSelectionEvent e)
			{
				ivAktSelectedLocus = (Locus) ivLocusList.getSelectedValue();
				// Remembered so the locus renderer can tick this locus once a genotype for it is
				// stored.
				ivSelectedLoci.add(ivAktSelectedLocus);

				ivGenotypesForList.clear();

				if (ivAktSelectedLocus != null)
				{
					ivGenotypesForList.addAll(ivAktSelectedLocus.getListOfGenotypes(4, null, ivAlsoUnset));
				}

				// The genotype list gets the refilled vector, which is empty when no locus is
				// selected.
				// Refilling clears the genotype selection; that must not drop the chosen genotype.
				final Locus aktLocus = ivAktSelectedLocus;
				// With ivAktSelectedLocus null, the genotype listener skips the selection events
				// that setListData causes, so the stored pick for this locus stays in the map and
				// the set.
				ivAktSelectedLocus = null;
				ivGenotypeList.setListData(ivGenotypesForList);
				ivAktSelectedLocus = aktLocus;

				checkButton();
			}
		});

		JPanel mp = new JPanel(new BorderLayout());
		mp.setOpaque(false);
		mp.add("Center", new JScrollPane(ivLocusList));
		BorderPanel mbp = new BorderPanel(mp, Babel.get("LOCI"));
		addAndApplyBounds(mbp, RAND, y, lbr, oh);

		// Built on the shared vector; the locus listener hands the same vector back through
		// setListData after refilling it.
		ivGenotypeList = new JList(ivGenotypesForList);

		ivGenotypListLabel.setFont(FontManager.getFont("SSB12"));
		ivGenotypListLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

		ivGenotypeList.setCellRenderer(this);
		// Doppelklick auf einen Genotyp bestaetigt den Dialog
		ivGenotypeList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(final MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					OKPressed();
				}
			}
		});

		ivGenotypeList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(final ListSelectionEvent e)
			{
				if (ivAktSelectedLocus != null)
				{
					// The earlier pick for this locus is removed first, so choosing another
					// genotype replaces it instead of adding a second one; if the selection is
					// cleared, the set holds no pick for this locus.
					final LocusAndAlleles bisherLal = (LocusAndAlleles) ivSelectedGenotypesByLocus
							.get(ivAktSelectedLocus);
					if (bisherLal != null)
						ivSelectedGenotypes.remove(bisherLal);

					final LocusAndAlleles jetztLal = (LocusAndAlleles) ivGenotypeList.getSelectedValue();
					if (jetztLal != null)
					{
						ivSelectedGenotypes.add(jetztLal);
						ivSelectedGenotypesByLocus.put(ivAktSelectedLocus, jetztLal);
					}
					checkButton();
				}
			}
		});

		mp = new JPanel(new BorderLayout());
		mp.add("Center", new JScrollPane(ivGenotypeList));
		mbp = new BorderPanel(mp, Babel.get("GENOTYPES"));
		addAndApplyBounds(mbp, 2 * RAND + lbr, y, rbr, oh);
		// y = 45 + 405 + 10 = 460, so the 30-pixel OK button ends at 490, one margin above the
		// bottom.
		y += (oh + RAND);

		lbr = (BREITE - 4 * RAND) / 3;
		rbr = BREITE - 4 * RAND - 2 * lbr;
		// Stays disabled until checkButton finds at least one pick.
		ivOkButton.setEnabled(false);
		applyBounds(ivOkButton, RAND, y, BREITE - 2 * RAND, OKBUT_HEIGHT);

		setVisible(true);
	}

	public boolean okAndNoWanted()
	{
		return false;
	}

	/**
	 * Nur der OK-Button wird angeboten
	 */
	public boolean onlyOKWanted()
	{
		return true;
	}

	private void checkButton()
	{
		// Joins each pick's genotype text for ivGroup with semicolons; for example, picks A and B
		// give "GT: A;B", in the set's iteration order.
		final StringBuffer msb = new StringBuffer();

		for (final Iterator iter = ivSelectedGenotypes.iterator(); iter.hasNext();)
		{
			final LocusAndAlleles lal = (LocusAndAlleles) iter.next();
			if (msb.length() != 0)
			{
				msb.append(";");
			}
			msb.append(lal.toGenotypeString(ivGroup));
		}

		ivGesamtGenotypLabel.setText(new StringBuffer("GT: ").append(msb.toString()).toString());

		ivOkButton.setEnabled(!ivSelectedGenotypes.isEmpty());
	}

	/**
	 * Returned die Components fuer die Darstellung der Listeneintraege von
	 * ivLocusList und ivGenotypeList. Ausgewaehlte Eintraege bekommen einen Haken.
	 * 
	 * @param list         die fragende Liste
	 * @param value        das (Daten-) Element, um das es geht
	 * @param index        der Index innerhalb der Liste
	 * @param isSelected   selektiert oder nicht
	 * @param cellHasFocus hat den Fokus oder nicht
	 * @return Das ListCellRenderComponent fuer dies spezielle Element.
	 */
	public Component getListCellRendererComponent(final JList list, final Object value,
			final int index, final boolean isSelected, final boolean cellHasFocus)
	{
		// The two lists are told apart by identity; any other list gets null.
		if (list == ivLocusList)
		{
			final Locus locus = (Locus) value;

			ivLocusLabel.setText(new StringBuffer(" ").append(locus.getName()).append(" ").toString());

			if (isSelected)
			{
				ivLocusLabel.setOpaque(true);
				ivLocusLabel.setBackground(UIDef.SELECTED_BACKGROUND);
			}
			else
			{
				ivLocusLabel.setOpaque(false);
				ivLocusLabel.setBackground(null);
			}

			// A locus is ticked only when it was visited and the map holds a genotype for it.
			if (ivSelectedLoci.contains(locus) && ivSelectedGenotypesByLocus.get(locus) != null)
			{
				ivLocusLabel.setIcon(ImageProvider.HAKEN_ICON);
			}
			else
			{
				ivLocusLabel.setIcon(ImageProvider.EMPTY_HAKEN_ICON);
			}

			return ivLocusLabel;
		}
		else
		{
			if (list == ivGenotypeList)
			{
				final LocusAndAlleles lal = (LocusAndAlleles) value;

				ivGenotypListLabel.setText(new StringBuffer(" ").append(lal.getAlleleString(ivGroup))
						.append(" ").toString());

				if (isSelected)
				{
					ivGenotypListLabel.setOpaque(true);
					ivGenotypListLabel.setBackground(UIDef.SELECTED_BACKGROUND);
				}
				else
				{
					ivGenotypListLabel.setOpaque(false);
					ivGenotypListLabel.setBackground(null);
				}

				// The tick marks picks stored in the set, so a genotype picked earlier stays
				// ticked when its locus is shown again.
				if (ivSelectedGenotypes.contains(lal))
				{
					ivGenotypListLabel.setIcon(ImageProvider.HAKEN_ICON);
				}
				else
				{
					ivGenotypListLabel.setIcon(ImageProvider.EMPTY_HAKEN_ICON);
				}
				return ivGenotypListLabel;
			}
		}
		return null;
	}
}
