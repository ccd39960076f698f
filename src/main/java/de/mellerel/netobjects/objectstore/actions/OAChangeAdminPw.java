package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.tools.FileManager;

/**
 * The administrator sets a new admin password (31, already encrypted by the client); it is used
 * at once and saved for the next start.
 */
public class OAChangeAdminPw extends OBRHAction {

	public OAChangeAdminPw() {
		super(ObjectRequest.ACTION_CHANGE_ADMIN_PW, SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Checked beyond the status mask, like the other admin actions.
		if (!obrhs.ivCommunicator.isAdministrator()) {
			obrhs.denyRequest(or);
			return;
		}
		String pw = (String)or.ivObject;
		// A blank password is refused, so none is ever saved.
		if (pw == null || pw.trim().length() == 0) {
			obrhs.denyRequest(or);
			return;
		}
		// The directory must exist before the file is written into it.
		FileManager.prepareDirs(ObjectRequestHandlerServer.ADMIN_PASSWORD_DIRNAME);
		boolean ok = FileManager.saveStringToFile(ObjectRequestHandlerServer.ADMIN_PASSWORD_FILENAME, pw);
		if (ok) {
			// Changed in memory only after the file was written, so the running server and the
			// next start agree.
			ObjectRequestHandlerServer.cvAktAdminPassword = pw;
		}
		or.ivObject = null;
		obrhs.denyOrFinish(or, ok);
	}
}
