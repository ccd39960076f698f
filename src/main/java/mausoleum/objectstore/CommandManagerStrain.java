/*
 * Executes strain commands: the constructor maps command words to handlers, and each handler reads
 * its arguments from ivLine and changes ivObjectForCommand through setAndPropagateAttributes with
 * ivObjectBag. A refusal leaves text in ivBugString. Removing, reviving and final deletion use the
 * inherited setInvisible, setVisible and removeComObject. getParsedCommandIfTouched builds history
 * text for the full log or for one strain.
 */
package mausoleum.objectstore;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.tools.Base64Manager;

import mausoleum.helper.Zeile;
import mausoleum.strain.Strain;

/**
 * Executes the strain commands (object type 8). Changes of a service strain are passed on to its
 * group copies.
 */
public class CommandManagerStrain extends CommandManagerExecutive
{
	private static final String PREFIX = "STR";
	public static final String COM_STR_NEW = PREFIX + "NEW";
	public static final String COM_STR_RM = PREFIX + "RM";
	public static final String COM_STR_REVIT = PREFIX + "REVIT";
	public static final String COM_STR_KILL_FINAL = PREFIX + "_KILL_FINAL";
	public static final String COM_STR_CHNAME = PREFIX + "CHNAME";
	public static final String COM_STR_CHCOMMENT = PREFIX + "CHCOMMENT";
	public static final String COM_STR_SETPREFIX = PREFIX + "SETPREFIX";
	public static final String COM_STR_SETMATLIM = PREFIX + "SETMATLIM";
	public static final String COM_STR_CHCOLOR = PREFIX + "CHCOLOR";
	/**
	 * PREFIX is put before a word that already starts with STR, so the command word reads
	 * STRSTRSETCOATCOLOR and the handler name repeats that form.
	 */
	public static final String COM_STR_SETCOATCOLOR = PREFIX + "STRSETCOATCOLOR";

	public CommandManagerStrain()
	{
		super(8);

		addMeth(COM_STR_NEW, "handleSTRNEW", 3, false);
		// false is given only to STRNEW, the one handler that builds a new object instead of using
		// ivObjectForCommand; -1 goes with the handlers that test ivLine.length themselves.
		addMeth(COM_STR_RM, "setInvisible", 2, true);
		addMeth(COM_STR_REVIT, "setVisible", 2, true);
		addMeth(COM_STR_KILL_FINAL, "removeComObject", 2, true);
		addMeth(COM_STR_CHNAME, "handleSTRCHNAME", 3, true);
		addMeth(COM_STR_CHCOMMENT, "handleSTRCHCOMMENT", -1, true);
		addMeth(COM_STR_SETPREFIX, "handleSTRSETPREFIX", -1, true);
		addMeth(COM_STR_SETMATLIM, "handleSTRSETMATLIM", 3, true);
		addMeth(COM_STR_CHCOLOR, "handleSTRCHCOLOR", 3, true);
		addMeth(COM_STR_SETCOATCOLOR, "handleSTRSTRSETCOATCOLOR", 3, true);
	}

	public String getParsedCommandIfTouched(String command, Zeile z, String group, int typ, long id, String objectGroup)
	{
		// With typ and id both 0 the full log is asked for and each line names its strain;
		// otherwise text goes only to a strain view (type 8) whose id equals the ID in field 1.
		boolean all = (typ == 0 && id == 0);
		if (command.equals(COM_STR_NEW))
		{
			return all ? getPB64String("Created new strain ", z, 1) : null;
		}
		String text;
		if (command.equals(COM_STR_RM))
		{
			text = "Removed strain";
		}
		else if (command.equals(COM_STR_REVIT))
		{
			text = "Revived strain";
		}
		else if (command.equals(COM_STR_KILL_FINAL))
		{
			text = "Deleted strain finally";
		}
		else if (command.equals(COM_STR_CHNAME))
		{
			text = getPB64String("Changed name to: ", z, 2);
		}
		else if (command.equals(COM_STR_CHCOMMENT))
		{
			text = getPB64String("Changed description to: ", z, 2);
		}
		else if (command.equals(COM_STR_SETPREFIX))
		{
			text = getPB64String("Changed ear tag prefix to: ", z, 2);
		}
		else if (command.equals(COM_STR_SETMATLIM))
		{
			text = "Changed maturity limit to " + z.getString(2, "?");
		}
		else if (command.equals(COM_STR_CHCOLOR))
		{
			// The colour field is converted with convertToColor, the same conversion whose result
			// handleSTRCHCOLOR stores, and described with getDescr.
			text = "Changed colour to " + getDescr(convertToColor(z.getString(2, "")));
		}
		else if (command.equals(COM_STR_SETCOATCOLOR))
		{
			text = "Changed coat colour";
		}
		else
		{
			return "CME_NP";
		}
		if (all)
		{
			return text + " (strain " + getIDObjectRef(group, 8, z.getLong(1, 0), objectGroup) + ")";
		}
		if (typ == 8 && z.getLong(1, 0) == id)
		{
			return text;
		}
		return null;
	}

	/** STRNEW name(b64) entererUserID */
	public boolean handleSTRNEW()
	{
		String name = Base64Manager.getDecodedString(ivLine[1]).trim();
		if (name.length() == 0)
		{
			ivBugString = "A strain needs a name";
			return false;
		}
		Strain strain = new Strain();
		strain.set(Strain.NAME, name);
		// Field 2 holds the ID of the entering user, stored as a long under ENTERERID.
		strain.setLong(Strain.ENTERERID, ivLine[2]);
		return finishNewObject(strain, null);
	}

	public boolean handleSTRCHNAME()
	{
		if (Base64Manager.getDecodedString(ivLine[2]).trim().length() == 0)
		{
			ivBugString = "A strain needs a name";
			return false;
		}
		return setStringAndPropagate(2, Strain.NAME, true);
	}

	public boolean handleSTRCHCOMMENT()
	{
		return setDecodedAndPropagate(Strain.DESCRIPTION);
	}

	public boolean handleSTRSETPREFIX()
	{
		return setDecodedAndPropagate(Strain.EARTAG_PREFIX);
	}

	private boolean setDecodedAndPropagate(String tag)
	{
		// With no field 2, or with text that is empty after trimming, the attribute is set to
		// null, so "STRCHCOMMENT 17" clears the description of strain 17.
		String s = ivLine.length > 2 ? Base64Manager.getDecodedString(ivLine[2]).trim() : "";
		ivObjectForCommand.setAndPropagateAttributes(ivObjectBag, null, tag, s.length() != 0 ? s : null);
		return true;
	}

	/** days, -1 clears */
	public boolean handleSTRSETMATLIM()
	{
		return setIntAttributeAndPropagate(2, Strain.MAT_LIMIT, -1);
	}

	public boolean handleSTRCHCOLOR()
	{
		ivObjectForCommand.setAndPropagateAttributes(ivObjectBag, null, Strain.COLOR, convertToColor(ivLine[2]));
		return true;
	}

	/** coat colour code, Integer.MIN_VALUE clears */
	public boolean handleSTRSTRSETCOATCOLOR()
	{
		// A non-numeric field makes parseInt throw NumberFormatException; 5 is stored as Integer
		// 5, while -2147483648 clears the coat colour.
		int code = Integer.parseInt(ivLine[2]);
		ivObjectForCommand.setAndPropagateAttributes(ivObjectBag, null, Strain.COAT_COLOR, code == Integer.MIN_VALUE ? null : new Integer(code));
		return true;
	}
}
