/*
 * Abstract base for the server's object storage. It keeps the list of group names and a persisted
 * set of disabled groups, stored as one Base64 line per name, and the object type ids allowed per
 * kind of group. It also handles serialized image files under each group's results directory and a
 * crash-recovery scheme: each digested batch of objects is first written to a safety file, then
 * saved, and the file is queued for deletion only after every save succeeded. While a backup runs,
 * saving is deferred and the safety file paths are queued and replayed in backupFinished.
 * Subclasses supply the actual object storage, and the static helpers act on the instance passed
 * to init.
 */
package de.mellerel.netobjects.datalayer;

import de.mellerel.netobjects.network.server.ServerCommunicator;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.ObjectIndex;
import de.mellerel.netobjects.objectstore.ObjectPortal;
import de.mellerel.netobjects.objectstore.SearchProcess;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.colors.GroupColor;
import mausoleum.datalayer.DataLayerMausoleum;
import mausoleum.datalayer.DataLayerMausoleumDB;
import mausoleum.db.DBAssistant;
import mausoleum.factsheets.groupreport.GroupStatistics;
import mausoleum.helper.DatumFormat;
import mausoleum.main.ProcessDefinition;
import mausoleum.util.InstallationType;
import mausoleum.util.PathStore;

public abstract class DataLayer {

  /**
   * Selects the database-backed subclass in getAppropriateDatalayer. When false, the file-based
   * ObjectPortal and ObjectIndex steps run, and enterSafetyInformation reads existing versions
   * from getObject instead of DBAssistant.
   */
  public static boolean USE_DB = false;

  public static final String SERVICE_GROUP = "service";
  public static final String TG_SERVICE_GROUP = "tgservice";
  public static final String NO_GROUP = "null";

  public static final String ADMIN_GOUP_USER = "Administrator";

  /**
   * Allowed type ids for ordinary groups; getTypen falls back to it for any name other than the
   * two service names, including null.
   */
  private static final int[] TYPES;
  /**
   * Stays null unless the installation has TG mode, so getTypen can return null for "tgservice".
   */
  private static int[] TYPES_TG_SERVICE;
  private static final int[] TYPES_SERVICE;

  // object type ids which are allowed in the different kinds of groups
  static {
    // One scratch vector is refilled three times. The TG-service list equals the ordinary list
    // plus one extra id, and the service list is a separate set that leaves out some ordinary ids
    // and adds one of its own.
    Vector v = new Vector();

    v.add(new Integer(2));
    v.add(new Integer(1));
    v.add(new Integer(3));
    v.add(new Integer(5));
    v.add(new Integer(6));
    v.add(new Integer(10));
    v.add(new Integer(7));
    v.add(new Integer(14));
    v.add(new Integer(8));
    v.add(new Integer(11));
    v.add(new Integer(12));

    v.add(new Integer(16));
    v.add(new Integer(19));

    TYPES = new int[v.size()];
    for (int i = 0; i < TYPES.length; i++) {
      TYPES[i] = ((Integer) v.elementAt(i)).intValue();
    }

    if (InstallationType.hasTGMode()) {
      v.clear();
      v.add(new Integer(2));
      v.add(new Integer(1));
      v.add(new Integer(3));
      v.add(new Integer(5));
      v.add(new Integer(6));
      v.add(new Integer(10));
      v.add(new Integer(7));
      v.add(new Integer(14));
      v.add(new Integer(8));
      v.add(new Integer(11));
      v.add(new Integer(12));

      v.add(new Integer(16));
      v.add(new Integer(19));
      v.add(new Integer(23));
      TYPES_TG_SERVICE = new int[v.size()];
      for (int i = 0; i < TYPES_TG_SERVICE.length; i++) {
        TYPES_TG_SERVICE[i] = ((Integer) v.elementAt(i)).intValue();
      }
    }
    else {
      TYPES_TG_SERVICE = null;
    }

    v.clear();
    v.add(new Integer(3));
    v.add(new Integer(5));
    v.add(new Integer(6));
    v.add(new Integer(10));
    v.add(new Integer(11));
    v.add(new Integer(22));

    v.add(new Integer(7));
    v.add(new Integer(14));
    v.add(new Integer(8));

    v.add(new Integer(16));
    v.add(new Integer(12));

    TYPES_SERVICE = new int[v.size()];
    for (int i = 0; i < TYPES_SERVICE.length; i++) {
      TYPES_SERVICE[i] = ((Integer) v.elementAt(i)).intValue();
    }

  }

