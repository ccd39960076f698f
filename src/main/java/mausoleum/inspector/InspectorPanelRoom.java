/*
 * Inspector panel for rooms: an attribute tab shows the name, security level, description,
 * structural notes and a read-only list of racks, with a quota tab for head of service and a
 * documents tab. When rooms are selected, adapt enables each field from privileges and group
 * sharing. checkSet then confirms security changes, and getSetCommand turns the edited fields into
 * one command string. The nested RoomAttributePanel creates ivStatusLabel, ivRackField and the
 * sensitive table, so the constructor must build it before roomStatusChanged or disableFields run.
 * Registering with RoomAction lets regular or TG service users see which room is active.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import mausoleum.alert.Alert;
import mausoleum.gui.BorderPanel;
import mausoleum.gui.MLabel;
import mausoleum.helper.FontManager;
import mausoleum.inspector.actions.room.RoomAction;
import mausoleum.inspector.panels.AttributePane;
import mausoleum.inspector.panels.QuotaPane;
import mausoleum.inspector.sensitives.CSAccessible;
import mausoleum.inspector.sensitives.CSSecurityLevel;
import mausoleum.inspector.sensitives.CSTextArea;
import mausoleum.inspector.sensitives.CSTextField;
import mausoleum.inspector.sensitives.CSTextFieldName;
import mausoleum.inspector.util.ActionBundleSimple;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.main.MausoleumClient;
import mausoleum.rack.Rack;
import mausoleum.rack.RackManager;
import mausoleum.requester.TextRequester;
import mausoleum.requester.pope.PopeAlert;
import mausoleum.room.Room;
import mausoleum.room.RoomManager;
import mausoleum.room.RoomStatusListener;
import mausoleum.ui.UIDef;

public class InspectorPanelRoom extends InspectorPanel implements RoomStatusListener
{
  private static final long  serialVersionUID        = 2948534710284070955L;

  /**
   * Height of the room status box; layoutContainer reserves it only when that box exists.
   */
  private static final int STATUS_HEIGHT = UIDef.getScaled(65);

  /**
   * Action keys offered to regular or TG service users.
   */
  private static final String[] ACTION_BUTT_DEFS =
    {
      "ROA_USE_ALL", "ROA_USE_THIS"
    };
  /**
   * Action keys offered to head of service; createActionBundle may append the rack health key to
   * these.
   */
  private static final String[] ACTION_BUTT_DEFS_HOS =
    {
      "ROA_SET_BUILDING", "ROA_REMOVE_EMPTY_CAGES"
    };

  public CSTextField               ivNameField                 = new CSTextFieldName(this);
  public CSSecurityLevel           ivSecurityButton            = new CSSecurityLevel(this);

  private CSTextArea               ivCommentField              = new CSTextArea(this, "ROM_DESC");
  private CSTextArea               ivBaubesonderheitenField    = new CSTextArea(this, "ROM_BBS");
  /**
   * Stays null until RoomAttributePanel assigns it, and is only created for regular or TG service;
   * roomStatusChanged touches it under that same condition.
   */
  private MLabel                   ivStatusLabel               = null;
  /**
   * Assigned by RoomAttributePanel; disableFields and adapt rely on it being non-null.
   */
  private JTextArea                ivRackField                 = null;
  /**
   * Only created for head of service, so every use checks for null first.
   */
  public  CSAccessible             ivAccesible                 = null;
  
  public InspectorPanelRoom()
  {
    super(10, "ROOM");
    
    if (MausoleumClient.isHeadOfService()) 
    	ivAccesible = new CSAccessible(this);
    
    addTab(Babel.get("ATTRIBUTES"), new RoomAttributePanel(this));
    
    if (MausoleumClient.isHeadOfService()) 
    	addTab(Babel.get("QUOTA"), new QuotaPane());
    
    addDocumentsTab("ROM_ADD_DOC", "ROM_REM_DOC","ROM_GET_DOC");
    // Lets RoomAction call roomStatusChanged when the active room changes.
    RoomAction.addListener(this);
  }

  /**
   * Chooses the action keys by role; a user who is neither head of service nor regular/TG service
   * gets a bundle built from null.
   */
  public ActionBundleSimple createActionBundle()
  {
    String[] orig = (String[])null;
    if (MausoleumClient.isHeadOfService())
    {
      orig = ACTION_BUTT_DEFS_HOS;
      if (Privileges.hasPrivilege("RCK_VIEW_HEALTHREPORT")) orig = ArrayHelper.enlargeStringArray(orig, "IPR_RACKHEALTH");
    }
    else
    {
      if (MausoleumClient.isRegularOrTGService())
        orig = ACTION_BUTT_DEFS;
    }
    return new ActionBundleSimple(orig);
  }

  public boolean isSetAllowed() { return !ivSelObjects.isEmpty(); }

  /**
   * With withExecution false this only reports whether creation is allowed. With true it asks for
   * a name: cancelling (null) does nothing, and a name that is blank after trimming raises an
   * alert.
   */
  public boolean doNew(boolean withExecution)
  {
    boolean res = (MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService()) && Privileges.hasPrivilege("CREATE_ROOM");
    if (res && withExecution)
    {
      String ns = TextRequester.displayTextRequester(Inspector.getInspector(), Babel.get("NEW_ROOM"));
      if (ns != null)
      {
        ns = ns.trim();
        if (ns.length() == 0)
        {
          Alert.showAlert(Babel.get("ALERTNOBLANKS"), true);
        }
        else
        {
          // The name is Base64-encoded, so a name with spaces such as "Room A" stays a single
          // token after ROMNEW.
          InspectorCommandSender.executeCommand(new StringBuffer("ROMNEW ").append(Base64Manager.encodeBase64(ns)).toString(), UserManager.getFirstGroup());
        }
      }
    }
    return res;
  }

  /**
   * Removal needs exactly one selected room that is not shared with other groups and holds no
   * rack.
   */
  public boolean doRemove(boolean withExecution)
  {
    boolean res = false;
    if (Privileges.hasPrivilege("REMOVE_ROOM") && ivSelObjects.size() == 1)
    {
      Room room = (Room)ivSelObjects.firstElement();
      res = !room.isSharedWithOtherGroups() && !RackManager.istEinRackInRaum(room.getID(), room.getGroup());
      if (res && withExecution)
      {
        boolean aktRoomChanged = false;
        // A cvRoomID of 0 means all rooms are in use, so removing the active room falls back to
        // that state.
        if (RoomAction.cvRoomID == room.getID())
        {
          RoomAction.cvRoomID = 0;
          aktRoomChanged = true;
        }
        InspectorCommandSender.executeCommand(new StringBuffer("ROMRM ").append(room.getID()).toString(), room.getGroup());
        // Called after the command is sent, so the status label switches to the all-rooms text.
        if (aktRoomChanged) roomStatusChanged();
      }
    }
    return res;
  }

  public void passiviereFelder()
  {
    ivNameField.setToPassive();
    ivCommentField.setToPassive();
    ivBaubesonderheitenField.setToPassive();
    ivSecurityButton.setToPassive();
    if (ivAccesible != null) ivAccesible.setToPassive();
  }

  /**
   * Unlike passiviereFelder, this leaves the security button alone but clears the rack list and
   * greys it out.
   */
  public void disableFields()
  {
    ivNameField.setToNonApplicable();
    ivCommentField.setToNonApplicable();
    ivBaubesonderheitenField.setToNonApplicable();
    ivRackField.setText("");
    ivRackField.setBackground(Color.lightGray);
    if (ivAccesible != null) ivAccesible.setToNonApplicable();
  }

  /**
   * Only regular or TG service users have a status label. A cvRoomID of 0, or an ID that
   * RoomManager cannot resolve in the first group, shows the all-rooms text. A resolved room shows
   * its name as white text on red.
   */
  public void roomStatusChanged()
  {
    if (MausoleumClient.isRegularOrTGService())
    {
      Room room = RoomAction.cvRoomID == 0 ? null : RoomManager.getRoom(RoomAction.cvRoomID, UserManager.getFirstGroup());
      ivStatusLabel.setText(room == null ? Babel.get("USINGALLROOMS") : new StringBuffer(String.valueOf(Babel.get("USINGROOM"))).append(": ").append(room.getName()).toString());
      ivStatusLabel.setBackground(room != null ? Color.red : null);
      ivStatusLabel.setForeground(room != null ? Color.white : Color.black);
      ivStatusLabel.setOpaque(room != null);
      manageButEnabling("ROA_USE_ALL", null, true);
      manageButEnabling("ROA_USE_THIS", null, true);
      repaint();
    }
  }


  /**
   * Only a changed security level needs confirmation; returning false stops the set before any
   * command is built.
   */
  public boolean checkSet(Vector changeSensitives)
  {
    for (int i=0; i<changeSensitives.size(); i++)
    {
      if (changeSensitives.elementAt(i) == ivSecurityButton && ivSecurityButton.didYouChange())
        if (!PopeAlert.settingOk(ivSelObjects, "ROM_SECURITY", "POPE_SECURITY_LEVEL"))
        {
          return false;
        }
    }
    return true;
  }

  /**
   * Appends one command per changed sensitive to msb through makeCommand. The name command targets
   * every selected object, while the other fields target only what their getAffecteds returns from
   * idObjects. A rejected name returns null after resetting the panel, so nothing is sent.
   */
  public String getSetCommand(Vector changeSensitives, Vector idObjects)
  {
    StringBuffer msb = new StringBuffer();
    for (int i=0; i<changeSensitives.size(); i++)
    {
      if (changeSensitives.elementAt(i) == ivNameField)
      {
        String nname = ivNameField.getText().trim();
        if (nname.length() == 0)
        {
          Alert.showAlert(Babel.get("EMPTY_NOT_ALLOWED"), true);
          adjustToSelectionChange(ivActTable);
          return null;
        }
        else
        {
          // A duplicate check compares the trimmed name exactly, including case, with ROM_NAME of
          // every room in the first group.
          Vector v = RoomManager.cvInstance.getActualObjectVector(UserManager.getFirstGroup());
          boolean nameTaken = false;
          for (Iterator iter = v.iterator(); iter.hasNext();)
          {
            Room room = (Room)iter.next();
            if (room.getString("ROM_NAME","").equals(nname))
            {
              nameTaken = true;
              break;
            }
          }
          if (nameTaken)
          {
            Alert.showAlert(Babel.get("ROOMALREADYPRESENT"), true);
            adjustToSelectionChange(ivActTable);
            return null;
          }
          else
          {
            makeCommand("ROMCHNAME", Base64Manager.encodeBase64(nname), 1, msb, idObjects);
          }
        }
      }
      else if (changeSensitives.elementAt(i) == ivCommentField)
      {
        makeCommand("ROMCHCOMMENT", Base64Manager.encodeBase64(ivCommentField.getText()), 1, msb, ivCommentField.getAffecteds(idObjects));
      }
      else if (changeSensitives.elementAt(i) == ivBaubesonderheitenField)
      {
        makeCommand("ROMCHBAUBESONDERHEITEN", Base64Manager.encodeBase64(ivBaubesonderheitenField.getText()), 1, msb, ivBaubesonderheitenField.getAffecteds(idObjects));
      }
      else if (ivAccesible != null && changeSensitives.elementAt(i) == ivAccesible)
      {
        // The accessibility value is passed as is, while the security level is an int turned into
        // a string.
        makeCommand("ROMSET_ACCESSIBLE", ivAccesible.getValue(), 1, msb, ivAccesible.getAffecteds(idObjects));
      }
      else if (changeSensitives.elementAt(i) == ivSecurityButton)
      {
        makeCommand("ROMCHSECURITY",  Integer.toString(ivSecurityButton.getValue()), 1, msb, ivSecurityButton.getAffecteds(idObjects));
      }
    }
    // Empty when none of the changed sensitives belong to this panel.
    return msb.toString();
  }

  //------------------------------------------------------------------------------------------------------------------------------
  // Inneres des Attribute-Panels
  static class RoomAttributePanel extends AttributePane
  {
    private static final long  serialVersionUID        = 5067010713733060702L;
    /**
     * Outer panel whose fields this attribute pane creates and fills.
     */
    final InspectorPanelRoom panel;

    private BorderPanel ivAP_Status        = null;
    private BorderPanel ivAP_Comment       = null;
    /**
     * Top part holds the rack list and bottom part the structural notes; a resize weight of 0.6
     * gives the top 60 percent of any extra height.
     */
    private JSplitPane ivAP_Racks_ETC     = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

    public RoomAttributePanel(InspectorPanelRoom panel)
    {
      super();
      this.panel = panel;
      // The sensitive table is built from the outer panel's change sensitives, which adapt later
      // enables or disables.
      panel.ivSensitiveTable = new SensitiveTable(panel.ivChangeSensitives);
      add(panel.ivSensitiveTable);
      if (MausoleumClient.isRegularOrTGService())
      {
        panel.ivStatusLabel = new MLabel(Babel.get("USINGALLROOMS"), SwingConstants.CENTER);
        panel.ivStatusLabel.setFont(FontManager.getFont("SSB24"));
        panel.ivStatusLabel.setOpaque(false);
        JPanel mpStatus = new JPanel(new BorderLayout());
        mpStatus.setOpaque(false);
        mpStatus.add(panel.ivStatusLabel, BorderLayout.CENTER);
        ivAP_Status = new BorderPanel(mpStatus, Babel.get("ROOMSTATUS"));
        add(ivAP_Status);
      }
      JPanel mp = new JPanel(new BorderLayout());
      mp.setOpaque(false);
      mp.add(BorderLayout.CENTER, new JScrollPane(panel.ivCommentField));
      ivAP_Comment = new BorderPanel(mp, Babel.get("DESCRIPTION")); 
      add(ivAP_Comment);
      
      // Disabled and non-editable so the list is read-only; the disabled text colour set below
      // keeps it black and readable.
      panel.ivRackField = new JTextArea();
      panel.ivRackField.setEnabled(false);
      panel.ivRackField.setEditable(false);
      panel.ivRackField.setFont(FontManager.getFont("SSB12"));
      panel.ivRackField.setDisabledTextColor(Color.black);
      panel.ivRackField.setMargin(new Insets(UIDef.getScaled(4), UIDef.getScaled(4), UIDef.getScaled(4), UIDef.getScaled(4)));
      JScrollPane jsp = new JScrollPane(panel.ivRackField);
      mp = new JPanel(new BorderLayout());
      mp.setOpaque(false);
      mp.add(new JScrollPane(jsp), BorderLayout.CENTER);
      ivAP_Racks_ETC.add(new BorderPanel(mp, Babel.get("RACKS")));
      mp = new JPanel(new BorderLayout());
      mp.setOpaque(false);
      mp.add(BorderLayout.CENTER, new JScrollPane(panel.ivBaubesonderheitenField));
      ivAP_Racks_ETC.add(new BorderPanel(mp, Babel.get("RES_TS_WB_AKT_BESONDERHEITEN")));
      ivAP_Racks_ETC.setResizeWeight(0.6);
      ivAP_Racks_ETC.setOpaque(false);
      add(ivAP_Racks_ETC);
    }

    /**
     * Stacks the optional status box and the sensitive table at full width, then splits the rest
     * into description and racks side by side.
     */
    public void layoutContainer(Container parent)
    {
      Dimension d = parent.getSize();
      int x  = Inspector.INTER_BUT;
      int w  = d.width - 2*Inspector.INTER_BUT;
      int y = Inspector.INTER_BUT;
      if (ivAP_Status != null)
      {
        ivAP_Status.setBounds(x, y, w, STATUS_HEIGHT);
        y += STATUS_HEIGHT + Inspector.RAND;
      }
      int sh = panel.ivSensitiveTable.getPreferredSize().height;
      panel.ivSensitiveTable.setBounds(x, y, w, sh);
      y = y + sh + Inspector.RAND;
      // The right column takes the remainder, so an odd pixel goes to it: with a width of 401 and
      // INTER_BUT of 10, w is 381, lw is 185 and rw is 186.
      int lw = (w-Inspector.INTER_BUT)/2;
      int rw = w - Inspector.INTER_BUT - lw;
      // Fills the height down to the bottom margin below the sensitive table.
      int rh = d.height - 2*Inspector.INTER_BUT - y;
      ivAP_Comment.setBounds(x, y, lw, rh);
      ivAP_Racks_ETC.setBounds(x+Inspector.INTER_BUT+lw, y, rw, rh);
    }
    
    /**
     * Runs the base adaptation first, then sets field states from the selection. No selection
     * blanks the rack list. One room enables each field from its privilege, and multiple rooms
     * disable every sensitive.
     */
    public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
    {
      super.adapt(idObjects, mice, changeSensitives);
      if (idObjects == null || idObjects.isEmpty())
      {
        panel.ivRackField.setText("");
        panel.ivRackField.setBackground(null);
        panel.ivRackField.setOpaque(false);
      }      
      else if (idObjects.size() == 1)
      {
        // Reads the room from the panel's own selection, which is expected to match the single
        // idObjects entry.
        Room room = (Room)panel.ivSelObjects.elementAt(0);
        // Name, description, notes and security stay locked for rooms shared with other groups.
        // Accessibility instead requires a service group object.
        panel.ivNameField.setState(Privileges.hasPrivilege("ROM_CH_NAME") && !room.isSharedWithOtherGroups());
        panel.ivCommentField.setState(Privileges.hasPrivilege("ROM_CH_DESCRIPRION") && !room.isSharedWithOtherGroups());
        panel.ivBaubesonderheitenField.setState(Privileges.hasPrivilege("ROM_CH_DESCRIPRION") && !room.isSharedWithOtherGroups());
        panel.ivSecurityButton.setState(Privileges.hasPrivilege("ROM_CHANGE_SECURITY") && !room.isSharedWithOtherGroups());
        if (panel.ivAccesible != null) 
          panel.ivAccesible.setState(Privileges.hasPrivilege("ROM_CH_ACCESIBILITY") && room.isServiceGroupObject());
        
        long rid = room.getID();
        StringBuffer msb = new StringBuffer();
        // A null result leaves the list empty; otherwise the racks are sorted by name and listed
        // one per line.
        Vector v = RackManager.getRacksInRoom(rid);
        if (v != null)
        {
          Collections.sort(v, IDObject.SORTER_BY_NAME);
          for (int i=0; i<v.size(); i++)
          {
            Rack rck = (Rack)v.elementAt(i);
            msb.append(rck.getName()).append("\n");
          }
        }
        panel.ivRackField.setText(msb.toString());
        panel.ivRackField.setBackground(Color.white);
        panel.ivRackField.setOpaque(true);
      }
      else
      {
        panel.ivRackField.setText("");
        panel.ivRackField.setBackground(null);
        panel.ivRackField.setOpaque(false);
        disableAllSensitives(panel.ivChangeSensitives);
      }
    }
  }
}
