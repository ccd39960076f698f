/*
 * Imports a spreadsheet workbook into the data layer as a new group, and converts single values to
 * and from cell text. The import saves the upload to a temporary file and indexes its sheets by
 * lowercased, trimmed name. It then reads the auxiliary sheets into shared maps, and builds one
 * object per row from each primary sheet whose name starts with a known prefix, using row 0 as
 * headers. After that it makes parent and kid links among the imported mice and cage slots in the
 * imported racks consistent, and passes the standard task and list definition sheets on as string
 * matrices. handle turns a value into a text cell, and getObject parses such text back into a
 * value of a requested class.
 */
package mausoleum.server.export;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Color;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;

import mausoleum.datalayer.DataLayerMausoleum;
import mausoleum.definitionlists.ListDefinition;
import mausoleum.gui.MusterColor;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.Zeile;
import mausoleum.mouse.Mouse;
import mausoleum.rack.Rack;
import mausoleum.rack.RackPos;
import mausoleum.result.GPSCoordinates;
import mausoleum.result.ResultObjectImage;
import mausoleum.task.standards.StandardTask;
import mausoleum.util.PathStore;

/**
 * Allow writing the data layer to an Excel Sheet and back
 */

public class ExcelManager
{
  
  /**
   * Column titles for the fields every object carries; cvDict below maps each one to the attribute
   * key it fills.
   */
  public static final String HEADER_ID                = "ID";
  public static final String HEADER_START             = "START";
  public static final String HEADER_END               = "END";
  public static final String HEADER_UNIQUELONG        = "UNIQUE";
  public static final String HEADER_VISIBLE           = "VISIBLE";
  public static final String HEADER_FOREIGN_KEY       = "FOREIGN_KEY";
  public static final String HEADER_SESSION_IDS       = "SESSION_IDS";
  
  public final static String[] HEADERS1 = new String[]{HEADER_ID,HEADER_START,HEADER_END};
  public final static String[] HEADERS2 = new String[]{HEADER_UNIQUELONG,HEADER_VISIBLE,HEADER_FOREIGN_KEY,HEADER_SESSION_IDS};
  
  /**
   * readGroupFromExcel requires at least one sheet whose lowercased, trimmed name equals one of
   * these exactly. checkSheets later matches sheet names only by prefix.
   */
  private final static String[] PRIMARY_TABLES = new String[]
  {
    "users",
    "loci",
    "lines",
    "strains",
    "rooms",
    "racks",
    "cages",
    "mice",
    "mail",
    "experiments",
    "mouse_results",
    "licenses",
    "object_groups",
    "sessions"
  };
  
  public final static String HT_VISITS_BY_CAGE = "HT_VISITS_BY_CAGE";
  public final static String HT_VISITS_BY_MOUSE = "HT_VISITS_BY_MOUSE";
  public final static String HT_LINE_ALLELES = "HT_LINE_ALLELES";
  public final static String HT_MOUSE_STRAINS = "HT_MOUSE_STRAINS";
  public final static String HT_MOUSE_TASKS = "HT_MOUSE_TASKS";
  public final static String HT_CAGE_TASKS = "HT_CAGE_TASKS";
  public final static String HT_MOUSE_GENOTYPES = "HT_MOUSE_GENOTYPES";
  public final static String HT_SESSION_COMMANDS = "HT_SESSION_COMMANDS";
  public final static String HT_MOUSE_RESULTS = "HT_MOUSE_RESULTS";
  
  
  /**
   * Maps each common header title to the attribute key set on the object; it is filled once when
   * the class loads.
   */
  public static HashMap cvDict = null;
  static
  {
    cvDict = new HashMap(10);
    cvDict.put(HEADER_ID,"IDO_ID");
    cvDict.put(HEADER_START,"IDO_START_DATE");
    cvDict.put(HEADER_END,"IDO_END_DATE");
    cvDict.put(HEADER_UNIQUELONG,"IDO_UNIQUELONG");
    cvDict.put(HEADER_VISIBLE,"IDO_VISIBLE");
    cvDict.put(HEADER_FOREIGN_KEY,"IDO_FKEY");
    cvDict.put(HEADER_SESSION_IDS,"SESSION_IDS");
  }
  
  /**
   * Command-line check that prints every sheet name of the given workbook, lowercased and trimmed
   * the same way the import looks sheets up. A failure while reading ends it without output.
   */
  public static void main(String args[])
  {
    // Exactly one argument, the workbook path, is required; otherwise usage is printed and the
    // process exits with status 1.
    if (args.length != 1)
    {
      System.out.println("Usage ExcelManager [FILE]");
      System.exit(1);
    }
    try
    {
      Workbook wb = Workbook.getWorkbook(new File(args[0]));
      if (wb != null)
      {
        Sheet[] sheets = wb.getSheets();
        for (int i = 0; i < sheets.length; i++)
        {
          String sname = sheets[i].getName().toLowerCase().trim();
          System.out.println(sname);
        }
      }
    }
    catch (Exception ex)
    {
    
    }
  }
  
