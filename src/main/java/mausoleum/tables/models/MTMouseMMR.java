/*
 * Mouse table that switches off room filtering; the assignment runs after the parent constructor,
 * so it replaces whatever value that constructor set.
 */
package mausoleum.tables.models;

public class MTMouseMMR extends MTMouse {
	public MTMouseMMR() {
		super();
		ivFilterByRooms = false;
    }
}
