/*
 * Timing aid for code sections that keeps one StopWatch per key in WATCHES and open measurements
 * in SUBWATCHES. A SubWatch records a nanoTime start, and its stop folds the elapsed time into the
 * mother StopWatch's call count, sum, minimum, maximum and a histogram of 10 microsecond buckets,
 * which the private report prints. The public start, stop, reportAll and report methods return
 * fixed values (null, nothing, an empty string, defVal) without touching the maps, while clear
 * empties both.
 */
package mausoleum.helper;

import de.mellerel.netobjects.util.MilliSpender;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Testhilfe zur Zeitmessung von Programmabschnitten.
 * Ist ueber USE_STOP_WATCH abgeschaltet.
 */
public class StopWatch 
{
  private static final boolean USE_STOP_WATCH = false;
  
  /**
   * Keyed by watch name; a TreeMap iterates the keys in sorted order.
   */
  private static final TreeMap WATCHES = new TreeMap();
  /**
   * Open SubWatches by their key; an entry lives from SubWatch construction until its stop.
   */
  private static final HashMap SUBWATCHES = new HashMap();
  
  /**
   * Set once initTeller has started the printer thread.
   */
  private static boolean cvTellerDa = false;
  /**
   * Requests one printout; the printer thread resets it when it prints.
   */
  private static boolean cvTell = false;
  
  /**
   * Starts an endless background thread that wakes every 5 seconds and prints reportAll(false)
   * only when watches exist and cvTell is set. Exceptions inside the loop are swallowed, so the
   * thread keeps running.
   */
  private static void initTeller()
  {
    cvTellerDa = true;
    new Thread(new Runnable()
    {
      public void run()
      {
        while (true)
        {
          try
          {
            Thread.sleep(5000);
            if (!WATCHES.isEmpty() && cvTell)
            {
              cvTell = false;
              System.out.println("--------------------------------");
              System.out.println(StopWatch.reportAll(false));
              System.out.println("--------------------------------");
            }
          }
          catch (Exception e)
          {
          }
        }
      }
    }
    ).start();
  }

  public static String start(String key)
  {
    return null;
  }
  
  public static void clear()
  {
    WATCHES.clear();
    SUBWATCHES.clear();
  }
  
  public static void stop(String subwatchkey)
  {
  }
  
  public static String reportAll(boolean withStatistics)
  {
    StringBuilder msb = new StringBuilder();
    return msb.toString();
  }

  public static String report(String key, String defVal, boolean withStatistics)
  {
    return defVal;
  }
  
  private static class SubWatch
  {
    public final String ivMother;
    public final String ivMyKey;
    public final long ivStart;
    
    public SubWatch(String mkey)
    {
      // The key comes from the current millisecond, while the timing itself uses nanoTime.
      ivMyKey = Long.toString(MilliSpender.getMillis());
      ivStart = System.nanoTime();
      ivMother = mkey;
      SUBWATCHES.put(ivMyKey,this);
    }
    
    public void stop()
    {
      long now = System.nanoTime();
      SUBWATCHES.remove(ivMyKey);
      // A stop whose mother key is no longer in WATCHES, for example after clear, is discarded
      // after removal.
      StopWatch mother = (StopWatch)WATCHES.get(ivMother);
      if (mother != null)
      {
        mother.ivCalls++;
        long diff = now - ivStart;
        mother.ivSum += diff;
        if (diff > mother.ivMax) mother.ivMax = diff;
        // -1 marks a mother with no measurement yet, so the first diff always becomes the minimum.
        if (mother.ivMin == -1 || diff < mother.ivMin) mother.ivMin = diff;
        // The bucket is diff / 10000 ns, so 37,000 ns falls into bucket 3; the one-element int
        // array serves as a mutable counter stored in the map.
        Integer stat = new Integer((int)(diff / 10000));
        int[] sarr = (int[])mother.ivStatistics.get(stat);
        if (sarr == null)
        {
          sarr = new int[1];
          sarr[0] = 0;
          mother.ivStatistics.put(stat,sarr);
        }
        sarr[0]++;
      }
    }
  }
  
  private final String ivKey;
  private long ivMax = 0;
  private long ivMin = -1;
  private long ivSum = 0; 
  private int ivCalls = 0;
  private final TreeMap ivStatistics = new TreeMap();
  
  private StopWatch(String key)
  {
    ivKey = key;
    WATCHES.put(key,this);
  }
  
  /**
   * Times are stored in nanoseconds and divided by 1000 to give microseconds. The ave field is
   * ivSum/1000 divided by ivCalls in double arithmetic; with no calls ivSum is also 0, 0.0/0 is
   * NaN, and the int cast prints 0.
   */
  private String report(boolean withStatistics)
  {
    StringBuilder msb = new StringBuilder();
    msb.append("SW <").append(ivKey).append(">:");
    msb.append(";calls:").append(ivCalls);
    msb.append(";min:").append(ivMin / 1000);
    msb.append(";max:").append(ivMax / 1000);
    msb.append(";sum:").append(ivSum / 1000);
    msb.append(";ave:").append((int)((double)(ivSum / 1000) / ivCalls));
    if (withStatistics)
    {
      msb.append("\n");
      Integer key;
      Iterator iter = ivStatistics.keySet().iterator();
      int[] val;
      int min;
      while (iter.hasNext())
      {
        key = (Integer)iter.next();
        val = (int[])ivStatistics.get(key);
        // Bucket index times 10 is the bucket's lower bound in microseconds: bucket 3 prints 30
        // and counts times from 30 up to just under 40 µs.
        min = key.intValue() * 10;
        msb.append("   ").append(min).append(";").append(val[0]).append("\n");
      }
      msb.append("   ----------------------");
    }
    return msb.toString();
  }
  
}
