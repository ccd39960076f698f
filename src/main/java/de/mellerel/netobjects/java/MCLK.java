package de.mellerel.netobjects.java;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds what the installation's licence key grants: the server host h, the object-server port p
 * (the jar server uses p+1), the number n of concurrent clients, and the codes ec (e.g. "demo",
 * "RESERVED:grp:n", "MODE:FISH", "TYPE:TGPLUS", "CAGTALK:...", "SR:..."). The key and its format
 * are not part of this source: without them nothing is granted, no seats (n = 0) and no codes, so
 * the server refuses every client.
 */
public class MCLK
{
  /**
   * Static and shared by the whole process: whatever sets these fields changes what every later
   * check sees.
   */
  public static String     h  = null;
  public static int        p  = 0;
  public static int        n  = 0;
  public static Collection ec = new Vector();

  /**
   * The rest of the first code in ec that starts with prefix ("CAGTALK:" gives "1|100|20432"),
   * null if there is none.
   */
  public static String getDefinedVal(String prefix)
  {
    return getDefinedVal(prefix, ec);
  }

  private static String getDefinedVal(String prefix, Collection codes)
  {
    if (codes != null)
    {
      for (Iterator it = codes.iterator(); it.hasNext();)
      {
        Object o = it.next();
        // Only String entries count, and the first match in iteration order wins, so with "SR:1"
        // before "SR:2" the prefix "SR:" gives "1".
        if (o instanceof String && ((String) o).startsWith(prefix))
        {
          return ((String) o).substring(prefix.length());
        }
      }
    }
    return null;
  }

  /**
   * The number behind prefix in codes (ec when codes is null), defVal when there is none or it is
   * no number.
   */
  public static int getDefinedIntVal(String prefix, Collection codes, int defVal)
  {
    // Unlike the private overload, where null means no codes, a null codes here falls back to ec.
    String s = getDefinedVal(prefix, codes != null ? codes : ec);
    if (s != null)
    {
      try
      {
        // Blanks around the number are allowed: prefix "RESERVED:grp:" with the code
        // "RESERVED:grp: 5" gives 5.
        return Integer.parseInt(s.trim());
      }
      catch (NumberFormatException e)
      {
      }
    }
    return defVal;
  }

  /** Drops every code that starts with prefix. */
  public static void removeDefinedVal(String prefix)
  {
    for (Iterator it = ec.iterator(); it.hasNext();)
    {
      Object o = it.next();
      if (o instanceof String && ((String) o).startsWith(prefix))
      {
        // Removal goes through the iterator; removing through ec inside this loop would throw
        // ConcurrentModificationException.
        it.remove();
      }
    }
  }
}
