/*
 * Builds per-line result statistics on the server and turns them into a text transport that the
 * client parses back. For each requested line ID, the server constructor makes one LineEvalRepBin
 * per group holding a copy of the line, or one for the owning group if the line isn't shared.
 * LERIndexChecker then scans each collected group's index once and lets every interested bin count
 * the WURF, ABSETZ and EINZELTIER results found there. appendTransport writes one '|'-separated
 * row per report, which the String constructor reads back into SimpleLineEvaluationLine entries.
 * doCheck must run before appendTransport, or every count stays zero.
 */
package mausoleum.reports;

import de.mellerel.netobjects.datalayer.dfa.IntermediaerHelfer;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.ObjectStoreServer;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.helper.Zeile;
import mausoleum.helper.ZeileAbstr;
import mausoleum.line.Line;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.tierschutz.TierSchutzReportD2;
import mausoleum.objectstore.IndexChecker;
import mausoleum.result.MResult;

public class LineEvaluationReportDeutschland1{

  /**
   * Key under which the client-side constructor stores its parsed rows in ivBinsByGroup, in place
   * of a group name.
   */
  public static final String CLIENT_HOL_TAG = "#";
  /**
   * Written in place of a Base64 group name to mark the summed counts of every group except the
   * report's own; the client shows it with the OTHER_GROUPS label.
   */
  public static final String SUM_OTHER_TAG = "##++SO++##";
  /**
   * Marks the total row: for a service-group report it is the sum over all groups, otherwise a
   * copy of the own group's counts.
   */
  public static final String SUM_TAG = "##++SUM++##";  
  /**
   * Indices into the six-element count arrays. Positions 0 to 2 count animals, and each index
   * entry adds at most one to each of them; positions 3 to 5 count matching result reports.
   */
  public static final int POS_RES_WURF_TIERE = 0;
  public static final int POS_RES_ABSETZEN_TIERE = 1;
  public static final int POS_RES_EINZELTIER_TIERE = 2;
  public static final int POS_RES_WURF_REPORTS = 3;
  public static final int POS_RES_ABSETZEN_REPORTS = 4;
  public static final int POS_RES_EINZELTIER_REPORTS = 5;
  /**
   * Number of animal counters at the start of each count array, ahead of the report counters.
   */
  public static final int ANZ_PLAIN_RESULTS = 3;  
  public static final int ANZ_RESULTS = 6;
  
  /**
   * Group the report was requested for; it decides whether appendTransport lists every group or
   * only its own plus an other-groups sum.
   */
  public final String ivUrGroup;
  public final long ivUrLineID;
  
  /**
   * Sorted map, so appendTransport emits groups in name order. On the server it maps each group
   * name to a LineEvalRepBin; on the client it holds one Vector of SimpleLineEvaluationLine under
   * CLIENT_HOL_TAG.
   */
  public final TreeMap ivBinsByGroup;
  
  
  /**
   * Returns null when not running on the server. All reports are built first so their groups land
   * in one set and each group's index is scanned once for all line IDs. Rows are written only
   * after doCheck has filled the bins, one line per ID in the given order.
   */
  public static String getLineEvaluationReport(final String group,
                                               final long[] lineIDs){
    if (ProcessDefinition.isServer()){
      final HashSet groupsToCheck = new HashSet();
      final Vector reports = new Vector(lineIDs.length);
      for (int i = 0; i < lineIDs.length; i++){
        reports.add(new LineEvaluationReportDeutschland1(group,lineIDs[i],groupsToCheck));
      }
      new LERIndexChecker().doCheck(groupsToCheck,reports);
      final StringBuilder msb = new StringBuilder();
      for (Iterator iterator = reports.iterator(); iterator.hasNext();){
        final LineEvaluationReportDeutschland1 lr = (LineEvaluationReportDeutschland1)iterator.next();
        lr.appendTransport(msb);
      }
      return msb.toString();
    }
    return null;
  }
  
  
  /**
   * Client side: parses one row in appendTransport's format. Field 0 is the line ID (0 if missing)
   * and field 1 the Base64 group ("?" if missing); each later field is a "group;counts" entry, and
   * entries without a ';' or usable counts are dropped.
   */
  public LineEvaluationReportDeutschland1(final String transport){
    ivBinsByGroup = new TreeMap();
    final Zeile z = new Zeile(transport, '|');
    ivUrLineID = z.getLong(0, 0);
    ivUrGroup = z.getStringB64(1, "?");
    final Vector zeilen = new Vector();
    for (int i = 2; i < z.size(); i++){
      final SimpleLineEvaluationLine slul = new SimpleLineEvaluationLine(z.getStringNONEmpty(i, null));
      if (slul.ivGroup != null && slul.ivCounts != null){
        zeilen.add(slul);
      }
    }
    ivBinsByGroup.put(CLIENT_HOL_TAG, zeilen);
  }
  
