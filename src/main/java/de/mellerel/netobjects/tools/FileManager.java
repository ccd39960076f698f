/*
 * Static helpers for reading, writing, copying, moving, deleting and zipping files, where most
 * readers fall back to a classpath resource from the thread's context class loader when the path
 * does not exist on disk. Several methods go to a server through RequestManager and ObjectRequest
 * instead of the local disk. appendStringToServerFile and getStringContentFromServer choose
 * between the two by asking ProcessDefinition whether this process is a client or a server. Errors
 * are mostly caught and logged through Log, and the method returns false, null or an empty string
 * instead of throwing. The catch blocks share the lazily filled static fileManagerClass as the log
 * source.
 */
package de.mellerel.netobjects.tools;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.RequestManager;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import mausoleum.main.ProcessDefinition;

/**
 *  FileManager stellt grundlegende Funktionalit?ten im Umgang mit Dateien bereit.
 */

public class FileManager
{

    // ------------------------------------------------------
    // Konstanten
    // ------------------------------------------------------

    /**
     * Dateiendungen
     */
    public static final String DATA_FILE_TAG = ".txt";

    public static final String DATA_NOT_TAG = ".not";

    public static final String   LOCK_FILE_TAG   = ".lck";

    /**
     * Stellt sicher, dass die uebergebenen Verzeichnisse angelegt sind.
     * 
     * @param tree der anzulegende Verzeichnispfad.
     */
    public static void prepareDirs(String tree)
    {
        // Only an exception reaches the log below; the boolean returned by mkdirs is not read.
        try
        {
            // A trailing slash is stripped before the File is built, so "data/sub/" and "data/sub"
            // name the same tree. mkdirs then creates every missing parent level.
            if (tree.endsWith("/")) tree = tree.substring(0, tree.length() - 1);
            File f = new File(tree);
            if (!f.exists()) f.mkdirs();
        }
        catch (Exception e)
        {
            Class c = null;
            // Resolves this class by name on first use and caches it in fileManagerClass, so later
            // catch blocks reuse the cached value. A ClassNotFoundException here is rethrown as
            // NoClassDefFoundError rather than logged.
            if (fileManagerClass == null)
            {
                try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
            }
            c = fileManagerClass;
            Log.warn("Could not prepare directories >" + tree + "< ", e, c);
        }
    }

    /**
     * kann eine Datei loeschen
     */
    public static void deleteFile(String filename)
    {
        File f = new File(filename);
        // Only existing regular files are touched; a missing path or a directory is skipped
        // without a log entry, and deleteDir handles directories. File.delete reports failure by
        // returning false, so the catch below only sees thrown exceptions such as a
        // SecurityException.
        if (f.exists() && !f.isDirectory())
        {
            try { f.delete(); }
            catch (Exception e)
            {
                Class c = null;
                if (fileManagerClass == null)
                {
                    try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                    catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
                }
                c = fileManagerClass;
                Log.warn("Could not delete file >" + filename + "< ", e, c);
            }
        }
    }

    /**
     * speichert einen String in eine Datei
     *
     * @param filename Dateiname
     * @param content zu schreibender String
     * @return true, wenn das geklappt hat
     */
    public static boolean saveStringToFile(String filename, String content)
    {
        try
        {
            // FileWriter encodes with the platform default charset and replaces any existing
            // content. Unlike saveBytesToFile, parent directories are not created first, so a
            // missing directory makes the constructor throw and the method return false.
            FileWriter fw = new FileWriter(filename);
            fw.write(content);
            fw.flush();
            fw.close();
            return true;
        }
        catch (Exception e)
        {
            Class c = null;
            if (fileManagerClass == null)
            {
                try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
            }
            c = fileManagerClass;
            Log.warn("Could not save String to file >" + filename + "< ", e, c);
        }
        return false;
    }

    /**
     * speichert einen String UTF-8-kodiert in eine Datei
     *
     * @param filename Dateiname
     * @param content zu schreibender String
     * @return true, wenn das geklappt hat
     */
    public static boolean saveUTF8StringToFile(String filename, String content)
    {
        try
        {
            // The explicit "UTF-8" charset makes the bytes independent of the platform default.
            // flush precedes close so buffered characters reach the file before true is returned.
            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"));
            out.write(content);
            out.flush();
            out.close();
            return true;
        }
        catch (Exception e)
        {
            Class c = null;
            if (fileManagerClass == null)
            {
                try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
            }
            c = fileManagerClass;
            Log.warn("Could not save String to file >" + filename + "< ", e, c);
        }
        return false;
    }

