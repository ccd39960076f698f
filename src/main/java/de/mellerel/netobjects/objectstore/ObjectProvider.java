/*
 * Server-side store of one group's objects of one type. Current objects sit in ivNew, loaded from
 * the DataLayer at construction, and ended objects seen later sit in ivOld. digestIDObject moves
 * objects between the two by whether IDO_END_DATE is set. giveIDAndVersionOfActualObjects answers
 * the client's request for current IDs and versions. Single lookups fall back from ivNew to ivOld
 * to the DataLayer.
 */
package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.datalayer.DataLayer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.cage.cagetalker.CageTalker;

public class ObjectProvider
{
  protected final String ivGroup;

  protected final int ivType;

  // beendete Objekte
  protected final Hashtable ivOld = new Hashtable();

  // aktuelle Objekte
  protected Hashtable ivNew = null;
  

  public ObjectProvider(String group, int type)
  {
    this(group,type,true);
  }
  /**
   * With getObjects false, ivNew stays null until the subclass sets it itself.
   */
  protected ObjectProvider(String group, int type, boolean getObjects)
  {
    ivGroup = group;
    ivType = type;
    if (getObjects)
    {
      ivNew = DataLayer.cvDataLayer.getAllActualObjects(group,type);
      // For type 2, with CageTalker in use and no database, each current object is cast to Cage
      // and its CAG_CTID, if set, is registered as used.
      if (type == 2 && CageTalker.useCageTalker() && !DataLayer.USE_DB)
      {
        Enumeration en = getActualObjects();
        String ctID;
        while (en.hasMoreElements())
          if ((ctID = ((Cage) en.nextElement()).getString("CAG_CTID", null)) != null) CageTalker.addUsedCagetalkerID(ctID);
      }
    }
  } // ct

  public Enumeration getActualObjects()
  {
    return ivNew.elements();
  }

  public Iterator getActualObjectsIter()
  {
    return ivNew.values().iterator();
  }

  public void fillWithActualObjects(Vector target)
  {
    // Unlike the other accessors, this one accepts a null or empty ivNew and then adds nothing.
    if (ivNew != null && !ivNew.isEmpty())
      target.addAll(ivNew.values());
  }
  
  public Vector getActualObjectVector()
  {
    Vector v = new Vector();
    v.addAll(ivNew.values());
    return v;
  }

  public int getAnzActualObjects()
  {
    return ivNew.size();
  }

  public void reinitObjects()
  {
    ivNew.clear();
    ivNew = DataLayer.cvDataLayer.getAllActualObjects(ivGroup, ivType);
  } // reinitObjects

  public Enumeration getAllObjects()
  {
    Hashtable allHT = DataLayer.cvDataLayer.getAllObjects(ivGroup, ivType);
    if (allHT != null)
      return allHT.elements();
    return null;
  }

  public void giveIDAndVersionOfActualObjects(ObjectRequest or)
  {
    // Hashtable methods lock the table itself, so holding its monitor keeps puts and removes out
    // while the two parallel arrays are sized and filled.
    synchronized (ivNew)
    {
      int anz = ivNew.size();
      long[] ids = new long[anz];
      int[] vss = new int[anz];
      IDObject iob;
      Enumeration en = ivNew.elements();
      int z = 0;
      while (en.hasMoreElements())
      {
        iob = (IDObject) en.nextElement();
        ids[z] = iob.getID();
        vss[z] = iob.getInt("IDO_VERSION");
        z++;
      } // while enum
      Vector v = new Vector(2);
      v.addElement(ids);
      v.addElement(vss);
      or.ivObject = v;
    } // synch
  } // giveIDAndVersionOfActualObjects

  /**
   * IDs that are not found are skipped, so the result can be shorter than ids and its positions
   * need not match.
   */
  public Vector getObjectsDeadOrAlive(long[] ids, boolean onlyActual)
  {
    Vector res = new Vector();
    if (ids != null)
      for (int i = 0; i < ids.length; i++)
      {
        IDObject ido = getObjectDeadOrAlive(ids[i], onlyActual, false);
        if (ido != null)
          res.add(ido);
      }
    return res;
  } // getObjectsDeadOrAlive

  /** Sucht zuerst unter den aktuellen, dann unter den beendeten Objekten und zuletzt im DataLayer.
  */
  public IDObject getObjectDeadOrAlive(long id, boolean onlyActual, boolean evenNonExisteds)
  {
    // IDs of zero or below never match.
    if (id <= 0)
      return null;
    Long key = new Long(id);
    IDObject res = (IDObject) ivNew.get(key);
    // Objects that did not exist are returned from ivNew or the DataLayer only when
    // evenNonExisteds is set, and never from ivOld.
    if (res != null && (res.existed() || evenNonExisteds))
      return res;
    if (onlyActual)
      return null;
    res = (IDObject) ivOld.get(key);
    if (res != null && res.existed())
      return res;
    res = DataLayer.cvDataLayer.getObject(ivGroup, ivType, id, onlyActual);
    if (res != null && (res.existed() || evenNonExisteds))
      return res;
    return null;
  } // getObjectDeadOrAlive

  public void digestIDObject(IDObject obj)
  {
    Long key = (Long) obj.get("IDO_ID");
    if (key == null)
      return;
    // A missing IDO_END_DATE means current. An ended object leaves ivNew and goes into ivOld,
    // replacing any earlier entry for its ID.
    if (obj.get("IDO_END_DATE") == null)
    {
      // aktuelles Objekt
      ivNew.put(key, obj);
    }
    else
    {
      ivNew.remove(key);
      ivOld.put(key, obj);
    }
  } // digestIDObject

} // ObjectProvider
