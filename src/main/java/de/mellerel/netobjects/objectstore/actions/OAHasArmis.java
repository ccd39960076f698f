/*
 * Answers whether the server has the Armis link as a Boolean read from the server's current
 * setting at each call; regular users, the administrator and ready clients may ask.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import mausoleum.main.MausoleumServer;

/**
 * Whether the server has the Armis link for rack reports (63); Boolean.
 */
public class OAHasArmis extends OBRHAction {

	public OAHasArmis() {
		super(ObjectRequest.ACTION_HAS_ARMIS, SERVED_LOGGEDIN_REGULAR | SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// The request is always granted here; only the Boolean carries the answer.
		obrhs.denyOrFinish(or, true, new Boolean(MausoleumServer.hasArmis()));
	}
}
