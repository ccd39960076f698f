/*
 * Applies mouse commands and turns logged mouse commands back into readable history. The
 * constructor registers each command name with the name of its handler method and a field count.
 * Each handler reads the current command's fields from ivLine through arg, decodedArg or direct
 * indexing, and works on the mouse in ivObjectForCommand. It fetches any other mouse, cage or
 * licence it changes with getObjectToUpdate and puts changed objects into ivObjectBag. A handler
 * returns false with a reason in ivBugString to refuse a command. Stays are written through the
 * static Visit helpers, which copy the Visit arrays before changing them;
 * getParsedCommandIfTouched maps a stored command line to one history sentence.
 */
package mausoleum.objectstore;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.IndexObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.ObjectStoreServer;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.MilliSpender;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.datalayer.MiscHandler;
import mausoleum.helper.AllgUtils;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.Zeile;
import mausoleum.license.License;
import mausoleum.line.Line;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.tierschutz.Stress;
import mausoleum.result.MResult;
import mausoleum.result.ResultObjectImage;
import mausoleum.result.embryotransfer.EmbryoTransfer;
import mausoleum.result.embryotransfer.MResEmbryoTransfer;
import mausoleum.util.GeneralSetting;
import mausoleum.util.InstallationType;
import mausoleum.visit.Visit;

/**
 * Executes the mouse commands (object type 1): new mice and litters, removal, revival, transfer,
 * every attribute the inspector edits, owners, plug dates, tissue samples, results and stress
 * levels. Stays in cages are kept twice, as Visit arrays in the mouse and in the cage; both are
 * replaced by new arrays so that a rollback or an undo restores the old ones.
 */
public class CommandManagerMouse extends CommandManagerExecutive
{
	/**
	 * Each name is the first token of a command line, and getParsedCommandIfTouched compares
	 * against the same strings to describe stored lines.
	 */
	public static final String COM_MOS_NEW = "MI";
	public static final String COM_MOS_NEW_ROOMID = "MIRID";
	public static final String COM_MOS_LITTER = "MFULI";
	public static final String COM_MOS_LITTER_ET = "MFULIET";
	public static final String COM_MOS_REMOVE = "MR";
	public static final String COM_MOS_TRANSFER = "MTRANSFER";
	public static final String COM_MOS_REVIVE = "MREVIT";
	public static final String COM_MOS_STRESS = "MOSStressLevel";
	public static final String COM_MOS_MARK = "MSTG";
	public static final String COM_MOS_BIRTHDAY = "MSBD";
	public static final String COM_MOS_EARTAG = "MCT";
	public static final String COM_MOS_GENERATION = "MSETGEN";
	public static final String COM_MOS_SEX = "MCX";
	public static final String COM_MOS_STRAIN = "MCS";
	public static final String COM_MOS_LINE = "MCL";
	public static final String COM_MOS_COMMENT = "MSETC";
	public static final String COM_MOS_ADDCOMMENT = "MADDC";
	public static final String COM_MOS_CLEARCOMMENT = "MCLEARCOMMENT";
	public static final String COM_MOS_ANTAG = "MADDANTAG";
	public static final String COM_MOS_SHIPMENT = "MSTLIEFERSCHEIN";
	public static final String COM_MOS_MATLIM = "MSETMATLIM";
	public static final String COM_MOS_COATCOLOR = "MSETCOATCOLOR";
	public static final String COM_MOS_SPECIALDATE = "MSSETSPECDATE";
	public static final String COM_MOS_STERILE = "MOSSETSTERILE";
	public static final String COM_MOS_GENOTYPE = "MCLocG";
	public static final String COM_MOS_PARENT = "MOSSETPARENT";
	public static final String COM_MOS_SETOWNER = "MSETOWN";
	public static final String COM_MOS_SETOWNERGROUP = "MSETOWNGROUP";
	public static final String COM_MOS_ADDOWNER = "MADDOWN";
	public static final String COM_MOS_ADDOWNERGROUP = "MADDOWNGROUP";
	public static final String COM_MOS_REMOWNER = "MREMOWN";
	public static final String COM_MOS_PRIMOWNER = "MSETPRIMOWN";
	public static final String COM_MOS_PLUGDATE = "MSPLUGD";
	public static final String COM_MOS_ADDPLUGDATE = "MSADDPLUGDATE";
	public static final String COM_MOS_REMPLUGDATE = "MSREMPLUGDATE";
	public static final String COM_MOS_PREGNANT = "MSETPREGNANT";
	public static final String COM_MOS_TISSUE = "MSETTISSUESSAMPLE";
	public static final String COM_MOS_RES_NEW = "MRES_NEW";
	public static final String COM_MOS_RES_REMOVE = "MRES_REMOVE";
	public static final String COM_MOS_WEANED = "MMARKABGESETZT";

	/**
	 * Milliseconds in a day, 86,400,000, used to turn millis into day numbers by integer division;
	 * for example 1,728,000,000 millis is day 20.
	 */
	private static final long DAY_MILLIS = 24L * 3600L * 1000L;

	public CommandManagerMouse()
	{
		// Object type 1 is the mouse type, the same number used in every getObjectToUpdate(1, ...)
		// call below.
		super(1);

		// The count includes the command name; -1 where trailing fields may be empty or optional.
		addMeth(COM_MOS_NEW, "handleMI", -1, false);
		// Only MI and MIRID pass false as the last argument; their first field is a count of mice
		// to create rather than the ID of an existing mouse.
		addMeth(COM_MOS_NEW_ROOMID, "handleMIRID", -1, false);
		addMeth(COM_MOS_LITTER, "handleMFULI", -1, true);
		addMeth(COM_MOS_LITTER_ET, "handleMFULIET", -1, true);
		addMeth(COM_MOS_REMOVE, "handleMR", -1, true);
		// Name, mouse ID, cage ID and millis; handleMTRANSFER reads ivLine[2] and ivLine[3]
		// directly and relies on this count.
		addMeth(COM_MOS_TRANSFER, "handleMTRANSFER", 4, true);
		addMeth(COM_MOS_REVIVE, "handleMREVIT", 2, true);
		addMeth(COM_MOS_STRESS, "handleMOSStressLevel", 4, true);
		addMeth(COM_MOS_MARK, "handleMSTG", 3, true);
		addMeth(COM_MOS_BIRTHDAY, "handleMSBD", 3, true);
		addMeth(COM_MOS_EARTAG, "handleMCT", -1, true);
		addMeth(COM_MOS_GENERATION, "handleMSETGEN", 3, true);
		addMeth(COM_MOS_SEX, "handleMCX", 3, true);
		addMeth(COM_MOS_STRAIN, "handleMCS", -1, true);
		addMeth(COM_MOS_LINE, "handleMCL", 3, true);
		addMeth(COM_MOS_COMMENT, "handleMSETC", -1, true);
		addMeth(COM_MOS_ADDCOMMENT, "handleMADDC", 3, true);
		addMeth(COM_MOS_CLEARCOMMENT, "handleMCLEARCOMMENT", 2, true);
		addMeth(COM_MOS_ANTAG, "handleMADDANTAG", -1, true);
		addMeth(COM_MOS_SHIPMENT, "handleMSTLIEFERSCHEIN", -1, true);
		addMeth(COM_MOS_MATLIM, "handleMSETMATLIM", 3, true);
		addMeth(COM_MOS_COATCOLOR, "handleMSETCOATCOLOR", 3, true);
		addMeth(COM_MOS_SPECIALDATE, "handleMSSETSPECDATE", 3, true);
		addMeth(COM_MOS_STERILE, "handleMOSSETSTERILE", 3, true);
		addMeth(COM_MOS_GENOTYPE, "handleMCLocG", 3, true);
		addMeth(COM_MOS_PARENT, "handleMOSSETPARENT", 4, true);
		addMeth(COM_MOS_SETOWNER, "handleMSETOWN", 3, true);
		addMeth(COM_MOS_SETOWNERGROUP, "handleMSETOWNGROUP", 3, true);
		addMeth(COM_MOS_ADDOWNER, "handleMADDOWN", 4, true);
		addMeth(COM_MOS_ADDOWNERGROUP, "handleMADDOWNGROUP", 4, true);
		addMeth(COM_MOS_REMOWNER, "handleMREMOWN", 4, true);
		addMeth(COM_MOS_PRIMOWNER, "handleMSETPRIMOWN", 3, true);
		addMeth(COM_MOS_PLUGDATE, "handleMSPLUGD", 4, true);
		addMeth(COM_MOS_ADDPLUGDATE, "handleMSADDPLUGDATE", 3, true);
		addMeth(COM_MOS_REMPLUGDATE, "handleMSREMPLUGDATE", 3, true);
		addMeth(COM_MOS_PREGNANT, "handleMSETPREGNANT", 3, true);
		addMeth(COM_MOS_TISSUE, "handleMSETTISSUESSAMPLE", -1, true);
		addMeth(COM_MOS_RES_NEW, "handleMRES_NEW", 2, true);
		addMeth(COM_MOS_RES_REMOVE, "handleMRES_REMOVE", 3, true);
		addMeth(COM_MOS_WEANED, "handleMMARKABGESETZT", 2, true);
	}

	// =============================================================================== statics

