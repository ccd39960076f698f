/*
 * Writes object bags on the server side: it stamps the objects with a session marker, passes the
 * bag to ObjectPortal when no database is used, and always passes it to DataLayer. Lookups can use
 * a caller-supplied bag as a cache in front of IntermediaerHelfer.
 */
package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.dfa.IntermediaerHelfer;
import de.mellerel.netobjects.network.server.ServerPortal;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import mausoleum.mail.Mail;

public class ObjectStoreServer {

  /**
   * Resolved lazily and used only as the source class for log entries.
   */
  static Class ownClass;

  /**
   * Uses the current time in milliseconds as the session marker and commits before broadcasting,
   * so the group receives the stored object; always returns true.
   */
  public static boolean insertSingleMailObjectToForeignGroup(Mail mail) {
    mail.addSession(new Long(System.currentTimeMillis()));
    commitObject(mail,mail.getGroup());
    ServerPortal.broadcastObjectToGroup(mail,mail.getGroup(),false,false);
    return true;
  }

  /**
   * Wraps the single object under key "a" so it can go through the same bag-digesting path as
   * writeHashtable.
   */
  public static void commitObject(IDObject iob,String group) {
    Hashtable toSend=new Hashtable(1);
    toSend.put("a",iob);
    if (!DataLayer.USE_DB ) {
      ObjectPortal.digestObjectBag(toSend);
    }
    DataLayer.cvDataLayer.digestObjectBag(toSend,group);
  }

  /**
   * A service session is stamped with its negated ID (for example 42 becomes -42), so it stays
   * distinct from an ordinary session. With no session the objects get no stamp and the group
   * passed on is null. If noSessionAllowed is false this is logged, but the write still goes
   * ahead; the method always returns true.
   */
  public static boolean writeHashtable(Hashtable objectBag,Session session,boolean noSessionAllowed) {
    Long sid=null;
    if (session!=null) {
      if (session.ivIsServiceSession) {
        sid=new Long(-session.getID());
      } else {
        sid=new Long(session.getID());
      }
    } else {
      if (!noSessionAllowed) {
        IllegalArgumentException e=new IllegalArgumentException();
        Class c=ownClass;
        if (c==null) {
          try {
            c=Class.forName("de.mellerel.netobjects.objectstore.ObjectStoreServer");
          } catch (ClassNotFoundException e1) {
            throw new NoClassDefFoundError(e1.getMessage());
          }
          ownClass=c;
        }
        Log.error("No valid session supplied for 'writeHashtable'",e,c);
      }
    }
    Enumeration en=null;

    if (sid!=null) {
      en=objectBag.elements();
      IDObject iob=null;
      while (en.hasMoreElements()) {
        iob=(IDObject)en.nextElement();
        iob.addSession(sid);
      }
    }

    if (!DataLayer.USE_DB ) {
      ObjectPortal.digestObjectBag(objectBag);
    }
    DataLayer.cvDataLayer.digestObjectBag(objectBag,(session!=null?session.getGroup():null));
    return true;
  }

  public static IDObject getObjectToUpdate(int type,long id,String myGroup,Hashtable objectBag ) {
    return getObjectDeadOrAlive(type, id, myGroup,objectBag, false, false);
  }

  /**
   * Returns null without any lookup or log entry when id or type is not positive or group is null.
   * A hit in objectBag skips IntermediaerHelfer, and a miss found there is stored back in the bag
   * under its identifier string.
   */
  public static IDObject getObjectDeadOrAlive(int type,long id,String group,Hashtable objectBag,boolean onlyActual,boolean evenNonExisteds) {
    IDObject res=null;
    if (id>0 && group!=null && type>0) {
      String key = objectBag!=null ? IDObject.getIdentifierString(group, type, id) : null;
      if (objectBag!=null) {
        res=(IDObject)objectBag.get(key);
      }
      if (res==null) {
        res=IntermediaerHelfer.getObjectDeadOrAlive(group,type,id,onlyActual,evenNonExisteds);
        if (res!=null && objectBag!=null) {
          objectBag.put(key,res);
        }
      }
      if (res==null) {
        String s=new StringBuffer("Object not found Group >").append(group).append("< Type >").append(IDObject.getASCIILabelForType(type)).append("< ID ").append(id).toString();
        Class c=ownClass;
        if (c==null) {
          try {
            c=Class.forName("de.mellerel.netobjects.objectstore.ObjectStoreServer");
          } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
          }
          ownClass=c;
        }
        Log.error(s,null,c);
      }
    }
    return res;
  }

  /**
   * Copies the values into a new Vector; returns an empty Vector when the data layer returns null.
   */
  public static Vector getActualObjects(int type,String group) {
    Hashtable ht=DataLayer.cvDataLayer.getAllActualObjects(group,type);
    if (ht==null) return new Vector();
    Vector erg=new Vector(ht.size());
    Enumeration en=ht.elements();
    while (en.hasMoreElements()) {
      erg.addElement(en.nextElement());
    }
    return erg;
  }

}