  /**
   * The upload is written to a file of its own in the server directory, so imports running at the
   * same time do not share it. The file is deleted only on the success path; after an exception it
   * stays behind. At least one sheet must be named after a primary table, and the group must be
   * created, before anything is imported.
   */
  public static boolean readGroupFromExcel(byte[] data, String groupname, StringBuffer errorBuffer)
  {
    try
    {
      // The bytes are written to disk because the workbook is opened from a File below.
      String path = File.createTempFile("test",".xls",new File(PathStore.getServerDir())).getPath();
      FileManager.saveBytesToFile(path,data);
      HashMap sheetsByLabel = new HashMap(20);
      Vector sheetNames = new Vector();
      Workbook wb = Workbook.getWorkbook(new File(path));
      if (wb != null)
      {
        Sheet[] sheets = wb.getSheets();
        for (int i = 0; i < sheets.length; i++)
        {
          // Normalizing names makes the sheet lookups below ignore case and surrounding spaces.
          // sheetNames keeps workbook order, which decides the order in which sheets with the same
          // prefix are read. Two sheets that normalize alike both stay in sheetNames, but
          // sheetsByLabel keeps only the later one.
          String sname = sheets[i].getName().toLowerCase().trim();
          sheetsByLabel.put(sname,sheets[i]);
          sheetNames.add(sname);
        }
        // Stops at the first primary table name found exactly. A sheet named 'mice2' alone would
        // pass checkSheets' prefix test but not this check.
        boolean gef = false;
        int i = 0;
        while ( (gef == false) && (i < PRIMARY_TABLES.length))
        {
          if (sheetsByLabel.get(PRIMARY_TABLES[i].toLowerCase().trim()) != null)
          {
            gef = true;
          }
          i++;
        }
        if (gef == false)
        {
          errorBuffer.append("No valid input sheet found. Please try saving as Excel 2000 or on a windows system");
          return false;
        }
        // Group creation and saving use addGroup and saveIDObject of DataLayerMausoleum, so any
        // other layer is refused before anything is written.
        if (DataLayer.cvDataLayer instanceof DataLayerMausoleum == false)
        {
          errorBuffer.append("Unsupported Data layer!");
          return false;
        }
        DataLayerMausoleum dlfs = (DataLayerMausoleum)DataLayer.cvDataLayer;
        // If the group can't be created, the import stops before any object is saved.
        if (dlfs.addGroup(groupname,null) == false)
        {
          errorBuffer.append("Group could not be created");
          return false;
        }
        // Auxiliary sheets are read first, so their maps in sonderObjects are complete when the
        // afterburners of the primary sheets use them. Each call first puts an empty map for every
        // key its reader serves, so those keys exist even when no matching sheet is present.
        HashMap sonderObjects = new HashMap();
        checkExtraSheets("visits", VisitSheet.cvCols, sonderObjects,VisitSheet.SERVED_EXTRA_HASHMAPS,new VisitSheet(), sheetNames, sheetsByLabel);
        checkExtraSheets("line_alleles", LineAllelesSheet.cvCols,sonderObjects,LineAllelesSheet.SERVED_EXTRA_HASHMAPS,new LineAllelesSheet(), sheetNames, sheetsByLabel);
        checkExtraSheets("mouse_genotypes", MouseGenotypeSheet.cvCols,sonderObjects,MouseGenotypeSheet.SERVED_EXTRA_HASHMAPS,new MouseGenotypeSheet(), sheetNames, sheetsByLabel);        
        checkExtraSheets("mouse_strains", MouseStrainSheet.cvCols,sonderObjects,MouseStrainSheet.SERVED_EXTRA_HASHMAPS,new MouseStrainSheet(), sheetNames, sheetsByLabel);
        checkExtraSheets("mouse_results", ResultSheet.cvCols, sonderObjects,ResultSheet.SERVED_EXTRA_HASHMAPS,new ResultSheet(), sheetNames, sheetsByLabel);
        checkExtraSheets("tasks", TasksSheet.cvCols, sonderObjects,TasksSheet.SERVED_EXTRA_HASHMAPS,new TasksSheet(), sheetNames, sheetsByLabel);
        checkExtraSheets("session_commands", SessionCommandSheet.cvCols, sonderObjects,SessionCommandSheet.SERVED_EXTRA_HASHMAPS,new SessionCommandSheet(), sheetNames, sheetsByLabel);
        // Only mice, cages and racks are collected by IDO_ID, because the link repairs after the
        // primary sheets need to look them up; the numbers are only initial capacities.
        HashMap mice = new HashMap(3000);
        HashMap cages = new HashMap(3000);
        HashMap racks = new HashMap(50);
        // Primary sheets are read in this order. The third argument is the object type passed to
        // IDObject.giveNewObjectOfType, and an afterburner is given only for some sheets to alter
        // each row's object before it is saved.
        checkSheets("users",UserSheet.cvCols,6,UserSheet.cvDict,sheetNames, sheetsByLabel, null, sonderObjects, dlfs, groupname, null);
        checkSheets("loci",LocusSheet.cvCols,14,LocusSheet.cvDict,sheetNames, sheetsByLabel, null, sonderObjects, dlfs, groupname, null);
        checkSheets("lines",LineSheet.cvCols,7,LineSheet.cvDict,sheetNames, sheetsByLabel, new LineSheet(), sonderObjects, dlfs, groupname, null);
        checkSheets("strains",StrainSheet.cvCols,8,StrainSheet.cvDict,sheetNames, sheetsByLabel, null, sonderObjects, dlfs, groupname, null);
        checkSheets("rooms",RoomSheet.cvCols,10,RoomSheet.cvDict,sheetNames, sheetsByLabel, null, sonderObjects, dlfs, groupname, null);
        checkSheets("racks",RackSheet.cvCols,3,RackSheet.cvDict,sheetNames, sheetsByLabel, null, sonderObjects, dlfs, groupname, racks);
        checkSheets("cages",CageSheet.cvCols,2,CageSheet.cvDict,sheetNames, sheetsByLabel, new CageSheet(), sonderObjects, dlfs, groupname, cages);
        checkSheets("mice",MouseSheet.cvCols,1,MouseSheet.cvDict,sheetNames, sheetsByLabel, new MouseSheet(), sonderObjects, dlfs, groupname, mice);
        checkSheets("mail",MailSheet.cvCols,11,MailSheet.cvDict,sheetNames, sheetsByLabel, null, sonderObjects, dlfs, groupname, null);
        checkSheets("experiments",ExperimentSheet.cvCols,12,ExperimentSheet.cvDict,sheetNames, sheetsByLabel, new ExperimentSheet(), sonderObjects, dlfs, groupname, null);
        checkSheets("licenses",LicenseSheet.cvCols,16,LicenseSheet.cvDict,sheetNames, sheetsByLabel, new LicenseSheet(), sonderObjects, dlfs, groupname, null);
        checkSheets("object_groups",IDObjectGroupSheet.cvCols,19,IDObjectGroupSheet.cvDict,sheetNames, sheetsByLabel, null, sonderObjects, dlfs, groupname, null);
        checkSheets("sessions",SessionSheet.cvCols,5,SessionSheet.cvDict,sheetNames, sheetsByLabel, new SessionSheet(), sonderObjects, dlfs, groupname, null);
        // Runs once all mice are in the map, since a mouse may name a parent whose row comes later
        // or on another sheet.
        checkMice(mice,dlfs);
        // Runs after the cage sheets, so cage ids in rack slots can be checked against the
        // imported cages.
        checkRacks(racks,cages,dlfs);
        // These sheets are not turned into objects here. Their raw cell text goes to the owning
        // classes, and only the first sheet whose name starts with the prefix is used.
        Vector standardTasks = checkStringMatrixSheet("standard_tasks",sheetNames, sheetsByLabel);
        if (standardTasks != null) StandardTask.readExcelVector(standardTasks,groupname);
        Vector defilists = checkStringMatrixSheet("list_definitions",sheetNames, sheetsByLabel);
        if (defilists != null) ListDefinition.readExcelVector(defilists,groupname);
      }
      // Also reached when getWorkbook returns null; nothing is imported then, but true is
      // returned.
      FileManager.deleteFile(path);
      return true;
    }
    catch (Throwable th)
    {
      // Any Throwable ends the import with false and writes nothing to errorBuffer. Objects and
      // the group saved before the failure are not undone here.
      Log.error("Problem bei Excel-Import",th,ExcelManager.class);
    }
    return false;
    
  }
  
  
  
  
  
