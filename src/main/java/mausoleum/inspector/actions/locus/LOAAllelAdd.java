/*
 * Lets a permitted user add a new allele name to the single selected alive locus. checkAction
 * reports availability when testMode is false. When it is true, it asks for the name and strips
 * spaces from it. It rejects a name already in the locus's allele list with an alert, and
 * otherwise sends an add command for the locus's group. Any exception during the dialog or the
 * send is swallowed, and the action still counts as available.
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

public class LOAAllelAdd extends LocusAction
{

  @Override
  public String getBabel()
  {
    return "ADDALLEL";
  }

  @Override
  public boolean checkAction(Vector selectedObjects, boolean testMode, String group, boolean isAltered)
  {
    boolean res = false;
    if (selectedObjects != null && selectedObjects.size() == 1
        && (MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService()) && Privileges.hasPrivilege("ADD_ALLEL"))
    {
      Locus locus = LocusAction.getAliveSelectedLocus(selectedObjects);
      if (locus != null && locus.mayAttributeBeChangedByCommand())
      {
        if (testMode == true)
        {
          try
          {
            // A null input means the dialog was cancelled.
            String inputValue = TextRequester.displayTextRequester(Inspector.getInspector(), Babel.get("ENTERALLELTOADD"));

            if (inputValue != null)
            {
              // Spaces are removed throughout, not only at the ends, so " a b " becomes "ab";
              // input made only of spaces ends up empty and is ignored.
              inputValue = inputValue.trim();
              inputValue = StringHelper.gSub(inputValue, " ", "");
              if (inputValue.length() != 0)
              {
                String[] alleles = (String[])locus.get("LOC_ALLELES");
                // If the locus has no LOC_ALLELES attribute, nothing is checked and nothing is
                // sent.
                if (alleles != null)
                {
                  boolean schonda = false;
                  // The comparison is exact and case-sensitive, and covers only names in
                  // LOC_ALLELES, not aliases.
                  for (int i = 0; i < alleles.length; i++)
                  {
                    if (alleles[i].equals(inputValue))
                    {
                      schonda = true;
                      break;
                    }
                  }//for (int i = 0; i < alleles.length; i++)
                  if (schonda)
                  {
                    Alert.showAlert(Babel.get("ALLELALREADYPRESENT"), true);
                  } //if (schonda)
                  else
                  {
                    // The command is the keyword, the locus ID and the Base64-encoded allele name,
                    // separated by single spaces.
                    StringBuffer msb = new StringBuffer();
                    msb.append("LOCADDALLEL").append(" ");
                    msb.append(Long.toString(locus.getID())).append(" ");
                    msb.append(Base64Manager.encodeBase64(inputValue));
                    InspectorCommandSender.executeCommand(msb.toString(), locus.getGroup());
                  }
                } //if ( alleles != null  )
              }
            }
          }
          catch (Exception e)
          {
          }
        } //if ( testMode == true )
        // True for every applicable locus, whether or not the user entered anything.
        res = true;
      }
    }
    return res;
  }

}
