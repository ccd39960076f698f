/*
 * Inspector user action that opens an EditPrivilegeDialog on the inspector window. It is enabled
 * only for a head-of-service client that also holds the USR_CH_STANDARD_PRIVILEGES privilege, and
 * the selection plays no part.
 */
package mausoleum.inspector.actions.user;

import de.mellerel.netobjects.user.Privileges;

import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.privileges.EditPrivilegeDialog;

public class UAEditStandardPrivileges extends UserAction
{

	public String getBabel()
	{
		return "XXXPRIV_USR_CH_STANDARD_PRIVILEGES";
	}

	@Override
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
	{
		boolean res = false;

		// Both checks must pass before the dialog may open, so a failed check returns false and
		// shows nothing.
		if (MausoleumClient.isHeadOfService())
		{
			if (Privileges.hasPrivilege("USR_CH_STANDARD_PRIVILEGES"))
			{
				if (withExecution)
				{
					new EditPrivilegeDialog(Inspector.getInspector());
				}
				res = true;
			}
		}
		return res;
	}

}
