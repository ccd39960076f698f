/*
 * Sets an owner user or an owner group on every selected mouse, depending on the type code given
 * to the constructor. checkAction checks the privilege, group, touchability and extraBerechtigung.
 * With execution, getCommand fills parallel name and ID lists through ShareMouseRequester and lets
 * the user choose one entry. It then builds one MSETOWN or MSETOWNGROUP line per mouse and sends
 * them to the common group.
 */
package mausoleum.inspector.actions.mouse;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.idobjectgroup.IDObjectGroupManager;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.requester.mouse.ShareMouseRequester;

public class MAOwnerSet extends MouseAction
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

	/**
	 * Type 6 selects the user title, the MSETOWN command and the SETUSER label; any other value
	 * selects the owner-group variants.
	 */
	private final int ivObjectType;
	private final String ivTitle;
	private final String ivCommand;
	private final StringBuilder ivSB = new StringBuilder();

	public MAOwnerSet(int objectType)
	{

		super();

		ivObjectType = objectType;
		ivTitle =
			ivObjectType == 6
			? Babel.get("CHOOSE_USER")
			: Babel.get("CHOOSE_OWNER_GROUP");
		ivCommand =
			ivObjectType == 6
			? "MSETOWN"
			: "MSETOWNGROUP";

	}

	/**
	 * These are parallel lists: the index chosen in ivNames picks the ID at the same index in
	 * ivObjectIDs. Both are refilled on each getCommand call.
	 */
	private final Vector ivNames = new Vector();
	private final Vector ivObjectIDs = new Vector();

	@Override
	public boolean checkAction(
		Vector idObjects,
		boolean withExecution,
		String commonGroup,
		boolean touchable)
	{

		boolean res = false;

		if (idObjects != null && !idObjects.isEmpty())
		if (Privileges.hasPrivilege("CHANGE_OWNERSHIP"))
		if (commonGroup != null)
		if (touchable)
		if (IDObjectGroupManager.ownerGruppenDaOderUninteressant(ivObjectType, commonGroup))
		if (extraBerechtigung(idObjects))
		if (!commonGroup.equals("tgservice"))
		{

			res = true;

			if (withExecution)
			{

				// The result is null when there are no candidates or the chooser was cancelled; in
				// that case nothing is sent, but res stays true.
				String com = getCommand(idObjects, commonGroup);
				if (com != null)
					InspectorCommandSender.executeCommand(com, commonGroup);

			}

		}

		return res;

	}

	@Override
	public String getBabel()
	{
		return ivObjectType == 6 ? "SETUSER" : "SETOWNERGROUP";
	}

	/**
     * Falls der Client ein Regularclient ist, kann ein Ownership immer gesetzt werden.
     * Falls der Client ein ServiceCaretaker-Client ist, kann ein Owner gesetzt werden, 
     * falls _kein_ Owner vorhanden ist.
     * 
     * @param mice Die Mäuse
     * @return <code>true</code> falls der extra checks OK waren 
     */
	private boolean extraBerechtigung(Vector mice)
	{

		if (MausoleumClient.isRegular())
			return true;

		if (MausoleumClient.isServiceCaretaker())
		{

			for (Iterator iterator = mice.iterator(); iterator.hasNext();)
			{

				Mouse mouse = (Mouse) iterator.next();

				// Only null counts as "no owner", so a mouse with an empty owner array still
				// blocks a service-caretaker client.
				if (mouse.get("MOS_OWNER") != null || mouse.get("MOS_OWNERGROUPS") != null)
					return false;

			}

			return true;

		}
		else
		{
			return false;
		}

	}

	/**
	 * Synchronized because it clears and refills the shared name, ID and buffer fields.
	 */
	private synchronized String getCommand(Vector idObjects, String commonGroup)
	{

		String res = null;

		ivObjectIDs.clear();
		ivNames.clear();

		ShareMouseRequester.fillNamesAndIDs(ivNames, ivObjectIDs, ivObjectType, commonGroup, true);

		if (!ivNames.isEmpty())
		{

			ivSB.setLength(0);

			int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(), ivTitle, ivNames);

			// The bounds test rejects a cancelled chooser (negative index) and any index beyond
			// the ID list.
			if (ind >= 0 && ind < ivObjectIDs.size())
			{

				long wantedID = ((Long) ivObjectIDs.elementAt(ind)).longValue();

				for (Iterator iter = idObjects.iterator(); iter.hasNext();)
				{

					Mouse maus = (Mouse) iter.next();

					// Each line is the service-room tag plus "<command> <mouseID> <chosenID>". For
					// example, "MSETOWN 42 7" when mouse 42 is given owner 7.
					ivSB.append(
						CommandManagerExecutive.getServiceRoomTag(maus, "")).append(ivCommand).append(
						" ").append(maus.getID()).append(
						" ").append(wantedID).append(
						"\n");
						
				}

				res = ivSB.toString().trim();

			}

		}

		return res;

	}

}
