/*
 * Defines the strain object: its attribute keys with their value classes, the full attribute order
 * including the inherited IDO_ keys, and the set of attributes written by an export. When no name
 * is set, getName falls back to "Strain" plus the id. The browser lines add the name and a
 * Base64-encoded description.
 */
package mausoleum.strain;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.ArrayHelper;

import java.awt.Color;
import java.util.HashSet;
import java.util.Vector;

/**
 * Ein Stamm (Typ 8). Maeuse verweisen darauf ueber MOS_STRAIN (IndexObject[] mit Anteil).
 */
public class Strain extends IDObject
{
  private static final long serialVersionUID = 7326645523341092761L;

  private static final String STR_PREFIX = "STR_";
  public static final String NAME = STR_PREFIX + "NAME";
  public static final String COLOR = STR_PREFIX + "COLOR";
  // Reifegrenze in Tagen
  public static final String MAT_LIMIT = STR_PREFIX + "MATLIM";
  // Prefix fuer das Eartag
  public static final String EARTAG_PREFIX = STR_PREFIX + "ETPREFIX";
  public static final String DESCRIPTION = STR_PREFIX + "DESCRIPTION";
  public static final String ENTERERID = STR_PREFIX + "ENTERER";
  // Fellfarben-Code (siehe CoatColor)
  public static final String COAT_COLOR = STR_PREFIX + "CC";

  /**
   * Alternating pairs of attribute key and value class name, so the array length must stay even.
   */
  public static final String[] ATTRIBUTES_STRAIN =
    new String[] {
      NAME, String.class.getName(),
      COLOR, Color.class.getName(),
      MAT_LIMIT, Integer.class.getName(),
      EARTAG_PREFIX, String.class.getName(),
      DESCRIPTION, String.class.getName(),
      ENTERERID, Long.class.getName(),
      COAT_COLOR, Integer.class.getName(),
    };

  /**
   * The inherited IDO_ keys come first, then the strain's own keys in the same order as in
   * ATTRIBUTES_STRAIN.
   */
  static public final String[] ORDERED_ATTRIBUTES =
    new String[] {
      "IDO_ID",
      "IDO_START_DATE",
      "IDO_END_DATE",
      "IDO_VERSION",
      "IDO_UNIQUELONG",
      "IDO_VISIBLE",
      "IDO_NEVER_EXISTED",
      "IDO_OGROUP",
      "IDO_FKEY",
      "IDO_DOK",
      "IDO_SERVID",
      "IDO_UGROUPS",
      "IDO_UGROUPIDS",
      "IDO_SUBTYP",
      NAME,
      COLOR,
      MAT_LIMIT,
      EARTAG_PREFIX,
      DESCRIPTION,
      ENTERERID,
      COAT_COLOR,
    };

  /**
   * ENTERERID wird nicht exportiert.
   */
  private static final HashSet EXPORT_ATTRIBUTES =
    ArrayHelper.createHashSet(new String[] {
      "IDO_SERVID",
      NAME,
      COLOR,
      MAT_LIMIT,
      EARTAG_PREFIX,
      DESCRIPTION,
      COAT_COLOR,
    });

  public Strain()
  {
    super();
  }

  public String getName(String setDefaultIfEmpty)
  {
    // Passes the argument to getString as the default used for NAME.
    return getString(NAME, setDefaultIfEmpty);
  }

  public String getName()
  {
    // For example, a strain with id 12 and no name yields "Strain 12".
    return getName("Strain " + getID());
  }

  public String getBrowseName()
  {
    return getName();
  }

  public String getExportString()
  {
    return IDObjectXMLHandler.getExportXML(this, EXPORT_ATTRIBUTES);
  }

  public void addBrowserLines(Vector target, String forGroup, HashSet wantedObjectTypes)
  {
    super.addBrowserLines(target, forGroup, wantedObjectTypes);
    // An unset name still produces a line, "Name = " with nothing after it.
    target.add("Name = " + getString(NAME, ""));
    String desc = getString(DESCRIPTION, null);
    // A description that is blank after trimming is left out. Any other description is
    // Base64-encoded and placed after two tabs.
    if (desc != null && desc.trim().length() != 0)
      target.add("Description\t\t" + Base64Manager.encodeBase64(desc));
  }
}
