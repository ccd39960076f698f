/*
 * Builds the session report sheet: a super header with the report's title or the translated
 * default, date, user and group lines, then one table and a total line. The table is chosen by
 * which tag holds lines, in order: killed mice, new mice, weaned mice, new cages, touched cages.
 * Rows go through FactSheetTableBuilder, and weaning rows come parents first, then kids, per
 * WeaningLine. An absent or empty list prints the no-data line in place of both table and total.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.util.Babel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.factsheets.sessionreports.SessionCageLine;
import mausoleum.factsheets.sessionreports.SessionMouseLine;
import mausoleum.factsheets.sessionreports.SessionReport;
import mausoleum.factsheets.sessionreports.WeaningLine;
import mausoleum.ui.UIDef;

/**
 * Factsheet for a session report: who made it and when, then the table of new, killed or weaned
 * mice (weaned ones grouped by parents) or of new or touched cages, and the total.
 */
public class FactSheetSessionReport extends FactSheet
{
	/**
	 * Column keys of the mouse table; for killed mice, headers appends one more column for FS_END.
	 */
	private static final String[] MOUSE_HEADERS = {"FS_MOUSE", "FS_M_EARTAG", "FS_M_SEX", "FS_M_LINE", "FS_M_STRAIN", "FS_M_GENOTYPE"};
	private static final String[] WEANING_HEADERS = {"FS_MOUSE", "FS_M_EARTAG", "FS_M_SEX", "FS_M_BIRTHDAY", "FS_CAGE", "FS_M_LINE", "FS_M_STRAIN", "FS_M_GENOTYPE"};
	private static final String[] CAGE_HEADERS = {"FS_CAGE", "FS_RACK", "FS_ROOM", "FS_M_OWNER", "FS_MICE"};

	public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann)
	{
		if (object instanceof SessionReport)
		{
			SessionReport report = (SessionReport) object;
			int rx = 120 + UIDef.INNER_RAND;
			y = createSuperHeader(null, y, target, report.getString(SessionReport.TAG_TITLE, Babel.get("SESSION_REPORT")), width);
			y = addLine(Babel.get("DATE"), report.getString(SessionReport.TAG_DATE, ""), rx, y, target);
			y = addLine(Babel.get("USER"), report.getString(SessionReport.TAG_USERNAME, ""), rx, y, target);
			y = addLine(Babel.get("GROUP"), report.getString(SessionReport.TAG_GROUP, ""), rx, y, target);
			y += 10;

			// A report holds the lines of exactly one of its tags.
			boolean killed = report.get(SessionReport.TAG_KILLED_MICE) != null;
			// Killed mice win over new mice: if TAG_KILLED_MICE is set, TAG_NEW_MICE is never
			// read.
			Vector mouseLines = (Vector) report.get(killed ? SessionReport.TAG_KILLED_MICE : SessionReport.TAG_NEW_MICE);
			Vector weaningLines = (Vector) report.get(SessionReport.TAG_WEANED_MICE);
			Vector cageLines = (Vector) report.get(SessionReport.TAG_NEW_CAGES);
			if (cageLines == null)
			{
				cageLines = (Vector) report.get(SessionReport.TAG_TOUCHED_CAGES);
			}
			// lines is the list the table is built from, with the same precedence, so the empty
			// check below looks only at that list.
			Vector lines = mouseLines != null ? mouseLines : weaningLines != null ? weaningLines : cageLines;
			FactSheetTableBuilder tb = null;
			if (mouseLines != null)
			{
				tb = new FactSheetTableBuilder(y, headers(MOUSE_HEADERS, killed ? "FS_END" : null));
				for (Iterator iter = mouseLines.iterator(); iter.hasNext();)
				{
					SessionMouseLine sml = (SessionMouseLine) iter.next();
					// ivMode is the seventh cell. cut keeps it only for killed mice, matching the
					// FS_END header, so a new-mice row has six cells like its header.
					String[] cells = {sml.ivID, sml.ivTag, sml.ivSex, sml.ivLine, sml.ivStrain, sml.ivGenotype, sml.ivMode};
					String[] links = {sml.ivLink, null, null, sml.ivLineLink, sml.ivStrainLink, null, null};
					tb.addRow(cut(cells, killed ? 7 : 6), cut(links, killed ? 7 : 6));
				}
			}
			else if (weaningLines != null)
			{
				tb = new FactSheetTableBuilder(y, headers(WEANING_HEADERS, null));
				for (Iterator iter = weaningLines.iterator(); iter.hasNext();)
				{
					WeaningLine wl = (WeaningLine) iter.next();
					addWeaningRows(tb, wl.ivParentLines, true);
					addWeaningRows(tb, wl.ivKidLines, false);
				}
			}
			else if (cageLines != null)
			{
				tb = new FactSheetTableBuilder(y, headers(CAGE_HEADERS, null));
				for (Iterator iter = cageLines.iterator(); iter.hasNext();)
				{
					SessionCageLine scl = (SessionCageLine) iter.next();
					tb.addRow(new String[] {scl.ivCage, scl.ivRack, scl.ivRoom, scl.ivOwner, scl.ivMice},
					          new String[] {scl.ivLink, scl.ivRackLink, scl.ivRoomLink, scl.ivOwnerLink, scl.ivMiceLink});
				}
			}

			// This check comes after building, so for an empty list the builder is simply dropped.
			// When lines is null, tb is null as well, and returning here keeps finish from being
			// called.
			if (lines == null || lines.isEmpty())
			{
				return FactSheetTableBuilder.addNoData(y, width, target);
			}
			// finish returns the y below the table. The extra 10 leaves space before the total
			// line, whose value links to TAG_TOTAL_LINK when that is set.
			y = tb.finish(target, width) + 10;
			y = addLine(Babel.get("TOTAL"), report.getString(SessionReport.TAG_TOTAL_NR, ""), rx, y, target, null, report.getString(SessionReport.TAG_TOTAL_LINK, null));
		}
		return y;
	}

	/** Parents are set off from their weaned kids by the bold font and an arrow before the ID. */
	private static void addWeaningRows(FactSheetTableBuilder tb, Vector mouseLines, boolean parents)
	{
		for (Iterator iter = mouseLines.iterator(); iter.hasNext();)
		{
			SessionMouseLine sml = (SessionMouseLine) iter.next();
			// A kid's ID is prefixed with two spaces and an arrow, e.g. "  → 1234", in the
			// standard font; a parent keeps the bare ID in bold. Only the ID, cage, line and
			// strain cells carry links.
			tb.addRow(new String[] {parents ? sml.ivID : "  \u2192 " + sml.ivID, sml.ivTag, sml.ivSex, sml.ivBirthday, sml.ivCage, sml.ivLine, sml.ivStrain, sml.ivGenotype},
			          new String[] {sml.ivLink, null, null, null, sml.ivCageLink, sml.ivLineLink, sml.ivStrainLink, null},
			          parents ? FETT_FONT : STANDARD_FONT, null);
		}
	}

	private static String[] headers(String[] babels, String extra)
	{
		// With six keys and extra "FS_END", the result holds seven translated headers, the extra
		// one last.
		String[] res = new String[babels.length + (extra != null ? 1 : 0)];
		for (int i = 0; i < babels.length; i++)
		{
			res[i] = Babel.get(babels[i]);
		}
		if (extra != null)
		{
			res[babels.length] = Babel.get(extra);
		}
		return res;
	}

	private static String[] cut(String[] arr, int len)
	{
		String[] res = new String[len];
		// Copies the first len entries; len must not exceed arr.length.
		System.arraycopy(arr, 0, res, 0, len);
		return res;
	}
}
