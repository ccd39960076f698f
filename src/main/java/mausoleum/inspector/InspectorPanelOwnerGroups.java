/*
 * Shows and edits owner groups in the inspector: the constructor creates the name, colour and
 * description sensitives before building the tabs, and adds mouse and cage tabs only for regular
 * clients. The nested attribute pane lays out the sensitive table, the member list and the
 * description. On each selection change it sets which fields are editable from the selection size
 * and the user's privileges. getSetCommand turns each changed sensitive into one IOGCH command in
 * a shared buffer. doNew and doRemove double as permission checks and, when asked to execute, send
 * IOGNEW or go through removeImportantObject.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import mausoleum.gui.BorderPanel;
import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.inspector.panels.AttributePane;
import mausoleum.inspector.sensitives.CSColor;
import mausoleum.inspector.sensitives.CSTextArea;
import mausoleum.inspector.sensitives.CSTextField;
import mausoleum.inspector.sensitives.CSTextFieldName;
import mausoleum.inspector.util.ActionBundleSimple;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.MouseManager;
import mausoleum.requester.TextRequester;
import mausoleum.tables.models.MTMouseMikroOwnergroup;

//************************************************************************
public class InspectorPanelOwnerGroups extends InspectorPanel
{
	private static final long serialVersionUID = 145684313L;

    // *** STATIC ***

    private static final int MEMBERS_HEIGHT=240;

    // *** INSTANCE ***

    public CSTextField ivNameField = null;
    private CSTextArea ivCommentField = null;
    public CSColor ivColorButton = null;
    /**
     * One member panel per inspector: the attribute pane places it, adapt fills it with the
     * selected groups, and passiviereFelder and disableFields empty it by passing null.
     */
    private OwnerGroupMemberPanel ivMemberPanel = new OwnerGroupMemberPanel();

    //------------------------------------------

    public InspectorPanelOwnerGroups()
    {
        super(20, "OWNER_GROUPS");

        // These sensitives must exist before the attributes tab is built, because that pane's
        // constructor wraps ivCommentField and ivMemberPanel into its layout.
        ivNameField = new CSTextFieldName(this);
        ivColorButton = new CSColor(this,"IOG_COL");
        ivCommentField = new CSTextArea(this,"IOG_COM");

        addTab(Babel.get("ATTRIBUTES"), new OwnerGroupAttributePanel(this));

        // Mouse and cage tabs only make sense for regular clients; other clients get just
        // attributes and documents.
        if (MausoleumClient.isRegular())
        {
            addMouseTab(Babel.get("MICEOFOWNERGROUP"), new MTMouseMikroOwnergroup());
            addCageTab(Babel.get("CAGESOFOWNERGROUP"),null);
        }

        addDocumentsTab("OWG_ADD_DOC","OWG_REM_DOC","OWG_GET_DOC");
    }

    //------------------------------------------

    public ActionBundleSimple createActionBundle()
    { return(null); }

    //------------------------------------------

    public boolean isSetAllowed()
    {
        // Setting values needs a regular client and at least one selected group; an empty
        // selection always gives false.
        if ((MausoleumClient.isRegular()) && (!ivSelObjects.isEmpty())) return(true);
        return(false);
    }

    //------------------------------------------

    public boolean doNew(boolean withExecution)
    {
        // The same check answers the probe call (withExecution false) and the real one, so the
        // returned flag reports permission only, not whether a group was created.
        boolean res=(MausoleumClient.isRegular() && Privileges.hasPrivilege("CREATE_OWNER_GROUP"));
        if (res && withExecution)
        {
            String ns = TextRequester.displayTextRequester(Inspector.getInspector(),
                                                           Babel.get("NEW_OWNER_GROUP"));
            // A null answer means the request was cancelled, and nothing is sent.
            if (ns!=null)
            {
                // The name is Base64 encoded so spaces in it cannot split the space-separated
                // command; for a name "A B" the command is "IOGNEW " + its Base64 form + " 1".
                String com = new StringBuffer("IOGNEW ").append(Base64Manager.encodeBase64(ns)).append(" ").append(1).toString();
                InspectorCommandSender.executeCommand(com,UserManager.getFirstGroup());
            }
        }
        return(res);
    }
    
    //------------------------------------------
    
    public boolean doRemove(boolean withExecution)
    {
        boolean res=false;
        
        // Removal needs a regular client, the delete privilege and a non-empty selection; then
        // every selected group must have a null or empty IOG_IDS array.
        if (MausoleumClient.isRegular() && Privileges.hasPrivilege("DELETE_OWNER_GROUP") && !ivSelObjects.isEmpty())
        {
            // Wenn keinerlei Elemente mehr aktiv sind, darf entfernt werden!
            res=true;
            for(Iterator iter = ivSelObjects.iterator();iter.hasNext();)
            {
                IDObjectGroup iog = (IDObjectGroup)iter.next();
                long[] ids = (long[])iog.get("IOG_IDS");
                if ((ids!=null) && (ids.length!=0))
                {
                    // One group that still has members blocks removal of the whole selection, so
                    // the scan can stop here.
                    res=false; break;
                }
            }

            // removeImportantObject runs only after all checks passed and only on a real
            // execution, not on a probe.
            if (res && withExecution)
            {
                removeImportantObject("DELETE_OWNER_GROUP",
                                      "IOGRM",
                                      "ALERT_MISSING_OBJECT",
                                      "ALERT_INSUFFICIENT_PRIVILEGES",
                                      "ALERT_REALLY_REMOVE");
            }
        }
        return(res);
    }

   //------------------------------------------

   public void passiviereFelder()
   {
        ivNameField.setToPassive();
        ivCommentField.setToPassive();
        ivColorButton.setToPassive();
        ivMemberPanel.adaptToVector(null);
   }

   //------------------------------------------

   public void disableFields()
   {
        ivNameField.setToNonApplicable();
        ivCommentField.setToNonApplicable();
        ivColorButton.setToNonApplicable();
        ivMemberPanel.adaptToVector(null);
   }

   //------------------------------------------

   public String getSetCommand(Vector changeSensitives, Vector idObjects)
   {
        int i;
        StringBuffer msb = new StringBuffer();
        
        // Sensitives are matched by identity; any changed sensitive that is not one of the three
        // fields adds nothing, and with no matches the result is an empty string.
        for(i=0;i<changeSensitives.size();i++)
        {
            if (changeSensitives.elementAt(i)==ivNameField)
            { makeCommand("IOGCHNAME",Base64Manager.encodeBase64(ivNameField.getText()), 1, msb, ivNameField.getAffecteds(idObjects)); }
            else if (changeSensitives.elementAt(i)==ivCommentField)
            { makeCommand("IOGCHCOMMENT",Base64Manager.encodeBase64(ivCommentField.getText()), 1, msb, ivCommentField.getAffecteds(idObjects)); }
            else if (changeSensitives.elementAt(i)==ivColorButton)
            { makeCommand("IOGCHCOLOR",ivColorButton.getCommandValue(), 1, msb, ivColorButton.getAffecteds(idObjects)); }
        }
        return(msb.toString());
   }

   //------------------------------------------

    public Vector getMatchingMice()
    {
        // Mice are looked up through their MOS_OWNERGROUPS attribute for all selected groups at
        // once.
        return(MouseManager.getActualMiceOfUsersOrUserGroups(ivSelObjects,"MOS_OWNERGROUPS") );
    }

    //------------------------------------------

    // *****************************************************************************
    static class OwnerGroupAttributePanel extends AttributePane
    {
        private static final long serialVersionUID = 5067010713733060702L;

        // **
        // STATICS
        // **

        private final static int MIN_COM_HEIGHT=60;
        private final static int MIN_MEMBERS_HEIGHT=120;

        // **
        // INSTANCE
        // **

        final InspectorPanelOwnerGroups owner;
        private BorderPanel ivAP_Comment=null;
        private BorderPanel ivAP_Members=null;
        private JScrollPane ivSensitivePane;

        //----------------------------------------------------------------

        public OwnerGroupAttributePanel(InspectorPanelOwnerGroups groups)
        {
            super();
            owner=groups;

            ivAP_Comment=null;
            ivAP_Members=null;
            ivAP_Members=null;

            // The table is stored on the outer panel, so layout, adapt and disableAllSensitives
            // all work on the same instance built over the owner's change-sensitive list.
            owner.ivSensitiveTable = new SensitiveTable(owner.ivChangeSensitives);
            ivSensitivePane = new JScrollPane(owner.ivSensitiveTable);

            // Components are added as table, members, description; layoutContainer stacks them top
            // to bottom in that same order.
            add(ivSensitivePane);

            ivAP_Members = new BorderPanel(owner.ivMemberPanel,Babel.get("MEMBERS"));
            add(ivAP_Members);

            JPanel mp = new JPanel(new BorderLayout());
            mp.setOpaque(false);
            mp.add(new JScrollPane(owner.ivCommentField),"Center");
            ivAP_Comment = new BorderPanel(mp,Babel.get("DESCRIPTION"));
            add(ivAP_Comment);
        }

        //----------------------------------------------------------------

        public void layoutContainer(Container parent)
        {
            Dimension d = parent.getSize();
            int x = Inspector.INTER_BUT;
            int w = d.width-2*Inspector.INTER_BUT;
            int y = Inspector.INTER_BUT;
            // Falls back to 5 pixels of padding when the scroll pane reports no insets.
            int extra=5;
            if (ivSensitivePane!=null)
            {
                Insets insets = ivSensitivePane.getInsets();
                if (insets!=null)
                { extra=insets.top+insets.bottom; }
            }
            int sh = owner.ivSensitiveTable.getPreferredSize().height + extra;

            int membersHeight=MEMBERS_HEIGHT;
            // The description gets whatever height is left after the margins, the table and 240
            // for members. If 280 are left, the description would get 40, below 60, so it is set
            // to 60 and members drop to 220. Only if members fall below 120 are they fixed at 120.
            int commentHeight = d.height - 2*Inspector.INTER_BUT - 2*Inspector.RAND - sh - membersHeight;
            if (commentHeight<MIN_COM_HEIGHT)
            {
                commentHeight=MIN_COM_HEIGHT;
                membersHeight = d.height - 2*Inspector.INTER_BUT - 2*Inspector.RAND - sh - commentHeight;
                if (membersHeight<MIN_MEMBERS_HEIGHT)
                {
                    membersHeight = MIN_MEMBERS_HEIGHT;
                    // With both lower panels at their minimum, the table takes the shortfall; this
                    // height is not clamped and can get very small on a short panel.
                    sh = d.height - 2*Inspector.INTER_BUT - 2*Inspector.RAND - membersHeight - commentHeight;
                }
            }

            ivSensitivePane.setBounds(x,y,w,sh);
            y+=sh+Inspector.RAND;

            ivAP_Members.setBounds(x,y,w,membersHeight);
            y+=membersHeight+Inspector.RAND;

            ivAP_Comment.setBounds(x,y,w,commentHeight);
       }

       //----------------------------------------------------------------

       public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
       {
            super.adapt(idObjects,mice,changeSensitives);

            // The member panel follows the selection on every adapt, including multi-selections,
            // before the field states are decided.
            owner.ivMemberPanel.adaptToVector(owner.ivSelObjects);

            if ( (idObjects!=null) && (!idObjects.isEmpty()) )
            {
                // With exactly one group, each field is editable only if the group is alive and
                // visible and the user has that field's privilege.
                if (idObjects.size()==1)
                {
                    IDObjectGroup iog = (IDObjectGroup)owner.ivSelObjects.elementAt(0);
                    boolean active = iog.isAliveAndVisible();
                    owner.ivNameField.setState(active && Privileges.hasPrivilege("OWG_CH_NAME"));
                    owner.ivCommentField.setState(active && Privileges.hasPrivilege("OWG_CH_DESCRIPRION"));
                    owner.ivColorButton.setState(active && Privileges.hasPrivilege("OWG_CH_COLOR"));
                }
                else
                {
                    // Several selected groups lock all fields; an empty selection keeps whatever
                    // state super.adapt left.
                    disableAllSensitives(owner.ivChangeSensitives);
                }
            }
        }
    }
}

//************************************************************************
