/*
 * Executes room commands: the constructor maps each command word to a handler, and each handler
 * reads its arguments from ivLine, works on ivObjectForCommand and, on refusal, leaves a message
 * in ivBugString and returns false. Attribute changes go through setAndPropagateAttributes with
 * ivObjectBag, which collects the objects changed by the current request. The rack and cage scans
 * prefer an object's version in ivObjectBag to the stored one, so changes made by earlier lines of
 * the same request count. getParsedCommandIfTouched turns a stored command line back into history
 * text, either for the full log or for one room.
 */
package mausoleum.objectstore;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.ObjectStoreServer;
import de.mellerel.netobjects.tools.Base64Manager;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.helper.Zeile;
import mausoleum.rack.Rack;
import mausoleum.room.Room;

/**
 * Executes the room commands (object type 10). Rooms are created in the service group; changes of
 * a service room are passed on to its group copies.
 */
public class CommandManagerRoom extends CommandManagerExecutive
{
	public static final String COM_ROM_NEW = "ROMNEW";
	public static final String COM_ROM_RM = "ROMRM";
	public static final String COM_ROM_CHNAME = "ROMCHNAME";
	public static final String COM_ROM_CHCOMMENT = "ROMCHCOMMENT";
	public static final String COM_ROM_CHBBS = "ROMCHBAUBESONDERHEITEN";
	public static final String COM_ROM_ACCESSIBLE = "ROMSET_ACCESSIBLE";
	public static final String COM_ROM_SECURITY = "ROMCHSECURITY";
	public static final String COM_ROM_BUILDING = "ROMSET_BUILDING";
	public static final String COM_ROM_REM_EMPTY_CAGES = "ROM_REM_EMPTY_CAGES";

	public CommandManagerRoom()
	{
		// Type 10 ties this manager to rooms. The count matches the fields a handler reads: ROMNEW
		// reads index 1, so it needs 2, and ROMCHNAME reads index 2, so it needs 3. A count of -1
		// goes with handlers that test ivLine.length themselves. false is given only to ROMNEW,
		// whose handler builds a new Room instead of using ivObjectForCommand.
		super(10);

		addMeth(COM_ROM_NEW, "handleROMNEW", 2, false);
		addMeth(COM_ROM_RM, "handleROMRM", 2, true);
		addMeth(COM_ROM_CHNAME, "handleROMCHNAME", 3, true);
		addMeth(COM_ROM_CHCOMMENT, "handleROMCHCOMMENT", -1, true);
		addMeth(COM_ROM_CHBBS, "handleROMCHBAUBESONDERHEITEN", -1, true);
		addMeth(COM_ROM_ACCESSIBLE, "handleROMSET_ACCESSIBLE", 3, true);
		addMeth(COM_ROM_SECURITY, "handleROMCHSECURITY", 3, true);
		addMeth(COM_ROM_BUILDING, "handleROMSET_BUILDING", 3, true);
		addMeth(COM_ROM_REM_EMPTY_CAGES, "handleROM_REM_EMPTY_CAGES", 2, true);
	}

