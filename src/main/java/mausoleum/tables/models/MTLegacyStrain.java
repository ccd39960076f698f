package mausoleum.tables.models;

//
// The name says, this is for legacy code.
//


public class MTLegacyStrain
    extends MTStrain
{
    public String[] getDefaultColumnNames() { return new String[] { "FKEY", "COLOR", "NAME" };   }
    public boolean ichWillEinenOwnerKnopf() { return false; }
}
