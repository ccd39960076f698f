/*
 * Lays out and looks after the on-disk tree of each group under PathStore.getServerDir(). Startup
 * calls initAndGetGroupnames, which treats each subdirectory except the backups folder as a group
 * and runs prepareGroupDir on it. prepareGroupDir creates the fixed subfolders, sorts loose files
 * from the group root into them by name pattern, and zips protocols from earlier years. The many
 * getters build paths from the same constants, so the layout they return is the one
 * prepareGroupDir produces. Getters without a group argument use the current user's group and id
 * from UserManager.
 */
package de.mellerel.netobjects.datalayer;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;
import de.mellerel.netobjects.util.MyDate;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.extras.MoveResultsToMResults;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.Zeile;
import mausoleum.util.PathStore;

/**
 * bahandel den dateizugriff
 */

public class GroupFileManager {

	/**
	 * Sits in the server root beside the group folders, so initAndGetGroupnames must skip it by
	 * name when collecting groups.
	 */
	private static final String BACKUP_DIRNAME = "backups";
    /**
     * Names a file, not a folder, in the server root, so the isDirectory test in
     * initAndGetGroupnames never lists it as a group.
     */
    private static final String DISABLED_GROUPS_NAME = "dagr.txt";
    public  static final String DATA_SUBDIR = "data";
    private static final String PROT_SUBDIR = "protocols";
    private static final String DOCS_SUBDIR = "docs";
    private static final String RESULTS_SUBDIR = "results";
    private static final String USER_SPEC_SUBDIR = "userspecific";
    private static final String MISC_SUBDIR = "misc";
    private static final String TASKS_SUBDIR = "tasks";
    private static final String OLD_SAFETIES_SUB_DIR = "usedsatfiles";
    private static final String REPORTS_SUB_DIR = "reports";
    private static final String CONFIG_SUB_DIR = "config";
    /**
     * prepareGroupDir creates every entry here for each group, so a new subfolder constant must be
     * added to this array or it will not exist before files are moved or written into it.
     */
    private static final String[] GROUP_SUB_DIRS = {
            DATA_SUBDIR,
            PROT_SUBDIR,
            DOCS_SUBDIR,
            RESULTS_SUBDIR,
            USER_SPEC_SUBDIR,
            MISC_SUBDIR,
            OLD_SAFETIES_SUB_DIR,
            TASKS_SUBDIR,
            REPORTS_SUB_DIR,
            CONFIG_SUB_DIR};

    private static final String PROT_SUFFIX = ".prot";
    public static final String DATA_FILE_SUFFIX = ".data";
    private static final String GROUP_STANDARD_TASK_PATH = "standardtasks.stxt";
    private static final String DELETED_TASKS_FILENAME = "deletedtasks.stxt";
    private static final String SURROGATE_FILENAME = "surrogate.txt";
    public static final String INDEX_SUFFIX = ".idx";
    private static final String INDEX_FILENAME = "mouse" + INDEX_SUFFIX;
    /**
     * Both temporary index files sit in the group root rather than in the data subfolder, unlike
     * INDEX_FILENAME.
     */
    private static final String TEMP_INDEX_FILENAME = "mouse.tidx";
    private static final String TEMP_INDEX_FILENAME_2 = "mouse.t2idx";
    private static final String DEF_LISTS_FILENAME = "deflists.stxt";
    private static final String REPORT_PREFIX = "report_";
    private static final String REPORT_SUFFIX = "_.stxt";
    /**
     * Expands to "report_YEAR_.stxt", so any name built from it also matches the report rule in
     * prepareGroupDir, which tests REPORT_PREFIX and REPORT_SUFFIX.
     */
    private static final String REPORT_STATISTICS_FILENAME = REPORT_PREFIX + "YEAR" + REPORT_SUFFIX; // neuer
    // Bericht
    // für
    // Statistik!!!
    public static final String SAFETY_SUFFIX = ".sat";
    public static final String TRAFFIC_NAME = "traffic";
    private final static String KILLED_WITHOUT_STRESS_INPUT = "killedWOSInp.stxt";
    private static final String EARTAG_PREFIX = "let_";
    private static final String EARTAG_PRE_PREFIX = "letpf_";
    private static final String EARTAG_SUFFIX = ".stxt";
    /**
     * "UID" is a placeholder that getLastEartagPath replaces with the user id, giving for example
     * "let_42.stxt" for user 42.
     */
    private static final String EARTAG_FILENAME = EARTAG_PREFIX + "UID" + EARTAG_SUFFIX;
    private static final String EARTAG_PRE_FILENAME = EARTAG_PRE_PREFIX + "UID" + EARTAG_SUFFIX;
    private static final String PREFERENCES_SUFFIX = ".def";
    private static final String PRO_SEARCH_SETTINGS_SUFFIX = ".ssd";
    private static final String MULTIDIM_SETTINGS_SUFFIX = ".mdd";
    /**
     * Ends in ".def", so a sort file such as "42_s.def" also matches the PREFERENCES_SUFFIX test
     * in prepareGroupDir and is moved to the user-specific folder.
     */
    private static final String SORT_SETTINGS_SUFFIX = "_s" + PREFERENCES_SUFFIX;
    private static final String KILLED_THIRD_PARTY_SUFFIX = "_killed.stxt";