    /**
     * Haengt einen String an ein File an. Es wird auf File oder via
     * RequestManager auf Server ausgeführt.
     *
     * @param filename Dateiname
     * @param content zu schreibender String
     * @return true, wenn das geklappt hat
     */
    public static boolean appendStringToServerFile(String filename, String content)
    {
        // On a client the content is handed to appendStringContentToServer, which returns nothing,
        // so this path reaches the final return true whatever happened to the request.
        if (ProcessDefinition.isClient()) appendStringContentToServer(filename, content);
        else
        {
            // Server side: parent directories are created before appending, because FileWriter
            // does not create them.
            prepareDirsForFile(filename);
            return pureAppend(filename, content);
        }
        return true;
    }

    /**
     *  Appendet den mitgegebenen Content an das uebergebene File.
     *
     * @param filename Dateiname
     * @param content zu schreibender String
     * @return true, wenn das geklappt hat
     */
    public static boolean pureAppend(String filename, String content)
    {
        try
        {
            // The second argument true opens the file in append mode, and the file is created if
            // it does not exist yet. The catch takes Throwable, so even an Error during writing is
            // logged and turned into false.
            FileWriter fw = new FileWriter(filename, true);
            fw.write(content);
            fw.flush();
            fw.close();
            return true;
        }
        catch (Throwable e)
        {
            Class c = null;
            if (fileManagerClass == null)
            {
                try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
            }
            c = fileManagerClass;
            Log.warn("Could not save String to file >" + filename + "< ", e, c);
        }
        return false;
    }

    /**
     * speichert Bytes in eine Datei
     *
     * @param filename Dateiname
     * @param content die Bytes, die zu speichern sind
     * @return true, wenn das geklappt hat
     */
    public static boolean saveBytesToFile(String filename, byte[] content)
    {
        try
        {
            // Directory creation sits inside the try, and an existing file at filename is
            // overwritten completely.
            prepareDirsForFile(filename);
            FileOutputStream fos = new FileOutputStream(filename);
            fos.write(content);
            fos.flush();
            fos.close();
            return true;
        }
        catch (Exception e)
        {
            Class c = null;
            if (fileManagerClass == null)
            {
                try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
            }
            c = fileManagerClass;
            Log.warn("Could not save Bytes to file >" + filename + "< ", e, c);
        }
        return false;
    }

    /**
     * Erlaubt es dem Client Zugriff auf Server-Filesystem eines Verzeichnisses zu erhalten.
     *
     * @param dir Zu untersuchendes Verzeichnis
     * @return String[]
     */
    public static String[] getDirContentFromServer(String dir)
    {
        try
        {
            // The directory path is the request payload. An answer that is not marked finished
            // yields null. Otherwise ivObject is cast to String[], and a failed cast is caught and
            // logged below, also giving null.
            ObjectRequest mor = RequestManager.createSendAndGetAnswer(ObjectRequest.ACTION_GET_DIR_CONTENT, dir, null);
            if (!mor.isFinished()) return null;
            return (String[]) (mor.ivObject);
        }
        catch (Exception e)
        {
            Class c = null;
            if (fileManagerClass == null)
            {
                try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
            }
            c = fileManagerClass;
            Log.warn("Could not get dir content >" + dir + "< ", e, c);
        }

        return null;
    }

    /**
     * Erlaubt es dem Client Zugriff auf den Inhalt einer Datei im Server-Filesystem als String zu erhalten.
     *
     * @param filepath der Pfad
     * @return der String
     */
    public static String getStringContentFromServer(String filepath)
    {
        // On the server the file is read locally. getStringFromFile returns "" for a missing file,
        // while the request path below returns null on failure, so callers see different empty
        // results depending on the process role.
        if (ProcessDefinition.isServer()) return getStringFromFile(filepath);

        try
        {
            ObjectRequest mor = RequestManager.createSendAndGetAnswer(ObjectRequest.ACTION_GET_FILE, filepath,
                                                                                             null);
            if (!mor.isFinished()) return null;
            byte[] buff = (byte[]) (mor.ivObject);
            // The bytes are decoded with the platform default charset. A null ivObject makes the
            // String constructor throw a NullPointerException, which the catch turns into null.
            return new String(buff);
        }
        catch (Exception e)
        {
            Class c = null;
            if (fileManagerClass == null)
            {
                try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
            }
            c = fileManagerClass;
            Log.warn("Could not get file content >" + filepath + "< ", e, c);
        }

        return null;
    }

