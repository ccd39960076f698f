/*
 * Finds which group other than the caller's has a cage at one slot of a service rack: the rack is
 * fetched from the service group, its per-group copies are scanned, and the first group whose cage
 * array holds a positive ID at the computed position is answered.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import java.util.HashMap;
import java.util.Iterator;

import mausoleum.helper.Zeile;
import mausoleum.rack.Rack;

/**
 * Which other group has its cage at a position of a shared rack (69, "serviceRackID,side,row,col");
 * answers the group name, denied if no other group's cage is there.
 */
public class OAGetGroupForServiceRackPos extends OBRHAction {

	public OAGetGroupForServiceRackPos() {
		super(ObjectRequest.ACTION_GET_GROUP_FOR_SERVICE_RACK_POS, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		String res = null;
		if (or.ivObject instanceof String) {
			Zeile z = new Zeile((String)or.ivObject, ',');
			Rack serviceRack = (Rack)ObjectStore.getObjectDeadOrAlive(3, z.getLong(0, 0L), DataLayer.SERVICE_GROUP, null, true);
			HashMap copies = serviceRack == null ? null : serviceRack.getSubObjectsByGroupOnServer(null);
			if (copies != null) {
				// Side, row and column fields are read with a default of 0; calcPos turns them
				// into one index into each copy's CAGES array, which the loop bounds-checks.
				int pos = serviceRack.calcPos(z.getInt(1, 0), z.getInt(2, 0), z.getInt(3, 0));
				// The loop stops at the first match, so if several other groups hold that slot the
				// answer depends on the HashMap's iteration order.
				for (Iterator it = copies.keySet().iterator(); it.hasNext() && res == null;) {
					String group = (String)it.next();
					// The caller's own group is skipped, so only a foreign occupant is ever
					// reported.
					if (group.equals(or.ivGroup)) {
						continue;
					}
					long[] cages = (long[])((Rack)copies.get(group)).get(Rack.CAGES);
					// A cage ID above 0 marks the slot as taken; e.g. pos 5 with cages[5] = 812
					// answers that group.
					if (cages != null && pos >= 0 && pos < cages.length && cages[pos] > 0) {
						res = group;
					}
				}
			}
		}
		obrhs.denyOrFinish(or, res != null, res);
	}
}
