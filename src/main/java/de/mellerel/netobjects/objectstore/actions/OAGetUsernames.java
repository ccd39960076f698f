/*
 * Lists the living, visible users of the group named in the request, optionally filtered by role,
 * as one pipe-separated line per user built from that user's stored fields.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.user.User;

import java.util.Iterator;
import java.util.Vector;

/**
 * The living users of a group (42, group name; optional Integer role as extra object keeps only
 * users of that role), one line each: name|role|ID|removed privileges in transport form|1 for
 * a veterinary.
 */
public class OAGetUsernames extends OBRHAction {

	public OAGetUsernames() {
		super(ObjectRequest.ACTION_GET_USERNAMES, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		String group = (String)or.ivObject;
		if (group == null) {
			obrhs.denyRequest(or);
			return;
		}
		// Integer.MIN_VALUE stands for no role filter, so that exact role value can never be
		// filtered on.
		int mode = (or.ivExtraObject instanceof Integer) ? ((Integer)or.ivExtraObject).intValue() : Integer.MIN_VALUE;
		Vector res = new Vector();
		Vector users = ObjectStore.getActualObjects(6, group);
		if (users != null) {
			for (Iterator it = users.iterator(); it.hasNext();) {
				User user = (User)it.next();
				// A user without USR_MODE counts as role 0, both for the filter and in the line.
				int userMode = user.getInt("USR_MODE", 0);
				// Removed or hidden users are dropped first; e.g. with extra object 2, a living
				// user of role 1 is skipped.
				if (!user.isAliveAndVisible() || (mode != Integer.MIN_VALUE && userMode != mode)) {
					continue;
				}
				StringBuilder msb = new StringBuilder();
				// For a user named Smith with role 1 and ID 17 the line starts Smith|1|17|,
				// followed by the privileges and the vet flag.
				msb.append(user.getString("USR_NAME", "")).append("|").append(userMode).append("|").append(user.getID()).append("|");
				msb.append(IDObjectXMLHandler.getTransport(user.get("USR_SUBPRIV"), true, true)).append("|");
				// Written as 1 or 0, with a missing USR_VET counting as 0.
				msb.append(user.getBoolean("USR_VET", false) ? "1" : "0");
				res.add(msb.toString());
			}
		}
		// Always finished, so an unknown group or no match sends an empty Vector rather than a
		// denial.
		obrhs.denyOrFinish(or, true, res);
	}
}
