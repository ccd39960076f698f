package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The names of all groups, or of the enabled ones only (28, Boolean onlyActive), as String[].
 */
public class OAGetGroupnames extends OBRHAction {

	public OAGetGroupnames() {
		super(ObjectRequest.ACTION_GET_GROUPNAMES, SERVED_LOGGEDIN_REGULAR | SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Anything but Boolean.TRUE, null included, lists all groups; the call always finishes.
		boolean onlyActive = Boolean.TRUE.equals(or.ivObject);
		obrhs.denyOrFinish(or, true, DataLayer.cvDataLayer.getGroupStringArray(onlyActive));
	}
}
