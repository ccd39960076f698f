/*
 * Sorts mice, cages or tasks into a tree of groups for a multi-dimensional count table and reads
 * cells back out of it. Each node holds one criterion: getKey maps an object to an MDKey, and
 * distribute files the object under that key. At the last criterion it goes into a vector;
 * otherwise it goes into a child node created on first use from the next entry of the type array.
 * getVectorDimRes walks the same path with one MDKey per level and merges all children wherever
 * the key is the total key. The static helpers list the offered criteria, filter stored type
 * arrays and pick the cage base set.
 */
package mausoleum.factsheets.multidimreport;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.line.Line;
import mausoleum.mouse.Mouse;
import mausoleum.rack.Rack;
import mausoleum.room.Room;
import mausoleum.strain.Strain;
import mausoleum.task.DisplayTask;

/**
 * Ein Kriterium der mehrdimensionalen Analyse. Die Objekte werden nach dem Kriterium in Gruppen
 * geteilt (ivObjectsByMDKey: MDKey -> naechstes Kriterium oder, beim letzten, der Vector der
 * Objekte; nach dem Transport steht dort nur noch die Anzahl als Integer). Die Kette der Kriterien
 * ist erst die der Zeilen, dann die der Spalten; ivIsXstart markiert das erste Spaltenkriterium.
 */
public class MultiDimAnalyzer
{
  // Kriterien
  public static final int TYP_LINE = 1;
  public static final int TYP_SEX = 2;
  public static final int TYP_AGE_MONTHS = 3;
  public static final int TYP_STRAIN = 4;
  public static final int TYP_ROOM = 5;
  public static final int TYP_RACK = 6;
  public static final int TYP_OWNER = 7;
  public static final int TYP_LICENSE = 8;
  public static final int TYP_GROUP = 9;
  public static final int TYP_END_MODE = 10;
  public static final int TYP_END_MONTH = 11;
  public static final int TYP_MOUSE_COUNT = 12;
  public static final int TYP_MATING = 13;
  public static final int TYP_TASK_STATUS = 20;
  public static final int TYP_TASK_PROCEDURE = 21;
  public static final int TYP_TASK_DUE = 22;
  /**
   * Kein Kriterium: alle Objekte in einer Gruppe (fuer eine leere Achse).
   */
  public static final int TYP_NIX = 123456;

  /**
   * The criteria offered per object kind. For dead mice, room and rack are dropped and end mode
   * and end month are added.
   */
  private static final int[] MOUSE_TYPES = {TYP_LINE, TYP_SEX, TYP_AGE_MONTHS, TYP_STRAIN, TYP_ROOM, TYP_RACK, TYP_OWNER, TYP_LICENSE, TYP_GROUP};
  private static final int[] DEAD_MOUSE_TYPES = {TYP_LINE, TYP_SEX, TYP_AGE_MONTHS, TYP_STRAIN, TYP_OWNER, TYP_LICENSE, TYP_GROUP, TYP_END_MODE, TYP_END_MONTH};
  private static final int[] CAGE_TYPES = {TYP_LINE, TYP_ROOM, TYP_RACK, TYP_GROUP, TYP_MOUSE_COUNT, TYP_MATING};
  private static final int[] TASK_TYPES = {TYP_TASK_STATUS, TYP_TASK_PROCEDURE, TYP_TASK_DUE, TYP_GROUP};

  /**
   * Every type that getSearcher accepts. TYP_NIX is included here but offered in none of the lists
   * above.
   */
  private static final int[] ALL_TYPES = {TYP_LINE, TYP_SEX, TYP_AGE_MONTHS, TYP_STRAIN, TYP_ROOM, TYP_RACK, TYP_OWNER, TYP_LICENSE, TYP_GROUP,
    TYP_END_MODE, TYP_END_MONTH, TYP_MOUSE_COUNT, TYP_MATING, TYP_TASK_STATUS, TYP_TASK_PROCEDURE, TYP_TASK_DUE, TYP_NIX};