  /**
   * Appends every element of arr to v in order; a null on either side makes it a no-op.
   */
  protected static void add(String[] arr, Vector v)
  {
    if ( (arr == null) || (v == null)) return;
    for (int i = 0; i < arr.length; i++) v.add(arr[i]);
  }
  
  /**
   * Copies every entry of source into target, replacing values under keys already present. Keys
   * must be Strings, or the cast throws ClassCastException.
   */
  protected static void add(HashMap source, HashMap target)
  {
    if ( (source == null) || (target == null)) return;
    Iterator iter = source.keySet().iterator();
    while (iter.hasNext())
    {
      String key = (String)iter.next();
      target.put(key,source.get(key));
    }
  }
  
  
  
  /**
   * Repairs parent links among the imported mice. A father or mother id missing from the map is
   * cleared and the mouse saved again; a present parent gets this mouse added to its MOS_KID list.
   * Example: mouse 7 with MOS_FATHER 3 and MOS_MOTHER 99, where only 3 was imported, ends with
   * MOS_MOTHER null, and 3's kids include 7.
   */
  private static void checkMice(HashMap mice,DataLayerMausoleum dlfs)
  {
    Iterator iter = mice.keySet().iterator();
    while (iter.hasNext())
    {
      Long id = (Long)iter.next();
      Mouse mouse = (Mouse)mice.get(id);
      Long fatherID = (Long)mouse.get("MOS_FATHER");
      if (fatherID != null)
      {
        Mouse father = (Mouse)mice.get(fatherID);
        if (father == null)
        {
          mouse.set("MOS_FATHER",null);
          // commit precedes saveIDObject here, the same order used after every change in this
          // class.
          mouse.commit(true);
          dlfs.saveIDObject(mouse);
        }
        else
        {
          checkPresenceOfKid(father,id,dlfs);
        }
      }
      Long motherID = (Long)mouse.get("MOS_MOTHER");
      if (motherID != null)
      {
        Mouse mother = (Mouse)mice.get(motherID);
        if (mother == null)
        {
          mouse.set("MOS_MOTHER",null);
          mouse.commit(true);
          dlfs.saveIDObject(mouse);
        }
        else
        {
          checkPresenceOfKid(mother,id,dlfs);
        }
      }
    }
  }
  
