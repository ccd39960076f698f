/*
 * Clears the pregnancy day of those selected mice that have one. The action is available to users
 * with MOS_SET_PREGNANT for a touchable selection that contains at least one mouse with
 * MOS_PREGNANT set. On execution, those mice are sorted by group and each group gets one batch of
 * commands.
 */
package mausoleum.inspector.actions.mouse;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.user.Privileges;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mouse.Mouse;

/**
 * Clears the pregnancy date of the selected mice that have one: "MSETPREGNANT &lt;id&gt; -1".
 */
public class MAPregnantDateClear extends MouseAction
{

	@Override
	public String getBabel()
	{
		return "SET_NOT_PREGNANT";
	}

	@Override
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
	{
		if (idObjects != null && !idObjects.isEmpty() && Privileges.hasPrivilege("MOS_SET_PREGNANT") && touchable)
		{
			Vector pregnant = new Vector();
			for (Iterator iter = idObjects.iterator(); iter.hasNext();)
			{
				Mouse mausi = (Mouse) iter.next();
				// Only mice with a pregnancy entry get a command; the others are skipped.
				if (mausi.get("MOS_PREGNANT") != null)
					pregnant.add(mausi);
			}
			if (!pregnant.isEmpty())
			{
				if (withExecution)
				{
					// Splitting by group sends each batch to the group that owns its mice.
					HashMap obsByGroup = IDObject.sortByGroup(pregnant);
					if (obsByGroup != null)
					{
						for (Iterator iter = obsByGroup.keySet().iterator(); iter.hasNext();)
						{
							String group = (String) iter.next();
							Vector obs = (Vector) obsByGroup.get(group);
							StringBuffer msb = new StringBuffer();
							for (int i = 0; i < obs.size(); i++)
							{
								Mouse mausi = (Mouse) obs.elementAt(i);
								if (msb.length() != 0)
									msb.append("\n");
								// The day -1 tells the server to clear the entry.
								msb.append(CommandManagerExecutive.getServiceRoomTag(mausi, "")).append("MSETPREGNANT ").append(mausi.getID()).append(" -1");
							}
							InspectorCommandSender.executeCommand(msb.toString(), group);
						}
					}
				}
				// True whether or not the commands were sent, so the same call drives the enabled
				// state.
				return true;
			}
		}
		return false;
	}

}
