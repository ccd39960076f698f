package mausoleum.mouse.tierschutz;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;
import de.mellerel.netobjects.util.MyDate;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mausoleum.alert.Alert;
import mausoleum.helper.OpenStandardFiles;
import mausoleum.line.Line;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;

/**
 * Belastungsbericht (Deutschland): die lebenden Maeuse der gewaehlten Linien nach dem Belastungsgrad
 * aus den Regeln ihrer Linie (Stress.STRESS_INTS), als Excel-Tabelle. Dazu die Erkennung der Tierschutz-Ergebnisse im
 * Ergebnis-Index einer Maus ('|'-getrennte Experiment-IDs).
 */
public abstract class TierSchutzReportD2
{
  /**
   * Search patterns for fixed experiment IDs, built once at class load; pass them to
   * checkResultForSpec.
   */
  public static final String[] WURF_ARR = getSpec(-43L);
  public static final String[] ABSETZ_ARR = getSpec(-44L);
  public static final String[] EINZELTIER_ARR = getSpec(-45L);
  public static final String[] EMBRYO_TRANSFER_ARR = getSpec(-46L);

  /**
   * Die vier Suchmuster einer ID in einer '|'-Liste: allein, am Anfang, am Ende, mittendrin. Das
   * erste Element ist die ID selbst.
   */
  private static String[] getSpec(long expID)
  {
    // For ID 7 this gives {"7", "7|", "|7", "|7|"}.
    String s = Long.toString(expID);
    return new String[] {s, s + "|", "|" + s, "|" + s + "|"};
  }

  /**
   * Kommt die ID von spec als ganzes Element im Ergebnis-Index vor?
   */
  public static boolean checkResultForSpec(String resultIndex, String[] spec)
  {
    // A mouse without a result index never matches.
    if (resultIndex == null || spec == null)
      return false;
    // Only whole elements match, so 7 never hits 17 or 70: "3|7|9" matches through spec[3], while
    // "17|70" matches nothing.
    return resultIndex.equals(spec[0]) || resultIndex.startsWith(spec[1]) || resultIndex.endsWith(spec[2])
      || resultIndex.indexOf(spec[3]) != -1;
  }

  /**
   * Position des Belastungsgrads in Stress.STRESS_INTS; unbekannte Grade zaehlen als "nicht
   * definiert" (0).
   */
  static int getStressClass(int stress)
  {
    for (int i = 0; i < Stress.STRESS_INTS.length; i++)
      if (Stress.STRESS_INTS[i] == stress)
        return i;
    // This is the position, not the grade, so an unknown grade lands in the same column as
    // position 0.
    return 0;
  }

  /**
   * Zaehlt je Linie die Maeuse nach Belastungsklasse; Maeuse anderer Linien zaehlen nicht.
   *
   * @return je Linie die Zahl je Belastungsgrad in der Reihenfolge von Stress.STRESS_INTS
   */
  static int[][] countStress(Vector lines, Vector mice)
  {
    // Columns are sized by STRESS_BABELS but indexed by positions in STRESS_INTS, so both arrays
    // must have the same length and order.
    int[][] res = new int[lines.size()][Stress.STRESS_BABELS.length];
    for (Iterator it = mice.iterator(); it.hasNext();)
    {
      Mouse mouse = (Mouse)it.next();
      // A mouse without a line ID reads as 0 and is counted only if a chosen line has ID 0.
      long lineID = mouse.getLong(Mouse.LINEID, 0L);
      for (int l = 0; l < lines.size(); l++)
      {
        Line line = (Line)lines.elementAt(l);
        if (line.getID() == lineID)
        {
          res[l][getStressClass(StressRule.getStress(line, mouse))]++;
          // Each mouse counts once, so if a line is chosen twice only its first row gets counts.
          break;
        }
      }
    }
    return res;
  }

  /**
   * Schreibt den Bericht in eine Excel-Datei und oeffnet sie; ohne Maeuse ein Hinweis.
   */
  public static void showReport(Vector lines)
  {
    Vector mice = MouseManager.getActualMiceOfLines(lines);
    if (!mice.isEmpty())
    {
      int[][] counts = countStress(lines, mice);
      String repDir = "temp";
      FileManager.prepareDirs(repDir);
      // Date-time plus millis keeps the files of two reports started within the same second apart.
      String filePath = repDir + "/StressReport_" + new MyDate(new GregorianCalendar()).getDateTimeForFileName() + "_"
        + MilliSpender.getMillis() + ".xls";
      try
      {
        WritableWorkbook workbook = Workbook.createWorkbook(new File(filePath));
        WritableSheet sheet = workbook.createSheet(Babel.get("REP_TS_D2"), 0);
        sheet.addCell(new Label(0, 0, Babel.get("LINE")));
        for (int c = 0; c < Stress.STRESS_BABELS.length; c++)
          sheet.addCell(new Label(c + 1, 0, Babel.get(Stress.STRESS_BABELS[c])));
        // Layout is row 0 for headers, column 0 for line names, one column per grade and then the
        // total. With four grades the total sits in column 5.
        sheet.addCell(new Label(Stress.STRESS_BABELS.length + 1, 0, Babel.get("TOTAL")));
        for (int l = 0; l < lines.size(); l++)
        {
          sheet.addCell(new Label(0, l + 1, ((Line)lines.elementAt(l)).getBrowseName()));
          int sum = 0;
          for (int c = 0; c < Stress.STRESS_BABELS.length; c++)
          {
            sheet.addCell(new jxl.write.Number(c + 1, l + 1, counts[l][c]));
            sum += counts[l][c];
          }
          sheet.addCell(new jxl.write.Number(Stress.STRESS_BABELS.length + 1, l + 1, sum));
        }
        workbook.write();
        workbook.close();
        OpenStandardFiles.openStandardFile(filePath);
        // Returning here skips the alert, so the alert shows both when there are no mice and when
        // writing failed.
        return;
      }
      catch (Exception e)
      {
        Log.error("Problem writing TierschutzReportD2", e, TierSchutzReportD2.class);
      }
    }
    Alert.showAlert(Babel.get("NO_DATA_AVAILABLE"), true);
  }
}
