/*
 * One class serves two registered actions: with makeActive true it reactivates the allele in
 * LocusAction.cvSelectedAllel, with false it deactivates it. Reactivation is offered only for an
 * allele that is currently unavailable, and deactivation only for an available one that is not
 * equal to cvWildtypAllel, each behind its own privilege. In testMode a command with the locus ID,
 * the Base64 allele and the flag 1 or 0 is sent.
 */
package mausoleum.inspector.actions.locus;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;

import java.util.Vector;

import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.locus.Locus;
import mausoleum.main.MausoleumClient;

public class LOAAllelsVital extends LocusAction
{

  /**
   * Fixed at construction; selects the label, the privilege, the availability test and the flag
   * sent.
   */
  private final boolean ivMakeActive;

  public LOAAllelsVital(boolean makeActive)
  {
    ivMakeActive = makeActive;
  }

  @Override
  public String getBabel()
  {
    return ivMakeActive ? "REVITALIZE_ALLEL" : "DEVITALIZE_ALLEL";
  }

  @Override
  public boolean checkAction(Vector selectedObjects, boolean testMode, String group, boolean isAltered)
  {
    boolean res = false;
    if (MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService())
    {
      Locus locus = LocusAction.getAliveSelectedLocus(selectedObjects);
      if (locus != null && locus.mayAttributeBeChangedByCommand() && LocusAction.cvSelectedAllel != null)
      {
        // The ternary binds more loosely than &&, so each branch is a full conjunction; e.g.
        // deactivating "wt" while cvWildtypAllel is "wt" yields false even with the privilege.
        boolean darf = ivMakeActive ? Privileges.hasPrivilege("REVITALIZE_ALLEL")
            && !locus.isAlleleAvailable(LocusAction.cvSelectedAllel) : Privileges.hasPrivilege("DEVITALIZE_ALLEL")
            && locus.isAlleleAvailable(LocusAction.cvSelectedAllel)
            && !LocusAction.cvSelectedAllel.equals(LocusAction.cvWildtypAllel);
        if (darf)
        {
          if (testMode == true)
          {
            StringBuffer msb = new StringBuffer();
            msb.append("LOCAKTALLEL").append(" ");
            msb.append(locus.getID()).append(" ");
            msb.append(Base64Manager.encodeBase64(LocusAction.cvSelectedAllel)).append(" ");
            msb.append(ivMakeActive ? "1" : "0");
            InspectorCommandSender.executeCommand(msb.toString(), locus.getGroup());
          }
          // Since one mode needs the allele available and the other needs it unavailable, the two
          // instances do not both apply to the same allele.
          res = true;
        }
      }
    }
    return res;
  }

  @Override
  public boolean availableForInspectorTables()
  {
    return false;
  }

}
