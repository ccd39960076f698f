/*
 * Shows rack health reports in a table. Each row is an RResWrapper holding a rack ID, a group and
 * a health report. The flags turn off IDObject handling, general columns, extended sorting,
 * editing and plain sortings, so every cell text and sort key is produced in this class. The rack
 * column looks the rack up in ObjectStore by the wrapper's rack ID and group. In the date column,
 * Integer.MIN_VALUE means there is no date.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingConstants;

import mausoleum.gui.MausoleumTableLabel;
import mausoleum.helper.DatumFormat;
import mausoleum.rack.Rack;
import mausoleum.result.rackhealthreport.RResWrapper;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.sorting.MultiSortEntry;

/**
 * Health reports of racks (rack inspector); the rows are RResWrapper, not IDObjects.
 */
public class MTRackHealthReport extends MausoleumTableModel
{
	private static final String STR_RACK = "RACK";
	private static final String STR_DATE = "DATE";
	private static final String STR_PERFORMER = "PERFORMER";
	private static final String STR_NUM_CHECKED = "NUM_CHECKED";

	private static final String[] TT_DICT = { STR_RACK, "MTRHR_TT_RACK", STR_DATE, "MTRHR_TT_DATE",
			STR_PERFORMER, "MTRHR_TT_PERFORMER", STR_NUM_CHECKED, "MTRHR_TT_NUM_CHECKED" };
	private static final String[] POSSIBLES = { STR_RACK, STR_DATE, STR_PERFORMER, STR_NUM_CHECKED };
	private static final String[] SORTABLES = { STR_RACK, STR_DATE, STR_PERFORMER, STR_NUM_CHECKED };
	private static final String[] FILTERABLES = { STR_RACK, STR_PERFORMER };

	public MausoleumTableModel getDefaultModel() { return new MTRackHealthReport(); }
	public int getTableType() { return 21; }
	public String getDisplayName() { return Babel.get("TDN_RACK_HEALTH_REPORT"); }
	public boolean displaysIDObjects() { return false; }
	public boolean wantsGeneralColumns() { return false; }
	public boolean displaysPersistentObjectType() { return false; }
	public boolean isExtendedSortingPossible() { return false; }
	public ActionListener getActionListenerForColumn(String colName) { return null; }
	public int[] getConsumertypes() { return new int[] {}; }
	public String[] getPossibleColumns() { return POSSIBLES; }
	public String[] getSortableColumns() { return SORTABLES; }
	public String[] getEditableColumns() { return new String[0]; }
	public String[] getFilterableCols() { return FILTERABLES; }
	/**
	 * With no plain sortings, every sortable column gets its key from fillSortVector.
	 */
	public HashMap getPlainSortings() { return null; }
	public String getDefaultSortColumn() { return STR_DATE; }
	public String[] getColorableColumns() { return new String[0]; }
	public String[] getDefaultColorableColumns() { return new String[0]; }
	public int[] getWidths() { return new int[] { 80, 70, 100, 40 }; }
	public String[] getDefaultColumnNames() { return POSSIBLES; }
	public String[] getTooltipDict() { return TT_DICT; }
	public Class getServedClass() { return RResWrapper.class; }
	/**
	 * No manager is given, so this model has no object manager of its own for the framework to
	 * use.
	 */
	public ObjectManager getManager() { return null; }

	/**
	 * Newest report first.
	 */
	public boolean sortComplexDefault()
	{
		// One column with one flag: the date column alone, sorted in the direction the existing
		// comment describes.
		sortIt(new String[] { STR_DATE }, new boolean[] { true });
		return true;
	}

	private static String getRackName(RResWrapper wrp)
	{
		// If no rack is found, the name is empty, and the cell and its sort key are both empty.
		Rack rack = (Rack)ObjectStore.getObjectDeadOrAlive(3, wrp.ivRackID.longValue(), wrp.ivGroup, null, true);
		return rack == null ? "" : rack.getName();
	}

	public void writeTheCodedElement(MausoleumTableLabel label, Object obj, String colName, boolean isForFilterSplit)
	{
		RResWrapper wrp = (RResWrapper)obj;
		if (colName.equals(STR_RACK))
			label.setText(getRackName(wrp));
		else if (colName.equals(STR_DATE))
		{
			// A missing date, marked by Integer.MIN_VALUE, shows as blank; fillSortVector gives
			// such rows a null sort key.
			if (wrp.ivHealthReport.ivDate != Integer.MIN_VALUE)
			{
				label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setText(DatumFormat.getJustDateString(wrp.ivHealthReport.ivDate));
			}
			else
				label.setText("");
		}
		else if (colName.equals(STR_PERFORMER))
			label.setText(wrp.ivHealthReport.ivPerformer == null ? "" : wrp.ivHealthReport.ivPerformer);
		else if (colName.equals(STR_NUM_CHECKED))
		{
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			// A negative count shows as blank, but fillSortVector still sorts on the raw number,
			// so those rows come before a count of 0 in ascending order.
			label.setText(wrp.ivHealthReport.ivNumChecked >= 0 ? Integer.toString(wrp.ivHealthReport.ivNumChecked) : "");
		}
	}

	public void fillSortVector(Vector mses, String column, int pos)
	{
		for (Iterator iter = mses.iterator(); iter.hasNext();)
		{
			MultiSortEntry mse = (MultiSortEntry)iter.next();
			RResWrapper wrp = (RResWrapper)mse.ivObject;
			if (column.equals(STR_RACK))
				mse.ivVals[pos] = MultiSortEntry.getComp(getRackName(wrp));
			else if (column.equals(STR_DATE))
				mse.ivVals[pos] = wrp.ivHealthReport.ivDate == Integer.MIN_VALUE ? null : new Integer(wrp.ivHealthReport.ivDate);
			else if (column.equals(STR_PERFORMER))
				mse.ivVals[pos] = MultiSortEntry.getComp(wrp.ivHealthReport.ivPerformer);
			else if (column.equals(STR_NUM_CHECKED))
				mse.ivVals[pos] = new Integer(wrp.ivHealthReport.ivNumChecked);
		}
	}
}
