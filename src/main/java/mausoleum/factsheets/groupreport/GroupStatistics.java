package mausoleum.factsheets.groupreport;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.network.client.TimeMachine;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;
import de.mellerel.netobjects.util.MyDate;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Point;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.helper.Zeile;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;

/**
 * Schreibt je Gruppe und Jahr die perDiem-Zeilen der Reports in eine Datei
 * und wertet diese Zeilen fuer ein beliebiges Tagesintervall aus.
 */
public class GroupStatistics {

  /**
   * Anzahl der Werte einer Informationszeile
   */
  private final static int ANZAHL_WERTE_INFO_LINE = 6;

  public final static String STAT_TAG_ROOM = "ROOM";
  public final static String STAT_TAG_RACK = "RACK";

  /**
   * Toleranz in Tagen, um die das Intervall beim Bestimmen der zu lesenden Jahresdateien
   * nach vorne und hinten erweitert wird.
   */
  private final static int TAGE_TOLERANZ = 7;

  /**
   * Info-Keys, die fuer die Statistikdatei gesammelt werden.
   */
  public final static HashSet SELECTION = new HashSet();

  /**
   * Schluessel der normalen Zeilen, die je Kennung eine Zeile mit mehreren Werten bilden.
   */
  public static final String[] NORMALE = {
    "FS_M_TOTAL",
    "FS_GR_BY_ROOM",
    "FS_GR_BY_RACK",
    "FS_GR_BY_LICENSE",
    "FS_GR_BY_USER",
    "FS_GR_BY_LINE"
  };

  /**
   * Schluessel der Sonderzeilen (Altersstruktur und Kaefigbelegung), deren Werte
   * als Koordinaten x,y abgelegt sind.
   */
  public static final String[] BESONDERE = {
    "FS_GR_AGE_STRUCTURE",
    "FS_GR_CAGE_FILL"
  };

  /**
   * Schluessel in der TreeMap einer Sonderzeile, unter dem die Anzahl der eingelesenen Zeilen abgelegt wird.
   */
  private static Integer SONDER_KOORDINATE = new Integer(-1);

  /**
   * Markierung am Ende der vom Server geschriebenen Zeilen
   */
  public final static String SIGNAL_FOR_SERVER = "==()$%#";

  static {
    SELECTION.add("FS_M_TOTAL");
    SELECTION.add("FS_GR_BY_LICENSE");
    SELECTION.add("FS_GR_BY_RACK");
    SELECTION.add("FS_GR_BY_ROOM");
    SELECTION.add("FS_GR_BY_USER");
    SELECTION.add("FS_GR_BY_LINE");
    SELECTION.add("FS_GR_AGE_STRUCTURE");
    SELECTION.add("FS_GR_CAGE_FILL");
  }

  // Methoden

  /**
   * Sendet die aktuelle perDiem-Zeile der ersten Gruppe an den Server,
   * der sie an die Reportdatei des laufenden Jahres anhaengt.
   */
  public static void saveStatisticsFromClient() {
    if (ProcessDefinition.isClient() && MausoleumClient.isRegularOrTGService()) {
      int jahr = MyDate.getMyDate(System.currentTimeMillis()).ivJahr;
      try {
        // Only the first group of the user is reported from the client. The server appends the
        // line to that group's file for the current year.
        GroupInfoCollector gic = GroupInfoCollector.collectInfosForStatisticsFileClientSide(UserManager.getFirstGroup(), SELECTION);
        if (gic != null) {
          RequestManager.sendObjectRequestAndForget(
              new ObjectRequest(
                  (byte) 30,
                  Base64Manager.encodeBase64(new StringBuffer(String.valueOf(TimeMachine.getCurrentMillis())).append(";").append(gic.getPerDiemString()).append("\n").toString()),
                  UserManager.getFirstGroup(),
                  StringHelper.gSub(GroupFileManager.getReportsFileNamePattern(), "YEAR", Integer.toString(jahr), true)));
        }
      } catch (Exception e) {
        Log.warn("MausoleumClient Probleme bei saveStatistics ", e, GroupStatistics.class);
      }
    }
  }

