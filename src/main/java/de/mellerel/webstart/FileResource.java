package de.mellerel.webstart;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Eine Datei, die der ServerPart an die ClientParts ausliefert: ein JAR (TYPE_JAR) oder eine
 * andere Resource (TYPE_RESOURCE). Gelesen wird bei jeder Anfrage neu, damit eine ersetzte Datei
 * sofort ausgeliefert wird.
 */
public class FileResource    {
    public static final int TYPE_JAR = 1;
    public static final int TYPE_RESOURCE = 2;

    /** Trennzeichen der Felder in der Infozeile. */
    public static final char SEP = '|';

    public final int    ivID;
    public final int    ivType;
    public final String ivPath;

    public
    FileResource(final int id, final String path, final int type)    {
        // A null or blank path is rejected. The stored path is trimmed.
        if (path == null || path.trim().length() == 0)    {
            throw new IllegalArgumentException("No path for resource " + id);
        }
        if (type != TYPE_JAR && type != TYPE_RESOURCE)    {
            throw new IllegalArgumentException("Illegal resource type " + type);
        }
        ivID = id;
        ivPath = path.trim();
        ivType = type;
    }

    /**
     * Die Zeile der JAR-Liste: <CODE>id|typ|name|laenge|lastModified</CODE>; null, solange die
     * Datei nicht existiert (dann wird sie nicht angeboten).
     */
    public String
    getInfoLine()    {
        // Existence is checked on each call, so a file that appears later is offered from then on.
        final File file = new File(ivPath);
        if (!file.isFile())    {
            return null;
        }
        // Only the file name, not its directory, is sent. Example: id 3, a JAR of 1200 bytes named
        // app.jar gives "3|1|app.jar|1200|" followed by its lastModified.
        return new StringBuffer().append(ivID).append(SEP).append(ivType).append(SEP).append(file.getName())
            .append(SEP).append(file.length()).append(SEP).append(file.lastModified()).toString();
    }

    /**
     * Der Inhalt der Datei.
     */
    public byte[]
    getFileData() throws IOException    {
        final File file = new File(ivPath);
        // The array is sized from the length at this moment. If the file shrinks while being read,
        // IOException is thrown; if it grows, only the first bytes are read.
        final byte[] data = new byte[(int) file.length()];
        final InputStream in = new FileInputStream(file);
        try    {
            int pos = 0;
            // read may return fewer bytes than asked, so this loops until the array is full.
            while (pos < data.length)    {
                final int n = in.read(data, pos, data.length - pos);
                if (n < 0)    {
                    throw new IOException("File shorter than expected: " + ivPath);
                }
                pos += n;
            }
        }
        finally    {
            in.close();
        }
        return data;
    }
}
