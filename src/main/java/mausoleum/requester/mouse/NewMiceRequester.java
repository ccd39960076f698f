/*
 * Asks for the number, date and owner-sharing mode of new mice. In litter mode it asks only that.
 * Otherwise it adds an origin address and a delivery-note text, and a group choice for service
 * caretakers. getHoehe picks the dialog height that matches the rows the constructor adds. The
 * getters are read by the caller after the dialog closes. getOwnerMode maps the owner combo index
 * to a MODUS constant through a parallel array, chosen by the same caretaker/TG test the
 * constructor used, and stores the index in static fields so the next dialog preselects it.
 */
package mausoleum.requester.mouse;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import mausoleum.definitionlists.ListDefinition;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.calendar.CalendarPanel;
import mausoleum.ui.UIDef;

public class NewMiceRequester extends BasicRequester
{

	private static final long serialVersionUID = 415135135L;
	private static final int BREITE = CalendarPanel.BREITE + 2 * UIDef.RAND;
	private static final int ANZ_WIDTH = UIDef.getScaled(120);
	private static final int OWNER_WIDTH = CalendarPanel.BREITE - ANZ_WIDTH - UIDef.RAND;
	private static final int START_Y = UIDef.RAND;
	private static final int COMBO_HEIGHT = UIDef.getScaled(24);
	private static final int PANELSTART = START_Y + COMBO_HEIGHT + UIDef.RAND;
	private static final int BUTWIDTH = (BREITE - 3 * UIDef.RAND) / 2;
	private static final int BUTSTART = PANELSTART + CalendarPanel.HOEHE + UIDef.RAND;

	private static final int HOEHE = BUTSTART + UIDef.BUT_HEIGHT + UIDef.RAND;
	/**
	 * Adds the origin combo row (COMBO_HEIGHT + RAND) and the delivery-note row (LINE_HEIGHT +
	 * RAND). The constructor advances y by exactly these amounts.
	 */
	private static final int HOEHE_MIT_ADRESSEN = HOEHE + UIDef.RAND + COMBO_HEIGHT + UIDef.RAND + UIDef.LINE_HEIGHT;
	/**
	 * Adds one more combo row for the group choice shown to service caretakers.
	 */
	private static final int HOEHE_MIT_GRUPPEN_UND_ADRESSEN = HOEHE + UIDef.RAND + 2 * (COMBO_HEIGHT + UIDef.RAND) + UIDef.LINE_HEIGHT;
	
	public static final int OTHER_NUMBER = 666; // Steht fuer eine frei waehlbare Anzahl
	
	public static final int MODUS_NIX_TEILEN = 1;
	public static final int MODUS_MIT_ALLEN_TEILEN = 2;
	public static final int MODUS_NIMM_VATER_OWNER = 3;
	public static final int MODUS_NIMM_MUTTER_OWNER = 4;
	public static final int MODUS_NIMM_ELTERN_OWNER = 5;

	//					{  KEINE,							GEMEINSAM  }
	private static final int[] NEW_MICE_OWNER_INTS = { MODUS_NIX_TEILEN, MODUS_MIT_ALLEN_TEILEN };
	/**
	 * Parallel to cvNewMiceOwnerChoicesCareTaker, and indexed by the owner combo's selected index.
	 */
	private static final int[] NEW_MICE_OWNER_INTS_CARETAKER = { MODUS_MIT_ALLEN_TEILEN };

	//							1								2								4					3						5
	private static final int[] LITTER_MICE_OWNER_INTS = { MODUS_NIX_TEILEN, MODUS_MIT_ALLEN_TEILEN, MODUS_NIMM_MUTTER_OWNER, MODUS_NIMM_VATER_OWNER, MODUS_NIMM_ELTERN_OWNER };
	/**
	 * Parallel to cvLitterMiceOwnerChoicesCareTaker, a single entry mapping index 0 to
	 * MODUS_NIMM_ELTERN_OWNER.
	 */
	private static final int[] LITTER_MICE_OWNER_INTS_CARETAKER = { MODUS_NIMM_ELTERN_OWNER };
			
	// SUPER Hack Begin
	private static int getHoehe(boolean isLitterMode)
	{
		// Must agree with the rows the constructor adds: litter mode adds no group, origin or
		// delivery rows.
		if ( isLitterMode ) return HOEHE;
		if (MausoleumClient.isServiceCaretaker()) return HOEHE_MIT_GRUPPEN_UND_ADRESSEN;
		return HOEHE_MIT_ADRESSEN;
	}
	// SUPER Hack Ende
	
	private static String[] cvNewMiceOwnerChoices = new String[] { Babel.get("SHARE_WITH_NOBODY"), Babel.get("SHARE_WITH_ALL") };
	private static String[] cvNewMiceOwnerChoicesCareTaker = new String[] { Babel.get("SHARE_WITH_ALL") };

