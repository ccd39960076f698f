/*
 * Static helpers that turn rows of a jxl spreadsheet into attribute maps for the data importer.
 * firstRowDefs reads the header row into a map from column name to index, and collectOneRow uses
 * that map to gather one row's trimmed cell texts. The polish and reference methods then convert a
 * raw string under a source key into a typed value under a target key, such as an array, Color,
 * Date, Integer or object ID, and remove the source key. Problems are reported by appending a line
 * naming the sheet and the 1-based row to a StringBuffer, either the one passed in or the
 * importer's ivBruddel. Failure shows in the return value or as an empty map.
 */
package mausoleum.dataimport;

import de.mellerel.netobjects.objectstore.IndexObject;

import java.awt.Color;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import jxl.Cell;
import jxl.CellType;
import jxl.Sheet;

import mausoleum.helper.DatumsParser;
import mausoleum.helper.Zeile;

/**
 * Holds no fields; every method is static and works only on its arguments, the sheet and the
 * DataImporter passed in.
 */
public abstract class DIHelper
{
  
  
  /**********************************************************************************************/  
  /**
   * @param sheet
   * @param possibles
   * @param musts
   * @param bruddel
   * @return
   */
  public static HashMap firstRowDefs(Sheet sheet, HashSet possibles, 
                                                  HashSet musts, StringBuffer bruddel)
  { HashMap res = new HashMap();
    // Row 0 is taken as the header, and each recognised heading is upper-cased and trimmed before
    // matching; e.g. a cell "  Start_Date " in column 3 gives START_DATE -> 3.
    Cell[] firstRow = sheet.getRow(0);
    if ((firstRow != null) && (firstRow.length != 0))
    { for (int i=0; i<firstRow.length; i++)
      { String name = firstRow[i].getContents().toUpperCase().trim();
        // Headings not in possibles are ignored; if a heading appears twice, the later column
        // overwrites the earlier index.
        if (possibles.contains(name)) res.put(name, new Integer(i));
      }
    }
    // Each mandatory name absent from the header adds one message to bruddel, but the partial map
    // is still returned, so the result alone does not show that the sheet lacks a column; only
    // bruddel does.
    Iterator iter = musts.iterator();
    while (iter.hasNext())
    { String must = (String) iter.next();
      if (!res.containsKey(must))
        bruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                  .append(">: Mandatory column ")
                                                  .append(must)
                                                  .append(" not found\r\n")
                                                  .toString());
    }
    return res;
  }

  
  /**********************************************************************************************/
  /**
   * @param sheet
   * @param row
   * @param colDefs
   * @param musts
   * @param bruddel
   * @return
   */
  public static HashMap collectOneRow(Sheet sheet, int row, HashMap colDefs, HashSet musts, StringBuffer bruddel)
  { HashMap res = new HashMap();
    // Reads the row by its 0-based index and fetches only the columns recorded in colDefs, storing
    // values under the same upper-cased names.
    Cell[] cells = sheet.getRow(row);
    if ((cells != null) && (cells.length != 0))
    { Iterator iter = colDefs.keySet().iterator();
      while (iter.hasNext())
      { String key = (String) iter.next();
        Integer col = (Integer) colDefs.get(key);      
        String val = getContent(sheet, cells, col.intValue(), null);
        // Empty, whitespace-only, error and out-of-range cells are left out rather than stored, so
        // later code tests for a missing key instead of an empty string.
        if (val != null)
          res.put(key, val);
      }
    }
    // A row with no values at all comes back empty without any message, so blank rows pass
    // silently; the mandatory check runs only when the row holds something.
    if (!res.isEmpty())
    { boolean mustMissing = false;
      Iterator iter = musts.iterator();
      while (iter.hasNext())
      { String must = (String) iter.next();
        if (!res.containsKey(must))
        { bruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                    .append(">")
                                                    .append(" row:").append(row+1)
                                                    .append(" Mandatory value ")
                                                    .append(must)
                                                    .append(" not found\r\n")
                                                    .toString());
          mustMissing = true;
        }
      }
      // All missing names are reported first, then the map is cleared, so to the caller an
      // incomplete row looks the same as a blank one and the reason appears only in bruddel.
      if (mustMissing) res.clear();
    }
    return res;
  }


  /**********************************************************************************************/
  /**
   * 
   * @param sheet
   * @param cells
   * @param col
   * @param defVal
   * @return
   */
  private static String getContent(Sheet sheet, Cell[] cells, int col, String defVal)
  { if ((col < 0) || (col >= cells.length)) return defVal;
    // Cells of jxl's ERROR type are treated like empty ones.
    if ((cells[col] == null) || (cells[col].getType() == CellType.ERROR)) return defVal;
    String s = cells[col].getContents(); // Zahlenformat etc. wird beachtet
    if (s != null)
    { s = s.trim();
      // Returns the trimmed text; if nothing is left after trimming, defVal is returned instead,
      // which is null when called from collectOneRow.
      if (s.length() != 0) return s;
    }
    return defVal;
  }


  /**********************************************************************************************/
  /**
   * @param hm
   * @param dict
   */
  public static void polishHashMap(HashMap hm, String[] dict)
  { for (int i=0; i<dict.length; i+=2)
    { if (hm.get(dict[i]) != null) 
      { hm.put(dict[i+1], hm.get(dict[i]));
    	// dict holds old and new key pairs at even and odd positions, e.g. {"NAME", "LIN_NAME"}
    	// moves the value under NAME to LIN_NAME. Keys whose value is null are left alone, and any
    	// value already under the new key is overwritten.
    	hm.remove(dict[i]);
      }
    }  
  }

  
  /**********************************************************************************************/
  /**
   * @param hm
   * @param srcTag
   * @param targetTag
   * @param trenner
   * @param sheet
   * @param row
   * @param di
   * @return
   */
  public static boolean polishToStringArray(HashMap hm, String srcTag, String targetTag, char trenner, Sheet sheet, int row, DataImporter di)
  { String s = (String) hm.get(srcTag);
    // arr stays null when the source is missing or blank and also when Zeile yields null; both
    // cases are reported, so this conversion treats the value as mandatory.
    String[] arr = (String[]) null;
    if (s != null)
    { s = s.trim();
      if (s.length() != 0)
      { arr = new Zeile(s, trenner).toStringArray(null, false);
      }    	
    }
    if (arr == null)
    { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                     .append("> row:").append(row+1)
                                                     .append(" Missing or malformed definition <")
                                                     .append(s)
                                                     .append(">\r\n")
                                                     .toString());
      return false;
    }
    // On success the string is replaced: the array goes under targetTag and srcTag is dropped.
    hm.put(targetTag, arr);
    hm.remove(srcTag);
    return true;
  }

  
  /**********************************************************************************************/
  /**
   * @param hm
   * @param srcTag
   * @param targetTag
   * @param trenner
   * @param sheet
   * @param row
   * @param di
   * @return
   */
  public static boolean polishToColor(HashMap hm, String srcTag, String targetTag, char trenner, Sheet sheet, int row, DataImporter di)
  { String s = (String) hm.get(srcTag);
    // Unlike polishToStringArray, a missing or blank value is not an error here: the method
    // returns true and only removes srcTag.
    Color col = null;
    if (s != null)
    { s = s.trim();
      if (s.length() != 0)
      { String[] arr = new Zeile(s, trenner).toStringArray(null, false);
        // Exactly three pieces are required, read as red, green and blue; e.g. "255|128|0" with
        // separator '|' gives Color(255,128,0).
        if ((arr == null) || (arr.length != 3))
        { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                         .append("> row:").append(row+1)
                                                         .append("  Malformed (missing columns) color definition <")
                                                         .append(s)
                                                         .append(">\r\n")
                                                         .toString());
          return false;
        }
        // A piece that is not an integer makes parseInt throw. A number outside 0..255 makes the
        // Color constructor throw IllegalArgumentException, and that case is also reported here
        // with the "not integer" text.
        try
        { col = new Color(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));
        }
        catch (Exception e)
        { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                         .append("> row:").append(row+1)
                                                         .append("  Malformed (not integer) color definition <")
                                                         .append(s)
                                                         .append(">\r\n")
                                                         .toString());
          return false;
        }
      }
    }
    // srcTag is removed even when no color was set, so an empty color cell leaves neither key in
    // the map; on the error paths above srcTag stays, because return false comes first.
    if (col != null) hm.put(targetTag, col);
    hm.remove(srcTag);
    return true;
  }
  
  
  /**********************************************************************************************/
  /**
   * @param hm
   * @param srcTag
   * @param targetTag
   * @param sheet
   * @param row
   * @param di
   * @return
   */
  public static boolean polishToDate(HashMap hm, String srcTag, String targetTag, Sheet sheet, int row, DataImporter di)
  { String s = (String) hm.get(srcTag);
    // A blank or missing date is optional: true is returned and targetTag stays unset.
    Date date = null;
    if (s != null)
    { s = s.trim();
      // The result of getDatum is multiplied by 86400000, the milliseconds in a day, so it is used
      // as a day count from the Date epoch; e.g. 1 gives Date(86400000). Any exception from
      // parsing is reported as a malformed date.
      if (s.length() != 0)
      { try
        { date = new Date(DatumsParser.getDatum(s) * 86400000L);
        }
        catch (Exception e)
        { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                         .append("> row:").append(row+1)
                                                         .append("  Malformed date definition <")
                                                         .append(s)
                                                         .append(">\r\n")
                                                         .toString());
          return false;
        }    	
      }
    }
    // srcTag is removed on success or when the value is empty; after a parse error it stays in the
    // map.
    if (date != null) hm.put(targetTag, date);
    hm.remove(srcTag);
    return true;
  }
  
  
  /**************************************************************************************************/
  /**
   * @param hm
   * @param srcTag
   * @param targetTag
   * @param sheet
   * @param row
   * @param di
   * @param nullVal
   * @return
   */
  public static boolean polishToInt(HashMap hm, String srcTag, String targetTag, Sheet sheet, int row, DataImporter di, Integer nullVal)
  { String s = (String) hm.get(srcTag);
    // The text is parsed without trimming; values coming from collectOneRow are already trimmed.
    if (s != null) 
    { try
      { Integer wert = new Integer(s);
        // nullVal acts as a sentinel: an equal value is accepted but not stored, e.g. nullVal 0
        // and text "0" returns true with targetTag unset. A null nullVal stores every parsable
        // value.
        if ((nullVal == null) || (!nullVal.equals(wert))) 
        { hm.put(targetTag, wert);
        }
      }
      catch (Exception e)
      { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                       .append("> row:").append(row+1)
                                                       .append(" col: ").append(srcTag)
                                                       .append(" Malformed definition <")
                                                       .append(s)
                                                       .append(">\r\n")
                                                       .toString());
        // On a parse error srcTag stays in the map; only success or absence of the value removes
        // it.
        return false;
      }
    }
    hm.remove(srcTag);
    return true;
  }
  

  /**********************************************************************************************/
  /**
   * @param hm
   * @param dict
   * @param srcTag
   * @param targetTag
   * @param sheet
   * @param row
   * @param di
   * @return
   */
  public static boolean getIntegerFromString(HashMap hm, Object[] dict, String srcTag, String targetTag, Sheet sheet, int row, DataImporter di)
  { String s = (String) hm.get(srcTag);
    // srcTag is removed up front, so it is gone even when the lookup below fails.
    hm.remove(srcTag);
    // dict alternates a result value with a HashSet of accepted lower-case spellings. The input is
    // lower-cased and trimmed, e.g. " Yes " becomes "yes", and the first pair whose set contains
    // it wins. The stored value is that dict entry itself, of whatever type it has.
    if (s != null) 
    { s = s.toLowerCase().trim();
      for (int i=0; i<dict.length; i+=2)
      { if (((HashSet)dict[i+1]).contains(s)) // gefunden
        { hm.put(targetTag, dict[i]);
          return true;
        }
      }
      // not contained
      di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                     .append("> row:").append(row+1)
                                                     .append(" col: ").append(srcTag)
                                                     .append(" Malformed definition <")
                                                     .append(s)
                                                     .append(">\r\n")
                                                     .toString());
      // Text that no set contains is an error, while a missing value is not.
      return false;
    }
    return true;
  }
  

  /**********************************************************************************************/
  /**
   * @param hm
   * @param srcTag
   * @param targetTag
   * @param objectType
   * @param sheet
   * @param row
   * @param di
   * @return
   */
  public static boolean getSingleObjectsReference(HashMap hm, String srcTag, String targetTag, Integer objectType, Sheet sheet, int row, DataImporter di)
  { boolean res = true;
    // The text is passed untrimmed to di.getObject. A null or empty result map counts as no match;
    // otherwise the found object's IDO_ID value is stored under targetTag.
    String s = (String) hm.get(srcTag);
    if (s != null)
    { HashMap targetObject = di.getObject(objectType, s);
      if ((targetObject != null) && (!targetObject.isEmpty()))
      	hm.put(targetTag, targetObject.get("IDO_ID"));
      else
      { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                       .append("> row:").append(row+1)
                                                       .append(" <").append(srcTag)
                                                       .append("> definition without matching object\r\n")
                                                       .toString());
        res = false;
      }
    }
    // srcTag is removed in both outcomes, so a failed reference leaves only the message behind.
    hm.remove(srcTag);
    return res;
  }

  
  /**********************************************************************************************/
  /**
   * identifies objects by their FOREIGN_KEY (objectType) and puts LONG Object IDs into
   * a long-array into hm under described tag. Missing Objects or empty target are errors
   * 
   * @param hm
   * @param srcTag
   * @param targetTag
   * @param objectType
   * @param sheet
   * @param row
   * @param di
   * @return
   */
  public static boolean getObjectsLongArrayReference(HashMap hm, String srcTag, String targetTag, Integer objectType, Sheet sheet, int row, DataImporter di)
  { boolean res = true;
    String s = (String) hm.get(srcTag);
    // The value is split at '|'. Pieces for which getStringNONEmpty returns null are skipped, and
    // each remaining piece is looked up on its own.
    if (s != null)
    { Zeile z = new Zeile(s, '|');
      Vector objects = new Vector(z.size());
      for (int i=0; i<z.size(); i++)
      { String id = z.getStringNONEmpty(i, null);
        if (id != null)
        { HashMap targetObject = di.getObject(objectType, id);
          if ((targetObject != null) && (!targetObject.isEmpty()))
          { objects.add(targetObject.get("IDO_ID"));
          }
          else
          { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                           .append("> row:").append(row+1)
                                                           .append(" <").append(srcTag)
                                                           .append("> definition without matching object\r\n")
                                                           .toString());
            // An unmatched piece sets the result to false but does not stop the loop, so the other
            // pieces are still resolved and reported.
            res = false;
          }
        }
      }
      // The long array is stored only if at least one piece matched; if none did, targetTag stays
      // unset. Each IDO_ID is cast to Long, so found objects have to hold it in that type.
      if (!objects.isEmpty())
      { long[] arr = new long[objects.size()];
        for (int i=0; i<arr.length; i++)
        { Long idl = (Long) objects.elementAt(i);
          arr[i] = idl.longValue();
        }
        hm.put(targetTag, arr);
      }
    }
    hm.remove(srcTag);
    return res;
  }
 

  /**********************************************************************************************/
  /**
   * @param hm
   * @param srcTag
   * @param targetTag
   * @param objectType
   * @param sheet
   * @param row
   * @param di
   * @return
   */
  public static boolean getStrainReference(HashMap hm, String srcTag, String targetTag, Integer objectType, Sheet sheet, int row, DataImporter di)
  { boolean res = true;
    String s = (String) hm.get(srcTag);
    if (s != null)
    { Zeile z = new Zeile(s, '|');
      Vector objects = new Vector(z.size());
      for (int i=0; i<z.size(); i++)
      { String id = z.getStringNONEmpty(i, null);
        // Each piece is parsed by getStrainObject into an IndexObject that carries the referenced
        // object's ID and a fraction.
        if (id != null)
        { IndexObject indo = getStrainObject(id, objectType, srcTag, sheet, row, di);
          if (indo != null)
          { objects.add(indo);
          }
          else
          { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                           .append("> row:").append(row+1)
                                                           .append(" <").append(srcTag)
                                                           .append("> definition without matching object\r\n")
                                                           .toString());
            // For an unknown foreign ID, getStrainObject has already logged one message, so such a
            // piece produces two lines in ivBruddel; parse failures produce only this one.
            res = false;
          }
        }
      }
      // Only resolved pieces go into the IndexObject array, in input order; if none resolved,
      // targetTag stays unset.
      if (!objects.isEmpty())
      { IndexObject[] arr = new IndexObject[objects.size()];
        for (int i=0; i<arr.length; i++)
        { arr[i] = (IndexObject) objects.elementAt(i);
        }
        hm.put(targetTag, arr);
      }
    }
    hm.remove(srcTag);
    return res;
  }
  
  
  /**********************************************************************************************/
  /**
   * parses a String of the form "foreignID;value"
   * foreignID must be an existing object of objectType
   * value may end with a percent sign, which is then removed
   * 
   * @param s
   * @param objectType
   * @param srcTag
   * @param sheet
   * @param row
   * @param di
   * @return null if object does not exist or cannot be parsed
   */
  private static IndexObject getStrainObject(String s, Integer objectType, String srcTag, Sheet sheet, int row, DataImporter di)
  { try
    { String foreignID = null;
      // Without ';' the whole text is the foreign ID, untrimmed, and the value defaults to 1.0.
      double val = 1.0;
      int ind = s.indexOf(";");
      if (ind == -1) foreignID = s;
      else            
      { foreignID = s.substring(0, ind).trim();
        double div = 1.0;
        String vals = s.substring(ind+1, s.length()).trim();
        // A trailing percent sign divides by 100 and commas become decimal points, e.g. "X;50%"
        // gives 0.5 and "X;0,25" gives 0.25.
        if (vals.endsWith("%"))
        { vals = vals.substring(0, vals.length()-1);
          div = 100.0;
        }
        vals = vals.replaceAll(",", ".");
        try
        { val =  Double.parseDouble(vals)/div;
        }
        catch (Exception e)
        { val = Double.NaN;
        }
      }
      if (foreignID == null) return null;
      // An unparsable value has become NaN, so null is returned without a message of its own; the
      // caller then logs the row.
      if (Double.isNaN(val)) return null;
      // Only a null lookup result is reported here with the foreign ID. Any other failure in this
      // method, such as a missing IDO_ID, ends in the outer catch and returns null.
      HashMap strain = di.getObject(objectType, foreignID);
      if (strain == null)
      { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                       .append("> row:").append(row+1)
                                                       .append(" <").append(srcTag)
                                                       .append("> unknown strain <").append(foreignID).append(">\r\n")
                                                       .toString());
        return null;
      }
      return new IndexObject(8, ((Long)strain.get("IDO_ID")).longValue(), val);
    }
    catch (Exception e)
    { return null;
    }
  }
  
}
