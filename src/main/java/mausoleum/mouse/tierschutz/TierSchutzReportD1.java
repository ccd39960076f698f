/*
 * Builds, on the server, an animal-welfare report that sorts dead mice into named bins by licence,
 * end mode, line and stress level, and hands the result to clients by ticket. handleRequest either
 * starts a run or fetches by ticket. A start prepares the one shared instance through setValues
 * and runs it on a low-priority thread, where checkIndex, the IndexChecker callback, files each
 * mouse ID into a HashSet in ivBins keyed by bin name. Clients poll with the ticket and get bin
 * counts while the run is going, then the serialized bins once run has stored them in RESULTS;
 * only one run can be active at a time.
 */
package mausoleum.mouse.tierschutz;

import de.mellerel.netobjects.datalayer.dfa.IntermediaerHelfer;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStoreServer;
import de.mellerel.netobjects.util.MilliSpender;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.Zeile;
import mausoleum.license.License;
import mausoleum.line.Line;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.objectstore.IndexChecker;
import mausoleum.search.profisearch.searcher.MausoSearcherObject;

/**
 * TIERSCHUTZ
 * serverseitige Klasse, die einen Tierbestandsbercht abbildet
 */
public class TierSchutzReportD1 implements Runnable, IndexChecker {

  /**
   * Bin for mice in the period that fit no other bin, including those whose object could not be
   * loaded.
   */
  public static final String BIN_UNVERSORGT = "UNV";
  /**
   * Letters appended to a bin name; the index chosen by get13HauptSchublade or getNebenSchublade
   * picks one, so "TSRD1_3" with index 2 gives "TSRD1_3C".
   */
  public static final String HAUPT_SCHUBLADEN = "ABCDE";
  /**
   * Digits appended after the letter, in bin 3 only, giving names like "TSRD1_3C2".
   */
  public static final String NEBEN_SCHUBLADEN = "123";
  public static final String PREFIX = "TSRD1_";
  /**
   * String concatenation makes these "TSRD1_1" to "TSRD1_4".
   */
  public static final String BIN_1 = PREFIX + 1;
  public static final String BIN_2 = PREFIX + 2;
  public static final String BIN_3 = PREFIX + 3;
  public static final String BIN_4 = PREFIX + 4;
  /**
   * A bin name plus this suffix names a companion set of "mouseID,licenceID" strings; getResult
   * skips such keys when counting.
   */
  public static final String LICID_SUFF = "_LICIDS";
  /**
   * Prefix that marks a poll answer as an interim count string; the client tests it with
   * startsWith.
   */
  public static final String INTERMEDIATE = "INTERMEDIATE";

  /**
   * Lock held whenever ivBins gets a new key and while getResult walks its keys, so a poll does
   * not iterate the map while a bin is being added.
   */
  private final static String MUTEX = new StringBuffer("MUTEX").append(MilliSpender.getMillis()).
                                                        toString();
  /**
   * Finished reports keyed by ticket; each entry is removed the first time it is fetched.
   */
  private final static HashMap RESULTS = new HashMap();
  /**
   * The one report object, created on first start and reused for every later run; ivInUse tells
   * whether a run is active.
   */
  private static TierSchutzReportD1 cvInstance = null;

  public String ivGroup;
  public int ivStartDate;
  public int ivEndDate;
  /**
   * Column-separator buffer that Zeile.getTrenner fills for each index row and hands back for
   * reuse.
   */
  public int[] ivZArr;
  private String ivTicket;
  /**
   * Bin name to HashSet of mouse IDs, or, for names ending in LICID_SUFF, of "mouseID,licenceID"
   * strings; keys survive clear, only their sets are emptied.
   */
  private HashMap ivBins = new HashMap();

