package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.network.server.ServerCommunicator;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * Logout (4): confirms the request, ends and stores the session and marks the communicator
 * INACTIVE, so the portal drops it and its seat is free again.
 */
public class OALogout extends OBRHAction {

	public OALogout() {
		super(ObjectRequest.ACTION_LOGOUT, ALL_STATUS);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Answered first, while the communicator is still active, so the client receives the
		// confirmation.
		obrhs.finishRequest(or);
		obrhs.endYourSession();
		if (obrhs.ivCommunicator.getStatus() == ServerCommunicator.STATUS_DORMANT) {
			// a sleeping client leaves through READY, the only way out of DORMANT
			obrhs.ivCommunicator.setStatus(ServerCommunicator.STATUS_READY);
		}
		// INACTIVE comes last, after the session is ended and stored.
		obrhs.ivCommunicator.setStatus(ServerCommunicator.STATUS_INACTIVE);
	}
}
