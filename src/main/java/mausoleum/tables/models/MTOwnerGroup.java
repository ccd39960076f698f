/*
 * Lists the owner groups in a table and says which of their columns can be shown, sorted and
 * edited. fillMainTable takes every owner group from the IDObjectGroupManager singleton and
 * applies the default sort. The static arrays drive the shared column handling inherited from
 * MTObjectGroup. Edits to the name and colour cells go to the controls of the inspector's owner
 * group panel, but only while that panel is the open one.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionListener;
import java.util.HashMap;

import mausoleum.idobjectgroup.IDObjectGroupManager;
import mausoleum.idobjectgroup.OwnerGroup;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanelOwnerGroups;
import mausoleum.tables.MausoleumTableModel;

/**
 * Table model for owner groups (GENERALS > OWNER_GROUPS); the columns come from MTObjectGroup.
 */
public class MTOwnerGroup extends MTObjectGroup {
    /**
     * A flat list read two entries at a time: each column key is followed by the key of its
     * tooltip text.
     */
    private static final String[] TT_DICT = {
        STR_NAME,   "MTIOG_TT_NAME",
        STR_ANZAHL, "MTIOG_TT_ANZAHL",
        STR_COLOR,  "MTIOG_TT_COLOR",
    };

    private static final String[] POSSIBLES = {STR_NAME, STR_ANZAHL, STR_COLOR};
    private static final String[] SORTABLES = {STR_NAME, STR_ANZAHL, STR_COLOR};
    /**
     * STR_ANZAHL can be shown and sorted but is left out here, so that column is never editable.
     */
    private static final String[] EDITABLES = {STR_NAME, STR_COLOR};

    /**
     * A shallow copy of the shared map, so entries put here would not reach
     * GENERAL_PLAIN_SORTINGS; unlike MTRack, this class adds no entries of its own.
     */
    private static final HashMap PLAIN_SORTINGS = new HashMap(GENERAL_PLAIN_SORTINGS);

    public MausoleumTableModel getDefaultModel() { return new MTOwnerGroup(); }

    public int getTableType() { return 20; }
    public boolean ichWillEinenSichtbarkeitsKnopf() { return true; }
    public boolean ichWillFactSheets() { return true; }

    public String[] getPossibleColumns() { return POSSIBLES; }
    public String[] getSortableColumns() { return SORTABLES; }
    public String[] getEditableColumns() { return EDITABLES; }
    public HashMap getPlainSortings() { return PLAIN_SORTINGS; }
    /**
     * The widths follow POSSIBLES by position: name 120, anzahl 50, colour 50.
     */
    public int[] getWidths() { return new int[] {120, 50, 50}; }
    public String[] getDefaultColumnNames() { return new String[] {STR_NAME, STR_ANZAHL}; }
    public String[] getTooltipDict() { return TT_DICT; }
    public ObjectManager getManager() { return IDObjectGroupManager.cvInstance; }
    public Class getServedClass() { return OwnerGroup.class; }
    public String getDisplayName() { return Babel.get("TDN_OWNER_GROUPS"); }

    public void fillMainTable() {
        // Before the manager singleton exists, the table is left untouched: no rows are set and no
        // sort runs.
        if (IDObjectGroupManager.cvInstance != null) {
            setTable(IDObjectGroupManager.cvInstance.getAllOwnerGroups());
            sortDefault();
        }
    }

    /**
     * Edits on a column are routed to the matching control of the open owner group panel; any
     * other panel gives null.
     */
    public ActionListener getActionListenerForColumn(String colName) {
        // instanceof is false for a null panel, so with no inspector panel open every column gives
        // null.
        if (Inspector.cvActPanel instanceof InspectorPanelOwnerGroups) {
            InspectorPanelOwnerGroups ip = (InspectorPanelOwnerGroups)Inspector.cvActPanel;
            if (colName.equals(STR_NAME))
                return ip.ivNameField;
            if (colName.equals(STR_COLOR))
                return ip.ivColorButton;
        }
        return null;
    }
}
