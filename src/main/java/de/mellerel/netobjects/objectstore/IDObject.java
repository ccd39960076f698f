/*
 * Provides the base class for stored objects, with a type registry and the transport, cache and
 * copy logic that depends on it. Typed getters build on get(), where a pending entry in
 * ivPropertyMask hides the committed value in ivProperties; set() only writes the mask until
 * commit() or rollBack(). The registry maps each type number to a class name, file name and label
 * when the class loads, and builds each class's attribute tables lazily or through init(). Those
 * tables give the ordered keys and interpreters that appendTransport and initObjectFromTransport
 * must share for a line to read back. Service-group objects keep parallel
 * IDO_UGROUPS/IDO_UGROUPIDS arrays naming their copies in other groups, and each copy points back
 * through IDO_SERVID; the copy and propagation methods keep both sides in step.
 */
package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.user.UserRoomRestriction;
import de.mellerel.netobjects.util.Log;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.mouse.Mouse;

/**
 * Basis aller gespeicherten Objekte. ivProperties haelt die festgeschriebenen Werte, ivPropertyMask
 * die noch nicht festgeschriebenen Aenderungen (NULLObject.INSTANCE steht fuer "auf null setzen").
 * get() liest zuerst die Maske, dann die Werte; commit() uebernimmt die Maske, rollBack() verwirft
 * sie. Die Typ-Registrierung (Typnummer, Klasse, Dateiname, Attributtabellen) baut init() aus den
 * Tabellen ATTRIBUTES_* und ORDERED_ATTRIBUTES der Unterklassen auf.
 */
public class IDObject implements Serializable, IdentifiableObject, LifeStateReporter, Comparable
{
  public final static long serialVersionUID = 4711471147114711L;

  // Klassennamen (Schluessel des XML-Klassenwoerterbuchs)
  public static final String C_Session = "de.mellerel.netobjects.session.Session";
  public static final String C_User = "de.mellerel.netobjects.user.User";
  public static final String C_Cage = "mausoleum.cage.Cage";
  public static final String C_Experiment = "mausoleum.experiment.Experiment";
  public static final String C_Line = "mausoleum.line.Line";
  public static final String C_Locus = "mausoleum.locus.Locus";
  public static final String C_Mail = "mausoleum.mail.Mail";
  public static final String C_Mouse = "mausoleum.mouse.Mouse";
  public static final String C_Rack = "mausoleum.rack.Rack";
  public static final String C_Result = "mausoleum.result.Result";
  public static final String C_Room = "mausoleum.room.Room";
  public static final String C_Strain = "mausoleum.strain.Strain";
  public static final String C_Task = "mausoleum.task.DisplayTask";
  public static final String C_Wedding = "mausoleum.wedding.Wedding";

  // allgemeine Attribute
  public static final String IDO_ID = "IDO_ID";
  /**
   * The constructor puts this key into every instance whose class is registered, and
   * giveNewObjectOfType and initObjectFromTransport overwrite it with the requested number; getTyp
   * falls back to the class lookup only when it is missing.
   */
  public static final String IDO_TYPE_ID = "IDO_TYPE_ID";
  public static final String IDO_GROUP = "IDO_GROUP";
  public static final String IDO_VERSION = "IDO_VERSION";
  public static final String IDO_START_DATE = "IDO_START_DATE";
  public static final String IDO_END_DATE = "IDO_END_DATE";
  public static final String IDO_VISIBLE = "IDO_VISIBLE";
  public static final String IDO_NEVER_EXISTED = "IDO_NEVER_EXISTED";
  public static final String IDO_UNIQUELONG = "IDO_UNIQUELONG";
  public static final String IDO_OGROUP = "IDO_OGROUP";
  public static final String IDO_FKEY = "IDO_FKEY";
  public static final String IDO_DOK = "IDO_DOK";
  public static final String IDO_SERVID = "IDO_SERVID";
  public static final String IDO_UGROUPS = "IDO_UGROUPS";
  public static final String IDO_UGROUPIDS = "IDO_UGROUPIDS";
  public static final String IDO_SUBTYP = "IDO_SUBTYP";

  /**
   * Objects whose IDO_GROUP equals this string are the service objects; isServiceGroupObject
   * compares it case-sensitively.
   */
  public static final String SERVICE_GROUP = "service";
  /**
   * getBrowseNameInclServicePrefix puts this before the name of a group copy that links to a
   * service object, so a copy named 'B6' shows as 'S: B6'.
   */
  public static final String SERVICE_PREFIX = "S: ";

  /**
   * Pairs of attribute key and Java class name, read by fillAllowedsAndFindOrdered together with
   * every other static String[] field whose name starts with ATTRIBUTES_; only complete pairs are
   * read.
   */
  public static final String[] ATTRIBUTES_IDO =
  {
    IDO_ID, Long.class.getName(),
    IDO_TYPE_ID, Integer.class.getName(),
    IDO_GROUP, String.class.getName(),
    IDO_VERSION, Integer.class.getName(),
    IDO_START_DATE, Date.class.getName(),
    IDO_END_DATE, Date.class.getName(),
    IDO_VISIBLE, Boolean.class.getName(),
    IDO_NEVER_EXISTED, Boolean.class.getName(),
    IDO_UNIQUELONG, Long.class.getName(),
    IDO_OGROUP, String.class.getName(),
    IDO_FKEY, String.class.getName(),
    IDO_DOK, String.class.getName(),
    IDO_SERVID, Long.class.getName(),
    IDO_UGROUPS, String[].class.getName(),
    IDO_UGROUPIDS, long[].class.getName(),
    IDO_SUBTYP, Integer.class.getName()
  };

  /** Die 14 Basisschluessel, mit denen jedes ORDERED_ATTRIBUTES beginnt. */
  public static final String[] ORDERED_ATTRIBUTES =
  {
    IDO_ID, IDO_START_DATE, IDO_END_DATE, IDO_VERSION, IDO_UNIQUELONG, IDO_VISIBLE, IDO_NEVER_EXISTED,
    IDO_OGROUP, IDO_FKEY, IDO_DOK, IDO_SERVID, IDO_UGROUPS, IDO_UGROUPIDS, IDO_SUBTYP
  };

  /** Typen, die der Service mit Gruppen teilt (Linie, Stamm, Raum, Experiment, Locus, Lizenz, Gebaeude, Gestell). */
  public static final int[] SHAREABLE_TYPES = new int[] {3, 7, 8, 10, 12, 14, 16, 22};

  /** Typen, deren Objekte in einem Raum stehen. */
  private static final int[] ROOM_TYPES = new int[] {1, 2, 3, 10};

  /** Nach Namen (ohne Gross-/Kleinschreibung), dann nach ID. */
  public static final Comparator SORTER_BY_NAME = new Comparator()
  {
    // Casts without checking, so sorting a collection that holds anything other than IDObjects
    // throws ClassCastException.
    public int compare(Object o1, Object o2)
    {
      IDObject i1 = (IDObject) o1;
      IDObject i2 = (IDObject) o2;
      String n1 = i1.getName();
      String n2 = i2.getName();
      // Null names count as the empty string and sort first; case is ignored, so 'abc' and 'ABC'
      // tie here.
      int res = (n1 == null ? "" : n1).compareToIgnoreCase(n2 == null ? "" : n2);
      // Ties fall back to the numeric ID, so two objects named 'X' with IDs 7 and 12 sort 7 first,
      // and objects with distinct IDs never compare equal.
      if (res == 0)
        res = compareLongs(i1.getID(), i2.getID());
      return res;
    }
  };

  /** Feldtrenner der Transportform (getValueString); kommt in keiner Interpreter-Ausgabe vor. */
  public static final char TRANSPORT_SEP = ';';
  /**
   * initObjectFromTransport splits the extras field on this character with no escaping, so a key
   * or value containing it would split into separate entries.
   */
  private static final char EXTRA_SEP = ',';
  /**
   * Only the first '=' of an entry separates key from value (indexOf), so later '=' characters
   * stay in the value; on reading, an entry starting with '=' or lacking one is skipped.
   */
  private static final char EXTRA_ASSIGN = '=';

  // Typ-Registrierung: Typ, Klassenname, Dateiname (Server und Client), Bezeichnung
  private static final Object[][] TYPE_TABLE =
  {
    {new Integer(1), C_Mouse, "mouse", "Mouse"},
    {new Integer(2), C_Cage, "cage", "Cage"},
    {new Integer(3), C_Rack, "rack", "Rack"},
    {new Integer(4), C_Wedding, "wedding", "Wedding"},
    {new Integer(5), C_Session, "session", "Session"},
    {new Integer(6), C_User, "user", "User"},
    {new Integer(7), C_Line, "line", "Line"},
    {new Integer(8), C_Strain, "strain", "Strain"},
    {new Integer(9), C_Result, "result", "Result"},
    {new Integer(10), C_Room, "room", "Room"},
    {new Integer(11), C_Mail, "mail", "Mail"},
    {new Integer(12), C_Experiment, "experiment", "Experiment"},
    {new Integer(14), C_Locus, "locus", "Locus"},
    {new Integer(15), C_Task, "task", "Task"},
    {new Integer(16), "mausoleum.license.License", "license", "License"},
    {new Integer(17), "mausoleum.task.standards.StandardTask", "standardtask", "StandardTask"},
    {new Integer(18), "mausoleum.usergroup.UserGroup", "usergroup", "UserGroup"},
    {new Integer(19), "mausoleum.idobjectgroup.IDObjectGroup", "idobjectgroup", "IDObjectGroup"},
    {new Integer(22), "mausoleum.building.Building", "building", "Building"}
  };

