/*
 * A modal dialog for entering or editing one tissue sample, stacking a calendar, four
 * list-definition combos, three text fields and the OK/No buttons from top to bottom. The
 * constructor fills every widget from the original sample when one is given. After the blocking
 * setVisible(true) and a true ivWarOK, getTissueSample builds a new sample from the widgets; with
 * an original it carries over that sample's ID, mouse, group and eartag.
 */
package mausoleum.requester.mouse;

import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import mausoleum.definitionlists.ListDefinition;
import mausoleum.mouse.TissueSample;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.calendar.CalendarPanel;
import mausoleum.ui.UIDef;

/**
 * Entry of a tissue sample: date, tissue, preparation, embedding and fixation (from the list
 * definitions of the group), location, specimen ID and comment. With an original sample the
 * fields start with its values and the result keeps its ID.
 */
public class TissueSampleRequester extends BasicRequester
{
	private static final long serialVersionUID = 1L;

	private static final int LABEL_WIDTH = UIDef.getScaled(130);
	private static final int LINE_HEIGHT = UIDef.getScaled(24);
	private static final int BREITE = Math.max(CalendarPanel.BREITE, UIDef.getScaled(420)) + 2 * UIDef.RAND;
	private static final int FIELD_WIDTH = BREITE - 2 * UIDef.RAND - LABEL_WIDTH - UIDef.INNER_RAND;
	/**
	 * Seven rows are laid out: the four combos plus the three text fields, each one line high plus
	 * an inner gap.
	 */
	private static final int HOEHE = UIDef.RAND + CalendarPanel.HOEHE + UIDef.RAND + 7 * (LINE_HEIGHT + UIDef.INNER_RAND) + UIDef.RAND + UIDef.BUT_HEIGHT + UIDef.RAND;

	/** list definition types in the order of the combos: tissue, preparation, embedding, fixation */
	private static final int[] TYPES = { ListDefinition.TYPE_TISSUE, ListDefinition.TYPE_PREPARATION, ListDefinition.TYPE_EMBEDDING, ListDefinition.TYPE_FIXATION };
	private static final String[] TYPE_BABELS = { "TISSUE", "PREPARATION", "EMBEDDING", "FIXATION" };

	private final TissueSample ivOriginal;
	private final CalendarPanel ivCalendarPanel;
	private final JComboBox[] ivCombos = new JComboBox[TYPES.length];
	private final JTextField ivLocationField = new JTextField();
	private final JTextField ivSpecimenField = new JTextField();
	private final JTextField ivCommentField = new JTextField();

