package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;

/**
 * Task table shown inside an inspector: no auto extension,
 * no consumers and no drag and drop.
 */
public class MTTaskInInspector extends MTTask {
	
	public boolean autoExtensionPossible() { return false; }
	public String getDisplayName(){ return Babel.get("TDN_TASK"); }
    public String[]   getDefaultColumnNames() { return new String[] { "TASK_STATUS", "DATE", "DESCR" }; } 
    /**
     * An empty array rather than null declares no consumer types.
     */
    public int[] getConsumertypes() { return new int[0]; }
    /**
     * New objects are ignored and not added to this table.
     */
    public void handleNewObject(IDObject newObject) {}
    public boolean istDragNDroppable() {return false;}

}
