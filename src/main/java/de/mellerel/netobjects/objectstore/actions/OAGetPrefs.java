/*
 * Reads the logged-in user's stored preferences object from a file whose path GroupFileManager
 * builds from the handler's group name and the session's user ID, and sends it back.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.tools.FileManager;

/**
 * The preferences object stored on the server for the logged-in user (23); null if none was
 * stored yet.
 */
public class OAGetPrefs extends OBRHAction {

	public OAGetPrefs() {
		super(ObjectRequest.ACTION_GET_PREFS, SERVED_LOGGEDIN_REGULAR | SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Without a session there is no user ID to build the path from, so the request is denied.
		if (obrhs.ivSession == null) {
			obrhs.denyRequest(or);
			return;
		}
		String path = GroupFileManager.getPreferencesPath(obrhs.ivGroupName, obrhs.ivSession.getLong("SES_USER"));
		// Finished even when the file yields null, which the client receives as no stored
		// preferences.
		obrhs.denyOrFinish(or, true, FileManager.getObjectFromFile(path));
	}
}
