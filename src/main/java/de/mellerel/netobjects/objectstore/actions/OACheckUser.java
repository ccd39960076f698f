/*
 * Decides whether a mail recipient name belongs to a living, visible user of a given group,
 * answering finished or denied.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.user.User;

import java.util.Iterator;
import java.util.Vector;

/**
 * Checks a mail recipient (11): finished if a living user with the name (ivObject) exists in the
 * group (ivExtraObject), otherwise denied.
 */
public class OACheckUser extends OBRHAction {

	public OACheckUser() {
		super(ObjectRequest.ACTION_CHECK_USER, SERVED_LOGGEDIN_REGULAR | SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		String name = (String)or.ivObject;
		String group = (String)or.ivExtraObject;
		boolean found = false;
		if (name != null && group != null) {
			Vector users = ObjectStore.getActualObjects(6, group);
			if (users != null) {
				// The loop stops at the first match; a null name or group, or a group without a
				// user list, leaves found false.
				for (Iterator it = users.iterator(); it.hasNext() && !found;) {
					User user = (User)it.next();
					// The name comparison is exact and case-sensitive; a user without a name never
					// matches.
					found = user.isAliveAndVisible() && name.equals(user.getString("USR_NAME", null));
				}
			}
		}
		obrhs.denyOrFinish(or, found);
	}
}
