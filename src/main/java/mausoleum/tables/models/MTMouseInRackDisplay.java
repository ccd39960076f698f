package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.mouse.Mouse;

/**
 * Models a table for {@link Mouse mouses} in rack display.
 */
public class MTMouseInRackDisplay extends MTMouse {
    /**
     * Identifier strings of the cages on display. filterByCages checks each mouse's current cage
     * against this set.
     */
    private final HashSet ivCageIDsOnDisplay = new HashSet();

    public MTMouseInRackDisplay() {
        super(true, false);
    }

    public int[] getPositions() {
        return new int[] { 30, 45, 25, 40, 60, 35, 65, 150, 130, 60 };
    }

    public String[] getDefaultColumnNames() {
        return new String[] { "MARKSHORT", "EARTAGSHORT", "S", "CAGE", "AGE", "WEDDINGSHORT", "LINE", "GENOTYPE", "STRAIN", "PD" };
    }

    public String getDisplayName() {
        return Babel.get("TDN_MOUSE_RACK");
    }

    public void setCages(Vector cages) {
        ivCageIDsOnDisplay.clear();
        
        Vector mice = new Vector();
        
        // A null cage vector leaves the set empty and shows an empty table.
        if (cages != null) {
	        for (Iterator iter = cages.iterator(); iter.hasNext();) {
	            Cage cage = (Cage) iter.next();
	            
	            String idString = cage.getIdentifierString();
	            // A cage listed twice contributes its mice only once; duplicates are recognised by
	            // their identifier string.
	            if (!ivCageIDsOnDisplay.contains(idString)) {
	                ivCageIDsOnDisplay.add(idString);
	                
	                for(Iterator iterator = cage.getActualMice().iterator(); iterator.hasNext();) {
	                    mice.addElement(iterator.next());
	                }
	            }
	        }
        }

        setTable(mice);
    }

	/** Versucht alle Maeuse in dem Moment rauszuhauen, in dem sie nicht mehr der gesuchten Kaefige sind. */
	public boolean filterObject(Object obj) {
		if (!(obj instanceof Mouse)) {
			return false;
		}
		
		Mouse mausi = (Mouse) obj;
		if (!filterByCages(mausi)) {
			return false;
		}
		
		// The owner check applies only when the owner button is enabled.
		if (ivWantOwnerButton && !filterByOwner(mausi)) {
			return false;
		}

		return true;
	}

	/**
     * filters mice by cages
     * @param mausi the mouse
     * @return true, if the mouse is in one of the selected cages
     */
    public boolean filterByCages(Mouse mausi) {
        // A mouse with no current cage is always filtered out.
        Cage cage = mausi.getActCage();

        if (cage != null && ivCageIDsOnDisplay.contains(cage.getIdentifierString())) {
            return true;
        }
        return false;
	}

    public boolean handleNewObjectsLikeSubDisplay() {
        return false;
    }
}
