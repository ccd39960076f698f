/*
 * Turns rack commands into changes on rack objects in the object store, and into readable log text
 * for each command line. The constructor links each command code to a handler method name. Each
 * handler reads its arguments from ivLine, works on ivObjectForCommand or on objects it loads
 * itself, and puts changed objects into ivObjectBag. getParsedCommandIfTouched renders a command
 * either as a full description or as text about one rack. Racks of the service group have
 * per-group copies: moving or importing a rack keeps those copies, and the matching per-group room
 * copies, in step with the service rack.
 */
package mausoleum.objectstore;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.ObjectStoreServer;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.helper.Zeile;
import mausoleum.rack.Rack;
import mausoleum.result.rackhealthreport.RResHealthReport;
import mausoleum.room.Room;

public class CommandManagerRack extends CommandManagerExecutive
{

	/**
	 * Command codes used both by the constructor's registrations and by getParsedCommandIfTouched.
	 * RKDISBAR, RKBAR, RK_REMOVE_SERVICE and RK_DETACH_FROM_SERVICE appear only as string
	 * literals.
	 */
	public static final String COM_RCK_RM = "RKR";
    public static final String COM_RCK_NEWSRCN = "RKNSRCN";
    public static final String COM_RCK_NEWSRCN_ROOM = "RKNSRCN_ROOM";
	public static final String COM_RCK_MOV = "RKMOVE";
	public static final String COM_RCK_NAME = "RKNAME";
    public static final String COM_RCK_IMPORT_SERVICE = "RK_IMPORT_SERVICE";
	public static final String COM_RCK_CLEARPOS = "RKCLEARPOS";
	public static final String COM_RCK_HALTUNGSFORM = "RKHAFO";
    public static final String COM_RCK_ADDRES = "RADDRES";
    public static final String COM_RCK_DELRES = "RDELRES";

	public CommandManagerRack()
	{
		// 3 is the same type number the lookups below use for racks, as in getObjectToUpdate(3,
		// ...) cast to Rack.
		super(3);

		// The number after each handler name is one more than the highest ivLine index that
		// handler reads; for example, handleRCKNEWSRCN reads indices 1 to 5 and is registered with
		// 6. The flag is true for commands whose field 1 names an existing rack, and false for
		// creation and service-import commands.
		addMeth(COM_RCK_NEWSRCN, "handleRCKNEWSRCN", 6, false);
        addMeth(COM_RCK_NEWSRCN_ROOM, "handleRCKNEWSRCNROOM", 7, false);
		addMeth(COM_RCK_RM, "handleRCKRM", 3, true);
		addMeth(COM_RCK_MOV, "handleRCKMOV", 3, true);
		addMeth(COM_RCK_NAME, "handleRCKNAME", 3, true);
		addMeth(COM_RCK_CLEARPOS, "handleRCKCLEARPOS", 5, true);
		addMeth("RKDISBAR", "handleRCKDISBAR", 3, true);
        addMeth(COM_RCK_IMPORT_SERVICE, "handleImportRackToService", 6, false);
        addMeth("RK_REMOVE_SERVICE", "handleRemoveRackFromService", 3, false);
        addMeth(COM_RCK_HALTUNGSFORM, "handleRCKHAFO", 3, true);
        addMeth(COM_RCK_ADDRES, "handleRES_NEW", 3, true);
        addMeth(COM_RCK_DELRES, "handleRES_REMOVE", 3, true);
	}

