/*
 * Tells the administrator whether a named group can be disabled, answering a Boolean from the data
 * layer; non-administrators and requests without a group name are denied.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * Whether a group (79) may be disabled, i.e. has no living mice and cages; Boolean.
 */
public class OAIsGroupDisableable extends OBRHAction {

	public OAIsGroupDisableable() {
		super(ObjectRequest.ACTION_IS_GROUP_DISABLEABLE, SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// The served mask is not enough on its own: the communicator itself must carry the
		// administrator flag.
		if (!obrhs.ivCommunicator.isAdministrator()) {
			obrhs.denyRequest(or);
			return;
		}
		String group = (String)or.ivObject;
		if (group == null) {
			obrhs.denyRequest(or);
			return;
		}
		obrhs.denyOrFinish(or, true, new Boolean(DataLayer.canBeDisabled(group)));
	}
}
