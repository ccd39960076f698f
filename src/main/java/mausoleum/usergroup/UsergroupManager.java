/*
 * Keeps a static registry of user groups in two collections: a map keyed by each group's IDO_ID,
 * and a list in case-insensitive name order. init must run before any lookup. It clears both
 * collections, creates the singleton, fetches the active group names through RequestManager and
 * builds a UserGroup for every name except "service". It then passes the whole sorted name list,
 * "service" included, to GroupColorManager. exit disposes the singleton only on clients and
 * empties both collections on every process.
 */
package mausoleum.usergroup;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import mausoleum.cage.colors.GroupColorManager;
import mausoleum.main.ProcessDefinition;

public class UsergroupManager extends ObjectManager
{

    private static final HashMap GROUPS = new HashMap();
    private static final Vector SORTED_GROUPS = new Vector();
    public static UsergroupManager cvInstance = null;


    public static void init()
    {
        GROUPS.clear();
        SORTED_GROUPS.clear();
        cvInstance = new UsergroupManager();
        String[] names = getGroupNames(true);
        // With no names returned, both collections stay empty and GroupColorManager.init is not
        // called.
        if (names == null || names.length == 0) {
            return;
        }
        Vector groupNames = new Vector(names.length);
        for (int i = 0; i < names.length; i++) {
            groupNames.add(names[i]);
        }
        Collections.sort(groupNames, StringHelper.CASE_INSENSITIVE_COMPARER);

        for (int i = 0; i < groupNames.size(); i++) {
            String groupName = (String) groupNames.elementAt(i);
            if (!groupName.equals("service")) {
                // The index i also counts the skipped "service" entry, so group indexes are
                // positions in the full sorted list.
                UserGroup ug = new UserGroup(groupName, i, groupNames.size());
                GROUPS.put(ug.get("IDO_ID"), ug);
                SORTED_GROUPS.add(ug);
            }
        }

        GroupColorManager.init(groupNames);
    } // init()


    public static String[] getGroupNames(boolean nurAktive)
    {
        return (String[]) RequestManager.createSendAndGetObjectIfFinished((byte) 28, new Boolean(nurAktive), null);
    }


    public static void exit()
    {
        if (ProcessDefinition.isClient()) {
            if (cvInstance != null) {
                cvInstance.dispose();
                cvInstance = null;
            }
        }
        GROUPS.clear();
        SORTED_GROUPS.clear();
    } // exit()


    private UsergroupManager()
    {
        super(18);
    } // Cons


    /**
     * Returns a fresh Vector, so callers may add or remove entries without changing SORTED_GROUPS.
     * The UserGroup objects themselves are shared.
     */
    public Vector getActualObjectVectorAllGroups()
    {
        Vector erg = new Vector();
        erg.addAll(SORTED_GROUPS);
        return erg;
    }

}
