/*
 * Creates a head-of-service user for the administrator: it checks the request, refuses duplicate
 * names, assigns a fresh ID and commits the user into the chosen service group. Failures answer
 * with a reason text rather than a plain denial.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.ObjectStoreServer;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.user.User;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * The administrator creates a head of service (52, HashMap{USR_NAME, USR_PASSWORD}, group
 * "service" or "tgservice" as extra object): a user of role 500 in the service group, 600 in
 * the TG service group.
 */
public class OACreateHeadOfService extends OBRHAction {

	public OACreateHeadOfService() {
		super(ObjectRequest.ACTION_CREATE_HEAD_OF_SERVICE, SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		if (!obrhs.ivCommunicator.isAdministrator()) {
			obrhs.denyRequest(or);
			return;
		}
		HashMap hm = (HashMap)or.ivObject;
		String group = (String)or.ivExtraObject;
		// The role follows the group: the service group gives 500, the TG service group 600, any
		// other group -1, which the next check refuses.
		int mode = DataLayer.SERVICE_GROUP.equals(group) ? 500 : DataLayer.TG_SERVICE_GROUP.equals(group) ? 600 : -1;
		String name = hm == null ? null : (String)hm.get("USR_NAME");
		// Also refused are a missing map, a blank name, a missing password or a disabled group.
		if (mode == -1 || name == null || name.trim().length() == 0 || hm.get("USR_PASSWORD") == null
				|| !DataLayer.cvDataLayer.isGroupEnabled(group)) {
			obrhs.denyOrFinish(or, false, "Head of service cannot be created");
			return;
		}
		name = name.trim();
		Vector users = ObjectStore.getActualObjects(6, group);
		if (users != null) {
			for (Iterator it = users.iterator(); it.hasNext();) {
				// The trimmed name is compared case-insensitively with current users, so "Bob" is
				// refused when a user "bob" exists.
				if (name.equalsIgnoreCase(((User)it.next()).getString("USR_NAME", ""))) {
					obrhs.denyOrFinish(or, false, "A user " + name + " exists already");
					return;
				}
			}
		}
		User user = new User();
		user.set("IDO_GROUP", group);
		user.set("IDO_START_DATE", new Date());
		user.set("USR_NAME", name);
		// The password value is taken from the map unchanged.
		user.set("USR_PASSWORD", hm.get("USR_PASSWORD"));
		user.setInt("USR_MODE", mode);
		// Without a new ID nothing is committed and the request is refused.
		if (!DataLayer.cvDataLayer.provideNewIDToIDObject(user)) {
			obrhs.denyOrFinish(or, false, "Head of service cannot be created");
			return;
		}
		user.commit(true);
		ObjectStoreServer.commitObject(user, group);
		or.ivObject = null;
		obrhs.finishRequest(or);
	}
}
