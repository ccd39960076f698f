package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import mausoleum.sonderreports.SonderReports;

/**
 * A special report of the installation (84, int[] mode and dates); the report replaces the
 * payload, denied for an unknown mode.
 */
public class OASonderReport extends OBRHAction {

	public OASonderReport() {
		super(ObjectRequest.ACTION_SONDER_REPORT, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// A payload other than int[] is denied without calling SonderReports; on success
		// handleRequest has put the report into the request.
		obrhs.denyOrFinish(or, or.ivObject instanceof int[] && SonderReports.handleRequest(or));
	}
}
