package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;

import mausoleum.cage.CageManager;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.wedding.Wedding;

/**
 * Table model for the mating cages (CAGES > WEDDINGS). The rows are Cages, but the table serves
 * the pseudo type Wedding (4), so the inspector shows its mating panel. Cage changes do not enter
 * by themselves: CageManager refills the table whenever a cage starts or ends a mating.
 */
public class MTWedding extends MTCage
{
	private static final String[] DEFAULT_COLUMNS = { "MARKSHORT", STR_NUMBER, STR_FATHER, STR_MOTHER,
		"RACK", "WEDDING_EXT", STR_LINES };

	public MausoleumTableModel getDefaultModel()
	{
		return new MTWedding();
	}

	public int getTableType()
	{
		// Type 10, which MTRack also lists among its consumer types.
		return 10;
	}

	public String getDisplayName()
	{
		return Babel.get("TDN_WEDDING");
	}

	public Class getServedClass()
	{
		return Wedding.class;
	}

	public String[] getDefaultColumnNames()
	{
		return DEFAULT_COLUMNS;
	}

	public int[] getWidths()
	{
		// Seven widths, one for each default column, in order.
		return new int[] { 20, 45, 60, 60, 35, 30, 200 };
	}

	/**
	 * The rows are the mating cages CageManager keeps; the last sort is kept across refills.
	 */
	public void fillMainTable()
	{
		// Before CageManager exists the table stays as it is.
		if (CageManager.cvInstance != null)
		{
			setTable(CageManager.cvInstance.getMatingsAllGroups());
			resortOrDefault();
		}
	}
}
