/*
 * Prints one label per page index: when the document element at that index is a Cage, it draws a
 * two-row table with the cage number, the most common birthday above the most common first owner,
 * and the mouse count on top, and the most common line above the most common license below. Each
 * summary counts mouse values into one shared HashMap, which every getter clears first, then takes
 * the key with the highest count. Column widths start from the measured text and are then balanced
 * so both rows end equally wide. Printing itself is handed to LIMESPrintBrotherQL570_2.
 */
package mausoleum.printing.labelprinters;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.NULLObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.FontManagerUS;
import mausoleum.mouse.Mouse;
import mausoleum.printing.PageFormatGenerator;
import mausoleum.printing.util.LabelMaker;

/**
 *  Test zum Drucken von Etiketten. Langes Format fuer die Caesar
 *  Kaefige
 */
public class CesarPrinterFish extends LabelPrinter {

	private static final int BREIT = 40;

	private static final int HOCH = 25;

	/**
	 * Horizontal margin; it is also the x position of the table's left edge.
	 */
	private static final int X_RAND = mm(3);

	private static final int Y_RAND = mm(3.5d);


	// 113.38... Punkte = 40 mm, 70.86... Punkte = 25 mm
	private static final int I_BREIT = (int) (113.38582677165356 - 2.0 * X_RAND);

	/**
	 * The literals are 40 mm and 25 mm in points at 72 per inch; the inner sizes subtract the
	 * margin on both sides.
	 */
	private static final int I_HOCH = (int) (70.86614173228347 - 2.0 * Y_RAND);

	private static final int Y1 = Y_RAND;

	private static final int OH = I_HOCH / 2;

	private static final int Y2 = Y1 + OH;

	/**
	 * UH takes the remainder of the integer halving, so OH + UH always equals I_HOCH even when
	 * I_HOCH is odd.
	 */
	private static final int UH = I_HOCH - OH;


	/**
	 * Padding added on each side of a text when measuring a column.
	 */
	private static final int IND_RAND = mm(1.5);

	private static final int MIN_W = mm(10);

	/**
	 * Type codes that choose how getValue formats the winning key.
	 */
	private static final int TYPE_DATE = 1;

	private static final int TYPE_USER = 2;

	private static final int TYPE_LINE = 3;

	private static final int TYPE_LICENSE = 4;

	private static final int TYPE_GENERATION = 5;



	/**
	 * Shared Integer used as the first count for every new key.
	 */
	private static final Integer EINS = new Integer(1);


	/**
	 * The margins are set before the generator call, which receives this printer; orientation is
	 * forced to portrait afterwards.
	 */
	public CesarPrinterFish() {
		super("caesar fish", 113.38582677165356, 70.86614173228347);
		ivLeft = X_RAND;
		ivTop = Y_RAND;

		ivRight = X_RAND;
		ivBottom = Y_RAND;

		ivRotated = false;
		PageFormatGenerator.createPageformatForLabelPrinter(this);
		ivPageFormat.setOrientation(PageFormat.PORTRAIT);
	}

	/**
	 * The constructor builds the default layout, and copyValues then carries this printer's state
	 * onto the new instance.
	 */
	@Override
	public LabelPrinter getClone() {
		CesarPrinterFish clone = new CesarPrinterFish();
		copyValues(clone);
		return clone;
	}

	@Override
	public PageFormat getPageFormat(int pageIndex) {
		return ivPageFormat;
	}

	@Override
	public PageFormat getPageFormatForPreview() {
		return ivPageFormat;
	}

	/**
	 * The whole document is handed to LIMESPrintBrotherQL570_2 rather than printed through this
	 * class.
	 */
	@Override
	public void printIt() {
		new LIMESPrintBrotherQL570_2(ivDocument, 2).printIt();
	}

