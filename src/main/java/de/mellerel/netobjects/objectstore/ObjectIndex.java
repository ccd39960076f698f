package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.helper.ZeileAbstr;
import mausoleum.mouse.Mouse;
import mausoleum.objectstore.IndexChecker;
import mausoleum.result.MResult;

/**
 * Index der Maeuse je Gruppe (Server, Dateiablage). Ein Indexeintrag ist eine Zeile mit den Spalten
 * (Trenner ' ', siehe IntermediaerHelfer): 0 Version der Maus, 1 Geschlecht, 2 Eltern, 3 Start,
 * 4 Geburtstag, 5 Ende (Tage seit 1970), 6 Lizenzen, 7 Linie, 8 Staemme, 9 Kinder, 10 Experimente der
 * Ergebnisse; mehrere Werte einer Spalte durch '|' getrennt, leere Spalte ohne Wert.
 * Die Datei <gruppe>/data/mouse.idx beginnt mit der Formatversion; danach wird je Aenderung eine
 * Zeile "id#index" angehaengt (die letzte Zeile einer ID gilt, "id#" entfernt sie). Nach jedem
 * Backup schreibt rewriteIndices die Dateien kompakt neu.
 */
public class ObjectIndex
{
  private static final int AKT_VERSION = 2;
  private static final char SEP = ' ';
  private static final char MULTI_SEP = '|';
  private static final char ID_SEP = '#';

  /** Spalten mit mehreren Werten. */
  private static final int[] MULTI_COLUMNS = {2, 6, 8, 9, 10};
  private static final int PARENTS_COL = 2;
  private static final int KIDS_COL = 9;

  /** Gruppe -> (Long id -> Indexzeile). */
  private static final HashMap INDICES = new HashMap();

  /** Vor jedem Speichern: haelt den Index einer Maus aktuell. */
  public static final ObjectConsumer HANDLER = new ObjectConsumer()
  {
    public void handleNewObject(IDObject ido)
    {
      if (ido instanceof Mouse)
        handle((Mouse) ido);
    }

    public void handleNewObjects(Vector objekte)
    {
      if (objekte != null)
        for (Iterator it = objekte.iterator(); it.hasNext();)
          handleNewObject((IDObject) it.next());
    }

    public void objectLeftServiceRoom(int objectType, String group, HashSet identifiers)
    {
    }
  };

  public static int getAktVerion()
  {
    return AKT_VERSION;
  }

  /**
   * Laedt den Index der Gruppe aus der Indexdatei; fehlt sie oder hat sie eine andere
   * Formatversion, wird er aus allen Maeusen der Gruppe neu aufgebaut und geschrieben.
   */
  public static void createIndex(String group)
  {
    if (group == null)
      return;
    HashMap index = new HashMap(5000);
    boolean loaded = readIndexFile(GroupFileManager.getIndexFilePath(group), index);
    // The map is registered before it is filled. While the rebuild runs, handle calls for this
    // group already update this same map.
    synchronized (ObjectIndex.class)
    {
      INDICES.put(group, index);
    }
    if (!loaded)
    {
      final HashMap target = index;
      if (DataLayer.cvDataLayer != null)
      {
        DataLayer.cvDataLayer.giveSuccesivelyAllObjectsForCheck(group, 1, new ObjectConsumer()
        {
          public void handleNewObject(IDObject ido)
          {
            if (ido instanceof Mouse)
            {
              // The map is already visible in INDICES, so every access goes through the class lock
              // like handle does.
              synchronized (ObjectIndex.class)
              {
                if (ido.existed())
                  target.put(ido.getLongID(), getIndexInfo((Mouse) ido));
                else
                  target.remove(ido.getLongID());
              }
            }
          }

          public void handleNewObjects(Vector objekte)
          {
          }

          public void objectLeftServiceRoom(int objectType, String g, HashSet identifiers)
          {
          }
        });
      }
      // After a rebuild, the file is rewritten compactly with the current version in its first
      // line.
      writeIndexFile(group, index);
    }
    Log.log("Mouse index of " + group + ": " + index.size() + " entries", ObjectIndex.class);
  }

