/*
 * Represents one row of a plug report: a mouse plus the in, plug and out days of one visit, with
 * Integer.MIN_VALUE marking an absent day. addObjects creates the rows from the mouse's visits and
 * plug dates, and compareTo orders them by in-day.
 */
package mausoleum.factsheets;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.mouse.Mouse;
import mausoleum.visit.Visit;

/**
 * Klasse, die Objekte für ein Plugreport verwaltet
 * @see PlugReport
 */
public class PlugReportObject implements Comparable{

	public Mouse ivMouse = null; //Weibchen für das dieser Report 

	public int ivInDate = Integer.MIN_VALUE; //Startdatum des Visits 
	public int ivPlugDate = Integer.MIN_VALUE; //Plugdatum, kann abwesend sein
	public int ivOutDate = Integer.MIN_VALUE; //Enddatum des Visits, kann abwesend sein
	
	
	public static void addObjects(Mouse mouse, Vector relevantVisitsOfThisMouse, Vector target, long nullVal){
		// A visit enclosing two plug dates within the tolerance yields two rows, and a visit
		// enclosing none yields one row with an absent plug date.
		int[] plugDates = (int[])mouse.get("MOS_ALLPLUGDATES");
		Iterator iter = relevantVisitsOfThisMouse.iterator();
		Visit visit;
		boolean hadPlugDate;
		while (iter.hasNext()){
			visit = (Visit)iter.next();
			hadPlugDate = false;
			if (plugDates != null){ //Hier können es auch mehr sein...			
				for (int i = 0; i < plugDates.length; i++){
					if (visit.isEnclosed(plugDates[i], 0, PlugReport.TOLERANZ_TAGE)){
						target.add(new PlugReportObject(mouse, visit, plugDates[i], nullVal));
						hadPlugDate = true;
					}
				}
			}
			if (!hadPlugDate){
				target.add(new PlugReportObject(mouse, visit, Integer.MIN_VALUE, nullVal));
			}
		}
	}
	
	
	private PlugReportObject(Mouse mouse, Visit visit, int plugDate, long nullVal){
		ivMouse = mouse;
		ivPlugDate = plugDate;
		long start = visit.getStart(nullVal);
		// A start equal to nullVal is stored as absent; otherwise the epoch milliseconds are
		// truncated to a day number.
		if (start == nullVal){
			ivInDate = Integer.MIN_VALUE;			
		}
		else{
			ivInDate = (int)(start / 86400000L);
		}
		long end = visit.getEnd(nullVal);
		if (end == nullVal){
			ivOutDate = Integer.MIN_VALUE;					
		}
		else{
			ivOutDate = (int)(end / 86400000L);
		}
	}
	
	/**
	 * Orders by in-day ascending, so rows with an absent in-day come first; anything that is not a
	 * PlugReportObject compares as equal.
	 */
	public int compareTo(Object o){
		if (o instanceof PlugReportObject){
			PlugReportObject pro = (PlugReportObject) o;
			//nach Datum sortieren
			int d1 = ivInDate;
			int d2 = pro.ivInDate;
			if (d1 == Integer.MIN_VALUE){
				d1 = Integer.MIN_VALUE;
			}			
			if (d2 == Integer.MIN_VALUE){
				d2 = Integer.MIN_VALUE;
			}	
			if (d1 < d2){
				return -1;
			}
			else{
				if (d1 > d2){
					return 1;
				}
			}
		}
		return 0;
	}
	
	
	
}