  // Auswahl der Kaefige
  public static final int CAGE_MODE_ALL = 0;
  public static final int CAGE_MODE_OCCUPIED = 1;
  public static final int CAGE_MODE_EMPTY = 2;
  public static final int CAGE_MODE_MATINGS = 3;
  public static final int[] CAGE_MODE_INTS = {CAGE_MODE_ALL, CAGE_MODE_OCCUPIED, CAGE_MODE_EMPTY, CAGE_MODE_MATINGS};
  /**
   * Entry i labels CAGE_MODE_INTS[i]. The texts are translated once, when the class is loaded.
   */
  public static final String[] CAGE_MODE_STRINGS = {
    Babel.get("MD_CAGES_ALL"), Babel.get("MD_CAGES_OCCUPIED"), Babel.get("MD_CAGES_EMPTY"), Babel.get("MD_CAGES_MATINGS")};

  /**
   * Schluessel fuer die Summe ueber alle Werte eines Kriteriums.
   */
  public static final String TOTAL_KEY = "#TOTAL#";

  private final int ivTyp;
  public boolean ivIsXstart = false;
  /**
   * ivIsLastOne decides whether ivObjectsByMDKey holds object vectors or child nodes. distribute
   * sets it and the other two flags on each child it creates.
   */
  public boolean ivIsLastOne = false;
  public boolean ivMitTotal = false;
  public final HashMap ivObjectsByMDKey = new HashMap();

  protected MultiDimAnalyzer(int typ)
  {
    ivTyp = typ;
  }

  /**
   * Ein neues Kriterium des Typs; unbekannt null.
   */
  public static MultiDimAnalyzer getSearcher(int typ)
  {
    // A linear search of ALL_TYPES. The new node starts with every flag false and no groups.
    for (int i = 0; i < ALL_TYPES.length; i++)
      if (ALL_TYPES[i] == typ)
        return new MultiDimAnalyzer(typ);
    return null;
  }

  public int getTyp()
  {
    return ivTyp;
  }

  /**
   * Die Kriterien, die fuer den Objekttyp (1 Maeuse, 2 Kaefige, 15 Aufgaben) angeboten werden.
   */
  public static Vector getAllTypeObjects(int objectType, boolean forDeadObjects)
  {
    int[] types;
    if (objectType == 1)
      types = forDeadObjects ? DEAD_MOUSE_TYPES : MOUSE_TYPES;
    else if (objectType == 2)
      types = CAGE_TYPES;
    else if (objectType == 15)
      types = TASK_TYPES;
    else
      return null;
    Vector v = new Vector(types.length);
    for (int i = 0; i < types.length; i++)
      v.add(new MDTypeObject(types[i]));
    // Sorted by the translated criterion name, ignoring case, through MDTypeObject.compareTo.
    java.util.Collections.sort(v);
    return v;
  }

  /**
   * Gespeicherte Typen: null wird leer, unbekannte Typen und "kein Kriterium" fallen weg.
   */
  public static int[] checkArray(int[] types)
  {
    if (types == null)
      return new int[0];
    Vector v = new Vector();
    for (int i = 0; i < types.length; i++)
    {
      // The sign marks a subtotal, so it is dropped only for the check and kept in the result. If
      // 99 is not a type, {-4, 99, 123456, 1} becomes {-4, 1}.
      int t = Math.abs(types[i]);
      if (t != TYP_NIX && getSearcher(t) != null)
        v.add(new Integer(types[i]));
    }
    int[] res = new int[v.size()];
    for (int i = 0; i < res.length; i++)
      res[i] = ((Integer)v.elementAt(i)).intValue();
    return res;
  }

