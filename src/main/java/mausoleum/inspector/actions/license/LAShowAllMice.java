/*
 * License action that passes the selection to ShowAllMice with the license column and license
 * labels, but only for clients where isRegularOrTGService holds.
 */
package mausoleum.inspector.actions.license;

import de.mellerel.netobjects.datalayer.dfa.IntermediaerHelfer;
import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import mausoleum.inspector.actions.util.ShowAllMice;
import mausoleum.main.MausoleumClient;

public class LAShowAllMice extends LicenseAction
{

  public String getBabel()
  {
    return "SHOWALLMICE";
  }



  public boolean checkAction(Vector inSelection, boolean execute,
                             String commonGroup,
                             boolean touchable)
  {
    // The check short-circuits, so for other clients ShowAllMice is never called and nothing is
    // shown even with execute true.
    if (MausoleumClient.isRegularOrTGService() && ShowAllMice.showAllMice(inSelection,
        execute, IntermediaerHelfer.getLicenseCol(), Babel.get(
        "LICENSE"), Babel.get("FS_GR_BY_LICENSE")))
    {
      return true;
    }
    return false;
  }

}
