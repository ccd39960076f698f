/*
 * Mouse table limited to a given set of mice. setMice stores their IDs and loads them into the
 * table, and filterObject admits only mice whose ID is in that set.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import mausoleum.mouse.Mouse;

/**
 * This table displays all mice in the genealogy display.
 */
public class MTMouseInGenealogyDisplay extends MTMouse {
    public MTMouseInGenealogyDisplay() {
        super(false, false);
    }

    public int[] getWidths() {
        return new int[] { 30, 45, 30, 65, 170, 65};
    }

    public String[] getDefaultColumnNames() {
        return new String[] { "MARKSHORT", "EARTAGSHORT", "S", "LINE", "GENOTYPE", "STRAIN"};
    }

    private Vector ivIDsToDisplay = new Vector();

    public String getDisplayName() {
        return Babel.get("TDN_MOUSE_GENEALOGY");
    }

    public void setMice(Vector v) {
        ivIDsToDisplay.clear();
        if (v != null) {
            for (int i = 0; i < v.size(); i++) {
                Mouse mouse = (Mouse) v.elementAt(i);
                // IDs are stored as Long so that Vector.contains in filterObject finds them by
                // equals.
                ivIDsToDisplay.addElement(new Long(mouse.getID()));
            }
        }
        // A null v leaves the ID list empty, so filterObject then rejects every mouse.
        setTable(v);
    }

    public boolean filterObject(Object obj) {
        if (!(obj instanceof Mouse))
            return false;

		Mouse mouse = (Mouse) obj;
		return ivIDsToDisplay.contains(new Long(mouse.getID()));
    }

    public boolean handleNewObjectsLikeSubDisplay() {
        return true;
    }
}
