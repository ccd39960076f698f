/*
 * The constructor registers each command name with the handler method that runs it and the number
 * of fields its line must have. Each handler reads its fields from ivLine, fetches the objects it
 * changes through ObjectStoreServer.getObjectToUpdate so they land in ivObjectBag, and reports
 * failure by returning false with the reason in ivBugString. Attaching, detaching and importing
 * are refused unless the request comes from the service group. getParsedCommandIfTouched turns a
 * stored command line back into a sentence, either naming the object or only for the object it
 * touched.
 */
package mausoleum.objectstore;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.ObjectStoreServer;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.MilliSpender;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.helper.Zeile;
import mausoleum.rack.Rack;
import mausoleum.room.Room;

/**
 * Executes the commands that are not bound to one object type: attaching service objects to a
 * group, detaching them, importing a group object into the service group, adding, removing and
 * fetching a document and setting the foreign key of any object.
 */
public class CommandManagerAllgemein extends CommandManagerExecutive
{
	/**
	 * Command names as they appear in field 0 of a request line.
	 */
	public static final String COM_ATTACH = "ALLG_ATTACH_TO_SERVICE";
	public static final String COM_DETACH = "ALLG_DETACH_FROM_SERVICE";
	public static final String COM_IMPORT = "ALLG_IMPORT_TO_SERVICE";
	public static final String COM_GET_DOC = "ALLG_GET_DOC";
	public static final String COM_ADD_DOC = "ALLG_ADD_DOC";
	public static final String COM_REM_DOC = "ALLG_REM_DOC";
	public static final String COM_FOREIGN_ID = "SET_FOREIGN_ID";

	public CommandManagerAllgemein()
	{
		// -1 is passed as the object type because every command here carries its object's type in
		// its own fields.
		super(-1);

		// Field counts include the command name, so ATTACH's 4 is name, service ID, group and
		// type. Every entry passes false, and no handler here reads ivObjectForCommand; each looks
		// its objects up itself.
		addMeth(COM_ATTACH, "handleATTACH", 4, false);
		addMeth(COM_DETACH, "handleDETACH", 5, false);
		addMeth(COM_IMPORT, "handleIMPORT", 4, false);
		addMeth(COM_GET_DOC, "handleGET_DOC", 2, false);
		addMeth(COM_ADD_DOC, "handleADD_DOC", 5, false);
		addMeth(COM_REM_DOC, "handleREM_DOC", 4, false);
		// -1 lets SET_FOREIGN_ID arrive with or without its key field.
		addMeth(COM_FOREIGN_ID, "handleSET_FOREIGN_ID", -1, false);
	}

	/** Fetching a document changes nothing, so nothing is broadcast. */
	public boolean wantsBroadcastOfObjects(String command)
	{
		return !COM_GET_DOC.equals(command);
	}

