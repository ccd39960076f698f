/*
 * Moves whole cages and their current mice from the selection's common group into another group,
 * as an import for the target group paired with a removal for the source group. checkAction first
 * gates on a non-empty selection, the caretaker role, a privilege, top-level living cages and one
 * shared rack, then offers the groups usable in that rack's service room. With execution it asks
 * for target group and date, checks that each positioned cage's rack exists in the target group by
 * service ID, gets a confirmation, then builds and sends commands cage by cage. After all cages, a
 * summary mail goes out; the static helpers share no state.
 */
package mausoleum.inspector.actions.cage;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.cage.Cage;
import mausoleum.inspector.actions.mouse.MAExport;
import mausoleum.mail.Mail;
import mausoleum.main.MausoleumClient;
import mausoleum.rack.Rack;
import mausoleum.rack.RackManager;
import mausoleum.rack.RackPos;
import mausoleum.reports.TrafficReport;
import mausoleum.requester.mouse.MouseGroupTransferRequester;
import mausoleum.requester.pope.PopeAlert;

/**
 * Transfers cages with their mice to another group
 */
public class CAGroupTransfer
    extends CageAction {

  /**
   * Short-circuits in order locus, line, strain, passing the type codes 14, 7 and 8 to the
   * single-set check, so a missing locus skips the line and strain lookups.
   */
  private static boolean checkPresenceOfObjects(HashSet locusIDs,
                                                HashSet lineIDs,
                                                HashSet strainIDs,
                                                String commonGroup) {
    if (checkPresenceOfObjects(locusIDs, 14, commonGroup) &&
        checkPresenceOfObjects(lineIDs, 7, commonGroup) &&
        checkPresenceOfObjects(strainIDs, 8, commonGroup)) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * A null or empty set counts as present; otherwise every ID must be found dead or alive in
   * commonGroup, and the first miss returns false.
   */
  private static boolean checkPresenceOfObjects(HashSet ids, int type,
                                                String commonGroup) {
    if (ids != null) {
      Iterator iterator = ids.iterator();
      while (iterator.hasNext()) {
        Long id = (Long) iterator.next();
        if (ObjectStore.getObjectDeadOrAlive(type, id.longValue(),
                                                   commonGroup, null, false) == null) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * This returns true only and only if all cages are in the same rack
   * @param cages Vector the cages
   * @return boolean returns true in case of a unique rack of all cages
   */
  private static boolean checkCommonRack(Vector cages, Rack[] target) {
      // Precondition: cages is non-empty, or firstElement throws; checkAction only calls this
      // after its isEmpty test. target is an out parameter whose slot 0 receives the first cage's
      // rack, possibly null.
      Cage cage = (Cage) cages.firstElement();
      target[0] = cage.getRack();
      if (cages.size() > 1) {
          for (int i = 1; i < cages.size(); i++) {
              cage = (Cage) cages.elementAt(i);
              // A null first rack requires every other cage to be unracked too; e.g. racks null,
              // null, R fails on the third cage, and racks A, A, null fails on the third cage
              // through equals.
              if (target[0] == null) {
                  if (cage.getRack() != null) {
                      return false;
                  }
              }
              else {
                  if (!target[0].equals(cage.getRack())) {
                      return false;
                  }
              }
          }
          return true;
      }
      else {
          return true;
      }
  }

  public String getBabel() {
    return "TRANSFER_TO_GROUP";
  }

  /**
   * Checks weather the action can be performed on the actual selection.
   * If yes, it executes it, if wanted.
   * @param idObjects Vector
   * @param withExecution boolean
   * @param commonGroup String
   * @return boolean
   */
  public boolean checkAction(Vector idObjects, boolean withExecution,
                             String commonGroup, boolean touchable) {
    // check privileges
    boolean res = false;
    // One-element array so checkCommonRack can hand back the shared rack, which chooses the
    // offered groups below.
    Rack[] commonRack = new Rack[1];
    // The order of these tests matters: the isEmpty test must precede checkCommonRack, and
    // checkCommonRack must run last so commonRack is filled before the group lookup.
    if (idObjects != null && !idObjects.isEmpty() &&
        touchable && commonGroup != null &&
        MausoleumClient.isServiceCaretaker() && Privileges.hasPrivilege(
        "CAG_GROUP_TRANSFER") && checkCagesForExport1(idObjects) &&
        checkCommonRack(idObjects, commonRack)) {
      // At least 1 cage is in selection => we can execute it
      Vector groups = UserManager.getGroupNamesWithoutServiceInServiceRoom(
          commonGroup, commonRack[0]);
      // With no group available in the rack's service room the action stays inactive, so the
      // check-only call returns false.
      if (!groups.isEmpty()) {
        res = true;
        if (withExecution) {
          // Totals summed over all cages, used only for the summary mail text.
          int anzCages = 0;
          int anzMice = 0;
          int anzLines = 0;
          int anzLoci = 0;
          int anzStrains = 0;
          MouseGroupTransferRequester mtr = new MouseGroupTransferRequester(
              mausoleum.inspector.Inspector.
              getInspector(), null, MyDate.getMyDate(System.currentTimeMillis()),
              groups);
          mtr.setVisible(true);
          // If mtr.ivWarOK is not set, nothing is sent and control falls through to return true
          // below.
          if (mtr.ivWarOK) {
            // Transferring into the same group is refused without any message.
            if (mtr.getTargetGroup().equals(commonGroup)) {
              return false;
            }
            else if (! checkCagesForExport2(idObjects, mtr.getTargetGroup())) {
                Alert.showAlert(
                                          Babel.get("RACK NOT_ACCESSIBLE_FOR_TARGET_GROUP"),
                                          true);
                return false;
            }
            else {
              // If the confirmation is declined, or the current user is null, nothing is sent and
              // the method returns true below.
              boolean clear = PopeAlert.getAnswer(Babel.get(
                  "TRANSFER_MIT_PETZE"));
              if (clear) {
                String targetGroup = mtr.getTargetGroup();
                Date datum = mtr.getDate();
                User aktUser = UserManager.getUser();
                if (aktUser != null) {
                  Iterator iter = idObjects.iterator();
                  while (iter.hasNext()) {
                    anzCages++;
                    Cage cage = (Cage) iter.next();
                    Vector mice = cage.getActualMice();
                    // Cages without current mice are counted as cages but produce no commands.
                    if (mice != null && !mice.isEmpty()) {
                      anzMice += mice.size();
                      HashSet locusIDs = new HashSet();
                      HashSet lineIDs = new HashSet();
                      HashSet strainIDs = new HashSet();
                      mausoleum.helper.ExportHelper.collectObjectIDs(mice,
                          locusIDs, lineIDs, strainIDs, commonGroup);
                      anzLines += lineIDs.size();
                      anzLoci += locusIDs.size();
                      anzStrains += strainIDs.size();
                      // A failed presence check aborts with an alert, but commands already sent
                      // for earlier cages in the loop stay sent.
                      if (checkPresenceOfObjects(locusIDs, lineIDs,
                                                 strainIDs, commonGroup)) {
                        // Create the import command for the target group
                        String attachment = mausoleum.helper.ExportHelper.
                            createExportContent(mice, locusIDs, lineIDs,
                                                strainIDs, commonGroup, true);
                        // The error is logged with MAExport as its source class.
                        if (attachment == null) {
                          Log.error("Attachment missing", null,
                                    MAExport.class);
                          mausoleum.alert.Alert.showAlert(Babel.get(
                              "ALERTREQUESTFAILED"), true);
                          return false;
                        }
                        // Command starts as the keyword, the attachment and the cage ID; location
                        // fields, source group and owner ID follow.
                        String importCommand = new StringBuffer(
                            "MAI_IMPORT_WITH_ROOM_OR_RACKPOS").append(" ").
                            append(attachment).append(" ").append(cage.getID()).
                            append(" ").
                            toString();
                        long targetRoomID = mausoleum.room.RoomManager.
                            getGROUPRoomIDForServiceRoom(targetGroup);
                        // With no room ID (-1) for the target group, this cage gets no commands
                        // and the loop moves on.
                        if (targetRoomID != -1) {
                          RackPos rp = (RackPos) cage.get("CAG_POS");
                          // An unpositioned cage sends the room ID then four zeros; a positioned
                          // cage sends room 0 then rack ID, side, column and row, e.g. rack 12,
                          // side 1, column 3, row 2 gives "0 12 1 3 2 ".
                          if (rp == null) {
                            importCommand = new StringBuffer(importCommand).
                                append(targetRoomID).append(" ").
                                append("0").
                                append(" ").
                                append("0").append(" ").append("0").append(" ").
                                append("0").append(
                                " ").toString();
                          }
                          else {
                            importCommand = new StringBuffer(importCommand).
                                append( (long) 0).append(" ").
                                append(rp.ivRackID).append(" ").append(rp.ivSide).
                                append(" ").
                                append(rp.ivColumn).append(" ").append(rp.ivRow).
                                append(
                                " ").toString();
                          }
                          // The source group and then mtr.getOwnerID(-1) close the import
                          // arguments.
                          importCommand = new StringBuffer(importCommand).
                              append(commonGroup).toString();
                          importCommand = new StringBuffer(importCommand).
                              append(" ").append(mtr.getOwnerID(-1)).toString();
                          // traffic report
                          StringBuffer msb = new StringBuffer(importCommand);
                          // Traffic info is appended after the owner ID, so it must come last in
                          // the import command.
                          TrafficReport.appendTrafficInfoClientSide(null, -1,
                              "TRD_CAGE_GROUP_TRANSFER", msb);
                          // Next comes the removal for the source group, built from the same mice,
                          // the requester's date, the code 9 and the Base64 of "MGN:" plus the
                          // target group; both commands are sent in one call, paired with the
                          // target and source groups respectively.
                          importCommand = msb.toString();
                          // Create the remove command for the supplying group
                          String exportCommannd =
                              mausoleum.helper.ExportHelper.
                              getRemoveMiceCommand(mice, datum.
                                                   getTime(),
                                                   9, null,
                                                   Base64Manager.
                                                   encodeBase64(new StringBuffer(
                              "MGN:").append(targetGroup).toString()),
                                                   "TRD_CAGE_GROUP_TRANSFER");
                          // Now we can fire the two commands
                          res = mausoleum.inspector.util.InspectorCommandSender.
                              executeCommand(new String[] {
                                             importCommand, exportCommannd},
                                             (String) null,
                                             new String[] {targetGroup, commonGroup}, null);
                        }
                      }
                      else {
                        mausoleum.alert.Alert.showAlert(Babel.get(
                            "ALERT_GROUP_TRANSFER_IMPOSSIBLE"),
                                                        true);
                        return false;
                      }
                    }
                  }
                  // all cages processed - write the result into mail
                  try {
                    // Each count picks singular or plural text, e.g. anzMice 1 gives "1 mouse, "
                    // and 3 gives "3 mice, ". Line, locus and strain counts are summed per cage,
                    // so an ID shared by two cages is counted twice.
                    String text = "User " + UserManager.
                        getNameOfUser() +
                        " transferred " +
                        (anzMice == 1 ? "1 mouse, " : anzMice + " mice, ") +
                        (anzCages == 1 ? "1 cage, " : anzCages + " cages, ") +
                        (anzLoci == 1 ? "1 locus, " : anzLoci + " loci, ") +
                        (anzLines == 1 ? "1 line, " : anzLines + " lines, ") +
                        (anzStrains == 1 ? "1 strain " : anzStrains +
                         " strains ") +
                        "from group '" + commonGroup + "' to group '" +
                        targetGroup +
                        "'";

                    // A system mail without attachment goes to the gurus of the source group, the
                    // target group and "service".
                    Mail brief = Mail.getSystemMail();
                    brief.set("MAI_TEXT", text);
                    brief.set("MAI_ATTINFO", null);
                    brief.set("MAI_ATTACHMENT", null);
                    brief.set("MAI_SUBJECT", "Cage group transfer");
                    brief.versendeDichAnGurus(new String[] {commonGroup, targetGroup, "service"},
                                              "PETZ_CAGE_GROUP_TRANSFER");
                    return true;
                  }
                  catch (Exception eeex) {
                    // A mail failure is only logged; the method still returns true.
                    Log.warn("Could not write Mouse export mail ", eeex,
                             CAGroupTransfer.this);
                    return true;
                  }
                }
              }
            }
          }
          // Reached after a cancelled requester, a declined confirmation or a null user, all
          // returning true.
          return true;
        }
      }
    }
    // Without execution this is true exactly when the gates passed and at least one group was
    // offered.
    return res;
  }

    /**
     * This verifies that all cages are:<br>
     * - alive and visible<br>
     * - top level cages<br>
     * @param cages Vector<Cage>
     * @return boolean
     */
    private static boolean checkCagesForExport1(Vector cages)
    {
        // An empty vector passes; otherwise the first cage that is not alive and visible, or that
        // has a super cage or sub cages, fails the selection.
        Iterator iter=cages.iterator();

        while(iter.hasNext())
        {
            Cage cage = (Cage)iter.next();

            if(cage.isAliveAndVisible() == false)
            {
                return(false);
            }
            else if((cage.hasSuperCage() == true) || (cage.hasSubCages() == true))
            {
                return(false);
            }
        }

        return(true);
    }

    /**
     * This verifies that every positioned cage has a rack with the same
     * service ID in the target group
     * @param cages Vector<Cage>
     * @param targetGroup String
     * @return boolean
     */
    private static boolean checkCagesForExport2(Vector cages,String targetGroup)
    {
        Iterator iter1=cages.iterator();

        while(iter1.hasNext())
        {
            Cage cage=(Cage)iter1.next();
            RackPos rp=(RackPos)cage.get("CAG_POS");

            if(rp != null)
            {
                Rack targetRack=null;
                // The source rack is looked up dead or alive in the cage's own group, with type
                // code 3.
                Rack sourceRack=(Rack)ObjectStore.getObjectDeadOrAlive(3,rp.ivRackID,cage.getGroup(),null,false);

                if(sourceRack != null)
                {
                    // A missing source rack or a service ID of -1 leaves targetRack null, which
                    // fails the whole check.
                    long serviceID=sourceRack.getLong("IDO_SERVID",-1);

                    if(serviceID != -1)
                    {
                        // Linear scan of the target group's current racks; the first rack with the
                        // same IDO_SERVID is taken.
                        Vector trv=RackManager.cvInstance.getActualObjectVector(targetGroup);
                        Iterator iter=trv.iterator();

                        while(iter.hasNext())
                        {
                            Rack pRack=(Rack)iter.next();

                            if (pRack.getLong("IDO_SERVID", -1) == serviceID) {
                                targetRack=pRack;
                                break;
                            }
                        }
                    }
                }

                // Unpositioned cages skip this test, but any positioned cage without a matching
                // rack rejects the whole selection.
                if(targetRack == null)
                {
                    return(false);
                }
            }
        }

        return(true);
    }
}
