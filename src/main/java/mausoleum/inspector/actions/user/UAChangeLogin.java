/*
 * Inspector user action that calls LoginRequester.changeLogin with the inspector window. It
 * reports itself enabled only for regular or TG service clients, and it is kept out of popup
 * menus.
 */
package mausoleum.inspector.actions.user;

import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.LoginRequester;

public class UAChangeLogin extends UserAction
{

	public String getBabel()
	{
		return "CHANGELOGIN";
	}

	@Override
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
	{
		// The enabled flag depends only on the client kind; the selected objects are not looked
		// at.
		boolean res = MausoleumClient.isRegularOrTGService();

		if (withExecution)
		{
			LoginRequester.changeLogin(Inspector.getInspector());
		}
		return res;
	}

	@Override
	public boolean availableForPopup()
	{
		return false;
	}

}
