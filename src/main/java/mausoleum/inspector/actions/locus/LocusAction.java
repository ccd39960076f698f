/*
 * Base for inspector actions on loci. init registers each locus action instance under its command
 * key, getLocusActions lists the keys shown to the current role, and getAliveSelectedLocus picks
 * the one selected locus. Static fields hold shared allele context that the allele-level actions
 * read. They are not set here, so whatever shows the alleles must fill them before those actions
 * are checked. Subclasses inherit the Locus object class, no tooltip and availability in tables
 * and popups, overriding these where needed.
 */
package mausoleum.inspector.actions.locus;

import java.util.Vector;

import mausoleum.inspector.actions.IAManager;
import mausoleum.inspector.actions.InspectorAction;
import mausoleum.locus.Locus;
import mausoleum.main.MausoleumClient;

public abstract class LocusAction implements InspectorAction
{

  public static final String COM_ENSEMBL = "LOC_ENSEMBL";
  public static final String COM_MGI = "LOC_MGI";
  public static final String COM_SEARCH_ALLEL = "LOC_SEARCH_ALLEL";
  public static final String COM_ADD_ALLEL = "LOC_ADD_ALLEL";
  public static final String COM_ALLEL_ALIAS = "LOC_ALLEL_ALIAS";
  public static final String COM_ORDER_ALLELES = "LOC_ORDER_ALLELES";
  public static final String COM_DEVITALIZE_ALLELE = "LOC_DEVIT_ALLELE";
  public static final String COM_REVITALIZE_ALLELE = "LOC_REVIT_ALLELE";

  public static Locus cvAktLocus = null;
  /**
   * The deactivation action refuses the allele equal to this value.
   */
  public static String cvWildtypAllel = null;
  /**
   * The allele chosen in the locus view, or null; the alias, search and activation actions are
   * unavailable while it is null.
   */
  public static String cvSelectedAllel = null;

  public static void init()
  {
    // The web and activation classes are each registered twice with opposite flags, giving eight
    // keys from six classes.
    IAManager.register(COM_ENSEMBL, new LOAWeb(true));
    IAManager.register(COM_MGI, new LOAWeb(false));
    IAManager.register(COM_ADD_ALLEL, new LOAAllelAdd());
    IAManager.register(COM_ORDER_ALLELES, new LOAAllelsOrder());
    IAManager.register(COM_SEARCH_ALLEL, new LOAAllelsSeaerch());
    IAManager.register(COM_ALLEL_ALIAS, new LOAAllelsAlias());
    IAManager.register(COM_DEVITALIZE_ALLELE, new LOAAllelsVital(false));
    IAManager.register(COM_REVITALIZE_ALLELE, new LOAAllelsVital(true));
  }

  /**
   * Head of service gets every key except the search, service caretakers get the two web lookups
   * and the search, and all other users get all eight; the head check returns first, so a user
   * matching both gets the head list.
   */
  public static String[] getLocusActions()
  {
    if (MausoleumClient.isHeadOfService())
    {
      return new String[]
      {
          LocusAction.COM_ENSEMBL,
          LocusAction.COM_MGI,
          LocusAction.COM_ADD_ALLEL,
          LocusAction.COM_ORDER_ALLELES,
          LocusAction.COM_ALLEL_ALIAS,
          LocusAction.COM_DEVITALIZE_ALLELE,
          LocusAction.COM_REVITALIZE_ALLELE
      };
    }
    if (MausoleumClient.isServiceCaretaker())
    {
      return new String[]
      {
          LocusAction.COM_ENSEMBL,
          LocusAction.COM_MGI,
          LocusAction.COM_SEARCH_ALLEL
      };
    }
    else
    {
      return new String[]
      {
          LocusAction.COM_ENSEMBL,
          LocusAction.COM_MGI,
          LocusAction.COM_ADD_ALLEL,
          LocusAction.COM_ORDER_ALLELES,
          LocusAction.COM_ALLEL_ALIAS,
          LocusAction.COM_SEARCH_ALLEL,
          LocusAction.COM_DEVITALIZE_ALLELE,
          LocusAction.COM_REVITALIZE_ALLELE
      };
    }
  }

  @Override
  public String getTooltipBabel()
  {
    return null;
  }

  /**
   * Lazily filled cache of the Locus class object, shared by all locus actions.
   */
  static Class cachedClass = null;

  @Override
  public Class getObjectClass()
  {
    // Resolves the class by name once and reuses it; a missing class is rethrown as a
    // NoClassDefFoundError.
    Class c = cachedClass;
    if (c == null)
    {
      try
      {
        c = Class.forName("mausoleum.locus.Locus");
      }
      catch (ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
      cachedClass = c;
    }
    return c;
  }

  @Override
  public boolean availableForInspectorTables()
  {
    return true;
  }

  @Override
  public boolean availableForPopup()
  {
    return true;
  }

  /**
   * Unlike LineAction.getAliveSelectedLine, this accepts a null vector and a non-Locus element,
   * returning null for those as well as for any size other than one or a locus that is not alive
   * and visible.
   */
  public static Locus getAliveSelectedLocus(Vector selectedObjects)
  {
    if (selectedObjects != null && selectedObjects.size() == 1)
    {
      if (selectedObjects.elementAt(0) instanceof Locus)
      {
        Locus locus = (Locus)selectedObjects.elementAt(0);
        if (locus.isAliveAndVisible())
        {
          return locus;
        }
      }
    }//if ( selectedObjects != null && selectedObjects.size() == 1 ) {
    return null;
  }

}
