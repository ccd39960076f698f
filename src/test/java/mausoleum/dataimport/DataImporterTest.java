/*
 * Runs DataImporter over a two-sheet Excel file written with jxl to a temp file. A successful run
 * fills ivObjectMapsByType, which is keyed by type number and holds maps from IDs to objects. A
 * failing run sets ivSuccess false, puts the error text in ivBruddel and keeps no objects.
 */
package mausoleum.dataimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.objectstore.IDObject;

import java.io.File;
import java.util.Hashtable;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mausoleum.line.Line;
import mausoleum.locus.LocusAndAlleles;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loci and lines read from a workbook, and a workbook with a bad row refused with its error.
 */
public class DataImporterTest
{
  @BeforeClass
  public static void setUp()
  {
    // Runs once before any importer is built.
    IDObject.init();
  }

  /**
   * Row 0 of each sheet is the header and row 1 the data. The locus has alleles wt|tg and the
   * given wildtype; the line refers to locus L1 with alleles tg;wt. write must come before close.
   */
  private static File workbook(String wildtype) throws Exception
  {
    File f = File.createTempFile("import", ".xls");
    WritableWorkbook wb = Workbook.createWorkbook(f);
    WritableSheet loci = wb.createSheet("Loci", 0);
    String[][] locusRows = { { "FOREIGN_ID", "NAME", "ALLELES", "WT" }, { "L1", "Cre", "wt|tg", wildtype } };
    String[][] lineRows = { { "FOREIGN_ID", "NAME", "LOCI" }, { "X1", "CreLine", "L1;tg;wt" } };
    WritableSheet lines = wb.createSheet("lines", 1);
    for (int r = 0; r < 2; r++)
    {
      for (int c = 0; c < locusRows[r].length; c++) loci.addCell(new Label(c, r, locusRows[r][c]));
      for (int c = 0; c < lineRows[r].length; c++) lines.addCell(new Label(c, r, lineRows[r][c]));
    }
    wb.write();
    wb.close();
    return f;
  }

  @Test
  public void lociAndLinesAreRead() throws Exception
  {
    DataImporter di = new DataImporter(workbook("wt"), null);
    assertTrue(di.ivBruddel.toString(), di.ivSuccess);
    // Type 14 holds the one locus. The line under type 7 has ID 1, and its locus entry points to
    // locus ID 1.
    assertEquals(1, ((Hashtable)di.ivObjectMapsByType.get(new Integer(14))).size());
    Line line = (Line)((Hashtable)di.ivObjectMapsByType.get(new Integer(7))).get(new Long(1));
    assertEquals("CreLine", line.get("LIN_NAME"));
    LocusAndAlleles[] lal = (LocusAndAlleles[])line.get("LIN_LOCIALLELES");
    assertEquals(1L, lal[0].ivLocusID);
  }

  @Test
  public void badRowIsRefusedWithItsError() throws Exception
  {
    // "ko" is not among wt|tg, so the import fails. The data row has index 1 in the sheet and is
    // reported as row:2, and no object map is kept.
    DataImporter di = new DataImporter(workbook("ko"), null);
    assertFalse(di.ivSuccess);
    assertTrue(di.ivBruddel.toString(), di.ivBruddel.indexOf("row:2 wildtype <ko> is not contained") != -1);
    assertTrue(di.ivObjectMapsByType.isEmpty());
  }
}
