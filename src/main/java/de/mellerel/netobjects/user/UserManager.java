/*
 * Holds the client's current session user in static fields and answers user and group queries for
 * object type 6 through the object store and the single manager instance. setUser copies the
 * chosen user's id, group, mode and name, plus derived flags, into these fields, and the cached
 * getters read them from there. A non-null cvOriginalUser marks a pseudo-guru session: cvUser is
 * then the acting user, and the WithoutDisguise getters return the real one. GROUP_NAMES is a
 * shared list of known groups, filled by addGroup or setGroup and copied, filtered or sorted by
 * the group getters. init must run before any method that reads cvInstance, because those methods
 * use it without a null check.
 */
package de.mellerel.netobjects.user;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.helper.FontManager;
import mausoleum.helper.Zeile;
import mausoleum.mail.RecipientRequester;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.objectstore.AftermathObject;
import mausoleum.rack.Rack;
import mausoleum.rack.RackManager;
import mausoleum.rack.frame.RackOverview;
import mausoleum.requester.InitializationProgress;
import mausoleum.requester.preferences.Preferences;
import mausoleum.room.RoomManager;
import mausoleum.ui.UIDef;

/**
 * Korrespondierender Manager für die User-Verwaltung. Siehe Mouse et al.!
 *
 */
public class UserManager extends ObjectManager {

// FIELDS:
    private static final Vector GROUP_NAMES = new Vector();
    /**
     * Any non-null value makes isPseudoGuruSession true and takes precedence in
     * getUserWithoutDisguise, getUserIDWithoutDisguise and getUserGroupWithoutDisguise.
     */
    public static User cvOriginalUser = null;
    /**
     * These cached copies of the user's fields are all rewritten together by setUser. A null user
     * resets them to 0 or null, so the getters never need to read the User object again.
     */
    private static User cvUser = null;
    private static long cvUserID = 0;
    private static String cvGroup = null;
    private static int cvRole = 0;

    private static String cvUserName = null;
    public static boolean cvTouchForeignMice = false;

    public static boolean cvIsCareTaker = false;
    public static boolean cvIsGURU = false;

    public static UserManager cvInstance;

    /**
     * Becomes true after the first setUser call, so the client scale factor is read and applied
     * only once per run, even if the user changes later.
     */
    private static boolean cvWasStartedBefore = false;

// METHODS:
    public static void init() {
        // Repeated calls keep the existing instance, so init is idempotent until exit clears it.
        if (cvInstance == null) {
            cvInstance = new UserManager();
        }
    }

    public static void setUser(User user) {

        cvUser = user;
        if (user != null) {
            // The language defaults to "en" when the user has none, and the null branch below uses
            // the same default.
            Babel.cvUserLangue = user.getString("USR_LANGUAGE", "en");
            cvUserID = user.getID();
            cvGroup = user.getGroup();
            cvRole = user.getInt("USR_MODE", 0);
            cvUserName = user.getString("USR_NAME", null);

            cvTouchForeignMice = Privileges.hasPrivilege("TOUCH_FOREIGN_MICE");

            cvIsCareTaker = isACareTaker(cvUser);
            // Only USR_MODE 42 sets the guru flag. isACareTaker, on the other hand, checks for 30
            // or 550.
            cvIsGURU = cvRole == 42;
        } else {
            Babel.cvUserLangue = "en";
            cvUserID = 0;
            cvGroup = null;
            cvRole = 0;
            cvUserName = null;

            cvTouchForeignMice = false;

            cvIsCareTaker = false;
            cvIsGURU = false;
        }

        // just quickly get the userfactor here
        if (!cvWasStartedBefore) {

            // The factor is read for the real user even in a pseudo-guru session, with 1.0 as the
            // fallback.
            double userFactor = Preferences.getClientScaleFactor(getUserWithoutDisguise(), 1.0);

            // setUserfactor reports whether the factor changed, and only then are the fonts reset
            // and the initialization progress reinitialised.
            if (UIDef.setUserfactor(userFactor)) {
                // changed, reset everything
                FontManager.resetFonts();
                InitializationProgress.reinit();
            }
        }
        cvWasStartedBefore = true;
    }

