/*
 * Lays out one week report as a table: a title dated one day after the report's Sunday value, then
 * one row per info line with four text columns and one "x / y" column per data point. The number
 * of day columns comes from the first line, and every other row is fitted to that count.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.util.Babel;

import java.awt.Point;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.factsheets.armisreports.ArmisInfoLine;
import mausoleum.factsheets.armisreports.ArmisWeekReport;
import mausoleum.helper.DatumFormat;
import mausoleum.ui.UIDef;

/**
 * Factsheet for the Armis week report: one row per group, owner, licence and line, with the data
 * points of the days from the Monday after the report's Sunday ("x / y", empty where not set).
 */
public class FactSheetArmisWeekReport extends FactSheet
{
	public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann)
	{
		if (object instanceof ArmisWeekReport)
		{
			ArmisWeekReport report = (ArmisWeekReport) object;
			y = createStandardStartLines(null, "Armis " + DatumFormat.getJustDateString(report.ivSonntag + 1), y, 120 + UIDef.INNER_RAND, width, target, null, sonderVorspann);
			if (report.ivLines.isEmpty())
			{
				return FactSheetTableBuilder.addNoData(y, width, target);
			}
			// Only the first line sets the column count. Later lines with more points lose the
			// extra points, and lines with fewer leave their trailing day cells unset.
			int anzPoints = ((ArmisInfoLine) report.ivLines.firstElement()).ivDataPoints.length;
			String[] headers = new String[4 + anzPoints];
			headers[0] = Babel.get("GROUP");
			headers[1] = Babel.get("FS_M_OWNER");
			headers[2] = Babel.get("FS_M_LICENSE");
			headers[3] = Babel.get("FS_M_LINE");
			for (int i = 0; i < anzPoints; i++)
			{
				// Column i is dated ivSonntag + 1 + i, so seven points give headers for the seven
				// days that follow that Sunday value.
				headers[4 + i] = DatumFormat.getJustDateString(report.ivSonntag + 1 + i);
			}
			FactSheetTableBuilder tb = new FactSheetTableBuilder(y, headers);
			for (Iterator iter = report.ivLines.iterator(); iter.hasNext();)
			{
				ArmisInfoLine line = (ArmisInfoLine) iter.next();
				String[] cells = new String[headers.length];
				cells[0] = line.ivGroup;
				cells[1] = line.ivOwner;
				cells[2] = line.ivLicense;
				cells[3] = line.ivLine;
				for (int i = 0; i < anzPoints && i < line.ivDataPoints.length; i++)
				{
					Point p = line.ivDataPoints[i];
					cells[4 + i] = p == null ? "" : p.x + " / " + p.y;
				}
				tb.addRow(cells, null, FONT_KLEIN, null);
			}
			y = tb.finish(target, width);
		}
		return y;
	}
}
