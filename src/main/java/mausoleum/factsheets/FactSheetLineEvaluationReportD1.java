/*
 * Lays out a collection of line evaluation reports. A heading carries the current time; then each
 * report gets a header naming its line and a table built from the bins stored under
 * CLIENT_HOL_TAG. Each row shows a group name and six counts, picked from its count array through
 * COLS. The row itself sets its bold font and background.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.Babel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.DatumFormat;
import mausoleum.line.Line;
import mausoleum.reports.LineEvaluationReportDeutschland1;
import mausoleum.reports.LineEvaluationReportDeutschland1.LineEvaluationReportSammlerD1;
import mausoleum.reports.LineEvaluationReportDeutschland1.SimpleLineEvaluationLine;
import mausoleum.ui.UIDef;

/**
 * Factsheet for the line evaluation report (animal welfare, Germany): per line a table of the
 * animals and reports of litter, weaning and single-animal evaluations, per group and summed.
 */
public class FactSheetLineEvaluationReportD1 extends FactSheet
{
	/** Columns in the order animals/reports per kind, as indices into the count array. */
	private static final int[] COLS = {LineEvaluationReportDeutschland1.POS_RES_WURF_TIERE, LineEvaluationReportDeutschland1.POS_RES_WURF_REPORTS,
	                                   LineEvaluationReportDeutschland1.POS_RES_ABSETZEN_TIERE, LineEvaluationReportDeutschland1.POS_RES_ABSETZEN_REPORTS,
	                                   LineEvaluationReportDeutschland1.POS_RES_EINZELTIER_TIERE, LineEvaluationReportDeutschland1.POS_RES_EINZELTIER_REPORTS};
	/**
	 * Label keys that match COLS position by position, so both arrays must keep the same length
	 * and order.
	 */
	private static final String[] COL_BABELS = {"LER_LITTER_ANIMALS", "LER_LITTER_REPORTS", "LER_WEANING_ANIMALS", "LER_WEANING_REPORTS", "LER_SINGLE_ANIMALS", "LER_SINGLE_REPORTS"};

	public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann)
	{
		if (object instanceof LineEvaluationReportSammlerD1)
		{
			Vector reports = ((LineEvaluationReportSammlerD1) object).ivReports;
			// The heading time is the moment of printing, not a time carried by the reports.
			y = createStandardStartLines(null, Babel.get("LINE_EVALUATION_REPORT") + ": " + DatumFormat.getDateTimeString(System.currentTimeMillis()), y, 120 + UIDef.INNER_RAND, width, target, null, sonderVorspann);
			if (reports.isEmpty())
			{
				return FactSheetTableBuilder.addNoData(y, width, target);
			}
			// One group column plus six count columns, seven in all.
			String[] headers = new String[1 + COLS.length];
			headers[0] = Babel.get("GROUP");
			for (int i = 0; i < COLS.length; i++)
			{
				headers[1 + i] = Babel.get(COL_BABELS[i]);
			}
			for (Iterator iter = reports.iterator(); iter.hasNext();)
			{
				LineEvaluationReportDeutschland1 report = (LineEvaluationReportDeutschland1) iter.next();
				// The line is looked up by its ID and group. If it is not found, the header shows
				// the raw ID instead of the name.
				Line line = (Line) ObjectStore.getObjectDeadOrAlive(7, report.ivUrLineID, report.ivUrGroup, null, false);
				y = createPEHeader(y, target, Babel.get("FS_M_LINE") + ": " + (line != null ? line.getBrowseName() : Long.toString(report.ivUrLineID)), width);
				FactSheetTableBuilder tb = new FactSheetTableBuilder(y, headers);
				Vector lines = (Vector) report.ivBinsByGroup.get(LineEvaluationReportDeutschland1.CLIENT_HOL_TAG);
				for (Iterator lIter = lines.iterator(); lIter.hasNext();)
				{
					SimpleLineEvaluationLine sll = (SimpleLineEvaluationLine) lIter.next();
					String[] cells = new String[headers.length];
					cells[0] = sll.ivGroup;
					for (int i = 0; i < COLS.length; i++)
					{
						// A COLS index past the end of the row's count array gives an empty cell
						// instead of an out-of-bounds error. For example, an array of length 4
						// leaves blank every column whose index is 4 or more.
						cells[1 + i] = COLS[i] < sll.ivCounts.length ? Integer.toString(sll.ivCounts[COLS[i]]) : "";
					}
					tb.addRow(cells, null, sll.ivBold ? FETT_FONT : STANDARD_FONT, sll.ivBackGround);
				}
				// Each table is followed by INTER_BLOCK_SPACE, so the next line's header starts
				// below it.
				y = tb.finish(target, width) + INTER_BLOCK_SPACE;
			}
		}
		return y;
	}
}
