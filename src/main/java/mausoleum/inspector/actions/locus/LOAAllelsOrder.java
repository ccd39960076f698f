/*
 * Lets the user reorder the alleles of a single selected locus that has at least two. Only alleles
 * for which isAlleleAvailable is true are shown, by alias, in the order dialog; the others are set
 * aside. The chosen order is mapped back to positions in LOC_ALLELES and the hidden alleles are
 * appended in their existing order. The resulting index list is sent Base64-encoded as a
 * change-order command. With testMode false the method only reports availability.
 */
package mausoleum.inspector.actions.locus;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.locus.Locus;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.SetOrderRequester;

public class LOAAllelsOrder extends LocusAction
{

  @Override
  public String getBabel()
  {
    return "ORDERALLELS";
  }

  @Override
  public boolean checkAction(Vector selectedObjects, boolean testMode, String group, boolean isAltered)
  {
    boolean res = false;
    if (selectedObjects != null && selectedObjects.size() == 1
        && (MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService()) && Privileges.hasPrivilege("ORDER_ALLELES"))
    {
      Locus locus = LocusAction.getAliveSelectedLocus(selectedObjects);
      if (locus != null && locus.mayAttributeBeChangedByCommand())
      {
        String[] arr = (String[])locus.get("LOC_ALLELES");
        if (arr != null && arr.length >= 2)
        {
          if (testMode == true)
          {
            try
            {
              // Parallel vectors: aliasSichtbar[k] is the alias shown in dialog row k and
              // indicesSichtbar[k] is that allele's position in arr, so dialog indices can be
              // translated back.
              Vector aliasSichtbar = new Vector();
              Vector indicesSichtbar = new Vector();
              Vector indicesUnsichtbar = new Vector();
              String allel;
              for (int i = 0; i < arr.length; i++)
              {
                allel = arr[i];
                // Example: arr = {a,b,c,d} with c unavailable gives shown aliases for a, b and d,
                // indicesSichtbar {0,1,3} and indicesUnsichtbar {2}.
                if (locus.isAlleleAvailable(allel))
                {
                  aliasSichtbar.add(locus.getAlias(allel));
                  indicesSichtbar.add(new Integer(i));
                }
                else
                {
                  indicesUnsichtbar.add(new Integer(i));
                }
              }

              String[] withAlias = new String[aliasSichtbar.size()];
              for (int i = 0; i < withAlias.length; i++)
              {
                withAlias[i] = (String)aliasSichtbar.elementAt(i);
              }

              // A null result means the dialog was cancelled and nothing is sent.
              int[] newOrder = SetOrderRequester.getNewOrder(Inspector.getInspector(), withAlias, locus
                  .getString("LOC_NAME", ""), Babel.get("ORDERALLELS"));
              if (newOrder != null)
              {
                // reordered available alleles first, unavailable ones keep their relative order at the end
                Vector alleIndices = new Vector();
                // Continuing the example, a dialog result {2,0,1} maps to positions 3, 0, 1, then
                // the unavailable position 2 is appended, giving "3,0,1,2".
                for (int i = 0; i < newOrder.length; i++)
                {
                  alleIndices.add(indicesSichtbar.elementAt(newOrder[i]));
                }
                for (int i = 0; i < indicesUnsichtbar.size(); i++)
                {
                  alleIndices.add(indicesUnsichtbar.elementAt(i));
                }

                // If the dialog returns each shown row once, the sent list names every original
                // position exactly once.
                StringBuffer isb = new StringBuffer();
                for (int i = 0; i < alleIndices.size(); i++)
                {
                  if (i != 0)
                  {
                    isb.append(",");
                  }
                  isb.append(alleIndices.elementAt(i).toString());
                }

                StringBuffer msb = new StringBuffer();
                msb.append("LOCCHALLORDER").append(" ");
                msb.append(Long.toString(locus.getID())).append(" ");
                msb.append(Base64Manager.encodeBase64(isb.toString()));
                InspectorCommandSender.executeCommand(msb.toString(), locus.getGroup());
              }

            }
            catch (Exception e)
            {
            }

          }
          // Reported available even when the dialog is cancelled or the send throws.
          res = true;
        }
      }
    }
    return res;
  }

}