	public String getParsedCommandIfTouched(String command, Zeile z, String group, int typ, long id, String objectGroup)
	{
		// Type and ID both 0 ask for the full sentence naming the object; otherwise a text is
		// given only when the line concerns the object of that type and ID, and null means it does
		// not.
		boolean all = (typ == 0 && id == 0);
		if (command.equals(COM_ATTACH))
		{
			// ATTACH fields are 1 service ID, 2 group, 3 type, in the handler's parse order.
			int otyp = z.getInt(3, 0);
			if (all)
			{
				return "Gave group " + z.getStringB64(2, "?") + " access to " + getIDObjectRef("service", otyp, z.getLong(1, 0), objectGroup);
			}
			return otyp == typ && z.getLong(1, 0) == id ? "Gave access to group " + z.getStringB64(2, "?") : null;
		}
		if (command.equals(COM_DETACH))
		{
			// DETACH keeps the type in field 4, after the group object's ID in field 3.
			int otyp = z.getInt(4, 0);
			if (all)
			{
				return "Took access to " + getIDObjectRef("service", otyp, z.getLong(1, 0), objectGroup) + " from group " + z.getStringB64(2, "?");
			}
			return otyp == typ && z.getLong(1, 0) == id ? "Took access from group " + z.getStringB64(2, "?") : null;
		}
		if (command.equals(COM_IMPORT))
		{
			String g = z.getStringB64(1, "?");
			int otyp = z.getInt(2, 0);
			if (all)
			{
				return "Imported " + getIDObjectRef(g, otyp, z.getLong(3, 0), objectGroup) + " of group " + g + " into the service group";
			}
			// An import names a group object rather than a service object, so a query about one
			// object always gets null.
			return null;
		}
		if (command.equals(COM_GET_DOC))
		{
			return all ? "Fetched document" : null;
		}
		if (command.equals(COM_ADD_DOC) || command.equals(COM_REM_DOC))
		{
			int otyp = z.getInt(2, 0);
			// Only ADD_DOC carries a file name in field 3; REM_DOC's field 3 is a key, so its text
			// stays fixed.
			String text = command.equals(COM_ADD_DOC) ? getPB64String("Added document: ", z, 3) : "Removed document";
			if (all)
			{
				return text + " (" + getIDObjectRef(group, otyp, z.getLong(1, 0), objectGroup) + ")";
			}
			return otyp == typ && z.getLong(1, 0) == id ? text : null;
		}
		if (command.equals(COM_FOREIGN_ID))
		{
			int otyp = z.getInt(2, 0);
			String text = getPB64String("Changed foreign ID to: ", z, 3);
			if (all)
			{
				return text + " (" + getIDObjectRef(group, otyp, z.getLong(1, 0), objectGroup) + ")";
			}
			return otyp == typ && z.getLong(1, 0) == id ? text : null;
		}
		// Returned for any command this manager does not handle.
		return "CME_NP";
	}

	/**
	 * ALLG_ATTACH_TO_SERVICE serviceObjectID group(b64) type: gives the group its copy of the
	 * service object. A rack copy gets an empty cage array, sits in the group's copy of the
	 * service room and shares the occupation of the service rack.
	 */
	public boolean handleATTACH()
	{
		if (!isServiceGroup())
		{
			ivBugString = "Only the service group gives access to its objects";
			return false;
		}
		long sid = Long.parseLong(ivLine[1]);
		String group = Base64Manager.getDecodedString(ivLine[2]);
		int typ = Integer.parseInt(ivLine[3]);
		// The receiving group must be enabled and allowed to hold objects of this type.
		if (!DataLayer.cvDataLayer.isGroupEnabled(group) || !DataLayer.typeIsPossible(group, typ))
		{
			ivBugString = "Group " + group + " cannot take this object";
			return false;
		}
		IDObject serviceObject = ObjectStoreServer.getObjectToUpdate(typ, sid, ivGroupname, ivObjectBag);
		if (serviceObject == null || serviceObject.isDead())
		{
			ivBugString = "Service object not found";
			return false;
		}
		HashMap subs = serviceObject.getSubObjectsByGroupOnServer(ivObjectBag);
		// If the group already has a copy, the command succeeds without change, so repeating an
		// ATTACH creates no second copy.
		if (subs != null && subs.get(group) != null)
		{
			return true;
		}
		// The extractor creates the group's copy and collects new objects in ivNewObjectsTarget.
		IDObject groupObject = ObjectExtractor.manageExportFROMServiceGroup(serviceObject, group, ivObjectBag, ivNewObjectsTarget);
		if (groupObject == null)
		{
			ivBugString = "Couldn't give group " + group + " access";
			return false;
		}
		// Type 3 objects are racks here, as the casts show.
		if (typ == 3)
		{
			Rack serviceRack = (Rack)serviceObject;
			Rack groupRack = (Rack)groupObject;
			groupRack.makeCageVector();
			// The room is cleared first, so a copy whose service rack has no room ID above 0, or
			// whose room is not found, keeps no room.
			groupRack.set(Rack.ROOM, null);
			long roomID = serviceRack.getLong(Rack.ROOM, 0);
			// Type 10 objects are rooms.
			Room serviceRoom = roomID > 0 ? (Room)ObjectStoreServer.getObjectToUpdate(10, roomID, ivGroupname, ivObjectBag) : null;
			if (serviceRoom != null)
			{
				String[] bug = new String[1];
				HashMap rooms = serviceRoom.getSubObjectsByGroupOnServer(ivObjectBag);
				// An empty map stands in when the service room has no group copies yet; on failure
				// the reason comes back in bug[0].
				Room groupRoom = CommandManagerRack.createRoomCopyAndEnterIDIfNecessary(serviceRoom, rooms != null ? rooms : new HashMap(),
					group, ivObjectBag, ivNewObjectsTarget, bug);
				if (groupRoom == null)
				{
					ivBugString = bug[0];
					return false;
				}
				groupRack.set(Rack.ROOM, groupRoom.getLongID());
			}
			Rack.propagateCageOccupation(serviceRack, ivObjectBag, ivServiceRoomOverride);
		}
		return true;
	}

