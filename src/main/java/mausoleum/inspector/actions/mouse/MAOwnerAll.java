/*
 * Drops all owners and owner groups from the selected mice so that everyone owns them. checkAction
 * needs a regular client, the CHANGE_OWNERSHIP privilege, a touchable selection whose common group
 * is the user's own group and not "tgservice", and at least one mouse that has an owner or owner
 * group. It builds the command lines during the check, so the same test decides the enabled state
 * and what is sent on execution.
 */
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
 * Makes the selected mice belong to everybody: all owners and owner groups are dropped
 * ("MSETOWN &lt;mouse&gt; 0"). A mouse without owners belongs to everyone. Offered when at least one
 * mouse has an owner.
 */
public class MAOwnerAll extends MouseAction
{

	/**
	 * Hidden from inspector tables and popups.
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

	@Override
	public String getBabel()
	{
		return "OWNER_ALL";
	}

	@Override
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
	{
		boolean res = false;

		// Each nested condition must hold, and the user's own group must equal the mice's common
		// group.
		if (idObjects != null && !idObjects.isEmpty())
		if (MausoleumClient.isRegular())
		if (Privileges.hasPrivilege("CHANGE_OWNERSHIP"))
		if (commonGroup != null)
		if (UserManager.getUser() != null)
		if (UserManager.getUser().getGroup().equals(commonGroup))
		if (touchable)
		if (!commonGroup.equals("tgservice"))
		{
			StringBuffer msb = new StringBuffer();
			for (Iterator iter = idObjects.iterator(); iter.hasNext();)
			{
				Mouse maus = (Mouse) iter.next();
				// Mice that already have no owner get no line.
				if (maus.get("MOS_OWNER") != null || maus.get("MOS_OWNERGROUPS") != null)
				{
					if (msb.length() != 0)
						msb.append("\n");
					msb.append(CommandManagerExecutive.getServiceRoomTag(maus, "")).append("MSETOWN ").append(maus.getID()).append(" 0");
				}
			}
			if (msb.length() != 0)
			{
				// True without execution as well, which enables the action.
				res = true;
				if (withExecution)
					InspectorCommandSender.executeCommand(msb.toString(), commonGroup);
			}
		}

		return res;
	}

}
