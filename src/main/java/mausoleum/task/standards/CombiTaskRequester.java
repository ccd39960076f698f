/*
 * Shows a dialog to define or edit a combined standard task: a bundle of standard tasks, each with
 * a day offset of 0 to 30 and a time preference. The private constructor lays out one TaskZeile
 * row per member, taken either from chosen standard tasks or from an existing combined task, and
 * then shows itself. createNewCombiTask and modifyCombiTask check ivWarOK once construction
 * returns. If it is set, they turn the rows into three parallel arrays for
 * StandardTask.insertCombiStandardTask or changeCombiStandardTask. OK is enabled only while the
 * description is not blank.
 */
package mausoleum.task.standards;

import de.mellerel.netobjects.util.Babel;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import mausoleum.helper.FontManager;
import mausoleum.inspector.Inspector;
import mausoleum.mouse.TaskExtended;
import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

public class CombiTaskRequester extends BasicRequester
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Columns run left to right: label, day offset combo, time combo, separated by INNER_RAND with
	 * RAND outer margins. BREITE is their total width.
	 */
	private final static int LABEL_WIDTH = UIDef.getScaled(150);
	private final static int LABEL_X = UIDef.RAND;
	
	private final static int COMBO_WIDTH_1 = UIDef.getScaled(120);
	private final static int COMBO_X_1 = LABEL_X + LABEL_WIDTH + UIDef.INNER_RAND;
	private final static int COMBO_WIDTH_2 = UIDef.getScaled(120);
	private final static int COMBO_X_2 = COMBO_X_1 + COMBO_WIDTH_1 + UIDef.INNER_RAND;
	
	private final static int BREITE = COMBO_X_2 + COMBO_WIDTH_2 + UIDef.RAND;
	private final static int HOEHE = UIDef.getScaled(300);
	
	/**
	 * Offsets 0 to 30 are held as Integers so that getSelectedItem can be cast straight back.
	 */
	private final static Integer[] OFFSET_TAGE = {new Integer(0), new Integer(1), new Integer(2), new Integer(3), new Integer(4), new Integer(5), new Integer(6), new Integer(7), new Integer(8), new Integer(9), new Integer(10),
		new Integer(11), new Integer(12), new Integer(13), new Integer(14), new Integer(15), new Integer(16), new Integer(17), new Integer(18), new Integer(19), new Integer(20), new Integer(21), new Integer(22), new Integer(23),
		new Integer(24), new Integer(25), new Integer(26), new Integer(27), new Integer(28), new Integer(29), new Integer(30)};
	
	private JTextField ivDescrField = new JTextField();
	
	/**
	 * Rows in display order; index i of every result array is built from row i.
	 */
	private Vector ivTaskLines = new Vector();
	
	public static void createNewCombiTask(Vector standardTasks, String group)
	{
		CombiTaskRequester ctr = new CombiTaskRequester(standardTasks, group, null);
		// A new bundle always gets fixed-date mode and no autocompletion. Its sex and single-group
		// restrictions are derived from the chosen standard tasks.
		if(ctr.ivWarOK)
		{
			int anzCombis = ctr.ivTaskLines.size();
			int[] combiIDs = new int[anzCombis];
			int[] combiDayOffsets = new int[anzCombis];
			int[] combiTimePrefs = new int[anzCombis];
			
			for(int i=0; i<anzCombis; i++)
			{
				TaskZeile tz = (TaskZeile)ctr.ivTaskLines.elementAt(i);
				combiIDs[i] = tz.ivTaskID;
				combiDayOffsets[i] = ((Integer)tz.ivDayOffsetCombo.getSelectedItem()).intValue();
				// The selected index into TIME_STRINGS is mapped by position to TIME_INTS, so both
				// arrays must share order and length.
				combiTimePrefs[i] = TaskExtended.TIME_INTS[tz.ivTimePrefCombo.getSelectedIndex()];
			}
			
			// -1, -1: keine Altersbeschraenkung
			StandardTask.insertCombiStandardTask(ctr.ivDescrField.getText().trim(), StandardTask.getSexRestrictionForCombinedTaskCreation(standardTasks), "TASK_DATE_FIX", "TASK_AC_NONE",
				group, combiIDs, combiDayOffsets, combiTimePrefs, StandardTask.getSingleGroupRestrictionForCombinedTaskCreation(standardTasks), -1, -1);
		}
	}
	
	/**
	 * Keeps the original's ID, sex restriction, autocompletion, visibility, single-group flag and
	 * age limits. Only the description, group and member arrays change, and the date mode is
	 * forced to TASK_DATE_FIX.
	 */
	public static void modifyCombiTask(StandardTask original, String group)
	{
		CombiTaskRequester ctr = new CombiTaskRequester(null, group, original);
		if(ctr.ivWarOK)
		{
			int anzCombis = ctr.ivTaskLines.size();
			int[] combiIDs = new int[anzCombis];
			int[] combiDayOffsets = new int[anzCombis];
			int[] combiTimePrefs = new int[anzCombis];
			
			for(int i=0; i<anzCombis; i++)
			{
				TaskZeile tz = (TaskZeile)ctr.ivTaskLines.elementAt(i);
				combiIDs[i] = tz.ivTaskID;
				combiDayOffsets[i] = ((Integer)tz.ivDayOffsetCombo.getSelectedItem()).intValue();
				combiTimePrefs[i] = TaskExtended.TIME_INTS[tz.ivTimePrefCombo.getSelectedIndex()];
			}
			
			StandardTask.changeCombiStandardTask(original.ivID, ctr.ivDescrField.getText().trim(), original.ivSexRestriction, "TASK_DATE_FIX", original.ivAutocompletion,
					original.ivVisible, group ,combiIDs, combiDayOffsets, combiTimePrefs, original.ivSingleGroupOnly, original.ivMinimumAge, original.ivMaximumAge);
		}
	}
	
	/** Requester zum Erzeugen oder Aendern eines kombinierten Tasks.
	 * 
	 */
	private CombiTaskRequester(Vector standardTasks, String group, StandardTask original)
	{
		// When original is not null its members are shown and standardTasks is not read; otherwise
		// a row is built from each entry of standardTasks.
		super(Inspector.getInspector(), BREITE, HOEHE);
		setTitle(Babel.get("CREATE_TASK_BUNDLE"));
		
		int y = UIDef.RAND;
		addAndApplyBounds(new JLabel(Babel.get("TASK_DESCRIPTION")), LABEL_X, y, LABEL_WIDTH, UIDef.LINE_HEIGHT);
		if(original != null)
			ivDescrField.setText(original.ivDescrBabel);
		
		// The description field spans both combo columns and the gap between them.
		addAndApplyBounds(ivDescrField, COMBO_X_1, y, COMBO_WIDTH_1 + UIDef.INNER_RAND + COMBO_WIDTH_2, UIDef.LINE_HEIGHT);
		y+=UIDef.LINE_HEIGHT + UIDef.RAND;
		
		JLabel lab = new JLabel(Babel.get("CTR_TASK"), SwingConstants.LEFT);
		lab.setFont(FontManager.getFont("SSP11"));
		addAndApplyBounds(lab, LABEL_X, y, LABEL_WIDTH, UIDef.LINE_HEIGHT);
		
		lab = new JLabel(Babel.get("CTR_DAY_OFFSET"), SwingConstants.CENTER);
		lab.setFont(FontManager.getFont("SSP11"));
		addAndApplyBounds(lab, COMBO_X_1, y, COMBO_WIDTH_1, UIDef.LINE_HEIGHT);
		
		lab = new JLabel(Babel.get("CTR_TIME"), SwingConstants.CENTER);
		lab.setFont(FontManager.getFont("SSP11"));
		addAndApplyBounds(lab, COMBO_X_2, y, COMBO_WIDTH_2, UIDef.LINE_HEIGHT);
		y+=UIDef.LINE_HEIGHT + UIDef.RAND;
		
		if(original != null)
		{
			for(int i=0; i<original.ivCombiIDs.length; i++)
			{
				// Rows are rebuilt from the original's parallel arrays at index i, so the offset
				// and time-preference arrays must be at least as long as ivCombiIDs.
				TaskZeile tz = new TaskZeile(original.ivCombiIDs[i], original.ivCombiDayOffsets[i], original.ivCombiTimePrefs[i], group);
				ivTaskLines.addElement(tz);
				addAndApplyBounds(tz.ivTaskNameLabel, LABEL_X, y, LABEL_WIDTH, UIDef.LINE_HEIGHT);
				addAndApplyBounds(tz.ivDayOffsetCombo, COMBO_X_1, y, COMBO_WIDTH_1, UIDef.LINE_HEIGHT);
				addAndApplyBounds(tz.ivTimePrefCombo, COMBO_X_2, y, COMBO_WIDTH_2, UIDef.LINE_HEIGHT);
				
				y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;
			}
		}
		else
		{
			Iterator iter = standardTasks.iterator();
			while(iter.hasNext())
			{
				StandardTask st = (StandardTask)iter.next();
				TaskZeile tz = new TaskZeile(st, group);
				ivTaskLines.addElement(tz);
				addAndApplyBounds(tz.ivTaskNameLabel, LABEL_X, y, LABEL_WIDTH, UIDef.LINE_HEIGHT);
				addAndApplyBounds(tz.ivDayOffsetCombo, COMBO_X_1, y, COMBO_WIDTH_1, UIDef.LINE_HEIGHT);
				addAndApplyBounds(tz.ivTimePrefCombo, COMBO_X_2, y, COMBO_WIDTH_2, UIDef.LINE_HEIGHT);
				
				y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;
			}
		}
		
		// After the loop y carries an INNER_RAND gap; this replaces it with RAND before the
		// button.
		y += UIDef.RAND - UIDef.INNER_RAND;
		// Re-evaluates the OK button on every caret change, which includes each edit of the text.
		ivDescrField.addCaretListener(new CaretListener()
		{
			public void caretUpdate(CaretEvent e)
			{
				ivOkButton.setEnabled(ivDescrField.getText().trim().length() != 0);
			}
		});
		
		// Sets the initial state: enabled when editing an existing bundle with a description,
		// disabled for a new one.
		ivOkButton.setEnabled(ivDescrField.getText().trim().length() != 0);
		
		applyBounds(ivOkButton, UIDef.RAND, y, BREITE-2*UIDef.RAND, UIDef.BUT_HEIGHT);
		y += UIDef.BUT_HEIGHT + UIDef.RAND;
		
		// The inner height comes from the final y, so the dialog grows with the number of rows;
		// HOEHE is only the starting size.
		setInnerSize(BREITE, y);
		setVisible(true);
	}
	
	/**
	 * Ignores OK while the description is blank, whatever the button state.
	 */
	public void OKPressed()
	{
		if(ivDescrField.getText().trim().length() != 0)
			super.OKPressed();
	}
	
	public boolean okAndNoWanted()
	{
		return false;
	}
	
	/**
	 * Together with okAndNoWanted, tells BasicRequester to offer a single OK button.
	 */
	public boolean onlyOKWanted()
	{
		return true;
	}
	
	/**
	 * One member row: the task ID, a label with its description for the group, and combos for day
	 * offset and time preference.
	 */
	class TaskZeile
	{
		private final int ivTaskID;
		private final JLabel ivTaskNameLabel;
		private JComboBox ivDayOffsetCombo;
		private JComboBox ivTimePrefCombo;
		
		/**
		 * A new row starts on the first entry of each combo: offset 0 and the first time string.
		 */
		private TaskZeile(StandardTask ts, String group)
		{
			ivDayOffsetCombo = new JComboBox(OFFSET_TAGE);
			ivTimePrefCombo = new JComboBox(Babel.get(TaskExtended.TIME_STRINGS,true));
			
			ivTaskID = ts.ivID;
			ivTaskNameLabel = new JLabel(StandardTask.getDescription(group, ivTaskID, "", true, null));
		}
		
		private TaskZeile(int id, int dayOffset, int timepref, String group)
		{
			ivDayOffsetCombo = new JComboBox(OFFSET_TAGE);
			ivTimePrefCombo = new JComboBox(Babel.get(TaskExtended.TIME_STRINGS,true));
			
			ivTaskID = id;
			ivTaskNameLabel = new JLabel(StandardTask.getDescription(group, ivTaskID, "", true, null));
			// Selection matches by equals. An offset outside 0 to 30, or a time preference missing
			// from TIME_INTS, leaves the combo on its first entry.
			ivDayOffsetCombo.setSelectedItem(new Integer(dayOffset));
			for(int i=0; i<TaskExtended.TIME_INTS.length; i++)
			{
				if(TaskExtended.TIME_INTS[i] == timepref)
					ivTimePrefCombo.setSelectedIndex(i);
			}
		}
	}
}