  /**
   * Licences go here or into the HA vector depending on isHaltungsLicense; each entry holds four
   * match patterns for one licence key: the key alone, "key|", "|key" and "|key|".
   */
  private Vector ivTVLicenseKeys = new Vector();
  private Vector ivHALicenseKeys = new Vector();
  /**
   * Passed to every line lookup in getLine and emptied by clear before each run.
   */
  private Hashtable ivObjectBag = new Hashtable();
  /**
   * Set in setValues and reset at the end of run; while it is true, further start requests get
   * null.
   */
  private boolean ivInUse = false;

  //Hashsets mit LicenseIDs
  private HashSet ivLicIDSammlerTV = new HashSet();
  private HashSet ivLicIDSammlerHA = new HashSet();

  /**
   * Returns true when there is an answer: a new ticket when the request carries none, otherwise
   * the interim or final result for the given ticket. modes[2] and modes[3] are passed on as the
   * period's start and end dates.
   */
  public static boolean handleRequest(ObjectRequest or, int[] modes) {
    String ticket = (String)or.ivExtraObject;
    if (ticket == null) {
      or.ivObject = startTierSchutzReportD1(modes[2], modes[3], or.ivGroup);
    } else {
      or.ivObject = getResult(ticket);
    }

    if (or.ivObject != null) {
      return true;
    } else { // Fehler bei der Ausf?rung
      return false;
    }
  }

  /**
   * Start the report, if not already running
   */
  private static synchronized String startTierSchutzReportD1(int start, int end, String group) {
    // The method is synchronized so start requests are checked one after the other; off the
    // server, or while a run is active, null is returned and handleRequest reports false.
    if (ProcessDefinition.isServer()) {
      if (cvInstance == null) {
        cvInstance = new TierSchutzReportD1();
      }
      if (!cvInstance.ivInUse) {
        cvInstance.setValues(start, end, group);
        Thread thread = new Thread(cvInstance);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
        return cvInstance.ivTicket;
      }
    }
    return null;
  }

  /**
   * Generate intermediate result or result
   */
  private static String getResult(String ticket) {
    // A finished report is handed out once and then dropped, so a later poll with the same ticket
    // gets interim counts or null.
    String res = (String)RESULTS.get(ticket);
    if (res != null) {
      RESULTS.remove(ticket);
      return res;
    }
    // No finished result: answer with the size of each main bin of the current instance, e.g.
    // "INTERMEDIATE|TSRD1_1A,3|UNV,5".
    if (cvInstance != null) {
      //intermediate
      StringBuilder msb = new StringBuilder(INTERMEDIATE);
      synchronized (MUTEX) {
        Iterator iterator = cvInstance.ivBins.keySet().iterator();
        while (iterator.hasNext()) {
          String bin = (String)iterator.next();
          if (!bin.endsWith(LICID_SUFF)) {
            msb.append("|").append(bin);
            msb.append(",");
            HashSet hs = (HashSet)cvInstance.ivBins.get(bin);
            msb.append(hs.size());
          }
        }
      }
      return msb.toString();
    }
    return null;
  }

  /**
   * Prepares the shared instance for one run: marks it busy, makes a new ticket from the current
   * milliseconds, empties the previous run's state, and loads the group's objects of type 16 as
   * licences into the pattern vectors that countLic reads.
   */
  private void setValues(int start, int end, String group) {
    ivStartDate = start;
    ivEndDate = end;
    ivGroup = group;
    ivInUse = true;
    ivTicket = new StringBuffer("TSRD1").append(MilliSpender.getMillis()).toString();
    clear();

    Iterator iterator = ObjectStoreServer.getActualObjects(16, group).iterator();
    while (iterator.hasNext()) {
      License license = (License)iterator.next();
      Vector target = license.isHaltungsLicense()?ivHALicenseKeys:ivTVLicenseKeys;
      String key = license.getLongID().toString();
      target.add(new String[] {
                   key, new StringBuffer(key).append("|").toString(),
                   new StringBuffer("|").append(key).toString(),
                   new StringBuffer("|").append(key).append("|").toString()
                 });
    }
  }  //end of method setValues

