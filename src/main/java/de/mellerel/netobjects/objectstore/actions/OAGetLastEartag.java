package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import mausoleum.datalayer.MiscHandler;

/**
 * The last ear tag given in the group for a line (75, line ID), as String.
 */
public class OAGetLastEartag extends OBRHAction {

	public OAGetLastEartag() {
		super(ObjectRequest.ACTION_GET_LAST_EARTAG, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Any non-null key works; its toString is taken as the line ID.
		if (or.ivObject == null || or.ivGroup == null) {
			obrhs.denyRequest(or);
			return;
		}
		// Finishes even when no ear tag was given yet.
		obrhs.denyOrFinish(or, true, MiscHandler.getLastEartag(or.ivGroup, or.ivObject.toString()));
	}
}
