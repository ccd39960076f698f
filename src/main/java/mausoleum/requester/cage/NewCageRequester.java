/*
 * Shows a dialog that asks for the type of a new cage (single or double) and a date, which starts
 * at today. For service caretakers it also asks for a group. After the dialog closes, the caller
 * reads the choices through isSingleMode, getGroup and getDate.
 */
package mausoleum.requester.cage;

import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Frame;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import mausoleum.main.MausoleumClient;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.calendar.CalendarPanel;
import mausoleum.ui.UIDef;

public 
class 	NewCageRequester
extends BasicRequester
{
	private static final	long				serialVersionUID = 415135135L;
	private static final	int					BREITE		= CalendarPanel.BREITE + 2 * UIDef.RAND;
	private static final	int					LABEL_WIDTH = UIDef.getScaled( 120 );
	/**
	 * The combo fills the rest of the calendar width: LABEL_WIDTH + RAND + OWNER_WIDTH equals
	 * CalendarPanel.BREITE.
	 */
	private static final	int					OWNER_WIDTH = CalendarPanel.BREITE - LABEL_WIDTH - UIDef.RAND;
	private static final	int					COMBO_HEIGHT= UIDef.getScaled( 24 );
	/**
	 * The two buttons split the width that is left after three margins (left, middle, right).
	 */
	private static final	int					BUTWIDTH	= ( BREITE - 3 * UIDef.RAND ) / 2;
	private static final	int					HOEHE		= UIDef.RAND + COMBO_HEIGHT + UIDef.RAND + CalendarPanel.HOEHE + UIDef.RAND + UIDef.BUT_HEIGHT + UIDef.RAND;
	/**
	 * Adds one more margin and combo row for the group choice shown to caretakers.
	 */
	private static final	int					HOEHE_MIT_GRUPPEN = HOEHE + UIDef.RAND + COMBO_HEIGHT;
	private static final 	String[]			CAGETYPECHOICES = { Babel.get("SINGLE_CAGE") , Babel.get("DOUBLE_CAGE")};
	private				JComboBox			ivTypeCombo		= new JComboBox( CAGETYPECHOICES );
	private				CalendarPanel 		ivCalendarPanel = new CalendarPanel( null, MyDate.getMyDate( System.currentTimeMillis()) );
	/**
	 * Stays null unless the user is a service caretaker, and getGroup then returns null.
	 */
	private				JComboBox			ivGruppenCombo = null;
	/**
	 * It is static because it is called inside the super constructor argument, before any instance
	 * field exists.
	 */
	private 			static int getHoehe()
	{
		if ( MausoleumClient.isServiceCaretaker())
		{
			return HOEHE_MIT_GRUPPEN;
		}
		// Else
		return HOEHE;
	}
	public	NewCageRequester( Frame sender )
	{
		super( sender, BREITE, getHoehe() );
		
		int	y = UIDef.RAND;
		if (MausoleumClient.isServiceCaretaker())
		{
			ivGruppenCombo	= new JComboBox( UserManager.getGroupNamesWithoutService());
			addAndApplyBounds( new JLabel( Babel.get("GROUP")), UIDef.RAND , y, LABEL_WIDTH, COMBO_HEIGHT);
			addAndApplyBounds( ivGruppenCombo, 2 * UIDef.RAND + LABEL_WIDTH, y, OWNER_WIDTH, COMBO_HEIGHT );
			y+=COMBO_HEIGHT + UIDef.RAND;
		}
		
		addAndApplyBounds( new JLabel ( Babel.get("CHOOSECAGETYPE") ), UIDef.RAND , y, LABEL_WIDTH, COMBO_HEIGHT);
		addAndApplyBounds( ivTypeCombo, 2 * UIDef.RAND + LABEL_WIDTH, y, OWNER_WIDTH, COMBO_HEIGHT );
		
		y+=COMBO_HEIGHT + UIDef.RAND;

		addAndApplyBounds( ivCalendarPanel, UIDef.RAND, y, CalendarPanel.BREITE, CalendarPanel.HOEHE );
		
		y+=CalendarPanel.HOEHE + UIDef.RAND;

		// The OK and cancel buttons inherited from BasicRequester are placed side by side under
		// the calendar.
		applyBounds( ivOkButton	, 	UIDef.RAND					,	y		, 	BUTWIDTH,	UIDef.BUT_HEIGHT );
		applyBounds( ivNoButton	, 	2 * UIDef.RAND + BUTWIDTH	,	y		, 	BUTWIDTH,	UIDef.BUT_HEIGHT );
	}
	public boolean isSingleMode()
	{
		// Index 0 is the single-cage entry of CAGETYPECHOICES, and any other index counts as
		// double.
		if ( ivTypeCombo.getSelectedIndex() == 0)
		{
			return true;
		}
		return false;
	}
	public String getGroup()
	{
		if ( ivGruppenCombo != null )
		{
			return (String)ivGruppenCombo.getSelectedItem();
		}
		return null;
	}
	public 	Date getDate()
	{
		return ivCalendarPanel.getSelectedDate();
	}
}
