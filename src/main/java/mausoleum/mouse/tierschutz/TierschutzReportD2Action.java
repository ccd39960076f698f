/*
 * Offers the load report for the selected lines and opens it for them when the action is executed.
 */
package mausoleum.mouse.tierschutz;

import java.util.Vector;

import mausoleum.inspector.actions.line.LineAction;

/**
 * Linien-Aktion "Belastungsbericht" fuer die ausgewaehlten Linien einer Gruppe.
 */
public class TierschutzReportD2Action extends LineAction
{
  public String getBabel()
  {
    return TierSchutzDeutsch1.COM_BELASTUNGS_REPORT;
  }

  public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
  {
    // The action applies only when at least one line is selected and the lines share a common
    // group; execution needs the same condition.
    boolean res = idObjects != null && !idObjects.isEmpty() && commonGroup != null;
    if (res && withExecution)
      TierSchutzReportD2.showReport(idObjects);
    return res;
  }
}
