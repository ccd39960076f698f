/*
 * Offers a reordering of a line's loci when exactly one alive, non-breeder, command-changeable
 * line with at least two loci is selected and the user has the right service role and the
 * ORDER_LOCI privilege. checkAction serves both as an availability test and as the executor. With
 * testMode false it only reports whether the action applies. With testMode true it also shows an
 * order dialog and sends the chosen order to the server as a command for the line's group.
 */
package mausoleum.inspector.actions.line;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.line.Line;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.SetOrderRequester;

public class LAOrderLoci extends LineAction
{

  @Override
  public String getBabel()
  {
    return "ORDERLOCI";
  }

  @Override
  public boolean checkAction(Vector selectedObjects, boolean testMode, String group, boolean isAltered)
  {
    boolean res = false;
    if (selectedObjects != null && selectedObjects.size() == 1
        && (MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService()) && Privileges.hasPrivilege("ORDER_LOCI"))
    {
      Line line = LineAction.getAliveSelectedLine(selectedObjects, false);
      if (line != null && line.mayAttributeBeChangedByCommand())
      {
        // Loci are read from the line's LIN_LOCIALLELES attribute; with fewer than two there is
        // nothing to reorder, so the action is reported unavailable.
        LocusAndAlleles[] arr = (LocusAndAlleles[])line.get("LIN_LOCIALLELES");
        if (arr != null && arr.length >= 2)
        {
          if (testMode == true)
          {
            try
            {
              String[] arr2 = new String[arr.length];
              for (int i = 0; i < arr.length; i++)
              {
                // Each locus is shown in the dialog by its genotype string for the line's group;
                // position i here is position i in arr, which is what the returned indices refer
                // to.
                arr2[i] = arr[i].toGenotypeString(line.getGroup());
              }

              // A null result means the dialog was cancelled and nothing is sent.
              int[] newOrder = SetOrderRequester.getNewOrder(Inspector.getInspector(), arr2, line.getBrowseName(), Babel.get("ORDERLOCI"));
              if (newOrder != null)
              {
                // Indices are joined with commas, e.g. a new order {2,0,1} becomes "2,0,1", then
                // Base64-encoded so the command is three space-separated tokens: keyword, line ID
                // and order.
                StringBuffer isb = new StringBuffer();
                for (int i = 0; i < newOrder.length; i++)
                {
                  if (i != 0)
                  {
                    isb.append(",");
                  }
                  isb.append(newOrder[i]);
                }

                StringBuffer msb = new StringBuffer();
                msb.append("LINCHLOCORDER").append(" ");
                msb.append(Long.toString(line.getID())).append(" ");
                msb.append(Base64Manager.encodeBase64(isb.toString()));
                InspectorCommandSender.executeCommand(msb.toString(), line.getGroup());
              }

            }
            catch (Exception e)
            {
            }

          }
          // True whenever the action applies, whether the dialog ran, was cancelled or threw.
          res = true;
        }
      }
    }
    return res;
  }

}
