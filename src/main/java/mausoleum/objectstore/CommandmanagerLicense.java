/*
 * Executes licence commands: the constructor maps command words to handlers, and each handler
 * reads ivLine, works on ivObjectForCommand and leaves a refusal message in ivBugString. Licence
 * attributes change through setAndPropagateAttributes with ivObjectBag. ADD_MOUSE and REM_MOUSE
 * instead write a mouse's licence slot directly and adjust the licence's mouse count, so these two
 * handlers must stay in step. appendRemoveCommand writes REM_MOUSE lines for handleLIC_REM_MOUSE
 * to execute. getParsedCommandIfTouched turns stored lines into history text for licences and, for
 * the mouse commands, for mice too.
 */
package mausoleum.objectstore;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.ObjectStoreServer;
import de.mellerel.netobjects.tools.Base64Manager;

import mausoleum.helper.Zeile;
import mausoleum.license.License;
import mausoleum.mouse.Mouse;

/**
 * Executes the licence commands (object type 16): licences, their users and the licences of mice
 * (slots 1 and 2). The licence keeps count of its mice and of the mice it lost by each way out.
 */
public class CommandmanagerLicense extends CommandManagerExecutive
{
	private static final String PREFIX = "LIC_";
	public static final String COM_LIC_NEW = PREFIX + "NEW";
	public static final String COM_LIC_RM = PREFIX + "RM";
	public static final String COM_LIC_REVIT = PREFIX + "REVIT";
	public static final String COM_LIC_KILL_FINAL = PREFIX + "_KILL_FINAL";
	public static final String COM_LIC_ADD_USER = PREFIX + "ADD_USER";
	public static final String COM_LIC_REM_USER = PREFIX + "REM_USER";
	public static final String COM_LIC_CH_NAME = PREFIX + "CH_NAME";
	public static final String COM_LIC_CH_HOLDER = PREFIX + "CH_HOLDER";
	public static final String COM_LIC_CH_COMMENT = PREFIX + "CH_COMMENT";
	public static final String COM_LIC_CH_COLOR = PREFIX + "CH_COLOR";
	public static final String COM_LIC_CH_MOUSECOUNT = PREFIX + "CH_MOUSECOUNT";
	public static final String COM_LIC_CH_STARTDATE = PREFIX + "CH_STARTDATE";
	public static final String COM_LIC_CH_ENDDATE = PREFIX + "CH_ENDDATE";
	public static final String COM_LIC_STRESS_INPUT = PREFIX + "STRESS_INPUT";
	public static final String COM_LIC_CHSUBTYPE = PREFIX + "CHSUBTYPE";
	public static final String COM_LIC_ADD_MOUSE = PREFIX + "ADD_MOUSE";
	public static final String COM_LIC_REM_MOUSE = PREFIX + "REM_MOUSE";

	/**
	 * Attribute holding the number of mice that carry this licence; it is set to 0 at creation and
	 * raised by handleLIC_ADD_MOUSE.
	 */
	private static final String AKT_MOUSE_COUNT = "LIC_AMC";

	public CommandmanagerLicense()
	{
		super(16);

		// LIC_NEW reads fields 1 to 9, hence 10; false marks the only handler that builds a new
		// object rather than using ivObjectForCommand.
		addMeth(COM_LIC_NEW, "handleLIC_NEW", 10, false);
		addMeth(COM_LIC_RM, "setInvisible", 2, true);
		addMeth(COM_LIC_REVIT, "setVisible", 2, true);
		addMeth(COM_LIC_KILL_FINAL, "removeComObject", 2, true);
		addMeth(COM_LIC_ADD_USER, "handleLIC_ADD_USER", 3, true);
		addMeth(COM_LIC_REM_USER, "handleLIC_REM_USER", 3, true);
		addMeth(COM_LIC_CH_NAME, "handleLIC_CH_NAME", 3, true);
		addMeth(COM_LIC_CH_HOLDER, "handleLIC_CH_HOLDER", -1, true);
		addMeth(COM_LIC_CH_COMMENT, "handleLIC_CH_COMMENT", -1, true);
		addMeth(COM_LIC_CH_COLOR, "handleLIC_CH_COLOR", 3, true);
		addMeth(COM_LIC_CH_MOUSECOUNT, "handleLIC_CH_MOUSECOUNT", 3, true);
		addMeth(COM_LIC_CH_STARTDATE, "handleLIC_CH_STARTDATE", 3, true);
		addMeth(COM_LIC_CH_ENDDATE, "handleLIC_CH_ENDDATE", 3, true);
		addMeth(COM_LIC_STRESS_INPUT, "handleLIC_STRESS_INPUT", 3, true);
		addMeth(COM_LIC_CHSUBTYPE, "handleLIC_CHSUBTYPE", 3, true);
		// The mouse commands need 4 fields: the licence ID, the slot and the mouse ID after the
		// command word.
		addMeth(COM_LIC_ADD_MOUSE, "handleLIC_ADD_MOUSE", 4, true);
		addMeth(COM_LIC_REM_MOUSE, "handleLIC_REM_MOUSE", 4, true);
	}

