/*
 * Asks for a target group, an optional new owner from that group, and a transfer date within the
 * given bounds. Whenever the group selection changes, adaptToGroup refills the user combo with
 * that group's possible owners. After the dialog closes, getDate and getTargetGroup return null
 * unless OK was chosen, and getOwnerID falls back to a caller-supplied default.
 */
package mausoleum.requester.mouse;

import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import mausoleum.mail.RecipientRequester;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.calendar.CalendarPanel;
import mausoleum.ui.UIDef;

/** Ein Requester, um Einzelmäusen-Transfer in eine andere Gruppe (normalerweise auch mit Besitzer) anzufordern. */

public class MouseGroupTransferRequester extends BasicRequester {
	
  private static final long serialVersionUID = 1L;

  private static final int BREITE = CalendarPanel.BREITE + 2 * UIDef.RAND;
  private static final int COMBO_HEIGHT = UIDef.getScaled(24);
  private static final int COMBO_WIDTH = UIDef.getScaled(150);

  /**
   * Two combo rows, each with a gap above it, plus a gap before the calendar panel.
   */
  private static final int PANELSTART = UIDef.RAND + COMBO_HEIGHT + UIDef.RAND + COMBO_HEIGHT + UIDef.RAND;
  private static final int BUTWIDTH = (BREITE - 3 * UIDef.RAND) / 2;
  private static final int BUTSTART = PANELSTART + CalendarPanel.HOEHE + UIDef.RAND;
  private static final int HOEHE = BUTSTART + UIDef.BUT_HEIGHT + UIDef.RAND;
  
  /**
   * A blank entry placed first in the user list, so it is possible to leave the owner unchosen.
   */
  private static final RecipientRequester.RecInfo NIX_USER = new RecipientRequester.RecInfo(null, "", null, false);

  private JComboBox ivGroupComboBox;
  private JComboBox ivUserComboBox;
  private CalendarPanel ivCalendarPanel;

  /**
   * @param groups Ein Vector mit Objekten vom Typ <CODE>java.lang.String</CODE>.
   */
  public MouseGroupTransferRequester(Frame sender, MyDate minimum, MyDate maximum, Vector groups) {
    super(sender, BREITE, HOEHE);
    
    ivCalendarPanel = new CalendarPanel(minimum, maximum);
    addAndApplyBounds(ivCalendarPanel, UIDef.RAND, PANELSTART, CalendarPanel.BREITE, CalendarPanel.HOEHE);	  

    addPermanentLabel(Babel.get("SELECT_TARGET_GROUP"), UIDef.RAND, UIDef.RAND, COMBO_HEIGHT);
    ivGroupComboBox = new JComboBox(groups);
    // Each later change of group selection reloads the owner list for the new group.
    ivGroupComboBox.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e){
    		adaptToGroup((String)ivGroupComboBox.getSelectedItem());
    	}
    });
    addAndApplyBounds(ivGroupComboBox, COMBO_WIDTH, UIDef.RAND, BREITE - COMBO_WIDTH - UIDef.RAND, COMBO_HEIGHT);

    addPermanentLabel(Babel.get("SETUSER"), UIDef.RAND, UIDef.RAND + COMBO_HEIGHT + UIDef.RAND, COMBO_HEIGHT);
    ivUserComboBox = new JComboBox();
    // Fills the user combo for the initially selected group, since the listener only reacts to
    // later changes.
    adaptToGroup((String)ivGroupComboBox.getSelectedItem());
    addAndApplyBounds(ivUserComboBox, COMBO_WIDTH, UIDef.RAND + COMBO_HEIGHT + UIDef.RAND, BREITE - COMBO_WIDTH - UIDef.RAND, COMBO_HEIGHT);
    
    applyBounds(ivOkButton, UIDef.RAND, BUTSTART, BUTWIDTH, UIDef.BUT_HEIGHT);
    applyBounds(ivNoButton, 2 * UIDef.RAND + BUTWIDTH, BUTSTART, BUTWIDTH, UIDef.BUT_HEIGHT);
  }
  
  public Date getDate() {
    // Null after cancel, so callers can tell cancel apart from a chosen date.
    return ivWarOK ? ivCalendarPanel.getSelectedDate() : null;	  
  }
  
  public String getTargetGroup(){
	  return ivWarOK ? (String)ivGroupComboBox.getSelectedItem() : null;
  }
  
  /**
   * Returns defval when nothing is selected or the selected entry has no ID, as can happen for the
   * blank first entry; unlike the other getters it does not check for OK.
   */
  public long getOwnerID(long defval){
	  RecipientRequester.RecInfo selri = (RecipientRequester.RecInfo)ivUserComboBox.getSelectedItem();
	  if (selri != null && selri.ivID != null)
		  return selri.ivID.longValue();
	  else
		  return defval;
  }
  
  
  
  private void adaptToGroup(String group){
	  Vector recInfos = new Vector();
	  // Collects the possible owners of the group into recInfos.
	  UserManager.addPossibleOwners(group, true, null, null, recInfos);
	  
	  if (recInfos != null && !recInfos.isEmpty()){
		  // Sorting needs RecInfo to be comparable; the blank entry is inserted afterwards so it
		  // always stays first.
		  Collections.sort(recInfos);
		  recInfos.insertElementAt(NIX_USER, 0);
		  ivUserComboBox.setModel(new DefaultComboBoxModel(recInfos));
		  ivUserComboBox.setEnabled(true);
	  }
	  else{
		  // With no possible owners the combo is emptied and disabled, so getOwnerID then returns
		  // its default.
		  ivUserComboBox.setModel(new DefaultComboBoxModel(new Vector()));
		  ivUserComboBox.setEnabled(false);
	  }
  }
}
