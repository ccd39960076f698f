/*
 * Table model for rooms: it decides which columns a user may pick and sees by default, writes each
 * cell's text and optional background colour, and builds sort keys for columns that are not stored
 * fields. Head-of-service users get extra columns and the building text; all other users get only
 * name and security. Colouring depends on the inherited ivColouredColumns set. Editing a column
 * routes to widgets of the active inspector panel, which must then be an InspectorPanelRoom.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.building.Building;
import mausoleum.gui.ColorManager;
import mausoleum.gui.MausoleumTableLabel;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanelRoom;
import mausoleum.main.MausoleumClient;
import mausoleum.rack.Rack;
import mausoleum.rack.RackManager;
import mausoleum.room.Room;
import mausoleum.room.RoomManager;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.sorting.MultiSortEntry;

public class MTRoom extends MausoleumTableModel
{
	private static final String STR_NAME = "NAME";
	private static final String STR_GROUPS = "GROUPS";
	private static final String STR_GROUPS_WITH_RACK = "GROUPS_WITH_RACK";
	private static final String STR_SECURITY = "SECURITY_LEVEL";
	private static final String STR_BUILDING = "BUILDING";
	private static final String STR_ACCESSIBILITY = "ROOM_ACCESSIBILITY";

	/**
	 * Flat pairs that alternate between a column key and that column's tooltip text key.
	 */
	private static final String[] TT_DICT = new String[] { STR_NAME, "MTR_TT_NAME", STR_GROUPS, "MTRM_TT_GROUPS",
			STR_SECURITY, "MTRM_TT_SECURITY_LEVEL", STR_BUILDING, "BUILDING_OF_ROOM", STR_ACCESSIBILITY,
			"TT_ROOM_ACCESSIBILITY", STR_GROUPS_WITH_RACK, "MTRM_TT_GROUPS_WITH_RACKS" };
	/**
	 * Head-of-service users may choose from all six columns; other users only from name and
	 * security.
	 */
	private static final String[] POSSIBLES_HOS = new String[] { STR_NAME, STR_GROUPS, STR_SECURITY, STR_BUILDING,
			STR_ACCESSIBILITY, STR_GROUPS_WITH_RACK };
	private static final String[] POSSIBLES_REGULAR = new String[] { STR_NAME, STR_SECURITY };
	private static final String[] DEFAULTS_HOS = new String[] { STR_NAME, STR_GROUPS, STR_BUILDING, STR_ACCESSIBILITY };
	private static final String[] DEFAULTS_REGULAR = new String[] { STR_NAME };
	private static final String[] SORTABLES = new String[] { STR_NAME, STR_SECURITY, STR_BUILDING, STR_ACCESSIBILITY,
			STR_GROUPS, STR_GROUPS_WITH_RACK };
	private static final String[] EDITABLES = { STR_NAME, STR_SECURITY, STR_ACCESSIBILITY };
	private static final String[] COLORABLES = { STR_SECURITY, STR_ACCESSIBILITY };
	private static final String[] FILTERABLES = { STR_SECURITY, STR_ACCESSIBILITY };

	/**
	 * A copy of the general map, so the entries added below stay local to this model. Name and
	 * security sort straight on the stored fields ROM_NAME and ROM_SECURITY; every other sortable
	 * column gets its keys in fillSortVector.
	 */
	private static final HashMap PLAIN_SORTINGS = new HashMap(GENERAL_PLAIN_SORTINGS);
	static
	{
		PLAIN_SORTINGS.put(STR_NAME, "ROM_NAME");
		PLAIN_SORTINGS.put(STR_SECURITY, "ROM_SECURITY");
	}

	/**
	 * Index 0 colours accessible rooms and index 1 colours rooms that are not accessible, as
	 * picked in writeTheCodedElement.
	 */
	private static final Color[] ACCESSIBLE_COLORS = new Color[] { ColorManager.getColorFromString("greenyellow"),
			ColorManager.getColorFromString("tomato") };

	public MausoleumTableModel getDefaultModel()
	{
		return new MTRoom();
	}

	@Override
	public int getTableType()
	{
		return 12;
	}

	@Override
	public String getDisplayName()
	{
		return Babel.get("TDN_ROOM");
	}

	public boolean ichWillFactSheets()
	{
		return true;
	}

	@Override
	public ActionListener getActionListenerForColumn(final String colName)
	{
		// Each cast throws ClassCastException unless the active inspector panel is a room panel;
		// any other column returns null and so has no editor.
		if (colName.equals(STR_NAME))
			return ((InspectorPanelRoom) Inspector.cvActPanel).ivNameField;
		if (colName.equals(STR_SECURITY))
			return ((InspectorPanelRoom) Inspector.cvActPanel).ivSecurityButton;
		if (colName.equals(STR_ACCESSIBILITY))
			return ((InspectorPanelRoom) Inspector.cvActPanel).ivAccesible;
		return null;
	}

	@Override
	public int[] getConsumertypes()
	{
		return new int[] { 10, 3 };
	}

	@Override
	public String[] getPossibleColumns()
	{
		if (MausoleumClient.isHeadOfService())
			return POSSIBLES_HOS;
		return POSSIBLES_REGULAR;
	}

	@Override
	public String[] getSortableColumns()
	{
		return SORTABLES;
	}

	@Override
	public String[] getEditableColumns()
	{
		return EDITABLES;
	}

	@Override
	public String[] getFilterableCols()
	{
		return FILTERABLES;
	}

	@Override
	public HashMap getPlainSortings()
	{
		return PLAIN_SORTINGS;
	}

	@Override
	public String getDefaultSortColumn()
	{
		return STR_NAME;
	}

	@Override
	public String[] getColorableColumns()
	{
		return COLORABLES;
	}

	@Override
	public String[] getDefaultColorableColumns()
	{
		return new String[] { STR_SECURITY };
	}

	@Override
	public int[] getWidths()
	{
		return new int[] { 100 };
	}

	@Override
	public String[] getDefaultColumnNames()
	{
		if (MausoleumClient.isHeadOfService())
			return DEFAULTS_HOS;
		return DEFAULTS_REGULAR;
	}

	@Override
	public String[] getTooltipDict()
	{
		return TT_DICT;
	}

	private static Class roomClass = null;

	@Override
	public Class getServedClass()
	{
		// Resolves the Room class on first use and caches it in the static field; if lookup fails,
		// the checked exception becomes a NoClassDefFoundError.
		Class c = roomClass;
		if (c == null)
		{
			try
			{
				c = Class.forName("mausoleum.room.Room");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			roomClass = c;
		}
		return c;
	}

	@Override
	public ObjectManager getManager()
	{
		return RoomManager.cvInstance;
	}

	@Override
	public boolean isTrafficReportable()
	{
		return true;
	}

	@Override
	public void writeTheCodedElement(final MausoleumTableLabel label, final Object obj, final String colName,
			final boolean isForFilterSplit)
	{
		Room room = (Room) obj;

		if (colName.equals(STR_NAME))
		{
			// Tests the raw ROM_NAME field, not getName(), to decide whether to show the UNKNOWN
			// text.
			if (room.getString("ROM_NAME") == null)
				label.setText(Babel.get("UNKNOWN"));
			else
				label.setText(room.getName());
		}
		else if (colName.equals(STR_GROUPS))
			label.setText(room.getSharedGroupNames());
		else if (STR_GROUPS_WITH_RACK.equals(colName))
			label.setText(getSharedGroupsWithRack(room));
		else if (colName.equals(STR_BUILDING))
		{
			// Stays empty for non-head-of-service users and for rooms with no building.
			String rein = "";
			if (MausoleumClient.isHeadOfService())
			{
				Building building = room.getBuilding();
				if (building != null)
					rein = building.getName();
			}
			label.setText(rein);
		}
		else if (colName.equals(STR_SECURITY))
		{
			// A missing security value counts as 0. The text and the colour come from parallel
			// arrays keyed by SECURITY_INTS; a value with no match gives empty text and a white
			// background.
			int security = room.getInt("ROM_SECURITY", 0);
			label.setText(StringHelper.getStringForInt(security, Room.SECURITY_INTS, Room.SECURITY_STRINGS, true, ""));
			// Background is set only when the user has turned on colouring for this column.
			if (ivColouredColumns.contains(colName))
			{
				label.setBackground((Color) StringHelper.getObjectForInt(security, Room.SECURITY_INTS, Room.SECURITY_COLORS,
						Color.white));
				label.setOpaque(true);
			}
		}
		else if (colName.equals(STR_ACCESSIBILITY))
		{
			boolean access = room.isAccessibleForGroups();
			label.setText(access ? Babel.get("ROOM_ACCESSIBLE") : Babel.get("ROOM_NOT_ACCESSIBLE"));
			if (ivColouredColumns.contains(colName))
			{
				label.setBackground(ACCESSIBLE_COLORS[access ? 0 : 1]);
				label.setOpaque(true);
			}
		}
		else
			super.writeGeneralElement(label, obj, colName, isForFilterSplit);
	}

	/**
	 * Returns the room's shared groups that appear in the IDO_UGROUPS list of at least one rack in
	 * the room, sorted case-insensitively and joined with ", ". Example: shared groups [B, a],
	 * rack 1 lists [a], rack 2 lists [B, c]; both groups match, so the result is "a, B". It
	 * returns "" when there are no racks or no matches.
	 */
	private static String getSharedGroupsWithRack(final Room room)
	{
		Vector groups = room.getSharedGroups();
		Vector racks = RackManager.getRacksInRoom(room.getID());
		// shared groups with rack
		TreeSet gts = new TreeSet(StringHelper.CASE_INSENSITIVE_COMPARER);
		// The outer loop ends early once every shared group has been found, so the remaining racks
		// are not scanned.
		for (Iterator iteratorRack = racks.iterator(); iteratorRack.hasNext() && gts.size() != groups.size();)
		{
			Rack rack = (Rack) iteratorRack.next();
			String[] rGroups = (String[]) rack.get("IDO_UGROUPS");
			if (rGroups != null)
			{
				for (Iterator iterator = groups.iterator(); iterator.hasNext();)
				{
					String group = (String) iterator.next();
					// Groups already matched are skipped, so each group is checked against the
					// array only until its first rack hit.
					if (!gts.contains(group))
					{
						// check whether group is assigned to rack of room
						if (ArrayHelper.findStringInArray(group, rGroups) != -1)
							gts.add(group);
					}
				}
			}
		}
		StringBuilder msb = new StringBuilder();
		for (Iterator iter = gts.iterator(); iter.hasNext();)
		{
			String group = (String) iter.next();
			if (msb.length() != 0)
				msb.append(", ");
			msb.append(group);
		}
		return msb.toString();
	}

	@Override
	public void fillSortVector(final Vector mses, final String column, final int pos)
	{
		// Writes one sort key into slot pos of each entry's ivVals. A room with no building gets a
		// null key.
		if (column.equals(STR_BUILDING))
		{
			for (Iterator iterator = mses.iterator(); iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry) iterator.next();
				Room room = (Room) mse.ivObject;
				Building building = room.getBuilding();
				mse.ivVals[pos] = building != null ? building.getName() : null;
			}
		}
		else if (column.equals(STR_ACCESSIBILITY))
		{
			for (Iterator iterator = mses.iterator(); iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry) iterator.next();
				// Accessibility becomes the string "1" or "0", so the two states sort apart as
				// strings.
				mse.ivVals[pos] = ((Room) mse.ivObject).isAccessibleForGroups() ? "1" : "0";
			}
		}
		else if (STR_GROUPS.equals(column))
			sortBySharedGroups(mses, pos);
		else if (STR_GROUPS_WITH_RACK.equals(column))
		{
			for (Iterator iterator = mses.iterator(); iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry) iterator.next();
				// Recomputes the same joined string that the cell shows, so the sort order matches
				// the displayed text.
				mse.ivVals[pos] = getSharedGroupsWithRack((Room) mse.ivObject);
			}
		}
	}

}
