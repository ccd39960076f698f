/*
 * Creates buildings from a Base64 name and ends, renames or redescribes the building held in
 * ivObjectForCommand. getParsedCommandIfTouched renders each stored line as history text for all
 * objects or for one building.
 */
package mausoleum.objectstore;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;

import java.util.Date;
import java.util.Iterator;

import mausoleum.building.Building;
import mausoleum.helper.Zeile;
import mausoleum.room.Room;

/**
 * Executes the building commands (object type 22, service group only).
 */
public class CommandManagerBuilding extends CommandManagerExecutive
{
	public static final String COM_BLD_NEW = "BLDGNEW";
	public static final String COM_BLD_RM = "BLDGRM";
	public static final String COM_BLD_CHNAME = "BLDGCHNAME";
	public static final String COM_BLD_CHCOMMENT = "BLDGCHCOMMENT";

	public CommandManagerBuilding()
	{
		super(22);

		// Creation takes only the encoded name; the -1 for the description lets the field be left
		// out, which clears it.
		addMeth(COM_BLD_NEW, "handleBLDGNEW", 2, false);
		addMeth(COM_BLD_RM, "handleBLDGRM", 2, true);
		addMeth(COM_BLD_CHNAME, "handleBLDGCHNAME", 3, true);
		addMeth(COM_BLD_CHCOMMENT, "handleBLDGCHCOMMENT", -1, true);
	}

	public String getParsedCommandIfTouched(String command, Zeile z, String group, int typ, long id, String objectGroup)
	{
		boolean all = (typ == 0 && id == 0);
		if (command.equals(COM_BLD_NEW))
		{
			// A new building has no ID in its line, so its text appears only in the full listing.
			return all ? getPB64String("Created new building ", z, 1) : null;
		}
		String text;
		if (command.equals(COM_BLD_RM))
		{
			text = "Removed building";
		}
		else if (command.equals(COM_BLD_CHNAME))
		{
			text = getPB64String("Changed name to: ", z, 2);
		}
		else if (command.equals(COM_BLD_CHCOMMENT))
		{
			text = getPB64String("Changed description to: ", z, 2);
		}
		else
		{
			return "CME_NP";
		}
		if (all)
		{
			// Type 22 is the building type this manager was created with.
			return text + " (building " + getIDObjectRef(group, 22, z.getLong(1, 0), objectGroup) + ")";
		}
		if (typ == 22 && z.getLong(1, 0) == id)
		{
			return text;
		}
		return null;
	}

	public boolean handleBLDGNEW()
	{
		if (!isServiceGroup())
		{
			ivBugString = "Buildings belong to the service group";
			return false;
		}
		String name = Base64Manager.getDecodedString(ivLine[1]).trim();
		if (name.length() == 0)
		{
			ivBugString = "A building needs a name";
			return false;
		}
		Building building = new Building();
		building.set(Building.NAME, name);
		// Null is passed for the creation millis.
		return finishNewObject(building, null);
	}

	/** Removes a building that holds no room. */
	public boolean handleBLDGRM()
	{
		if (ivObjectForCommand.isDead())
		{
			ivBugString = "Building is already removed";
			return false;
		}
		// Any live room of the group whose building ID matches blocks the removal.
		Iterator iter = ObjectStore.getActualObjectsITER(10, ivGroupname);
		while (iter != null && iter.hasNext())
		{
			Room room = (Room)iter.next();
			// a room changed by an earlier line of this request counts as changed
			Room inBag = (Room)ivObjectBag.get(room.getIdentifierString());
			if (inBag != null)
			{
				room = inBag;
			}
			if (room.isAlive() && room.getBuildingID(-1) == ivObjectForCommand.getID())
			{
				ivBugString = "Building still holds rooms";
				return false;
			}
		}
		// Removal ends the building by setting its end date rather than deleting it.
		ivObjectForCommand.set("IDO_END_DATE", new Date());
		return true;
	}

	public boolean handleBLDGCHNAME()
	{
		// A name that is blank after decoding is refused before field 2 is stored.
		if (Base64Manager.getDecodedString(ivLine[2]).trim().length() == 0)
		{
			ivBugString = "A building needs a name";
			return false;
		}
		return setStringAndPropagate(2, Building.NAME, true);
	}

	public boolean handleBLDGCHCOMMENT()
	{
		// A missing field or a blank text clears the description.
		String s = ivLine.length > 2 ? Base64Manager.getDecodedString(ivLine[2]).trim() : "";
		ivObjectForCommand.set(Building.DESCRIPTION, s.length() != 0 ? s : null);
		return true;
	}
}
