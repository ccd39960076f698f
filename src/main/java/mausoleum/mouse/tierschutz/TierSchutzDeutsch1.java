/*
 * Static helpers that apply German animal-welfare rules to mice, lines and litters. Line
 * evaluations are kept as bit flags in a line's LIN_EVAL value: a low bit marks an evaluation as
 * active and the same bit shifted left by five marks it as done. Before a litter is recorded,
 * makeLitterProcedure may open an evaluation requester, and makeAfterLitterProcedure may then
 * schedule a weaning task. The preset maps for these requesters all come from
 * getBelastungsResVorspann, which uses fixed integer keys. The class also registers report
 * commands and adds them to action lists, depending on process type and privileges.
 */
package mausoleum.mouse.tierschutz;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IndexObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.building.Building;
import mausoleum.helper.FontManager;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.actions.IAManager;
import mausoleum.inspector.actions.line.KnubbelSelector;
import mausoleum.license.License;
import mausoleum.line.Line;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;
import mausoleum.rack.Rack;
import mausoleum.requester.result.SpecialResultRequester;
import mausoleum.result.MResult;
import mausoleum.result.SpecialResultHelper;
import mausoleum.result.embryotransfer.MResEmbryoTransfer;
import mausoleum.result.tierschutz.MResTSDWurfBeurteilung;
import mausoleum.room.Room;
import mausoleum.task.standards.StandardTask;
import mausoleum.util.SortablePoint;
import mausoleum.util.Standards;

/**
 * Implementation der speziellen Methoden für deutsche Tierschutz-Richtlinien
 */
public abstract class TierSchutzDeutsch1
{
  //Evaluation flags

  private static final int EVAL_TYPE_WURF_BEURTEILUNG = 1;
  private static final int EVAL_TYPE_ABSETZ_BEURTEILUNG = 2;
  private static final int EVAL_TYPE_EINZELTIER_BEURTEILUNG = 4;
  /**
   * Each done flag is its active flag shifted by five bits (1→32, 2→64, 4→128), so active and done
   * bits never overlap in one int.
   */
  private static final int EVAL_TYPE_WURF_BEURTEILUNG_DONE = EVAL_TYPE_WURF_BEURTEILUNG << 5;
  private static final int EVAL_TYPE_ABSETZ_BEURTEILUNG_DONE = EVAL_TYPE_ABSETZ_BEURTEILUNG << 5;
  private static final int EVAL_TYPE_EINZELTIER_BEURTEILUNG_DONE = EVAL_TYPE_EINZELTIER_BEURTEILUNG << 5;

  /**
   * EVAL_TYPES and EVAL_BABELS are parallel arrays: getEvaluationDescr pairs a flag with its label
   * by index, so their order must match.
   */
  private static final int[] EVAL_TYPES = { EVAL_TYPE_WURF_BEURTEILUNG, EVAL_TYPE_ABSETZ_BEURTEILUNG, EVAL_TYPE_EINZELTIER_BEURTEILUNG,
                                            EVAL_TYPE_WURF_BEURTEILUNG_DONE, EVAL_TYPE_ABSETZ_BEURTEILUNG_DONE, EVAL_TYPE_EINZELTIER_BEURTEILUNG_DONE };

  private static final String[] EVAL_BABELS = { "TS_EVAL_D1_WURFBEURTEILUNG", "TS_EVAL_D1_ABSETZBEURTEILUNG", "TS_EVAL_D1_BEURTEILUNG_EINZELTIER",
                                                "TS_EVAL_D1_WURFBEURTEILUNG_DONE", "TS_EVAL_D1_ABSETZBEURTEILUNG_DONE", "TS_EVAL_D1_BEURTEILUNG_EINZELTIER_DONE" };

  /**
   * Only the litter and weaning evaluations are offered here; the single-animal evaluation is left
   * out.
   */
  private static final int[] SELECTABLE_EVAL_TYPES = { EVAL_TYPE_WURF_BEURTEILUNG, EVAL_TYPE_ABSETZ_BEURTEILUNG };

