/*
 * Mouse table that inherits all behaviour from MTMouse unchanged.
 */
package mausoleum.tables.models;

public class MTMouseFS extends MTMouse {
}