    /**
     * Erlaubt es, aus dem Client aus ueber RequestManager den uebergebenen Content auf einem Server ans uebergebene File
     * anzuhaengen.
     *
     * @param filepath File
     * @param content Content
     */
    public static void appendStringContentToServer(String filepath, String content)
    {
        // When RequestManager is not up, the call returns without sending and without logging, so
        // the content is dropped silently.
        if (RequestManager.isUpAndRunning())
        {
            String arg[] = new String[2]; // 0 = filepath, 1 = content
            arg[0] = filepath;
            arg[1] = content;
            ObjectRequest mor = new ObjectRequest(ObjectRequest.ACTION_APPEND_STRING, arg, null, null);
            // Fire and forget: only an exception while sending is noticed, and it is logged at
            // info level, not as a warning.
            try { RequestManager.sendObjectRequestAndForget(mor); }
            catch (Exception e)
            {
                Class c = null;
                if (fileManagerClass == null)
                {
                    try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                    catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
                }
                c = fileManagerClass;
                Log.info("Could not send string content >" + filepath + "< " + e, c);
            }
        }
    }

    /**
     * Schickt einen String an den Server, der ihn unter dem uebergebenen Pfad abspeichert.
     *
     * @param filepath File
     * @param content Content
     * @param command optionales Kommando, das mitgeschickt wird
     * @param group wird an den ObjectRequest uebergeben
     */
    public static void saveStringContentToServer(String filepath, String content, String command,
            String group)
    {
        // The payload map holds "path", "content" as bytes in the default charset, and "command"
        // only when one is given. content must not be null: getBytes runs outside the try, so a
        // NullPointerException reaches the caller. Unlike appendStringContentToServer, there is no
        // isUpAndRunning check before sending.
        HashMap hm = new HashMap(5);
        hm.put("path", filepath);
        hm.put("content", content.getBytes());
        if (command != null) hm.put("command", command);
        // group is handed to the request as given, and null is allowed.
        ObjectRequest mor = new ObjectRequest(ObjectRequest.ACTION_SAVE_FILE, hm, group, null);
        try { RequestManager.sendObjectRequestAndForget(mor); }
        catch (Exception e)
        {
            Class c = null;
            if (fileManagerClass == null)
            {
                try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
            }
            c = fileManagerClass;
            Log.info("Could not send string content >" + filepath + "< " + e, c);
        }
    }

    /**
     * Methode stellt Zugriff auf Objekt bereit, das aus angegebener Datei gelesen wird.
     *
     * @param filename der Pfad
     * @return das gelesene Objekt
     */
    public static Object getObjectFromFile(String filename)
    {
        // Lookup order: the file system first, then a classpath resource under the same name, but
        // only when the path does not exist on disk.
        File f = new File(filename);
        if (!f.exists())
        {
            // versuchen, die Datei aus dem Classpath zu finden...
            try
            {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                InputStream is = cl.getResourceAsStream(filename);
                // A resource that is not found returns null without logging. Deserialization
                // errors, including an unknown class in the stream, are caught below and also give
                // null.
                if (is == null) { return null; }
                ObjectInputStream ois = new ObjectInputStream(is);
                Object erg = ois.readObject();
                ois.close();
                return erg;
            }
            catch (Exception e)
            {
                Class c = null;
                if (fileManagerClass == null)
                {
                    try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                    catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
                }
                c = fileManagerClass;
                Log.warn("Could not get Object from Classpath file >" + filename + "< ", e, c);
                return null;
            }
        }

        // An existing directory skips reading and falls through to the final null without a log
        // entry.
        if (!f.isDirectory())
        {
            try
            {
                // Java deserialization via ObjectInputStream. The returned object still has to be
                // cast by the caller to the expected type.
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
                Object erg = ois.readObject();
                ois.close();
                return erg;
            }
            catch (Exception e)
            {
                Class c = null;
                if (fileManagerClass == null)
                {
                    try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                    catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
                }
                c = fileManagerClass;
                Log.warn("Could not get Bytes from file >" + filename + "< ", e, c);
            }
        }

        return null;
    }

    /**
     * Legt die Verzeichnisse an, in denen die Datei mit diesem Pfad liegen soll.
     */
    public static void prepareDirsForFile(String path)
    {
        // Only "/" is recognised as a separator. For "out/logs/a.txt" prepareDirs("out/logs")
        // runs, and a bare "a.txt" creates nothing.
        int ind = path.lastIndexOf("/");
        if (ind != -1) prepareDirs(path.substring(0, ind));
    }

