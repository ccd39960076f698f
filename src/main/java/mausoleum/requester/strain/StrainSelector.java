/*
 * Modal dialog for composing a strain mix: the user picks a strain in a combo box, enters a
 * fraction and adds it to a list, and can remove entries again. Chosen IDs and fractions sit in
 * two parallel vectors that actionPerformed always changes together. refreshList rebuilds the
 * shown text from them, and checkButtons sets the buttons from their size and the two flags. The
 * constructor lays out the controls and only then calls setVisible(true), since the modal show
 * blocks there; OKPressed turns the vectors into ivRes.
 */
package mausoleum.requester.strain;

import de.mellerel.netobjects.objectstore.IndexObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import mausoleum.alert.Alert;
import mausoleum.gui.MGButton;
import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

/**
 * Lets the user compose the strain of mice from one or more strains, each with its fraction
 * (e.g. 0.5 C57BL/6 and 0.5 129). The dialog is shown modally by the constructor; afterwards
 * ivWarOK tells whether it was confirmed and ivRes holds the strains (type 8 IndexObjects), or null
 * for "no strain".
 */
public class StrainSelector extends BasicRequester
{
	private static final long serialVersionUID = 1L;

	private static final int BREITE = UIDef.getScaled(420);
	private static final int LINE_HEIGHT = UIDef.getScaled(24);
	private static final int FRACTION_WIDTH = UIDef.getScaled(70);
	private static final int ADD_WIDTH = UIDef.getScaled(90);
	private static final int LIST_HEIGHT = UIDef.getScaled(160);
	/**
	 * Three margins plus the input row, list, Remove button and OK/No row with their gaps,
	 * matching the y steps of the constructor.
	 */
	private static final int HOEHE = 3 * UIDef.RAND + LINE_HEIGHT + UIDef.INNER_RAND + LIST_HEIGHT + UIDef.INNER_RAND + UIDef.BUT_HEIGHT + UIDef.BUT_HEIGHT;

	/**
	 * Stays null when no strain was chosen or OK was never accepted; read it only after the
	 * constructor has returned.
	 */
	public IndexObject[] ivRes = null;

	/**
	 * Also the combo box's items, so a combo index is an index into ivIDs as well.
	 */
	private final Vector ivNames;
	private final Vector ivIDs;
	private final boolean ivNoneAllowed;
	private final boolean ivSeveralAllowed;

	private final JComboBox ivStrainCombo;
	private final JTextField ivFractionField = new JTextField("1");
	private final MGButton ivAddButton = MGButton.getRequesterButton(Babel.get("ADD"));
	private final MGButton ivRemoveButton = MGButton.getRequesterButton(Babel.get("REMOVE"));
	private final JList ivChosenList = new JList();

	/** chosen entries: Long IDs and Double fractions, parallel */
	private final Vector ivChosenIDs = new Vector();
	private final Vector ivChosenFractions = new Vector();

	/**
	 * @param names        names of the strains to choose from
	 * @param ids          their IDs (Long), parallel to names
	 * @param noneAllowed  whether confirming an empty choice (no strain) is allowed
	 * @param severalAllowed whether more than one strain may be combined
	 */
	public StrainSelector(Frame sender, Vector names, Vector ids, boolean noneAllowed, boolean severalAllowed)
	{
		super(sender, BREITE, HOEHE);
		setTitle(Babel.get("STRAIN"));
		ivNames = names;
		ivIDs = ids;
		ivNoneAllowed = noneAllowed;
		ivSeveralAllowed = severalAllowed;

		int x = UIDef.RAND;
		int y = UIDef.RAND;
		int iw = BREITE - 2 * UIDef.RAND;
		ivStrainCombo = new JComboBox(names);
		// The combo takes what remains after the fraction field, the Add button and two gaps.
		int cw = iw - FRACTION_WIDTH - ADD_WIDTH - 2 * UIDef.INNER_RAND;
		addAndApplyBounds(ivStrainCombo, x, y, cw, LINE_HEIGHT);
		addAndApplyBounds(ivFractionField, x + cw + UIDef.INNER_RAND, y, FRACTION_WIDTH, LINE_HEIGHT);
		addAndApplyBounds(ivAddButton, x + cw + FRACTION_WIDTH + 2 * UIDef.INNER_RAND, y, ADD_WIDTH, LINE_HEIGHT);
		y += LINE_HEIGHT + UIDef.INNER_RAND;
		ivChosenList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		addAndApplyBounds(new JScrollPane(ivChosenList), x, y, iw, LIST_HEIGHT);
		y += LIST_HEIGHT + UIDef.INNER_RAND;
		addAndApplyBounds(ivRemoveButton, x, y, iw, UIDef.BUT_HEIGHT);
		y += UIDef.BUT_HEIGHT + UIDef.RAND;
		// OK gets half the width less a margin; No takes the rest, so an odd pixel goes to No.
		int bw = (iw - UIDef.RAND) / 2;
		applyBounds(ivOkButton, x, y, bw, UIDef.BUT_HEIGHT);
		applyBounds(ivNoButton, x + bw + UIDef.RAND, y, iw - bw - UIDef.RAND, UIDef.BUT_HEIGHT);

		ivAddButton.setActionCommand("ADD_STRAIN");
		ivAddButton.addActionListener(this);
		ivRemoveButton.setActionCommand("REMOVE_STRAIN");
		ivRemoveButton.addActionListener(this);
		// The initial enabled state has to be set before setVisible blocks.
		checkButtons();
		setVisible(true);
	}

