/*
 * Lays out the collector's nested sorted maps (group name to line name to locus name to allele
 * string) as one table per group, in key order. Groups with no lines are skipped. A single no-data
 * entry is added when no table was drawn at all.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.util.Babel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.factsheets.service.ServiceLineCollector;
import mausoleum.helper.DatumFormat;
import mausoleum.ui.UIDef;

/**
 * Factsheet for the lines overview of the head of service: per group a table of its lines with
 * their loci and alleles, as the server's ServiceLineCollector gathered them.
 */
public class FactSheetLineOverview extends FactSheet
{
	public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann)
	{
		if (object instanceof ServiceLineCollector)
		{
			TreeMap infos = ((ServiceLineCollector) object).ivInfosByGroupName;
			y = createStandardStartLines(null, Babel.get("FS_SERV_LINE_OVERVIEW") + ": " + DatumFormat.getDateTimeString(System.currentTimeMillis()), y, 120 + UIDef.INNER_RAND, width, target, null, sonderVorspann);
			// Set once any group yields a table; it decides whether the no-data entry is added.
			boolean any = false;
			if (infos != null)
			{
				for (Iterator iter = infos.entrySet().iterator(); iter.hasNext();)
				{
					Map.Entry groupEntry = (Map.Entry) iter.next();
					TreeMap lines = (TreeMap) groupEntry.getValue();
					if (lines == null || lines.isEmpty())
					{
						continue;
					}
					any = true;
					// The count in brackets is the number of lines, not rows, since a line with
					// several loci spans several rows.
					y = createPEHeader(y, target, Babel.get("GROUP") + ": " + groupEntry.getKey() + " (" + lines.size() + ")", width);
					FactSheetTableBuilder tb = new FactSheetTableBuilder(y, new String[] {Babel.get("FS_M_LINE"), Babel.get("FS_LOCUS"), Babel.get("FS_LO_ALLELES")});
					for (Iterator lineIter = lines.entrySet().iterator(); lineIter.hasNext();)
					{
						Map.Entry lineEntry = (Map.Entry) lineIter.next();
						String lineName = (String) lineEntry.getKey();
						// Each locus of a line gives one row, so a line with no loci adds no row.
						for (Iterator locIter = ((TreeMap) lineEntry.getValue()).entrySet().iterator(); locIter.hasNext();)
						{
							Map.Entry locEntry = (Map.Entry) locIter.next();
							// The line's name stands only in its first row.
							tb.addRow(new String[] {lineName, (String) locEntry.getKey(), (String) locEntry.getValue()}, null);
							lineName = "";
						}
					}
					y = tb.finish(target, width) + INTER_BLOCK_SPACE;
				}
			}
			if (!any)
			{
				y = FactSheetTableBuilder.addNoData(y, width, target);
			}
		}
		return y;
	}
}
