package mausoleum.tables.models;

import java.util.Vector;

/**
 * Living mice whose life or line stress level is the highest one (MICE tab).
 */
public class MTMouseStressHighLevel extends MTMouseStress {
	/**
	 * Passes the mice vector straight to MTMouseStress; this class adds no filtering of its own.
	 */
	public MTMouseStressHighLevel(Vector mice) {
		super(mice);
	}
}
