package mausoleum.inspector.actions.cage;

import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.inspector.util.InspectorCommandSender;

/**
 * Joins the selected cages into a contig
 */
public class CACreateContig extends CageAction {

    /**
     * Returns the babel context of this action
     * @return The context.
     */
    public String getBabel() {
        return "CREATECONTIG";
    }

    /**
     * Checks if the selected cages can be joined into a contig.
     * @param idObjects The selected cages
     * @param withExecution if it's really executed
     * @param commonGroup The commonGroup of the idObjects
     * @return if the contig can be created
     */
    public boolean checkAction(Vector idObjects, boolean withExecution,
                               String commonGroup, boolean touchable) {
        // check privileges
        boolean res = false;
        // At least two cages and a common group are required, since the command is sent to that
        // one group.
        if (idObjects != null && idObjects.size() > 1 &&
            Privileges.hasPrivilege("CAG_CREATE_CONTIG") &&
            commonGroup != null && touchable) {
        	HashSet hs=new HashSet();
            Iterator iterator = idObjects.iterator();
            while (iterator.hasNext()) {
            	Cage cage = (Cage)iterator.next();
            	// Cages are reduced to their super-cage IDs, so two sub-cages of one contig count
            	// once; for example, three cages in two contigs give two IDs.
            	hs.add(cage.getSuperCageIfThere().getLongID());    
            }
            // Fewer than two distinct cages or contigs means nothing to join.
            if(hs.size()>1) {
                res = true;
                if (withExecution) {
                    if(mausoleum.alert.Alert.showAlert(Babel.get("ALERT_CAGE_CONTIG"), false)) {

                        // send mail to server
                        StringBuilder msb = new StringBuilder("CCONTIG");
                        iterator = hs.iterator();
                        while (iterator.hasNext()) {
                        	Long longi=(Long)iterator.next();
                        	msb.append(" ").append(longi.longValue());                	
                        }
                        // The command is CCONTIG followed by the IDs in HashSet order; res becomes
                        // the send result, and it stays true if the user declines the alert.
                        res = InspectorCommandSender.executeCommand(msb.toString(),
                                commonGroup);
                    }
                }
            }            
        }
        return res;
    }

}
