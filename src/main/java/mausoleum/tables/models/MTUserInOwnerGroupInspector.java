/*
 * User table for the owner-group inspector. It shows only colour, name and status, with three
 * matching widths, and turns visibility filtering off in the constructor. The user whose ID equals
 * the value given to setPrimaerID has " * " appended to their name, and every other column renders
 * as in MTUser.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Babel;

import mausoleum.gui.MausoleumTableLabel;

public class MTUserInOwnerGroupInspector extends MTUser {

    /**
     * ID of the user to mark. It stays -1 until setPrimaerID is called.
     */
    private long ivPrimaerID = -1;

    public MTUserInOwnerGroupInspector() {
        ivFilterByVisibility = false;
    }

    public int[] getWidths() {
        return new int[]{25, 105, 115};
    }

    public String[] getDefaultColumnNames() {
        return new String[]{
                    STR_COL,
                    STR_NAME,
                    STR_STATUS
                };
    }
    
    public void setPrimaerID(long anID) {
        ivPrimaerID = anID;
    }

    public void writeTheCodedElement(MausoleumTableLabel label, Object obj, String colName, boolean isForFilterSplit) {
        User user = (User) obj;
        if (colName.equals(STR_NAME)) {
            // Reads USR_NAME and falls back to the localized JOHNDOE text. For the primary user,
            // "abc" becomes "abc * ".
            String name = user.getString("USR_NAME", Babel.get("JOHNDOE"));
            // the primary user is marked with an asterisk
            label.setText(user.getID() == ivPrimaerID ? name + " * " : name);
        } else {
            super.writeTheCodedElement(label, obj, colName, isForFilterSplit);
        }
    }
}