	/**
	 * Appends the line that takes the licence in slot (1 or 2) from the mouse; nothing when the
	 * mouse has none there.
	 */
	public static void appendRemoveCommand(Mouse mouse, StringBuffer msb, int slot)
	{
		// Only a licence ID above 0 produces a line; the default 0 stands for an empty slot.
		long licID = mouse.getLicenseID(slot, 0);
		if (licID > 0)
		{
			// Lines are separated by a newline, so several calls build one multi-line request. For
			// licence 5, slot 2 and mouse 40, the service room tag is followed by "LIC_REM_MOUSE 5
			// 2 40".
			if (msb.length() != 0)
			{
				msb.append("\n");
			}
			msb.append(getServiceRoomTag(mouse, ""));
			msb.append(COM_LIC_REM_MOUSE).append(" ");
			msb.append(licID).append(" ");
			msb.append(slot).append(" ");
			msb.append(mouse.getID());
		}
	}

	public String getParsedCommandIfTouched(String command, Zeile z, String group, int typ, long id, String objectGroup)
	{
		boolean all = (typ == 0 && id == 0);
		if (command.equals(COM_LIC_NEW))
		{
			return all ? getPB64String("Created new licence ", z, 1) : null;
		}
		// Mouse commands touch two objects, so they are handled before the common path. The
		// licence view (type 16, field 1) and the mouse view (type 1, field 3) each get their own
		// wording.
		if (command.equals(COM_LIC_ADD_MOUSE) || command.equals(COM_LIC_REM_MOUSE))
		{
			boolean add = command.equals(COM_LIC_ADD_MOUSE);
			String lic = getIDObjectRef(group, 16, z.getLong(1, 0), objectGroup);
			String mouse = getIDObjectRef(group, 1, z.getLong(3, 0), objectGroup);
			if (all)
			{
				return (add ? "Gave licence " : "Took licence ") + lic + (add ? " to mouse " : " from mouse ") + mouse;
			}
			if (typ == 16 && z.getLong(1, 0) == id)
			{
				return (add ? "Added mouse " : "Removed mouse ") + mouse;
			}
			if (typ == 1 && z.getLong(3, 0) == id)
			{
				return (add ? "Got licence " : "Lost licence ") + lic;
			}
			return null;
		}
		String text;
		if (command.equals(COM_LIC_RM))
		{
			text = "Removed licence";
		}
		else if (command.equals(COM_LIC_REVIT))
		{
			text = "Revived licence";
		}
		else if (command.equals(COM_LIC_KILL_FINAL))
		{
			text = "Deleted licence finally";
		}
		else if (command.equals(COM_LIC_ADD_USER))
		{
			text = "Granted permission to " + getIDObjectRef(group, 6, z.getLong(2, 0), objectGroup);
		}
		else if (command.equals(COM_LIC_REM_USER))
		{
			text = "Refused permission to " + getIDObjectRef(group, 6, z.getLong(2, 0), objectGroup);
		}
		else if (command.equals(COM_LIC_CH_NAME))
		{
			text = getPB64String("Changed name to: ", z, 2);
		}
		else if (command.equals(COM_LIC_CH_HOLDER))
		{
			text = getPB64String("Changed holder to: ", z, 2);
		}
		else if (command.equals(COM_LIC_CH_COMMENT))
		{
			text = getPB64String("Changed comment to: ", z, 2);
		}
		else if (command.equals(COM_LIC_CH_COLOR))
		{
			text = "Changed colour to " + getDescr(convertToColor(z.getString(2, "")));
		}
		else if (command.equals(COM_LIC_CH_MOUSECOUNT))
		{
			text = "Changed maximum number of mice to " + z.getString(2, "?");
		}
		else if (command.equals(COM_LIC_CH_STARTDATE))
		{
			text = "Changed start date";
		}
		else if (command.equals(COM_LIC_CH_ENDDATE))
		{
			text = "Changed end date";
		}
		else if (command.equals(COM_LIC_STRESS_INPUT))
		{
			// Only the value 1 reads as needed; a missing field defaults to 0.
			text = z.getString(2, "0").equals("1") ? "Stress input needed" : "Stress input not needed";
		}
		else if (command.equals(COM_LIC_CHSUBTYPE))
		{
			text = "Changed licence type";
		}
		else
		{
			return "CME_NP";
		}
		// In the full log each line names its licence; otherwise text goes only to the licence
		// view whose id equals field 1.
		if (all)
		{
			return text + " (licence " + getIDObjectRef(group, 16, z.getLong(1, 0), objectGroup) + ")";
		}
		if (typ == 16 && z.getLong(1, 0) == id)
		{
			return text;
		}
		return null;
	}

