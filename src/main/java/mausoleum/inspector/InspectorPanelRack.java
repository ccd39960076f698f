/*
 * Shows and edits racks in the inspector: a name and a tag field are editable, and heads of
 * service also get group, quota and, with privilege, health-report tabs. getSetCommand checks that
 * a new name is non-empty and unused among the first group's racks before building RKNAME and
 * RKHAFO commands. doNewST is static, so rack creation can run without a panel instance. It asks
 * for a rack description and a date. A regular or TG-service client sends RKNSRCN and alerts
 * service about new racks in other groups; a head of service picks a service room and sends
 * RKNSRCN_ROOM. doRemove deletes a single rack only if it is empty, shared contents included.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.helper.ZeileAbstr;
import mausoleum.inspector.actions.usergroup.UsergroupAction;
import mausoleum.inspector.panels.AttributePane;
import mausoleum.inspector.panels.GrantedGroupsPane;
import mausoleum.inspector.panels.QuotaPane;
import mausoleum.inspector.panels.RackInspHealthResultPanel;
import mausoleum.inspector.sensitives.CSTextField;
import mausoleum.inspector.sensitives.CSTextFieldName;
import mausoleum.inspector.sensitives.CSTextFieldTag;
import mausoleum.inspector.sensitives.ChangeSensitive;
import mausoleum.inspector.util.ActionBundleSimple;
import mausoleum.main.MausoleumClient;
import mausoleum.rack.Rack;
import mausoleum.rack.RackManager;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.requester.calendar.CalendarRequester;
import mausoleum.requester.pope.PopeAlert;
import mausoleum.requester.rack.NewRackRequester;
import mausoleum.room.Room;
import mausoleum.room.RoomManager;

// ************************************************************************
public class InspectorPanelRack extends InspectorPanel
{
	private static final long serialVersionUID = 145684313L;

    /**
     * Base action buttons; createActionBundle appends IPR_RACKHEALTH for heads of service with the
     * health-report privilege.
     */
    private final static String[] ACTION_BUTT_DEFS = {
                                                      "IPR_MOVE",
                                                      "IPR_OVERVIEW"
                                                     };

    public CSTextField ivNameField = new CSTextFieldName(this);
    public CSTextField ivHaltungsFormField = new CSTextFieldTag(this, "RCK_HAFO", Babel.get("RES_TS_WB_HALTUNGSFORM"));

    /**
     * Field initializers run in declaration order, so both sensitives exist when this array is
     * built; passiviereFelder and disableFields act on the array as a whole.
     */
    private final ChangeSensitive[] ivCSArr = new ChangeSensitive[] {
            ivNameField,
            ivHaltungsFormField
    };

    // ************************************************************************

    public InspectorPanelRack()
    {
        super(3, "RACKS");

        addTab(Babel.get("ATTRIBUTES"), new RackAttributePanel(this));
        // Group, quota and health tabs appear only for heads of service, and the health tab also
        // needs RCK_VIEW_HEALTHREPORT.
        if (MausoleumClient.isHeadOfService())
        {
            addTab(Babel.get("GROUPS"), new GrantedGroupsPane(3, new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The action command is split at its first space and the rest is passed on;
                    // "ADD grpA" yields "grpA", and a command without a space is ignored.
                    String ac = e.getActionCommand();
                    int ind = ac.indexOf(' ');
                    if (ind != -1)
                    {
                        UsergroupAction.invalidateRackStatus(ac.substring(ind + 1, ac.length()));
                    }
                }
            }));
            addTab(Babel.get("QUOTA"), new QuotaPane());
            if (Privileges.hasPrivilege("RCK_VIEW_HEALTHREPORT"))
            {
                addTab(Babel.get("RACK_HEALTH_REPORTS"), new RackInspHealthResultPanel());
            }
        }
    }

    // ************************************************************************

    public ActionBundleSimple createActionBundle()
    {
        String[] orig = ACTION_BUTT_DEFS;
        if (MausoleumClient.isHeadOfService() && Privileges.hasPrivilege("RCK_VIEW_HEALTHREPORT"))
        {
            // A new array with one more entry is built, so the shared static ACTION_BUTT_DEFS
            // stays unchanged.
            orig = ArrayHelper.enlargeStringArray(orig, "IPR_RACKHEALTH");
        }
        return (new ActionBundleSimple(orig));
    }

    // ************************************************************************

    public boolean isSetAllowed()
    {
        return (!ivSelObjects.isEmpty());
    }

    // ************************************************************************

    public void passiviereFelder()
    {
        setToPassive(ivCSArr);
    }

    // ************************************************************************

    public void disableFields()
    {
        setToNonApplicable(ivCSArr);
    }

    // ************************************************************************

    public String getSetCommand(Vector changeSensitives, Vector idObjects)
    {
        int i;
        StringBuffer msb = new StringBuffer();

        for (i = 0; i < changeSensitives.size(); i++)
        {
            boolean nameTaken;
            if (changeSensitives.elementAt(i) == ivNameField)
            {
                // The name is trimmed before checks; an empty name aborts the whole command, even
                // if other fields changed too. The panel is readjusted to the current table
                // selection and null is returned instead of a command string.
                String nname = ivNameField.getText().trim();
                if (nname.length() == 0)
                {
                    Alert.showAlert(Babel.get("EMPTY_NOT_ALLOWED"), true);
                    adjustToSelectionChange(ivActTable);
                    return (null);
                }

                // Uniqueness is checked by exact, case-sensitive comparison against every rack of
                // the first group. That includes the rack being renamed, so saving a rack under
                // its own current name also counts as taken.
                Vector v = RackManager.cvInstance.getActualObjectVector(UserManager.getFirstGroup());
                nameTaken = false;
                for (Iterator iter = v.iterator(); iter.hasNext(); )
                {
                    Rack room = (Rack) iter.next();
                    if (room.getString("RCK_NAME", "").equals(nname))
                    { nameTaken = true; }
                }

                if (nameTaken)
                {
                    Alert.showAlert(Babel.get("RACKALREADYPRESENT"), true);
                    adjustToSelectionChange(ivActTable);
                    return (null);
                } else
                {
                    // Unlike the tag field, the name command goes to all passed objects rather
                    // than through getAffecteds.
                    makeCommand("RKNAME", Base64Manager.encodeBase64(nname), 1, msb, idObjects);
                }

            } else if (changeSensitives.elementAt(i) == ivHaltungsFormField)
            {
                makeCommand("RKHAFO", Base64Manager.encodeBase64(ivHaltungsFormField.getText()), 1, msb, ivHaltungsFormField.getAffecteds(idObjects));
            }
        }
        return (msb.toString());
    }

    // ************************************************************************

    public boolean doNew(boolean withExecution)
    {
        return doNewST(withExecution);
    }

    // ************************************************************************

    public static boolean doNewST(boolean withExecution)
    {
        // Permission: regular and TG-service clients may always create racks with CREATE_RACK; a
        // head of service only when the service group has at least one room; all other clients get
        // false.
        boolean res = false;

        if (Privileges.hasPrivilege("CREATE_RACK"))
        {
            if (MausoleumClient.isRegularOrTGService())
            { res = true; } else
            {
                if (MausoleumClient.isHeadOfService())
                {
                    Vector rooms = RoomManager.getActualObjects("service");
                    res =  !rooms.isEmpty();
                }
            }

            if (res && withExecution)
            {
                // A null description means the user cancelled. Otherwise it goes verbatim into the
                // command, so it must already be in the server's space-separated form.
                String srcString = NewRackRequester.getSRCNString(Inspector.getInspector(),
                        UserManager.getFirstGroup());

                if (srcString != null)
                {
                    // The chosen date is sent as epoch milliseconds; a null date cancels without
                    // sending.
                    Date myDate = CalendarRequester.getDate(Inspector.getInspector());

                    if (myDate != null)
                    {
                        if (MausoleumClient.isRegularOrTGService())
                        {
                            String group = UserManager.getFirstGroup();
                            RequestManager.sendCommandRequestAndGetAnswer("RKNSRCN " + srcString + " " + Long.toString(myDate.getTime()), group);
                            // When a group other than service creates a rack, service gets a
                            // notice naming the user, the group and a field decoded from the
                            // description (index 3, "?" as fallback).
                            if (!"service".equals(group))
                            {
                                String petzText = "<html><body>"+
                                                  "User <b>" + UserManager.getNameOfUser() + "</b>"+
                                                  " created a a new Rack (\"" +
                                                  ZeileAbstr.getStringB64(srcString, ' ', 3, "?") + "\")"+
                                                  " for group " + UserManager.getFirstGroup()+
                                                  "</body></html>";
                                PopeAlert.petze("New rack in regular group",
                                                petzText,
                                                "service",
                                                "PETZ_NEW_RACK_IN_NORMAL_GROUP");
                            }
                        }
                        else if (MausoleumClient.isHeadOfService())
                        {
                            // Rooms are sorted before the names are collected, so the index
                            // returned by the chooser points into the same order in the rooms
                            // vector.
                            Vector rooms = RoomManager.getActualObjects("service");
                            Collections.sort(rooms, IDObject.SORTER_BY_NAME);
                            Vector names = new Vector();
                            for (Iterator iter = rooms.iterator(); iter.hasNext(); )
                            {
                                Room room = (Room) iter.next();
                                names.add(room.getBrowseName());
                            }
                            int index = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(),
                                                                           Babel.get("SELECT_ROOM_FOR_NEW_RACK"),
                                                                           names);
                            // Any index outside the room list sends nothing, but the method still
                            // returns true.
                            if (index >= 0 && index < rooms.size())
                            {
                                Room selRoom = (Room) rooms.elementAt(index);
                                RequestManager.sendCommandRequestAndGetAnswer("RKNSRCN_ROOM " + srcString + " " +
                                                                              Long.toString(myDate.getTime()) +
                                                                              " " +
                                                                              selRoom.getID(),
                                                                              UserManager.getFirstGroup());
                            }

                            // Returns early so the head-of-service branch ends here; the result is
                            // the same res as at the end.
                            return (res);
                        }
                    }
                }
            }
        }
        return (res);
    }

    // ************************************************************************

    public boolean doRemove(boolean withExecution)
    {
        boolean res = false;

        // Only a single selected rack with the REMOVE_RACK privilege qualifies, and only if
        // isEmptyAlsoWithShareds reports it empty.
        if (Privileges.hasPrivilege("REMOVE_RACK") && ivSelObjects.size() == 1)
        {
            Rack rack = (Rack) ivSelObjects.firstElement();
            res = rack.isEmptyAlsoWithShareds();
            if (res && withExecution)
            {
                Date myDate = CalendarRequester.getDate(Inspector.getInspector());
                if (myDate != null)
                {
                    // The command is "RKR <id> <millis>"; rack 42 with a date of 1000 ms gives
                    // "RKR 42 1000".
                    String com = new StringBuffer("RKR ").append(Long.toString(rack.getID())).append(" ").append(
                            Long.toString(myDate.getTime())).toString();
                    RequestManager.sendCommandRequestAndGetAnswer(com, UserManager.getFirstGroup());
                }
            }
        }

        return (res);
    }

    // ************************************************************************
    // ************************************************************************

    static class RackAttributePanel extends AttributePane
    {
		private static final long serialVersionUID = 5067010713733060702L;

        final InspectorPanelRack owner;

        // ************************************************************************

        public RackAttributePanel(InspectorPanelRack rack)
        {
            super();
            owner = rack;

            // Unlike the owner-group pane, the table is added without a scroll pane and always
            // gets its full preferred height in layoutContainer.
            owner.ivSensitiveTable = new SensitiveTable(owner.ivChangeSensitives);
            add(owner.ivSensitiveTable);
        }

        // ************************************************************************

        public void layoutContainer(Container parent)
        {
            Dimension d = parent.getSize();
            int x = Inspector.INTER_BUT;
            int w = d.width - 2 * Inspector.INTER_BUT;
            int y = Inspector.INTER_BUT;
            int sh = owner.ivSensitiveTable.getPreferredSize().height;

            owner.ivSensitiveTable.setBounds(x,y,w,sh);
            y += sh + Inspector.RAND;
        }

        // ************************************************************************

        public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
        {
            super.adapt(idObjects, mice, changeSensitives);

            // No selection disables every sensitive in the owner's change-sensitive list.
            if ( (idObjects == null) || (idObjects.isEmpty()) )
            {
                disableAllSensitives(owner.ivChangeSensitives);
            }
            else if (idObjects.size() != 1)
            {
                // With several racks the name is never editable; the tag field needs NAME_RACK,
                // and a single rack shared with other groups is enough to lock it for the whole
                // selection.
                owner.ivNameField.setToNonApplicable();
                boolean shared = false;
                
                for (Iterator iterator = owner.ivSelObjects.iterator(); iterator.hasNext();)
                {
                    Rack rack = (Rack) iterator.next();
                    shared |= rack.isSharedWithOtherGroups();
                }
                
                owner.ivHaltungsFormField.setState(Privileges.hasPrivilege("NAME_RACK") && !shared);
            } 
            else
            {
                // With one rack both fields follow the same rule: NAME_RACK privilege and a rack
                // not shared with other groups.
                Rack rack = (Rack) owner.ivSelObjects.elementAt(0);
                owner.ivNameField.setState(Privileges.hasPrivilege("NAME_RACK") && !rack.isSharedWithOtherGroups());
                owner.ivHaltungsFormField.setState(Privileges.hasPrivilege("NAME_RACK") && !rack.isSharedWithOtherGroups());
            }
        }
    }

}

// ************************************************************************
