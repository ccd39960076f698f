/*
 * Compact cage model with five fixed columns that ignores double clicks and lets every owner
 * through its filter.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;

import java.awt.Point;

import mausoleum.cage.Cage;

/**
 * describes a TableModel for shortdisplays in micehouse
 * 
 */
public class MTCageMikro extends MTCage
{

	public MTCageMikro()
	{
		super(false);
	}	

	public String getDisplayName()
	{
		return Babel.get("TDN_CAGE_MICRO");
	}
	
	/**
	 * Five widths, one per default column.
	 */
	public int[] getWidths()
	{
		return new int[]{30,40,40,50,30};

	}
	public String[] getDefaultColumnNames()
	{
		return new String[]{"MARKSHORT", "CAGENUMBER", "MICE", "RACK", "WEDDINGSHORT"};
	}
	
	/**
	 * Empty body, so a double click does nothing.
	 */
	public void processDoubleClick(Point point, Point screenPoint){}

	/** hier wird nicht nach Besitzer gefiltert */
	public boolean filterByOwner(Cage cage)
	{
		return true;
	}
	
}
