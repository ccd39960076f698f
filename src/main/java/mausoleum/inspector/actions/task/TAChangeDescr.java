/*
 * Task action that rewrites the free description of selected tasks that have no procedure. The
 * selection is valid only if the underlying objects share one group and every task has ivProcType
 * -1 and the same description. Execution prefills a text requester with that description and, if
 * the text changed, sends one MALTERTASK line per task to the user's first group in a single
 * request.
 */
package mausoleum.inspector.actions.task;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.mouse.TaskExtended;
import mausoleum.requester.TextRequester;
import mausoleum.task.DisplayTask;

public class TAChangeDescr extends TaskAction
{
	private final static String COM="TASK_COM_CHANGE_DESCR";

	public String getBabel()
	{
		return COM;
	}


	public boolean checkAction(Vector idObjects,boolean withExecution,String commonGroup,boolean touchable)
	{
		boolean res=isAllowed(COM,idObjects,true,true);
		Vector innerIDObjects=res?TaskExtended.collectIDObjects(idObjects):null;
		// innerCommonGroup stays null when the underlying objects span several groups, which
		// disables the action below.
		String innerCommonGroup=innerIDObjects!=null?IDObject.commonGroup(innerIDObjects):null;
		DisplayTask displayTask;
		String descr=null;
		if(res)
		{
			if(innerCommonGroup!=null)
			{
				//only tasks without procedure and with the same description
				for(int i=0;i<innerIDObjects.size() && res;i++)
				{
					displayTask=(DisplayTask)idObjects.elementAt(i);
					if(displayTask.ivTask.ivProcType==-1)
					{
						// The first task sets the reference text; each later one must equal it,
						// and the loop ends at the first difference.
						if(descr==null)
						{
							descr=displayTask.ivTask.ivDescription;
						}
						else
						{
							res=descr.equals(displayTask.ivTask.ivDescription);
						}
					}
					else
					{
						res=false;
					}
				}
			}
			else
			{
				res=false;
			}
		}

		if(res && withExecution && innerIDObjects!=null && !innerIDObjects.isEmpty() && innerCommonGroup!=null)
		{
			String newDescr=TextRequester.displayTextRequester(Inspector.getInspector(),Babel.get("ENTER_NEW_DESCRIPTION"),descr);
			// Cancelling or keeping the same text sends nothing.
			if(newDescr!=null && !descr.equals(newDescr))
			{
				StringBuilder msb=new StringBuilder();
				for(int i=0;i<innerIDObjects.size();i++)
				{
					if(msb.length()!=0) { msb.append("\n"); }
					displayTask=(DisplayTask)idObjects.elementAt(i);
					// The local task is updated first because its new init string, Base64 encoded,
					// is what each command line carries after the room tag and the come-from ID
					// and type.
					displayTask.ivTask.ivDescription=newDescr;
					msb.append(CommandManagerExecutive.getServiceRoomTag(innerCommonGroup,displayTask.ivComeFromType,displayTask.ivComeFromID,""));
					msb.append("MALTERTASK").append(" ");
					msb.append(displayTask.ivComeFromID).append(" ");
					msb.append(displayTask.ivComeFromType).append(" ");
					msb.append(Base64Manager.encodeBase64(displayTask.ivTask.getInitString()));
				}
				String com=msb.toString();
				String group=UserManager.getFirstGroup();
				RequestManager.sendCommandRequestAndGetAnswer(com,group);
				msb.setLength(0);
				msb=null;
			}
		}
		return res;
	}
}
