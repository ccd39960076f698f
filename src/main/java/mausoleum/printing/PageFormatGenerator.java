/*
 * Holds page-size constants in points and builds a PageFormat for a label printer from its size
 * and margins, storing the result on that printer.
 */
package mausoleum.printing;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

import mausoleum.printing.labelprinters.LabelPrinter;

/**
 * Erstellt PageFormata für Laserdrucker oder Labeldrucker
**/
public class PageFormatGenerator {

	private static final String FORM_A4 = "A4";
	private static final String FORM_A5 = "A5";
	private static final String FORM_LETTER = "LETTER";

	public static final String[] PAGE_FORMATS = new String[] {FORM_A4,FORM_A5,FORM_LETTER};

	/**
	 * 1 Millimeter in Point (das ist die Einheit fuer die Paper Ausmasse)
	**/
	public static final double MM_IN_POINT = 72.0 / 25.4;

	/**
	 * A4 (297 x 210 mm)
	**/
	public static final double A4_HEIGHT = 297 * MM_IN_POINT;
	/**
	 * About 595.3 points, with A4_HEIGHT about 841.9; letter is 8.5 by 11 inches at 72 points
	 * each.
	 */
	public static final double A4_WIDTH = 210 * MM_IN_POINT;

	/**
	 * A5 (210 x 148 mm)
	**/
	public static final double A5_HEIGHT = 210 * MM_IN_POINT;
	public static final double A5_WIDTH = 148 * MM_IN_POINT;

	public static final double LETTER_HEIGHT = 792.0;
	public static final double LETTER_WIDTH = 612.0;

	/**
	 * LabelDrucker mit einer PageFormat verwenden
	**/
	public static void createPageformatForLabelPrinter(LabelPrinter lp) {
		Paper pap = new Paper();
		// Paper takes 1/72-inch units. A rotated label swaps the paper sides and the margin order:
		// e.g. 100 by 50 with left 5, right 5, top 2 and bottom 3 gives paper 100 by 50 with area
		// (5, 2, 90, 45), or rotated 50 by 100 with area (2, 5, 45, 90).
		if (lp.ivRotated) {
			pap.setSize(lp.ivHeight,lp.ivWidth);
			pap.setImageableArea(lp.ivTop,lp.ivLeft,lp.ivHeight-lp.ivTop-lp.ivBottom,lp.ivWidth-lp.ivLeft-lp.ivRight);
		} else {
			pap.setSize(lp.ivWidth,lp.ivHeight);
			pap.setImageableArea(lp.ivLeft,lp.ivTop,lp.ivWidth-lp.ivLeft-lp.ivRight,lp.ivHeight-lp.ivTop-lp.ivBottom);
		}
		lp.ivPageFormat = new PageFormat();
		lp.ivPageFormat.setPaper(pap);
		// Orientation stays portrait, so any rotation is carried only by the swapped paper sides.
		lp.ivPageFormat.setOrientation(PageFormat.PORTRAIT);
	}
	
}
