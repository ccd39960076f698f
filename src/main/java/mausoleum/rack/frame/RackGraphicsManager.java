/*
 * Computes the rack window's layout: the cage cell size, the minimum window size, and the bounds
 * of every component stored in a map under the C_ keys. Cage width, cage height and mouse table
 * height live in shared static fields. These fields are loaded from a text file when the class
 * loads. They are recomputed from the window width by calcNewCageHeight, or shrunk by
 * calcSizeForRack when the content does not fit, and both paths write them back to the file.
 * calcSizeForRack places the rows from top to bottom and returns the size they need: top buttons,
 * front and back rack fields, the orcus row with scrollbar, the optional cage tables, then the
 * mouse table. paintCages draws a grid of cages through CageDisplayManager.
 */
package mausoleum.rack.frame;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.main.DefaultManager;
import mausoleum.rack.Rack;
import mausoleum.ui.UIDef;

public class RackGraphicsManager {

	/**
	 * Text file with three space-separated integers: cage width, cage height and mouse table
	 * height, in that order.
	 */
	private final static String FILENAME = "files/windows/cageSize.txt";

	// handle/tables
	public static final String C_RACK_COMBO = "COMBO", C_BUTTON_NEW = "BUTT1", C_BUTTON_REMOVE = "BUTT2", C_BUTTON_MOVE = "BUTT4",
			C_BUTTON_NAME = "BUTT5", C_DISPLAY_COMBO = "BUTT6", C_TRIANGLE_RESTR_BUT = "TRIANGLE_RESTR",
			C_FRONTFIELD = "FRONTFIELD", C_BACKFIELD = "BACKFIELD", C_ORCUSFIELD = "ORCUSFIELD", C_SCROLLBAR = "SCROLLBAR",
			C_RACKCTABLE = "RACKCTABLE", C_ORCUSCTABLE = "ORCUSCTABLE", C_MOUSETABLE = "MOUSETABLE", C_OVERVIEW_BUT = "OVERVIEW",
			C_CAGECARD_BUT = "CAGECARD", C_MOUSE_POOL = "MOUSE_POOL";

	// groesse
	public static final int MINIMUM_CAGE_WIDTH = UIDef.getScaled(28);
	/**
	 * Heights are half the width, keeping cells at 2:1; for example, a scaled width of 28 gives a
	 * height of 14.
	 */
	public static final int MINIMUM_CAGE_HEIGHT = MINIMUM_CAGE_WIDTH / 2;
	private final static int DEFAULT_CAGE_WIDTH = UIDef.getScaled(55);
	private final static int DEFAULT_CAGE_HEIGHT = DEFAULT_CAGE_WIDTH / 2;
	public static final int CAGELABEL_CAGE_WIDTH_UNSCALED = 36;
	public static final int CAGELABEL_CAGE_HEIGHT_UNSCALED = 18;
	public static final int CAGELABEL_CAGE_WIDTH = UIDef.getScaled(CAGELABEL_CAGE_WIDTH_UNSCALED);
	public static final int CAGELABEL_CAGE_HEIGHT = CAGELABEL_CAGE_WIDTH / 2;

	private final static int MINIMUM_ORCUS_HEIGHT = UIDef.getScaled(40);
	public static final int CAGESEP = UIDef.getScaled(3);
	private static final int MIN_TOP_BUT_WIDTH = UIDef.getScaled(60);

	public static final int BIG_MARGIN = UIDef.getScaled(4), SMALL_MARGIN = UIDef.getScaled(3);
	private static final int RACKCOMBO_WIDTH = UIDef.getScaled(160);
	public static final int BUTTON_HEIGHT = UIDef.getScaled(24);
	private static final int COLORMODE_COMBO_WIDTH = UIDef.getScaled(170);
	private static final int MIN_COLS = 5, MIN_ROWS = 4, OVERVIEW_BUT_WIDTH = UIDef.getScaled(130);