    /**
     * Builds an unsaved User for the given group with USR_MODE 42, the head of service's language
     * and name, the current date as its start date and the ID -1. "???" is used when the head has
     * no name.
     */
    public static User getPseudoGuru(User headOfService, String group) {
        User pseudoGuru = new User();
        pseudoGuru.set("USR_LANGUAGE", headOfService.getString("USR_LANGUAGE", "en"));
        pseudoGuru.set("IDO_GROUP", group);
        pseudoGuru.set("USR_MODE", new Integer(42));
        pseudoGuru.set("USR_NAME", headOfService.getName("???"));
        pseudoGuru.set("IDO_START_DATE", new Date());
        pseudoGuru.set("IDO_ID", new Long(-1L));
        return pseudoGuru;
    }

    public static User getOriginalUser() {
        return cvOriginalUser;
    }

    public static void setOriginalUser(User user) {
        cvOriginalUser = user;
    }

    public static boolean isRealUser() {
        return !isPseudoGuruSession();
    }

    public static boolean isPseudoGuruSession() {
        if (cvOriginalUser != null) {
            return true;
        }
        return false;
    }

    public static User getUser() {
        return cvUser;
    }

    public static User getUserWithoutDisguise() {
        return cvOriginalUser != null ? cvOriginalUser : cvUser;
    }

    public static long getIDOFUser() {
        return cvUserID;
    }

    public static String getNameOfUser() {
        return cvUserName;
    }

    public static int getRoleOfUser() {
        return cvRole;
    }

    public static String getGroupOfUser() {
        return cvGroup;
    }

    /**
     * Duplicates are ignored and insertion order is kept. setGroup, by contrast, replaces the
     * whole list with one group.
     */
    public static void addGroup(String groupName) {
        if (!GROUP_NAMES.contains(groupName)) {
            GROUP_NAMES.add(groupName);
        }
    }

    public static void setGroup(String groupName) {
        GROUP_NAMES.clear();
        GROUP_NAMES.add(groupName);
    }

    public static boolean groupContained(String group) {
        return GROUP_NAMES.contains(group);
    }

    /**
     * Returns an empty list unless the client is a service caretaker. A group is kept when it is
     * not "service" or exemptGroup and has a room in the service room. If the rack carries
     * IDO_SERVID, the group must also have a rack there. Example: groups [service, alpha, Beta],
     * exemptGroup alpha, rack null, and only Beta has a room gives [Beta].
     */
    public static Vector getGroupNamesWithoutServiceInServiceRoom(String exemptGroup, Rack actualRack) {
        Vector v = new Vector();
        if (MausoleumClient.isServiceCaretaker()) {
            Long sgID = actualRack != null ? (Long) actualRack.get("IDO_SERVID") : null;
            Iterator iter = GROUP_NAMES.iterator();
            while (iter.hasNext()) {
                String group = (String) iter.next();
                if (!group.equals("service") && (exemptGroup == null || !exemptGroup.equals(group))) {
                    if (RoomManager.getGROUPRoomIDForServiceRoom(group) != -1L) {
                        if (sgID != null) {
                            Rack gruppenRack = RackManager.findGroupRack(group, sgID);
                            if (gruppenRack != null) {
                                v.add(group);
                            }
                        } else {
                            v.add(group);
                        }
                    }
                }
            }
        }
        // This sort ignores case, unlike the natural-order sorts in the two getters below.
        Collections.sort(v, StringHelper.CASE_INSENSITIVE_COMPARER);
        return v;
    }

    /**
     * Copies GROUP_NAMES before sorting, so the shared list keeps its insertion order.
     */
    public static Vector getGroupNamesWithService() {
        Vector v = new Vector(GROUP_NAMES.size());
        v.addAll(GROUP_NAMES);
        Collections.sort(v);
        return v;
    }

