package mausoleum.factsheets.multidimreport;

import java.util.Vector;

import javax.swing.JFrame;

import mausoleum.search.profisearch.panels.ProSearchSettings;
import mausoleum.util.GeneralSetting;

/**
 * Gespeicherte Definitionen der mehrdimensionalen Analyse, je Objekttyp (Maeuse, Kaefige,
 * Aufgaben) getrennt. They share the user's definitions file and its one cache with the saved
 * searches in ProSearchSettings, under a mode of their own.
 */
public abstract class MultidimSettings
{
  public static Vector getSettings(int objectType)
  {
    return ProSearchSettings.getSettings(mode(objectType));
  }

  public static boolean deleteSetting(int objectType, GeneralSetting toRemove)
  {
    return ProSearchSettings.deleteSetting(mode(objectType), toRemove);
  }

  public static boolean saveAktSetting(int objectType, JFrame parent, String payloadContent)
  {
    return ProSearchSettings.saveAktSetting(mode(objectType), parent, payloadContent);
  }

  /**
   * The prefix gives each object type its own mode in the shared settings; type 3 becomes "MD_3".
   */
  private static String mode(int objectType)
  {
    return "MD_" + objectType;
  }
}