    // Gibt Vector mit den Namen der Gruppen zurück und prüft, ob dafür Dirs
    // existieren
    public static Vector initAndGetGroupnames() {

        // Bereite Root vor
        FileManager.prepareDirs(
                PathStore.getServerDir());

        // Bereite Backup-Dir vor
        FileManager.prepareDirs(
                PathStore.getServerDir()
                        + "/"
                        + BACKUP_DIRNAME);

        Vector groupNames = new Vector();

        // The server root and backups folder are created first, so the listing below finds an
        // existing directory.
        String serverDir = PathStore.getServerDir();
        // A folder literally named "null" would otherwise be taken for a group and prepared. It is
        // deleted before listing so it never becomes a group name.
        String nullPath = serverDir + "/" + "null";
        if (new File(nullPath).exists())
            FileManager.deleteDir(nullPath, true);

        String[] files = new File(serverDir).list();
        for (int i = 0; i < files.length; i++) {
            // Only directories count, and the backups folder is excluded, so plain files in the
            // root such as the disabled-groups file are ignored.
            if (new File(
                    serverDir + "/" + files[i]).isDirectory()
                    && !files[i].equals(BACKUP_DIRNAME))
                groupNames.addElement(files[i]);
        }

        // Each group is prepared only after all names are collected, so the returned Vector lists
        // every group found, in directory-listing order.
        for (Iterator iterator = groupNames.iterator(); iterator.hasNext();) {
            String group = (String) iterator.next();
            prepareGroupDir(group);
        }

        return groupNames;
    }