    public static Vector getGroupNamesWithoutService() {
        Vector v = new Vector(GROUP_NAMES.size());
        v.addAll(GROUP_NAMES);
        if (v.contains("service")) {
            v.remove("service");
        }
        Collections.sort(v);
        return v;
    }

    // get group names, but put the service group at the last position.
    public static Enumeration getGroupNamesServiceLast() {
        // Moves "service" to the end without sorting the rest. Example: [service, a, b] becomes a,
        // b, service.
        Vector v = new Vector(GROUP_NAMES.size());
        v.addAll(GROUP_NAMES);
        if (v.contains("service")) {
            v.remove("service");
            v.add("service");
        }
        return v.elements();
    }

    public static Enumeration getGroupsEnumeration() {
        // Enumerates GROUP_NAMES itself rather than a copy.
        return GROUP_NAMES.elements();
    }

    /**
     * Example: "alpha" gives {alpha, service}, and "service" gives only {service}, so the service
     * group never appears twice.
     */
    public static String[] getGroupAndService(String group) {
        if ("service".equals(group)) {
            return new String[]{"service"};
        }
        return new String[]{group, "service"};
    }

    public static final long getUserIDWithoutDisguise() {
        if (cvOriginalUser != null) {
            return cvOriginalUser.getID();
        }
        return getIDOFUser();
    }

    public static final String getUserGroupWithoutDisguise() {
        if (cvOriginalUser != null) {
            return cvOriginalUser.getGroup();
        }
        return getGroupOfUser();
    }

    /**
     * Caretakers and heads of service always get "service". Otherwise the result is the only group
     * when exactly one is known, and null when there are none or several.
     */
    public static String getFirstGroup() {
        if (MausoleumClient.isServiceCaretaker() || MausoleumClient.isHeadOfService()) {
            return "service";
        }
        if (GROUP_NAMES.size() == 1) {
            return (String) GROUP_NAMES.firstElement();
        }
        return null;
    }

    public static boolean isAAdmin() {
        // Reads the cached role of the acting user, so in a pseudo-guru session it checks the
        // pseudo guru and not the original user.
        if (cvRole == 1000 || cvRole == 1001) {
            return true;
        }
        return false;
    }

    /**
     * Reads USR_MODE from the given user rather than the cache, and a null user counts as no
     * caretaker.
     */
    public static boolean isACareTaker(User user) {
        if (user != null) {
            int ur = user.getInt("USR_MODE", 0);
            if (ur == 30
                    || ur == 550) {
                return true;
            }
        }
        return false;
    }

    public static void exit() {
        // Only client processes dispose the instance. Afterwards, methods that use cvInstance need
        // a new init call.
        if (ProcessDefinition.isClient() && cvInstance != null) {
            cvInstance.dispose();
            cvInstance = null;
        }
    }

    public static User getUser(long id, String group) {
        return (User) ObjectStore.getObjectDeadOrAlive(6, id, group, null, false);
    }

    public static Vector getActualObjects(String group) {
        return cvInstance.getActualObjectVector(group);
    }

    /**
     * Keeps users whose USR_MODE is 42, 2, 30 or 550, in the order the manager returns them. No
     * visibility filter is applied here.
     */
    public static Vector getActualHandlingUsers(String group) {

        Vector v = cvInstance.getActualObjectVector(group);
        Vector res = new Vector();

        for (Iterator iter = v.iterator(); iter.hasNext();) {
            User user = (User) iter.next();
            int status = user.getInt("USR_MODE", 0);
            switch (status) {
                case 42:
                case 2:
                case 30:
                case 550:
                    res.add(user);
                    break;
            }
        }

        return res;
    }

