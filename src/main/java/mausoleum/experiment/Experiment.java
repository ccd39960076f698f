/*
 * Defines an experiment object of type 12: a named result definition whose TYPE code selects
 * boolean, integer, double, choice, free text, image, GPS or empty. POSS_VALUES holds bounds or
 * choices. Static lookups translate between type codes and labels fetched through Babel.get, using
 * the parallel TYPE_STRINGS and TYPE_INTS arrays. getExperiment sends IDs above 5000 to the group
 * "service" and all other IDs to the caller's group before asking ObjectStore.
 */
package mausoleum.experiment;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.Babel;

import java.util.HashSet;
import java.util.Vector;

/**
 * Ein Experiment (Typ 12): die Definition eines Ergebnisses, das an Maeusen eingetragen wird.
 * Experimente mit einer ID ueber 5000 gehoeren dem Service.
 */
public class Experiment extends IDObject
{
  private static final long serialVersionUID = -1529630811147255734L;

  /**
   * Every attribute key shares this prefix, so NAME is "EXP_NAME".
   */
  private static final String EXP_PREFIX = "EXP_";
  public static final String NAME = EXP_PREFIX + "NAME";
  // 1 boolean, 2 integer, 3 double, 4 choice, 5 free text, 6 image, 7 GPS, 8 empty
  public static final String TYPE = EXP_PREFIX + "TYPE";
  // moegliche Werte: Grenzen (Integer/Double) oder Auswahl (String)
  public static final String POSS_VALUES = EXP_PREFIX + "POSV";
  public static final String UNIT = EXP_PREFIX + "UNIT";
  public static final String ENTERERID = EXP_PREFIX + "ENTERER";
  public static final String DESCRIPTION = EXP_PREFIX + "DESC";

  public static final int TYPE_BOOLEAN = 1;
  public static final int TYPE_INTEGER = 2;
  public static final int TYPE_DOUBLE = 3;
  public static final int TYPE_CHOICE = 4;
  public static final int TYPE_FREE = 5;
  public static final int TYPE_IMAGE = 6;
  public static final int TYPE_GPS = 7;
  public static final int TYPE_EMPTY = 8;

  /**
   * Labels are fetched once, when the class initialises, and then keep the texts Babel returned at
   * that moment.
   */
  public static final String TYPES_BOOLEAN = Babel.get("EXP_TYPE_BOOLEAN");
  public static final String TYPES_INTEGER = Babel.get("EXP_TYPE_INTEGER");
  public static final String TYPES_DOUBLE = Babel.get("EXP_TYPE_DOUBLE");
  public static final String TYPES_CHOICE = Babel.get("EXP_TYPE_CHOICE");
  public static final String TYPES_FREE = Babel.get("EXP_TYPE_FREE");
  public static final String TYPES_IMAGE = Babel.get("EXP_TYPE_IMAGE");
  public static final String TYPES_GPS = Babel.get("EXP_TYPE_GPS");
  public static final String TYPES_EMPTY = Babel.get("EXP_TYPE_EMPTY");

  /**
   * Index i gehoert zum Typ TYPE_INTS[i].
   */
  public static final String[] TYPE_STRINGS = new String[] {
    TYPES_BOOLEAN, TYPES_INTEGER, TYPES_DOUBLE, TYPES_CHOICE, TYPES_FREE, TYPES_IMAGE, TYPES_GPS, TYPES_EMPTY };
  /**
   * Must keep the same order and length as TYPE_STRINGS, because both lookups below index the two
   * arrays together.
   */
  private static final int[] TYPE_INTS = new int[] {
    TYPE_BOOLEAN, TYPE_INTEGER, TYPE_DOUBLE, TYPE_CHOICE, TYPE_FREE, TYPE_IMAGE, TYPE_GPS, TYPE_EMPTY };

  /**
   * Pairs of attribute key and value class name: TYPE is stored as Integer, POSS_VALUES as
   * Object[] and ENTERERID as Long.
   */
  public static final String[] ATTRIBUTES_EXPERIMENT =
    new String[] {
      NAME, String.class.getName(),
      TYPE, Integer.class.getName(),
      POSS_VALUES, Object[].class.getName(),
      UNIT, String.class.getName(),
      ENTERERID, Long.class.getName(),
      DESCRIPTION, String.class.getName(),
    };

