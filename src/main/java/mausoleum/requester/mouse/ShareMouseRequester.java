package mausoleum.requester.mouse;

import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.Frame;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.idobjectgroup.IDObjectGroupManager;
import mausoleum.requester.AllgChoiceRequester;

/**
 * Choice of a user (object type 6) or an owner group (object type 20) of a group with whom mice
 * are shared or to whom they are given.
 */
public class ShareMouseRequester
{
	/** IDO_SUBTYP of owner groups among the object groups */
	private static final int OWNER_GROUP_SUBTYPE = 1;

	/**
	 * Fills names and ids (Long) in parallel with the users who may own mice (type 6) or the owner
	 * groups (type 20) of the group. The current user is listed only if myselfPermitted.
	 */
	public static void fillNamesAndIDs(Vector names, Vector ids, int objectType, String group, boolean myselfPermitted)
	{
		// With a null group both vectors stay unchanged.
		if (group == null)
			return;
		// Every type other than 6 is treated as owner groups.
		if (objectType == 6)
		{
			UserManager.addPossibleOwners(group, myselfPermitted, names, ids, null);
		}
		else
		{
			Vector v = IDObjectGroupManager.getActualObjectsOfType(group, OWNER_GROUP_SUBTYPE);
			for (int i = 0; i < v.size(); i++)
			{
				IDObjectGroup iog = (IDObjectGroup) v.elementAt(i);
				// Dead or hidden groups are skipped in both vectors together, so names and ids
				// stay aligned.
				if (iog.isAliveAndVisible())
				{
					names.add(iog.getName());
					ids.add(iog.get("IDO_ID"));
				}
			}
		}
	}

	/**
	 * Lets the user pick the user or owner group to share with (never the current user); -1 if
	 * there is none or the choice was cancelled.
	 */
	public static long getShareID(Frame sender, String group, int objectType)
	{
		Vector names = new Vector();
		Vector ids = new Vector();
		fillNamesAndIDs(names, ids, objectType, group, false);
		if (names.isEmpty())
		{
			Alert.showAlert(Babel.get(objectType == 6 ? "NO_USER_TO_SHARE_WITH" : "NO_OWNER_GROUP_TO_SHARE_WITH"), true);
			return -1L;
		}
		int ind = AllgChoiceRequester.getIndexAnswer(sender, Babel.get(objectType == 6 ? "CHOOSE_USER" : "CHOOSE_OWNER_GROUP"), names);
		// A cancelled choice or an out-of-range index gives -1.
		if (ind < 0 || ind >= ids.size())
			return -1L;
		// Relies on ids holding Long values, as fillNamesAndIDs fills them.
		return ((Long) ids.elementAt(ind)).longValue();
	}
}
