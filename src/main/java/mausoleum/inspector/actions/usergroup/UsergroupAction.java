/*
 * Base for inspector actions on user groups and a static store they share. init registers the
 * import and switch actions, maps each command to its object type code and empties both caches.
 * The UI records the user's choice per type with setSelectedMerker, and actions read it back with
 * getSelectedMerkers. Merker lines are fetched from the server per group: rack lists are cached
 * per group until invalidated, while other object types are fetched fresh on each call.
 */
package mausoleum.inspector.actions.usergroup;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.RequestManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.actions.IAManager;
import mausoleum.inspector.actions.InspectorAction;

public abstract class UsergroupAction implements InspectorAction
{

	public static final String COM_IMPORT_RACK = "UGA_IMPORT_RACK";
	public static final String COM_IMPORT_STRAIN = "UGA_IMPORT_STRAIN";
	public static final String COM_IMPORT_LICENSE = "UGA_IMPORT_LICENSE";
	public static final String COM_IMPORT_LINE = "UGA_IMPORT_LINE";
	public static final String COM_IMPORT_LOCUS = "UGA_IMPORT_LOCUS";
	public static final String COM_SWITCH_GROUP = "UGA_SWITCH_GROUP";

	/**
	 * Group name to Vector of RackMerker. Entries live until invalidateRackStatus or init removes
	 * them.
	 */
	private static final HashMap RACK_MERKER_BY_GROUP = new HashMap();
	/**
	 * Type code to the Object[] of merkers currently selected for that type.
	 */
	private static final HashMap SELECTED_BASIC_OBJECTMERKERS_BY_TYPE = new HashMap();
	/**
	 * Command string to type code. Filled only by init, so lookups before init return null.
	 */
	private static final HashMap TYPES_BY_COMMAND = new HashMap();
	
	public static void init()
	{
		IAManager.register(COM_IMPORT_RACK, new UGAImportRack());
		IAManager.register(COM_IMPORT_STRAIN, new UGAImportStrain());
		IAManager.register(COM_IMPORT_LICENSE, new UGAImportLicense());
		IAManager.register(COM_IMPORT_LINE, new UGAImportLine());
		IAManager.register(COM_IMPORT_LOCUS, new UGAImportLocus());
		IAManager.register(COM_SWITCH_GROUP, new UGASwitchToGroup());

		TYPES_BY_COMMAND.put(COM_IMPORT_RACK, new Integer(3));
		TYPES_BY_COMMAND.put(COM_IMPORT_STRAIN, UGAImportStrain.TYPE);
		TYPES_BY_COMMAND.put(COM_IMPORT_LICENSE, UGAImportLicense.TYPE);
		TYPES_BY_COMMAND.put(COM_IMPORT_LINE, UGAImportLine.TYPE);
		TYPES_BY_COMMAND.put(COM_IMPORT_LOCUS, UGAImportLocus.TYPE);

		// Clearing here drops selections and rack lists left over from an earlier init.
		RACK_MERKER_BY_GROUP.clear();
		SELECTED_BASIC_OBJECTMERKERS_BY_TYPE.clear();
	}
	
	/**
	 * Passing null removes the selection for that type, so getSelectedMerkers then returns null.
	 */
	public static void setSelectedMerker(Integer type, Object[] bomv)
	{
		if (bomv != null)
		{
			SELECTED_BASIC_OBJECTMERKERS_BY_TYPE.put(type, bomv);
		}
		else
		{
			SELECTED_BASIC_OBJECTMERKERS_BY_TYPE.remove(type);
		}
	}

	public static Integer getTypeForCommand(String command)
	{
		return (Integer) TYPES_BY_COMMAND.get(command);
	}
	
	public static Object[] getSelectedMerkers(Integer type)
	{
		return (Object[])SELECTED_BASIC_OBJECTMERKERS_BY_TYPE.get(type);
	}
	
	/**
	 * Lazily set to this class, only for tagging the duplicate log entry.
	 */
	static Class usergroupActionClass;

	public static void invalidateRackStatus(String group)
	{
		RACK_MERKER_BY_GROUP.remove(group);
	}