  /**
   * Runs on the report thread. The bins are serialized into RESULTS before clear, because clear
   * empties the very sets the transport is built from; ivInUse is reset last.
   */
  public void run() {
    IntermediaerHelfer.giveIndicesToChecker(this, ivGroup);
    RESULTS.put(ivTicket, IDObjectXMLHandler.getTransport(ivBins, true, true));
    clear();
    ivInUse = false;
  }

  private void clear() {
    ivHALicenseKeys.clear();
    ivTVLicenseKeys.clear();
    Iterator iterator = ivBins.values().iterator();
    while (iterator.hasNext()) {
      HashSet bin = (HashSet)iterator.next();
      bin.clear();
    }
    ivObjectBag.clear();
  }

  /**
   * Handles one index row: reads the death date from the end column (-1 when absent) and files the
   * mouse only if the date lies in the period, both ends included. No licence leads to bin 1,
   * exactly one holding licence and no other to bin 2, exactly one other licence to bin 3 or 4,
   * several other licences to "TSRD1_4A"; everything else, such as two holding licences and no
   * other, ends in UNV.
   */
  public void checkIndex(Long id, String index) {
    ivZArr = Zeile.getTrenner(index, IntermediaerHelfer.getIndexSeparator(), '\0', ivZArr);
    int todesDatum = Zeile.getInt(index, ivZArr, '\0', IntermediaerHelfer.getEndCol(), -1);
    if (todesDatum >= ivStartDate && todesDatum <= ivEndDate) {
      boolean versorgt = false;
      Mouse mouse = (Mouse)ObjectStoreServer.
                           getObjectDeadOrAlive(1, id, ivGroup, null,
                                                false, false);
      if (mouse != null) {
        // The collectors are reused per mouse, so they must be emptied before countLic fills them
        // for this one.
        ivLicIDSammlerTV.clear();
        ivLicIDSammlerHA.clear();
        String licenses = Zeile.getStringNonEmpty(index, IntermediaerHelfer.getLicenseCol(), null, ivZArr,
                                                  '\0');
        if (licenses != null && licenses.trim().length() != 0) {
          //countLic===gibt es eine Lizenz bzw. mehrere Lizenzen! außerdem die Lizenzids
          int tv = countLic(licenses, ivTVLicenseKeys, ivLicIDSammlerTV);
          int ha = countLic(licenses, ivHALicenseKeys, ivLicIDSammlerHA);
          if (ha == 1 && tv == 0) {
            versorgt = distributeBin2(mouse, ivLicIDSammlerHA); //ivLicIDSammlerHA, weil die nur gefüllt wurde
          } else if (tv == 1) {
            versorgt = distributeBin34b(mouse, ivLicIDSammlerTV);
          } else if (tv > 1) { //mitlerweile schreiben wir die LicIDs nicht mit!
            versorgt =
              addToBin(new StringBuffer(BIN_4).append(HAUPT_SCHUBLADEN.charAt(0)).toString(), id, null);
          }
        } else {
          versorgt = distributeBin1(mouse);
        }
      }
      // Any mouse the distribute methods reject, or whose object is null, is counted as
      // unprovided.
      if (!versorgt) {
        addToBin(BIN_UNVERSORGT, id, null);
      }
    }
  }

  /**
   * Counts the licence keys from possLic that occur in the joined lic string, recording each
   * matched key as a Long. The patterns find a key as the whole string or as the first, last or a
   * middle entry: for "12|34|56" key 34 matches "|34|", while key 3 matches none.
   */
  private int countLic(String lic, Vector possLic, HashSet licIDSammler) {
    int sum = 0;
    Iterator iterator = possLic.iterator();
    while (iterator.hasNext()) {
      String[] larr = (String[])iterator.next();
      if (lic.equals(larr[0]) || lic.startsWith(larr[1]) || lic.endsWith(larr[2]) || lic.contains(larr[3])) {
        licIDSammler.add(new Long(larr[0]));
        sum++;
      }
    }
    return sum;
  }

