package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import mausoleum.util.Standards;

/**
 * Sets one of the server's Standards integers (72, Integer value, type in ivExtraObject) and
 * saves it in its data file.
 */
public class OASetConfigInt extends OBRHAction {

	public OASetConfigInt() {
		super(ObjectRequest.ACTION_SET_CONFIG_INT, SERVED_LOGGEDIN_REGULAR | SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Standards.setConfigInt checks value and type and reports success; false becomes a
		// denial. Administrators may call this as well as regular users.
		obrhs.denyOrFinish(or, Standards.setConfigInt(or));
	}
}
