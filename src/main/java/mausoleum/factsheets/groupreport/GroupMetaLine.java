package mausoleum.factsheets.groupreport;

import mausoleum.cage.Cage;
import mausoleum.mouse.Mouse;

/**
 * Zur Erzeugung der Group Report Lines
 */
public interface GroupMetaLine {
  
  /**
   * Detailierter Report
   * @param prefix
   * @param group
   * @param encodeTitel
   * @return a description of this GroupReportLine (ready to be send over the net ...
   */
  public String getTransportString(String prefix, String group, boolean encodeTitel);
  
  
  /**
   * bearbeite diese Maus
   * @param m
   */
  public void handleMouse(Mouse m);
  
  /**
   * bearbeite diese Cage 
   * @param cage
   * @param considerMating -> eventuell z?hle ich matings
   */
  public void handleCage(Cage cage, boolean considerMating);
  
  /**
   * vernichte mich komplett
   */
  public void dispose();
  
  
}
