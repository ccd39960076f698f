package mausoleum.objectstore;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.ObjectStoreServer;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.cage.cagetalker.CageTalker;
import mausoleum.helper.AllgUtils;
import mausoleum.helper.Zeile;
import mausoleum.mouse.Mouse;
import mausoleum.rack.Rack;
import mausoleum.rack.RackPos;
import mausoleum.visit.Visit;

/**
 * Executes the cage commands (object type 2): creation of single and divided cages, removal,
 * attributes, cleaning of visits, rack placement and room transfer. The statics are used by the
 * rack and mail executives and by the object extractor.
 */
public class CommandManagerCage extends CommandManagerExecutive
{
	public static final String COM_CAG_NEW = "CN";
	public static final String COM_CAG_NEW_ROOMID = "CN_ROOMID";
	public static final String COM_CAG_NEWDOUBLE = "CNDOUBLE";
	public static final String COM_CAG_NEWDOUBLE_ROOMID = "CNDOUBLE_ROOMID";
	public static final String COM_CAG_NEW_UNIQUE = "CN_UNIQUE";
	public static final String COM_CAG_NEW_UNIQUE_ROOMID = "CN_UNIQUE_ROOMID";
	public static final String COM_CAG_RM = "CR";
	public static final String COM_CAG_SETTAG = "CSTG";
	public static final String COM_CAG_SETCOMMENT = "CSETC";
	public static final String COM_CAG_ADDCOMMENT = "CADDC";
	public static final String COM_CAG_LICENSE = "CLICENSEID";
	public static final String COM_CAG_PSEUDOID = "CPSEUODID";
	public static final String COM_CAG_ANTAG = "CSETANTAG";
	public static final String COM_CAG_CAGETALKERID = "CSETCAGETLAKERID";
	public static final String COM_CAG_CLEAN = "CCLEAN";
	public static final String COM_CAG_CONTIG = "CCONTIG";
	public static final String COM_CAG_ENDVISIT = "CENDVISIT";
	public static final String COM_CAG_SETRACK = "CSETR";
	public static final String COM_CAG_TRANSFER_ROOM = "CTRR";

	/**
	 * Last pseudo ID handed out per group. New cages of a running request are not yet in the store,
	 * so the scan alone would give two of them the same number.
	 */
	private static final HashMap cvLastPseudoIDs = new HashMap();

	static final String BUG_NOT_EMPTY = "Cage is not empty";

	public CommandManagerCage()
	{
		super(2);

		// The count includes the command name; -1 accepts any number of fields.
		addMeth(COM_CAG_NEW, "handleCN", 2, false);
		addMeth(COM_CAG_NEW_ROOMID, "handleCN_ROOMID", 3, false);
		addMeth(COM_CAG_NEWDOUBLE, "handleCNDOUBLE", 2, false);
		addMeth(COM_CAG_NEWDOUBLE_ROOMID, "handleCNDOUBLE_ROOMID", 3, false);
		addMeth(COM_CAG_NEW_UNIQUE, "handleCN_UNIQUE", 3, false);
		addMeth(COM_CAG_NEW_UNIQUE_ROOMID, "handleCN_UNIQUE_ROOMID", 4, false);
		addMeth(COM_CAG_RM, "handleCR", 3, true);
		addMeth(COM_CAG_SETTAG, "handleCSTG", 3, true);
		addMeth(COM_CAG_SETCOMMENT, "handleCSETC", 3, true);
		addMeth(COM_CAG_ADDCOMMENT, "handleCADDC", 3, true);
		addMeth(COM_CAG_LICENSE, "handleCLICENSEID", 3, true);
		addMeth(COM_CAG_PSEUDOID, "handleCPSEUODID", 3, true);
		addMeth(COM_CAG_ANTAG, "handleCSETANTAG", 3, true);
		addMeth(COM_CAG_CAGETALKERID, "handleCSETCAGETLAKERID", 3, true);
		addMeth(COM_CAG_CLEAN, "handleCCLEAN", 2, true);
		addMeth(COM_CAG_CONTIG, "handleCCONTIG", -1, false);
		addMeth(COM_CAG_ENDVISIT, "handleCENDVISIT", 7, true);
		addMeth(COM_CAG_SETRACK, "handleCSETR", -1, true);
		addMeth(COM_CAG_TRANSFER_ROOM, "handleCTRR", 4, true);
	}