	/**
	 * Appends the line that moves the mouse into the cage at millis, with the mouse's service room
	 * tag; newLineFirst separates it from text already in the buffer.
	 */
	public static void appendTransferCommand(Mouse mouse, long cageID, long millis, StringBuffer msb, boolean newLineFirst)
	{
		// With an empty buffer no newline is written, so the first command never starts with a
		// blank line.
		if (newLineFirst && msb.length() != 0)
		{
			msb.append("\n");
		}
		// The service room tag comes before the command name, and the line reads e.g. "MTRANSFER
		// 17 42 1000" after it.
		msb.append(getServiceRoomTag(mouse, ""));
		msb.append(COM_MOS_TRANSFER).append(" ");
		msb.append(mouse.getID()).append(" ");
		msb.append(cageID).append(" ");
		msb.append(millis);
	}

	/**
	 * Opens a stay of the mouse in the cage (in both Visit arrays) and puts both into the bag.
	 */
	public static boolean mouseEntersCage(Mouse mouse, Cage cage, Date date, int startMode, Hashtable bag)
	{
		// Returns false without touching the bag when either object is missing.
		if (mouse == null || cage == null)
		{
			return false;
		}
		// The Visit gets its own Date, so later changes to the caller's Date do not move the stay.
		Visit visit = new Visit(cage.getID(), mouse.getID(), new Date(date.getTime()), startMode);
		// The cage receives a separate copy of the Visit, so closing or reopening the stay on one
		// side does not change the other side's object.
		mouse.set(Mouse.VISITS, Visit.addVisitToArray(copyVisits((Visit[])mouse.get(Mouse.VISITS)), visit));
		cage.set(Cage.VISIT, Visit.addVisitToArray(copyVisits((Visit[])cage.get(Cage.VISIT)), new Visit(visit)));
		// A mouse in a cage keeps no ROOM value; the set is skipped when ROOM is already null.
		if (mouse.get(Mouse.ROOM) != null)
		{
			mouse.set(Mouse.ROOM, null);
		}
		// The bag is keyed by identifier string, so putting the same object again replaces its
		// entry instead of adding a second one.
		bag.put(mouse.getIdentifierString(), mouse);
		bag.put(cage.getIdentifierString(), cage);
		return true;
	}

	/**
	 * Closes the mouse's open stays at date with endMode, in the mouse and in each cage concerned.
	 * Returns the cages left (also put into the bag).
	 */
	static Vector mouseLeavesCages(Mouse mouse, Date date, int endMode, Hashtable bag)
	{
		Vector cages = new Vector();
		Visit[] visits = (Visit[])mouse.get(Mouse.VISITS);
		// A mouse without any stays closes nothing, leaves the bag untouched and returns an empty
		// vector.
		if (visits == null)
		{
			return cages;
		}
		Visit[] newVisits = copyVisits(visits);
		for (int i = 0; i < newVisits.length; i++)
		{
			// Every stay that is still open is closed with the same date and mode, not only the
			// first one found.
			if (newVisits[i].ivEndDate == null)
			{
				newVisits[i].ivEndDate = new Date(date.getTime());
				newVisits[i].ivEndMode = endMode;
				// The cage is looked up in the mouse's group; when it is not found only the
				// mouse's own copy of the stay is closed.
				Cage cage = (Cage)ObjectStoreServer.getObjectToUpdate(2, newVisits[i].ivCageID, mouse.getGroup(), bag);
				if (cage != null)
				{
					closeVisitInArray(cage, Cage.VISIT, mouse.getID(), date, endMode);
					// Two open stays in the same cage add that cage only once.
					if (!cages.contains(cage))
					{
						cages.add(cage);
					}
				}
			}
		}
		// The copied array is stored even when no stay was open, and the mouse always goes into
		// the bag.
		mouse.set(Mouse.VISITS, newVisits);
		bag.put(mouse.getIdentifierString(), mouse);
		return cages;
	}

	/**
	 * Closes the mouse's own open stay in the cage (used when a cage cleans up after a dead
	 * mouse).
	 */
	static void closeOpenVisitInMouse(Mouse mouse, long cageID, Date date, int endMode)
	{
		// Unlike mouseLeavesCages this touches no bag and no cage. It stores the array only when a
		// stay in cageID was actually closed, and a null date closes the stay at the current time.
		Visit[] visits = (Visit[])mouse.get(Mouse.VISITS);
		if (visits != null)
		{
			Visit[] newVisits = copyVisits(visits);
			boolean changed = false;
			for (int i = 0; i < newVisits.length; i++)
			{
				if (newVisits[i].ivEndDate == null && newVisits[i].ivCageID == cageID)
				{
					newVisits[i].ivEndDate = date != null ? new Date(date.getTime()) : new Date();
					newVisits[i].ivEndMode = endMode;
					changed = true;
				}
			}
			if (changed)
			{
				mouse.set(Mouse.VISITS, newVisits);
			}
		}
	}

	/**
	 * Closes every open stay of the mouse in this cage's array. The copied array is stored even
	 * when nothing matched, and the cage is not put into a bag here.
	 */
	private static void closeVisitInArray(Cage cage, String tag, long mouseID, Date date, int endMode)
	{
		Visit[] visits = (Visit[])cage.get(tag);
		if (visits != null)
		{
			Visit[] newVisits = copyVisits(visits);
			for (int i = 0; i < newVisits.length; i++)
			{
				if (newVisits[i].ivEndDate == null && newVisits[i].ivMouseID == mouseID)
				{
					newVisits[i].ivEndDate = new Date(date.getTime());
					newVisits[i].ivEndMode = endMode;
				}
			}
			cage.set(tag, newVisits);
		}
	}

	/**
	 * Each Visit is copied through its copy constructor; a null array stays null and an empty one
	 * gives an empty copy.
	 */
	private static Visit[] copyVisits(Visit[] visits)
	{
		if (visits == null)
		{
			return null;
		}
		Visit[] res = new Visit[visits.length];
		for (int i = 0; i < visits.length; i++)
		{
			res[i] = new Visit(visits[i]);
		}
		return res;
	}

	// =============================================================================== history

