package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.CommandManager;
import de.mellerel.netobjects.objectstore.CommandRequestBroadcaster;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStoreServer;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.util.Log;

import java.util.Hashtable;
import java.util.Iterator;

import mausoleum.helper.Zeile;

/**
 * The administrator changes attributes of stored objects directly (87). The modification string
 * has one change per line: "group type id KEY value", the value in the transport form of the
 * object XML (e.g. "I@3", "S@" + Base64 text); no value sets the attribute to null. Either all
 * lines apply or none; the changed objects are stored without a session and sent to the
 * interested clients.
 */
public class OAObjectModification extends OBRHAction {

	public OAObjectModification() {
		super(ObjectRequest.ACTION_OBJECT_MODIFICATION, SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Only the administrator, and only a String of lines.
		if (!obrhs.ivCommunicator.isAdministrator() || !(or.ivObject instanceof String)) {
			obrhs.denyRequest(or);
			return;
		}
		// Holding the command lock keeps other commands from changing the same objects between
		// modification and broadcast.
		synchronized (CommandManager.INSTANCE) {
			Hashtable bag = new Hashtable();
			String error = null;
			Zeile lines = new Zeile((String)or.ivObject, '\n');
			// Stops at the first error; blank lines are skipped.
			for (int i = 0; i < lines.size() && error == null; i++) {
				String line = lines.getString(i, "").trim();
				if (line.length() != 0) {
					error = modify(line, bag);
				}
			}
			// All or nothing: every object already changed in the bag is rolled back. A text
			// without lines is refused too.
			if (error != null || bag.isEmpty()) {
				for (Iterator it = bag.values().iterator(); it.hasNext();) {
					((IDObject)it.next()).rollBack();
				}
				obrhs.denyOrFinish(or, false, error != null ? error : "Nothing to modify");
				return;
			}
			Log.log("Objects modified by administrator: " + or.ivObject, this);
			// The broadcaster stores the bag, answers the request and informs the clients.
			new CommandRequestBroadcaster(bag, or, null, null, obrhs.ivCommunicator, null, null, null);
		}
	}

	/**
	 * Applies one line to its object (taken into the bag); returns the reason when the line is
	 * malformed or names no stored object.
	 */
	private static String modify(String line, Hashtable bag) {
		// A limit of 5 keeps spaces inside the value, e.g. "G 3 17 KEY S@abc def" gives the value
		// "S@abc def".
		String[] parts = line.split("\\s+", 5);
		long id = 0L;
		int type = 0;
		// Fewer than three parts throw here too, leaving type or id at 0.
		try {
			type = Integer.parseInt(parts[1]);
			id = Long.parseLong(parts[2]);
		} catch (Exception e) {
			// stays 0: malformed
		}
		if (parts.length < 4 || type <= 0 || id <= 0) {
			return "Malformed modification: " + line;
		}
		String group = parts[0];
		String key = parts[3];
		// The object is taken into the bag, so rollback and broadcast reach it.
		IDObject ido = ObjectStoreServer.getObjectToUpdate(type, id, group, bag);
		if (ido == null) {
			return "Object not found: " + line;
		}
		Object val = null;
		// A line of exactly four parts sets the attribute to null.
		if (parts.length == 5) {
			val = IDObjectXMLHandler.getObject(parts[4].trim());
			if (val == null) {
				return "Malformed value: " + line;
			}
		}
		ido.set(key, val);
		return null;
	}
}
