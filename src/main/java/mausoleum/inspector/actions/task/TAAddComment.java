/*
 * Task action that appends a comment, typed into a text requester, to the selected tasks through
 * setStatus.
 */
package mausoleum.inspector.actions.task;

import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.requester.MoreTextRequester;

public class TAAddComment extends TaskAction
{
	private final static String COM="TASK_COM_ADD_COMMENT";

	public String getBabel()
	{
		return COM;
	}

	
	public boolean checkAction(Vector idObjects,boolean withExecution,String commonGroup,boolean touchable)
	{
		boolean res=isAllowed(COM,idObjects,true,true);
		if(res && withExecution)
		{
			String commentToAdd=MoreTextRequester.getText(Inspector.getInspector(),Babel.get("ENTER_ADD_COMMENT"));
			// A cancelled requester (null) or a comment of only whitespace sends nothing; a valid
			// comment is passed on untrimmed.
			if(commentToAdd!=null && commentToAdd.trim().length()!=0)
			{
				setStatus(COM,idObjects,-1,commentToAdd,null,Integer.MIN_VALUE,Integer.MIN_VALUE,-1,Integer.MIN_VALUE,Integer.MIN_VALUE,null);
			}
		}
		return res;
	}
}