  /**
   * Server side: looks up the line (object type 7) even if it is dead. An unshared line outside
   * the "service" group gets one bin for itself. Otherwise the service-group copy is used (or the
   * line itself if it is the service line), and each group copy gets a bin keyed by that group and
   * holding its own line ID. If the line isn't found, no bins are made.
   */
  private LineEvaluationReportDeutschland1(final String group,
                                           final long lineID,
                                           final HashSet groupsToCheck){
    ivBinsByGroup = new TreeMap();
    ivUrGroup = group;
    ivUrLineID = lineID;
    final Line urLine = (Line)ObjectStore.getObjectDeadOrAlive(7, lineID, group, null, false);
    if (urLine != null){
      if (!urLine.isSharedWithOtherGroups() && !urLine.getGroup().equals("service")){
        ivBinsByGroup.put(ivUrGroup, new LineEvalRepBin(ivUrGroup, 7, ivUrLineID));
      }
      else{
        final Line serviceLine = urLine.isSharedWithOtherGroups()?(Line)urLine.getServiceGroupObject(null):urLine;
        if (serviceLine != null){
          final HashMap hm = serviceLine.getSubObjectsByGroupOnServer(null);
          if (hm != null && !hm.isEmpty()){
            for (Iterator iter = hm.keySet().iterator(); iter.hasNext();){
              final String sgroup = (String)iter.next();
              final Line line = (Line)hm.get(sgroup);
              ivBinsByGroup.put(sgroup, new LineEvalRepBin(sgroup, 7, line.getID()));
            }
          }
        }
      }
    }
    // Registers every group this report needs, so the caller can scan each group's index only
    // once.
    groupsToCheck.addAll(ivBinsByGroup.keySet());
  }
  
  
  /**
   * Adds this report's bin for the group, if it has one, so the checker can feed that group's
   * index entries to it.
   */
  public void addInterestedBin(final String group, final Vector target){
    final LineEvalRepBin lrp = (LineEvalRepBin)ivBinsByGroup.get(group);
    if (lrp != null){
      target.add(lrp);
    }
  }
  
  
  /**
   * Writes "lineID|b64(group)", then the group entries, then a SUM_TAG entry and a newline.
   * Example: own group g1 with bins g1 {1,0,...}, g2 {2,0,...} and g3 {4,0,...} gives a g1 entry,
   * a SUM_OTHER_TAG entry {6,0,...} and a SUM_TAG entry {1,0,...}.
   */
  public void appendTransport(final StringBuilder msb){
    msb.append(ivUrLineID).append("|").append(Base64Manager.encodeBase64(ivUrGroup));
    final int[] sum = new int[ANZ_RESULTS];
    // For the service group every bin is listed and the total adds them all; no SUM_OTHER_TAG
    // entry is written.
    if ("service".equals(ivUrGroup)){
      for (Iterator iterator = ivBinsByGroup.keySet().iterator(); iterator.hasNext();){
        final String group = (String)iterator.next();
        final LineEvalRepBin lrb = (LineEvalRepBin)ivBinsByGroup.get(group);
        msb.append("|").append(Base64Manager.encodeBase64(group)).append(";").append(IDObjectXMLHandler.getTransport(lrb.ivCount, true, true));
        for (int i = 0; i < lrb.ivCount.length; i++){
          sum[i] += lrb.ivCount[i];
        }
      }
    }
    else{
      final int[] sumOther = new int[ANZ_RESULTS];
      for (Iterator iterator = ivBinsByGroup.keySet().iterator(); iterator.hasNext();){
        final String group = (String)iterator.next();
        final LineEvalRepBin lrb = (LineEvalRepBin)ivBinsByGroup.get(group);
        // The match is case-insensitive, while the bin keys are the exact group names taken from
        // the line copies.
        if (group.equalsIgnoreCase(ivUrGroup)){
          msb.append("|").append(Base64Manager.encodeBase64(group)).append(";").append(IDObjectXMLHandler.getTransport(lrb.ivCount, true, true));
          for (int i = 0; i < lrb.ivCount.length; i++){
            // The counts are copied rather than added, so the total shows only the own group's
            // counts.
            sum[i] = lrb.ivCount[i];
          }
        }
        else{
          for (int i = 0; i < lrb.ivCount.length; i++){
            sumOther[i] += lrb.ivCount[i];
          }
        }
      }
      msb.append("|").append(SUM_OTHER_TAG).append(";").append(IDObjectXMLHandler.getTransport(sumOther, true, true));
    }
    msb.append("|").append(SUM_TAG).append(";").append(IDObjectXMLHandler.getTransport(sum, true, true));
    msb.append("\n");
  }
  
  
  /**
   * Counters for one group's copy of a line, filled by check as that group's index entries are
   * scanned. Equality and hashing go by group, object type and ID through the identifier string.
   */
  public static class LineEvalRepBin{
    private static final String[][] EXP_CHECK_STRINGS = new String[ANZ_RESULTS][4];
    static {
      makeCheckStrings(-43L,POS_RES_WURF_TIERE);
      makeCheckStrings(-44L,POS_RES_ABSETZEN_TIERE);
      makeCheckStrings(-45L,POS_RES_EINZELTIER_TIERE);
    }
    public final String ivGroup;
    public final int ivObjectType;
    public final long ivID;
    public final String ivIdentifierString;
    private final String ivLineString;
    public int[] ivZArr;
    /**
     * Buffer passed to and returned by Zeile.getTrenner; it holds the separator positions of the
     * current result string for the following Zeile.getString call.
     */
    public int[] ivZArr2;
    