    // Bereitet Gruppe vor (Dir ist schon da)
    public static void prepareGroupDir(String group) {

        // A null group, or one named "null" in any letter case, returns at once. Without this
        // guard, getGroupDir(null) would build a temp folder instead of a group path.
        if (group != null && !group.equalsIgnoreCase("null")) {

            Log.log("Preparing Dir for group " + group, GroupFileManager.class);
        }
        else
            return;

        // The root and all subfolders are created before any move, so each move target already
        // exists.
        String groupDir = getGroupDir(group);

        // Root-Gruppenverzeichnis erzeugen
        FileManager.prepareDirs(
                groupDir);
        // Unterverzeichnisse vorbereiten
        for (int i = 0; i < GROUP_SUB_DIRS.length; i++)
            FileManager.prepareDirs(getGroupDir(group) + "/" + GROUP_SUB_DIRS[i]);

        // Lists the group root, which also contains the subfolders just created. Their names match
        // none of the patterns below, so they stay where they are.
        String[] files = new File(groupDir).list();

        for (int i = 0; i < files.length; i++) {

            // miscel wie cage- und mouselis ins misc-Verzeichnis verschieben
            if (files[i].startsWith("mice_") && files[i].endsWith("_.stxt")) {
                // Rules are tested in order and each match ends with continue, so a file moves at
                // most once, to the first matching folder. For example, "mice_a_.stxt" goes to
                // misc before the report or user rules are checked.
                FileManager.move(
                        groupDir
                                + "/"
                                + files[i],
                        groupDir
                                + "/"
                                + MISC_SUBDIR
                                + "/"
                                + files[i]);
                continue;
            }
            if (files[i].startsWith("cages_") && files[i].endsWith("_.stxt")) {
                FileManager.move(
                        groupDir
                                + "/"
                                + files[i],
                        groupDir
                                + "/"
                                + MISC_SUBDIR
                                + "/"
                                + files[i]);
                continue;
            }

            // Protokolle
            if (files[i].endsWith(PROT_SUFFIX)) {
                // Root-level protocols are moved before the zipping step below, so they are
                // included when the protocols folder is scanned.
                FileManager.move(
                        groupDir
                                + "/"
                                + files[i],
                        getProtocolsPath(
                                group)
                                + "/"
                                + files[i]);
                continue;
            }

            // Nutzerspezifische Daten
            if ((files[i].startsWith(EARTAG_PREFIX) && files[i].endsWith(EARTAG_SUFFIX))
                ||
                    files[i].endsWith(PREFERENCES_SUFFIX)
                    ||
                    files[i].endsWith(PRO_SEARCH_SETTINGS_SUFFIX)
                    ||
                    files[i].endsWith(SORT_SETTINGS_SUFFIX)
                    ||
                    files[i].endsWith(KILLED_THIRD_PARTY_SUFFIX)) {
                // Covers ear-tag files, ".def" preference and sort files, ".ssd" search settings,
                // and "_killed.stxt" files. ".mdd" files are not tested here and stay in the root.
                FileManager.move(
                        groupDir
                                + "/"
                                + files[i],
                        groupDir
                                + "/"
                                + USER_SPEC_SUBDIR
                                + "/"
                                + files[i]);
                continue;
            }

            // Daten
            if (files[i].endsWith(DATA_FILE_SUFFIX)
                    ||
                    files[i].endsWith(SAFETY_SUFFIX)
                    ||
                    files[i].equals(SURROGATE_FILENAME)) {
                // Data files, ".sat" files and the surrogate file all go to the data folder, where
                // getDataFilePath, getNewSafetyFilePath and getSurrogateFilePath look for them.
                FileManager.move(
                        groupDir
                                + "/"
                                + files[i],
                        groupDir
                                + "/"
                                + DATA_SUBDIR
                                + "/"
                                + files[i]);
                continue;
            }

            // Tasks
            if (files[i].equals(GROUP_STANDARD_TASK_PATH)
                    ||
                    files[i].equals(DELETED_TASKS_FILENAME)) {
                FileManager.move(
                        groupDir
                                + "/"
                                + files[i],
                        groupDir
                                + "/"
                                + TASKS_SUBDIR
                                + "/"
                                + files[i]);
                continue;
            }

            // Reports
            if (files[i].startsWith(REPORT_PREFIX) && files[i].endsWith(REPORT_SUFFIX)) {
                FileManager.move(
                        groupDir
                                + "/"
                                + files[i],
                        groupDir
                                + "/"
                                + REPORTS_SUB_DIR
                                + "/"
                                + files[i]);
                continue;
            }

            // Konfigurationsdateien
            if (files[i].equals(DEF_LISTS_FILENAME)) {
                // This is the last rule, so no continue is needed; files that match nothing stay
                // in the group root.
                FileManager.move(
                        groupDir
                                + "/"
                                + files[i],
                        groupDir
                                + "/"
                                + CONFIG_SUB_DIR
                                + "/"
                                + files[i]);
            }

        }

        // Protokolle vergangener Jahre jahresweise zippen
        int thisYear = new MyDate(
                new GregorianCalendar()).ivJahr;
        // This runs after the sorting loop, so the protocols folder now holds both earlier and
        // newly moved ".prot" files.
        String protPath = getProtocolsPath(
                group);
        files = new File(protPath).list();
        HashMap oldFilesByYear = new HashMap();
        for (int i = 0; i < files.length; i++) {
            if (files[i].endsWith(PROT_SUFFIX)) {
                // Strips ".prot" and splits the rest on '_'. Names built by
                // getTypeProtocolFilename look like type_year_month, so "commands_Y_3.prot" yields
                // the fields commands, Y and 3.
                Zeile zeile = new Zeile(
                        files[i].substring(
                                0,
                                files[i].length() - PROT_SUFFIX.length()),
                        '_');
                // Reads the field at index 1 as the year, passing Integer.MAX_VALUE as the
                // fallback. A MAX_VALUE year is never below thisYear, so such a file is left
                // unzipped.
                int year = zeile.getInt(
                        1,
                        Integer.MAX_VALUE);
                // Only years before the current one are collected, so the running year's monthly
                // files keep being appended to in place.
                if (year < thisYear) {
                    Integer key = new Integer(
                            year);
                    Vector[] fileArrays = (Vector[]) oldFilesByYear.get(
                            key);
                    if (fileArrays == null) {

                        // Each year gets a pair of Vectors. Index 0 holds full paths used for
                        // reading and deleting, and index 1 holds bare names, passed alongside
                        // them to zipFiles. Both are filled in the same order.
                        fileArrays = new Vector[] {
                                new Vector(),
                                new Vector()};

                        oldFilesByYear.put(
                                key,
                                fileArrays);
                    }

                    fileArrays[0].add(protPath
                            + "/"
                            + files[i]);
                    fileArrays[1].add(files[i]);
                }
            }
        }

        for (Iterator iterator = oldFilesByYear.keySet().iterator(); iterator.hasNext();) {

            Integer year = (Integer) iterator.next();

            // The archive name is the year, '_', the MilliSpender.getMillis() value and ".zip",
            // written into the same protocols folder.
            String zippath = protPath
                    + "/"
                    + year.intValue()
                    + "_"
                    + MilliSpender.getMillis()
                    + ".zip";

            Vector[] fileArrays = (Vector[]) oldFilesByYear.get(
                    year);

            // The originals are deleted only when zipFiles returns true. If zipping fails, that
            // year's protocol files stay in place and are tried again on the next preparation.
            if (FileManager.zipFiles(
                    zippath,
                    fileArrays[0],
                    fileArrays[1])) {

                // Deletes by the full paths in fileArrays[0], so exactly the files handed to the
                // archive are removed.
                for (Iterator iterator2 = fileArrays[0].iterator(); iterator2.hasNext();) {
                    String path = (String) iterator2.next();
                    FileManager.deleteFile(
                            path);
                }
            }
        }

        // Moving old results files of the group
        MoveResultsToMResults.moveIt(
                group);

    }