	/**
	 * The first call for a group decides the cached content. A later call with a different
	 * withMiceInfo still gets the cached list until the group is invalidated.
	 */
	public static Vector getRackMerkers(String group, boolean withMiceInfo)
	{
		Vector merkersOfGroup = (Vector) RACK_MERKER_BY_GROUP.get(group);
		if (merkersOfGroup == null)
		{
			merkersOfGroup = new Vector();

			// Extra argument is "3|1" with mice info and "3|0" without.
			Vector lines = getBOMLinesFromSever(group, new StringBuffer("3|")
					.append((withMiceInfo ? "1" : "0")).toString());

			if (lines != null)
			{
				for (Iterator iter = lines.iterator(); iter.hasNext();)
				{
					String line = (String) iter.next();
					// A line that fails to parse is reported on stdout and skipped, so the list
					// can be shorter than the answer.
					try
					{
						merkersOfGroup.add(new RackMerker(line));
					} catch (Exception e)
					{
						System.out.println(new StringBuffer("Problem bei RackMerker ")
								.append(line).toString());
					}
				}
			}

			// Even an empty list from a failed request is cached, so no new request is made until
			// invalidation.
			RACK_MERKER_BY_GROUP.put(group, merkersOfGroup);

			// Debug: Duplicate Service IDs in Rack merker
			HashMap rackMerkerByRackServiceID = new HashMap();
			for (Iterator iterator = merkersOfGroup.iterator(); iterator.hasNext();)
			{
				RackMerker rm = (RackMerker) iterator.next();
				if (rm.ivServiceID > 0)
				{
					Long key = new Long(rm.ivServiceID);
					RackMerker formerRM = (RackMerker) rackMerkerByRackServiceID.get(key);
					if (formerRM != null)
					{
						String s = new StringBuffer("Duplicate Rack in service ID --- group: ")
							.append(group).append(" Rack Service ID:")
							.append(key).append("\n")
							.append("act Rack 1: ")
							.append(rm.toLongString()).append("\n")
							.append("former Rack 2: ")
							.append(formerRM.toLongString())
							.toString();
						Log.error(s, 
								null, 
								(usergroupActionClass != null ? usergroupActionClass 
										: (usergroupActionClass = UsergroupAction.class)));
					}
					else
					{
						rackMerkerByRackServiceID.put(key, rm);
					}
				}
			}
		}

		return merkersOfGroup;
	}

	/**
	 * Not cached: each call asks the server again. The extra argument is just the type number, for
	 * example "8".
	 */
	public static Vector getBasicObjectMerkers(String group, int objectTyp)
	{
		Vector merkers = new Vector();

		Vector lines = getBOMLinesFromSever(group, Integer.toString(objectTyp));

		if (lines != null)
		{
			for (Iterator iter = lines.iterator(); iter.hasNext();)
			{
				String line = (String) iter.next();
				try
				{
					merkers.add(new BasicObjectMerker(line));
				} catch (Exception e)
				{
					System.out.println(new StringBuffer("Problem bei RackMerker ").append(
							line).toString());
				}
			}
		}

		return merkers;
	}

	/**
	 * Returns null when no finished answer arrives; otherwise it returns the answer split into
	 * lines at newlines.
	 */
	private static Vector getBOMLinesFromSever(String group, String extraObject)
	{
		// request for the objects reachable from the group
		String boms = (String)RequestManager.createSendAndGetObjectIfFinished((byte) 67,
																			  group, 
																			  UserManager.getFirstGroup(),
																			  extraObject);		
		return (boms == null ? null : StringHelper.splitStringByAny(boms, "\n"));
	}

	static Class userGroupClass;

	/**
	 * Lazily resolves and caches the user-group class; a missing class becomes
	 * NoClassDefFoundError.
	 */
	public Class getObjectClass()
	{
		Class c = userGroupClass;

		if (c == null)
			try
			{
				c = Class.forName("mausoleum.usergroup.UserGroup");
			} catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}

		return (userGroupClass = c);
	}

	public boolean availableForInspectorTables()
	{
		return false;
	}

	public boolean availableForPopup()
	{
		return true;
	}

	public String getTooltipBabel()
	{
		return null;
	}

	/**
	 * The nested import types differ only in their type code (8, 16, 7, 14). init maps each code
	 * to its command.
	 */
	static public class UGAImportStrain extends UGAGeneralImport
	{
		public static final Integer TYPE = new Integer(8);
		public UGAImportStrain()
		{
			super(TYPE);
		}
	}

	static public class UGAImportLicense extends UGAGeneralImport
	{
		public static final Integer TYPE = new Integer(16);
		public UGAImportLicense()
		{
			super(TYPE);
		}
	}	
	
	static public class UGAImportLine extends UGAGeneralImport
	{
		public static final Integer TYPE = new Integer(7);
		public UGAImportLine()
		{
			super(TYPE);
		}
	}
	
	static public class UGAImportLocus extends UGAGeneralImport
	{
		public static final Integer TYPE = new Integer(14);
		public UGAImportLocus()
		{
			super(TYPE);
		}
	}

}
