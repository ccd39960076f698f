/*
 * Gathers the outcome of one object request into a result map and distributes it. Changed objects
 * from the object bag, new objects, weaned-mouse identifiers and special commands are collected
 * per group. The bag is written out, a header line is appended to each affected type protocol
 * file, and the request is finished. A new thread then sends the whole map to the originating
 * communicator. Every other connected communicator receives a copy reduced to the groups it is
 * interested in.
 */
package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.network.server.ServerCommunicator;
import de.mellerel.netobjects.network.server.ServerPortal;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;

import java.io.File;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.helper.AllgUtils;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.StopWatch;
import mausoleum.helper.Zeile;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.WeaningControl;

public class CommandRequestBroadcaster implements Runnable {

	/**
	 * These keys of ivErgebnisHashmap hold extra data rather than a group. They get no protocol
	 * entry and are never forwarded to other communicators as a group.
	 */
	private static final HashSet SPECIAL_CONTENT_KEYS = new HashSet();
	static {
		SPECIAL_CONTENT_KEYS.add("#soc");
		SPECIAL_CONTENT_KEYS.add("#sno");
		SPECIAL_CONTENT_KEYS.add("#swm");
		SPECIAL_CONTENT_KEYS.add("#sri");
		SPECIAL_CONTENT_KEYS.add("#licex");
	}

	/**
	 * Cache per group name: the name itself if the group's protocol path existed on first lookup,
	 * otherwise NULLObject.INSTANCE. It is static and never refreshed, so a path created later
	 * goes unnoticed for the lifetime of the process.
	 */
	private final static HashMap ACKNOWLEDGED_GROUPS = new HashMap();

	private final ObjectRequest ivObjectRequest;

	private final String ivMainGroup;
	private final ServerCommunicator ivMainContact;

	/**
	 * Maps each group to a Hashtable of type id to Hashtable of IDO_ID to a copy of the property
	 * mask. The "#..." keys hold special data instead: "#soc" the special commands, "#sno" new ids
	 * per group and type, "#swm" weaned-mouse identifiers, and "#sri" service room ids per
	 * identifier.
	 */
	private final HashMap ivErgebnisHashmap = new HashMap();
	/**
	 * Optional map from an object's identifier string to a Long service room id; it takes
	 * precedence over the room the object already has.
	 */
	private final HashMap ivServiceRoomOverrides;
	
	/**
	 * Gated by CommandManager.cvActive, the steps run in a fixed order: collect results, write
	 * protocols, persist the bag, finish the request, update the undo state, and start the
	 * broadcast thread. An empty bag skips collection and persistence but still finishes and
	 * broadcasts.
	 */
	public CommandRequestBroadcaster(final Hashtable objectBag,
			final ObjectRequest objectRequest, final HashSet specialCommands,
			final Session session, final ServerCommunicator mainContact, final Vector newObjects,
			HashSet weanedMiceIdentifiers, HashMap serviceRoomOverrides) {
		String swid1 = StopWatch.start("44 BC 1 handle");
		ivObjectRequest = objectRequest;
		ivMainGroup = objectRequest.ivGroup;
		ivMainContact = mainContact;
		ivServiceRoomOverrides=serviceRoomOverrides;

		// Undo tracking exists only for session requests. Without a session, new objects are not
		// collected, and changed objects are collected without undo data.
		final DoObject doob = session == null ? null : new DoObject();
		if (!objectBag.isEmpty()) {
			String swid2, swid3, swid4, swid5;
			if (specialCommands != null && !specialCommands.isEmpty()) {
				ivErgebnisHashmap.put("#soc", new HashSet(specialCommands));
			}
			swid2 = StopWatch.start("44 BC 2 newObjects");
			if (newObjects != null && doob != null && CommandManager.cvActive) {
				manageNewObjects(newObjects, ivErgebnisHashmap, doob);
			}
			StopWatch.stop(swid2);
			swid3 = StopWatch.start("44 BC 3 weaned");
			if (weanedMiceIdentifiers != null && CommandManager.cvActive) {
				manageWeanedMice(weanedMiceIdentifiers, objectBag, ivErgebnisHashmap);
			}
			StopWatch.stop(swid3);
			swid4 = StopWatch.start("44 BC 4 changed");
			if (CommandManager.cvActive) {
				manageChangedObjects(objectBag, ivErgebnisHashmap, doob, ivServiceRoomOverrides);
			}
			StopWatch.stop(swid4);
			addInfoToProt(session);
			swid5 = StopWatch.start("44 BC 5 writeHT");
			if (CommandManager.cvActive) {
				ObjectStoreServer.writeHashtable(objectBag, session,
						objectRequest.ivAction == ObjectRequest.ACTION_OBJECT_MODIFICATION);	
			}
			StopWatch.stop(swid5);
		}

		// When cvActive is false, the request is not finished, undo and redo stay untouched, and
		// nothing is broadcast.
		if (CommandManager.cvActive) {
			// Objectrequest fertigstellen
			objectRequest.finish();
			if (session != null) {
				if (doob != null && doob.hasTouchedObjects()) {
					session.addToUndo(doob);
				}
				session.clearRedoStack();
				ServerPortal.checkUndoAndRedoInGroup(doob, session);
			}
			// The thread is started last, so run sees the fully built result map.
			new Thread(this).start();
		}
		StopWatch.stop(swid1);
	}