  /**
   * Schreibt fuer alle Gruppen ausser der Service-Gruppe die perDiem-Zeile
   * in die Reportdatei des laufenden Jahres.
   */
  public static void saveStatisticsFromServerAllGroups() {
    int jahr = MyDate.getMyDate(System.currentTimeMillis()).ivJahr;
    String filename = StringHelper.gSub(GroupFileManager.getReportsFileNamePattern(), "YEAR", Integer.toString(jahr), true);
    Enumeration en = DataLayer.cvDataLayer.getAllGroupnames(true);
    while (en.hasMoreElements()) {
      String group = (String) en.nextElement();
      // The group named "service" is excluded from the server-side statistics.
      if (!"service".equals(group)) {
        saveStatisticsFromServer(group, filename);
      }
    }
  }

  /**
   * Haengt die perDiem-Zeile der Gruppe, mit der Server-Markierung versehen,
   * an die Reportdatei an.
   */
  private static void saveStatisticsFromServer(String group, String filename) {
    if (ProcessDefinition.isServer()) {

      try {
        GroupInfoCollector gic = GroupInfoCollector.collectInfosForStatisticsFileServerSide(group, SELECTION);
        if (gic != null) {
          FileManager.pureAppend(
              new StringBuffer(String.valueOf(GroupFileManager.getReportsDir(group))).append("/").append(filename).toString(),
              new StringBuffer(String.valueOf(MilliSpender.getMillis())).append(";").append(gic.getPerDiemString()).append(SIGNAL_FOR_SERVER).append("\n").toString());
        }
      } catch (Exception e) {
        Log.warn("MausoleumClient Probleme bei saveStatistics ", e, GroupStatistics.class);
      }
    }
  }

  /**
   * Fasst die perDiem-Zeilen einer Gruppe fuer ein Tagesintervall zusammen.
   *
   * @param or             ObjectRequest mit der Gruppe als ivObject und einem Point als ivExtraObject,
   *                       dessen x und y Start- und Endtag (Tage seit 1.1.1970) enthalten
   * @return boolean       true, wenn Zeilen gefunden wurden; ivObject ist dann durch den
   *                       zusammengefassten GroupInfoCollector ersetzt
   */
  public static boolean getPerDiemReport(ObjectRequest or) {

    boolean res = false;

    String group = (String) or.ivObject;

    Point p = (Point) or.ivExtraObject;
    // The two days of the point may arrive in either order; the smaller one becomes the start.
    int start = (p.x < p.y ? p.x : p.y);
    int ende = (p.x < p.y ? p.y : p.x);
    long startMillis = start * 86400000L;
    // The end is the last millisecond of the end day. Example: for day 1 this is 86400000 +
    // 86399999 = 172799999.
    long endMillis = ende * 86400000L + (86400000L - 1L);

    // The years are widened by TAGE_TOLERANZ days so that the previous year's file is also read.
    // Example: an interval starting on 3 January also reads the file of the year before, so its
    // last line can serve as lastBefore.
    int startjahr = new MyDate(start - TAGE_TOLERANZ).ivJahr;
    int endjahr = new MyDate(ende + TAGE_TOLERANZ).ivJahr;

    String filename;
    // sammeln der per Diem-Zeilen in einem temporaeren Vector
    Vector zeilensammler = new Vector();
    for (int jahr = startjahr; jahr <= endjahr; jahr++) {
      filename = StringHelper.gSub(GroupFileManager.getReportsFileNamePattern(), "YEAR", Integer.toString(jahr), true);
      readReportLines(
          new StringBuffer(String.valueOf(GroupFileManager.getReportsDir(group))).append("/").append(filename).toString(),
          startMillis,
          endMillis,
          zeilensammler,
          start == ende);     // Sonderflag fuer Einzeltag
    } // for alle zu bearbeitenden Jahre

    // With no lines found, or ObjectRequest is left unchanged and false is returned.
    if (!zeilensammler.isEmpty()) {

      // je Typ-Schluessel die gesammelten Summen, Minima und Maxima
      HashMap results = new HashMap();
      String line;
      Iterator iter = zeilensammler.iterator();
      while (iter.hasNext()) {
        line = (String) iter.next();
        // Markierung der Server-Zeilen entfernen
        if (line.endsWith(SIGNAL_FOR_SERVER)) {
          line = line.substring(0, line.length() - SIGNAL_FOR_SERVER.length());
        }
        GroupInfoCollector gic = new GroupInfoCollector();
        gic.initFromPerDiemString(line);
        holeNormalInformationen(gic, results);
        holeBesondereInformationen(gic, results);
      } // for alle Perdiem Collector

      // Zurueckschreiben der Daten in GroupInfoCollector
      GroupInfoCollector finalGic = new GroupInfoCollector();
      finalGic.setPerDiem();
      finalGic.put("GROUP", group);
      finalGic.put("PD_START", Integer.toString(start));
      finalGic.put("PD_END", Integer.toString(ende));
      schreibeNormalInformationen(finalGic, results);
      schreibeSonderInformationen(finalGic, results);
      or.ivObject = finalGic;
      res = true;
    } // not empty
    return res;
  }

