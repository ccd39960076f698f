package mausoleum.tables.models;

import java.util.Vector;

/**
 * Short mouse display of the members of one cohort (TableFrameMouse.showCohorts).
 */
public class MTMouseMikroCohort extends MTMouseMikro
{
	public MTMouseMikroCohort(Vector mice)
	{
		super();
		// The rows are set after super(), so they land in the fully built model.
		setTable(mice);
	}

	public int[] getWidths()
	{
		// The eighth width, 80, belongs to the added cohorts column.
		return new int[]{25, 55, 25, 45, 40, 70, 110, 80};
	}

	public String[] getDefaultColumnNames()
	{
		return new String[]{STR_MARK, STR_EARTAG, STR_SEX, STR_CAGE, STR_AGE, STR_LINE, STR_GT, STR_COHORTS};
	}
}
