package mausoleum.task;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;
import mausoleum.room.Room;
import mausoleum.task.standards.StandardTask;

/**
 * Counts Tasks from NextExecDates for a ServiceRoomID.<br>
 * Counts the number of tasks by Type based on process type.<br>
 */
public class TaskCounter implements Serializable, Comparable
	{

	/**
	 * Magic Key
	 */
	private static final long serialVersionUID = 1831843L;
	
	/*========================================= public statische Konstanten ===========================================*/
	
	/**
	 * Get the count for Tasks with NExecDate before today.
	 * Überfällige Termine (Merker für alles was überfällig oder früher ist)
	 */
	public static final int TERMIN_UEBERFAELLIG = 0;
	
	/**
	 * Get the count for Tasks with NExecDate today.
	 */
	public static final int TERMIN_HEUTE = 1;
	
	/**
	 * Get the count for Tasks with NExecDate in 1 - 2 days in the future
	 */
	public static final int TERMIN_1_2_TAGE = 2;
	
	/**
	 * Get the count for Tasks with NExecDate in 3 - 5 days in the future
	 */
	public static final int TERMIN_3_5_TAGE = 3;
	
	/**
	 * Get the count for Tasks which lie further in the future than 3_5_TAGE
	 */
	public static final int TERMIN_ZUKUNFT = 4;

	/**
	 * Size of the Term Array
	 */
	public static final int MAX_TERMINE = 5;
	
	/**
	 * Count the number of tasks.
	 */
	public static final int MODE_TASK = 0;
	
	/**
	 * Count the number of mice for tasks handled this mode.
	 * (Mäuse Zählen die sich im Käfig befinden)
	 */
	public static final int MODE_MOUSE = 1;
	
	/**
	 * Count the number of cages for tasks handled this mode.
	 * (Käfig Zählen die sich im Raum befinden)
	 */
	public static final int MODE_CAGE = 2;

	/**
	 * Size of the Modes Array
	 */
	public static final int MAX_MODES = 3;
	
	/**
	 * Marking string for a TaskCounterWidget means count all TaskCounters.
	 */
	public static final String ALL_MARK = "#*?ALL";
	/**
	 * Marking string for a TaskCounterWidget means count all TaskCounters, which were not explicitly marked.
	 */
	public static final String OTHERS_MARK = "#*?OTHERS";
	
	public static String COM_GET_TASK_COUNTER = "GET_TASK_COUNTER";


	/*================================== public und protected Variables und consts ============================================*/	

	/**
	 * Name of the room, used in toString and for sorting.
	 */
	public String ivRoomname = null;
	/**
	 * ID of the service room
	 */
	public long ivRoomServiceID = -1L;
	
	/**
	 * Zähler für alle Tasks gemeinsam
	 */
	public TaskCounterDetail ivAlle = new TaskCounterDetail();

	/**
	 * Zähler für Tasks ohne eigene Beschreibung
	 */
	public TaskCounterDetail ivOthers = new TaskCounterDetail();
	
	/**
	 * for all other tasks there is a counter per Task description
	 */
	public HashMap ivDetailsByDescr = new HashMap();
		
	/**
	 * Erzeugt die TaskCounter für ServiceRooms mit den nötigen Zählern.<br>
	 * 
	 * @param roomIdHashmapsByGroupName keys are the names of the groups whose mice are counted
	 * @param serviceRooms the service rooms to create counters for
	 * @return HashMap: Key: service room ID (Long), Value: TaskCounter for that Room   
	 */
	public static HashMap getTaskCounters(HashMap roomIdHashmapsByGroupName, Vector serviceRooms)
			{
				HashMap taskCounterByServiceRoomID = new HashMap();
			
				// Null or empty rooms return an empty map before any group is read.
				if(serviceRooms == null || serviceRooms.isEmpty())
					{
						Log.warn("Trying to create task counters but there are no rooms: " + serviceRooms, TaskCounter.class);				
						return taskCounterByServiceRoomID;
					}
								
				TaskCounter tc;
				Iterator iter = serviceRooms.iterator();
				
				while(iter.hasNext())
					{
						Room room = (Room) iter.next();
						tc = new TaskCounter(room.getString("ROM_NAME", ""), room.getID());
						taskCounterByServiceRoomID.put(room.getLongID(), tc);
					}//END while(iter.hasNext())
				
				// Today is taken once, so every counter and every group is bucketed against the
				// same day number.
				int heute 				= MyDate.getTage(System.currentTimeMillis()); 
				HashMap interestingMiceByRoomID 	= new HashMap(20);
				HashMap interestingMiceByCageID 	= new HashMap(20);
				HashSet typesProcessedByMouse 		= new HashSet();
				HashSet typesProcessedByCage 		= new HashSet();

				Vector actualGroupMice = new Vector(300);
				TreeSet nextExecDateSammler = new TreeSet();
				
				// Only the group names (keys) are used here; the map values are never read.
				iter = roomIdHashmapsByGroupName.keySet().iterator();
				String group = null;
				
				while(iter.hasNext())
					{
						group = (String) iter.next();
						try
							{
								// The room map is reused across groups. Its vectors are emptied
								// but its keys stay, so room IDs from earlier groups show up again
								// below with empty vectors and are skipped.
								if(!interestingMiceByRoomID.isEmpty())
									{
										Vector v;
										Iterator i = interestingMiceByRoomID.values().iterator();
										
										while(i.hasNext())
											{
												v = (Vector) i.next();
												v.clear();
											}
									}
								
								actualGroupMice.clear();
								
								Vector v = ObjectStore.getActualObjects(1, group);
								
								if(v != null)
									{
										actualGroupMice.addAll(v);
									}
								
								Iterator interstingMiceIter = actualGroupMice.iterator();
				
								Mouse mouse;
								Room room;
								Vector roomMice;
								Long serviceRoomID;
								TaskExtended arr[];
																
								while(interstingMiceIter.hasNext())
									{
										mouse = (Mouse) interstingMiceIter.next();										
										
										arr = (TaskExtended[]) mouse.get("MOS_TASKSEXT");
										
										// Mice without tasks, without a room, or whose room has no
										// IDO_SERVID never reach a counter.
										if(arr != null && arr.length != 0)
											{
												try
													{
														room = mouse.getRoom();
														if(room != null)
															{
																serviceRoomID = (Long) room.get("IDO_SERVID");
																				
																if(serviceRoomID != null)
																	{
																		roomMice = (Vector) interestingMiceByRoomID.get(serviceRoomID);
				
																		if(roomMice == null)
																			{
																				roomMice = new Vector(100);
																				interestingMiceByRoomID.put(serviceRoomID, roomMice);
																			}
																		roomMice.add(mouse);																		
																	}
															}
													}
												catch (Throwable t)
													{
														Log.error("Problem while checking Mouse " + mouse, t, TaskCounter.class);
													}
											}																										
									}//END while(interstingMiceIter.hasNext())
								
								if(!interestingMiceByRoomID.isEmpty())
									{
										Iterator it = interestingMiceByRoomID.keySet().iterator();
										
										while(it.hasNext())
											{
												serviceRoomID = (Long) it.next();
												
												tc = (TaskCounter) taskCounterByServiceRoomID.get(serviceRoomID);
												
												if(tc != null)
													{
														roomMice = (Vector) interestingMiceByRoomID.get(serviceRoomID);
														
														if(roomMice != null)
															{
																Iterator i;
																Long cageID;
																Vector cageMice;
																
																//nur wenn tatsächlich am Raum Mäuse sind implizieren Käfige
																if(!roomMice.isEmpty())
																	{
																		interestingMiceByCageID.clear();
																		
																		i = roomMice.iterator();
																		
																		while(i.hasNext())
																			{
																				mouse = (Mouse) i.next();
																				cageID = new Long(mouse.getActCageIDFromARR(-1L));
																				cageMice = (Vector) interestingMiceByCageID.get(cageID);
																				if(cageMice == null)
																					{
																						cageMice = new Vector(5);
																						interestingMiceByCageID.put(cageID, cageMice);
																					}
																				cageMice.add(mouse);
																			}//END while(i.hasNext())
																		// The room vector is emptied once its mice are
																		// spread over cages, which keeps them from being
																		// counted again for this group.
																		roomMice.clear();
																	}//END if(!roomMice.isEmpty())
																
																if(!interestingMiceByCageID.isEmpty())
																	{
																		i = interestingMiceByCageID.keySet().iterator();
																		while(i.hasNext())
																			{
																				cageID = (Long) i.next();
																				cageMice = (Vector) interestingMiceByCageID.get(cageID);
																				
																				if(cageMice != null && !cageMice.isEmpty())
																					{
																						try
																							{
																								tc.handleCageMice(cageMice, heute, group, typesProcessedByMouse, typesProcessedByCage, nextExecDateSammler);
																							}
																						catch (Throwable t)
																							{
																								Log.error("Problem handling interestingMiceByCageID " + cageMice, t, TaskCounter.class);
																							}
																					}
																				else
																					{
																						Log.error("interestingMiceByCageID evaporated: " + cageMice + " for cageID " + cageID + " in group " + group, null, TaskCounter.class);
																					}
																			}//END while(i.hasNext())																			
																	}//END if(!interestingMiceByCageID.isEmpty())
																// The cage map is cleared after each room so that
																// cages of one room are never counted under the next
																// room.
																interestingMiceByCageID.clear();
															}//END if(roomMice != null)
														else
															{
																Log.error("Mice lost for serviceRoomID: " + serviceRoomID + " in Group " + group, null, TaskCounter.class);
															}
													}//END if(tc != null)
												else
													{
														// Mice whose service room is not among serviceRooms
														// are logged and not counted.
														Log.error("No TaskCounter found for serviceRoomID: " + serviceRoomID, null, TaskCounter.class);
													}
											}//END while(it.hasNext())									
									}//END if(!interestingMiceByRoomID.isEmpty())
								else
									{
										Log.debug("No interesting mice found for Group " + group, TaskCounter.class);
									}
								
							}//END try
						catch (Throwable t)
							{
								// A failure in one group is logged and the loop moves on to the
								// next group. Counts already added for the failing group stay in
								// the counters.
								Log.error("Problem getting TaskCounters for Group " + group, t, TaskCounter.class);								
							}//END catch	
						
					}//END while(iter.hasNext())
				typesProcessedByMouse 	= null;
				typesProcessedByCage 	= null;
				actualGroupMice.clear(); 
				actualGroupMice 	= null;
				interestingMiceByCageID 	= null;
				interestingMiceByRoomID.clear();
				interestingMiceByRoomID = null;
				nextExecDateSammler.clear();
				nextExecDateSammler = null;
				return taskCounterByServiceRoomID;			
			}//end getTaskCounters(HashMap roomIdHashmapsByGroupName, Vector serviceRooms)
					
/*================================== Constructor =======================================================================*/	 

	/**
	 * Constructor.
	 */
	private TaskCounter()
		{
		
		}//end Constructor
	
	/**
	 * Constructor
	 * @param name name of the room
	 * @param serviceID ID of the service room
	 */
	private TaskCounter(String name, long serviceID)
		{
			ivRoomname 			= name;
			ivRoomServiceID 	= serviceID;
		}

/*========================================= public methods =============================================================*/  

	
	/**
 * Return the Count for the specified termin and mode.
 * @param descr Task description
 * @param termin {@link TaskCounter#TERMIN_UEBERFAELLIG} or {@link TaskCounter#TERMIN_HEUTE} or {@link TaskCounter#TERMIN_1_2_TAGE} or {@link TaskCounter#TERMIN_3_5_TAGE} or {@link TaskCounter#TERMIN_ZUKUNFT}	
 * @param mode {@link TaskCounter#MODE_TASK} or {@link TaskCounter#MODE_MOUSE} or {@link TaskCounter#MODE_CAGE}
 * @return 0 if the requested {@link TaskCounterDetail} is not found in this {@link TaskCounter}
 */
	public int getNumber(String descr, int termin, int mode) 
			{
				TaskCounterDetail tcd= null;
								
				if (ALL_MARK.equals(descr))
					tcd= ivAlle;
				else if (OTHERS_MARK.equals(descr))					
					tcd= ivOthers;					
				else					
					tcd= (TaskCounterDetail) ivDetailsByDescr.get(descr);
				 			
				// termin and mode index the array directly; values outside their constant ranges
				// throw ArrayIndexOutOfBoundsException instead of returning 0.
				if (tcd != null)
					return tcd.ivData[termin][mode];
				else
					return 0;
			}//END getNumber(String descr, int termin, int mode)

	/**
	 * add all task types in the TaskCounter to target (only on the client)
	 * @param target set receiving the task descriptions
	 */
	public void addTaskTypes(TreeSet target) 
		{
			// On a non-client process this adds nothing to target.
			if (ProcessDefinition.isClient())							
				target.addAll(ivDetailsByDescr.keySet());
		}//END addTaskTypes(TreeSet target) 
	
	/**
	 * Handles the specified {@link Mouse}s of one cage and counts their tasks.
	 * @param cageMice Vector of {@link Mouse}
	 * @param heute today
	 * @param group the group used to look up the task descriptions
	 */
	private void handleCageMice(Vector cageMice, int heute, String group, HashSet typeByMouse, HashSet typeByCage, TreeSet nextExecDateSammler)
		{				
			Iterator iter = cageMice.iterator();	
			Mouse mouse;
			
				while(iter.hasNext())
				{		
					mouse= (Mouse) iter.next();	
					// The task array is read from the mouse again here; mice without tasks were
					// already filtered out by the caller.
					handleMouse((TaskExtended[]) mouse.get("MOS_TASKSEXT"), heute, group, typeByMouse, typeByCage, nextExecDateSammler);					
				}//END while(iter.hasNext())
			
			// Clearing typeByCage here limits the cage dedupe to the mice of this one cage.
			// cageMice is emptied because the caller reuses the map.
			cageMice.clear();			
			typeByCage.clear();
		}//end handleCageMice(Vector cageMice, int heute, String group, HashSet typeByMouse, HashSet typeByCage, TreeSet nextExecDateSammler)
	
/**
 * counts all open {@link TaskExtended}s in arr, per task description and for all tasks.
 * @param arr array of {@link TaskExtended}
 * @param heute today
 * @param group the group used to look up the task description
 */
private void handleMouse(TaskExtended[] arr, int heute, String group, HashSet typeProcessedByMouse, HashSet typeProcessedByCage, TreeSet nextExecDateSammler) 
	{
		for(int i=0;i<arr.length;i++)
			{							
				// Only tasks with status 1 or 2 are counted; all others are ignored.
				if(arr[i].ivStatus == 1 || arr[i].ivStatus == 2)
					{
						TaskCounterDetail tcd;							
						int aktType= arr[i].ivProcType;
						String key= null;
						
						boolean useOthers= true;
						tcd= ivOthers;
						// Types 0 and -1, and types for which the group has no description, go to
						// ivOthers under OTHERS_MARK.
						if ((aktType != 0 && (aktType != -1)))
							{
								key= StandardTask.getDescription(group, aktType, null , true, null);
								if (key != null)
									{
										useOthers= false;
										// Details are keyed by description text alone, so the same
										// description from different groups adds into one counter.
										tcd= (TaskCounterDetail) ivDetailsByDescr.get(key);
										if (tcd == null)
											{
												tcd= new TaskCounterDetail();
												ivDetailsByDescr.put(key, tcd);
											}
									}//end if (key != null)
							}
					
						if (useOthers)					
							key= OTHERS_MARK;
						
						// Each counted task lands in two counters: its own (description or others)
						// and ivAlle. Because the marks differ, the mouse and cage dedupe works
						// separately for each.
						handle(tcd, arr[i], key, heute, typeProcessedByMouse, typeProcessedByCage, nextExecDateSammler);
						//und jetzt natürlich auch für alle
						handle(ivAlle, arr[i], ALL_MARK, heute, typeProcessedByMouse, typeProcessedByCage, nextExecDateSammler);
					}//end if(arr[i].ivStatus == 1 || arr[i].ivStatus == 2)					
			}//END for(int i=0;i<arr.length;i++)
		// Clearing here makes the mouse dedupe span exactly one mouse. This must stay after the
		// loop, not inside it.
		typeProcessedByMouse.clear();		
	}//end handleMouse(TaskExtended[] arr, int heute, String group, HashSet typeProcessedByMouse, HashSet typeProcessedByCage, TreeSet nextExecDateSammler)

/**
 * @param tcd {@link TaskCounterDetail}
 * @param tex {@link TaskExtended}
 * @param mark the task type the count belongs to
 * @param heute today
 * @param typeProcessedByMouse types already counted for this mouse; if mark is not contained, the task is counted for {@link TaskCounter#MODE_MOUSE}
 * @param typeProcessedByCage types already counted for this cage; if mark is not contained, the task is counted for {@link TaskCounter#MODE_CAGE}
 */
private static void handle(TaskCounterDetail tcd, TaskExtended tex, String mark, int heute, HashSet typeProcessedByMouse, HashSet typeProcessedByCage, TreeSet nextExecDateSammler) 
	{
		// A mouse is counted at most once per mark until handleMouse clears the set, and a cage at
		// most once per mark until handleCageMice clears its set. The dedupe is per mark, not per
		// termin, so the mouse or cage goes into the termin of its first task with that mark.
		boolean doMouse= ! typeProcessedByMouse.contains(mark);
		boolean doCage= ! typeProcessedByCage.contains(mark);
		
		// The task itself (MODE_TASK) is always counted; only the mouse and cage counts depend on
		// the two sets.
		tcd.handleTask(tex, heute, doMouse, doCage, nextExecDateSammler);
		
		if (doMouse)
			typeProcessedByMouse.add(mark);
		
		if (doCage)
			typeProcessedByCage.add(mark);
	}


/*========================================= public inner sub classes ===================================================*/
	
	/**
 * Zähler je Fälligkeitstyp und Modus.
 * @see TaskCounter#ivAlle
 * @see TaskCounter#ivOthers
 * @see TaskCounter#ivDetailsByDescr
 */
	public class TaskCounterDetail implements Serializable
		{
		
			/**
			 * Magic Key
			 */
			private static final long serialVersionUID = 149846816816816L;
			
			/**
			 * array mit Anzahl Nennungen für jeden Modus (Task, cage, mouse) und jeden Fälligkeitstyp (siehe Konstanten)
			 */	
			public int[][] ivData= new int[MAX_TERMINE][MAX_MODES];
			
			/**
			 * counts the specified {@link TaskExtended} in {@link TaskCounterDetail#ivData} according to its due dates relative to today.
			 * @param tex the {@link TaskExtended} in question
			 * @param heute today in days
			 * @param doMouse don't count for mouse if false
			 * @param doCage don't count for cage if false
			 */
			private void handleTask(TaskExtended tex, int heute, boolean doMouse, boolean doCage, TreeSet nextExecDateSammler) 
				{
					int target = -1;
					if (tex.isPeriodTask())
						{
							// nextExecDateSammler is one scratch set shared by all calls, so it is
							// emptied before each period task fills it with day numbers.
							nextExecDateSammler.clear();
							PeriodTaskHelper.addDates(tex, heute, nextExecDateSammler);
							// A period task with no dates from PeriodTaskHelper is not counted at
							// all.
							if (!nextExecDateSammler.isEmpty())
								{ 
										Integer nextDate = (Integer)nextExecDateSammler.first();
										
										// A period task may be counted in several termins, one for
										// each range that holds one of its dates. It counts as
										// overdue only when its earliest date lies before today.
										if(nextDate.intValue() < heute )
											{
												addToMerker(TERMIN_UEBERFAELLIG, doCage, doMouse);
											}
										if(nextExecDateSammler.contains(new Integer(heute)))
											{
												addToMerker(TERMIN_HEUTE, doCage, doMouse);
											}

										if(nextExecDateSammler.contains(new Integer(heute+1)) ||
												nextExecDateSammler.contains(new Integer(heute+2)))
											{												
												addToMerker(TERMIN_1_2_TAGE, doCage, doMouse);
											}

										if(nextExecDateSammler.contains(new Integer(heute+3)) ||
												nextExecDateSammler.contains(new Integer(heute+4)) ||
												nextExecDateSammler.contains(new Integer(heute+5)))
											{												
												addToMerker(TERMIN_3_5_TAGE, doCage, doMouse);
											}

										Integer lastDate = (Integer)nextExecDateSammler.last();

										// With heute = 100, dates {99, 101, 108} count in
										// UEBERFAELLIG, 1_2_TAGE and ZUKUNFT.
										if( lastDate.intValue() >= (heute+6))
											addToMerker(TERMIN_ZUKUNFT, doCage, doMouse);
								}
						}//END if(tex.isPeriodTask())
					else
						{	
							// ivDatum and heute are both day numbers. With heute = 100, ivDatum
							// 104 gives ddiff 4 (3_5_TAGE), 106 gives ZUKUNFT and 97 gives
							// UEBERFAELLIG.
							int ddiff = tex.ivDatum - heute;							
							target = -1;

							if (ddiff == 0)
								target = TERMIN_HEUTE;
							else if (ddiff == 1 || ddiff == 2)
								target = TERMIN_1_2_TAGE;
							else if (ddiff >= 3 && ddiff <= 5 )
								target = TERMIN_3_5_TAGE;
							else
								target = (ddiff < 0) ? TERMIN_UEBERFAELLIG : TERMIN_ZUKUNFT;
						}
					// period tasks leave target at -1, which is not counted
					addToMerker(target, doCage, doMouse);

				}//END handleTask(TaskExtended tex, int heute, boolean doMouse, boolean doCage, TreeSet nextExecDateSammler) 
			
			/**
			 * add specified
			 * @param target {@link TaskCounter#TERMIN_UEBERFAELLIG} or {@link TaskCounter#TERMIN_HEUTE} or {@link TaskCounter#TERMIN_1_2_TAGE} or {@link TaskCounter#TERMIN_3_5_TAGE} or {@link TaskCounter#TERMIN_ZUKUNFT}	
			 * @param doCage don't count for cage if false
			 * @param doMouse don't count for mouse if false
			 */
			private void addToMerker(int target, boolean doCage, boolean doMouse)
				{
					// -1 is the marker for "already counted or nothing to count" and must stay
					// outside 0..MAX_TERMINE-1.
					if (target == -1)
						return;
					ivData[target][MODE_TASK]++;
					if (doCage) 
						ivData[target][MODE_CAGE]++;														
					if (doMouse) 
						ivData[target][MODE_MOUSE]++;
				}//end addToMerker(int target, boolean doCage, boolean doMouse)

		}//end class TaskCounterDetail
		
	/* (non-Javadoc)
 * @see java.lang.Object#toString()
 */
public String toString() 
	{
		// Only the room name is shown; the counts are not part of the string.
		return new StringBuffer("TC: [").append(ivRoomname).append("] ").toString();
	}

	public int compareTo(Object other) 
		{
			int back= 0;
			if (other instanceof TaskCounter)
				{
					TaskCounter tc= (TaskCounter)other;
					// Ordering is by room name, ignoring case. Anything that is not a TaskCounter
					// compares as equal (0).
					back= ivRoomname.compareToIgnoreCase(tc.ivRoomname);
				}
			return back;		}
}//end class TaskCounter
