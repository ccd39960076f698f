package mausoleum.tables.models;

/**
 * Short mouse display of the mice of the selected owner groups; shows the owners as well.
 */
public class MTMouseMikroOwnergroup extends MTMouseMikro
{
	public int[] getWidths()
	{
		// The owner column takes the place of age; the widths stay aligned with the names.
		return new int[]{25, 55, 25, 60, 45, 70, 110};
	}

	public String[] getDefaultColumnNames()
	{
		return new String[]{STR_MARK, STR_EARTAG, STR_SEX, STR_OWNER, STR_CAGE, STR_LINE, STR_GT};
	}
}