  /**
   * Command keys are registered with IAManager and appended to action arrays, so each registered
   * key must match the key added to the list.
   */
  public static final String COM_VERSUCHSTIERMELDUNG_REPORT = "LICA_VERSUCHSTIERMELDUNG_REPORT";

  public static final String COM_BELASTUNGS_REPORT = "LINA_BELASTUNGS_REPORT";

  public static final String COM_LINE_EVAL_REPORT = "LINA_EVAL_REPORT";

  public static boolean belastungNeeded()
  {
    return true;
  }

  /**
   * Ermittelt die Tiere, für die beim Tod eine Belastungseingabe nötig ist.
   * Liefert null, wenn keines gefunden wird.
   */
  public static Vector getMiceWithStressInputNeeded(Vector mice, Hashtable objectBag)
  {
    Vector res = new Vector();
    for (Iterator it = mice.iterator(); it.hasNext();)
    {
      Mouse mouse = (Mouse) it.next();
      // Each mouse is checked on its own against the shared object bag; the order of the input is
      // kept.
      if (Stress.isDeathStressInputNecessary(mouse,objectBag))
        res.add(mouse);
    }
    // An empty result becomes null, so callers test for null rather than for an empty vector.
    return res.isEmpty() ? null : res;
  }

  public static boolean isInputPflichtigerTodesModus(int modus)
  {
    // Only modes 4, 5 and 8 require input; every other value returns false.
    if (modus==4
        || modus==5
        || modus==8)
            return true;
    return false;
  }

  public static boolean isLineEvaluationPossible()
  {
    return true;
  }

  public static boolean hasEmbryoTransfer()
  {
    return true;
  }

  public static String getEvaluationDescr(int type)
  {
    StringBuilder msb = new StringBuilder();
    // Labels of all set flags are joined in array order, e.g. type 33 (1|32) gives the litter
    // label, then ", ", then the litter-done label; type 0 gives an empty string.
    for (int i = 0; i < EVAL_TYPES.length; i++)
    {
      if ((type & EVAL_TYPES[i]) != 0)
      {
        if (msb.length() != 0)
          msb.append(", ");
        msb.append(Babel.get(EVAL_BABELS[i]));
      }
    }
    return msb.toString();
  }

  public static int[] getSelectableEvaluationTypes()
  {
    return SELECTABLE_EVAL_TYPES;
  }

  /**
   * Gemeinsame Vorgabewerte für alle Mäuse (Linien-Eigenschaften, Besatz des Raumes).
   * Liefert null, wenn die Mäuse keine gemeinsame Gruppe oder unterschiedliche Linien haben.
   */
  public static HashMap getPresetValuesForAllMice(Vector mice)
  {
    if (mice == null || mice.isEmpty())
      return null;

    // The mice must share one group, since the line lookup below searches that group.
    String commonGroup = IDObject.commonGroup(mice);
    if (commonGroup==null)
      return null;

    Mouse mouse = (Mouse) mice.firstElement();

    HashMap res = new HashMap(2);
    // The line ID comes from the first mouse; if it is null, the line check is skipped and only
    // the room value can be set.
    Long lineID = (Long)mouse.get("MOS_LINEID");

    if (lineID!=null)
    {
      for (Iterator it = mice.iterator(); it.hasNext();)
      {
        mouse = (Mouse) it.next();
        // A single mouse with a different or missing line ID makes the whole result null, because
        // the line-based preset would not hold for all mice.
        if (!lineID.equals(mouse.get("MOS_LINEID")))
          return null;
      }
      Line line = (Line) ObjectStore.getObjectDeadOrAlive(7,lineID.longValue(),commonGroup,null,false);
      if (line!=null)
      {
        // Key 9 (line LIN_EXPROPS) and key 6 (room ROM_BBS) use the same keys as
        // getBelastungsResVorspann, so the requester reads both kinds of map alike.
        res.put(new Integer(9),line.get("LIN_EXPROPS",""));
      }
    }

    // When a line ID was present, the loop leaves mouse pointing at the last mouse, so the room is
    // taken from it; otherwise the room comes from the first mouse.
    Room room = mouse.getRoom();
    if (room != null)
    {
      String aktBes = room.getString("ROM_BBS", null);
      if (aktBes != null)
        res.put(new Integer(6), aktBes);
    }

    return res.isEmpty() ? null : res;
  }