  /**
   * The IDO_ attributes come first, followed by this class's own keys in the order of
   * ATTRIBUTES_EXPERIMENT.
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
      TYPE,
      POSS_VALUES,
      UNIT,
      ENTERERID,
      DESCRIPTION,
    };

  public Experiment()
  {
    super();
  }

  /**
   * Unbekannte Texte geben 0.
   */
  public static int getExperimentTypeForString(String s)
  {
    // Matches with equals, so the text must equal a label exactly: the label TYPES_DOUBLE gives 3.
    for (int i = 0; i < TYPE_STRINGS.length; i++)
      if (TYPE_STRINGS[i].equals(s))
        return TYPE_INTS[i];
    return 0;
  }

  public static boolean isServiceExperiment(long id)
  {
    // The bound is strict, so 5000 itself is not a service ID.
    return id > 5000;
  }

  /**
   * Service-Experimente (ID > 5000) liegen immer in der Gruppe "service".
   */
  public static Experiment getExperiment(long id, String group)
  {
    // Id 5001 is looked up in "service" whatever group is passed, while id 42 is looked up in the
    // given group.
    String g = isServiceExperiment(id) ? "service" : group;
    return (Experiment)ObjectStore.getObjectDeadOrAlive(12, id, g, null, false);
  }

  public String getName(String setDefaultIfEmpty)
  {
    return getString(NAME, setDefaultIfEmpty);
  }

  public String getName()
  {
    // Passes "Experiment " plus the ID, for example "Experiment 17", as the default for getString.
    return getName("Experiment " + getID());
  }

  public String getBrowseName()
  {
    return getName();
  }

  public String getExperimentTypeString()
  {
    // An unset TYPE reads as 0, which matches no entry and yields the empty string.
    int typ = getInt(TYPE, 0);
    for (int i = 0; i < TYPE_INTS.length; i++)
      if (TYPE_INTS[i] == typ)
        return TYPE_STRINGS[i];
    return "";
  }

  /**
   * Bei Integer/Double die Grenzen "min - max", bei Auswahl die Werte mit Komma; sonst defVal.
   * withUnit haengt die Einheit an die Grenzen.
   */
  public String getPossValuesString(String defVal, boolean withUnit)
  {
    // Missing or empty possible values give defVal, whatever the type.
    Object[] pv = (Object[])get(POSS_VALUES);
    if (pv == null || pv.length == 0)
      return defVal;
    int typ = getInt(TYPE, 0);
    StringBuffer sb = new StringBuffer();
    // The bounds format applies only to numeric types with exactly two entries. {1, 10} with unit
    // "g" gives "1 - 10 g" when withUnit is set, and a null bound prints as nothing, for example "
    // - 10".
    if ((typ == TYPE_INTEGER || typ == TYPE_DOUBLE) && pv.length == 2)
    {
      sb.append(pv[0] != null ? pv[0].toString() : "").append(" - ").append(pv[1] != null ? pv[1].toString() : "");
      String unit = getString(UNIT, null);
      if (withUnit && unit != null)
        sb.append(" ").append(unit);
    }
    else
    {
      // Every other case, including a numeric type whose array is not of length two, joins the
      // non-null entries with ", ": {"a", null, "b"} gives "a, b". An array holding only nulls
      // gives an empty string, not defVal.
      for (int i = 0; i < pv.length; i++)
      {
        if (pv[i] == null)
          continue;
        if (sb.length() != 0)
          sb.append(", ");
        sb.append(pv[i].toString());
      }
    }
    return sb.toString();
  }

  public void addBrowserLines(Vector target, String forGroup, HashSet wantedObjectTypes)
  {
    // The experiment lines follow those written by IDObject.
    super.addBrowserLines(target, forGroup, wantedObjectTypes);
    target.add("Name = " + getString(NAME, ""));
    target.add("Type = " + getInt(TYPE, 0));
    String desc = getString(DESCRIPTION, null);
    // The description line is added only when the text is not blank; it is written in Base64 after
    // two tabs, while name and type are always added.
    if (desc != null && desc.trim().length() != 0)
      target.add("Description\t\t" + Base64Manager.encodeBase64(desc));
  }
}
