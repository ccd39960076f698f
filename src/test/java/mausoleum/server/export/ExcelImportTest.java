/*
 * Works server-side group import against a temporary server directory. It builds jxl workbooks,
 * reads one into group xlgroup with ExcelManager, exports that group as a demo and imports it
 * again under a new name. The class setup sets a server process type, points the server path at a
 * fresh temp directory, and starts IDObject, the Mausoleum data layer and the object portal, in
 * that order. Further tests round-trip a standard-task file through its Excel vector, and check
 * that a workbook without data sheets is refused and creates no group.
 */
package mausoleum.server.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectPortal;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mausoleum.datalayer.DataLayerMausoleum;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.task.standards.StandardTask;
import mausoleum.util.PathStore;
import mausoleum.visit.Visit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A group rebuilt from a workbook (with the limits of an integer experiment), a workbook without data sheets, and a group moved as a demo.
 */
public class ExcelImportTest
{
  /**
   * Temporary server directory shared by all tests; each call to workbook writes in.xls into it
   * again.
   */
  private static File cvDir;

  @BeforeClass
  public static void setUp() throws Exception
  {
    cvDir = Files.createTempDirectory("excel").toFile();
    ProcessDefinition.setProcessType(ProcessDefinition.PROCESS_SERVER);
    PathStore.setServerDir(cvDir.getAbsolutePath());
    IDObject.init();
    DataLayer.init(new DataLayerMausoleum());
    ObjectPortal.init();
  }

  /**
   * Each value is handed to ExcelManager.handle with its row and column, starting at column 0.
   */
  private static void row(WritableSheet sheet, int row, Object[] cells)
  {
    for (int col = 0; col < cells.length; col++) ExcelManager.handle(cells[col], row, col, sheet);
  }

  /**
   * With data, it builds sheets for users, cages, mice, visits and experiments, each with a header
   * row of column names followed by data rows. Without data, it builds only a sheet named notes
   * with one label. The workbook is written and closed before the file's bytes are read back.
   */
  private static byte[] workbook(boolean withData) throws Exception
  {
    File f = new File(cvDir, "in.xls");
    WritableWorkbook wb = Workbook.createWorkbook(f);
    if (withData)
    {
      String start = "14.11.2023";
      WritableSheet users = wb.createSheet("users", 0);
      row(users, 0, new Object[] { "ID", "START", "NAME", "MODE" });
      row(users, 1, new Object[] { new Long(1), start, "anna", new Integer(42) });
      WritableSheet cages = wb.createSheet("cages", 1);
      row(cages, 0, new Object[] { "ID", "START", "PSEUDOID" });
      row(cages, 1, new Object[] { new Long(7), start, new Integer(101) });
      WritableSheet mice = wb.createSheet("mice", 2);
      row(mice, 0, new Object[] { "ID", "START", "EARTAG", "SEX", "FATHER", "MOTHER" });
      row(mice, 1, new Object[] { new Long(1), start, new Integer(11), new Integer(1) });
      // Mouse 2 names mouse 1 as father and 99 as mother; the mice sheet has no mouse 99.
      row(mice, 2, new Object[] { new Long(2), start, new Integer(12), new Integer(2), new Long(1), new Long(99) });
      WritableSheet visits = wb.createSheet("visits", 3);
      row(visits, 0, new Object[] { "MOUSE_ID", "CAGE_ID", "START_DATE" });
      row(visits, 1, new Object[] { new Long(2), new Long(7), start });
      WritableSheet exps = wb.createSheet("experiments", 4);
      row(exps, 0, new Object[] { "ID", "START", "NAME", "TYPE", "POSSIBLE_VALUES" });
      // Experiment 3 of type 2, with its possible values 10 and 40 separated by a bar.
      row(exps, 1, new Object[] { new Long(3), start, "weight", new Integer(2), "10|40" });
    }
    else
    {
      wb.createSheet("notes", 0).addCell(new Label(0, 0, "nothing"));
    }
    wb.write();
    wb.close();
    return FileManager.getBytesFromFile(f.getAbsolutePath());
  }

