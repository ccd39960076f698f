/*
 * Inspector user action that opens the sessions card of exactly one selected user. It is enabled
 * for regular, TG-service or head-of-service clients holding the SHOW_SESSIONS privilege.
 */
package mausoleum.inspector.actions.user;

import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;

import java.util.Vector;

import mausoleum.main.MausoleumClient;
import mausoleum.objectstore.SessionsCard;

public class UAShowSessions extends UserAction
{

	public String getBabel()
	{
		return "SHOWSESSIONS";
	}

	@Override
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
	{
		boolean res = false;

		if (MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService())
		{
			// A null selection, an empty one or a multiple one disables the action. Only then is
			// it safe to cast the single element to User below.
			if (idObjects != null && idObjects.size() == 1)
			{
				if (Privileges.hasPrivilege("SHOW_SESSIONS"))
				{
					if (withExecution)
					{
						SessionsCard.getUserSessionsCard((User) idObjects.firstElement());
					}
					res = true;
				}
			}
		}
		return res;
	}

}
