/*
 * Keeps one manager for type-10 objects in a static field and offers static lookups over the rooms
 * of a group. init creates the instance only once, and exit disposes of it only in a client
 * process. getRoom reads the object store directly; the other lookups go through cvInstance, and
 * all but getActualObjects fall back to -1, empty or false when it is null.
 */
package mausoleum.room;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectStore;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;

/**
 * Client-Verwaltung der Raeume (Typ 10).
 */
public class RoomManager extends ObjectManager
{
  public static RoomManager cvInstance = null;

  public static void init()
  {
    if (cvInstance == null)
    {
      cvInstance = new RoomManager();
    }
  }

  public static void exit()
  {
    // Outside the client the instance is left as it is.
    if (ProcessDefinition.isClient())
    {
      if (cvInstance != null)
      {
        cvInstance.dispose();
        cvInstance = null;
      }
    }
  }

  private RoomManager()
  {
    super(10);
  }

  public static Room getRoom(long id, String group)
  {
    return (Room)ObjectStore.getObjectDeadOrAlive(10, id, group, null, false);
  }

  public static Vector getActualObjects(String group)
  {
    return cvInstance.getActualObjectVector(group);
  }

  /**
   * Die ID der Raumkopie der Gruppe, die auf den aktuellen Serviceraum des Tierpflegers zeigt;
   * -1, wenn die Gruppe dort keinen Raum hat.
   */
  public static long getGROUPRoomIDForServiceRoom(String group)
  {
    Long srid = MausoleumClient.cvServiceCTRoomID;
    if (srid != null && group != null && cvInstance != null)
    {
      // The service group owns the service room itself, so the service room's ID is returned as
      // is.
      if ("service".equals(group))
        return srid.longValue();
      Iterator it = cvInstance.getActualObjectVector(group).iterator();
      while (it.hasNext())
      {
        Room room = (Room)it.next();
        // A group copy links to the service room through IDO_SERVID, and the first match is
        // returned; a null service room ID or group gives -1.
        if (srid.equals(room.get("IDO_SERVID")))
          return room.getID();
      }
    }
    return -1L;
  }

  /**
   * Die Raeume des Service, die im Gebaeude stehen.
   */
  public static Vector getRoomsInBuilding(long buildingID)
  {
    Vector erg = new Vector();
    if (cvInstance != null)
    {
      Iterator it = cvInstance.getActualObjectVector("service").iterator();
      while (it.hasNext())
      {
        Room room = (Room)it.next();
        // Only living service rooms count. Missing building IDs read as 0, so buildingID 0 matches
        // rooms without a building.
        if (room.isAlive() && room.getBuildingID(0L) == buildingID)
          erg.add(room);
      }
    }
    return erg;
  }

  public static boolean istEinRaumInGebaeude(long buildingID, String group)
  {
    if (cvInstance != null)
    {
      Iterator it = cvInstance.getActualObjectVector(group).iterator();
      while (it.hasNext())
      {
        Room room = (Room)it.next();
        // Same test as getRoomsInBuilding but over the given group's rooms, stopping at the first
        // match.
        if (room.isAlive() && room.getBuildingID(0L) == buildingID)
          return true;
      }
    }
    return false;
  }
}
