/*
 * Imports a single selected rack of a group into the service. It delegates building the command to
 * TransferRackToServiceRequester and sends it only if one was produced.
 */
package mausoleum.inspector.actions.usergroup;

import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Vector;

import mausoleum.requester.rack.TransferRackToServiceRequester;
import mausoleum.usergroup.UserGroup;

public class UGAImportRack extends UsergroupAction
{
	/**
	 * Type 3 is also the rack code that getRackMerkers sends and the value mapped to
	 * COM_IMPORT_RACK.
	 */
	public static final Integer TYPE = new Integer(3);
	
	public String getBabel()
	{
		return "IMPORT_TO_SERVICE";
	}

	@Override
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
	{
		boolean res = false;

		Object[] boms = getSelectedMerkers(TYPE);

		// Exactly one rack must be selected. The cast relies on type 3 selections holding
		// RackMerker objects.
		if (boms != null && boms.length == 1)
		{
			RackMerker merker = (RackMerker)boms[0];
			res = (idObjects != null && idObjects.size() == 1 && merker != null && merker.ivServiceID == -1);
				
			if (res && withExecution)
			{
				UserGroup ug = (UserGroup) idObjects.firstElement();
				TransferRackToServiceRequester trtsr = new TransferRackToServiceRequester(ug.getName(), merker);
				// A null command, for example when the requester yields none, sends nothing. The
				// answer is not used, so res stays true.
				if (trtsr.ivCommand != null)
				{
					RequestManager.sendCommandRequestAndGetAnswer(trtsr.ivCommand,
										UserManager.getFirstGroup());
				}
			}
		}
		return res;
	}
}
