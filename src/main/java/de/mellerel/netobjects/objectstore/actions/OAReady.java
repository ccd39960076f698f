package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.network.server.ServerCommunicator;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The logged-in client has built its managers (15): from now on it gets broadcasts and undo/redo
 * states. The client does not wait for the answer.
 */
public class OAReady extends OBRHAction {

	public OAReady() {
		super(ObjectRequest.ACTION_READY, SERVED_LOGGEDIN_REGULAR | SERVED_LOGGEDIN_ADMIN);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// READY is set before the answer, so the client is already counted for broadcasts when it
		// gets it.
		obrhs.ivCommunicator.setStatus(ServerCommunicator.STATUS_READY);
		obrhs.finishRequest(or);
	}
}