  /**
   * Vorgabewerte je Maus, in der Reihenfolge der übergebenen Mäuse.
   */
  public static Vector getPresetValuesForEachMouse(Vector mice)
  {
    if (mice == null || mice.isEmpty())
      return null;
    Vector res = new Vector(mice.size());
    for (Iterator it = mice.iterator(); it.hasNext();)
    {
      Mouse maus = (Mouse) it.next();
      // Each mouse gets its own preset map from its own parents and birthday, in the same order as
      // the input vector.
      res.add(TierSchutzDeutsch1.getBelastungsResVorspann(maus));
    }
    return res;
  }

  /**
   * A null female gives false. With an embryo transfer result, the line comes from the transfer's
   * line ID, looked up in the female's group; otherwise the female's own line is used.
   */
  private static boolean istUnterBeobachtung(Mouse weibchen, int beobachtungsType, MResult embryoTransferResult)
  {
    if (weibchen != null)
    {
      if (embryoTransferResult == null)
      {
        return istUnterBeobachtung(weibchen.getLine(), beobachtungsType);
      }
      else
      {
        MResEmbryoTransfer embryoTransfer = null;
        if (embryoTransferResult != null)
        {
          embryoTransfer = new MResEmbryoTransfer((String) embryoTransferResult.ivResult);
          if (embryoTransfer != null)
          {
            Line line = (Line) ObjectStore.getObjectDeadOrAlive(7, embryoTransfer.ivLineID, weibchen.getGroup(), null, false);
            if (line != null)
            {
              return istUnterBeobachtung(line, beobachtungsType);
            }
          }
        }
      }
    }
    return false;
  }

  private static boolean istUnterBeobachtung(Line line, int beobachtungsType)
  {
    if (line != null)
    {
      // A missing LIN_EVAL counts as 0, which matches no flag.
      return istUnterBeobachtung(line.getInt("LIN_EVAL", 0), beobachtungsType);
    }
    return false;
  }

  private static boolean istUnterBeobachtung(int evalType, int beobachtungsType)
  {
    if ((evalType & beobachtungsType) != 0)
    {
      return true;
    }
    return false;
  }

  /**
   * Shows a grid with one row each for litter, weaning and single-animal evaluation and columns
   * for undefined, active and done, preset from the current flags. On OK the chosen flag of each
   * row is summed, e.g. row 0 on active and row 2 on done gives 1 + 128 = 129. A cancelled dialog
   * returns defVal unchanged.
   */
  public static int getLineEvaluationStatusToSet(int evalTypeSoFar, int defVal)
  {
    Vector rowNames = new Vector(3);
    for (int i = 0; i < SET_EVAL_TYPES.length; i++)
      rowNames.add(Babel.get(SET_EVAL_TYPES[i]));
    Vector colNames = new Vector(3);
    for (int i = 0; i < EVAL_STATUS.length; i++)
      colNames.add(Babel.get(EVAL_STATUS[i]));
    Vector selPoints = new Vector(3);
    addSelPoint(evalTypeSoFar, EVAL_TYPE_WURF_BEURTEILUNG, EVAL_TYPE_WURF_BEURTEILUNG_DONE, 0, selPoints);
    addSelPoint(evalTypeSoFar, EVAL_TYPE_ABSETZ_BEURTEILUNG, EVAL_TYPE_ABSETZ_BEURTEILUNG_DONE, 1, selPoints);
    addSelPoint(evalTypeSoFar, EVAL_TYPE_EINZELTIER_BEURTEILUNG, EVAL_TYPE_EINZELTIER_BEURTEILUNG_DONE, 2, selPoints);
    KnubbelSelector sls = new KnubbelSelector("LINE_EVALUATION", colNames, rowNames, selPoints);
    KnubbelSelector.KnubbelSelectorDialog sld = new KnubbelSelector.KnubbelSelectorDialog(sls, "TS_LINE_SELECT_EVALUATION_REPORTS");
    if (sld.ivWarOK)
    {
      int sum = 0;
      for (int row = 0; row < rowNames.size(); row++)
      {
        // A row with no selection returns -1 and, like column 0, adds nothing to the sum.
        int col = sls.getSelectedCol(row, -1);
        if (col == 1)
          sum += EVAL_TYPES_ACTIVE[row];
        else if (col == 2)
          sum += EVAL_TYPES_DONE[row];
      }
      return sum;
    }
    return defVal;
  }