    /**
     *  Methode versucht einen InputStream auf die uebergebene Datei zu liefern.
     *  Existiert die Datei nicht im Dateisystem, wird sie im Classpath gesucht.
     */
    public static InputStream getInputstream(String filename)
    {
        // The caller owns the returned stream and must close it. The result is null when neither
        // the file nor a resource can be opened.
        File f = new File(filename);
        if (!f.exists())
        {
            // versuchen, die Datei aus dem Classpath zu finden...
            try
            {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                // For a path missing on disk, the classpath result is returned directly, including
                // null when no resource exists. The fallback below is only reached if the class
                // loader call itself throws.
                return cl.getResourceAsStream(filename);
            }
            catch (Exception e)
            {
                Class c = null;
                if (fileManagerClass == null)
                {
                    try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                    catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
                }
                c = fileManagerClass;
                Log.info("Could not get InputStream from Classpath file >" + filename + "< ", c);
            }
        }
        // Also reached for an existing directory, where FileInputStream throws, so that case is
        // logged and gives null.
        try { return new FileInputStream(filename); }
        catch (Exception e)
        {
            Class c = null;
            if (fileManagerClass == null)
            {
                try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
            }
            c = fileManagerClass;
            Log.warn("Could not get InputStream from file >" + filename + "<", e, c);
        }
        return null;
    }

    /**
     *  Methode versucht, den Inhalt einer Datei als String zu liefern.
     */
    public static String getStringFromFile(String pfad)
    {
        // Delegates with warnings enabled, so failures are logged.
        return getStringFromFile(pfad, true);
    }

    /**
     *  Methode versucht, den Inhalt einer Datei als String zu liefern.
     * @param showWarning Fehlermeldungen nur loggen, wenn dies auf true gesetzt ist.
     */
    public static String getStringFromFile(String pfad, boolean showWarning)
    {
        File f = new File(pfad);
        if (!f.exists())
        {
            // versuchen, die Datei aus dem Classpath zu finden...
            try
            {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                InputStream is = cl.getResourceAsStream(pfad);
                // A path missing from both disk and classpath yields "" (logged only at debug
                // level), so callers cannot tell a missing file from an empty one.
                if (is == null)
                {
                    if (showWarning)
                    {
                        Class c = null;
                        if (fileManagerClass == null)
                        {
                            try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                            catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
                        }
                        c = fileManagerClass;
                        Log.debug("Datei >" + pfad + "< nicht im Classpath", c);
                    }
                    return "";
                }
                // The buffer is sized from available(), and readFully then fills exactly that many
                // bytes.
                int av = is.available();
                byte b[] = new byte[av];
                DataInputStream dis = new DataInputStream(is);
                dis.readFully(b);
                dis.close();
                return new String(b);
            }
            catch (Exception e)
            {
                if (showWarning)
                {
                    Class c = null;
                    if (fileManagerClass == null)
                    {
                        try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                        catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
                    }
                    c = fileManagerClass;
                    Log.warn("Could not get String from Classpath file >" + pfad + "< ", e, c);
                }

                return "";
            }
        }

        if (!f.isDirectory())
        {
            try
            {
                // The file length is cast to int and readFully reads exactly that many bytes. If
                // the file is shorter by then, the EOFException is caught and the method ends with
                // "".
                long l = f.length();
                byte[] buff = new byte[(int) l];
                DataInputStream dis = new DataInputStream(new FileInputStream(f));
                dis.readFully(buff);
                dis.close();
                return new String(buff);
            }
            catch (Exception e)
            {
                if (showWarning)
                {
                    Class c = null;
                    if (fileManagerClass == null)
                    {
                        try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                        catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
                    }
                    c = fileManagerClass;
                    Log.warn("Could not get String from file >" + pfad + "< ", e, c);
                }
            }
        }
        // Reached for an existing directory and after a failed read, in both cases with an empty
        // string.
        return "";
    }

    /**
     *  Methode versucht, den Inhalt einer Datei als Bytes zu liefern.
     */
    public static byte[] getBytesFromFile(String pfad)
    {
        // Same lookup order as getStringFromFile, but every failure gives null instead of "", and
        // there is no switch to suppress logging.
        File f = new File(pfad);
        if (!f.exists())
        {
            // versuchen, die Datei aus dem Classpath zu finden...
            try
            {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                InputStream is = cl.getResourceAsStream(pfad);
                if (is == null) { return null; }
                // As in getStringFromFile, available() decides how many bytes are read from a
                // classpath resource.
                int av = is.available();
                byte b[] = new byte[av];
                DataInputStream dis = new DataInputStream(is);
                dis.readFully(b);
                dis.close();
                return b;
            }
            catch (Exception e)
            {
                Class c = null;
                if (fileManagerClass == null)
                {
                    try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                    catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
                }
                c = fileManagerClass;
                Log.warn("Could not get Bytes from Classpath file >" + pfad + "< ", e, c);
                return null;
            }
        }
        if (!f.isDirectory())
        {
            try
            {
                long l = f.length();
                // The size comes from f.length() at this moment; readFully throws EOFException if
                // fewer bytes arrive, and that case returns null.
                byte[] buff = new byte[(int) l];
                DataInputStream dis = new DataInputStream(new FileInputStream(f));
                dis.readFully(buff);
                dis.close();
                return buff;
            }
            catch (Exception e)
            {
                Class c = null;
                if (fileManagerClass == null)
                {
                    try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                    catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
                }
                c = fileManagerClass;
                Log.warn("Could not get Bytes from file >" + pfad + "< ", e, c);
            }
        }
        return null;
    }

