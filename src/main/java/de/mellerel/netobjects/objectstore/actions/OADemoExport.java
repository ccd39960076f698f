package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.OBRHS_WorkerThread;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The administrator exports a group as demo (51); a worker thread writes it and answers the path
 * on the server.
 */
public class OADemoExport extends OBRHAction {

	public OADemoExport() {
		super(ObjectRequest.ACTION_DEMO_EXPORT, SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		if (!obrhs.ivCommunicator.isAdministrator()) {
			obrhs.denyRequest(or);
			return;
		}
		// The export runs on a worker thread, so this handler returns at once; the worker sends
		// the answer.
		new OBRHS_WorkerThread(obrhs, or, OBRHS_WorkerThread.COM_DEMO_EXPORT).start();
	}
}
