/*
 * Sets the pregnancy day of the selected mice to a date the user picks. The action is available to
 * users with MOS_SET_PREGNANT for a touchable selection of living females outside restricted
 * rooms. On execution a calendar dialog supplies the date, which is converted to whole days since
 * the epoch and sent per group as one batch of commands, one line per mouse.
 */
package mausoleum.inspector.actions.mouse;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mouse.Mouse;
import mausoleum.requester.calendar.CalendarRequester;

/**
 * Marks the selected females as pregnant since a chosen day (MOS_PREGNANT):
 * "MSETPREGNANT &lt;id&gt; &lt;day&gt;", day = whole days since the epoch.
 */
public class MAPregnantDateSet extends MouseAction
{

	@Override
	public String getBabel()
	{
		return "SET_PREGNANT";
	}

	@Override
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
	{
		// miceOKForPregnancy runs last, so it only iterates a non-empty selection.
		if (idObjects != null && !idObjects.isEmpty() && Privileges.hasPrivilege("MOS_SET_PREGNANT") && touchable && miceOKForPregnancy(idObjects))
		{
			if (withExecution)
			{
				Date date = CalendarRequester.getDate(Inspector.getInspector(), Babel.get("SET_PREGNANT"));
				// Cancelling the dialog returns null, and then nothing is sent, but the result is
				// still true.
				if (date != null)
				{
					// Integer division by the milliseconds of a day, for example 172800000 ms
					// gives day 2.
					int day = (int) (date.getTime() / (1000L * 60L * 60L * 24L));
					// Grouping lets each batch go to the group that owns its mice.
					HashMap obsByGroup = IDObject.sortByGroup(idObjects);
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
								msb.append(CommandManagerExecutive.getServiceRoomTag(mausi, "")).append("MSETPREGNANT ").append(mausi.getID()).append(" ").append(day);
							}
							InspectorCommandSender.executeCommand(msb.toString(), group);
						}
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Every mouse must be a living female outside restricted rooms.
	 */
	private static boolean miceOKForPregnancy(Vector v)
	{
		for (Iterator iter = v.iterator(); iter.hasNext();)
		{
			Mouse maus = (Mouse) iter.next();
			// A single male, dead or restricted mouse disables the action for the whole selection.
			if (maus.isDead() || maus.getSex() != 2 || maus.isRoomAccesibilityRestricted())
				return false;
		}
		return true;
	}

}