	private static final int POOL_WIDTH = UIDef.getScaled(110);
	/**
	 * Integer arithmetic; for example, a scaled 123 gives 369 / 2 = 184.
	 */
	private static final int MOUSE_TABLE_HEIGHT = UIDef.getScaled(123), CAGE_TABLE_HEIGHT = MOUSE_TABLE_HEIGHT * 3 / 2;

	private static final int MOUSE_TABLE_MIN_HEIGHT = UIDef.getScaled(70), CAGE_TABLE_MIN_HEIGHT = UIDef.getScaled(85);

	private static final int SCROLLBAR_HEIGHT = UIDef.getScaled(18);

	// fixed Size
	private static final int FIX_HEIGHT = BIG_MARGIN + BUTTON_HEIGHT + BIG_MARGIN + SMALL_MARGIN + SCROLLBAR_HEIGHT + BIG_MARGIN
			+ CAGE_TABLE_HEIGHT + SMALL_MARGIN + BIG_MARGIN,
			FIX_WIDTH = BIG_MARGIN + SMALL_MARGIN + BIG_MARGIN;

	// am besten nur Margins andern !!
	private static final int MARG_TOP = BIG_MARGIN, MARG_AFTER_BUT = BIG_MARGIN, MARG_AFTER_FIELDS = SMALL_MARGIN,
			MARG_AFTER_SCROLLER = BIG_MARGIN,
			// wenn cagetables dann unten dran, sonst bei mousetable
			MARG_AFTER_CAGE = SMALL_MARGIN,
			MARG_BOTTOM = BIG_MARGIN,
			// gesamt
			MARG_SUM = MARG_TOP + MARG_AFTER_BUT + MARG_AFTER_FIELDS + MARG_AFTER_SCROLLER + MARG_AFTER_CAGE + MARG_BOTTOM;