	/**
	 * ALLG_DETACH_FROM_SERVICE serviceObjectID group(b64) groupObjectID type: unlinks the group's
	 * copy. A rack or room copy must be empty and is removed; other copies stay as objects of the
	 * group.
	 */
	public boolean handleDETACH()
	{
		if (!isServiceGroup())
		{
			ivBugString = "Only the service group takes access to its objects";
			return false;
		}
		// DETACH field order: service ID, group, group object ID, type.
		long sid = Long.parseLong(ivLine[1]);
		String group = Base64Manager.getDecodedString(ivLine[2]);
		long gid = Long.parseLong(ivLine[3]);
		int typ = Integer.parseInt(ivLine[4]);
		IDObject serviceObject = ObjectStoreServer.getObjectToUpdate(typ, sid, ivGroupname, ivObjectBag);
		if (serviceObject == null)
		{
			ivBugString = "Service object not found";
			return false;
		}
		// The group copy may be missing; the link on the service object is still removed below.
		IDObject groupObject = ObjectStoreServer.getObjectToUpdate(typ, gid, group, ivObjectBag);

		// A rack copy holding any live cage, or a room copy still used by a live rack or cage of
		// the group, blocks the detach.
		if (typ == 3 && groupObject != null && holdsLiveCages((Rack)groupObject))
		{
			ivBugString = "The rack still holds cages of group " + group;
			return false;
		}
		if (typ == 10 && groupObject != null && roomIsUsed((Room)groupObject))
		{
			ivBugString = "The room is still used by group " + group;
			return false;
		}

		// IDO_UGROUPS and IDO_UGROUPIDS are parallel arrays; they are rebuilt without every entry
		// for this group, and the walk stops at the shorter array. Example: groups {A, B}, IDs {5,
		// 7}, detaching A gives {B} and {7}.
		String[] groups = (String[])serviceObject.get("IDO_UGROUPS");
		long[] ids = (long[])serviceObject.get("IDO_UGROUPIDS");
		Vector ng = new Vector();
		Vector ni = new Vector();
		for (int i = 0; groups != null && ids != null && i < groups.length && i < ids.length; i++)
		{
			if (!group.equals(groups[i]))
			{
				ng.add(groups[i]);
				ni.add(new Long(ids[i]));
			}
		}
		long[] nids = new long[ni.size()];
		for (int i = 0; i < nids.length; i++)
		{
			nids[i] = ((Long)ni.elementAt(i)).longValue();
		}
		// When no group remains, both attributes become null rather than empty arrays.
		serviceObject.set("IDO_UGROUPS", ng.isEmpty() ? null : (String[])ng.toArray(new String[ng.size()]));
		serviceObject.set("IDO_UGROUPIDS", ng.isEmpty() ? null : nids);

		if (groupObject != null)
		{
			// Clearing IDO_SERVID unlinks the copy; racks and rooms are also ended now, other
			// copies stay alive.
			groupObject.set("IDO_SERVID", null);
			if (typ == 3 || typ == 10)
			{
				groupObject.set("IDO_END_DATE", new Date());
			}
		}
		if (typ == 3)
		{
			if (groupObject != null)
			{
				// The group rack's occupation is cleared, then the service rack's occupation is
				// propagated again without the detached copy's link.
				groupObject.set(Rack.OCCUPIED, null);
			}
			Rack.propagateCageOccupation((Rack)serviceObject, ivObjectBag, ivServiceRoomOverride);
		}
		return true;
	}

