/*
 * Gathers server-side object sets for a service room's caretaker and for service-wide reports.
 * handleGetServiceCaretakerStartPack reads a room id and a user identifier from the request and
 * records the room on the session. It then fills a nested map from group name to type id to a
 * Vector of value strings. The map takes the room's group rooms with their cages and mice, then
 * the racks in the room with their group sub-racks and cages, then complete lists of several types
 * per collected group. Every entry goes through enterID, and the session's group-name set gathers
 * each enabled group found.
 */
package de.mellerel.netobjects.objectstore.requesthandler;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.TempCollectionHolder;
import de.mellerel.netobjects.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.factsheets.multidimreport.MultiDimAnalyzer;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;
import mausoleum.rack.Rack;
import mausoleum.room.Room;
import mausoleum.task.DisplayTask;
import mausoleum.visit.Visit;

public abstract class OBRHS_Service_Manager {

	/**
	 * Extra key in a group's map, beside the type ids, under which enterID keeps a HashSet of the
	 * IDO_ID values of mice.
	 */
	private static final Integer MAUS_ID_TYP = new Integer(1001);
		
	
	public static void handleGetServiceCaretakerStartPack(ObjectRequest request, ObjectRequestHandlerServer orhs) {

		try {

			Long id = (Long)request.ivObject;
			// The inputs are cleared before any work. If the room is missing, no rack list exists
			// or an exception occurs, ivObject stays null and the request is denied below.
			request.ivObject = null;

			Long userIdentifier = (Long)request.ivExtraObject;
			request.ivExtraObject = null;
						
			Room room = (Room)ObjectStore.getObjectDeadOrAlive(10, id.longValue(), "service", null, true);
						
			if (room != null) {

				// The session is updated as soon as the room is found, before collection starts,
				// so it keeps this room and a fresh group-name set even when the request is later
				// denied.
				orhs.ivSession.ivServiceRoomID = id;
				
				HashMap erg = new HashMap();
								
				enterID(room, erg);
				
				orhs.ivSession.ivGroupNames = new HashSet();
				
				collectRoomObjectIDs(room, erg, orhs.ivSession.ivGroupNames);
				
				Vector v = ObjectStore.getActualObjects(3, "service");
				
				// Without a rack list the result is never placed on the request, so a found room
				// still leads to a denial.
				if (v != null) {
					
					Iterator iterator = v.iterator();
					while (iterator.hasNext()) {
						Rack rack = (Rack)iterator.next();
						// Racks without RCK_ROOM read as 0 and match no room with a nonzero id.
						if (rack.getLong("RCK_ROOM", 0L) == room.getID()) {
							collectRackObjectIDs(rack, erg, orhs.ivSession.ivGroupNames);
						}				
					}
				
					// The type-wide lists and mail entries are added only when at least one
					// enabled group was found in the room or its racks.
					if (!orhs.ivSession.ivGroupNames.isEmpty()) finishCollection(erg, orhs.ivSession.ivGroupNames, userIdentifier);
				
					request.ivObject = erg;
				
				}
				
			}
			
		} catch (Exception e) {
			
            Log.error("Problem at handleGetServiceCaretakerStartPack", e, OBRHS_Service_Manager.class);
            
		}

		if (request.ivObject == null) {
			orhs.denyRequest(request);
		} else {
			orhs.finishRequest(request);
		}
		
	}
	
		
	/**
	 * With a non-null ticket, returns the holder's objects, or null if the holder is unknown.
	 * Otherwise it walks every group sub-rack of every service rack and collects, by objectType,
	 * cage mice (1), pending cage and mouse tasks (15) or MultiDimAnalyzer's cage set for cageType
	 * (2). Any other type yields an empty Vector. Groups are not checked for being enabled here.
	 */
	public static Vector getAllServiceMultiDimObjects(int objectType, int cageType, String objectHolderTicket) {

		Vector res = null;

		if (objectHolderTicket != null) {
			TempCollectionHolder tch =  TempCollectionHolder.getHolder(objectHolderTicket);
			res = (tch != null)?tch.ivObjects:null;
		} else {
					
			res = new Vector(5000);
			
			Vector v = ObjectStore.getActualObjects(3, "service");
			
			if (v != null) {
			
				Rack serviceRack;
				HashMap hm;
				Iterator iter;
				Iterator iterator1 = v.iterator();
				String group;
				Rack uRack;
				Vector cages;
				Iterator iterator;
				Cage cage;
						
				while (iterator1.hasNext()) {
					
					serviceRack = (Rack)iterator1.next();
					
					hm = serviceRack.getSubObjectsByGroupOnServer(null);
					
					if (hm != null) {
						
						iter = hm.keySet().iterator();
									
						while (iter.hasNext()) {
							
							group = (String)iter.next();
		
							uRack = (Rack)hm.get(group);
		
							cages = uRack.getCages(false);
		
							if (cages != null) {
		
								if (objectType == 1) {
	
									iterator = cages.iterator();
									while (iterator.hasNext()) {
										cage = (Cage)iterator.next();
										cage.addActualMice(res);
									}									
	
								} else {
								
									// open tasks of the cages and of the mice in them
									if (objectType == 15) {

										TaskExtended[] tasks;										
										Vector tmouse = new Vector();										
										Iterator iterator2;
										Mouse mouse;
										
										iterator = cages.iterator();
										while (iterator.hasNext()) {
											
											cage = (Cage)iterator.next();

											tasks = (TaskExtended[])cage.get("CAG_TASKS");
											
											if (tasks != null) {
												for (int i=0; i<tasks.length; i++) {
													// Only pending tasks are wrapped, and each
													// DisplayTask keeps the cage or mouse that owns it.
													if (tasks[i].ivStatus == TaskExtended.STATUS_PENDING) {
														res.add(new DisplayTask(tasks[i], cage));
													} 
												}												
											}											
											
											// The scratch vector is cleared for each cage, so only
											// the mice of the current cage have their tasks read.
											tmouse.clear();
											cage.addActualMice(tmouse);
											
									 		iterator2 = tmouse.iterator();
											while (iterator2.hasNext()) {
												mouse = (Mouse)iterator2.next();
												tasks = (TaskExtended[])mouse.get("MOS_TASKSEXT");													
												if (tasks != null) {
													for (int i=0; i<tasks.length; i++) {
														if (tasks[i].ivStatus == TaskExtended.STATUS_PENDING) {
															res.add(new DisplayTask(tasks[i], mouse));
														}
													}												
												}
											}
											
										}														

									} else {
		
										if (objectType == 2) {								
											MultiDimAnalyzer.fetchCageBaseSet(cages, res, cageType);
										}
										
									}
									
								}
								
							}
						
						}
									
					}

				}

				return res;
			}

		}
		
		return res;
	}

		
    /**
     * Enters the rack itself, then handles each enabled group: its sub-rack, its cages and the
     * mice on open visits in them. Disabled groups are neither entered nor added to groupnames.
     */
    private static void collectRackObjectIDs(Rack rack, HashMap erg, HashSet groupnames) {
    	
	 	enterID(rack, erg);
		
	 	HashMap hm = rack.getSubObjectsByGroupOnServer(null);
		if (hm != null) {

		 	Iterator iter = hm.keySet().iterator();
	 	
		 	while (iter.hasNext()) {
		 		
		 		String group = (String)iter.next();
 		
			 	if (DataLayer.cvDataLayer.isGroupEnabled(group)) {
		 		
			 		groupnames.add(group);
			 		
			 		Rack ugrack = (Rack)hm.get(group);
			 		enterID(ugrack, erg);
			 		
			 		Vector cages = ugrack.getCages(false);
			 		
					Iterator iterator = cages.iterator();
	
					while (iterator.hasNext()) {
						enterCage((Cage)iterator.next(), group, erg);
					}
			 		
			 	}
		 		
		 		
		 	}
			
		}
		
    }


