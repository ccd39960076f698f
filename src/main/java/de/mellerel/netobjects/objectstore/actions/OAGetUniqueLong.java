package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.util.MilliSpender;

/**
 * A Long that no other call on this server gets (25): the server's milliseconds, counted on when
 * two calls share one.
 */
public class OAGetUniqueLong extends OBRHAction {

	public OAGetUniqueLong() {
		super(ObjectRequest.ACTION_GET_UNIQUE_LONG, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Unique only on this server, as the value comes from MilliSpender; always finishes.
		obrhs.denyOrFinish(or, true, new Long(MilliSpender.getMillis()));
	}
}