    /**
     * Holt Daten aus einer Datei, deren Zeilen entsprechend elementSplitter in Vektoren gespalten sind. Die Vektoren
     * sind in einem Vektor enthalten. Zeilen, die mit commentStart beginnen, werden uebersprungen, ebenso leere Zeilen.
     *
     * @return Vector
     */
    public static Vector getSplittedLinesFromFile(String filename, String elementSplitter,
            String commentStart)
    {
        // The result is a Vector of row Vectors of trimmed strings. It is never null, so a missing
        // file or a read error gives an empty or partial list, not an exception.
        Vector erg = new Vector();

        // getInputstream supplies the disk-or-classpath fallback and returns null when neither
        // source exists, which leads to the info log below.
        InputStream is = getInputstream(filename);
        if (is != null)
        {
            // InputStreamReader decodes with the platform default charset. LineNumberReader is
            // used here only for readLine.
            LineNumberReader lnr = new LineNumberReader(new InputStreamReader(is));

            try
            {
                String line = lnr.readLine();
                while (line != null)
                {
                    // Trimming happens before the checks, so a whitespace-only line is skipped as
                    // empty. With commentStart "#", an indented line "   # note" is also skipped.
                    // A null commentStart disables comment filtering.
                    line = line.trim();
                    if (line.length() != 0
                                    && (commentStart == null || !line.startsWith(commentStart)))
                    {
                        Vector v = StringHelper.splitStringByAny(line, elementSplitter);
                        Vector rein = new Vector();
                        for (int zi = 0; zi < v.size(); zi++)
                        {
                            // Each piece is trimmed again, so spaces around separators do not
                            // reach the caller.
                            rein.addElement(((String) v.elementAt(zi)).trim());
                        }
                        erg.addElement(rein);
                    }
                    line = lnr.readLine();
                }
                lnr.close();
                lnr = null;
                is.close();
            }
            catch (Exception e)
            {
                Class c = null;
                if (fileManagerClass == null)
                {
                    try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                    catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
                }
                c = fileManagerClass;
                // On an error partway through, the rows collected so far stay in erg and are
                // returned.
                Log.warn("Error while loading " + filename, e, c);
            }

        }
        else
        {
            Class c = null;
            if (fileManagerClass == null)
            {
                try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
            }
            c = fileManagerClass;
            Log.info("No inputstream for " + filename, c);
        }

        return erg;
    }

    /**
     * Kopiert eine Datei, die auch im Classpath (z.B. in einem Jar) liegen darf.
     * Das Zielverzeichnis wird dabei angelegt, wenn das moeglich war.
     * 
     * @param from Datei, von der gelesen werden soll.
     * @param to Datei, die zu schreiben ist.
     * @return <code>true</code>, wenn das Kopieren geklappt hat,
     *         <code>false</code>, wenn etwas schiefgegangen ist.
     */
    public static boolean copyAlsoFromJar(String from, String to)
    {
        try
        {
            // getBytesFromFile falls back to the classpath, so a resource inside a jar can be the
            // source. saveBytesToFile creates the target's parent directories.
            byte[] buf = getBytesFromFile(from); // liest die Bytes notfalls auch aus dem Classpath
            if (buf == null) return false;
            else return saveBytesToFile(to, buf);
        }
        catch (Exception e)
        {
            // No log here: the two helpers already log their own failures and report them as null
            // or false.
            return false;
        }
    }

    /**
     * Verschiebt eine Datei per renameTo. Eine vorhandene Zieldatei wird vorher geloescht.
     */
    public static boolean move(String from_name, String to_name)
    {
        File from_file = new File(from_name);
        // A missing source returns false at once, and nothing is deleted.
        if (!from_file.exists()) return false;

        File to_file = new File(to_name);
        // An existing target file is removed first. deleteFile skips directories, so a directory
        // at the target stays in place.
        if (to_file.exists()) deleteFile(to_name);
        // Read before renameTo, because afterwards the source path no longer exists and length()
        // on it would give 0.
        long length = from_file.length();
        // The result of renameTo is the method's result. No copy-and-delete is attempted when the
        // rename fails.
        boolean res = from_file.renameTo(to_file);
        // warten, bis die Zieldatei da ist
        if (res)
        {
            while (!to_file.exists() && to_file.length() != length)
            {
                try
                {
                    Thread.sleep(400);
                }
                catch (Exception e)
                {
                }
            }
        }
        return res;
    }

