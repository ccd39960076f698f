package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import mausoleum.rack.Rack;

/**
 * The overview picture of a service rack in a colour mode for the head of service (59, Long rack
 * ID, Integer mode as extra object): the rack's graphics info in transport form.
 */
public class OAGetRackDisplayInfo extends OBRHAction {

	public OAGetRackDisplayInfo() {
		super(ObjectRequest.ACTION_GET_RACK_DISPLAY_INFO, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		String res = null;
		// Needs exactly a Long rack ID and an Integer mode.
		if (or.ivObject instanceof Long && or.ivExtraObject instanceof Integer) {
			// Racks (type 3) are taken from the service group, dead or alive.
			Rack rack = (Rack)ObjectStore.getObjectDeadOrAlive(3, ((Long)or.ivObject).longValue(), DataLayer.SERVICE_GROUP, null, true);
			if (rack != null) {
				res = rack.getGraphicsInfo(((Integer)or.ivExtraObject).intValue());
			}
		}
		// A missing rack or null graphics info denies.
		obrhs.denyOrFinish(or, res != null, res);
	}
}
