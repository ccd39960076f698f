package mausoleum.tables.models;

import java.util.Vector;

/**
 * Mice for which no stress level has been defined yet (MICE tab).
 */
public class MTMouseStressMissingLevel extends MTMouseStress {
	/**
	 * Passes the mice vector straight to MTMouseStress; this class adds no filtering of its own.
	 */
	public MTMouseStressMissingLevel(Vector mice) {
		super(mice);
	}
}