  /**
   * Sammelt die Werte der Sonderzeilen.
   *
   * Bei den Sonderzeilen haben wir Positionen x,y in einem Koordinatensystem.
   * Je Typ wird eine TreeMap angelegt, die unter SONDER_KOORDINATE die Anzahl der
   * eingelesenen Zeilen und je X-Wert ein int-Array der Laenge 3 enthaelt:
   *
   * Index 0: SUMME aller Vorkommen dieses Wertes von X
   * Index 1: Min der Vorkommen
   * Index 2: Max der Vorkommen
   *
   * X-Werte, die in einer Zeile fehlen, erhalten das Minimum 0.
   */
  private static void holeBesondereInformationen(GroupInfoCollector gic, HashMap results) {

    int[] arr;

    for (int i = 0; i < BESONDERE.length; i++) {

      String typKey = BESONDERE[i];
      String valString = (String) gic.get(typKey);

      if (valString != null) {
        TreeMap tm = (TreeMap) results.get(typKey);

        if (tm == null) {
          tm = new TreeMap();
          results.put(typKey, tm);
        }

        // The line counter is stored in the same TreeMap under key -1. It is the divisor for every
        // X average, so X values missing from a line still count that line with 0 toward the
        // average.
        Integer anzahl_ = (Integer) tm.get(SONDER_KOORDINATE);
        if (anzahl_ == null) {
          tm.put(SONDER_KOORDINATE, new Integer(1));
        } else {
          tm.put(SONDER_KOORDINATE, new Integer(anzahl_.intValue() + 1));
        } // inkrementiere die Anz. um 1

        // auf ein Zeilen-Objekt uebertragen
        Zeile z = new Zeile(valString, '|');

        // Fields 0 and 1 of a special line are skipped; the x,y pairs start at position 2. A line
        // with only two fields counts toward the number of lines but records no values.
        if (z.size() > 2) { // die Koordinaten beginnen ab Position 2
          HashSet vorhandeneXKoordinaten = new HashSet();
          for (int pos = 2; pos < z.size(); pos++) {
            String ks = z.getString(pos, null);

            if (ks != null) {
              int ind = ks.indexOf(",");
              if (ind != -1) {
                try {
                  // A pair whose x or y cannot be parsed is ignored without logging; its x is
                  // still recorded as present if x itself parsed.
                  Integer x = new Integer(ks.substring(0, ind));
                  vorhandeneXKoordinaten.add(x);

                  // lies nun den Wert Y
                  int y = Integer.parseInt(ks.substring(ind + 1, ks.length()));

                  arr = (int[]) tm.get(x);
                  if (arr == null) {
                    arr = new int[3];
                    arr[0] = 0;
                    arr[1] = (anzahl_ == null ? Integer.MAX_VALUE : 0);
                    arr[2] = Integer.MIN_VALUE;
                    tm.put(x, arr);
                  }
                  // Update der Summe
                  arr[0] = arr[0] + y;

                  // Update des Maximums
                  if (y > arr[2]) {
                    arr[2] = y;
                  }

                  // Update des Minimums
                  if (y < arr[1]) {
                    arr[1] = y;
                  } // update Min
                } catch (Exception e) {
                } // ungueltige Koordinate
              } // Komma gefunden
            } // != null
          } // for all positions

          // X-Werte, die in dieser Zeile nicht vorkommen, bekommen das Minimum 0
          Iterator iter = tm.keySet().iterator();
          while (iter.hasNext()) {
            Integer koordinate = (Integer) iter.next();
            if (!koordinate.equals(SONDER_KOORDINATE)) {
              if (!vorhandeneXKoordinaten.contains(koordinate)) {
                arr = (int[]) tm.get(koordinate);
                if (arr != null) {
                  arr[1] = 0;
                }
              } // nicht gefunden
            } // kein Sonder-Key
          } // while(...)
        } // enthaelt Koordinaten
      } // Sonderinfo vorhanden
    }
  }

