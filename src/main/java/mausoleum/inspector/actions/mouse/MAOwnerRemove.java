/*
 * Offers removal of one owner, either a user or an owner group, from the selected mice.
 * checkAction first runs a chain of guards, and each must pass for the action to be enabled. With
 * execution it asks UserOrUGInfo for the sorted, distinct owners found on the mice and lets the
 * user pick one. It then narrows the selection to the mice carrying that owner and sends one
 * MREMOWN line per mouse to the common group. Type code 6 is looked up as a User and 19 as an
 * IDObjectGroup.
 */
package mausoleum.inspector.actions.mouse;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mouse.Mouse;
import mausoleum.requester.AllgChoiceRequester;

public class MAOwnerRemove extends MouseAction {
	
    /**
     * Describes one owner entry shown in the chooser: its display text, type code and ID. Entries
     * are ordered by display text, ignoring case, so a TreeSet keeps only one of two owners whose
     * display strings match that way.
     */
    private static class UserOrUGInfo implements Comparable {

        /**
         * The name padded with one space on each side, with group names also in brackets. For
         * example, user "abc" gives " abc " and group "abc" gives " [abc] ".
         */
        public final String ivDisplay;
        public final int ivObjectType;
        public final long ivID;

        /**
         * Returns true as soon as any mouse has a non-empty MOS_OWNER or MOS_OWNERGROUPS array. An
         * empty vector, or mice with null or empty arrays only, gives false, which keeps the
         * action disabled.
         */
        public static boolean ownerPresent(Vector mice) {

            for (Iterator iterator = mice.iterator(); iterator.hasNext();) {

                Mouse mouse = (Mouse) iterator.next();
                long oArr[] = (long[]) mouse.get("MOS_OWNER");

                if (oArr != null && oArr.length != 0) {
                    return true;
                }

                oArr = (long[]) mouse.get("MOS_OWNERGROUPS");

                if (oArr != null && oArr.length != 0) {
                    return true;
                }

            }

            return false;

        }

        /**
         * Each owner ID is looked up in the owning mouse's group, and IDs that resolve to nothing
         * are skipped. The TreeSet removes duplicates across mice and sorts the entries. The
         * returned order is therefore the order shown in the chooser, and the chosen index refers
         * to it.
         */
        public static Vector getOwnerInfos(Vector mice) {

            Vector res = new Vector();
            TreeSet ts = new TreeSet();

            for (Iterator iterator = mice.iterator(); iterator.hasNext();) {

                Mouse mouse = (Mouse) iterator.next();
                long oArr[] = (long[]) mouse.get("MOS_OWNER");

                if (oArr != null && oArr.length != 0) {
                    for (int i = 0; i < oArr.length; i++) {
                        User usi = (User) ObjectStore.getClientObject(6, oArr[i], mouse.getGroup());
                        if (usi != null) {
                            UserOrUGInfo uoui = new UserOrUGInfo(usi.getName(), usi.getID(), 6);
                            ts.add(uoui);
                        }

                    }
                }

                oArr = (long[]) mouse.get("MOS_OWNERGROUPS");
                if (oArr != null && oArr.length != 0) {
                    for (int i = 0; i < oArr.length; i++) {
                        IDObjectGroup iog = (IDObjectGroup) ObjectStore.getClientObject(19, oArr[i], mouse.getGroup());
                        if (iog != null) {
                            UserOrUGInfo uoui = new UserOrUGInfo(iog.getName(), iog.getID(), 19);
                            ts.add(uoui);
                        }
                    }
                }

            }

            res.addAll(ts);
            return res;

        }

        /**
         * Any type code other than 6 reads MOS_OWNERGROUPS. A mouse is kept if its array contains
         * the ID; the inner loop stops at the first match, and mice with null or empty arrays are
         * dropped.
         */
        public static Vector getMouseSubset(Vector mice, UserOrUGInfo info) {

            Vector res = new Vector();

            String tag = info.ivObjectType == 6 ? "MOS_OWNER" : "MOS_OWNERGROUPS";

            for (Iterator iterator = mice.iterator(); iterator.hasNext();) {

                Mouse mouse = (Mouse) iterator.next();
                boolean takeIt = false;

                long oArr[] = (long[]) mouse.get(tag);

                if (oArr != null && oArr.length != 0) {
                    for (int i = 0; i < oArr.length && !takeIt; i++) {
                        if (oArr[i] == info.ivID) {
                            takeIt = true;
                        }
                    }

                }

                if (takeIt) {
                    res.add(mouse);
                }

            }

            return res;

        }

