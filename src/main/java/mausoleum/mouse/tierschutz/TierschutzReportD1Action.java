/*
 * Offers the animal-use report among the licence actions; checkAction always returns true, and
 * only a call with execution actually opens the report.
 */
package mausoleum.mouse.tierschutz;

import java.util.Vector;

import mausoleum.inspector.actions.license.LicenseAction;

/**
 * Lizenz-Aktion "Versuchstiermeldung": startet den Bericht fuer die Gruppe.
 */
public class TierschutzReportD1Action extends LicenseAction
{
  public String getBabel()
  {
    return TierSchutzDeutsch1.COM_VERSUCHSTIERMELDUNG_REPORT;
  }

  public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
  {
    // A plain check, without execution, opens nothing.
    if (withExecution)
      TierSchutzReportD1Client.showReport();
    return true;
  }
}
