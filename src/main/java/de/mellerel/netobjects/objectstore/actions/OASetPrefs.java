/*
 * Writes the request's payload as a serialized Java object to the logged-in user's preferences
 * file in the session's group, then answers finished or denied.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Log;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/**
 * Stores the preferences object (ivObject) of the logged-in user on the server (24), read back by
 * action 23.
 */
public class OASetPrefs extends OBRHAction {

	public OASetPrefs() {
		super(ObjectRequest.ACTION_SET_PREFS, SERVED_LOGGEDIN_REGULAR | SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// The user ID for the file path comes from the session, so a request without a session or
		// without a payload is denied.
		if (obrhs.ivSession == null || or.ivObject == null) {
			obrhs.denyRequest(or);
			return;
		}
		String path = GroupFileManager.getPreferencesPath(obrhs.ivGroupName, obrhs.ivSession.getLong("SES_USER"));
		boolean ok = false;
		try {
			FileManager.prepareDirsForFile(path);
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path));
			try {
				oos.writeObject(or.ivObject);
				ok = true;
			} finally {
				// Closing in finally frees the file even when writeObject throws; ok stays false
				// on any failure, which is logged.
				oos.close();
			}
		} catch (Exception e) {
			Log.error("Problem saving preferences " + path, e, this);
		}
		// The payload is cleared before answering, so the stored object is not handed on with the
		// request.
		or.ivObject = null;
		obrhs.denyOrFinish(or, ok);
	}
}