  /**
   * Makes sure kidID is in the parent's MOS_KID array, and saves the parent only when it changes
   * the array. An existing array is copied into one a slot longer with the kid at the end, e.g.
   * [4,5] plus 7 gives [4,5,7]; a missing array becomes [kidID]. A kid already listed is left
   * alone, so a repeated check adds no duplicates.
   */
  private static void checkPresenceOfKid(Mouse parent,long kidID, DataLayerMausoleum dlfs)
  {
    long[] kidIDs = (long[])parent.get("MOS_KID");
    if (kidIDs != null)
    {
      boolean da = false;
      for (int i = 0; i < kidIDs.length; i++) if (kidIDs[i] == kidID) da = true;
      if (da == false)
      {
        long[] nkidids = new long[kidIDs.length + 1];
        for (int k = 0; k < kidIDs.length;k++) nkidids[k] = kidIDs[k];
        nkidids[nkidids.length-1] = kidID;
        parent.set("MOS_KID",nkidids);
        parent.commit(true);
        dlfs.saveIDObject(parent);
      }
      return;
    }
    kidIDs = new long[1];
    kidIDs[0] = kidID;
    parent.set("MOS_KID",kidIDs);
    parent.commit(true);
    dlfs.saveIDObject(parent);
  }
  
  /**
   * Fits each imported rack's RCK_CAGES array to the rack's array size and empties slots that name
   * cages not imported. A rack of size 0 loses any cage array. A rack is committed and saved only
   * when something changed.
   */
  private static void checkRacks(HashMap racks,HashMap cages, DataLayerMausoleum dlfs)
  {
    long[] arr;
    Iterator iter = racks.keySet().iterator();
    while (iter.hasNext())
    {
      Long id = (Long)iter.next();
      Rack rack = (Rack)racks.get(id);
      boolean didSth = false;
      int arraySize = rack.getArraySize();
      arr = (long[])rack.get("RCK_CAGES");
      if (arraySize != 0)
      {
        // Example: a size of 6 with a stored array of 4 entries gives six zeros; the old entries
        // are dropped, not padded.
        if ( (arr != null) && (arr.length != arraySize)) arr = null;
        if (arr == null)
        {
          arr = new long[arraySize];
          rack.set("RCK_CAGES",arr);
          didSth = true;
        }
        for (int i = 0; i < arr.length;i++)
        {
          // 0 marks an empty slot. A nonzero id missing from the cages map is set to 0 in the
          // array in place, and didSth makes sure the rack is committed.
          if ( (arr[i] != 0) && (cages.get(new Long(arr[i])) == null))
          {
            arr[i] = 0;
            didSth = true;
          }
        }
      }
      else
      {
        if (arr != null)
        {
          rack.set("RCK_CAGES",null);
          didSth = true;
        }
      }
      if (didSth)
      {
        rack.commit(true);
        dlfs.saveIDObject(rack);
      }
    }
  }

  
  /**
   * Returns the cell text of the first sheet, in workbook order, whose name starts with the
   * prefix, as a Vector of rows including row 0; returns null when no sheet matches. Each row is a
   * Vector of Strings: null contents become "", while a null cell adds nothing to the row.
   */
  private static Vector checkStringMatrixSheet(String sheetNamePrefix,Vector sheetNames,HashMap sheetsByLabel)
  {
    Iterator iter = sheetNames.iterator();
    while (iter.hasNext())
    {
      String name = (String)iter.next();
      if (!name.toLowerCase().trim().startsWith(sheetNamePrefix.toLowerCase().trim())) continue;
      Sheet sheet = (Sheet)sheetsByLabel.get(name);
      Vector lines = new Vector();
      for (int row = 0; row < sheet.getRows();row++)
      {
        Vector line = new Vector();
        lines.add(line);
        for (int col = 0; col < sheet.getColumns();col++)
        {
          Cell cell = sheet.getCell(col,row);
          if (cell != null)
          {
            String cont = cell.getContents();
            if (cont != null)
            {
              line.add(cont);
            }
            else line.add("");
          }
        }
      }
      return lines;
    }
    return null;
  }
  
  
  
