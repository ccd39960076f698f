package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.network.server.ServerCommunicator;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The client goes to sleep (44); a DORMANT communicator does not count against the seats.
 */
public class OAReadyToDormant extends OBRHAction {

	public OAReadyToDormant() {
		// Served only from READY; a client not yet ready cannot go to sleep.
		super(ObjectRequest.ACTION_READY_TO_DORMANT, SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		obrhs.ivCommunicator.setStatus(ServerCommunicator.STATUS_DORMANT);
		obrhs.finishRequest(or);
	}
}
