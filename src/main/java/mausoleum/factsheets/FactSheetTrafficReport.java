package mausoleum.factsheets;

import de.mellerel.netobjects.util.Babel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.helper.DatumFormat;
import mausoleum.helper.Zeile;
import mausoleum.reports.TrafficReport;
import mausoleum.ui.UIDef;

/**
 * Factsheet for the mouse traffic report of a service room or rack: per day one table of the
 * mice that came or went, with time, date of the command, source and target room and rack, mode
 * and origin/destination. The room, rack, mode and extra fields of an entry are indices into the
 * report's dictionary (TrafficReport.ivDictSammler), resolved by the getString helpers that
 * MTTrafficReport uses as well.
 */
public class FactSheetTrafficReport extends FactSheet
{
	public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann)
	{
		if (object instanceof TrafficReport)
		{
			TrafficReport report = (TrafficReport) object;
			y = createStandardStartLines(null, report.getMainTitle(), y, 120 + UIDef.INNER_RAND, width, target, null, sonderVorspann);
			// Without any day, the sheet has only the title and the no-data line.
			if (report.ivLinesCollector == null || report.ivLinesCollector.isEmpty())
			{
				return FactSheetTableBuilder.addNoData(y, width, target);
			}
			String[] headers = {Babel.get("GROUP"), Babel.get("FS_MOUSE"), Babel.get("TIME"), Babel.get("TRD_COM_DATE"), Babel.get("TRD_ROOM_SRC"), Babel.get("TRD_RACK_SRC"),
			                    Babel.get("TRD_ROOM_TGT"), Babel.get("TRD_RACK_TGT"), Babel.get("TRD_MODE"), Babel.get("TRD_EXTRA")};
			// There is one table per day, each with its own header row, in the order of the
			// collector's entries. Within a day, groups follow the TreeMap's key order.
			for (Iterator dayIter = report.ivLinesCollector.entrySet().iterator(); dayIter.hasNext();)
			{
				Map.Entry dayEntry = (Map.Entry) dayIter.next();
				y = createPEHeader(y, target, DatumFormat.getJustDateString(((Integer) dayEntry.getKey()).intValue()), width);
				FactSheetTableBuilder tb = new FactSheetTableBuilder(y, headers);
				for (Iterator groupIter = ((TreeMap) dayEntry.getValue()).entrySet().iterator(); groupIter.hasNext();)
				{
					Map.Entry groupEntry = (Map.Entry) groupIter.next();
					addGroupRows(tb, (String) groupEntry.getKey(), (String) groupEntry.getValue(), report);
				}
				y = tb.finish(target, width) + INTER_BLOCK_SPACE;
			}
		}
		return y;
	}

	/** One row per entry of the '#'-separated mouse lines "mouseID@entry@entry...". */
	private static void addGroupRows(FactSheetTableBuilder tb, String group, String miceLines, TrafficReport report)
	{
		Zeile mice = new Zeile(miceLines, '#');
		for (int m = 0; m < mice.size(); m++)
		{
			// The first '@' field is the mouse ID and the rest are its entries. Blank entries give
			// no row.
			Zeile entries = new Zeile(mice.getString(m, ""), '@');
			String mouseID = entries.getString(0, "");
			for (int e = 1; e < entries.size(); e++)
			{
				String entry = entries.getString(e, "");
				if (entry.trim().length() == 0)
				{
					continue;
				}
				// The separator positions are found once and reused for every field of the entry.
				int[] trenner = Zeile.getTrenner(entry, '|', '\0');
				String mode = "";
				String extra = "";
				String s = Zeile.getString(entry, 6, "", trenner, '\0');
				if (s.length() != 0)
				{
					// "mode" or "mode:origin:destination", each a dictionary index.
					Zeile z = new Zeile(s, ':');
					mode = Babel.get(getString(z.getInt(0, -1), report));
					String herk = getString(z.getInt(1, -1), report);
					String ziel = getString(z.getInt(2, -1), report);
					// Origin and destination are joined by " / " only when both are present;
					// otherwise whichever one is there is shown.
					extra = herk.length() != 0 && ziel.length() != 0 ? herk + " / " + ziel : herk + ziel;
				}
				// Field 0 is the time and field 1 the command date with ':' turned into '.'.
				// Fields 2 to 5 are dictionary indices of source room, source rack, target room
				// and target rack.
				tb.addRow(new String[] {group, mouseID, Zeile.getString(entry, 0, "", trenner, '\0'), Zeile.getString(entry, 1, "", trenner, '\0').replace(':', '.'),
				                        getString(entry, trenner, 2, report), getString(entry, trenner, 3, report), getString(entry, trenner, 4, report),
				                        getString(entry, trenner, 5, report), mode, extra}, null, FONT_KLEIN, null);
			}
		}
	}

	/** The dictionary entry whose index stands in field fieldPos of the '|'-separated entry; "" if none. */
	public static String getString(String entry, int[] trenner, int fieldPos, TrafficReport report)
	{
		// The default -1 turns a missing field into "".
		return getString(Zeile.getInt(entry, trenner, '\0', fieldPos, -1), report);
	}

	/** The dictionary entry of the report at dictIndex; "" for -1 or an index out of range. */
	public static String getString(int dictIndex, TrafficReport report)
	{
		Vector dict = report.ivDictSammler;
		// A null dictionary or a null entry also gives "".
		if (dict == null || dictIndex < 0 || dictIndex >= dict.size() || dict.elementAt(dictIndex) == null)
		{
			return "";
		}
		return dict.elementAt(dictIndex).toString();
	}
}
