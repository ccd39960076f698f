/*
 * Answers a head-of-service session with a text table of one group's live objects of one type,
 * built row by row into a single string. handle checks the request and the session group, parses
 * the type and the mice flag from the extra object, walks the actual objects of that type and
 * appends a row for each visible one. Racks get extra columns from appendRackInfo, which writes
 * into the same builder before the row's newline is added.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.tools.Base64Manager;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.helper.Zeile;
import mausoleum.line.Line;
import mausoleum.rack.Rack;

/**
 * The basic objects (racks, strains, licences, lines, loci) of a group for the head of service
 * (67, group in ivObject, type in ivExtraObject, "3|1" for racks with mouse counts). One line per
 * actual object: id|Base64(name)|Base64(documents)|service ID or -1|importable 1/0; racks add
 * sides|rows|columns|cage flags per position|mice|matings|non-empty cages. Only sessions of the
 * service group are answered.
 */
public class OAFindGroupBasicObjects extends OBRHAction {

	public OAFindGroupBasicObjects() {
		// The two serve flags are combined and handed to the base action, which decides in which
		// session states requests reach handle.
		super(ObjectRequest.ACTION_FIND_GROUP_BASIC_OBJECTS, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		String group = (String)or.ivObject;
		// A missing group, a non-text extra object or a session outside the service group is
		// denied before anything is read, so the cast on the next step cannot fail.
		if (group == null || !(or.ivExtraObject instanceof String) || !DataLayer.SERVICE_GROUP.equals(obrhs.ivGroupName)) {
			obrhs.denyRequest(or);
			return;
		}
		Zeile z = new Zeile((String)or.ivExtraObject, '|');
		// With "3|1" the type is 3 and withMice is true; with just "3" withMice falls back to the
		// "0" default and the rack count columns stay zero. An unreadable type gets the fallback
		// -1.
		int type = z.getInt(0, -1);
		boolean withMice = "1".equals(z.getString(1, "0"));
		// Zero, negative values and the -1 fallback are all refused here.
		if (type <= 0) {
			obrhs.denyRequest(or);
			return;
		}
		StringBuilder msb = new StringBuilder();
		Vector v = ObjectStore.getActualObjects(type, group);
		if (v != null) {
			for (Iterator it = v.iterator(); it.hasNext();) {
				IDObject ido = (IDObject)it.next();
				if (!ido.isAliveAndVisible()) {
					continue;
				}
				Long servID = (Long)ido.get("IDO_SERVID");
				// Breeder lines are marked not importable; every other object, other lines
				// included, gets 1.
				boolean importable = !(ido instanceof Line && ((Line)ido).isBreeder());
				msb.append(ido.getID()).append("|");
				msb.append(Base64Manager.encodeBase64(ido.getName(""))).append("|");
				msb.append(Base64Manager.encodeBase64(ido.getString("IDO_DOK", ""))).append("|");
				// Objects without a service ID write -1, so this column is always a number.
				msb.append(servID != null ? servID.longValue() : -1L).append("|");
				msb.append(importable ? "1" : "0");
				if (ido instanceof Rack) {
					appendRackInfo((Rack)ido, withMice, msb);
				}
				// Every row ends in a newline, the last one included, so a reader can split on
				// newlines.
				msb.append("\n");
			}
		}
		// The answer is an empty text when the group has no objects of the type or none of them is
		// alive and visible.
		obrhs.denyOrFinish(or, true, msb.toString());
	}

	private static void appendRackInfo(Rack rack, boolean withMice, StringBuilder msb) {
		msb.append("|").append(rack.getInt(Rack.SIDES, 1));
		msb.append("|").append(rack.getInt(Rack.ROWS, 1));
		msb.append("|").append(rack.getInt(Rack.COLUMNS, 1)).append("|");
		// This writes one character per cage position in array order, so {12, 0, 7} gives "101". A
		// rack without a cage array writes nothing between the two separators.
		long[] cages = (long[])rack.get(Rack.CAGES);
		if (cages != null) {
			for (int i = 0; i < cages.length; i++) {
				msb.append(cages[i] > 0 ? '1' : '0');
			}
		}
		int mice = 0;
		int matings = 0;
		int nonEmpty = 0;
		// Without the flag the three counts stay 0, so the row still ends in "|0|0|0" and keeps
		// its column count.
		if (withMice) {
			for (Iterator it = rack.getCages(false).iterator(); it.hasNext();) {
				Cage cage = (Cage)it.next();
				int n = cage.getNumberOfMice();
				mice += n;
				if (n != 0) {
					nonEmpty++;
				}
				// Mating cages are counted whether or not they hold mice.
				if (cage.isMatingCage()) {
					matings++;
				}
			}
		}
		msb.append("|").append(mice).append("|").append(matings).append("|").append(nonEmpty);
	}
}