	/**
	 * Reduced variant: it collects only changed objects, records no undo, and always writes the
	 * bag with false, finishes the request and broadcasts, without checking cvActive.
	 */
	public CommandRequestBroadcaster(final Hashtable objectBag,
			final ObjectRequest objectRequest, final Session session,
			final ServerCommunicator mainContact, 
			HashMap serviceRoomOverrides) {
		ivObjectRequest = objectRequest;
		ivMainGroup = objectRequest.ivGroup;
		ivMainContact = mainContact;
		ivServiceRoomOverrides=serviceRoomOverrides;

		if (!objectBag.isEmpty()) {
			manageChangedObjects(objectBag, ivErgebnisHashmap,  
									null, ivServiceRoomOverrides);
			addInfoToProt(session);
			ObjectStoreServer.writeHashtable(objectBag, session, false);
		}
		objectRequest.finish();

		new Thread(this).start();
	}

	/**
	 * Appends one line to the protocol file of every type that changed in each group: "# <date>
	 * <action>", plus session id, group and user when a session is given. Groups whose protocol
	 * path does not exist are skipped. Any exception is only logged, so persisting and
	 * broadcasting continue.
	 */
	private void addInfoToProt(final Session session) {
		try {
			final MyDate md = new MyDate(new GregorianCalendar());

			final StringBuilder msb = new StringBuilder();
			msb.append("# ").append(DatumFormat.getProtDateTimeString(md));
			msb.append(" ").append(
					ObjectRequest.getActionString(ivObjectRequest.ivAction));
			if (session != null) {
				msb.append(" Session ID: ").append(session.getID()).append(
						" group: ").append(session.getGroup()).append(
						" userID: ").append(session.get("SES_USER"));
			}
			msb.append("\n");
			final String info = msb.toString();
			String group;
			Hashtable groupHT;
			for (Iterator iterator = ivErgebnisHashmap.keySet().iterator(); iterator
					.hasNext();) {
				group = (String) iterator.next();
				if (SPECIAL_CONTENT_KEYS.contains(group)) {
					continue;
				}
				Object acknowledged = ACKNOWLEDGED_GROUPS.get(group);
				if (acknowledged == null) {
					if (new File(GroupFileManager.getProtocolsPath(group))
							.exists()) {
						acknowledged = group;
					} else {
						acknowledged = NULLObject.INSTANCE;
					}
					ACKNOWLEDGED_GROUPS.put(group, acknowledged);
				}
				// True only when the cache holds the group name itself, meaning the protocol path
				// existed.
				if (group.equals(acknowledged)) {
					groupHT = (Hashtable) ivErgebnisHashmap.get(group);
					if (groupHT != null && !groupHT.isEmpty()) {
						for (Iterator iterator2 = groupHT.keySet().iterator(); iterator2
								.hasNext();) {
							final Integer type = (Integer) iterator2.next();
							final String typeString = IDObject
									.getFilenameForTypeServerSide(type);
							FileManager.pureAppend(
									GroupFileManager.getTypeProtocolPath(group,
											typeString, md), info);
						}
					}
				}
			}
		} catch (final Exception e) {
			Log.error("Problem adding info to protocol", e, this);
		}
	}