	/**
	 * History text: with type and ID 0 the full sentence naming the cage, for a request about this
	 * cage (type 2, field 1) the short one, otherwise null; "CME_NP" for unknown commands.
	 */
	public String getParsedCommandIfTouched(String command, Zeile z, String group, int typ, long id, String objectGroup)
	{
		boolean all = (typ == 0 && id == 0);

		if (command.equals(COM_CAG_NEW) || command.equals(COM_CAG_NEW_ROOMID)
			|| command.equals(COM_CAG_NEW_UNIQUE) || command.equals(COM_CAG_NEW_UNIQUE_ROOMID))
		{
			return all ? "Created new cage" : null;
		}
		if (command.equals(COM_CAG_NEWDOUBLE) || command.equals(COM_CAG_NEWDOUBLE_ROOMID))
		{
			return all ? "Created new divided cage" : null;
		}
		if (command.equals(COM_CAG_CONTIG))
		{
			if (all)
			{
				return "Renumbered " + (z.size() - 1) + " cages contiguously";
			}
			for (int i = 1; i < z.size(); i++)
			{
				if (typ == 2 && z.getLong(i, 0) == id)
				{
					return "Renumbered contiguously";
				}
			}
			return null;
		}

		String text = null;
		if (command.equals(COM_CAG_RM))
		{
			text = "Removed cage";
		}
		else if (command.equals(COM_CAG_SETTAG))
		{
			String mark = z.getString(2, "f");
			text = mark.equals("f") ? "Removed mark" : "Set mark";
		}
		else if (command.equals(COM_CAG_SETCOMMENT))
		{
			text = getPB64String("Changed comment to: ", z, 2);
		}
		else if (command.equals(COM_CAG_ADDCOMMENT))
		{
			text = getPB64String("Added comment: ", z, 2);
		}
		else if (command.equals(COM_CAG_LICENSE))
		{
			text = getPB64String("Changed license to: ", z, 2);
		}
		else if (command.equals(COM_CAG_PSEUDOID))
		{
			text = "Changed cage number to: " + z.getString(2, "?");
		}
		else if (command.equals(COM_CAG_ANTAG))
		{
			text = getPB64String("Changed tag to: ", z, 2);
		}
		else if (command.equals(COM_CAG_CAGETALKERID))
		{
			text = getPB64String("Changed CageTalker ID to: ", z, 2);
		}
		else if (command.equals(COM_CAG_CLEAN))
		{
			text = "Closed stays of dead mice";
		}
		else if (command.equals(COM_CAG_ENDVISIT))
		{
			text = "Closed stay of mouse " + getIDObjectRef(group, 1, z.getLong(2, 0), objectGroup);
		}
		else if (command.equals(COM_CAG_SETRACK))
		{
			if (z.size() < 6 || z.getLong(2, 0) == 0)
			{
				text = "Took cage out of rack";
			}
			else
			{
				text = "Put cage into rack " + getIDObjectRef(group, 3, z.getLong(2, 0), objectGroup)
					+ " side: " + z.getInt(3, 0) + " row: " + (z.getInt(4, 0) + 1) + " column: " + (z.getInt(5, 0) + 1);
			}
		}
		else if (command.equals(COM_CAG_TRANSFER_ROOM))
		{
			text = "Moved cage to room " + getIDObjectRef(group, 10, z.getLong(2, 0), objectGroup);
		}
		else
		{
			return "CME_NP";
		}

		if (all)
		{
			return text + " (cage " + getIDObjectRef(group, 2, z.getLong(1, 0), objectGroup) + ")";
		}
		if (typ == 2 && z.getLong(1, 0) == id)
		{
			return text;
		}
		return null;
	}

	// ------------------------------------------------------------------------------- creation

