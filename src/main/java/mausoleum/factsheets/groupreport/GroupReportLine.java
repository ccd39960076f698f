/*
 * Collects a group report line's mice and cages as object lists and turns them into one
 * pipe-separated transport string. handleMouse files each mouse under male, female or unset by its
 * sex code and also in the total list. handleCage records cage IDs in a set, and mating-cage IDs
 * only when the installation uses matings. getTransportString writes each collection's size, then
 * '@' and a Base64-encoded link string. dispose empties every collection.
 */
package mausoleum.factsheets.groupreport;

import de.mellerel.netobjects.tools.Base64Manager;

import java.util.HashSet;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.factsheets.IDObjectMerker;
import mausoleum.mouse.Mouse;
import mausoleum.util.InstallationType;

public class GroupReportLine implements GroupMetaLine {
  
   //==========================================================================
  //================== Objektlisten ==========================================
  //==========================================================================
  
  public final Vector ivMale = new Vector(100);
  public final Vector ivFemale = new Vector(100);
  public final Vector ivUnset = new Vector(100);
  public final Vector ivTotal = new Vector(100);
 
  public final HashSet ivCages = new HashSet();
  /**
   * Null when the installation does not use matings; getTransportString then leaves off the last
   * field.
   */
  public final HashSet ivMatings = InstallationType.useMatings()?(new HashSet()):null; // mach nur wenn notwendig
  
  /**
   * suche nach der letzten Ansammlung von Glissandos '#§#'
   * @param prefix
   * @return die nun generierte h?nge Line
   */
  public String getTransportString(String prefix, String group, boolean encodeTitel) {
    String vorn = prefix != null ? prefix : "";
    if (encodeTitel) {
      int ind = prefix.lastIndexOf("#§#");
      // Only the part before the last '#§#' is Base64-encoded and the rest stays as is, e.g.
      // "A#§#B" becomes encode("A") + "#§#B".
      if (ind != -1) {
        String vorn1 = prefix.substring(0,ind);
        String vorn2 = prefix.substring(ind+"#§#".length(), prefix.length());
        vorn = Base64Manager.encodeBase64(vorn1) + "#§#" + vorn2;
      }
      else vorn = Base64Manager.encodeBase64(prefix);
    }
    
    StringBuilder msb = new StringBuilder(vorn);
    // Each field is count@Base64(link); three males give "|3@" followed by the encoded link for
    // those three mice.
    msb.append("|").append(ivMale.size());msb.append("@").append(Base64Manager.encodeBase64(IDObjectMerker.getLink(ivMale, "")));
    msb.append("|").append(ivFemale.size());msb.append("@").append(Base64Manager.encodeBase64(IDObjectMerker.getLink(ivFemale, "")));
    msb.append("|").append(ivUnset.size());msb.append("@").append(Base64Manager.encodeBase64(IDObjectMerker.getLink(ivUnset, "")));
    msb.append("|").append(ivTotal.size());msb.append("@").append(Base64Manager.encodeBase64(IDObjectMerker.getLink(ivTotal, "")));
    // Cage sets hold IDs rather than objects, so the link call also gets object type 2 and the
    // group.
    msb.append("|").append(ivCages.size());msb.append("@").append(Base64Manager.encodeBase64(IDObjectMerker.getLink(ivCages, "", 2, group)));
    if (ivMatings != null) {
      msb.append("|").append(ivMatings.size());msb.append("@").append(Base64Manager.encodeBase64(IDObjectMerker.getLink(ivMatings, "", 2, group)));
    }

    return msb.toString();
  }
  
  /**
   * bearbeite diese Maus
   * @param m
   */
  public void handleMouse(Mouse m) {
    // Code 1 counts as male and 2 as female; any other value goes to unset. A mouse handled twice
    // is listed twice.
    switch(m.getSex()) {
      case 1 : ivMale.add(m); break; // male
      case 2 : ivFemale.add(m); break; // female
      default: ivUnset.add(m); break;
    }
    ivTotal.add(m);
  }
  
  /**
   * bearbeite diese Cage 
   * @param cage
   * @param considerMating -> eventuell z?hle ich matings
   */
  public void handleCage(Cage cage, boolean considerMating) {
    // Sets keep each cage ID once, so handling the same cage again does not raise the cage or
    // mating count.
    ivCages.add(cage.get("IDO_ID"));
    if (ivMatings != null && considerMating) {
      if (cage.isMatingCage()) ivMatings.add(cage.get("IDO_ID"));
    } 
  }
  
  /**
   * mache Platz
   */
  public void dispose() {
    // Only the contents are removed; the final collections themselves stay in place.
    ivMale.clear();
    ivFemale.clear();
    ivUnset.clear();
    ivTotal.clear();
    
    ivCages.clear();
    if (ivMatings != null) ivMatings.clear();
  }
  
}// end of class GroupReportLine
