/*
 * Keeps a client-side disk cache of one group's objects of one type and checks it against the
 * server's list of current IDs and versions. saveCache writes a text file whose first line is the
 * attribute key declaration of the first object, followed by each object's cache string. It then
 * deletes the two older cache formats. initCache loads the newest format present, which is the
 * '!'-separated text file, the older '§'-separated one, or a serialized table. Each loader puts a
 * table for the group into target and returns the IDs that still have to be fetched, or null when
 * the server answer fails or lists nothing.
 */
package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.RequestManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.Zeile;

public abstract class ObjectManagerCache
{
  /**
   * Field separator of the current .objects3 format; the char form is what Zeile uses to split
   * lines on reading.
   */
  public static String MAIN_SEP = "!";
  public static char MAIN_SEP_C = '!';
  /**
   * Separator of the older .objects2 text format.
   */
  public static char MAIN_SEP_OLD_C = '§';

  private static final String FILENAME = ".objects3";
  private static final String FILENAME_OLD2 = ".objects2";
  private static final String FILENAME_OLD = ".objects";

  /**
   * Files in these formats are deleted at the end of saveCache, unless it returned early for a
   * missing declaration.
   */
  private static final String[] OLD_FILENAMES = { FILENAME_OLD, FILENAME_OLD2 };

  /**
   * Filled lazily with this class via Class.forName and passed to Log as the source class.
   */
  static Class cachedClass; // ObjectManagerCache.class

  /**
   Schreibt die Objekte einer Gruppe und eines Typs in die Cache-Datei und loescht alte Cache-Dateien.
  */
  public static void saveCache(String group, int objectType, Hashtable ghm)
  {
    String dir = "files/client/" + group;
    FileManager.prepareDirs(dir);
    // Cache files live under files/client/<group>, named by the type's client-side file name plus
    // the format suffix.
    String pathname = dir + "/" + IDObject.getFilenameForTypeClientSide(objectType) + FILENAME;

    try
    {
      FileWriter fw = new FileWriter(pathname);
      boolean first = true;
      IDObject ido;
      for (Iterator iterator2 = ghm.values().iterator(); iterator2.hasNext();)
      {
        ido = (IDObject) iterator2.next();
        // The declaration is taken from the first object only and written once, so every line
        // shares one header. An empty table produces an empty file.
        if (first)
        {
          first = false;
          String decl = ido.getAttributeKeyDeclaration();
          // Without a declaration, initNewStyle could build no keys and would fetch everything
          // anyway, so the partial file is closed and deleted and the method returns.
          if (decl == null)
          {
            fw.close();
            FileManager.deleteFile(pathname);
            String s = "Missing declaration for " + IDObject.getFilenameForTypeClientSide(objectType);
            Class c = cachedClass;
            if (c == null)
              try { cachedClass = c = Class.forName("de.mellerel.netobjects.objectstore.ObjectManagerCache"); }
              catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
            Log.error(s, null, c);
            return;
          }
          fw.write(decl);
        }
        // No line break is added here, so the declaration and each cache string must end their own
        // lines for readLine in initNewStyle to split them.
        fw.write(ido.getCacheString());
      }
      fw.close();
    }
    catch (Throwable e)
    {
      // Save failures are appended to files/<group>/shutdown.log, outside files/client. If that
      // write also fails, they fall back to standard output.
      String s = Log.formatString("Could not save " + pathname + " -> " + e, 5);
      try
      {
        FileWriter fw = new FileWriter("files/" + group + "/shutdown.log", true);
        fw.write(s);
        fw.flush();
        fw.close();
      }
      catch (Exception e2)
      {
        System.out.println("Großes Problem " + s);
      }
    }
    for (int i = 0; i < OLD_FILENAMES.length; i++)
    {
      pathname = dir + "/" + IDObject.getFilenameForTypeClientSide(objectType) + OLD_FILENAMES[i];
      FileManager.deleteFile(pathname);
    }
  } // saveCache

  /**
   Liest, deserialisiert die Objekte und gibt Infos über veraltete Objekte zurück.
  */
  public static Vector initCache(String group, int objectType, Hashtable target)
  {
    // The checks run newest format first, so a current .objects3 file wins even if older files are
    // still present.
    String typeName = IDObject.getFilenameForTypeClientSide(objectType);
    String dir = "files/client/" + group;

    String pathname = dir + "/" + typeName + FILENAME;
    if (new File(pathname).exists())
      return initNewStyle(group, objectType, target, pathname, MAIN_SEP_C, false);

    // nun alte Dateiformate
    pathname = dir + "/" + typeName + FILENAME_OLD2;
    // The .objects2 format is read with tagsPresent set, which lets cached entries be used even
    // when no local interpreters can be built.
    if (new File(pathname).exists())
      return initNewStyle(group, objectType, target, pathname, MAIN_SEP_OLD_C, true);

    pathname = dir + "/" + typeName + FILENAME_OLD;
    if (new File(pathname).exists())
      return initOldStyle(group, objectType, target, pathname);

    // alte Dateien gibt es nicht
    return initNewStyle(group, objectType, target, null, MAIN_SEP_C, false);
  } // initCache

