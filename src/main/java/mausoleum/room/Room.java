package mausoleum.room;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;

import java.awt.Color;
import java.util.HashSet;
import java.util.Vector;

import mausoleum.building.Building;
import mausoleum.objectstore.QuotableIDObject;

/**
 * Ein Raum (Typ 10). Der Serviceraum gehoert der Gruppe "service"; jede Gruppe, die ihn nutzt, hat
 * eine Kopie, deren IDO_SERVID auf den Serviceraum zeigt.
 */
public class Room extends QuotableIDObject
{
  public final static long serialVersionUID = -3412270712840531965L;

  public static final String ROM_PREFIX = "ROM_";
  public static final String NAME = ROM_PREFIX + "NAME";
  public static final String DESCRIPTION = ROM_PREFIX + "DESC";
  /**
   * Holds one of SECURITY_INTS.
   */
  public static final String SECURITY = ROM_PREFIX + "SECURITY";
  // Baubesonderheiten
  public static final String BBS = ROM_PREFIX + "BBS";
  // ID des Gebaeudes (Service-Gebaeude)
  public static final String BUILDING = ROM_PREFIX + "BUILDING";
  // duerfen die Gruppen in diesem Raum selbst Hand anlegen?
  public static final String ACCESSIBLE = ROM_PREFIX + "ACCESSIBLE";

  /**
   * Sicherheitsstufen: 0 = keine, hoehere Werte = strengere Stufen. Die drei Arrays sind parallel.
   */
  public static final int[] SECURITY_INTS = new int[] {0, 100, 200, 300};
  /**
   * The same index describes one level in all three arrays, e.g. 200 goes with "SECURITY_MEDIUM"
   * and the third colour.
   */
  public static final String[] SECURITY_STRINGS = new String[] {"SECURITY_NONE", "SECURITY_LOW", "SECURITY_MEDIUM", "SECURITY_HIGH"};
  public static final Color[] SECURITY_COLORS = new Color[] {Color.white, new Color(255, 255, 180), new Color(255, 210, 150), new Color(255, 160, 160)};

  /**
   * Pairs of attribute name and value class name, so the length is always even.
   */
  public static final String[] ATTRIBUTES_ROOM =
  {
    NAME, String.class.getName(),
    DESCRIPTION, String.class.getName(),
    SECURITY, Integer.class.getName(),
    BBS, String.class.getName(),
    BUILDING, Long.class.getName(),
    ACCESSIBLE, Boolean.class.getName()
  };

  /**
   * General IDO fields first, then the room attributes, then the quota fields.
   */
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
    SECURITY,
    BBS,
    BUILDING,
    ACCESSIBLE,
    "QIO_GNAMES",
    "QIO_QUOTA"
  };

  public Room()
  {
    super();
  }

  public String getName(String setDefaultIfEmpty)
  {
    return getString(NAME, setDefaultIfEmpty);
  }

  public String getName()
  {
    // Falls back to "Room <id>", e.g. "Room 12".
    return getName("Room " + getID());
  }

  public String getBrowseName()
  {
    return getName();
  }

  /**
   * Ohne gesetzten Wert ist ein Raum fuer die Gruppen zugaenglich.
   */
  public boolean isAccessibleForGroups()
  {
    return getBoolean(ACCESSIBLE, true);
  }

  public boolean isRoomAccesibilityRestricted()
  {
    return !isAccessibleForGroups();
  }

  public long getBuildingID(long unknownNoBuilding)
  {
    return getLong(BUILDING, unknownNoBuilding);
  }

  /**
   * Gebaeude sind Service-Objekte (Typ 22).
   */
  public Building getBuilding()
  {
    // 0 is the default; any ID <= 0 means no building, and null is returned.
    long bid = getBuildingID(0L);
    if (bid <= 0L)
      return null;
    // Buildings are looked up in the service group, even for a group's copy of a room.
    return (Building)ObjectStore.getObjectDeadOrAlive(22, bid, "service", null, false);
  }

  public boolean canSitInRoom()
  {
    return true;
  }

  /**
   * Der Serviceraum ist er selbst; eine Gruppenkopie verweist per IDO_SERVID darauf.
   */
  public Long getServiceRoomID()
  {
    if (isServiceGroupObject())
      return getLongID();
    return (Long)get("IDO_SERVID");
  }

  public void addBrowserLines(Vector target, String forGroup, HashSet wantedObjectTypes)
  {
    super.addBrowserLines(target, forGroup, wantedObjectTypes);
    target.add("Name = " + getString(NAME, ""));
    // Shown as the stored number, 0 when unset.
    target.add("Security = " + getInt(SECURITY, 0));
    String desc = getString(DESCRIPTION, null);
    // Blank descriptions are left out of the browser lines.
    if (desc != null && desc.trim().length() != 0)
      target.add("Description\t\t" + Base64Manager.encodeBase64(desc));
  }
}