  /**
   * Maps a mouse to a letter index: 0 (A) for a breeder line, 1 (B) for pure wild type, 2 (C) for
   * stress 0 from StressRule, 3 (D) for other stress, and 4 (E) when the line is missing or the
   * mouse has no genotype array and is not pure wild type.
   */
  private int get13HauptSchublade(Mouse mouse) {
    int result = 4;
    Line line = getLine(mouse);
    if (line != null) {
      if (line.isBreeder()) {
        result = 0;
      } else {
        LocusAndAlleles[] lalArr =
          (LocusAndAlleles[])mouse.get("MOS_LOCUSGENOTYPES");

        boolean pureWT = MausoSearcherObject.SearcherGenotype.isPureWildType(
                           mouse, (LocusAndAlleles[])mouse.get("MOS_LOCUSGENOTYPES"), line,
                           (LocusAndAlleles[])line.get("LIN_LOCIALLELES"));
        if (pureWT) {
          result = 1;
        } else if (lalArr != null) {
          int stress = StressRule.getStress(
                         line, mouse.getSex(), StressRule.getAge(mouse), lalArr);
          if (stress == 0) {
            result = 2;
          } else {
            result = 3;
          }
        }
      }
    }
    return result;
  }  //end of method get13HauptSchublade

  /**
   * Bin 1 takes only unlicensed mice with end mode 5, split by get13HauptSchublade, so a breeder
   * line gives "TSRD1_1A"; other modes return false and the caller files the mouse as UNV.
   */
  private boolean distributeBin1(Mouse mouse) {
    int deathMode = mouse.getInt("MOS_ENDMODE", 0);
    if (deathMode == 5) {
      return addToBin(
               new StringBuffer(BIN_1).append(HAUPT_SCHUBLADEN.charAt(
                                                get13HauptSchublade(mouse))).toString(),
               mouse.getLongID(), null);
    } else {
      return false;
    }
  }

  /**
   * Groups stored stress levels: 0, 10 and 20 give 0; 30 gives 1; 40 gives 2; any other value
   * gives 3.
   */
  private int getNebenSchublade(int stress) {
    switch (stress) {
    case 0:
    case 10:
    case 20: {
      return 0;
    }
    case 30: {
      return 1;
    }
    case 40: {
      return 2;
    }
    default: {
      return 3;
    }
    }
  }

  /**
   * Accepts end modes 5 and 8. The stress group picks the letter straight from HAUPT_SCHUBLADEN,
   * so stress 30 gives "TSRD1_2B"; without a line the letter is D, the same as the highest stress
   * group.
   */
  private boolean distributeBin2(Mouse mouse, HashSet licidSammler) {
    int deathMode = mouse.getInt("MOS_ENDMODE", 0);
    if (deathMode == 5
          || deathMode == 8) {
      Line line = getLine(mouse);
      if (line != null) {
        return addToBin(new StringBuffer(BIN_2).append(HAUPT_SCHUBLADEN.
                                                         charAt(getNebenSchublade(mouse.
                                                                                  getMaxStoredStressLevel()))).
                          toString(), mouse.getLongID(), licidSammler);
      } else {
        return addToBin(new StringBuffer(BIN_2).append(HAUPT_SCHUBLADEN.charAt(3)).toString(),
                        mouse.getLongID(), licidSammler);
      }
    } else {
      return false;
    }
  }

