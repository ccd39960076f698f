/*
 * Concrete MTCageInRackDisplay that hands its RackOrcusField to the parent and takes its name from
 * TDN_CAGE_RACK.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;

import mausoleum.rack.frame.RackOrcusField;

/** für RackDisplay */
public class MTCagesInRack extends MTCageInRackDisplay
{
    /** Konstruktor */
    public MTCagesInRack(RackOrcusField orcus)
    {
		super(orcus);
    }
	
	public String getDisplayName()
	{
		return Babel.get("TDN_CAGE_RACK");
	}
	
}