	public String getParsedCommandIfTouched(String command, Zeile z, String group, int typ, long id, String objectGroup)
	{
		// typ 0 with id 0 asks for the whole history, where each line names its mouse. Otherwise
		// only lines whose field 1 is the asked mouse (typ 1) give text, and all others give null.
		boolean all = (typ == 0 && id == 0);

		// Creation lines appear only in the whole history; for MI and MIRID field 1 is the number
		// of mice created.
		if (command.equals(COM_MOS_NEW) || command.equals(COM_MOS_NEW_ROOMID) || command.equals("ML")
			|| command.equals("MLOS") || command.equals("MIOS") || command.equals("MGENEALOGY"))
		{
			if (command.equals(COM_MOS_NEW) || command.equals(COM_MOS_NEW_ROOMID))
			{
				return all ? "Created " + z.getString(1, "?") + " new mice" : null;
			}
			return all ? "Created mice" : null;
		}
		// Field 1 is the mother, or the foster mother for an embryo transfer. The count sits one
		// field later for MFULIET because of its extra genetic parent field: "MFULI 5 0 8 ..."
		// reports 8 mice.
		if (command.equals(COM_MOS_LITTER) || command.equals(COM_MOS_LITTER_ET))
		{
			boolean et = command.equals(COM_MOS_LITTER_ET);
			String count = z.getString(et ? 4 : 3, "?");
			if (all)
			{
				return "Created litter of " + count + " mice of mother " + getIDObjectRef(group, 1, z.getLong(1, 0), objectGroup);
			}
			if (typ == 1 && z.getLong(1, 0) == id)
			{
				return "Got a litter of " + count + " mice";
			}
			return null;
		}

		// Each remaining branch only builds the sentence; the filter by mouse ID after the chain
		// decides whether it is returned.
		String text;
		if (command.equals(COM_MOS_REMOVE))
		{
			text = "Removed (" + Visit.translateMode(z.getInt(2, 0)) + ") at " + DatumFormat.getJustDateString(z.getLong(3, 0));
		}
		else if (command.equals(COM_MOS_TRANSFER))
		{
			text = "Moved to cage " + getIDObjectRef(group, 2, z.getLong(2, 0), objectGroup);
		}
		else if (command.equals(COM_MOS_REVIVE))
		{
			text = "Revived";
		}
		else if (command.equals(COM_MOS_STRESS))
		{
			text = "Set stress level " + z.getString(3, "?") + " to " + z.getString(2, "?");
		}
		else if (command.equals(COM_MOS_MARK))
		{
			// A missing field counts as "f" and so reads as a removed mark.
			text = z.getString(2, "f").equals("f") ? "Removed mark" : "Set mark";
		}
		else if (command.equals(COM_MOS_BIRTHDAY))
		{
			long millis = z.getLong(2, 0);
			text = millis > 0 ? "Changed birthday to " + DatumFormat.getJustDateString(millis) : "Removed birthday";
		}
		else if (command.equals(COM_MOS_EARTAG))
		{
			// The decoded prefix is written directly before the number, so prefix "A" with tag 12
			// reads "A12".
			text = "Changed ear tag to " + z.getStringB64(3, "") + z.getString(2, "?");
		}
		else if (command.equals(COM_MOS_GENERATION))
		{
			text = "Changed generation to " + z.getString(2, "?");
		}
		else if (command.equals(COM_MOS_SEX))
		{
			text = "Changed sex to " + Mouse.translateSex(z.getInt(2, 0));
		}
		else if (command.equals(COM_MOS_STRAIN))
		{
			text = "Changed strain";
		}
		else if (command.equals(COM_MOS_LINE))
		{
			text = "Changed line to " + getIDObjectRef(group, 7, z.getLong(2, 0), objectGroup);
		}
		else if (command.equals(COM_MOS_COMMENT))
		{
			text = getPB64String("Changed comment to: ", z, 2);
		}
		else if (command.equals(COM_MOS_ADDCOMMENT))
		{
			text = getPB64String("Added comment: ", z, 2);
		}
		else if (command.equals(COM_MOS_CLEARCOMMENT))
		{
			text = "Cleared comment";
		}
		else if (command.equals(COM_MOS_ANTAG))
		{
			text = getPB64String("Changed tag to: ", z, 2);
		}
		else if (command.equals(COM_MOS_SHIPMENT))
		{
			text = getPB64String("Changed delivery note to: ", z, 2);
		}
		else if (command.equals(COM_MOS_MATLIM))
		{
			text = "Changed maturity limit to " + z.getString(2, "?");
		}
		else if (command.equals(COM_MOS_COATCOLOR))
		{
			text = "Changed coat colour";
		}
		else if (command.equals(COM_MOS_SPECIALDATE))
		{
			int day = z.getInt(2, -1);
			// The special date is a day number; a missing field gives -1 and reads as removed.
			text = day >= 0 ? "Changed special date to " + DatumFormat.getJustDateString(day) : "Removed special date";
		}
		else if (command.equals(COM_MOS_STERILE))
		{
			text = "Changed fertility";
		}
		else if (command.equals(COM_MOS_GENOTYPE))
		{
			text = "Changed genotype";
		}
		else if (command.equals(COM_MOS_PARENT))
		{
			// Field 3 equal to 1 means father; any other value reads as mother, as in
			// handleMOSSETPARENT.
			text = (z.getInt(3, 0) == 1 ? "Set father " : "Set mother ") + getIDObjectRef(group, 1, z.getLong(2, 0), objectGroup);
		}
		else if (command.equals(COM_MOS_SETOWNER))
		{
			// An owner ID of 0 or less is the "share with all" case of handleMSETOWN.
			text = z.getLong(2, 0) > 0 ? "Set owner " + getIDObjectRef(group, 6, z.getLong(2, 0), objectGroup) : "Shared with all";
		}
		else if (command.equals(COM_MOS_SETOWNERGROUP))
		{
			text = "Set owner group " + getIDObjectRef(group, 19, z.getLong(2, 0), objectGroup);
		}
		else if (command.equals(COM_MOS_ADDOWNER))
		{
			text = "Shared with " + getIDObjectRef(group, 6, z.getLong(3, 0), objectGroup);
		}
		else if (command.equals(COM_MOS_ADDOWNERGROUP))
		{
			text = "Shared with owner group " + getIDObjectRef(group, 19, z.getLong(3, 0), objectGroup);
		}
		else if (command.equals(COM_MOS_REMOWNER))
		{
			// Field 2 selects the object type like handleMREMOWN: 0 for a user (type 6), anything
			// else for an owner group (type 19).
			text = "Removed owner " + getIDObjectRef(group, z.getInt(2, 0) == 0 ? 6 : 19, z.getLong(3, 0), objectGroup);
		}
		else if (command.equals(COM_MOS_PRIMOWNER))
		{
			text = "Set primary owner " + getIDObjectRef(group, 6, z.getLong(2, 0), objectGroup);
		}
		else if (command.equals(COM_MOS_PLUGDATE))
		{
			long millis = z.getLong(2, 0);
			text = millis > 0 ? "Set plug date " + DatumFormat.getJustDateString(millis) : "Cleared plug date";
		}
		else if (command.equals(COM_MOS_ADDPLUGDATE))
		{
			text = "Added plug date " + DatumFormat.getJustDateString(z.getInt(2, 0));
		}
		else if (command.equals(COM_MOS_REMPLUGDATE))
		{
			text = "Removed plug date " + DatumFormat.getJustDateString(z.getInt(2, 0));
		}
		else if (command.equals(COM_MOS_PREGNANT))
		{
			int day = z.getInt(2, -1);
			text = day >= 0 ? "Set pregnant date " + DatumFormat.getJustDateString(day) : "Cleared pregnant date";
		}
		else if (command.equals(COM_MOS_TISSUE))
		{
			text = "Changed tissue samples";
		}
		else if (command.equals(COM_MOS_RES_NEW))
		{
			text = "Added result";
		}
		else if (command.equals(COM_MOS_RES_REMOVE))
		{
			text = "Removed result";
		}
		else if (command.equals(COM_MOS_WEANED))
		{
			text = "Marked as weaned";
		}
		else
		{
			// Returned for any command name not listed here, which keeps it apart from null, the
			// answer for a known command that does not concern the asked object.
			return "CME_NP";
		}

		if (all)
		{
			return text + " (mouse " + getIDObjectRef(group, 1, z.getLong(1, 0), objectGroup) + ")";
		}
		if (typ == 1 && z.getLong(1, 0) == id)
		{
			return text;
		}
		return null;
	}

	// =============================================================================== helpers

	/** Field i of the line, "" when the line is shorter. */
	private String arg(int i)
	{
		// Commands registered with count -1 may omit trailing fields, so their handlers read
		// through arg. Handlers of fixed-count commands index ivLine directly.
		return i < ivLine.length ? ivLine[i] : "";
	}

	private String decodedArg(int i)
	{
		String s = arg(i);
		// An empty field gives "" without calling the decoder; decoded text is trimmed.
		return s.length() == 0 ? "" : Base64Manager.getDecodedString(s).trim();
	}

	private Mouse getMouse()
	{
		return (Mouse)ivObjectForCommand;
	}

	/** Refuses commands on a dead mouse. */
	private boolean checkAlive(Mouse mouse)
	{
		if (mouse.isDead())
		{
			ivBugString = "Mouse " + mouse.getID() + " is already dead or removed";
			return false;
		}
		return true;
	}

	/**
	 * Adds val without making a duplicate. If val is already present, the array comes back
	 * unchanged when appending or when val is already first; with atFront it moves to the front.
	 * For example [5,7,9] with 9 at the front gives [9,5,7]. A new value gives [5,7,3] when 3 is
	 * appended to [5,7], or [3,5,7] with atFront; a null array gives [val].
	 */
	private static long[] addToArr(long[] arr, long val, boolean atFront)
	{
		if (arr != null)
		{
			for (int i = 0; i < arr.length; i++)
			{
				if (arr[i] == val)
				{
					if (!atFront || i == 0)
					{
						return arr;
					}
					long[] res = new long[arr.length];
					res[0] = val;
					int p = 1;
					for (int j = 0; j < arr.length; j++)
					{
						if (j != i)
						{
							res[p++] = arr[j];
						}
					}
					return res;
				}
			}
		}
		int len = arr == null ? 0 : arr.length;
		long[] res = new long[len + 1];
		if (atFront)
		{
			res[0] = val;
			if (len != 0)
			{
				System.arraycopy(arr, 0, res, 1, len);
			}
		}
		else
		{
			if (len != 0)
			{
				System.arraycopy(arr, 0, res, 0, len);
			}
			res[len] = val;
		}
		return res;
	}

	/** Returns a new array without val, null when nothing is left. */
	private static long[] removeFromArr(long[] arr, long val)
	{
		if (arr == null)
		{
			return null;
		}
		// Every occurrence is dropped, so [4,6,4] without 4 gives [6] and [4] gives null.
		Vector v = new Vector();
		for (int i = 0; i < arr.length; i++)
		{
			if (arr[i] != val)
			{
				v.add(new Long(arr[i]));
			}
		}
		if (v.isEmpty())
		{
			return null;
		}
		long[] res = new long[v.size()];
		for (int i = 0; i < res.length; i++)
		{
			res[i] = ((Long)v.elementAt(i)).longValue();
		}
		return res;
	}

	/**
	 * The mice still in the cages left are weaning candidates: the broadcaster marks those whose
	 * parents are no longer in their cage as weaned.
	 */
	private void addWeaningCandidates(Vector cages)
	{
		// Nothing is collected when ivWeanedMiceIdentifiers is null.
		if (ivWeanedMiceIdentifiers == null)
		{
			return;
		}
		for (Iterator iter = cages.iterator(); iter.hasNext();)
		{
			Cage cage = (Cage)iter.next();
			Visit[] visits = (Visit[])cage.get(Cage.VISIT);
			if (visits != null)
			{
				for (int i = 0; i < visits.length; i++)
				{
					// Only open stays count, that is mice still in the cage. Dead mice and mice
					// already marked ABGESETZT are skipped.
					if (visits[i].ivEndDate == null)
					{
						Mouse m = (Mouse)ObjectStore.getObjectDeadOrAlive(1, visits[i].ivMouseID, cage.getGroup(), ivObjectBag, false);
						if (m != null && m.isAlive() && !m.getBoolean(Mouse.ABGESETZT, false))
						{
							ivWeanedMiceIdentifiers.add(m.getIdentifierString());
						}
					}
				}
			}
		}
	}