	/**
	 * Reads carr in row-major order, so it needs at least cols*rows entries. Cell (x, y) starts at
	 * rand + x*xprog, rand + y*yprog, so xprog and yprog act as the pitch and rand as the shared
	 * left and top offset.
	 */
	public static void paintCages(Graphics g, Cage[] carr, int cols, int rows, final int rand, final int xprog, final int yprog,
			final int cageWidth, final int cageHeight, Vector checkSelection, HashMap cageVerbote) {
		int pos = 0;
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				CageDisplayManager.paintCage(carr[pos++], g, rand + x * xprog, rand + y * yprog, cageWidth, cageHeight, checkSelection,
						cageVerbote);
			}

		}
	}

	/**
	 * Current cell size and mouse table height, shared by every caller; both resize paths
	 * overwrite them.
	 */
	public static int cvCageWidth = DEFAULT_CAGE_WIDTH, cvCageHeight = DEFAULT_CAGE_HEIGHT, cvMiceHeight = MOUSE_TABLE_HEIGHT;

	static {
		// Each token is parsed on its own; an unparsable token keeps that field's default, and a
		// value below its minimum is raised to the minimum.
		String s = FileManager.getStringFromFile(FILENAME);
		if (s != null) {
			Vector v = StringHelper.splitStringByAny(s, " ");
			if (v.size() >= 1)
				try {
					cvCageWidth = Integer.parseInt((String) v.elementAt(0));
					if (cvCageWidth < MINIMUM_CAGE_WIDTH)
						cvCageWidth = MINIMUM_CAGE_WIDTH;
				} catch (Exception e) {
				}
			if (v.size() >= 2)
				try {
					cvCageHeight = Integer.parseInt((String) v.elementAt(1));
					if (cvCageHeight < MINIMUM_CAGE_HEIGHT)
						cvCageHeight = MINIMUM_CAGE_HEIGHT;
				} catch (Exception e) {
				}
			if (v.size() >= 3)
				try {
					cvMiceHeight = Integer.parseInt((String) v.elementAt(2));
					if (cvMiceHeight < MOUSE_TABLE_HEIGHT)
						cvMiceHeight = MOUSE_TABLE_HEIGHT;
				} catch (Exception e) {
				}
		}
	}

	/**
	 * Gives each rack field half of the inner width left after the fixed horizontal margins, then
	 * splits that field among the columns. For example, a field of 300 with margin 3, separator 3
	 * and 5 columns gives (300-6-12)/5 = 56 wide and 28 high. The cage fields must be set before
	 * calcDimensionForRackField and getOrcusHeight run, since both read them.
	 */
	public static void calcNewCageHeight(Dimension newWindowSize, Insets insets, Rack r) {
		int newInnerWidth = newWindowSize.width - insets.left - insets.right, newInnerHeight = newWindowSize.height - insets.top - insets.bottom;

		// Racks smaller than MIN_COLS x MIN_ROWS are sized as the minimum grid, matching the space
		// calcDimensionForRackField reserves.
		int cols = MIN_COLS, rows = MIN_ROWS;
		if (r != null) {
			cols = r.getInt("RCK_COLUMNS");
			rows = r.getInt("RCK_ROWS");
		}
		if (cols < MIN_COLS)
			cols = MIN_COLS;
		if (rows < MIN_ROWS)
			rows = MIN_ROWS;

		// width
		int newRackfieldWidth = (newInnerWidth - FIX_WIDTH) / 2;

		int newCageWidth = (newRackfieldWidth - 2 * SMALL_MARGIN - (cols - 1) * CAGESEP) / cols;
		if (newCageWidth < MINIMUM_CAGE_WIDTH)
			newCageWidth = MINIMUM_CAGE_WIDTH;
		cvCageWidth = newCageWidth;
		cvCageHeight = newCageWidth / 2;

		Dimension rfd = calcDimensionForRackField(r, false);

		// The mouse table takes whatever height remains below the rack field, fixed rows and orcus
		// row, with MOUSE_TABLE_HEIGHT as its floor.
		cvMiceHeight = newInnerHeight - (rfd.height + FIX_HEIGHT + getOrcusHeight());
		if (cvMiceHeight < MOUSE_TABLE_HEIGHT)
			cvMiceHeight = MOUSE_TABLE_HEIGHT;

		FileManager.prepareDirs("files/windows");
		String s = (new StringBuffer().append(cvCageWidth).append(" ").append(cvCageHeight).append(" ").append(cvMiceHeight))
				.toString();
		FileManager.saveStringToFile(FILENAME, s);
	}

	private static Dimension calcDimensionForRackField(Rack rack, boolean ignoreMinimum) {
		return calcDimensionForRackField(rack, getCageWidth(), getCageHeight(), ignoreMinimum);
	}

	/**
	 * Size of one rack field: cells, plus separators between them, plus a small margin on each
	 * side. For example, 8 columns of 56 give 8*56 + 7*3 + 6 = 475. Without ignoreMinimum, a
	 * missing rack or one with fewer columns or rows still gets the MIN_COLS x MIN_ROWS size.
	 */
	private static Dimension calcDimensionForRackField(Rack rack, int cageWidth, int cageHeight, boolean ignoreMinimum) {
		int width = MIN_COLS * cageWidth + (MIN_COLS - 1) * CAGESEP + 2 * SMALL_MARGIN,
				height = MIN_ROWS * cageHeight + (MIN_ROWS - 1) * CAGESEP + 2 * SMALL_MARGIN;
		if (rack != null) {
			int cols = rack.getInt("RCK_COLUMNS"), rows = rack.getInt("RCK_ROWS");
			if (ignoreMinimum || cols > MIN_COLS)
				width = cols * cageWidth + (cols - 1) * CAGESEP + 2 * SMALL_MARGIN;
			if (ignoreMinimum || rows > MIN_ROWS)
				height = rows * cageHeight + (rows - 1) * CAGESEP + 2 * SMALL_MARGIN;
		}
		return new Dimension(width, height);
	}

	/**
	 * Counts only the optional buttons; the two combos and the triangle button are always laid
	 * out.
	 */
	private static int getAnzTopButs(HashMap componentsByKey) {
		int anz = 0;
		if (componentsByKey.containsKey(C_BUTTON_NEW))
			anz++;
		if (componentsByKey.containsKey(C_BUTTON_REMOVE))
			anz++;
		if (componentsByKey.containsKey(C_BUTTON_MOVE))
			anz++;
		if (componentsByKey.containsKey(C_BUTTON_NAME))
			anz++;
		return anz;
	}

	/**
	 * Width is two rack fields at MINIMUM_CAGE_WIDTH plus margins, widened if the top row needs
	 * more. Height stacks every row at its minimum. Insets are added last, so the result is an
	 * outer size.
	 */
	public static Dimension calcMinimumSize(Rack rack, Insets insets, HashMap componentsByKey) {
		int gesamtBreite, aktMinWidth, aktMinHeight, buttonHeight, orcusHeight, fieldHeight, cageHeight, mouseHeight, wantedHeight,
				topRowMinWidth;
		aktMinWidth = getAktRackMinimalWidth(rack);
		aktMinHeight = getAktRackMinimalHeight(rack);
		gesamtBreite = 2 * BIG_MARGIN + SMALL_MARGIN + 2 * aktMinWidth;

		int anzTopButs = getAnzTopButs(componentsByKey);

		topRowMinWidth = anzTopButs * MIN_TOP_BUT_WIDTH + RACKCOMBO_WIDTH + COLORMODE_COMBO_WIDTH + (anzTopButs + 1) * SMALL_MARGIN
				+ 2 * BIG_MARGIN;
		if (topRowMinWidth > gesamtBreite)
			gesamtBreite = topRowMinWidth;

		buttonHeight = BUTTON_HEIGHT;
		orcusHeight = getOrcusHeight();
		fieldHeight = aktMinHeight;
		cageHeight = CAGE_TABLE_MIN_HEIGHT;
		mouseHeight = MOUSE_TABLE_MIN_HEIGHT;
		wantedHeight = MARG_SUM + buttonHeight + orcusHeight + fieldHeight + SCROLLBAR_HEIGHT + cageHeight + mouseHeight;
		return new Dimension(gesamtBreite + insets.left + insets.right, wantedHeight + insets.top + insets.bottom);
	}

	/**
	 * With forceSizeToFit, returns the size the preferred layout needs. Otherwise it keeps the
	 * current width and, if the stacked heights exceed the current height, takes the excess from
	 * the cage and mouse tables. If those are not enough, it shrinks the cage cells too.
	 */
	public static Dimension calcSizeForRack(Rack rack, HashMap componentsByKey, boolean forceSizeToFit, Dimension aktSize) {
		int gesamtBreite, innereBreite, buttonHeight, orcusHeight, fieldHeight, cageHeight, mouseHeight, wantedHeight;
		Dimension dimensionOfOneSide = calcDimensionForRackField(rack, false);

		innereBreite = SMALL_MARGIN + 2 * dimensionOfOneSide.width;
		gesamtBreite = 2 * BIG_MARGIN + innereBreite;

		orcusHeight = getOrcusHeight();
		fieldHeight = dimensionOfOneSide.height;
		cageHeight = CAGE_TABLE_HEIGHT;
		mouseHeight = cvMiceHeight;
		if (!forceSizeToFit) {
			gesamtBreite = aktSize.width;
			innereBreite = gesamtBreite - 2 * BIG_MARGIN;
		}

		if (!forceSizeToFit && (wantedHeight = MARG_SUM + BUTTON_HEIGHT + orcusHeight + fieldHeight + SCROLLBAR_HEIGHT + cageHeight
				+ mouseHeight) > aktSize.height) {
			int diff = wantedHeight - aktSize.height;

			// How far each table can still shrink before reaching its minimum.
			int possCT = cageHeight - CAGE_TABLE_MIN_HEIGHT, possMT = mouseHeight - MOUSE_TABLE_MIN_HEIGHT;
			// Here both tables drop to their minimum and the cell size is reduced; only this
			// branch changes and saves the shared sizes.
			if (possCT + possMT < diff) {
				cageHeight = CAGE_TABLE_MIN_HEIGHT;
				mouseHeight = MOUSE_TABLE_MIN_HEIGHT;
				int wantedHeightOhne = MARG_SUM + BUTTON_HEIGHT + orcusHeight + SCROLLBAR_HEIGHT + cageHeight + mouseHeight;
				diff = wantedHeightOhne + fieldHeight - aktSize.height;
				int cWidth = getCageWidth(), cHeight = getCageHeight();
				// shrink the cages until the rack fields fit into the available height
				while (diff > 0) {
					cWidth--;
					cHeight = cWidth / 2;
					int nfh = calcDimensionForRackField(rack, cWidth, cHeight, false).height;
					diff = wantedHeightOhne + nfh - aktSize.height;
				}
				cvCageWidth = cWidth;
				cvCageHeight = cHeight;
				// mouse
				cvMiceHeight = mouseHeight - diff;

				dimensionOfOneSide = calcDimensionForRackField(rack, false);
				orcusHeight = getOrcusHeight();
				fieldHeight = dimensionOfOneSide.height;
				mouseHeight = cvMiceHeight; // hier neuen benutzen
				// The cage table takes the remaining height, so the stack exactly fills
				// aktSize.height.
				cageHeight = aktSize.height - (MARG_SUM + BUTTON_HEIGHT + orcusHeight + fieldHeight + SCROLLBAR_HEIGHT + mouseHeight);
				// hier ruhig bis zur min groesse gehen

				FileManager.prepareDirs("files/windows");
				String s = (new StringBuffer().append(cvCageWidth).append(" ").append(cvCageHeight).append(" ").append(cvMiceHeight))
						.toString();
				FileManager.saveStringToFile(FILENAME, s);
			} else {

				// Splits the excess by each table's slack. For example, diff 30 with slack 60
				// (cage) and 40 (mouse) gives pro 0.3, antM 12 and antC 18. The cage table absorbs
				// the rounding, so the two parts sum to diff.
				double pro = diff / (double) (possCT + possMT);

				int antM = (int) (pro * possMT), antC = diff - antM;
				cageHeight -= antC;
				mouseHeight -= antM;
			}
		}
		int aktY = MARG_TOP;
		// Width left for optional buttons after both combos, their gaps, and the square triangle
		// button with its gap.
		int buttonGroupWidth = innereBreite - RACKCOMBO_WIDTH - SMALL_MARGIN - COLORMODE_COMBO_WIDTH - SMALL_MARGIN;
		buttonGroupWidth -= (BUTTON_HEIGHT + SMALL_MARGIN);

		int anzTopButs = getAnzTopButs(componentsByKey);

		// Buttons share the width equally, and the name button gets the remainder. For example,
		// 200 wide with 3 buttons and margin 3 gives butw (200-6)/3 = 64 and lbutw 200 - 2*67 =
		// 66.
		int butw = anzTopButs == 0 ? 0 : (buttonGroupWidth - (anzTopButs - 1) * SMALL_MARGIN) / anzTopButs, lbutw = anzTopButs == 0 ? 0
				: buttonGroupWidth - (anzTopButs - 1) * (SMALL_MARGIN + butw);
		int aktX = BIG_MARGIN;
		setComponentBounds(C_RACK_COMBO, aktX, aktY, RACKCOMBO_WIDTH, BUTTON_HEIGHT, componentsByKey);
		aktX += RACKCOMBO_WIDTH + SMALL_MARGIN;
		if (componentsByKey.containsKey(C_BUTTON_NEW)) {
			setComponentBounds(C_BUTTON_NEW, aktX, aktY, butw, BUTTON_HEIGHT, componentsByKey);
			aktX += butw + SMALL_MARGIN;
		}
		if (componentsByKey.containsKey(C_BUTTON_REMOVE)) {
			setComponentBounds(C_BUTTON_REMOVE, aktX, aktY, butw, BUTTON_HEIGHT, componentsByKey);
			aktX += butw + SMALL_MARGIN;
		}
		if (componentsByKey.containsKey(C_BUTTON_MOVE)) {
			setComponentBounds(C_BUTTON_MOVE, aktX, aktY, butw, BUTTON_HEIGHT, componentsByKey);
			aktX += butw + SMALL_MARGIN;
		}
		if (componentsByKey.containsKey(C_BUTTON_NAME)) {
			setComponentBounds(C_BUTTON_NAME, aktX, aktY, lbutw, BUTTON_HEIGHT, componentsByKey);
			aktX += lbutw + SMALL_MARGIN;
		}
		setComponentBounds(C_DISPLAY_COMBO, aktX, aktY, COLORMODE_COMBO_WIDTH, BUTTON_HEIGHT, componentsByKey);
		aktX += COLORMODE_COMBO_WIDTH + SMALL_MARGIN;
		setComponentBounds(C_TRIANGLE_RESTR_BUT, aktX, aktY, BUTTON_HEIGHT, BUTTON_HEIGHT, componentsByKey);
		aktX += BUTTON_HEIGHT;

		aktY += BUTTON_HEIGHT + MARG_AFTER_BUT;

		// Fields are placed at the rack's real size, but the height budget used the
		// minimum-clamped size. The difference goes to the mouse table, so the bottom edge does
		// not move.
		Dimension rdoos = calcDimensionForRackField(rack, true);
		int fw = rdoos.width, fh = rdoos.height;
		mouseHeight += (fieldHeight - fh);

		// A one-sided rack gets a single field centred in the whole width, and the back field is
		// collapsed to zero size.
		if (rack != null && rack.getInt("RCK_SIDES", 0) == 1) {
			int lfx = (gesamtBreite - fw) / 2;
			setComponentBounds(C_FRONTFIELD, lfx, aktY, fw, fh, componentsByKey);
			setComponentBounds(C_BACKFIELD, 0, 0, 0, 0, componentsByKey);
		} else {
			int lfx, rfx, xoff;
			// Centres both fields as a pair within the inner width, with SMALL_MARGIN between
			// them.
			xoff = (innereBreite - SMALL_MARGIN - 2 * fw) / 2;
			lfx = BIG_MARGIN + xoff;
			rfx = lfx + fw + SMALL_MARGIN;
			setComponentBounds(C_FRONTFIELD, lfx, aktY, fw, fh, componentsByKey);
			setComponentBounds(C_BACKFIELD, rfx, aktY, fw, fh, componentsByKey);
		}
		aktY += fh + MARG_AFTER_FIELDS;
		int x3a1, x3a2, x3a3, w3a1, zusw, fOrcusHeight, voh, vuh;
		// The orcus field gets the width left after the overview/cage card column and the mouse
		// pool. Those two buttons split the orcus-plus-scrollbar height, with the upper one
		// rounding down.
		zusw = OVERVIEW_BUT_WIDTH + POOL_WIDTH;
		x3a1 = BIG_MARGIN;
		w3a1 = innereBreite - zusw;

		x3a2 = x3a1 + w3a1;
		x3a3 = x3a2 + OVERVIEW_BUT_WIDTH;
		setComponentBounds(C_ORCUSFIELD, x3a1, aktY, w3a1, orcusHeight, componentsByKey);

		fOrcusHeight = orcusHeight + SCROLLBAR_HEIGHT;
		voh = fOrcusHeight / 2;
		vuh = fOrcusHeight - voh;

		setComponentBounds(C_OVERVIEW_BUT, x3a2, aktY, OVERVIEW_BUT_WIDTH, voh, componentsByKey);
		setComponentBounds(C_CAGECARD_BUT, x3a2, aktY + voh, OVERVIEW_BUT_WIDTH, vuh, componentsByKey);
		setComponentBounds(C_MOUSE_POOL, x3a3, aktY, POOL_WIDTH, fOrcusHeight, componentsByKey);

		aktY += orcusHeight;
		setComponentBounds(C_SCROLLBAR, BIG_MARGIN, aktY, w3a1, SCROLLBAR_HEIGHT, componentsByKey);
		aktY += SCROLLBAR_HEIGHT + MARG_AFTER_SCROLLER;
		// Hidden cage tables are collapsed to zero size, and their height plus margin goes to the
		// mouse table.
		if (DefaultManager.showCageTablesInRackDisplay()) {
			int lbr, rbr;
			lbr = (innereBreite - SMALL_MARGIN) / 2;
			rbr = innereBreite - SMALL_MARGIN - lbr;
			setComponentBounds(C_RACKCTABLE, BIG_MARGIN, aktY, lbr, cageHeight, componentsByKey);
			setComponentBounds(C_ORCUSCTABLE, BIG_MARGIN + SMALL_MARGIN + lbr, aktY, rbr, cageHeight, componentsByKey);
			aktY += cageHeight + MARG_AFTER_CAGE;
		} else {
			setComponentBounds(C_RACKCTABLE, 0, 0, 0, 0, componentsByKey);
			setComponentBounds(C_ORCUSCTABLE, 0, 0, 0, 0, componentsByKey);
			mouseHeight += cageHeight + MARG_AFTER_CAGE;
		}
		int mtw = innereBreite;
		setComponentBounds(C_MOUSETABLE, BIG_MARGIN, aktY, mtw, mouseHeight, componentsByKey);
		aktY += mouseHeight + MARG_BOTTOM;

		return new Dimension(gesamtBreite, aktY);
	}

	/**
	 * Calls setBounds only when the bounds differ, so unchanged components are not re-bounded on
	 * every pass.
	 */
	private static void setComponentBounds(String key, int x, int y, int w, int h, HashMap componentsByKey) {
		Component c = (Component) (componentsByKey.get(key));
		if (c != null) {
			Rectangle or = c.getBounds();
			if (or.x != x || or.y != y || or.width != w || or.height != h)
				c.setBounds(x, y, w, h);
		}
	}

	/**
	 * Uses the rack's actual column count (MIN_COLS if unset) with minimum cells; unlike
	 * calcDimensionForRackField, it is not raised to MIN_COLS.
	 */
	private static int getAktRackMinimalWidth(Rack rack) {
		int anzCols = (rack != null ? rack.getInt("RCK_COLUMNS", MIN_COLS) : MIN_COLS);
		return anzCols * MINIMUM_CAGE_WIDTH + (anzCols - 1) * CAGESEP + 2 * SMALL_MARGIN;
	}

	private static int getAktRackMinimalHeight(Rack rack) {
		int anzRows = (rack != null ? rack.getInt("RCK_ROWS", MIN_ROWS) : MIN_ROWS);
		return anzRows * MINIMUM_CAGE_HEIGHT + (anzRows - 1) * CAGESEP + 2 * SMALL_MARGIN;
	}

	public static int getCageHeight() {
		return cvCageHeight;
	}

	public static int getCageWidth() {
		return cvCageWidth;
	}

	public static int getMiceHeight() {
		return cvMiceHeight;
	}

	/**
	 * Orcus row height is the cage height plus four big margins, with MINIMUM_ORCUS_HEIGHT as its
	 * floor; it changes whenever the cell size does.
	 */
	public static int getOrcusHeight() {
		int h = getCageHeight() + 4 * BIG_MARGIN;
		if (h < MINIMUM_ORCUS_HEIGHT)
			h = MINIMUM_ORCUS_HEIGHT;
		return h;
	}
}