  /**
   * Filled only in the static block from TYPE_TABLE and not changed afterwards, so lookups take no
   * lock; each TypeInfo inside still loads its class tables lazily.
   */
  private static final HashMap TYPE_INFOS = new HashMap();        // Integer -> TypeInfo
  /**
   * Keyed by the fully qualified class name, the string that getTypeByClass compares with
   * Class.getName().
   */
  private static final HashMap TYPES_BY_CLASSNAME = new HashMap(); // String -> Integer
  /**
   * Keyed by the file-name column, e.g. 'mouse' maps to 1; getTypeForStringServerSide uses it to
   * reverse getFilenameForTypeServerSide.
   */
  private static final HashMap TYPES_BY_FILENAME = new HashMap();  // String -> Integer

  /**
   * Builds only the number, name and file mappings; no registered class is loaded here, which
   * TypeInfo.load does later.
   */
  static
  {
    for (int i = 0; i < TYPE_TABLE.length; i++)
    {
      TypeInfo ti = new TypeInfo(((Integer) TYPE_TABLE[i][0]).intValue(), (String) TYPE_TABLE[i][1],
          (String) TYPE_TABLE[i][2], (String) TYPE_TABLE[i][3]);
      TYPE_INFOS.put(new Integer(ti.ivType), ti);
      TYPES_BY_CLASSNAME.put(ti.ivClassName, new Integer(ti.ivType));
      TYPES_BY_FILENAME.put(ti.ivFileName, new Integer(ti.ivType));
    }
  }

  /**
   * Set only by init(); getTypeInfo loads types on demand either way, so this flag reports whether
   * a full init() has run rather than gating lookups.
   */
  private static boolean cvInitialized = false;

  // Instanz
  public Hashtable ivProperties = new Hashtable();
  /**
   * Pending changes, keyed like ivProperties; Hashtable rejects null values, so a pending removal
   * is stored as NULLObject.INSTANCE.
   */
  public Hashtable ivPropertyMask = new Hashtable();
  /**
   * Set to true by createCopyInGroup for copies made there; nothing in this class sets it back to
   * false.
   */
  public boolean ivIsNew = false;
  /**
   * Sorted set of Long session IDs, null until addSession or setSessions supplies one;
   * DataFileHelper serializes it as a range string after the values.
   */
  private TreeSet ivSessions = null;

  /**
   * The type found by walking the class and its superclasses goes straight into ivProperties, so
   * it counts as committed from the start; a class with no registered ancestor gets no
   * IDO_TYPE_ID.
   */
  public IDObject()
  {
    Integer type = getTypeByClass(getClass());
    if (type != null)
      ivProperties.put(IDO_TYPE_ID, type);
  }

  // -----------------------------------------------------------------------------------------
  // Typ-Registrierung
  // -----------------------------------------------------------------------------------------

  private static class TypeInfo
  {
    int ivType;
    String ivClassName;
    String ivFileName;
    String ivLabel;
    /**
     * Volatile because getTypeInfo reads it without the lock; load() assigns every table field
     * before setting it to true, so a reader that sees true also sees the tables.
     */
    volatile boolean ivLoaded = false;
    /**
     * Null after load() when Class.forName failed; getClassForType and giveNewObjectOfType then
     * return null for this type.
     */
    Class ivClass;
    /**
     * Sorted by key; it stays null for a type whose class did not load, which getClass(String)
     * treats as no declared class.
     */
    TreeMap ivAllowed;     // key -> Class
    HashMap ivMarks;       // key -> mark
    /**
     * Same length and order as ivInterpreters; position i of a transport line holds the value of
     * ivOrdered[i].
     */
    String[] ivOrdered;    // Transport-/Spaltenreihenfolge
    IDObjectXMLHandler.IOXInterpret[] ivInterpreters;

    TypeInfo(int type, String className, String fileName, String label)
    {
      ivType = type;
      ivClassName = className;
      ivFileName = fileName;
      ivLabel = label;
    }

    /**
     * Synchronized so that two threads that reach an unloaded type build the tables once; the
     * second one finds ivLoaded true and returns.
     */
    synchronized void load()
    {
      if (ivLoaded)
        return;
      Class cl;
      try
      {
        // Class.forName(String) also initializes the class, unlike classForName below, which loads
        // value classes without running their static initializers.
        cl = Class.forName(ivClassName);
      }
      catch (Throwable e)
      {
        // A missing class is recorded as loaded with no class and no tables, so later lookups
        // return null at once instead of retrying; only init() resets the flag and tries again.
        Log.warn("IDObject type " + ivType + ": class " + ivClassName + " not available", IDObject.class);
        ivClass = null;
        ivLoaded = true;
        return;
      }
      TreeMap allowed = new TreeMap();
      HashMap marks = new HashMap();
      // Built into local maps first so that readers never see half-filled tables through the
      // fields.
      String[] ordered = fillAllowedsAndFindOrdered(allowed, marks, cl, new Integer(ivType));
      IDObjectXMLHandler.IOXInterpret[] inter = new IDObjectXMLHandler.IOXInterpret[ordered.length];
      // One interpreter per ordered key, looked up from that key's XML mark, so the array lines up
      // index by index with ordered.
      for (int i = 0; i < ordered.length; i++)
        inter[i] = IDObjectXMLHandler.getInterpreter((String) marks.get(ordered[i]));
      ivClass = cl;
      ivAllowed = allowed;
      ivMarks = marks;
      ivOrdered = ordered;
      ivInterpreters = inter;
      // Written last; see ivLoaded.
      ivLoaded = true;
    }
  }

  /**
   * Baut die Typ-Registrierung: laedt jede registrierte Klasse und liest ihre Attributtabellen.
   * Klassen, die es in diesem Prozess nicht gibt, bleiben ohne Tabellen.
   */
  public static synchronized void init()
  {
    // Walks the fixed registry; the class lock keeps two init() calls from resetting the same
    // TypeInfo at the same time.
    Iterator it = TYPE_INFOS.values().iterator();
    while (it.hasNext())
    {
      TypeInfo ti = (TypeInfo) it.next();
      // Clearing the flag forces load() to rebuild the tables, so init() also retries classes that
      // were missing before.
      ti.ivLoaded = false;
      ti.load();
    }
    cvInitialized = true;
  }

  private static TypeInfo getTypeInfo(int type)
  {
    TypeInfo ti = (TypeInfo) TYPE_INFOS.get(new Integer(type));
    // The unsynchronized check skips the lock once a type is loaded, and load() repeats the check
    // inside the lock; an unknown type number gives null without any loading.
    if (ti != null && !ti.ivLoaded)
      ti.load();
    return ti;
  }

  /**
   * The class of the values this object's type declares for the attribute key, or null.
   */
  public Class getClass(String key)
  {
    // Resolves through getTyp(), so the answer follows the stored IDO_TYPE_ID, and the first call
    // loads that type's tables.
    TypeInfo ti = getTypeInfo(getTyp());
    return (ti == null || ti.ivAllowed == null) ? null : (Class) ti.ivAllowed.get(key);
  }

  public static boolean isInitialized()
  {
    return cvInitialized;
  }

