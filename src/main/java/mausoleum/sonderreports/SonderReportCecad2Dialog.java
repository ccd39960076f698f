/*
 * Shows a dialog with four choices for the second CECAD report and turns the selections into mode
 * codes. The dialog and combos are static and built once, so later calls reuse the same window and
 * keep the previous selections. Each choice array is index-aligned with its value array. getModi
 * returns the codes in the order entity, time, cage, calculation, which is the order
 * SonderReportCecad2 reads from modi[0] to modi[3].
 */
package mausoleum.sonderreports;

import de.mellerel.netobjects.util.Babel;

import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import mausoleum.gui.FlexGridLayout;
import mausoleum.requester.AllgRequester;
import mausoleum.ui.UIDef;

public abstract class SonderReportCecad2Dialog
{
	/**
	 * Labels are looked up once, when the class loads. Their order must match ENTITY_VALS: index
	 * 0, "BUILDINGS", maps to MODE_BUILDING (3).
	 */
	private static final String[] ENTITY_CHOICES = new String[]{Babel.get("BUILDINGS"), Babel.get("ROOMS"), Babel.get("RACKS")};
	private static final int[] ENTITY_VALS = new int[]{SonderReportCecad2.MODE_BUILDING, SonderReportCecad2.MODE_ROOM, SonderReportCecad2.MODE_RACK};
	private static final String[] TIME_CHOICES = new String[]{Babel.get("CESR_TIME_MONTHS"), Babel.get("CESR_TIME_WEEKS"), Babel.get("CESR_TIME_DAYS")};
	private static final int[] TIME_VALS = new int[]{SonderReportCecad2.MODE_MONTH, SonderReportCecad2.MODE_WEEK, SonderReportCecad2.MODE_DAY};
	private static final String[] CAGE_CHOICES = new String[]{Babel.get("CESR_CAGES_ALL"), Babel.get("CESR_CAGES_NON_EMPTY")};
	private static final int[] CAGE_VALS = new int[]{SonderReportCecad2.MODE_ALL, SonderReportCecad2.MODE_FILLED};
	private static final String[] CALC_CHOICES = new String[]{Babel.get("CESR_DUCHSCHNITT"), Babel.get("CESR_STICHTAG")};
	private static final int[] CALC_VALS = new int[]{SonderReportCecad2.MODE_DURCHSCHNITT, SonderReportCecad2.MODE_STICHTAG};

	private static AllgRequester cvDialog;
	private static JComboBox cvEntityCombo = new JComboBox(ENTITY_CHOICES);
	private static JComboBox cvTimeCombo = new JComboBox(TIME_CHOICES);
	private static JComboBox cvCageCombo = new JComboBox(CAGE_CHOICES);
	private static JComboBox cvCalcCombo = new JComboBox(CALC_CHOICES);

	public static int[] getModi()
	{
		// Built on the first call only, with the four label/combo pairs filling a four-row,
		// two-column grid.
		if (cvDialog == null)
		{
			JPanel panel = new JPanel(new FlexGridLayout(4, 2, UIDef.INNER_RAND, UIDef.INNER_RAND));
			panel.add(new JLabel(Babel.get("CESR_GROUP_BY")));
			panel.add(cvEntityCombo);
			panel.add(new JLabel(Babel.get("CESR_TIME_GRANULARITY")));
			panel.add(cvTimeCombo);
			panel.add(new JLabel(Babel.get("CESR_CAGES")));
			panel.add(cvCageCombo);
			panel.add(new JLabel(Babel.get("CESR_CALCULATION")));
			panel.add(cvCalcCombo);
			panel.setOpaque(false);
			cvDialog = new AllgRequester((Frame) null, Babel.get("CESR_PARAMETERS"), panel);
		}
		cvDialog.setVisible(true);
		if (cvDialog.ivWarOK)
		{
			// Each selected index goes straight into its value array, so choices and values must
			// keep the same length and order.
			return new int[]{ENTITY_VALS[cvEntityCombo.getSelectedIndex()], TIME_VALS[cvTimeCombo.getSelectedIndex()], CAGE_VALS[cvCageCombo.getSelectedIndex()],
					CALC_VALS[cvCalcCombo.getSelectedIndex()]};
		}
		// Returned when ivWarOK is not set; the report caller then does nothing.
		return null;
	}
}
