/*
 * Answers the identifiers of mice killed in one service room, looked up by MiscHandler from the
 * room ID; a request whose object is not a Long is denied.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import mausoleum.datalayer.MiscHandler;

/**
 * The mice killed in a service room (76, Long service room ID), one identifier per line.
 */
public class OAGetKilledInService extends OBRHAction {

	public OAGetKilledInService() {
		super(ObjectRequest.ACTION_GET_KILLED_IN_SERVICE, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Only a Long passes; an Integer room ID is denied rather than converted.
		if (!(or.ivObject instanceof Long)) {
			obrhs.denyRequest(or);
			return;
		}
		String res = MiscHandler.getIdentifiersForMiceKilledInServiceRoom(((Long)or.ivObject).longValue());
		// A null list from MiscHandler denies the request instead of sending an empty answer.
		obrhs.denyOrFinish(or, res != null, res);
	}
}
