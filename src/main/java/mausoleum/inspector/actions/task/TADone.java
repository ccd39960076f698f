/*
 * Task action that marks the selected tasks as done. Mixed date types are refused, and the user
 * must be a pure doer for the common group. Period tasks are finished in one setStatus call with a
 * comment; other tasks ask for an action date and are finished one at a time, each with its own
 * knips date, with commands collected per group when several tasks are selected.
 */
package mausoleum.inspector.actions.task;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;
import de.mellerel.netobjects.util.RequestManager;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.requester.MoreTextRequester;
import mausoleum.requester.calendar.CalendarRequester;
import mausoleum.task.DisplayTask;
import mausoleum.task.PeriodTaskHelper;
import mausoleum.task.standards.StandardTask;

public class TADone extends TaskAction
{
	private final static String COM="TASK_COM_TASK_DONE";
	
	public String getBabel()
	{
		return COM;
	}

	
	public boolean checkAction(Vector idObjects,boolean withExecution,String commonGroup,boolean touchable)
	{
		//3 means mixed date types
		int dateType=determinePureDateType(idObjects);
		boolean res=dateType!=3;
		if(res)
		{
			res=isAllowed(COM,idObjects,true,true) && StandardTask.isPureDoer(idObjects,commonGroup);
		}
		if(res && withExecution)
		{
			//period tasks
			if(dateType==2)
			{
				String commentToAdd=MoreTextRequester.getText(Inspector.getInspector(),Babel.get("ENTER_ADD_COMMENT"));
				// Cancelling the comment requester aborts; an empty comment is still accepted.
				if(commentToAdd!=null)
				{
					setStatus(COM,idObjects,3,commentToAdd,null,Integer.MIN_VALUE,Integer.MIN_VALUE,-1,Integer.MIN_VALUE,Integer.MIN_VALUE,null);
				}
			}
			else
			{
				MyDate actionDate=CalendarRequester.getMyDate(Inspector.getInspector(),null,new MyDate(new GregorianCalendar()),Babel.get("SELECT_DATE"),null);
				if(actionDate!=null)
				{
					Vector target=new Vector();
					int actionTage=actionDate.getTage();
					// With one task setStatus gets no collector; with several, the map gathers
					// command text per group so that each group gets one request in the flush
					// below.
					HashMap commandCollectorByGroup=idObjects.size()==1?null:new HashMap();
					Iterator iter=idObjects.iterator();
					while(iter.hasNext())
					{
						DisplayTask dt=(DisplayTask)iter.next();
						int knipsDate=PeriodTaskHelper.getKnipsDate(dt.ivTask,actionTage);
						// When no knips date is found for the action day, the action day itself is
						// used.
						if(knipsDate==Integer.MIN_VALUE)
						{
							knipsDate=actionTage;
						}
						// Example: action day 500 with knips date 497 passes 500 as the extra day;
						// when both are 500 the extra day is Integer.MIN_VALUE.
						int knipsActionTageIfDifferent=(knipsDate!=actionTage?actionTage:Integer.MIN_VALUE);
						// The single-element vector is reused so that every task is handled with
						// its own knips dates.
						target.clear();
						target.add(dt);
						setStatus(COM,target,-1,"",null,Integer.MIN_VALUE,Integer.MIN_VALUE,-1,knipsDate,knipsActionTageIfDifferent,commandCollectorByGroup);
					}
					if(commandCollectorByGroup!=null)
					{
						//flush all collected data
						Iterator iterator=commandCollectorByGroup.keySet().iterator();
						while(iterator.hasNext())
						{
							String group=(String)iterator.next();
							String com=(String)commandCollectorByGroup.get(group);
							RequestManager.sendCommandRequestAndGetAnswer(com,group);
						}
					}
					target.clear();
					target=null;
				}
			}
		}
		return res;
	}
}
