/*
 * Keeps a client-side store of objects of one numeric type, held as three group-keyed tables that
 * map a Long id to an object: a main table of live objects, a side table of live objects outside
 * the service caretaker's room, and an old table of objects that are no longer alive. insertObject
 * decides which table an object goes to, and getLocalObject searches the tables in that order.
 * Construction registers the manager with ObjectStoreClient and, except for pseudo types, fills
 * the store from the local cache or from caretaker transport strings. Missing ids are fetched from
 * the server through a ticketed request loop, and registered consumers are told about inserted
 * objects. A static flag shared by all managers can freeze every modification, and main is a
 * standalone converter from serialized tables to XML.
 */
package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.user.UserRoomRestriction;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.RequestManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.objectstore.AftermathObject;
import mausoleum.tables.MausoleumTableModel;

public class ObjectManager {

	/**
	 * Types 18 and 4 are registered by the constructor but get no initial load.
	 */
	private final static int[] TYPEN_MIT_PSEUDO_OBJEKTEN = new int[] { 18, 4 };

	/**
	 * Maps each group name to a HashMap from Integer type to a Vector of transport strings.
	 * initForServiceCareTaker dereferences it, so it must be set before a non-pseudo manager is
	 * built in caretaker mode.
	 */
	public static HashMap cvServiceCareTakerIDsByGroupName = null;

	/**
	 * Shared by every manager. While false, insertObject, removeObject, handleNewObject and
	 * doHandleNewObject change nothing, and updateObjectsIfPresent returns an empty Vector.
	 */
	private static boolean cvAccetptObjectModifications = true;

	/**
	*  <group, <Long id, IDObject>>
	*
	*/
	private final Hashtable ivHash = new Hashtable(), ivNebenHash = new Hashtable(), ivOldHash = new Hashtable();

	/**
	 * Null outside a client process, so each consumer method checks ProcessDefinition.isClient()
	 * before it synchronizes on this set.
	 */
	private final HashSet ivConsumers = ProcessDefinition.isClient() ? new HashSet() : null;

	private final int ivObjectType;
	/**
	 * Logged when the first request in getObjectsFromServer gets no finished answer. It names the
	 * class for pseudo types and the type's client-side file name otherwise.
	 */
	private final String ivProblemString;

	/**
	 * Set by jetztBinIchInitialisiert. Until then insertObject skips the room check, so every live
	 * object loaded during initialization lands in the main table.
	 */
	private boolean isInitialized = false;

