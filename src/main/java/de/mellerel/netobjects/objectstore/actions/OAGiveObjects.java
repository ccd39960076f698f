package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectHoler;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.tools.StringHelper;

import java.util.Vector;

/**
 * Starts loading objects (2, Vector{Integer type, long[] ids}) on their own thread and answers a
 * ticket; the client fetches them in batches with action 43.
 */
public class OAGiveObjects extends OBRHAction {

	public OAGiveObjects() {
		super(ObjectRequest.ACTION_GIVE_OBJECTS, SERVED_LOGGEDIN_REGULAR | SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		Vector v = (Vector)or.ivObject;
		// A group and a Vector of at least type and ID array are required.
		if (or.ivGroup == null || v == null || v.size() < 2) {
			obrhs.denyRequest(or);
			return;
		}
		int type = ((Integer)v.elementAt(0)).intValue();
		long[] ids = (long[])v.elementAt(1);
		// The ticket links the batch fetches of action 43 to this load.
		String ticket = StringHelper.getUniqueString();
		// Loading runs on its own thread, so the ticket goes back at once; results go into the
		// shared holder maps.
		new Thread(new ObjectHoler(or.ivGroup, type, ids, ticket, ObjectRequestHandlerServer.OBJECT_HOLER, ObjectRequestHandlerServer.OBJECT_HOLER_FINISHED)).start();
		obrhs.denyOrFinish(or, true, ticket);
	}
}