  /**
   * Die lebenden Kaefige der Auswahl: alle, besetzte, leere oder Verpaarungen.
   */
  public static void fetchCageBaseSet(Vector cages, Vector target, int cageMode)
  {
    if (cages == null)
      return;
    for (Iterator it = cages.iterator(); it.hasNext();)
    {
      Object o = it.next();
      if (!(o instanceof Cage))
        continue;
      Cage cage = (Cage)o;
      // Dead cages are skipped before the mode is applied, and any other mode value takes every
      // live cage.
      if (!cage.isAlive())
        continue;
      boolean take;
      switch (cageMode)
      {
        case CAGE_MODE_OCCUPIED:
          take = !cage.getActualMice().isEmpty();
          break;
        case CAGE_MODE_EMPTY:
          take = cage.getActualMice().isEmpty();
          break;
        case CAGE_MODE_MATINGS:
          take = cage.isMatingCage();
          break;
        default:
          take = true;
      }
      if (take)
        target.add(cage);
    }
  }

  /**
   * Der Wert dieses Kriteriums fuer das Objekt.
   */
  public MDKey getKey(Object o)
  {
    switch (ivTyp)
    {
      case TYP_NIX:
        // A single constant key puts every object into one group.
        return new MDKey(ivTyp, new Integer(0), "", new Integer(0));
      case TYP_GROUP:
      {
        String g = o instanceof IDObject ? ((IDObject)o).getGroup() : null;
        // Objects without a group share the key "", shown as "?". The compare value is
        // lower-cased, so sorting ignores case.
        return new MDKey(ivTyp, g == null ? "" : g, g == null ? "?" : g, g == null ? "" : g.toLowerCase());
      }
      case TYP_LINE:
        return getLineKey(o);
      case TYP_SEX:
      {
        int sex = o instanceof Mouse ? ((Mouse)o).getSex() : 0;
        String rep = sex == 1 ? Babel.get("MALE") : sex == 2 ? Babel.get("FEMALE") : Babel.get("UNKNOWN");
        return new MDKey(ivTyp, new Integer(sex), rep, new Integer(sex));
      }
      case TYP_AGE_MONTHS:
      {
        int days = o instanceof Mouse ? ((Mouse)o).getAgeInDays(-1) : -1;
        // Age is counted in 30-day months: 95 days gives 3. An unknown age (-1) gives -1, shown as
        // "?", which sorts before month 0.
        int months = days < 0 ? -1 : days / 30;
        return new MDKey(ivTyp, new Integer(months), months < 0 ? "?" : Integer.toString(months), new Integer(months));
      }
      case TYP_STRAIN:
      {
        Strain s = o instanceof Mouse ? ((Mouse)o).getSingleStrain() : null;
        return objectKey(s);
      }
      case TYP_ROOM:
      {
        Room r = o instanceof Mouse ? ((Mouse)o).getRoom() : o instanceof Cage ? ((Cage)o).getRoom() : null;
        return objectKey(r);
      }
      case TYP_RACK:
      {
        Rack r = o instanceof Mouse ? ((Mouse)o).getRack() : o instanceof Cage ? ((Cage)o).getRack() : null;
        return objectKey(r);
      }
      case TYP_OWNER:
      {
        Vector owners = o instanceof Mouse ? ((Mouse)o).getOwners() : new Vector();
        // Two or more owners collapse into one "several" key with ID -1. Its compare value "~~"
        // sorts after lower-case letters and just before the "~~~" of the no-owner key.
        if (owners.size() > 1)
          return new MDKey(ivTyp, new Long(-1L), Babel.get("SEVERAL"), "~~");
        return objectKey(owners.isEmpty() ? null : (IDObject)owners.firstElement());
      }
      case TYP_LICENSE:
      {
        long id = o instanceof Mouse ? ((Mouse)o).getLong(Mouse.LICENSEID, 0L) : 0L;
        // The lookup happens only for a mouse with a positive license ID, which is also what lets
        // the cast to Mouse hold.
        IDObject lic = id > 0 ? de.mellerel.netobjects.objectstore.ObjectStore.getObjectDeadOrAlive(16, id, ((Mouse)o).getGroup(), null, false) : null;
        return objectKey(lic);
      }
      case TYP_END_MODE:
      {
        int mode = o instanceof Mouse ? ((Mouse)o).getInt(Mouse.ENDMODE, 0) : 0;
        return new MDKey(ivTyp, new Integer(mode), Babel.get("ENDMODE_" + mode), new Integer(mode));
      }
      case TYP_END_MONTH:
      {
        Date d = o instanceof IDObject ? ((IDObject)o).getDate("IDO_END_DATE") : null;
        if (d == null)
          return new MDKey(ivTyp, new Integer(0), "?", new Integer(0));
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(d);
        MyDate md = new MyDate(gc);
        // Year times 100 plus month gives a single number that sorts chronologically. The text
        // zero-pads the month, so month 3 shows as "03" after the year and a dash.
        int ym = md.ivJahr * 100 + md.ivMonat;
        String rep = md.ivJahr + "-" + (md.ivMonat < 10 ? "0" : "") + md.ivMonat;
        return new MDKey(ivTyp, new Integer(ym), rep, new Integer(ym));
      }
      case TYP_MOUSE_COUNT:
      {
        int n = o instanceof Cage ? ((Cage)o).getActualMice().size() : 0;
        return new MDKey(ivTyp, new Integer(n), Integer.toString(n), new Integer(n));
      }
      case TYP_MATING:
      {
        boolean m = o instanceof Cage && ((Cage)o).isMatingCage();
        // Mating cages get compare value 0 and the others 1, so "yes" sorts before "no" even
        // though its key is 1.
        return new MDKey(ivTyp, new Integer(m ? 1 : 0), Babel.get(m ? "YES" : "NO"), new Integer(m ? 0 : 1));
      }
      case TYP_TASK_STATUS:
      {
        int st = o instanceof DisplayTask ? ((DisplayTask)o).ivTask.ivStatus : 0;
        String rep = o instanceof DisplayTask ? ((DisplayTask)o).ivTask.getStatusString() : "?";
        return new MDKey(ivTyp, new Integer(st), rep, new Integer(st));
      }
      case TYP_TASK_PROCEDURE:
      {
        if (!(o instanceof DisplayTask))
          return new MDKey(ivTyp, "", "?", "");
        DisplayTask dt = (DisplayTask)o;
        String rep = dt.ivTask.getDescriptionOhneKlammer(dt.getGroup());
        // Tasks with a positive procedure type are grouped by that number, the others by their
        // description text. Both kinds sort by the lower-cased description.
        Object key = dt.ivTask.ivProcType > 0 ? (Object)new Integer(dt.ivTask.ivProcType) : (Object)rep;
        return new MDKey(ivTyp, key, rep, rep.toLowerCase());
      }
      case TYP_TASK_DUE:
      {
        int bucket = 4;
        if (o instanceof DisplayTask)
        {
          int days = ((DisplayTask)o).ivTask.getMinimumDays(MyDate.HEUTE);
          // Buckets from getMinimumDays: negative gives 0, zero gives 1, 1 to 2 gives 2, 3 to 5
          // gives 3, and anything higher gives 4, e.g. 4 days gives bucket 3. A non-task lands in
          // bucket 4.
          bucket = days < 0 ? 0 : days == 0 ? 1 : days <= 2 ? 2 : days <= 5 ? 3 : 4;
        }
        return new MDKey(ivTyp, new Integer(bucket), Babel.get("MD_TASK_DUE_" + bucket), new Integer(bucket));
      }
      default:
        return new MDKey(ivTyp, "", "?", "");
    }
  }