    /**
     * Kopiert ein Verzeichnis, bei rekursiv auch mit allen Unterverzeichnissen
     */
    public static void copyDir(String fromDir, String toDir, boolean rekursiv)
    {
        // A missing source directory ends the call without creating the target or logging.
        if (!new File(fromDir).exists()) { return; }

        FileManager.prepareDirs(toDir);

        // Paths are joined with "/". copyDir("a", "b", true) copies a/x/y.txt to b/x/y.txt, and
        // with rekursiv false the subdirectory x is skipped entirely.
        String[] files = new File(fromDir).list();
        for (int i = 0; i < files.length; i++)
        {
            String fromPath = fromDir + "/" + files[i];
            File f = new File(fromPath);
            if (f.isDirectory())
            {
                if (rekursiv)
                {
                    copyDir(fromDir + "/" + files[i], toDir + "/" + files[i], rekursiv);
                }
            }
            else
            {
                // copy does not create directories. That works here because prepareDirs above (or
                // in the recursive call) has already created toDir.
                copy(fromDir + "/" + files[i], toDir + "/" + files[i]);
            }
        }
    }

    /**
     * Streams the file in 4096-byte chunks into the target, overwriting it. Parent directories of
     * to_name must already exist. true is returned only after every byte has been written and
     * flushed, and otherwise the error is logged and false is returned.
     */
    public static boolean copy(String from_name, String to_name)
    {
        File from_file = new File(from_name);
        File to_file = new File(to_name);
        FileInputStream from = null;
        FileOutputStream to = null;

        try
        {
            from = new FileInputStream(from_file);
            to = new FileOutputStream(to_file);
            byte[] buffer = new byte[4096];
            int bytes_read;

            // read returns -1 only at end of file, and each chunk writes only bytes_read bytes, so
            // a short final chunk does not write leftover buffer content.
            while ((bytes_read = from.read(buffer)) != -1)
                to.write(buffer, 0, bytes_read); // write
            to.flush();

            return true;
        }
        catch (Exception e)
        {
            Class c = null;
            if (fileManagerClass == null)
            {
                try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
            }
            c = fileManagerClass;

            Log.error("Konnte Datei " + from_name + " nicht nach "
                            + to_name + " kopieren!", e, c);
        }
        finally
        {
            // The finally block runs on both the return true path and the error path. It closes
            // each stream that was opened and logs close failures separately without changing the
            // result.
            if (from != null)
            {
                try
                {
                    from.close();
                }
                catch (IOException e)
                {
                    Class c = null;
                    if (fileManagerClass == null)
                    {
                        try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                        catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
                    }
                    c = fileManagerClass;

                    Log.error("Could not close File " + from_name, e, c);
                }
            }
            if (to != null)
            {
                try
                {
                    to.close();
                }
                catch (IOException e)
                {
                    Class c = null;
                    if (fileManagerClass == null)
                    {
                        try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                        catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
                    }
                    c = fileManagerClass;

                    Log.error("Could not close File " + to_name, e, c);
                }
            }
        }

        return false;
    }

    /**
     * Loescht ein Verzeichnis mit seinen Dateien, bei rekursiv auch mit allen Unterverzeichnissen
     */
    public static void deleteDir(String dir, boolean rekursiv)
    {
        // vorbereiten auf eigentliches Loeschen
        if (new File(dir).exists())
        {
            // Children are removed before the directory itself, because File.delete cannot remove
            // a directory that still has entries.
            String[] files = new File(dir).list();
            for (int i = 0; i < files.length; i++)
            {
                String fromPath = dir + "/" + files[i];
                File f = new File(fromPath);
                if (f.isDirectory())
                {
                    // With rekursiv false, subdirectories are left in place, so a directory that
                    // contains subdirectories is not removed by the final delete.
                    if (rekursiv)
                    {
                        deleteDir(fromPath, rekursiv);
                    }
                }
                else
                {
                    deleteFile(fromPath);
                }
            }
        }
        // eigentlich loeschen
        new File(dir).delete();
        return;
    }

