/*
 * Builds plug report entries for a mouse whose sex code is 1. It gathers the cages of that mouse's
 * sexually active visits, loads every mouse in those cages through VisitReport.collectMice, and
 * for each one with sex code 2 hands the overlapping visits to PlugReportObject.addObjects. The
 * entries are then sorted by their in-day. getMiceOKForShowingPlugReport preselects live, sexually
 * active mice with sex code 1.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.objectstore.ObjectStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.mouse.Mouse;
import mausoleum.visit.Visit;

/**
 * Klasse, die einen Konstruktor für <code>PlugReportObject</code> zur
 * Verfügung stellt.
 * @see PlugReportObject
 */
public abstract class PlugReport{

	/**
	 * Day tolerance passed to Visit.isEnclosed when PlugReportObject matches plug dates to visits.
	 */
	public static final int TOLERANZ_TAGE = 2; 

	public static Vector getMiceOKForShowingPlugReport(Vector v){
		Vector res = new Vector();
		Iterator iter = v.iterator();
		Mouse maus;
		while (iter.hasNext()){
			maus = (Mouse) iter.next();
			if ((!maus.isDead()) && (maus.getSex() == 1) && (maus.isSexActive())){
				res.add(maus);
			}
		}
		return res;
	}	
	
	/**
	* sammelt zustängige Objekte.
	*/
	public static Vector getPlugReportObjects(Mouse mouse, long nullVal){
		// Stays null when the mouse's sex code is not 1, so callers get null instead of an empty
		// vector in that case.
		Vector plugReportObjects = null;
		if (mouse.getSex() == 1){
			String group = mouse.getGroup();
			Iterator iter;
			Mouse tmouse;
			plugReportObjects = new Vector();
			Vector masterVisits = mouse.getSexualActiveVisits(nullVal);
			if ((masterVisits != null) && (!masterVisits.isEmpty())){
				HashMap omice = VisitReport.collectMice(collectCages(masterVisits, group), group); //alle Mäuse in allen Käfigen
				if (omice != null){
					iter = omice.values().iterator();
					while (iter.hasNext()){
						tmouse = (Mouse) iter.next();
						if (tmouse.getSex() == 2){
							PlugReportObject.addObjects(tmouse, Visit.getOverlapVisits(masterVisits, tmouse.getSexualActiveVisits(nullVal), 0), plugReportObjects, nullVal);
						}
					}
				}
			}
		}
		// Sorting uses PlugReportObject.compareTo, i.e. ascending in-day.
		if ((plugReportObjects != null) && (plugReportObjects.size() > 1)){
			Collections.sort(plugReportObjects);
		}
		return plugReportObjects;
	}	
		
	/**
	 * Cage IDs are deduplicated through a HashSet, then fetched in one ObjectStore.getObjects call
	 * and keyed by their "IDO_ID" value; null or empty visits give an empty map.
	 */
	private static HashMap collectCages(Vector visits, String group){
		HashMap neededCages = new HashMap();
		if ((visits == null) || (visits.isEmpty())){
			return neededCages;
		}
		else{
			HashSet cageIdHash = new HashSet();
			Visit visit;
			for (int i = 0; i < visits.size(); i++){
				visit = (Visit) visits.elementAt(i);
				cageIdHash.add(new Long(visit.ivCageID));
			}
			if (!cageIdHash.isEmpty()){
				long[] wantedCages = new long[cageIdHash.size()];
				int pos = 0;
				Iterator iter = cageIdHash.iterator();
				Cage c;
				Long cageID;
				while (iter.hasNext()){
					cageID = (Long)iter.next();
					wantedCages[pos++] = cageID;
				}
				Vector receievedCages = ObjectStore.getObjects(2, wantedCages, group);
				if (receievedCages != null){
					for (int i = 0; i < receievedCages.size(); i++){
						c = (Cage) receievedCages.elementAt(i);
						neededCages.put(c.get("IDO_ID"), c);
					}
				}
			}
			return neededCages;
		}
	}
}
