package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.OBRHS_WorkerThread;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The administrator creates a group from the zipped data files of a demo installation (53, group
 * name, zip bytes as extra object); done by a worker thread.
 */
public class OAImportGroupFromDemo extends OBRHAction {

	public OAImportGroupFromDemo() {
		super(ObjectRequest.ACTION_IMPORT_GROUP_FROM_DEMO, SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// The status flags only say an administrator login is served; the communicator itself must
		// be the administrator.
		if (!obrhs.ivCommunicator.isAdministrator()) {
			obrhs.denyRequest(or);
			return;
		}
		// The worker thread answers the request; handle returns without answering.
		new OBRHS_WorkerThread(obrhs, or, OBRHS_WorkerThread.COM_DEMO_IMPORT).start();
	}
}
