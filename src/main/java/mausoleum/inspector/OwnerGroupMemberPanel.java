/*
 * Shows the users of an owner group in a table, with buttons to add a member, remove selected
 * members and make a selected member primary, and turns those actions into text commands for the
 * inspector's command sender. adaptToVector is the entry point: it stores the displayed groups,
 * and when exactly one is given, determineMembers fills the member and candidate vectors that the
 * table and buttons read. Table selection changes call checkButs, which sets the remove and
 * primary buttons from the selection, a privilege and the group's first member ID. After a command
 * is sent, the enclosing InspectorPanel is asked to re-evaluate its selection.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.ObjectStoreClient;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

import mausoleum.gui.MGButton;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.WindowUtils;
import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.MausoleumTableSelectionListener;
import mausoleum.tables.models.MTUserInOwnerGroupInspector;
import mausoleum.ui.UIDef;

/**
 * Panel zum Anzeigen der Mitglieder einer Besitzergruppe.
 * @see MausoleumTable
 */
public class OwnerGroupMemberPanel extends JPanel
   implements LayoutManager, ActionListener, ObjectConsumer
{
   private static final long   serialVersionUID = 6987705981716935926L;
   private static final int    RAND             = UIDef.INNER_RAND;
   private static final int    BUT_HEIGHT       = UIDef.getScaled(20);

   /**
    * Each button's action command equals its Babel key, and actionPerformed dispatches on these
    * strings, so the two must stay in step.
    */
   private MGButton            ivAddButton      = MGButton.getInspectorActionButton(Babel.get("ADD_MEMBER"), "ADD_MEMBER");
   private MGButton            ivDelButton      = MGButton.getInspectorActionButton(Babel.get("REMOVE_MEMBER"), "REMOVE_MEMBER");
   private MGButton            ivPrimButton     = MGButton.getInspectorActionButton(Babel.get("SETPRIMARYUSER"), "SETPRIMARYUSER");

   /**
    * Holds the groups currently shown; it is refilled on every adaptToVector call and read by the
    * button logic and the command building.
    */
   private final Vector        ivOwnerGroups    = new Vector();

   /**
    * Tabelle mit den Mitgliedern.
    */
   private MausoleumTable      ivMembersTable   = new MausoleumTable(new MTUserInOwnerGroupInspector(), true);

   /**
    * Holds the users resolved from the group's member IDs and is handed to the table model; it is
    * cleared and refilled in place.
    */
   private final Vector        ivAktMembers        = new Vector();
   /**
    * Holds users of the common group that hold CAN_OWN and are not yet members; while it is empty
    * the add button stays disabled.
    */
   private final Vector        ivPotentialMembers = new Vector();


   

   /** Standard-Konstruktor */
   public OwnerGroupMemberPanel() 
   {
      setOpaque(false);
      // Installed as this panel's layout: the table on top and one row of three buttons below it.
      setLayout(new SimpleLayoutManager()
         {
            /** Ordnet alle Elemente neu an */
            public void layoutContainer(Container parent)
            {
               Dimension d					 = parent.getSize();
               int innerheight			 = d.height;
               int innerwidth				 = d.width;

               // Tabelle
               int oheight					 = innerheight - OwnerGroupMemberPanel.BUT_HEIGHT - OwnerGroupMemberPanel.RAND;
               int y							 = 0;
               // The table takes the full width and all the height except one button row plus one
               // margin.
               ivMembersTable.ivScrollPane.setBounds(0, y, innerwidth, oheight);
               y += oheight + OwnerGroupMemberPanel.RAND;

               // Buttons
               final int anzButs		 = 3;
               // For instance, with a width of 300 and a margin of 5, lbw = (300 - 2*5) / 3 = 96
               // and rbw = 300 - 2*(5 + 96) = 98, so the last button absorbs the rounding
               // remainder.
               int lbw					 = (innerwidth - (anzButs-1) * OwnerGroupMemberPanel.RAND) / anzButs;
               int rbw					 = innerwidth - (anzButs-1) * (OwnerGroupMemberPanel.RAND + lbw);
               int x						 = 0;
               ivAddButton.setBounds(x, y, lbw, OwnerGroupMemberPanel.BUT_HEIGHT);
               x += lbw + OwnerGroupMemberPanel.RAND;
               ivDelButton.setBounds(x, y, lbw, OwnerGroupMemberPanel.BUT_HEIGHT);
               x += lbw + OwnerGroupMemberPanel.RAND;
               ivPrimButton.setBounds(x, y, rbw, OwnerGroupMemberPanel.BUT_HEIGHT);
            } // layoutContainer
         });
      // Any selection change re-evaluates the remove and primary buttons.
      ivMembersTable.ivModel.addSelectionListener(new MausoleumTableSelectionListener()
         {
            public void selectionChanged(MausoleumTableModel mt)
            {
               checkButs();
            }
         });

      // alles dazu
      add(ivMembersTable.ivScrollPane);
      add(ivAddButton);
      add(ivDelButton);
      add(ivPrimButton);

      // Listener
      ivAddButton.addActionListener(this);
      ivDelButton.addActionListener(this);
      ivPrimButton.addActionListener(this);

      // All buttons start disabled until adaptToVector supplies exactly one group.
      ivAddButton.setEnabled(false);
      ivDelButton.setEnabled(false);
      ivPrimButton.setEnabled(false);

      // Registers with the object store as a consumer; the ObjectConsumer callbacks below ignore
      // every notification, so the table changes only through adaptToVector and the refresh after
      // a command.
      ObjectStoreClient.addConsumer(this, 1);
   } // OwnerGroupMemberPanel




   /**
    * Uebernimmt den Inhalt des Vectors als Inhalt der Tabelle.
    * @param v kann auch null sein!
    */
   public void adaptToVector(Vector v)
   {
      // A null vector leaves the group list empty, which clears both member vectors and disables
      // the table and the add button.
      ivOwnerGroups.clear();
      if (v != null)
         ivOwnerGroups.addAll(v);

      // Members are worked out only for a single group; with several groups or none, the table is
      // shown empty.
      if (ivOwnerGroups.size() == 1)
         determineMembers();
      else
      {
         ivAktMembers.clear();
         ivPotentialMembers.clear();
      }
      ivMembersTable.ivModel.setTable(ivAktMembers);

      ivMembersTable.setEnabled(ivOwnerGroups.size() == 1);
      // Add needs both a single group and at least one candidate.
      ivAddButton.setEnabled(!ivPotentialMembers.isEmpty() && ivOwnerGroups.size() == 1);
      checkButs();
   } // adaptToVector


      

   /**
    * Schaltet Entfernen- und Primaer-Button je nach Auswahl frei.
    */
   private void checkButs()
   {
      boolean delEnabled = false;
      boolean setPrimEnabled = false;

      Vector v = ivMembersTable.ivModel.getSelectedObjects();
      if (v != null && !v.isEmpty())
      {
         // Any removal needs the OWG_CH_USERS privilege; without it both buttons stay off even
         // when users are selected.
         delEnabled = Privileges.hasPrivilege("OWG_CH_USERS");

         // Primaeren Besitzer kann man nur auf einen anderen User setzen,
         // wenn man genau 1 Mitglied ausgewaehlt hat und nur 1 Besitzergruppe
         // anzeigt.
         if (delEnabled && v.size() == 1 && ivOwnerGroups.size() == 1)
         {
            // Ok, es ist genau ein User ausgewaehlt. Ist er schon
            // der primaere Benutzer?
            User user = (User) v.elementAt(0);
            IDObjectGroup iog = (IDObjectGroup) ivOwnerGroups.elementAt(0);
            long[] obgMemberIDs = (long[]) iog.get("IOG_IDS");
            // The first entry of IOG_IDS is treated as the primary owner, so the button is offered
            // only when the selected user is not already first. For example, with IDs {7, 12},
            // selecting user 12 enables it and selecting 7 does not. A missing or empty array
            // keeps it off.
            setPrimEnabled = (obgMemberIDs != null && obgMemberIDs.length > 0 && obgMemberIDs[0] != user.getID());
         }
      }

      ivDelButton.setEnabled(delEnabled);
      ivPrimButton.setEnabled(setPrimEnabled);
   } // checkButs



      

   /**
    * Bestimmt aktuelle und potentielle Mitglieder.
    */
   private void determineMembers()
   {
      // Stays -1 when no group yields an ID array; otherwise it ends as the first ID of the last
      // group that has one.
      long primID = -1;

      // ivAktMembers und ivPotentialMembers fuellen
      HashSet memberHS = new HashSet();

      // A set merges users who appear in several groups, so ivAktMembers takes its order from the
      // HashSet, not from IOG_IDS.
      for (Iterator iter = ivOwnerGroups.iterator(); iter.hasNext();)
      {
         final IDObjectGroup iog = (IDObjectGroup) iter.next();
         String group = iog.getGroup();
         // Groups without a group string are skipped, because the user lookup needs it.
         if (group != null)
         {
            long[] obgMemberIDs = (long[]) iog.get("IOG_IDS");
            if (obgMemberIDs != null)
            {
               for (int i = 0; i < obgMemberIDs.length; i++)
               {
                  if (i == 0)
                     primID = obgMemberIDs[i];

                  // IDs that do not resolve to a User in that group are dropped from the table.
                  User user = (User) UserManager.cvInstance.getObject(new Long(obgMemberIDs[i]), group);
                  if (user != null)
                     memberHS.add(user);
               }
            }
         }
      }
      ivAktMembers.clear();
      ivAktMembers.addAll(memberHS);
      ((MTUserInOwnerGroupInspector)ivMembersTable.ivModel).setPrimaerID(primID);

      ivPotentialMembers.clear();
      // Candidates are drawn only from the group that all displayed owner groups share; if they
      // share none, the candidate list stays empty.
      String group = IDObject.commonGroup(ivOwnerGroups);
      if (group != null)
      {
         Vector auv = UserManager.getActualObjects(group);
         for (Iterator iter = auv.iterator(); iter.hasNext();)
         {
            User user = (User) iter.next();
            // A candidate must hold CAN_OWN and must not be a member already.
            if (Privileges.hasPrivilege(user, "CAN_OWN") && !memberHS.contains(user))
            {
               ivPotentialMembers.add(user);
            }
         } // for
      }
   } // determineMembers




   /**
    * Fuehrt Hinzufuegen, Entfernen und Primaer-Setzen aus.
    */
   public void actionPerformed(ActionEvent e)
   {
      // Each action appends lines of the form command, group ID, the fixed value 6 and user ID,
      // separated by spaces, and the whole batch is sent at once below.
      StringBuffer msb = new StringBuffer();
      String group = IDObject.commonGroup(ivOwnerGroups);
      String comm = e.getActionCommand();
      if (comm.equals("ADD_MEMBER"))
      {	// Mitglied hinzufuegen
         // Requires at least one group and a group they all share.
         if (ivOwnerGroups != null && !ivOwnerGroups.isEmpty() && group != null)
         {
            // Recomputed here so that the choice list reflects current membership rather than the
            // state from the last adaptToVector.
            determineMembers();
            if (!ivPotentialMembers.isEmpty())
            {
               Vector namen = new Vector();
               for (Iterator iter = ivPotentialMembers.iterator(); iter.hasNext();)
               {
                  final User user = (User) iter.next();
                  namen.add(user.getName());
               }
               // The names are built in the same order as ivPotentialMembers, so the returned
               // index picks the matching user; -1 means no choice was made.
               int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(), Babel.get("SELECT_MEMBER"), namen);
               if (ind != -1)
               {
                  User newMember = (User) ivPotentialMembers.elementAt(ind);
                  long userID = newMember.getID();
                  for (Iterator iter = ivOwnerGroups.iterator(); iter.hasNext();)
                  {
                     IDObjectGroup iog = (IDObjectGroup) iter.next();
                     boolean isInOwnerGroup = false;
                     long[] memberIDs = (long[]) iog.get("IOG_IDS");
                     if (memberIDs != null)
                     {
                        for (int i = 0; i < memberIDs.length; i++)
                        {
                           if (userID == memberIDs[i])
                              isInOwnerGroup = true;
                        }
                     }
                     // With several groups, only the groups that lack the user get an IOGADDID
                     // line. For example, adding user 12 to group A {7} and group B {7, 12} yields
                     // a line for A only.
                     if (!isInOwnerGroup)
                     {
                        msb.append("IOGADDID").append(" ");
                        msb.append(iog.getID()).append(" ");
                        msb.append(6).append(" ");
                        msb.append(userID).append("\n");
                     }
                  } // for
               }	// if ind != -1
            }
         }
      }
      else if (comm.equals("REMOVE_MEMBER"))
      {	// Mitglied entfernen
         if (ivOwnerGroups != null && !ivOwnerGroups.isEmpty() && group != null)
         {
            // Each selected user is checked against each group, producing one IOGREMID line per
            // actual membership; pairs where the user is not in that group are left out.
            Vector selectedUsers = ivMembersTable.getSelectedObjects();
            if (!selectedUsers.isEmpty())
            {
               for (Iterator iter = ivOwnerGroups.iterator(); iter.hasNext();)
               {
                  IDObjectGroup iog = (IDObjectGroup) iter.next();
                  long groupID = iog.getID();
                  long[] memberIDs = (long[]) iog.get("IOG_IDS");
                  for (Iterator iterator = selectedUsers.iterator(); iterator.hasNext();)
                  {
                     User user = (User) iterator.next();
                     long userID = user.getID();
                     boolean isMember = false;
                     if (memberIDs != null)
                     {
                        for (int i = 0; i < memberIDs.length; i++)
                        {
                           if (memberIDs[i] == userID)
                              isMember = true;
                        }
                     }
                     if (isMember)
                     {
                        msb.append("IOGREMID").append(" ");
                        msb.append(groupID).append(" ");
                        msb.append(6).append(" ");
                        msb.append(userID).append("\n");
                     }
                  } // for (Iterator iterator
               } // for (Iterator iter
            }
         }
      }
      else if ("SETPRIMARYUSER".equals(comm) && ivOwnerGroups != null && ivOwnerGroups.size() == 1 && group != null)
      {
         // hier muss man aus 1 ObjectGroup kommen und genau 1 User ausgewaehlt haben.
         Vector selectedUsers = ivMembersTable.getSelectedObjects();
         // Only a single selected user can become primary; any other selection size sends nothing.
         if (selectedUsers.size() == 1)
         {
            User user = (User) selectedUsers.elementAt(0);
            IDObjectGroup iog = (IDObjectGroup) ivOwnerGroups.elementAt(0);
            msb.append("IOGSETPRIMOWN").append(" ");
            msb.append(iog.getID()).append(" ");
            msb.append(6).append(" ");
            msb.append(user.getID()).append("\n");
         }
      }
      // When no line was built, for example after a cancelled choice, nothing is sent and no
      // refresh happens.
      if (msb.length() != 0)
      {
         // The batch is sent for the common group, which every branch requires to be non-null
         // before it appends a line.
         InspectorCommandSender.executeCommand(msb.toString().toString(), group);

         // jetzt Mitglied neu bestimmen und Tabelle neu fuellen
         InspectorPanel ip = (InspectorPanel)WindowUtils.getParent(this, InspectorPanel.class);
         // The refresh goes through the enclosing InspectorPanel; outside such a panel the table
         // keeps its old content.
         if (ip != null)
            ip.adjustToSelectionChange(ip.ivActTable);
      }
   } // actionPerformed




   
   // unwichtige Layoutmethoden
   /** no-op */
   public void addLayoutComponent(String name, Component comp) { /* no-op */ }
   /** no-op */
   public void removeLayoutComponent(Component comp) { /* no-op */ }
   /** Liefert bevorzugte Groesse */
   public Dimension preferredLayoutSize(Container parent)     { return new Dimension(300, 500); }
   /** Liefert minimale Groesse */
   public Dimension minimumLayoutSize(Container parent)       { return new Dimension(150, 300); }

   /** Ordnet alle Elemente neu an */
   public void layoutContainer(Container parent)
   {
      Dimension d					 = parent.getSize();
      int innerheight			 = d.height;
      int innerwidth				 = d.width;

      // Tabelle
      int oheight					 = innerheight - OwnerGroupMemberPanel.BUT_HEIGHT - OwnerGroupMemberPanel.RAND;
      int y							 = 0;
      ivMembersTable.ivScrollPane.setBounds(0, y, innerwidth, oheight);
      y += oheight + OwnerGroupMemberPanel.RAND;

      // Buttons
      final int anzButs		 = 2;
      int lbw					 = (innerwidth - (anzButs-1) * OwnerGroupMemberPanel.RAND) / anzButs;
      int rbw					 = innerwidth - (anzButs-1) * (OwnerGroupMemberPanel.RAND + lbw);
      int x						 = 0;
      ivAddButton.setBounds(x, y, lbw, OwnerGroupMemberPanel.BUT_HEIGHT);
      x += lbw + OwnerGroupMemberPanel.RAND;
      ivDelButton.setBounds(x, y, rbw, OwnerGroupMemberPanel.BUT_HEIGHT);
   } // layoutContainer




   // interface ObjectConsumer
   public void handleNewObject(IDObject newOne) { /* no-op */}
   public void handleNewObjects(Vector objsToConsume) { /* no-op */ }
   public void objectLeftServiceRoom(int objType, String group, HashSet objIDs) { /* no-op */ }
   
} // class OwnerGroupMemberPanel
