/*
 * Clears the plug date of selected mice. The action is enabled when the privilege is held, the
 * selection is touchable and at least one mouse has a plug date. On execution the mice are split
 * by their own group, and each group receives its own batch of MSPLUGD lines with zero values.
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

public class MAPlugDateClear extends MouseAction
{

	@Override
	public String getBabel()
	{
		return "CLEARPLUGDAY";
	}

	@Override
	public boolean checkAction(
		Vector idObjects, 
		boolean withExecution, 
		String commonGroup, 
		boolean touchable)
	{

		boolean res = false;

		// idObjects must be non-null, because isEmpty is called on it without a check.
		if (!idObjects.isEmpty() && 
			Privileges.hasPrivilege("MOS_CLEAR_PLUGDATE") && 
			touchable)
		{

			// One mouse with a plug date is enough; every selected mouse then receives a clearing
			// line.
			if (miceOKForClearPlugdate(idObjects))
			{

				if (withExecution)
				{

					// If sortByGroup yields null, nothing is sent, but the action still reports
					// true.
					HashMap obsByGroup = IDObject.sortByGroup(idObjects);

					if (obsByGroup != null)
					{

						for (Iterator iter = obsByGroup.keySet().iterator(); iter.hasNext();)
						{

							String group = (String) iter.next();
							Vector obs = (Vector)obsByGroup.get(group);
					                
							StringBuffer msb = new StringBuffer();
							
							for (int i = 0; i < obs.size(); i++)
							{

								Mouse mausi = (Mouse) (obs.elementAt(i));

								// The line uses the same MSPLUGD layout as MAPlugDateSet, with 0
								// for both the date and the alert fields. For example, "MSPLUGD 42
								// 0 0".
								msb.append(
									CommandManagerExecutive.getServiceRoomTag(mausi, "")).append("MSPLUGD").append(
									" ").append(mausi.getID()).append(" 0 0\n");
									
							}
											
							// Each batch goes to the mice's own group instead of commonGroup, so
							// selections that span groups are handled.
							InspectorCommandSender.executeCommand(msb.toString(), group);

						}

					}

				}

				res = true;

			}
			
		}

		return res;

	}

	private static boolean miceOKForClearPlugdate(Vector v)
	{
		for (int i = 0; i < v.size(); i++)
		{
			// Returns true at the first mouse whose MOS_PLUGDATE is non-null.
			Mouse mausi = (Mouse) (v.elementAt(i));
			if (mausi.get("MOS_PLUGDATE") != null)
				return true;
		}
		return false;
	}

}