    /**
     * For each enabled group, enters the group room, the group's cages whose CAG_ROOM equals that
     * room's id (with their visiting mice), and the group's mice whose MOS_ROOM equals it. A mouse
     * can be entered twice, through a visit and through its room, so its value string may appear
     * twice in the Vector while the id set holds it once.
     */
    private static void collectRoomObjectIDs(Room room, HashMap erg, HashSet groupnames) {
	
		Vector v;
		Iterator iterator;
    	Cage cage;
    	Mouse mouse;
    	
    	HashMap hm = room.getSubObjectsByGroupOnServer(null);
    	
		if (hm != null) {
    		
			Iterator iter = hm.keySet().iterator();
	 	
			while (iter.hasNext()) {
		 		
				String group = (String)iter.next();
	 		
				if (DataLayer.cvDataLayer.isGroupEnabled(group)) {
	 		
					groupnames.add(group);
			 		
					Room groupRoom = (Room)hm.get(group);
					enterID(groupRoom, erg);
					
					long groupRoomID = groupRoom.getID();
					
					v = ObjectStore.getActualObjects(2, group);						
					if (v != null) {

						iterator = v.iterator();						
						while (iterator.hasNext()) {
							
							cage = (Cage)iterator.next();
							Long roomID = (Long)cage.get("CAG_ROOM");							
							if (roomID != null && roomID.longValue() == groupRoomID) {
								enterCage(cage, group, erg);	
							}
							
						}
						
					}
					
					v = ObjectStore.getActualObjects(1, group);						
					if (v != null) {

						iterator = v.iterator();						
						while (iterator.hasNext()) {
							
							mouse = (Mouse)iterator.next();
							Long roomID = (Long)mouse.get("MOS_ROOM");
							if (roomID != null && roomID.longValue() == groupRoomID) {
								enterID(mouse, erg);
							}
							
						}						
						
					}
					
				}
				
		 	}
			
		}		
		
    }

