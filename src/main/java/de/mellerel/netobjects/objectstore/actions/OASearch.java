package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.SearchProcess;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import java.util.Iterator;

/**
 * Starts a search (13, SearchObject) on its own thread and answers its ticket, polled with 66.
 * At most MAX_SEARCHES run at a time; searches already stopped make room first. A refusal
 * carries the text the client shows.
 */
public class OASearch extends OBRHAction {

	public OASearch() {
		super(ObjectRequest.ACTION_SEARCH, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// A missing search is refused with a text, not denied.
		if (or.ivObject == null) {
			obrhs.denyOrFinish(or, false, "No search specified");
			return;
		}
		SearchProcess sp;
		synchronized (ObjectRequestHandlerServer.SEARCHES) {
			// Stopped searches are cleared only when the limit is reached.
			if (ObjectRequestHandlerServer.SEARCHES.size() >= ObjectRequestHandlerServer.MAX_SEARCHES) {
				for (Iterator it = ObjectRequestHandlerServer.SEARCHES.values().iterator(); it.hasNext();) {
					if (!((SearchProcess)it.next()).stillRunning()) {
						it.remove();
					}
				}
			}
			// Checked again after clearing; still full means every entry is running.
			if (ObjectRequestHandlerServer.SEARCHES.size() >= ObjectRequestHandlerServer.MAX_SEARCHES) {
				obrhs.denyOrFinish(or, false, "Too many searches are running. Please try again later.");
				return;
			}
			sp = new SearchProcess(or);
			// Registered under its ticket inside the lock, so two requests cannot both take the
			// last place.
			ObjectRequestHandlerServer.SEARCHES.put(sp.ivTicket, sp);
		}
		// Started outside the lock, so the search cannot hold SEARCHES.
		sp.start();
		obrhs.finishRequest(or);
	}
}
