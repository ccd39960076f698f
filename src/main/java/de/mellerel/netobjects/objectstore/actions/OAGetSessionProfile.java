package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.OBRHS_WorkerThread;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The profile of one session (18, session ID as String); built and answered by a worker thread.
 */
public class OAGetSessionProfile extends OBRHAction {

	public OAGetSessionProfile() {
		super(ObjectRequest.ACTION_GET_SESSION_PROFILE, SERVED_LOGGEDIN_REGULAR | SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// No input check here; the worker thread builds and sends the profile, and handle returns
		// at once.
		new OBRHS_WorkerThread(obrhs, or, OBRHS_WorkerThread.COM_GET_SESSION_PROFILE).start();
	}
}
