/*
 * Task action that moves the selected tasks to a new single date or a new period. It is enabled
 * only when every task has the same date type and no period task carries knips entries; execution
 * then branches on that type, asking either for one date or for start, end and frequency, and in
 * both branches asks for an action comment before calling setStatus.
 */
package mausoleum.inspector.actions.task;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.requester.calendar.CalendarRequester;
import mausoleum.requester.calendar.TaskEditStartEndRequester;
import mausoleum.requester.pope.PopeAlert;
import mausoleum.task.DisplayTask;

public class TAChangeDate extends TaskAction
{
	private final static String COM="TASK_COM_CHANGE_DATE";

	public String getBabel()
	{
		return COM;
	}


	public boolean checkAction(Vector idObjects,boolean withExecution,String commonGroup,boolean touchable)
	{
		boolean res=isAllowed(COM,idObjects,true,true);
		DisplayTask dt;
		Iterator iterator;
		int dateTyp;
		//a) all tasks same date typ
		//b) period tasks not allowed to have knips
		if(res && idObjects!=null && !idObjects.isEmpty())
		{
			dt=(DisplayTask)idObjects.elementAt(0);
			dateTyp=dt.getDateTyp();
			iterator=idObjects.iterator();
			// Because res is part of the loop condition, checking stops at the first task that
			// fails either rule.
			while(res && iterator.hasNext())
			{
				dt=(DisplayTask)iterator.next();
				if(dt.getDateTyp()!=dateTyp)
				{
					res=false;
				}
				if(dt.ivTask.isPeriodTask() && dt.ivTask.ivKnipser!=null && dt.ivTask.ivKnipser.length!=0)
				{
					res=false;
				}
			}

			if(res && withExecution)
			{
				//single date
				if(dateTyp==1)
				{
					Date newDate=CalendarRequester.getDate(Inspector.getInspector(),new Date(),null);
					if(newDate!=null)
					{
						// getTime() counts milliseconds since the epoch, so dividing by 86,400,000
						// gives whole days: 172,800,000 ms becomes day 2. The holiday check must
						// return true before the change goes on.
						if(PopeAlert.checkTaskDateForHoliday((int)(newDate.getTime()/(24L*60*60*1000))))
						{
							String commentToAdd=getActionComment();
							// A null action comment aborts the change.
							if(commentToAdd!=null)
							{
								setStatus(COM,idObjects,-1,commentToAdd,newDate,Integer.MIN_VALUE,Integer.MIN_VALUE,-1,Integer.MIN_VALUE,Integer.MIN_VALUE,null);
							}
						}
					}
				}
				//period
				else if(dateTyp==2)
				{
					// The first task seeds the common start, end and frequency; Integer.MIN_VALUE
					// and -1 mark a value as open. Example: starts 100 and 100 with ends 130 and
					// 140 keep start 100 but leave the end open.
					dt=(DisplayTask)idObjects.elementAt(0);
					int startTag=dt.ivTask.ivDatum;
					int endTag=dt.ivTask.ivPeriodEnd;
					int frequency=dt.ivTask.ivPeriodFrequency;
					//values that differ between the selected tasks are left open
					iterator=idObjects.iterator();
					while(res && iterator.hasNext())
					{
						dt=(DisplayTask)iterator.next();
						if(startTag!=Integer.MIN_VALUE)
						{
							if(dt.ivTask.ivDatum!=startTag)
							{
								startTag=Integer.MIN_VALUE;
							}
						}
						if(endTag!=Integer.MIN_VALUE)
						{
							if(dt.ivTask.ivPeriodEnd!=endTag)
							{
								endTag=Integer.MIN_VALUE;
							}
						}
						if(frequency!=-1)
						{
							if(dt.ivTask.ivPeriodFrequency!=frequency)
							{
								frequency=-1;
							}
						}
					}
					int[] daten=TaskEditStartEndRequester.getStartEndAndFrequency(startTag,endTag,frequency);
					// A null result stops here; otherwise entries 0, 1 and 2 fill the start, end
					// and frequency slots of setStatus.
					if(daten!=null)
					{
						String commentToAdd=getActionComment();
						if(commentToAdd!=null)
						{
							setStatus(COM,idObjects,-1,commentToAdd,null,daten[0],daten[1],daten[2],Integer.MIN_VALUE,Integer.MIN_VALUE,null);
						}
					}
				}
			}
		}
		return res;
	}
}
