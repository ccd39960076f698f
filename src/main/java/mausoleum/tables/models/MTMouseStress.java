/*
 * Mouse table over a given vector of mice, showing identity, cage, line and genotype plus three
 * stress level columns.
 */
package mausoleum.tables.models;

import java.util.Vector;

/**
 * Mice with their stress levels (life, experiment and line).
 */
public class MTMouseStress extends MTMouse {
	public MTMouseStress(Vector mice) {
		super(mice);
	}

	/**
	 * Nine widths, matching the default columns in order.
	 */
	public int[] getWidths() {
		return new int[] {25, 55, 25, 45, 70, 110, 50, 50, 50};
	}

	public String[] getDefaultColumnNames() {
		return new String[] {STR_MARK, STR_EARTAG, STR_SEX, STR_CAGE, STR_LINE, STR_GT,
		                     STR_STRESS_LEVEL_LIFE, STR_STRESS_LEVEL_EXP, STR_LINE_STRESS_LEVEL};
	}
}
