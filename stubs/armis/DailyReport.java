/*
 * Stand-in replacement for armis.DailyReport, the optional external reporting program that
 * mausoleum.main.ArmisLink loads from Armis.jar (not available). Only the members ArmisLink calls:
 * it counts, per group, owner, licence and line, the mice and their cages on each day, from the
 * mice stored on the server.
 */
package armis;

import java.awt.Point;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;
import mausoleum.cage.Cage;
import mausoleum.factsheets.armisreports.ArmisInfoLine;
import mausoleum.factsheets.armisreports.ArmisWeekReport;
import mausoleum.mouse.Mouse;
import mausoleum.util.PathStore;
import mausoleum.visit.Visit;

public class DailyReport
{
  /** Days of a week report: the Sunday given and the six days after it. */
  public static final int DAYS_PER_WEEK = 7;

  private static final String SEP = " | ";

  /** Prepares the directory of the daily reports. */
  public static void install()
  {
    FileManager.prepareDirs(PathStore.ARMIS_REPORTS_DIR);
  }

  /** Writes today's counts to files/armis/reportsd/daily_&lt;day&gt;.txt. */
  public static void makeDailyReport()
  {
    int heute = MyDate.getTage(System.currentTimeMillis());
    ArmisWeekReport report = buildReport(heute, 1, null);
    MyDate md = new MyDate(heute);
    String path = new StringBuilder(PathStore.ARMIS_REPORTS_DIR).append("/daily_").append(md.ivJahr).append('-')
        .append(md.ivMonat < 10 ? "0" : "").append(md.ivMonat).append('-').append(md.ivTag < 10 ? "0" : "")
        .append(md.ivTag).append(".txt").toString();
    StringBuilder msb = new StringBuilder("Armis daily report ").append(path.substring(path.lastIndexOf('_') + 1, path.length() - 4));
    for (Iterator it = report.ivLines.iterator(); it.hasNext();)
    {
      msb.append("\n ").append(it.next());
    }
    FileManager.prepareDirs(PathStore.ARMIS_REPORTS_DIR);
    FileManager.saveStringToFile(path, msb.toString());
  }

  /**
   * The week from the Sunday sonntag (a day count) on, for the mice whose cage sits in one of the
   * racks of the service group named in rackServiceIDStrings (rack IDs as Strings).
   */
  public static ArmisWeekReport createReport(Integer sonntag, HashSet rackServiceIDStrings)
  {
    return buildReport(sonntag.intValue(), DAYS_PER_WEEK, rackServiceIDStrings);
  }

  /**
   * One line per group, owner, licence and line; the data point of day i is (number of mice,
   * number of their cages) on day firstDay+i, null where there were none. With racks, only
   * cages in those service racks count.
   */
  static ArmisWeekReport buildReport(int firstDay, int anzDays, HashSet racks)
  {
    TreeMap lines = new TreeMap(); // key -> HashSet[] mouse IDs per day, HashSet[] cage IDs per day, String[] fields
    Vector groups = DataLayer.cvDataLayer.getSortedGroupNames(true);
    for (Iterator git = groups.iterator(); git.hasNext();)
    {
      String group = (String) git.next();
      if (IDObject.SERVICE_GROUP.equals(group) || "tgservice".equals(group)) continue;
      int lastID;
      try
      {
        lastID = DataLayer.cvDataLayer.getLastID(group, 1);
      }
      catch (Exception e)
      {
        continue;
      }
      HashMap rackOK = new HashMap(); // cage ID -> Boolean
      for (long id = 1; id <= lastID; id++)
      {
        Mouse mouse = (Mouse) ObjectStore.getObjectDeadOrAlive(1, id, group, null, false);
        if (mouse == null || mouse.neverExisted()) continue;
        Visit[] visits = (Visit[]) mouse.get(Mouse.VISITS);
        if (visits == null) continue;
        Object[] entry = null;
        for (int d = 0; d < anzDays; d++)
        {
          int day = firstDay + d;
          for (int v = 0; v < visits.length; v++)
          {
            Visit visit = visits[v];
            if (visit == null || visit.ivStartDate == null) continue;
            if (MyDate.getTage(visit.ivStartDate) > day) continue;
            if (visit.ivEndDate != null && MyDate.getTage(visit.ivEndDate) < day) continue;
            if (racks != null && !isInRacks(visit.ivCageID, group, racks, rackOK)) continue;
            if (entry == null) entry = getEntry(lines, group, mouse, anzDays);
            ((HashSet[]) entry[0])[d].add(new Long(id));
            ((HashSet[]) entry[1])[d].add(new Long(visit.ivCageID));
            break;
          }
        }
      }
    }
    ArmisWeekReport report = new ArmisWeekReport(lines.size(), firstDay);
    for (Iterator it = lines.values().iterator(); it.hasNext();)
    {
      Object[] entry = (Object[]) it.next();
      String[] fields = (String[]) entry[2];
      ArmisInfoLine line = new ArmisInfoLine(fields[0], fields[1], fields[2], fields[3], anzDays);
      for (int d = 0; d < anzDays; d++)
      {
        int mice = ((HashSet[]) entry[0])[d].size();
        if (mice != 0) line.ivDataPoints[d] = new Point(mice, ((HashSet[]) entry[1])[d].size());
      }
      report.add(line);
    }
    Log.info("Armis report from day " + firstDay + " (" + anzDays + " days): " + report.ivLines.size() + " lines", DailyReport.class);
    return report;
  }

  private static Object[] getEntry(TreeMap lines, String group, Mouse mouse, int anzDays)
  {
    String owner = "-";
    long[] owners = (long[]) mouse.get(Mouse.OWNERS);
    if (owners != null && owners.length != 0)
    {
      IDObject user = ObjectStore.getObjectDeadOrAlive(6, owners[0], group, null, false);
      if (user != null) owner = user.getName("-");
    }
    String license = mouse.getLicenseString(", ", "-");
    if (license == null || license.length() == 0) license = "-";
    String line = mouse.getCLLWLineStringWithoutPrefix();
    if (line == null || line.length() == 0) line = "-";
    String key = new StringBuilder(group).append(SEP).append(owner).append(SEP).append(license).append(SEP).append(line).toString();
    Object[] entry = (Object[]) lines.get(key);
    if (entry == null)
    {
      HashSet[] mice = new HashSet[anzDays];
      HashSet[] cages = new HashSet[anzDays];
      for (int d = 0; d < anzDays; d++)
      {
        mice[d] = new HashSet();
        cages[d] = new HashSet();
      }
      entry = new Object[] { mice, cages, new String[] { group, owner, license, line } };
      lines.put(key, entry);
    }
    return entry;
  }

  /** Whether the cage sits in a group rack that is the copy of one of the service racks. */
  private static boolean isInRacks(long cageID, String group, HashSet racks, HashMap cache)
  {
    Long key = new Long(cageID);
    Boolean res = (Boolean) cache.get(key);
    if (res == null)
    {
      res = Boolean.FALSE;
      Cage cage = (Cage) ObjectStore.getObjectDeadOrAlive(2, cageID, group, null, false);
      long rackID = cage != null ? cage.getRackID(-1) : -1;
      if (rackID != -1)
      {
        IDObject rack = ObjectStore.getObjectDeadOrAlive(3, rackID, group, null, false);
        if (rack != null && racks.contains(Long.toString(rack.getLong(IDObject.IDO_SERVID, -1)))) res = Boolean.TRUE;
      }
      cache.put(key, res);
    }
    return res.booleanValue();
  }
}
