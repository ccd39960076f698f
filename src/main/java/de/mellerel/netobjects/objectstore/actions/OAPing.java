package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * Connection test of a client (68): the request comes back finished, unchanged.
 */
public class OAPing extends OBRHAction {

	public OAPing() {
		// Served in every status, so a client can test the line even before login.
		super(ObjectRequest.ACTION_PING, ALL_STATUS);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Nothing is changed, so the client gets its own request back.
		obrhs.finishRequest(or);
	}
}