  /**
   * End mode 4 goes to "TSRD1_4B". Modes 5 and 8 go to bin 3 with the letter from
   * get13HauptSchublade plus a digit unless that letter is E or the stress group is 3: letter C
   * with stress 40 gives "TSRD1_3C3", with stress 50 just "TSRD1_3C".
   */
  private boolean distributeBin34b(Mouse mouse, HashSet licidSammler) {
    int deathMode = mouse.getInt("MOS_ENDMODE", 0);
    if (deathMode == 4) {
      return addToBin(new StringBuffer(BIN_4).append(HAUPT_SCHUBLADEN.charAt(1)).toString(),
                      mouse.getLongID(), licidSammler);
    } else if (deathMode == 5
                 || deathMode == 8) {
      int hauptschublade = get13HauptSchublade(mouse);
      int nebenSchublade = getNebenSchublade(mouse.getMaxStoredStressLevel());
      String bin = new StringBuffer(BIN_3).append(HAUPT_SCHUBLADEN.charAt(hauptschublade)).toString();
      if (hauptschublade < 4 && nebenSchublade < NEBEN_SCHUBLADEN.length()) {
        bin += NEBEN_SCHUBLADEN.charAt(nebenSchublade);
      }
      return addToBin(bin, mouse.getLongID(), licidSammler);
    } else {
      return false;
    }
  }

  /**
   * Loads the mouse's line from MOS_LINEID (0 when absent) as an object of type 7; callers treat
   * null as having no line.
   */
  private Line getLine(Mouse mouse) {
    return (Line)ObjectStoreServer.
                    getObjectDeadOrAlive(7,
                                         mouse.getLong("MOS_LINEID", 0L), ivGroup, ivObjectBag, false,
                                         false);
  }

  /**
   * Adds the mouse ID to the named bin, creating the set on first use. When exactly one licence ID
   * was collected it also records "mouseID,licenceID" in the companion bin, e.g. "4711,12" under
   * "TSRD1_2B_LICIDS". Returns true in every case, which marks the mouse as filed.
   */
  private boolean addToBin(String key, Long id, HashSet licIDSammler) {
    HashSet hs = (HashSet)ivBins.get(key);
    if (hs == null) {
      synchronized (MUTEX) {
        hs = new HashSet();
        ivBins.put(key, hs);
      }
    }
    hs.add(id);

    if (licIDSammler != null && licIDSammler.size() == 1) {
      String key2 = getLicenseIDSTring(key);
      HashSet hs2 = (HashSet)ivBins.get(key2);
      if (hs2 == null) {
        synchronized (MUTEX) {
          hs2 = new HashSet();
          ivBins.put(key2, hs2);
        }
      }
      Iterator iterator = licIDSammler.iterator(); //die Sammler sind eigl. nicht leer!
      while (iterator.hasNext()) {
        Long licid = (Long)iterator.next();
        hs2.add(new StringBuffer().append(id).append(",").append(licid).toString());

      }
    }

    return true;
  }

  /**
   * Companion key for a bin: "TSRD1_3C2" gives "TSRD1_3C2_LICIDS".
   */
  public static String getLicenseIDSTring(String binKey) {

    return new StringBuffer(String.valueOf(binKey)).append(LICID_SUFF).toString();
  }

  /**
   * Reverses the companion entries of one bin in a report map into licence ID to the set of its
   * mouse IDs, so "4711,12" and "4712,12" give 12 -> {4711, 4712}. Returns null when the bin has
   * no companion set or it is empty; entries without a comma or with non-numeric parts are
   * skipped.
   */
  public static HashMap interpretLicIDString(String binKey, HashMap repHM) {

    HashSet hs = (HashSet)repHM.get(getLicenseIDSTring(binKey));
    if (hs != null && !hs.isEmpty()) {
      HashMap hm = new HashMap();
      Iterator iterator = hs.iterator();
      while (iterator.hasNext()) {
        String s = (String)iterator.next();
        int ind = s.indexOf(",");
        if (ind != -1) {
          try {
            Long mouseID = new Long(s.substring(0, ind));
            Long licID = new Long(s.substring(ind + 1, s.length()));

            HashSet ths = (HashSet)hm.get(licID);
            if (ths == null) {
              ths = new HashSet();
              hm.put(licID, ths);
            }
            ths.add(mouseID);
          } catch (Exception e) {

          }
        }
      }

      return hm;
    } else {
      return null;
    }
  }

}  //end of class TierSchutzReportD1