  private static void addSelPoint(int evalTypeSoFar, int typ1, int typ2, int row, Vector target)
  {
    // If both bits are set, active wins and the row is preset to column 1; if neither is set, it
    // is preset to column 0.
    if (istUnterBeobachtung(evalTypeSoFar, typ1))
    {
      target.add(new SortablePoint(1, row));
    }
    else if (istUnterBeobachtung(evalTypeSoFar, typ2))
    {
      target.add(new SortablePoint(2, row));
    }
    else
    {
      target.add(new SortablePoint(0, row));
    }
  }

  private static final String[] EVAL_STATUS = { "TS_EVAL_D1_UNDEFINED", "TS_EVAL_D1_ACTIVE", "TS_EVAL_D1_DONE" };

  /**
   * Row order here must match EVAL_TYPES_ACTIVE, EVAL_TYPES_DONE and the row numbers passed to
   * addSelPoint, since all are indexed by the same row.
   */
  private static final String[] SET_EVAL_TYPES = { "TS_EVAL_D1_WURFBEURTEILUNG", "TS_EVAL_D1_ABSETZBEURTEILUNG", "TS_EVAL_D1_BEURTEILUNG_EINZELTIER", };

  private static final int[] EVAL_TYPES_ACTIVE = { EVAL_TYPE_WURF_BEURTEILUNG, EVAL_TYPE_ABSETZ_BEURTEILUNG, EVAL_TYPE_EINZELTIER_BEURTEILUNG };

  private static final int[] EVAL_TYPES_DONE = { EVAL_TYPE_WURF_BEURTEILUNG_DONE, EVAL_TYPE_ABSETZ_BEURTEILUNG_DONE, EVAL_TYPE_EINZELTIER_BEURTEILUNG_DONE };

  /**
   * Returns false to abort recording the litter and true to go on. The requester only appears when
   * the relevant line has the litter-evaluation flag set; otherwise it returns true at once.
   */
  public static boolean makeLitterProcedure(Mouse weibchen, Mouse maennchen, int anzGeboren, long millis, MResult embryoTransferResult)
  {
    if (istUnterBeobachtung(weibchen, EVAL_TYPE_WURF_BEURTEILUNG, embryoTransferResult))
    {
      Vector mice = new Vector(1);
      mice.add(weibchen);
      HashMap pv = getBelastungsResVorspann(weibchen, weibchen, maennchen, millis, embryoTransferResult);
      Integer bornCount = new Integer(anzGeboren);
      // Birth count also caps the number of entries through MAX_COUNT_KEY, e.g. a litter of 7
      // allows at most 7 entries.
      pv.put(new Integer(22), bornCount); // Anzahl geboren
      pv.put(new Integer(21), weibchen.getGenerationString(true)); //Generation
      pv.put(SpecialResultHelper.MAX_COUNT_KEY, bornCount);

      String no1babel = "CANCEL"; // ABBRECHEN
      String no2babel = "PROCEED_WITHOUT_EVALUATION"; // ERLEDIGEN ohne Beurteilung durchführen
      // Per-mouse presets are left out for embryo transfers, because they would come from the
      // female's own line and parents rather than from the transfer.
      SpecialResultRequester srr = new SpecialResultRequester(Inspector.getInspector(), MResTSDWurfBeurteilung.INSTANCE, null, mice, "TS_EVAL_D1_WURFBEURTEILUNG_LONG", MyDate.getTage(millis), pv, embryoTransferResult != null ? null : getPresetValuesForEachMouse(mice), false, "USE_EVALUATION", no1babel, no2babel, FontManager.getFont("SSB16"));
      // Cancel aborts the litter, the proceed button keeps it without an evaluation, and any other
      // way of closing (no button recorded) also aborts it.
      if (!srr.ivWarOK)
      {
        if (no1babel.equals(srr.ivNoButtonBabelIfPressed))
          return false;
        else if (no2babel.equals(srr.ivNoButtonBabelIfPressed))
          return true;
        else
          return false;
      }
      // Commands are sent only when the requester produced some; confirming without entries still
      // returns true.
      if (srr.ivWarOK && srr.ivCommands != null)
        RequestManager.sendCommandRequestAndGetAnswer(srr.ivCommands, srr.ivGroups, srr.ivExtraObjects);
    }
    return true;
  }