	private boolean holdsLiveCages(Rack rack)
	{
		// Zero entries are empty slots; each cage ID is looked up dead or alive in the rack's
		// group, and a missing or dead cage does not count.
		long[] cages = (long[])rack.get(Rack.CAGES);
		for (int i = 0; cages != null && i < cages.length; i++)
		{
			if (cages[i] > 0)
			{
				IDObject cage = ObjectStore.getObjectDeadOrAlive(2, cages[i], rack.getGroup(), ivObjectBag, false);
				if (cage != null && cage.isAlive())
				{
					return true;
				}
			}
		}
		return false;
	}

	private boolean roomIsUsed(Room room)
	{
		// Scans all racks, then all cages of the room's group; the default -1 means an object
		// without a room never matches.
		Iterator iter = ObjectStore.getActualObjectsITER(3, room.getGroup());
		while (iter != null && iter.hasNext())
		{
			Rack rack = (Rack)iter.next();
			if (rack.isAlive() && rack.getLong(Rack.ROOM, -1) == room.getID())
			{
				return true;
			}
		}
		iter = ObjectStore.getActualObjectsITER(2, room.getGroup());
		while (iter != null && iter.hasNext())
		{
			Cage cage = (Cage)iter.next();
			if (cage.isAlive() && cage.getLong(Cage.ROOM, -1) == room.getID())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * ALLG_IMPORT_TO_SERVICE group(b64) type idInGroup: makes a group object a service object (or
	 * joins it to an identical one).
	 */
	public boolean handleIMPORT()
	{
		if (!isServiceGroup())
		{
			ivBugString = "Objects are imported into the service group only";
			return false;
		}
		// IMPORT field order differs from the others: group, type, then the object's ID in that
		// group.
		String group = Base64Manager.getDecodedString(ivLine[1]);
		int typ = Integer.parseInt(ivLine[2]);
		long gid = Long.parseLong(ivLine[3]);
		IDObject groupObject = ObjectStoreServer.getObjectToUpdate(typ, gid, group, ivObjectBag);
		if (groupObject == null)
		{
			ivBugString = "Object not found in group " + group;
			return false;
		}
		// The extractor gets this manager, so it may set ivBugString itself; the general message
		// is used only when it did not.
		IDObject serviceObject = ObjectExtractor.manageImportTOServiceGroup(groupObject, ivObjectBag, ivNewObjectsTarget, this);
		if (serviceObject == null)
		{
			if (ivBugString == null)
			{
				ivBugString = "Couldn't import the object into the service group";
			}
			return false;
		}
		return true;
	}

	/** ALLG_GET_DOC key: answers with the bytes of the document stored under key in the group. */
	public boolean handleGET_DOC()
	{
		// A key containing '/' or '\' or equal to ".." is refused with the same message as a
		// missing file, so only a plain name inside the group's docs directory is read.
		if (ivLine[1].indexOf('/') >= 0 || ivLine[1].indexOf('\\') >= 0 || ivLine[1].equals(".."))
		{
			ivBugString = "Document not found";
			return false;
		}
		byte[] data = FileManager.getBytesFromFile(GroupFileManager.getDocsPath(ivGroupname) + "/" + ivLine[1]);
		if (data == null)
		{
			ivBugString = "Document not found";
			return false;
		}
		// The document's bytes go back as the request's answer object.
		ivObjectRequest.ivObject = data;
		return true;
	}

	/**
	 * ALLG_ADD_DOC objectID type fileName(b64) fileMillis, the file bytes as extra object: stores
	 * the file under a new key in the group's docs directory (where ALLG_GET_DOC reads it) and adds
	 * the entry "key|fileName|fileMillis|uploadMillis|size" (b64) to IDO_DOK.
	 */
	public boolean handleADD_DOC()
	{
		// ADD_DOC gives the object ID in field 1 and the type in field 2, the reverse of DETACH's
		// type-last order.
		IDObject ido = ObjectStoreServer.getObjectToUpdate(Integer.parseInt(ivLine[2]), Long.parseLong(ivLine[1]), ivGroupname, ivObjectBag);
		if (ido == null || !(ivExtraObject instanceof byte[]))
		{
			ivBugString = ido == null ? "Object not found" : "Document content missing";
			return false;
		}
		byte[] data = (byte[])ivExtraObject;
		long upload = MilliSpender.getMillis();
		// The upload time in milliseconds doubles as the file name and the entry's key.
		String key = String.valueOf(upload);
		String dir = GroupFileManager.getDocsPath(ivGroupname);
		// The docs directory is prepared before the first save into it.
		FileManager.prepareDirs(dir);
		if (!FileManager.saveBytesToFile(dir + "/" + key, data))
		{
			ivBugString = "Document could not be stored";
			return false;
		}
		// The file name is decoded from field 3 and the whole entry re-encoded, so the '|' inside
		// an entry never clashes with the '|' that joins entries in IDO_DOK.
		String entry = Base64Manager.encodeBase64(key + "|" + Base64Manager.getDecodedString(ivLine[3]) + "|" + ivLine[4] + "|" + upload + "|" + data.length);
		String docs = ido.getString(IDObject.IDO_DOK, null);
		// A null or empty list takes the entry alone; otherwise it is appended, so "E1" becomes
		// "E1|E2".
		ido.setAndPropagateAttributes(ivObjectBag, null, IDObject.IDO_DOK, docs == null || docs.length() == 0 ? entry : docs + "|" + entry);
		return true;
	}

	/** ALLG_REM_DOC objectID type key: takes the document's entry from IDO_DOK; the file stays for older versions. */
	public boolean handleREM_DOC()
	{
		IDObject ido = ObjectStoreServer.getObjectToUpdate(Integer.parseInt(ivLine[2]), Long.parseLong(ivLine[1]), ivGroupname, ivObjectBag);
		if (ido == null)
		{
			ivBugString = "Object not found";
			return false;
		}
		StringBuffer msb = new StringBuffer();
		// Entries whose DocMoveManager.getKennung equals the key in field 3 are dropped and empty
		// pieces skipped; the rest are rejoined, so removing E2's key from "E1|E2|E3" leaves
		// "E1|E3", and nothing left sets null.
		Vector docv = StringHelper.splitStringByAny(ido.getString(IDObject.IDO_DOK, ""), "|");
		for (Iterator iter = docv.iterator(); iter.hasNext();)
		{
			String entry = (String)iter.next();
			if (entry.length() != 0 && !ivLine[3].equals(DocMoveManager.getKennung(entry)))
			{
				msb.append(msb.length() != 0 ? "|" : "").append(entry);
			}
		}
		ido.setAndPropagateAttributes(ivObjectBag, null, IDObject.IDO_DOK, msb.length() != 0 ? msb.toString() : null);
		return true;
	}

	/** SET_FOREIGN_ID objectID type foreignKey(b64|"") */
	public boolean handleSET_FOREIGN_ID()
	{
		// The field count of -1 admits any length, so the object ID and type are checked for here.
		if (ivLine.length < 3)
		{
			ivBugString = "Foreign ID command incomplete";
			return false;
		}
		long id = Long.parseLong(ivLine[1]);
		int typ = Integer.parseInt(ivLine[2]);
		IDObject ido = ObjectStoreServer.getObjectToUpdate(typ, id, ivGroupname, ivObjectBag);
		if (ido == null)
		{
			ivBugString = "Object not found";
			return false;
		}
		// A missing or empty field 3, or a key that is blank after decoding and trimming, clears
		// IDO_FKEY.
		String s = ivLine.length > 3 && ivLine[3].length() != 0 ? Base64Manager.getDecodedString(ivLine[3]).trim() : "";
		ido.setAndPropagateAttributes(ivObjectBag, null, "IDO_FKEY", s.length() != 0 ? s : null);
		return true;
	}
}