	/**
	 * LIC_NEW name holder startDay|-1 endDay|-1 maxCount userIDs(a|b|"") comment(b64|"") colour 0|1
	 * (mouse|line licence)
	 */
	public boolean handleLIC_NEW()
	{
		// A non-numeric day or count field makes parseInt throw before finishNewObject is reached.
		String name = Base64Manager.getDecodedString(ivLine[1]).trim();
		if (name.length() == 0)
		{
			ivBugString = "A licence needs a name";
			return false;
		}
		License lic = new License();
		lic.set(License.NAME, name);
		setStringOrNull(lic, License.HOLDER, ivLine[2]);
		setDay(lic, License.STARTDATE, ivLine[3]);
		setDay(lic, License.ENDDATE, ivLine[4]);
		int max = Integer.parseInt(ivLine[5]);
		// A maximum of 0 or less leaves the limit unset; 12 is stored as Integer 12.
		lic.set(License.MAX_MOUSE_COUNT, max > 0 ? new Integer(max) : null);
		lic.set(License.USERIDS, extractIDs(ivLine[6]));
		setStringOrNull(lic, License.COMMENT, ivLine[7]);
		lic.set(License.COLOR, convertToColor(ivLine[8]));
		// Only "1" marks a line licence, which handleLIC_ADD_MOUSE later refuses to give to a
		// mouse.
		lic.setBoolean(License.IS_LINE_LIC, ivLine[9].equals("1"));
		lic.setInt(AKT_MOUSE_COUNT, 0);
		return finishNewObject(lic, null);
	}

	private static void setStringOrNull(License lic, String tag, String encoded)
	{
		// An empty field skips decoding, and text that is empty after trimming is stored as null,
		// so the holder or comment stays unset.
		String s = encoded.length() != 0 ? Base64Manager.getDecodedString(encoded).trim() : "";
		lic.set(tag, s.length() != 0 ? s : null);
	}

	private static void setDay(License lic, String tag, String day)
	{
		// -1 is the only value that clears; any other number, including 0, is stored as a day
		// index.
		int d = Integer.parseInt(day);
		lic.set(tag, d != -1 ? new Integer(d) : null);
	}

	public boolean handleLIC_ADD_USER()
	{
		((License)ivObjectForCommand).addUserID(Long.parseLong(ivLine[2]));
		// addUserID changes the licence first, and the resulting USERIDS value is then handed to
		// setAndPropagateAttributes so the copies get the whole new list.
		ivObjectForCommand.setAndPropagateAttributes(ivObjectBag, null, License.USERIDS, ivObjectForCommand.get(License.USERIDS));
		return true;
	}

	public boolean handleLIC_REM_USER()
	{
		((License)ivObjectForCommand).removeUserID(Long.parseLong(ivLine[2]));
		// Same order as adding: the ID is removed locally, then the full remaining list is
		// propagated.
		ivObjectForCommand.setAndPropagateAttributes(ivObjectBag, null, License.USERIDS, ivObjectForCommand.get(License.USERIDS));
		return true;
	}

	public boolean handleLIC_CH_NAME()
	{
		if (Base64Manager.getDecodedString(ivLine[2]).trim().length() == 0)
		{
			ivBugString = "A licence needs a name";
			return false;
		}
		return setStringAndPropagate(2, License.NAME, true);
	}

	public boolean handleLIC_CH_HOLDER()
	{
		return setDecodedAndPropagate(License.HOLDER);
	}

	public boolean handleLIC_CH_COMMENT()
	{
		return setDecodedAndPropagate(License.COMMENT);
	}