  public static void registerLicenseActions()
  {
    IAManager.register(COM_VERSUCHSTIERMELDUNG_REPORT, new TierschutzReportD1Action());
  }

  public static String[] enrichLicenseActions(String[] orig)
  {
    // The report command is added only in a client process and only for users with the
    // LIC_SHOW_TS_REPORTS privilege.
    if (ProcessDefinition.isClient() && Privileges.hasPrivilege("LIC_SHOW_TS_REPORTS"))
    {
      return ArrayHelper.enlargeStringArray(orig, COM_VERSUCHSTIERMELDUNG_REPORT);
    }
    return orig;
  }

  public static void registerLineActions()
  {
    IAManager.register(COM_BELASTUNGS_REPORT, new TierschutzReportD2Action());
    IAManager.register(COM_LINE_EVAL_REPORT, new LAEvaluationReport());
  }

  public static String[] enrichLineActions(String[] orig)
  {
    // Because && binds tighter than ||, a head of service passes this test even when isClient is
    // false.
    if(ProcessDefinition.isClient() && MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService())
    {
      // The line evaluation report is always added here; the stress report is added only with
      // LIN_SHOW_TS_REPORTS.
      if(Privileges.hasPrivilege("LIN_SHOW_TS_REPORTS"))
        return ArrayHelper.enlargeStringArray(orig,new String[]{COM_LINE_EVAL_REPORT, COM_BELASTUNGS_REPORT});
      return ArrayHelper.enlargeStringArray(orig, new String[]{COM_LINE_EVAL_REPORT});
    }
    return orig;
  }

  public static HashMap getBelastungsResVorspann(Mouse hauptMaus)
  {
    Date bd = hauptMaus.getDate("MOS_BIRTHDAY");
    // A missing birthday is passed as -1, which leaves key 13 out of the map.
    return getBelastungsResVorspann(hauptMaus, hauptMaus.getMother(), hauptMaus.getFather(), bd == null ? -1 : bd.getTime(), null);
  }

