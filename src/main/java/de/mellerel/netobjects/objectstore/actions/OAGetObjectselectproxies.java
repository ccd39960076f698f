package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.IDOSelectProxy;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import java.util.Iterator;
import java.util.Vector;

/**
 * Select proxies of the actual objects of a type in a group for the administrator (65, Integer
 * type), e.g. the service racks; denied if there are none.
 */
public class OAGetObjectselectproxies extends OBRHAction {

	public OAGetObjectselectproxies() {
		super(ObjectRequest.ACTION_GET_OBJECTSELECTPROXIES, SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Only an administrator gets past, whatever the status flags allow.
		if (!obrhs.ivCommunicator.isAdministrator()) {
			obrhs.denyRequest(or);
			return;
		}
		// The type must be an Integer and a group must be set.
		if (!(or.ivObject instanceof Integer) || or.ivGroup == null) {
			obrhs.denyRequest(or);
			return;
		}
		Vector res = new Vector();
		Vector v = ObjectStore.getActualObjects(((Integer)or.ivObject).intValue(), or.ivGroup);
		if (v != null) {
			// Every actual object gets a proxy; none are filtered by visibility.
			for (Iterator it = v.iterator(); it.hasNext();) {
				res.add(new IDOSelectProxy((IDObject)it.next()));
			}
		}
		// An empty list denies, so the client never receives an empty Vector.
		obrhs.denyOrFinish(or, !res.isEmpty(), res);
	}
}
