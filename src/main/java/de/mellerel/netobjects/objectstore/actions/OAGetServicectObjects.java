package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.OBRHS_WorkerThread;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The start pack of a service caretaker (47, Long service room ID, Long user ID as extra
 * object): the objects of all groups in that room; the session then follows those groups. Built
 * and answered by a worker thread.
 */
public class OAGetServicectObjects extends OBRHAction {

	public OAGetServicectObjects() {
		super(ObjectRequest.ACTION_GET_SERVICECT_OBJECTS, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Checks only the session and a Long room ID; the user ID in the extra object is not
		// checked here.
		if (obrhs.ivSession == null || !(or.ivObject instanceof Long)) {
			obrhs.denyRequest(or);
			return;
		}
		// The worker thread sends the answer; handle returns at once without one.
		new OBRHS_WorkerThread(obrhs, or, OBRHS_WorkerThread.COM_GET_SERVICE_CARETAKER_PACK).start();
	}
}
