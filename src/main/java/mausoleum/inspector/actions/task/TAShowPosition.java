/*
 * Shows the rack positions of the mice behind the selected tasks. It is offered only when those
 * mice share one rack.
 */
package mausoleum.inspector.actions.task;

import java.util.HashSet;
import java.util.Vector;

import javax.swing.SwingUtilities;

import mausoleum.inspector.actions.mouse.MAShowPos;
import mausoleum.mouse.TaskExtended;
import mausoleum.rack.Rack;
import mausoleum.rack.frame.RackFrame;

public class TAShowPosition extends TaskAction 
{
  public String getBabel()
  {
    return "TASK_COM_SHOW_POSITION";
  }

  public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
  {
    boolean res = false;
    if (idObjects != null)
    {
      Vector mice = TaskExtended.getTheImplicitlySelectedMice(idObjects);
      HashSet cages = new HashSet();
      // getCommonRack fills the cage set as it works, and a null rack makes the action
      // unavailable.
      Rack rack = MAShowPos.getCommonRack(mice, cages);
      if (rack != null)
      {
        if (withExecution)
        {
          RackFrame.showCagePositionsForShowPosAction(new Vector(cages), mice);
          // The MAShowPos runnable is queued on the Swing event thread after the rack frame has
          // been told which cages and mice to show.
          SwingUtilities.invokeLater(MAShowPos.RUNNABLE);
        }
        res = true;
      }
      cages.clear();
      cages = null;
    }
    return res;
  }

}