  private static boolean readIndexFile(String path, HashMap target)
  {
    File f = new File(path);
    if (!f.exists())
      return false;
    try
    {
      BufferedReader br = new BufferedReader(new FileReader(f));
      try
      {
        String line = br.readLine();
        // A missing or different format version reports "not loaded", which makes createIndex
        // rebuild and rewrite the file.
        if (line == null || !line.trim().equals(String.valueOf(AKT_VERSION)))
          return false;
        while ((line = br.readLine()) != null)
        {
          int ind = line.indexOf(ID_SEP);
          // This skips lines without '#' and lines with an empty id.
          if (ind <= 0)
            continue;
          // A non-numeric id throws here. The catch below then clears the whole map, and
          // createIndex rebuilds it from the mice.
          Long id = new Long(line.substring(0, ind).trim());
          String idx = line.substring(ind + 1);
          // Lines are applied in file order, so the last line for an id wins. "id#" with nothing
          // after the separator deletes the entry, matching what handle appends.
          if (idx.length() == 0)
            target.remove(id);
          else
            target.put(id, idx);
        }
      }
      finally
      {
        br.close();
      }
      return true;
    }
    catch (Exception e)
    {
      Log.error("Could not read index " + path, e, ObjectIndex.class);
      // The map is cleared so that a partly read index is not mixed into the rebuild.
      target.clear();
      return false;
    }
  }

  /** Schreibt den Index kompakt: erst in die Temp-Datei, dann an die Stelle der Indexdatei. */
  private static synchronized void writeIndexFile(String group, HashMap index)
  {
    String path = GroupFileManager.getIndexFilePath(group);
    String temp = GroupFileManager.getIndexTEMPFilePath(group);
    String temp2 = GroupFileManager.getIndexTEMP2FilePath(group);
    try
    {
      FileManager.prepareDirs(new File(path).getParent());
      FileWriter fw = new FileWriter(temp);
      fw.write(String.valueOf(AKT_VERSION));
      fw.write("\n");
      // A TreeMap copy writes the lines in ascending id order. Each id gets exactly one line, so
      // the appended history collapses.
      Iterator it = new TreeMap(index).entrySet().iterator();
      while (it.hasNext())
      {
        java.util.Map.Entry e = (java.util.Map.Entry) it.next();
        fw.write(e.getKey() + String.valueOf(ID_SEP) + e.getValue() + "\n");
      }
      fw.close();
      File old = new File(path);
      File t2 = new File(temp2);
      t2.delete();
      // The old file is moved aside first because File.renameTo does not replace an existing file
      // on every platform. If the new file cannot take its place, the old one is moved back.
      if (old.exists() && !old.renameTo(t2))
        throw new IllegalStateException("Could not move " + path);
      if (!new File(temp).renameTo(old))
      {
        t2.renameTo(old);
        throw new IllegalStateException("Could not move " + temp);
      }
      t2.delete();
    }
    catch (Exception e)
    {
      Log.error("Could not write index of group " + group, e, ObjectIndex.class);
    }
  }

  /** Schreibt die Indexdateien aller geladenen Gruppen neu (nach dem Backup). */
  public static void rewriteIndices()
  {
    HashMap copy;
    synchronized (ObjectIndex.class)
    {
      // The group map is copied under the lock so that createIndex can add groups while the files
      // are written.
      copy = new HashMap(INDICES);
    }
    Iterator it = copy.keySet().iterator();
    while (it.hasNext())
    {
      String group = (String) it.next();
      HashMap index = (HashMap) copy.get(group);
      synchronized (ObjectIndex.class)
      {
        writeIndexFile(group, new HashMap(index));
      }
    }
  }

  /**
   * Aktualisiert den Eintrag einer Maus (nur fuer Gruppen mit geladenem Index) und haengt die
   * Aenderung an die Indexdatei an; eine Maus, die nie existiert hat, wird entfernt.
   */
  public static synchronized void handle(Mouse mouse)
  {
    String group = mouse.getGroup();
    if (group == null)
      return;
    HashMap index = (HashMap) INDICES.get(group);
    // Groups whose index was never created are ignored and get no appended line.
    if (index == null)
      return;
    Long id = mouse.getLongID();
    if (id == null)
      return;
    String old = (String) index.get(id);
    String neu = mouse.existed() ? getIndexInfo(mouse) : null;
    // An unchanged entry appends nothing, so the file grows only with real changes.
    if (neu == null ? old == null : neu.equals(old))
      return;
    if (neu == null)
      index.remove(id);
    else
      index.put(id, neu);
    // The line has the same "id#index" form that readIndexFile replays. A removal is written as
    // "id#".
    FileManager.pureAppend(GroupFileManager.getIndexFilePath(group), id + String.valueOf(ID_SEP) + (neu == null ? "" : neu) + "\n");
  }

  /** Nach dem Lesen einer Maus: stimmt die Version im Index nicht, wird der Eintrag erneuert. */
  public static synchronized void checkMouseVersion(Mouse mouse)
  {
    String group = mouse.getGroup();
    if (group == null || !INDICES.containsKey(group))
      return;
    String idx = (String) ((HashMap) INDICES.get(group)).get(mouse.getLongID());
    // A missing entry is added only for a mouse that existed. Otherwise column 0 is compared with
    // IDO_VERSION, and an unreadable version (-1) also triggers an update.
    if (idx == null ? mouse.existed() : ZeileAbstr.getInt(idx, SEP, 0, -1) != mouse.getInt("IDO_VERSION", 0))
      handle(mouse);
  }