  private MDKey getLineKey(Object o)
  {
    if (o instanceof Mouse)
      return objectKey(((Mouse)o).getLine());
    if (o instanceof Cage)
    {
      Line line = null;
      boolean mixed = false;
      for (Iterator it = ((Cage)o).getActualMice().iterator(); it.hasNext();)
      {
        Line l = ((Mouse)it.next()).getLine();
        // Mice without a line are ignored. A single line among the others keys the cage by that
        // line, two different line IDs give the "several" key, and no line at all gives the "-"
        // key.
        if (l == null)
          continue;
        if (line == null)
          line = l;
        else if (line.getID() != l.getID())
          mixed = true;
      }
      if (mixed)
        return new MDKey(ivTyp, new Long(-1L), Babel.get("SEVERAL"), "~~");
      return objectKey(line);
    }
    return objectKey(null);
  }

  /**
   * Schluessel fuer ein Objekt (Linie, Raum, ...): seine ID, sein Name; ohne Objekt "-" (zuletzt).
   */
  private MDKey objectKey(IDObject ido)
  {
    // No object gives ID 0, shown as "-", with compare value "~~~", which sorts after the
    // lower-case names.
    if (ido == null)
      return new MDKey(ivTyp, new Long(0L), "-", "~~~");
    String rep = ido.getBrowseName();
    if (rep == null)
      rep = "#" + ido.getID();
    // Keyed by ID, so two objects with the same name stay separate groups; the name only labels
    // and orders them.
    return new MDKey(ivTyp, ido.getLongID(), rep, rep.toLowerCase());
  }

