/*
 * Table model for UserGroup objects from UsergroupManager.cvInstance, with a name column, a colour
 * column and a count of mice with missing stress level. The count column appears only when
 * TierSchutz.belastungNeeded() is true: checkColumns strips it otherwise, and
 * getDefaultColumnNames leaves it out. Group colours come from GroupColorManager by group name for
 * both display and sorting. Colour is the only editable column, and edits go to the active
 * inspector panel's colour component. General columns and the persistent object type are switched
 * off.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingConstants;

import mausoleum.cage.colors.GroupColorManager;
import mausoleum.gui.MausoleumTableLabel;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanelUserGroup;
import mausoleum.mouse.tierschutz.TierSchutz;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.sorting.MultiSortEntry;
import mausoleum.usergroup.UserGroup;
import mausoleum.usergroup.UsergroupManager;

public class MTUserGroup extends MausoleumTableModel {

    private static final String STR_NAME = "NAME";
    private static final String STR_COL = "COLOR";
    private static final String STR_MISSING_STRESS = "MICE_WITH_MISSING_STRESS_LEVEL";

    private static final String[] TT_DICT = new String[]{
        STR_NAME, "MTG_TT_NAME",
        STR_COL, "MTG_TT_COLOR",
        STR_MISSING_STRESS, "MTM_TT_MICE_WITH_MISSING_STRESS_LEVEL"
    };

    private static final String[] POSSIBLES
            = new String[]{STR_NAME, STR_COL, STR_MISSING_STRESS};

    /**
     * Columns that checkColumns removes when stress levels are not needed.
     */
    private static final String[] UNWANTED_WITHOUT_STRESS
            = new String[]{STR_MISSING_STRESS};

    private static final String[] SORTABLES
            = new String[]{STR_NAME, STR_COL, STR_MISSING_STRESS};

    private static final String[] COLORABLES
            = new String[]{};

    private static final String[] EDITABLES
            = new String[]{STR_COL};

    private static final String[] FILTERABLES
            = new String[]{};

    /**
     * Nothing is added here, so only the general plain sortings apply.
     */
    private static final HashMap PLAIN_SORTINGS = new HashMap(GENERAL_PLAIN_SORTINGS);



    public MausoleumTableModel getDefaultModel() {
        return new MTUserGroup();
    }

    public int getTableType() {
        return 17;
    }

    public boolean ichWillEinenSichtbarkeitsKnopf() {
        return false;
    }

    public boolean ichWillFactSheets() {
        return true;
    }

    public String[] checkColumns(String[] arr) {
        // A null or empty array is returned unchanged. Otherwise, when stress is not needed,
        // ["NAME","MICE_WITH_MISSING_STRESS_LEVEL"] becomes ["NAME"].
        if (arr == null || arr.length == 0) return arr;
        // the stress level column is only shown when stress levels are required
        if (!TierSchutz.belastungNeeded()) {
            for (int i = 0; i < UNWANTED_WITHOUT_STRESS.length; i++) {
                arr = ArrayHelper.getArrayWithout(arr, UNWANTED_WITHOUT_STRESS[i]);
            }
        }
        return arr;
    }

    public String getDisplayName() {
        return Babel.get("TDN_GROUP");
    }

    /**
     * Only the colour column has a listener. The cast requires the active panel to be an
     * InspectorPanelUserGroup.
     */
    public ActionListener getActionListenerForColumn(String colName) {
        if (colName.equals(STR_COL)) {
            return ((InspectorPanelUserGroup) Inspector.cvActPanel).ivCSColor;
        }
        return null;
    }

    public int[] getConsumertypes() {
        return new int[]{18};
    }

    public String[] getSortableColumns() {
        return SORTABLES;
    }

    public String[] getPossibleColumns() {
        return POSSIBLES;
    }

    public String[] getEditableColumns() {
        return EDITABLES;
    }

    public String[] getFilterableCols() {
        return FILTERABLES;
    }

    public HashMap getPlainSortings() {
        return PLAIN_SORTINGS;
    }

    public String[] getColorableColumns() {
        return COLORABLES;
    }

    public String[] getDefaultColorableColumns() {
        return new String[]{};
    }

    public String getDefaultSortColumn() {
        return STR_NAME;
    }

    public int[] getWidths() {
        return new int[]{100};
    }

    public String[] getDefaultColumnNames() {
        if (TierSchutz.belastungNeeded()) {
            return new String[]{STR_NAME, STR_MISSING_STRESS};
        } else {
            return new String[]{STR_NAME};
        }
    }

    public String[] getTooltipDict() {
        return TT_DICT;
    }

    static Class servedClassCache;

    public Class getServedClass() {
        Class c = servedClassCache;
        if (c == null) {
            try {
                c = Class.forName("mausoleum.usergroup.UserGroup");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            servedClassCache = c;
        }
        return c;
    }

    public ObjectManager getManager() {
        return UsergroupManager.cvInstance;
    }

    public boolean wantsGeneralColumns() {
        return false;
    }

    public boolean displaysPersistentObjectType() {
        return false;
    }

    /**
     * NAME and COLOR are set in the first chain. Because the stress check below is a separate if,
     * those two columns also reach writeGeneralElement afterwards.
     */
    public void writeTheCodedElement(MausoleumTableLabel label, Object obj, String colName, boolean isForFilterSplit) {
        UserGroup group = (UserGroup) obj;
        if (colName.equals(STR_NAME)) {
            label.setText(group.getName());
        } else if (colName.equals(STR_COL)) {
            label.setBackground(GroupColorManager.getColor(group.getName()));
        }
        if (colName.equals(STR_MISSING_STRESS)) {
            // Zero shows as an empty cell rather than "0". Any other count is right-aligned, so 3
            // shows as "3".
            if (group.ivNumberOfMiceWithMissingStress != 0) {
                label.setText(Integer.toString(group.ivNumberOfMiceWithMissingStress));
                label.setHorizontalAlignment(SwingConstants.RIGHT);
            } else {
                label.setText("");
            }
        } else {
            super.writeGeneralElement(label, obj, colName, isForFilterSplit);
        }
    }

    /**
     * Sets ivVals[pos] on each entry, where pos is this column's slot in the multi-column sort.
     * NAME uses the ivName field, and COLOR uses MultiSortEntry.getComp of the group colour. The
     * missing-stress column fills no values.
     */
    public void fillSortVector(Vector mses, String column, int pos) {

        if (column.equals(STR_NAME)) {
            MultiSortEntry mse;
            UserGroup ug;
            for (Iterator it = mses.iterator(); it.hasNext();) {
                mse = (MultiSortEntry) it.next();
                ug = (UserGroup) mse.ivObject;
                mse.ivVals[pos] = ug.ivName;
            }
        }
        if (column.equals(STR_COL)) {
            MultiSortEntry mse;
            UserGroup ug;
            for (Iterator it = mses.iterator(); it.hasNext();) {
                mse = (MultiSortEntry) it.next();
                ug = (UserGroup) mse.ivObject;
                mse.ivVals[pos] = MultiSortEntry.getComp(GroupColorManager.getColor(ug.getName()));
            }
            return;
        }
    }
}
