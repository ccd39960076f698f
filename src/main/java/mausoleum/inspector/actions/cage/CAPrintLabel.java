package mausoleum.inspector.actions.cage;

import java.util.Vector;

/**
 * Prints labels for the selected cages
 */
public class CAPrintLabel extends CageAction {

    /**
     * Returns the babel context of this action
     * @return The context.
     */
    public String getBabel() {
        return "PRINTLABEL";
    }

    /**
     * Checks if labels can be printed for the selected cages.
     * @param idObjects The selected cages
     * @param withExecution if it's really executed
     * @param commonGroup The commonGroup of the idObjects
     * @return if labels can be printed
     */
    public boolean checkAction(Vector idObjects, boolean withExecution,
                               String commonGroup, boolean touchable) {
        boolean res = false;
        // Neither privileges, touchable nor commonGroup are checked, so any non-empty selection
        // can print.
        if (idObjects != null && !idObjects.isEmpty()) {
            if (withExecution) {
                // create label poper upper
                new mausoleum.requester.LabelPrintRequester(idObjects,true);
            }
            res = true;
        }
        return res;
    }

}