    /**
     * Six counters indexed by the POS_RES_* constants, all starting at zero.
     */
    public int[] ivCount = new int[ANZ_RESULTS];
    
    
    private static void makeCheckStrings(final long id, final int ePos){
      EXP_CHECK_STRINGS[ePos][0] = new StringBuffer(String.valueOf(id)).toString();
      EXP_CHECK_STRINGS[ePos][1] = new StringBuffer(String.valueOf(id)).append("|").toString();
      EXP_CHECK_STRINGS[ePos][2] = new StringBuffer("|").append(id).append("|").toString();
      EXP_CHECK_STRINGS[ePos][3] = new StringBuffer("|").append(id).toString();
    }
    
    
    
    public LineEvalRepBin(final String group, final int objectType, final long objectID){
      ivGroup = group;
      ivObjectType = objectType;
      ivID = objectID;
      // Decimal form of the line ID, compared with the index's line column and with the first
      // field of -43 results.
      ivLineString = new StringBuffer(String.valueOf(objectID)).toString();
      ivIdentifierString = IDObject.getIdentifierString(group, objectType, objectID);
    }
    
    public boolean equals(final Object obj){
      if (obj instanceof LineEvalRepBin){
        final LineEvalRepBin lrp = (LineEvalRepBin)obj;
        return ivIdentifierString.equals(lrp.ivIdentifierString);
      }
      return false;
    }
    public int hashCode(){
      return ivIdentifierString.hashCode();
    }
    