  /**
   * Teilt die Objekte nach diesem Kriterium; types[index+1..] sind die weiteren Kriterien
   * (negativ = mit Zwischensumme), ab xStart die der Spalten.
   */
  void distribute(Vector objects, int[] types, int index, int xStart)
  {
    for (Iterator it = objects.iterator(); it.hasNext();)
    {
      Object o = it.next();
      MDKey key = getKey(o);
      Object val = ivObjectsByMDKey.get(key);
      // At the last criterion the objects are collected. Otherwise each object is passed down on
      // its own to the child for its key.
      if (ivIsLastOne)
      {
        if (val == null)
        {
          val = new Vector();
          ivObjectsByMDKey.put(key, val);
        }
        ((Vector)val).add(o);
      }
      else
      {
        if (val == null)
        {
          // The child's criterion is the next entry: a negative type asks for a subtotal, the
          // child is last when no entry follows it, and it starts the columns when its index
          // equals xStart. With types {1, -2, 5} and xStart 2, a line node gets sex children with
          // totals, and those get room children that start the columns and are last.
          MultiDimAnalyzer sub = getSearcher(Math.abs(types[index + 1]));
          sub.ivMitTotal = types[index + 1] < 0;
          sub.ivIsLastOne = index + 2 >= types.length;
          sub.ivIsXstart = index + 1 == xStart;
          val = sub;
          ivObjectsByMDKey.put(key, sub);
        }
        // A one-element vector lets the child reuse this method. The child stays in the map, so
        // later objects with the same key land in it too.
        Vector one = new Vector(1);
        one.add(o);
        ((MultiDimAnalyzer)val).distribute(one, types, index + 1, xStart);
      }
    }
  }

  /**
   * Der Inhalt einer Zelle: mdKeys nennt ab index je Kriterium den Wert (TOTAL_KEY = alle Werte).
   * Ergebnis ist der Vector der Objekte oder, nach dem Transport, ihre Anzahl als Integer; null,
   * wenn es keine gibt.
   */
  public Object getVectorDimRes(Vector mdKeys, int index)
  {
    // Running out of keys before the last criterion yields null.
    if (index >= mdKeys.size())
      return null;
    MDKey key = (MDKey)mdKeys.elementAt(index);
    // For the total key, the results of all children are merged. Children holding 3 and 4 objects
    // give a vector of 7, or the Integer 7 once counts are stored.
    if (key.isTotal())
    {
      Object sum = null;
      for (Iterator it = ivObjectsByMDKey.values().iterator(); it.hasNext();)
        sum = combine(sum, getValue(it.next(), mdKeys, index));
      return sum;
    }
    return getValue(ivObjectsByMDKey.get(key), mdKeys, index);
  }

  private static Object getValue(Object val, Vector mdKeys, int index)
  {
    if (val instanceof MultiDimAnalyzer)
      return ((MultiDimAnalyzer)val).getVectorDimRes(mdKeys, index + 1);
    return val;
  }

