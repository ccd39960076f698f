package mausoleum.inspector.actions.cage;

import de.mellerel.netobjects.user.Privileges;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;

/**
 * Moves the selected cages to the orcus
 */
public class CAMoveToOrcus extends CageAction {

    /**
     * Returns the babel context of this action
     * @return The context.
     */
    public String getBabel() {
        return "MOVETOORCUS";
    }

    /**
     * Checks if the selected cages can be moved to the orcus.
     * @param idObjects The selected cages
     * @param withExecution if it's really executed
     * @param commonGroup The commonGroup of the idObjects
     * @return if the cages can be moved
     */
    public boolean checkAction(Vector idObjects, boolean withExecution,
                               String commonGroup, boolean touchable) {
        // check privileges
        boolean res = false;
        // Any room-access restriction on a selected cage blocks the whole selection.
        if (idObjects != null && !idObjects.isEmpty() && touchable &&
            Privileges.hasPrivilege("MOVE_CAGES") &&
            !Cage.areCagesRoomAccesibilityRestricted(idObjects)) {

            // check if all have a position
            boolean posDa = true;
            Iterator iter = idObjects.iterator();
            while (iter.hasNext()) {
                Cage c = (Cage) iter.next();
                // The position is read from the super-cage when there is one, because sub-cages of
                // a contig may have none of their own.
                if (c.getSuperCageIfThere().get("CAG_POS") == null) {
                    // A single cage without a position disables the action for the whole
                    // selection.
                    posDa = false;
                }
            }

            if (posDa) {
                res = true; // all cages have a position to be moved from
                if (withExecution) {
                    // send orcus command
                    mausoleum.rack.frame.RackOrcusField.sendCagesToOrcus(
                            idObjects);
                }
            }
        }
        return res;
    }

}
