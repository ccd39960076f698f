/*
 * Hands a mouse traffic report request to a worker thread, which builds the report and answers it.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.OBRHS_WorkerThread;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The mouse traffic report (78, TrafficReportRequest); built and answered by a worker thread.
 */
public class OAMouseTrafficReport extends OBRHAction {

	public OAMouseTrafficReport() {
		super(ObjectRequest.ACTION_MOUSE_TRAFFIC_REPORT, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// handle returns as soon as the thread starts; the request is not finished here, because
		// the worker, given the handler and the request, answers it later.
		new OBRHS_WorkerThread(obrhs, or, OBRHS_WorkerThread.COM_MOUSE_TRAFFIC_REPORT).start();
	}
}
