/*
 * Static lookup layer that routes object fetches by process role. On a server it reads either
 * through DBAssistant or through the ObjectProvider that ObjectPortal returns for a group and
 * type, choosing by DataLayer.USE_DB, and it hands single-object and actual-object lookups to
 * ObjectStoreServer or IntermediaerHelfer. On a client it asks the ObjectManager that
 * ObjectStoreClient keeps per type. handleGiveList answers a request by writing parallel id and
 * version arrays back into the request's ivObject. enterIDsForMail gathers mail objects from the
 * type-11 provider of group "service" when no database is used.
 */
package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.dfa.IntermediaerHelfer;
import de.mellerel.netobjects.objectstore.requesthandler.OBRHS_Service_Manager;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.db.DBAssistant;
import mausoleum.main.ProcessDefinition;

public abstract class ObjectStore {

	/**
	 * Looks up each Long in ids and keeps only the objects found; the result order follows the
	 * HashSet's iteration order, not any id order, and an empty set gives an empty Vector.
	 */
	public static Vector getObjectsDeadOrAlive(int type, HashSet ids, String group, Hashtable objectBag, boolean onlyActual) {
        Vector res = new Vector();
        for (Iterator iterator = ids.iterator(); iterator.hasNext();) {
            Long id = (Long) iterator.next();

            IDObject ido = ObjectStore.getObjectDeadOrAlive(type, id.longValue(), group, objectBag, onlyActual);
            
            if (ido != null) {
                res.add(ido);
            }
        }
        return res;
    }
	
	
    	
	
	/**
	 * Same lookup with evenNoxExisteds set to false.
	 */
	public static IDObject getObjectDeadOrAlive(int type, long id, String group, Hashtable objectBag, boolean onlyActual) {
        return getObjectDeadOrAlive(type, id, group, objectBag, onlyActual, false);
    }   

    /**
     * Ids of zero or below return null at once. Only the server path uses objectBag, onlyActual
     * and evenNoxExisteds; a process that is neither server nor client also gets null.
     */
    public static IDObject getObjectDeadOrAlive(int type, long id, String group, Hashtable objectBag, boolean onlyActual, boolean evenNoxExisteds) {
        if (id > 0) {
            if (ProcessDefinition.isServer()) {
                return ObjectStoreServer.getObjectDeadOrAlive(type, id, group, objectBag, onlyActual, evenNoxExisteds);
            }
            else if (ProcessDefinition.isClient()) {
              // The client path ignores objectBag and both flags and asks the type's ObjectManager
              // directly.
              return getClientObject(type, id, group);
            }
        }
        return null;
    }

    /**
     * A null or empty id array gives null rather than an empty Vector, so callers must check for
     * null.
     */
    public static Vector getObjects(int type, long[] ids, String group) {
        if ((ids == null) || (ids.length == 0))
            return null;
        // Any non-server process takes this path; since getClientObject returns null outside a
        // client, a process that is neither yields an empty Vector.
        if (!ProcessDefinition.isServer()) {
            Vector v = new Vector(ids.length);
            for (int i = 0; i < ids.length; ++i) {
                IDObject ido = getClientObject(type, ids[i], group);
                if (ido != null) {
                    v.add(ido);
                }
            }
            return v;
        }
        // Database mode fills target through DBAssistant.getMoreObjects instead of returning a
        // provider result.
        if (DataLayer.USE_DB) {
            Vector target = new Vector();
			DBAssistant.getMoreObjects(group, type, ids, true, target, false);
            return target;
        }
        else {
            // Without a database the group's provider answers; if none is registered the method
            // falls through and returns null.
            ObjectProvider op = ObjectPortal.getObjectProvider(group, type);
            if (op != null) {
                return op.getObjectsDeadOrAlive(ids, false);
            }
        }
        return null;
    }
	
    /**
     * ids and groups are paired by index, so groups must be at least as long as ids. Objects not
     * found are skipped, so the result can be shorter than ids.
     */
    public static Vector getClientObjects(int type, long[] ids, String[] groups) {
        Vector v = null;
        if ((ids == null) || (groups == null)) return v;
        v = new Vector(ids.length);
        for (int i = 0; i < ids.length; ++i) {
            IDObject ido = getClientObject(type, ids[i], groups[i]);
            if (ido != null) {
                v.add(ido);
            }
        }
        return v;
    }    

	public static IDObject getClientObject(IDObject.IDObjectIdentifier idi) {
		return getClientObject(idi.ivTyp, idi.ivID, idi.ivGroup);
	}

    /**
     * Returns null outside a client process or when no manager exists for the type.
     */
    public static IDObject getClientObject(int type, long id, String group) {
        if (ProcessDefinition.isClient()) {
            ObjectManager manager = ObjectStoreClient.getManager(type);
            if (manager != null)
                return manager.getObject(id, group);
        }
        return null;
    }

