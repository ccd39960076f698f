/*
 * MTCage subclass whose constructor switches off filtering by rooms.
 */
package mausoleum.tables.models;

public class MTCageMultiDim extends MTCage
{

	public MTCageMultiDim()
	{
		ivFilterByRooms = false;
	}

}
