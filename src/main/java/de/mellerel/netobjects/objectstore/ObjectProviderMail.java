/*
 * Provider for type 11 that, without a database, keeps in ivNew only a MailShortInfo (version and
 * owner ID) per current item instead of the full object. Full objects are read from the DataLayer
 * each time they are asked for. The list of IDs and versions sent to clients is filtered to the
 * requesting user's items. ivOld is not used here.
 */
package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.datalayer.DataLayer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.db.DBAssistant;
import mausoleum.mail.Mail;

public class ObjectProviderMail extends ObjectProvider 
{
  
  public ObjectProviderMail(String group, int type)
  {
    // Skips the superclass load; with a database, ivNew stays null.
    super(group,type,false); // false, weil wir selbst initialisieren
    if (!DataLayer.USE_DB)
      init(); // haelt nur kleine MailShortInfos
  } // ctMail

  private void init()
  {
    Hashtable actMails = DataLayer.cvDataLayer.getAllActualObjects(ivGroup,ivType);
    if (ivNew != null)
      ivNew.clear();
    else
      ivNew = new Hashtable(actMails.size()*3/2);

    Object key,key2;
    Mail mail;
    for (Iterator iterator = actMails.keySet().iterator();iterator.hasNext();)
    {
      key = iterator.next();
      mail = (Mail) actMails.get(key);
      ivNew.put(key,new MailShortInfo(mail));
    }
    // Full objects are disposed only after all short infos are built, and the DataLayer table is
    // then cleared.
    for (Iterator iterator = actMails.keySet().iterator();iterator.hasNext();)
    {
      key2 = iterator.next();
      mail = (Mail) actMails.get(key2);
      mail.dispose();
    }
    actMails.clear();
  } // init

  // Bei Mails bleibt ivOld leer.
  
  public Enumeration getActualObjects()
  {
    Hashtable actMails = DataLayer.cvDataLayer.getAllActualObjects(ivGroup,ivType);
    return actMails.elements();
  }

  public Vector getActualObjectVector()
  {
    Vector v = new Vector();
    Hashtable actMails = DataLayer.cvDataLayer.getAllActualObjects(ivGroup,ivType);
    if (actMails != null)
      v.addAll(actMails.values());
    return v;
  }
  
  /**
   * With a database the count comes from DBAssistant for type 11; otherwise it is the number of
   * short infos.
   */
  public int getAnzActualObjects()
  {
    return DataLayer.USE_DB ? DBAssistant.getActualObjectCount(ivGroup,11) : ivNew.size();
  }

  public void reinitObjects()
  {
    init();
  }
  
  public Enumeration getAllObjects()
  {
    Hashtable allHT = DataLayer.cvDataLayer.getAllObjects(ivGroup, ivType);
    if (allHT != null)
      return allHT.elements();
    return null;
  } // getAllObjects

  
  public void giveIDAndVersionOfActualObjects(ObjectRequest or) 
  {
    // The request's extra object must be the user's Long ID, as initNewStyle sends it for type 11.
    or.ivObject = giveIDAndVersionOfActualObjects((Long) or.ivExtraObject);
  }
  
  public Vector giveIDAndVersionOfActualObjects(Long userID)
  {
    // Owner IDs are stored as int, so the user ID is narrowed to int for the comparison.
    int userIDInt = userID.intValue();
    Vector v = new Vector(2);
    synchronized (ivNew)
    {
      // The first pass collects the IDs owned by the user and the second fills the parallel
      // arrays. For example, 3 owned out of 10 entries give arrays of length 3.
      Vector tv = new Vector(ivNew.size()/5);
      Long id;MailShortInfo msi;
      for (Iterator iterator = ivNew.keySet().iterator();iterator.hasNext();)
      {
        id = (Long)iterator.next();
        msi = (MailShortInfo) ivNew.get(id);
        if (msi.ivOwnerID == userIDInt)
          tv.add(id);
      }
      int anz = tv.size();
      long[] ids = new long[anz];
      int[] vss = new int[anz];
      int z = 0;
      for (Iterator iterator = tv.iterator();iterator.hasNext();)
      {
        id = (Long) iterator.next();
        msi = (MailShortInfo) ivNew.get(id);
        ids[z] = id.longValue();
        vss[z] = msi.ivVersion;
        z++;
      } // while enum
      v.addElement(ids);
      v.addElement(vss);
      tv.clear(); tv = null;
      return v;
    } // synch
  } // giveIDAndVersionOfActualObjects

  public IDObject getObjectDeadOrAlive(long id, boolean onlyActual, boolean evenNonExisteds)
  {
    if (id > 0)
    {
      // There is no ivNew or ivOld lookup here; every request goes to the DataLayer.
      IDObject res = DataLayer.cvDataLayer.getObject(ivGroup, ivType, id, onlyActual);
      if (res != null && (res.existed() || evenNonExisteds))
        return res;
    }
    return null;
  }

  public void digestIDObject(IDObject obj)
  {
    Long key = (Long) obj.get("IDO_ID");
    if (key == null)
      return;
    // A current item replaces its short info, while an ended one is only removed and not kept
    // anywhere.
    if (obj.get("IDO_END_DATE") == null)
    {
      // aktuelle Mail
      ivNew.put(key,new MailShortInfo((Mail)obj));
    }
    else
      ivNew.remove(key);
  }

  
  public static class MailShortInfo
  {
    public int ivVersion;
    public int ivOwnerID;
    public MailShortInfo(Mail mail)
    {
      ivVersion = mail.getInt("IDO_VERSION");
      // A missing owner ID defaults to 0 and is cast to int.
      ivOwnerID = (int) mail.getLong("MAI_OWNER_ID", 0);
    }
  } // MailShortInfo
  
  
} // ObjectProviderMail
