/*
 * Task action that deletes the selected tasks by sorting them into a map from owning group to a
 * Vector of tasks and handing that map to TaskExtended.removeTasks.
 */
package mausoleum.inspector.actions.task;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.mouse.TaskExtended;
import mausoleum.task.DisplayTask;

public class TADelete extends TaskAction
{
	private final static String COM="TASK_COM_DELETE";

	public String getBabel()
	{
		return COM;
	}

	
	public boolean checkAction(Vector idObjects,boolean withExecution,String commonGroup,boolean touchable)
	{
		boolean res=isAllowed(COM,idObjects,true,true);
		if(res && withExecution)
		{
			HashMap displayTasksToRemoveByGroup=new HashMap();
			Iterator iter=idObjects.iterator();
			while(iter.hasNext())
			{
				DisplayTask dt=(DisplayTask)iter.next();
				String group=dt.getGroup();
				// Tasks with no task object or no group are skipped; if none remain, removeTasks
				// is not called.
				if(dt.ivTask!=null && group!=null)
				{
					Vector displayTasks=(Vector)displayTasksToRemoveByGroup.get(group);
					if(displayTasks==null)
					{
						displayTasks=new Vector();
						displayTasksToRemoveByGroup.put(group,displayTasks);
					}
					displayTasks.add(dt);
				}
			}
			if(!displayTasksToRemoveByGroup.isEmpty())
			{
				TaskExtended.removeTasks(displayTasksToRemoveByGroup);
			}
		}
		return res;
	}
}