  /**
   * Schreibt die gesammelten Sonderzeilen in gic.
   * Format: max. X | max. Y | x,Durchschnitt=Min=Max | ...
   */
  private static void schreibeSonderInformationen(GroupInfoCollector gic, HashMap results) {

    double anzI;
    int[] arr;

    for (int i = 0; i < BESONDERE.length; i++) {

      String typKey = BESONDERE[i];
      TreeMap tm = (TreeMap) results.get(typKey);

      if (tm != null) {
        if (tm.containsKey(SONDER_KOORDINATE)) {
          Integer anzI_ = (Integer) tm.get(SONDER_KOORDINATE);
          // The counter must be removed before the X keys are iterated; otherwise -1 would appear
          // as a coordinate and its Integer would be cast to int[].
          tm.remove(SONDER_KOORDINATE);
          anzI = anzI_.doubleValue();

          // hole die max. x und max. y
          int maxX = 0;
          int maxY = 0;
          Iterator iter = tm.keySet().iterator();
          while (iter.hasNext()) {
            Integer xI = (Integer) iter.next();
            arr = (int[]) tm.get(xI);
            if (xI.intValue() > maxX) {
              maxX = xI.intValue();
            }
            // maxY is the largest maximum among all X values and never drops below 0.
            if (arr[2] > maxY) {
              maxY = arr[2];
            }
          }

          StringBuffer msb = new StringBuffer();
          // max. X | max. y| x-Wert ,SUM_Y / Anzahl = MIN_Y = MAX_Y
          msb.append(maxX).append("|").append(maxY);

          iter = tm.keySet().iterator();
          while (iter.hasNext()) {
            Integer xI = (Integer) iter.next();
            arr = (int[]) tm.get(xI);
            msb.append("|").append(xI.intValue()).append(",");
            msb.append(arr[0] / anzI).append("=").append(arr[1]).append("=").append(arr[2]);
          }
          gic.put(typKey, msb.toString());

        } // Anzahl vorhanden
      } // TreeMap vorhanden
    } // for alle Sonderkeys
  }

