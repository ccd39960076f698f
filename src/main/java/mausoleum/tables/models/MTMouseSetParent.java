package mausoleum.tables.models;

/**
 * Shows the would-be parent and the kids before a father or mother is set.
 */
public class MTMouseSetParent extends MTMouse {
	public int[] getWidths() {
		// Eight widths for eight columns; this model has no mark column.
		return new int[] {55, 25, 45, 40, 70, 110, 55, 55};
	}

	public String[] getDefaultColumnNames() {
		return new String[] {STR_EARTAG, STR_SEX, STR_CAGE, STR_AGE, STR_LINE, STR_GT, STR_FATHER_ET, STR_MOTHER_ET};
	}
}
