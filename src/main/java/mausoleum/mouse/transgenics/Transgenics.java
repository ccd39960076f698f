package mausoleum.mouse.transgenics;

import mausoleum.util.InstallationType;

/**
 * Funktionen einer Transgen-Einrichtung (TG-Service).
 */
public abstract class Transgenics
{
  /**
   * Embryotransfers gehoeren zum TG-Service.
   */
  public static boolean hasEmbryoTransfer()
  {
    // Embryo transfer is available exactly when the installation runs in TG mode.
    return InstallationType.hasTGMode();
  }
}