  /**
   * Returns the shared static array itself, not a copy, so a caller that writes into it changes
   * the allowed types for every later caller.
   */
  public static int[] getTypen(final String aGroupName) {
    if (SERVICE_GROUP.equals(aGroupName)) {
      return TYPES_SERVICE;
    }
    else if (TG_SERVICE_GROUP.equals(aGroupName)) {
      return TYPES_TG_SERVICE;
    }
    else {
      return TYPES;
    }
  }

  /**
   * Linear search of getTypen's array. For example ("service", 2) gives false because 2 is not in
   * the service list, and ("tgservice", any type) gives false when TG mode is off because the
   * array is null.
   */
  public static boolean typeIsPossible(final String aGroupname, final int aType) {
    int[] typen = getTypen(aGroupname);
    if (typen != null) {
      for (int i = 0; i < typen.length; i++) {
        if (typen[i] == aType) {
          return true;
        }
      }
      return false;
    }
    else {
      return false;
    }
  }

  /**
   * Twelve hours in milliseconds, 43,200,000; SicherDeleter polls every NACHSCHAUZEIT / 720 =
   * 60,000 ms, once a minute.
   */
  protected static final long NACHSCHAUZEIT = 12 * 60 * 60 * 1000;

  /**
   * files which are older than 1 week (in milliseconds) may be
   * deleted from the backup directory
   */
  protected static final long BACKUPALTERUNGSZEIT = 604800000;

  /**
   * When false, digestObjectBag ignores every bag; it is checked again before saving, so a change
   * in between stops the saves.
   */
  static public boolean cvActive = true;

  /**
   * When false no safety file is written, and objects are then saved at once even while a backup
   * runs, because queuing needs a safety file path.
   */
  static public boolean cvWriteSafetyFile = true;

  /**
   * Shared by all instances. It is set by backupStarted and cleared at the end of backupFinished,
   * and while it is true, digests with a safety file are queued instead of saved.
   */
  static public boolean cvBackupRunning = false;

  /**
   * Created during class initialization, so loading DataLayer already starts the deleter's polling
   * thread.
   */
  protected static final SicherDeleter SICHER_DEL = new SicherDeleter();

  /**
   * Holds "group|safetyFilePath" strings added during a backup. Every access synchronizes on the
   * vector itself.
   */
  protected static final Vector BACKUP_WARTER = new Vector();

  /**
   * Instance used by the static methods backup, canBeDisabled and digestSingleObject; it stays
   * null until init is called.
   */
  public static DataLayer cvDataLayer;

  /**
   * Returns the appropriate Datalayer-model according to the settings.
   */
  public static DataLayer getAppropriateDatalayer() {
    if (DataLayer.USE_DB) {
      return new DataLayerMausoleumDB();
    }
    return new DataLayerMausoleum();
  }

  public static void init(final DataLayer datalayer) {
    cvDataLayer = datalayer;
  }

  /**
   * Lazily resolved Class object of DataLayer, used only as the log source; each lookup block
   * fills it once and reuses it afterwards.
   */
  static Class cachedClass;

