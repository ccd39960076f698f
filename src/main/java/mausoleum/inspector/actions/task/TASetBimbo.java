/*
 * Sets or clears a favourite user on the selected tasks. It collects the objects the tasks belong
 * to, offers a choice list built from them and writes the chosen group and ID into each task. Each
 * changed task is then encoded as a MALTERTASK command, and all commands are sent together in one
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
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.task.DisplayTask;

public class TASetBimbo extends TaskAction
{
  private final static String COM = "TASK_COM_SET_BIMBO";
  
  public String getBabel()
  {
    return COM;
  }

  public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
  {
    boolean res = isAllowed(COM, idObjects, true, true);
    if(res && withExecution)
    {
      // Works on the objects the tasks belong to; an empty or null collection ends the action with
      // no prompt.
      Vector innerIDObjects = TaskExtended.collectIDObjects(idObjects);
      if(innerIDObjects != null && !innerIDObjects.isEmpty())
      {
        // The inner objects must share a single group, otherwise nothing is offered or changed.
        String innerCommonGroup = IDObject.commonGroup(innerIDObjects);
        if(innerCommonGroup != null)
        {
          Vector names = new Vector();
          Vector ids = new Vector();
          Vector groups = new Vector();
          // Fills three parallel vectors in which the same index refers to the same choice; a
          // false result means there is nothing to choose and no prompt is shown.
          boolean favoritenDa = TaskExtended.getFavoritChoices(innerIDObjects,names,ids,groups,true);
          if(favoritenDa)
          {
            int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(),Babel.get(COM),names);
            // A negative index, meaning no selection, or an index beyond ids leaves everything
            // unchanged.
            if(ind >= 0 && ind < ids.size())
            {
              long userID = ((Long) ids.elementAt(ind)).longValue();
              // -2: leave unchanged, -1: clear the favorite
              if(userID != -2)
              {
                // These defaults remain when -1 is chosen, so the favourite becomes a null group
                // with ID 0.
                String fGroup = null;
                long fID = 0;
                if(userID != -1)
                {
                  fGroup = (String) groups.elementAt(ind);
                  fID = userID;
                }
                
                StringBuffer msb = new StringBuffer();
                for(int i = 0; i < innerIDObjects.size(); i++)
                {
                  // Commands are separated by newlines, with none before the first command.
                  if(msb.length() != 0)
                  {
                    msb.append("\n");
                  }
    
                  DisplayTask displayTask = (DisplayTask)idObjects.elementAt(i);
                  displayTask.ivTask.ivFavoritGroup = fGroup;
                  displayTask.ivTask.ivFavoritID = fID;
                  
                  // Each command reads: service room tag, "MALTERTASK", the source object ID, the
                  // source object type, then the task's init string in Base64.
                  msb.append(CommandManagerExecutive.getServiceRoomTag(innerCommonGroup, displayTask.ivComeFromType,
                      displayTask.ivComeFromID, ""));
                  msb.append("MALTERTASK").append(" ");
                  msb.append(displayTask.ivComeFromID).append(" ");
                  msb.append(displayTask.ivComeFromType).append(" ");
  
                  msb.append(Base64Manager.encodeBase64(displayTask.ivTask.getInitString()));
                }
                String com = msb.toString();
                // All commands go in a single request to the user's first group; the returned
                // answer is not inspected.
                RequestManager.sendCommandRequestAndGetAnswer(com, UserManager.getFirstGroup());
              }
            }
          }
        }
      }
    }
    return res;
  }
}
