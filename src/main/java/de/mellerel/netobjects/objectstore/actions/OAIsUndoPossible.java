/*
 * Reports as a Boolean whether the handler's session holds a step that can be undone.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * Whether the session has a step to undo (26), as Boolean.
 */
public class OAIsUndoPossible extends OBRHAction {

	public OAIsUndoPossible() {
		super(ObjectRequest.ACTION_IS_UNDO_POSSIBLE, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Without a session the answer is false rather than a denial; the && keeps isUndoPossible
		// from being called on null.
		boolean res = obrhs.ivSession != null && obrhs.ivSession.isUndoPossible();
		obrhs.denyOrFinish(or, true, new Boolean(res));
	}
}
