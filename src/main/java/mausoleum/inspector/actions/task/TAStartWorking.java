/*
 * Marks the selected tasks as being worked on by setting status 2 with an optional comment. It is
 * available only to a user who is a pure doer of the tasks.
 */
package mausoleum.inspector.actions.task;

import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.requester.MoreTextRequester;
import mausoleum.task.standards.StandardTask;

public class TAStartWorking extends TaskAction
{
  private static final String COM = "TASK_COM_START_WORKING";
  
  public String getBabel()
  {
    return COM;
  }

  public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
  {
    // Unlike the other task actions here, isAllowed gets false as its last flag, and
    // StandardTask.isPureDoer must also hold for the selection in the common group.
    boolean res = isAllowed(COM, idObjects, true, false) && StandardTask.isPureDoer(idObjects, commonGroup);
    if (res && withExecution)
    {
      String commentToAdd = MoreTextRequester.getText(Inspector.getInspector(), Babel.get("ENTER_ADD_COMMENT"));
      // A cancelled comment requester leaves the task status unchanged.
      if (commentToAdd != null)
      {          
        setStatus(COM, idObjects, 2, commentToAdd, null, Integer.MIN_VALUE, Integer.MIN_VALUE,
            -1, Integer.MIN_VALUE, Integer.MIN_VALUE, null);
      }
    }
    return res;
  }
}
