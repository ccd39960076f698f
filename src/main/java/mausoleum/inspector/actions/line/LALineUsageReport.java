/*
 * Offers the line usage report by passing every argument to LAUsageReport.checkLineLicenseReport
 * with the final flag set to true, so availability and execution follow that method.
 */
package mausoleum.inspector.actions.line;

import java.util.Vector;

import mausoleum.inspector.actions.license.LAUsageReport;

public class LALineUsageReport extends LineAction
{

  public String getBabel() { return "SHOW_LINE_USAGE_REPORT"; }


  // -----------------------------------------------------------------
  public boolean checkAction( final Vector idObjects, final boolean withExecution, final String commonGroup, final boolean touchable )
  {
    return LAUsageReport.checkLineLicenseReport( idObjects, withExecution, commonGroup, touchable, true );
  }

}	// LALineUsageReport
