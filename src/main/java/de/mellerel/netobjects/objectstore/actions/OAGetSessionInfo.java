package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.OBRHS_WorkerThread;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The change log of one object (16, "IDOSC_type_id"); built and answered by a worker thread.
 */
public class OAGetSessionInfo extends OBRHAction {

	public OAGetSessionInfo() {
		super(ObjectRequest.ACTION_GET_SESSION_INFO, SERVED_LOGGEDIN_REGULAR | SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Input is not checked here; the worker thread builds and sends the answer, so handle
		// returns at once.
		new OBRHS_WorkerThread(obrhs, or, OBRHS_WorkerThread.COM_GET_OBJECT_LOG).start();
	}
}
