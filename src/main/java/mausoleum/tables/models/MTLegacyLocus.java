package mausoleum.tables.models;

//
// The name says, this is for legacy code.
//


public class MTLegacyLocus
    extends MTLocus
{
    public String[] getDefaultColumnNames() { return new String[] { "FKEY", "NAME", "ALLELES", "WILDTYPE" };   }
    public boolean ichWillEinenOwnerKnopf() { return false; }
}
