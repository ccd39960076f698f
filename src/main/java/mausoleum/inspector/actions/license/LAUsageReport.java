/*
 * Builds a usage report for the selected objects. It sends their IDs to the server, turns the
 * newline-separated text answer into one report per line, and shows them together in a fact-sheet
 * tab.
 */
package mausoleum.inspector.actions.license;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.factsheets.FactSheetFrame;
import mausoleum.reports.LineLicenseUsageReport;

public class LAUsageReport extends LicenseAction
{
  public String getBabel()
  {
    return "SHOW_LICENSE_USAGE_REPORT";
  }
  
  public boolean checkAction(Vector inSelection, boolean execute,
                             String commonGroup, boolean touchable)
  {
    return checkLineLicenseReport(inSelection, execute, commonGroup, touchable, false);
  }
  
  /**
   * Shared by license and line reports. isLineLicense picks the request code, how each line is
   * parsed and the tab title. The action applies only when the selection is non-empty and
   * commonGroup is non-null.
   */
  public static boolean checkLineLicenseReport(Vector inSelection, boolean execute,
                                               String commonGroup, boolean touchable, boolean isLineLicense)
  {
    boolean ret = !inSelection.isEmpty() && commonGroup != null;
  
    if(ret && execute)
    {
      long[] ids = new long[inSelection.size()];
      // Every selected element must be an IDObject, since each is cast to read its ID.
      for(int i = 0; i < ids.length; ++i) ids[i] = ((IDObject)inSelection.elementAt(i)).getID();

      LineLicenseUsageReport.LineLicenseUsageReportSammler col = null;
      
      // request codes: 85 line usage report, 82 license usage report
      ObjectRequest or = RequestManager.createSendAndGetAnswer(isLineLicense ? (byte) 85 : (byte) 82,
                                                               ids, 
                                                               commonGroup, 
                                                               null);
      
      // A null or unfinished request leaves col null, which leads to the no-data alert.
      if(or != null && or.isFinished())
      {
        Vector lines = StringHelper.splitStringByAny((String)or.ivObject, "\n");
        col = new LineLicenseUsageReport.LineLicenseUsageReportSammler(isLineLicense);
        for(Iterator i = lines.iterator(); i.hasNext();)
        {
          String line = (String)i.next();
          // Lines that are empty or only whitespace are skipped, so an answer made only of blank
          // lines also ends in the alert.
          if(line.trim().length() != 0)
          {
            col.ivReports.add(new LineLicenseUsageReport(line, isLineLicense));
          }
        }
      }
    
      if(col == null || col.ivReports.isEmpty())
      {
        Alert.showAlert(Babel.get("NO_DATA_AVAILABLE"), true);
      }
      else
      {
        // showTab receives the collector inside a one-element Vector and opens under the user's
        // first group.
        Vector v = new Vector();
        v.add(col);
  
        FactSheetFrame.showTab(UserManager.getFirstGroup(), 
                               v,
                               Babel.get(isLineLicense ? "LINE_USAGE_REPORT" : "LICENSE_USAGE_REPORT"));
      }
    }
  
    // The result reports only whether the action applies, not whether any data arrived.
    return ret;
  
  }


}
