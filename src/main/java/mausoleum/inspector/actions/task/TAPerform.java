/*
 * Task action that starts performing the selected tasks. It accepts only tasks of one date type
 * and one task group, for a pure performer; the StandardTask found for the first task's procedure
 * type then decides what happens: arranging a mass mating, or entering results for the underlying
 * mice. Any other autocompletion kind, or no standard task at all, leaves the action enabled
 * without executing anything.
 */
package mausoleum.inspector.actions.task;

import de.mellerel.netobjects.objectstore.IDObject;

import java.util.Vector;

import mausoleum.experiment.Experiment;
import mausoleum.helper.LongPunkt;
import mausoleum.inspector.panels.MouseInspSpecResultPanel;
import mausoleum.inspector.panels.MouseResultPanel;
import mausoleum.mouse.Mouse;
import mausoleum.requester.massmating.MassMatingRequester;
import mausoleum.result.MResult;
import mausoleum.result.SpecialResultHelper;
import mausoleum.task.DisplayTask;
import mausoleum.task.standards.StandardTask;

public class TAPerform extends TaskAction
{
	private final static String COM="TASK_COM_PERFORM";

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
			res=isAllowed(COM,idObjects,true,true) && StandardTask.isPurePerfomer(idObjects,commonGroup);
		}
		if(res)
		{
			//all selected tasks must belong to the same task group
			LongPunkt lp=((DisplayTask)idObjects.firstElement()).ivTask.getTaskGroupIdentifier();
			// Any task outside the first task's group makes the action unavailable at once.
			if(idObjects.size()>1)
			{
				DisplayTask dt;
				for(int i=1;i<idObjects.size();i++)
				{
					dt=(DisplayTask)idObjects.elementAt(i);
					if(!dt.ivTask.belongsToTaskGroup(lp))
					{
						return false;
					}
				}
			}
		}

		if(res)
		{
			DisplayTask dt=(DisplayTask)idObjects.firstElement();
			StandardTask st=StandardTask.findTask(commonGroup,dt.ivTask.ivProcType);
			if(st!=null)
			{
				if(st.ivAutocompletion.equals("TASK_AC_RUDELBUMS"))
				{
					if(withExecution)
					{
						MassMatingRequester.arrangeMassMating(idObjects,commonGroup);
					}
				}
				else if(st.ivAutocompletion.equals("TASK_AC_RESULT"))
				{
					long experimentID=st.ivAdditionalObjectID;
					//negative IDs denote special results
					if(experimentID<0)
					{
						// Several tasks are allowed for a special result only if MResult permits
						// multi input for that ID.
						if(idObjects.size()>1 && !MResult.isMultiInputAllowed(experimentID))
						{
							res=false;
						}
						else if(withExecution)
						{
							MouseInspSpecResultPanel.addSpecialResult(SpecialResultHelper.getInstanceFor(experimentID),collectUnderlyingMice(idObjects));
						}
					}
					else if(experimentID>0)
					{
						Vector mice=collectUnderlyingMice(idObjects);
						if(mice!=null)
						{
							// A regular experiment requires all mice to share one group; service
							// experiments skip that check.
							if(!Experiment.isServiceExperiment(experimentID) && de.mellerel.netobjects.objectstore.IDObject.commonGroup(mice)==null)
							{
								res=false;
							}
							else if(withExecution)
							{
								MouseResultPanel.addRes(mice,experimentID);
							}
							mice.clear();
							mice=null;
						}
					}
					else
					{
						// An experiment ID of zero makes the action unavailable.
						res=false;
					}
				}
			}
		}
		return res;
	}



	/**
	 * Returns the Mouse objects underlying the display tasks in their order, skipping tasks whose
	 * underlying object is missing or not a Mouse; returns null for null or empty input.
	 */
	private static Vector collectUnderlyingMice(Vector displayTasks)
	{
		Vector mice=null;
		IDObject ido;
		if(displayTasks!=null && !displayTasks.isEmpty())
		{
			mice=new Vector(displayTasks.size());
			for(int i=0;i<displayTasks.size();i++)
			{
				DisplayTask dt=(DisplayTask)displayTasks.elementAt(i);
				ido=dt.getUnderlying();
				if(ido!=null && ido instanceof Mouse)
				{
					mice.add(ido);
				}
			}
			return mice;
		}
		return mice;
	}
}
