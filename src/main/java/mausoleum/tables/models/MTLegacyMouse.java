package mausoleum.tables.models;

//
// The name says, this is for legacy code.
//

public class MTLegacyMouse
    extends MTMouse
{
    public MTLegacyMouse()
    {
        // Both mouse-table constructor options are turned off.
        super(false, false);
    }

    public String[] getDefaultColumnNames() { return new String[] { "FKEY", "EARTAGSHORT", "S", "LINE", "GENOTYPE", "START", "START_MODE", "BIRTHDAY" };   }
    public boolean ichWillEinenOwnerKnopf() { return false; }
}
