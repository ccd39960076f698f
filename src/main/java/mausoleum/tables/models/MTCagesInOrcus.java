/*
 * Concrete MTCageInRackDisplay that hands its RackOrcusField to the parent and takes its name from
 * TDN_CAGE_ORCUS.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;

import mausoleum.rack.frame.RackOrcusField;

/** für Orcus */
public class MTCagesInOrcus extends MTCageInRackDisplay
{
    /** Konstruktor */
    public MTCagesInOrcus(RackOrcusField orcus)
    {
		super(orcus);
    }
	
	public String getDisplayName()
	{
		return Babel.get("TDN_CAGE_ORCUS");
	}	
	
}
