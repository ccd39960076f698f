/*
 * Shows a dialog for creating a task for a set of objects: the user picks a standard task type or
 * a free task, enters a description and details, optionally a favorite, a time, and either a
 * specific date or a period on two tabs. The constructor lays out the rows top-down with a running
 * y offset, and the mode decides whether the favorite row and which date panels appear. Listeners
 * on the type combo, the description field and the tabs call adaptToStandardSelection and
 * checkOKButton to keep the OK button's state consistent. The public getters read the final
 * choices after the dialog closes.
 */
package mausoleum.requester.task;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.mouse.TaskExtended;
import mausoleum.mouse.TaskWorkFlow;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.calendar.CalendarPanel;
import mausoleum.requester.calendar.TRDatePanelWorkFlow;
import mausoleum.requester.calendar.TRPeriodPanel;
import mausoleum.requester.calendar.TRPeriodPanelWorkFlow;
import mausoleum.requester.pope.PopeAlert;
import mausoleum.task.standards.StandardTask;
import mausoleum.ui.UIDef;

public class TaskRequester extends BasicRequester{

	private static final long serialVersionUID = 1L;
	private static final int INNER_BREITE = CalendarPanel.BREITE + UIDef.getScaled(20);
	private static final int BREITE = UIDef.RAND + INNER_BREITE + UIDef.RAND;
	private static final int X_1           = UIDef.RAND;
	private static final int LAB_WIDTH     = UIDef.getScaled(150);
	private static final int X_2           = X_1 + LAB_WIDTH + UIDef.RAND;
	private static final int FIELD_WIDTH   = BREITE - UIDef.RAND -X_2;
	private static final int LINE_HEIGHT   = UIDef.getScaled(22);
	private static final int BUT_HEIGHT    = UIDef.getScaled(40);
	/**
	 * Indexed by mode. Index 0 (normal) counts five rows: type, description, details, favorite and
	 * time. Index 1 (workflow) counts four rows because it has no favorite row. A mode outside
	 * 0..1 fails at HOEHEN[modus] in the super call.
	 */
	private static final int[] HOEHEN =  new int[] {
		3*UIDef.RAND
		+ 5*LINE_HEIGHT
		+ 5*UIDef.INNER_RAND
		+ CalendarPanel.HOEHE + UIDef.getScaled(40)
    + BUT_HEIGHT,
		3*UIDef.RAND
		+ 4*LINE_HEIGHT
		+ 4*UIDef.INNER_RAND
		+ CalendarPanel.HOEHE + UIDef.getScaled(40)
		+ BUT_HEIGHT};
	public static final int MODE_NORMAL  = 0;
	public static final int MODE_WORKFLOW = 1;
	
	private final int               ivMode;

	private final JComboBox       ivStandardCombo;
	private final JTextField      ivDescription = new JTextField();
  private final JTextField      ivDetailsField = new JTextField();
	
	public final JComboBox        ivTimeCombo = new JComboBox(Babel.get(TaskExtended.TIME_STRINGS, true));
	
	/**
	 * Parallel to the items of ivStandardCombo, so combo index i maps to ID i. An entry of -1
	 * marks the free task, whose description stays editable and is required.
	 */
	private final int[]           ivStandardTaskIDsAnd0;
	
	/**
     * not used in workflow mode!
     */
	private final JComboBox       ivFavoriteCombo;
	/**
	 * nur bei normalem Modus!
	 */
	private final Vector          ivFavoritenNamen;
	/**
	 * nur bei normalem Modus!
	 */
	private final Vector          ivFavoritenIDs;
	/**
	 * nur bei normalem Modus!
	 */
	private final Vector          ivFavoritenGroups;
	private       CalendarPanel   ivCalendarPanel = null;

	private final JTabbedPane     ivDateTabbedPane;
	
	private final String          ivCommonGroup;
	
	private final Vector          ivObjectsForTask = new Vector();
	private final JComponent      ivPeriodComponent;




