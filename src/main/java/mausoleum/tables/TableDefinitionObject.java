/*
 * Serializable column layout held as two parallel arrays: the name at index i goes with the width
 * at index i. checkColsForExistence removes the columns a model no longer offers and keeps the two
 * arrays aligned. equals compares widths first, then names, entry by entry.
 */
package mausoleum.tables;

import de.mellerel.netobjects.util.ArrayHelper;

import java.io.Serializable;

public class TableDefinitionObject implements Serializable
{
  private static final long serialVersionUID = 4248872145L;
  
  /**
   * checkColsForExistence reads ivWidths at every name index, so ivWidths must be at least as long
   * as ivNames there. toString needs both arrays to be non-null.
   */
  public String[] ivNames = null;
  public int[] ivWidths = null;
  
  /**
   * Removes all columns (and their widths) that the given model does not
   * offer anymore.
   * 
   * @param mtm
   */
  public void checkColsForExistence(final MausoleumTableModel mtm)
  {
    // Works in two passes. The first pass sets unknown names to null and counts them; the second
    // packs the survivors with their widths. For example, names {A,B,C} with widths {50,60,70} and
    // B no longer offered become {A,C} and {50,70}. When nothing is removed, both arrays stay the
    // same instances.
    int anzToKill = 0;
    String[] alloweds = mtm.getAllPossibleColumns();
    for(int i=0; i < ivNames.length; i++)
    {
      if(ArrayHelper.findStringInArray(ivNames[i], alloweds) == -1) 
      {
        ivNames[i] = null;
        anzToKill++;
      }
    }
    
    if(anzToKill != 0) 
    {
      String[] nNames = new String[ivNames.length - anzToKill];
      int[] nWidths = new int[ivNames.length - anzToKill];
      int c = 0;
      for(int i=0; i < ivNames.length; i++)
      {
        if(ivNames[i] != null) 
        {
          nNames[c] = ivNames[i];
          nWidths[c] = ivWidths[i];
          c++;
        }        
      }
      ivNames = nNames;
      ivWidths = nWidths;
    }
  }

  public String toString()
  {
    StringBuffer msb = new StringBuffer();
    msb.append("TDO").append("\n");
    msb.append("Names: ");
    for(int i=0; i < ivNames.length; i++)
    {
      if(i != 0) msb.append(", ");
      msb.append(ivNames[i]);
    }
    msb.append("\n");
    msb.append("Widths: ");
    for(int i=0; i < ivWidths.length; i++)
    {
      if(i != 0) msb.append(", ");
      msb.append(ivWidths[i]);
    }
    msb.append("\n");
    return msb.toString();
  }

  /**
   * @see java.lang.Object#equals(Object)
   */
  public boolean equals(Object obj)
  {
    if(obj == null || !(obj instanceof TableDefinitionObject)) return false;
    else
    {
      TableDefinitionObject tdo = (TableDefinitionObject)obj;
      // Both widths arrays may be null, in which case they count as equal; the names arrays have
      // the same pattern.
      if(tdo.ivWidths == null  && ivWidths != null) return false;
      if(tdo.ivWidths != null  && ivWidths == null) return false; 
      if(ivWidths != null && tdo.ivWidths.length != ivWidths.length) return false;
      for(int i=0; ivWidths != null && i < ivWidths.length; i++)
      {
        if(ivWidths[i] != tdo.ivWidths[i]) return false;
      }
      if(tdo.ivNames == null  && ivNames != null) return false;
      if(tdo.ivNames != null  && ivNames == null) return false; 
      if(ivNames != null && tdo.ivNames.length != ivNames.length) return false;
      for(int i=0; ivNames != null && i < ivNames.length; i++)
      {
        // Names are compared with equals, and position matters: {A,B} and {B,A} are not equal.
        if(!ivNames[i].equals(tdo.ivNames[i])) return false;
      }
      return true;
    }
  }
}