  public static synchronized String getOIIndex(String group, Long id)
  {
    HashMap index = (HashMap) INDICES.get(group);
    return index == null ? null : (String) index.get(id);
  }

  /**
   * IDs der Maeuse, deren Spalte column den Wert key hat (bei Spalten mit mehreren Werten: unter
   * ihnen).
   */
  public static HashSet getIndexIds(int column, String group, Object key)
  {
    HashSet res = new HashSet();
    if (key == null)
      return res;
    String k = key.toString();
    boolean multi = false;
    // Multi-value columns match one element. Every other column must equal the key as a whole.
    for (int i = 0; i < MULTI_COLUMNS.length; i++)
      if (MULTI_COLUMNS[i] == column)
        multi = true;
    synchronized (ObjectIndex.class)
    {
      HashMap index = (HashMap) INDICES.get(group);
      if (index == null)
        return res;
      Iterator it = index.entrySet().iterator();
      while (it.hasNext())
      {
        java.util.Map.Entry e = (java.util.Map.Entry) it.next();
        String part = ZeileAbstr.getPart((String) e.getValue(), SEP, column, null);
        if (part == null)
          continue;
        if (multi ? containsElement(part, k) : part.equals(k))
          res.add(e.getKey());
      }
    }
    return res;
  }

  private static boolean containsElement(String list, String k)
  {
    int start = 0;
    // Using <= lets the element after the last '|' be compared too. For example, "12|34" with k
    // "34" compares "12", then "34".
    while (start <= list.length())
    {
      int end = list.indexOf(MULTI_SEP, start);
      if (end == -1)
        end = list.length();
      if (list.substring(start, end).equals(k))
        return true;
      start = end + 1;
    }
    return false;
  }

  /** Gibt jede Indexzeile der Gruppe an den Pruefer (ueber eine Kopie, der Pruefer darf speichern). */
  public static void giveIndicesToChecker(IndexChecker checker, String group)
  {
    TreeMap copy;
    synchronized (ObjectIndex.class)
    {
      HashMap index = (HashMap) INDICES.get(group);
      if (index == null)
        return;
      // The checker gets the entries in ascending id order.
      copy = new TreeMap(index);
    }
    Iterator it = copy.entrySet().iterator();
    while (it.hasNext())
    {
      java.util.Map.Entry e = (java.util.Map.Entry) it.next();
      checker.checkIndex((Long) e.getKey(), (String) e.getValue());
    }
  }

  /**
   * Vorfahren (parents) oder Nachkommen ueber levels Generationen: or.ivObject = HashSet aller
   * besuchten IDs, or.ivExtraObject = HashMap Long id -> long[] Verwandte; ein schon besuchter
   * Verwandter steht negativ darin, Maeuse ohne Indexeintrag (nie existiert) fehlen.
   */
  public static synchronized void getGenealogy(ObjectRequest or, String group, long start, boolean parents, int levels)
  {
    HashSet related = new HashSet(300);
    HashMap relativesByID = new HashMap(300);
    HashMap index = (HashMap) INDICES.get(group);
    if (index != null)
      collectRelatives(index, related, start, relativesByID, parents ? PARENTS_COL : KIDS_COL, levels);
    or.ivObject = related;
    or.ivExtraObject = relativesByID;
  }

  private static void collectRelatives(HashMap index, HashSet done, long mouseID, HashMap relativesByID, int col, int levels)
  {
    Long idL = new Long(mouseID);
    // The id is marked as visited before recursing, so cycles in the relations end.
    done.add(idL);
    String idx = (String) index.get(idL);
    long[] src = idx == null ? null : ZeileAbstr.getLongArr(idx, SEP, col, MULTI_SEP);
    if (src == null || src.length == 0)
      return;
    Vector res = new Vector();
    for (int i = 0; i < src.length; i++)
    {
      if (src[i] == 0L)
        continue;
      Long rel = new Long(src[i]);
      // Relatives without an index entry are left out entirely.
      if (!index.containsKey(rel))
        continue;
      if (done.contains(rel))
        res.add(new Long(-src[i]));
      else
      {
        // With levels 1, only direct parents or kids are collected.
        if (levels > 1)
          collectRelatives(index, done, src[i], relativesByID, col, levels - 1);
        res.add(rel);
      }
    }
    // Only mice with at least one kept relative get an entry in relativesByID.
    if (res.isEmpty())
      return;
    long[] arr = new long[res.size()];
    for (int i = 0; i < arr.length; i++)
      arr[i] = ((Long) res.elementAt(i)).longValue();
    relativesByID.put(idL, arr);
  }

