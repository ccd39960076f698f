package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.SearchProcess;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The IDs found since the last poll of a search (66, ticket) as Vector, with Boolean finished as
 * extra object; the finished search is forgotten after its last results went out.
 */
public class OASearchGetResults extends OBRHAction {

	public OASearchGetResults() {
		super(ObjectRequest.ACTION_SEARCH_GET_RESULTS, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		String ticket = (String)or.ivObject;
		SearchProcess sp;
		// Lookup and removal of a finished search share one lock, so only one poll sees it
		// finished and any later poll is denied.
		synchronized (ObjectRequestHandlerServer.SEARCHES) {
			sp = ticket == null ? null : (SearchProcess)ObjectRequestHandlerServer.SEARCHES.get(ticket);
			if (sp != null && sp.ivFinished) {
				ObjectRequestHandlerServer.SEARCHES.remove(ticket);
			}
		}
		// Null, unknown or already forgotten ticket.
		if (sp == null) {
			obrhs.denyRequest(or);
			return;
		}
		// A finished search still delivers its last results here, although it was just removed
		// from SEARCHES.
		sp.getIntermediates(or);
		obrhs.finishRequest(or);
	}
}