  /**
   * Liest die normalen Zeilen der GIC-Info ein und sammelt je Kennung
   * Summe, Minimum, Maximum und die Anzahl der Vorkommen.
   * Hat eine Zeile mehr Felder als Kennung und Werte, so bilden die zusaetzlichen
   * vorderen Felder zusammen die Kennung.
   */
  private static void holeNormalInformationen(GroupInfoCollector gic, HashMap numberArraysByKennung) {

    for (int i = 0; i < NORMALE.length; i++) {
      String typKey = NORMALE[i];
      Vector v = (Vector) gic.get(typKey);

      if (v != null) {
        TreeMap typHM = (TreeMap) numberArraysByKennung.get(typKey);

        if (typHM == null) {
          typHM = new TreeMap();
          numberArraysByKennung.put(typKey, typHM);
        }

        String kennung, valString;
        Zeile z;
        int[][] sammler;
        Iterator iterator = v.iterator();
        while (iterator.hasNext()) {
          valString = (String) iterator.next();
          // auf ein Zeilen-Objekt uebertragen
          z = new Zeile(valString, '|');

          kennung = z.getString(0, ""); // erstes Feld ist die Bezeichnung

          // A regular line has one identifier field plus ANZAHL_WERTE_INFO_LINE values, so size 7
          // gives diff 0. Example: size 9 gives diff 2, and fields 0 to 2 are joined with "|" to
          // form the identifier.
          int diff = z.size() - ANZAHL_WERTE_INFO_LINE - 1;
          if (diff > 0) { // die Kennung besteht aus mehreren Feldern
            StringBuilder msb = new StringBuilder();
            for (int nzi = 0; nzi <= diff; nzi++) {
              if (nzi != 0) {
                msb.append("|");
              }
              msb.append(z.getString(nzi, ""));
            }
            kennung = msb.toString();
          }

          // The "[S] " prefix is dropped so that lines with and without it are counted under the
          // same identifier.
          if (kennung.startsWith("[S] ")) {
            kennung = kennung.substring("[S] ".length(), kennung.length());
          }

          sammler = (int[][]) typHM.get(kennung);
          if (sammler == null) {
            sammler = new int[4][ANZAHL_WERTE_INFO_LINE];

            int y;
            for (y = 0; y < ANZAHL_WERTE_INFO_LINE; y++) {
              sammler[0][y] = 0;
              sammler[1][y] = Integer.MAX_VALUE;
              sammler[2][y] = Integer.MIN_VALUE;
              // Row 3 holds only one counter, in column 0; the other columns of that row stay 0.
              sammler[3][y] = 0; // Anzahl der Vorkommen in Spalte 0
            }
            typHM.put(kennung, sammler);
          }

          int value;
          // The counter is raised once per line, not per value, and later divides every sum of
          // this identifier to give the average.
          sammler[3][0]++;
          for (int j = 0; j < ANZAHL_WERTE_INFO_LINE; j++) {
            // Missing or non-numeric fields count as 0 and so can pull the minimum down to 0.
            value = z.getInt(j + 1 + diff, 0);
            sammler[0][j] += value; // zu Summe dazuaddieren

            // Aktuelles Minimum ersetzen?
            if (value < sammler[1][j]) {
              sammler[1][j] = value;
            }

            // Aktuelles MAXIMUM ersetzen?
            if (value > sammler[2][j]) {
              sammler[2][j] = value;
            }
          } // for items in line
        } // while Vektor
      } // typlist nicht null
    } // alle Typen
  }

