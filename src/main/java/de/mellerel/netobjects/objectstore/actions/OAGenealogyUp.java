package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.dfa.IntermediaerHelfer;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The ancestors of a mouse (48, Long mouse ID, Integer generations as extra object): ivObject
 * becomes the HashSet of related IDs, ivExtraObject the HashMap mouse ID -> relatives.
 */
public class OAGenealogyUp extends OBRHAction {

	public OAGenealogyUp() {
		super(ObjectRequest.ACTION_GENEALOGY_UP, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		handleGenealogy(or, obrhs, true);
	}

	/**
	 * parents true walks up to the ancestors, false down to the descendants; needs a Number ID,
	 * Number generations and a group.
	 */
	static void handleGenealogy(ObjectRequest or, ObjectRequestHandlerServer obrhs, boolean parents) {
		if (!(or.ivObject instanceof Number) || !(or.ivExtraObject instanceof Number) || or.ivGroup == null) {
			obrhs.denyRequest(or);
			return;
		}
		long id = ((Number)or.ivObject).longValue();
		int levels = ((Number)or.ivExtraObject).intValue();
		// The result is written into the request itself, so finishRequest sends it without a
		// payload.
		IntermediaerHelfer.getGenealogy(or, or.ivGroup, id, parents, levels);
		obrhs.finishRequest(or);
	}
}