  /** Liest die Datei, holt die neueste Liste vom Server ab, uebernimmt aktuelle Objekte
   * aus dem Cache und gibt die IDs der nachzuholenden Objekte zurueck.
  */
  private static Vector initNewStyle(String group, int objectType, Hashtable target, String path, char mainSep, boolean tagsPresent)
  {
    // Maps a Long ID to the CacheObject parsed from its line.
    HashMap cache = new HashMap(2000);
    String keyDeclaration = null;
    
    if (path != null)
    {
      // Cache-File existiert
      try
      {
        LineNumberReader lnr = new LineNumberReader(new FileReader(path));
        // The first line is the key declaration; every later line is one object.
        keyDeclaration = lnr.readLine();
        String line = lnr.readLine();
        while (line != null)
        {
          // The CacheObject constructor enters itself into cache only when the line has at least
          // four fields, so shorter lines are dropped.
          new CacheObject(line, cache, mainSep);
          line = lnr.readLine();
        } // not Line null
        lnr.close();
      } // Cache file exists
      catch (Exception e)
      {
        // A read error keeps whatever was parsed so far, and keyDeclaration may stay null. Loading
        // continues with the server list.
        System.out.println("Problem " + e);
      }
    } // path != null

    // The group table is put into target before the server is asked, so on failure target holds an
    // empty table for the group.
    Hashtable groupHashtable = new Hashtable(cache.size() + 500);
    target.put(group, groupHashtable);

    Long extraObject = null;
    // For type 11 the current user's ID goes along as the extra object, so the server lists only
    // that user's items (see ObjectProviderMail).
    if (objectType == 11)
    {
      // Mails nur vom User abrufen, nicht von der Gruppe
      extraObject = UserManager.getUser().getLongID();
    }
    ObjectRequest mor = RequestManager.createSendAndGetAnswer(ObjectRequest.ACTION_GIVE_LIST_OF_ACTUAL, new Byte((byte) objectType), group,
        extraObject);
    // A null, wrong-action, unfinished or non-Vector answer makes the load return null.
    if (mor == null || mor.ivAction != ObjectRequest.ACTION_GIVE_LIST_OF_ACTUAL || !mor.isFinished() || mor.ivObject == null || !(mor.ivObject instanceof Vector))
    {
      Class c = cachedClass;
      if (c == null)
        try { cachedClass = c = Class.forName("de.mellerel.netobjects.objectstore.ObjectManagerCache"); }
        catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
      Log.warn("Could not get list of actual objects from server", null, c);
      return null;
    }
    
    Vector liste = (Vector) mor.ivObject;
    // Element 0 holds the current IDs and element 1 their versions at the same indices, as built
    // by giveIDAndVersionOfActualObjects.
    long[] ids = (long[]) liste.elementAt(0);
    int[] vss = (int[]) liste.elementAt(1);

    String[] localkeys = genKeys(keyDeclaration,mainSep);
    // The interpreters are null if any declared key is unknown for the type. That blocks cache
    // reuse unless tagsPresent is set.
    IDObjectXMLHandler.IOXInterpret[] localInterpreters = genInterpreters(localkeys,objectType);
    if (ids.length == 0)
      return null;
    // Lokal fehlend oder veraltet. Liste der fehlenden Objekte ermitteln
    Vector nochZuHolen = new Vector(ids.length);
    Long key;
    boolean hols;
    Integer type = new Integer(objectType);
    for (int i = 0; i < ids.length; i++)
    {
      key = new Long(ids[i]);
      CacheObject co;
      hols = true;
      co = (CacheObject) cache.get(key);
      // A cached entry is reused only if its version equals the server's and its keys can be
      // interpreted. For example, cached version 3 against server version 4 puts the ID into the
      // fetch list.
      if (co != null && co.ivVersion == vss[i] && localkeys != null && (localInterpreters != null || tagsPresent))
      {
        groupHashtable.put(key,IDObject.initObjectFromTransport(type,group,co.ivTransport,localkeys,localInterpreters,tagsPresent));
        hols = false;
      }
      if (hols)
        nochZuHolen.addElement(key);
    }
    // Cached entries that the server no longer lists are discarded and never reach target.
    cache.clear();
    return nochZuHolen;
  } // initNewStyle

  /**
   * Holds one parsed cache line: field 0 is the ID, field 1 the version and field 3 the transport
   * string. Field 2 is not read.
   */
  private static class CacheObject
  {
    public int ivVersion;
    public String ivTransport;
    
    public CacheObject(String line, HashMap cache, char mainSep)
    {
      Zeile z = new Zeile(line, mainSep);
      if (z.size() >= 4)
      {
        Long id = new Long(z.getLong(0,0));
        ivVersion = z.getInt(1,0);
        ivTransport =z.getString(3,"");
        cache.put(id,this);
      }
    } // ct
  }
  