  /**
   * Liest aus der Klasse (und ihren Oberklassen) alle statischen String[]-Tabellen ATTRIBUTES_*
   * (Paare Schluessel, Java-Klassenname) in allowed (Schluessel -> Class) und marks (Schluessel ->
   * Marke des XML-Handlers). Gibt ORDERED_ATTRIBUTES der Klasse zurueck, beschraenkt auf Schluessel
   * mit bekannter Klasse und Marke; ohne eigene Reihenfolge die Basisschluessel und dann die
   * Tabellenschluessel in Deklarationsreihenfolge.
   */
  public static String[] fillAllowedsAndFindOrdered(TreeMap allowed, HashMap marks, Class cl, Integer type)
  {
    // Keys in first-seen order across the hierarchy; used only when the class declares no
    // ORDERED_ATTRIBUTES of its own.
    Vector tableKeys = new Vector();
    Vector hierarchy = new Vector();
    // Each class from cl up to IDObject is inserted at the front, so index 0 is IDObject and the
    // last entry is cl; classes above IDObject are not read.
    for (Class c = cl; c != null && IDObject.class.isAssignableFrom(c); c = c.getSuperclass())
      hierarchy.insertElementAt(c, 0);
    // Base tables are read before subclass tables, so a subclass entry for the same key replaces
    // its class and mark in allowed and marks, while tableKeys keeps the key's first position.
    for (int h = 0; h < hierarchy.size(); h++)
    {
      Class c = (Class) hierarchy.elementAt(h);
      Field[] fields = c.getDeclaredFields();
      for (int i = 0; i < fields.length; i++)
      {
        Field f = fields[i];
        // Only static String[] fields named ATTRIBUTES_* count; within one class the fields come
        // in getDeclaredFields order, which the platform does not specify.
        if (Modifier.isStatic(f.getModifiers()) && f.getName().startsWith("ATTRIBUTES_") && f.getType() == String[].class)
        {
          try
          {
            // Needed to read non-public tables; a failure here or in f.get is logged and skips
            // only that one field.
            f.setAccessible(true);
            String[] arr = (String[]) f.get(null);
            // Steps in pairs; a null table or an unpaired trailing key is skipped.
            for (int k = 0; arr != null && k + 1 < arr.length; k += 2)
            {
              Class vc = classForName(arr[k + 1]);
              String mark = IDObjectXMLHandler.getMarkByClassSTring(arr[k + 1]);
              // A key needs both a loadable value class and a mark from the XML handler; one
              // lacking either is left out of allowed, marks and tableKeys, so it is neither
              // declared nor sent as a field.
              if (vc == null || mark == null)
              {
                Log.debug("Attribute " + arr[k] + " of " + cl.getName() + " has no transport form (" + arr[k + 1] + ")", IDObject.class);
                continue;
              }
              allowed.put(arr[k], vc);
              marks.put(arr[k], mark);
              if (!tableKeys.contains(arr[k]))
                tableKeys.add(arr[k]);
            }
          }
          catch (Throwable e)
          {
            Log.error("Could not read " + f.getName() + " of " + c.getName(), e, IDObject.class);
          }
        }
      }
    }
    String[] ordered = null;
    try
    {
      // getField finds public fields, including inherited ones; a table found only on IDObject
      // itself counts as absent, so a subclass without its own order gets the generated default
      // below.
      Field f = cl.getField("ORDERED_ATTRIBUTES");
      if (f.getDeclaringClass() != IDObject.class)
        ordered = (String[]) f.get(null);
    }
    catch (Throwable e)
    {
      ordered = null;
    }
    Vector res = new Vector();
    if (ordered != null)
    {
      // The class's own order is filtered against allowed and cleared of duplicates, so a listed
      // key with an unknown value class or mark drops out of the fields and the later positions
      // move up.
      for (int i = 0; i < ordered.length; i++)
        if (allowed.containsKey(ordered[i]) && !res.contains(ordered[i]))
          res.add(ordered[i]);
    }
    else
    {
      // Default order: the base keys are added without the allowed check, then the table keys in
      // first-seen order.
      for (int i = 0; i < ORDERED_ATTRIBUTES.length; i++)
        res.add(ORDERED_ATTRIBUTES[i]);
      for (int i = 0; i < tableKeys.size(); i++)
      {
        Object k = tableKeys.elementAt(i);
        // IDO_GROUP and IDO_TYPE_ID stay out because the transport form carries them outside the
        // fields: appendTransport skips them and initObjectFromTransport sets them from its
        // parameters.
        if (!res.contains(k) && !IDO_GROUP.equals(k) && !IDO_TYPE_ID.equals(k))
          res.add(k);
      }
    }
    // This array becomes the TypeInfo's ivOrdered, and getTransportKeys hands out this same array.
    String[] erg = new String[res.size()];
    res.copyInto(erg);
    return erg;
  }

  private static Class classForName(String name)
  {
    try
    {
      // Loads with initialize=false through IDObject's class loader, so checking a value class
      // runs none of its static initializers; any failure gives null.
      return Class.forName(name, false, IDObject.class.getClassLoader());
    }
    catch (Throwable e)
    {
      return null;
    }
  }

  /**
   * Gives null for an unknown type, for a class that did not load, and when instantiation fails;
   * only the last case is logged.
   */
  public static IDObject giveNewObjectOfType(int type)
  {
    Class cl = getClassForType(type);
    if (cl != null)
    {
      try
      {
        IDObject ido = (IDObject) cl.newInstance();
        // Overwrites the type the constructor derived from the class, so the result carries
        // exactly the requested number.
        ido.ivProperties.put(IDO_TYPE_ID, new Integer(type));
        return ido;
      }
      catch (Throwable e)
      {
        Log.error("Could not create object of type " + type, e, IDObject.class);
      }
    }
    return null;
  }

  /**
   * The first call for a type runs load(), which initializes its class.
   */
  public static Class getClassForType(int type)
  {
    TypeInfo ti = getTypeInfo(type);
    return ti == null ? null : ti.ivClass;
  }

  /**
   * A null type gives null.
   */
  public static Class getClassForType(Integer type)
  {
    return type == null ? null : getClassForType(type.intValue());
  }

  /** Typnummer einer Klasse (auch fuer Unterklassen registrierter Klassen); null wenn unbekannt. */
  public static Integer getTypeByClass(Class cl)
  {
    // Walks up the superclass chain, so the nearest registered ancestor wins, e.g. a subclass of
    // mausoleum.mouse.Mouse resolves to 1.
    for (Class c = cl; c != null; c = c.getSuperclass())
    {
      Integer t = (Integer) TYPES_BY_CLASSNAME.get(c.getName());
      if (t != null)
        return t;
    }
    return null;
  }

  public static String getFilenameForTypeServerSide(int type)
  {
    // Reads TYPE_INFOS directly without loading the class, so every registered type has a file
    // name; an unregistered number n becomes 'type' followed by n, e.g. 13 gives 'type13'.
    TypeInfo ti = (TypeInfo) TYPE_INFOS.get(new Integer(type));
    return ti != null ? ti.ivFileName : "type" + type;
  }

  public static String getFilenameForTypeServerSide(Integer type)
  {
    // Unboxes without a null check, so the type must not be null.
    return getFilenameForTypeServerSide(type.intValue());
  }

  public static String getFilenameForTypeClientSide(int type)
  {
    // Client and server use the same names.
    return getFilenameForTypeServerSide(type);
  }

  public static int getTypeForStringServerSide(String name)
  {
    Integer t = (Integer) TYPES_BY_FILENAME.get(name);
    // A registered name gives its number; otherwise a 'type' prefix is parsed, so 'type13' gives
    // 13, while 'type' alone, 'typex' or any other unknown name gives -1.
    if (t == null && name != null && name.startsWith("type"))
    {
      try
      {
        return Integer.parseInt(name.substring(4));
      }
      catch (NumberFormatException e)
      {
        return -1;
      }
    }
    return t == null ? -1 : t.intValue();
  }

  public static String getASCIILabelForType(int type)
  {
    TypeInfo ti = (TypeInfo) TYPE_INFOS.get(new Integer(type));
    // Unregistered numbers get 'Type n', e.g. 'Type 13'; getName builds on this label.
    return ti != null ? ti.ivLabel : "Type " + type;
  }

  /** Die hoechste ID "vor" dem ersten Objekt: die erste vergebene ID ist getMinimalID + 1. */
  public static long getMinimalID(int type, String group)
  {
    // Both parameters are ignored; the result is zero for every type and group.
    return 0L;
  }

  public static String[] getTransportKeys(int type)
  {
    // Returns the shared ivOrdered array itself, so callers must leave it unchanged; null for an
    // unknown type or for a class that did not load.
    TypeInfo ti = getTypeInfo(type);
    return ti == null ? null : ti.ivOrdered;
  }

  public static IDObjectXMLHandler.IOXInterpret[] getTransportInterpreters(int type)
  {
    // Entry i interprets the field of getTransportKeys(type)[i]; null in the same cases.
    TypeInfo ti = getTypeInfo(type);
    return ti == null ? null : ti.ivInterpreters;
  }

  public static boolean canSitInRoom(int type)
  {
    // Decides by number only: per TYPE_TABLE these are mouse, cage, rack and room (1, 2, 3, 10);
    // the instance method canSitInRoom() is separate and returns false in this class.
    for (int i = 0; i < ROOM_TYPES.length; i++)
      if (ROOM_TYPES[i] == type)
        return true;
    return false;
  }

  /** Sitzungen selbst fuehren keine Liste der Sitzungen, die sie geaendert haben. */
  public static boolean storesSession(int type, String group)
  {
    // The group is ignored; only type 5, the session type in TYPE_TABLE, gives false.
    return type != 5;
  }

  public static String getIdentifierString(String group, int type, long id)
  {
    // Joins group, type and ID with '|', e.g. ('lab', 1, 42) gives 'lab|1|42'; a null group is
    // written as the text 'null', which IDObjectIdentifier would read back as a group named
    // 'null'.
    return new StringBuilder(group == null ? "null" : group).append('|').append(type).append('|').append(id).toString();
  }

  // -----------------------------------------------------------------------------------------
  // Transport- und Cache-Form
  // -----------------------------------------------------------------------------------------

  /**
   * Transportform: die Werte der Typ-Schluessel (getTransportKeys) ohne Marke, getrennt durch
   * TRANSPORT_SEP, leere Felder fuer null; als letztes Feld alle weiteren Werte als
   * "schluessel=Base64(MARKE@wert)" durch ',' getrennt (auch Werte, deren Form nicht in ein Feld
   * passt).
   */
  public String getValueString()
  {
    StringBuilder sb = new StringBuilder(500);
    appendValueString(sb);
    return sb.toString();
  }

  public void appendValueString(StringBuilder sb)
  {
    // Always lays out the fields by the object's own type, so the reader must use the same type or
    // that type's key declaration.
    appendTransport(sb, getTyp());
  }

