package mausoleum.inspector.actions.cage;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mouse.Mouse;
import mausoleum.requester.MoreTextRequester;

/**
 * Allows to add a comment to a cage in the inspector
 */
public class CACommentAdd extends CageAction {

    public String getBabel() {
        return "ADDCOMMENT";
    }

    /**
     * With execution, true is returned even when the user enters no comment; the result only
     * reflects whether the action was allowed.
     */
    public boolean checkAction(Vector idObjects, boolean withExecution,
                               String commonGroup, boolean touchable) {
        boolean res = false;
        // check privileges
        if (idObjects != null && !idObjects.isEmpty() && touchable &&
            Privileges.hasPrivilege("CAG_CH_COMMENT")) {
            // At least 1 cage is in selection => we can execute it
            res = true;
            if (withExecution) {
                String commentToAdd = MoreTextRequester.getText(
                        Inspector.getInspector(), Babel.get("ENTER_ADD_COMMENT"));
                // A null text (cancelled dialog) or whitespace-only text sends nothing.
                if (commentToAdd == null || commentToAdd.trim().length() == 0) { // No comment thought up
                    return res;
                }
                // Ask if we also want to write the comments to the resident mice
                boolean alsoToMice = mausoleum.alert.Alert.showAlert(Babel.get(
                        "ADD_COMMENT_TO_MICE"), Babel.get("YES"),
                                                        Babel.get("NO"), false);
                // Base64 filter the comment
                commentToAdd = Base64Manager.encodeBase64(commentToAdd.trim());
                // Send command to the server
                HashMap obsByGroup = de.mellerel.netobjects.objectstore.IDObject.
                                     sortByGroup(idObjects);
                // A null grouping skips sending; res is still true.
                if (obsByGroup != null) {
                    Iterator iter = obsByGroup.keySet().iterator();
                    while (iter.hasNext()) {
                        String group = (String) iter.next();
                        Vector obs = (Vector) obsByGroup.get(group);
                        // One command batch is built per group, so every object must be sent to
                        // its own group's server.
                        StringBuffer msb = new StringBuffer();
                        for (int j = 0; j < obs.size(); j++) { // Go through all cages we want to add a comment to...
                            Cage cage = (Cage)obs.elementAt(j);
                            // Add a comment command for the cage
                            msb.append(CommandManagerExecutive.
                                       getServiceRoomTag(cage, ""));
                            msb.append("CADDC").
                                    append(" ");
                            msb.append(cage.getID()).append(" ");
                            // Append comment to the command string
                            msb.append(commentToAdd).append("\n");
                            // Add a comment command for each resident mouse, if needed
                            if (alsoToMice) {
                                Vector v = new Vector();
                                // Only the mice currently in the cage receive the comment; null
                                // entries are skipped.
                                cage.addActualMice(v);
                                for (int i = 0; i < v.size(); i++) {
                                    Mouse mouse = (Mouse) v.elementAt(i);
                                    if (mouse != null) {
                                        msb.append(CommandManagerExecutive.
                                                getServiceRoomTag(mouse, ""));
                                        msb.append("MADDC").append(
                                                " ");
                                        msb.append(mouse.getID()).append(" ");
                                        // Append comment to the command string
                                        msb.append(commentToAdd).append("\n");
                                    }
                                }
                                v.clear();
                                v = null;
                            }
                        }
                        // Send the command
                        InspectorCommandSender.executeCommand(msb.toString(),
                                group);
                    }
                } else { // Nothing to do
                    return res;
                }
            }
        }
        return res;
    }
}
