package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Log;

/**
 * The client changes its user (39, Object[]{Long IDO_ID, String USR_NAME}, the group worked in as
 * ivGroup; the client checked the password). A head of service who works as pseudo guru (ID -1)
 * in a group keeps his session and gets that group's objects and changes as well, until he
 * changes back to the service group. Another user of the same group gets a new session of his
 * own, so the following commands are logged for him.
 */
public class OAChangeUser extends OBRHAction {

	public OAChangeUser() {
		super(ObjectRequest.ACTION_CHANGE_USER, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		Object[] arr = (Object[])or.ivObject;
		// Falls back to the connection's group when the request names none.
		String group = or.ivGroup != null ? or.ivGroup : obrhs.ivGroupName;
		if (arr == null || arr.length == 0 || !(arr[0] instanceof Long) || group == null || obrhs.ivSession == null) {
			obrhs.denyRequest(or);
			return;
		}
		long id = ((Long)arr[0]).longValue();
		// A head of service entering another group gets it only as pseudo guru (ID 0 or below) and
		// only if the group is enabled. The session is kept.
		if (DataLayer.SERVICE_GROUP.equals(obrhs.ivGroupName) && !group.equals(obrhs.ivGroupName)) {
			boolean ok = id <= 0 && DataLayer.cvDataLayer.isGroupEnabled(group);
			if (ok) {
				obrhs.ivGroupNameHOSExtra = group;
				Log.log(obrhs.ivUserName + " works as guru in " + group, this);
			}
			obrhs.denyOrFinish(or, ok);
			return;
		}
		// Otherwise only the connection's own group may be entered.
		if (!group.equals(obrhs.ivGroupName)) {
			obrhs.denyRequest(or);
			return;
		}
		// Back in his own group, a head of service's extra group ends.
		obrhs.ivGroupNameHOSExtra = null;
		// The same user again: nothing changes.
		if (id == obrhs.ivSession.getLong("SES_USER")) {
			obrhs.finishRequest(or);
			return;
		}
		User user = (User)ObjectStore.getObjectDeadOrAlive(6, id, group, null, true);
		if (user == null) {
			obrhs.denyRequest(or);
			return;
		}
		// The old session ends before the new one starts, so later commands are logged for the new
		// user.
		obrhs.endYourSession();
		boolean ok = OALogin.startSession(obrhs, user, group) != null;
		if (ok) {
			Log.log("User changed to " + obrhs.ivUserName + " (" + group + ")", this);
		}
		obrhs.denyOrFinish(or, ok);
	}
}