	public String getParsedCommandIfTouched(String command, Zeile z, String group, int typ, long id, String objectGroup)
	{
		// A typ and id of 0 ask for the full log, where each line names its room; otherwise text
		// is given only to a room view (type 10) whose id equals the room ID in field 1.
		boolean all = (typ == 0 && id == 0);
		if (command.equals(COM_ROM_NEW))
		{
			// Creation only appears in the full log, since field 1 holds the name rather than an
			// existing room ID.
			return all ? getPB64String("Created new room ", z, 1) : null;
		}
		String text;
		if (command.equals(COM_ROM_RM))
		{
			text = "Removed room";
		}
		else if (command.equals(COM_ROM_CHNAME))
		{
			text = getPB64String("Changed name to: ", z, 2);
		}
		else if (command.equals(COM_ROM_CHCOMMENT))
		{
			text = getPB64String("Changed description to: ", z, 2);
		}
		else if (command.equals(COM_ROM_CHBBS))
		{
			text = getPB64String("Changed building specifics to: ", z, 2);
		}
		else if (command.equals(COM_ROM_ACCESSIBLE))
		{
			text = z.getString(2, "1").equals("1") ? "Made accessible for groups" : "Made inaccessible for groups";
		}
		else if (command.equals(COM_ROM_SECURITY))
		{
			text = "Changed security level to " + z.getString(2, "?");
		}
		else if (command.equals(COM_ROM_BUILDING))
		{
			// A building ID of 0 or less means the room was taken out of its building; a positive
			// ID is shown as a reference to a service building (type 22).
			text = z.getLong(2, 0) > 0 ? "Moved to building " + getIDObjectRef("service", 22, z.getLong(2, 0), objectGroup)
				: "Removed from building";
		}
		else if (command.equals(COM_ROM_REM_EMPTY_CAGES))
		{
			text = "Removed empty cages";
		}
		else
		{
			// Unknown command words get the marker CME_NP instead of null, which here means a
			// known command that does not concern the asked object.
			return "CME_NP";
		}
		if (all)
		{
			return text + " (room " + getIDObjectRef(group, 10, z.getLong(1, 0), objectGroup) + ")";
		}
		if (typ == 10 && z.getLong(1, 0) == id)
		{
			return text;
		}
		return null;
	}

	public boolean handleROMNEW()
	{
		String name = Base64Manager.getDecodedString(ivLine[1]).trim();
		if (name.length() == 0)
		{
			ivBugString = "A room needs a name";
			return false;
		}
		Room room = new Room();
		room.set(Room.NAME, name);
		return finishNewObject(room, null);
	}

	/**
	 * Removes a room that is shared with no group and holds no rack and no cage.
	 */
	public boolean handleROMRM()
	{
		Room room = (Room)ivObjectForCommand;
		if (room.isDead())
		{
			ivBugString = "Room is already removed";
			return false;
		}
		if (room.isSharedWithOtherGroups())
		{
			ivBugString = "Room is used by other groups";
			return false;
		}
		// Racks (type 3) of the request's group are scanned; any live rack whose ROOM attribute
		// equals this room's ID blocks removal, and a rack without a ROOM value reads as -1.
		Iterator iter = ObjectStore.getActualObjectsITER(3, ivGroupname);
		while (iter != null && iter.hasNext())
		{
			Rack rack = (Rack)iter.next();
			// a rack changed by an earlier line of this request counts as changed
			Rack inBag = (Rack)ivObjectBag.get(rack.getIdentifierString());
			if (inBag != null)
			{
				rack = inBag;
			}
			if (rack.isAlive() && rack.getLong(Rack.ROOM, -1) == room.getID())
			{
				ivBugString = "Room still holds racks";
				return false;
			}
		}
		if (!getCagesInRoom(room).isEmpty())
		{
			ivBugString = "Room still holds cages";
			return false;
		}
		// Removal sets IDO_END_DATE to the current time and propagates it to the copies instead of
		// deleting the object.
		room.setAndPropagateAttributes(ivObjectBag, null, "IDO_END_DATE", new Date());
		return true;
	}

	/** Live cages of the room's group that sit in the room, directly or in one of its racks. */
	private Vector getCagesInRoom(Room room)
	{
		Vector res = new Vector();
		// A group whose data layer cannot hold cages (type 2) yields an empty result, which
		// handleROMRM reads as no cages.
		if (!de.mellerel.netobjects.datalayer.DataLayer.typeIsPossible(room.getGroup(), 2))
		{
			return res;
		}
		Iterator iter = ObjectStore.getActualObjectsITER(2, room.getGroup());
		while (iter != null && iter.hasNext())
		{
			Cage cage = (Cage)iter.next();
			Cage inBag = (Cage)ivObjectBag.get(cage.getIdentifierString());
			if (inBag != null)
			{
				cage = inBag;
			}
			// Dead cages are skipped; for a live cage the room is read through
			// getSuperCageIfThere, and a null room never matches.
			Room cr = cage.isAlive() ? cage.getSuperCageIfThere().getRoom() : null;
			if (cr != null && cr.getID() == room.getID())
			{
				res.add(cage);
			}
		}
		return res;
	}