	public TaskRequester(Frame sender, int objectType, Vector objectsForTask, int modus, String group, TaskWorkFlow taskWorkflow){
		super(sender,BREITE,HOEHEN[modus]);
		ivMode = modus;
		// In workflow mode the passed objects are ignored, so ivObjectsForTask stays empty for the
		// combo and favorite lookups.
		if (ivMode == MODE_NORMAL) ivObjectsForTask.addAll(objectsForTask);
		ivCommonGroup =  group;

		int y = UIDef.RAND;

		// Element 0 holds the int[] of task IDs and element 1 the String[] of labels, in matching
		// order.
		Object[] vals = StandardTask.getComboFeeders(ivObjectsForTask, objectType, ivCommonGroup);
		ivStandardCombo = new JComboBox((String[])vals[1]);
		ivStandardTaskIDsAnd0 = (int[])vals[0];
		// Preselects the workflow's standard task; the loop stops at the first match, and with no
		// match the combo keeps its default selection. This runs before the listener is attached,
		// so the state is synced by the adaptToStandardSelection call at the end instead.
		if (taskWorkflow != null){
			int ind = -1;
			for (int i = 0; i < ivStandardTaskIDsAnd0.length && ind == -1; i++){
				if (ivStandardTaskIDsAnd0[i] == taskWorkflow.ivStandardTaskID){
					ind = i;
				}
			}
			if (ind != -1 )	ivStandardCombo.setSelectedIndex(ind);
		}
		ivStandardCombo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				adaptToStandardSelection();
			}
		});
		addPermanentLabel(Babel.get("TASK_TYPE"), X_1, y, LINE_HEIGHT);
		addAndApplyBounds(ivStandardCombo, X_2, y, FIELD_WIDTH, LINE_HEIGHT);
		y += LINE_HEIGHT + UIDef.INNER_RAND;
		
		// Every edit re-evaluates OK, because a free task needs a non-blank description.
		ivDescription.addCaretListener(new CaretListener(){
			public void caretUpdate(CaretEvent e){
				checkOKButton();
			}
		});
		if (taskWorkflow != null) ivDescription.setText(taskWorkflow.ivDescription);
		addPermanentLabel(Babel.get("TASK_DESCRIPTION"), X_1, y, LINE_HEIGHT);
		addAndApplyBounds(ivDescription, X_2, y, FIELD_WIDTH, LINE_HEIGHT);
		y += LINE_HEIGHT + UIDef.INNER_RAND;
		
		//Details
		if (taskWorkflow != null) ivDetailsField.setText(taskWorkflow.ivDetails);
		addPermanentLabel(Babel.get("TASK_DETAILS"), X_1, y, LINE_HEIGHT);
		addAndApplyBounds(ivDetailsField, X_2, y, FIELD_WIDTH, LINE_HEIGHT);
		y += LINE_HEIGHT + UIDef.INNER_RAND;
        
        
		if (ivMode == MODE_NORMAL){
			ivFavoritenNamen  = new Vector();
			ivFavoritenIDs    = new Vector();
			ivFavoritenGroups = new Vector();
			// Fills the three vectors in parallel, one entry per favorite. When it returns false
			// the combo is empty and disabled, so getFavoritID returns -1 and getFavoritGroup
			// returns "".
			boolean esGabUser = TaskExtended.getFavoritChoices(ivObjectsForTask, ivFavoritenNamen, ivFavoritenIDs, ivFavoritenGroups, false);
			if (esGabUser){
				ivFavoriteCombo = new JComboBox(ivFavoritenNamen);
				ivFavoriteCombo.setEnabled(true);
			}
			else{
				ivFavoriteCombo = new JComboBox(new Vector());
				ivFavoriteCombo.setEnabled(false);
			}
			addPermanentLabel(Babel.get("FAVORITE"), X_1, y, LINE_HEIGHT);
			addAndApplyBounds(ivFavoriteCombo, X_2, y, FIELD_WIDTH, LINE_HEIGHT);
			y += LINE_HEIGHT + UIDef.INNER_RAND;
		}
		else{
			ivFavoriteCombo   = null;
			ivFavoritenNamen  = null;
			ivFavoritenIDs    = null;
			ivFavoritenGroups = null;
		}
		addPermanentLabel(Babel.get("TASK_TIME"), X_1, y, LINE_HEIGHT);
		addAndApplyBounds(ivTimeCombo, X_2, y, FIELD_WIDTH, LINE_HEIGHT);
		y += LINE_HEIGHT + UIDef.INNER_RAND;
		

		ivDateTabbedPane = new JTabbedPane();
		ivDateTabbedPane.setOpaque(false);
		JComponent specComp = null;
		JComponent periodComp = null;
		// NORMAL
		if (ivMode == MODE_NORMAL){
			// Starts the calendar one day back: 86400000 ms is 24 hours.
			ivCalendarPanel = new CalendarPanel(MyDate.getMyDate(System.currentTimeMillis()-86400000L),null);
			specComp = new TRSpecDatePanel(this, ivCalendarPanel);
			TRPeriodPanel tpp = new TRPeriodPanel();
			// Each period and workflow panel gets the OK button so it can enable or disable it
			// itself from its own check().
			tpp.setButtonToEnable(ivOkButton);
			periodComp = tpp;
		}
		// WORKFLOW
		else if (ivMode ==  MODE_WORKFLOW){
			TRDatePanelWorkFlow tpp1 = new TRDatePanelWorkFlow();
			tpp1.setButtonToEnable(ivOkButton);
			specComp = tpp1;
			TRPeriodPanelWorkFlow tpp = new TRPeriodPanelWorkFlow();
			tpp.setButtonToEnable(ivOkButton);
			periodComp = tpp;
		}
		ivPeriodComponent = periodComp;
		ivDateTabbedPane.add(Babel.get("TASK_SPEC_DATE"), specComp);
		ivDateTabbedPane.add(Babel.get("TASK_PERIOD"), periodComp);	
		// The spec-date panel allows OK unless a free task lacks a description. The other panels
		// decide through their own check().
		ivDateTabbedPane.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent changeEvent){
				Component comp = ivDateTabbedPane.getSelectedComponent();
				if (comp != null){
					if (comp instanceof TRSpecDatePanel){
						checkOKButton();
					}
					else if (comp instanceof TRPeriodPanel){
						TRPeriodPanel perPan = (TRPeriodPanel)comp;
						perPan.check();
					}
					else if (comp instanceof TRPeriodPanelWorkFlow){
						TRPeriodPanelWorkFlow perPan = (TRPeriodPanelWorkFlow)comp;
						perPan.check();
					}
					else if (comp instanceof TRDatePanelWorkFlow){
						TRDatePanelWorkFlow perPan = (TRDatePanelWorkFlow)comp;
						perPan.check();
					}
				}
				else{
					// With no tab selected, OK is disabled.
					ivOkButton.setEnabled(false);
				}
			}
		});

		addAndApplyBounds(ivDateTabbedPane, X_1, y, CalendarPanel.BREITE + UIDef.getScaled(20), CalendarPanel.HOEHE + UIDef.getScaled(40));
		y += CalendarPanel.HOEHE + UIDef.getScaled(40) + UIDef.RAND;
		// Splits the inner width between the two buttons, with any odd pixel going to the right
		// one. For example, INNER_BREITE 300 and INNER_RAND 5 give lbw = 295/2 = 147 and rbw =
		// 148.
		int lbw = (INNER_BREITE-UIDef.INNER_RAND)/2;
		int rbw = INNER_BREITE-UIDef.INNER_RAND-lbw;
		applyBounds(ivOkButton, X_1, y, lbw, BUT_HEIGHT);
		applyBounds(ivNoButton, X_1+lbw+UIDef.INNER_RAND, y, rbw, BUT_HEIGHT);

		// Applies the initial type selection, which sets the description state, the forced tab and
		// the OK state, before the dialog is shown.
		adaptToStandardSelection();
		toFront();
		setVisible(true);
	}

	public void OKPressed(){
		if (ivMode == MODE_NORMAL){
			// The date is passed as whole days since the epoch, for example 172800000 ms /
			// 86400000 = day 2. The period tab passes Integer.MIN_VALUE instead.
			int datum = ((ivDateTabbedPane.getSelectedComponent() instanceof TRSpecDatePanel)
				? (int)(ivCalendarPanel.getSelectedDate().getTime() / 86400000L)
				: Integer.MIN_VALUE);
			// If the schedule check returns false, the dialog stays open and nothing is confirmed.
			if (!PopeAlert.makeTaskScheduleCheck(getTaskProc(-1), ivCommonGroup, datum, ivObjectsForTask, this)) return;
		}
		super.OKPressed();
	}

	///////////////////////////
	// public get-Funktionen //
	///////////////////////////
	public String getDescription(){
		// Trimmed, so it may be empty; for a standard task the field is cleared and disabled.
		return ivDescription.getText().trim();
	}
	
	public String getDetails(){
      String s = ivDetailsField.getText().trim();
      // A blank field yields null rather than "".
      return s.length() == 0 ? null : s;
  }
	
	public Date getDate(){
		if (ivDateTabbedPane != null){
			Component comp = ivDateTabbedPane.getSelectedComponent();
			// On the normal period tab the period start is converted to a Date; every other tab
			// reads the calendar panel.
			if (comp != null && comp instanceof TRPeriodPanel){
				TRPeriodPanel perPan = (TRPeriodPanel)comp;
				return new Date(new MyDate(perPan.getStart()).getTime());
			}
			else{
				return ivCalendarPanel.getSelectedDate();
			}
		}
		return null;
	}
	
	/**
	 * Returns -1 in workflow mode, when there are no favorites, or when nothing is selected;
	 * otherwise it returns the Long at the combo index from the parallel ID vector.
	 */
	public long getFavoritID(){
			if (ivFavoriteCombo != null && ivFavoriteCombo.isEnabled()){
					int ind = ivFavoriteCombo.getSelectedIndex();
					if (ind >= 0 && ind < ivFavoritenIDs.size()){
							Long l = (Long)ivFavoritenIDs.elementAt(ind);
							return l.longValue();
					}
			}
			return -1;
	}
	public String getFavoritGroup(){
			if (ivFavoriteCombo != null && ivFavoriteCombo.isEnabled()){
					int ind = ivFavoriteCombo.getSelectedIndex();
					if (ind >= 0 && ind < ivFavoritenGroups.size()){
							return (String)ivFavoritenGroups.elementAt(ind);
					}
			}
			return "";
	}
	/**
	 * Returns -1 for the free task, the task's ID for a standard task, and defVal when no combo
	 * item is selected.
	 */
	public int getTaskProc(int defVal){
		int sel = ivStandardCombo.getSelectedIndex();
		if (sel >= 0 && sel < ivStandardTaskIDsAnd0.length) return ivStandardTaskIDsAnd0[sel];
		else return defVal;
	}
	public int getPeriodEnd(int defVal){
		if (ivDateTabbedPane != null){
			Component comp = ivDateTabbedPane.getSelectedComponent();
			// Only the normal-mode period panel supplies an end; every other tab returns defVal.
			// The same holds for the frequency below.
			if (comp != null && comp instanceof TRPeriodPanel){
				TRPeriodPanel perPan = (TRPeriodPanel)comp;
				return perPan.getEnd();
			}
		}
		return defVal;
	}
	public int getPeriodFrequency(int defVal){
		if (ivDateTabbedPane != null){
			Component comp = ivDateTabbedPane.getSelectedComponent();
			if (comp != null && comp instanceof TRPeriodPanel){
				TRPeriodPanel perPan = (TRPeriodPanel)comp;
				return perPan.getFrequenz();
			}
		}
		return defVal;
	}

	///////////////////////
	// private Funktions //
	///////////////////////

	private void adaptToStandardSelection(){
		// other is true for the free task (ID -1) or when no valid item is selected.
		boolean other = true;
		Integer freqI = null;
		Integer endDI = null;
		int sel = ivStandardCombo.getSelectedIndex();
		if (sel >= 0 && sel < ivStandardTaskIDsAnd0.length && ivStandardTaskIDsAnd0[sel] != -1){
			other = false;
		}
		ivDescription.setEnabled(other);
		ivDescription.setOpaque(other);
		// A standard task carries no free description, so leftover text is discarded.
		if (!other) ivDescription.setText("");
		boolean anythingGoes = true;
		if (!other){
			// Std-Task: die DateRestriction der Task beachten
			StandardTask st = StandardTask.findTask(ivCommonGroup, ivStandardTaskIDsAnd0[sel]);
			if (st != null){
				String dr = st.getDateRestriction();
				// TASK_DATE_FIX forces the specific-date tab and TASK_DATE_PERIOD forces the
				// period tab, and both then lock the tabs. Any other restriction leaves both tabs
				// selectable. Changing the tab fires the change listener, which runs a check
				// before the checkOKButton call below.
				if (dr.equals("TASK_DATE_FIX")){
					ivDateTabbedPane.setSelectedIndex(0);
					anythingGoes = false;
				}
				else if (dr.equals("TASK_DATE_PERIOD")){
					ivDateTabbedPane.setSelectedIndex(1);
					// The preferred frequency and end offset are looked up by the task's own ID;
					// either may be missing, which leaves it null.
					Integer key = new Integer(st.ivID);
					freqI = (Integer)StandardTask.PREF_PER_FREQS_BY_SYSTEM_TASK_ID.get(key);
					endDI = (Integer)StandardTask.PREF_PER_ENDS_BY_SYSTEM_TASK_ID.get(key);
					anythingGoes = false;
				}
				else {
					anythingGoes = true;
				}
			}
		}
		ivDateTabbedPane.setEnabled(anythingGoes);
		if (ivPeriodComponent instanceof TRPeriodPanel){
			TRPeriodPanel tpp = (TRPeriodPanel)ivPeriodComponent;
			// Only values found in the maps are pushed into the panel, so a missing preference
			// keeps the panel's current value.
			if (freqI != null) tpp.setFrequenz((freqI != null) ? freqI.intValue() : -1);
			// The end date is today plus the stored day offset, for example HEUTE + 30 for an
			// offset of 30.
			if (endDI != null) tpp.setEndDate((endDI != null) ? (MyDate.HEUTE + endDI.intValue()) : Integer.MIN_VALUE);
        
		}
		checkOKButton(other);
	} //adaptToStandardSelection()

	/**
	 * Derives other from the current combo selection in the same way as adaptToStandardSelection,
	 * then delegates.
	 */
	private void checkOKButton(){
		boolean other = true;
		int sel = ivStandardCombo.getSelectedIndex();
		if (sel >= 0 && sel < ivStandardTaskIDsAnd0.length && ivStandardTaskIDsAnd0[sel] != -1){
			other = false;
		}
		checkOKButton(other);
	}
	
	private void checkOKButton(boolean other){
		boolean enabled = true;
		if (ivDateTabbedPane != null){
			Component comp = ivDateTabbedPane.getSelectedComponent();
			// On the normal period tab both start and end must be set; Integer.MIN_VALUE means not
			// set.
			if (comp != null && comp instanceof TRPeriodPanel){
				TRPeriodPanel perPan = (TRPeriodPanel)comp;
				if (perPan.getStart() == Integer.MIN_VALUE) enabled = false;
				if (perPan.getEnd()   == Integer.MIN_VALUE) enabled = false;
			}
		}
		// A free task is also refused while its trimmed description is empty, for example "   ".
		if (enabled && other) enabled = ivDescription.getText().trim().length() != 0;
		ivOkButton.setEnabled(enabled);
	}

	/**
	 * Centers the calendar at its preferred size within the tab. For example, a container 320 wide
	 * holding a child that prefers 280 gives x = (320 - 280) / 2 = 20. Only component 0 is laid
	 * out.
	 */
	static class TRSpecDatePanel extends RequesterPane{
		private static final long serialVersionUID = 12342L;
		final TaskRequester requester;
		public TRSpecDatePanel(TaskRequester requester, CalendarPanel panel){
			super(new SimpleLayoutManager(){
				public void layoutContainer(Container container){
					Dimension d = container.getSize();
					Component c = container.getComponent(0);
					if (c != null){
						Dimension ps = c.getPreferredSize();
						int x = (d.width - ps.width) / 2;
						int y = (d.height - ps.height) / 2;
						c.setBounds(x,y,ps.width, ps.height);
					}
				}
			});
			this.requester = requester;
			add(panel);
		}
	}
}