  /**
   * Schreibt die gesammelten normalen Zeilen in gic.
   * Format: Kennung (Base64) | Durchschnitt=Min=Max | ...
   */
  private static void schreibeNormalInformationen(GroupInfoCollector gic, HashMap numberArraysByKennung) {

    for (int i = 0; i < NORMALE.length; i++) {
      TreeMap typHM = (TreeMap) numberArraysByKennung.get(NORMALE[i]);
      if (typHM != null) {
        double anzahl;
        Vector sammelVec = new Vector(typHM.size());
        gic.put(NORMALE[i], sammelVec);
        StringBuffer msb;
        int[][] sammler;
        String kennung;
        Iterator iter = typHM.keySet().iterator();
        while (iter.hasNext()) {
          kennung = (String) iter.next();
          sammler = (int[][]) typHM.get(kennung);
          // The average divides by the number of lines that contain this identifier, not by the
          // number of report lines in the interval.
          anzahl = sammler[3][0];
          // The identifier is Base64-encoded because it may itself contain the field separator
          // "|".
          msb = new StringBuffer(Base64Manager.encodeBase64(kennung));
          for (int y = 0; y < ANZAHL_WERTE_INFO_LINE; y++) {
            msb.append("|").append(Double.toString(sammler[0][y] / anzahl));
            msb.append("=").append(sammler[1][y]);
            msb.append("=").append(sammler[2][y]);
          }
          sammelVec.add(msb.toString());
        } // while
      } // typmap nicht null
    } // alle Typen eintragen
  }

  /**
   * Traegt die Zeilen einer Reportdatei, deren Zeitstempel im Intervall liegt, ohne Zeitstempel
   * in den uebergebenen Vektor-Sammler ein.
   *
   * @param filename         der zu untersuchende Filename
   * @param startMillis      Beginn des Intervalls in Millisekunden
   * @param endMillis        Ende des Intervalls in Millisekunden
   * @param zeilensammler    nimmt die gefundenen Zeilen auf
   * @param isEinzelTag      true, wenn das Intervall nur einen Tag umfasst
   */
  private static void readReportLines(String filename, long startMillis, long endMillis, Vector zeilensammler, boolean isEinzelTag) {

    long diff;
    long idiff = endMillis - startMillis;
    int vorher = zeilensammler.size();

    // letzte Zeile vor dem Intervallbeginn
    String line, lastBefore = null;

    File file = new File(filename);
    if (file.exists()) { // if vorhanden
      try {
        LineNumberReader lnr = new LineNumberReader(new FileReader(filename));
        line = lnr.readLine();
        while (line != null) {
          int ind = line.indexOf(";"); // Format: Millisekunden;Inhalt
          if (ind != -1) {
            try {
              // Timestamps before the interval are not collected, but the last of them is kept as
              // lastBefore, the state in force when the interval begins. Because the files are
              // read year by year into the same collector, a later file with its own lastBefore
              // drops the entries collected from earlier files.
              diff = Long.parseLong(line.substring(0, ind)) - startMillis;
              if (diff < 0) {
                lastBefore = line.substring(ind + 1, line.length());
              } else if (diff < idiff) {
                zeilensammler.add(line.substring(ind + 1, line.length()));
              }
            } catch (Exception e) {
              Log.error("Problem reading report file " + filename + " while interpreting line: " + line, e, GroupStatistics.class);
            }
          }
          line = lnr.readLine();
        }
        lnr.close();

        // Earlier files then hold only the state before the interval, which this file replaces
        if (lastBefore != null || (isEinzelTag && zeilensammler.size() > vorher)) {
          zeilensammler.subList(0, vorher).clear();
        }

        // lastBefore wird vorne eingefuegt: beim Mehrtagesintervall immer,
        // beim Einzeltag nur, wenn keine Zeile im Intervall gefunden wurde
        boolean useLasBefore = false;
        if (isEinzelTag) {
          // For a single day the previous line is used only as a fallback when the day itself has
          // no report line, so the day still gets a value.
          useLasBefore = zeilensammler.isEmpty();
        } else {
          useLasBefore = true;
        }

        if (useLasBefore && lastBefore != null) {
          // Inserting at position 0 puts the earlier state in front of the lines of this file; in
          // the aggregation the order only affects min and max ties, not sums.
          zeilensammler.insertElementAt(lastBefore, 0);
        }
      } catch (Exception e) {
        Log.error("Problem reading report file " + filename, e, GroupStatistics.class);
      }
    }
  }

}
