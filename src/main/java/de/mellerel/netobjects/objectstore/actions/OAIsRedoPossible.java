/*
 * Reports as a Boolean whether the handler's session holds a step that can be redone.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * Whether the session has an undone step to redo (27), as Boolean.
 */
public class OAIsRedoPossible extends OBRHAction {

	public OAIsRedoPossible() {
		super(ObjectRequest.ACTION_IS_REDO_POSSIBLE, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Without a session the answer is false rather than a denial; the && keeps isRedoPossible
		// from being called on null.
		boolean res = obrhs.ivSession != null && obrhs.ivSession.isRedoPossible();
		obrhs.denyOrFinish(or, true, new Boolean(res));
	}
}
