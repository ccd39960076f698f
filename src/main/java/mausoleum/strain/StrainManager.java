/*
 * Client-side manager of the strain objects (type 8) that caches each strain's maturity limit by
 * strain id. init fills the cache from all current strains, inserted strains are added to it, and
 * exit clears it. In a non-client process init and exit do nothing, and the insertion aftermath
 * only runs the superclass part.
 */
package mausoleum.strain;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectRequest;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import mausoleum.main.ProcessDefinition;
import mausoleum.objectstore.AftermathObject;

/**
 * Client-Verwaltung der Staemme (Typ 8); merkt sich die Reifegrenzen pro Stamm-ID.
 */
public class StrainManager extends ObjectManager
{
  public static StrainManager cvInstance = null;

  private static final HashMap MATURITYLIMIT_BY_STRAIN_ID = new HashMap();

  public static void init()
  {
    if (ProcessDefinition.isClient())
    {
      // Calling init again reuses the existing instance and enters the limits of all strains
      // again.
      if (cvInstance == null)
        cvInstance = new StrainManager();
      Enumeration en = cvInstance.getActualObjectEnumerationAllGroups();
      while (en.hasMoreElements())
      {
        Strain strain = (Strain)en.nextElement();
        enterMaturityLimit(strain, MATURITYLIMIT_BY_STRAIN_ID, Strain.MAT_LIMIT);
      }
    }
  }

  public static void exit()
  {
    if (ProcessDefinition.isClient())
    {
      if (cvInstance != null)
      {
        cvInstance.dispose();
        cvInstance = null;
      }
      MATURITYLIMIT_BY_STRAIN_ID.clear();
    }
  }

  public static Integer getMatlimit(long id, String group)
  {
    // Ids of 0 or below return null without a lookup.
    return id > 0 ? getMatlimit(new Long(id), group, MATURITYLIMIT_BY_STRAIN_ID) : null;
  }

  private StrainManager()
  {
    super(8);
  }

  public void performObjectInsertionAftermath(ObjectRequest or, Vector sentObjects, AftermathObject aftermathObject)
  {
    super.performObjectInsertionAftermath(or, sentObjects, aftermathObject);
    // Strains that arrive by insertion are entered one by one, so the cache does not need a full
    // rebuild.
    if (ProcessDefinition.isClient() && sentObjects != null)
    {
      for (int i = 0; i < sentObjects.size(); i++)
        enterMaturityLimit((Strain)sentObjects.elementAt(i), MATURITYLIMIT_BY_STRAIN_ID, Strain.MAT_LIMIT);
    }
  }
}