    public static String getBackupsPath() {
        return PathStore.getServerDir() + "/" + BACKUP_DIRNAME;
    }
    
    public static String getBackupsDirName() {
		return BACKUP_DIRNAME;
	}

    public static String getDisabledGroupsPath() {
        return PathStore.getServerDir() + "/" + DISABLED_GROUPS_NAME;
    }

    public static String getGroupDir(String group) {
        // With a null group, the path is a relative "temp/maverick_" folder named from the current
        // date-time. It is created immediately, and that folder is returned instead of a group
        // path.
        if (group == null) {
            String foutDirName = "temp/maverick_" + DatumFormat.getBackupDateTimeString(
                    new GregorianCalendar());
            FileManager.prepareDirs(
                    foutDirName);
            return foutDirName;
        }
        else
            return PathStore.getServerDir() + "/" + group;
    }

    public static String getMiscDir(String group) {
        return getGroupDir(group) + "/" + MISC_SUBDIR;
    }

    public static void addToCommandProtocol(String group, String commandLines, Session sess) {
        // Each command is appended to a monthly file, "commands_<year>_<month>.prot" in the
        // protocols folder, so one file gathers all commands of that month.
        String dir = getGroupDir(
                group)
                + "/"
                + PROT_SUBDIR;
        MyDate md = new MyDate(
                new GregorianCalendar());
        String path = dir
                + "/commands_"
                + md.ivJahr
                + "_"
                + md.ivMonat
                + PROT_SUFFIX;
        // Each entry is a dashed line, a timestamp, an optional "User:" line, another dashed line,
        // and then the command text plus a newline.
        StringBuilder msb = new StringBuilder();
        msb.append(
                "-------------------"
                        + "\n");
        msb.append(
                DatumFormat.getProtDateTimeString(
                        md)
                        + "\n");
        // The user line is written only when a session is given and the id under "SES_USER"
        // resolves to a User in the session's group. Otherwise the entry carries no user.
        if (sess != null) {
            User usi = (User) ObjectStore.getObjectDeadOrAlive(
                    6,
                    sess.getLong(
                            "SES_USER"),
                    sess.getGroup(),
                    null,
                    false);
            if (usi != null)
                msb.append(
                        "User: "
                                + usi.getBrowseName()
                                + "\n");
        }
        msb.append(
                "-------------------" + "\n");
        msb.append(commandLines);
        msb.append("\n");
        FileManager.appendStringToServerFile(
                path,
                msb.toString());
    }

