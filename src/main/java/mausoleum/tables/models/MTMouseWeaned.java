/*
 * Mouse table that rewrites the title of its tab with the number of objects whenever its contents
 * change.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import mausoleum.tables.MausoleumTableTabbedPane;

/**
 * This table describes the mice weaned in this session.
 */
public class MTMouseWeaned extends MTMouse {
    public String[] getDefaultColumnNames() {
        return new String[] { "MARKSHORT", "EARTAGSHORT", "S", "CAGE", "LINE",
                "GENOTYPE", "BIRTHDAY", "WEANED" };
    }

    public void tableChanged(Vector vorherSelektiert) {
        super.tableChanged(vorherSelektiert);
        // Runs after the superclass has refreshed the rows; the count comes from
        // getAnzOrigObjects.
        MausoleumTableTabbedPane.setCountTitleFor(Babel.get("WEANED_MICE"),
                ivMausoleumTable, getAnzOrigObjects());
    }
}