    /**
     * Zippt Dateien des uebergebenen Verzeichnis
     * @param generalDir Verzeichnis, in dem rekursiv gesucht wird nach zu
     *           zippenden Dateien.
     * @param exludeDirNames Namen von Verzeichnissen, die nicht expandiert werden
     *           sollen, gleich, in welcher Ebene sie auftauchen.
     * @param excludeFileSuffices Endungen von Dateien, welche nicht im Zip landen sollen
     */
    public static void zip(String generalDir, String zipName, HashSet exludeDirNames,
            Vector excludeFileSuffices)
    {
        // abloeschen des vorherigen Zip, falls es existiert
        if (new File(zipName).exists()) FileManager.deleteFile(zipName);
        // vorbereiten der Zipdaten
        Vector paths = new Vector(200000);
        // Entry names are relative to generalDir. With generalDir "base", the file base/sub/f.txt
        // gets path "base/sub/f.txt" and name "sub/f.txt". The two Vectors grow in step with
        // matching indexes, and the boolean result of zipFiles is discarded.
        Vector names = new Vector(200000);
        preparePathsForZipping(generalDir, null, paths, names, exludeDirNames, excludeFileSuffices);
        // zippen
        zipFiles(zipName, paths, names);
    }

    /**
     * Holt die noetigen Vektoren, um Zips zu generieren
     */
    private static void preparePathsForZipping(String dirPath, String relPath, Vector paths,
            Vector names, HashSet exludeDirNames, Vector excludeFileSuffices)
    {
        // relPath is null only at the top level, so entries directly in generalDir get no prefix,
        // and deeper levels get "dir/sub" style prefixes.
        File dir = new File(dirPath);
        String[] files = dir.list();
        for (int i = 0; i < files.length; i++)
        {
            String filepath = dirPath + "/" + files[i];
            File sf = new File(filepath);
            if (sf.isDirectory())
            {
                // Excluded directory names are compared with the simple name at any depth.
                // Excluding "build" therefore skips both base/build and base/sub/build.
                if (exludeDirNames == null || !exludeDirNames.contains(files[i]))
                {
                    if (relPath == null)
                        preparePathsForZipping(filepath, files[i], paths, names, exludeDirNames,
                                               excludeFileSuffices);
                    else
                        preparePathsForZipping(filepath, relPath + "/" + files[i], paths, names,
                                               exludeDirNames, excludeFileSuffices);
                }
            }
            else
            {
                boolean takeit = true;
                if (excludeFileSuffices != null)
                {
                    Iterator iterator = excludeFileSuffices.iterator();
                    // Suffixes are matched with endsWith on the file name, and the loop stops at
                    // the first match. ".tmp" excludes "x.tmp" but also any name ending in those
                    // characters, such as "xtmp" with a longer suffix list entry.
                    while (takeit && iterator.hasNext())
                    {
                        if (files[i].endsWith((String) iterator.next())) takeit = false;
                    }
                }
                if (takeit)
                {
                    if (relPath == null)
                    {
                        names.addElement(files[i]);
                    }
                    else names.addElement(relPath + "/" + files[i]);
                    // Path and name are added together so index i in paths and names always
                    // describes the same file.
                    paths.addElement(filepath);
                }
            }
        }
    }

    /**
     * inpaths and namesInZip are parallel: the file at inpaths[i] is stored under the entry name
     * namesInZip[i], so both must have the same order and at least the same length. Input paths
     * that no longer exist are skipped.
     */
    public static boolean zipFiles(String outpath, Vector inpaths, Vector namesInZip)
    {

        String outPathTemp = outpath + "_tmp";

        // Create a buffer for reading the files
        byte[] buf = new byte[1024];

        try
        {
            // Create the ZIP file
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outpath));
            CRC32 crc = new CRC32();
            // Compress the files
            for (int i = 0; i < inpaths.size(); i++)
            {
                String inPath = (String) inpaths.elementAt(i);
                if (!new File(inPath).exists()) continue;
                String outPath = (String) namesInZip.elementAt(i);
                FileInputStream in = new FileInputStream(inPath);

                // Add ZIP entry to output stream.
                ZipEntry entry = new ZipEntry(outPath);
                crc.reset();
                crc.update(buf);
                entry.setCrc(crc.getValue());
                out.putNextEntry(entry);

                // Transfer bytes from the file to the ZIP file
                int len;
                // Each file is copied into its entry in 1024-byte chunks until read reports end of
                // file.
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }

                // Complete the entry
                out.closeEntry();
                // The input stream is closed after each entry, so only one input file is open at a
                // time.
                in.close();
            }

            // Complete the ZIP file
            out.close();
            move(outPathTemp, outpath);
            return true;
        }
        catch (IOException e)
        {
            Class c = null;
            if (fileManagerClass == null)
            {
                try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
            }
            c = fileManagerClass;
            Log.error("FileManager Problem creating ZIP: " + outpath, e, c);
        }
        return false;
    }

    /**
     * Entpackt ZIP-Daten aus einem Byte[] in eine Map von Entry-Namen auf deren Bytes.
     */
    public static HashMap digestZIPBytes(byte[] zipData)
    {
        // Builds a map from entry name to content bytes. Directory entries are skipped, and if a
        // name appears twice, the later entry replaces the earlier one.
        HashMap erg = new HashMap();
        ByteArrayInputStream bis = new ByteArrayInputStream(zipData);
        ZipInputStream zis = new ZipInputStream(bis);

        ZipEntry ze = null;
        try
        {
            while ((ze = zis.getNextEntry()) != null)
            {
                if (ze.isDirectory()) continue;
                String zeName = ze.getName();

                // getSize returns -1 when the entry header does not record the size, which selects
                // the read-until-end branch below.
                int size = (int) ze.getSize();
                try
                {
                    if (size == -1)
                    {
                        // Groesse unbekannt: bis zum Ende des Entries lesen
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buff = new byte[1024];
                        // ZipInputStream.read returns -1 at the end of the current entry, not of
                        // the whole archive, so this loop collects exactly one entry's bytes.
                        int gelesen = zis.read(buff, 0, 1024);
                        while (gelesen != -1)
                        {
                            bos.write(buff, 0, gelesen);
                            gelesen = zis.read(buff, 0, 1024);
                        }
                        bos.flush();
                        byte[] b = bos.toByteArray();
                        bos.close();
                        erg.put(zeName, b);
                    }
                    else
                    {
                        byte[] b = new byte[size];
                        int rb = 0;
                        int chunk = 0;
                        // Reads until size bytes are in b. For size 3000, the chunks might be 1024
                        // + 1024 + 952, ending with rb 3000. If the entry ends early, the break
                        // leaves the rest of b zero-filled, and the array is still stored.
                        while (size - rb > 0)
                        {
                            chunk = zis.read(b, rb, size - rb);
                            if (chunk == -1)
                            {
                                break;
                            }
                            rb += chunk;
                        }
                        erg.put(zeName, b);
                    }
                }
                catch (Exception e)
                {
                    Class c = null;
                    if (fileManagerClass == null)
                    {
                        try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                        catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
                    }
                    c = fileManagerClass;
                    // A failure in one entry is logged, and that entry is left out of the map. The
                    // outer loop then continues with the next entry.
                    Log.error("Problem bei entzippen von Entry " + zeName, e, c);
                }
            }
        }
        catch (Exception e)
        {
            Class c = null;
            if (fileManagerClass == null)
            {
                try { fileManagerClass = Class.forName("de.mellerel.netobjects.tools.FileManager"); }
                catch (ClassNotFoundException e2) { throw new NoClassDefFoundError(e2.getMessage()); }
            }
            c = fileManagerClass;
            // An error while moving between entries ends the loop, but the map with the entries
            // read so far is still returned.
            Log.error("Problem bei entzippen", e, c);
        }

        return erg;
    }

    /**
     * Class object used as the log source in the catch blocks. It is filled lazily by the first
     * one that runs, and package-private and without synchronization.
     */
    static Class fileManagerClass;

    /**
     * Files whose name is found in this array are dropped by addRealFiles, and the comparison uses
     * the bare name from getName.
     */
    private static final String[] IGNORE_FILES = new String[] { ".DS_Store", "Thumbs.db" };

    /**
     * Ermittelt fuer die uebergebene File-Liste die enthaltenen wirklichen konkreten Files, inkl. der Files,
     * die in entsprechenden Unterverzeichnissen enthalten sind.
     */
    public static void addRealFiles(List files, Vector target)
    {
        // A null or empty list adds nothing. target must not be null, and elements are expected to
        // be File objects.
        if (files == null || files.isEmpty()) return;
        Iterator iterator = files.iterator();
        while (iterator.hasNext())
        {
            File f = (File) iterator.next();
			// An ignored name fails this test and also the isDirectory test below, so it is
			// dropped. So is any path that is neither a regular file nor a directory, for example
			// a missing one.
			if (f.isFile() && ArrayHelper.findStringInArray(f.getName(), IGNORE_FILES) == -1)
			{
                target.add(f);
			}
			else if (f.isDirectory())
			{
				// Directory contents are wrapped in a Vector and expanded recursively. Files
				// therefore land in target depth-first, at the position where their directory
				// appeared in the input list.
				File[] kids = f.listFiles();
				Vector klist = new Vector(kids.length);
				for (int i = 0; i < kids.length; i++)
				{
					klist.add(kids[i]);
				}
				addRealFiles(klist, target);
			}
        }
    }
}
