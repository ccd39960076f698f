/*
 * Collects the relative paths used for data, log, client and server files, each built from the
 * data or files directory joined with a forward slash. Paths under the default server directory
 * can be redirected. On a server process, setServerDir replaces that prefix with an existing
 * directory, and checkForServerDirFilename rewrites paths to use it. Other helpers build
 * per-service and per-user paths, and the client-file helpers call FileManager.prepareDirs on
 * their directory before returning.
 */
package mausoleum.util;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.User;

import java.io.File;

import mausoleum.main.ProcessDefinition;

public abstract class PathStore
{

    private final static String SEP = "/";
    public final static String DATA_DIR = "data";
    public final static String FILES_DIR = "files";
    public final static String LOCAL_TEMP_DIR = "tmpclientfiles";
    private final static String SERVER_DIR = PathStore.FILES_DIR + SEP + "server";
    public final static String PORT_FILENAME = PathStore.DATA_DIR + SEP + "httpport.txt";
    public final static String FILENAME_DORMANT_THRES = PathStore.DATA_DIR + SEP + "dormthr.txt";
    public final static String FILENAME_MATURITY_VAL = PathStore.DATA_DIR + SEP + "matval.txt";
    public final static String FILENAME_WEANING_VAL = PathStore.DATA_DIR + SEP + "weaning.txt";
    public final static String FILENAME_MIT_MATING_LINE_MAIL = PathStore.DATA_DIR + SEP + "matlinmail.txt";
    public final static String FILENAME_EXP_ADRESS_MANDATORY = PathStore.DATA_DIR + SEP + "expadrmand.txt";
    public final static String FILENAME_INSTITUTE_HOLIDAYS = PathStore.DATA_DIR + SEP + "instHolidays.def";
    public final static String WINDOW_SETTINGS_DIR = PathStore.FILES_DIR + SEP + "windows";
    public final static String LAST_USED_OBJECTS_DIR = PathStore.FILES_DIR + SEP + "mros";
    public final static String SERVER_BUILD_PATH = PathStore.DATA_DIR + SEP + "serverbuild.txt";
    public final static String CLIENT_BUILD_PATH = PathStore.DATA_DIR + SEP + "clientbuild.txt";
    public final static String LOG_DIR = PathStore.FILES_DIR + SEP + "log";
    public final static String SESS_LOG_DIR = PathStore.LOG_DIR + SEP + "sesslogs";
    public final static String ARMIS_DIR = PathStore.FILES_DIR + SEP + "armis";
    public final static String ARMIS_REPORTS_DIR = PathStore.ARMIS_DIR + SEP + "reportsd";
    public final static String CLIENT_FILES_DIR = PathStore.FILES_DIR + SEP + "client";
    public final static String HELLO_MESSAGE_PATH = PathStore.SERVER_DIR + SEP + "hellomsg.txt";
    public final static String INST_INFO_MESSAGE_PATH = PathStore.SERVER_DIR + SEP + "infomsg.txt";
    public final static String GROUP_INFO_MESSAGE_NAME = "infomsg.txt";

    /**
     * Starts as the relative default server directory; only setServerDir changes it, and only to a
     * directory that exists.
     */
    private static String cvServerDir = SERVER_DIR;


    /**
     * Replaces the default prefix and keeps the rest. For example, files/server/hellomsg.txt with
     * the server directory set to /srv/m becomes /srv/m/hellomsg.txt. Paths with any other prefix
     * come back unchanged.
     */
    public static String checkForServerDirFilename(String filePath)
    {
        if (filePath.startsWith(SERVER_DIR)) {
            return new StringBuffer(getServerDir()).append(filePath.substring(SERVER_DIR.length(), filePath.length())).toString();
        }
        return (filePath);
    } // checkForServerDirFilename


    /**
     * Ignored outside server processes and for null. One leading and one trailing double quote are
     * stripped, with a trim after each, and backslashes become forward slashes, so "C:\m\srv"
     * becomes C:/m/srv. The new value is kept only if it names an existing directory; otherwise
     * the previous one stays.
     */
    public static void setServerDir(String serverDir)
    {
        if (ProcessDefinition.isServer()) {
            if (serverDir != null) {
                if (serverDir.startsWith("\"")) {
                    serverDir = serverDir.substring(1, serverDir.length()).trim();
                }
                if (serverDir.endsWith("\"")) {
                    serverDir = serverDir.substring(0, serverDir.length() - 1).trim();
                }
                serverDir = StringHelper.gSub(serverDir, "\\", "/");
                File f = new File(serverDir);
                if (f.exists() && f.isDirectory()) {
                    cvServerDir = serverDir;
                }
            }
        }
    } // setServerDir


    public static String getServerDir()
    {
        // setServerDir never assigns null, so the fallback only guards the field's declared type.
        return (cvServerDir != null ? cvServerDir : SERVER_DIR);
    } // getServerDir


    /**
     * Group colours are stored in the "service" group's directory, as returned by
     * GroupFileManager.
     */
    public static String getGroupColorsDir()
    {
        return GroupFileManager.getGroupDir("service");
    } // getGroupColorsDir


    public static String getGroupColorsPath()
    {
        return new StringBuffer(String.valueOf(getGroupColorsDir())).append(SEP).append("groupcolors.txt").toString();
    } // getGroupColorsPath


    /**
     * Runs FileManager.prepareDirs on the client files directory before returning the path, so the
     * directory step happens on every call.
     */
    public static String getClientFactorPath()
    {
        FileManager.prepareDirs(CLIENT_FILES_DIR);
        return CLIENT_FILES_DIR + SEP + "clientfactors.txt";
    } // getClientFactorPath


    /**
     * Builds one file per user inside a subdirectory named after the user's group, named by user
     * ID plus _tz.txt. For example, user 42 of group lab gets files/client/lab/42_tz.txt.
     */
    public static String getClientTableZoomPath(User user)
    {
        String dir = new StringBuffer(CLIENT_FILES_DIR).append("/").append(user.getGroup()).toString();
        FileManager.prepareDirs(dir);
        return new StringBuffer(dir).append("/").append(user.getID()).append("_tz.txt").toString();
    } // getClientTableZoomPath

}