	/**
	 * Printable callback: an index past the document's end returns NO_SUCH_PAGE and ends the job,
	 * while a non-Cage element still returns PAGE_EXISTS as a blank page.
	 */
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {


		if (pageIndex >= ivDocument.size()) {
			return Printable.NO_SUCH_PAGE;
		}

		Object element = ivDocument.elementAt(pageIndex);

		if (element instanceof Cage) {
			Graphics2D g = (Graphics2D) graphics;
			simplePrint((Cage)element, g);
		}
		return Printable.PAGE_EXISTS;
	}

	/**
	 * A cage without mice draws nothing.
	 */
	public static void simplePrint(Cage cage, Graphics2D g) {
		Vector mice = cage.getActualMice();
		if (mice == null || mice.isEmpty()) {
			return;
		}
		String group = cage.getGroup();
		// One map is reused by all four getters, each of which clears it first.
		HashMap sammler = new HashMap();
		int f1w = 0;
		String sBD = null;
		int f2w = 0;
		int f3w = 0;
		int f5w = 0;

		String sCage = cage.getNumber();
		f1w = minWidth(sCage, FontManagerUS.SSB12, g, MIN_W);

		sBD = getBirthday(mice, sammler, group);
		int f2wo = minWidth(sBD, FontManagerUS.SSB10, g, MIN_W);
		String sMO = getMainOwner(mice, sammler, group);
		int f2wu = minWidth(sMO, FontManagerUS.SSP9, g, MIN_W);
		// Column two holds two lines, so it needs the wider of the two.
		f2w = f2wo > f2wu ? f2wo : f2wu;

		String sCnt = Integer.toString(mice.size());
		f3w = minWidth(sCnt, FontManagerUS.SSB12, g, MIN_W);

		String sMLn = getMainLine(mice, sammler, group);
		String sMLc = getMainLicense(mice, sammler, group);
		int f5wo = minWidth(sMLn, FontManagerUS.SSB10, g, MIN_W);
		int f5wu = minWidth(sMLc, FontManagerUS.SSP9, g, MIN_W);
		f5w = f5wo > f5wu ? f5wo : f5wu;
		// If the top row is wider, the bottom row grows to match; otherwise the gap is split over
		// the three top columns, with the remainder going to the first columns. Example: diff 7
		// gives alle 2 and rest 1, so the columns grow by 3, 2 and 2.
		if (f1w + f2w + f3w > f5w) {
			f5w = f1w + f2w + f3w;
		} else {
			int diff = f5w - (f1w + f2w + f3w);
			int alle = diff / 3;
			int rest = diff - alle * 3;
			f1w += alle;
			f2w += alle;
			f3w += alle;
			if (rest == 1) {
				f1w++;
			}
			if (rest == 2) {
				f1w++;
				f2w++;
			}
		}
		// The top three columns each get a quarter of the gap and the bottom row gets three
		// quarters, with the remainder added to both, so both rows stay equal. Example: diff 10
		// gives alle 2 and rest 2, so the columns grow by 2, 4 and 2 and the bottom row by 8.
		if (f5w < I_BREIT) {
			int diff = I_BREIT - f5w;
			int alle = diff / 4;
			int rest = diff - alle * 4;
			f1w += alle;
			f2w += alle;
			f3w += alle;
			f5w += 3 * alle;
			f2w += rest; // verbleibende Pixel
			f5w += rest; // verbleibende Pixel
		}

		int x = X_RAND;
		// Columns one and three span the full top-row height, while column two is split into two
		// half-height cells.
		LabelMaker.make(g, sCage, FontManagerUS.SSB12, x, Y1, f1w, OH, 0, 0, null);
		x += f1w;
		LabelMaker.make(g, sBD, FontManagerUS.SSB10, x, Y1, f2w, OH / 2, 0, 0, null);
		LabelMaker.make(g, sMO, FontManagerUS.SSP9, x, Y1 + OH / 2, f2w, OH / 2, 0, 0, null);
		x += f2w;
		LabelMaker.make(g, sCnt, FontManagerUS.SSB10, x, Y1, f3w, OH, 0, 0, null);

		x = X_RAND;
		LabelMaker.make(g, sMLn, FontManagerUS.SSB10, x, Y2, f5w, UH / 2, 0, 0, null);
		LabelMaker.make(g, sMLc, FontManagerUS.SSP9, x, Y2 + UH / 2, f5w, UH / 2, 0, 0, null);
		x += f5w;

		// Frame: an outer rectangle over the full width, a divider between the rows, and the
		// column separators.
		g.setStroke(new BasicStroke(1.0f));
		g.drawRect(X_RAND, Y_RAND, f5w, I_HOCH);
		g.drawLine(X_RAND, Y2, Y_RAND + f5w - 1, Y2);
		x = X_RAND + f1w;
		g.drawLine(x, Y1, x, Y2);
		x += f2w;
		g.drawLine(x, Y1, x, Y2);
		x += f3w;
		g.drawLine(x, Y1, x, Y2 + UH);
	}