	/**
	 * Reads each file in the given directory as a serialized Hashtable, appends the toString of
	 * every value inside a MausoleumBackup element, and writes the result to the last path segment
	 * plus ".xml" in the working directory. Backslashes become slashes first so lastIndexOf finds
	 * that segment. For example, "C:\data\mice" gives mice.xml.
	 */
	public static void main(String[] args) {
		if (args.length != 1) {
			System.out.println("Usage: ObjectManager [Dirname]");
			System.exit(0);
		}
		String dirname = args[0];
		dirname = StringHelper.gSub(dirname, "\\", "/");
		File f = new File(args[0]);
		if (!f.exists()) {
			System.out.println("ObjectManager dir does not exist!");
			System.exit(0);
		}
		if (!f.isDirectory()) {
			System.out.println("ObjectManager dir does not exist!");
			System.exit(0);
		}
		// The file is saved only after every input has been read, so any exception ends the run
		// without output.
		try {
			int ind = dirname.lastIndexOf("/");
			String name = dirname.substring(ind + 1, dirname.length());
			StringBuffer msb = new StringBuffer("<MausoleumBackup>\r\n");
			String files[] = f.list();
			for (int i = 0; i < files.length; i++) {
				String path = dirname + "/" + files[i];
				System.out.println("Converting " + path);
				ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path));
				Hashtable hash = (Hashtable) ois.readObject();
				ois.close();
				Enumeration en = hash.elements();
				while (en.hasMoreElements()) {
					IDObject iob = (IDObject) en.nextElement();
					msb.append(iob.toString());
				}
			}
			msb.append("</MausoleumBackup>\r\n");
			FileManager.saveStringToFile(name + ".xml", msb.toString());

		} catch (Exception e) {
			System.out.println("ObjectManager Kacke: " + e);
		}
	}

	/**
	 * On clients only, stores the object's value under key into maturitySammler[group][IDO_ID]. A
	 * null value removes the entry, so the map holds only current limits. Objects without a group
	 * are ignored.
	 */
	public static void enterMaturityLimit(IDObject ido, HashMap maturitySammler, String key) {
		if (ProcessDefinition.isClient()) {
			String group = ido.getGroup();
			if (group != null) {
				HashMap hm = (HashMap) maturitySammler.get(group);
				if (hm == null) {
					hm = new HashMap();
					maturitySammler.put(group, hm);
				}
				Integer mli = (Integer) ido.get(key);
				if (mli != null) {
					hm.put(ido.get("IDO_ID"), mli);
				} else {
					hm.remove(ido.get("IDO_ID"));
				}
			}
		}// isClient
	}

	/**
	 * Returns what enterMaturityLimit stored, or null when the id is null, the group has no map or
	 * the id has no entry.
	 */
	public static Integer getMatlimit(Long id, String group, HashMap maturitySammler) {
		if (id != null) {
			HashMap hm = (HashMap) maturitySammler.get(group);
			if (hm != null) {
				return (Integer) hm.get(id);
			}
		}
		return null;
	}

	/**
	 * Resolves the IOG_IDS arrays of every group through getObject, so ids that are not local are
	 * fetched from the server. collectedIDs is keyed by id alone, so an id is taken once even
	 * across different groups: {5,7} and {7,9} yield at most 5, 7 and 9. Unresolved ids are
	 * skipped.
	 */
	public static Vector getAllMembersOfIDObjectGroups(ObjectManager man, Vector idObjectGroups) {
		Vector erg = new Vector();
		HashSet collectedIDs = new HashSet();
		Iterator iter = idObjectGroups.iterator();
		while (iter.hasNext()) {
			IDObjectGroup iog = (IDObjectGroup) iter.next();
			String group = iog.getGroup();
			long ids[] = (long[]) iog.get("IOG_IDS");
			if (ids != null) {
				for (int i = 0; i < ids.length; i++) {
					Long key = new Long(ids[i]);
					if (!collectedIDs.contains(key)) {
						collectedIDs.add(key);
						IDObject idObject = man.getObject(ids[i], group);
						if (idObject != null) {
							erg.add(idObject);
						}
					}
				}
			}
		}// while iter.hasNext()
		collectedIDs.clear();
		return erg;
	}

	public static void setAcceptObjectModifications(boolean accept) {
		cvAccetptObjectModifications = accept;
	}

	private static boolean isPseudoTyp(int typ) {
		for (int i = 0; i < TYPEN_MIT_PSEUDO_OBJEKTEN.length; i++) {
			if (TYPEN_MIT_PSEUDO_OBJEKTEN[i] == typ) {
				return true;
			}
		}
		return false;
	}

	/**
	* Konstruktor
	*
	* @param objectType Int
	*/
	public ObjectManager(int objectType) {
		ivObjectType = objectType;
		// Both branches register the broker first. Only non-pseudo types load data, so a
		// pseudo-type manager stays uninitialized and empty.
		if (isPseudoTyp(objectType)) {
			ivProblemString = "Serious problem with Manager " + getClass().getName();
			ObjectStoreClient.addBroker(this, ivObjectType);
		} else {
			ivProblemString = "Serious problem with Manager for " + IDObject.getFilenameForTypeClientSide(ivObjectType);
			ObjectStoreClient.addBroker(this, ivObjectType);
			theRealInit();
		}
	}

	/**
	 * Before clearing, in regular/TG or head-of-service mode, saves the first group's main table
	 * through ObjectManagerCache. This must happen first because clearHM empties that same table.
	 * A failure while caching is logged and clearing still happens.
	 */
	public void dispose() {
		if (MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService()) {
			try {
				Hashtable ghm = (Hashtable) ivHash.get(UserManager.getFirstGroup());
				if (ghm != null) {
					ObjectManagerCache.saveCache(UserManager.getFirstGroup(), ivObjectType, ghm);
				}
			} catch (Throwable e) {
				Log.error("Error while caching data of type " + IDObject.getFilenameForTypeClientSide(ivObjectType), e, this);
			}
		}// normaler Service
		clearHM(ivHash);
		clearHM(ivNebenHash);
		clearHM(ivOldHash);
		ivConsumers.clear();
	}

	/**
	 * Empties each inner group table before the outer one, so any other reference to an inner
	 * table also sees it empty.
	 */
	private static void clearHM(Hashtable ht) {
		if (ht != null) {
			Iterator iterator = ht.keySet().iterator();
			while (iterator.hasNext()) {
				String group = (String) iterator.next();
				Hashtable ghm = (Hashtable) ht.get(group);
				if (ghm != null) {
					ghm.clear();
				}
			}
			ht.clear();
		}
	}

	/**
	 * Only these two client modes load data. In any other mode the manager starts empty and
	 * isInitialized stays false.
	 */
	private void theRealInit() {
		if (MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService()) {
			initWithCachedData();
		}
		else if (MausoleumClient.isServiceCaretaker()) {
			initForServiceCareTaker();
		}
	}

	/**
	 * Every group listed gets a main table even without transports, so doHandleNewObject later
	 * accepts objects for it. Initialization is marked only after loading, so these inserts bypass
	 * the room filter.
	 */
	private void initForServiceCareTaker() {
		Iterator iterator = cvServiceCareTakerIDsByGroupName.keySet().iterator();
		while (iterator.hasNext()) {
			String group = (String) iterator.next();
			ivHash.put(group, new Hashtable());
			HashMap ghm = (HashMap) cvServiceCareTakerIDsByGroupName.get(group);
			if (ghm != null) {
				Integer type = new Integer(ivObjectType);
				Vector v = (Vector) ghm.get(type);
				if (v != null) {
					Iterator iterator2 = v.iterator();
					while (iterator2.hasNext()) {
						String transport = (String) iterator2.next();
						insertObject(IDObject.initObjectFromTransport(type, group, transport));
					}
				}
			}// ghm != null
		}
		jetztBinIchInitialisiert();
	}

	/**
	 * For type 12, a user whose first group is not "service" also loads the "service" group.
	 * initCache fills ivHash from the cache and returns the ids still missing. Those ids are
	 * fetched in one request per group with isDuringInit set, so progress is shown.
	 */
	private void initWithCachedData() {
		String groups[] = (String[]) null;
		if (ivObjectType == 12 && !"service".equals(UserManager.getFirstGroup())) {
			groups = new String[] { UserManager.getFirstGroup(), "service" };
		} else {
			groups = new String[] { UserManager.getFirstGroup() };
		}
		for (int gi = 0; gi < groups.length; gi++) {
			final String group = groups[gi];
			Vector nochZuHolen = ObjectManagerCache.initCache(group, ivObjectType, ivHash);
			if (nochZuHolen != null && !nochZuHolen.isEmpty()) {
				long twids[] = new long[nochZuHolen.size()];
				for (int i = 0; i < nochZuHolen.size(); i++) {
					Long longi = (Long) nochZuHolen.elementAt(i);
					twids[i] = longi.longValue();
				}// for i
				nochZuHolen.clear();
				nochZuHolen = null;
				getObjectsFromServer(twids, true, group);
			}
		}
		if (!isInitialized) {
			jetztBinIchInitialisiert();
		}
	}

	/**
	 * The first request, ACTION_GIVE_OBJECTS with [type, ids], returns a ticket. The same request
	 * is then resent with ACTION_GIVEOBJECTS_FOR_TICKET, and each answer carries a batch of
	 * transport strings that are parsed and inserted. The loop ends on a "DAS_WARS" extra object
	 * or when no finished answer returns. Results only enter the tables, so callers read them back
	 * with getLocalObject.
	 */
	protected void getObjectsFromServer(long[] wantedIDs, boolean isDuringInit, String group) {
		if (wantedIDs != null && wantedIDs.length != 0) {
			final Integer type = new Integer(ivObjectType);
			int ist = 0;
			final int soll = wantedIDs.length;
			Vector v = new Vector(2);
			v.addElement(type);
			v.addElement(wantedIDs);
			ObjectRequest mor = RequestManager.createSendAndGetAnswer(ObjectRequest.ACTION_GIVE_OBJECTS, v, group);
			if (mor != null && mor.isFinished()) {
				String ticket = (String) mor.ivObject;
				boolean cont = true;
				while (cont) {
					try {
						if (mor != null) {
							mor.refresh(ObjectRequest.ACTION_GIVEOBJECTS_FOR_TICKET, ticket);
							mor = RequestManager.sendObjectRequestAndGetAnswer(mor);
						}
						if (mor != null && mor.isFinished()) {
							String erg[] = (String[]) mor.ivObject;
							// Running count for the progress message. For 120 wanted ids delivered
							// as 50, 50 and 20, it shows 50/120, 100/120 and 120/120.
							ist += erg.length;
							if (isDuringInit) {
								MausoleumClient.setSubMessage(ist, soll);
							}
							// Wir muessen die Transport-Datens. erst noch auswerten
							for (int i = 0; i < erg.length; i++) {
								IDObject obi = IDObject.initObjectFromTransport(type, group, erg[i]);
								insertObject(obi);
							}// for i
							if (mor.ivExtraObject != null && mor.ivExtraObject.equals("DAS_WARS")) {
								cont = false;
							}
						}// if Mor ist immer noch da
						else {
							cont = false;
						}
					} catch (Exception e) {
						Log.error("Problem getting Object ", e, this);
					}
				}// while
			} else {
				Log.warn(ivProblemString, null, this);
			}// mor == null
		}// wantedIDs.length == 0
	}

	/**
	 * Applies sent value maps to local objects and returns the objects that were updated or
	 * confirmed. A non-local id gets a fresh instance only if it is listed in newIDs; otherwise it
	 * is ignored. If the class is undefined or instantiation fails, the method returns null, and
	 * updates already applied stay in the tables.
	 */
	public Vector updateObjectsIfPresent(Hashtable valuesByObjectID, Vector newIDs, String group) {
		Vector erg = new Vector();
		if (!cvAccetptObjectModifications) {
			return erg;
		}
		Enumeration en = valuesByObjectID.keys();
		while (en.hasMoreElements()) {
			Long objectID = (Long) en.nextElement();
			IDObject localIDObject = getLocalObject(objectID, group);
			if (localIDObject == null && newIDs != null && newIDs.contains(objectID)) {
				Class cl = IDObject.getClassForType(ivObjectType);
				if (cl == null) {
					Log.warn("No classs defined for type: " + ivObjectType, null, this);
					return null;
				}
				try {
					localIDObject = (IDObject) cl.newInstance();
				} catch (Exception e) {
					Log.error("Creation of new instance failed", e, this);
					return null;
				}
			}
			if (localIDObject != null) {
				HashMap sentValues = null;
				// Values may arrive as a HashMap or a Hashtable. A Hashtable is copied into a
				// HashMap, and any other value is logged as missing.
				if (valuesByObjectID.get(objectID) instanceof HashMap) {
					sentValues = (HashMap) valuesByObjectID.get(objectID);
				}// HashMap
				else {
					if (valuesByObjectID.get(objectID) instanceof Hashtable) {
						Hashtable sht = (Hashtable) valuesByObjectID.get(objectID);
						sentValues = new HashMap();
						final Iterator iterator = sht.keySet().iterator();
						while (iterator.hasNext()) {
							final Object key = iterator.next();
							sentValues.put(key, sht.get(key));
						}
					}// Hashtable
				}// alles andere
				if (sentValues != null) {
					boolean useit = true;
					// feststellen, ob das Objekt bei uns up-to-date ist
					Integer localVersion = (Integer) localIDObject.get("IDO_VERSION");
					Integer sentVersion = (Integer) sentValues.get("IDO_VERSION");
					// A local version above the sent one marks the sent values as stale, so the
					// object is refetched. For local 5 and sent 3, a refetch returning version 5
					// is reported as is and the values are not applied. If the refetched version
					// is below 3, or the object vanishes, the sent values are applied as usual.
					if (localVersion != null && sentVersion != null) {
						if (localVersion.intValue() > sentVersion.intValue()) {
							long ids[] = { objectID.longValue() };
							getObjectsFromServer(ids, false, group);
							localIDObject = getLocalObject(objectID, group);
							if (localIDObject != null) {
								// erst mal wieder holen
								localVersion = (Integer) localIDObject.get("IDO_VERSION");
								if (localVersion.intValue() >= sentVersion.intValue()) {
									actionBeforeConsumerNotify(localIDObject);
									erg.add(localIDObject);
									useit = false;
								}
							}
						}// localVersion.intValue() > sentVersion.intValue()
					}// Versionen koennen verglichen werden
					if (useit) {
						// Up to date, weitermachen
						localIDObject.setValues(sentValues);
						// Reinserting moves the object to the table matching its new alive and
						// room state. A newly created instance first enters the tables here.
						insertObject(localIDObject);
						actionBeforeConsumerNotify(localIDObject);
						erg.add(localIDObject);
					}// useIT
				}// sentValues ungleich null = > Values wurden gesendet
				else {
					Log.error("No values were sent ID: " + objectID + " Values: " + valuesByObjectID.get(objectID), null, ObjectManager.class);
				}// keine Values
			}// localIDObject != null
		}// while
		return erg;
	}

	/**
	 * @param or
	 *            ObjectRequest
	 * @param sentObjects
	 *            Vector
	 * @param aftermathObject
	 *            AftermathObject
	 */
	public void performObjectInsertionAftermath(ObjectRequest or, Vector sentObjects, AftermathObject aftermathObject) {
		// Notifies only for objects whose group has a main table here. An error on one object is
		// logged and the loop goes on.
		for (int i = 0; i < sentObjects.size(); i++) {
			IDObject obj = (IDObject) sentObjects.elementAt(i);
			try {
				String group = obj.getGroup(null);
				if (group == null) {
					Log.error("Group is missing " + obj, new IllegalArgumentException(), this);
				} else {
					if (ivHash.containsKey(group)) {
						notifyConsumers(obj);
					}
				}
			} catch (Throwable e) {
				Log.error("Problem at Aftermath", e, this);
			}
		}// for i
	}

	public void jetztBinIchInitialisiert() {
		isInitialized = true;
	}

	/**
	 * Wrapper der unten definierten Methode doHandleNewObject(..)
	 * 
	 * @param obj
	 *            IDObject
	 */
	public void handleNewObject(IDObject obj) {
		if (cvAccetptObjectModifications) {
			doHandleNewObject(obj, true);
		}
	}

	/**
	 * Traegt das Objekt ein, wenn Typ und Gruppe zu diesem Manager passen
	 * 
	 * @param obj
	 *            IDObject
	 * @param directNotify
	 *            boolean
	 * @return boolean
	 */
	public boolean doHandleNewObject(IDObject obj, boolean directNotify) {
		// Requires an existing main table for the group; those tables come from initialization or
		// earlier insertions. Returns true even when insertObject placed the object in the side or
		// old table. The hook runs even when no consumer is registered.
		if (cvAccetptObjectModifications && obj.getTyp() == ivObjectType && ivHash.containsKey(obj.getGroup(""))) {
			insertObject(obj);
			actionBeforeConsumerNotify(obj);
			if (directNotify && ivConsumers != null && !ivConsumers.isEmpty()) {
				notifyConsumers(obj);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Empty hook for subclasses, called before notification by doHandleNewObject and
	 * updateObjectsIfPresent.
	 */
	public void actionBeforeConsumerNotify(IDObject obj) {}

	public void addConsumer(ObjectConsumer oc) {
		if (ProcessDefinition.isClient()) {
			// All consumer methods lock this set, so notification does not iterate while another
			// thread adds or removes a consumer.
			synchronized (ivConsumers) {
				ivConsumers.add(oc);
			}
		}
	}

	public void removeConsumer(ObjectConsumer oc) {
		if (ProcessDefinition.isClient()) {
			synchronized (ivConsumers) {
				ivConsumers.remove(oc);
			}
		}
	}

	public void notifyConsumers(IDObject iob) {
		if (ProcessDefinition.isClient() && iob != null) {
			synchronized (ivConsumers) {
				Iterator iter = ivConsumers.iterator();
				while (iter.hasNext()) {
					ObjectConsumer oc = (ObjectConsumer) iter.next();
					oc.handleNewObject(iob);
				}
			}
		}// isClient
	}

	public void notifyConsumers(Vector idObjects) {
		if (ProcessDefinition.isClient() && idObjects != null && !idObjects.isEmpty()) {
			synchronized (ivConsumers) {
				Iterator iter = ivConsumers.iterator();
				while (iter.hasNext()) {
					ObjectConsumer oc = (ObjectConsumer) iter.next();
					oc.handleNewObjects(idObjects);
				}
			}
		}// isClient
	}

	public void notifyConsumersForServiceRoomLeaving(int objectTyp, String group, HashSet objectIDs) {
		if (ProcessDefinition.isClient()) {
			synchronized (ivConsumers) {
				Iterator iter = ivConsumers.iterator();
				while (iter.hasNext()) {
					ObjectConsumer oc = (ObjectConsumer) iter.next();
					oc.objectLeftServiceRoom(objectTyp, group, objectIDs);
				}
			}
		}// isClient
	}

	/**
	 * Adds to the caller's set only those consumers that are MausoleumTableModel instances.
	 */
	public void addMausoleumTableModelConsumers(HashSet hs) {
		if (ProcessDefinition.isClient()) {
			synchronized (ivConsumers) {
				Iterator iter = ivConsumers.iterator();
				while (iter.hasNext()) {
					ObjectConsumer oc = (ObjectConsumer) iter.next();
					if (oc instanceof MausoleumTableModel) {
						hs.add(oc);
					}
				}
			}
		}// isClient
	}

	/**
	 * Counts the main tables only; the side and old tables are excluded.
	 */
	public int getActualNumber() {
		Hashtable ghm;
		int sum = 0;
		Iterator iterator = ivHash.values().iterator();
		while (iterator.hasNext()) {
			ghm = (Hashtable) iterator.next();
			sum += ghm.size();
		}
		return sum;
	}

	public Vector getObjects(long indices[], String group) {
		return getObjects(indices, null, group);
	}

	/**
	 * Uses indices when given and indexVector only when indices is null. Present objects come
	 * first, then all missing ids are fetched in one server call and appended as they arrive; ids
	 * the server does not deliver are absent from the result. Id 0 is logged and skipped, but only
	 * on the array path.
	 */
	public Vector getObjects(long indices[], Vector indexVector, String group) {
		Vector schonDa = new Vector(), nochZuHolen = new Vector();
		if (indices != null) {
			for (int i = 0; i < indices.length; i++) {
				final long index = indices[i];
				if (index == 0) {
					Log.error("Index 0 angefragt!! Bei Objekttyp: " + ivObjectType, new Throwable(), this);
				} else {
					Long key = new Long(index);
					IDObject iob = getLocalObject(key, group);
					if (iob != null) {
						schonDa.addElement(iob);
					} else {
						nochZuHolen.addElement(key);
					}
				}
			}
		} else if (indexVector != null) {
			Iterator iterator = indexVector.iterator();
			while (iterator.hasNext()) {
				Long key = (Long) iterator.next();
				IDObject iob = getLocalObject(key, group);
				if (iob != null) {
					schonDa.addElement(iob);
				} else {
					nochZuHolen.addElement(key);
				}
			}
		}
		if (nochZuHolen.isEmpty()) {
			return schonDa;
		}
		long twids[] = new long[nochZuHolen.size()];
		for (int i = 0; i < nochZuHolen.size(); i++) {
			Long longi = (Long) nochZuHolen.elementAt(i);
			twids[i] = longi.longValue();
		}
		getObjectsFromServer(twids, false, group);
		for (int i = 0; i < nochZuHolen.size(); i++) {
			Long key = (Long) nochZuHolen.elementAt(i);
			IDObject iob = getLocalObject(key, group);
			if (iob != null) {
				schonDa.addElement(iob);
			}
		}
		return schonDa;
	}

	/**
	 * Ids of zero or below return null without any lookup.
	 */
	public IDObject getObject(long id, String group) {
		if (id > 0) {
			return getObject(new Long(id), group);
		} else {
			return null;
		}
	}

	/**
	 * After a miss in all three tables, requests just this id from the server and looks again.
	 */
	public IDObject getObject(Long key, String group) {
		IDObject erg = null;
		if (group != null && key != null) {
			erg = getLocalObject(key, group);
			if (erg == null) {
				getObjectsFromServer(new long[] { key.longValue() }, false, group);
				erg = getLocalObject(key, group);
			}
		}// group und key != null
		return erg;
	}

	/**
	 * A revived object is put back in the main table but is not removed from the old table.
	 * Because the main table is searched first, its stale old entry is shadowed.
	 */
	public IDObject getLocalObject(Long key, String group) {
		if (group != null && ivHash != null) {
			Hashtable ghm = (Hashtable) ivHash.get(group);
			if (ghm != null) {
				IDObject iob = (IDObject) ghm.get(key);
				if (iob != null) {
					return iob;
				}
			}
			ghm = (Hashtable) ivNebenHash.get(group);
			if (ghm != null) {
				IDObject iob = (IDObject) ghm.get(key);
				if (iob != null) {
					return iob;
				}
			}
			ghm = (Hashtable) ivOldHash.get(group);
			if (ghm != null) {
				IDObject iob = (IDObject) ghm.get(key);
				if (iob != null) {
					return iob;
				}
			}
		}
		return null;
	}

	/**
	 * Scans the main table only. An object without IDO_UNIQUELONG counts as 0, so a test of 0
	 * matches the first such object.
	 */
	public IDObject getObjectWithUniqueLong(long test, String group) {
		if (group != null) {
			Hashtable ghm = (Hashtable) ivHash.get(group);
			if (ghm != null) {
				Iterator iterator = ghm.values().iterator();
				while (iterator.hasNext()) {
					IDObject object = (IDObject) iterator.next();
					if (object.getLong("IDO_UNIQUELONG", 0) == test) {
						return object;
					}
				}
			}
		}
		return null;
	}

	public boolean hasActualObjects(String group) {
		if (group != null) {
			Hashtable ghm = (Hashtable) ivHash.get(group);
			if (ghm != null) {
				if (!ghm.isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasActualObjectsForAnyGroup() {
		Iterator iter = ivHash.values().iterator();
		while (iter.hasNext()) {
			Hashtable ghm = (Hashtable) iter.next();
			if (ghm != null && !ghm.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public Vector getActualObjectVector(String group, boolean onlyVisibles, boolean sortThem) {
		Vector v = new Vector();
		addActualObjectVector(v, group, onlyVisibles, sortThem);
		return v;
	}

	/**
	 * Sorting uses the elements' natural ordering and covers the whole Vector, including elements
	 * the caller added earlier.
	 */
	public void addActualObjectVector(Vector v, String group, boolean onlyVisibles, boolean sortThem) {
		if (group != null) {
			Hashtable ghm = (Hashtable) ivHash.get(group);
			if (ghm != null) {
				Iterator iter = ghm.values().iterator();
				while (iter.hasNext()) {
					IDObject ido = (IDObject) iter.next();
					if (!onlyVisibles || ido.isAliveAndVisible()) {
						v.add(ido);
					}
				}
			}
		}
		if (sortThem) {
			Collections.sort(v);
		}
	}

	public Vector getActualObjectVectorAllGroups(boolean onlyVisibles, boolean sortThem) {
		Vector v = new Vector();
		Iterator iterator = ivHash.keySet().iterator();
		while (iterator.hasNext()) {
			String group = (String) iterator.next();
			Hashtable ghm = (Hashtable) ivHash.get(group);
			if (ghm != null) {
				Iterator iter = ghm.values().iterator();
				while (iter.hasNext()) {
					IDObject ido = (IDObject) iter.next();
					if (!onlyVisibles || ido.isAliveAndVisible()) {
						v.add(ido);
					}
				}
			}
		}
		if (sortThem) {
			Collections.sort(v);
		}
		return v;
	}

	/**
	 * Filters by room restriction when it is active, not by visibility.
	 */
	public Vector getActualObjectVector(String group) {
		Vector v = new Vector();
		if (group != null) {
			Hashtable ghm = (Hashtable) ivHash.get(group);
			if (ghm != null) {
				final boolean roomRestricted = UserRoomRestriction.areRoomsRestricted();
				final Iterator iterator = ghm.values().iterator();
				while (iterator.hasNext()) {
					final Object ooo = iterator.next();
					if (roomRestricted) {
						if (UserRoomRestriction.takeObjectWithRoomRestriction(ooo)) {
							v.add(ooo);
						}
					} else {
						v.add(ooo);
					}
				}
			}// ghm != null
		}
		return v;
	}

	/**
	 * Returns an iterator over the live table, or null for an unknown group.
	 */
	public Iterator getAllActITER(String group) {
		Hashtable ghm = (Hashtable) ivHash.get(group);
		if (ghm != null) {
			return ghm.values().iterator();
		} else {
			return null;
		}
	}

	public Vector getActualObjectVectorAllGroups() {
		boolean holeAlles = false;
		// A caretaker client, or a regular/TG client for type 12, gets every group unfiltered.
		// Others get only the first group, with room restriction applied.
		if (ProcessDefinition.isClient() && MausoleumClient.isServiceCaretaker()) {
			holeAlles = true;
		} else if (ProcessDefinition.isClient() && MausoleumClient.isRegularOrTGService() && (ivObjectType == 12)) {
			holeAlles = true;
		}
		if (holeAlles) {
			Vector v = new Vector();
			Iterator iterator = ivHash.values().iterator();
			while (iterator.hasNext()) {
				Hashtable ghm = (Hashtable) iterator.next();
				v.addAll(ghm.values());
			}
			return v;
		} else {
			return getActualObjectVector(UserManager.getFirstGroup());
		}
	}

	public Enumeration getActualObjectEnumerationAllGroups() {
		return getActualObjectVectorAllGroups().elements();
	}

	public Enumeration getActualObjectEnumeration(String group) {
		return getActualObjectVector(group).elements();
	}

	/**
	 * Removes from the main table only, so a side or old entry can still be found by
	 * getLocalObject.
	 */
	public void removeObject(String group, Long id) {
		if (cvAccetptObjectModifications) {
			if (group != null) {
				Hashtable ghm = (Hashtable) ivHash.get(group);
				if (ghm != null) {
					ghm.remove(id);
				}
			}
		}
	}

	/**
	 * A live object goes to the main table and leaves the side table. After initialization, a
	 * caretaker places a room-bound object whose service room id differs from cvServiceCTRoomID in
	 * the side table instead. A dead object leaves both and goes to the old table. The main table
	 * for the group is created even when the object goes elsewhere, so the group becomes known to
	 * doHandleNewObject.
	 */
	private void insertObject(IDObject iob) {
		if (cvAccetptObjectModifications && iob != null) {
			String group = iob.getGroup();
			if (group != null) {
				Long key = (Long) iob.get("IDO_ID");
				if (iob.isAlive()) {
					Hashtable ghm = (Hashtable) ivHash.get(group);
					if (ghm == null) {
						ghm = new Hashtable();
						ivHash.put(group, ghm);
					}//ghm uebergreifend 
					boolean drin = true;
					if (isInitialized && MausoleumClient.isServiceCaretaker() && iob.canSitInRoom()) {
						Long sridL = iob.getServiceRoomID();
						drin = sridL != null && sridL.equals(MausoleumClient.cvServiceCTRoomID);
					}//Objekt ist raumabhaengig
					if (drin) {
						ghm.put(key, iob);
						ghm = (Hashtable) ivNebenHash.get(group);
						if (ghm != null) {
							ghm.remove(key);
						}
					} else {
						ghm.remove(key);
						ghm = (Hashtable) ivNebenHash.get(group);
						if (ghm == null) {
							ghm = new Hashtable();
							ivNebenHash.put(group, ghm);
						}
						ghm.put(key, iob);
					}
				}//Objekt ist lebendig
				else {
					Hashtable ghm = (Hashtable) ivHash.get(group);
					if (ghm != null) {
						ghm.remove(key);
					}
					ghm = (Hashtable) ivNebenHash.get(group);
					if (ghm != null) {
						ghm.remove(key);
					}
					ghm = (Hashtable) ivOldHash.get(group);
					if (ghm == null) {
						ghm = new Hashtable();
						ivOldHash.put(group, ghm);
					}
					ghm.put(key, iob);
				}
			}//Group nicht null
		}// Objekt nicht null
	}

}
