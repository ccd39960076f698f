package mausoleum.inspector.actions;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import mausoleum.inspector.Inspector;

/**
 * This abstract class is the manager for the InspectorActions.
 * It holds the commands with the actions belonging together.
 */
public abstract class IAManager {

    /**
     * The HashMaps which hold the actions and after burners.
     */
    private static final HashMap ACTIONS_BY_COMMAND = new HashMap(60);
    /**
     * Afterburners sit in their own map, so a command can have an afterburner with no action, and
     * a second registration for the same command silently replaces the first.
     */
    private static final HashMap AFTERBURNERS_BY_COMMAND = new HashMap(60);

    /**
     * Maps an object class to the Vector of actions whose getObjectClass() returns it, kept in
     * registration order.
     */
    private static final HashMap ACTIONS_BY_IDO_CLASS = new HashMap();

    /**
     * A cleanup function
     */
    public static void exit() {
        // Clears all three maps together so that a later init() starts empty and does not log
        // every command as a duplicate.
        ACTIONS_BY_COMMAND.clear();
        AFTERBURNERS_BY_COMMAND.clear();
        ACTIONS_BY_IDO_CLASS.clear();
    }

    /**
     * Initializes the IA-manager.<br>
     * It calls the init-functions of the different action groups.
     */
    public static void init() {
        // Each group's init() is expected to call register(); a command registered by two groups
        // is logged and the second one dropped, so the order of these calls decides which action
        // wins.
        mausoleum.inspector.actions.mouse.MouseAction.init();
        mausoleum.inspector.actions.cage.CageAction.init();
        mausoleum.inspector.actions.experiment.ExperimentAction.init();
        mausoleum.inspector.actions.license.LicenseAction.init();
        mausoleum.inspector.actions.line.LineAction.init();
        mausoleum.inspector.actions.locus.LocusAction.init();
        mausoleum.inspector.actions.mail.MailAction.init();
        mausoleum.inspector.actions.mousecohorts.CohortAction.init();
        mausoleum.inspector.actions.rack.RackAction.init();
        mausoleum.inspector.actions.room.RoomAction.init();
        mausoleum.inspector.actions.user.UserAction.init();
        mausoleum.inspector.actions.usergroup.UsergroupAction.init();
        mausoleum.inspector.actions.task.TaskAction.init();
    }

    /**
     * Returns the action for a given command
     * @param command The command
     * @return The action for the command or null
     */
    public static InspectorAction getAction(String command) {
        return (InspectorAction) ACTIONS_BY_COMMAND.get(command);
    }


    /**
     * Returns the actions for a given ido class.
     * @param idoclass The class of the idoobjects.
     * @return The actions for this class.
     */
    public static Vector getActions(Class idoclass) {
        // A null class returns null rather than looking up a null key.
        if (idoclass != null) {
            // Returns the live Vector held in the map, not a copy, so changes made by the caller
            // affect later lookups; a class with no actions gives null.
            return (Vector) ACTIONS_BY_IDO_CLASS.get(idoclass);
        }

        return null;
    }

    /**
     * This registers an Action for a command.<br>
     * The action is associated by its object class
     * @param command The command string
     * @param ia The action
     */
    public static void register(String command, InspectorAction ia) {
        // The first registration wins: a duplicate is only logged, and it never reaches either
        // map.
        if (ACTIONS_BY_COMMAND.containsKey(command)) {
            Log.error("Duplicate Command: " + command,
                      new IllegalArgumentException(command), IAManager.class);
        } else {
            ACTIONS_BY_COMMAND.put(command, ia);
            //associate action by idoclass
            Vector v = (Vector) ACTIONS_BY_IDO_CLASS.get(ia.getObjectClass());
            if (v == null) {
                v = new Vector();
                ACTIONS_BY_IDO_CLASS.put(ia.getObjectClass(), v);
            }
            v.add(ia);
        }
    }

    /**
     * This registers an after burner (ActionListener) for a given command.<br>
     * An after burner is called if the command was successfully executed.
     * It performs client side things for a command.
     * @param command The command.
     * @param al The actionlistener with the client side action.
     */
    public static void registerAfterBurnerForCommand(String command,
                                                     ActionListener al) {
        // Stored even if no action exists for the command; perform() only reaches it after that
        // command's action succeeds.
        AFTERBURNERS_BY_COMMAND.put(command, al);
    }

    /**
     * Checks if a command is known in the actions.
     * @param command The command to look for.
     * @return Wether the command has a corresponding action or not.
     */
    public static boolean knownCommand(String command) {

        return ACTIONS_BY_COMMAND.containsKey(command);
    }

    /**
     * Actually performs the command on the objects.
     * @param command The command.
     * @param idObjects The idObjects.
     * @param commonGroup The common group for the objects.
     */
    public static void perform(String command, Vector idObjects,
                               String commonGroup, boolean touchable) {
        // The wait cursor is set before the try block and reset after the catch, so it is restored
        // even when the action throws.
        Inspector.getInspector().setCursor(Cursor.getPredefinedCursor(Cursor.
                WAIT_CURSOR));
        try {
            InspectorAction ia = (InspectorAction)ACTIONS_BY_COMMAND.get(command);
            if (ia != null) {
                // with execution
                boolean res = ia.checkAction(idObjects, true, commonGroup, touchable);
                // Load the after burner ActionListener
                if (res) {
                    // The afterburner runs only when checkAction returned true with execution, and
                    // it receives the action as the event source, with id 0 and the command
                    // string.
                    ActionListener al = (ActionListener)AFTERBURNERS_BY_COMMAND.
                            get(command);
                    if (al != null) {
                        al.actionPerformed(new ActionEvent(ia,
                                0, command));
                    }
                } else {
                    // A false result, whether from a cancelled dialog or a refused check, shows
                    // the generic request-failed alert.
                    mausoleum.alert.Alert.showAlert(Babel.get("ALERTREQUESTFAILED"),
                            true);
                }

            } else {
                Log.error("No action for command: " + command,
                          new IllegalArgumentException(command), IAManager.class);
            }
        } catch (Throwable e) {
            Log.error("Error while executing: " + command,
                      new IllegalArgumentException(command, e), IAManager.class);
            mausoleum.alert.Alert.showAlert(Babel.get("ALERTREQUESTFAILED"),
                    true);
        }
        Inspector.getInspector().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Checks if an action for given command is active.
     * @param command The command.
     * @param idObjects The objects this command will be performed on.
     * @param commonGroup The group of the objects.
     * @return Wether the command IS active for the given objects.
     */
    public static boolean isActive(String command, Vector idObjects,
                                   String commonGroup, boolean touchable) {
        // An unknown command counts as inactive and is also logged on every query.
        boolean res = false;
        InspectorAction ia = (InspectorAction)ACTIONS_BY_COMMAND.get(command);

        if (ia != null) {
            // without execution
            res = ia.checkAction(idObjects, false, commonGroup, touchable);
        } else {
            Log.error("No action for command: " + command,
                      new IllegalArgumentException(command), IAManager.class);
        }
        return res;
    }

}