	/**
	 * Creates a cage with the next pseudo ID. A room ID above 0 puts it into that room and marks it
	 * for the room's service room.
	 */
	private Cage createCage(String millis, long roomID)
	{
		Cage cage = new Cage();
		if (!finishNewObject(cage, millis))
		{
			return null;
		}
		cage.setInt(Cage.PSEUDOID, findNextPseudoID(ivGroupname));
		if (roomID > 0)
		{
			cage.set(Cage.ROOM, new Long(roomID));
			markObjectForServiceRoom(cage, roomID);
		}
		return cage;
	}

	/**
	 * A divided cage is a cage with a left and a right sub cage; mice live in the sub cages, which
	 * show the number of the super cage.
	 */
	private boolean createDoubleCage(String millis, long roomID)
	{
		Cage superCage = createCage(millis, roomID);
		if (superCage == null)
		{
			return false;
		}
		Cage left = new Cage();
		Cage right = new Cage();
		if (!finishNewObject(left, millis) || !finishNewObject(right, millis))
		{
			return false;
		}
		left.set(Cage.SUPERCAGE, superCage.getLongID());
		left.setInt(Cage.SIDE, Cage.SIDE_LEFT);
		right.set(Cage.SUPERCAGE, superCage.getLongID());
		right.setInt(Cage.SIDE, Cage.SIDE_RIGHT);
		superCage.set(Cage.SUBCAGEL, left.getLongID());
		superCage.set(Cage.SUBCAGER, right.getLongID());
		if (roomID > 0)
		{
			left.set(Cage.ROOM, new Long(roomID));
			right.set(Cage.ROOM, new Long(roomID));
			markObjectForServiceRoom(left, roomID);
			markObjectForServiceRoom(right, roomID);
		}
		return true;
	}

	public boolean handleCN()
	{
		return createCage(ivLine[1], -1) != null;
	}

	public boolean handleCN_ROOMID()
	{
		return createCage(ivLine[1], Long.parseLong(ivLine[2])) != null;
	}

	public boolean handleCNDOUBLE()
	{
		return createDoubleCage(ivLine[1], -1);
	}

	public boolean handleCNDOUBLE_ROOMID()
	{
		return createDoubleCage(ivLine[1], Long.parseLong(ivLine[2]));
	}

	/**
	 * The client asks for a unique long first and finds its new cage by it afterwards
	 * (Cage.getNewCageID).
	 */
	public boolean handleCN_UNIQUE()
	{
		Cage cage = createCage(ivLine[1], -1);
		if (cage == null)
		{
			return false;
		}
		cage.setLong("IDO_UNIQUELONG", ivLine[2]);
		return true;
	}

	public boolean handleCN_UNIQUE_ROOMID()
	{
		Cage cage = createCage(ivLine[1], Long.parseLong(ivLine[3]));
		if (cage == null)
		{
			return false;
		}
		cage.setLong("IDO_UNIQUELONG", ivLine[2]);
		return true;
	}

	// ------------------------------------------------------------------------------- removal

	public boolean handleCR()
	{
		String[] bug = new String[1];
		boolean res = removeCage((Cage)ivObjectForCommand, ivObjectBag, Long.parseLong(ivLine[2]), bug, ivServiceRoomOverride, false);
		if (!res)
		{
			ivBugString = bug[0] != null ? bug[0] : "Cage is already removed";
		}
		return res;
	}

	/**
	 * Ends the cage (and its sub cages) at millis and takes it out of its rack. Returns false with
	 * bug[0] null when the cage is already dead, false with a reason in bug[0] when live mice sit
	 * in it (unless withMice, as in a group transfer whose mice are removed by the same request) or
	 * the rack refuses.
	 */
	public static boolean removeCage(Cage cage, Hashtable bag, long millis, String[] bug, HashMap srOverride, boolean withMice)
	{
		if (cage == null || cage.isDead())
		{
			return false;
		}
		bag.put(cage.getIdentifierString(), cage);

		Vector toEnd = new Vector();
		toEnd.add(cage);
		Cage left = getSubCage(cage, Cage.SUBCAGEL, bag);
		Cage right = getSubCage(cage, Cage.SUBCAGER, bag);
		if (left != null && left.isAlive())
		{
			toEnd.add(left);
		}
		if (right != null && right.isAlive())
		{
			toEnd.add(right);
		}

		if (!withMice)
		{
			for (Iterator iter = toEnd.iterator(); iter.hasNext();)
			{
				if (hasLiveMice((Cage)iter.next(), bag))
				{
					bug[0] = BUG_NOT_EMPTY;
					return false;
				}
			}
		}

		String rackBug = removeCageFromRack(cage, bag, srOverride);
		if (rackBug != null)
		{
			bug[0] = rackBug;
			return false;
		}

		Date end = new Date(millis);
		for (Iterator iter = toEnd.iterator(); iter.hasNext();)
		{
			Cage c = (Cage)iter.next();
			c.set("IDO_END_DATE", end);
			bag.put(c.getIdentifierString(), c);
		}
		return true;
	}

