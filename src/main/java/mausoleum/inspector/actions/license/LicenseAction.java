/*
 * Base for inspector actions on License objects. init registers the show-all and usage-report
 * actions with IAManager, then lets TierSchutz register further license actions.
 */
package mausoleum.inspector.actions.license;

import mausoleum.inspector.actions.IAManager;
import mausoleum.inspector.actions.InspectorAction;
import mausoleum.mouse.tierschutz.TierSchutz;

public abstract class LicenseAction implements InspectorAction
{
  public static final String COM_SHOWALLMICE     = "LICA_SHOWALLMICE";
  public static final String COM_USAGE_REPORT    = "LICA_USAGE_REPORT";

  public static void init()
  {
    IAManager.register(COM_SHOWALLMICE, new LAShowAllMice());
    IAManager.register(COM_USAGE_REPORT, new LAUsageReport());

    TierSchutz.registerLicenseActions();
  }

  public String getTooltipBabel()
  {
    return null;
  }

  static Class licenseClass;

  /**
   * The License class object is cached in the static field on the first call.
   */
  public Class getObjectClass()
  {
    return (licenseClass != null) ? licenseClass
        : (licenseClass = mausoleum.license.License.class);
  }

  public boolean availableForInspectorTables()
  {
    return true;
  }

  public boolean availableForPopup()
  {
    return true;
  }

}