  /**
   * Reads every sheet whose name starts with the prefix, so 'mice' and 'mice 2' are both read, and
   * makes one object per row from row 1 on. Row 0 holds the headers, matched against potHeaders.
   * createIDObject saves each object itself; if neuObjektSammler is given, the created objects are
   * also stored under their IDO_ID for the checks run after all sheets.
   */
  protected static void checkSheets(String sheetNamePrefix,Vector potHeaders,int typ,HashMap headerDict,Vector sheetNames,HashMap sheetsByLabel, ExcelReadAfterBurner afterBurner,HashMap sonderObjects,DataLayerMausoleum dlfs,String groupname, HashMap neuObjektSammler)
  {
    Iterator iter = sheetNames.iterator();
    while (iter.hasNext())
    {
      String name = (String)iter.next();
      if (!name.toLowerCase().trim().startsWith(sheetNamePrefix.toLowerCase().trim())) continue;
      Sheet sheet = (Sheet)sheetsByLabel.get(name);
      Vector headers = getColumnTitels(sheet,potHeaders);
      if (headers == null) continue;
      for (int row = 1; row < sheet.getRows();row++)
      {
        IDObject ido = createIDObject(sheet,row,typ,headers,headerDict,afterBurner,sonderObjects,groupname,dlfs);
        if ( (ido != null) && (neuObjektSammler != null))
        {
          Object key = ido.get("IDO_ID");
          // An object without IDO_ID is still saved but not collected, so the link checks don't
          // see it.
          if (key != null)
          {
            neuObjektSammler.put(key,ido);
          }
        }
      }
    }
  }
  
  
  /**
   * Registers an empty map under each key the reader serves, then hands each row from row 1 on of
   * every sheet whose name starts with the prefix to readSonderLine, which fills sonderObjects. A
   * later call putting the same key replaces the map already filled.
   */
  protected static void checkExtraSheets(String sheetNamePrefix,Vector potHeaders,HashMap sonderObjects,String[] servedSonderObjects, SonderObjectReader reader, Vector sheetNames,HashMap sheetsByLabel)
  {
    for (int i = 0; i < servedSonderObjects.length;i++) sonderObjects.put(servedSonderObjects[i],new HashMap());
    Iterator iter = sheetNames.iterator();
    while (iter.hasNext())
    {
      String name = (String)iter.next();
      if (!name.toLowerCase().trim().startsWith(sheetNamePrefix.toLowerCase().trim())) continue;
      Sheet sheet = (Sheet)sheetsByLabel.get(name);
      Vector headers = getColumnTitels(sheet,potHeaders);
      if (headers == null) continue;
      for (int row = 1; row < sheet.getRows();row++) reader.readSonderLine(sheet,row,headers, sonderObjects);
    }
  }
  
  
  /**
   * Returns one entry per column of row 0: the matching potHeaders entry in its own spelling when
   * the cell text equals it ignoring case, otherwise an empty string, which createIDObject skips.
   * Example: cells 'id', 'Color', 'name', with 'ID' and 'NAME' among potHeaders, give ['ID', '',
   * 'NAME']. If several entries match, the last one wins.
   */
  protected static Vector getColumnTitels(Sheet sheet, Vector potHeaders)
  {
    Vector res = new Vector();
    for (int col = 0; col < sheet.getColumns(); col++)
    {
      String rein = "";
      Cell cell = sheet.getCell(col,0);
      if (cell != null)
      {
        String cont = cell.getContents();
        for (int i = 0; i < potHeaders.size(); i++)
        {
          if (cont.equalsIgnoreCase((String)potHeaders.elementAt(i))) rein = (String)potHeaders.elementAt(i);
        }
      }
      res.add(rein);
    }
    return res;
  }
  
  
  /**
   * Builds one object of type typ from a sheet row. Each column's text is parsed to the class the
   * object gives for the mapped attribute key and set under that key. SESSION_IDS is handled
   * apart, as '|'-separated session ids added one by one. Only when at least one regular column
   * yields a value is the object given the group, passed to the afterburner, committed and saved;
   * otherwise null is returned and the row is ignored.
   */
  protected static IDObject createIDObject(Sheet sheet, int row, int typ,Vector colNames, HashMap headerDict,ExcelReadAfterBurner afterBurner,HashMap sonderObjects,String groupname, DataLayerMausoleum dlfs)
  {
    IDObject ido = IDObject.giveNewObjectOfType(typ);
    boolean warWas = false;
    for (int col = 0; col < colNames.size();col++)
    {
      String header = (String)colNames.elementAt(col);
      if ( (header == null) || (header.length() == 0)) continue;
      if (header.equals(HEADER_SESSION_IDS))
      {
        if (ido instanceof Session) continue; // macht keinen Sinn
        Cell cell = sheet.getCell(col,row);
        if (cell == null) continue;
        String cont = cell.getContents();
        if (cont == null) continue;
        Vector v = StringHelper.splitStringByAny(cont,"|");
        Iterator iter = v.iterator();
        while (iter.hasNext())
        {
          String s = (String)iter.next();
          try
          {
            // new Long throws on non-numeric text, and the empty catch skips that part, so
            // '12|x|15' adds sessions 12 and 15.
            ido.addSession(new Long(s));
          }
          catch (Exception ex)
          {
          
          }
        }
        continue;
      }
      // getClass gives null for a header missing from headerDict, and the column is then skipped.
      Class cl = getClass(header,ido,headerDict);
      if (cl == null) continue;
      Cell cell = sheet.getCell(col,row);
      if (cell == null) continue;
      String cont = cell.getContents();
      if (cont == null) continue;
      Object val = getObject(cont,cl);
      if (val != null)
      {
        ido.set((String)headerDict.get(header),val);
        warWas = true;
      }
    }
    if (warWas)
    {
      ido.set("IDO_GROUP",groupname);
      Boolean b = (Boolean)ido.get("IDO_VISIBLE");
      // A true IDO_VISIBLE is stored as null, while false stays set.
      if ( (b != null) && (b.booleanValue())) ido.set("IDO_VISIBLE",null);
      // The afterburner runs before commit, so what it sets is saved with the parsed values.
      if (afterBurner != null) afterBurner.alterObject(ido,sheet,row,colNames, sonderObjects);
      ido.commit(true);
      dlfs.saveIDObject(ido);
      return ido;
    }
    return null;
  }
  
  
  