  private void appendTransport(StringBuilder sb, int type)
  {
    // keys and inter come from the same TypeInfo and line up by index; both are null for an
    // unknown type, and then the line holds only the extras field.
    String[] keys = getTransportKeys(type);
    IDObjectXMLHandler.IOXInterpret[] inter = getTransportInterpreters(type);
    // Includes pending mask changes, so the line shows the uncommitted state of the object.
    Hashtable all = getAllValues();
    // Keys written as fields are added here so that the extras skip them; group and type are
    // pre-marked because the reader gets them as parameters.
    HashSet done = new HashSet();
    done.add(IDO_GROUP);
    done.add(IDO_TYPE_ID);
    StringBuilder field = new StringBuilder();
    if (keys != null && inter != null)
    {
      for (int i = 0; i < keys.length; i++)
      {
        // A separator goes before every field except the first, even when the field stays empty,
        // so the field count is fixed by keys.length: three keys with only the first value set
        // give 'v;;' here.
        if (i != 0)
          sb.append(TRANSPORT_SEP);
        Object val = all.get(keys[i]);
        // A missing value or a key without an interpreter leaves its field empty, and a present
        // value then falls through to the extras.
        if (val == null || inter[i] == null)
          continue;
        String mark = IDObjectXMLHandler.getMark(val);
        // The value's own mark must lead to the very interpreter declared for the key; e.g. a
        // String stored under a Date key fails this check and is written into the extras, where
        // its mark travels with it.
        if (mark == null || inter[i] != IDObjectXMLHandler.getInterpreter(mark))
          continue; // anderer Typ als deklariert: geht in die Extras
        field.setLength(0);
        try
        {
          // One buffer is reused for every field and cleared before each.
          inter[i].append(val, field, false);
        }
        catch (Throwable e)
        {
          // When the interpreter fails, the field stays empty and the value goes to the extras.
          continue;
        }
        // A rendered field holding ';', the cache separator or a line break would break the line's
        // structure, so the field stays empty and the value goes to the extras instead.
        if (isFieldClean(field))
        {
          sb.append(field);
          done.add(keys[i]);
        }
      }
      // Closes the fixed fields: continuing the three-key example, 'v;;' becomes 'v;;;' and the
      // extras follow, so splitting gives exactly keys.length + 1 parts.
      sb.append(TRANSPORT_SEP);
    }
    boolean first = true;
    // Extras are written in sorted key order, so objects with equal values produce equal lines
    // whatever the Hashtable order.
    Iterator it = new TreeSet(all.keySet()).iterator();
    while (it.hasNext())
    {
      String key = (String) it.next();
      if (done.contains(key))
        continue;
      // A value whose encoding is null or empty is dropped and does not survive a round trip.
      String t = IDObjectXMLHandler.getTransport(all.get(key), true, true);
      if (t == null || t.length() == 0)
        continue;
      // Entries are separated by commas with none at the end; with no extras the line ends at the
      // closing separator.
      if (!first)
        sb.append(EXTRA_SEP);
      first = false;
      sb.append(key).append(EXTRA_ASSIGN).append(t);
    }
  }

  private static boolean isFieldClean(CharSequence cs)
  {
    for (int i = 0; i < cs.length(); i++)
    {
      char c = cs.charAt(i);
      // One forbidden character rejects the whole field.
      if (c == TRANSPORT_SEP || c == ObjectManagerCache.MAIN_SEP_C || c == '\n' || c == '\r')
        return false;
    }
    return true;
  }

  /** Zerlegt s an sep; leere Teile bleiben erhalten. */
  private static Vector splitKeepEmpty(String s, char sep)
  {
    Vector v = new Vector();
    int start = 0;
    for (int i = 0; i < s.length(); i++)
    {
      if (s.charAt(i) == sep)
      {
        v.add(s.substring(start, i));
        start = i + 1;
      }
    }
    // The text after the last separator is always added, so 'a;;b' gives 'a', '', 'b', 'a;' gives
    // 'a', '' and the empty string gives one empty part; there is always one more part than
    // separators.
    v.add(s.substring(start));
    return v;
  }

  public static IDObject initObjectFromTransport(Integer type, String group, String transport)
  {
    if (type == null)
      return null;
    // Reads with the type's own keys and interpreters and without marks, the layout
    // appendTransport writes.
    return initObjectFromTransport(type, group, transport, getTransportKeys(type.intValue()),
        getTransportInterpreters(type.intValue()), false);
  }

  /**
   * Baut ein Objekt aus der Transportform. keys/interpreters beschreiben die Felder (aus der
   * Schluesseldeklaration einer Cache-Datei oder aus dem Typ); tagsPresent: die Felder tragen ihre
   * Marke ("MARKE@wert", altes Format), dann werden keine Interpreter gebraucht.
   */
  public static IDObject initObjectFromTransport(Integer type, String group, String transport, String[] keys,
                                                 IDObjectXMLHandler.IOXInterpret[] interpreters, boolean tagsPresent)
  {
    // A null type or line gives null, as does a type that giveNewObjectOfType cannot build.
    if (type == null || transport == null)
      return null;
    IDObject ido = giveNewObjectOfType(type.intValue());
    if (ido == null)
      return null;
    try
    {
      // Empty parts are kept so that positions stay aligned with keys.
      Vector parts = splitKeepEmpty(transport, TRANSPORT_SEP);
      // Without keys, no part is read as a field and part 0 becomes the extras field.
      int n = keys == null ? 0 : keys.length;
      // A line with fewer parts than keys leaves the remaining keys unset; an empty part means no
      // value and stores nothing.
      for (int i = 0; i < n && i < parts.size(); i++)
      {
        String p = (String) parts.elementAt(i);
        if (p.length() == 0)
          continue;
        Object val;
        // With tagsPresent each field decodes from its own mark and interpreters are ignored;
        // without it a missing interpreter drops that field's value.
        if (tagsPresent)
          val = IDObjectXMLHandler.getObject(p, group, false);
        else
          val = (interpreters != null && interpreters[i] != null) ? interpreters[i].holObject(p, group) : null;
        if (val != null)
          ido.ivProperties.put(keys[i], val);
      }
      // Part n is the extras field; any parts after it are ignored.
      if (parts.size() > n)
      {
        String extras = (String) parts.elementAt(n);
        if (extras.length() != 0)
        {
          // Split with empty entries kept; empty ones are then skipped by the '=' test below.
          Vector ev = splitKeepEmpty(extras, EXTRA_SEP);
          for (int i = 0; i < ev.size(); i++)
          {
            String e = (String) ev.elementAt(i);
            int ind = e.indexOf(EXTRA_ASSIGN);
            // Skips an entry without '=' and one whose first '=' is at index 0, i.e. with an empty
            // key.
            if (ind <= 0)
              continue;
            // Decoded with the third argument true, unlike the tagged fields above; a value that
            // decodes to null is not stored.
            Object val = IDObjectXMLHandler.getObject(e.substring(ind + 1), group, true);
            if (val != null)
              ido.ivProperties.put(e.substring(0, ind), val);
          }
        }
      }
    }
    catch (Throwable e)
    {
      // Any parsing failure discards the whole object and returns null after logging the type and
      // group.
      Log.error("initObjectFromTransport: type " + type + " group " + group, e, IDObject.class);
      return null;
    }
    // Group and type are written last into the committed values and override whatever the line
    // carried for them; a null group leaves any parsed group in place.
    if (group != null)
      ido.ivProperties.put(IDO_GROUP, group);
    ido.ivProperties.put(IDO_TYPE_ID, type);
    return ido;
  }

