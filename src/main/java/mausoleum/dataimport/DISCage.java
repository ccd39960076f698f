/*
 * Describes how rows of the sheet named "cages" become cage attribute maps. The DISheetImporter
 * getters supply the header names it accepts, the names that must be present, a rename of
 * FOREIGN_ID to IDO_FKEY and an object type. ownPolish converts one row's strings into dates, an
 * integer number and a tag string. It appends a message to the importer's ivBruddel for each
 * problem and returns false if any occurred. check accepts everything.
 */
package mausoleum.dataimport;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import jxl.Sheet;

public class DISCage implements DISheetImporter
{
  private static final String NAME           = "cages";
  private static final String TAG_ID         = "FOREIGN_ID";
  private static final String TAG_START      = "START_DATE";
  private static final String TAG_END        = "END_DATE";
  private static final String TAG_NUMBER     = "CAGE_NUMBER";
  private static final String TAG_TAG        = "TAG";    
  
  /**
   * DIHelper.firstRowDefs matches headings against these names after upper-casing them, so the
   * column titles are case-insensitive.
   */
  private static final HashSet POSSIBLES = new HashSet(Arrays.asList(new String[]{TAG_ID, TAG_START, TAG_END, TAG_NUMBER, TAG_TAG}));
  private static final HashSet MUSTS     = new HashSet(Arrays.asList(new String[]{TAG_ID, TAG_START}));
  /**
   * Pairs for DIHelper.polishHashMap: only the foreign ID is renamed, while the date, number and
   * tag columns are converted in ownPolish.
   */
  private static String[] DICT           = {"FOREIGN_ID", "IDO_FKEY"};
  private static final Integer MY_TYPE   = new Integer(2);


  /**********************************************************************************************/
  public HashSet getMusts()
  { return MUSTS;
  }

  
  /**********************************************************************************************/
  public Integer getObjectType()
  { return MY_TYPE;
  }

  
  /**********************************************************************************************/
  public String[] getPolishDict()
  { return DICT;
  }

  
  /**********************************************************************************************/
  public HashSet getPossibles()
  { return POSSIBLES;
  }


  /**********************************************************************************************/
  public String[] getSheetNames()
  { return new String[] {NAME};
  }


  /**********************************************************************************************/
  public boolean ownPolish(HashMap hm, DataImporter di, Sheet sheet, int row)
  { boolean res = true;
    // Each step is combined with &= so that later checks still run and every problem in the row is
    // reported, not just the first.
    res &= DIHelper.polishToDate(hm, TAG_START, "IDO_START_DATE", sheet, row, di);
    res &= DIHelper.polishToDate(hm, TAG_END, "IDO_END_DATE", sheet, row, di);
    Date startDate = (Date)hm.get("IDO_START_DATE");
    Date endDate   = (Date)hm.get("IDO_END_DATE");
    // A start date is required after conversion. If it is missing, the end date is not compared;
    // an end date equal to the start is accepted, and only a strictly earlier one is rejected.
    if (startDate == null)
    { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                     .append("> row:").append(row+1)
                                                     .append("  Missing Startdate definition\r\n")
                                                     .toString());
      res = false;
    }
    else if ((endDate != null) &&
             (startDate.getTime() > endDate.getTime()))
    { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                     .append("> row:").append(row+1)
                                                     .append("  Enddate is before Startdate definition\r\n")
                                                     .toString());
      res = false;
    }
    // A null sentinel means any parsable integer is stored under CAG_PSEUDOID.
    res &= DIHelper.polishToInt(hm, TAG_NUMBER, "CAG_PSEUDOID", sheet, row, di, null);
    // The tag text is moved unchanged to CAG_ANTAG.
    String s = (String) hm.get(TAG_TAG);
    if (s != null)
    { hm.put("CAG_ANTAG", s);
      hm.remove(TAG_TAG);
    }
    return res;
  }


  /**********************************************************************************************/
  public boolean check(DataImporter di)
  { return true;
  }


}
