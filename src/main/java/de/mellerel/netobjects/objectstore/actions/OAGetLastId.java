package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The last ID given in the group for an object type (12, type as Number), as Integer.
 */
public class OAGetLastId extends OBRHAction {

	public OAGetLastId() {
		super(ObjectRequest.ACTION_GET_LAST_ID, SERVED_LOGGEDIN_REGULAR | SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Any Number type is accepted and cut to an int; a group is required.
		if (!(or.ivObject instanceof Number) || or.ivGroup == null) {
			obrhs.denyRequest(or);
			return;
		}
		int type = ((Number)or.ivObject).intValue();
		// The answer is always an Integer.
		obrhs.denyOrFinish(or, true, new Integer(DataLayer.cvDataLayer.getLastID(or.ivGroup, type)));
	}
}
