/*
 * Serves the request for a mouse's descendants by handing it to the shared genealogy handler of
 * OAGenealogyUp.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The descendants of a mouse (49), answered like the ancestors (48).
 */
public class OAGenealogyDown extends OBRHAction {

	public OAGenealogyDown() {
		super(ObjectRequest.ACTION_GENEALOGY_DOWN, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// False selects descendants, while OAGenealogyUp passes true for ancestors, so both share
		// one input check and reply.
		OAGenealogyUp.handleGenealogy(or, obrhs, false);
	}
}