	/** Sets the line of the mouse and, with it, the line's licence. */
	private void setLine(Mouse mouse, Long lineID)
	{
		// A null lineID clears both the line and the licence copied from it.
		mouse.set(Mouse.LINEID, lineID);
		IDObject line = lineID != null ? ObjectStore.getObjectDeadOrAlive(7, lineID.longValue(), mouse.getGroup(), ivObjectBag, false) : null;
		// The line's licence ID is copied into the mouse when the line is set; a missing line
		// object leaves the licence null.
		mouse.set(Mouse.LINE_LICENSEID, line != null ? line.get(Line.LICENSEID) : null);
	}

	/** Notes the service room of a mouse for the broadcast; none is AllgUtils.NIX_ROOM. */
	private void markForServiceRoom(Mouse mouse, Long srid)
	{
		Vector v = new Vector();
		v.add(mouse);
		// The single mouse is wrapped in a vector because markObjectsForServiceRoom takes a list.
		markObjectsForServiceRoom(v, srid != null ? srid : AllgUtils.NIX_ROOM);
	}

	// =============================================================================== new mice

	/** MI count millis ownerID|0 herkunft(b64) lieferschein(b64) */
	public boolean handleMI()
	{
		// MI has no room, so roomID -1 keeps the cage without ROOM; its delivery note is field 5.
		return createNewMice(-1, arg(5));
	}

	/** MIRID count millis ownerID|0 herkunft(b64) groupRoomID lieferschein(b64), for caretakers */
	public boolean handleMIRID()
	{
		// The room is field 5 and must exist as a type 10 object in the group; a non-numeric field
		// throws from parseLong.
		long roomID = Long.parseLong(arg(5));
		if (ObjectStore.getObjectDeadOrAlive(10, roomID, ivGroupname, ivObjectBag, false) == null)
		{
			ivBugString = "Room not found";
			return false;
		}
		return createNewMice(roomID, arg(6));
	}

	/**
	 * Creates a new cage and count new (imported) mice in it, starting at millis.
	 */
	private boolean createNewMice(long roomID, String lieferschein)
	{
		// A count of zero or less is refused before any object is created.
		int count = Integer.parseInt(arg(1));
		if (count <= 0)
		{
			ivBugString = "No mice to create";
			return false;
		}
		String millis = arg(2);
		Date start = new Date(Long.parseLong(millis));
		// An empty owner field becomes 0, and the mice then get no OWNERS value.
		long ownerID = arg(3).length() != 0 ? Long.parseLong(arg(3)) : 0;
		String herkunft = decodedArg(4);
		// The delivery note is decoded here because its position depends on the command; it is
		// empty for MI lines that end early.
		String shipment = lieferschein.length() == 0 ? "" : Base64Manager.getDecodedString(lieferschein).trim();

		Cage cage = new Cage();
		// The cage is created before the mice because every mouse's first stay refers to its ID; a
		// failure stops the command at once.
		if (!finishNewObject(cage, millis))
		{
			return false;
		}
		// The new cage takes the next pseudo ID that CommandManagerCage finds for this group.
		cage.setInt(Cage.PSEUDOID, CommandManagerCage.findNextPseudoID(ivGroupname));
		if (roomID > 0)
		{
			cage.set(Cage.ROOM, new Long(roomID));
			markObjectForServiceRoom(cage, roomID);
		}

		for (int i = 0; i < count; i++)
		{
			Mouse mouse = new Mouse();
			if (!finishNewObject(mouse, millis))
			{
				return false;
			}
			// The start mode IMPORT is stored both in the mouse and in its first stay, which
			// begins at the command's millis.
			mouse.setInt(Mouse.STARTMODE, Visit.IMPORT);
			if (ownerID > 0)
			{
				mouse.set(Mouse.OWNERS, new long[] {ownerID});
			}
			if (herkunft.length() != 0)
			{
				mouse.set(Mouse.CAME_FROM, herkunft);
			}
			if (shipment.length() != 0)
			{
				mouse.set(Mouse.SHIPMENT_ID, shipment);
			}
			// This call puts the new cage into the bag too; with count at least 1 it always
			// happens.
			mouseEntersCage(mouse, cage, start, Visit.IMPORT, ivObjectBag);
			// the new cage is not stored yet, so the service room is given here
			if (roomID > 0)
			{
				markObjectForServiceRoom(mouse, roomID);
			}
			else
			{
				markForServiceRoom(mouse, null);
			}
		}
		return true;
	}

	// =============================================================================== litters

	/**
	 * MFULI motherID fatherID|0 count millis ownerMode userID [lineID]: a litter of the mother;
	 * without a line ID (or with -1) the pups get the parents' common line, 0 gives them none.
	 */
	public boolean handleMFULI()
	{
		// Field mapping: 2 father, 3 count, 4 millis, 5 owner mode, 6 user, 7 optional line. The
		// command's own mouse is the mother and there is no foster.
		return createLitter(getMouse(), Long.parseLong(arg(2)), null, Integer.parseInt(arg(3)), arg(4),
			Integer.parseInt(arg(5)), Long.parseLong(arg(6)), Visit.BIRTH, arg(7));
	}

	/**
	 * MFULIET fosterMotherID geneticMotherID|0 geneticFatherID|0 count millis ownerMode userID
	 * [lineID]: a litter from an embryo transfer, born to the foster mother.
	 */
	public boolean handleMFULIET()
	{
		// The command's mouse is the foster mother; a genetic mother of 0 leaves mother null.
		Mouse foster = getMouse();
		long motherID = Long.parseLong(arg(2));
		Mouse mother = null;
		if (motherID > 0)
		{
			mother = (Mouse)ObjectStoreServer.getObjectToUpdate(1, motherID, ivGroupname, ivObjectBag);
			if (mother == null)
			{
				ivBugString = "Mother not found";
				return false;
			}
		}
		return createLitter(mother, Long.parseLong(arg(3)), foster, Integer.parseInt(arg(4)), arg(5),
			Integer.parseInt(arg(6)), Long.parseLong(arg(7)), Visit.BIRTH_FROM_EMBRYO_TRANSFER, arg(8));
	}

	/**
	 * Creates count pups in the cage of the mother (or of the foster mother), with parents, line,
	 * strains, generation and owners taken from the parents as ownerMode says (1 the user, 2
	 * nobody, 3 father's, 4 mother's, 5 both parents' owners), and enters them as kids of their
	 * parents.
	 */
	private boolean createLitter(Mouse mother, long fatherID, Mouse foster, int count, String millis, int ownerMode, long userID, int startMode,
		String wantedLine)
	{
		// The bearer is the female whose cage the pups enter and whose sex and life are checked.
		Mouse bearer = foster != null ? foster : mother;
		if (bearer == null)
		{
			ivBugString = "Mother not found";
			return false;
		}
		if (!checkAlive(bearer))
		{
			return false;
		}
		if (bearer.getSex() != Mouse.FEMALE)
		{
			ivBugString = "Mouse " + bearer.getID() + " is not female";
			return false;
		}
		// The upper litter limit depends on the installation type, e.g. a count of 0 or one above
		// the limit is refused.
		int limit = InstallationType.isFish() ? GeneralSetting.LIMIT_FISH_LITTER : GeneralSetting.LIMIT_MOUSE_LITTER;
		if (count <= 0 || count > limit)
		{
			ivBugString = "Litter size must be between 1 and " + limit;
			return false;
		}
		Mouse father = null;
		if (fatherID > 0)
		{
			father = (Mouse)ObjectStoreServer.getObjectToUpdate(1, fatherID, ivGroupname, ivObjectBag);
			if (father == null)
			{
				ivBugString = "Father not found";
				return false;
			}
			if (father.getSex() == Mouse.FEMALE)
			{
				ivBugString = "Father " + fatherID + " is female";
				return false;
			}
		}
		// The pups enter the bearer's current cage, and a bearer in no cage refuses the litter.
		Cage cage = (Cage)ObjectStoreServer.getObjectToUpdate(2, bearer.getActCageID(-1), ivGroupname, ivObjectBag);
		if (cage == null)
		{
			ivBugString = "Mother is in no cage";
			return false;
		}

		Date birth = new Date(Long.parseLong(millis));
		// Birth day number for the parents' kid arrays and the embryo transfer lookup, e.g. birth
		// at 1,728,000,000 millis is day 20.
		int birthDay = (int)(birth.getTime() / DAY_MILLIS);
		Long lineID = null;
		IndexObject[] strains = null;
		if (mother != null)
		{
			Long ml = (Long)mother.get(Mouse.LINEID);
			Long fl = father != null ? (Long)father.get(Mouse.LINEID) : null;
			if (father == null || fl == null || fl.equals(ml))
			{
				lineID = ml;
			}
			IndexObject[] ms = (IndexObject[])mother.get(Mouse.STRAINS);
			IndexObject[] fs = father != null ? (IndexObject[])father.get(Mouse.STRAINS) : null;
			// Strains follow the same rule, with IndexObject.match deciding whether both parents'
			// strains agree.
			if (father == null || fs == null || IndexObject.match(ms, fs))
			{
				strains = ms;
			}
		}

		// Without a genetic mother, line and strains come from the foster mother's embryo transfer
		// result that matches the birth day; a line ID of 0 there means none.
		if (foster != null && mother == null)
		{
			// the embryos' line and strains come from the foster mother's embryo transfer result
			MResult et = EmbryoTransfer.findMatchingEmbryoTransfer(foster, birthDay);
			if (et != null && et.ivResult != null)
			{
				MResEmbryoTransfer info = new MResEmbryoTransfer(et.ivResult.toString());
				lineID = info.ivLineID > 0 ? new Long(info.ivLineID) : null;
				strains = info.ivStrains;
			}
		}
		long wantedLineID = wantedLine.length() != 0 ? Long.parseLong(wantedLine) : -1;
		if (wantedLineID >= 0)
		{
			lineID = wantedLineID > 0 ? new Long(wantedLineID) : null;
		}
		// The check runs after the wanted line has replaced the derived one, so an explicitly
		// given line must exist as well.
		if (lineID != null && ObjectStore.getObjectDeadOrAlive(7, lineID.longValue(), ivGroupname, ivObjectBag, false) == null)
		{
			ivBugString = "Line " + lineID + " not found";
			return false;
		}

		for (int i = 0; i < count; i++)
		{
			Mouse kid = new Mouse();
			// A failure stops the loop; pups created in earlier rounds are already in the bag.
			if (!finishNewObject(kid, millis))
			{
				return false;
			}
			kid.set(Mouse.BIRTHDAY, new Date(birth.getTime()));
			kid.setInt(Mouse.STARTMODE, startMode);
			if (mother != null)
			{
				kid.set(Mouse.MOTHER, mother.getLongID());
				int gen = mother.getGeneration(0, false);
				if (gen != 0)
				{
					kid.setInt(Mouse.GEN_MOTHER, gen);
				}
				// Each pup is entered in the mother's kid arrays together with the father's ID, or
				// NO_OTHER_PARENT.
				addKid(mother, kid, father != null ? father.getID() : Mouse.NO_OTHER_PARENT, birthDay);
			}
			if (father != null)
			{
				kid.set(Mouse.FATHER, father.getLongID());
				int gen = father.getGeneration(0, false);
				if (gen != 0)
				{
					kid.setInt(Mouse.GEN_FATHER, gen);
				}
				addKid(father, kid, mother != null ? mother.getID() : Mouse.NO_OTHER_PARENT, birthDay);
			}
			if (foster != null)
			{
				kid.set(Mouse.FOSTER_ID, foster.getLongID());
			}
			if (lineID != null)
			{
				setLine(kid, lineID);
			}
			if (strains != null)
			{
				kid.set(Mouse.STRAINS, strains);
			}
			// Owners are set before the pup enters the cage, and the pup's service room comes from
			// the cage.
			setLitterOwners(kid, mother, father, ownerMode, userID);
			mouseEntersCage(kid, cage, birth, startMode, ivObjectBag);
			markForServiceRoom(kid, cage.getServiceRoomID());
		}
		if (foster != null)
		{
			// The foster mother is flagged once per litter and put into the bag so the flag is
			// stored.
			foster.setBoolean(Mouse.WAS_FOSTER, true);
			ivObjectBag.put(foster.getIdentifierString(), foster);
		}
		return true;
	}

