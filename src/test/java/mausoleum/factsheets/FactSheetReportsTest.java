/*
 * Runs the report and fact sheet code without a user interface. Objects and report collectors are
 * filled with plain property values, turned into print elements by FactSheet.fillElements, and
 * checked through their joined texts; one test also renders a page into an image. Two tests switch
 * to the server process type over a temporary directory and build group data on disk or in the
 * object index before calling the collector under test. tearDown clears the static data layer and
 * restores the process type for that reason.
 */
package mausoleum.factsheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectIndex;
import de.mellerel.netobjects.objectstore.ObjectPortal;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.datalayer.DataLayerMausoleum;
import mausoleum.factsheets.groupreport.GroupInfoCollector;
import mausoleum.factsheets.groupreport.GroupStatistics;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.Zeile;
import mausoleum.license.License;
import mausoleum.locus.Locus;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.reports.LineLicenseUsageReport;
import mausoleum.reports.TrafficReport;
import mausoleum.util.PathStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The report jobs as the client runs them: objects go through FactSheet.fillElements into print
 * elements, which are printed with FactSheetPrinter.
 */
public class FactSheetReportsTest
{
  /**
   * Milliseconds per day, used to turn day numbers into times: day 20000 starts at 20000 * DAY.
   */
  private static final long DAY = 24L * 3600000L;

  @Rule
  public TemporaryFolder ivTemp = new TemporaryFolder();

  /**
   * The process type is read when the test instance is created, before any test changes it.
   */
  private final int ivOldProcessType = ProcessDefinition.getProcessType();

  @After
  public void tearDown()
  {
    DataLayer.cvDataLayer = null;
    ProcessDefinition.setProcessType(ivOldProcessType);
  }

  /**
   * This writes straight into the property map, so no commit or ID is needed. keyVals alternates
   * key and value, and the group is always "grp".
   */
  private static IDObject fill(IDObject ido, Object[] keyVals)
  {
    ido.ivProperties.put("IDO_GROUP", "grp");
    for (int i = 0; i < keyVals.length; i += 2)
      ido.ivProperties.put(keyVals[i], keyVals[i + 1]);
    return ido;
  }

  /** All texts of the elements, also of those nested in vector elements. */
  private static String texts(Vector elements)
  {
    // The walk is depth first: an element's own text comes before the texts of its nested vector,
    // and each text is followed by a newline, so checks such as "c\n" match a whole value.
    StringBuilder sb = new StringBuilder();
    for (Iterator it = elements.iterator(); it.hasNext();)
    {
      PrintElementFactSheet pen = (PrintElementFactSheet) it.next();
      if (pen.ivText != null)
        sb.append(pen.ivText).append('\n');
      if (pen.ivVector != null)
        sb.append(texts(pen.ivVector));
    }
    return sb.toString();
  }

  private static String sheet(Object o, Vector elements)
  {
    // This fills the caller's elements vector for one object at width 500 and returns its texts;
    // the caller keeps the elements, for example to print them.
    Vector v = new Vector();
    v.add(o);
    FactSheet.fillElements("grp", v, 500, elements, null, null);
    return texts(elements);
  }

