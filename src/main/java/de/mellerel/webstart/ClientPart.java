package de.mellerel.webstart;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Gegenstueck zum ServerPart: holt die Liste der JARs und Resourcen, laedt geaenderte Dateien
 * herunter und startet die vom Server genannte Startklasse in einer eigenen JVM mit den
 * Speicheroptionen des Servers. Jede Anfrage ist eine eigene Verbindung mit einem
 * 3-Zeichen-Kommando; die Antwort kommt als <CODE>#@#laenge#daten</CODE>.
 */
public class ClientPart    {
    /** Hier liegen die geladenen JARs im Arbeitsverzeichnis. */
    public static final String LOCAL_DIR = "files/webstart/";

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 60000;

    /**
     * Ob unter host:port ein ServerPart antwortet (PNG -> pong).
     */
    public static boolean
    checkSetting(final String host, final int port)    {
        try    {
            // The reply is compared as ISO-8859-1 text. Any exception, including a timeout or
            // refused connection, counts as false.
            return ServerPart.RES_PONG.equals(new String(request(host, port, ServerPart.COM_PING), "ISO-8859-1"));
        }
        catch (Exception e)    {
            return false;
        }
    }

    /**
     * Laedt die Dateien und startet die Startklasse; kehrt erst zurueck, wenn das gestartete
     * Programm endet, und beendet dann die VM mit dessen Exit-Code.
     */
    public static void
    startClientPart(final String host, final int port)    {
        // Stays 1 unless the child JVM ran and its exit code was read. System.exit is reached in
        // both cases, after the error dialog when there is one.
        int exitCode = 1;
        try    {
            final Vector jars = new Vector();
            final String list = new String(request(host, port, ServerPart.COM_GET_JARLIST), "ISO-8859-1");
            final StringTokenizer lines = new StringTokenizer(list, "\n");
            while (lines.hasMoreTokens())    {
                final File local = fetch(host, port, lines.nextToken().trim());
                // Only .jar files go on the class path. Other resources are downloaded but not
                // added.
                if (local != null && local.getName().toLowerCase().endsWith(".jar"))    {
                    jars.add(local.getPath());
                }
            }
            final String startClass = new String(request(host, port, ServerPart.COM_GET_STARTCLASS), "ISO-8859-1").trim();
            final String memory = new String(request(host, port, ServerPart.COM_GET_MEMORY), "ISO-8859-1").trim();
            final Process process = Runtime.getRuntime().exec(buildCommand(jars, memory, startClass));
            // Draining the child's stdout and stderr keeps it from blocking on a full pipe buffer.
            final TimedInputStreamReader out = new TimedInputStreamReader(process.getInputStream(), null, null, true, false);
            final TimedInputStreamReader err = new TimedInputStreamReader(process.getErrorStream(), null, null, true, false);
            out.start();
            err.start();
            exitCode = process.waitFor();
            out.commitSuicide();
            err.commitSuicide();
        }
        catch (Exception e)    {
            JOptionPane.showMessageDialog(null, "Could not start the client: " + e, "ALERT", JOptionPane.ERROR_MESSAGE);
        }
        System.exit(exitCode);
    }

    /**
     * Die Kommandozeile der Kind-JVM: java, Speicheroptionen, Klassenpfad aus den JARs,
     * Startklasse.
     */
    static String[]
    buildCommand(final Vector jars, final String memory, final String startClass)    {
        final Vector cmd = new Vector();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // Each space-separated token becomes its own argument; for example, "-Xms64m -Xmx512m"
        // gives two.
        final StringTokenizer st = new StringTokenizer(memory, " ");
        while (st.hasMoreTokens())    {
            cmd.add(st.nextToken());
        }
        final StringBuffer cp = new StringBuffer();
        for (int i = 0; i < jars.size(); i++)    {
            // The separator goes only between entries; for example, two JARs on Unix give
            // "a.jar:b.jar".
            if (i != 0)    {
                cp.append(File.pathSeparatorChar);
            }
            cp.append((String) jars.elementAt(i));
        }
        cmd.add("-cp");
        cmd.add(cp.toString());
        cmd.add(startClass);
        return (String[]) cmd.toArray(new String[cmd.size()]);
    }

    /**
     * Holt die Datei einer Zeile der JAR-Liste (<CODE>id|typ|name|laenge|lastModified</CODE>),
     * wenn die lokale Kopie in Laenge oder Datum abweicht. JARs kommen nach LOCAL_DIR, andere
     * Resourcen unter ihrem Namen ins Arbeitsverzeichnis.
     */
    static File
    fetch(final String host, final int port, final String infoLine) throws IOException    {
        final String[] teile = split(infoLine);
        // A line with fewer than five fields is skipped, and null is returned.
        if (teile.length < 5)    {
            return null;
        }
        final int type = Integer.parseInt(teile[1]);
        final long length = Long.parseLong(teile[3]);
        final long modified = Long.parseLong(teile[4]);
        final File local = type == FileResource.TYPE_JAR ? new File(LOCAL_DIR + teile[2]) : new File(teile[2]);
        // The file is downloaded if it is missing or differs in length or timestamp.
        // setLastModified below copies the server's time, so the next start finds a match and
        // skips the download.
        if (!local.isFile() || local.length() != length || local.lastModified() != modified)    {
            // The command is COM_GET_JARFILE followed by the id and a closing '#'.
            final byte[] data = request(host, port, ServerPart.COM_GET_JARFILE + teile[0] + "#");
            if (local.getParentFile() != null)    {
                local.getParentFile().mkdirs();
            }
            final OutputStream os = new FileOutputStream(local);
            try    {
                os.write(data);
            }
            finally    {
                os.close();
            }
            local.setLastModified(modified);
        }
        return local;
    }

    private static String[]
    split(final String line)    {
        final Vector v = new Vector();
        int start = 0;
        // i runs up to length so the last field is added too. Empty fields are kept; for example,
        // "1||x" gives "1", "" and "x".
        for (int i = 0; i <= line.length(); i++)    {
            if (i == line.length() || line.charAt(i) == FileResource.SEP)    {
                v.add(line.substring(start, i));
                start = i + 1;
            }
        }
        return (String[]) v.toArray(new String[v.size()]);
    }

    /**
     * Eine Anfrage an den ServerPart; liefert die Daten der Antwort <CODE>#@#laenge#daten</CODE>.
     */
    static byte[]
    request(final String host, final int port, final String command) throws IOException    {
        final Socket socket = new Socket();
        try    {
            // 10 s to connect, then up to 60 s for each blocking read.
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            socket.setSoTimeout(READ_TIMEOUT);
            final DataOutputStream os = new DataOutputStream(socket.getOutputStream());
            os.writeBytes(command);
            os.flush();
            final DataInputStream is = new DataInputStream(socket.getInputStream());
            if (is.readByte() != '#' || is.readByte() != '@' || is.readByte() != '#')    {
                throw new IOException("Unexpected answer to " + command);
            }
            final ByteArrayOutputStream laenge = new ByteArrayOutputStream();
            byte b;
            // Length digits are read up to the next '#'; for example, "#@#5#hello" yields 5 bytes.
            // A stream that ends early throws EOFException.
            while ((b = is.readByte()) != '#')    {
                laenge.write(b);
            }
            // Non-digit length text throws NumberFormatException.
            final byte[] data = new byte[Integer.parseInt(new String(laenge.toByteArray(), "ISO-8859-1"))];
            is.readFully(data);
            return data;
        }
        finally    {
            socket.close();
        }
    }
}