  private static Object combine(Object a, Object b)
  {
    // The first vector is copied, so adding later parts never changes a vector held in the tree.
    if (a == null)
      return b instanceof Vector ? new Vector((Vector)b) : b;
    if (b == null)
      return a;
    if (a instanceof Vector && b instanceof Vector)
    {
      ((Vector)a).addAll((Vector)b);
      return a;
    }
    // Integer parts, or an Integer mixed with a vector, are added up as counts.
    return new Integer(count(a) + count(b));
  }

  /**
   * Anzahl der Objekte eines Zellinhalts.
   */
  public static int count(Object cellValue)
  {
    if (cellValue instanceof Vector)
      return ((Vector)cellValue).size();
    if (cellValue instanceof Integer)
      return ((Integer)cellValue).intValue();
    return 0;
  }

  /**
   * Ein Wert eines Kriteriums. Gleich sind Werte mit gleichem Kriterium und gleichem Schluessel;
   * sortiert wird nach dem Vergleichswert, Summen zuletzt.
   */
  public static class MDKey implements Comparable
  {
    public final int ivDimTyp;
    public final Object ivKey;
    public final String ivRep;
    public final Comparable ivCompVal;

    public MDKey(int dimTyp, Object key, String rep, Comparable compVal)
    {
      ivDimTyp = dimTyp;
      ivKey = key;
      ivRep = rep;
      ivCompVal = compVal;
    }

    public static MDKey getTotalKey(int dimTyp)
    {
      // The compare value is the total marker itself; compareTo deals with totals before it ever
      // reads it.
      return new MDKey(dimTyp, TOTAL_KEY, Babel.get("TOTAL"), TOTAL_KEY);
    }

    public boolean isTotal()
    {
      return TOTAL_KEY.equals(ivKey);
    }

    public boolean equals(Object obj)
    {
      if (obj instanceof MDKey)
      {
        MDKey k = (MDKey)obj;
        // Only the criterion and the key decide equality, not rep or the compare value, which
        // matches hashCode.
        return ivDimTyp == k.ivDimTyp && (ivKey == null ? k.ivKey == null : ivKey.equals(k.ivKey));
      }
      return false;
    }

    public int hashCode()
    {
      return ivDimTyp * 31 + (ivKey == null ? 0 : ivKey.hashCode());
    }

    public int compareTo(Object o)
    {
      MDKey k = (MDKey)o;
      // Keys of different criteria are ordered by type number; within one criterion, totals come
      // last.
      if (ivDimTyp != k.ivDimTyp)
        return ivDimTyp < k.ivDimTyp ? -1 : 1;
      if (isTotal() || k.isTotal())
        return isTotal() == k.isTotal() ? 0 : isTotal() ? 1 : -1;
      int c = 0;
      // Compare values are used only when both are of the same class. Otherwise, or on a tie, the
      // text decides and then the key's text, so two distinct keys compare as 0 only if their key
      // strings are equal as well.
      if (ivCompVal != null && k.ivCompVal != null && ivCompVal.getClass() == k.ivCompVal.getClass())
        c = ivCompVal.compareTo(k.ivCompVal);
      if (c == 0)
        c = String.valueOf(ivRep).compareTo(String.valueOf(k.ivRep));
      if (c == 0 && !equals(k))
        c = String.valueOf(ivKey).compareTo(String.valueOf(k.ivKey));
      return c;
    }

    public String toString()
    {
      return ivRep;
    }
  }

  /**
   * Ein waehlbares Kriterium in der Liste; ivWithTotal = mit Zwischensumme.
   */
  public static class MDTypeObject implements Comparable
  {
    public final int ivType;
    public boolean ivWithTotal = false;

    public MDTypeObject(int type)
    {
      ivType = type;
    }

    public String toString()
    {
      return Babel.get("MD_CRIT_" + ivType);
    }

    public int compareTo(Object o)
    {
      // Ordered by the translated label, ignoring case.
      return toString().compareToIgnoreCase(o.toString());
    }
  }
}
