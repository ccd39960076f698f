/*
 * Adds one task to each selected living mouse. checkAction enables the action for a non-empty,
 * touchable selection with a common group. On execution it opens a TaskRequester, turns its
 * entries into a TaskExtended with createTask, and passes that to sendTask only if both PopeAlert
 * checks accept its procedure type and date. sendTask reuses the single task object: it sets the
 * pseudo ID and object ID for each mouse before serialising, and it sends one command batch per
 * group.
 */
package mausoleum.inspector.actions.mouse;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.MilliSpender;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;
import mausoleum.requester.pope.PopeAlert;
import mausoleum.requester.task.TaskRequester;

/**
 * Creates a task for each selected mouse. The task is defined once in the TaskRequester and sent
 * as "MADDTASK <mouseID> 1 <Base64 init string>", one line per mouse and one batch per group.
 */
public class MATaskAdd extends MouseAction
{

	@Override
	public String getBabel()
	{
		return "ADD_TASK";
	}

	@Override
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup,
							   boolean touchable)
	{
		boolean res = false;
		// One dead mouse in the selection disables the action.
		if (idObjects != null && !idObjects.isEmpty() && commonGroup != null && touchable && allAlive(idObjects))
		{
			res = true;
			if (withExecution)
			{
				// Object type 1 matches the type set on the task and the "1" in each command line.
				TaskRequester tr = new TaskRequester(Inspector.getInspector(), 1, idObjects, TaskRequester.MODE_NORMAL, commonGroup, null);
				// If the requester was not confirmed with OK, nothing is created and the result
				// stays true.
				if (tr.ivWarOK)
				{
					TaskExtended task = createTask(tr);
					// The checks short-circuit, so the date check runs only after the
					// embryo-transfer check has passed.
					if (task != null
						&& PopeAlert.checkForEmbryoTransferAndKilltask(task.ivProcType, task.ivDatum, idObjects)
						&& PopeAlert.checkForTaskMinMaxDateProblem(task.ivProcType, task.ivDatum, idObjects))
					{
						sendTask(task, idObjects);
					}
				}
			}
		}
		return res;
	}

	private static boolean allAlive(Vector mice)
	{
		for (Iterator iter = mice.iterator(); iter.hasNext();)
		{
			Mouse mouse = (Mouse) iter.next();
			if (mouse.isDead())
				return false;
		}
		return true;
	}

	/**
	 * Builds the open task from the requester's entries; null without a date.
	 */
	private static TaskExtended createTask(TaskRequester tr)
	{
		Date date = tr.getDate();
		// A task without a date is not sent.
		if (date == null)
			return null;
		TaskExtended task = new TaskExtended();
		task.ivIssueMillis = MilliSpender.getMillis();
		// Whole days since the epoch, as the requester's own schedule check counts them.
		task.ivDatum = (int) (date.getTime() / 86400000L);
		task.ivDescription = tr.getDescription();
		task.ivDetails = tr.getDetails();
		task.ivIssuerID = UserManager.getUserIDWithoutDisguise();
		task.ivIssuerGroup = UserManager.getUserGroupWithoutDisguise();
		// Object type 1 and status 1 are the fixed values for a new mouse task.
		task.ivObjectType = 1;
		task.ivStatus = 1;
		task.ivProcType = tr.getTaskProc(-1);
		// A negative index (no selection) or one past the end of TIME_INTS gives time 0.
		int timeIndex = tr.ivTimeCombo.getSelectedIndex();
		task.ivTime = timeIndex >= 0 && timeIndex < TaskExtended.TIME_INTS.length ? TaskExtended.TIME_INTS[timeIndex] : 0;
		// Integer.MIN_VALUE and 0 are the fallbacks for an entry that gives no period end or
		// frequency.
		task.ivPeriodEnd = tr.getPeriodEnd(Integer.MIN_VALUE);
		task.ivPeriodFrequency = tr.getPeriodFrequency(0);
		task.ivFavoritID = tr.getFavoritID();
		task.ivFavoritGroup = tr.getFavoritGroup();
		return task;
	}

	private static void sendTask(TaskExtended task, Vector mice)
	{
		// Each group gets its own batch, sent to the group that owns the mice.
		HashMap obsByGroup = IDObject.sortByGroup(mice);
		if (obsByGroup != null)
		{
			for (Iterator iter = obsByGroup.keySet().iterator(); iter.hasNext();)
			{
				String group = (String) iter.next();
				Vector obs = (Vector) obsByGroup.get(group);
				StringBuffer msb = new StringBuffer();
				for (int i = 0; i < obs.size(); i++)
				{
					Mouse mouse = (Mouse) obs.elementAt(i);
					// Every mouse gets its own task identity.
					task.ivPseudoID = MilliSpender.getMillis();
					// The init string is built right after these fields are set, so each line
					// carries its own mouse; shared fields such as the date stay the same.
					task.ivObjectID = mouse.getID();
					if (msb.length() != 0)
						msb.append("\n");
					msb.append(CommandManagerExecutive.getServiceRoomTag(mouse, "")).append("MADDTASK ").append(mouse.getID()).append(" 1 ").append(Base64Manager.encodeBase64(task.getInitString()));
				}
				// One call per group with all of that group's lines, separated by newlines.
				InspectorCommandSender.executeCommand(msb.toString(), group);
			}
		}
	}

}