  /** Indexzeile einer Maus: Version, dann die Spalten von appendIndexInfo. */
  public static String getIndexInfo(Mouse mouse)
  {
    StringBuilder sb = new StringBuilder(100);
    // The version must stay in column 0, because checkMouseVersion reads it from there.
    sb.append(mouse.getInt("IDO_VERSION", 0)).append(SEP);
    appendIndexInfo(mouse, sb, SEP);
    return sb.toString();
  }

  /**
   * Geschlecht, Eltern, Start, Geburtstag, Ende, Lizenzen, Linie, Staemme, Kinder, Experimente der
   * Ergebnisse, getrennt durch sep.
   */
  public static void appendIndexInfo(Mouse mouse, StringBuilder sb, char sep)
  {
    // Only the bits in NORMAL_SEXES reach the index.
    sb.append(mouse.getInt(Mouse.SEX, 0) & Mouse.NORMAL_SEXES).append(sep);
    // Zeros are dropped, so an unknown father with mother 17 gives just "17". The position then no
    // longer tells which parent it is.
    appendList(sb, new long[] {mouse.getLong(Mouse.FATHER, 0L), mouse.getLong(Mouse.MOTHER, 0L)});
    sb.append(sep);
    // A missing date leaves the column empty. Otherwise it holds days since 1970.
    appendDay(sb, mouse.getDate("IDO_START_DATE"));
    sb.append(sep);
    appendDay(sb, mouse.getDate(Mouse.BIRTHDAY));
    sb.append(sep);
    appendDay(sb, mouse.getDate("IDO_END_DATE"));
    sb.append(sep);
    mouse.appendLicenseIndexInfo(sb, String.valueOf(MULTI_SEP));
    sb.append(sep);
    long line = mouse.getLong(Mouse.LINEID, 0L);
    // A line id of 0 leaves the column empty.
    if (line != 0L)
      sb.append(line);
    sb.append(sep);
    IndexObject[] strains = (IndexObject[]) mouse.get(Mouse.STRAINS);
    if (strains != null)
    {
      long[] ids = new long[strains.length];
      for (int i = 0; i < ids.length; i++)
        ids[i] = strains[i] == null ? 0L : strains[i].ivObjectID;
      appendList(sb, ids);
    }
    sb.append(sep);
    appendList(sb, (long[]) mouse.get(Mouse.KIDS));
    sb.append(sep);
    Vector results = (Vector) mouse.get(Mouse.MRESULTS);
    if (results != null)
    {
      // The TreeSet removes duplicate experiment ids and sorts them, so the same results always
      // give the same line.
      TreeSet exps = new TreeSet();
      for (Iterator it = results.iterator(); it.hasNext();)
      {
        Object o = it.next();
        if (o instanceof MResult)
          exps.add(new Long(((MResult) o).ivExpID));
      }
      long[] ids = new long[exps.size()];
      int i = 0;
      for (Iterator it = exps.iterator(); it.hasNext();)
        ids[i++] = ((Long) it.next()).longValue();
      appendList(sb, ids);
    }
  }

  /** Benutzer, Start, Ende (Millisekunden) und Zahl der Kommandos einer Sitzung. */
  public static void appendIndexInfo(Session session, StringBuilder sb, char sep)
  {
    sb.append(session.getLong("SES_USER", 0L)).append(sep);
    Date d = session.getDate("IDO_START_DATE");
    // Session times are in milliseconds, with 0 for a missing date.
    sb.append(d == null ? 0L : d.getTime()).append(sep);
    d = session.getDate("IDO_END_DATE");
    sb.append(d == null ? 0L : d.getTime()).append(sep);
    Vector v = session.getVector("SES_COMMAND");
    sb.append(v == null ? 0 : v.size());
  }

  /** Die von 0 verschiedenen Werte, durch '|' getrennt. */
  private static void appendList(StringBuilder sb, long[] ids)
  {
    if (ids == null)
      return;
    boolean first = true;
    for (int i = 0; i < ids.length; i++)
    {
      // For example, {5, 0, 9} is written as "5|9", and an all-zero array leaves the column empty.
      if (ids[i] == 0L)
        continue;
      if (!first)
        sb.append(MULTI_SEP);
      first = false;
      sb.append(ids[i]);
    }
  }

  private static void appendDay(StringBuilder sb, Date d)
  {
    if (d != null)
      sb.append(MyDate.getTage(d));
  }
}
