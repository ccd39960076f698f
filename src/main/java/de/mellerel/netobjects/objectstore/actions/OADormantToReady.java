/*
 * Moves a dormant client connection to ready, unless ServerPortal.d2rok() refuses it.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.network.server.ServerCommunicator;
import de.mellerel.netobjects.network.server.ServerPortal;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * A sleeping client wakes up (45); refused while all licensed seats are taken.
 */
public class OADormantToReady extends OBRHAction {

	public OADormantToReady() {
		super(ObjectRequest.ACTION_DORMANT_TO_READY, SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// A client that is not dormant is finished at once without any check, so a repeated
		// wake-up is simply answered as done.
		if (obrhs.ivCommunicator.getStatus() == ServerCommunicator.STATUS_DORMANT) {
			if (!ServerPortal.d2rok()) {
				obrhs.denyRequest(or);
				return;
			}
			obrhs.ivCommunicator.setStatus(ServerCommunicator.STATUS_READY);
		}
		obrhs.finishRequest(or);
	}
}