    // Pfad der StandardTasks-Datei der Gruppe
    public static String getStandardTaskPath(String group) {
        return getGroupDir(
                group)
                + "/"
                + TASKS_SUBDIR
                + "/"
                + GROUP_STANDARD_TASK_PATH;
    }

    // IDType: Art des Objektes
    // Gibt Pfad zur Gruppen-Protokoll-Datei der Gruppe für den aktuellen Monat zurück
    public static String getTypeProtocolPath(String group, String typeString) {
        // Uses the current month, so calls made in different months return different files.
        return getTypeProtocolPath(
                group,
                typeString,
                new MyDate(
                        new GregorianCalendar()));
    }

    // IDType: Art des Objektes
    // Gibt Pfad zur Gruppen-Protokoll-Datei der Gruppe für den angegebenen Monat zurück
    public static String getTypeProtocolPath(String group, String typeString, MyDate md) {
        return getProtocolsPath(
                group)
                + "/"
                + getTypeProtocolFilename(
                        typeString,
                        md);
    }

    public static String getTypeProtocolFilename(String typeString, MyDate md) {
        // With type "mouse" and a date in month 3 of year Y, this gives "mouse_Y_3.prot". This is
        // the pattern whose index-1 field prepareGroupDir reads as the year.
        return typeString
                + "_"
                + md.ivJahr
                + "_"
                + md.ivMonat
                + PROT_SUFFIX;
    }

    public static String getDataDirPath(String group) {
        return getGroupDir(
                group)
                + "/"
                + DATA_SUBDIR;
    }

    // IDType: Art des Objektes
    public static String getDataFilePath(String group, String typeString) {
        // Each object type has one file, for example "data/mouse.data".
        return getGroupDir(
                group)
                + "/"
                + DATA_SUBDIR
                + "/"
                + typeString
                + DATA_FILE_SUFFIX;
    }

    public static String getSurrogateFilePath(String group) {
        return getGroupDir(
                group)
                + "/"
                + DATA_SUBDIR
                + "/"
                + SURROGATE_FILENAME;
    }

    public static String getIndexFilePath(String group) {
        return getGroupDir(
                group)
                + "/"
                + DATA_SUBDIR
                + "/"
                + INDEX_FILENAME;
    }

    /**
     * Returns only the bare name "mouse.idx", without a folder.
     */
    public static String getIndexFilename() {
        return INDEX_FILENAME;
    }

    public static String getIndexTEMPFilePath(String group) {
        return getGroupDir(
                group)
                + "/"
                + TEMP_INDEX_FILENAME;
    }

    public static String getIndexTEMP2FilePath(String group) {
        return getGroupDir(
                group)
                + "/"
                + TEMP_INDEX_FILENAME_2;
    }

    public static String getReportsDir(String group) {
        return getGroupDir(
                group)
                + "/"
                + REPORTS_SUB_DIR;
    }

    public static String getUserSpecDir() {
        // Uses the group of the logged-in user as UserManager reports it, not a caller-supplied
        // group.
        return getUserSpecDir(
                UserManager.getUserGroupWithoutDisguise());
    }

    public static String getUserSpecDir(String group) {
        return getGroupDir(
                group)
                + "/"
                + USER_SPEC_SUBDIR;
    }

    public static String getUserSortDefPath() {
        // For user 42, this gives "userspecific/42_s.def" in that user's group.
        return getUserSpecDir()
                + "/"
                + UserManager.getUserIDWithoutDisguise()
                + SORT_SETTINGS_SUFFIX;
    }

    public static String getKilledThirdPartyFilename(String group, long userID) {
        return getUserSpecDir(
                group)
                + "/"
                + userID
                + KILLED_THIRD_PARTY_SUFFIX;
    }

    public static String getProSearchSettingsPath() {
        return getUserSpecDir()
                + "/"
                + UserManager.getUserIDWithoutDisguise()
                + PRO_SEARCH_SETTINGS_SUFFIX;
    }

    public static String getMultiDimDefPath() {
        return getUserSpecDir()
                + "/"
                + UserManager.getUserIDWithoutDisguise()
                + MULTIDIM_SETTINGS_SUFFIX;
    }

