/*
 * Asks for a transfer date and a target cage, either a new cage or one of the group's existing
 * cages. The constructor sorts the group's cages with the class's own compare and keeps those the
 * user may use. It builds the combo labels from the kept cages, and ivCageNumbers holds each kept
 * cage's ID at the combo index minus one. getTransferCageID maps the chosen index back to that ID
 * after the dialog closes.
 */
package mausoleum.requester.mouse;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Frame;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComboBox;

import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.inspector.actions.room.RoomAction;
import mausoleum.main.DefaultManager;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.calendar.CalendarPanel;
import mausoleum.ui.UIDef;

/** Ein Requester, um Einzelmäusen-Transfer anzufordern.
 */

public class MouseTransferRequester extends BasicRequester implements Comparator {
	
  private static final long serialVersionUID = 1L;
  
  private static final int BREITE = CalendarPanel.BREITE + 2 * UIDef.RAND;
  private static final int COMBO_HEIGHT = UIDef.getScaled(24);
  private static final int COMBO_WIDTH = UIDef.getScaled(150);

  private static final int PANELSTART = COMBO_HEIGHT + 2 * UIDef.RAND;

  private static final int BUTWIDTH = (BREITE - 3 * UIDef.RAND) / 2;
  private static final int BUTSTART = PANELSTART + CalendarPanel.HOEHE + UIDef.RAND;
  private static final int HOEHE = BUTSTART + UIDef.BUT_HEIGHT + UIDef.RAND;
  
  private JComboBox ivComboBox;
  private CalendarPanel ivCalendarPanel;

  /**
   * Cage IDs in combo order, offset by one because combo index 0 is the new-cage entry.
   */
  private Vector ivCageNumbers = new Vector();

  public MouseTransferRequester(Frame sender, MyDate minimum, MyDate maximum, String group) {
    super(sender, BREITE, HOEHE);
    
    Vector cagePseudoIDs = new Vector();
    // If the group has no cage vector, only the new-cage entry is offered.
    Vector cs = CageManager.cvInstance.getActualObjectVector(group);
	Cage cage = null;
	String pseudoid;
	int stype;
	if (cs != null){
	    Collections.sort(cs, this);
	    for (int i=0; i<cs.size(); i++){
	      cage = (Cage)cs.elementAt(i);
	      // A cage is kept only if room access is not restricted, at least one subcage slot is
	      // empty, and itsMine(null) holds.
	      if (!cage.isRoomAccesibilityRestricted()){
	        if ((cage.get("CAG_SUBCAGEL") == null || cage.get("CAG_SUBCAGER") == null)
		        && cage.itsMine(null)){
	          pseudoid = cage.getNumber(); 
	          // Side 1 gives a suffix of -L and side 2 gives -R; for example, cage 17 on side 1
	          // shows as "17-L".
	          stype = cage.getInt("CAG_SIDE");
	          // 1 = linker, 2 = rechter Teilkäfig
	          if (stype == 1)
	        	pseudoid += new StringBuffer("-L");
	          else if (stype == 2)
	            pseudoid += "-R";
	          // A room ID of 0 keeps cages in every room; otherwise only cages in that room or in
	          // transfer to it are kept. Both branches add to the two vectors together so their
	          // indices stay aligned.
	          if (RoomAction.cvRoomID == 0L){
                ivCageNumbers.addElement(new Long(cage.getID()));
                cagePseudoIDs.addElement(pseudoid);
	          }
	          else if (cage.isCageInRoomOrTransfer(RoomAction.cvRoomID)){
                ivCageNumbers.addElement(new Long(cage.getID()));
                cagePseudoIDs.addElement(pseudoid);
	          }
	        }
	      }
	    }
	}

    // One extra slot for the new-cage entry at index 0.
    String[] array = new String[ivCageNumbers.size() + 1];
    array[0] = Babel.get("NEWCAGE");
    for (int i=0; i<ivCageNumbers.size(); i++)
      array[i + 1] = Babel.get("CAGE") + " " + (String)cagePseudoIDs.elementAt(i);

    ivCalendarPanel = new CalendarPanel(minimum, maximum);
    addAndApplyBounds(ivCalendarPanel, UIDef.RAND, PANELSTART, CalendarPanel.BREITE, CalendarPanel.HOEHE);	  
    
    ivComboBox = new JComboBox(array);
    addAndApplyBounds(ivComboBox, COMBO_WIDTH, UIDef.RAND, BREITE - COMBO_WIDTH - UIDef.RAND, COMBO_HEIGHT);
    
    applyBounds(ivOkButton, UIDef.RAND, BUTSTART, BUTWIDTH, UIDef.BUT_HEIGHT);
    applyBounds(ivNoButton, 2 * UIDef.RAND + BUTWIDTH, BUTSTART, BUTWIDTH, UIDef.BUT_HEIGHT);

    addPermanentLabel(Babel.get("TRANSFERTO"), UIDef.RAND, UIDef.RAND, UIDef.getScaled(14));
  }
  
  public Date getDate() {
    // Returns the calendar selection whether or not the dialog was confirmed.
    return ivCalendarPanel.getSelectedDate();	  
  }
  
  /* Liefert die ausgewählte Käfigs-ID.
   * @return -1, wenn Abgebrochen. 0, wenn "neuer Käfig!" angewählt ist.
   */
  public long getTransferCageID() {
	  if (!ivWarOK)
		  return -1;
	  else {
		  int sel = ivComboBox.getSelectedIndex();
		  
		  // For example, index 2 maps to ivCageNumbers element 1, which is the second kept cage.
		  if (sel == 0)
			  return 0;
		  else if (sel == -1)
			  return -1;
		  else {
			  Long longi = (Long)ivCageNumbers.elementAt(sel - 1);
			  return longi.longValue();
		  }
	  }
  }
  /**
   * Orders cages by CAG_PSEUDOID when pseudo IDs are in use and by ID otherwise; equal keys return
   * 0, so their relative order after sorting comes from the sort itself.
   */
  public int compare(Object Object1, Object Object2) {
	  // Sortiert nach Pseudo-ID bzw. nach ID
	  Cage c1 = (Cage)Object1, c2 = (Cage)Object2;
      if (DefaultManager.useCagePseudoIDs()) {
	      if (c1.getInt("CAG_PSEUDOID") < c2.getInt("CAG_PSEUDOID"))
	        return -1;
	      if (c1.getInt("CAG_PSEUDOID") > c2.getInt("CAG_PSEUDOID"))
	        return 1;
      } else {
	      if (c1.getID() < c2.getID())
	        return -1;
	      if (c1.getID() > c2.getID())
	        return 1;
      }
      return 0;
    }
}
