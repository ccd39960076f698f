/*
 * Lets the administrator disconnect a client by its Long communicator ID; the request is granted
 * only when the disconnect succeeds.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.network.server.ServerCommunicator;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The administrator disconnects a client (56, Long communicator ID); his own connection and
 * unknown IDs are denied.
 */
public class OAKillCommunicator extends OBRHAction {

	public OAKillCommunicator() {
		super(ObjectRequest.ACTION_KILL_COMMUNICATOR, SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		if (!obrhs.ivCommunicator.isAdministrator()) {
			obrhs.denyRequest(or);
			return;
		}
		// Any payload other than a Long gives false without calling killCommunicator; the caller's
		// own communicator is passed along with the ID.
		boolean ok = or.ivObject instanceof Long && ServerCommunicator.killCommunicator(((Long)or.ivObject).longValue(), obrhs.ivCommunicator);
		// The answer has no result object; success alone tells the client the disconnect went
		// through.
		obrhs.denyOrFinish(or, ok);
	}
}
