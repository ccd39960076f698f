/*
 * Removes the search stored under the payload key from the shared SEARCHES map and stops it,
 * finishing the request even when no search matches.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.SearchProcess;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * Stops a search (14, ticket) and forgets it.
 */
public class OAStopSearch extends OBRHAction {

	public OAStopSearch() {
		super(ObjectRequest.ACTION_STOP_SEARCH, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		SearchProcess sp = null;
		if (or.ivObject != null) {
			// SEARCHES is static and shared by all handlers, so it is only touched while locked.
			synchronized (ObjectRequestHandlerServer.SEARCHES) {
				sp = (SearchProcess)ObjectRequestHandlerServer.SEARCHES.remove(or.ivObject);
			}
		}
		if (sp != null) {
			// Stopped outside the lock.
			sp.commitSuicide();
		}
		obrhs.finishRequest(or);
	}
}
