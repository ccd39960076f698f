package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.OBRHS_WorkerThread;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The animal welfare evaluation report of lines (83, long[] line IDs); built and answered by a
 * worker thread. Registered only where the installation allows line evaluations.
 */
public class OALineEvaluationReport extends OBRHAction {

	public OALineEvaluationReport() {
		super(ObjectRequest.ACTION_GET_LINE_EVAL_REPORT, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// The worker thread builds and answers the report; handle returns without answering the
		// request.
		new OBRHS_WorkerThread(obrhs, or, OBRHS_WorkerThread.COM_LINE_EVALUATTION_REPORT).start();
	}
}