    /**
     * Counts one index entry (mouse id, its line column, its results column) into this bin.
     * Entries with a blank results column are ignored.
     */
    public void check(final Long id, final String lineIndex, final String resultIndex){
      if (resultIndex == null || resultIndex.trim().length() == 0){
        return;
      }
      
      boolean embryoTransferDa = TierSchutzReportD2.checkResultForSpec(resultIndex,
                                                                       TierSchutzReportD2.EMBRYO_TRANSFER_ARR);
      final boolean wurfDa = TierSchutzReportD2.checkResultForSpec(resultIndex, 
                                                                   TierSchutzReportD2.WURF_ARR);
      boolean wurfAlreadyDone = false;                                                                     
      
      if (embryoTransferDa && wurfDa){
        final Mouse mouse = (Mouse)ObjectStoreServer.getObjectDeadOrAlive(1,
                                                                          id,
                                                                          ivGroup,
                                                                          null,
                                                                          false,
                                                                          false);
        if (mouse != null){
          final Vector v = (Vector)mouse.get("MOS_MRESULTS");
          if (v != null){
            int count = 0;
            for (Iterator iter = v.iterator(); iter.hasNext();){
              final MResult mresult = (MResult)iter.next();
              long expID = mresult.getExperimentID();
              if (-43L == expID){
                String resRep = (String)mresult.ivResult;
                ivZArr2 = Zeile.getTrenner(resRep, '|', (char) 0, ivZArr2);
                if (ivLineString.equals(Zeile.getString(resRep,
                                                        0,
                                                        "",
                                                        ivZArr2,
                                                        (char) 0))){
                  count++;
                }
              }
            }
            if (count > 0){
              ivCount[POS_RES_WURF_TIERE]++;
              ivCount[POS_RES_WURF_REPORTS]+=count;
            }
          }
        }
        // This is set even when the mouse or its results aren't found, so the WURF spec is then
        // not counted again from the index below.
        wurfAlreadyDone = true;
      }
      else{
        wurfAlreadyDone = false;
      }
      
      
      // The remaining counts apply only to entries whose line column is this bin's line.
      if (ivLineString.equals(lineIndex)){
        final boolean einzeltierDa = TierSchutzReportD2.checkResultForSpec(resultIndex, 
                                                                           TierSchutzReportD2.EINZELTIER_ARR);
        final boolean absetzDa = TierSchutzReportD2.checkResultForSpec(resultIndex, 
                                                                       TierSchutzReportD2.ABSETZ_ARR);

        if (einzeltierDa){
          ivCount[POS_RES_EINZELTIER_TIERE]++;
        }
        if (absetzDa){
          ivCount[POS_RES_ABSETZEN_TIERE]++;
        }
        if (wurfDa && !wurfAlreadyDone){
          ivCount[POS_RES_WURF_TIERE]++;
        }
        
        // Report counts come from the results column tokens: each token equal to a spec's first
        // element adds one report, and the else-if chain lets a token count for at most one spec.
        // Example: a column holding the EINZELTIER token twice adds 1 animal and 2 reports.
        if (einzeltierDa || wurfDa || absetzDa){
          final Zeile z = new Zeile(resultIndex, '|');
          for (int i = 0; i < z.size(); i++){
            final String s = z.getString(i, "");
            if (TierSchutzReportD2.EINZELTIER_ARR[0].equals(s)){
              ivCount[POS_RES_EINZELTIER_REPORTS]++;
            }
            else if (!wurfAlreadyDone && TierSchutzReportD2.WURF_ARR[0].equals(s)){
              ivCount[POS_RES_WURF_REPORTS]++;
            }
            else if (TierSchutzReportD2.ABSETZ_ARR[0].equals(s)){
              ivCount[POS_RES_ABSETZEN_REPORTS]++;
            }
          }
          return;
        }
      }
    }
  }
  
  
  /**
   * Feeds each group's index entries to the bins that watch that group.
   */
  public static class LERIndexChecker implements IndexChecker{

