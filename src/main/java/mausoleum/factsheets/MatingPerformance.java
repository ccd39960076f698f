/*
 * For a given mouse, groups its kids by the other parent and then summarises, for each such
 * partner, the sexually active visits the two mice share. collectPartners turns the kid IDs into a
 * map from partner ID to kid mice. getMatingPerformanceObjects loads each partner, intersects both
 * mice's visit lists and turns the overlap into one MatingPerformanceObject holding days, day
 * range and visit count. The result is an empty vector when the mouse has no kids, no kid names it
 * as a parent, or it has no active visits.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.objectstore.ObjectStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.mouse.Mouse;
import mausoleum.visit.Visit;

/**
 * Klasse, die einen Konstruktor für <code>MatingPerformanceObject</code> zur
 * Verfügung stellt.
 * @see MatingPerformanceObject
 */
public abstract class MatingPerformance{

	/**
	* sammelt zustängige Objekte.
	*/
	public static Vector getMatingPerformanceObjects(Mouse mouse, String group){
		Vector res = new Vector();
		// The kid IDs are read from the "MOS_KID" attribute as a long array.
		long[] kids = (long[]) mouse.get("MOS_KID");
		if ((kids == null) || (kids.length == 0)){
			return res;
		}
		else{
			long mid        = mouse.getID();
			HashMap kidsByPartner  = collectPartners(mid, kids, group);
			if ((kidsByPartner == null) || (kidsByPartner.isEmpty())){
				return res;
			}
			else{
				// The same current time is passed to both getSexualActiveVisits calls, so master
				// and partner visits are computed against one reference value.
				long nullVal = System.currentTimeMillis();
				Vector masterVisits = mouse.getSexualActiveVisits(nullVal);
				if ((masterVisits == null) || (masterVisits.isEmpty())){
					return res;
				}
				else{
					int tage;
					Vector visits;
					int startDate;
					int endDate;
					Iterator iter = kidsByPartner.keySet().iterator();
					while (iter.hasNext()){
						Long pID = (Long)iter.next();
						Vector pkids = (Vector) kidsByPartner.get(pID);
						// A partner that cannot be loaded is skipped, and its kids go uncounted.
						Mouse partner = (Mouse) ObjectStore.getObjectDeadOrAlive(1,  pID.longValue(), group, null, false);
						if (partner != null){
							visits = Visit.getOverlapVisits(masterVisits, partner.getSexualActiveVisits(nullVal), 0);
							// Only partners with at least one overlapping visit produce a result
							// entry.
							if ((visits != null) && (!visits.isEmpty())){
								tage   = 0;
								startDate = Integer.MIN_VALUE;
								endDate   = Integer.MIN_VALUE;
								int start;
								int end;
								Iterator iterator = visits.iterator();
								while (iterator.hasNext()){
									Visit visit = (Visit)iterator.next();
									// Dividing epoch milliseconds by 86400000 truncates to a whole
									// day number, so 1.5 days of milliseconds becomes day 1.
									start =(int)( visit.ivStartDate.getTime() / 86400000L );
									if ((startDate == Integer.MIN_VALUE) || (start < startDate)){
										startDate = start;
									}
									end = (int)( visit.ivEndDate.getTime() / 86400000L );
									if ((endDate == Integer.MIN_VALUE) || (end > endDate)){
										endDate = end;
									}
									// Days are summed per visit, so gaps are not counted: visits
									// on days 10–17 and 20–24 give tage 7+4=11, startDate 10 and
									// endDate 24.
									tage   += end-start;
								}
								res.add(new MatingPerformanceObject(partner, pkids, tage, startDate, endDate, visits.size()));
								visits.clear();
								visits = null;
							}
						}
					}
					return res;
				}
			}
		}
	}
	
	/**
	 * Keys are partner IDs as Long and values are vectors of kid mice; -2 marks a kid where this
	 * mouse is neither mother nor father, or where the other parent is unset, and such kids are
	 * dropped.
	 */
	private static HashMap collectPartners(long id, long[] kids, String group){
		HashMap res = new HashMap();
		Vector v;
		Mouse kid;
		long ppid;
		Long key;
		for (int i = 0; i < kids.length; i++){
			kid = (Mouse) ObjectStore.getObjectDeadOrAlive(1, kids[i], group, null, false);
			if (kid != null){
				ppid = -2;
				if (kid.getLong("MOS_MOTHER", -1) == id){
					ppid = kid.getLong("MOS_FATHER", -2);
				}
				else{
					if (kid.getLong("MOS_FATHER", -1) == id){
						ppid = kid.getLong("MOS_MOTHER", -2);
					}
				}
				if (ppid != -2){
					key = new Long(ppid);
					v = (Vector) res.get(key);
					if (v == null){
						v = new Vector();
						res.put(key, v);
					}
					v.add(kid);
				}
			}
		}
		return res;
	}
}