	/**
	 * Text width plus IND_RAND on both sides, never less than min.
	 */
	private static int minWidth(String s, Font f, Graphics g, int min) {
		FontMetrics fm = g.getFontMetrics(f);
		int platz = fm.stringWidth(s) + 2 * IND_RAND;

		return platz > min ? platz : min;
	}


	/**
	 * Liefert das haeufigste Geburtsdatum der Maeuse.
	 *
	 * @return         The birthday value
	 */
	private static String getBirthday(Vector mice, HashMap sammler, String group) {
		sammler.clear();
		Iterator iterator = mice.iterator();
		while (iterator.hasNext()) {
			Mouse mouse = (Mouse) iterator.next();

			Object key = NULLObject.INSTANCE;
			Date d = mouse.getDate("MOS_BIRTHDAY");
			if (d != null) {
				// The key is the number of whole days since the epoch, so different times on the
				// same day count as one date.
				key =  new Integer((int) (d.getTime() / 86400000l)); // tage
			}
			// A mouse without a birthday is counted under NULLObject, which later shows as the
			// unknown text.
			addToSammler(key, sammler);
		}

		return getValue(sammler, TYPE_DATE, group, Babel.get("UNKNOWN"));
	}

	/**
	 * Liefert den haeufigsten ersten Besitzer der Maeuse.
	 *
	 * @return         The owner value
	 */
	private static String getMainOwner(Vector mice, HashMap sammler, String group) {
		sammler.clear();
		Iterator iterator = mice.iterator();
		while (iterator.hasNext()) {
			Mouse mouse = (Mouse) iterator.next();
			Object key = NULLObject.INSTANCE;
			// Only the first owner in the array is counted.
			long longs[] = (long[]) mouse.get("MOS_OWNER");
			if (longs != null && longs.length != 0) {
				key = new Long(longs[0]);
			}
			addToSammler(key, sammler);
		}
		return getValue(sammler, TYPE_USER, group, Babel.get("UNKNOWN"));
	}

	/**
	 * Liefert die haeufigste Linie der Maeuse.
	 *
	 * @return         The line value
	 */
	private static String getMainLine(Vector mice, HashMap sammler, String group) {
		sammler.clear();
		Iterator iterator = mice.iterator();
		while (iterator.hasNext()) {
			Mouse mouse = (Mouse) iterator.next();
			Object key = NULLObject.INSTANCE;
			Long lineID = (Long) mouse.get("MOS_LINEID");
			if (lineID != null) {
				key = lineID;
			}
			addToSammler(key, sammler);
		}
		return getValue(sammler, TYPE_LINE, group, Babel.get("UNKNOWN"));
	}

