package mausoleum.tables.models;

/**
 * Mice behind a link of the animal welfare report D1; the report covers all mice, so neither
 * owner nor room filter applies.
 */
public class MTMouseTSRD1 extends MTMouse {
	public MTMouseTSRD1() {
		super(false, false);
	}

	/**
	 * Nine widths, one for each default column, in the same order.
	 */
	public int[] getWidths() {
		return new int[] {55, 25, 70, 110, 50, 50, 60, 50, 50};
	}

	public String[] getDefaultColumnNames() {
		return new String[] {STR_EARTAG, STR_SEX, STR_LINE, STR_GT, "START", "END", "END_MODE",
		                     STR_STRESS_LEVEL_LIFE, STR_STRESS_LEVEL_EXP};
	}
}
