/*
 * Offers the intercross report to regular or TG service users who hold
 * LIN_CREATE_INTERCROSS_REPORT, whatever is selected. The selection is ignored, and execution only
 * opens the report through LineIntercrossDialog.
 */
package mausoleum.inspector.actions.line;

import de.mellerel.netobjects.user.Privileges;

import java.util.Vector;

import mausoleum.line.intercross.LineIntercrossDialog;
import mausoleum.main.MausoleumClient;

public class LAIntercross extends LineAction
{
  
  public String getBabel() { return "INTERCROSSREPORT"; }
  
  
  // -----------------------------------------------------------------------------
  public boolean checkAction( final Vector idObjects, final boolean withExecution, final String commonGroup, final boolean touchable )
  {
    // Unlike the allele actions, head-of-service users are not admitted here.
    boolean res = false;
    if (    MausoleumClient.isRegularOrTGService()
	 && Privileges.hasPrivilege( "LIN_CREATE_INTERCROSS_REPORT" ) ) {
      if ( withExecution )
	LineIntercrossDialog.createReport();
      res = true;
    }
    return res;
  }	// checkAction(...)
  
}	// LAIntercross
