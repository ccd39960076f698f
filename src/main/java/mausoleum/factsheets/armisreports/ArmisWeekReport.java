package mausoleum.factsheets.armisreports;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.DatumFormat;

public class ArmisWeekReport implements Serializable  {
  
  
  private static final long     serialVersionUID = 1231323123L;
  
  //======================================
  
  /**
   * der Report
   */
  public final Vector           ivLines;
  
  /**
   * der Sonntag
   */
  public final int              ivSonntag;
  
  //======================================
  
  /**
   * neuer Report, der nun befuellt werden kann
   * @param anzLines
   * @param sonntag
   */
  public ArmisWeekReport(int anzLines, int sonntag) {
    // anzLines is only the initial capacity; add() may grow the vector past it.
    ivLines = new Vector(anzLines);
    ivSonntag = sonntag;
  }
  
  /**
   * eine Info-Line hinzufuegen
   * @param infoLine
   */
  public void add(ArmisInfoLine infoLine) {
    ivLines.add(infoLine);
  }
  
  
  public String toString() {
    StringBuilder msb = new StringBuilder();
    // The printed date is the day after ivSonntag, so the header shows the Monday following the
    // stored Sunday.
    msb.append("Armis Week Report Date: ").append(DatumFormat.getJustDateString(ivSonntag+1)); // Sonntag + einen Tag
    for(Iterator iterator=ivLines.iterator(); iterator.hasNext();) {
      // The cast means ivLines must hold only ArmisInfoLine objects; anything else added directly
      // to the public vector throws ClassCastException here.
      ArmisInfoLine line = (ArmisInfoLine) iterator.next();
      msb.append("\n ").append(line.toString());
    }
    return msb.toString();
  }
  
}// end of ArmisWeekReport
