/*
 * Tests the animal-protection rules that a static variant flag on TierSchutz turns on or off, and
 * the reports built on them. Under TIERSCHUTZ_NONE every rule hook is expected to do nothing or
 * allow everything; under TIERSCHUTZ_DEUTSCH_1 the hooks apply. Other tests cover the D2 stress
 * counts per line and the whole-token matching of result specs. They also cover the file of mice
 * with no stress input, how request arrays are built, and how an intermediate count string is
 * parsed. The variant flag is shared static state, so reset() puts it back after each test.
 */
package mausoleum.mouse.tierschutz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.FileManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import mausoleum.line.Line;
import mausoleum.mouse.Mouse;
import mausoleum.sonderreports.SonderReports;
import mausoleum.util.PathStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TierSchutzTest
{
  /**
   * A fresh directory for each test; the stress-list test points the server directory at it so
   * that its group files land there.
   */
  @Rule
  public TemporaryFolder ivTemp = new TemporaryFolder();

  @After
  public void reset()
  {
    // Without this, a test that switched to the German variant would leave it on for whichever
    // test runs next.
    TierSchutz.cvTierschutz = TierSchutz.TIERSCHUTZ_NONE;
  }

  @Test
  public void rulesApplyOnlyWithTheGermanVariant()
  {
    // Set here as well, because reset() runs only after a test, and nothing else sets the flag
    // before this one.
    TierSchutz.cvTierschutz = TierSchutz.TIERSCHUTZ_NONE;
    assertFalse(TierSchutz.belastungNeeded());
    assertFalse(TierSchutz.isInputPflichtigerTodesModus(5));
    assertTrue(TierSchutz.isMultiInputAllowed(-44L));
    assertNull(TierSchutz.getSpecialTaskDefLines());
    String[] orig = {"A"};
    assertArrayEquals(orig, TierSchutz.enrichLineActions(orig));
    // The same map is passed again below: it must stay empty under the first variant, so any entry
    // found later comes from the German variant alone.
    HashMap freqs = new HashMap();
    TierSchutz.fillPeriodPrefsOfSystemTasks(freqs, new HashMap());
    assertTrue(freqs.isEmpty());

    TierSchutz.cvTierschutz = TierSchutz.TIERSCHUTZ_DEUTSCH_1;
    assertTrue(TierSchutz.belastungNeeded());
    assertTrue(TierSchutz.isInputPflichtigerTodesModus(5));
    assertFalse(TierSchutz.isInputPflichtigerTodesModus(3));
    assertFalse(TierSchutz.isMultiInputAllowed(-44L));
    assertEquals(2, TierSchutz.getSpecialTaskDefLines().length);
    TierSchutz.fillPeriodPrefsOfSystemTasks(freqs, new HashMap());
    assertEquals(new Integer(35), freqs.get(new Integer(101)));
  }

  @Test
  public void stressReportCountsMiceByTheStressOfTheirLineRules()
  {
    Line line = new Line();
    line.setLong("IDO_ID", 3L);
    StressRule males = new StressRule();
    males.ivStress = Stress.STRESS_MEDIUM;
    males.setSex(1);
    line.set("LIN_STRRUL", new StressRule[] {males});
    line.setInt("LIN_DEFSTR", Stress.STRESS_LIGHT);
    line.commit(false);
    Line other = new Line();
    other.setLong("IDO_ID", 4L);
    other.commit(false);
    Vector mice = new Vector();
    mice.add(mouse(3L, 1));
    mice.add(mouse(3L, 1));
    mice.add(mouse(3L, 2));
    mice.add(mouse(4L, 2));
    mice.add(mouse(9L, 1));
    Vector lines = new Vector();
    lines.add(line);
    lines.add(other);
    // Rows follow the order of the lines vector; the column for a stress value is given by
    // getStressClass.
    int[][] counts = TierSchutzReportD2.countStress(lines, mice);
    // males match the rule (medium), the female gets the line default (light)
    assertEquals(2, counts[0][TierSchutzReportD2.getStressClass(Stress.STRESS_MEDIUM)]);
    assertEquals(1, counts[0][TierSchutzReportD2.getStressClass(Stress.STRESS_LIGHT)]);
    // a line without rules or default leaves the stress undefined
    assertEquals(1, counts[1][0]);
    assertEquals(0, TierSchutzReportD2.getStressClass(77));
  }

  private static Mouse mouse(long lineID, int sex)
  {
    Mouse m = new Mouse();
    m.setLong(Mouse.LINEID, lineID);
    m.setInt(Mouse.SEX, sex);
    // The birthday is 20 days back: 20 × 86 400 000 ms.
    m.set(Mouse.BIRTHDAY, new Date(System.currentTimeMillis() - 20L * 86400000L));
    m.commit(false);
    return m;
  }

  @Test
  public void enteredStressTakesOnlyThatMouseOffTheMissingList()
  {
    // The group paths are built from the server directory, so it is set before the group directory
    // is prepared.
    PathStore.setServerDir(ivTemp.getRoot().getAbsolutePath());
    GroupFileManager.prepareGroupDir("g");
    String path = GroupFileManager.getKilledWithoutStressInputPath("g");
    // One mouse ID per line, with 12 last.
    FileManager.saveStringToFile(path, "3412\n5\n12\n");
    Mouse m = new Mouse();
    m.setLong("IDO_ID", 12L);
    m.set("IDO_GROUP", "g");
    m.commit(false);
    Stress.removeMouseFromStressMissingListe(m);
    // "3412" ends in "12" yet stays, so only the entry equal to the mouse ID is removed.
    assertEquals("3412\n5\n", FileManager.getStringFromFile(path));
  }

  @Test
  public void resultIndexTokensAreMatchedAsWholeEntries()
  {
    assertTrue(TierSchutzReportD2.checkResultForSpec("-43", TierSchutzReportD2.WURF_ARR));
    assertTrue(TierSchutzReportD2.checkResultForSpec("-43|12", TierSchutzReportD2.WURF_ARR));
    assertTrue(TierSchutzReportD2.checkResultForSpec("5|-44", TierSchutzReportD2.ABSETZ_ARR));
    assertTrue(TierSchutzReportD2.checkResultForSpec("5|-45|7", TierSchutzReportD2.EINZELTIER_ARR));
    // "-430" does not count as "-43", and "-4" does not count as "-44": the match is on whole
    // '|'-separated tokens. A null result never matches.
    assertFalse(TierSchutzReportD2.checkResultForSpec("-430|5", TierSchutzReportD2.WURF_ARR));
    assertFalse(TierSchutzReportD2.checkResultForSpec("5|-4", TierSchutzReportD2.ABSETZ_ARR));
    assertFalse(TierSchutzReportD2.checkResultForSpec(null, TierSchutzReportD2.EMBRYO_TRANSFER_ARR));
  }

  @Test
  public void reportRequestsCarryModeKindAndAnOrderedPeriod()
  {
    int[] arr = TierschutzReport.getRequestArray(TierschutzReport.REPORT_D1, 300, 200);
    // The period is passed as 300, 200 but stored as 200, 300: the smaller value comes first,
    // after the report kind and the D1 mode.
    assertArrayEquals(new int[] {SonderReports.SONDERREPORT_TIERSCHUTZ, 1, 200, 300}, arr);
    // without the German variant no report is started
    assertFalse(TierschutzReport.handleRequest(new ObjectRequest((byte)84, arr, "g", null), arr));
    // A null request with a one-element array is also refused.
    assertFalse(TierschutzReport.handleRequest(null, new int[] {2}));
  }

  @Test
  public void intermediateReportStateIsReadPerBin()
  {
    // The name,count pairs follow the leading token; "broken" has no comma and yields no entry, so
    // the map holds two.
    java.util.TreeMap m = TierSchutzReportD1FS.getIntermediateCounts("INTERMEDIATE|TSRD1_1A,4|UNV,0|broken");
    assertEquals(new Integer(4), m.get("TSRD1_1A"));
    assertEquals(new Integer(0), m.get("UNV"));
    assertEquals(2, m.size());
  }
}
