/*
 * Lets a real head-of-service user holding GROUPS_SWITCH_TO_GROUP turn the client into a
 * head-of-service session for the one selected group, after the user confirms.
 */
package mausoleum.inspector.actions.usergroup;

import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.main.MausoleumClient;
import mausoleum.usergroup.UserGroup;

public class UGASwitchToGroup extends UsergroupAction
{

	public String getBabel()
	{
		return "LOGIN_TO_GROUP";
	}

	@Override
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
	{
		// idObjects must be non-null here, as size() is called on it directly.
		if (idObjects.size() == 1)
			if (UserManager.isRealUser() 
					&& MausoleumClient.isHeadOfService() 
					&& Privileges.hasPrivilege("GROUPS_SWITCH_TO_GROUP"))
			{
				// The confirmation only appears on execution. Declining still returns true,
				// because the action stays enabled.
				if (withExecution
						&& Alert.showAlert(Babel.get("SURE_TO_CHANGE_SESSION"), false))
				{
					UserGroup ug = (UserGroup) idObjects.firstElement();
					MausoleumClient.makeHosGuruClient(ug.getName());
				}
				return true;
			}
		return false;
	}


}
