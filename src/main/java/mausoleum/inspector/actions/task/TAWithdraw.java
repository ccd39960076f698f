/*
 * Withdraws the selected tasks by asking for a reason and setting status 5 with it, provided
 * isAllowed permits the command.
 */
package mausoleum.inspector.actions.task;

import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.requester.MoreTextRequester;

public class TAWithdraw extends TaskAction
{
  private static final String COM = "TASK_COM_WITHDRAW";

  public String getBabel()
  {
    return COM;
  }

  public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
  {
    boolean res = isAllowed(COM, idObjects, true, true);
    if (res && withExecution)
    {
      String commentToAdd = MoreTextRequester.getText(Inspector.getInspector(), Babel.get("EXPLAIN_REASON"));
      // Cancelling the reason requester leaves every task's status as it was, while the method
      // still reports the action as allowed.
      if (commentToAdd != null)
      {
        setStatus(COM, idObjects, 5, commentToAdd, null, Integer.MIN_VALUE, Integer.MIN_VALUE, -1,
            Integer.MIN_VALUE, Integer.MIN_VALUE, null);
      }
    }
    return res;
  }

}
