/*
 * Extends the column layout with a list of coloured column names. equals requires the other object
 * to be an extended layout as well, with the same base arrays and the same coloured names in the
 * same order. toString adds the coloured names after the base output.
 */
package mausoleum.tables;

public class TableDefinitionObjectExtended extends TableDefinitionObject
{
  private static final long serialVersionUID = 42474742145L;
  
  public String[] ivColoredNames = null;
  
  public String toString()
  {
    StringBuffer msb = new StringBuffer(super.toString());
    msb.append("Coloreds Names: ");
    for(int i=0; i < ivColoredNames.length; i++)
    {
      if(i != 0) msb.append(", ");
      msb.append(ivColoredNames[i]);
    }
    msb.append("\n");
    return msb.toString();
  }

  /**
   * @see mausoleum.tables.TableDefinitionObject#equals(Object)
   */
  public boolean equals(Object obj)
  {
    if(obj == null || !(obj instanceof TableDefinitionObjectExtended)) return false;
    else
    {
      TableDefinitionObjectExtended tdo = (TableDefinitionObjectExtended)obj;
      if(!super.equals(obj)) return false;
      if(tdo.ivColoredNames == null  && ivColoredNames != null) return false;
      if(tdo.ivColoredNames != null  && ivColoredNames == null) return false; 
      // When both colour arrays are null, the objects are equal once the base fields match.
      if(tdo.ivColoredNames == null) return true;
      if(tdo.ivColoredNames.length != ivColoredNames.length) return false;
      for(int i=0; i < ivColoredNames.length; i++)
      {
        if(!ivColoredNames[i].equals(tdo.ivColoredNames[i])) return false;
      }
      return true;
    }
  }

}