	/**
	 * Liefert die haeufigste Lizenz der Maeuse.
	 *
	 * @return         The mainLicense value
	 */
	private static String getMainLicense(Vector mice, HashMap sammler, String group) {
		sammler.clear();
		Iterator iterator = mice.iterator();
		while (iterator.hasNext()) {
			Mouse mouse = (Mouse) iterator.next();
			// A mouse with both licenses adds two counts, so the total can exceed the number of
			// mice; NULLObject is counted only when a mouse has neither license.
			Long licenseID1 = mouse.getLongLicenseID(1);
			Long licenseID2 = mouse.getLongLicenseID(2);
			if (licenseID1 != null && licenseID2 != null) {
				addToSammler(licenseID1, sammler);
				addToSammler(licenseID2, sammler);
			} else if (licenseID1 != null && licenseID2 == null) {
				addToSammler(licenseID1, sammler);
			} else if (licenseID1 == null && licenseID2 != null) {
				addToSammler(licenseID2, sammler);
			} else {
				addToSammler(NULLObject.INSTANCE, sammler);
			}
		}
		return getValue(sammler, TYPE_LICENSE, group, Babel.get("UNKNOWN"));
	}


	/**
	 * Liefert den Text zum haeufigsten Schluessel; ein "*" zeigt an,
	 * dass es mehrere verschiedene Werte gibt.
	 *
	 * @return            The value value
	 */
	private static String getValue(HashMap sammler, int typ, String group, String unknownValue) {
		StringBuilder msb = new StringBuilder();
		// Any second distinct key, including NULLObject, triggers the "*" prefix.
		if (sammler.size() > 1) {
			msb.append("*");
		}
		// The map is never empty here, because simplePrint returns early when there are no mice.
		Object key = getMainKey(sammler);

		if (key == NULLObject.INSTANCE) {
			msb.append(unknownValue);
		} else if (typ == TYPE_DATE) {
			Integer date = (Integer) key;
			msb.append(DatumFormat.getVeryShortDateString(new MyDate(date.intValue())));

		} else if (typ == TYPE_USER) {
			// The object is looked up by type code and id within the group; if no object is found,
			// the unknown text is appended.
			appendObject((Long)key, 6, group, msb);
		} else if (typ == TYPE_LINE) {
			appendObject((Long)key, 7, group, msb);
		} else if (typ == TYPE_LICENSE) {
			appendObject((Long)key, 16, group, msb);

		} else if (typ == TYPE_LICENSE) {
			appendObject((Long)key, 16, group, msb);
		} else if (typ == TYPE_GENERATION) {
			msb.append(key.toString());
		}
		return msb.toString().trim();
	}//getValue

	private static void appendObject(Long key, int typ, String group, StringBuilder msb) {
		IDObject ido = ObjectStore.getClientObject(typ, key.longValue(), group);
		msb.append(ido == null ? Babel.get("UNKNOWN") : ido.getBrowseName());
	}

	/**
	 * Zaehlt das Vorkommen des Schluessels im Sammler hoch.
	 */
	private static void addToSammler(Object key, HashMap sammler) {
		// Counts are stored as Integer; a key seen for the first time gets the shared EINS.
		Integer val = (Integer) sammler.get(key);
		if (val == null) {
			sammler.put(key, EINS);
		} else {
			sammler.put(key, new Integer(val.intValue() + 1));
		}
	}

	/**
	 * Liefert den Schluessel mit der hoechsten Anzahl.
	 *
	 * @return          The mainKey value
	 */
	private static Object getMainKey(HashMap sammler) {
		int maxCount = 0;
		Object mainKey = null;
		Iterator iterator = sammler.keySet().iterator();
		while (iterator.hasNext()) {
			Object key = iterator.next();
			Integer val = (Integer) sammler.get(key);
			// The strict comparison keeps the first maximum met, so on a tie the winner depends on
			// HashMap iteration order, which is unspecified.
			if (val.intValue() > maxCount) {
				mainKey = key;
				maxCount = val.intValue();
			}
		}
		return mainKey;
	}

}// CesarPrinterFish