  /**
   * writes an backup with all data
   */
  public static void backup(final MyDate aDate, final HashSet aVerzeichnisZuLoeschen, final Vector aDateienZuLoeschen) {
    // First phase: group statistics. Any exception here is logged and does not prevent the zip
    // backup in the second try block.
    try {
      Class c = cachedClass;
      if (c == null) {
        try {
          c = Class.forName("de.mellerel.netobjects.datalayer.DataLayer");
        }
        catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
        }
        cachedClass = c;
      }
      Log.log("Starting Statistics", c);

      GroupStatistics.saveStatisticsFromServerAllGroups();
      Class c1 = cachedClass;
      if (c1 == null) {
        try {
          c1 = Class.forName("de.mellerel.netobjects.datalayer.DataLayer");
        }
        catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
        }
        cachedClass = c1;
      }

      Log.log("Statistics finished", c1);
    }
    catch (Exception e) {
      Class c = cachedClass;
      if (c == null) {
        try {
          c = Class.forName("de.mellerel.netobjects.datalayer.DataLayer");
        }
        catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
        }
        cachedClass = c;
      }
      Log.error("Problem writing Statistics", e, c);
    }

    try {
      Class c = cachedClass;
      if (c == null) {
        try {
          c = Class.forName("de.mellerel.netobjects.datalayer.DataLayer");
        }
        catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
        }
        cachedClass = c;
      }
      Log.log("Starting Backup", c);
      // Raising the flag first makes concurrent digests queue their safety files instead of
      // writing objects while the server directory is being zipped.
      cvDataLayer.backupStarted();
      // The finally ensures backupFinished always runs, even if zipping fails. Otherwise the flag
      // would stay set and every later digest would only queue safety files.
      try {
        FileManager.zip(PathStore.getServerDir(), cvDataLayer.getBackupFilePath(aDate), aVerzeichnisZuLoeschen, aDateienZuLoeschen);
        // The index files are rebuilt only in file mode, after the zip has captured the old state.
        if (!USE_DB) {
          ObjectIndex.rewriteIndices();
        }
      }
      finally {
        cvDataLayer.backupFinished();
      }
      Class c1 = cachedClass;
      if (c1 == null) {
        try {
          c1 = Class.forName("de.mellerel.netobjects.datalayer.DataLayer");
        }
        catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
        }
        cachedClass = c1;
      }
      Log.log("Backup finished", c1);
    }
    catch (Throwable t) {
      Class c = cachedClass;
      if (c == null) {
        try {
          c = Class.forName("de.mellerel.netobjects.datalayer.DataLayer");
        }
        catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
        }
        cachedClass = c;
      }
      Log.error("Problem writing backup", t, c);
    }

  }

  /**
   * this method queries whether the datalayer-group can be disables
   * @param aGroup String
   * @throws Exception
   * @return boolean
   */
  public static boolean canBeDisabled(final String aGroup) throws Exception {
    // True only when the group has no actual objects of type 1 and none of type 2. Exceptions from
    // hasActualObjects go to the caller.
    if (!cvDataLayer.hasActualObjects(aGroup, 1) &&
        !cvDataLayer.hasActualObjects(aGroup, 2)) {
      return true;
    }
    return false;
  }

  /**
   * @param ido IDObject
   */
  public static void digestSingleObject(final IDObject ido) {
    // Wraps the single object in a one-entry bag keyed by its identifier string, so it goes
    // through the same path as multi-object digests. The ObjectPortal step is skipped in database
    // mode.
    Hashtable objectBag = new Hashtable();
    String key = IDObject.getIdentifierString(ido.getGroup(), ido.getTyp(), ido.getID());
    objectBag.put(key, ido);
    if (!USE_DB) {
      ObjectPortal.digestObjectBag(objectBag);
    }
    cvDataLayer.digestObjectBag(objectBag, ido.getGroup());
    objectBag.clear();
    objectBag = null;
  }

  /**
   * Full image file: the key plus ".roi" inside the group's results directory.
   */
  private static String convertImageKeyToFilename(String key, String aGroup) {
    return getResultsFilePath(aGroup, key + ".roi");
  }

  /**
   * Thumbnail file: the key plus ".troi" in the same directory.
   */
  private static String convertImageKeyToThumbFilename(String key, String aGroup) {
    return getResultsFilePath(aGroup, key + ".troi");
  }

  /**
   * Resolves both paths canonically and rejects a key whose file would land outside the results
   * directory. For example the key "../x" gives "../x.roi", which resolves to the parent directory
   * and throws. The trailing separator stops a sibling such as "results2" from passing a prefix
   * test against "results". An IOException during resolution is turned into the same
   * IllegalArgumentException.
   */
  private static String getResultsFilePath(final String aGroup, final String aFileName) {
    String base = GroupFileManager.getResultsPath(aGroup);
    String path = base + "/" + aFileName;
    try {
      String basePath = new File(base + "/").getCanonicalPath();
      if (!basePath.endsWith(File.separator)) {
        basePath += File.separator;
      }
      if (!new File(path).getCanonicalPath().startsWith(basePath)) {
        throw new IllegalArgumentException("Invalid image key: " + aFileName);
      }
    }
    catch (IOException e) {
      throw new IllegalArgumentException("Invalid image key: " + aFileName);
    }
    return path;
  }

  /**
   * Field initializers run before this body, so ivGroupNames is already loaded and
   * ivDisabledGroupNames is empty here. A missing file (null content) leaves every group enabled,
   * and blank lines are skipped.
   */
  public DataLayer() {
    String disabledGroups = FileManager.getStringFromFile(GroupFileManager.getDisabledGroupsPath());
    if (disabledGroups != null) {
      Vector dgv = StringHelper.splitStringByAny(disabledGroups, "\n");
      Iterator iterator = dgv.iterator();
      while (iterator.hasNext()) {
        String line = (String) iterator.next();
        line = line.trim();
        if (line.length() != 0) {
          ivDisabledGroupNames.add(Base64Manager.getDecodedString(line));
        }
      }
    }
  }

  /**
   * Narrows this instance to one group and re-enables everything in memory only; saveDisableds is
   * not called, so the file on disk is unchanged.
   */
  public void setSingleGroupName(final String aGroup) {
    ivGroupNames.clear();
    ivGroupNames.addElement(aGroup);
    ivDisabledGroupNames.clear();
  }

  /**
   * Enabled means known, not in the disabled set, and not the "null" placeholder.
   */
  public boolean isGroupEnabled(final String aGroup) {
    return getGroups(true).contains(aGroup);
  }

  public Enumeration getAllGroupnames(final boolean aOnlyActive) {
    return getGroups(aOnlyActive).elements();
  }

  public HashSet getAllGroupNamesSet(final boolean aOnlyActive) {
    return new HashSet(getGroups(aOnlyActive));
  }

  public String[] getGroupStringArray(final boolean aOnlyActive) {
    Vector v = getGroups(aOnlyActive);
    if (v.isEmpty()) {
      return new String[0];
    }
    String[] erg = new String[v.size()];
    for (int i = 0; i < v.size(); i++) {
      erg[i] = (String) v.elementAt(i);
    }
    return erg;
  }

  /**
   * getGroups returns a fresh vector, so sorting it leaves the internal group order unchanged.
   */
  public Vector getSortedGroupNames(final boolean aOnlyActive) {
    Vector res = getGroups(aOnlyActive);
    Collections.sort(res, StringHelper.CASE_INSENSITIVE_COMPARER);
    return res;
  }

  /**
   * Always builds a new vector. The placeholder NO_GROUP is removed once via remove(Object), which
   * drops only its first occurrence.
   */
  public Vector getGroups(final boolean aOnlyActive) {

    Vector res = new Vector(ivGroupNames.size());
    if (aOnlyActive) {
      Iterator iterator = ivGroupNames.iterator();
      while (iterator.hasNext()) {
        String name = (String) iterator.next();
        if (!ivDisabledGroupNames.contains(name)) {
          res.add(name);
        }
      }
    }
    else {
      res.addAll(ivGroupNames);
    }
    if (res.contains(NO_GROUP)) {
      res.remove(NO_GROUP);
    }
    return res;
  }

  /**
   * Acts only on the server, and returns true only when the state changed. Enabling needs a known,
   * currently disabled group. Disabling needs an active group that passes canBeDisabled. Its
   * communicators are killed before it is marked disabled and the set is persisted. The enable
   * branch falls through to the final return true.
   */
  public boolean enDisAbleGroup(final String aGroup, final boolean aEnable) throws Exception {
    if (!ProcessDefinition.isServer() || aGroup == null) {
      return false;
    }
    else if (aEnable && getGroups(false).contains(aGroup) && ivDisabledGroupNames.contains(aGroup)) {
      ivDisabledGroupNames.remove(aGroup);
      saveDisableds();
    }
    else if (!aEnable && getGroups(true).contains(aGroup) && !ivDisabledGroupNames.contains(aGroup)) {
      if (canBeDisabled(aGroup) ) {
        ServerCommunicator.killAllCommunicatorsOfGroup(aGroup);
        ivDisabledGroupNames.add(aGroup);
        saveDisableds();
        return true;
      }
      return false;
    }
    else {
      return false;
    }
    return true;
  }

  /**
   * Builds "BackUp_All_<date-time>.zip" in the backups directory, with the time text from
   * DatumFormat for the given date.
   */
  public String getBackupFilePath(MyDate md) {
    GregorianCalendar greg = new GregorianCalendar();
    greg.setTimeInMillis(md.getTime());
    return GroupFileManager.getBackupsPath() + "/BackUp_All_" +
        DatumFormat.getBackupDateTimeString(greg) + ".zip";
  }

  /**
   * Reads three objects in the order storeImage writes them: original file name, image bytes,
   * Dimension. Changing either side's order breaks the other.
   */
  public Vector loadImage(final String aGroupname, String key) throws Exception {
    ObjectInputStream ois = new ObjectInputStream(new FileInputStream(convertImageKeyToFilename(key, aGroupname)));
    Vector erg = new Vector();
    erg.addElement(ois.readObject());
    erg.addElement(ois.readObject());
    erg.addElement(ois.readObject());
    ois.close();
    return erg;
  }

  /**
   * Reads the two objects written by storeThumbImage: the int array, then the Dimension.
   */
  public Vector loadThumbImage(final String aGroupname, final String key) throws Exception {
    ObjectInputStream ois = new ObjectInputStream(new FileInputStream(convertImageKeyToThumbFilename(key, aGroupname)));
    Vector erg = new Vector();
    erg.addElement(ois.readObject());
    erg.addElement(ois.readObject());
    ois.close();
    return erg;
  }

  /**
   * FileOutputStream truncates, so storing under an existing key replaces the earlier image.
   */
  public void storeImage(final String aGroupname, final String ofilename, final byte[] data, final Dimension d, final String key) throws Exception {
    ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(convertImageKeyToFilename(key, aGroupname)));
    oos.writeObject(ofilename);
    oos.writeObject(data);
    oos.writeObject(d);
    oos.flush();
    oos.close();
  }

  public void storeThumbImage(final String aGroupname, final int[] data, final Dimension d, final String key) throws Exception {
    ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(convertImageKeyToThumbFilename(key, aGroupname)));
    oos.writeObject(data);
    oos.writeObject(d);
    oos.flush();
    oos.close();
  }

  public void backupStarted() {
    cvBackupRunning = true;
  }

  /**
   * Loaded once per instance from GroupFileManager; storeGroupName appends to it and
   * setSingleGroupName replaces its contents.
   */
  private final Vector ivGroupNames = GroupFileManager.initAndGetGroupnames();

  private final HashSet ivDisabledGroupNames = new HashSet();

  /**
   * Appends without a duplicate check and only in memory, then lets GroupColor reload its group
   * names.
   */
  public void storeGroupName(final String aGroup) {
    ivGroupNames.addElement(aGroup);
    GroupColor.fetchGroupnames();
  }

  /**
   * Each queued entry is split at its first "|". Only the text after the path's last "/" is passed
   * on, because enterSafetyInformation rebuilds the path from the group's data directory. For
   * example "g1|…/data/s1.xml" gives group "g1" and file "s1.xml". The flag is cleared only after
   * the queue has been replayed and emptied.
   */
  public void backupFinished() {
    synchronized (BACKUP_WARTER) {
      String group, path;
      Iterator iterator = BACKUP_WARTER.iterator();
      while (iterator.hasNext()) {
        String s = (String) iterator.next();
        int ind = s.indexOf("|");
        if (ind != -1) {
          group = s.substring(0, ind);
          path = s.substring(ind + 1, s.length());
          Log.log("Enter data after backup: " + path, this);
          int ind1 = path.lastIndexOf("/");
          if (ind1 != -1) {
            enterSafetyInformation(path.substring(ind1 + 1, path.length()), group, false);
          }
        }
      }
      BACKUP_WARTER.clear();
    }
    Runtime.getRuntime().gc();
    cvBackupRunning = false;
  }

  /**
   * Deletes every pending safety file now instead of waiting for the next one-minute poll.
   */
  public void commitSuicide() {
    SICHER_DEL.doit();
  }

  /**
   * writes the objects to a safety file and saves them; while a backup is running
   * the safety file is queued and entered after the backup
   * @param digestedObjectBag Hashtable
   * @param group the group which has triggered the digest (null means the service group)
   */
  public void digestObjectBag(final Hashtable digestedObjectBag, String group) {

    // A null group is treated as the service group, which decides both where the safety file goes
    // and the queue entry's group.
    if (cvActive && digestedObjectBag != null && !digestedObjectBag.isEmpty()) {

      if (group == null) {
        group = SERVICE_GROUP;
      }

      String safetyFilePath = null;
      if (cvWriteSafetyFile) {
        // Reserves about 200 characters per object. The file holds the XML strings of all objects,
        // which enterSafetyInformation later reads back line by line.
        StringBuilder msb = new StringBuilder(digestedObjectBag.size() * 200);
        Iterator iterator = digestedObjectBag.values().iterator();
        while (iterator.hasNext()) {
          IDObject iob = (IDObject) iterator.next();
          msb.append(IDObjectXMLHandler.getXMLString(iob, null, true, false, null, true));
        }
        safetyFilePath = GroupFileManager.getNewSafetyFilePath(group);
        FileManager.saveStringToFile(safetyFilePath, msb.toString());
      }

      // During a backup nothing is saved here; the objects exist only in the safety file until
      // backupFinished replays it.
      if (cvBackupRunning && safetyFilePath != null) {
        synchronized (BACKUP_WARTER) {
          BACKUP_WARTER.add(group + "|" + safetyFilePath);
        }
      }
      else {
        // The loop condition stops at the first failed save, so later objects in the bag are not
        // attempted.
        boolean saveWarOK = true;
        if (cvActive) {
          for (Enumeration en = digestedObjectBag.elements(); en.hasMoreElements() && saveWarOK; ) {
            IDObject iob = (IDObject) en.nextElement();
            saveWarOK &= saveIDObject(iob);
          }
        }
        else {
          saveWarOK = false;
        }

        // The safety file is queued for deletion only when every save succeeded; otherwise it
        // stays on disk with the unsaved objects.
        if (safetyFilePath != null) {
          if (saveWarOK) {
            SICHER_DEL.addFile(safetyFilePath);
          }
        }
      }
    }
  }

  /**
   * enters all objects which are present in the safety information
   * of the datalayerfilesystem in the group
   * @param aGroup String
   */
  protected void enterFromSafeties(final String aGroup)
  {
    // Files are replayed in lexical order of their names. Within each file, version checks keep a
    // stored object that is newer.
    Vector files = GroupFileManager.collectSafetyFileNames(aGroup);
    if (!files.isEmpty()) {
      Collections.sort(files);
      for (Iterator iter =  files.iterator(); iter.hasNext(); ) {
        String file = (String) iter.next();
        Log.log("Datalayerfilesystem " + aGroup + ": Reentering data from safety file " + file, this);
        enterSafetyInformation(file, aGroup, true);
      }
    }
  }

  /**
   * parse the objects from the safety information in the file with the filemane fileName
   * and tries to stroe the parsed objekts in the datalayer of the group
   * @param fileName String
   * @param group String
   * @param debugOutput boolean
   */
  protected void enterSafetyInformation(final String fileName, final String group, final boolean debugOutput) {

    // Each non-blank line is parsed as one object. A version of -1 means no stored copy; otherwise
    // the line is saved only if its IDO_VERSION is strictly higher, with a missing version counted
    // as 0. Example: stored 5 and file 5 skips; file 6 saves. A bad line is logged and the
    // remaining lines still run.
    String filepath = GroupFileManager.getDataDirPath(group) + "/" + fileName;
    try {
      String content = FileManager.getStringFromFile(filepath);
      if (content != null) {
        Vector lines = StringHelper.splitStringByAny(content, "\n");
        for (Iterator iter2 = lines.iterator(); iter2.hasNext(); ) {
          String line = (String) iter2.next();
          line = line.trim();
          if (line.length() != 0) {
            try {
              Log.log("              ->  line   " + line, this);
              IDObject ido = IDObjectXMLHandler.initSimpleObjectFromXMLString(line, group, true);
              Log.log("              ->  object present " + ido.getIdentifierString(), this);
              if (ido != null) {
                int version = -1;
                if (USE_DB) {
                  version = DBAssistant.getVersion(ido.getGroup(), ido.getTyp(), ido.getID(), -1);
                }
                else {
                  IDObject schonDa = getObject(ido.getGroup(), ido.getTyp(), ido.getID(), false);
                  if (schonDa != null) {
                    version = schonDa.getInt("IDO_VERSION", -1);
                  }
                }

                if (version == -1 || ido.getInt("IDO_VERSION", 0) > version) {
                  ido.commit(false);
                  saveIDObject(ido);
                  Log.log("              ->  object " + ido, this);
                  Log.log("                  saved", this);
                }
                else {
                  Log.log("                  not saved because later version of object detected", this);
                }
              }
            }
            catch (Exception ex) {
              Log.error("Datalayerfilesystem " + group + ": Could not extract Object from safety file " + line, ex, this);
            }
          }
        }
      }
    }
    catch (Exception e) {
      Log.error("Datalayerfilesystem " + group + ": Reentering data from safety file " + filepath + " crashed", e, this);
    }
    // Whatever happened above, the file is copied to the old-safeties directory and queued for
    // deletion, so it is not replayed again.
    FileManager.copy(GroupFileManager.getDataDirPath(group)+"/"+fileName,GroupFileManager.getOldSafetiesPath(group)+"/"+fileName);
    SICHER_DEL.addFile(GroupFileManager.getDataDirPath(group)+"/"+fileName);
  }

  /**
   * Recurses into subdirectories but deletes only plain files older than seven days by
   * modification time; directories themselves are kept.
   */
  protected static void clearOldBackupFiles(final String dirname) {
    long now = System.currentTimeMillis();
    File f = new File(dirname);
    if (f.exists() && f.isDirectory()) {
      String[] files = f.list();
      String newPath;
      File nf;
      for (int i = 0; i < files.length; i++) {
        newPath = dirname + "/" + files[i];
        nf = new File(newPath);
        if (nf.exists() && nf.isDirectory()) {
          clearOldBackupFiles(newPath);
        }
        else if (now - nf.lastModified() > BACKUPALTERUNGSZEIT) {
          try {
            nf.delete();
          }
          catch (Exception e) {
            Class c = cachedClass;
            if (c == null) {
              try {
                c = Class.forName("de.mellerel.netobjects.datalayer.DataLayer");
              }
              catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
              }
              cachedClass = c;
            }
            Log.error("DataLayerFileSystemMausoleum clearOldBackupFiles cannot delete " + newPath, e, c);
          }
        }
      }
    }
  }

  /**
   * Writes the mirror image of what the constructor reads: one Base64 line per disabled name. An
   * empty set deletes the file, which the constructor then treats as no groups disabled.
   */
  private void saveDisableds() {
    if (!ivDisabledGroupNames.isEmpty()) {
      StringBuilder msb = new StringBuilder();
      Iterator iterator = ivDisabledGroupNames.iterator();
      while (iterator.hasNext()) {
        String s = (String) iterator.next();
        msb.append(Base64Manager.encodeBase64(s)).append("\n");
      }
      FileManager.saveStringToFile(GroupFileManager.getDisabledGroupsPath(), msb.toString());
    }
    else {
      FileManager.deleteFile(GroupFileManager.getDisabledGroupsPath());
    }
  }

  public abstract Hashtable getAllActualObjects(final String aGroup, final int aType);

  public abstract Hashtable getAllObjects(final String aGroup, final int aType);

  /**
   * Hands the objects of aType one after another to the consumer.
   * To minimize risks of OutOfMemory the objects are taken separately and no reference to
   * collection must be kept.
   * Because of this the data is not checked/repaired before consumption and may be unconsistent.
   * So in the consuming thread the data must be checked.
   *
   * @param aGroup
   * @param aType
   * @param aRun
   */
  public abstract void giveSuccesivelyAllObjectsForCheck(final String aGroup, final int aType, final ObjectConsumer aRun);

  public abstract int getLastID(final String aGroup, final int aType) throws Exception;

  /**
   * enterSafetyInformation calls this with aActual false to read an existing object's IDO_VERSION.
   */
  public abstract IDObject getObject(final String aGroup, final int aType, final long anId, final boolean aActual);

  /**
   * The boolean result drives digestObjectBag: a false result stops further saves and keeps the
   * safety file.
   */
  public abstract boolean saveIDObject(final IDObject ido);

  public abstract boolean provideNewIDToIDObject(final IDObject ido);

  public abstract boolean addGroup(final String aGroup, final User anUser) throws Exception;

  public abstract void deleteGroup(final String aGroup);

  public abstract void performSearch(final SearchObject so, final SearchProcess process) throws Exception;

  public abstract Vector getSortedIDs(final String aGroup, final int aType);

  public abstract Vector getSortedActualIDs(final String aGroup, final int aType);

  /**
   * canBeDisabled relies on this for types 1 and 2 to decide whether a group may be disabled.
   */
  public abstract boolean hasActualObjects(final String aGroup, final int aType) throws Exception;

  /**
   * this method should initilize the datapools and everything for an single group model
   * @param aGroup String
   */
  public abstract void initSingleGroupData(final String aGroup);

  public static class SicherDeleter {
    /**
     * Static, so every SicherDeleter instance shares the same pending list.
     */
    private static Vector ivFilesToDelete = new Vector();

    public SicherDeleter() {
      // Each constructor call starts another minimum-priority thread that polls forever.
      // Exceptions are swallowed so the loop keeps running.
      Thread t = new Thread(new Runnable() {
        public void run() {
          while (true) {
            try {
              Thread.sleep(NACHSCHAUZEIT / 720);
              doit();
            }
            catch (Exception e) {}
          }
       }
      });
      t.setPriority(Thread.MIN_PRIORITY);
      t.start();
    }

    public void addFile(final String aFile) {
      synchronized (ivFilesToDelete) {
        ivFilesToDelete.add(aFile);
      }
    }

    /**
     * Moves the pending paths out under the lock and deletes them after releasing it, so addFile
     * is not blocked during disk I/O.
     */
    public void doit() {
      Vector v = null;
      synchronized (ivFilesToDelete) {
        if (!ivFilesToDelete.isEmpty()) {
          v = new Vector(ivFilesToDelete.size());
          v.addAll(ivFilesToDelete);
          ivFilesToDelete.clear();
        }
      }
      if (v != null) {
        Iterator iterator = v.iterator();
        while (iterator.hasNext()) {
          FileManager.deleteFile((String) iterator.next());
        }
      }
    }
  }

}