	//					{ KEINE, 						GEMEINSAM,						MUTTER,						VATER,					ELTERN }
	private static String[] cvLitterMiceOwnerChoices = new String[] { Babel.get("SHARE_WITH_NOBODY"), Babel.get("SHARE_WITH_ALL"), Babel.get("TAKE_MOTHERS_OWNERS"), Babel.get("TAKE_FATHERS_OWNERS"), Babel.get("TAKE_PARENTS_OWNERS") };
	private static String[] cvLitterMiceOwnerChoicesCareTaker = new String[] { Babel.get("TAKE_PARENTS_OWNERS") } ;

	private static String cvMouse = Babel.get("MOUSE");
	private static String cvMice = Babel.get("MICE");
	
	/**
	 * Parallel to cvAnzChoices, with 17 entries each. getNumber returns COUNTS at the selected
	 * index, so picking "20 mice" (index 13) gives 20.
	 */
	private static final int [] COUNTS = {  1,2,3,4,5,6,7,8,9,10,11,12           ,15 ,20 ,25 ,30 ,OTHER_NUMBER };
	private static String[] cvAnzChoices = {
		"1 "  + cvMouse    ,
		"2 "  + cvMice     ,
		"3 "  + cvMice     ,
		"4 "  + cvMice     ,
		"5 "  + cvMice     ,
		"6 "  + cvMice     ,
		"7 "  + cvMice     ,
		"8 "  + cvMice     ,
		"9 "  + cvMice     ,
		"10 " + cvMice     ,
		"11 " + cvMice     ,
		"12 " + cvMice     ,
		"15 " + cvMice     ,
		"20 " + cvMice     ,
		"25 " + cvMice     ,
		"30 " + cvMice     ,
		Babel.get("OTHER_NUM") };

	/**
	 * Static, so the last choice is shared by all instances and restored as the preselection of
	 * the next dialog.
	 */
	private static int cvLastLitterOwnerSelection = 0;
	private static int cvLastNewMiceOwnerSelection = 0;
	
	private JComboBox ivMouseCountCombo = new JComboBox(cvAnzChoices);
	private JComboBox ivOwnerCombo = null;
	private CalendarPanel ivCalendarPanel = null;
	private JComboBox ivGruppenCombo = null;
	private JComboBox ivAdressenCombo = null;
	private JTextField ivLieferscheinField = null;
	
	private boolean ivIsLitterMode = false;
	
	public NewMiceRequester(Frame sender, MyDate minimum, MyDate maximum, boolean isLitterMode)
	{
		super(sender, BREITE, getHoehe(isLitterMode));
		ivIsLitterMode = isLitterMode;
		ivCalendarPanel = new CalendarPanel(minimum, maximum);
		int y = UIDef.RAND;
		if ( ivIsLitterMode )
		{
			// This test must stay identical to the one in getOwnerMode, or the combo index would
			// be mapped through the wrong array.
			if ( !UserManager.cvIsCareTaker && !MausoleumClient.isTGService() )
			{
				ivOwnerCombo = new JComboBox(cvLitterMiceOwnerChoices);
				ivOwnerCombo.setSelectedIndex(cvLastLitterOwnerSelection);
			}
			else
			{
				ivOwnerCombo = new JComboBox(cvLitterMiceOwnerChoicesCareTaker);
				ivOwnerCombo.setSelectedIndex(cvLastLitterOwnerSelection);
			}
		}
		else
		{
			ivAdressenCombo = new JComboBox();
			adaptAdressenCombo(UserManager.getFirstGroup());
			
			if ( MausoleumClient.isServiceCaretaker() )
			{
				ivGruppenCombo = new JComboBox(UserManager.getGroupNamesWithoutServiceInServiceRoom(null, null));
				// Changing the group reloads the origin addresses for that group.
				ivGruppenCombo.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						adaptAdressenCombo((String)ivGruppenCombo.getSelectedItem());
					}
				});
				
