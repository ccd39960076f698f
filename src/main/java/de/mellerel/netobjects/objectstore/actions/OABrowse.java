/*
 * Answers the admin browser's four commands with tab-separated lines, each pairing a display text
 * with the command the client sends to go one level deeper: groups lead to types, types to
 * objects, objects to their browser lines. Anything else, a missing group field or a non-admin
 * caller is denied.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.tools.Base64Manager;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.helper.Zeile;

/**
 * The administrator's object browser (33). The command "groups" lists all groups (the active
 * ones go back as Vector in ivExtraObject), "group|grp" the object types of a group,
 * "type|grp|type" all objects of a type, "object|grp|type|id" the browser lines of one object.
 * Each answer line is "display[\tnext command[\tBase64 long text]]".
 */
public class OABrowse extends OBRHAction {

	public OABrowse() {
		super(ObjectRequest.ACTION_BROWSE, SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		if (!obrhs.ivCommunicator.isAdministrator() || !(or.ivObject instanceof String)) {
			obrhs.denyRequest(or);
			return;
		}
		// Fields are split on '|'; field 0 is the command and field 1 the group, which stays null
		// when absent so the group-bound commands fall through to the final denial.
		Zeile z = new Zeile((String)or.ivObject, '|');
		String com = z.getString(0, "");
		String group = z.getString(1, null);
		Vector lines = new Vector();
		if ("groups".equals(com)) {
			for (Iterator it = DataLayer.cvDataLayer.getSortedGroupNames(false).iterator(); it.hasNext();) {
				String g = (String)it.next();
				lines.add(g + "\tgroup|" + g);
			}
			or.ivExtraObject = DataLayer.cvDataLayer.getGroups(true);
		} else if ("group".equals(com) && group != null) {
			int[] types = DataLayer.getTypen(group);
			for (int i = 0; i < types.length; i++) {
				lines.add(IDObject.getASCIILabelForType(types[i]) + "\ttype|" + group + "|" + types[i]);
			}
		} else if ("type".equals(com) && group != null) {
			int type = z.getInt(2, 0);
			Vector v = new Vector();
			ObjectStore.getAllObjects(type, group, v);
			// Objects are keyed by long ID in a TreeMap so the lines come out in ascending ID
			// order; if an ID occurred twice only the last object would remain.
			TreeMap byID = new TreeMap();
			for (Iterator it = v.iterator(); it.hasNext();) {
				IDObject ido = (IDObject)it.next();
				byID.put(ido.getLongID(), ido);
			}
			for (Iterator it = byID.values().iterator(); it.hasNext();) {
				IDObject ido = (IDObject)it.next();
				// Each object line carries the object's XML, Base64-encoded, as third tab field;
				// e.g. ID 12 of type 1 in group g gives "12 name\tobject|g|1|12\t" followed by the
				// encoded XML.
				lines.add(ido.getID() + " " + ido.getBrowseName() + "\tobject|" + group + "|" + type + "|" + ido.getID()
					+ "\t" + Base64Manager.encodeBase64(IDObjectXMLHandler.getXMLString(ido, group)));
			}
		} else if ("object".equals(com) && group != null) {
			// Dead objects are looked up as well; an unknown ID denies the request instead of
			// answering an empty list.
			IDObject ido = ObjectStore.getObjectDeadOrAlive(z.getInt(2, 0), z.getLong(3, 0L), group, null, false, true);
			if (ido == null) {
				obrhs.denyRequest(or);
				return;
			}
			ido.addBrowserLines(lines, group, null);
		} else {
			obrhs.denyRequest(or);
			return;
		}
		obrhs.denyOrFinish(or, true, (String[])lines.toArray(new String[lines.size()]));
	}
}