    /**
     * Unlike the collect methods, this walks every group, enabled or not. A cage is added only if
     * it has no unfinished visits and passes isCageInRoomOrTransfer for the group room's id. The
     * service rack of every cage with a rack is looked up, so serviceRacks can hold the same rack
     * several times.
     */
    public static void collectEmptyCagesInRoom(Room room, Vector cages, Vector serviceRacks, Hashtable objectBag) {
    	
    	Vector v;
		Iterator iterator;    	
    	HashMap hm = room.getSubObjectsByGroupOnServer(null);
    	Cage cage;
    	Rack groupRack, serviceRack;
    	Long serviceID;
		if (hm != null) {    		
			Iterator iter = hm.keySet().iterator();
			while (iter.hasNext()) {
				String group = (String)iter.next();
				Room groupRoom = (Room)hm.get(group);
				long groupRoomID = groupRoom.getID();
				v = ObjectStore.getActualObjects(2, group);
				if (v != null) {
					iterator = v.iterator();						
					while (iterator.hasNext()) {
						cage = (Cage)iterator.next();
						if (!cage.hasUnfinishedVisits() && cage.isCageInRoomOrTransfer(groupRoomID)) {
							cages.add(cage);
						}						
						groupRack = cage.getRack();
						if (groupRack != null) {
							serviceID = (Long)groupRack.get("IDO_SERVID");
							if (serviceID != null) {
								serviceRack = (Rack)ObjectStore.getObjectDeadOrAlive(3, serviceID.longValue(), "service", objectBag, false);
								if (serviceRack != null) {
									serviceRacks.add(serviceRack);
								}
							}
						}
					}
				}
			}
		}    	
    }
	

