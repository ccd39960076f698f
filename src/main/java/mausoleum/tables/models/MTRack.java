/*
 * Shows racks in a table. The constant arrays choose which columns can be shown, sorted, edited
 * and filtered. writeTheCodedElement turns a Rack into the text of one cell, and any column not
 * handled there falls back to writeGeneralElement. Name and Haltungsform sort by their stored
 * property through PLAIN_SORTINGS. Room, size, cages and groups get computed keys from
 * fillSortVector. The room name and cage count are computed by the same helpers for both display
 * and sorting, so the shown value and the sort order stay consistent.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingConstants;

import mausoleum.gui.MausoleumTableLabel;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanelRack;
import mausoleum.rack.Rack;
import mausoleum.rack.RackManager;
import mausoleum.room.Room;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.sorting.MultiSortEntry;

/**
 * Table model for racks (head of service: GENERALS > RACKS).
 */
public class MTRack extends MausoleumTableModel
{
	private static final String STR_NAME = "NAME";
	private static final String STR_ROOM = "ROOM";
	private static final String STR_SIZE = "RACK_SIZE";
	private static final String STR_CAGES = "CAGES";
	private static final String STR_HALTUNGSFORM = "HALTUNGSFORM";
	private static final String STR_GROUPS = "GROUPS";

	/**
	 * Flat list of pairs: each column key is followed by its tooltip key.
	 */
	private static final String[] TT_DICT = { STR_NAME, "MTRK_TT_NAME", STR_ROOM, "MTRK_TT_ROOM", STR_SIZE, "MTRK_TT_SIZE",
			STR_CAGES, "MTRK_TT_CAGES", STR_HALTUNGSFORM, "MTRK_TT_HALTUNGSFORM", STR_GROUPS, "MTRK_TT_GROUPS" };
	private static final String[] POSSIBLES = { STR_NAME, STR_ROOM, STR_SIZE, STR_CAGES, STR_HALTUNGSFORM, STR_GROUPS };
	/**
	 * HALTUNGSFORM is not shown by default but can be added from POSSIBLES.
	 */
	private static final String[] DEFAULTS = { STR_NAME, STR_ROOM, STR_SIZE, STR_CAGES, STR_GROUPS };
	private static final String[] SORTABLES = { STR_NAME, STR_ROOM, STR_SIZE, STR_CAGES, STR_HALTUNGSFORM, STR_GROUPS };
	private static final String[] EDITABLES = { STR_NAME, STR_HALTUNGSFORM };
	/**
	 * Empty, so no rack column can be coloured.
	 */
	private static final String[] COLORABLES = {};
	private static final String[] FILTERABLES = { STR_ROOM, STR_SIZE, STR_HALTUNGSFORM, STR_GROUPS };

	/**
	 * Maps a column key to a Rack property so that column sorts on the stored value; the copy
	 * keeps the shared general map unchanged.
	 */
	private static final HashMap PLAIN_SORTINGS = new HashMap(GENERAL_PLAIN_SORTINGS);
	static
	{
		PLAIN_SORTINGS.put(STR_NAME, Rack.NAME);
		PLAIN_SORTINGS.put(STR_HALTUNGSFORM, Rack.HALTUNGSFORM);
	}

	public MausoleumTableModel getDefaultModel() { return new MTRack(); }
	public int getTableType() { return 9; }
	public String getDisplayName() { return Babel.get("TDN_RACK"); }
	public boolean ichWillFactSheets() { return true; }
	public boolean isTrafficReportable() { return true; }

	/**
	 * Edits are routed to the rack panel of the inspector; any other panel gives null.
	 */
	public ActionListener getActionListenerForColumn(String colName)
	{
		// As with owner groups, edits reach the rack panel only while it is the open inspector
		// panel; otherwise the column has no listener.
		if (Inspector.cvActPanel instanceof InspectorPanelRack)
		{
			InspectorPanelRack ipr = (InspectorPanelRack)Inspector.cvActPanel;
			if (colName.equals(STR_NAME))
				return ipr.ivNameField;
			if (colName.equals(STR_HALTUNGSFORM))
				return ipr.ivHaltungsFormField;
		}
		return null;
	}