    /**
     * The server reads through IntermediaerHelfer, the client from its type manager; without a
     * manager, or in a process that is neither, the result is null.
     */
    public static Vector getActualObjects(int type, String group) {
        if (ProcessDefinition.isServer()) {
            return IntermediaerHelfer.getActualObjects(type, group);
        }
        else if (ProcessDefinition.isClient()) {
            ObjectManager manager = ObjectStoreClient.getManager(type);
            if (manager != null)
                return manager.getActualObjectVector(group);
        }
        return null;
    }
    
    /**
     * Iterator form of getActualObjects with the same routing and the same null cases.
     */
    public static Iterator getActualObjectsITER(int type, String group) {
        if (ProcessDefinition.isServer()) {
            return IntermediaerHelfer.getActualObjectsITER(type, group);
        }
        else if (ProcessDefinition.isClient()) {
            ObjectManager manager = ObjectStoreClient.getManager(type);
            if (manager != null)
                return manager.getAllActITER(group);
        }
        return null;
    }

    // Nur fuer SERVER
    public static void getAllObjects(int type, String group, Vector target) {
        // Appends to target and never clears it, so existing entries stay. Outside a server
        // process nothing is added.
        if (ProcessDefinition.isServer()) {
            if (DataLayer.USE_DB) {
                Hashtable ht = DBAssistant.getAllObjects(group, type);
                target.addAll(ht.values());
                // addAll has already copied the references into target, so clearing the Hashtable
                // leaves target unchanged.
                ht.clear();              
            }            
            else {
                ObjectProvider op = ObjectPortal.getObjectProvider(group, type);
                if (op != null) {
                    Enumeration elements = op.getAllObjects();
                    while (elements.hasMoreElements()) {
                        target.add(elements.nextElement());
                    }
                }   
            }
        }
        return;
    }    
    
    
    /**
     * Returns true once the request holds an answer, false when the group is null or no provider
     * exists for the group and type. ivObject must arrive as a Byte holding the object type and is
     * replaced by the answer.
     */
    public static boolean handleGiveList(ObjectRequest objectRequest) {
        if (objectRequest.ivGroup != null) {
            Byte typeByte = (Byte)objectRequest.ivObject;
            int type = typeByte.intValue();
            if (DataLayer.USE_DB) {
                HashMap hm = new HashMap();
                long userID = -1;
                
                // For type 11 the extra payload must be a Long, which becomes the user id passed
                // to the database; every other type uses -1.
                if (type == 11) {
                    Long mailUserIdentifier = (Long) objectRequest.ivExtraObject;
                    userID = mailUserIdentifier;
                }
                
                DBAssistant.getActualIDVersionList(objectRequest.ivGroup, type, userID, hm);
                
                // The map is turned into two parallel arrays in one pass, so ids[i] and vss[i]
                // always belong to the same object. Example: a map {7=2, 9=5} gives ids {7, 9} and
                // vss {2, 5}, in the map's iteration order.
                long[] ids = new long[hm.size()];
                int[] vss = new int[hm.size()];
                
                int index = 0;
                
                for (Iterator iterator = hm.keySet().iterator(); iterator.hasNext();) {
                    Long id = (Long) iterator.next();
                    Integer version = (Integer) hm.get(id);
                    
                    ids[index] = id.longValue();
                    vss[index] = version.intValue();
                    index ++;
                }
                
                // The answer Vector holds exactly two elements: the long[] of ids first, the int[]
                // of versions second.
                Vector v = new Vector(2);
                v.addElement(ids);
                v.addElement(vss);
                
                hm.clear();
                
                objectRequest.ivObject = v;
                
                return true;
            }
            else {
            	// In file mode the provider writes its own answer into the request.
            	ObjectProvider opr = ObjectPortal.getObjectProvider(objectRequest.ivGroup, type);
                if (opr != null) {
                    opr.giveIDAndVersionOfActualObjects(objectRequest);
                    return true;
                }   
            }
        }
        return false;
    }
    
    /**
     * Works only without a database; in database mode erg is left untouched. The provider must be
     * an ObjectProviderMail, or nothing is entered.
     */
    public static void enterIDsForMail(Long mailUserIdentifier, HashMap erg) {
        if (!DataLayer.USE_DB) {
            ObjectProvider op = ObjectPortal.getObjectProvider("service", 11);
            if (op != null) {                    
            	if (op instanceof ObjectProviderMail) {                      
					ObjectProviderMail opm = (ObjectProviderMail) op;
                    Vector v = opm.giveIDAndVersionOfActualObjects(mailUserIdentifier);

                    if (v!= null && !v.isEmpty()) {
                        // Only the first element of the provider's answer is read, cast to long[]
                        // ids; each object found is handed to OBRHS_Service_Manager.enterID
                        // together with erg, and ids with no object are skipped.
                        long[] ids = (long[]) v.firstElement();
                        
                        for (int i = 0; i < ids.length; i++) {
                            IDObject ido = opm.getObjectDeadOrAlive(ids[i], true, false);
                            
                            if (ido != null) {
                                OBRHS_Service_Manager.enterID(ido, erg);
                            }
                        }
                    }
                }
            }
        }
    }
}
