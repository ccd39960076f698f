/*
 * Answers an administrator with descriptions of all connected clients, built by ServerCommunicator
 * from the caller's communicator; any other caller is denied.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.network.server.ServerCommunicator;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * One line per connected client for the administrator (55).
 */
public class OAGetCommunicatorInfo extends OBRHAction {

	public OAGetCommunicatorInfo() {
		super(ObjectRequest.ACTION_GET_COMMUNICATOR_INFO, SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Checked again on each request against the communicator, besides the status flags given
		// to the constructor.
		if (!obrhs.ivCommunicator.isAdministrator()) {
			obrhs.denyRequest(or);
			return;
		}
		// The flag is fixed to true, so the reply is finished whatever the description holds.
		obrhs.denyOrFinish(or, true, ServerCommunicator.getAllCommunicatorsDescr(obrhs.ivCommunicator));
	}
}
