package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Log;

/**
 * The administrator sets the server's lowest log level (62, Integer); it is saved for the next
 * start. Levels outside the choices are denied.
 */
public class OASetMinLogLevel extends OBRHAction {

	public OASetMinLogLevel() {
		super(ObjectRequest.ACTION_SET_MIN_LOG_LEVEL, SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// The served flags alone are not enough; the communicator must also be an administrator.
		if (!obrhs.ivCommunicator.isAdministrator()) {
			obrhs.denyRequest(or);
			return;
		}
		boolean ok = false;
		if (or.ivObject instanceof Integer) {
			int level = ((Integer)or.ivObject).intValue();
			// setDebugLevel returns false for a level outside the choices, and then nothing is
			// saved.
			ok = Log.setDebugLevel(level);
			if (ok) {
				// The directory must exist before the file is written; the level is saved as
				// decimal text.
				FileManager.prepareDirs(ObjectRequestHandlerServer.ADMIN_PASSWORD_DIRNAME);
				FileManager.saveStringToFile(ObjectRequestHandlerServer.MIN_LOG_LEVEL_FILENAME, Integer.toString(level));
			}
		}
		obrhs.denyOrFinish(or, ok);
	}
}