    private static void enterCage(Cage cage, String group, HashMap erg) {
    	
    	enterID(cage, erg);

 		// A visit with no end date is open, and only those mice are entered, looked up in the
 		// cage's group. A mouse that cannot be found is logged and skipped.
 		Visit[] vs = (Visit[])cage.get("CAG_VISIT");
 		
		if (vs != null) {

			for (int i=0; i<vs.length; i++) {

				if (vs[i].ivEndDate == null) {
					
					Mouse mouse = (Mouse)ObjectStore.getObjectDeadOrAlive(1, vs[i].ivMouseID, group, null, true);
					
					if (mouse != null) {
						enterID(mouse, erg);
					} else {
						Log.error("Mouse not found "+vs[i].ivMouseID+" group "+group, null, OBRHS_Service_Manager.class);
					}
					
				}
				
			}
			
		}

    }

    /**
     * Rechecks that each group is enabled, then enters every current object of a fixed set of
     * types for that group and two types for the service group. Finally ObjectStore adds entries
     * for the mail user identifier into the same map.
     */
    private static void finishCollection(HashMap erg, HashSet collectedGroupNames, Long mailUserIdentifier) {

    	Iterator iter = collectedGroupNames.iterator();
    	String group;
    	
    	while (iter.hasNext()) {
    		
    		group = (String)iter.next();
    		
    		if (DataLayer.cvDataLayer.isGroupEnabled(group)) {

		    	getCompleteIDs(group, 6, erg);
		    	getCompleteIDs(group, 7, erg);
		    	getCompleteIDs(group, 8, erg);
		    	getCompleteIDs(group, 12, erg);
		    	getCompleteIDs(group, 14, erg);
		    	getCompleteIDs(group, 16, erg);
		    	getCompleteIDs(group, 19, erg);
    		
    		}
	    	
    	}
    	
    	getCompleteIDs("service", 6, erg);
    	getCompleteIDs("service", 12, erg);

    	ObjectStore.enterIDsForMail(mailUserIdentifier, erg);
    	
    }
    
    private static void getCompleteIDs(String group, int typ, HashMap erg) {
    	
		Vector v = ObjectStore.getActualObjects(typ, group);
		
		if (v != null) {			
			Iterator iterator = v.iterator();
			IDObject ido;
			while (iterator.hasNext()) {
				ido = (IDObject)iterator.next();
				enterID(ido, erg);
			}
		}
		    	
    }
    
    /**
     * Example: a mouse of group "g" with type id T appends its value string to erg["g"][T] and
     * adds its IDO_ID to erg["g"][1001]. Null objects and objects without a group are ignored, and
     * a missing type id leaves only an empty group map. Any exception is logged and not thrown, so
     * callers go on with the next object.
     */
    public static void enterID(IDObject ido, HashMap erg) {
    	
    	try {
    		
	    	if (ido != null) {
	    		
	    		String group = ido.getGroup();
	     		
	    		if (group != null) {
	    	
			    	HashMap ghm = (HashMap)erg.get(group);
			    	
			    	if (ghm == null) {
			    		ghm = new HashMap();
			    		erg.put(group, ghm);
			    	}
				    			    	
			    	Integer typ = (Integer)ido.get("IDO_TYPE_ID");
			    	
			    	if (typ != null) {
			    		
				    	Vector v = (Vector)ghm.get(typ);
				    	
				    	if (v == null) {
				    		v = new Vector(100);
				    		ghm.put(typ, v);
				    	}
				    	
				    	v.add(ido.getValueString());
				    	
				    	// mouse IDs are additionally collected under a separate pseudo type key
				    	if (ido instanceof Mouse) {
				    		HashSet mIDs = (HashSet)ghm.get(MAUS_ID_TYP);
				    		if (mIDs == null) {
				    			mIDs = new HashSet();
				    			ghm.put(MAUS_ID_TYP, mIDs);
				    		}
				    		mIDs.add(ido.get("IDO_ID"));			    		
				    	}
			    	
			    	}
			    	
	    		}
	    	
	    	}
	    	
    	} catch (Exception e) {
    		
    		Log.error("Problem while entering ID-Object "+ido, e, OBRHS_Service_Manager.class);
    		
    	}
    	
    }
    

}
