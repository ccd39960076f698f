package mausoleum.factsheets;

import java.util.Vector;

/**
 * Klasse, die Objekte für die Reportgenerierung sammelt
 */
public class MatingPerformanceCollector{

	public Vector ivMice = null;

	/**
	 * Copies the Vector, so later changes by the caller do not show here. A null argument throws
	 * NullPointerException.
	 */
	public MatingPerformanceCollector(Vector mice){
		ivMice = new Vector(mice);
	}
}