  /**
   * Splits the declaration with the same separator as the data lines; a null declaration gives
   * null keys.
   */
  private static String [] genKeys(String decl, char mainSep)
  {
    if (decl != null)
    {
      Zeile z = new Zeile(decl, mainSep);
      String [] res = new String[z.size()];
      for (int i = 0;i < res.length;i++)
        res[i] = z.getString(i);
      return res;
    }
    return null;
  } // genKeys
  
  /**
   * Maps each declared key to the interpreter at the same position in the type's transport keys.
   * It returns null if either transport table is missing, if keys is null, or if any key is not
   * found.
   */
  public static IDObjectXMLHandler.IOXInterpret [] genInterpreters(String [] keys, int objectType)
  {
    String [] tkeys = IDObject.getTransportKeys(objectType);
    IDObjectXMLHandler.IOXInterpret [] tinter = IDObject.getTransportInterpreters(objectType);
    if (tkeys != null && tinter != null && keys != null)
    {
      IDObjectXMLHandler.IOXInterpret [] res = new IDObjectXMLHandler.IOXInterpret[keys.length];
      int ind;
      for (int i = 0;i < res.length;i++)
      {
        ind = ArrayHelper.findStringInArray(keys[i],tkeys);
        if (ind == -1)
          return null; // unbekannter Schluessel
        res[i] = tinter[ind];
      }
      return res;
    }
    return null;
  }
      
  // Altes Format: serialisierte Hashtable bzw. HashMap
  private static Vector initOldStyle(String group, int objectType, Hashtable target, String path)
  {
    Hashtable groupHashTable = null; // kein generics weil einerseits Hashtable ist, anderseits HashMap.
    try
    {
      ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path));
      // The stream holds either the group's Hashtable directly, or a HashMap from group name to
      // that group's HashMap. In the second case the group's map is copied into a Hashtable.
      Object ooo = ois.readObject();
      ois.close();
      if (ooo instanceof Hashtable)
      {

        groupHashTable = (Hashtable) ooo;
      }
      else if (ooo instanceof HashMap)
      {
        HashMap hm = (HashMap) ooo;
        ooo = hm.get(group);
        if (ooo != null && (ooo instanceof HashMap))
        {

          hm = (HashMap) ooo;
          groupHashTable = new Hashtable(hm.size() * 2);
          Object key;
          for (Iterator iter = hm.keySet().iterator(); iter.hasNext();)
          {
            key = iter.next();
            groupHashTable.put(key, hm.get(key));
          }
        }
      }
    }
    catch (Exception e)
    {
      String s = "Could not read " + path;
      Class c = cachedClass;
      if (c == null)
        try { cachedClass = c = Class.forName("de.mellerel.netobjects.objectstore.ObjectManagerCache"); }
        catch (ClassNotFoundException e1) { throw new NoClassDefFoundError(e1.getMessage()); }
      Log.error(s, e, c);
    }
    // An unreadable or unrecognized file leaves an empty table, so the server list alone decides
    // what to fetch.
    if (groupHashTable == null)
    {
      groupHashTable = new Hashtable();
    }
    target.put(group, groupHashTable);

    Long extraObject = null;
    if (objectType == 11)
    {
      // Mails nur vom User abrufen, nicht von der Gruppe
      extraObject = UserManager.getUser().getLongID();
    }
    ObjectRequest mor = RequestManager.createSendAndGetAnswer(ObjectRequest.ACTION_GIVE_LIST_OF_ACTUAL, new Byte((byte) objectType), group,
        extraObject);
    if (mor == null || mor.ivAction != ObjectRequest.ACTION_GIVE_LIST_OF_ACTUAL || !mor.isFinished() || mor.ivObject == null || !(mor.ivObject instanceof Vector))
    {
      Class c = cachedClass;
      if (c == null)
        try { cachedClass = c = Class.forName("de.mellerel.netobjects.objectstore.ObjectManagerCache"); }
        catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
      Log.warn("Could not get list of actual objects from server", null, c);
      return null;
    }
    
    Vector liste = (Vector) mor.ivObject;
    long[] ids = (long[]) liste.elementAt(0);
    int[] vss = (int[]) liste.elementAt(1);

    // If the server lists no current objects, the whole local table is dropped.
    if (ids.length == 0)
    {
      groupHashTable.clear();
      return null;
    }

    // Lokal fehlende oder geänderte Objekte ermitteln
    IDObject iob;
    Vector nochZuHolen = new Vector();
    // Collects only objects whose IDO_VERSION matches the server. It replaces the loaded table in
    // target at the end, so outdated and unlisted objects are dropped.
    Hashtable tastgHashtable = new Hashtable();
    Long key;
    for (int i = 0; i < ids.length; i++)
    {
      key = new Long(ids[i]);
      iob = (IDObject) groupHashTable.get(key);
      if (iob != null)
        if (iob.getInt("IDO_VERSION") != vss[i])
          nochZuHolen.addElement(key); // veraltetes lokales Objekt
        else
          // aktuelles lokales Objekt
          tastgHashtable.put(key, iob);
      else
        // lokales Objekt fehlt
        nochZuHolen.addElement(key);
    }
    target.put(group, tastgHashtable);
    return nochZuHolen;
  } // initOldStyle

} // ObjectManagerCache