	private void checkButtons()
	{
		// Add turns off once one strain is chosen unless several are allowed; OK stays off on an
		// empty choice unless none is allowed.
		ivAddButton.setEnabled(!ivNames.isEmpty() && (ivSeveralAllowed || ivChosenIDs.isEmpty()));
		ivRemoveButton.setEnabled(!ivChosenIDs.isEmpty());
		ivOkButton.setEnabled(ivNoneAllowed || !ivChosenIDs.isEmpty());
	}

	private void refreshList()
	{
		Vector v = new Vector();
		for (int i = 0; i < ivChosenIDs.size(); i++)
		{
			// An ID missing from ivIDs is shown with an empty name.
			int ind = ivIDs.indexOf(ivChosenIDs.elementAt(i));
			// Each row is the fraction's Double text, two spaces, then the name: 0.5 and a strain
			// named B give "0.5  B".
			v.add(ivChosenFractions.elementAt(i) + "  " + (ind >= 0 ? ivNames.elementAt(ind) : ""));
		}
		ivChosenList.setListData(v);
		checkButtons();
	}

	public void actionPerformed(ActionEvent e)
	{
		if ("ADD_STRAIN".equals(e.getActionCommand()))
		{
			int ind = ivStrainCombo.getSelectedIndex();
			if (ind < 0 || ind >= ivIDs.size())
				return;
			double fraction;
			try
			{
				// Commas count as decimal separators, so "0,25" becomes 0.25. Unparsable input
				// becomes -1 so the range check below rejects it.
				fraction = Double.parseDouble(ivFractionField.getText().trim().replace(',', '.'));
			}
			catch (NumberFormatException ex)
			{
				fraction = -1;
			}
			// Only fractions greater than 0 and at most 1 pass; anything else shows an alert and
			// adds nothing.
			if (fraction <= 0 || fraction > 1)
			{
				Alert.showAlert(Babel.get("STRAIN_FRACTION_INVALID"), true);
				return;
			}
			Object id = ivIDs.elementAt(ind);
			int pos = ivChosenIDs.indexOf(id);
			// the same strain again replaces its fraction
			if (pos >= 0)
				ivChosenFractions.setElementAt(new Double(fraction), pos);
			else
			{
				// A new strain is appended to both vectors so they stay parallel.
				ivChosenIDs.add(id);
				ivChosenFractions.add(new Double(fraction));
			}
			refreshList();
		}
		else if ("REMOVE_STRAIN".equals(e.getActionCommand()))
		{
			int ind = ivChosenList.getSelectedIndex();
			if (ind >= 0 && ind < ivChosenIDs.size())
			{
				// The list row index equals the vector index because refreshList builds rows in
				// vector order.
				ivChosenIDs.removeElementAt(ind);
				ivChosenFractions.removeElementAt(ind);
				refreshList();
			}
		}
		else
			super.actionPerformed(e);
	}

	public void OKPressed()
	{
		// An empty choice when none is not allowed returns without calling super, so the dialog
		// stays open.
		if (ivChosenIDs.isEmpty())
		{
			if (!ivNoneAllowed)
				return;
			ivRes = null;
		}
		else
		{
			// Each chosen strain becomes a type-8 IndexObject of its ID and fraction, in the order
			// added.
			ivRes = new IndexObject[ivChosenIDs.size()];
			for (int i = 0; i < ivRes.length; i++)
				ivRes[i] = new IndexObject(8, ((Long) ivChosenIDs.elementAt(i)).longValue(), ((Double) ivChosenFractions.elementAt(i)).doubleValue());
		}
		super.OKPressed();
	}
}
