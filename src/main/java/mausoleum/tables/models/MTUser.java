/*
 * Table model that lists User objects from UserManager.cvInstance. It declares which column keys
 * can be shown, sorted, edited or filtered, and maps each key to a user attribute for plain
 * sorting. writeTheCodedElement renders the cells, and getActionListenerForColumn passes column
 * edits to components of the inspector panel that is currently active. When the client is a
 * service caretaker, bulk loads (setTable) and single additions (handleNewObject) both drop users
 * whose group is not "service" before the superclass sees them. The served class is resolved once
 * and then cached in a static field.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.gui.MausoleumTableLabel;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanelUser;
import mausoleum.main.MausoleumClient;
import mausoleum.tables.MausoleumTableModel;

public class MTUser extends MausoleumTableModel {

    /**
     * Column keys; the protected ones are reused by subclasses such as
     * MTUserInOwnerGroupInspector.
     */
    protected static final String STR_NAME = "NAME";
    protected static final String STR_FULL_NAME = "FULL_NAME";
    protected static final String STR_STATUS = "STATUS";
    protected static final String STR_COL = "COLORSHORT";
    private static final String STR_EMAIL = "EMAIL";
    private static final String STR_TELNR = "TELNR";

    /**
     * Alternating pairs of column key and tooltip key: six pairs, twelve entries.
     */
    private static final String[] TT_DICT = new String[]{
        STR_NAME, "MTU_TT_NAME",
        STR_FULL_NAME, "MTU_TT_FULL_NAME",
        STR_STATUS, "MTU_TT_STATUS",
        STR_COL, "MTU_TT_COLORSHORT",
        STR_EMAIL, "MTU_TT_EMAIL",
        STR_TELNR, "MTU_TT_TELNR"
    };

    private static final String[] POSSIBLES
            = new String[]{STR_NAME, STR_FULL_NAME, STR_STATUS, STR_COL, STR_EMAIL, STR_TELNR};

    private static final String[] SORTABLES
            = new String[]{STR_NAME, STR_FULL_NAME, STR_STATUS, STR_COL, STR_EMAIL, STR_TELNR};

    private static final String[] EDITABLES
            = new String[]{STR_NAME, STR_FULL_NAME, STR_STATUS, STR_COL, STR_EMAIL, STR_TELNR};

    /**
     * STATUS is the only column offered for filtering.
     */
    private static final String[] FILTERABLES
            = new String[]{STR_STATUS};

    private static final String[] COLORABLES
            = new String[]{};

    /**
     * Copies GENERAL_PLAIN_SORTINGS so that the puts below extend only this class's map, not the
     * shared one.
     */
    private static final HashMap PLAIN_SORTINGS = new HashMap(GENERAL_PLAIN_SORTINGS);

    static {
        // Maps column keys to attribute keys. STATUS maps to USR_MODE, the same int attribute that
        // writeTheCodedElement turns into status text.
        PLAIN_SORTINGS.put(STR_NAME, "USR_NAME");
        PLAIN_SORTINGS.put(STR_FULL_NAME, "USR_FUNA");
        PLAIN_SORTINGS.put(STR_EMAIL, "USR_EMAIL");
        PLAIN_SORTINGS.put(STR_STATUS, "USR_MODE");
        PLAIN_SORTINGS.put(STR_COL, "USR_COLOR");
        PLAIN_SORTINGS.put(STR_TELNR, "USR_TELNR");
    }

    public MausoleumTableModel getDefaultModel() {
        return new MTUser();
    }

    /**
     * Filters in place. The caller's Vector is cleared and refilled, so after the call it also
     * holds only the kept users.
     */
    public void setTable(Vector objects, boolean keepPresentObjects) {
        // service caretakers only get to see users of the service group
        if (MausoleumClient.isServiceCaretaker()) {
            // Matches are gathered first and then written back into the same Vector that goes to
            // super. For example, [a(service), b(lab)] becomes [a].
            Vector v = new Vector();
            for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
                IDObject ido = (IDObject) iterator.next();
                if (ido.getGroup().equals("service")) {
                    v.add(ido);
                }
            }
            objects.clear();
            objects.addAll(v);
        }
        super.setTable(objects, keepPresentObjects);
    }

    public void handleNewObject(IDObject object) {
        // Applies the same group rule to single objects that arrive later, so a non-service user
        // cannot enter the table after the initial load.
        if (MausoleumClient.isServiceCaretaker() && !object.getGroup().equals("service")) return;
        super.handleNewObject(object);
    }
    public int getTableType() {
        return 16;
    }

    public boolean ichWillEinenSichtbarkeitsKnopf() {
        return true;
    }

    public boolean ichWillFactSheets() {
        return true;
    }

    public String getDisplayName() {
        return Babel.get("TDN_USER");
    }

    /**
     * The cast requires the panel in Inspector.cvActPanel to be an InspectorPanelUser, otherwise a
     * ClassCastException is thrown. Columns without an entry here get null.
     */
    public ActionListener getActionListenerForColumn(String colName) {
        if (colName.equals(STR_NAME)) {
            return ((InspectorPanelUser) Inspector.cvActPanel).ivNameField;
        } else if (colName.equals(STR_FULL_NAME)) {
            return ((InspectorPanelUser) Inspector.cvActPanel).ivFullNameField;
        } else if (colName.equals(STR_EMAIL)) {
            return ((InspectorPanelUser) Inspector.cvActPanel).ivEmailField;
        } else if (colName.equals(STR_TELNR)) {
            return ((InspectorPanelUser) Inspector.cvActPanel).ivTelNrField;
        } else if (colName.equals(STR_STATUS)) {
            return ((InspectorPanelUser) Inspector.cvActPanel).ivStatusButton;
        } else if (colName.equals(STR_COL)) {
            return ((InspectorPanelUser) Inspector.cvActPanel).ivColorButton;
        } else {
            return null;
        }
    }

    public int[] getConsumertypes() {
        return new int[]{6};
    }

    public String[] getPossibleColumns() {
        return POSSIBLES;
    }

    public String[] getSortableColumns() {
        return SORTABLES;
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
        // Four widths, as many as the four default columns below.
        return new int[]{25, 105, 115, 200};
    }

    public String[] getDefaultColumnNames() {
        return new String[]{
            STR_COL,
            STR_NAME,
            STR_STATUS,
            STR_EMAIL
        };
    }

    public String[] getTooltipDict() {
        return TT_DICT;
    }

    static Class servedClassCache;

    /**
     * Resolves the class by name on first use and caches it. A failed lookup becomes a
     * NoClassDefFoundError, an unchecked Error, so callers do not handle a checked exception.
     */
    public Class getServedClass() {
        Class c = servedClassCache;
        if (c == null) {
            try {
                c = Class.forName("de.mellerel.netobjects.user.User");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            servedClassCache = c;
        }
        return c;
    }

    public ObjectManager getManager() {
        return UserManager.cvInstance;
    }

    /**
     * Text attributes default to "" when absent. Status converts the USR_MODE int through
     * User.getStringForStatus. The colour column sets only the background, and a null colour
     * leaves the background unchanged. Any other column goes to writeGeneralElement.
     */
    public void writeTheCodedElement(MausoleumTableLabel label, Object obj, String colName, boolean isForFilterSplit) {
        User user = (User) obj;
        if (colName.equals(STR_NAME)) {
            label.setText(user.getAttibuteName(""));
        } else if (colName.equals(STR_FULL_NAME)) {
            label.setText(user.getAttibuteFullName(""));
        } else if (colName.equals(STR_EMAIL)) {
            label.setText(user.getAttibuteEmail(""));
        } else if (colName.equals(STR_TELNR)) {
            label.setText(user.getString("USR_TELNR", ""));
        } else if (colName.equals(STR_STATUS)) {
            label.setText(User.getStringForStatus(user.getInt("USR_MODE")));
        } else if (colName.equals(STR_COL)) {
            Color col = (Color) user.get("USR_COLOR");
            if (col != null) {
                label.setBackground(col);
            }
        } else {
            super.writeGeneralElement(label, obj, colName, isForFilterSplit);
        }
    }

    /**
     * Writes no sort values for any column, so the entries' ivVals stay as they are.
     */
    public void fillSortVector(Vector mses, String column, int pos) {

    }
}