    public static String getKilledWithoutStressInputPath(String group) {
        return getReportsDir(
                group)
                + "/"
                + KILLED_WITHOUT_STRESS_INPUT;
    }

    public static String getPreferencesPath(String group, long uid) {
        // For uid 42, this gives "userspecific/42.def".
        return getGroupDir(
                group)
                + "/"
                + USER_SPEC_SUBDIR
                + "/"
                + uid + PREFERENCES_SUFFIX;
    }

    public static String getDocsPath(String group) {
        return getGroupDir(
                group)
                + "/"
                + DOCS_SUBDIR;
    }

    public static String getOldSafetiesPath(String group) {
        return getGroupDir(
                group)
                + "/"
                + GroupFileManager.OLD_SAFETIES_SUB_DIR;
    }

    public static String getProtocolsPath(String group) {
        return getGroupDir(
                group)
                + "/"
                + PROT_SUBDIR;
    }

    public static String getDocsDirWithoutGroup() {
        return DOCS_SUBDIR;
    }

    public static String getLastEartagPath() {
        // Returns the current user's ear-tag file, such as "let_42.stxt" for user 42.
        return getLastEartagPath(
                EARTAG_FILENAME);
    }

    public static String getLastEartagPrefixPath() {
        // Returns the prefix variant of the ear-tag file, such as "letpf_42.stxt". This name does
        // not start with "let_", so the ear-tag rule in prepareGroupDir does not match it.
        return getLastEartagPath(
                EARTAG_PRE_FILENAME);
    }

    private static String getLastEartagPath(String pattern) {
        // Replaces "UID" in the pattern with the current user's id and puts the result in the
        // user-specific folder of the current user's group.
        return getUserSpecDir()
                + "/"
                + StringHelper.gSub(
                        pattern,
                        "UID",
                        Long.toString(
                                UserManager.getUserIDWithoutDisguise()),
                        true);
    }

    public static String getDeletedTaskPath(IDObject ido) {
        // Takes the group from the object, so an object without a group gets null from the
        // overload below.
        return getDeletedTaskPath(
                ido.getGroup());
    }

    public static String getDeletedTaskPath(String group) {
        // Unlike the other getters, a null group returns null here instead of going through
        // getGroupDir to a temp folder.
        if (group != null) {
            return getGroupDir(
                    group)
                    + "/"
                    + TASKS_SUBDIR
                    + "/"
                    + DELETED_TASKS_FILENAME;
        }
        else
            return null;
    }

    public static String getListDefFilePath(String group) {
        return getConfigDirPath(
                group)
                + "/"
                + DEF_LISTS_FILENAME;
    }

    public static String getConfigDirPath(String group) {
        return getGroupDir(
                group)
                + "/"
                + CONFIG_SUB_DIR;
    }

    public static String getResultsPath(String group) {
        return getGroupDir(
                group)
                + "/"
                + GroupFileManager.RESULTS_SUBDIR;
    }

    public static String getReportsFileNamePattern() {
        // Returns the pattern with "YEAR" still in it, so callers must replace it themselves.
        return REPORT_STATISTICS_FILENAME;
    }

    public static String getNewSafetyFilePath(String group) {
        // Each call gives a new name from MilliSpender.getMillis() plus ".sat" in the data folder.
        // collectSafetyFileNames later finds these files by that suffix.
        return getDataDirPath(
                group)
                + "/"
                + MilliSpender.getMillis()
                + SAFETY_SUFFIX;
    }

    public static String getMiscPath(String group) {
        // Builds the same path as getMiscDir.
        return getGroupDir(
                group)
                + "/"
                + MISC_SUBDIR;
    }

    public static Vector collectSafetyFileNames(String group) {

        Vector vec = new Vector();

        String dir = getDataDirPath(
                group);
        File f = new File(dir);
        // If the data folder is missing, or is not a directory, the result is an empty Vector
        // rather than an error.
        if (f.exists() && f.isDirectory()) {
            String[] files = f.list();
            for (int i = 0; i < files.length; i++) {
                String file = files[i];
                if (file.endsWith(SAFETY_SUFFIX)) {
                    // Stores bare file names, not full paths, in directory-listing order.
                    vec.addElement(file);
                }
            }
        }

        return vec;
    }
}
