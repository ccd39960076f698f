/*
 * Lets the administrator create a group with its guru user, checking the name against the reserved
 * group names first. After the data layer has created the group, the object portal is told of it
 * and the request is finished with no result object. Every failure is answered with a reason text.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.ObjectPortal;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Log;

/**
 * The administrator creates a group (5, String[]{group, guru name[, encrypted password]}): its
 * directories and data files, the guru (role 42) and the breeder line; the group is then served
 * at once.
 */
public class OANewGroup extends OBRHAction {

	public OANewGroup() {
		super(ObjectRequest.ACTION_NEW_GROUP, SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		if (!obrhs.ivCommunicator.isAdministrator()) {
			obrhs.denyRequest(or);
			return;
		}
		String[] names = (String[])or.ivObject;
		// The guru name is required as well as the group name; the password entry is optional.
		if (names == null || names.length < 2 || names[0] == null || names[1] == null) {
			obrhs.denyOrFinish(or, false, "Group name or guru name missing");
			return;
		}
		String group = names[0].trim();
		// Names are compared ignoring case after trimming, so the reserved names are refused in
		// any spelling, and an empty name is refused too.
		if (group.length() == 0 || group.equalsIgnoreCase(DataLayer.NO_GROUP) || group.equalsIgnoreCase(DataLayer.SERVICE_GROUP)
				|| group.equalsIgnoreCase(DataLayer.TG_SERVICE_GROUP) || group.equalsIgnoreCase(DataLayer.ADMIN_GOUP_USER)) {
			obrhs.denyOrFinish(or, false, "This group name is not allowed: " + group);
			return;
		}
		User guru = new User();
		guru.set("USR_NAME", names[1].trim());
		// Without a third entry no USR_PASSWORD is set on the guru here.
		if (names.length > 2 && names[2] != null) {
			guru.set("USR_PASSWORD", names[2]);
		}
		if (!DataLayer.cvDataLayer.addGroup(group, guru)) {
			obrhs.denyOrFinish(or, false, "The group " + group + " could not be created");
			return;
		}
		// The portal is told of the group before the request is finished.
		ObjectPortal.lookForGroup(group);
		Log.log("New group " + group + " with guru " + names[1], this);
		// The payload is cleared so the finished request goes back without the names.
		or.ivObject = null;
		obrhs.finishRequest(or);
	}
}
