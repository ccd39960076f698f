/*
 * Adds a further owner to each selected mouse: a user or an owner group, depending on the
 * constructor's type code. The guards match those for removing an owner, plus the owner-group
 * check. With execution, ShareMouseRequester supplies the ID to share with. One MADDOWN or
 * MADDOWNGROUP line per mouse is then sent to the common group, and each line carries the current
 * user's ID.
 */
package mausoleum.inspector.actions.mouse;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.idobjectgroup.IDObjectGroupManager;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mouse.Mouse;
import mausoleum.requester.mouse.ShareMouseRequester;

public class MAOwnerShare extends MouseAction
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

	private final int ivObjectType;
	private final String ivCommand;
	private final StringBuilder ivSB = new StringBuilder();

	public MAOwnerShare(int objectType)
	{

		super();

		ivObjectType = objectType;
		// Type 6 selects MADDOWN and SHAREWITHUSER; any other value selects the group variants.
		ivCommand = ivObjectType == 6 ? "MADDOWN" : "MADDOWNGROUP";

	}

	@Override
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup,
							   boolean touchable)
	{

		boolean res = false;

		if (idObjects != null && !idObjects.isEmpty())
		if (UserManager.isRealUser())
		if (Privileges.hasPrivilege("CHANGE_OWNERSHIP"))
		if (commonGroup != null)
		if (UserManager.getUser() != null)
		if (UserManager.getUser().getGroup().equals(commonGroup))
		if (touchable)
		if (IDObjectGroupManager.ownerGruppenDaOderUninteressant(ivObjectType, commonGroup))
		if (!commonGroup.equals("tgservice"))
		{

			// This is true whenever the guards pass, independent of what the share dialog returns.
			res = true;

			if (withExecution)
			{

				long shareID = ShareMouseRequester.getShareID(
					Inspector.getInspector(),
					commonGroup,
					ivObjectType);

				// -1 means no ID was chosen, and nothing is sent.
				if (shareID != -1)
				{

					String com = null;

					synchronized (ivSB)
					{

						ivSB.setLength(0);
						for (Iterator iter = idObjects.iterator(); iter.hasNext();)
						{

							Mouse maus = (Mouse) iter.next();

							// Each line is the service-room tag plus "<command> <mouseID>
							// <currentUserID> <shareID>". For example, "MADDOWN 42 3 7" when user
							// 3 shares mouse 42 with 7.
							ivSB.append(
								CommandManagerExecutive.getServiceRoomTag(maus, "")).append(ivCommand).append(
								" ").append(Long.toString(maus.getID())).append(
								" ").append(Long.toString(UserManager.getIDOFUser())).append(
								" ").append(Long.toString(shareID)).append("\n");

						}

						com = ivSB.toString().trim();

					} // sync

					InspectorCommandSender.executeCommand(com, commonGroup);

				}

			}

		}

		return res;

	}

	@Override
	public String getBabel()
	{
		return ivObjectType == 6 ? "SHAREWITHUSER" : "SHAREWITHGROUP";
	}

}