	private boolean setDecodedAndPropagate(String tag)
	{
		// With no field 2, or with text that is empty after trimming, the holder or comment is set
		// to null.
		String s = ivLine.length > 2 ? Base64Manager.getDecodedString(ivLine[2]).trim() : "";
		ivObjectForCommand.setAndPropagateAttributes(ivObjectBag, null, tag, s.length() != 0 ? s : null);
		return true;
	}

	public boolean handleLIC_CH_COLOR()
	{
		ivObjectForCommand.setAndPropagateAttributes(ivObjectBag, null, License.COLOR, convertToColor(ivLine[2]));
		return true;
	}

	/** maximum number of mice, -1 for none */
	public boolean handleLIC_CH_MOUSECOUNT()
	{
		return setIntAttributeAndPropagate(2, License.MAX_MOUSE_COUNT, -1);
	}

	/** day index, -1 clears */
	public boolean handleLIC_CH_STARTDATE()
	{
		return setIntAttributeAndPropagate(2, License.STARTDATE, -1);
	}

	public boolean handleLIC_CH_ENDDATE()
	{
		return setIntAttributeAndPropagate(2, License.ENDDATE, -1);
	}

	/** 1 the mice of the licence need a stress input, 0 not */
	public boolean handleLIC_STRESS_INPUT()
	{
		// Any value other than "1" stores false.
		ivObjectForCommand.setAndPropagateAttributes(ivObjectBag, null, License.NEEDS_MAUS_BELASTUNG, Boolean.valueOf(ivLine[2].equals("1")));
		return true;
	}

	public boolean handleLIC_CHSUBTYPE()
	{
		ivObjectForCommand.setAndPropagateAttributes(ivObjectBag, null, License.LIC_SUBTYPE, new Integer(Integer.parseInt(ivLine[2])));
		return true;
	}

	/**
	 * LIC_ADD_MOUSE licenceID slot mouseID: puts the licence into slot 1 or 2 of a live mouse;
	 * refuses a removed licence and a line licence.
	 */
	public boolean handleLIC_ADD_MOUSE()
	{
		License lic = (License)ivObjectForCommand;
		if (!lic.isAliveAndVisible())
		{
			ivBugString = "Licence is removed";
			return false;
		}
		if (lic.isLineLicense())
		{
			ivBugString = "A line licence cannot be given to a mouse";
			return false;
		}
		// Slot and mouse failures already set ivBugString inside getSlotTag and
		// getMouseForCommand, so only false is returned here.
		String tag = getSlotTag();
		Mouse mouse = getMouseForCommand();
		if (tag == null || mouse == null)
		{
			return false;
		}
		if (mouse.isDead())
		{
			ivBugString = "Mouse " + mouse.getID() + " is already dead or removed";
			return false;
		}
		// A mouse that already has this licence in the slot succeeds without change, so a repeated
		// line does not count the mouse twice.
		if (mouse.getLong(tag, 0) == lic.getID())
		{
			return true;
		}
		// The mouse is written directly rather than propagated, and the count rises by one for
		// each new assignment; handleLIC_REM_MOUSE lowers it again.
		mouse.set(tag, lic.getLongID());
		lic.incCount(AKT_MOUSE_COUNT);
		return true;
	}

	/** LIC_REM_MOUSE licenceID slot mouseID, built by appendRemoveCommand */
	public boolean handleLIC_REM_MOUSE()
	{
		License lic = (License)ivObjectForCommand;
		String tag = getSlotTag();
		Mouse mouse = getMouseForCommand();
		if (tag == null || mouse == null)
		{
			return false;
		}
		// The slot is cleared and the count lowered only when the slot holds this licence; a line
		// naming another licence, or an empty slot, succeeds without any change.
		if (mouse.getLong(tag, 0) == lic.getID())
		{
			mouse.set(tag, null);
			lic.decMouseCount();
		}
		return true;
	}

	private String getSlotTag()
	{
		// A non-numeric slot makes parseInt throw; a number that getLicenseTag does not map gives
		// null and the message.
		String tag = Mouse.getLicenseTag(Integer.parseInt(ivLine[2]));
		if (tag == null)
		{
			ivBugString = "Unknown licence slot " + ivLine[2];
		}
		return tag;
	}

	private Mouse getMouseForCommand()
	{
		// The mouse is taken from the request's group as an updatable object through ivObjectBag,
		// so the caller's slot change becomes part of this request.
		Mouse mouse = (Mouse)ObjectStoreServer.getObjectToUpdate(1, Long.parseLong(ivLine[3]), ivGroupname, ivObjectBag);
		if (mouse == null)
		{
			ivBugString = "Mouse " + ivLine[3] + " not found";
		}
		return mouse;
	}
}
