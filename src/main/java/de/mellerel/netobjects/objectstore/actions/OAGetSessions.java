package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.OBRHS_WorkerThread;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * Short infos of all sessions of a user (17, Long user ID); built and answered by a worker
 * thread.
 */
public class OAGetSessions extends OBRHAction {

	public OAGetSessions() {
		super(ObjectRequest.ACTION_GET_SESSIONS, SERVED_LOGGEDIN_REGULAR | SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// No input check here; the worker thread builds and sends the infos, and handle returns at
		// once.
		new OBRHS_WorkerThread(obrhs, or, OBRHS_WorkerThread.COM_GET_SHORT_SESSION_INFOS).start();
	}
}
