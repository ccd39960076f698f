/*
 * Keeps a static registry of ObjectManager instances keyed by integer object type and sends object
 * data that arrives in an ObjectRequest to the matching managers. digestObjectRequest works
 * through the groups in the order UserManager gives them and updates each type's manager. It
 * collects one result table per group and runs the insertion aftermath only after every group has
 * been updated. For a service caretaker, types that can sit in a room first pass through
 * handleSCTExtra, which drops objects outside the service room and fetches missing ones from the
 * server. The consumer methods forward to the manager for a type and do nothing when none is
 * registered.
 */
package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.user.UserManager;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.cage.colors.CageColorManager;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.objectstore.AftermathObject;

public class ObjectStoreClient {

  /**
   * Shared by every method here, keyed by Integer object type; addBroker overwrites any manager
   * already registered for the same type.
   */
  private static final HashMap MANAGERS=new HashMap();

  public static void addBroker(ObjectManager gob,int type) {
    MANAGERS.put(new Integer(type),gob);
  }

  /**
   * Only a client process asks the managers for table model consumers; anywhere else the returned
   * set is empty.
   */
  public static HashSet getAllMausoleumTables() {
    HashSet sammler=new HashSet();
    if (ProcessDefinition.isClient() ) {
      Iterator iter=MANAGERS.values().iterator();
      ObjectManager om=null;
      while (iter.hasNext()) {
        om=(ObjectManager)iter.next();
        om.addMausoleumTableModelConsumers(sammler);
      }
    }
    return sammler;
  }

  
  /**
   * Expects or.ivObject to be a HashMap from group name to a Hashtable (Integer type to objects),
   * plus "#sno" (group to type to Vector of new IDs) and "#sri" (identifier string to room ID);
   * anything that is not a HashMap is ignored.
   */
  public static void digestObjectRequest(ObjectRequest or) {
    if (or.ivObject!=null && or.ivObject instanceof HashMap) {
      HashMap objectsByGroup=(HashMap)or.ivObject;
      HashMap newObjectsByGroup=(HashMap) objectsByGroup.get("#sno");
      Vector objectHashsForGroups=new Vector();
      HashMap serviceRoomHM=(HashMap) objectsByGroup.get("#sri");
      Enumeration eng=UserManager.getGroupNamesServiceLast();
      while (eng.hasMoreElements()) {
        String group=(String)eng.nextElement();
        Hashtable groupHT=(Hashtable)objectsByGroup.get(group);
        // A group with no data adds no entry to objectHashsForGroups, so it gets no aftermath pass
        // later.
        if (groupHT==null || groupHT.isEmpty()) continue;
        Hashtable objectHash=new Hashtable();
        HashMap newObjects=null;
        if (newObjectsByGroup!=null) {
          newObjects=(HashMap) newObjectsByGroup.get(group);
        }
        // Only created in service caretaker mode, which is also the only mode that calls
        // handleSCTExtra and fills this map.
        HashMap ausRaumVerschwunden=null;
        if (MausoleumClient.isServiceCaretaker()) {
          ausRaumVerschwunden=new HashMap();
        }
        Enumeration en=groupHT.keys();
        Vector newObjectIDs=null;
        Vector ov=null;
        Integer objectTypeKey=null;
        ObjectManager objectManager=null;
        while (en.hasMoreElements()) {
          objectTypeKey=(Integer)en.nextElement();
          objectManager=(ObjectManager)MANAGERS.get(objectTypeKey);
          // Data for a type with no registered manager is dropped.
          if (objectManager==null) {
            continue;
          }
          newObjectIDs=null;
          if (newObjects!=null) {
            newObjectIDs=(Vector)newObjects.get(objectTypeKey);
          }
          Hashtable theObjects=(Hashtable)groupHT.get(objectTypeKey);
          if (MausoleumClient.isServiceCaretaker() && IDObject.canSitInRoom(objectTypeKey.intValue()) ) {
            // Objekte im Service-Raum: lokal vorhandene kommen nach normale, fehlende nach nochHolen; die übrigen werden entfernt
            Hashtable normale=new Hashtable();
            Hashtable nochHolen=new Hashtable();
            handleSCTExtra(theObjects,normale,nochHolen,serviceRoomHM,group,groupHT,objectTypeKey,objectManager,ausRaumVerschwunden,newObjectIDs);
            // Missing objects are fetched before the update and then merged into normale, so the
            // following updateObjectsIfPresent call receives them together with the objects
            // already held locally.
            if (!nochHolen.isEmpty()) {
              long[] ids=new long[nochHolen.size()];
              int pos=0;
              Iterator iter=nochHolen.keySet().iterator();
              Long longi;
              while (iter.hasNext()) {
                longi=(Long)iter.next();
                ids[pos++]=longi.longValue();
                normale.put(longi,nochHolen.get(longi));
              }
              objectManager.getObjectsFromServer(ids,false,group);
              // type 2: cages
              if (objectTypeKey.intValue()==2) {
                // Each fetched cage found locally has its mice, wedding status and colour
                // recomputed; all of their mice are collected so the mouse manager's consumers are
                // notified once with the whole list.
                Vector indMice=new Vector(100);
                for (int i=0;i<ids.length;i++) {
                  Cage cage=(Cage)objectManager.getObject(new Long(ids[i]) ,group);
                  if (cage!=null) {
                    cage.determineActualMice();
                    CageManager.checkWeddingStatus(cage,true,true);
                    CageColorManager.prepareCage(cage);
                    cage.addActualMice(indMice);
                  }
                }
                if (!indMice.isEmpty()) {
                  // type 1: mice
                  ObjectManager mausManager=(ObjectManager)MANAGERS.get(new Integer(1));
                  if (mausManager!=null) {
                    mausManager.notifyConsumers(indMice);
                  }
                }
                indMice.clear();
                indMice=null;
              }
            }
            // A type's result is kept only when the update returns a non-empty vector.
            ov=objectManager.updateObjectsIfPresent(normale,newObjectIDs,group);
            if (ov!=null && !ov.isEmpty() ) {
              objectHash.put(objectTypeKey,ov);
            }
          } else {
            ov=objectManager.updateObjectsIfPresent(theObjects,newObjectIDs,group);
            if (ov!=null && !ov.isEmpty() ) {
              objectHash.put(objectTypeKey,ov);
            }
          }
        }
        // Added even when no type produced results; the aftermath loop then only calls
        // performFinalAftermath on an empty AftermathObject.
        objectHashsForGroups.add(objectHash);
        // Removals are reported per type only after all of the group's updates have finished.
        if (ausRaumVerschwunden!=null && !ausRaumVerschwunden.isEmpty() ) {
          Iterator iter=ausRaumVerschwunden.keySet().iterator();
          while (iter.hasNext()) {
            Integer typeKey=(Integer) iter.next();
            objectManager=(ObjectManager)MANAGERS.get(typeKey);
            if (objectManager!=null) {
              objectManager.notifyConsumersForServiceRoomLeaving(typeKey,group,(HashSet)ausRaumVerschwunden.get(typeKey) );
            }
          }
        }
      }
      // Aftermath waits until every group has been updated. Each group gets its own
      // AftermathObject, which every type adds to before performFinalAftermath runs once.
      Iterator iter=objectHashsForGroups.iterator();
      while (iter.hasNext()) {
        Hashtable objectHash=(Hashtable) iter.next();
        AftermathObject amo=new AftermathObject();
        Enumeration en=objectHash.keys();
        Integer objectTypeKey=null;
        ObjectManager objectManager=null;
        while (en.hasMoreElements()) {
          objectTypeKey=(Integer)en.nextElement();
          objectManager=(ObjectManager)MANAGERS.get(objectTypeKey);
          if (objectManager!=null) {
            objectManager.performObjectInsertionAftermath(or,(Vector)objectHash.get(objectTypeKey),amo);
          }
        }
        amo.performFinalAftermath();
      }
    }
  }

