/*
 * Loads objects of one type and group from a list of IDs on its own thread and hands the results
 * over under a ticket. The constructor registers the collecting Vector in the running map. run
 * fills that Vector either with value strings from the object store or through DBAssistant, then
 * moves it to the finished map. Both maps are shared with the caller, and each access here locks
 * the map.
 */
package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.util.Log;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import mausoleum.db.DBAssistant;

public class ObjectHoler implements Runnable
{
  private final int ivObjectType;
  private final long[] ivObjectIDs;
  private final String ivTicket;
  private final String ivGroup;

  private HashMap ivRunningTarget  = null;
  private HashMap ivFinishedTarget = null;

  private Vector ivSammler = new Vector(100);


  
  public ObjectHoler(String group, int type,long[] ids,String ticket,HashMap runningTarget,HashMap finishedTarget)
  {
    ivGroup              = group;
    ivObjectType         = type;
    ivObjectIDs          = ids;
    ivTicket             = ticket;
    ivRunningTarget      = runningTarget;
    ivFinishedTarget     = finishedTarget;
  
    synchronized (ivRunningTarget)
    {
      // The Vector is registered here already, so the ticket shows as running before the thread
      // starts.
      ivRunningTarget.put(ivTicket,ivSammler);
    }
  } // <init>

  
  
  public void run()
  {
    if (!DataLayer.USE_DB)
    {  
      IDObject ido = null;

      Hashtable bag = new Hashtable(ivObjectIDs.length*2);

      for (int i=0;i<ivObjectIDs.length;i++)
      {
        try
        {
          ido = ObjectStoreServer.getObjectDeadOrAlive(ivObjectType,ivObjectIDs[i],ivGroup,bag,false,false);
        }
        catch (Exception e)
        {
          Log.error(new StringBuffer("Problem retrieving Object! Group: ")
                                     .append(ivGroup)
                                     .append(" Type: ")
                                     .append(ivObjectType)
                                     .append(" ID ")
                                     .append(ivObjectIDs[i]).toString(),
                                     e,this);
        }

        // A null lookup adds nothing, so the Vector can hold fewer entries than there are IDs.
        if (ido!=null)
        {
          ivSammler.add(ido.getValueString());
        }
      } // for
    } // if
    else
    {
      DBAssistant.getMoreObjects(ivGroup,ivObjectType,ivObjectIDs,false,ivSammler,true);
    } // else

    // The Vector is published as finished before it leaves the running map, so the ticket is never
    // absent from both maps.
    synchronized (ivFinishedTarget)
    {
      ivFinishedTarget.put(ivTicket,ivSammler);
    }
    synchronized (ivRunningTarget)
    {
      ivRunningTarget.remove(ivTicket);
    }

    // The references are dropped here, so run may be called only once per instance.
    ivRunningTarget = null;
    ivFinishedTarget = null;
    ivSammler = null;
  } // run()

} // ObjectHoler
