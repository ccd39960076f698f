/*
 * Holds one group value for splitting: the display text, a string for combo filtering, and a sort
 * key. Equality, hash code and ordering all use only the sort key, so two objects with the same
 * key but different display text count as one. A string sort key starting with "[S] " has that
 * prefix removed and is then trimmed.
 */
package mausoleum.tables;

public class SplitFilterObject implements Comparable
{
  public final String ivDisplay;
  public final String ivComboFilterString;
  public final Comparable ivSortObject;
  
  public SplitFilterObject(final String display, final String compareString, Comparable comparable)
  {
    ivDisplay = display;
    if(comparable instanceof String)
    {
      String sortString = (String)comparable;
      // For example, "[S]  Cage 7 " becomes "Cage 7"; the prefix is removed only when it appears
      // exactly at the start.
      if(sortString.startsWith("[S] ")) comparable = sortString.substring("[S] ".length(), sortString.length()).trim();
    }
    ivSortObject = comparable;
    ivComboFilterString = compareString;
  }
  /**
   * @see java.lang.Object#hashCode()
   */
  public int hashCode()
  {
    return ivSortObject.hashCode();
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object other)
  {
    if(other instanceof SplitFilterObject) return ((SplitFilterObject)other).ivSortObject.equals(ivSortObject);
    else return false;
  }

  /**
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(Object other)
  {
    if(other instanceof SplitFilterObject)
    {
      SplitFilterObject spo = (SplitFilterObject)other;
      // Two string keys are compared ignoring case, so "abc" and "ABC" sort as equal while equals
      // still tells them apart. Any non-SplitFilterObject compares as 0.
      if(ivSortObject instanceof String && spo.ivSortObject instanceof String)
      {
        String s1 = (String)ivSortObject;
        String s2 = (String)spo.ivSortObject;
        return s1.compareToIgnoreCase(s2);
      }
      else return ivSortObject.compareTo(spo.ivSortObject);
    }
    else return 0;
  }
  public String toString()
  {
    return ivDisplay;
  }

}