	/**
	 * Returns null when the command is known but does not concern the request. When pRequested and
	 * pObjectID are both 0, it returns a full sentence naming the rack through getIDObjectRef.
	 * When pRequested is 3 (racks) and the rack id in field 1 equals pObjectID, it returns shorter
	 * text without the rack reference. Codes not handled here end at the final "CME_NP".
	 */
	public String getParsedCommandIfTouched(String pCommand, Zeile pZeile, String pGruppe, int pRequested, long pObjectID, String pOriginGroup)
	{
		if (pCommand.equals(COM_RCK_RM))
		{
			if (pRequested == 0 && pObjectID == 0)
			{
				final String CUTTED_RACK_ID_TEXT = getIDObjectRef(pGruppe, 3, pZeile.getLong(1, 0), pOriginGroup);

				return "Removed rack " + CUTTED_RACK_ID_TEXT;
			}
			else if (pRequested == 3 && pZeile.getLong(1, 0) == pObjectID)
			{
				return "Removed rack";
			}
			else
			{
				return null;
			}
		}
        else if (pCommand.equals(COM_RCK_NEWSRCN) || pCommand.equals(COM_RCK_NEWSRCN_ROOM))
        {
			if (pRequested == 0 && pObjectID == 0)
			{
				return "Created new rack";
			}
			else
			{
				return null;
			}
		}
		else if (pCommand.equals(COM_RCK_MOV))
		{
			if (pRequested == 0 && pObjectID == 0)
			{
				final String CUTTED_RACK_ID_TEXT = getIDObjectRef(pGruppe, 3, pZeile.getLong(1, 0), pOriginGroup);
				// Field 1 holds the rack id and field 2 the target room id; 10 is the type number
				// used for rooms, as in the Room casts below.
				final String CUTTED_ROOM_ID_TEXT = getIDObjectRef(pGruppe, 10, pZeile.getLong(2, 0), pOriginGroup);


				return "Moved rack  " + CUTTED_RACK_ID_TEXT + " to room: " + CUTTED_ROOM_ID_TEXT;
			}
			else if (pRequested == 3 && pZeile.getLong(1, 0) == pObjectID)
			{
				// The room is loaded only to show its ROM_NAME. If it is not found, control falls
				// out of the branch to the null return.
				final Room TARGET_ROOM = (Room)getIDObject(pGruppe, 10, pZeile.getLong(2, 0));

				if (TARGET_ROOM != null)
				{
					return "Moved rack to room: " + TARGET_ROOM.getString("ROM_NAME", "");
				}
			}
			return null;
		}
		else if (pCommand.equals(COM_RCK_NAME))
		{
			if (pRequested == 0 && pObjectID == 0)
			{
				final String CUTTED_RACK_ID_TEXT = getIDObjectRef(pGruppe, 3, pZeile.getLong(1, 0), pOriginGroup);

				// "[???]" is shown when the command line has no field 2.
				return "Changed name of rack " + CUTTED_RACK_ID_TEXT + " to: " + pZeile.getString(2, "[???]");
			}
			else if (pRequested == 3 && pZeile.getLong(1, 0) == pObjectID)
			{
				return "Changed name to: " + pZeile.getString(2, "[???]");
			}
			else
			{
				return null;
			}
		}
		else if (pCommand.equals(COM_RCK_HALTUNGSFORM))
		{
			if (pRequested == 0 && pObjectID == 0)
			{
				final String CUTTED_RACK_ID_TEXT = getIDObjectRef(pGruppe, 3, pZeile.getLong(1, 0), pOriginGroup);

				return "Changed keeping type of rack " + CUTTED_RACK_ID_TEXT + " to: " + pZeile.getString(2, "[???]");
			}
			else if (pRequested == 3 && pZeile.getLong(1, 0) == pObjectID)
			{
				return "Changed keeping type to: " + pZeile.getString(2, "[???]");
			}
			else
			{
				return null;
			}
		}
		else if (pCommand.equals(COM_RCK_CLEARPOS))
		{
			if (pRequested == 0 && pObjectID == 0)
			{
				final String CUTTED_RACK_ID_TEXT = getIDObjectRef(pGruppe, 3, pZeile.getLong(1, 0), pOriginGroup);

				// Layout of this command: field 1 is the rack, 2 the side, 3 the row and 4 the
				// column. Side 0 reads as front; any other value reads as rear.
				final int SIDE = pZeile.getInt(2, 0);
				final int ROW = pZeile.getInt(3, 0);
				final int COLUMN = pZeile.getInt(4, 0);

				if (SIDE == 0)
				{
					return	"Removed cage from front row: " + ROW + " column: " + COLUMN + " of rack " + CUTTED_RACK_ID_TEXT;
				}
				else
				{
					return	"Removed cage from rear row: " + ROW + " column: " + COLUMN + " of rack " + CUTTED_RACK_ID_TEXT;
				}
			}
			else if (pRequested == 3 && pZeile.getLong(1, 0) == pObjectID)
			{
				final int SIDE = pZeile.getInt(2, 0);
				final int ROW = pZeile.getInt(3, 0);
				final int COLUMN = pZeile.getInt(4, 0);

				if (SIDE == 0)
				{
					return	"Removed cage from front row: " + ROW + " column: " + COLUMN;
				}
				else
				{
					return	"Removed cage from rear row: " + ROW + " column: " + COLUMN;
				}
			}
			else
			{
				return null;
			}
		}
		else if (pCommand.equals("RKBAR"))
		{
			if (pRequested == 0 && pObjectID == 0)
			{
				final String CUTTED_RACK_ID_TEXT = getIDObjectRef(pGruppe, 3, pZeile.getLong(1, 0), pOriginGroup);

				// Field 2 holds the group name in Base64; getStringB64 decodes it, with "?" as the
				// fallback.
				return "Opened access to rack  " + CUTTED_RACK_ID_TEXT + " for group: " + pZeile.getStringB64(2, "?");
			}
			else if (pRequested == 3 && pZeile.getLong(1, 0) == pObjectID)
			{
				return "Opened access for group: " + pZeile.getStringB64(2, "?");
			}
			else
			{
				return null;
			}
		}
		else if (pCommand.equals("RKDISBAR"))
		{
			if (pRequested == 0 && pObjectID == 0)
			{
				final String CUTTED_RACK_ID_TEXT = getIDObjectRef(pGruppe, 3, pZeile.getLong(1, 0), pOriginGroup);

				return "Closed access to rack  " + CUTTED_RACK_ID_TEXT + " for group: " + pZeile.getStringB64(2, "?");
			}
			else if (pRequested == 3 && pZeile.getLong(1, 0) == pObjectID)
			{
				return "Closed access for group: " + pZeile.getStringB64(2, "?");
			}
			else
			{
				return null;
			}
		}
        else if (pCommand.equals(COM_RCK_IMPORT_SERVICE))
        {
            if (pRequested == 0 && pObjectID == 0)
            {
                // Import layout: field 1 is the user group (Base64), 2 the group's rack id, 3 the
                // service rack id, 4 the service room id and 5 the new rack name (Base64). The
                // group rack is resolved in the user group, not in pGruppe.
                final String USER_GROUP_NAME = pZeile.getStringB64(1, "?");
                final String GROUP_RACK_IDENTIFIER = getIDObjectRef(USER_GROUP_NAME,3, pZeile.getLong(2, 0), pOriginGroup);
                final long SERVICE_RACK_ID = pZeile.getLong(3, -1);

                // A missing field 3 defaults to -1, so it gets the "new rack in a room" wording,
                // the same as the -1 that handleImportRackToService treats as "no existing service
                // rack".
                if (SERVICE_RACK_ID <= 0)
                {
                    final String SERVICE_ROOM_IDENTIFIER = getIDObjectRef("service",10, pZeile.getLong(4, 0), pOriginGroup);
                    return "Imported Rack " + GROUP_RACK_IDENTIFIER + " from group " + USER_GROUP_NAME
                            + " as Rack >" + pZeile.getStringB64(5, "?") + "< into Room " + SERVICE_ROOM_IDENTIFIER + " of the service group";
                }
                else
                {
                    final String SERVICE_RACK_IDENTIFIER = getIDObjectRef("service", 3, SERVICE_RACK_ID, pOriginGroup);
                    return "Imported Rack " + GROUP_RACK_IDENTIFIER + " from group " + USER_GROUP_NAME
                                + " into Rack " + SERVICE_RACK_IDENTIFIER + " of the service group";
                }
            }
            else
            {
				return null;
			}
        }
        else if (pCommand.equals("RK_DETACH_FROM_SERVICE"))
        {
            if (pRequested == 0 && pObjectID == 0)
            {
                // This command carries the group name in field 2 and the rack id in field 3, one
                // position later than RK_REMOVE_SERVICE below.
                final String USER_GROUP_NAME = pZeile.getStringB64(2, "?");
                final String GROUP_RACK_IDENTIFIER = getIDObjectRef(USER_GROUP_NAME, 3, pZeile.getLong(3, 0), pOriginGroup);
                return "Removed Rack " + GROUP_RACK_IDENTIFIER + " of group " + USER_GROUP_NAME + " from service";
            }
        }
        else if (pCommand.equals("RK_REMOVE_SERVICE"))
        {
            if (pRequested == 0 && pObjectID == 0)
            {
                final String USER_GROUP_NAME = pZeile.getStringB64(1, "?");
                final String GROUP_RACK_IDENTIFIER = getIDObjectRef(USER_GROUP_NAME, 3, pZeile.getLong(2, 0), pOriginGroup);
                return "Removed Rack " + GROUP_RACK_IDENTIFIER + " of group " + USER_GROUP_NAME + " from service";
            }
        }
        else if (pCommand.equals(COM_RCK_ADDRES))
        {
            if (pRequested == 0 && pObjectID == 0)
            {
                final String RACK_IDENTIFIER = getIDObjectRef(pGruppe, 3, pZeile.getLong(1, 0), pOriginGroup);
                return "Added health report for rack " + RACK_IDENTIFIER;
            }
            else if (pRequested == 3 && pZeile.getLong(1, 0) == pObjectID)
            {
                return "Added health report";
            }
            else
            {
                return null;
            }
        }
        else if (pCommand.equals(COM_RCK_DELRES))
        {
            if (pRequested == 0 && pObjectID == 0)
            {
                final String RACK_IDENTIFIER = getIDObjectRef(pGruppe, 3, pZeile.getLong(1, 0), pOriginGroup);
                return "Removed health report from rack " + RACK_IDENTIFIER;
            }
            else if (pRequested == 3 && pZeile.getLong(1, 0) == pObjectID)
            {
                return "Removed health report";
            }
            else
            {
                return null;
            }
        }
        return "CME_NP";
	}

