/*
 * Removes selected mice from the current group and hands them to another. Regular users export
 * them either by Mausoleum mail or as clipboard text for ordinary mail. Service caretakers are
 * routed to mouseGroupTransfer, which moves the mice into one of the groups listed for the current
 * group's service room. Both paths collect locus, line and strain IDs with ExportHelper, build the
 * export content, send a remove command for the mice to the source group and then mail a notice to
 * the gurus. checkMiceForExport guards both paths against dead mice and foreign mice.
 */
package mausoleum.inspector.actions.mouse;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;

import java.util.Date;
import java.util.HashSet;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.definitionlists.ListDefinition;
import mausoleum.helper.ClipboardObject;
import mausoleum.helper.ExportHelper;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mail.Mail;
import mausoleum.mail.NewMailRequester;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.reports.TrafficReport;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.requester.calendar.CalendarRequester;
import mausoleum.requester.mouse.MouseGroupTransferRequester;
import mausoleum.requester.pope.PopeAlert;
import mausoleum.room.RoomManager;

public class MAExport extends MouseAction {
    /**
     * These markers are written before and after the chunked export content in the clipboard text.
     */
    public static final String   START_EXPORT_LABEL = "START_OF_EXTRACT";
    public static final String   END_EXPORT_LABEL   = "END_OF_EXTRACT";
    /**
     * Both texts are looked up through Babel once, when the class is loaded. The order of the
     * choices fixes the index used by the switch in checkAction: 0 for Mausoleum mail, 1 for
     * regular mail.
     */
    private static String        cvExportMeldung    = Babel.get("HOWEXPORTMICE");
    private static String[]      cvExportChoices    = { Babel.get("BYMAUSOLEUMMAIL"), Babel.get("BYREGULARMAIL") };
    
    /*
     * (non-Javadoc)
     * @see mausoleum.inspector.actions.InspectorAction#getBabel()
     */
    public String getBabel() {
        // Caretakers get the transfer label, which matches checkAction sending them to
        // mouseGroupTransfer.
        if (MausoleumClient.isServiceCaretaker()) {
            return "TRANSFER_TO_GROUP";
        } else {
            return "EXPORT";
        }
    }


