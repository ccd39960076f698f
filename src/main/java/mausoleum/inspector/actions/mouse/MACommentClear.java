/*
 * Clears the comment of selected mice that have one. The action is available only when at least
 * one mouse has a non-null MOS_COMMENT, and execution sends each group a batch of MCLEARCOMMENT
 * lines built only from its commented mice.
 */
package mausoleum.inspector.actions.mouse;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.user.Privileges;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mouse.Mouse;

public class MACommentClear extends MouseAction {
	public String getBabel() {
		return "CLEARCOMMENT";
	}

	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup,
			boolean touchable) {
		boolean res = false;
		// The touchable value from the caller is overwritten by this check on the selection.
		touchable = Mouse.areMiceTouchableInclDeads(idObjects);
		if (touchable && !idObjects.isEmpty() && Privileges.hasPrivilege("MOS_CH_COMMENT")) {
			boolean hascomm = false;
			Iterator iterator = idObjects.iterator();
			// The scan stops at the first mouse that has a comment, because one such mouse is
			// enough to enable the action.
			while (iterator.hasNext() && !hascomm) {
				Mouse mouse = (Mouse) iterator.next();
				if (mouse.get("MOS_COMMENT") != null) {
					hascomm = true;
				}
			}
			if (hascomm) {
				if (withExecution) {
					HashMap obsByGroup = IDObject.sortByGroup(idObjects);
					if (obsByGroup != null) {
						Iterator iter = obsByGroup.keySet().iterator();
						while (iter.hasNext()) {
							String group = (String) iter.next();
							Vector obs = (Vector) obsByGroup.get(group);
							// Befehl bauen
	                        StringBuilder msb = new StringBuilder();
	                        for (int i = 0; i < obs.size(); i++) {
	                        	Mouse mausi = (Mouse) obs.elementAt(i);
								// Mice without a comment get no line: a group with mouse 3
								// commented and mouse 4 not sends only the line for mouse 3.
								if (mausi.get("MOS_COMMENT") != null) {
		                            if (msb.length() != 0) {
		                        		msb.append("\n");
		                            }
			                        msb.append(CommandManagerExecutive.getServiceRoomTag(mausi,""));
			                        msb.append("MCLEARCOMMENT").append(" ");
		                            msb.append(mausi.getID());
								}
	                        }
							// A group whose mice all lack comments ends with an empty buffer and
							// is sent no command.
							if (msb.length() != 0) {
								InspectorCommandSender.executeCommand(msb.toString(), group);
							}
						}
					}
				}
				res = true;
			}
		}
		return res;
	}
}
