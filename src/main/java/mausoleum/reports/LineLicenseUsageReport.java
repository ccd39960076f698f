package mausoleum.reports;

import de.mellerel.netobjects.datalayer.dfa.IntermediaerHelfer;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;

import java.util.Vector;

import mausoleum.helper.Zeile;
import mausoleum.helper.ZeileAbstr;
import mausoleum.license.License;
import mausoleum.main.ProcessDefinition;
import mausoleum.objectstore.IndexChecker;

/**
 * Usage of licences (or of lines): how many mice of the group carry the licence (or belong to the
 * line) now, how many did and have left, and for a licence how many it allows. The server counts
 * over the mouse index of the group and sends one line per licence or line; the client parses each
 * line into a report, and the reports of one request go into a LineLicenseUsageReportSammler.
 */
public class LineLicenseUsageReport
{
	public final boolean ivIsLineLicense;
	public final long ivID;
	public final String ivName;
	/** Mice alive now. */
	public int ivAlive;
	/** All mice, alive or gone. */
	public int ivTotal;
	/** Mice a licence allows; -1 for lines and licences without a maximum. */
	public final int ivMaxMice;

	/**
	 * Only on the server (null elsewhere): for each id of a licence (isLineLicense false) or a line
	 * (true) of the group that exists, the line "id|b64(name)|alive|total|max\n".
	 */
	public static String getLineLicenseUsageReport(String group, long[] ids, boolean isLineLicense)
	{
		// Clients always get null.
		if (!ProcessDefinition.isServer())
		{
			return null;
		}
		final Vector reports = new Vector(ids.length);
		for (int i = 0; i < ids.length; i++)
		{
			// Dead objects are included. Ids with no object are skipped, so the result can have
			// fewer lines than ids.
			IDObject ido = ObjectStore.getObjectDeadOrAlive(isLineLicense ? 7 : 16, ids[i], group, null, false);
			if (ido != null)
			{
				// Lines, and licences without a maximum, report -1.
				int max = ido instanceof License ? ((License)ido).getInt(License.MAX_MOUSE_COUNT, -1) : -1;
				reports.add(new LineLicenseUsageReport(isLineLicense, ids[i], ido.getBrowseName(), max));
			}
		}
		// The checker fills ivAlive and ivTotal of the reports built above, so it must run before
		// the text is written.
		IntermediaerHelfer.giveIndicesToChecker(new UsageIndexChecker(reports, isLineLicense), group);
		StringBuilder msb = new StringBuilder();
		for (int i = 0; i < reports.size(); i++)
		{
			LineLicenseUsageReport rep = (LineLicenseUsageReport)reports.elementAt(i);
			// The name is Base64-encoded so that a '|' or newline in it cannot break the line
			// format.
			msb.append(rep.ivID).append("|").append(Base64Manager.encodeBase64(rep.ivName)).append("|").append(rep.ivAlive)
			   .append("|").append(rep.ivTotal).append("|").append(rep.ivMaxMice).append("\n");
		}
		return msb.toString();
	}

	private LineLicenseUsageReport(boolean isLineLicense, long id, String name, int max)
	{
		ivIsLineLicense = isLineLicense;
		ivID = id;
		ivName = name;
		ivMaxMice = max;
	}

	/** Parses one line written by getLineLicenseUsageReport. */
	public LineLicenseUsageReport(String transportLine, boolean isLineLicense)
	{
		// Missing fields fall back to id 0, name "?", counts 0 and maximum -1.
		Zeile z = new Zeile(transportLine.trim(), '|');
		ivIsLineLicense = isLineLicense;
		ivID = z.getLong(0, 0);
		ivName = z.getStringB64(1, "?");
		ivAlive = z.getInt(2, 0);
		ivTotal = z.getInt(3, 0);
		ivMaxMice = z.getInt(4, -1);
	}

	/** Mice that have left (died, were killed, exported or removed). */
	public int getGone()
	{
		// Example: total 10 and alive 7 give 3 gone.
		return ivTotal - ivAlive;
	}

	/**
	 * Counts each mouse of the index for every report whose licence stands in the licence column
	 * (several licences there are '|'-separated) or whose line is the line column; a mouse without
	 * an end date is alive.
	 */
	private static class UsageIndexChecker implements IndexChecker
	{
		private final Vector ivReports;
		private final int ivCol;

		UsageIndexChecker(Vector reports, boolean isLineLicense)
		{
			ivReports = reports;
			ivCol = isLineLicense ? IntermediaerHelfer.getLineCol() : IntermediaerHelfer.getLicenseCol();
		}

		public void checkIndex(Long id, String index)
		{
			// Mice with an empty index, or with nothing in the counted column, add to no report.
			if (index == null || index.length() == 0)
			{
				return;
			}
			String ids = ZeileAbstr.getStringNONEmpty(index, IntermediaerHelfer.getIndexSeparator(), ivCol, null);
			if (ids == null)
			{
				return;
			}
			// An empty end column means the mouse counts as alive.
			boolean alive = ZeileAbstr.getStringNONEmpty(index, IntermediaerHelfer.getIndexSeparator(), IntermediaerHelfer.getEndCol(), null) == null;
			Zeile z = new Zeile(ids, '|');
			for (int i = 0; i < ivReports.size(); i++)
			{
				LineLicenseUsageReport rep = (LineLicenseUsageReport)ivReports.elementAt(i);
				for (int j = 0; j < z.size(); j++)
				{
					if (z.getLong(j, -1) == rep.ivID)
					{
						rep.ivTotal++;
						if (alive)
						{
							rep.ivAlive++;
						}
						// Stops at the first match, so a mouse counts at most once per report even
						// if an id repeats.
						break;
					}
				}
			}
		}
	}

	/** The reports of one request, shown together in one fact sheet. */
	public static class LineLicenseUsageReportSammler
	{
		public final boolean ivIsLineLicense;
		public final Vector ivReports = new Vector();

		public LineLicenseUsageReportSammler(boolean isLineLicense)
		{
			ivIsLineLicense = isLineLicense;
		}
	}
}
