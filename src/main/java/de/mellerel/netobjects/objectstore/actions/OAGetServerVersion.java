package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import mausoleum.main.DefaultManager;

/**
 * Answers the program version of the server (57); the client refuses to go on unless it equals
 * its own.
 */
public class OAGetServerVersion extends OBRHAction {

	public OAGetServerVersion() {
		// Served in every status, so the version can be compared before login.
		super(ObjectRequest.ACTION_GET_SERVER_VERSION, ALL_STATUS);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		obrhs.denyOrFinish(or, true, DefaultManager.VERSION);
	}
}
