package mausoleum.tables.models;

//
// The name says, this is for legacy code.
//


public class MTLegacyCage
    extends MTCage
{
    public String[] getDefaultColumnNames() { return new String[] { "FKEY", "CAGENUMBER", "MICE", "STRAINS", "LINES" };   }
    public boolean ichWillEinenOwnerKnopf() { return false; }
}