	private void setLitterOwners(Mouse kid, Mouse mother, Mouse father, int ownerMode, long userID)
	{
		// Mode 2 and any mode other than 1, 3, 4 or 5 leave both lists null. Mode 1 with a user ID
		// of 0 or less also leaves the pup without owners.
		long[] owners = null;
		long[] ownerGroups = null;
		if (ownerMode == 1)
		{
			owners = userID > 0 ? new long[] {userID} : null;
		}
		else if (ownerMode >= 3 && ownerMode <= 5)
		{
			Vector parents = new Vector();
			if ((ownerMode == 3 || ownerMode == 5) && father != null)
			{
				parents.add(father);
			}
			if ((ownerMode == 4 || ownerMode == 5) && mother != null)
			{
				parents.add(mother);
			}
			// The father's owners come first, then the mother's, without duplicates: father [3]
			// and mother [3,8] give [3,8].
			for (Iterator iter = parents.iterator(); iter.hasNext();)
			{
				Mouse p = (Mouse)iter.next();
				long[] po = (long[])p.get(Mouse.OWNERS);
				for (int j = 0; po != null && j < po.length; j++)
				{
					owners = addToArr(owners, po[j], false);
				}
				long[] pg = (long[])p.get(Mouse.OWNER_GROUPS);
				for (int j = 0; pg != null && j < pg.length; j++)
				{
					ownerGroups = addToArr(ownerGroups, pg[j], false);
				}
			}
		}
		// Both attributes are written even when null.
		kid.set(Mouse.OWNERS, owners);
		kid.set(Mouse.OWNER_GROUPS, ownerGroups);
	}

	/** Enters the kid into the parent's parallel kid arrays (IDs, birthday, sex, other parent). */
	private void addKid(Mouse parent, Mouse kid, long otherParentID, int birthDay)
	{
		// The four kid arrays are parallel by index. If a side array is shorter than KIDS, its
		// missing entries are filled with Integer.MIN_VALUE, 0 or NO_OTHER_PARENT. Kids [11,12]
		// with birthdays [100] become birthdays [100, MIN_VALUE, day] after the new kid.
		long[] kids = (long[])parent.get(Mouse.KIDS);
		int len = kids == null ? 0 : kids.length;
		int[] bds = (int[])parent.get(Mouse.KID_BIRTHDAYS);
		int[] sxs = (int[])parent.get(Mouse.KID_SEXES);
		long[] ops = (long[])parent.get(Mouse.KID_OTHER_PARENT);
		long[] nKids = new long[len + 1];
		int[] nBds = new int[len + 1];
		int[] nSxs = new int[len + 1];
		long[] nOps = new long[len + 1];
		for (int i = 0; i < len; i++)
		{
			nKids[i] = kids[i];
			nBds[i] = bds != null && i < bds.length ? bds[i] : Integer.MIN_VALUE;
			nSxs[i] = sxs != null && i < sxs.length ? sxs[i] : 0;
			nOps[i] = ops != null && i < ops.length ? ops[i] : Mouse.NO_OTHER_PARENT;
		}
		nKids[len] = kid.getID();
		nBds[len] = birthDay;
		// The kid's sex is read at the time of adding; a later sex change does not update this
		// entry.
		nSxs[len] = kid.getSex(0);
		nOps[len] = otherParentID;
		parent.set(Mouse.KIDS, nKids);
		parent.set(Mouse.KID_BIRTHDAYS, nBds);
		parent.set(Mouse.KID_SEXES, nSxs);
		parent.set(Mouse.KID_OTHER_PARENT, nOps);
		ivObjectBag.put(parent.getIdentifierString(), parent);
	}

	/** Removes the kid from the parent's parallel kid arrays. */
	private void removeKid(Mouse parent, long kidID)
	{
		// A parent without kids is left alone and not put into the bag.
		long[] kids = (long[])parent.get(Mouse.KIDS);
		if (kids == null)
		{
			return;
		}
		int[] bds = (int[])parent.get(Mouse.KID_BIRTHDAYS);
		int[] sxs = (int[])parent.get(Mouse.KID_SEXES);
		long[] ops = (long[])parent.get(Mouse.KID_OTHER_PARENT);
		// Every index holding kidID is dropped, so a duplicated kid disappears completely.
		Vector keep = new Vector();
		for (int i = 0; i < kids.length; i++)
		{
			if (kids[i] != kidID)
			{
				keep.add(new Integer(i));
			}
		}
		// When the kid is not found, nothing is written and the parent does not go into the bag.
		if (keep.size() == kids.length)
		{
			return;
		}
		int n = keep.size();
		long[] nKids = new long[n];
		int[] nBds = new int[n];
		int[] nSxs = new int[n];
		long[] nOps = new long[n];
		for (int j = 0; j < n; j++)
		{
			int i = ((Integer)keep.elementAt(j)).intValue();
			nKids[j] = kids[i];
			nBds[j] = bds != null && i < bds.length ? bds[i] : Integer.MIN_VALUE;
			nSxs[j] = sxs != null && i < sxs.length ? sxs[i] : 0;
			nOps[j] = ops != null && i < ops.length ? ops[i] : Mouse.NO_OTHER_PARENT;
		}
		// Removing the last kid sets all four arrays to null rather than to empty arrays.
		parent.set(Mouse.KIDS, n == 0 ? null : nKids);
		parent.set(Mouse.KID_BIRTHDAYS, n == 0 ? null : nBds);
		parent.set(Mouse.KID_SEXES, n == 0 ? null : nSxs);
		parent.set(Mouse.KID_OTHER_PARENT, n == 0 ? null : nOps);
		ivObjectBag.put(parent.getIdentifierString(), parent);
	}

	// =============================================================================== removal

