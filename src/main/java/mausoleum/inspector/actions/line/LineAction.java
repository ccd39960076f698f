/*
 * Base for inspector actions on mouse lines. It registers each line action instance under a
 * command key, supplies the key list shown to the current role, and provides the helper subclasses
 * use to pick the single selected line. init must run before these keys are looked up in
 * IAManager, since it creates the instances. Subclasses inherit the Line object class, no tooltip,
 * and availability in both tables and popups.
 */
package mausoleum.inspector.actions.line;

import java.util.Vector;

import mausoleum.inspector.actions.IAManager;
import mausoleum.inspector.actions.InspectorAction;
import mausoleum.line.Line;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.tierschutz.TierSchutz;

public abstract class LineAction implements InspectorAction
{

  public static final String COM_LINE_MIX = "LINA_LINE_MIX";
  public static final String COM_LINE_ORDER_LOCI = "LINA_ORDER_LOCI";
  public static final String COM_LINE_ADD_ALLELES = "LINA_ADD_ALLELES";
  public static final String COM_LINE_REMOVE_ALLELES = "LINA_REMOVE_ALLELES";
  public static final String COM_LINE_INTERCROSS = "LINA_INTERCROSS";
  public static final String COM_LINE_USAGE_REPORT = "LINA_USAGE_REPORT";

  /**
   * Registers one instance per key; TierSchutz then adds its own line actions to the same
   * registry.
   */
  public static void init()
  {
    IAManager.register(COM_LINE_MIX, new LAMix());
    IAManager.register(COM_LINE_ORDER_LOCI, new LAOrderLoci());
    IAManager.register(COM_LINE_ADD_ALLELES, new LAAllelsAdd());
    IAManager.register(COM_LINE_REMOVE_ALLELES, new LAAllelsRemove());
    IAManager.register(COM_LINE_INTERCROSS, new LAIntercross());
    IAManager.register(COM_LINE_USAGE_REPORT, new LALineUsageReport());

    TierSchutz.registerLineActions();
  }

  /**
   * Returns the sole selected object as a Line if it is alive and visible; breeder lines pass only
   * when showBreeder is true, and any other selection size gives null. The vector must be non-null
   * and its element a Line, since the cast is unchecked.
   */
  public static Line getAliveSelectedLine(Vector selectedObjects, boolean showBreeder)
  {
    if (selectedObjects.size() == 1)
    {
      Line line = (Line)selectedObjects.elementAt(0);
      if (line.isAliveAndVisible() && (showBreeder || !line.isBreeder()))
      {
        return line;
      }
    }//if ( selectedObjects.size() == 1 )
    return null;
  }

  /**
   * Head-of-service users get the usage report key in addition to the five keys every other user
   * gets.
   */
  public static String[] getLineActions()
  {
    if (MausoleumClient.isHeadOfService())
    {
      return new String[]
      {
        COM_LINE_MIX, COM_LINE_ORDER_LOCI, COM_LINE_ADD_ALLELES, COM_LINE_REMOVE_ALLELES, COM_LINE_INTERCROSS, COM_LINE_USAGE_REPORT
      };
    }
    else
    {
      return new String[]
      {
        COM_LINE_MIX, COM_LINE_ORDER_LOCI, COM_LINE_ADD_ALLELES, COM_LINE_REMOVE_ALLELES, COM_LINE_INTERCROSS
      };
    }
  }

  @Override
  public String getTooltipBabel()
  {
    return null;
  }

  /**
   * Lazily filled cache of the Line class object, shared by all line actions.
   */
  static Class cachedClass = null;

  @Override
  public Class getObjectClass()
  {
    // Resolves the class by name once and reuses it; a missing class is rethrown as a
    // NoClassDefFoundError rather than a checked exception.
    Class c = cachedClass;
    if (c == null)
    {
      try
      {
        c = Class.forName("mausoleum.line.Line");
      }
      catch (ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
      cachedClass = c;
    }
    return c;
  }

  @Override
  public boolean availableForInspectorTables()
  {
    return true;
  }

  @Override
  public boolean availableForPopup()
  {
    return true;
  }

}
