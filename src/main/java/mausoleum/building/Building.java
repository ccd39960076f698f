/*
 * A building record stored as a quotable ID object, with a free-text name and description under
 * "BLD_"-prefixed keys. ORDERED_ATTRIBUTES places these two keys between the inherited "IDO_" keys
 * and the "QIO_" quota keys. The getName method falls back to a label built from the ID. The
 * browser output adds a name line and an encoded description line after the inherited lines.
 */
package mausoleum.building;

import de.mellerel.netobjects.tools.Base64Manager;

import java.util.HashSet;
import java.util.Vector;

import mausoleum.objectstore.QuotableIDObject;

public class Building extends QuotableIDObject
{

  public final static long serialVersionUID = -9083185963290878852L;
  public static final String BUILDING_PREFIX = "BLD_";
  public static final String NAME = BUILDING_PREFIX + "NAME";
  public static final String DESCRIPTION = BUILDING_PREFIX + "DESC";

  /**
   * Flat list of key and type-name pairs: even indexes hold attribute keys, odd indexes the Java
   * class name of their value.
   */
  public static final String[] ATTRIBUTES_BUILDING =
  {
    NAME, String.class.getName (),
    DESCRIPTION, String.class.getName ()
  };

  public static final String[] ORDERED_ATTRIBUTES =
  {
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

    // und nun zuletzt die geordneten Attribute
    NAME,
    DESCRIPTION,

    "QIO_GNAMES",
    "QIO_QUOTA"
  };


  public Building ()
  {
    super ();
  }



  public String getName (String setDefaultIfEmpty)
  {
    return getString (NAME, setDefaultIfEmpty);
  }

  public String getName ()
  {
    // The fallback is built from the ID, so a building with ID 7 and no stored name is passed
    // "Building 7" as the default.
    return getName ("Building " + getID ());
  }


  public String getBrowseName ()
  {
    return     getName ();
  }

  public void addBrowserLines (Vector target, String forGroup,
                               HashSet wantedObjectTypes)
    {
      super.addBrowserLines (target, forGroup, wantedObjectTypes);
      target.add ("Name = " + getString (NAME, ""));
      // A null default here, unlike the empty default used for the name line, lets the next check
      // tell a missing description apart.
      String desc = getString (DESCRIPTION, null);
      // Descriptions that are null or only whitespace produce no line at all.
      if (desc != null && desc.trim ().length () != 0)
      {
        // Only the description is Base64-encoded and separated from its label by tabs, while the
        // name line is written as plain text.
        target.add ("Description\t\t" + Base64Manager.encodeBase64 (desc));
      }
    }

}
