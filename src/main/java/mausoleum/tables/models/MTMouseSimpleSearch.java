package mausoleum.tables.models;

/**
 * Results of the simple mouse search: neither owner nor room filter, like the extended search.
 */
public class MTMouseSimpleSearch extends MTMouse {
	public MTMouseSimpleSearch() {
		// false, false switches off both the owner and the room filter, the same call MTMouseMikro
		// makes.
		super(false, false);
	}
}