	/**
	 * Only objects with a non-empty property mask count as changed. Each one gets a version
	 * increment, an entry under group and type, and, if it can sit in a room, a "#sri" entry. It
	 * is then passed to doob and committed.
	 */
	private static void manageChangedObjects(final Hashtable objectBag,
			final HashMap ergebnisHashmap, final DoObject doob,
			HashMap serviceRoomOverrides) {
		IDObject idObject;
		String group;
		Integer tk;
		String srid;
		Long serviceRoomID;
		for (Enumeration en = objectBag.elements(); en.hasMoreElements();) {
			idObject = (IDObject) en.nextElement();
			if (idObject.ivPropertyMask != null
					&& !idObject.ivPropertyMask.isEmpty()) {
				// idObject hat sich geaendert
				idObject.incVersion();

				group = idObject.getGroup();
				Hashtable groupHT = (Hashtable) ergebnisHashmap.get(group);
				if (groupHT == null) {
					groupHT = new Hashtable();
					ergebnisHashmap.put(group, groupHT);
				}

				tk = (Integer) idObject.get("IDO_TYPE_ID");
				Hashtable objectTypeHT = (Hashtable) groupHT.get(tk);
				if (objectTypeHT == null) {
					objectTypeHT = new Hashtable();
					groupHT.put(tk, objectTypeHT);
				}

				if (idObject.canSitInRoom()) {
					HashMap hm = (HashMap) ergebnisHashmap.get("#sri");
					if (hm == null) {
						hm = new HashMap();
						ergebnisHashmap.put("#sri", hm);
					}
					srid = idObject.getIdentifierString();
					serviceRoomID=serviceRoomOverrides==null?null:(Long)serviceRoomOverrides.get(srid);
					// The service room is resolved in order: the override for the identifier, then
					// the object's own room if it existed before, else AllgUtils.NIX_ROOM. A
					// brand-new object without an override therefore gets NIX_ROOM.
					if(serviceRoomID==null && idObject.existed()){
						serviceRoomID=idObject.getServiceRoomID();
					}
					if(serviceRoomID==null){
						hm.put(srid,AllgUtils.NIX_ROOM);						
					}else{
						hm.put(srid,serviceRoomID);
					}					
					
				}

				// A shallow copy of the mask is stored, so later changes to the object's own mask
				// after commit do not alter the broadcast data.
				objectTypeHT.put(idObject.get("IDO_ID"),
						new HashMap(idObject.ivPropertyMask));
				if (doob != null) {
					doob.manageIDObjectFormObjectBag(idObject);
				}		
				idObject.commit(false);
			}
		}
	}

	/**
	 * Groups the ids of new objects as group to type to Vector of IDO_ID under "#sno" and
	 * registers each object with doob when one is given. Nothing is stored for a null or empty
	 * vector.
	 */
	public static void manageNewObjects(final Vector newObjects,
			final HashMap ergebnisHashmap, final DoObject doob) {
		if (newObjects != null && !newObjects.isEmpty()) {
			final HashMap newObjectsHM = new HashMap();
			IDObject ido;
			for (Iterator iter = newObjects.iterator(); iter.hasNext();) {
				ido = (IDObject) iter.next();
				final String group = ido.getGroup();
				HashMap hm = (HashMap) newObjectsHM.get(group);
				if (hm == null) {
					hm = new HashMap();
					newObjectsHM.put(group, hm);
				}
				final Integer typ = (Integer) ido.get("IDO_TYPE_ID");
				Vector typVec = (Vector) hm.get(typ);
				if (typVec == null) {
					typVec = new Vector();
					hm.put(typ, typVec);
				}
				typVec.add(ido.get("IDO_ID"));
				if (doob != null) {
					doob.manageNewObject(ido);
				}
			}
			ergebnisHashmap.put("#sno", newObjectsHM);
		}
	}