	public int[] getConsumertypes() { return new int[] { 3, 10 }; }
	public String[] getPossibleColumns() { return POSSIBLES; }
	public String[] getSortableColumns() { return SORTABLES; }
	public String[] getEditableColumns() { return EDITABLES; }
	public String[] getFilterableCols() { return FILTERABLES; }
	public HashMap getPlainSortings() { return PLAIN_SORTINGS; }
	public String getDefaultSortColumn() { return STR_NAME; }
	public String[] getColorableColumns() { return COLORABLES; }
	public String[] getDefaultColorableColumns() { return new String[0]; }
	public int[] getWidths() { return new int[] { 100, 80, 60, 40, 120 }; }
	public String[] getDefaultColumnNames() { return DEFAULTS; }
	public String[] getTooltipDict() { return TT_DICT; }
	public Class getServedClass() { return Rack.class; }
	public ObjectManager getManager() { return RackManager.cvInstance; }

	private static String getRoomName(Rack rack)
	{
		// A rack with no room gets an empty name, both in the cell and as its sort key.
		Room room = rack.getRoom();
		return room == null ? "" : room.getName();
	}

	private static String getSize(Rack rack)
	{
		// Example: SIDES 2, ROWS 4, COLUMNS 6 gives "2x4x6"; any missing dimension reads as 0.
		return rack.getInt(Rack.SIDES, 0) + "x" + rack.getInt(Rack.ROWS, 0) + "x" + rack.getInt(Rack.COLUMNS, 0);
	}

	/**
	 * Number of places holding a cage (a 0 entry is an empty place).
	 */
	private static int getCageCount(Rack rack)
	{
		// A rack with no CAGES array counts 0. Example: {12, 0, 0, 40} gives 2.
		long[] cages = (long[])rack.get(Rack.CAGES);
		int anz = 0;
		if (cages != null)
			for (int i = 0; i < cages.length; i++)
				if (cages[i] != 0L)
					anz++;
		return anz;
	}

	public void writeTheCodedElement(MausoleumTableLabel label, Object obj, String colName, boolean isForFilterSplit)
	{
		Rack rack = (Rack)obj;
		if (colName.equals(STR_NAME))
			label.setText(rack.getName());
		else if (colName.equals(STR_ROOM))
			label.setText(getRoomName(rack));
		else if (colName.equals(STR_SIZE))
		{
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setText(getSize(rack));
		}
		else if (colName.equals(STR_CAGES))
		{
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			label.setText(Integer.toString(getCageCount(rack)));
		}
		else if (colName.equals(STR_HALTUNGSFORM))
			label.setText(rack.getString(Rack.HALTUNGSFORM, ""));
		else if (colName.equals(STR_GROUPS))
			label.setText(rack.getSharedGroupNames());
		else
			writeGeneralElement(label, obj, colName, isForFilterSplit);
	}

	/**
	 * Writes the sort key of this column into slot pos of each entry's ivVals. NAME and
	 * HALTUNGSFORM are not handled here; they sort through PLAIN_SORTINGS, and their slot is left
	 * as it was.
	 */
	public void fillSortVector(Vector mses, String column, int pos)
	{
		for (Iterator iter = mses.iterator(); iter.hasNext();)
		{
			MultiSortEntry mse = (MultiSortEntry)iter.next();
			Rack rack = (Rack)mse.ivObject;
			if (column.equals(STR_ROOM))
				mse.ivVals[pos] = MultiSortEntry.getComp(getRoomName(rack));
			else if (column.equals(STR_SIZE))
				mse.ivVals[pos] = new Integer(rack.getArraySize());
			else if (column.equals(STR_CAGES))
				mse.ivVals[pos] = new Integer(getCageCount(rack));
			else if (column.equals(STR_GROUPS))
				mse.ivVals[pos] = MultiSortEntry.getComp(rack.getSharedGroupNames());
		}
	}
}
