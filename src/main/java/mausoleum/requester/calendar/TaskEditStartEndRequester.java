/*
 * Shows one shared dialog around a TRPeriodPanel so the user can edit a task's start, end and
 * frequency. getStartEndAndFrequency creates the instance on first use, loads the given values and
 * shows it. After setVisible returns, it gives back {start, end, frequency} if ivWarOK is set, or
 * null.
 */
package mausoleum.requester.calendar;

import de.mellerel.netobjects.util.Babel;

import mausoleum.inspector.Inspector;
import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

public class TaskEditStartEndRequester extends BasicRequester
{
  private static final long serialVersionUID = 1L;

	private static final int BREITE = CalendarPanel.BREITE + 2 * UIDef.RAND;
	/**
	 * Two buttons share the dialog width left after three margins: left, middle and right.
	 */
	private static final int BUTWIDTH = (BREITE - 3 * UIDef.RAND) / 2;
	private static final int BUTSTART = CalendarPanel.HOEHE + 2 * UIDef.RAND;
	private static final int HOEHE = BUTSTART + UIDef.BUT_HEIGHT + UIDef.RAND;
	
	private static TaskEditStartEndRequester cvInstance = null;
	
	private TRPeriodPanel ivTRPeriodPanel = new TRPeriodPanel();

	public static int[] getStartEndAndFrequency(int start, int end, int frequency)
	{
		if (cvInstance == null)
			cvInstance = new TaskEditStartEndRequester();
		
		// The instance is reused, so init must reset ivWarOK and every field before each showing;
		// otherwise an earlier OK would carry over into this call.
		cvInstance.init(start, end, frequency);
		
		cvInstance.setVisible(true);

    if (cvInstance.ivWarOK)
    	return new int[]{cvInstance.ivTRPeriodPanel.getStart(), 
    										cvInstance.ivTRPeriodPanel.getEnd(), 
    										cvInstance.ivTRPeriodPanel.getFrequenz()
    										};
    else
    	return null;
	} // getStartEndAndFrequency
	
  private TaskEditStartEndRequester()
	{
    super(Inspector.getInspector(), BREITE, HOEHE, Babel.get("TASK_PERIOD"));

    addAndApplyBounds(ivTRPeriodPanel, UIDef.RAND, UIDef.RAND, CalendarPanel.BREITE, CalendarPanel.HOEHE);
    
    applyBounds(ivOkButton, UIDef.RAND, BUTSTART, BUTWIDTH, UIDef.BUT_HEIGHT);
    applyBounds(ivNoButton, 2 * UIDef.RAND + BUTWIDTH, BUTSTART, BUTWIDTH, UIDef.BUT_HEIGHT);
    
    // From here on, the panel's check controls whether OK can be pressed.
    ivTRPeriodPanel.setButtonToEnable(ivOkButton);
	}
	
	private void init(int start, int end, int frequency)
	{
    ivWarOK = false;
    ivTRPeriodPanel.setStart(start);
		ivTRPeriodPanel.setEnd(end);
		// The frequency is set last; its combo change runs check, which by then sees the new
		// dates.
		ivTRPeriodPanel.setFrequenz(frequency);
  }

}
