/*
 * Extends the basic merker with rack geometry, a per-cage flag array and counts of mice, matings
 * and non-empty cages, read from columns 5 to 11 of the same line. The line is split a second time
 * here, after the superclass has parsed columns 0 to 4.
 */
package mausoleum.inspector.actions.usergroup;

import mausoleum.helper.Zeile;

public class RackMerker extends BasicObjectMerker
{

	public static final int COL_SIDES			= 5;
	public static final int COL_ROWS			= 6;
	public static final int COL_COLS			= 7;
	public static final int COL_CAGES			= 8;

	public static final int COL_ANZ_MICE = 9;
	public static final int COL_ANZ_MATINGS = 10;
	public static final int COL_NON_EMPTY_CAGES = 11;

	public final int ivSides;
	public final int ivRows;
	public final int ivColumns;
	public final boolean[] ivGroupCages;
	public final int ivAnzMice;
	public final int ivAnzMatings;
	public final int ivAnzNonEmptyCages;

	public RackMerker(String line)
	{
		super(line);

		Zeile z = new Zeile(line, '|');

		ivSides = z.getInt(COL_SIDES, 1);
		ivRows = z.getInt(COL_ROWS, 1);
		ivColumns = z.getInt(COL_COLS, 1);

		// One flag per cage position. Sides 2, rows 3 and columns 4 give 24 slots, and missing
		// geometry columns default to 1, giving a single slot.
		ivGroupCages = new boolean[ivSides * ivRows * ivColumns];
		String cages = z.getString(COL_CAGES, "");
		// Only a '1' at index i marks slot i; a shorter string leaves the rest false. With "101"
		// and 24 slots, only slots 0 and 2 are true.
		for (int i = 0; i < ivGroupCages.length; i++)
		{
			ivGroupCages[i] = false;
			if (i < cages.length())
				if (cages.charAt(i) == '1')
				{
					ivGroupCages[i] = true;
				}
		}
		ivAnzMice = z.getInt(COL_ANZ_MICE, 0);
		ivAnzMatings = z.getInt(COL_ANZ_MATINGS, 0);
		ivAnzNonEmptyCages = z.getInt(COL_NON_EMPTY_CAGES, 0);
	}

}
