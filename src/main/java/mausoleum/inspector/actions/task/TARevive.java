/*
 * Reopens finished tasks: the action is offered only when determinePureDateType reports 2 for the
 * selection and isAllowed agrees. On execution it asks for a reason, clears each task's finisher
 * and finish time, and sets status 1 with that comment.
 */
package mausoleum.inspector.actions.task;

import de.mellerel.netobjects.util.Babel;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.requester.MoreTextRequester;
import mausoleum.task.DisplayTask;

public class TARevive extends TaskAction
{
  private static final String COM = "TASK_COM_REVIVE";

  public String getBabel()
  {
    return COM;
  }

  public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
  {
    int dateType = determinePureDateType(idObjects);
    // Any other date type makes the action unavailable without calling isAllowed.
    boolean res = dateType == 2;
    if(res)
    {
      res = isAllowed(COM, idObjects, true, true);
    }
    if (res && withExecution)
    {
      String commentToAdd = MoreTextRequester.getText(Inspector.getInspector(), Babel.get("EXPLAIN_REASON"));
      if (commentToAdd != null)
      {
        Iterator iterator = idObjects.iterator();
        while(iterator.hasNext())
        {
          DisplayTask displayTask = (DisplayTask)iterator.next();
          // Finisher group, finisher ID and finish time are cleared on every selected task, and
          // only after the user enters a comment; on cancel nothing is touched.
          displayTask.ivTask.ivErledigerID = 0;
          displayTask.ivTask.ivErledigerGroup = null;
          displayTask.ivTask.ivFinishMillis = 0;
        }
        setStatus(COM, idObjects, 1, commentToAdd, null, Integer.MIN_VALUE, Integer.MIN_VALUE, -1, Integer.MIN_VALUE, Integer.MIN_VALUE, null);
      }
    }
    return res;
  }
}
