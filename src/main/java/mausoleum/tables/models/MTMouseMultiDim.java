package mausoleum.tables.models;

/**
 * Same as MTMouse, except that rows are not filtered by room (multidimensional report).
 */
public class MTMouseMultiDim extends MTMouse {
	public MTMouseMultiDim() {
		// Owner filtering stays as the no-argument MTMouse constructor sets it.
		super();
		// Room filtering is switched off after the parent constructor has run.
		ivFilterByRooms = false;
	}
}
