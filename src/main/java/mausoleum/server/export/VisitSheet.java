/*
 * Exports each mouse's visits to a spreadsheet, one row per visit, and reads rows back into Visit
 * objects. handle writes the visits stored under "MOS_VISIT" into the six columns named in
 * HEADERS. readSonderLine rebuilds one Visit per row and files it into the two maps named in
 * SERVED_EXTRA_HASHMAPS, which the caller must place in sonderObjects beforehand. The static block
 * registers the header names into cvCols through ExcelManager once, at class load.
 */
package mausoleum.server.export;

import de.mellerel.netobjects.objectstore.IDObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import jxl.Sheet;
import jxl.write.WritableSheet;

import mausoleum.mouse.Mouse;
import mausoleum.visit.Visit;

public class VisitSheet implements SpecialHandler, SonderObjectReader
{
  public static final String SHEET_NAME= "visits";
  private final static String HEADER_MOUSEID= "MOUSE_ID";
  private final static String HEADER_CAGEID= "CAGE_ID";
  private final static String HEADER_START_DATE= "START_DATE";
  private final static String HEADER_START_MODE= "START_MODE";
  private final static String HEADER_END_DATE= "END_DATE";
  private final static String HEADER_END_MODE= "END_MODE";

  /**
   * Single shared instance, exposed as a SpecialHandler.
   */
  public static SpecialHandler cvHandler= new VisitSheet();

  private final static String[] HEADERS= new String[]{HEADER_MOUSEID,
                                            HEADER_CAGEID,
                                            HEADER_START_DATE,
                                            HEADER_START_MODE,
                                            HEADER_END_DATE,
                                            HEADER_END_MODE};
  /**
   * Column indices follow the order of HEADERS; changing one order without the other puts values
   * under the wrong header.
   */
  private final static int COL_MOUSEID= 0;
  private final static int COL_CAGEID= 1;
  private final static int COL_START_DATE= 2;
  private final static int COL_START_MODE= 3;
  private final static int COL_END_DATE= 4;
  private final static int COL_END_MODE= 5;

  /**
   * Keys in sonderObjects for the maps that readSonderLine fills: index 0 maps a cage ID to a
   * Vector of visits, index 1 maps a mouse ID the same way.
   */
  public final static String[] SERVED_EXTRA_HASHMAPS= new String[]{"HT_VISITS_BY_CAGE", "HT_VISITS_BY_MOUSE"};

  public static Vector cvCols= new Vector(20);

  static
  {
    ExcelManager.add(HEADERS, cvCols);
  }

  /**
   * Starts at row and returns the next free row; e.g. row 5 with three visits returns 8. Any other
   * object, or a mouse without visits, returns row unchanged.
   */
  public int handle(IDObject ido, WritableSheet sheet, int row)
  {
    if(ido instanceof Mouse)
    {
      Mouse mouse= (Mouse)ido;
      Visit[] arr= (Visit[])mouse.get("MOS_VISIT");
      if(arr != null)
      {
        int i;
        for(i= 0; i < arr.length; i++)
        {
          // Zero IDs and modes and null dates leave their cell empty instead of writing 0.
          if(arr[i].ivMouseID != 0)
            ExcelManager.handle(new Long(arr[i].ivMouseID), row, COL_MOUSEID, sheet);
          if(arr[i].ivCageID != 0)
            ExcelManager.handle(new Long(arr[i].ivCageID), row, COL_CAGEID, sheet);
          if(arr[i].ivStartDate != null)
            ExcelManager.handle(arr[i].ivStartDate, row, COL_START_DATE, sheet);
          if(arr[i].ivStartMode != 0)
            ExcelManager.handle(new Integer(arr[i].ivStartMode), row, COL_START_MODE, sheet);
          if(arr[i].ivEndDate != null)
            ExcelManager.handle(arr[i].ivEndDate, row, COL_END_DATE, sheet);
          if(arr[i].ivEndMode != 0)
            ExcelManager.handle(new Integer(arr[i].ivEndMode), row, COL_END_MODE, sheet);
          row++;
        }
      }
    }
    return row;
  }

  /**
   * Columns are matched by header text, so their order in the sheet does not matter, and empty or
   * unknown headers are skipped.
   */
  public void readSonderLine(Sheet sheet, int row, Vector headers, HashMap sonderObjects)
  {
    Long mID= null,cID= null;
    Date sDate= null,eDate= null;
    // Start mode defaults to 2 when the row has no start mode value.
    Integer sMode= new Integer(2),eMode= null;
    Integer inti;
    for(int col= 0; col < headers.size(); col++)
    {
      String header= (String)headers.elementAt(col);
      if(header == null || header.length() == 0) continue;
      if(header.equals(HEADER_MOUSEID))
      {
        mID= (Long)ExcelManager.getObject(sheet, col, row, Long.class);
      }
      else
      if(header.equals(HEADER_CAGEID))
      {
        cID= (Long)ExcelManager.getObject(sheet, col, row, Long.class);
      }
      else
      if(header.equals(HEADER_START_DATE))
      {
        sDate= (Date)ExcelManager.getObject(sheet, col, row, Date.class);
      }
      else
      if(header.equals(HEADER_START_MODE))
      {
        inti= (Integer)ExcelManager.getObject(sheet, col, row, Integer.class);
        if(inti != null)
          sMode= inti;
      }
      else
      if(header.equals(HEADER_END_DATE))
      {
        eDate= (Date)ExcelManager.getObject(sheet, col, row, Date.class);
        // An END_DATE column sets end mode 4 unless an END_MODE column to its left already set
        // one. An END_MODE value to its right still overrides it, so an explicit mode always wins.
        if(eMode == null)
          eMode= new Integer(4);
      }
      else
      if(header.equals(HEADER_END_MODE))
      {
        inti= (Integer)ExcelManager.getObject(sheet, col, row, Integer.class);
        if(inti != null)
          eMode= inti;
      }
    }
    // Rows lacking mouse ID, cage ID or start date add nothing. The end is set only when both end
    // date and end mode are present.
    if(mID != null && cID != null && sDate != null)
    {
      Visit visit= new Visit();
      visit.ivMouseID= mID.longValue();
      visit.ivCageID= cID.longValue();
      visit.ivStartDate= sDate;
      visit.ivStartMode= sMode.intValue();
      if(eDate != null && eMode != null)
      {
        visit.ivEndDate= eDate;
        visit.ivEndMode= eMode.intValue();
      }
      Vector v;
      // Both maps must already exist in sonderObjects. The same Visit object goes into both lists,
      // so a change made through one list shows in the other.
      HashMap hm= (HashMap)sonderObjects.get(SERVED_EXTRA_HASHMAPS[0]);
      v= (Vector)hm.get(cID);
      if(v == null)
      {
        v= new Vector();
        hm.put(cID, v);
      }
      v.add(visit);

      hm= (HashMap)sonderObjects.get(SERVED_EXTRA_HASHMAPS[1]);
      v= (Vector)hm.get(mID);
      if(v == null)
      {
        v= new Vector();
        hm.put(mID, v);
      }
      v.add(visit);
    }
  }
}