  /**
   * Maps the header to its attribute key and asks the object for that attribute's class; an empty
   * or unknown header gives null.
   */
  protected static Class getClass(String header, IDObject ido, HashMap headerDict)
  {
    if ( (header == null) || (header.length() == 0)) return null;
    String key = (String)headerDict.get(header);
    if (key != null) return ido.getClass(key);
    return null;
  }
  
  
  
  
  
  
  
  /**
   * Writes o as a text Label at (col,row), in the text form getObject reads back for the same
   * class: yes/no for Booleans, '|' between color parts and String or Object array elements, ','
   * between int and long elements. null writes nothing; an unknown class is only logged, and an
   * exception from addCell is logged, not thrown.
   */
  protected static void handle(Object o,int row, int col, WritableSheet sheet)
  {
    if (o == null) return;
    try
    {
      if (o instanceof String) sheet.addCell(new Label(col,row,(String)o));
      else if (o instanceof Character)
      {
        Character character = (Character)o;
        char c = character.charValue();
        // (char)1 is written as '1' and (char)0 leaves the cell empty; getObject turns '1' back
        // into (char)1 and an empty cell into null.
        if (c == (char)1)
        {
          sheet.addCell(new Label(col,row,"1"));
        }
        else if (c == (char)0)
        {
        
        }
        else
        {
          sheet.addCell(new Label(col,row,Character.toString(c)));
        }
      }
      else if (o instanceof Integer) sheet.addCell(new Label(col,row,o.toString()));
      else if (o instanceof Double) sheet.addCell(new Label(col,row,o.toString()));
      else if (o instanceof Long)
      {
        sheet.addCell(new Label(col,row,o.toString()));
      }
      else if (o instanceof Date)
      {
        Date d = (Date)o;
        // Dates are written with DatumFormat and read back by getObject with
        // MyDate.getDateFromExcelDateString.
        sheet.addCell(new Label(col,row,DatumFormat.getDateTimeString(d.getTime())));
      }
      else if (o instanceof Boolean)
      {
        Boolean b = (Boolean)o;
        if (b.booleanValue()) sheet.addCell(new Label(col,row,"yes"));
        else sheet.addCell(new Label(col,row,"no"));
      }
      else if (o instanceof Color)
      {
        StringBuffer msb = new StringBuffer();
        // MusterColor is tested before plain Color. It gives seven parts, the RGB of both colors
        // plus ivMuster, e.g. '255|0|0|0|0|255|2', which getObject turns back into a MusterColor
        // when it counts seven parts.
        if (o instanceof MusterColor)
        {
          MusterColor mc = (MusterColor)o;
          Color color = (Color)mc;
          msb.append(color.getRed()).append("|");
          msb.append(color.getGreen()).append("|");
          msb.append(color.getBlue()).append("|");
          color = mc.ivSecondColor;
          msb.append(color.getRed()).append("|");
          msb.append(color.getGreen()).append("|");
          msb.append(color.getBlue()).append("|");
          msb.append(mc.ivMuster);
        }
        else
        {
          Color color = (Color)o;
          msb.append(color.getRed()).append("|");
          msb.append(color.getGreen()).append("|");
          // A plain color gives three parts, e.g. '0|128|255'.
          msb.append(color.getBlue());
        }
        sheet.addCell(new Label(col,row,msb.toString()));
      }
      else if (o instanceof String[])
      {
        String[] arr = (String[])o;
        StringBuffer msb = new StringBuffer();
        for (int i = 0; i < arr.length;i++)
        {
          if (i != 0) msb.append("|");
          msb.append(arr[i]);
        }
        sheet.addCell(new Label(col,row,msb.toString()));
      }
      else if (o instanceof int[])
      {
        int[] arr = (int[])o;
        StringBuffer msb = new StringBuffer();
        for (int i = 0; i < arr.length;i++)
        {
          if (i != 0) msb.append(",");
          msb.append(arr[i]);
        }
        sheet.addCell(new Label(col,row,msb.toString()));
      }
      else if (o instanceof long[])
      {
        long[] arr = (long[])o;
        StringBuffer msb = new StringBuffer();
        for (int i = 0; i < arr.length;i++)
        {
          if (i != 0) msb.append(",");
          msb.append(arr[i]);
        }
        sheet.addCell(new Label(col,row,msb.toString()));
      }
      else if (o instanceof Object[])
      {
        Object[] arr = (Object[])o;
        StringBuffer msb = new StringBuffer();
        for (int i = 0; i < arr.length; i++)
        {
          if (i != 0) msb.append("|");
          msb.append(arr[i].toString());
        }
        sheet.addCell(new Label(col,row,msb.toString()));
      }
      else if (o instanceof RackPos)
      {
        // Written as rack id, side, row and column, the order in which getObject passes the parts
        // to the RackPos constructor.
        RackPos d = (RackPos)o;
        sheet.addCell(new Label(col,row, new StringBuffer().append(d.ivRackID).append("|").append(d.ivSide).append("|").append(d.ivRow).append("|").append(d.ivColumn).toString()));
      }
      else if (o instanceof GPSCoordinates)
      {
        GPSCoordinates gc = (GPSCoordinates)o;
        sheet.addCell(new Label(col,row,gc.getAddrString()));
      }
      else if (o instanceof ResultObjectImage)
      {
        sheet.addCell(new Label(col,row,"- Images are not supported -"));
      }
      else
      {
        String s = new StringBuffer().append("Unknown object: ").append(o.getClass().getName()).toString();
        Log.error(s,null,ExcelManager.class);
      }
    }
    catch (Exception e)
    {
      Log.error("Problem bei handle ",e,ExcelManager.class);
    }
  }
  