        public UserOrUGInfo(String name, long id, int typ) {
            ivID = id;
            ivDisplay = (new StringBuffer(" ")).append(typ == 6 ? name : (new StringBuffer("[")).append(name).append("]").toString()).append(" ").toString();
            ivObjectType = typ;
        }

        /**
         * Objects of any other class compare as equal (0).
         */
        public int compareTo(Object o) {

            if (o instanceof UserOrUGInfo) {
                UserOrUGInfo uoui = (UserOrUGInfo) o;
                return ivDisplay.compareToIgnoreCase(uoui.ivDisplay);
            } else {
                return 0;
            }

        }

        public String toString() {
            return ivDisplay;
        }

    }

	/**
	 * Neither this nor availableForPopup offers the action in tables or popups.
	 */
	@Override
	public boolean availableForInspectorTables()
	{
		return false;
	}

	@Override
	public boolean availableForPopup()
	{
		return false;
	}

	/**
	 * A buffer reused by every execution. Each use is synchronized on it, so command lines from
	 * concurrent calls cannot interleave.
	 */
	private final StringBuilder ivSB = new StringBuilder();

	@Override
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup,
							   boolean touchable)
	{

		boolean res = false;

		// The getUser() null check must come before getUser().getGroup(); the action is only for
		// the user's own group and never for "tgservice".
		if (idObjects != null && !idObjects.isEmpty())
		if (UserManager.isRealUser())
		if (Privileges.hasPrivilege("CHANGE_OWNERSHIP"))
		if (commonGroup != null)
		if (UserOrUGInfo.ownerPresent(idObjects))
		if (UserManager.getUser() != null)
		if (UserManager.getUser().getGroup().equals(commonGroup))
		if (touchable)
		if (!commonGroup.equals("tgservice"))
		{

			res = true;

			if (withExecution)
			{

				// This can be empty even though ownerPresent was true, if no owner ID resolves in
				// the client object store.
				Vector uinfos = UserOrUGInfo.getOwnerInfos(idObjects);
				if (!uinfos.isEmpty())
				{
			        int ind = AllgChoiceRequester.getIndexAnswer(
			        		Inspector.getInspector(),
			        		Babel.get("SELECT_OWNER_TO_REMOVE"),
			        		uinfos);

			        // -1 means the chooser closed without a selection, and nothing is sent.
			        if (ind != -1)
			        {
				        UserOrUGInfo selInfo = (UserOrUGInfo) (uinfos.elementAt(ind));
				        Vector subMice = UserOrUGInfo.getMouseSubset(idObjects, selInfo);
				        String com = null;

				        if (!subMice.isEmpty())
				        {

							synchronized (ivSB)
							{

								ivSB.setLength(0);

								for (Iterator iter = subMice.iterator(); iter.hasNext(); )
								{
				
									Mouse maus = (Mouse) iter.next();
									// Each line is the service-room tag, then "MREMOWN <mouseID>
									// <0 for a user, 1 for a group> <ownerID>". For example, mouse
									// 42 and group 7 give "MREMOWN 42 1 7".
									ivSB.append(
										CommandManagerExecutive.getServiceRoomTag(maus, "")
										).append("MREMOWN").append(" ").
									append(Long.toString(maus.getID())).
									append(" ").
									append(
										selInfo.ivObjectType == 6 ? "0" : "1").append(" ").
										append(Long.toString(selInfo.ivID)).append("\n");				
									}

								// Trimming drops the final newline, so the lines stay separated by
								// "\n" only between entries.
								com = ivSB.toString().trim();

							} // sync

				            InspectorCommandSender.executeCommand(com, commonGroup);

				        }

					}

				}

			}

		}

		// This is true whenever the guards pass, even if the user cancelled, so the enabled state
		// does not depend on what the dialog returns.
		return res;

	}

	@Override
	public String getBabel()
	{
		return "REMOVE_OWNER";
	}

}
