/*
 * Lays out a licence or line usage report as a single table, one row per report. The collector's
 * ivIsLineLicense flag chooses the title and the columns. Line reports have four columns; licence
 * reports add the allowed maximum and the share in use.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.util.Babel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.DatumFormat;
import mausoleum.reports.LineLicenseUsageReport;
import mausoleum.reports.LineLicenseUsageReport.LineLicenseUsageReportSammler;
import mausoleum.ui.UIDef;

/**
 * Factsheet for the licence or line usage report: per licence (line) the mice alive now, gone and
 * in total; for licences also the allowed number and the share of it in use.
 */
public class FactSheetLineLicenseUsageReport extends FactSheet
{
	public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann)
	{
		if (object instanceof LineLicenseUsageReportSammler)
		{
			LineLicenseUsageReportSammler sammler = (LineLicenseUsageReportSammler) object;
			boolean lines = sammler.ivIsLineLicense;
			y = createStandardStartLines(null, Babel.get(lines ? "LINE_USAGE_REPORT" : "LICENSE_USAGE_REPORT") + ": " + DatumFormat.getDateTimeString(System.currentTimeMillis()),
			                             y, 120 + UIDef.INNER_RAND, width, target, null, sonderVorspann);
			if (sammler.ivReports.isEmpty())
			{
				return FactSheetTableBuilder.addNoData(y, width, target);
			}
			String[] headers = lines ? new String[] {Babel.get("FS_M_LINE"), Babel.get("FS_LUR_ALIVE"), Babel.get("FS_LUR_GONE"), Babel.get("FS_LUR_TOTAL")}
			                         : new String[] {Babel.get("FS_M_LICENSE"), Babel.get("FS_LUR_ALIVE"), Babel.get("FS_LUR_GONE"), Babel.get("FS_LUR_TOTAL"), Babel.get("FS_LIC_MAX_MICE"), Babel.get("FS_LUR_USED")};
			FactSheetTableBuilder tb = new FactSheetTableBuilder(y, headers);
			for (Iterator iter = sammler.ivReports.iterator(); iter.hasNext();)
			{
				LineLicenseUsageReport rep = (LineLicenseUsageReport) iter.next();
				// The share is an integer percent of alive over maximum, truncated: 37 alive of 50
				// gives 74%, and 1 of 3 gives 33%. A maximum of 0 or less leaves both cells empty
				// and avoids dividing by zero.
				String[] cells = {rep.ivName, Integer.toString(rep.ivAlive), Integer.toString(rep.getGone()), Integer.toString(rep.ivTotal),
				                  rep.ivMaxMice > 0 ? Integer.toString(rep.ivMaxMice) : "", rep.ivMaxMice > 0 ? (rep.ivAlive * 100 / rep.ivMaxMice) + "%" : ""};
				String[] row = new String[headers.length];
				// Cells are always built for six columns. The copy keeps only as many as the
				// header has, so line reports drop the two licence columns.
				System.arraycopy(cells, 0, row, 0, row.length);
				tb.addRow(row, null);
			}
			y = tb.finish(target, width);
		}
		return y;
	}
}