  /**
   * Parses the text of the cell at (col,row) as cl; a missing cell or missing content gives null.
   */
  protected static Object getObject(Sheet sheet,int col, int row,Class cl)
  {
    Cell cell = sheet.getCell(col,row);
    if (cell == null) return null;
    String cont = cell.getContents();
    if (cont == null) return null;
    return getObject(cont,cl);
  }
  
  /**
   * Parses trimmed cell text into an instance of cl, the reverse of handle; blank text gives null
   * for every class. Parse errors, e.g. 'abc' for Integer, are caught at the end, logged with the
   * text and class, and give null. Classes with no text form also give null.
   */
  protected static Object getObject(String s, Class cl)
  {
    if (cl == null)
    {
      Log.warn(new StringBuffer().append("Missing class at getObject for String >").append(s).append("<").toString(),ExcelManager.class);
      return null;
    }
    else
    {
      if (s == null) return null;
      s = s.trim();
      if (s.length() == 0) return null;
      try
      {
        if (cl.equals(String.class)) return s;
        else if (cl.equals(Character.class))
        {
          // '1' is tested before the one-character rule and becomes (char)1; text of two or more
          // characters gives null.
          if (s.equals("1")) return new Character((char)1);
          else if (s.length() == 1) return new Character(s.charAt(0));
          else return null;
        }
        else if (cl.equals(Integer.class)) return new Integer(s);
        else if (cl.equals(Double.class)) return new Double(s);
        else if (cl.equals(Long.class)) return new Long(s);
        else if (cl.equals(Date.class))
        {
          return MyDate.getDateFromExcelDateString(s);
        }
        else if (cl.equals(Boolean.class))
        {
          if (s.equalsIgnoreCase("yes")) return new Boolean(true);
          else if (s.equalsIgnoreCase("no")) return new Boolean(false);
          return null;
        }
        else if (cl.equals(Color.class))
        {
          Zeile z = new Zeile(s,'|');
          // Three parts give a plain Color, seven a MusterColor, and any other count null. new
          // Color throws for a part outside 0 to 255, and the outer catch turns that into null.
          if (z.size() == 3)
          {
            return new Color(z.getInt(0,0),z.getInt(1,0),z.getInt(2,0));
          }
          else if (z.size() == 7)
          {
            Color firstColor = new Color(z.getInt(0,0),z.getInt(1,0),z.getInt(2,0));
            Color secondColor = new Color(z.getInt(3,0),z.getInt(4,0),z.getInt(5,0));
            return new MusterColor(firstColor,secondColor,z.getInt(6,0));
          }
          return null;
        }
        else if (cl.equals(String[].class))
        {
          // Splits on '|' as handle joins String arrays, e.g. 'a|b|c' gives three strings.
          Zeile z = new Zeile(s,'|');
          String[] res = new String[z.size()];
          for (int i = 0; i < res.length; i++) res[i] = z.getString(i,"");
          return res;
        }
        else if (cl.equals(int[].class))
        {
          // int and long arrays use ',' as handle writes them, e.g. '3,5,8' gives [3,5,8].
          Zeile z = new Zeile(s,',');
          int[] res = new int[z.size()];
          for (int i = 0; i < res.length; i++) res[i] = z.getInt(i,0);
          return res;
        }
        else if (cl.equals(long[].class))
        {
          if (s.length() == 0) return null;
          else
          {
            Zeile z = new Zeile(s,',');
            long[] res = new long[z.size()];
            for (int i = 0; i < res.length; i++) res[i] = z.getLong(i,0);
            return res;
          }
        }
        else if (cl.equals(GPSCoordinates.class))
        {
          if (s.length() == 0) return null;
          // Errors from the GPSCoordinates constructor are caught here, so the log names the text
          // that couldn't be read.
          try
          {
            return new GPSCoordinates(s);
          }
          catch (Exception ex)
          {
            Log.error(new StringBuffer("Malformed GPS-Coordinates ").append(s).append(": ").append(ex.getMessage()).toString(),null,ExcelManager.class);
            return null;
          }
        }
        else if (cl.equals(RackPos.class))
        {
          Zeile z = new Zeile(s,'|');
          return new RackPos(z.getLong(0,0),z.getInt(1,0),z.getInt(2,0),z.getInt(3,0));
        }
        else if (cl.equals(Object[].class))
        {
          // handle writes Object[] values, but they are not read back, so such attributes stay
          // unset on import.
          Log.warn(new StringBuffer("Object[] not supported for Excel import (might be OK)").append(s).toString(),ExcelManager.class);
          return null;
        }
        else if (cl.equals(Object.class))
        {
          Log.warn(new StringBuffer("Object not supported for Excel import (might be OK) ").append(s).toString(),ExcelManager.class);
          return null;
        }
        else
        {
          Log.warn(new StringBuffer("Unknown class at getObject ").append(cl.getName()).toString(),ExcelManager.class);
          return null;
        }
      }
      catch (Exception ex)
      {
        Log.error(new StringBuffer("Problem in getObject for String >").append(s).append("< and class ").append(cl.getName()).append(" -> ").append(ex.getMessage()).toString(),null,ExcelManager.class);
        return null;
      }
    }
  }
  
}
