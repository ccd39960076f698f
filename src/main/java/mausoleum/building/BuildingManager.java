/*
 * Keeps one shared building manager, created by init and released by exit only in client
 * processes. Both lookups answer only for the group "service" and return null for any other or a
 * null group. Every static method except init reads cvInstance, so init must run first.
 */
package mausoleum.building;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectStore;

import java.util.Vector;

import mausoleum.main.ProcessDefinition;

public class BuildingManager extends ObjectManager
{
  public static BuildingManager cvInstance = null;

  public static void init ()
  {
    if (cvInstance == null)
    {
      cvInstance = new BuildingManager ();
    }
  }

  public static void exit ()
  {
    // In non-client processes exit does nothing, and the instance stays in place.
    if (ProcessDefinition.isClient ())
    {
      if (cvInstance != null)
      {
        cvInstance.dispose ();
        cvInstance = null;
      }
    }
  }



  public static Building getBuilding (long id,
                                      String group)
  {
    // The null check comes first, so a null group returns null instead of throwing.
    if (group!= null && group.equals ("service"))
    {
      return (Building) ObjectStore.getObjectDeadOrAlive (22,
                                                          id, group, null, false);
    }
    return null;
  }



  public static Vector getActualObjects (String forGroup)
  {
    if (forGroup!= null && forGroup.equals ("service"))
    {
      // cvInstance must already have been set by init, or this call throws a NullPointerException.
      return cvInstance.getActualObjectVector (forGroup);
    }
    return null;
  }



  private BuildingManager ()
  {
    super (22);
  }

  public static boolean areThereBuildings ()
  {
    // Unlike the lookups, this method checks every group and is not limited to "service".
    return cvInstance.hasActualObjectsForAnyGroup ();
  }

}
