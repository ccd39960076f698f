/*
 * Forwards animal-welfare questions to TierSchutzDeutsch1 when cvTierschutz is
 * TIERSCHUTZ_DEUTSCH_1, and otherwise answers with neutral values: false, null, "", the passed
 * default, the unchanged array, true for multi-input, or no action at all. cvTierschutz is set
 * once by the static initializer, from the license key on a server and from the server's
 * configuration on a client. Every method checks it through d1(), so any variant other than 1
 * behaves like TIERSCHUTZ_NONE.
 */
package mausoleum.mouse.tierschutz;

import de.mellerel.netobjects.java.MCLK;
import de.mellerel.netobjects.objectstore.actions.OAGetConfigValue;
import de.mellerel.netobjects.util.RequestManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import mausoleum.license.License;
import mausoleum.main.ProcessDefinition;
import mausoleum.reports.LineEvaluationReportDeutschland1;
import mausoleum.util.Standards;

/**
 * Tierschutz-Regeln des eingestellten Landes. Ohne Tierschutz-Variante (cvTierschutz 0) gibt es
 * keine Belastungseingaben, Linien-Evaluationen oder Sonderaufgaben; mit Variante 1 gelten die
 * Regeln von TierSchutzDeutsch1.
 */
public abstract class TierSchutz
{
  public static final int TIERSCHUTZ_NONE = 0;
  public static final int TIERSCHUTZ_DEUTSCH_1 = 1;

  /**
   * Der Server liest die Variante aus dem Lizenzschluessel ("TS:"), der Client fragt den Server.
   */
  public static int cvTierschutz = TIERSCHUTZ_NONE;

  /**
   * Runs when the class loads; a process that is neither server nor client keeps TIERSCHUTZ_NONE.
   */
  static
  {
    if (ProcessDefinition.isServer())
    {
      // A key without "TS:" falls back to TIERSCHUTZ_NONE.
      cvTierschutz = MCLK.getDefinedIntVal("TS:", null, TIERSCHUTZ_NONE);
    }
    else if (ProcessDefinition.isClient())
    {
      // Asks the server for the integer config value Standards.DEF_TIERSCHUTZ_VAL.
      Integer val = (Integer)RequestManager.createSendAndGetObjectIfFinished((byte)71, Standards.DEF_TIERSCHUTZ_VAL, null,
                                                                             OAGetConfigValue.MARK_JUST_INTEGER);
      // No answer or a negative value gives TIERSCHUTZ_NONE, e.g. -1 becomes 0; a positive value
      // other than 1 is kept, but d1() still fails for it.
      cvTierschutz = val != null && val.intValue() >= 0 ? val.intValue() : TIERSCHUTZ_NONE;
    }
  }

  /**
   * The test behind every forwarding method below; only variant 1 passes it.
   */
  private static boolean d1()
  {
    return cvTierschutz == TIERSCHUTZ_DEUTSCH_1;
  }

  public static boolean belastungNeeded()
  {
    return d1() && TierSchutzDeutsch1.belastungNeeded();
  }

  public static boolean isLineEvaluationPossible()
  {
    return d1() && TierSchutzDeutsch1.isLineEvaluationPossible();
  }

  public static boolean hasEmbryoTransfer()
  {
    return d1() && TierSchutzDeutsch1.hasEmbryoTransfer();
  }

  public static boolean isForcedStressReportInputPossible(License license)
  {
    return d1() && TierSchutzDeutsch1.isForcedStressReportInputPossible(license);
  }

  public static boolean isInputPflichtigerTodesModus(int modus)
  {
    return d1() && TierSchutzDeutsch1.isInputPflichtigerTodesModus(modus);
  }

  /**
   * null, wenn keine Maus eine Belastungseingabe braucht.
   */
  public static Vector getMiceWithStressInputNeeded(Vector mice, Hashtable objectBag)
  {
    // Without variant 1 this is also null, the same answer as when no mouse needs input.
    return d1() ? TierSchutzDeutsch1.getMiceWithStressInputNeeded(mice, objectBag) : null;
  }

  public static String getEvaluationDescr(int type)
  {
    return d1() ? TierSchutzDeutsch1.getEvaluationDescr(type) : "";
  }

  public static int getLineEvaluationStatusToSet(int evalTypeSoFar, int defVal)
  {
    // Without variant 1, defVal is returned unchanged.
    return d1() ? TierSchutzDeutsch1.getLineEvaluationStatusToSet(evalTypeSoFar, defVal) : defVal;
  }

  public static HashMap getPresetValuesForAllMice(Vector mice)
  {
    return d1() ? TierSchutzDeutsch1.getPresetValuesForAllMice(mice) : null;
  }

  public static Vector getPresetValuesForEachMouse(Vector mice)
  {
    return d1() ? TierSchutzDeutsch1.getPresetValuesForEachMouse(mice) : null;
  }

  public static String[] getSpecialTaskDefLines()
  {
    return d1() ? TierSchutzDeutsch1.getSpecialTaskDefLines() : null;
  }

  public static void fillPeriodPrefsOfSystemTasks(HashMap perFreqs, HashMap perEnds)
  {
    if (d1())
      TierSchutzDeutsch1.fillPeriodPrefsOfSystemTasks(perFreqs, perEnds);
  }

  /**
   * Ohne Tierschutz-Regeln ist Mehrfacheingabe immer erlaubt.
   */
  public static boolean isMultiInputAllowed(long expID)
  {
    // The default is inverted here: only variant 1 can forbid multi-input, and every other variant
    // returns true.
    return !d1() || TierSchutzDeutsch1.isMultiInputAllowed(expID);
  }

  public static void registerLicenseActions()
  {
    if (d1())
      TierSchutzDeutsch1.registerLicenseActions();
  }

  public static String[] enrichLicenseActions(String[] orig)
  {
    // Without variant 1, the same array object is returned, not a copy.
    return d1() ? TierSchutzDeutsch1.enrichLicenseActions(orig) : orig;
  }

  public static void registerLineActions()
  {
    if (d1())
      TierSchutzDeutsch1.registerLineActions();
  }

  public static String[] enrichLineActions(String[] orig)
  {
    return d1() ? TierSchutzDeutsch1.enrichLineActions(orig) : orig;
  }

  /**
   * Server: Evaluationsbericht der Linien; null ohne Linien-Evaluation.
   */
  public static String getLineEvaluationReport(String group, long[] lineIDs)
  {
    // Needs variant 1 and TierSchutzDeutsch1's own check, both through isLineEvaluationPossible.
    return isLineEvaluationPossible() ? LineEvaluationReportDeutschland1.getLineEvaluationReport(group, lineIDs) : null;
  }
}
