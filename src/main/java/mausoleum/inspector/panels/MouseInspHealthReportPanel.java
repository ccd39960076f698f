package mausoleum.inspector.panels;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.mouse.Mouse;
import mausoleum.result.MResult;
import mausoleum.result.SpecialResult;
import mausoleum.result.SpecialResultHelper;
import mausoleum.tables.models.MTSpecResHealthReportInMouseInspector;

/**
 * Inspector tab with the health reports of the selected mice (special results of experiment -42).
 */
public class MouseInspHealthReportPanel extends MouseInspSpecResultPanel
{
  private static final long serialVersionUID = 4254325435L;

  public static final long HEALTH_REPORT_EXPERIMENT_ID = -42L;

  private static final String ADD_PRIVILEGE = "MOS_ADD_HEALTH_REPORT";
  private static final String DEL_PRIVILEGE = "MOS_DELETE_HEALTHREPORT";

  /**
   * The latest health report of the mouse, or null.
   */
  private static MResult getLastHealthReport(Mouse maus)
  {
    MResult res = null;
    Vector results = (Vector) maus.get("MOS_MRESULTS");
    if (results != null)
    {
      for (Iterator iter = results.iterator(); iter.hasNext();)
      {
        MResult mres = (MResult) iter.next();
        // The comparison is strict, so of two reports on the same day the first in list order
        // wins.
        if (mres.getExperimentID() == HEALTH_REPORT_EXPERIMENT_ID && (res == null || mres.ivDate > res.ivDate))
          res = mres;
      }
    }
    return res;
  }

  /**
   * Day of the latest health report of the mouse; Integer.MIN_VALUE if it has none.
   */
  public static int getDateOfLastHealthReport(Mouse maus)
  {
    MResult mres = getLastHealthReport(maus);
    // Integer.MIN_VALUE is below any real day, so a mouse without a report compares as oldest.
    return mres == null ? Integer.MIN_VALUE : mres.ivDate;
  }

  /**
   * HTML tooltip with the details of the latest health report of the mouse; null if it has none.
   */
  public static String getTooltipForLastHealthReport(Mouse maus)
  {
    MResult mres = getLastHealthReport(maus);
    // A report without result data gets no tooltip.
    if (mres == null || mres.ivResult == null)
      return null;
    return getTooltip(mres, SpecialResultHelper.getInstanceFor(HEALTH_REPORT_EXPERIMENT_ID), maus.getGroup());
  }

  public MouseInspHealthReportPanel()
  {
    super(new long[] { HEALTH_REPORT_EXPERIMENT_ID }, ADD_PRIVILEGE, DEL_PRIVILEGE, new MTSpecResHealthReportInMouseInspector());
  }

  public SpecialResult getSpecialResultInstanceForAddRequester()
  {
    return SpecialResultHelper.getInstanceFor(HEALTH_REPORT_EXPERIMENT_ID);
  }

  public SpecialResult getSpecialResultInstanceForAddRequester(long experimentID, int resultType)
  {
    // Only the experiment ID selects the instance. resultType is ignored.
    return SpecialResultHelper.getInstanceFor(experimentID);
  }
}
