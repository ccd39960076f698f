/*
 * Sets a plug date and an alert day on selected mice. The action is enabled only when every mouse
 * qualifies. On execution, PlugDayRequester supplies the date and alert day. The mice are split by
 * group, and each group receives MSPLUGD lines followed by the task-finish lines that TaskExtended
 * appends to the same buffer.
 */
package mausoleum.inspector.actions.mouse;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.user.Privileges;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;
import mausoleum.requester.mouse.PlugDayRequester;

public class MAPlugDateSet extends MouseAction
{

	@Override
	public String getBabel()
	{
		return "SETPLUGDAY";
	}

	@Override
	public boolean checkAction(
		Vector idObjects, 
		boolean withExecution, 
		String commonGroup, 
		boolean touchable)
	{

		if (!idObjects.isEmpty() && 
			Privileges.hasPrivilege("MOS_SET_PLUGDATE") && 
			touchable)
		{

			// Any mouse that is dead, not sex 2, not sex-active or in a restricted room disables
			// the action for the whole selection.
			if (miceOKForSetPlugdate(idObjects))
			{

				if (withExecution)
				{

					PlugDayRequester pdr = new PlugDayRequester(Inspector.getInspector());
					pdr.toFront();
					pdr.setVisible(true);

					// Commands are built only when ivWarOK is set and a date was returned.
					if (pdr.ivWarOK)
					{

						Date date = pdr.getDate();
						int alert = pdr.getAlertDay();
						
						if (date != null)
						{
							
							// The date travels as raw epoch milliseconds.
							String dateString = Long.toString(date.getTime());
							String alertString = Integer.toString(alert);
							// Whole days since the epoch, by integer division. For example,
							// 172800000 ms gives day 2.
							int actionDate = (int)(date.getTime() / (1000L * 60L * 60L * 24L));
							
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

										// Each line reads "MSPLUGD <mouseID> <millis> <alertDay>",
										// with the alert part appended separately.
										msb.append(
											CommandManagerExecutive.getServiceRoomTag(mausi, "")).append("MSPLUGD").append(
									        " ").append(mausi.getID()).append(" ").append(dateString);
									    msb.append(" ").append(alertString).append("\n");
									    
									}

					                // The TASK_AC_PLUGDATE finish entries for actionDate are added
					                // to the same buffer, so they are sent together with the
					                // plug-date lines.
					                TaskExtended.addTaskFinishsToMiceComBuff(obs, "TASK_AC_PLUGDATE", msb, actionDate);

					                InspectorCommandSender.executeCommand(msb.toString(), group);

								}
								
								return true;

							}
							
						}
						
					}

				}
				
				// The method returns true after a cancelled dialog or a null date too; false comes
				// only from the guards.
				return true;

			}
			
		}

		return false;

	}

	private static boolean miceOKForSetPlugdate(Vector v) {
		for (Iterator iter = v.iterator(); iter.hasNext();) {
			Mouse maus = (Mouse) iter.next();
			if (maus.isDead() ||
				maus.getSex() != 2 || !maus.isSexActive() ||
				maus.isRoomAccesibilityRestricted()) {
				return false;
			}
		}
		
		return true;
	}

}
