/*
 * A mutable pair of long coordinates with value equality. equals compares both fields, and
 * hashCode hashes the text "x_y", so equal points hash alike.
 */
package mausoleum.helper;

public class LongPunkt
{
  public long ivX = 0;
  public long ivY = 0;
  
  public LongPunkt(long x, long y)
  {
    ivX = x; ivY = y;
  }
  
  @Override
  public String toString()
  {
    return new StringBuffer("[").append(ivX).append(", ").append(ivY).append("]").toString();
  }
  
  @Override
  public int hashCode()
  {
    // For example, point (3, -4) hashes the string "3_-4". Changing the public fields after
    // storing the point as a hash key strands that entry.
    return new StringBuffer(String.valueOf(ivX)).append("_").append(ivY).toString().hashCode();
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof LongPunkt)
    {
      LongPunkt dp = (LongPunkt)obj;
      if (ivX == dp.ivX && ivY == dp.ivY) return true;
    }
    return false;
  }
  
}
