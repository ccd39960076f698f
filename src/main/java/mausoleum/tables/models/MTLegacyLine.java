package mausoleum.tables.models;

//
// The name says, this is for legacy code.
//


public class MTLegacyLine
    extends MTLine
{
    public String[] getDefaultColumnNames() { return new String[] { "FKEY", "COLOR", "NAME" };   }
    public boolean ichWillEinenOwnerKnopf() { return false; }
}
