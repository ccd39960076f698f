/*
 * Asks for a date up to today and for an embryonic day at which an alert should be raised. The
 * combo shows half-day labels, and getAlertDay turns the selected index into a whole day through
 * the parallel cvIntChoices array, so " 21.5 " yields 21.
 */
package mausoleum.requester.mouse;

import de.mellerel.netobjects.util.MyDate;

import java.awt.Frame;
import java.util.Date;

import javax.swing.JComboBox;

import mausoleum.requester.BasicRequester;
import mausoleum.requester.calendar.CalendarPanel;
import mausoleum.ui.UIDef;

public class PlugDayRequester extends BasicRequester
{

	private static final long serialVersionUID = 1L;
	private static final int BREITE = CalendarPanel.BREITE + 2 * UIDef.RAND;
	private static final int COMBO_HEIGHT = UIDef.getScaled(24);
	private static final int PANELSTART = COMBO_HEIGHT + 2 * UIDef.RAND;
	private static final int BUTWIDTH = (BREITE - 3 * UIDef.RAND) / 2;
	private static final int BUTSTART = PANELSTART + CalendarPanel.HOEHE + UIDef.RAND;
	private static final int HOEHE = BUTSTART + UIDef.BUT_HEIGHT + UIDef.RAND;
	
	private static String[] cvChoices = { " 1.5 ", " 2.5 ", " 3.5 ", " 4.5 ", " 5.5 ", " 6.5 ", " 7.5 ", " 8.5 ",
		 " 9.5 ", " 10.5 ", " 11.5 ", " 12.5 ", " 13.5 ", " 14.5 ", " 15.5 ", " 16.5 ", " 17.5 ", " 18.5 ", " 19.5 ", " 20.5 ", " 21.5 "
	 };
	
	/**
	 * Parallel to cvChoices, with 21 entries each. Index i gives i + 1, the whole part of its
	 * label.
	 */
	private static int[] cvIntChoices = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21 };
	
	private JComboBox ivAlertChoice = new JComboBox(cvChoices);
	/**
	 * A null minimum and today's date as maximum, so any date up to now can be chosen.
	 */
	private CalendarPanel ivCalendarPanel = new CalendarPanel(null, MyDate.getMyDate(System.currentTimeMillis()));

	
	public PlugDayRequester(Frame sender)
	{
		super(sender, BREITE, HOEHE);
		addAndApplyBounds(ivCalendarPanel, UIDef.RAND, PANELSTART, CalendarPanel.BREITE, CalendarPanel.HOEHE);

		addPermanentLabel("Alert at embryonic day ", UIDef.RAND, UIDef.RAND, COMBO_HEIGHT);
		// The default item must match a label exactly, spaces included; otherwise the non-editable
		// combo keeps its first entry.
		ivAlertChoice.setSelectedItem(" 21.5 ");
		addAndApplyBounds(ivAlertChoice, BREITE - UIDef.RAND - UIDef.getScaled(150), UIDef.RAND, UIDef.getScaled(150), COMBO_HEIGHT);
		
		applyBounds(ivOkButton, UIDef.RAND, BUTSTART, BUTWIDTH, UIDef.BUT_HEIGHT);
		applyBounds(ivNoButton, 2 * UIDef.RAND + BUTWIDTH, BUTSTART, BUTWIDTH, UIDef.BUT_HEIGHT);
	}
	
	/**
	 * Liefert den Tag, an dem ein Alert erzeugt werden soll.
	 * Die ganzzahlige Variante.
	 * @return die Zahl des Tages
	 */
	public int getAlertDay()
	{
		// For example, " 3.5 " is index 2 and returns 3.
		return cvIntChoices[ivAlertChoice.getSelectedIndex()] ;
	}
	
	/**
	 * Liefert das korrespondierende Datum  
	 */
	public Date getDate()
	{
		return ivCalendarPanel.getSelectedDate();
	}
}