    /**
     * Lets the user pick an address from the list definitions of the group's service and writes
     * its Base64 form into target[0]. It returns false only when the choice is cancelled with
     * index -1. Otherwise it returns true, including when no address list exists and target stays
     * unchanged.
     */
    public static boolean getTargetAddress(String commonGroup, boolean withEmptyDef, String[] target) {
        Vector adressen = ListDefinition.getItems(UserManager.getGroupAndService(commonGroup), 6, true, withEmptyDef, true);
        if (adressen != null && !adressen.isEmpty()) {
            int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(), Babel.get("CHOOSE_ADRESS"), adressen, true);
            if (ind == -1) return false;
            // With withEmptyDef set, index 0 leaves target unchanged and only indices from 1
            // upward set it; without it, every index from 0 upward does.
            if (withEmptyDef && ind > 0 || !withEmptyDef && ind >= 0)  {
                ListDefinition ld = (ListDefinition) adressen.elementAt(ind);
                // IDs above 10000 are encoded by name as MGN: plus the name, and IDs from 1 to
                // 10000 as EA: plus the ID; for example, ID 12 gives the Base64 of EA:12. An ID of
                // 0 or below sets nothing.
                if (ld.ivID > 0) {
                    if (ld.ivID > 10000) {
                        target[0] = Base64Manager.encodeBase64(new StringBuffer("MGN:").append(ld.ivName).toString());
                    } else {
                        target[0] = Base64Manager.encodeBase64(new StringBuffer("EA:").append(ld.ivID).toString());
                    }
                }
            }
        }
        return true;
    }
    
    
    /*
     * (non-Javadoc)
     * @see mausoleum.inspector.actions.InspectorAction#checkAction(java.util.Vector, boolean, java.lang.String, boolean)
     */
    public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable) {
        // Caretakers never reach the export path below; their result is whatever
        // mouseGroupTransfer returns.
        if (MausoleumClient.isServiceCaretaker()) {
            return mouseGroupTransfer(withExecution, idObjects, commonGroup, touchable);
        }
        // Without execution, this condition alone decides availability. With execution the result
        // stays true after most outcomes, including a null user, a null date, a selection failing
        // checkMiceForExport or an unmatched choice index. False comes only from a missing
        // attachment, a null receiver group, a cancelled address choice or a false answer to the
        // clipboard notice.
        if (touchable && !idObjects.isEmpty() && MausoleumClient.isRegularOrTGService() && Privileges.hasPrivilege("EXPORT_MICE") && commonGroup != null) {
            if (withExecution) {
                User aktUser = UserManager.getUser();
                if (aktUser != null) {
                    // A dead mouse or a foreign mouse stops the export after checkMiceForExport
                    // has shown its alert.
                    if (checkMiceForExport(idObjects)) {
                        Date datum = CalendarRequester.getDate(Inspector.getInspector());
                        if (datum != null) {
                            HashSet locusIDs = new HashSet();
                            HashSet lineIDs = new HashSet();
                            HashSet strainIDs = new HashSet();
                            // The three sets are filled in place and then feed both the readable
                            // summary and the export content.
                            ExportHelper.collectObjectIDs(idObjects, locusIDs, lineIDs, strainIDs, commonGroup);
                            String attachmentInfo = ExportHelper.createExportInformation(idObjects.size(), locusIDs, lineIDs, strainIDs);
                            String attachment = ExportHelper.createExportContent(idObjects, locusIDs, lineIDs, strainIDs, commonGroup, false);
                            if (attachment == null) {
                                Log.error("Attachment missing", null, MAExport.class);
                                Alert.showAlert(Babel.get("ALERTREQUESTFAILED"), true);
                                return false;
                            }
                            String targetAddress = null;
                            // The index picks the delivery: 0 sends a Mausoleum mail, 1 copies
                            // text for ordinary mail, and any other value returns true without
                            // removing mice.
                            int aind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(), cvExportMeldung, cvExportChoices);
                            /**
                             * Maustausch - Nachricht (via Mail oder By Hand)
                             */
                            switch (aind) {
                                case 0:
                                    {
                                        // The string *** goes in as the default target group. A
                                        // null result aborts the export. If *** comes back
                                        // unchanged, targetAddress stays null; otherwise it
                                        // becomes the Base64 of MGN: plus the group.
                                        String receiverGroup = NewMailRequester.createExportMailAndGetTargetGroup(attachmentInfo, attachment, "***");
                                        if (receiverGroup == null) {
                                            return false;
                                        }
                                        if (!"***".equals(receiverGroup)) {
                                            targetAddress = Base64Manager.encodeBase64(new StringBuffer("MGN:").append(receiverGroup).toString());
                                        }
                                    }
                                    break;
                                case 1:
                                    {
                                        StringBuffer zeilen = new StringBuffer();
                                        zeilen.append(attachmentInfo).append("\r\n");
                                        zeilen.append("-----------------------------------------------\r\n");
                                        zeilen.append(START_EXPORT_LABEL).append("\r\n");
                                        // The content is cut into 50-character lines while more
                                        // than 50 characters remain. For example, 120 characters
                                        // give lines of 50, 50 and 20, while exactly 100 give two
                                        // lines of 50, the second one written after the loop.
                                        for (; attachment.length() > 50; attachment = attachment.substring(50, attachment.length())) {
                                            zeilen.append(attachment.substring(0, 50)).append("\r\n");
                                        }
                                        // This writes the last piece of 1 to 50 characters; only
                                        // an empty content adds no line here.
                                        if (attachment.length() != 0) {
                                            zeilen.append(attachment).append("\r\n");
                                        }
                                        zeilen.append(END_EXPORT_LABEL).append("\r\n");
                                        zeilen.append("-----------------------------------------------\r\n");
                                        String[] target = new String[1];
                                        target[0] = null;
                                        // Because withEmptyDef is true, choosing index 0 keeps
                                        // targetAddress null, while a cancelled choice aborts
                                        // before the clipboard is touched.
                                        if (!getTargetAddress(commonGroup, true, target)) {
                                            return false;
                                        }
                                        targetAddress = target[0];
                                        // The text is placed on the clipboard before the notice is
                                        // shown; a false answer aborts before any mouse is
                                        // removed.
                                        ClipboardObject.manageCopy(null, zeilen.toString());
                                        if (!Alert.showAlert(Babel.get("INFOTOCLIPBOARD"), false)) {
                                            return false;
                                        }
                                    }
                                    break;
                                default:
                                    return true;
                            }
                            /**
                             * Maeuse loeschen, Trafficinfos schreiben, Alerts
                             */
                            InspectorCommandSender.executeCommand(ExportHelper.getRemoveMiceCommand(idObjects, datum.getTime(), 6, null, targetAddress, "TRD_EXPORT"), commonGroup);
                            // The notice to the gurus is best effort: any exception is logged, and
                            // the removal already sent is not undone.
                            try {
                                Mail brief = Mail.getSystemMail();
                                brief.set("MAI_SUBJECT", "Mouse export");
                                brief.set("MAI_TEXT", new StringBuffer("User ").append(UserManager.getNameOfUser()).append(" exported ").append(attachmentInfo).toString());
                                brief.set("MAI_ATTINFO", null);
                                brief.set("MAI_ATTACHMENT", null);
                                brief.versendeDichAnGurus(new String[] {commonGroup}, "PETZ_EXPORT_MICE");
                            } catch (Exception eeex) {
                                Log.warn("Could not write Mouse export mail ", eeex, this);
                            }
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }
    
    
    /**
     * Walks the selection in order and stops at the first mouse that is dead, or the first for
     * which itsMine(null) is false while the EXPORT_FOREIGN_MICE privilege is missing, showing the
     * matching alert. For each mouse, the dead check comes first.
     */
    private boolean checkMiceForExport(Vector selObjects) {
        for (int i=0; i<selObjects.size(); i++) {
            Mouse mausi = (Mouse)selObjects.elementAt(i);
            if (mausi.isDead()) {
                Alert.showAlert(Babel.get("ALERTEXPORTDEAD"), true);
                return false;
            }
            else if (!mausi.itsMine(null) && !Privileges.hasPrivilege("EXPORT_FOREIGN_MICE")) {
                Alert.showAlert(Babel.get("ALERTEXPORTFOREIGNMICE"), true);
                return false;
            }
        }
        return true;
    }


    /**
     * Moves mice into another group. Availability needs a caretaker with MOS_GROUP_TRANSFER, a
     * non-empty selection, a non-null common group, touchable mice and at least one candidate
     * group. Execution runs the transfer requester and builds the import command; only after
     * confirmation does it remove the mice at the source and import them at the target.
     */
    private boolean mouseGroupTransfer(boolean withExecution, Vector selObjects, String commonGroup, boolean touchable) {
        if (MausoleumClient.isServiceCaretaker() && Privileges.hasPrivilege("MOS_GROUP_TRANSFER") && selObjects.isEmpty() == false && commonGroup != null && touchable) {
            Vector groups = UserManager.getGroupNamesWithoutServiceInServiceRoom(commonGroup, null);
            if (groups.isEmpty() == false) {
                if (withExecution) {
                    /**
                     * Check objects for access and dead
                     */
                    if (!checkMiceForExport(selObjects)) {
                        // A failing selection returns true here, after the alert was shown, with
                        // nothing sent.
                        return true;
                    }
                    /**
                     * Get date, ... from requester
                     */
                    MouseGroupTransferRequester mtr = new MouseGroupTransferRequester(Inspector.getInspector(), null, MyDate.getMyDate(System.currentTimeMillis()), groups);
                    // ivWarOK is read as soon as setVisible returns; when it is false, nothing is
                    // sent.
                    mtr.setVisible(true);
                    if (mtr.ivWarOK) {
                        String targetGroup = mtr.getTargetGroup(); 
                        Date datum = mtr.getDate();
                        User aktUser = UserManager.getUser();
                        if (aktUser != null) {
                            HashSet locusIDs = new HashSet();
                            HashSet lineIDs = new HashSet();
                            HashSet strainIDs = new HashSet();
                            ExportHelper.collectObjectIDs(selObjects, locusIDs, lineIDs, strainIDs, commonGroup);
                            /**
                             * Get service room id of target group
                             */
                            long serviceRoomID = RoomManager.getGROUPRoomIDForServiceRoom(targetGroup);
                            // A room ID of -1 for the target group ends the transfer without
                            // sending anything, and the method still returns true.
                            if (serviceRoomID != -1) {
                                String attachment = ExportHelper.createExportContent(selObjects, locusIDs, lineIDs, strainIDs, commonGroup, true);
                                if (attachment == null) {
                                    Log.error("Attachment missing", null, MAExport.class);
                                    Alert.showAlert(Babel.get("ALERTREQUESTFAILED"), true);
                                    return false;
                                }
                                /**
                                 * Command for target group to import the mice
                                 */
                                String importCommand = new StringBuffer("MAI_IMPORT_WITH_ROOM ")
                                                            .append(attachment)
                                                            .append(" ")
                                                            .append(serviceRoomID)
                                                            .append(" ")
                                                            .append(mtr.getOwnerID(-1L)).toString();
                                /**
                                 * Ask for petz alert
                                 */
                                if (PopeAlert.getAnswer(Babel.get("TRANSFER_MIT_PETZE"))) {
                                    StringBuffer msb = new StringBuffer(importCommand);
                                    // Traffic info for TRD_MOUSE_GROUP_TRANSFER is appended on the
                                    // client side to the import command only; the remove command
                                    // carries its own traffic tag.
                                    TrafficReport.appendTrafficInfoClientSide(null, -1L, "TRD_MOUSE_GROUP_TRANSFER", msb);
                                    importCommand = msb.toString();
                                    /**
                                     * Execute export at origin group and import at target group
                                     */
                                    InspectorCommandSender.executeCommand(
                                            ExportHelper.getRemoveMiceCommand(selObjects, datum.getTime(), 9, null, Base64Manager.encodeBase64(new StringBuffer("MGN:").append(targetGroup).toString()), "TRD_MOUSE_GROUP_TRANSFER"),
                                            commonGroup);
                                    InspectorCommandSender.executeCommand(importCommand, targetGroup);
                                    /**
                                     * Management mail
                                     */
                                    try {
                                        // The text reuses the collected ID sets for its summary,
                                        // giving for example: User, the name, transferred, the
                                        // summary, from group 'A' to group 'B'.
                                        String text = new StringBuffer("User ")
                                                            .append(UserManager.getNameOfUser())
                                                            .append(" transferred ")
                                                            .append(ExportHelper.createExportInformation(selObjects.size(), locusIDs, lineIDs, strainIDs))
                                                            .append(" from group '")
                                                            .append(commonGroup)
                                                            .append("' to group '")
                                                            .append(targetGroup)
                                                            .append("'")
                                                            .toString();
                                        Mail brief = Mail.getSystemMail();
                                        brief.set("MAI_TEXT", text);
                                        brief.set("MAI_ATTINFO", null);
                                        brief.set("MAI_ATTACHMENT", null);
                                        brief.set("MAI_SUBJECT", "Mouse group transfer");
                                        // The notice goes to the gurus of the source group, the
                                        // target group and service; any failure is only logged,
                                        // after both commands were already sent.
                                        brief.versendeDichAnGurus(new String[] {commonGroup, targetGroup, "service"}, "PETZ_MOUSE_GROUP_TRANSFER");
                                    } catch (Exception eeex) {
                                        Log.warn("Could not write Mouse export mail ", eeex, this);
                                    }
                                }
                            }
                            
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }
}