    /**
     * Fills either names and objectIds as parallel lists, in which case objectIds must be non-null
     * whenever names is, or recipInfos. names wins when both are given. A user qualifies with the
     * CAN_OWN privilege, and the current user is excluded unless myselfPermitted.
     */
    public static void addPossibleOwners(String group, boolean myselfPermitted,
            Vector names, Vector objectIds, Vector recipInfos) {
        Vector u = getActualAndVisibleObjects(group);
        for (int i = 0; i < u.size(); i++) {
            User user = (User) u.elementAt(i);
            if (Privileges.hasPrivilege(user, "CAN_OWN") && (myselfPermitted || user.getID() != UserManager.getIDOFUser())) {
                if (names != null) {
                    names.add(user.getName());
                    objectIds.add(user.get("IDO_ID"));
                } else if (recipInfos != null) {
                    recipInfos.add(new RecipientRequester.RecInfo(group, user.getName(), user.getLongID(), user.getBoolean("USR_VET", false)));
                }
            }
        }
    }

    /**
     * get all alive and visible users of this group, sorted.
     */
    public static Vector getActualAndVisibleObjects(String group) {
        // Keeps only users reporting isAliveAndVisible, then sorts them by User's natural
        // ordering.
        Vector v = new Vector();
        for (Iterator iter = cvInstance.getActualObjectVector(group).iterator(); iter.hasNext();) {
            User user = (User) iter.next();
            if (user.isAliveAndVisible()) {
                v.add(user);
            }
        }
        Collections.sort(v);
        return v;
    }

    public static Vector getGuruNames(String group) {
        Vector erg = new Vector();
        Vector users = getActualAndVisibleObjects(group);
        for (int i = 0; i < users.size(); i++) {
            User user = (User) users.elementAt(i);
            // Matches mode 42 exactly, so names come back in the sorted order of
            // getActualAndVisibleObjects.
            if (user.getInt("USR_MODE") == 42) {
                erg.addElement(user.getName());
            }
        }

        return erg;
    }

    public static Vector getGurus(String group) {
        return getGurus(group, false);
    }

    /**
     * With allGuruLikes the mode searched for is 500 in "service" and 600 in "tgservice". Every
     * other case searches for 42.
     */
    public static Vector getGurus(String group, boolean allGuruLikes) {
        int lookForRole = 42;

        if (allGuruLikes) {
            if ("service".equals(group)) {
                lookForRole = 500;
            } else if ("tgservice".equals(group)) {
                lookForRole = 600;
            }
        }

        Vector erg = new Vector();
        Vector users = getActualAndVisibleObjects(group);
        for (int i = 0; i < users.size(); i++) {
            User user = (User) users.elementAt(i);
            if (user.getInt("USR_MODE") == lookForRole) {
                erg.addElement(user);
            }
        }

        return erg;
    }

    public static Vector getHeadOfServiceNames(Vector subtractedPrivilegesTarget, Vector idTarget) {
        return getServiceNames(500, idTarget, subtractedPrivilegesTarget);
    }

    public static Vector getServiceCaretakerNames(Vector idTarget) {
        return getServiceNames(550, idTarget, null);
    }

    /**
     * Requests the user lines for "service" with the given mode. Each line splits at '|' into
     * name, mode, id and optional subtracted privileges, and only lines whose mode equals the
     * request are used. Example: "Anna|550|17" with mode 550 adds "Anna" to the result and 17 to
     * idTarget. Both targets grow in step with the result, and a null reply yields an empty list.
     */
    private static Vector getServiceNames(int mode, Vector idTarget, Vector subtractedPrivilegesTarget) {
        Vector erg = new Vector();
        Vector v = (Vector) RequestManager.createSendAndGetObjectIfFinished(
                ObjectRequest.ACTION_GET_USERNAMES, "service", null, new Integer(mode));
        if (v != null) {
            for (Iterator iter = v.iterator(); iter.hasNext();) {
                String s = (String) iter.next();
                Zeile z = new Zeile(s, '|');
                if (z.getInt(1, 0) == mode) {
                    erg.add(z.getString(0));
                    if (idTarget != null) {
                        idTarget.add(new Long(z.getLong(2, 0L)));
                    }
                    if (subtractedPrivilegesTarget != null) {
                        String sp = z.getStringNONEmpty(3, null);
                        if (sp == null) {
                            // An empty fourth field stores ArrayHelper.LEER, so the target stays
                            // aligned with the names.
                            subtractedPrivilegesTarget.add(ArrayHelper.LEER);
                        } else {
                            // A non-empty fourth field is parsed by the XML handler in the
                            // "service" group.
                            subtractedPrivilegesTarget.add(IDObjectXMLHandler.getObject(sp, "service", true));
                        }
                    }
                }
            }

            return erg;
        }
        return erg;
    }

