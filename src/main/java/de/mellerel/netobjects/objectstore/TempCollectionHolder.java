package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.dfa.IntermediaerHelfer;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.Zeile;
import mausoleum.objectstore.IndexChecker;

/**
 * Server side of action 86: collects in a background thread the mice that died between two days
 * (one group, or every group but the service groups when the group is empty) and keeps them under a
 * ticket for the multidimensional report. The client refreshes the ticket while it uses it and
 * releases it afterwards; a holder not refreshed for EXPIRE_MILLIS is dropped.
 */
public class TempCollectionHolder implements Runnable, IndexChecker
{
  /**
   * Ten minutes, 10 * 60 * 1000 = 600000 ms; a holder not looked up for longer than that is
   * removed by the next dropExpired.
   */
  public static final long EXPIRE_MILLIS = 10L * 60L * 1000L;

  /**
   * Maps ticket to holder. Every access is synchronized on this map, and expired holders are
   * dropped only when a collection starts or a ticket is looked up.
   */
  private static final HashMap HOLDERS = new HashMap();

  public final String ivTicket;
  /**
   * Guarded by its own monitor: the collecting thread adds, request threads read the size, and
   * release clears it.
   */
  public final Vector ivObjects = new Vector();

  private final String ivGroup;
  private final int ivStartDay;
  private final int ivEndDay;
  /**
   * The volatile fields are written by one thread and read by another without a lock.
   */
  private volatile boolean ivFinished = false;
  private volatile boolean ivReleased = false;
  private volatile String ivCurrentGroup = "";
  private volatile long ivLastAccess = System.currentTimeMillis();
  /**
   * Separator positions reused from line to line; only the collecting thread touches it.
   */
  private int[] ivZArr = null;

  /** State of a collection as the client polls it. */
  public static class TempCollectionHolderInfo implements Serializable
  {
    private static final long serialVersionUID = 1L;

    public boolean ivCollectionFinished;
    public String ivCurrentGroup;
    public int ivFoundMice;
  }

  private TempCollectionHolder(String ticket, String group, int startDay, int endDay)
  {
    ivTicket = ticket;
    ivGroup = group;
    ivStartDay = startDay;
    ivEndDay = endDay;
  }

  /**
   * Starts a collection for "group|startDay|endDay" (days since 1970) and returns its ticket.
   */
  public static String startNewCollection(String request)
  {
    Zeile z = new Zeile(request, '|');
    String group = z.getString(0, "").trim();
    // A missing day widens the range: MIN_VALUE as start and MAX_VALUE as end take every day.
    TempCollectionHolder tch = new TempCollectionHolder(StringHelper.getUniqueString(), group,
        z.getInt(1, Integer.MIN_VALUE), z.getInt(2, Integer.MAX_VALUE));
    synchronized (HOLDERS)
    {
      // Abandoned tickets are cleared before a new one is stored, so the map does not only grow.
      dropExpired();
      HOLDERS.put(tch.ivTicket, tch);
    }
    Thread t = new Thread(tch, "TempCollectionHolder " + tch.ivTicket);
    // Daemon, so an unfinished collection does not keep the JVM running.
    t.setDaemon(true);
    t.start();
    return tch.ivTicket;
  }

  /** The holder of the ticket (counts as an access), or null when it is unknown or expired. */
  public static TempCollectionHolder getHolder(String ticket)
  {
    if (ticket == null)
      return null;
    synchronized (HOLDERS)
    {
      dropExpired();
      TempCollectionHolder tch = (TempCollectionHolder) HOLDERS.get(ticket);
      if (tch != null)
        tch.ivLastAccess = System.currentTimeMillis();
      return tch;
    }
  }

  /** Keeps the holder alive; false when the ticket is unknown. */
  public static boolean refresh(String ticket)
  {
    return getHolder(ticket) != null;
  }

  public static TempCollectionHolderInfo getInfo(String ticket)
  {
    TempCollectionHolder tch = getHolder(ticket);
    return tch == null ? null : tch.getInfo();
  }

  /** Frees the holder and stops its collection. */
  public static void release(String ticket)
  {
    if (ticket == null)
      return;
    TempCollectionHolder tch;
    synchronized (HOLDERS)
    {
      tch = (TempCollectionHolder) HOLDERS.remove(ticket);
    }
    if (tch != null)
    {
      // The flag stops the group loop in run and any further adds in checkIndex. The clear frees
      // the mice collected so far.
      tch.ivReleased = true;
      synchronized (tch.ivObjects)
      {
        tch.ivObjects.clear();
      }
    }
  }

  private static void dropExpired()
  {
    long now = System.currentTimeMillis();
    Iterator it = HOLDERS.values().iterator();
    while (it.hasNext())
    {
      TempCollectionHolder tch = (TempCollectionHolder) it.next();
      if (now - tch.ivLastAccess > EXPIRE_MILLIS)
      {
        // Only flagged, not cleared; the thread stops at its next check of ivReleased.
        tch.ivReleased = true;
        it.remove();
      }
    }
  }

  public TempCollectionHolderInfo getInfo()
  {
    TempCollectionHolderInfo info = new TempCollectionHolderInfo();
    info.ivCollectionFinished = ivFinished;
    info.ivCurrentGroup = ivCurrentGroup;
    synchronized (ivObjects)
    {
      info.ivFoundMice = ivObjects.size();
    }
    return info;
  }

  public void run()
  {
    try
    {
      Vector groups = new Vector();
      // An empty group means every group except the two service groups.
      if (ivGroup.length() != 0)
        groups.add(ivGroup);
      else if (DataLayer.cvDataLayer != null)
      {
        Vector all = DataLayer.cvDataLayer.getSortedGroupNames(true);
        for (Iterator it = all.iterator(); it.hasNext();)
        {
          String g = (String) it.next();
          if (!"service".equals(g) && !"tgservice".equals(g))
            groups.add(g);
        }
      }
      // Stops between groups once released; a group already being scanned is cut short by the
      // check in checkIndex.
      for (Iterator it = groups.iterator(); it.hasNext() && !ivReleased;)
      {
        // Must be set before the scan, because checkIndex loads each mouse from this group.
        ivCurrentGroup = (String) it.next();
        IntermediaerHelfer.giveIndicesToChecker(this, ivCurrentGroup);
      }
    }
    catch (Throwable e)
    {
      // Any failure is only logged. ivFinished is still set below, so the client stops waiting.
      Log.error("Collection " + ivTicket + " failed", e, this);
    }
    ivFinished = true;
  }

  /** Takes every mouse whose end day lies between start and end day. */
  public void checkIndex(Long id, String index)
  {
    if (ivReleased || index == null)
      return;
    ivZArr = Zeile.getTrenner(index, IntermediaerHelfer.getIndexSeparator(), '\0', ivZArr);
    int end = Zeile.getInt(index, ivZArr, '\0', IntermediaerHelfer.getEndCol(), Integer.MIN_VALUE);
    // Lines without a readable end column are skipped. Both bounds are inclusive: start 100 and
    // end 110 take the days 100 and 110.
    if (end == Integer.MIN_VALUE || end < ivStartDay || end > ivEndDay)
      return;
    IDObject mouse = ObjectStore.getObjectDeadOrAlive(1, id.longValue(), ivCurrentGroup, null, false);
    if (mouse != null && mouse.isDead())
    {
      synchronized (ivObjects)
      {
        // Checked again under the lock, so nothing is added after release has cleared the list.
        if (!ivReleased)
          ivObjects.add(mouse);
      }
    }
  }
}