	public TissueSampleRequester(Frame sender, MyDate minimum, String group, TissueSample original)
	{
		super(sender, BREITE, HOEHE);
		setTitle(Babel.get("TISSUE_SAMPLE"));
		ivOriginal = original;
		// Integer.MIN_VALUE marks a sample without a date, so the calendar then gets no preset.
		MyDate preset = original != null && original.ivDatum != Integer.MIN_VALUE ? new MyDate(original.ivDatum) : null;
		// The selectable dates run from the given minimum up to today.
		ivCalendarPanel = new CalendarPanel(minimum, MyDate.getMyDate(System.currentTimeMillis()), preset);
		int x = UIDef.RAND;
		int y = UIDef.RAND;
		// Centres the calendar: the spare width left beside it is split in half.
		addAndApplyBounds(ivCalendarPanel, x + (BREITE - 2 * UIDef.RAND - CalendarPanel.BREITE) / 2, y, CalendarPanel.BREITE, CalendarPanel.HOEHE);
		y += CalendarPanel.HOEHE + UIDef.RAND;

		String[] groups = UserManager.getGroupAndService(group);
		for (int i = 0; i < TYPES.length; i++)
		{
			Vector items = ListDefinition.getItems(groups, TYPES[i], true, true, true);
			ivCombos[i] = new JComboBox(items);
			// Without an original, each combo keeps the first item that JComboBox selects on its
			// own.
			if (original != null)
				select(ivCombos[i], items, getValue(original, i));
			addPermanentLabel(Babel.get(TYPE_BABELS[i]), x, y, LINE_HEIGHT);
			addAndApplyBounds(ivCombos[i], x + LABEL_WIDTH + UIDef.INNER_RAND, y, FIELD_WIDTH, LINE_HEIGHT);
			y += LINE_HEIGHT + UIDef.INNER_RAND;
		}
		JTextField[] fields = { ivLocationField, ivSpecimenField, ivCommentField };
		String[] babels = { "LOCATION", "SPECIMEN_ID", "COMMENT" };
		// A new sample gets an array of three nulls, which the loop below shows as empty fields.
		String[] vals = original == null ? new String[3] : new String[] { original.ivLocation, original.ivSpecimenID, original.ivComment };
		for (int i = 0; i < fields.length; i++)
		{
			fields[i].setText(vals[i] == null ? "" : vals[i]);
			addPermanentLabel(Babel.get(babels[i]), x, y, LINE_HEIGHT);
			addAndApplyBounds(fields[i], x + LABEL_WIDTH + UIDef.INNER_RAND, y, FIELD_WIDTH, LINE_HEIGHT);
			y += LINE_HEIGHT + UIDef.INNER_RAND;
		}
		// Swaps the last row's inner gap for a full margin above the buttons.
		y += UIDef.RAND - UIDef.INNER_RAND;
		// Three margins (left, between, right) leave two equal button widths; e.g. BREITE 460 and
		// RAND 10 give 215 each.
		int bw = (BREITE - 3 * UIDef.RAND) / 2;
		applyBounds(ivOkButton, UIDef.RAND, y, bw, UIDef.BUT_HEIGHT);
		applyBounds(ivNoButton, 2 * UIDef.RAND + bw, y, bw, UIDef.BUT_HEIGHT);
	}

	/**
	 * Index i follows the order of TYPES, so the default branch serves index 3, fixation.
	 */
	private static int getValue(TissueSample ts, int index)
	{
		switch (index)
		{
		case 0:
			return ts.ivTissueType;
		case 1:
			return ts.ivPreparationType;
		case 2:
			return ts.ivEmbeddingType;
		default:
			return ts.ivFixationType;
		}
	}

	/**
	 * If no item has the id, for example -1 or an item absent from the list, the current selection
	 * is left as it is.
	 */
	private static void select(JComboBox combo, Vector items, int id)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (((ListDefinition) items.elementAt(i)).ivID == id)
			{
				combo.setSelectedIndex(i);
				return;
			}
		}
	}

	private int getSelectedID(int index)
	{
		ListDefinition ld = (ListDefinition) ivCombos[index].getSelectedItem();
		// An empty list leaves nothing selected, which is stored as -1.
		return ld == null ? -1 : ld.ivID;
	}

	private static String trimmedOrNull(JTextField tf)
	{
		String s = tf.getText().trim();
		// Blank or whitespace-only input is stored as null, the reverse of the null-to-empty
		// mapping used when the fields are filled.
		return s.length() == 0 ? null : s;
	}

	/**
	 * The sample as entered; it keeps the ID of the original sample if there was one.
	 */
	public TissueSample getTissueSample()
	{
		TissueSample ts = new TissueSample();
		if (ivOriginal != null)
		{
			ts.ivID = ivOriginal.ivID;
			ts.ivMouseID = ivOriginal.ivMouseID;
			ts.ivGroup = ivOriginal.ivGroup;
			ts.ivEartag = ivOriginal.ivEartag;
		}
		// The date is always taken from the calendar, even when editing.
		ts.ivDatum = ivCalendarPanel.getSelectedDatumInt();
		ts.ivTissueType = getSelectedID(0);
		ts.ivPreparationType = getSelectedID(1);
		ts.ivEmbeddingType = getSelectedID(2);
		ts.ivFixationType = getSelectedID(3);
		ts.ivLocation = trimmedOrNull(ivLocationField);
		ts.ivSpecimenID = trimmedOrNull(ivSpecimenField);
		ts.ivComment = trimmedOrNull(ivCommentField);
		return ts;
	}
}