	public boolean handleRCKNAME()
	{
		// Field 1 is the rack id, as the log text above shows; field 2 carries the new name in
		// Base64 and is decoded before it is stored.
		ivObjectForCommand.setAndPropagateAttributes(ivObjectBag, null, "RCK_NAME", Base64Manager.getDecodedString(ivLine[2]));

		return true;
	}

	public boolean handleRCKHAFO()
	{
		ivObjectForCommand.setAndPropagateAttributes(ivObjectBag, null, "RCK_HAFO", Base64Manager.getDecodedString(ivLine[2]));

		return true;
	}

	public boolean handleRCKRM()
	{
		// Removal ends the rack rather than deleting it: field 2 is parsed as epoch milliseconds
		// and stored as IDO_END_DATE. A non-numeric field throws NumberFormatException.
		ivObjectForCommand.setAndPropagateAttributes(ivObjectBag, null, "IDO_END_DATE", new java.util.Date(Long.parseLong(ivLine[2])));

		return true;
	}

	/**
	 * Returns false when there is no target rack or when mayAttributeBeChangedByCommand refuses.
	 * Otherwise it stores the room id from field 2 on the rack. If the rack belongs to the service
	 * group, each per-group copy is pointed at that group's copy of the new room.
	 */
	public boolean handleRCKMOV()
	{
		if (ivObjectForCommand != null)
		{
			Rack rack = (Rack)ivObjectForCommand;

			if (rack.mayAttributeBeChangedByCommand())
			{
				final long NEW_ROOM_ID = Long.parseLong(ivLine[2]);
				rack.setLong("RCK_ROOM", NEW_ROOM_ID);

				// Only service racks have per-group copies to update; for a rack of any other
				// group, setting RCK_ROOM is the whole move.
				if (rack.getString("IDO_GROUP", "").equals("service"))
				{
					// The map is keyed by group name, and each value is that group's copy of this
					// rack.
					final HashMap ZU_UPDATEENDE_RACKS_MAP = rack.getSubObjectsByGroupOnServer(ivObjectBag);

					if (ZU_UPDATEENDE_RACKS_MAP != null)
					{
						// The room is loaded whether it is ended or not. If it cannot be found,
						// the copies lose their room below instead of failing.
						final Room NEW_ROOM = (Room)ObjectStore.getObjectDeadOrAlive(10, NEW_ROOM_ID,
                                 ivGroupname, ivObjectBag, false);
						HashMap GESAMT_ROOM_HM = new HashMap();

						if (NEW_ROOM != null)
						{
							GESAMT_ROOM_HM = NEW_ROOM.getSubObjectsByGroupOnServer(ivObjectBag);
						}

						Iterator iter = ZU_UPDATEENDE_RACKS_MAP.keySet().iterator();

						while (iter.hasNext() == true)
						{
							String uGroup = (String)iter.next();
							Rack uRack = (Rack)ZU_UPDATEENDE_RACKS_MAP.get(uGroup);

							if (NEW_ROOM != null)
                            {
                                // One-element array that createRoomCopyAndEnterIDIfNecessary fills
                                // with an error message when it cannot create a room copy.
                                String[] bugString = new String[1];
                                final Room GRUPPEN_RAUM = createRoomCopyAndEnterIDIfNecessary(NEW_ROOM, GESAMT_ROOM_HM, uGroup, ivObjectBag, ivNewObjectsTarget, bugString);
                                if (GRUPPEN_RAUM == null)
                                {
                                    if (bugString[0] != null)
                                    {
                                        ivBugString += bugString[0];
                                    }
                                    // By this point the rack's own RCK_ROOM and the copies handled
                                    // in earlier loop passes have already been changed and put
                                    // into ivObjectBag.
                                    return false;
                                }
                                
								uRack.set("RCK_ROOM", new Long(GRUPPEN_RAUM.getID()));
							}
							else
							{
								uRack.set("RCK_ROOM", null);
							}

							// The copy is put into ivObjectBag under its identifier string, which
							// is how this handler hands the changed copy onward.
							ivObjectBag.put(uRack.getIdentifierString(), uRack);
						}
					}
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the group's existing copy of the service room from the map, or creates a shared copy
	 * for that group. If both fail, it logs the error, writes it into pBugString[0] and returns
	 * null. The map must not be null and pBugString needs at least one slot.
	 */
	public static Room createRoomCopyAndEnterIDIfNecessary(Room pServiceRaum, HashMap pMapDerGefundenenGruppenRaeume,
                                                           String pGruppe, Hashtable pObjectBag,
                                                           Vector pNewObjectsTarget, String[] pBugString)
	{
		Room result = (Room)pMapDerGefundenenGruppenRaeume.get(pGruppe);

		if (result == null)
		{
			result = (Room)pServiceRaum.createSharedCopyOfServiceObject(pGruppe, pObjectBag, pNewObjectsTarget);
		}

        if (result == null)
        {
            final String ERRORSTRING = "Couldn'create shared room instance for group " + pGruppe + " of Room " + pServiceRaum;
            Log.error(ERRORSTRING, null, CommandManagerRack.class);
            pBugString[0] = ERRORSTRING;
            return null;
        }
        else
        {
            return result;
        }
	}

	/**
	 * Fields 1 to 3 give sides, rows and columns, and field 4 the Base64 name. Field 5 goes to
	 * finishNewObject, which handleImportRackToService feeds with System.currentTimeMillis() as
	 * text. The new rack gets no room here.
	 */
	public boolean handleRCKNEWSRCN()
	{
		Rack rack = new Rack();

		rack.setInt("RCK_SIDES", ivLine[1]);
		rack.setInt("RCK_ROWS", ivLine[2]);
		rack.setInt("RCK_COLUMNS", ivLine[3]);
		rack.set("RCK_NAME", Base64Manager.getDecodedString(ivLine[4]));
		rack.makeCageVector();

        if (finishNewObject(rack, ivLine[5]) == false)
        {
            return false;
        }

		return true;
	}

	public boolean handleRCKNEWSRCNROOM()
    {
        // Only the service group may create a rack directly into a room; any other group gets
        // false with nothing created.
        if (ivGroupname.equals("service"))
        {
            Rack rack = new Rack();

            rack.setInt("RCK_SIDES", ivLine[1]);
            rack.setInt("RCK_ROWS", ivLine[2]);
            rack.setInt("RCK_COLUMNS", ivLine[3]);
            rack.set("RCK_NAME", Base64Manager.getDecodedString(ivLine[4]));
            rack.makeCageVector();

            if (finishNewObject(rack, ivLine[5]) == false)
            {
                return false;
            }

            // The room from field 6 is set only after finishNewObject has succeeded. A failed
            // finish returns before this step.
            final long ROOM_ID = Long.parseLong(ivLine[6]);
            rack.setLong("RCK_ROOM", ROOM_ID);

            return true;
        }
        else
        {
            return false;
        }
    }

	/**
	 * Empties one slot of the rack. RCK_CAGES holds one cage id per slot, with 0 meaning empty.
	 * Three cases log a warning but still return true, so the command counts as done with nothing
	 * changed: the slot index is out of range, the slot is already empty, or the cage there is
	 * still alive and visible.
	 */
	public boolean handleRCKCLEARPOS()
	{
		Rack rack = (Rack)ivObjectForCommand;
		int side = Integer.parseInt(ivLine[2]);
		int row = Integer.parseInt(ivLine[3]);
		int column = Integer.parseInt(ivLine[4]);

		Log.log("Perform handleRCKCLEARPOS " + rack + " Side " + side + " Row " + row + " Column " + column, this);
		long[] rackCages = (long[])rack.get("RCK_CAGES");

		if (rackCages != null)
		{
			// calcPos turns side, row and column into an index into RCK_CAGES.
			final int POS = rack.calcPos(side, row, column);

			if (POS >= rackCages.length)
			{
				Log.warn("Problem at handleRCKCLEARPOS POS not possible " + POS + " Rack " + rack + " Side " + side + " Row " + row + " Column " + column, this);

				return true;
			}

			if (rackCages[POS] == 0)
			{
				Log.warn("Problem at handleRCKCLEARPOS Rack at POS is already empty " + POS + " Rack " + rack + " Side " + side + " Row " + row + " Column " + column, this);

				return true;
			}

			// 2 is the type number for cages. The cage is loaded whether it is ended or not, in
			// the rack's own group.
			Cage alterSack = (Cage)ObjectStore.getObjectDeadOrAlive(2, rackCages[POS], rack.getGroup(), ivObjectBag, false);
			if (alterSack != null)
			{
				if (alterSack.isAliveAndVisible())
				{
					Log.warn("Problem at handleRCKCLEARPOS Cage at POS is pumperlgsund " + POS + " Cage " + alterSack + " Rack " + rack + " Side " + side + " Row " + row + " Column " + column, this);

					return true;
				}
				else
				{
					// An ended or hidden cage still holding a position is detached, and then put
					// into ivObjectBag so the change is kept.
					if (alterSack.get("CAG_POS") != null)
					{
						alterSack.set("CAG_POS", null);
						ivObjectBag.put(alterSack.getIdentifierString(), alterSack);
					}
				}
			}

			// Builds a new array with the slot zeroed rather than writing into the array returned
			// by get, and hands it to setAndPropagateCages.
			long[] newRackCages = new long[rackCages.length];

			for (int i = 0; i < rackCages.length; i++)
			{
				newRackCages[i] = rackCages[i];
			}

			newRackCages[rack.calcPos(side, row, column)] = 0;
			rack.setAndPropagateCages(newRackCages, ivObjectBag, ivServiceRoomOverride);

			return true;
		}

		return true;
	}

   /**
    * Runs only for the service group. It links a user group's rack to the service group in one of
    * two ways. If field 4 gives a service room, a new service rack is created there. Otherwise, if
    * field 3 gives a service rack, the existing one is used. If both are -1, or the group rack is
    * missing or already linked through IDO_SERVID, the result is false.
    */
   public boolean handleImportRackToService()
   {
        final long GROUP_RACK_ID;
        final long SERVICE_RACK_ID;
        long SERVICE_ROOM_ID;
        final String NEW_SERVICE_RACK_NAME;

        boolean finished = false;

        if (isServiceGroup() == true)
        {
            final String USER_GROUP = Base64Manager.getDecodedString(ivLine[1]);
            GROUP_RACK_ID = Long.parseLong(ivLine[2]);
            SERVICE_RACK_ID = Long.parseLong(ivLine[3]);
            SERVICE_ROOM_ID = Long.parseLong(ivLine[4]);
            NEW_SERVICE_RACK_NAME = Base64Manager.getDecodedString(ivLine[5]);

            Rack groupRack = (Rack)ObjectStoreServer.getObjectToUpdate(3, GROUP_RACK_ID,
                                                                       USER_GROUP, ivObjectBag);

            // IDO_SERVID set on a group rack marks it as already linked to a service rack, so such
            // racks are not imported again.
            if ((groupRack != null) && (groupRack.get("IDO_SERVID") == null))
            {
				if (SERVICE_ROOM_ID != -1)
				{
					// The new service rack copies only the dimensions of the group rack; the name
					// comes from field 5 and the room from field 4.
					Rack neuerServiceRackNachGruppenRack = new Rack();

		            neuerServiceRackNachGruppenRack.set("RCK_SIDES", groupRack.get("RCK_SIDES"));
		            neuerServiceRackNachGruppenRack.set("RCK_ROWS", groupRack.get("RCK_ROWS"));
		            neuerServiceRackNachGruppenRack.set("RCK_COLUMNS", groupRack.get("RCK_COLUMNS"));
		            neuerServiceRackNachGruppenRack.set("RCK_NAME", NEW_SERVICE_RACK_NAME);
					neuerServiceRackNachGruppenRack.set("RCK_ROOM", new Long(SERVICE_ROOM_ID));
					neuerServiceRackNachGruppenRack.makeCageVector();

					if (finishNewObject(neuerServiceRackNachGruppenRack, Long.toString(System.currentTimeMillis())) == true)
					{
						// The link is stored both ways: the service rack lists the user group and
						// the group rack id, and the group rack stores the new service rack's
						// IDO_ID.
						neuerServiceRackNachGruppenRack.set("IDO_UGROUPS", new String[]{USER_GROUP});
						neuerServiceRackNachGruppenRack.set("IDO_UGROUPIDS", new long[]{GROUP_RACK_ID});
						groupRack.set("IDO_SERVID", neuerServiceRackNachGruppenRack.get("IDO_ID"));
						groupRack.set("RCK_NAME",NEW_SERVICE_RACK_NAME);

						// The one occupation array, sized by getArraySize and filled by
						// addOccupation, is stored as RCK_OCC on both racks.
						boolean[] newOccupatioRackCagesOccupied = new boolean[groupRack.getArraySize()];
						groupRack.addOccupation(newOccupatioRackCagesOccupied);
						groupRack.set("RCK_OCC",newOccupatioRackCagesOccupied);
						neuerServiceRackNachGruppenRack.set("RCK_OCC",newOccupatioRackCagesOccupied);

						final Room SERVICE_RAUM = (Room)ObjectStoreServer.getObjectToUpdate(10,
								                      SERVICE_ROOM_ID, ivGroupname, ivObjectBag);


						if (SERVICE_RAUM != null)
						{
							// If the service room cannot be loaded, the import still finishes,
							// with the group rack's room unchanged.
							Room gemeinRaum = giveAccessToRoom(SERVICE_RAUM, USER_GROUP, groupRack);
							
							if (gemeinRaum == null)
							{
								return false;
							}
						}

						finished = true;
					}
				}
				else if (SERVICE_RACK_ID != -1)
				{
					Rack serviceRack = (Rack)ObjectStoreServer.getObjectToUpdate(3, SERVICE_RACK_ID,
									                                             ivGroupname, ivObjectBag);

					if (serviceRack != null)
					{
						// A service rack may serve several groups, but each group only once.
						String[] gruppen = (String[])serviceRack.get("IDO_UGROUPS");

						if (gruppen != null)
						{
							for (int i = 0; i < gruppen.length; i++)
							{
								if (gruppen[i].equals(USER_GROUP))
								{
									ivBugString = "Rack is already in use by this group";
									
									return false;
								}
							}
						}
						
						// A dimension missing on both racks reads as -1 on each side and so counts
						// as matching.
						if ((groupRack.getInt("RCK_SIDES", -1) == serviceRack.getInt("RCK_SIDES", -1)) &&
								(groupRack.getInt("RCK_ROWS", -1) == serviceRack.getInt("RCK_ROWS", -1)) &&
		         				(groupRack.getInt("RCK_COLUMNS", -1) == serviceRack.getInt("RCK_COLUMNS", -1)))
						{
							// Collects the group's cages that sit in slots the service rack
							// already marks as occupied. For example, occupied {true, false, true}
							// with cageIDs {11, 12, 0} collects only 11: slot 2 is occupied but
							// empty in the group rack.
							Vector rausfliegIDs = new Vector();
							boolean[] occupied = (boolean[])serviceRack.get("RCK_OCC");
							long[] cageIDs = (long[])groupRack.get("RCK_CAGES");
							
							if ((occupied != null) && (cageIDs != null))
							{
								if (occupied.length != cageIDs.length)
								{
									// If the two arrays differ in length, the import fails without
									// setting ivBugString.
									return false;
								}
								else
								{
									for (int i = 0; i < occupied.length; i++)
									{
										if (occupied[i] == true)
										{
											if (cageIDs[i] != 0)
											{
												rausfliegIDs.add(new Long(cageIDs[i]));
											}
										}
									}
								}
							}
															
							Room gemeinRaum = null;
							
							// In this branch the room comes from the service rack itself, since
							// field 4 was -1 to get here.
							SERVICE_ROOM_ID = serviceRack.getLong("RCK_ROOM", -1);
							
							if (SERVICE_ROOM_ID != -1)
							{
								final Room SERVICE_RAUM = (Room)ObjectStoreServer.getObjectToUpdate(10,
							                                                                        SERVICE_ROOM_ID, ivGroupname, ivObjectBag);
		
								gemeinRaum = giveAccessToRoom(SERVICE_RAUM, USER_GROUP, groupRack);
								if (gemeinRaum == null)
								{
									return false;
								}
							}
							
							Iterator iter = rausfliegIDs.iterator();
							
							while (iter.hasNext() == true)
							{
								Long id = (Long)iter.next();
								
								// Cages are loaded in the user group, because the ids come from
								// the group rack.
								Cage cage = (Cage)ObjectStoreServer.getObjectToUpdate(2, id, USER_GROUP, ivObjectBag);
								
								if (cage != null)
								{
									// removeCageFromRack returns an error text, or null on
									// success. An error stops the import, and any cages handled
									// before it stay changed.
									String bruddel = CommandManagerCage.removeCageFromRack(cage, ivObjectBag, ivServiceRoomOverride);
									
									if (bruddel != null)
									{
										ivBugString = bruddel;
										
										return false;
									}
									
									if (gemeinRaum != null)
									{
										// A displaced cage is kept in the group's copy of the
										// service room, so it leaves the rack but not the room.
										cage.set("CAG_ROOM", gemeinRaum.get("IDO_ID"));
									}
								}
							}
							
							// The group rack takes the service rack's name and is marked as linked
							// to it. incUserGroupNamesAndUserGroupIDs adds the group to the
							// service rack's user lists.
							groupRack.set("RCK_NAME", serviceRack.get("RCK_NAME"));
		
							groupRack.set("IDO_SERVID", serviceRack.get("IDO_ID"));
							serviceRack.incUserGroupNamesAndUserGroupIDs(USER_GROUP, groupRack);
		
							// Runs after the displaced cages have been removed, so the propagated
							// occupation no longer counts them.
							Rack.propagateCageOccupation(serviceRack, ivObjectBag, ivServiceRoomOverride);
						}
						else
						{
							ivBugString = "Selected Rack does not match the dimensions";
							
							return false;
						}
					}
					else
					{
						return false;
					}
										
					finished = true;
				}
            }
        }
        else
        {
            finished = false;
        }

        return finished;
   }

	/**
	 * Finds or creates the user group's copy of the service room and points the group rack's
	 * RCK_ROOM at it. Returns that copy, or null if the service room is null or no copy could be
	 * made. Unlike createRoomCopyAndEnterIDIfNecessary, it also works when the map is null, and it
	 * logs nothing.
	 */
	private Room giveAccessToRoom(Room pServiceRaum, String pUserGroup, Rack pGruppenRack)
	{
		Room gemeinRaum = null;
		
		if (pServiceRaum != null)
		{
			HashMap gefundeneRaeume = pServiceRaum.getSubObjectsByGroupOnServer(ivObjectBag);
			
			if (gefundeneRaeume != null)
			{
				gemeinRaum = (Room)gefundeneRaeume.get(pUserGroup);
			}
			
			if (gemeinRaum == null)
			{
				gemeinRaum = (Room)pServiceRaum.createSharedCopyOfServiceObject(pUserGroup, ivObjectBag, ivNewObjectsTarget);
			}
			
			if (gemeinRaum != null)
			{
				pGruppenRack.set("RCK_ROOM", new Long(gemeinRaum.getID()));
			}
		}
		
		return gemeinRaum;
	}
    
   public boolean handleRemoveRackFromService()
   {
       return false;
   }

   public boolean handleRCKDISBAR()
   {
       return false;
   }


    public boolean handleRES_NEW()
    {
        // Field 2 holds the report's init text in Base64. ivPseudoID is set from
        // MilliSpender.getMillis() before getInitString is taken, so the value passed to
        // performRackResAction carries it.
        final RResHealthReport MRES = new RResHealthReport(Base64Manager.getDecodedString(ivLine[2]));
        MRES.ivPseudoID = MilliSpender.getMillis();

        // Action 1 with id -1 is the add case; the result of performRackResAction becomes the
        // handler's result.
        return RResHealthReport.performRackResAction(1, -1, MRES.getInitString());
    }

    public boolean handleRES_REMOVE()
    {
        // Action 2 removes the report whose id is in field 2; no init text is needed, so null is
        // passed.
        return RResHealthReport.performRackResAction(2, Long.parseLong(ivLine[2]), null);
    }
}