	/**
	 * Confirms each candidate before recording it. An identifier must have exactly three '|'
	 * fields (group in field 0, mouse id in field 2). The mouse and its current cage are fetched
	 * with getObjectToUpdate on the object bag. MOS_ABGES is set only when WeaningControl says the
	 * mouse is no longer un-weaned; only confirmed identifiers go into "#swm".
	 */
	private static void manageWeanedMice(final HashSet weanedMiceIdentifiers,
			final Hashtable objectBag, final HashMap ergebnisHashmap) {
		if (weanedMiceIdentifiers != null && !weanedMiceIdentifiers.isEmpty()) {
			final Vector weanedMiceIdentifierV = new Vector();
			// Noch einmal verifizieren, ob die Umsetzung angehakt ist
			String identifier, groupName;
			Zeile idz;
			long mouseID;
			Mouse mouse;
			Cage cage;
			for (Iterator iter = weanedMiceIdentifiers.iterator(); iter
					.hasNext();) {
				identifier = (String) iter.next();
				idz = new Zeile(identifier, '|');
				if (idz.size() == 3) {
					groupName = idz.getString(0);
					mouseID = idz.getLong(2, 0);
					mouse = (Mouse) ObjectStoreServer.getObjectToUpdate(
							1, mouseID, groupName,
							objectBag);
					if (mouse != null) {
						cage = (Cage) ObjectStoreServer.getObjectToUpdate(
								2, mouse
										.getActCageID(0), groupName, objectBag);
						if (cage != null
								&& !WeaningControl.istNochNichtAbgesetzt(mouse,
										cage)) {
							mouse.setBoolean("MOS_ABGES", true);
							weanedMiceIdentifierV.add(identifier);
						}
					}
				}
			}
			if (!weanedMiceIdentifierV.isEmpty()) {
				ergebnisHashmap.put("#swm", weanedMiceIdentifierV);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Runs on its own thread. The originating communicator gets the request carrying the
		// complete map, special keys included. Every other communicator gets at most one request
		// built from the groups it is interested in; communicators about to be killed are skipped,
		// and one that matches no group is sent nothing. Send failures are logged per
		// communicator.
		if (Log.shouldLog(0)) {
			Log.subdebug("Start broadcasting command result", this);
		}
		String group;
		ivObjectRequest.ivObject = ivErgebnisHashmap;
		if (ivMainContact != null) {
			if (Log.shouldLog(0)) {
				Log.subdebug("Sending command result to "
						+ ivMainContact.toString(), this);
			}
			try {
				ivMainContact.sendObjectAndUR(ivObjectRequest, true);
			} catch (final Throwable e) {
				Log.error("Problem sending command result to "
						+ ivMainContact.toString(), e, this);
			}
			if (Log.shouldLog(0)) {
				Log.subdebug("Finished sending command result to "
						+ ivMainContact.toString(), this);
			}
		}
		String magicString, clientString;
		final HashMap serviceRoomIds = (HashMap) ivErgebnisHashmap.get("#sri");
		magicString = ivObjectRequest.ivMagicString;
		clientString = ivObjectRequest.ivClientString;
		ObjectRequest nor = null;
		HashMap ergebnisHM;
		Hashtable groupHT;
		Enumeration en = ServerPortal.getCommunicators();
		while (en.hasMoreElements()) {
			final ServerCommunicator sc = (ServerCommunicator) en
					.nextElement();
			// The originating communicator was already served above.
			if (sc == ivMainContact) {
				continue;
			}
			nor = null;
			ergebnisHM = null;
			for (Iterator iter = ivErgebnisHashmap.keySet().iterator(); iter
					.hasNext();) {
				group = (String) iter.next();
				// die Eintraege "#zeug" nicht direkt verteilen
				if (SPECIAL_CONTENT_KEYS.contains(group)) {
					continue;
				}
				if (!sc.isInterstedInGroup(group) || sc.willBeKilled()) {
					continue;
				}
				// The request is created lazily on the first matching group. It always carries the
				// complete "#sri" map, while "#soc" and "#swm" are never forwarded.
				if (nor == null || ergebnisHM == null) {
					ergebnisHM = new HashMap();
					nor = new ObjectRequest(ivObjectRequest.ivAction,
							ergebnisHM, ivMainGroup, null);
					nor.finish();
					nor.ivMagicString = magicString;
					nor.ivClientString = clientString;
					// Set from the first matching group in the map's iteration order only.
					// Example: main group A and a communicator interested only in B gets {"#sri",
					// "B", "#sno": {B: ...}} with ivKamVonWoanders true.
					nor.ivKamVonWoanders = !group.equals(ivMainGroup);
					ergebnisHM.put("#sri", serviceRoomIds);
				}
				groupHT = (Hashtable) ivErgebnisHashmap.get(group);
				if (groupHT != null) {
					ergebnisHM.put(group, groupHT);
					// New-object ids are forwarded only for groups actually sent to this
					// communicator.
					HashMap alleNeuen = (HashMap) ivErgebnisHashmap
							.get("#sno");
					if (alleNeuen != null) {
						HashMap hm = (HashMap) alleNeuen.get(group);
						if (hm != null) {
							HashMap groupNeue = (HashMap) ergebnisHM.get("#sno");
							if(groupNeue==null){
								groupNeue = new HashMap();	
								ergebnisHM.put("#sno",groupNeue);								
							}
							groupNeue.put(group,hm);
						}
					}
				}
			}
			if (nor != null && sc != null) {
				if (Log.shouldLog(0)) {
					Log.subdebug("Sending update information to "
							+ sc.toString(), this);
				}
				try {
					sc.sendObjectAndUR(nor, true);
				} catch (final Throwable e) {
					Log.error("Problem sending update information to "
							+ sc.toString(), e, this);
				}
				if (Log.shouldLog(0)) {
					Log.subdebug("Finished sending update information to "
							+ sc.toString(), this);
				}
			}
		}
	}

}
