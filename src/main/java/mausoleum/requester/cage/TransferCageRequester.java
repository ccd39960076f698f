/*
 * Shows a dialog for picking a date from a CalendarPanel and, only when MausoleumClient reports a
 * service caretaker, a room from a combo box placed above the calendar. The dialog height is
 * chosen by the static getHoehe before the instance exists, and the constructor repeats the same
 * caretaker check so the layout fills exactly that height. Room names and IDs arrive as two
 * parallel vectors; getRoomID maps the selected combo index back to the ID, and getDate delegates
 * to the calendar panel.
 */
package mausoleum.requester.cage;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Frame;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import mausoleum.main.MausoleumClient;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.calendar.CalendarPanel;
import mausoleum.ui.UIDef;

/**
 * Requester to select a date and, for service caretakers, a room.
 */
public class TransferCageRequester extends BasicRequester
{
	//=========================================================================
	// Properties
	//=========================================================================
    private static final long serialVersionUID = 415135135L;

	//-----   constants
	private static final int BREITE = CalendarPanel.BREITE + 2 * UIDef.RAND;
	/**
	 * The label takes ANZ_WIDTH and the combo takes the rest, so the combo's right edge (ANZ_WIDTH
	 * + 2 * RAND + OWNER_WIDTH) equals CalendarPanel.BREITE + RAND, the calendar's right edge.
	 */
	private static final int ANZ_WIDTH = UIDef.getScaled(120);
	private static final int OWNER_WIDTH = CalendarPanel.BREITE - ANZ_WIDTH - UIDef.RAND;
	private static final int COMBO_HEIGHT = UIDef.getScaled(24);
	private static final int PANELSTART = UIDef.RAND;
	private static final int BUTWIDTH = (BREITE - 3 * UIDef.RAND) / 2;
	private static final int BUTSTART = PANELSTART + CalendarPanel.HOEHE + UIDef.RAND;
	private static final int HOEHE = BUTSTART + UIDef.BUT_HEIGHT + UIDef.RAND;
	/**
	 * Adds one combo row plus its gap to the plain height, matching the y shift in the
	 * constructor.
	 */
	private static final int HOEHE_MIT_GRUPPEN = HOEHE + UIDef.RAND + COMBO_HEIGHT;
	
	//-----   variables
	/**
	* our calendar.
	*/
	private CalendarPanel ivCalendarPanel = null;
	
	/**
	 * Parallel vectors: the name at index i belongs to the ID at index i; they are replaced by the
	 * constructor arguments only for service caretakers.
	 */
	private Vector ivRoomNames = new Vector();
	private Vector ivRoomIDs = new Vector();
	
	/**
	 * Stays null for users who are not service caretakers, which makes getRoomID return null.
	 */
	private JComboBox ivRaumCombo = null;
	
	//=========================================================================
	// Constructor
	//=========================================================================
	private static int getHoehe()
	{
		// Must be static because it runs inside the super(...) call, and it must agree with the
		// constructor's own caretaker check, or the components would not fit the dialog height.
		if(MausoleumClient.isServiceCaretaker())
		{
			return HOEHE_MIT_GRUPPEN;
		}
		else
		{
			return HOEHE;
		}
	}
	public TransferCageRequester(Frame sender, MyDate minimum, MyDate maximum, Vector names,
			Vector ids)
	{
		//-----   BasicRequester
		super(sender, BREITE, getHoehe());
        
		//-----   CalendarPanel
		ivCalendarPanel = new CalendarPanel(minimum, maximum);
		// y is the next free vertical position; the optional room row pushes the calendar and
		// buttons down.
		int y = UIDef.RAND;
		
		if (MausoleumClient.isServiceCaretaker()) {
            //-----   room name
            ivRoomIDs = ids;
            ivRoomNames = names;
            // The combo lists the names in vector order, so its selected index is also an index
            // into ivRoomIDs.
            ivRaumCombo = new JComboBox(ivRoomNames);
            addAndApplyBounds(new JLabel(Babel.get("ROOM")), UIDef.RAND, y, ANZ_WIDTH, COMBO_HEIGHT);
            addAndApplyBounds(ivRaumCombo, ANZ_WIDTH + 2 * UIDef.RAND, y, OWNER_WIDTH, COMBO_HEIGHT);
            y += COMBO_HEIGHT + UIDef.RAND;
        }
        
		addAndApplyBounds(ivCalendarPanel, UIDef.RAND, y, CalendarPanel.BREITE, CalendarPanel.HOEHE);
		//-----   buttons
		y += CalendarPanel.HOEHE + UIDef.RAND;
		// The OK and cancel buttons sit side by side below the calendar, each BUTWIDTH wide, with
		// RAND gaps on the left, between them and on the right.
		applyBounds(ivOkButton, UIDef.RAND, y, BUTWIDTH, UIDef.BUT_HEIGHT);
		applyBounds(ivNoButton, 2 * UIDef.RAND + BUTWIDTH, y, BUTWIDTH, UIDef.BUT_HEIGHT);

		// The dialog is shown only after all components are placed.
		setVisible(true);
	}
	//=========================================================================
	// Public methods
	//=========================================================================
	public Long getRoomID()
	{
		// An index of -1 means nothing is selected.
		if(ivRaumCombo != null && ivRaumCombo.getSelectedIndex() != -1)
		{
			// The cast requires ids to hold Long objects at the same positions as their names.
			return (Long)ivRoomIDs.elementAt(ivRaumCombo.getSelectedIndex());
		}
		else
		{
			return null;
		}
	}
	public Date getDate()
	{
		return ivCalendarPanel.getSelectedDate();
	}
}