  /** Erste Zeile einer Cache-Datei: die Typ-Schluessel, getrennt durch '!'. */
  public String getAttributeKeyDeclaration()
  {
    // Lists the same keys as the field positions of this type's cache lines, so a reader can map
    // the fields by this declaration instead of by the current type tables.
    String[] keys = getTransportKeys(getTyp());
    if (keys == null)
      return null;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < keys.length; i++)
    {
      if (i != 0)
        sb.append(ObjectManagerCache.MAIN_SEP);
      sb.append(keys[i]);
    }
    // Ends with a newline so it can be written as the file's first line as it is.
    sb.append("\n");
    return sb.toString();
  }

  /** Cache-Zeile "id!version!lebend(1/0)!transport" mit Zeilenende. */
  public String getCacheString()
  {
    StringBuilder sb = new StringBuilder(500);
    // A fresh scratch buffer is passed; appendCacheString does not use its last argument.
    appendCacheString(sb, true, new StringBuilder(), new StringBuilder());
    return sb.toString();
  }

  /**
   * Haengt "id!version!lebend!transport" an sb, mit Zeilenende wenn withNewline. sb2 dient als
   * Zwischenpuffer und ist danach leer; sb3 bleibt unberuehrt.
   */
  public void appendCacheString(StringBuilder sb, boolean withNewline, StringBuilder sb2, StringBuilder sb3)
  {
    // The three columns come before the transport line, e.g. ID 42 at version 3 with no end date
    // writes '42', '3' and '1', each followed by MAIN_SEP.
    sb.append(getID()).append(ObjectManagerCache.MAIN_SEP);
    sb.append(getInt(IDO_VERSION, 0)).append(ObjectManagerCache.MAIN_SEP);
    // Alive means no IDO_END_DATE, counting a pending one.
    sb.append(isAlive() ? "1" : "0").append(ObjectManagerCache.MAIN_SEP);
    StringBuilder tmp = sb2 != null ? sb2 : new StringBuilder();
    // Cleared before use because a caller may pass a buffer with leftovers, and cleared again
    // afterwards so the caller gets it back empty.
    tmp.setLength(0);
    appendValueString(tmp);
    sb.append(tmp);
    tmp.setLength(0);
    if (withNewline)
      sb.append("\n");
  }

  /** Werte einschliesslich der noch nicht festgeschriebenen Aenderungen. */
  private Hashtable getAllValues()
  {
    // With nothing pending this returns ivProperties itself, so callers must only read the result;
    // otherwise it is a merged copy in which NULLObject entries remove their key.
    if (ivPropertyMask.isEmpty())
      return ivProperties;
    // A shallow copy: values such as arrays are the same objects as in ivProperties.
    Hashtable all = new Hashtable(ivProperties);
    Iterator it = ivPropertyMask.keySet().iterator();
    while (it.hasNext())
    {
      Object k = it.next();
      Object v = ivPropertyMask.get(k);
      if (v instanceof NULLObject)
        all.remove(k);
      else
        all.put(k, v);
    }
    return all;
  }

  // -----------------------------------------------------------------------------------------
  // Werte lesen und setzen
  // -----------------------------------------------------------------------------------------

  public Object get(String key)
  {
    // A null key gives null, in line with set(), which ignores null keys.
    if (key == null)
      return null;
    // containsKey is checked so that a pending NULLObject hides the committed value and yields
    // null instead of falling through.
    if (ivPropertyMask.containsKey(key))
    {
      Object v = ivPropertyMask.get(key);
      return (v instanceof NULLObject) ? null : v;
    }
    return ivProperties.get(key);
  }

  public Object get(String key, Object defaultVal)
  {
    // The default also replaces a pending removal.
    Object v = get(key);
    return v == null ? defaultVal : v;
  }

  public void set(String key, Object val)
  {
    if (key == null)
      return;
    // Hashtable rejects null values, so null becomes NULLObject.INSTANCE; nothing reaches
    // ivProperties until commit().
    ivPropertyMask.put(key, val == null ? NULLObject.INSTANCE : val);
  }

  public int getInt(String key)
  {
    return getInt(key, 0);
  }

  public int getInt(String key, int defaultVal)
  {
    Object v = get(key);
    // Numbers are narrowed with intValue, so a Long of 4294967301 reads as 5; strings are trimmed
    // and parsed, and unparsable text or any other type gives defaultVal.
    if (v instanceof Number)
      return ((Number) v).intValue();
    if (v instanceof String)
    {
      try
      {
        return Integer.parseInt(((String) v).trim());
      }
      catch (NumberFormatException e)
      {
        return defaultVal;
      }
    }
    return defaultVal;
  }

  public long getLong(String key)
  {
    return getLong(key, 0L);
  }

  public long getLong(String key, long defaultVal)
  {
    Object v = get(key);
    if (v instanceof Number)
      return ((Number) v).longValue();
    // Dates give their milliseconds, so getLong also works on the date keys.
    if (v instanceof Date)
      return ((Date) v).getTime();
    if (v instanceof String)
    {
      try
      {
        return Long.parseLong(((String) v).trim());
      }
      catch (NumberFormatException e)
      {
        return defaultVal;
      }
    }
    return defaultVal;
  }

  public String getString(String key)
  {
    return getString(key, null);
  }

  public String getString(String key, String defaultVal)
  {
    Object v = get(key);
    if (v == null)
      return defaultVal;
    // Non-strings use toString, so an array prints as its type and hash, not as its elements;
    // getForcedString joins the elements.
    return (v instanceof String) ? (String) v : v.toString();
  }

  /** Jeder Wert als Text: Felder werden mit ", " verbunden, Datumswerte als Tag. */
  public String getForcedString(String key, String defaultVal)
  {
    Object v = get(key);
    if (v == null)
      return defaultVal;
    if (v instanceof String)
      return (String) v;
    // Formatted in the default time zone, unlike getFilterSplitDateIntString, which uses UTC.
    if (v instanceof Date)
      return new SimpleDateFormat("yyyy-MM-dd").format((Date) v);
    // Only Object[], long[] and int[] are joined element by element, e.g. long[] {3, 5} gives '3,
    // 5'; other primitive arrays fall through to toString.
    if (v instanceof Object[] || v instanceof long[] || v instanceof int[])
    {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < Array.getLength(v); i++)
      {
        if (i != 0)
          sb.append(", ");
        sb.append(Array.get(v, i));
      }
      return sb.toString();
    }
    return v.toString();
  }

  public boolean getBoolean(String key, boolean defaultVal)
  {
    Object v = get(key);
    if (v instanceof Boolean)
      return ((Boolean) v).booleanValue();
    // Any other string, e.g. 'yes', gives false rather than defaultVal.
    if (v instanceof String)
      return "true".equalsIgnoreCase((String) v) || "1".equals(v);
    return defaultVal;
  }

  public char getChar(String key)
  {
    return getChar(key, (char) 0);
  }

  public char getChar(String key, char defaultVal)
  {
    Object v = get(key);
    if (v instanceof Character)
      return ((Character) v).charValue();
    // An empty string gives defaultVal; a longer string gives its first character only.
    if (v instanceof String && ((String) v).length() != 0)
      return ((String) v).charAt(0);
    return defaultVal;
  }

  public Date getDate(String key)
  {
    Object v = get(key);
    if (v instanceof Date)
      return (Date) v;
    // A Long is read as milliseconds; an Integer or any other Number gives null.
    if (v instanceof Long)
      return new Date(((Long) v).longValue());
    return null;
  }

  public Vector getVector(String key)
  {
    Object v = get(key);
    return (v instanceof Vector) ? (Vector) v : null;
  }

  public void setInt(String key, int val)
  {
    set(key, new Integer(val));
  }

  /**
   * Parsing happens before set(), so bad text throws NumberFormatException and leaves the mask
   * unchanged.
   */
  public void setInt(String key, String val)
  {
    set(key, new Integer(Integer.parseInt(val.trim())));
  }

  public void setLong(String key, long val)
  {
    set(key, new Long(val));
  }

  public void setLong(String key, String val)
  {
    set(key, new Long(Long.parseLong(val.trim())));
  }

  public void setBoolean(String key, boolean val)
  {
    set(key, Boolean.valueOf(val));
  }

  public void setDate(String key, long millis)
  {
    set(key, new Date(millis));
  }

  /** Uebernimmt die Werte (NULLObject = entfernen) und schreibt sie fest. */
  public void setValues(HashMap values)
  {
    // commit(false) writes the mask without a new version, and so also commits changes that were
    // pending before this call.
    setValuesWithoutCommit(values);
    commit(false);
  }

  public void setValuesWithoutCommit(HashMap values)
  {
    if (values == null)
      return;
    Iterator it = values.keySet().iterator();
    while (it.hasNext())
    {
      String key = (String) it.next();
      // A NULLObject in values becomes null here and set() turns it back into NULLObject, so
      // removals carry through.
      Object v = values.get(key);
      set(key, (v instanceof NULLObject) ? null : v);
    }
  }

  /**
   * Fuer jede anstehende Aenderung: orig bekommt den festgeschriebenen Wert (NULLObject wenn
   * keiner), changed den neuen (NULLObject fuer null). orig darf null sein.
   */
  public void fillOriginalAndChangeds(HashMap orig, HashMap changed)
  {
    // Only keys with pending changes are reported, and changed receives mask values as they are,
    // NULLObject included.
    Iterator it = ivPropertyMask.keySet().iterator();
    while (it.hasNext())
    {
      Object key = it.next();
      if (orig != null)
      {
        Object o = ivProperties.get(key);
        orig.put(key, o == null ? NULLObject.INSTANCE : o);
      }
      // Either map may be null to collect only the other side.
      if (changed != null)
        changed.put(key, ivPropertyMask.get(key));
    }
  }

  /** Schreibt die Maske fest; withNewVersion zaehlt zuvor die Version hoch. */
  public void commit(boolean withNewVersion)
  {
    // incVersion writes through set() into the mask, so the loop below commits the new version in
    // the same pass; e.g. version 3 becomes 4.
    if (withNewVersion)
      incVersion();
    Iterator it = ivPropertyMask.keySet().iterator();
    while (it.hasNext())
    {
      Object key = it.next();
      Object v = ivPropertyMask.get(key);
      if (v instanceof NULLObject)
        ivProperties.remove(key);
      else
        ivProperties.put(key, v);
    }
    // Cleared after copying so that the next get reads the committed values.
    ivPropertyMask.clear();
  }

  public void rollBack()
  {
    // Also discards a version raised by incVersion that was not yet committed.
    ivPropertyMask.clear();
  }

  public void incVersion()
  {
    // Goes into the mask like any other change; a missing version counts as 0, so the first
    // increment gives 1.
    setInt(IDO_VERSION, getInt(IDO_VERSION, 0) + 1);
  }

  // -----------------------------------------------------------------------------------------
  // Identitaet und Zustand
  // -----------------------------------------------------------------------------------------

  public long getID()
  {
    return getLong(IDO_ID, 0L);
  }

  public long getID(long defaultVal)
  {
    return getLong(IDO_ID, defaultVal);
  }

  public Long getLongID()
  {
    Object v = get(IDO_ID);
    if (v instanceof Long)
      return (Long) v;
    // Other Numbers are widened to a new Long; a missing or non-numeric ID gives null.
    if (v instanceof Number)
      return new Long(((Number) v).longValue());
    return null;
  }

  public int getTyp()
  {
    // Gives 0 when neither the stored value nor the class names a type.
    return getTyp(0);
  }

  public int getTyp(int defaultVal)
  {
    // -1 marks a missing or non-numeric IDO_TYPE_ID; the class lookup then supplies the type, and
    // defaultVal is used only if the class is unregistered too.
    int t = getInt(IDO_TYPE_ID, -1);
    if (t != -1)
      return t;
    Integer ct = getTypeByClass(getClass());
    return ct != null ? ct.intValue() : defaultVal;
  }

  public String getGroup()
  {
    return getString(IDO_GROUP, null);
  }

  public String getGroup(String defaultVal)
  {
    return getString(IDO_GROUP, defaultVal);
  }

  public String getIdentifierString()
  {
    return getIdentifierString(getGroup(), getTyp(), getID());
  }

  /** Kennung plus Version: aendert sich mit jeder festgeschriebenen Aenderung. */
  public String getExtendedIdentifier()
  {
    // 'lab|1|42' at version 3 gives 'lab|1|42|3'.
    return new StringBuilder(getIdentifierString()).append('|').append(getInt(IDO_VERSION, 0)).toString();
  }

  public boolean existed()
  {
    // An absent flag counts as existed; only true, or the string 'true' or '1', marks an object
    // that never existed.
    return !getBoolean(IDO_NEVER_EXISTED, false);
  }

  public boolean neverExisted()
  {
    return !existed();
  }

  public boolean isAlive()
  {
    // Depends only on the end date, not on IDO_START_DATE; isAlive(long) checks the start as well.
    return get(IDO_END_DATE) == null;
  }

  /** Lebte das Objekt zum Zeitpunkt millis (Beginn eingeschlossen, Ende ausgeschlossen)? */
  public boolean isAlive(long millis)
  {
    // With start 100 and end 200, millis 100 and 199 are alive and 200 is not; a missing start or
    // end leaves that side open.
    Date start = getDate(IDO_START_DATE);
    if (start != null && start.getTime() > millis)
      return false;
    Date end = getDate(IDO_END_DATE);
    return end == null || end.getTime() > millis;
  }

  public boolean isDead()
  {
    return !isAlive();
  }

  public boolean isVisible()
  {
    // Visible unless IDO_VISIBLE is present and false.
    return getBoolean(IDO_VISIBLE, true);
  }

  public boolean isAliveAndVisible()
  {
    return isAlive() && isVisible();
  }

  public String getName(String defaultVal)
  {
    // Returns the argument as given, so getName() below yields the type label and ID, e.g. 'Mouse
    // 42' for a type-1 object with ID 42.
    return defaultVal;
  }

  public String getName()
  {
    return getName(getASCIILabelForType(getTyp()) + " " + getID());
  }

  public String getBrowseName()
  {
    return getName();
  }

  public String getBrowseNameWITHOUTServicePrefix()
  {
    return getBrowseName();
  }

  /** Gruppenkopien eines Serviceobjekts tragen den Service-Praefix. */
  public String getBrowseNameInclServicePrefix()
  {
    // Only a group copy, outside the service group but carrying IDO_SERVID, gets the prefix; the
    // service object itself does not.
    if (!isServiceGroupObject() && get(IDO_SERVID) != null)
      return SERVICE_PREFIX + getBrowseNameWITHOUTServicePrefix();
    return getBrowseNameWITHOUTServicePrefix();
  }

  /** Verweis fuer Mailtexte, den die Mailanzeige als Objekt aufloest. */
  public String getLink()
  {
    // The href is a fixed prefix with 'obj|' followed by the identifier, and the browse name is
    // the link text.
    return new StringBuilder("<a href=\"http://obj|").append(getIdentifierString()).append("\">")
        .append(getBrowseName()).append("</a>").toString();
  }

  /** Tag als Text fuer das Aufteilen von Tabellen nach Datum; "" ohne Datum. */
  public String getFilterSplitDateString(String key)
  {
    Date d = getDate(key);
    // Formatted in the default time zone; objects without the date all fall into the '' bucket.
    return d == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(d);
  }

  /** Wie getFilterSplitDateString, fuer Attribute, die den Tag als Tagesindex (seit 1970) halten. */
  public String getFilterSplitDateIntString(String key)
  {
    Object v = get(key);
    if (!(v instanceof Number))
      return "";
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
    // Multiplies the day index by 86400000 ms per day in long arithmetic and formats in UTC, so
    // each index maps to the same calendar day in every zone; index 1 gives the day after the
    // epoch day.
    return sdf.format(new Date(((Number) v).longValue() * 86400000L));
  }

  public int compareTo(Object o)
  {
    // Anything that is not an IDObject compares as equal.
    if (!(o instanceof IDObject))
      return 0;
    IDObject other = (IDObject) o;
    String n1 = getBrowseName();
    String n2 = other.getBrowseName();
    int res = (n1 == null ? "" : n1).compareToIgnoreCase(n2 == null ? "" : n2);
    // Uses browse names, while SORTER_BY_NAME uses getName; both ignore case and break ties by ID.
    return res != 0 ? res : compareLongs(getID(), other.getID());
  }

  private static int compareLongs(long a, long b)
  {
    // Compares instead of subtracting, since the difference of two longs can overflow.
    return a < b ? -1 : (a == b ? 0 : 1);
  }

  public String toString()
  {
    // Renders the object's full XML form for its own group.
    return IDObjectXMLHandler.getXMLString(this, getGroup());
  }

  /** Nach dem Lesen aus dem Speicher; Unterklassen bauen hier abgeleitete Daten. */
  public void afterInit()
  {
  }

  /** Gibt Speicher frei. */
  public void dispose()
  {
  }

  public boolean canSitInRoom()
  {
    return false;
  }

  public Long getServiceRoomID()
  {
    return null;
  }

  /** Schluessel des Aufgaben-Attributs; null wenn das Objekt keine Aufgaben traegt. */
  public String getTaskKey()
  {
    return null;
  }

  public boolean isFullServicableObject()
  {
    return false;
  }

  /**
   * Eine Gruppenkopie eines Serviceobjekts wird ueber den Service geaendert, nicht in der Gruppe.
   */
  public boolean mayAttributeBeChangedByCommand()
  {
    // A group copy, with IDO_SERVID set and outside the service group, is refused; service objects
    // and plain group objects may be changed.
    return isServiceGroupObject() || get(IDO_SERVID) == null;
  }

  /** Zeilen des Administrator-Browsers: "Anzeige\tnaechstes Kommando\tBase64(Langtext)". */
  public void addBrowserLines(Vector target, String forGroup, HashSet wantedObjectTypes)
  {
    // Only lines that contain a tab carry a follow-up command, of the form 'object|group|type|id'.
    target.add(getASCIILabelForType(getTyp()) + " ID = " + getID());
    target.add("Group = " + getGroup(""));
    target.add("Version = " + getInt(IDO_VERSION, 0));
    Date d = getDate(IDO_START_DATE);
    if (d != null)
      target.add("Start = " + d);
    d = getDate(IDO_END_DATE);
    if (d != null)
      target.add("End = " + d);
    if (!isVisible())
      target.add("Invisible");
    if (neverExisted())
      target.add("Never existed");
    String fkey = getString(IDO_FKEY, null);
    if (fkey != null)
      target.add("Foreign key = " + fkey);
    // The cast expects IDO_SERVID to hold a Long, the class ATTRIBUTES_IDO declares for it.
    Long servid = (Long) get(IDO_SERVID);
    if (servid != null && !isServiceGroupObject())
      target.add("Service object " + servid + "\tobject|" + SERVICE_GROUP + "|" + getTyp() + "|" + servid);
    String[] ug = (String[]) get(IDO_UGROUPS);
    long[] ugi = (long[]) get(IDO_UGROUPIDS);
    // Pairs names and IDs by index and stops at the shorter array.
    if (ug != null && ugi != null)
      for (int i = 0; i < ug.length && i < ugi.length; i++)
        target.add("Copy in " + ug[i] + " (" + ugi[i] + ")\tobject|" + ug[i] + "|" + getTyp() + "|" + ugi[i]);
  }

  // -----------------------------------------------------------------------------------------
  // Sitzungen
  // -----------------------------------------------------------------------------------------

  public TreeSet getSessions()
  {
    // Returns the held set itself; null until a session is added or set.
    return ivSessions;
  }

  public void setSessions(TreeSet sessions)
  {
    ivSessions = sessions;
  }

  public void addSession(Long sessionID)
  {
    // A null ID is ignored; the set is created on first use and, being a TreeSet, keeps IDs sorted
    // and without duplicates.
    if (sessionID == null)
      return;
    if (ivSessions == null)
      ivSessions = new TreeSet();
    ivSessions.add(sessionID);
  }

  public boolean storesSession()
  {
    return storesSession(getTyp(), getGroup());
  }

  // -----------------------------------------------------------------------------------------
  // Service-Objekte und ihre Gruppenkopien
  // -----------------------------------------------------------------------------------------

  public boolean isServiceGroupObject()
  {
    // Case-sensitive; an object without a group is not a service object.
    return SERVICE_GROUP.equals(getGroup());
  }

  /** Serviceobjekt mit Gruppenkopien, oder Gruppenkopie eines Serviceobjekts. */
  public boolean isSharedWithOtherGroups()
  {
    // For the service object, sharing means a non-empty IDO_UGROUPS; for any other object, any
    // IDO_SERVID value counts.
    if (isServiceGroupObject())
    {
      String[] ug = (String[]) get(IDO_UGROUPS);
      return ug != null && ug.length != 0;
    }
    return get(IDO_SERVID) != null;
  }

  /** Gruppen mit einer Kopie (beim Serviceobjekt aus IDO_UGROUPS, bei einer Kopie vom Serviceobjekt). */
  public Vector getSharedGroups()
  {
    Vector v = new Vector();
    // A copy finds its service object through IDO_SERVID without an object bag; if none is found
    // the result is empty.
    IDObject master = isServiceGroupObject() ? this : getServiceGroupObject(null);
    if (master != null)
    {
      String[] ug = (String[]) master.get(IDO_UGROUPS);
      if (ug != null)
        for (int i = 0; i < ug.length; i++)
          if (ug[i] != null && !v.contains(ug[i]))
            v.add(ug[i]);
    }
    return v;
  }

  public String getSharedGroupNames()
  {
    Vector v = getSharedGroups();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < v.size(); i++)
    {
      if (i != 0)
        sb.append(", ");
      sb.append(v.elementAt(i));
    }
    return sb.toString();
  }

  /** Das Serviceobjekt (selbst, wenn es eines ist), sonst das ueber IDO_SERVID verknuepfte. */
  public IDObject getServiceGroupObject(Hashtable objectBag)
  {
    if (isServiceGroupObject())
      return this;
    Object servid = get(IDO_SERVID);
    // Only a Long link is followed; an absent link or any other type gives null.
    if (!(servid instanceof Long))
      return null;
    // Looks up the same type with the linked ID in SERVICE_GROUP, dead objects included, through
    // the given bag.
    return ObjectStore.getObjectDeadOrAlive(getTyp(), ((Long) servid).longValue(), SERVICE_GROUP, objectBag, false);
  }

  /** Gruppe -> Gruppenkopie fuer alle in IDO_UGROUPS/IDO_UGROUPIDS eingetragenen Kopien. */
  public HashMap getSubObjectsByGroupOnServer(Hashtable objectBag)
  {
    HashMap hm = new HashMap();
    String[] ug = (String[]) get(IDO_UGROUPS);
    long[] ugi = (long[]) get(IDO_UGROUPIDS);
    if (ug != null && ugi != null)
    {
      // Walks the parallel arrays up to the shorter length; copies that cannot be found are left
      // out of the map.
      for (int i = 0; i < ug.length && i < ugi.length; i++)
      {
        IDObject sub = ObjectStore.getObjectDeadOrAlive(getTyp(), ugi[i], ug[i], objectBag, false);
        if (sub != null)
          hm.put(ug[i], sub);
      }
    }
    return hm;
  }

  public IDObject getSubObjectForGroup(String group, Hashtable objectBag)
  {
    String[] ug = (String[]) get(IDO_UGROUPS);
    long[] ugi = (long[]) get(IDO_UGROUPIDS);
    // Returns the copy for the first entry matching group; null if group is null, either array is
    // missing or the group is not listed.
    if (group != null && ug != null && ugi != null)
      for (int i = 0; i < ug.length && i < ugi.length; i++)
        if (group.equals(ug[i]))
          return ObjectStore.getObjectDeadOrAlive(getTyp(), ugi[i], ug[i], objectBag, false);
    return null;
  }

  /** Das zu diesem Objekt gehoerende Objekt in group (Serviceobjekt oder dessen Kopie). */
  public IDObject getSharedObject(String group, Hashtable objectBag)
  {
    if (group == null)
      return null;
    // Resolution order is this object, then its service object, then that object's copy in group;
    // e.g. a copy in 'a' asked for 'b' goes to the service object and then to its 'b' copy.
    if (group.equals(getGroup()))
      return this;
    IDObject master = getServiceGroupObject(objectBag);
    if (master == null)
      return null;
    if (group.equals(master.getGroup()))
      return master;
    return master.getSubObjectForGroup(group, objectBag);
  }

  /** ID des Serviceobjekts, zu dem dieses gehoert; sonst die eigene ID, sonst defaultVal. */
  public long getTopLevelID(long defaultVal)
  {
    if (!isServiceGroupObject())
    {
      // For a group copy the linked service ID is returned, so copies and their service object
      // share one top-level ID; without a Long link the object's own ID is used.
      Object servid = get(IDO_SERVID);
      if (servid instanceof Long)
        return ((Long) servid).longValue();
    }
    return getID(defaultVal);
  }

  /** Setzt key (falls nicht null) und gibt die Aenderung an alle Gruppenkopien weiter. */
  public void setAndPropagateAttributes(Hashtable objectBag, Object unused, String key, Object val)
  {
    // Changes are stored only in the masks, here and in the copies; nothing is committed.
    if (key == null)
      return;
    set(key, val);
    // Only a service object passes the value on; calling this on a copy changes just that copy.
    if (isServiceGroupObject())
    {
      HashMap subs = getSubObjectsByGroupOnServer(objectBag);
      Iterator it = subs.values().iterator();
      while (it.hasNext())
      {
        IDObject sub = (IDObject) it.next();
        sub.propagateAttributeInSubObject(key, val);
        // Changed copies go into the bag under their identifier so the pending change can be found
        // there; this object itself is not added.
        if (objectBag != null)
          objectBag.put(sub.getIdentifierString(), sub);
      }
    }
  }

  /** Uebernimmt einen Wert des Serviceobjekts in diese Gruppenkopie. */
  public void propagateAttributeInSubObject(String key, Object val)
  {
    set(key, val);
  }

  /**
   * Keys that identify or link an object, left out by copyAttributesForSubObject so that a copy
   * gets its own ID, group, version and links.
   */
  private static final HashSet NOT_COPIED = new HashSet();
  static
  {
    NOT_COPIED.add(IDO_ID);
    NOT_COPIED.add(IDO_TYPE_ID);
    NOT_COPIED.add(IDO_GROUP);
    NOT_COPIED.add(IDO_VERSION);
    NOT_COPIED.add(IDO_SERVID);
    NOT_COPIED.add(IDO_UGROUPS);
    NOT_COPIED.add(IDO_UGROUPIDS);
    NOT_COPIED.add(IDO_OGROUP);
  }

  /** Kopiert alle fachlichen Werte (ohne ID, Gruppe, Version und Verknuepfung) nach target. */
  public void copyAttributesForSubObject(IDObject target)
  {
    // Reads the merged values, so pending changes are copied too; values are passed by reference,
    // so arrays end up shared between original and copy.
    Hashtable all = getAllValues();
    Iterator it = all.keySet().iterator();
    while (it.hasNext())
    {
      String key = (String) it.next();
      if (!NOT_COPIED.contains(key))
        target.set(key, all.get(key));
    }
  }

  /** Verknuepft sub (in group) mit diesem Serviceobjekt. */
  public void finalizeSubObject(IDObject sub, String group)
  {
    // Links the copy back with this object's Long ID; the next call updates this object's side.
    sub.set(IDO_SERVID, getLongID());
    incUserGroupNamesAndUserGroupIDs(group, sub);
  }

  /** Traegt group und die ID von copy in IDO_UGROUPS/IDO_UGROUPIDS ein (ersetzt einen Eintrag derselben Gruppe). */
  public void incUserGroupNamesAndUserGroupIDs(String group, IDObject copy)
  {
    String[] ug = (String[]) get(IDO_UGROUPS);
    long[] ugi = (long[]) get(IDO_UGROUPIDS);
    // Missing or mismatched arrays restart empty, so in that case all earlier entries are dropped
    // and only group is recorded.
    if (ug == null || ugi == null || ug.length != ugi.length)
    {
      ug = new String[0];
      ugi = new long[0];
    }
    for (int i = 0; i < ug.length; i++)
    {
      // With ['a'] and [7]: group 'a' and a copy with ID 9 turn the IDs into [9]; group 'b' turns
      // the arrays into ['a', 'b'] and [7, 9].
      if (ug[i] != null && ug[i].equals(group))
      {
        if (ugi[i] != copy.getID())
        {
          // Cloned because the array from get() is the stored one; changing it in place would
          // alter the committed value behind the mask.
          long[] nugi = ugi.clone();
          nugi[i] = copy.getID();
          set(IDO_UGROUPIDS, nugi);
        }
        // Returns at the first match, so a group already recorded is not added a second time.
        return;
      }
    }
    String[] nug = new String[ug.length + 1];
    long[] nugi = new long[ugi.length + 1];
    System.arraycopy(ug, 0, nug, 0, ug.length);
    System.arraycopy(ugi, 0, nugi, 0, ugi.length);
    nug[ug.length] = group;
    nugi[ugi.length] = copy.getID();
    set(IDO_UGROUPS, nug);
    set(IDO_UGROUPIDS, nugi);
  }

  /** Neue Kopie dieses Serviceobjekts in group, mit neuer ID, verknuepft, in Tasche und newObjects. */
  public IDObject createSharedCopyOfServiceObject(String group, Hashtable objectBag, Vector newObjects)
  {
    IDObject copy = createCopyInGroup(group, newObjects);
    if (copy != null)
    {
      // finalizeSubObject records copy.getID(), so it has to run after createCopyInGroup has
      // requested the new ID from the data layer.
      finalizeSubObject(copy, group);
      if (objectBag != null)
      {
        // Both objects go into the bag because finalizeSubObject changed both: the copy's
        // IDO_SERVID and this object's group arrays.
        objectBag.put(copy.getIdentifierString(), copy);
        objectBag.put(getIdentifierString(), this);
      }
    }
    return copy;
  }

  /** Neues Serviceobjekt als Kopie dieses Gruppenobjekts; die Verknuepfung macht finalizeSubObject. */
  public IDObject createServiceCopyOfGroupObject(Hashtable objectBag, Vector newObjects)
  {
    IDObject copy = createCopyInGroup(SERVICE_GROUP, newObjects);
    if (copy != null && objectBag != null)
      objectBag.put(copy.getIdentifierString(), copy);
    return copy;
  }

  private IDObject createCopyInGroup(String group, Vector newObjects)
  {
    // Built from this object's type number, so the copy gets that type's registered class.
    IDObject copy = giveNewObjectOfType(getTyp());
    if (copy == null)
      return null;
    // Values are copied first and group, type and version set afterwards; all of them end up as
    // pending changes in the copy's mask.
    copyAttributesForSubObject(copy);
    copy.set(IDO_GROUP, group);
    copy.set(IDO_TYPE_ID, new Integer(getTyp()));
    copy.set(IDO_VERSION, new Integer(0));
    copy.ivIsNew = true;
    // Without a data layer the copy gets no ID here and reads as 0 through getID.
    if (DataLayer.cvDataLayer != null)
      DataLayer.cvDataLayer.provideNewIDToIDObject(copy);
    if (newObjects != null)
      newObjects.add(copy);
    return copy;
  }

  /** Uebertraegt beim Verbinden mit einem vorhandenen Serviceobjekt noetige Werte dorthin. */
  public void mergeNecessAtrrsToServiceObject(IDObject serviceObject, Hashtable objectBag)
  {
  }

  /** Gleich fuer die Gruppenuebertragung: gleicher Typ und gleicher Name (ohne Gross-/Kleinschreibung). */
  public boolean isObjectIdenticalForGroupTransfer(IDObject idObject)
  {
    if (idObject == null || idObject.getTyp() != getTyp())
      return false;
    String n1 = getBrowseNameWITHOUTServicePrefix();
    String n2 = idObject.getBrowseNameWITHOUTServicePrefix();
    // False when this name is null; a null other name also gives false through equalsIgnoreCase.
    return n1 != null && n1.equalsIgnoreCase(n2);
  }

  /** Attribute, die das Serviceobjekt beim Verbinden in ein vorhandenes Gruppenobjekt schreibt. */
  public String[] getMergeAttributesFromServiceToExistingGroupObject()
  {
    return null;
  }

  // -----------------------------------------------------------------------------------------
  // Statische Hilfen fuer Auswahlen
  // -----------------------------------------------------------------------------------------

  /** Die gemeinsame Gruppe der Objekte; null bei leerer oder gemischter Auswahl. */
  public static String commonGroup(Vector objects)
  {
    // Also null when any element is not an IDObject or has no group.
    String res = null;
    if (objects == null || objects.isEmpty())
      return null;
    for (Iterator it = objects.iterator(); it.hasNext();)
    {
      Object o = it.next();
      if (!(o instanceof IDObject))
        return null;
      String g = ((IDObject) o).getGroup();
      if (g == null)
        return null;
      if (res == null)
        res = g;
      else if (!res.equals(g))
        return null;
    }
    return res;
  }

  /** Gruppe -> Vector der Objekte. */
  public static HashMap sortByGroup(Vector objects)
  {
    HashMap hm = new HashMap();
    if (objects != null)
    {
      for (Iterator it = objects.iterator(); it.hasNext();)
      {
        IDObject ido = (IDObject) it.next();
        String g = ido.getGroup();
        // Objects without a group are collected under the null key, which HashMap allows; an
        // element that is not an IDObject throws ClassCastException.
        Vector v = (Vector) hm.get(g);
        if (v == null)
        {
          v = new Vector();
          hm.put(g, v);
        }
        v.add(ido);
      }
    }
    return hm;
  }

  /** Duerfen die Objekte bearbeitet werden? Maeuse und Kaefige nach ihren eigenen Regeln. */
  public static boolean touchable(Vector objects)
  {
    if (objects == null || objects.isEmpty())
      return false;
    // Only the first element decides the rule set; a vector that starts with a mouse goes entirely
    // to Mouse.areMiceTouchable.
    Object first = objects.firstElement();
    if (first instanceof Mouse)
      return Mouse.areMiceTouchable(objects);
    if (first instanceof Cage)
      return Cage.areCagesTouchable(objects);
    for (Iterator it = objects.iterator(); it.hasNext();)
    {
      Object o = it.next();
      if (!(o instanceof IDObject))
        return false;
      IDObject ido = (IDObject) o;
      // For other kinds, every element must be alive, visible and not restricted by
      // UserRoomRestriction; the first failure ends the check.
      if (!ido.isAliveAndVisible() || UserRoomRestriction.isObjectRestricted(ido))
        return false;
    }
    return true;
  }

  public static boolean allActive(Vector objects)
  {
    // An empty vector gives true here, unlike the nonEmpty checks; null gives false.
    if (objects == null)
      return false;
    for (Iterator it = objects.iterator(); it.hasNext();)
      if (!((IDObject) it.next()).isAliveAndVisible())
        return false;
    return true;
  }

  public static boolean nonEmptyAndAllChangeable(Vector objects)
  {
    if (objects == null || objects.isEmpty())
      return false;
    for (Iterator it = objects.iterator(); it.hasNext();)
      if (!((IDObject) it.next()).mayAttributeBeChangedByCommand())
        return false;
    return true;
  }

  public static boolean nonEmptyAndAllActiveAndChangeable(Vector objects)
  {
    return nonEmptyAndAllChangeable(objects) && allActive(objects);
  }

  /**
   * Der gemeinsame int-Wert von key; nullVal fuer eine leere Auswahl (und fuer Objekte ohne Wert),
   * multipleVal wenn die Werte verschieden sind.
   */
  public static int getCommonIntValue(Vector objects, String key, int nullVal, int multipleVal)
  {
    if (objects == null || objects.isEmpty())
      return nullVal;
    boolean first = true;
    int res = nullVal;
    for (Iterator it = objects.iterator(); it.hasNext();)
    {
      // An object without a value reads as nullVal, so [missing, 2] gives multipleVal while
      // [missing, missing] gives nullVal; [2, 2, 3] returns multipleVal at the third element.
      int v = ((IDObject) it.next()).getInt(key, nullVal);
      if (first)
      {
        res = v;
        first = false;
      }
      else if (v != res)
        return multipleVal;
    }
    return res;
  }

  /** ID (Long) -> Objekt ueber alle Sammlungen. */
  public static HashMap combineIDObjectCollections(Vector[] collections)
  {
    HashMap hm = new HashMap();
    if (collections != null)
      for (int i = 0; i < collections.length; i++)
        if (collections[i] != null)
          for (Iterator it = collections[i].iterator(); it.hasNext();)
          {
            IDObject ido = (IDObject) it.next();
            // Later collections overwrite earlier entries with the same ID; objects without a
            // numeric ID share the null key.
            hm.put(ido.getLongID(), ido);
          }
    return hm;
  }

  /** Fuegt id dem long[]-Attribut key hinzu (add) oder entfernt sie; leer wird zu null. */
  public static void handleLongToArr(IDObject ido, String key, long id, boolean add)
  {
    // A missing attribute counts as an empty array; only the first occurrence of id is located.
    long[] arr = (long[]) ido.get(key);
    if (arr == null)
      arr = new long[0];
    int ind = -1;
    for (int i = 0; i < arr.length && ind == -1; i++)
      if (arr[i] == id)
        ind = i;
    if (add)
    {
      // Adding an ID already present changes nothing; otherwise a new array is set rather than the
      // stored one changed, e.g. [3, 5] plus 8 gives [3, 5, 8].
      if (ind != -1)
        return;
      long[] n = new long[arr.length + 1];
      System.arraycopy(arr, 0, n, 0, arr.length);
      n[arr.length] = id;
      ido.set(key, n);
    }
    else
    {
      if (ind == -1)
        return;
      // Removing 5 from [3, 5, 8] copies the parts before and after index 1 into [3, 8].
      long[] n = new long[arr.length - 1];
      System.arraycopy(arr, 0, n, 0, ind);
      System.arraycopy(arr, ind + 1, n, ind, arr.length - ind - 1);
      // An array emptied by removal is stored as null, which set() records as a pending removal of
      // the key.
      ido.set(key, n.length == 0 ? null : n);
    }
  }

  /** Zerlegt eine Kennung "gruppe|typ|id". */
  public static class IDObjectIdentifier implements Serializable
  {
    public final static long serialVersionUID = 1L;

    public int ivTyp;
    public long ivID;
    public String ivGroup;

    public IDObjectIdentifier(String identifier)
    {
      int i1 = identifier.indexOf('|');
      int i2 = identifier.indexOf('|', i1 + 1);
      // Splits at the first two '|' characters, so the group cannot contain one; 'lab|2|17' gives
      // group 'lab', type 2 and ID 17, and a missing separator throws IllegalArgumentException.
      if (i1 == -1 || i2 == -1)
        throw new IllegalArgumentException("Not an identifier: " + identifier);
      ivGroup = identifier.substring(0, i1);
      // Non-numeric type or ID text throws NumberFormatException; surrounding spaces are trimmed
      // first.
      ivTyp = Integer.parseInt(identifier.substring(i1 + 1, i2).trim());
      ivID = Long.parseLong(identifier.substring(i2 + 1).trim());
    }

    public String toString()
    {
      // Rebuilds the text through getIdentifierString, so well-formed identifiers print back as
      // they were parsed.
      return getIdentifierString(ivGroup, ivTyp, ivID);
    }
  }
}
