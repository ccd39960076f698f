package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * IDs and versions of all actual objects of a type (1, Byte type; for mails the user ID as extra
 * object) in the group, as Vector{long[] ids, int[] versions}.
 */
public class OAGiveListOfActual extends OBRHAction {

	public OAGiveListOfActual() {
		super(ObjectRequest.ACTION_GIVE_LIST_OF_ACTUAL, SERVED_LOGGEDIN_REGULAR | SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// handleGiveList reads type and extra object from the request, fills the answer and
		// decides deny or finish.
		obrhs.denyOrFinish(or, ObjectStore.handleGiveList(or));
	}
}
