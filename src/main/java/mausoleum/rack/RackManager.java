/*
 * Keeps a single client-side manager for objects of type 3, read here as Rack, and offers static
 * lookups over it. init creates the instance once, and exit disposes of it only in a client
 * process. While cvInstance is null, every lookup returns null, an empty vector or false. Every
 * lookup skips racks whose isAlive is false.
 */
package mausoleum.rack;

import de.mellerel.netobjects.objectstore.ObjectManager;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.main.ProcessDefinition;

/**
 * Client-Verwaltung der Regale (Typ 3).
 */
public class RackManager extends ObjectManager
{
  public static RackManager cvInstance = null;

  public static void init()
  {
    // Repeated calls keep the existing instance.
    if (cvInstance == null)
      cvInstance = new RackManager();
  }

  public static void exit()
  {
    // Outside a client process the instance is left in place.
    if (ProcessDefinition.isClient())
    {
      if (cvInstance != null)
      {
        cvInstance.dispose();
        cvInstance = null;
      }
    }
  }

  private RackManager()
  {
    super(3);
  }

  /**
   * Die Kopie des Serviceregals in der Gruppe (ihr IDO_SERVID ist die ID des Serviceregals).
   */
  public static Rack findGroupRack(String group, long serviceRackID)
  {
    if (cvInstance != null && group != null)
    {
      Iterator it = cvInstance.getActualObjectVector(group).iterator();
      while (it.hasNext())
      {
        Rack rack = (Rack)it.next();
        // The first match is returned; a rack without IDO_SERVID reads as 0, so serviceRackID 0
        // matches such racks.
        if (rack.isAlive() && rack.getLong("IDO_SERVID", 0L) == serviceRackID)
          return rack;
      }
    }
    return null;
  }

  /**
   * Die lebenden Regale (aller geladenen Gruppen), die im Raum stehen.
   */
  public static Vector getRacksInRoom(long roomID)
  {
    Vector erg = new Vector();
    if (cvInstance != null)
    {
      // Spans all loaded groups, unlike the other lookups, which search one group.
      Iterator it = cvInstance.getActualObjectVectorAllGroups(false, false).iterator();
      while (it.hasNext())
      {
        Rack rack = (Rack)it.next();
        if (rack.isAlive() && rack.getLong(Rack.ROOM, 0L) == roomID)
          erg.add(rack);
      }
    }
    return erg;
  }

  /**
   * Stops at the first live rack in the room; unlike findGroupRack, group is passed on without a
   * null check.
   */
  public static boolean istEinRackInRaum(long roomID, String group)
  {
    if (cvInstance != null)
    {
      Iterator it = cvInstance.getActualObjectVector(group).iterator();
      while (it.hasNext())
      {
        Rack rack = (Rack)it.next();
        if (rack.isAlive() && rack.getLong(Rack.ROOM, 0L) == roomID)
          return true;
      }
    }
    return false;
  }

  /**
   * Regalnamen sind je Gruppe eindeutig (ohne Beachtung von Gross/Klein und Leerzeichen am Rand).
   */
  public static boolean isNameAlreadyTaken(String name, String group)
  {
    if (name == null || cvInstance == null)
      return false;
    // Example: " Rack A " and "rack a" count as the same name; a rack without NAME compares as an
    // empty string.
    String n = name.trim();
    Iterator it = cvInstance.getActualObjectVector(group).iterator();
    while (it.hasNext())
    {
      Rack rack = (Rack)it.next();
      if (rack.isAlive() && n.equalsIgnoreCase(rack.getString(Rack.NAME, "").trim()))
        return true;
    }
    return false;
  }
}