	private static Cage getSubCage(Cage cage, String tag, Hashtable bag)
	{
		long sid = cage.getLong(tag, 0L);
		return sid > 0 ? (Cage)ObjectStoreServer.getObjectToUpdate(2, sid, cage.getGroup(), bag) : null;
	}

	private static boolean hasLiveMice(Cage cage, Hashtable bag)
	{
		Visit[] visits = (Visit[])cage.get(Cage.VISIT);
		if (visits != null)
		{
			for (int i = 0; i < visits.length; i++)
			{
				if (visits[i].ivEndDate == null)
				{
					Mouse mouse = (Mouse)ObjectStore.getObjectDeadOrAlive(1, visits[i].ivMouseID, cage.getGroup(), bag, false);
					if (mouse != null && mouse.isAlive())
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Clears the cage's slot in its rack (and the occupation of a shared rack) and puts the cage
	 * into the rack's room. Returns null when done, else the reason.
	 */
	public static String removeCageFromRack(Cage cage, Hashtable bag, HashMap srOverride)
	{
		RackPos rp = (RackPos)cage.get(Cage.POSITION);
		if (rp == null)
		{
			return null;
		}
		bag.put(cage.getIdentifierString(), cage);
		Rack rack = (Rack)ObjectStoreServer.getObjectToUpdate(3, rp.ivRackID, cage.getGroup(), bag);
		if (rack != null)
		{
			long[] cages = (long[])rack.get(Rack.CAGES);
			if (cages != null)
			{
				long[] newCages = cages.clone();
				boolean found = false;
				for (int i = 0; i < newCages.length; i++)
				{
					if (newCages[i] == cage.getID())
					{
						newCages[i] = 0;
						found = true;
					}
				}
				if (found && !rack.setAndPropagateCages(newCages, bag, srOverride))
				{
					return "Couldn't clear the rack position";
				}
			}
			long roomID = rack.getRoomID(-1);
			cage.set(Cage.ROOM, roomID > 0 ? new Long(roomID) : null);
		}
		else
		{
			Log.warn("Rack " + rp.ivRackID + " of cage " + cage.getIdentifierString() + " not found", CommandManagerCage.class);
		}
		cage.set(Cage.POSITION, null);
		return null;
	}

	// ------------------------------------------------------------------------------- attributes

	/**
	 * "f" clears the mark, "t" sets the standard mark, any other text sets its first character.
	 */
	static Character getMarkChar(String requestString)
	{
		if (requestString == null || requestString.length() == 0 || requestString.equals("f"))
		{
			return null;
		}
		if (requestString.equals("t"))
		{
			return new Character('\u0001');
		}
		return new Character(requestString.charAt(0));
	}

	public boolean handleCSTG()
	{
		ivObjectForCommand.set(Cage.FLAG, getMarkChar(ivLine[2]));
		return true;
	}

	public boolean handleCSETC()
	{
		return setDecodedString(Cage.COMMENT, ivLine[2]);
	}

	/**
	 * Appends a line to the comment; the text comes Base64-encoded.
	 */
	public boolean handleCADDC()
	{
		ivObjectForCommand.set(Cage.COMMENT, appendComment(ivObjectForCommand.getString(Cage.COMMENT, null), ivLine[2]));
		return true;
	}

	static String appendComment(String old, String encodedAddition)
	{
		String add = Base64Manager.getDecodedString(encodedAddition).trim();
		if (add.length() == 0)
		{
			return old;
		}
		if (old == null || old.trim().length() == 0)
		{
			return add;
		}
		return old + "\n" + add;
	}

	public boolean handleCLICENSEID()
	{
		return setDecodedString(Cage.LICENSEID, ivLine[2]);
	}

	public boolean handleCPSEUODID()
	{
		return setIntAttribute(2, Cage.PSEUDOID, Integer.MIN_VALUE);
	}

	public boolean handleCSETANTAG()
	{
		return setDecodedString(Cage.AN_TAG, ivLine[2]);
	}

	/** Refuses an ID another cage holds and a further ID past the licence's quota; empty clears. */
	public boolean handleCSETCAGETLAKERID()
	{
		String id = Base64Manager.getDecodedString(ivLine[2]).trim();
		String old = ivObjectForCommand.getString(Cage.CAGETALKER_ID, null);
		if (id.length() != 0 && !id.equals(old))
		{
			if (CageTalker.isCageTalkerIdTaken(id))
			{
				ivBugString = "CageTalker ID is already in use";
				return false;
			}
			if (old == null && CageTalker.limitCheckWanted() && CageTalker.isLimitExceeded())
			{
				ivBugString = "CageTalker ID quota exceeded";
				return false;
			}
		}
		return setDecodedString(Cage.CAGETALKER_ID, ivLine[2]);
	}

	private boolean setDecodedString(String tag, String encoded)
	{
		String s = Base64Manager.getDecodedString(encoded).trim();
		ivObjectForCommand.set(tag, s.length() != 0 ? s : null);
		return true;
	}

	// ------------------------------------------------------------------------------- visits

	/**
	 * Closes the open stays of mice that are dead or missing, at the mouse's end date and with its
	 * end mode (or now and "undefined" for a missing mouse).
	 */
	public boolean handleCCLEAN()
	{
		Cage cage = (Cage)ivObjectForCommand;
		Visit[] visits = (Visit[])cage.get(Cage.VISIT);
		if (visits != null)
		{
			Visit[] newVisits = new Visit[visits.length];
			boolean changed = false;
			for (int i = 0; i < visits.length; i++)
			{
				newVisits[i] = new Visit(visits[i]);
				if (visits[i].ivEndDate == null)
				{
					Mouse mouse = (Mouse)ObjectStore.getObjectDeadOrAlive(1, visits[i].ivMouseID, ivGroupname, ivObjectBag, false);
					if (mouse == null)
					{
						newVisits[i].ivEndDate = new Date();
						newVisits[i].ivEndMode = Visit.UNDEFINED;
						changed = true;
					}
					else if (mouse.isDead())
					{
						newVisits[i].ivEndDate = mouse.getDate("IDO_END_DATE");
						newVisits[i].ivEndMode = mouse.getInt(Mouse.ENDMODE, Visit.UNDEFINED);
						changed = true;
						CommandManagerMouse.closeOpenVisitInMouse(mouse, cage.getID(), newVisits[i].ivEndDate, newVisits[i].ivEndMode);
					}
				}
			}
			if (changed)
			{
				cage.set(Cage.VISIT, newVisits);
			}
		}
		return true;
	}

	/**
	 * Closes the cage's copy of a stay that the mouse has already closed:
	 * cageID mouseID startMillis startMode endMillis endMode.
	 */
	public boolean handleCENDVISIT()
	{
		Cage cage = (Cage)ivObjectForCommand;
		long mouseID = Long.parseLong(ivLine[2]);
		long startMillis = Long.parseLong(ivLine[3]);
		int startMode = Integer.parseInt(ivLine[4]);
		Date endDate = new Date(Long.parseLong(ivLine[5]));
		int endMode = Integer.parseInt(ivLine[6]);
		Visit[] visits = (Visit[])cage.get(Cage.VISIT);
		if (visits != null)
		{
			Visit[] newVisits = new Visit[visits.length];
			for (int i = 0; i < visits.length; i++)
			{
				newVisits[i] = new Visit(visits[i]);
				if (visits[i].ivEndDate == null && visits[i].ivMouseID == mouseID && visits[i].ivStartMode == startMode
					&& visits[i].ivStartDate != null && visits[i].ivStartDate.getTime() == startMillis)
				{
					newVisits[i].ivEndDate = endDate;
					newVisits[i].ivEndMode = endMode;
				}
			}
			cage.set(Cage.VISIT, newVisits);
		}
		return true;
	}

	/**
	 * Gives the cages new pseudo IDs, contiguous and in the order of their old numbers.
	 */
	public boolean handleCCONTIG()
	{
		Vector cages = new Vector();
		for (int i = 1; i < ivLine.length; i++)
		{
			if (ivLine[i].length() != 0)
			{
				Cage cage = (Cage)ObjectStoreServer.getObjectToUpdate(2, Long.parseLong(ivLine[i]), ivGroupname, ivObjectBag);
				if (cage == null || cage.isDead())
				{
					ivBugString = "Cage " + ivLine[i] + " is not available";
					return false;
				}
				if (!cages.contains(cage))
				{
					cages.add(cage);
				}
			}
		}
		if (cages.size() < 2)
		{
			ivBugString = "At least two cages are needed";
			return false;
		}
		Collections.sort(cages, new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				int p1 = ((Cage)o1).getInt(Cage.PSEUDOID, 0);
				int p2 = ((Cage)o2).getInt(Cage.PSEUDOID, 0);
				return p1 < p2 ? -1 : (p1 == p2 ? 0 : 1);
			}
		});
		int start = findNextPseudoIDRange(ivGroupname, cages.size());
		for (int i = 0; i < cages.size(); i++)
		{
			((Cage)cages.elementAt(i)).setInt(Cage.PSEUDOID, start + i);
		}
		return true;
	}

	// ------------------------------------------------------------------------------- placement

	/**
	 * cageID rackID side row column puts the cage into a rack position; "cageID 0" takes it out of
	 * its rack.
	 */
	public boolean handleCSETR()
	{
		Cage cage = (Cage)ivObjectForCommand;
		if (cage.isDead())
		{
			ivBugString = "Cage is already removed";
			return false;
		}
		long rackID = ivLine.length > 2 ? Long.parseLong(ivLine[2]) : 0;
		if (rackID <= 0)
		{
			ivBugString = removeCageFromRack(cage, ivObjectBag, ivServiceRoomOverride);
			return ivBugString == null;
		}
		if (ivLine.length < 6)
		{
			ivBugString = "Rack position incomplete";
			return false;
		}
		Rack rack = (Rack)ObjectStoreServer.getObjectToUpdate(3, rackID, ivGroupname, ivObjectBag);
		if (rack == null)
		{
			ivBugString = "Rack not found";
			return false;
		}
		String[] bug = new String[1];
		boolean res = moveCageToRack(cage, rack, Integer.parseInt(ivLine[3]), Integer.parseInt(ivLine[5]), Integer.parseInt(ivLine[4]),
			ivObjectBag, bug, ivServiceRoomOverride, ivGeneralSRId);
		ivBugString = bug[0];
		return res;
	}

	/**
	 * Puts the cage into the given rack position (note the order side, column, row). Refuses a
	 * dead rack or cage, a sub cage, a position outside the rack and a position taken by another
	 * cage (also one of another group sharing the rack). The cage leaves its former rack first.
	 */
	public static boolean moveCageToRack(Cage cage, Rack rack, int side, int col, int row, Hashtable bag, String[] bug,
		HashMap srOverride, Long generalSRId)
	{
		if (cage == null || rack == null || cage.isDead() || rack.isDead())
		{
			bug[0] = "Cage or rack is not available";
			return false;
		}
		if (cage.hasSuperCage())
		{
			bug[0] = "A sub cage cannot be put into a rack";
			return false;
		}
		if (side < 0 || row < 0 || col < 0 || side >= rack.getInt(Rack.SIDES, 0) || row >= rack.getInt(Rack.ROWS, 0)
			|| col >= rack.getInt(Rack.COLUMNS, 0))
		{
			bug[0] = "Position is not in the rack";
			return false;
		}
		bag.put(cage.getIdentifierString(), cage);
		bag.put(rack.getIdentifierString(), rack);

		RackPos old = (RackPos)cage.get(Cage.POSITION);
		RackPos target = new RackPos(rack.getID(), side, row, col);
		if (target.equals(old))
		{
			return true;
		}
		if (rack.istPosBelegt(side, row, col, false))
		{
			bug[0] = "Rack position is already taken";
			return false;
		}

		String rackBug = removeCageFromRack(cage, bag, srOverride);
		if (rackBug != null)
		{
			bug[0] = rackBug;
			return false;
		}

		long[] cages = (long[])rack.get(Rack.CAGES);
		long[] newCages = cages != null ? cages.clone() : new long[rack.getArraySize()];
		newCages[rack.calcPos(side, row, col)] = cage.getID();
		if (!rack.setAndPropagateCages(newCages, bag, srOverride))
		{
			bug[0] = "Couldn't set the rack position";
			return false;
		}
		cage.set(Cage.POSITION, target);
		cage.set(Cage.ROOM, null);

		if (srOverride != null)
		{
			Long srid = rack.getServiceRoomID();
			if (srid == null)
			{
				srid = generalSRId != null ? generalSRId : AllgUtils.NIX_ROOM;
			}
			srOverride.put(cage.getIdentifierString(), srid);
		}
		return true;
	}

	/**
	 * cageID roomID millis: takes the cage (and the mice in it) out of its rack into another room.
	 */
	public boolean handleCTRR()
	{
		Cage cage = (Cage)ivObjectForCommand;
		if (cage.isDead())
		{
			ivBugString = "Cage is already removed";
			return false;
		}
		long roomID = Long.parseLong(ivLine[2]);
		if (ObjectStore.getObjectDeadOrAlive(10, roomID, ivGroupname, ivObjectBag, false) == null)
		{
			ivBugString = "Room not found";
			return false;
		}
		ivBugString = removeCageFromRack(cage, ivObjectBag, ivServiceRoomOverride);
		if (ivBugString != null)
		{
			return false;
		}
		Cage[] parts = {cage, getSubCage(cage, Cage.SUBCAGEL, ivObjectBag), getSubCage(cage, Cage.SUBCAGER, ivObjectBag)};
		Vector mice = new Vector();
		for (int p = 0; p < parts.length; p++)
		{
			if (parts[p] == null)
			{
				continue;
			}
			ivObjectBag.put(parts[p].getIdentifierString(), parts[p]);
			parts[p].set(Cage.ROOM, new Long(roomID));
			markObjectForServiceRoom(parts[p], roomID);
			Visit[] visits = (Visit[])parts[p].get(Cage.VISIT);
			if (visits != null)
			{
				for (int i = 0; i < visits.length; i++)
				{
					if (visits[i].ivEndDate == null)
					{
						Mouse mouse = (Mouse)ObjectStoreServer.getObjectToUpdate(1, visits[i].ivMouseID, ivGroupname, ivObjectBag);
						if (mouse != null && mouse.isAlive())
						{
							mice.add(mouse);
						}
					}
				}
			}
		}
		for (Iterator iter = mice.iterator(); iter.hasNext();)
		{
			markObjectForServiceRoom((Mouse)iter.next(), roomID);
		}
		return true;
	}

	// ------------------------------------------------------------------------------- pseudo IDs

	/**
	 * The next free cage number of the group: one above the highest number of any cage (dead or
	 * alive) and of any number already handed out.
	 */
	public static synchronized int findNextPseudoID(String group)
	{
		int max = 0;
		Vector cages = new Vector();
		ObjectStore.getAllObjects(2, group, cages);
		for (Iterator iter = cages.iterator(); iter.hasNext();)
		{
			int p = ((Cage)iter.next()).getInt(Cage.PSEUDOID, 0);
			if (p > max)
			{
				max = p;
			}
		}
		Integer last = (Integer)cvLastPseudoIDs.get(group);
		if (last != null && last.intValue() > max)
		{
			max = last.intValue();
		}
		cvLastPseudoIDs.put(group, new Integer(max + 1));
		return max + 1;
	}

	/**
	 * First number of count free contiguous cage numbers; -1 (keep the old numbers) for no cages.
	 */
	public static synchronized int findNextPseudoIDRange(String group, int count)
	{
		if (count <= 0)
		{
			return -1;
		}
		int start = findNextPseudoID(group);
		cvLastPseudoIDs.put(group, new Integer(start + count - 1));
		return start;
	}
}
