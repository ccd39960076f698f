package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import java.util.Vector;

/**
 * The next batch (at most MAX_SEND_OBJECTS transport strings) of the objects loaded for a ticket
 * (43). Waits while the loader is still short of a full batch; the last batch is marked with
 * DAS_WARS and the ticket is forgotten. An unknown ticket is denied.
 */
public class OAGiveobjectsForTicket extends OBRHAction {

	/**
	 * Pause between polls of the loader's running map while a batch is still short.
	 */
	private static final long WAIT_MILLIS = 20L;

	public OAGiveobjectsForTicket() {
		super(ObjectRequest.ACTION_GIVEOBJECTS_FOR_TICKET, SERVED_LOGGEDIN_REGULAR | SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	/**
	 * Polls until the batch is full, the loader has finished, or the ticket is known in neither
	 * map. A null ticket skips the loop and is denied.
	 */
	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		String ticket = (String)or.ivObject;
		Vector v = null;
		boolean finished = false;
		while (ticket != null) {
			// the loader puts its vector into the finished map before it leaves the running one
			synchronized (ObjectRequestHandlerServer.OBJECT_HOLER) {
				v = (Vector)ObjectRequestHandlerServer.OBJECT_HOLER.get(ticket);
			}
			// Reset on every pass, so only a vector found in the finished map counts as final.
			finished = false;
			if (v == null) {
				synchronized (ObjectRequestHandlerServer.OBJECT_HOLER_FINISHED) {
					v = (Vector)ObjectRequestHandlerServer.OBJECT_HOLER_FINISHED.get(ticket);
				}
				finished = true;
			}
			// A running loader with fewer than MAX_SEND_OBJECTS strings is waited for, so batches
			// stay full until the last one.
			if (v == null || finished || v.size() >= ObjectRequestHandlerServer.MAX_SEND_OBJECTS) {
				break;
			}
			Thread.sleep(WAIT_MILLIS);
		}
		// Unknown in both maps: never issued, or its last batch was already sent.
		if (v == null) {
			obrhs.denyRequest(or);
			return;
		}
		String[] erg;
		synchronized (v) {
			erg = new String[Math.min(v.size(), ObjectRequestHandlerServer.MAX_SEND_OBJECTS)];
			for (int i = 0; i < erg.length; i++) {
				// Removing from the front keeps the loader's order and leaves the rest for the
				// next request.
				erg[i] = (String)v.remove(0);
			}
			// Only a finished, emptied vector ends the ticket, so a later request for it is
			// denied.
			if (finished && v.isEmpty()) {
				or.ivExtraObject = ObjectRequestHandlerServer.DAS_WARS;
				synchronized (ObjectRequestHandlerServer.OBJECT_HOLER_FINISHED) {
					ObjectRequestHandlerServer.OBJECT_HOLER_FINISHED.remove(ticket);
				}
			}
		}
		obrhs.denyOrFinish(or, true, erg);
	}
}