    /**
     * Returns an empty list when the objects share no common group. Otherwise it keeps each alive,
     * visible user of that group who can touch every object. Each object must be a Mouse or a
     * Cage, and any other type rejects all users. The inner loop stops at the first failure
     * because takeit is part of its condition.
     */
    public static Vector getTouchyUsers(Vector objectsForTouching) {
        Vector users = new Vector();
        String commonGroup = IDObject.commonGroup(objectsForTouching);
        if (commonGroup != null) {
            Iterator iter = getActualObjects(commonGroup).iterator();
            while (iter.hasNext()) {
                User user = (User) iter.next();
                if (user != null ? user.isAliveAndVisible() : false) {
                    boolean takeit = true;
                    for (Iterator iterator = objectsForTouching.iterator(); iterator.hasNext() && takeit;) {
                        Object ooo = iterator.next();
                        if (ooo instanceof Mouse) {
                            Mouse mouse = (Mouse) ooo;
                            if (!mouse.isTouchable(user)) {
                                takeit = false;
                            }
                        } else if (ooo instanceof Cage) {
                            Cage cage = (Cage) ooo;
                            if (!cage.isTouchable(user)) {
                                takeit = false;
                            }
                        } else {
                            takeit = false;
                        }
                    }
                    if (takeit) {
                        users.add(user);
                    }
                }
            }
            Collections.sort(users);
            return users;
        }
        return (users);
    }

    /**
     * Returns the first user in that group whose USR_NAME equals the name exactly, or null for a
     * null name or no match.
     */
    public static User findUserByName(String userName, String group) {
        if (userName != null) {
            for (Enumeration en = cvInstance.getActualObjectEnumeration(group); en.hasMoreElements();) {
                User usi = (User) en.nextElement();
                if (userName.equals(usi.get("USR_NAME"))) {
                    return usi;
                }
            }
        }

        return null;
    }

    public static String getNameOfUser(long id, String group) {
        // An id of 0 returns the localized "UNKNOWN" without a store lookup, just like an id that
        // finds no user.
        if (id == 0) {
            return Babel.get("UNKNOWN");
        }
        User usi = getUser(id, group);
        if (usi == null) {
            return Babel.get("UNKNOWN");
        } else {
            return usi.getString("USR_NAME");
        }
    }

    /**
     * Private so that init is the only way to create the instance, which is registered for object
     * type 6.
     */
    private UserManager() {
        super(6);
    }

    /**
     * Runs the superclass handling first. The rest runs only in an initialized client that
     * received at least one object.
     */
    public void performObjectInsertionAftermath(ObjectRequest or, Vector sentObjects, AftermathObject aftermathObject) {
        super.performObjectInsertionAftermath(or, sentObjects, aftermathObject);

        if (ProcessDefinition.isClient() && MausoleumClient.cvManagerInitialized
                && sentObjects != null && !sentObjects.isEmpty()) {
            if (cvUser != null) {
                User usi = (User) ObjectStore.getObjectDeadOrAlive(6, cvUser.getID(), cvUser.getString("IDO_GROUP",
                        ""), null, true);
                if (usi != null) {
                    // Replaces cvUser only when the store copy has a higher IDO_VERSION. The
                    // cached fields that setUser derived are left as they were.
                    if (usi.getInt("IDO_VERSION", 0) > cvUser.getInt("IDO_VERSION",
                            0)) {
                        cvUser = usi;
                    }
                }
            }
            aftermathObject.redrawRackFrame();

            // Cage colors are recomputed and the overview notified only in cage display mode 2.
            if (DefaultManager.getCageDisplayMode() == 2) {
                CageManager.prepareSingleColorsOfAllCages(2, null);
                RackOverview.cageColorModeChanged();
            }
        }
    }
}
