package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import mausoleum.datalayer.MiscHandler;

/**
 * The mice of an owner (77, Long user ID) that others removed in the group, one identifier per
 * line.
 */
public class OAGetKilledForUser extends OBRHAction {

	public OAGetKilledForUser() {
		super(ObjectRequest.ACTION_GET_KILLED_FOR_USER, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// The user ID must be a Long, not just any Number, and a group is required.
		if (!(or.ivObject instanceof Long) || or.ivGroup == null) {
			obrhs.denyRequest(or);
			return;
		}
		String res = MiscHandler.getIdentifiersForMiceRemovedForUser(or.ivGroup, ((Long)or.ivObject).longValue());
		// Only a null result denies; an empty list still finishes.
		obrhs.denyOrFinish(or, res != null, res);
	}
}
