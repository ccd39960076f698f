/*
 * Asks for an import date within a given minimum and maximum through a calendar panel. For service
 * caretakers it also offers a group combo box above the calendar. The callers read the chosen
 * group and date through getGroup and getDate.
 */
package mausoleum.requester.mouse;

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

public class ImportMiceRequester extends BasicRequester {
	
  private static final long serialVersionUID = 415135135L;
  
  private static final int BREITE = CalendarPanel.BREITE + 2 * UIDef.RAND;
  
  private static final int ANZ_WIDTH = UIDef.getScaled(120);
  /**
   * Sized so the combo, placed at ANZ_WIDTH + 2 * RAND, ends at CalendarPanel.BREITE + RAND, the
   * same right edge as the calendar.
   */
  private static final int OWNER_WIDTH = CalendarPanel.BREITE - ANZ_WIDTH - UIDef.RAND;
  private static final int COMBO_HEIGHT = UIDef.getScaled(24);
  
  private static final int PANELSTART = UIDef.RAND;
  private static final int BUTWIDTH = (BREITE - 3 * UIDef.RAND) / 2;
  private static final int BUTSTART = PANELSTART + CalendarPanel.HOEHE + UIDef.RAND;
  private static final int HOEHE = BUTSTART + UIDef.BUT_HEIGHT + UIDef.RAND;
  /**
   * Adds one combo row and its gap for the group selection shown to service caretakers.
   */
  private static final int HOEHE_MIT_GRUPPEN = HOEHE + UIDef.RAND + COMBO_HEIGHT;

  private CalendarPanel ivCalendarPanel = null;
  private JComboBox ivGruppenCombo = null;
  
  /**
   * Static because the height is needed in the super call, before any instance field exists.
   */
  private static int getHoehe() {
    if (MausoleumClient.isServiceCaretaker())
      return HOEHE_MIT_GRUPPEN;
    else
      return HOEHE;
  }

  public ImportMiceRequester(Frame sender,  MyDate minimum, MyDate maximum) {
    super(sender, BREITE, getHoehe());

    ivCalendarPanel = new CalendarPanel(minimum, maximum);

    int y = UIDef.RAND;
    
    // The group row exists only for service caretakers; each component below is placed at a
    // running y, so it shifts down when the row is present.
    if (MausoleumClient.isServiceCaretaker()) {
      ivGruppenCombo = new JComboBox(UserManager.getGroupNamesWithoutService());
      addAndApplyBounds(new JLabel(Babel.get("GROUP")), UIDef.RAND, y, ANZ_WIDTH, COMBO_HEIGHT);
      addAndApplyBounds(ivGruppenCombo, ANZ_WIDTH + 2 * UIDef.RAND, y, OWNER_WIDTH, COMBO_HEIGHT);
      y += COMBO_HEIGHT + UIDef.RAND;
    }
    
    addAndApplyBounds(ivCalendarPanel, UIDef.RAND, y, CalendarPanel.BREITE, CalendarPanel.HOEHE);
    y += CalendarPanel.HOEHE + UIDef.RAND;

    applyBounds(ivOkButton, UIDef.RAND, y, BUTWIDTH, UIDef.BUT_HEIGHT);
    
    applyBounds(ivNoButton, 2 * UIDef.RAND + BUTWIDTH, y, BUTWIDTH, UIDef.BUT_HEIGHT);
  }
  
  public String getGroup(){
    // Null when no group combo was built, which is the case for anyone who is not a service
    // caretaker.
    if (ivGruppenCombo != null)
      return (String)ivGruppenCombo.getSelectedItem();
    else
      return null;
  }

  public Date getDate() {
    // Returns the calendar selection whether or not the dialog was confirmed.
    return ivCalendarPanel.getSelectedDate();
  }
}
