package mausoleum.inspector.actions.mouse;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;

/**
 * Makes the current user the only owner of the selected mice ("MSETOWN &lt;mouse&gt; &lt;myID&gt;").
 * Offered to regular users of the mice's group when not every mouse already has exactly this
 * owner.
 */
public class MAOwnerMe extends MouseAction
{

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

	@Override
	public String getBabel()
	{
		return "OWNER_ME";
	}

	@Override
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
	{
		boolean res = false;

		// The same chain of conditions as in MAOwnerAll, all of which must hold.
		if (idObjects != null && !idObjects.isEmpty())
		if (MausoleumClient.isRegular())
		if (Privileges.hasPrivilege("CHANGE_OWNERSHIP"))
		if (commonGroup != null)
		if (UserManager.getUser() != null)
		if (UserManager.getUser().getGroup().equals(commonGroup))
		if (touchable)
		if (!commonGroup.equals("tgservice"))
		{
			long myID = UserManager.getIDOFUser();
			// Once any mouse differs, every selected mouse gets a line, including those already
			// owned only by the user.
			if (!allMine(idObjects, myID))
			{
				res = true;
				if (withExecution)
				{
					StringBuffer msb = new StringBuffer();
					for (Iterator iter = idObjects.iterator(); iter.hasNext();)
					{
						Mouse maus = (Mouse) iter.next();
						if (msb.length() != 0)
							msb.append("\n");
						msb.append(CommandManagerExecutive.getServiceRoomTag(maus, "")).append("MSETOWN ").append(maus.getID()).append(" ").append(myID);
					}
					InspectorCommandSender.executeCommand(msb.toString(), commonGroup);
				}
			}
		}

		return res;
	}

	/**
	 * True if every mouse has the user as its only owner and no owner group.
	 */
	private static boolean allMine(Vector mice, long myID)
	{
		for (Iterator iter = mice.iterator(); iter.hasNext();)
		{
			Mouse maus = (Mouse) iter.next();
			long[] owners = (long[]) maus.get("MOS_OWNER");
			long[] groups = (long[]) maus.get("MOS_OWNERGROUPS");
			// A mouse owned by the user that also has a non-empty owner group counts as not mine.
			// A null or empty groups array counts as none.
			if (owners == null || owners.length != 1 || owners[0] != myID || (groups != null && groups.length != 0))
				return false;
		}
		return true;
	}

}
