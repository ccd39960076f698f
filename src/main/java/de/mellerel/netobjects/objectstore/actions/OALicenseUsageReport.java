package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.OBRHS_WorkerThread;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The usage report of licences (82, long[] licence IDs); built and answered by a worker thread.
 */
public class OALicenseUsageReport extends OBRHAction {

	public OALicenseUsageReport() {
		super(ObjectRequest.ACTION_GET_LICENSE_REPORT_1, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// The report may take long, so the worker thread builds it and answers; handle returns at
		// once.
		new OBRHS_WorkerThread(obrhs, or, OBRHS_WorkerThread.COM_LICENSE_USAGE_REPORT).start();
	}
}