  @Test
  public void groupFromWorkbookAndAsDemo() throws Exception
  {
    StringBuffer err = new StringBuffer();
    // err collects the reader's messages and is shown if the import fails.
    assertTrue(err.toString(), ExcelManager.readGroupFromExcel(workbook(true), "xlgroup", err));
    // Type 1 holds the mice, keyed by their ids as Long.
    Hashtable mice = DataLayer.cvDataLayer.getAllActualObjects("xlgroup", 1);
    assertEquals(2, mice.size());
    Mouse kid = (Mouse)mice.get(new Long(2));
    assertEquals(12, kid.getInt(Mouse.EARTAG, 0));
    assertEquals(new Long(1), kid.get(Mouse.FATHER));
    assertNull("a parent outside the workbook is dropped", kid.get(Mouse.MOTHER));
    assertEquals(7, ((Visit[])kid.get(Mouse.VISITS))[0].ivCageID);
    // Mouse 1's KIDS array starts with 2, the mouse that names it as father.
    assertEquals(2, ((long[])((Mouse)mice.get(new Long(1))).get(Mouse.KIDS))[0]);
    // The single row of the cages sheet gives a single object of type 2.
    assertEquals(1, DataLayer.cvDataLayer.getAllActualObjects("xlgroup", 2).size());
    IDObject exp = (IDObject)DataLayer.cvDataLayer.getAllActualObjects("xlgroup", 12).get(new Long(3));
    assertEquals("limits of an integer experiment are Integers", new Integer(40), ((Object[])exp.get("EXP_POSV"))[1]);

    ObjectRequest export = new ObjectRequest((byte)51, null, "xlgroup", null);
    // The demo request leaves the path of the file it wrote in ivObject; the next request sends
    // that file's bytes to be imported as demogroup.
    assertTrue(DemoExporteur.createDemo(export));
    ObjectRequest imp = new ObjectRequest((byte)53, "demogroup", null, FileManager.getBytesFromFile((String)export.ivObject));
    boolean imported = DemoExporteur.importFromDemo(imp);
    // On failure, ivObject holds the message that the assertion shows.
    assertTrue((String)imp.ivObject, imported);
    mice = DataLayer.cvDataLayer.getAllActualObjects("demogroup", 1);
    assertEquals(2, mice.size());
    assertEquals("demogroup", ((Mouse)mice.get(new Long(2))).getGroup());
    // One object of type 6 comes over with the demo, matching the single row of the users sheet.
    assertEquals(1, DataLayer.cvDataLayer.getAllActualObjects("demogroup", 6).size());

    ObjectRequest again = new ObjectRequest((byte)53, "demogroup", null, FileManager.getBytesFromFile((String)export.ivObject));
    assertFalse("a group name that is taken is refused", DemoExporteur.importFromDemo(again));
  }

  @Test
  public void standardTasksComeBackAsTheyWereExported()
  {
    // A task line in its stored form: the name is Base64-encoded after a B64@ prefix and the line
    // ends in a newline. After the round trip the file must hold exactly this text.
    String line = "1001|B64@" + Base64Manager.encodeBase64("weigh") + "|ANY@@|TASK_AC_NONE|1||250,0,0||10|60|\n";
    String path = GroupFileManager.getStandardTaskPath("tasks");
    FileManager.prepareDirsForFile(path);
    FileManager.saveStringToFile(path, line);
    // The task file is read into the Excel vector and written back from it; the assertion expects
    // the same text as before.
    StandardTask.readExcelVector(StandardTask.getExcelVector("tasks"), "tasks");
    assertEquals(line, FileManager.getStringFromFile(path));
  }

  @Test
  public void workbookWithoutDataSheetIsRefused() throws Exception
  {
    StringBuffer err = new StringBuffer();
    // The workbook holds only the notes sheet, so reading fails with the message checked below and
    // no group named nogroup appears.
    assertFalse(ExcelManager.readGroupFromExcel(workbook(false), "nogroup", err));
    assertTrue(err.toString().startsWith("No valid input sheet found"));
    assertFalse(DataLayer.cvDataLayer.getAllGroupNamesSet(false).contains("nogroup"));
  }
}
