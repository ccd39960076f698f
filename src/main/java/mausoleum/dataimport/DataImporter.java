package mausoleum.dataimport;

import de.mellerel.netobjects.objectstore.IDObject;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import jxl.Sheet;
import jxl.Workbook;

import mausoleum.line.Line;

/**
 * Reads loci, lines and cages from the sheets of an Excel workbook. Every row becomes a map of
 * attribute keys with a provisional IDO_ID; rows refer to each other by FOREIGN_ID. All problems
 * are collected in ivBruddel; only a workbook without any gives ivSuccess and the objects in
 * ivObjectMapsByType (type -> provisional ID -> object), ready for the LEGACY_IMPORT command.
 */
public class DataImporter
{
  /**
   * Loci come before lines, since the lines refer to the loci.
   */
  private static final DISheetImporter[] IMPORTERS = { new DISLocus(), new DISLine(), new DISCage() };

  public boolean ivSuccess = false;
  public StringBuffer ivBruddel = new StringBuffer();
  public HashMap ivObjectMapsByType = new HashMap();

  /** type -> foreign id -> row map */
  private HashMap ivRowsByType = new HashMap();

  public DataImporter(File file, Line breederLine)
  {
    try
    {
      Workbook wb = Workbook.getWorkbook(file);
      Sheet[] sheets = wb.getSheets();
      // Importers drive the outer loop, so sheets are read in IMPORTERS order whatever their order
      // in the workbook.
      for (int i = 0; i < IMPORTERS.length; i++)
      {
        for (int s = 0; s < sheets.length; s++)
        {
          // Sheet names are lower-cased and trimmed, so getSheetNames entries must be lower case.
          String name = sheets[s].getName().toLowerCase().trim();
          String[] names = IMPORTERS[i].getSheetNames();
          for (int n = 0; n < names.length; n++)
          {
            if (name.equals(names[n])) readSheet(sheets[s], IMPORTERS[i]);
          }
        }
      }
      // Checks run only after every sheet is read, so cross-sheet references can be resolved
      // through getObject.
      for (int i = 0; i < IMPORTERS.length; i++)
      {
        if (!IMPORTERS[i].check(this)) ivBruddel.append("Check of ").append(IMPORTERS[i].getSheetNames()[0]).append(" failed\r\n");
      }
      wb.close();
    }
    catch (Exception ex)
    {
      ivBruddel.append("File <").append(file.getName()).append("> can't be read: ").append(ex.getMessage()).append("\r\n");
    }
    // All or nothing: any single message keeps every object from being created.
    if ((ivBruddel.length() == 0) && !ivRowsByType.isEmpty())
    {
      makeObjects();
      ivSuccess = true;
    }
    else if (ivBruddel.length() == 0) ivBruddel.append("No data found\r\n");
  }

  private void readSheet(Sheet sheet, DISheetImporter importer)
  {
    HashMap colDefs = DIHelper.firstRowDefs(sheet, importer.getPossibles(), importer.getMusts(), ivBruddel);
    // A sheet missing a must column is skipped entirely.
    if (!colDefs.keySet().containsAll(importer.getMusts())) return;
    HashMap rows = (HashMap)ivRowsByType.get(importer.getObjectType());
    if (rows == null)
    {
      rows = new HashMap();
      ivRowsByType.put(importer.getObjectType(), rows);
    }
    // Row 0 is the header row with the column names.
    for (int row = 1; row < sheet.getRows(); row++)
    {
      HashMap hm = DIHelper.collectOneRow(sheet, row, colDefs, importer.getMusts(), ivBruddel);
      if (hm.isEmpty()) continue;
      DIHelper.polishHashMap(hm, importer.getPolishDict());
      if (!importer.ownPolish(hm, this, sheet, row)) continue;
      String foreignID = (String)hm.get("IDO_FKEY");
      // The first row with a FOREIGN_ID wins. Later duplicates are reported and get no ID.
      if (rows.containsKey(foreignID))
      {
        // row + 1 gives the 1-based row number the spreadsheet shows.
        ivBruddel.append("Sheet <").append(sheet.getName()).append("> row:").append(row + 1).append(" FOREIGN_ID <").append(foreignID).append("> is defined twice\r\n");
        continue;
      }
      // IDs run 1, 2, 3… per type in read order, so a locus and a line may both have ID 1.
      hm.put("IDO_ID", new Long(rows.size() + 1));
      rows.put(foreignID, hm);
    }
  }

  /**
   * The row map of the object of the type with this FOREIGN_ID, or null.
   */
  public HashMap getObject(Integer type, String foreignID)
  {
    HashMap rows = (HashMap)ivRowsByType.get(type);
    return rows == null ? null : (HashMap)rows.get(foreignID);
  }

  private void makeObjects()
  {
    Iterator types = ivRowsByType.keySet().iterator();
    while (types.hasNext())
    {
      Integer type = (Integer)types.next();
      Hashtable objects = new Hashtable();
      Iterator rows = ((HashMap)ivRowsByType.get(type)).values().iterator();
      while (rows.hasNext())
      {
        HashMap hm = (HashMap)rows.next();
        IDObject ido = IDObject.giveNewObjectOfType(type.intValue());
        Iterator keys = hm.keySet().iterator();
        while (keys.hasNext())
        {
          String key = (String)keys.next();
          // Every key is copied, including the provisional IDO_ID and IDO_FKEY.
          ido.set(key, hm.get(key));
        }
        ido.commit(true);
        // Keyed by the provisional IDO_ID (a Long), not by FOREIGN_ID.
        objects.put(hm.get("IDO_ID"), ido);
      }
      ivObjectMapsByType.put(type, objects);
    }
  }
}
