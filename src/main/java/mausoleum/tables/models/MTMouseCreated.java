/*
 * Mouse table whose default columns include start data. After every table change it writes the
 * current count, from getAnzOrigObjects, into the tab title labelled CREATED_MICE.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import mausoleum.tables.MausoleumTableTabbedPane;

/**
 * This table describes the created mice.
 */
public class MTMouseCreated extends MTMouse {
    public String[] getDefaultColumnNames() {
        return new String[] { "MARKSHORT", "EARTAGSHORT", "S", "LINE",
                "GENOTYPE", "START", "START_MODE", "BIRTHDAY" };
    }

    public void tableChanged(Vector vorherSelektiert) {
        // The parent update runs first, so the count in the title reflects the updated contents.
        super.tableChanged(vorherSelektiert);
        MausoleumTableTabbedPane.setCountTitleFor(Babel.get("CREATED_MICE"),
                ivMausoleumTable, getAnzOrigObjects());
    }
}
