/*
 * Lays out a mating performance report as one table. For each mouse in the collector, it adds one
 * row per performance object that MatingPerformance returns for that mouse in its own group. Each
 * row links the mouse, the first partner and the pups. When no row was added, the table is dropped
 * and a no-data entry is added instead.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.util.Babel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.DatumFormat;
import mausoleum.mouse.Mouse;
import mausoleum.ui.UIDef;

/**
 * Factsheet for the mating performance report over the chosen mice: one row per mouse and
 * partner with pups, days and weeks together, the time span and the pups per week.
 */
public class FactSheetMatingPerformanceReport extends FactSheet
{
	public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann)
	{
		if (object instanceof MatingPerformanceCollector)
		{
			Vector mice = ((MatingPerformanceCollector) object).ivMice;
			y = createStandardStartLines(null, Babel.get("MATINGPERFOMANCE_REPORT") + ": " + DatumFormat.getDateTimeString(System.currentTimeMillis()), y, 120 + UIDef.INNER_RAND, width, target, null, sonderVorspann);
			FactSheetTableBuilder tb = new FactSheetTableBuilder(y, new String[] {Babel.get("FS_MOUSE"), Babel.get("FS_M_PARTNER"), Babel.get("FS_M_PUPS"), Babel.get("FS_M_DAYS"),
			                                                                   Babel.get("FS_M_WEEKS"), Babel.get("FS_M_PERIOD"), Babel.get("FS_M_PERFOMANCE_ZAHL")});
			int rows = 0;
			for (Iterator iter = mice.iterator(); iter.hasNext();)
			{
				Object element = iter.next();
				// Elements that are not mice are passed over and give no row.
				if (!(element instanceof Mouse))
				{
					continue;
				}
				Mouse mouse = (Mouse) element;
				String mouseID = mouse.getIDStringForReports(false);
				String mouseLink = IDObjectMerker.getLink(mouse, null);
				for (Iterator pIter = MatingPerformance.getMatingPerformanceObjects(mouse, mouse.getGroup()).iterator(); pIter.hasNext();)
				{
					MatingPerformanceObject mpo = (MatingPerformanceObject) pIter.next();
					// Integer.MIN_VALUE marks a missing date and leaves that side of the span
					// empty. An unknown start, for example, gives " - " followed by the end date.
					String period = (mpo.ivStartDate != Integer.MIN_VALUE ? DatumFormat.getJustDateString(mpo.ivStartDate) : "") + " - "
					                + (mpo.ivEndDate != Integer.MIN_VALUE ? DatumFormat.getJustDateString(mpo.ivEndDate) : "");
					// Weeks are the days plus four, divided by seven with integer division: 10
					// days give 2, 3 days give 1 and 2 days give 0.
					tb.addRow(new String[] {mouseID, mpo.ivPartner[0].getIDStringForReports(false), Integer.toString(mpo.ivKids.size()), Integer.toString(mpo.ivTage),
					                        Integer.toString((mpo.ivTage + 4) / 7), period, FactSheetMouse.DF2.format(mpo.ivPerformance)},
					          new String[] {mouseLink, IDObjectMerker.getLink(mpo.ivPartner[0], null), IDObjectMerker.getLink(mpo.ivKids, null), null, null, null, null});
					// The mouse stands only in its first row.
					mouseID = "";
					rows++;
				}
			}
			y = rows == 0 ? FactSheetTableBuilder.addNoData(y, width, target) : tb.finish(target, width);
		}
		return y;
	}
}
