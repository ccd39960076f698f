package mausoleum.requester.calendar;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashSet;

import mausoleum.gui.MGButton;
import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

/**
 *
 * Requester to let the user pick a date.
 */
public class CalendarRequester extends BasicRequester
{
	//=========================================================================
	// Properties
	//=========================================================================
private static final long serialVersionUID = 1L;

	//-----   constants
	private static final int BREITE = CalendarPanel.BREITE + 2 * UIDef.RAND;
	/**
	 * Two buttons side by side with three margins: left, middle and right.
	 */
	private static final int BUTWIDTH = (BREITE - 3 * UIDef.RAND) / 2;
	private static final int BUTSTART = CalendarPanel.HOEHE + 2 * UIDef.RAND;
	private static final int HOEHE = BUTSTART + UIDef.BUT_HEIGHT + UIDef.RAND;
	/**
	 * Adds one full-width row for the clear button.
	 */
	private static final int HOEHE_MIT_LOESCH = HOEHE + UIDef.BUT_HEIGHT + UIDef.RAND;
	//-----   variables
	private CalendarPanel ivCalendarPanel;
    /**
     * value set to lösch button
     */
    private final MyDate ivLoeschValue;
    /**
     * override value set by loesch button
     */
    private MyDate ivOverrideValue = null;
	//=========================================================================
	// Public methods
	//=========================================================================
	/**
	* Returns the selected date if the user presses Ok.
	* If user solely presses Cancel or hits Esc the method
	* returns null
	*/
	public static Date getDate(Frame sender)
	{
		// Today is passed as the maximum, so later dates are disabled.
		return getDate(sender, null, MyDate.getMyDate(System.currentTimeMillis()), null);
	}
	/**
	 * Returns the selected date if the user presses Ok.
	 * If user solely presses Cancel or hits Esc the method
	 * returns null
	 * @param sender Frame to display the dialog
	 * @param titel text: Title of dialog
	 */
	public static Date getDate(Frame sender, String titel)
	{
		return getDate(sender, null, MyDate.getMyDate(System.currentTimeMillis()), titel);
	}
	/**
	 * @param sender Frame to display the dialog
	 * @param minimum date to start with (optional)
	 * @param maximum date to end with (optional)
	 */
	public static Date getDate(Frame sender, MyDate minimum, MyDate maximum)
	{
		// Date-returning variants never pass a clear value, so only the calendar selection can be
		// returned.
		return getDate(sender, minimum, maximum, null);
	}
    /**
     * @param sender Frame to display the dialog
     * @param minimum date to start with (optional)
     * @param maximum date to end with (optional)
     */
    public static MyDate getMyDate(Frame sender, MyDate minimum, MyDate maximum)
    {
        return getMyDate(sender, minimum, maximum, null, null);
    }
    /**
	 * @param sender Frame to display the dialog
	 * @param minimum date to start with (optional)
	 * @param maximum date to end with (optional)
	 * @param loeschValue value set to löschbutton
	 */
	public static MyDate getMyDate(Frame sender, MyDate minimum, MyDate maximum, MyDate loeschValue)
	{
		return getMyDate(sender, minimum, maximum, null, loeschValue);
	}
	/**
	 * @param sender Frame to display the dialog
	 * @param minimum date to start with (optional)
	 * @param maximum date to end with (optional)
	 * @param titel text: Title of dialog
	 */
	public static Date getDate(Frame sender, MyDate minimum, MyDate maximum, String titel)
	{
		CalendarRequester mcr = new CalendarRequester(sender, minimum, maximum, titel, null, null);
		mcr.setVisible(true);
		// ivWarOK is false after Cancel or Esc, so null is returned then.
		if(mcr.ivWarOK)
		{
			return mcr.ivCalendarPanel.getSelectedDate();
		}
		return null;
	}
	/**
     * @param titel text: Title of dialog
	 * @param sender Frame to display the dialog
	 * @param minimum date to start with (optional)
	 * @param maximum date to end with (optional)
     * @param loeschValue value set to löschbutton
	 */
	public static MyDate getMyDate(Frame sender, MyDate minimum, MyDate maximum, String titel,
			MyDate loeschValue)
	{
		return getMyDate(sender, minimum, maximum, titel, loeschValue, null);
	}
	public static MyDate getMyDate(Frame sender, MyDate minimum, MyDate maximum, String titel,
			MyDate loeschValue, HashSet allowedDays)
	{
		CalendarRequester mcr = new CalendarRequester(sender, minimum, maximum, titel,
			loeschValue, allowedDays);
		mcr.setVisible(true);
		if(mcr.ivWarOK)
		{
            // The clear button's value takes precedence over the calendar selection.
            return (mcr.ivOverrideValue != null ? mcr.ivOverrideValue : mcr.ivCalendarPanel
					.getSelectedMyDate());
		}
		return null;
	}
	public static Date getDate(Frame sender, Date minimum, Date maximum)
	{
		MyDate mmin = null;
		MyDate mmax = null;
		if(minimum != null)
		{
			// A null bound stays null, meaning no limit on that side.
			mmin = MyDate.getMyDate(minimum.getTime());
		}
		if(maximum != null)
		{
			mmax = MyDate.getMyDate(maximum.getTime());
		}

		return getDate(sender, mmin, mmax);
	}
	//=========================================================================
	// Constructor
	//=========================================================================
	/**
	 * @param sender Frame to display the dialog
	 * @param minimum date to start with (optional)
	 * @param maximum date to end with (optional)
	 * @param titel text: Title of dialog
	 */
	private CalendarRequester(Frame sender, MyDate minimum, MyDate maximum, String titel,
            MyDate loeschValue, HashSet allowedDays)
	{
		// The height depends on whether a clear value exists, matching the optional button row
		// below.
		super(sender, BREITE, loeschValue == null ? HOEHE : HOEHE_MIT_LOESCH, titel);
        //-----   CalendarPanel
		ivCalendarPanel = new CalendarPanel(minimum, maximum);
        if(allowedDays != null)
        {
            // Applied after construction, which rebuilds the day mask with the whitelist.
            ivCalendarPanel.setAllowedDays(allowedDays);
        }
		addAndApplyBounds(ivCalendarPanel, UIDef.RAND, UIDef.RAND, CalendarPanel.BREITE, CalendarPanel
			.HOEHE);
		//-----   buttons
        int y = BUTSTART;
        ivLoeschValue = loeschValue;
        if (ivLoeschValue != null) {
            MGButton lBut = MGButton.getRequesterButton(Babel.get("CLEAR_DATE"));
            lBut.addActionListener(new ActionListener() 
            {
                public void actionPerformed(ActionEvent e) 
                {
                    // Ends the dialog as confirmed, so getMyDate returns the clear value instead
                    // of the shown date.
                    ivOverrideValue = ivLoeschValue;
                    ivWarOK = true;
                    dispose();
                } 
            }
            );
            addAndApplyBounds(lBut, UIDef.RAND, y, CalendarPanel.BREITE, UIDef.BUT_HEIGHT);
            // Moves OK and Cancel below the clear button.
            y += UIDef.BUT_HEIGHT + UIDef.RAND;
        }
		applyBounds(ivOkButton, UIDef.RAND, y, BUTWIDTH, UIDef.BUT_HEIGHT);
		applyBounds(ivNoButton, 2 * UIDef.RAND + BUTWIDTH, y, BUTWIDTH, UIDef.BUT_HEIGHT);
	}
}