	public boolean handleROMCHNAME()
	{
		String name = Base64Manager.getDecodedString(ivLine[2]).trim();
		if (name.length() == 0)
		{
			ivBugString = "A room needs a name";
			return false;
		}
		return setStringAndPropagate(2, Room.NAME, true);
	}

	public boolean handleROMCHCOMMENT()
	{
		return setDecodedAndPropagate(Room.DESCRIPTION);
	}

	public boolean handleROMCHBAUBESONDERHEITEN()
	{
		return setDecodedAndPropagate(Room.BBS);
	}

	private boolean setDecodedAndPropagate(String tag)
	{
		String s = ivLine.length > 2 ? Base64Manager.getDecodedString(ivLine[2]).trim() : "";
		ivObjectForCommand.setAndPropagateAttributes(ivObjectBag, null, tag, s.length() != 0 ? s : null);
		return true;
	}

	/** 1 accessible for the groups, 0 not */
	public boolean handleROMSET_ACCESSIBLE()
	{
		ivObjectForCommand.setAndPropagateAttributes(ivObjectBag, null, Room.ACCESSIBLE, Boolean.valueOf(ivLine[2].equals("1")));
		return true;
	}

	public boolean handleROMCHSECURITY()
	{
		ivObjectForCommand.setAndPropagateAttributes(ivObjectBag, null, Room.SECURITY, new Integer(Integer.parseInt(ivLine[2])));
		return true;
	}

	/** roomID buildingID (0 or less: no building) */
	public boolean handleROMSET_BUILDING()
	{
		long bid = Long.parseLong(ivLine[2]);
		if (bid > 0 && ObjectStore.getObjectDeadOrAlive(22, bid, "service", ivObjectBag, false) == null)
		{
			ivBugString = "Building not found";
			return false;
		}
		ivObjectForCommand.setAndPropagateAttributes(ivObjectBag, null, Room.BUILDING, bid > 0 ? new Long(bid) : null);
		return true;
	}

	/**
	 * serviceRoomID: removes every cage without live mice in the service room's group copies.
	 */
	public boolean handleROM_REM_EMPTY_CAGES()
	{
		// The service room and every group copy returned by getSubObjectsByGroupOnServer are
		// handled in one pass; a null map leaves only the service room.
		Room serviceRoom = (Room)ivObjectForCommand;
		Vector rooms = new Vector();
		rooms.add(serviceRoom);
		HashMap subs = serviceRoom.getSubObjectsByGroupOnServer(ivObjectBag);
		if (subs != null)
		{
			rooms.addAll(subs.values());
		}
		// One timestamp is taken for all removals, so every cage removed by this command carries
		// the same time.
		long now = System.currentTimeMillis();
		for (Iterator iter = rooms.iterator(); iter.hasNext();)
		{
			Room room = (Room)iter.next();
			Vector cages = getCagesInRoom(room);
			for (Iterator ci = cages.iterator(); ci.hasNext();)
			{
				Cage cage = (Cage)ci.next();
				// Cages with a super cage are skipped, so only top-level cages are passed to
				// removeCage.
				if (cage.hasSuperCage())
				{
					continue;
				}
				Cage upd = (Cage)ObjectStoreServer.getObjectToUpdate(2, cage.getID(), cage.getGroup(), ivObjectBag);
				String[] bug = new String[1];
				// A cage that still holds mice reports BUG_NOT_EMPTY and is simply left in place.
				// Any other message stops the command with that text, while a false result without
				// a message is ignored.
				if (!CommandManagerCage.removeCage(upd, ivObjectBag, now, bug, ivServiceRoomOverride, false) && bug[0] != null
					&& !bug[0].equals(CommandManagerCage.BUG_NOT_EMPTY))
				{
					ivBugString = bug[0];
					return false;
				}
			}
		}
		return true;
	}
}