	/**
	 * MR mouseID leaveMode millis informerIDs payload(b64) targetAddress(b64): the mouse dies,
	 * is sacrificed, exported, removed, transferred to another group or digitally removed. Its
	 * stays are closed, its licences count it as gone, MiscHandler records the last ear tag of the
	 * line and the removal for the service room and the owners, a missing death stress level is
	 * listed, and the informers learn who removed their mouse.
	 */
	public boolean handleMR()
	{
		// Field mapping: 2 leave mode, 3 millis, 4 informer IDs, 5 encoded payload, 6 encoded
		// target address.
		Mouse mouse = getMouse();
		if (!checkAlive(mouse))
		{
			return false;
		}
		int mode = Integer.parseInt(arg(2));
		long millis = Long.parseLong(arg(3));
		Date end = new Date(millis);

		// Both MiscHandler calls run while the mouse still has its open stays and no end date.
		MiscHandler.handleLastEartag(mouse);
		MiscHandler.handleMouseToRemove(mouse, millis, mode, ivObjectBag);

		// Cages the mouse leaves feed the weaning candidates, since the mice left behind may now
		// be weaned.
		Vector cages = mouseLeavesCages(mouse, end, mode, ivObjectBag);
		addWeaningCandidates(cages);

		// The same millis end the stays and the mouse; handleMREVIT finds the last stay by
		// comparing its end time exactly with this date.
		mouse.set("IDO_END_DATE", end);
		mouse.setInt(Mouse.ENDMODE, mode);
		// Only DIGITAL_NIRVANA also hides the mouse; every mode sets the end date and end mode.
		if (mode == Visit.DIGITAL_NIRVANA)
		{
			mouse.set("IDO_VISIBLE", Boolean.FALSE);
		}
		// A group transfer of the same request has already noted the mouse's full identifier in
		// the target group, which is kept.
		String target = decodedArg(6);
		if (target.length() != 0 && !mouse.getString(Mouse.WENT_TO, "").startsWith(Mouse.TO_OR_FROM_MAUSO_GROUP_FULL))
		{
			mouse.set(Mouse.WENT_TO, target);
		}

		// Each licence tag is handled separately. The line's licence (LINE_LICENSEID) keeps its
		// mouse count but still gets the removal counter. Modes other than death, sacrifice,
		// export and removal add to no counter.
		for (int i = 0; i < Mouse.LICENSE_TAGS.length; i++)
		{
			long licID = mouse.getLong(Mouse.LICENSE_TAGS[i], 0);
			if (licID > 0)
			{
				License lic = (License)ObjectStoreServer.getObjectToUpdate(16, licID, ivGroupname, ivObjectBag);
				if (lic != null)
				{
					if (!Mouse.LINE_LICENSEID.equals(Mouse.LICENSE_TAGS[i]))
					{
						lic.decMouseCount();
					}
					String remTag = mode == Visit.DEATH ? "LIC_RBD" : mode == Visit.SACRIFICE ? "LIC_RBS"
						: mode == Visit.EXPORT ? "LIC_RBE" : mode == Visit.REMOVAL ? "LIC_RBR" : null;
					if (remTag != null)
					{
						lic.incCount(remTag);
					}
				}
			}
		}

		Stress.handledKilledMouse(mouse, ivObjectBag);
		informOwners(arg(4), decodedArg(5));
		return true;
	}

	/**
	 * Notes the removal for every informer (owner) in the informer's "killed by a third party"
	 * file, which the client reads and empties. The payload is the line of that file:
	 * "mouseID|[-]userID|time|flag" (a negative user ID is a service caretaker, flag 1 a mating
	 * partner).
	 */
	private void informOwners(String informerIDs, String payload)
	{
		// An empty ID list or payload writes nothing.
		if (informerIDs.length() == 0 || payload.length() == 0)
		{
			return;
		}
		// The IDs come back as a sorted set of Long, so a user listed twice is written to once.
		TreeSet informers = IDObjectXMLHandler.getSessionTreset(informerIDs);
		for (Iterator iter = informers.iterator(); iter.hasNext();)
		{
			long uid = ((Long)iter.next()).longValue();
			// IDs of zero or less get no file.
			if (uid > 0)
			{
				String path = GroupFileManager.getKilledThirdPartyFilename(ivGroupname, uid);
				// Directories are created first and the payload is appended as one line, keeping
				// earlier unread lines.
				FileManager.prepareDirsForFile(path);
				FileManager.pureAppend(path, payload + "\n");
			}
		}
	}

	/**
	 * Brings a dead mouse back into the cage it left last; refuses when that cage is removed.
	 */
	public boolean handleMREVIT()
	{
		Mouse mouse = getMouse();
		// Only a mouse that is both alive and visible is refused.
		if (mouse.isAlive() && mouse.isVisible())
		{
			ivBugString = "Mouse " + mouse.getID() + " is alive";
			return false;
		}
		Date end = mouse.getDate("IDO_END_DATE");
		if (end != null)
		{
			Visit[] visits = (Visit[])mouse.get(Mouse.VISITS);
			Visit last = null;
			for (int i = 0; visits != null && i < visits.length; i++)
			{
				// Among stays ending exactly at the mouse's end date, the one with the latest
				// start wins; with several cages left at that moment, the most recent stay is
				// reopened.
				if (visits[i].ivEndDate != null && visits[i].ivEndDate.getTime() == end.getTime()
					&& (last == null || visits[i].ivStartDate.after(last.ivStartDate)))
				{
					last = visits[i];
				}
			}
			// Without such a stay the mouse is revived without reopening any cage.
			if (last != null)
			{
				Cage cage = (Cage)ObjectStoreServer.getObjectToUpdate(2, last.ivCageID, ivGroupname, ivObjectBag);
				if (cage == null || cage.isDead())
				{
					ivBugString = "The last cage of mouse " + mouse.getID() + " is removed";
					return false;
				}
				// Both the mouse's and the cage's copies are reopened, so the two arrays agree
				// again.
				reopenVisit(mouse, Mouse.VISITS, last);
				reopenVisit(cage, Cage.VISIT, last);
			}
		}
		// The destination recorded at removal is cleared before setVisible gives the command's
		// result.
		mouse.set(Mouse.WENT_TO, null);
		return setVisible();
	}

	private static void reopenVisit(IDObject ido, String tag, Visit model)
	{
		// Every stay matching mouse, cage, end date and start mode is reopened and its end mode
		// reset to UNDEFINED. The array is stored again even when nothing matched.
		Visit[] visits = copyVisits((Visit[])ido.get(tag));
		for (int i = 0; visits != null && i < visits.length; i++)
		{
			if (visits[i].ivMouseID == model.ivMouseID && visits[i].ivCageID == model.ivCageID && visits[i].ivEndDate != null
				&& visits[i].ivEndDate.equals(model.ivEndDate) && visits[i].ivStartMode == model.ivStartMode)
			{
				visits[i].ivEndDate = null;
				visits[i].ivEndMode = Visit.UNDEFINED;
			}
		}
		ido.set(tag, visits);
	}

	// =============================================================================== transfer

	/** MTRANSFER mouseID cageID millis: the line built by appendTransferCommand */
	public boolean handleMTRANSFER()
	{
		Mouse mouse = getMouse();
		if (!checkAlive(mouse))
		{
			return false;
		}
		// Direct indexing relies on the fixed count of 4 registered for this command.
		long cageID = Long.parseLong(ivLine[2]);
		Cage target = (Cage)ObjectStoreServer.getObjectToUpdate(2, cageID, ivGroupname, ivObjectBag);
		if (target == null || target.isDead())
		{
			ivBugString = "Target cage " + cageID + " is not available";
			return false;
		}
		// A divided cage is refused; its halves are the targets.
		if (target.hasSubCages())
		{
			ivBugString = "Mice go into the halves of a divided cage";
			return false;
		}
		// A move into the current cage succeeds without any change.
		if (mouse.getActCageID(-1) == cageID)
		{
			return true;
		}
		Date date = new Date(Long.parseLong(ivLine[3]));
		// Leaving and entering use the same date and the TRANSFER mode, so the old stay ends
		// exactly when the new one starts.
		Vector left = mouseLeavesCages(mouse, date, Visit.TRANSFER, ivObjectBag);
		mouseEntersCage(mouse, target, date, Visit.TRANSFER, ivObjectBag);
		// Mice left behind become candidates, and so does the moved mouse itself unless it is
		// already weaned.
		addWeaningCandidates(left);
		if (!mouse.getBoolean(Mouse.ABGESETZT, false) && ivWeanedMiceIdentifiers != null)
		{
			ivWeanedMiceIdentifiers.add(mouse.getIdentifierString());
		}
		markForServiceRoom(mouse, target.getServiceRoomID());
		return true;
	}

	// =============================================================================== attributes

	/** MOSStressLevel mouseID level slot (0 life, 1 death/experiment, 2 line) */
	public boolean handleMOSStressLevel()
	{
		Mouse mouse = getMouse();
		// The result always has three slots. Extra old entries are dropped and missing ones become
		// 0: old [2] with level 3 in slot 2 gives [2,0,3].
		int level = Integer.parseInt(ivLine[2]);
		int slot = Integer.parseInt(ivLine[3]);
		if (slot < 0 || slot > 2)
		{
			ivBugString = "Unknown stress level slot " + slot;
			return false;
		}
		int[] old = (int[])mouse.get(Mouse.STRESS_LEVELS);
		int[] levels = new int[3];
		for (int i = 0; old != null && i < old.length && i < 3; i++)
		{
			levels[i] = old[i];
		}
		levels[slot] = level;
		mouse.set(Mouse.STRESS_LEVELS, levels);
		if (slot == 1)
		{
			// Setting the death/experiment slot takes the mouse off the missing stress level list
			// that handleMR fills.
			Stress.removeMouseFromStressMissingListe(mouse);
		}
		return true;
	}

