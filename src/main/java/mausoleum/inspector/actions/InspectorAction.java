package mausoleum.inspector.actions;

import java.util.Vector;

/**
 * This interface defines a universal interface for the
 * actions in the Inspector.
 */
public interface InspectorAction {
    /**
     * Return the class of the actions IDObjects
     * @return The class.
     */
    public Class getObjectClass();

    /**
     * Checks weather the action can be performed on the actual selection.
     * If yes, it executes it, if wanted.
     * @param idObjects The idObjects
     * @param withExecution If true the action will be executed
     * @param commonGroup The commonGroup of the idObjects
     * @return Wether the action CAN be exec.ed OR exec.ed
     */
    public boolean checkAction(Vector idObjects, boolean withExecution,
                               String commonGroup, boolean touchable);

    /**
     * Checks whether this action is available for manipulating tables.
     * @return wether this action is available for manipulating tables.
     */
    public boolean availableForInspectorTables();

    /**
     * Checks whether this action is available for popup menus.
     * @return wether this action is available for popup menus.
     */
    public boolean availableForPopup();

    /**
     * Returns the babel context for this action.
     * @return The babel context.
     */
    public String getBabel();

    /**
     * Returns the babel context for a tooltip for this action.
     * @return The babel context for a tooltip.
     */
    public String getTooltipBabel();

    /**
     * Returns a comment the user gives for this action (null = cancelled).
     * Actions that ask for one override this.
     * @return The comment.
     */
    public default String getActionComment() {
        return "";
    }
}
