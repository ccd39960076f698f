package mausoleum.factsheets;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

/**
 * Builds a ruled table of text cells for the report sheets: a header row, then one row per call
 * of addRow; finish lays it out with FactSheet.createTable. Cells holding a number are
 * right-aligned, all others left-aligned.
 */
class FactSheetTableBuilder
{
	private final Vector ivLines = new Vector();
	private final Vector ivHorizLineYPos = new Vector();
	private final Vector ivLineYs = new Vector();
	private int ivY;

	FactSheetTableBuilder(int y, String[] headers)
	{
		ivY = y;
		// The header row is the first row and uses the header font.
		addRow(headers, null, FactSheet.TABHEADER_FONT, null);
	}

	/** Adds a row; links may be null or hold null for cells without a link. */
	void addRow(String[] cells, String[] links, Font font, Color background)
	{
		// Each row records its top once for its horizontal rule and once as its row line. finish
		// adds the bottom, so both lists hold one entry more than there are rows.
		ivHorizLineYPos.add(new Integer(ivY));
		ivLineYs.add(new Integer(ivY));
		ivY += 3;
		Vector line = new Vector(cells.length);
		for (int i = 0; i < cells.length; i++)
		{
			String s = cells[i] == null ? "" : cells[i];
			PrintElementFactSheet pen = PrintElementFactSheet.getTextElement(0, ivY, s, font, background, isNumber(s) ? 4 : 2);
			// When links is given it must be at least as long as cells.
			pen.ivLink = links == null ? null : links[i];
			line.add(pen);
		}
		ivLines.add(line);
		// The row height is 3 + font size + 2 + 3, for example 20 for a 12-point font.
		ivY += font.getSize() + 2 + 3;
	}

	void addRow(String[] cells, String[] links)
	{
		addRow(cells, links, FactSheet.FETT_FONT, null);
	}

	/** Adds the table's elements to target and returns the y below it. */
	int finish(Vector target, int width)
	{
		ivHorizLineYPos.add(new Integer(ivY));
		ivLineYs.add(new Integer(ivY));
		return FactSheet.createTable(ivLines, ivHorizLineYPos, target, width, ivLineYs, null, null);
	}

	private static boolean isNumber(String s)
	{
		// Empty cells count as text. Any mix of digits and . , - % space / counts as a number, so
		// "12,5 %" and "3/7" are right-aligned.
		if (s.length() == 0)
		{
			return false;
		}
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (!Character.isDigit(c) && c != '.' && c != ',' && c != '-' && c != '%' && c != ' ' && c != '/')
			{
				return false;
			}
		}
		return true;
	}

	/** Adds the "no data" line that a report without entries shows. */
	static int addNoData(int y, int width, Vector target)
	{
		return FactSheet.addFullLongText(Babel.get("NO_DATA_AVAILABLE"), width, y, target, 0);
	}
}
