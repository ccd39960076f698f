package mausoleum.tables.models;

//
// The name says, this is for legacy code.
//


public class MTLegacyUser
    extends MTUser
{
    public String[] getDefaultColumnNames() { return new String[] { "FKEY", "COLORSHORT", "NAME", "STATUS" };   }
    public boolean ichWillEinenOwnerKnopf() { return false; }
}
