package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.dfa.IntermediaerHelfer;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * IDs of the mice of the group whose mouse index holds a key in a column (58, Integer column,
 * key as extra object), as HashSet of Long.
 */
public class OAGiveObjectsForIndex extends OBRHAction {

	public OAGiveObjectsForIndex() {
		super(ObjectRequest.ACTION_GIVEOBJECTS_FOR_INDEX, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Needs an Integer column and a group.
		if (!(or.ivObject instanceof Integer) || or.ivGroup == null) {
			obrhs.denyRequest(or);
			return;
		}
		int column = ((Integer)or.ivObject).intValue();
		// The key is passed on as it is, of any type and possibly null; the call always finishes.
		obrhs.denyOrFinish(or, true, IntermediaerHelfer.getIndexIds(column, or.ivGroup, or.ivExtraObject));
	}
}