  @Test
  public void objectSheetsShowTheirValuesAndPrint() throws Exception
  {
    Locus locus = (Locus) fill(new Locus(), new Object[] {"IDO_ID", new Long(4), Locus.NAME, "Tyr", Locus.ALLELES, new String[] {"c", "+"},
                                                          Locus.WT_ALLEL, "+", Locus.DESCRIPTION, "albino locus"});
    int from = 20000;
    License lic = (License) fill(new License(), new Object[] {"IDO_ID", new Long(9), License.NAME, "G-17/42", License.HOLDER, "Dr. Holder",
                                                              License.STARTDATE, new Integer(from), License.MAX_MOUSE_COUNT, new Integer(250),
                                                              "LIC_AMC", new Integer(37), "LIC_RBS", new Integer(5)});
    Vector elements = new Vector();
    String s = sheet(locus, elements);
    // The allele "c" is checked together with its newline, so it matches a whole value and not
    // part of another text.
    assertTrue(s, s.contains("Tyr") && s.contains("c\n") && s.contains("albino locus"));

    elements.clear();
    s = sheet(lic, elements);
    // Start date 20000 is a day number and must appear in the date format the sheet uses.
    assertTrue(s, s.contains("G-17/42") && s.contains("Dr. Holder") && s.contains(DatumFormat.getJustDateString(from)));
    // The maximum mouse count and the two counts set as raw LIC_ keys must each appear as a whole
    // value.
    assertTrue(s, s.contains("250\n") && s.contains("37\n") && s.contains("5\n"));

    // the licence sheet printed on an A4 page
    PageFormat pf = new PageFormat();
    Paper paper = new Paper();
    paper.setSize(595, 842);
    // This is A4 in points with a 36-point margin: 36 + 523 + 36 = 595 wide and 36 + 770 + 36 =
    // 842 high.
    paper.setImageableArea(36, 36, 523, 770);
    pf.setPaper(paper);
    // The licence elements left in the vector by the sheet call above are laid out into pages.
    Vector pages = FactSheetPrinter.createDocument(elements, pf, "Licence", true, false);
    FactSheetPrinter fsp = new FactSheetPrinter(pf, pages, null);
    assertEquals(1, fsp.getNumberOfPages());
    BufferedImage img = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 595, 842);
    assertEquals(Printable.PAGE_EXISTS, fsp.print(g, pf, 0));
    g.dispose();
    // This counts pixels whose blue channel is below 128 on the white page; more than 500 of them
    // shows that text was drawn.
    int dark = 0;
    for (int x = 0; x < 595; x++)
      for (int y = 0; y < 842; y++)
        if ((img.getRGB(x, y) & 0xff) < 128)
          dark++;
    assertTrue("page stays blank", dark > 500);
  }

  /** In a list, the documents of an object print with that object, before its record break. */
  @Test
  public void documentsStayWithTheirObjectInAList() throws Exception
  {
    Vector list = new Vector();
    list.add(fill(new Locus(), new Object[] {"IDO_ID", new Long(4), Locus.NAME, "Tyr", "IDO_DOK", Base64Manager.encodeBase64("1|tyr-protocol.pdf|0|0|1234")}));
    list.add(fill(new Locus(), new Object[] {"IDO_ID", new Long(5), Locus.NAME, "Agouti"}));
    Vector elements = new Vector();
    FactSheet.fillElements("grp", list, 500, elements, null, null);
    // Splitting at record breaks gives one record per locus, and the document row built from
    // IDO_DOK must land in the first one.
    Vector records = PrintElementFactSheet.createPageContigsAndEliminateByRecordBreaks(elements, true);
    assertEquals(2, records.size());
    String first = texts((Vector) records.elementAt(0));
    String second = texts((Vector) records.elementAt(1));
    assertTrue(first, first.contains("Tyr") && first.contains("tyr-protocol.pdf"));
    assertTrue(second, second.contains("Agouti") && !second.contains("tyr-protocol.pdf"));
  }

  @Test
  public void reportsShowCountsAndSayWhenEmpty() throws Exception
  {
    LineLicenseUsageReport.LineLicenseUsageReportSammler sammler = new LineLicenseUsageReport.LineLicenseUsageReportSammler(false);
    // After the Base64 name, the transport fields are alive, total and allowed. Gone and the
    // percentage are derived from them: 45 - 30 = 15 gone, and 30 of 120 gives 25%.
    sammler.ivReports.add(new LineLicenseUsageReport("9|" + Base64Manager.encodeBase64("G-17/42") + "|30|45|120", false));
    String s = sheet(sammler, new Vector());
    // alive 30, gone 15, total 45, allowed 120, a quarter of it in use
    assertTrue(s, s.contains("G-17/42\n30\n15\n45\n120\n25%"));

    // empty selections: no mice with matings, no licences
    assertTrue(sheet(new MatingPerformanceCollector(new Vector()), new Vector()).contains("NO_DATA_AVAILABLE"));
    // A collector built with true and no reports added still produces a sheet, one carrying the
    // no-data text.
    assertTrue(sheet(new LineLicenseUsageReport.LineLicenseUsageReportSammler(true), new Vector()).contains("NO_DATA_AVAILABLE"));
  }

  /**
   * Traffic of room 5: mouse 7 left it into no cage and reached room 9 (one move "via orcus"),
   * mouse 8 moved between other rooms, mouse 6 was exported (shown only in extended reports).
   * unifyStrings turns each group's map into the "mouseID@entry..." string with dictionary indices.
   */
  @Test
  public void trafficReportUnifiesAndResolvesTheDictionary() throws Exception
  {
    long day = 20000;
    // This is one hour into day 20000; the four protocol lines follow one second apart.
    long t = day * DAY + 3600000L;
    String[] prot = {t + "|7||5||||TRD_TRANSFER", (t + 1000) + "|7||||9||TRD_TRANSFER",
                     (t + 2000) + "|8||3||4||TRD_TRANSFER", (t + 3000) + "|6||5||||TRD_EXPORT"};
    TreeMap collector = new TreeMap();
    for (int i = 0; i < prot.length; i++)
      TrafficReport.collectLines("grp", prot[i], day * DAY, (day + 1) * DAY, collector, null, 5L, -1L, false);
    Vector dict = new Vector();
    TrafficReport.unifyStrings(collector, "grp", 5L, -1L, new HashSet(), new Hashtable(), dict, new Vector(), false);

    // After unifying, the day map holds one string per group. Only mouse 7 remains there, with its
    // two entries.
    TreeMap dayMap = (TreeMap) collector.get(new Integer((int) day));
    Object unified = dayMap.get("grp");
    assertTrue(String.valueOf(unified), unified instanceof String);
    String[] mice = ((String) unified).split("#");
    assertEquals(1, mice.length);
    String[] entries = mice[0].split("@");
    assertEquals(2, entries.length);
    // The split uses limit -1 so empty trailing fields are kept and the indices stay fixed. Field
    // 6 is a dictionary index and field 7 is the time of the second move.
    String[] fields = entries[1].split("\\|", -1);
    assertEquals("TRD_TRANSFER_VIA_ORCUS", dict.elementAt(Integer.parseInt(fields[6])));
    assertEquals(Long.toString(t + 1000), fields[7]);

    // The constructor is private, so it is opened by reflection. The request carries the collector
    // and the dictionary, and the int array carries the first and last day.
    Constructor c = TrafficReport.class.getDeclaredConstructor(new Class[] {ObjectRequest.class, IDObject.class, int[].class});
    c.setAccessible(true);
    TrafficReport report = (TrafficReport) c.newInstance(new Object[] {new ObjectRequest((byte) 78, collector, "service", dict), null, new int[] {(int) day, (int) day}});
    String s = sheet(report, new Vector());
    assertTrue(s, s.contains("TRD_TRANSFER_VIA_ORCUS") && s.contains(DatumFormat.getJustDateString((int) day)));
    // Indices outside the dictionary, below 0 or equal to its size, give an empty text.
    assertEquals("", FactSheetTrafficReport.getString(-1, report));
    assertEquals("", FactSheetTrafficReport.getString(dict.size(), report));

    // A report built from an empty collector must still produce a sheet, one showing the no-data
    // text.
    TrafficReport empty = (TrafficReport) c.newInstance(new Object[] {new ObjectRequest((byte) 78, new TreeMap(), "service", new Vector()), null, new int[] {1, 2}});
    assertTrue(sheet(empty, new Vector()).contains("NO_DATA_AVAILABLE"));
  }

  /** The server counts the mice of a licence over the group's index: alive and gone. */
  @Test
  public void licenseUsageCountedOnTheServer() throws Exception
  {
    // This sets up server mode and a data layer over the temporary folder, as in the store tests;
    // tearDown undoes both.
    ProcessDefinition.setProcessType(ProcessDefinition.PROCESS_SERVER);
    PathStore.setServerDir(ivTemp.getRoot().getAbsolutePath());
    GroupFileManager.prepareGroupDir("service");
    GroupFileManager.prepareGroupDir("grp");
    IDObject.init();
    DataLayerMausoleum dl = new DataLayerMausoleum("service");
    dl.initSingleGroupData("grp");
    DataLayer.init(dl);

    License lic = new License();
    lic.set("IDO_GROUP", "grp");
    lic.set(License.NAME, "G-1");
    lic.setInt(License.MAX_MOUSE_COUNT, 4);
    assertTrue(dl.provideNewIDToIDObject(lic));
    lic.commit(true);
    assertTrue(dl.saveIDObject(lic));
    ObjectPortal.init();
    ObjectPortal.dispose();
    ObjectPortal.lookForGroup("grp");

    ObjectIndex.createIndex("grp");
    // Each row is an ID, a licence ID (0 for none) and a gone flag. Mice 1, 2 and 4 carry the
    // licence and mouse 2 has an end date, which gives 3 in total, 2 alive and 1 gone; mouse 3 is
    // not counted.
    long[][] mice = {{1, lic.getID(), 0}, {2, lic.getID(), 1}, {3, 0, 0}, {4, lic.getID(), 0}};
    for (int i = 0; i < mice.length; i++)
    {
      Mouse m = new Mouse();
      m.set("IDO_GROUP", "grp");
      m.setLong("IDO_ID", mice[i][0]);
      m.setInt("IDO_VERSION", 1);
      if (mice[i][1] != 0)
        m.setLong(Mouse.LICENSEID, mice[i][1]);
      if (mice[i][2] != 0)
        m.set("IDO_END_DATE", new Date(20000 * DAY));
      m.commit(false);
      ObjectIndex.handle(m);
    }
    // ID 999 is not a stored licence and yields no line, so exactly one line comes back.
    String transport = LineLicenseUsageReport.getLineLicenseUsageReport("grp", new long[] {lic.getID(), 999}, false);
    String[] lines = transport.split("\n");
    assertEquals(1, lines.length);
    LineLicenseUsageReport rep = new LineLicenseUsageReport(lines[0], false);
    assertEquals("G-1", rep.ivName);
    assertEquals(2, rep.ivAlive);
    assertEquals(3, rep.ivTotal);
    assertEquals(1, rep.getGone());
    assertEquals(4, rep.ivMaxMice);
    // On the client the same call returns null.
    ProcessDefinition.setProcessType(ProcessDefinition.PROCESS_CLIENT);
    assertEquals(null, LineLicenseUsageReport.getLineLicenseUsageReport("grp", new long[] {lic.getID()}, false));
    assertFalse(transport.isEmpty());
  }

  /**
   * The group statistics of 3 to 10 January: the state of 2 January stands for the start, the last
   * line of the December before is not counted; a cage fill first seen on 5 January has minimum 0.
   */
  @Test
  public void groupStatisticsOverTheTurnOfTheYear() throws Exception
  {
    ProcessDefinition.setProcessType(ProcessDefinition.PROCESS_SERVER);
    PathStore.setServerDir(ivTemp.getRoot().getAbsolutePath());
    GroupFileManager.prepareGroupDir("grp");
    // This is the day number of 3 January 2024; the stored rows sit on 30 December, 2 January and
    // 5 January.
    int jan3 = MyDate.getTage(3, 1, 2024);
    // year, day, males, cage fill
    Object[][] rows = {{"2023", new Integer(jan3 - 4), "10", "1|1|1,1"}, {"2024", new Integer(jan3 - 1), "4", "1|1|1,1"},
                       {"2024", new Integer(jan3 + 2), "6", "2|1|1,1|2,1"}};
    for (int i = 0; i < rows.length; i++)
    {
      GroupInfoCollector gic = new GroupInfoCollector();
      Vector total = new Vector();
      // Only the second field, the male count, varies between rows; the other fields are zeros.
      total.add("t|" + rows[i][2] + "|0|0|0|0|0");
      gic.put("FS_M_TOTAL", total);
      gic.put("FS_GR_CAGE_FILL", rows[i][3]);
      // Each row is appended to the reports file of its own year, so the 30 December row lands in
      // the 2023 file.
      String file = StringHelper.gSub(GroupFileManager.getReportsFileNamePattern(), "YEAR", (String) rows[i][0], true);
      // Each line is the day start in milliseconds, a semicolon, and the per-day string.
      FileManager.pureAppend(GroupFileManager.getReportsDir("grp") + "/" + file, ((Integer) rows[i][1]).intValue() * DAY + ";" + gic.getPerDiemString() + "\n");
    }
    // The Point carries the first and last day, 3 to 10 January.
    ObjectRequest or = new ObjectRequest((byte) 0, "grp", "grp", new Point(jan3, jan3 + 7));
    assertTrue(GroupStatistics.getPerDiemReport(or));
    GroupInfoCollector res = (GroupInfoCollector) or.ivObject;
    // males: average, minimum and maximum of 4 and 6
    assertEquals("5.0=4=6", new Zeile((String) ((Vector) res.get("FS_M_TOTAL")).firstElement(), '|').getString(1));
    // Fill "1,1" is present on both counted days, so it has average 1.0, minimum 1 and maximum 1.
    // Fill "2,1" is present only on 5 January, so it averages (0 + 1) / 2 = 0.5.
    assertEquals("2|1|1,1.0=1=1|2,0.5=0=1", res.get("FS_GR_CAGE_FILL"));
  }
}
