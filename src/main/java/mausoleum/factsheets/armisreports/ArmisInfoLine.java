package mausoleum.factsheets.armisreports;

import java.awt.Point;
import java.io.Serializable;

/**
 * Klasse zur Speicherung einer Zeile, die eine Gruppe betrifft, in einem ArmisFilterReport
 */
public class ArmisInfoLine implements Serializable   {
  
  
  private static final long     serialVersionUID = 1231323123L;
  
  //==========================
  
  /**
   * die Gruppen-Abk?rzung
   */
  public final String                 ivGroup;
  
  /**
   * der Besitzer-Name
   */
  public final String                 ivOwner; 

  /**
   * die verwendete Lizenz
   */
  public final String                 ivLicense; 

  /**
   * die Report-Zeile
   */
  public final String                 ivLine;
  
  /**
   * Datenpunkte der Gruppe; nicht gesetzte Eintraege bleiben null
   */
  public final Point[]               ivDataPoints;

  //==========================
    
  
  /**
   * neue Info-Zeile f?r den Filter-Report
   * @param group
   * @param owner
   * @param license
   * @param line
   * @param anzPoints
   */
  public ArmisInfoLine(String group, String owner, String license, String line, int anzPoints) {
    ivGroup = group;
    ivOwner = owner;
    ivLicense = license;
    ivLine = line;
    
    // Array length is fixed here; slots stay null until callers fill them, and toString prints "?"
    // for each unset slot, so the line always shows anzPoints entries.
    ivDataPoints = new Point[anzPoints];
  }
  
  public String toString() {
    StringBuilder msb = new StringBuilder();
    msb.append(ivGroup).append(" | ");
    msb.append(ivOwner).append(" | ");
    msb.append(ivLicense).append(" | ");
    msb.append(ivLine);
    // Output form: "group | owner | license | line" followed by one " : (x,y)" or " : ?" per slot,
    // e.g. two slots with one set gives " : (3,4) : ?".
    for(int i=0;i<ivDataPoints.length;i++) {
      if (ivDataPoints[i] != null) msb.append(" : (").append(ivDataPoints[i].x).append(",").append(ivDataPoints[i].y).append(")");
      else msb.append(" : ?");
    }
    return msb.toString();
  }
  
}// end of ArmisInfoLine
