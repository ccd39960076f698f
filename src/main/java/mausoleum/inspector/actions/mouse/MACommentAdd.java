/*
 * Appends a comment to every selected mouse: after the touchability and privilege checks it asks
 * the user for text, sorts the mice by group and sends each group one batch of MADDC command
 * lines.
 */
package mausoleum.inspector.actions.mouse;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mouse.Mouse;
import mausoleum.requester.MoreTextRequester;

public class MACommentAdd extends MouseAction {
	public String getBabel() {
		return "ADDCOMMENT";
	}

	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup,
			boolean touchable) {
		boolean res = false;
		// The touchable value passed in is replaced by the result of
		// Mouse.areMiceTouchableInclDeads on the selection itself.
		touchable = Mouse.areMiceTouchableInclDeads(idObjects);
		if (touchable && !idObjects.isEmpty() && Privileges.hasPrivilege("MOS_CH_COMMENT")) {
			if (withExecution) {
				String s = MoreTextRequester.getText(Inspector.getInspector(), Babel.get("ENTER_ADD_COMMENT"));
				if (s != null && s.trim().length() != 0) {
					// The trimmed text is Base64-encoded once, and the same encoded value goes
					// into the line for every mouse.
					s = Base64Manager.encodeBase64(s.trim());
					HashMap obsByGroup = IDObject.sortByGroup(idObjects);
					if (obsByGroup != null) {
						Iterator iter = obsByGroup.keySet().iterator();
						while (iter.hasNext()) {
							String group = (String) iter.next();
							Vector obs = (Vector) obsByGroup.get(group);
							// Befehl bauen
	                        StringBuffer msb = new StringBuffer();
	                        for (int i = 0; i < obs.size(); i++) {
	                        	Mouse mausi = (Mouse) obs.elementAt(i);
	                            // Lines are joined by newlines, so mice with IDs 5 and 7 in one
	                            // group give two MADDC lines, one for 5 and one for 7, each with
	                            // the same encoded text, sent as one command string.
	                            if (msb.length() != 0) {
	                        		msb.append("\n");
	                            }
	                        	msb.append(CommandManagerExecutive.getServiceRoomTag(mausi,""));
	    	                    msb.append("MADDC").append(" ");
	    	                    msb.append(mausi.getID()).append(" ").append(s);
	                        }
	                        InspectorCommandSender.executeCommand(msb.toString(), group);
						}
					}
				}
			}
			// The result is true whenever the action is enabled, including when the user enters
			// blank text or no text and no command is sent.
			res = true;
		}
		return res;
	}
}
