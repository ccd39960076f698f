package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.network.server.ServerCommunicator;
import de.mellerel.netobjects.network.server.ServerPortal;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.ObjectStoreServer;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.main.MausoleumServer;

/**
 * Login of a new connection (3). The payload is a HashMap with USR_NAME, IDO_GROUP and
 * USR_PASSWORD (already encrypted by the client). The group "Administrator" logs in the
 * administrator against the admin password; only one administrator at a time. Every other login
 * needs an enabled group, a living user with that name and password, and a free seat when other
 * groups hold reserved seats (licence). On success a new session is stored, the communicator is
 * LOGGEDIN and the answer carries the user's values; a refusal carries the reason, or "#licex"
 * when the licence pool is exhausted.
 */
public class OALogin extends OBRHAction {

	/**
	 * USR_MODE sent for the administrator, who has no stored user.
	 */
	private static final int ADMIN_MODE = 1000;

	public OALogin() {
		super(ObjectRequest.ACTION_LOGIN, SERVED_NEW);
	}

	/**
	 * Every refusal is finished with false and a message, not denied, so the client can show the
	 * reason.
	 */
	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		if (!MausoleumServer.isInitialized()) {
			obrhs.denyOrFinish(or, false, "The server is starting up. Please try again later.");
			return;
		}
		if (!(or.ivObject instanceof HashMap)) {
			obrhs.denyOrFinish(or, false, "Login information is missing.");
			return;
		}
		HashMap hm = (HashMap)or.ivObject;
		String name = (String)hm.get("USR_NAME");
		String group = (String)hm.get("IDO_GROUP");
		String password = (String)hm.get("USR_PASSWORD");
		// An empty password is allowed; user name and group must hold more than blanks.
		if (name == null || group == null || password == null || name.trim().length() == 0 || group.trim().length() == 0) {
			obrhs.denyOrFinish(or, false, "Please enter user name, group and password.");
			return;
		}
		name = name.trim();
		group = group.trim();

		// Checked before the administrator branch, so reserved seats can refuse the administrator
		// too.
		if (!ServerPortal.isLoginAllowedByReserveds(group)) {
			Log.log("Login of " + name + " (" + group + ") refused: reserved seats", this);
			obrhs.denyOrFinish(or, false, ObjectRequest.SPECIAL_LICENSES_EXHAUSTED);
			return;
		}

		if (group.equalsIgnoreCase(DataLayer.ADMIN_GOUP_USER)) {
			loginAdministrator(or, obrhs, name, password);
			return;
		}

		String realGroup = null;
		// Group names match case-insensitively; realGroup keeps the stored spelling for the
		// session and the log.
		for (Iterator it = DataLayer.cvDataLayer.getGroups(false).iterator(); it.hasNext() && realGroup == null;) {
			String g = (String)it.next();
			if (g.equalsIgnoreCase(group)) {
				realGroup = g;
			}
		}
		if (realGroup == null) {
			obrhs.denyOrFinish(or, false, "Unknown group: " + group);
			return;
		}
		if (!DataLayer.cvDataLayer.isGroupEnabled(realGroup)) {
			obrhs.denyOrFinish(or, false, "The group " + realGroup + " is disabled.");
			return;
		}

		User user = null;
		// Type 6 are the users of the group; a null list means no user can match.
		Vector users = ObjectStore.getActualObjects(6, realGroup);
		if (users != null) {
			for (Iterator it = users.iterator(); it.hasNext() && user == null;) {
				User u = (User)it.next();
				// Name and encrypted password are compared ignoring case; a user without a stored
				// password matches the encrypted empty string.
				if (u.isAliveAndVisible() && name.equalsIgnoreCase(u.getString("USR_NAME", "")) && password.equalsIgnoreCase(u.getString("USR_PASSWORD", StringHelper.encrypt("")))) {
					user = u;
				}
			}
		}
		if (user == null) {
			Log.log("Login of " + name + " (" + realGroup + ") refused: wrong user name or password", this);
			obrhs.denyOrFinish(or, false, "Wrong user name or password.");
			return;
		}

		// The session must be stored before the status changes, so a refused session leaves the
		// communicator in its new status.
		Session sess = startSession(obrhs, user, realGroup);
		if (sess == null) {
			obrhs.denyOrFinish(or, false, "No session could be created.");
			return;
		}
		obrhs.ivCommunicator.setStatus(ServerCommunicator.STATUS_LOGGEDIN);
		Log.log("Login of " + obrhs.ivUserName + " (" + realGroup + ") session " + sess.getID(), this);
		// The answer is a new map holding the user's properties, not the user's own map.
		obrhs.denyOrFinish(or, true, new HashMap(user.ivProperties));
	}

	/**
	 * Creates and stores a new session of the user in the group and makes it the session of the
	 * handler; null if no ID could be given to it.
	 */
	static Session startSession(ObjectRequestHandlerServer obrhs, User user, String group) {
		// The session gets its ID only when it is committed, so a session without an ID is never
		// stored or attached.
		Session sess = new Session();
		sess.set("IDO_GROUP", group);
		sess.set("SES_USER", user.getLongID());
		sess.set("SES_ADRESS", obrhs.ivCommunicator.getNetAddress());
		sess.set("IDO_START_DATE", new Date());
		sess.ivIsServiceSession = DataLayer.SERVICE_GROUP.equals(group);
		if (!DataLayer.cvDataLayer.provideNewIDToIDObject(sess)) {
			return null;
		}
		sess.commit(true);
		ObjectStoreServer.commitObject(sess, group);
		obrhs.ivSession = sess;
		obrhs.ivGroupName = group;
		obrhs.ivUserName = user.getString("USR_NAME", null);
		return sess;
	}

	/**
	 * The stored admin password is the encrypted one the administrator set; the built-in default
	 * is kept plain and is compared after encryption.
	 */
	private void loginAdministrator(ObjectRequest or, ObjectRequestHandlerServer obrhs, String name, String password) {
		// A null admin password refuses every administrator login.
		String adminPw = ObjectRequestHandlerServer.cvAktAdminPassword;
		if (adminPw == null || !(password.equals(adminPw.trim()) || password.equals(StringHelper.encrypt(adminPw)))) {
			Log.log("Administrator login refused: wrong password", this);
			obrhs.denyOrFinish(or, false, "Wrong user name or password.");
			return;
		}
		// Checked only after a correct password, so a wrong one never reveals whether an
		// administrator is on.
		if (!ServerPortal.isAdministratorLoginAllowed()) {
			obrhs.denyOrFinish(or, false, "An administrator is already logged in.");
			return;
		}
		// No session is started; undo, redo and session-bound actions see a null session for the
		// administrator.
		obrhs.ivCommunicator.setIsAdministrator(true);
		obrhs.ivUserName = name;
		obrhs.ivCommunicator.setStatus(ServerCommunicator.STATUS_LOGGEDIN);
		HashMap res = new HashMap();
		res.put("USR_NAME", name);
		res.put("USR_MODE", new Integer(ADMIN_MODE));
		res.put("IDO_GROUP", DataLayer.ADMIN_GOUP_USER);
		// Type 6 and ID 0 make the answer look like a user object to the client, without a stored
		// user.
		res.put("IDO_TYPE_ID", new Integer(6));
		res.put("IDO_ID", new Long(0L));
		Log.log("Administrator logged in from " + obrhs.ivCommunicator.getNetAddress(), this);
		obrhs.denyOrFinish(or, true, res);
	}
}