    /**
     * Bins of the group being scanned; checkIndex reads this list, so it must be filled before the
     * indices are handed over.
     */
    private transient Vector ivInteresteds = new Vector();
    
    /**
     * For each group, refills ivInteresteds with every report's bin for that group, then passes
     * this checker and the group to IntermediaerHelfer.giveIndicesToChecker. Afterwards the list
     * is cleared and set to null, so each instance serves a single doCheck call.
     */
    public void doCheck(HashSet groupsToCheck, Vector reports){
      for (Iterator iterator = groupsToCheck.iterator(); iterator.hasNext();){
        final String lgroup = (String)iterator.next();
        ivInteresteds.clear();
        for (Iterator iterator2 = reports.iterator(); iterator2.hasNext();){
          ((LineEvaluationReportDeutschland1)iterator2.next()).addInterestedBin(lgroup, ivInteresteds);
        }
        IntermediaerHelfer.giveIndicesToChecker(this, lgroup);
      }
      ivInteresteds.clear();
      ivInteresteds= null;
    }
    
    /**
     * Splits an index row at IntermediaerHelfer's separator and takes the line and results
     * columns. These go with the mouse id to every current bin; rows that are empty or lack either
     * column are skipped.
     */
    public void checkIndex(final Long id, final String index){
      String lineIndex;
      String resultsIndex;
      if (index == null || index.length() == 0){
        return;
      }
      lineIndex = ZeileAbstr.getStringNONEmpty(index, 
                                               IntermediaerHelfer.getIndexSeparator(),
                                               IntermediaerHelfer.getLineCol(),
                                               null);
      resultsIndex = ZeileAbstr.getStringNONEmpty(index,
                                                  IntermediaerHelfer.getIndexSeparator(),
                                                  IntermediaerHelfer.getResultsCol(),
                                                  null);

                                                          
      if (lineIndex == null || resultsIndex == null){
        return;
      }
      
      for (Iterator iterator2 = ivInteresteds.iterator(); iterator2.hasNext();){
        final LineEvalRepBin lrp = (LineEvalRepBin)iterator2.next();
        lrp.check(id,lineIndex,resultsIndex);
      }      
    }
    
  }

  
  /**
   * Holder for a Vector of reports, created empty.
   */
  public static class LineEvaluationReportSammlerD1{

    public final Vector ivReports;
    
    public LineEvaluationReportSammlerD1(){
      ivReports = new Vector();
    }
    
  }
  
  
  
  /**
   * One client-side row: a display name and its six counts, plus display flags for the total row.
   */
  public static class SimpleLineEvaluationLine{
    public final String ivGroup;
    public final int[] ivCounts;
    public boolean ivBold = false;
    public boolean ivIsSum = false;
    public Color ivBackGround = null;
    
    /**
     * Splits at the first ';'. The two tags become localized labels, and the SUM_TAG row is marked
     * bold and as a sum; any other name is Base64-decoded. The rest is decoded into an int array
     * by IDObjectXMLHandler. A null string, or one without ';', leaves both fields null.
     */
    public SimpleLineEvaluationLine(final String s){
      String group = null;
      int[] anz = null;
      if (s != null){
        int ind = s.indexOf(";");
        if (ind != -1){
          group = s.substring(0, ind);
          if (SUM_OTHER_TAG.equals(group)){
            group = Babel.get("OTHER_GROUPS");
          }
          else if (SUM_TAG.equals(group)){
            group = Babel.get("SUM");
            ivBold = true;
            ivIsSum = true;
          }
          else{
            group = Base64Manager.getDecodedString(group);
          }
          anz = (int[]) IDObjectXMLHandler.getObject(s.substring(ind + 1, s.length()), null, true);
        }
      }
      ivGroup = group;
      ivCounts = anz;
    }
  }
  
  
}