  /**
   * Splits one type's incoming objects by service room membership. An object whose room ID in
   * serviceRoomHM equals cvServiceCTRoomID goes to normale if held locally, otherwise to
   * nochHolen. Any other object, including every object when serviceRoomHM is null, is removed
   * locally and recorded in ausRaumVerschwunden, which must not be null.
   */
  private static void handleSCTExtra(Hashtable theObjects,Hashtable normale,Hashtable nochHolen,HashMap serviceRoomHM,String group,Hashtable groupHT,Integer objectTypeKey,ObjectManager objectManager,HashMap ausRaumVerschwunden,Vector newObjectIDs) {
    Enumeration enx=theObjects.keys();
    Long objectID=null;
    while (enx.hasMoreElements()) {
      objectID=(Long)enx.nextElement();
      boolean drin=false;
      if (serviceRoomHM!=null) {
        Long srID=(Long)serviceRoomHM.get(IDObject.getIdentifierString(group,objectTypeKey.intValue(),objectID.longValue()) );
        drin=( null!=srID && srID.equals( MausoleumClient.cvServiceCTRoomID) );
      }
      if (drin) { // im Service-Room
        if (objectManager.getLocalObject(objectID,group)!=null) {
          normale.put(objectID,theObjects.get(objectID) );
        } else {
          nochHolen.put(objectID, theObjects.get(objectID));
        }
      } else {
        objectManager.removeObject(group,objectID);
        HashSet entfHS=(HashSet)ausRaumVerschwunden.get(objectTypeKey);
        if (entfHS==null) {
          entfHS=new HashSet();
          ausRaumVerschwunden.put(objectTypeKey,entfHS);
        }
        entfHS.add(objectID);
      }
    }
  }

  /**
   * Returns null when no manager is registered for the type.
   */
  public static ObjectManager getManager(int objectType) {
    return (ObjectManager)MANAGERS.get(new Integer(objectType));
  }
  
  public static void addConsumer(ObjectConsumer oc,int type) {
    ObjectManager gob=(ObjectManager)MANAGERS.get(new Integer(type));
    if (gob!=null) {
      gob.addConsumer(oc);
    }
  }

  /**
   * A null array is ignored, and types without a manager are skipped.
   */
  public static void addConsumer(ObjectConsumer oc,int[] types) {
    if (types==null) return;
    ObjectManager gob=null;
    for (int i=0;i<types.length;i++) {
      gob=(ObjectManager)MANAGERS.get(new Integer(types[i]));
      if (gob!=null) {
        gob.addConsumer(oc);
      }
    };
  }

  public static void removeConsumer(ObjectConsumer oc,int type) {
    ObjectManager gob=(ObjectManager)MANAGERS.get(new Integer(type));
    if (gob!=null) {
      gob.removeConsumer(oc);
    }
  }

  public static void removeConsumer(ObjectConsumer oc,int[] types) {
    if (types==null) return;
    ObjectManager gob=null;
    for (int i=0;i<types.length;i++) {
      gob=(ObjectManager)MANAGERS.get(new Integer(types[i]));
      if (gob!=null) {
        gob.removeConsumer(oc);
      }
    };
  }
}