  /**
   * Keys: 0 line ID, 1 rack ID, 2 location text, 4 owner, 6 room ROM_BBS, 9 line LIN_EXPROPS, 10
   * strain, 11 mother, 12 father, 13 birthday. With an embryo transfer, both parents and the owner
   * are dropped, and the line and strain come from the transfer.
   */
  public static HashMap getBelastungsResVorspann(Mouse hauptMaus, Mouse mutter, Mouse vater, long gebTagMillis, MResult embryoTransferResult)
  {
    HashMap pv = new HashMap();

    MResEmbryoTransfer embryoTransfer = null;
    if (embryoTransferResult != null)
    {
      embryoTransfer = new MResEmbryoTransfer((String) embryoTransferResult.ivResult);
      mutter = null;
      vater = null;
    }

    //Besitzer
    if (embryoTransfer == null)
      pv.put(new Integer(4), hauptMaus.getPrimaryOwnerName("", null));

    //Rack
    Rack rack = hauptMaus.getRack();
    if (rack != null)
      pv.put(new Integer(1), rack.getLongID());

    //Line
    Line line = null;
    if (embryoTransfer != null)
    {
      // The transfer's line is looked up in the main mouse's group, including dead objects.
      line = (Line) ObjectStore.getObjectDeadOrAlive(7, embryoTransfer.ivLineID, hauptMaus.getGroup(), null, false);
    }
    else
    {
      line = hauptMaus.getLine();
    }

    if (line != null)
    {
      pv.put(new Integer(0), line.getLongID());
      pv.put(new Integer(9), line.getString("LIN_EXPROPS", ""));
    }

    //BBS
    Room room = hauptMaus.getRoom();
    if (room != null)
    {
      String aktBes = room.getString("ROM_BBS", null);
      if (aktBes != null)
        pv.put(new Integer(6), aktBes);
    }

    //Cage
    Building building = room != null ? room.getBuilding() : null;
    // Builds, e.g., "Building / Room / Rack pos" from whatever parts exist; a missing part leaves
    // out its separator, and with none the value is an empty string.
    StringBuilder msb = new StringBuilder();
    if (building != null)
      msb.append(building.getBrowseNameWITHOUTServicePrefix());
    if (room != null)
    {
      if (msb.length() != 0)
        msb.append(" / ");
      msb.append(room.getBrowseNameWITHOUTServicePrefix());
    }
    String rackpos = hauptMaus.getRackAndPosName();
    if (rackpos != null && rackpos.trim().length() != 0)
    {
      // The "[S] " marker is removed from rack position and strain text before it goes into the
      // report values.
      rackpos = StringHelper.gSub(rackpos, "[S] ", "", true);
      if (msb.length() != 0)
        msb.append(" / ");
      msb.append(rackpos);
    }
    pv.put(new Integer(2), msb.toString());

    //Strain
    if (embryoTransfer != null)
    {
      pv.put(new Integer(10), IndexObject.getDisplayString(embryoTransfer.ivStrains, hauptMaus.getGroup(), 8, false, false, true));
    }
    else
    {
      pv.put(new Integer(10), StringHelper.gSub(hauptMaus.getCLLWStrainString(), "[S] ", "", true));
    }

    //Mutter
    if (mutter != null)
      pv.put(new Integer(11), mutter.getIDStringForReports(false));

    //Vater
    if (vater != null)
      pv.put(new Integer(12), vater.getIDStringForReports(false));

    //Birthday
    if (gebTagMillis != -1)
      pv.put(new Integer(13), new Long(gebTagMillis));

    return pv;
  }

  public static String[] getSpecialTaskDefLines()
  {
    return StandardTask.SYSTEM_TASK_DEF_TIERSCHUTZ_LINES_D;
  }

  public static void fillPeriodPrefsOfSystemTasks(HashMap perFreqs, HashMap perEnds)
  {
    // Key 101 is written into both maps, replacing any earlier values under that key.
    Integer key = new Integer(101);
    perFreqs.put(key, new Integer(35));
    perEnds.put(key, new Integer(1825));
  }

  public static boolean isMultiInputAllowed(long expID)
  {
    // Only experiment IDs -43, -44 and -45 forbid multiple input; all other IDs allow it.
    if (expID == -44L ||
        expID == -45L ||
        expID == -43L)
      return false;
    else
      return true;
  }

  public static boolean isForcedStressReportInputPossible(License license)
  {
    // Both test and line licenses allow forced stress report input; any other license type returns
    // false.
    if (license.isTierversuchsLicense() || license.isLineLicense())
      return true;
    else
      return false;
  }

  public static void makeAfterLitterProcedure(String group, Vector pupIDs, long litterMillis, long pupLineID)
  {
    // A pup line ID of zero or less skips the lookup, so no task is created.
    Line line = pupLineID <= 0 ? null : (Line) ObjectStore.getObjectDeadOrAlive(7, pupLineID, group, null, false);
    if (line != null && istUnterBeobachtung(line, EVAL_TYPE_ABSETZ_BEURTEILUNG))
    {
      Date weanDate = new Date();
      // The wean date is the litter time plus the standard wean period, not the current time; the
      // Date created just before is only a holder.
      weanDate.setTime(litterMillis + Standards.getWeanPeriodInMillis());

      // One task is added for all pups in pupIDs together, and only when the pups' line has the
      // weaning flag set.
      TaskExtended.addNewTasks(group, 1, weanDate, Integer.MIN_VALUE, "", 100, 0, "", 0, 0, "", null, pupIDs, false);
    }
  }

}
