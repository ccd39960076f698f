/*
 * Lets the user choose which of the users owning every selected mouse becomes their primary owner,
 * and sends one MSETPRIMOWN line per mouse. fillCommand serves both checking and execution. In
 * check mode it returns the KLAPPT marker if a candidate exists. In execution mode it shows a name
 * chooser and returns the built command. The action is only offered when at least one selected
 * mouse has more than one owner.
 */
package mausoleum.inspector.actions.mouse;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mouse.Mouse;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.tables.MausoleumTableFrame;

public class MAOwnerSetPrimary extends MouseAction {

    /**
     * A non-null marker returned in check mode, so checkAction can report availability without
     * opening the chooser.
     */
    private final static String KLAPPT = "KLAPPT";
    /**
     * Maps each owner ID to the number of times it appears in MOS_OWNER across the selection; it
     * is rebuilt on every call.
     */
    private final HashMap ivOwnCountByUserID = new HashMap();
    private final Vector ivAllPossibleUsers = new Vector();
    private final StringBuilder ivSB = new StringBuilder();

    @Override
    public boolean availableForPopup() {
        return false;
    }

    @Override
    public boolean availableForInspectorTables() {
        return false;
    }

    @Override
    public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable) {

        boolean res = false;

        if (touchable)
        if (commonGroup != null)
        if (idObjects != null && !idObjects.isEmpty())
        if (UserManager.isRealUser())
        if (Privileges.hasPrivilege("CHANGE_OWNERSHIP"))
        if (!commonGroup.equals("tgservice")) {

            // In check mode this yields KLAPPT or null. In execution mode it yields the command,
            // or null after a cancel or when there is no candidate.
            String com = fillCommand(idObjects, commonGroup, withExecution);
        
            // With execution, a cancelled chooser makes the result false.
            res = (com != null);
            
            if (withExecution) {
                InspectorCommandSender.executeCommand(com, commonGroup);
                MausoleumTableFrame.repaintAllTables(false);
            }

        }

        return res;
    }

    /**
     * Synchronized because it reuses the count map, the candidate list and the buffer.
     */
    private synchronized String fillCommand(Vector idObjects, String commonGroup, boolean produceCommand) {

        String res = null;
        boolean hadMulti = false;

        ivOwnCountByUserID.clear();
        for (int i = 0; i < idObjects.size(); i++) {
            Mouse m = (Mouse) (idObjects.elementAt(i));
            long[] owners = (long[]) m.get("MOS_OWNER");
            if (owners != null) {
                // If no mouse has more than one owner, hadMulti stays false and the method returns
                // null.
                if (owners.length > 1) {
                    hadMulti = true;
                }
                for (int oi = 0; oi < owners.length; oi++) {
                    // The count is the number of occurrences across all owner arrays. For example,
                    // mice owned by {5,8}, {5} and {5,9} give 5→3, 8→1 and 9→1.
                    Long key = new Long(owners[oi]);
                    Integer val = (Integer) (ivOwnCountByUserID.get(key));
                    if (val == null) {
                        val = new Integer(0);
                    }
                    val = new Integer(val.intValue() + 1);
                    ivOwnCountByUserID.put(key, val);
                }
            }
        }

        if (hadMulti) {

            ivAllPossibleUsers.clear();

            for (Iterator iterator = ivOwnCountByUserID.keySet().iterator(); iterator.hasNext();) {
                Long ownerID = (Long) (iterator.next());
                Integer countInt = (Integer) (ivOwnCountByUserID.get(ownerID));
                // When each ID appears at most once per mouse, a count equal to the selection size
                // means the user owns every mouse. In the example above, only 5 reaches 3.
                if (countInt.intValue() == idObjects.size()) {
                    // Owner IDs that do not resolve to a user in the common group are left out of
                    // the candidates.
                    User usi = UserManager.getUser(ownerID.longValue(), commonGroup);
                    if (usi != null) {
                        ivAllPossibleUsers.addElement(usi);
                    }
                }
            }

            if (!ivAllPossibleUsers.isEmpty()) {

                if (produceCommand) {

                    String possibleValues[] = new String[ivAllPossibleUsers.size()];
                    for (int j = 0; j < ivAllPossibleUsers.size(); j++) {
                        User usi = (User) (ivAllPossibleUsers.elementAt(j));
                        // The chooser shows USR_NAME values, in the iteration order of the HashMap
                        // keys.
                        possibleValues[j] = usi.getString("USR_NAME");
                    }

                    String selVal = AllgChoiceRequester.getStringAnswer(Inspector.getInspector(), Babel.get("CHOOSE_USER"), possibleValues);

                    if (selVal != null) {

                        User newUser = null;

                        // The chosen name is mapped back to a user by the first candidate with an
                        // equal USR_NAME. Two candidates with the same name therefore always
                        // resolve to the earlier one.
                        for (Iterator nameIterator = ivAllPossibleUsers.iterator(); nameIterator.hasNext() && newUser == null;) {
                            User user = (User) nameIterator.next();
                            if (selVal.equals(user.getString("USR_NAME", null))) {
                                newUser = user;
                            }
                        }

                        if (newUser != null) {

                            ivSB.setLength(0);

                            for (Iterator iter = idObjects.iterator(); iter.hasNext();) {

                                Mouse mausi = (Mouse) iter.next();
                                // Each line is the service-room tag plus "MSETPRIMOWN <mouseID>
                                // <userID>", for example "MSETPRIMOWN 42 5".
                                ivSB.append(CommandManagerExecutive.getServiceRoomTag(mausi, "")).append(
                                    "MSETPRIMOWN").append(
                                    " ").append(
                                    Long.toString(mausi.getID())).append(
                                    " ").append(
                                    Long.toString(newUser.getID())).append("\n");

                            }

                            res = ivSB.toString().trim();

                        }

                    }

                } else {
                    res = KLAPPT;
                }

            }

        }

        // Returns null when no mouse has multiple owners, no common owner resolves, the chooser is
        // cancelled, or the chosen name matches no candidate.
        return res;

    }

    @Override
    public String getBabel() {
        return "SETPRIMARYUSER";
    }

}
