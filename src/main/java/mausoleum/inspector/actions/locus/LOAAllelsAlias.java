/*
 * Sets a display alias for the allele held in LocusAction.cvSelectedAllel on the selected locus,
 * so that shared selection must be set before checkAction runs; while it is null the action is
 * unavailable. In testMode the user is prompted with the current alias as default text, and spaces
 * are stripped from the input. The input is checked against existing allele names and aliases,
 * then sent as a set-alias command carrying the allele and the new alias, both Base64-encoded. The
 * action is kept out of inspector tables.
 */
package mausoleum.inspector.actions.locus;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.locus.Locus;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.TextRequester;

public class LOAAllelsAlias extends LocusAction
{

  @Override
  public String getBabel()
  {
    return "CHANGEALLELNAME";
  }

  @Override
  public boolean checkAction(Vector selectedObjects, boolean testMode, String group, boolean isAltered)
  {
    boolean res = false;
    Locus locus = LocusAction.getAliveSelectedLocus(selectedObjects);
    // The selection size is not checked here; getAliveSelectedLocus already returns null for
    // anything but exactly one alive, visible locus.
    if ((MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService()) && locus != null
        && locus.mayAttributeBeChangedByCommand() && LocusAction.cvSelectedAllel != null
        && Privileges.hasPrivilege("CHANGE_ALLEL_NAME"))
    {
      if (testMode == true)
      {
        long locusID = locus.getID();
        // The current alias of the selected allele is offered as the prompt's default text.
        String inputValue = TextRequester.displayTextRequester(Inspector.getInspector(), Babel.get("ENTERALLELNAME"),
            locus.getAlias(LocusAction.cvSelectedAllel));
        if (inputValue != null)
        {
          inputValue = inputValue.trim();
          inputValue = StringHelper.gSub(inputValue, " ", "");
          if (inputValue.length() != 0)
          {
            // Re-entering the unchanged alias returns false at once, so nothing is sent and this
            // call reports the action as unavailable.
            if (locus.getAlias(LocusAction.cvSelectedAllel).equals(inputValue))
            {
              return false;
            }
            else
            {
              // Entering the allele's own name skips the duplicate checks, because that name is
              // necessarily in LOC_ALLELES, and is sent as its alias.
              if (!inputValue.equals(LocusAction.cvSelectedAllel))
              {
                String[] alleles = (String[])locus.get("LOC_ALLELES");
                if (alleles != null)
                {
                  for (int i = 0; i < alleles.length; i++)
                  {
                    if (alleles[i].equals(inputValue))
                    {
                      Alert.showAlert(Babel.get("ALLELALREADYPRESENT"), true);
                      return false;
                    }
                  }//for (int i = 0; i < alleles.length; i++)
                }

                // LOC_ALLEL_DICT is searched as a flat string array; any exact match in it counts
                // as taken.
                String[] aliases = (String[])locus.get("LOC_ALLEL_DICT");
                if (aliases != null)
                {
                  for (int i = 0; i < aliases.length; i++)
                  {
                    if (aliases[i].equals(inputValue))
                    {
                      Alert.showAlert(Babel.get("ALLELALREADYPRESENT"), true);
                      return false;
                    }
                  }//for (int i = 0; i < aliases.length; i++)
                }
              }
            }
            // Reached for any non-empty new value that passed the checks, e.g. allele "tm1"
            // renamed to "ko" sends the keyword, the locus ID, Base64 of "tm1" and Base64 of "ko".
            StringBuffer msb = new StringBuffer();
            msb.append("LOCSETALIAS").append(" ");
            msb.append(Long.toString(locusID)).append(" ");
            msb.append(Base64Manager.encodeBase64(LocusAction.cvSelectedAllel)).append(" ");
            msb.append(Base64Manager.encodeBase64(inputValue));
            InspectorCommandSender.executeCommand(msb.toString(), locus.getGroup());
          }
        }
      } //if ( testMode == true )
      res = true;
    }
    return res;
  }

  /**
   * Returning false keeps this action out of inspector tables; popup availability stays inherited
   * as true.
   */
  @Override
  public boolean availableForInspectorTables()
  {
    return false;
  }

}
