package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import java.util.HashMap;
import java.util.Iterator;

import mausoleum.task.TaskCounter;

/**
 * The service rooms a service caretaker can choose from (46): HashMap service room ID ->
 * TaskCounter with the open tasks of the mice of all enabled groups in that room.
 */
public class OAGetServiceRooms extends OBRHAction {

	public OAGetServiceRooms() {
		super(ObjectRequest.ACTION_GET_SERVICE_ROOMS, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		HashMap groups = new HashMap();
		// Only enabled groups are taken.
		for (Iterator it = DataLayer.cvDataLayer.getGroups(true).iterator(); it.hasNext();) {
			String group = (String)it.next();
			// The service groups themselves are left out, so only ordinary groups are counted.
			if (!DataLayer.SERVICE_GROUP.equals(group) && !DataLayer.TG_SERVICE_GROUP.equals(group)) {
				// Each group starts with an empty map, handed to getTaskCounters.
				groups.put(group, new HashMap());
			}
		}
		// Type 10 objects of the service group are passed as the rooms to count; always finishes.
		obrhs.denyOrFinish(or, true, TaskCounter.getTaskCounters(groups, ObjectStore.getActualObjects(10, DataLayer.SERVICE_GROUP)));
	}
}
