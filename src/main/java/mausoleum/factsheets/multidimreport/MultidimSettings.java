package mausoleum.factsheets.multidimreport;

import de.mellerel.netobjects.datalayer.GroupFileManager;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFrame;

import mausoleum.util.GeneralSetting;

/**
 * Gespeicherte Definitionen der mehrdimensionalen Analyse, je Objekttyp (Maeuse, Kaefige,
 * Aufgaben) getrennt, in der Benutzerdatei fuer Analyse-Definitionen.
 */
public abstract class MultidimSettings
{
  /**
   * Zwischenspeicher der geladenen Definitionen.
   */
  private final static HashMap SETTINGS = new HashMap();

  public static Vector getSettings(int objectType)
  {
    return GeneralSetting.getSettings(SETTINGS, mode(objectType), path());
  }

  public static boolean deleteSetting(int objectType, GeneralSetting toRemove)
  {
    return GeneralSetting.deleteSetting(toRemove, SETTINGS, mode(objectType), path());
  }

  public static boolean saveAktSetting(int objectType, JFrame parent, String payloadContent)
  {
    return GeneralSetting.saveAktSetting(parent, payloadContent, SETTINGS, mode(objectType), path());
  }

  private static String mode(int objectType)
  {
    return "MD_" + objectType;
  }

  private static String path()
  {
    return GroupFileManager.getMultiDimDefPath();
  }
}
