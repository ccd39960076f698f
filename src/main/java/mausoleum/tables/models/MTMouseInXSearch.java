package mausoleum.tables.models;

/**
 * This table defines those columns which are displayed in the extended search results table.
 */
public class MTMouseInXSearch extends MTMouse {
    /**
     * Passes false for both constructor flags, just like the genealogy display.
     */
    public MTMouseInXSearch() {
		super(false, false);
	}
}