				addAndApplyBounds(new JLabel(Babel.get("GROUP")), UIDef.RAND, y, ANZ_WIDTH, COMBO_HEIGHT);
				addAndApplyBounds(ivGruppenCombo, ANZ_WIDTH + 2 * UIDef.RAND, y, OWNER_WIDTH, COMBO_HEIGHT);
				y += COMBO_HEIGHT + UIDef.RAND;
			}
			
			addAndApplyBounds(new JLabel(Babel.get("ORIGIN")), UIDef.RAND, y, ANZ_WIDTH, COMBO_HEIGHT);
			addAndApplyBounds(ivAdressenCombo, ANZ_WIDTH + 2 * UIDef.RAND, y, OWNER_WIDTH, COMBO_HEIGHT);
			y += COMBO_HEIGHT + UIDef.RAND;
			
			ivLieferscheinField = new JTextField();
			addAndApplyBounds(new JLabel(Babel.get("LIEFERSCHEIN")), UIDef.RAND, y, ANZ_WIDTH, COMBO_HEIGHT);
			addAndApplyBounds(ivLieferscheinField, ANZ_WIDTH + 2 * UIDef.RAND, y, OWNER_WIDTH, COMBO_HEIGHT);
			// Advances by LINE_HEIGHT, as HOEHE_MIT_ADRESSEN assumes for this row.
			y += UIDef.LINE_HEIGHT + UIDef.RAND;
			
			if ( !UserManager.cvIsCareTaker && !MausoleumClient.isTGService() )
			{
				ivOwnerCombo = new JComboBox(cvNewMiceOwnerChoices);
				ivOwnerCombo.setSelectedIndex(cvLastNewMiceOwnerSelection);
			}
			else
			{
				ivOwnerCombo = new JComboBox(cvNewMiceOwnerChoicesCareTaker);
				ivOwnerCombo.setSelectedIndex(cvLastNewMiceOwnerSelection);
			}
		}
		// The owner combo and the count combo share one row, with the count on the left.
		addAndApplyBounds(ivOwnerCombo, ANZ_WIDTH + 2 * UIDef.RAND, y, OWNER_WIDTH, COMBO_HEIGHT);
		addAndApplyBounds(ivMouseCountCombo, UIDef.RAND, y, ANZ_WIDTH, COMBO_HEIGHT);
		y += COMBO_HEIGHT + UIDef.RAND;
		addAndApplyBounds(ivCalendarPanel, UIDef.RAND, y, CalendarPanel.BREITE, CalendarPanel.HOEHE);
		y += CalendarPanel.HOEHE + UIDef.RAND;
		applyBounds(ivOkButton, UIDef.RAND, y, BUTWIDTH, UIDef.BUT_HEIGHT);
		applyBounds(ivNoButton, 2 * UIDef.RAND + BUTWIDTH, y, BUTWIDTH, UIDef.BUT_HEIGHT);
	}

	
	public int getNumber()
	{
		// The last entry yields OTHER_NUMBER rather than a count, and the caller has to handle it.
		return COUNTS[ivMouseCountCombo.getSelectedIndex()];
	}
	
	public String getGroup()
	{
		// Returns null in litter mode and for users who are not service caretakers, since the
		// combo is created only for the latter.
		if ( ivGruppenCombo != null )
		{
			return (String)ivGruppenCombo.getSelectedItem();
		}
		return null;
	}
	
	public String getHerkunft()
	{
		if ( ivAdressenCombo != null )
		{
			ListDefinition ld = (ListDefinition)ivAdressenCombo.getSelectedItem();
			// A missing selection or an entry with ID 0 or below gives an empty string.
			if ( ld != null && ld.ivID > 0 )
			{
				// Type 7 entries are identified by name and all others by ID, each with its own
				// prefix before Base64 encoding. For example, an entry with ID 42 gives the
				// encoding of "EA:42".
				if ( ld.ivTyp == 7 )
				{
					return Base64Manager.encodeBase64("MGN:"+ld.ivName);
				}
				else
				{
					return Base64Manager.encodeBase64("EA:"+ld.ivID); 
				}
			}
		}
		
		return "";
	}
	
	public String getLieferschein()
	{
		if ( ivLieferscheinField != null )
		{
			String s = ivLieferscheinField.getText().trim();
			// Text that is blank after trimming, and litter mode (no field), both give an empty
			// string.
			if ( s.length() != 0 )
			{
				return Base64Manager.encodeBase64( s );
			}
		}
		return "";
	}
	
	public int getOwnerMode()
	{
		if ( ivIsLitterMode )
		{
			// The index is saved before it is mapped, so the next dialog restores this selection.
			cvLastLitterOwnerSelection = ivOwnerCombo.getSelectedIndex();
			if ( !UserManager.cvIsCareTaker && !MausoleumClient.isTGService() )
			{
				return LITTER_MICE_OWNER_INTS[cvLastLitterOwnerSelection];
			}
			else
			{
				return LITTER_MICE_OWNER_INTS_CARETAKER[cvLastLitterOwnerSelection];
			}
		}
		else
		{
			cvLastNewMiceOwnerSelection = ivOwnerCombo.getSelectedIndex();
			if ( !UserManager.cvIsCareTaker && !MausoleumClient.isTGService() )
			{ // Wenn kein CareTaker
				return NEW_MICE_OWNER_INTS[cvLastNewMiceOwnerSelection];
			}
			else
			{
				return NEW_MICE_OWNER_INTS_CARETAKER[cvLastNewMiceOwnerSelection];
			}
		}
	}
	
	public Date getDate()
	{
		return ivCalendarPanel.getSelectedDate();
	}
	
	private void adaptAdressenCombo(String gruppe)
	{
		if ( ivAdressenCombo != null )
		{
			// A null group, as from the constructor's first call or an empty group combo, falls
			// back to the user's first group.
			if ( gruppe == null )
			{
				gruppe = UserManager.getFirstGroup();
			}
			Vector adressen = ListDefinition.getItems(UserManager.getGroupAndService(gruppe), 6, true, true, true);
			
			ivAdressenCombo.setModel(new DefaultComboBoxModel(adressen));
			// With no addresses the combo is disabled, and getHerkunft then returns an empty
			// string.
			ivAdressenCombo.setEnabled(!adressen.isEmpty());
		}
	}
}
