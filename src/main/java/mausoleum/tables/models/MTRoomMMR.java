/*
 * Room table model that takes all behaviour from MTRoom unchanged.
 */
package mausoleum.tables.models;

public class MTRoomMMR extends MTRoom
{

}