	public boolean handleMSTG()
	{
		// Field 2 is turned into the stored mark by the same helper the cage commands use.
		getMouse().set(Mouse.FLAG, CommandManagerCage.getMarkChar(ivLine[2]));
		return true;
	}

	/** MSBD mouseID millis (0 or less clears) */
	public boolean handleMSBD()
	{
		long millis = Long.parseLong(ivLine[2]);
		// Zero or a negative value removes the birthday.
		getMouse().set(Mouse.BIRTHDAY, millis > 0 ? new Date(millis) : null);
		return true;
	}

	/** MCT mouseID eartag prefix(b64|"") ; a negative ear tag clears it */
	public boolean handleMCT()
	{
		Mouse mouse = getMouse();
		// Both values are written on every call, so a command without a prefix also removes an
		// existing prefix.
		int eartag = Integer.parseInt(arg(2));
		mouse.set(Mouse.EARTAG, eartag >= 0 ? new Integer(eartag) : null);
		String prefix = decodedArg(3);
		mouse.set(Mouse.EARTAG_PREFIX, prefix.length() != 0 ? prefix : null);
		return true;
	}

	/** MSETGEN mouseID generation; GENERATION_CLEAR_MANUAL_ENTRY clears the manual entry */
	public boolean handleMSETGEN()
	{
		int gen = Integer.parseInt(ivLine[2]);
		// A generation of 0 also removes the manual entry.
		getMouse().set(Mouse.GEN_MANUAL, gen == Mouse.GENERATION_CLEAR_MANUAL_ENTRY || gen == 0 ? null : new Integer(gen));
		return true;
	}

	/** MCX mouseID sex; keeps the sterility bit */
	public boolean handleMCX()
	{
		// Masking keeps only the normal sex bits of the sent value.
		int sex = Integer.parseInt(ivLine[2]) & Mouse.NORMAL_SEXES;
		getMouse().setNormalSex(sex);
		return true;
	}

	/** MCS mouseID strains (IndexObject transport, empty clears) */
	public boolean handleMCS()
	{
		String transport = arg(2);
		// Strains are parsed as index objects of type 8; an empty result is stored as null.
		IndexObject[] strains = transport.length() != 0 ? IndexObject.getArray(transport, 8) : null;
		getMouse().set(Mouse.STRAINS, strains != null && strains.length != 0 ? strains : null);
		return true;
	}

	/** MCL mouseID lineID (0 or less clears) */
	public boolean handleMCL()
	{
		long lineID = Long.parseLong(ivLine[2]);
		// Only a positive line ID is looked up; 0 or less clears the line without a check.
		if (lineID > 0 && ObjectStore.getObjectDeadOrAlive(7, lineID, ivGroupname, ivObjectBag, false) == null)
		{
			ivBugString = "Line " + lineID + " not found";
			return false;
		}
		setLine(getMouse(), lineID > 0 ? new Long(lineID) : null);
		return true;
	}

	public boolean handleMSETC()
	{
		String s = decodedArg(2);
		getMouse().set(Mouse.COMMENT, s.length() != 0 ? s : null);
		return true;
	}

	public boolean handleMADDC()
	{
		Mouse mouse = getMouse();
		// Field 2 is passed on exactly as it arrives, without decodedArg.
		mouse.set(Mouse.COMMENT, CommandManagerCage.appendComment(mouse.getString(Mouse.COMMENT, null), ivLine[2]));
		return true;
	}

	public boolean handleMCLEARCOMMENT()
	{
		getMouse().set(Mouse.COMMENT, null);
		return true;
	}

	public boolean handleMADDANTAG()
	{
		String s = decodedArg(2);
		getMouse().set(Mouse.AN_TAG, s.length() != 0 ? s : null);
		return true;
	}

	public boolean handleMSTLIEFERSCHEIN()
	{
		String s = decodedArg(2);
		getMouse().set(Mouse.SHIPMENT_ID, s.length() != 0 ? s : null);
		return true;
	}

	/** MSETMATLIM mouseID days (-1 clears) */
	public boolean handleMSETMATLIM()
	{
		// A value of -1 clears the maturity limit, following the clear value passed to
		// setIntAttribute.
		return setIntAttribute(2, Mouse.MAT_LIMIT, -1);
	}

	/** MSETCOATCOLOR mouseID code (Integer.MIN_VALUE clears) */
	public boolean handleMSETCOATCOLOR()
	{
		return setIntAttribute(2, Mouse.COAT_COLOR, Integer.MIN_VALUE);
	}

	/** MSSETSPECDATE mouseID day (negative clears) */
	public boolean handleMSSETSPECDATE()
	{
		int day = Integer.parseInt(ivLine[2]);
		// The special date is a day number, not millis.
		getMouse().set(Mouse.SPECIAL_DATE, day >= 0 ? new Integer(day) : null);
		return true;
	}

	/** MOSSETSTERILE mouseID variant (0 fertile, 128 sterile, 64 vasectomized) */
	public boolean handleMOSSETSTERILE()
	{
		// Only the variant bits of the sent value are kept, and only a male may be vasectomized.
		int variant = Integer.parseInt(ivLine[2]) & Mouse.SEX_VARIANTS;
		if (variant == Mouse.VASECTOMIZED && getMouse().getSex() != Mouse.MALE)
		{
			ivBugString = "Only males can be vasectomized";
			return false;
		}
		getMouse().setSexVariant(variant);
		return true;
	}

	/**
	 * MCLocG mouseID locusAndAlleles(b64 transport): sets the genotype of one locus; without alleles
	 * the locus is removed from the mouse.
	 */
	public boolean handleMCLocG()
	{
		Mouse mouse = getMouse();
		// A locus ID of 0 or less refuses the command before any change.
		LocusAndAlleles lal = new LocusAndAlleles(Base64Manager.getDecodedString(ivLine[2]));
		if (lal.ivLocusID <= 0)
		{
			ivBugString = "Invalid genotype";
			return false;
		}
		LocusAndAlleles[] old = (LocusAndAlleles[])mouse.get(Mouse.LOCUSGENOTYPES);
		Vector v = new Vector();
		boolean replaced = false;
		// Other loci are copied unchanged. The sent locus replaces a matching one, or removes it
		// when it has no alleles, and a new locus is appended. With loci 3 and 5, sending 5
		// without alleles gives [3] and sending 9 gives [3,5,9].
		for (int i = 0; old != null && i < old.length; i++)
		{
			if (old[i].ivLocusID == lal.ivLocusID)
			{
				replaced = true;
				if (lal.ivAllele != null && lal.ivAllele.length != 0)
				{
					v.add(lal);
				}
			}
			else
			{
				v.add(new LocusAndAlleles(old[i].ivLocusID, old[i].ivAllele));
			}
		}
		if (!replaced && lal.ivAllele != null && lal.ivAllele.length != 0)
		{
			v.add(lal);
		}
		// No remaining loci stores null instead of an empty array.
		mouse.set(Mouse.LOCUSGENOTYPES, v.isEmpty() ? null : (LocusAndAlleles[])v.toArray(new LocusAndAlleles[v.size()]));
		return true;
	}

	/**
	 * MOSSETPARENT kidID parentID 1|0 (father|mother): sets the parent and moves the kid from the
	 * former parent's kid arrays to the new parent's.
	 */
	public boolean handleMOSSETPARENT()
	{
		Mouse kid = getMouse();
		long parentID = Long.parseLong(ivLine[2]);
		// Any value other than "1" sets the mother.
		boolean isFather = ivLine[3].equals("1");
		if (parentID == kid.getID())
		{
			ivBugString = "A mouse cannot be its own parent";
			return false;
		}
		Mouse parent = (Mouse)ObjectStoreServer.getObjectToUpdate(1, parentID, ivGroupname, ivObjectBag);
		if (parent == null)
		{
			ivBugString = "Parent " + parentID + " not found";
			return false;
		}
		int sex = parent.getSex();
		// A parent without a sex fits either role; otherwise the sex must match the role.
		if (sex != Mouse.NOSEX && sex != (isFather ? Mouse.MALE : Mouse.FEMALE))
		{
			ivBugString = "The sex of mouse " + parentID + " does not fit";
			return false;
		}
		String tag = isFather ? Mouse.FATHER : Mouse.MOTHER;
		long oldID = kid.getLong(tag, 0);
		// Setting the same parent again changes nothing, so no duplicate kid entry appears.
		if (oldID == parentID)
		{
			return true;
		}
		if (oldID > 0)
		{
			Mouse oldParent = (Mouse)ObjectStoreServer.getObjectToUpdate(1, oldID, ivGroupname, ivObjectBag);
			if (oldParent != null)
			{
				// The kid leaves the old parent's arrays; a missing old parent is skipped.
				removeKid(oldParent, kid.getID());
			}
		}
		kid.set(tag, new Long(parentID));
		Date bd = kid.getDate(Mouse.BIRTHDAY);
		long other = kid.getLong(isFather ? Mouse.MOTHER : Mouse.FATHER, Mouse.NO_OTHER_PARENT);
		// The kid is entered with its birth day number, or MIN_VALUE without a birthday, and its
		// other parent from the opposite tag: birthday 864,000,000 millis gives day 10.
		addKid(parent, kid, other, bd != null ? (int)(bd.getTime() / DAY_MILLIS) : Integer.MIN_VALUE);
		return true;
	}

