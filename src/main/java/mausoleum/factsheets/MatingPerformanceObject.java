/*
 * Holds the result for one partner: the partner, a copy of the kids, overlap days, first and last
 * day, the visit count, and a performance value derived from these.
 */
package mausoleum.factsheets;

import java.util.Vector;

import mausoleum.mouse.Mouse;

/**
 * Klasse, die die Verpaarungsleistung mit einem Partner verwaltet
 */
public class MatingPerformanceObject{

    public final Mouse[] ivPartner = new Mouse[1];
    public final int ivTage;
    public final int ivStartDate;
    public final int ivEndDate;
    public final int ivVisitCount;
    public final Vector ivKids = new Vector();
    public final double ivPerformance;
    
	/**
	 * Performance is kids per 7 days of overlap, e.g. 3 kids over 21 days gives 1.0; if tage is 0
	 * the double division yields Infinity, or NaN when there are no kids.
	 */
	public MatingPerformanceObject(Mouse partner, Vector kids, int tage, int startDate, int endDate, int visitCount){
		ivPartner[0] = partner;
		if (kids != null){
			ivKids.addAll(kids);
		}
		ivTage = tage;
		//Zur normierung mal 7 
		ivPerformance  =  ((ivKids.size() * 7d) / ivTage);
		ivStartDate = startDate;
		ivEndDate = endDate;
		ivVisitCount = visitCount;
	}
	
	public void dispose(){
		ivKids.clear();
		ivPartner[0] = null;
	}
}