	// =============================================================================== owners

	/** MSETOWN mouseID userID: the user becomes the only owner; 0 shares the mouse with all */
	public boolean handleMSETOWN()
	{
		long uid = Long.parseLong(ivLine[2]);
		// Setting a user always clears the owner groups, and setting a group always clears the
		// users.
		getMouse().set(Mouse.OWNERS, uid > 0 ? new long[] {uid} : null);
		getMouse().set(Mouse.OWNER_GROUPS, null);
		return true;
	}

	/** MSETOWNGROUP mouseID ownerGroupID: the owner group becomes the only owner */
	public boolean handleMSETOWNGROUP()
	{
		long gid = Long.parseLong(ivLine[2]);
		getMouse().set(Mouse.OWNER_GROUPS, gid > 0 ? new long[] {gid} : null);
		getMouse().set(Mouse.OWNERS, null);
		return true;
	}

	/** MADDOWN mouseID myUserID shareUserID; a mouse without owners gets the sharing user too */
	public boolean handleMADDOWN()
	{
		return share(Mouse.OWNERS);
	}

	/** MADDOWNGROUP mouseID myUserID ownerGroupID */
	public boolean handleMADDOWNGROUP()
	{
		return share(Mouse.OWNER_GROUPS);
	}

	private boolean share(String tag)
	{
		Mouse mouse = getMouse();
		long me = Long.parseLong(ivLine[2]);
		long shareID = Long.parseLong(ivLine[3]);
		long[] owners = (long[])mouse.get(Mouse.OWNERS);
		long[] groups = (long[])mouse.get(Mouse.OWNER_GROUPS);
		// A mouse with no owners and no owner groups first gets the sharing user as owner. Owners
		// null, me 4 and share 9 give OWNERS [4,9], or OWNERS [4] with OWNER_GROUPS [9] for a
		// group share.
		if (me > 0 && (owners == null || owners.length == 0) && (groups == null || groups.length == 0))
		{
			mouse.set(Mouse.OWNERS, new long[] {me});
		}
		// An ID already in the list is not added again.
		mouse.set(tag, addToArr((long[])mouse.get(tag), shareID, false));
		return true;
	}

	/** MREMOWN mouseID 0|1 (user|owner group) ID */
	public boolean handleMREMOWN()
	{
		String tag = ivLine[2].equals("0") ? Mouse.OWNERS : Mouse.OWNER_GROUPS;
		// Every occurrence of the ID is removed, and removing the last one stores null.
		getMouse().set(tag, removeFromArr((long[])getMouse().get(tag), Long.parseLong(ivLine[3])));
		return true;
	}

	/** MSETPRIMOWN mouseID userID: the user moves to the front of the owners */
	public boolean handleMSETPRIMOWN()
	{
		// A user not yet among the owners is inserted at the front, and an existing owner moves
		// there keeping the others' order.
		getMouse().set(Mouse.OWNERS, addToArr((long[])getMouse().get(Mouse.OWNERS), Long.parseLong(ivLine[2]), true));
		return true;
	}

	// =============================================================================== plug dates

	/**
	 * MSPLUGD mouseID millis alertDays: the current plug date with its alert; "0 0" clears it. A
	 * set date is also kept among all plug dates.
	 */
	public boolean handleMSPLUGD()
	{
		Mouse mouse = getMouse();
		long millis = Long.parseLong(ivLine[2]);
		// Clearing resets the plug date and alert only, and keeps the list of all plug dates.
		if (millis <= 0)
		{
			mouse.set(Mouse.PLUG_DATE, null);
			mouse.set(Mouse.PLUG_ALERT, null);
			return true;
		}
		// Only a male is refused; a mouse without a sex may get a plug date.
		if (mouse.getSex() == Mouse.MALE)
		{
			ivBugString = "Mouse " + mouse.getID() + " is male";
			return false;
		}
		mouse.set(Mouse.PLUG_DATE, new Date(millis));
		int alert = Integer.parseInt(ivLine[3]);
		mouse.set(Mouse.PLUG_ALERT, alert > 0 ? new Integer(alert) : null);
		// The plug date's day number joins the list of all plug dates, e.g. millis 1,728,000,000
		// adds day 20.
		addPlugDay(mouse, (int)(millis / DAY_MILLIS));
		return true;
	}

	/** MSADDPLUGDATE mouseID day */
	public boolean handleMSADDPLUGDATE()
	{
		// Unlike handleMSPLUGD, this adds the day without checking the sex.
		addPlugDay(getMouse(), Integer.parseInt(ivLine[2]));
		return true;
	}

	/** MSREMPLUGDATE mouseID day */
	public boolean handleMSREMPLUGDATE()
	{
		Mouse mouse = getMouse();
		int day = Integer.parseInt(ivLine[2]);
		int[] days = (int[])mouse.get(Mouse.ALL_PLUG_DATES);
		if (days != null)
		{
			// The TreeSet sorts and deduplicates, so the list is rewritten in order even when the
			// day was not present; an empty result is stored as null.
			TreeSet ts = new TreeSet();
			for (int i = 0; i < days.length; i++)
			{
				if (days[i] != day)
				{
					ts.add(new Integer(days[i]));
				}
			}
			mouse.set(Mouse.ALL_PLUG_DATES, toIntArr(ts));
		}
		return true;
	}

	private static void addPlugDay(Mouse mouse, int day)
	{
		// A day already present is kept once: [30,10] plus 20 is stored as [10,20,30].
		int[] days = (int[])mouse.get(Mouse.ALL_PLUG_DATES);
		TreeSet ts = new TreeSet();
		for (int i = 0; days != null && i < days.length; i++)
		{
			ts.add(new Integer(days[i]));
		}
		ts.add(new Integer(day));
		mouse.set(Mouse.ALL_PLUG_DATES, toIntArr(ts));
	}

	private static int[] toIntArr(TreeSet ts)
	{
		if (ts.isEmpty())
		{
			return null;
		}
		int[] res = new int[ts.size()];
		int i = 0;
		for (Iterator iter = ts.iterator(); iter.hasNext();)
		{
			res[i++] = ((Integer)iter.next()).intValue();
		}
		return res;
	}

	/** MSETPREGNANT mouseID day (negative clears) */
	public boolean handleMSETPREGNANT()
	{
		Mouse mouse = getMouse();
		int day = Integer.parseInt(ivLine[2]);
		// Clearing is allowed for any mouse; only setting a day refuses males.
		if (day >= 0 && mouse.getSex() == Mouse.MALE)
		{
			ivBugString = "Mouse " + mouse.getID() + " is male";
			return false;
		}
		mouse.set(Mouse.PREGNANT_DATE, day >= 0 ? new Integer(day) : null);
		return true;
	}

	// =============================================================================== samples, results

	/** MSETTISSUESSAMPLE mouseID samples(b64 TissueSample transport) */
	public boolean handleMSETTISSUESSAMPLE()
	{
		String s = decodedArg(2);
		// The decoded sample text is stored as is without being parsed here; empty text clears the
		// samples.
		getMouse().set(Mouse.TISSUE_SAMPLES, s.length() != 0 ? s : null);
		return true;
	}

	/**
	 * MRES_NEW mouseID, the MResult travels as the request's extra object; an image result's full
	 * image and thumbnail are stored under the result's pseudo ID, as request 20 loads them
	 */
	public boolean handleMRES_NEW() throws Exception
	{
		if (!(ivExtraObject instanceof MResult))
		{
			ivBugString = "No result sent";
			return false;
		}
		MResult model = (MResult)ivExtraObject;
		// The copy gets a fresh pseudo ID from MilliSpender, which names the stored images and is
		// the ID handleMRES_REMOVE takes.
		MResult mres = new MResult(model, model.ivDate, model.ivPerformer);
		mres.ivPseudoID = MilliSpender.getMillis();
		if (mres.ivResult instanceof ResultObjectImage)
		{
			ResultObjectImage roi = (ResultObjectImage)mres.ivResult;
			// Images are stored before the result is added, so an exception from storing leaves
			// the mouse without the result.
			DataLayer.cvDataLayer.storeImage(ivGroupname, roi.ivOrigFilename, roi.ivOrigData, roi.ivOrigDim, Long.toString(mres.ivPseudoID));
			DataLayer.cvDataLayer.storeThumbImage(ivGroupname, roi.ivThumbData, roi.ivThumbDim, Long.toString(mres.ivPseudoID));
		}
		getMouse().addMresult(mres);
		return true;
	}

	/** MRES_REMOVE mouseID resultPseudoID */
	public boolean handleMRES_REMOVE()
	{
		// Field 2 is the pseudo ID given to the result by handleMRES_NEW.
		getMouse().remMresult(Long.parseLong(ivLine[2]));
		return true;
	}

	/** MMARKABGESETZT mouseID: marks the mouse as weaned by hand */
	public boolean handleMMARKABGESETZT()
	{
		// ABGESETZT is the flag that addWeaningCandidates and handleMTRANSFER check;
		// ABGESETZT_MANUAL marks it as set by hand.
		getMouse().setBoolean(Mouse.ABGESETZT, true);
		getMouse().setBoolean(Mouse.ABGESETZT_MANUAL, true);
		return true;
	}
}
