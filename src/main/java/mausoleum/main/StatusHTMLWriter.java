/*
 * Writes a self-refreshing status page, HTML/status.html, that lists the connected clients, and
 * keeps it current from a background thread that rewrites it every 30 seconds. start() writes the
 * page once right away, then starts that thread; later calls are ignored. Each write first copies
 * the background and logo images from images/ into HTML if they are missing there. It then shows
 * READY with one table row per ServerPortal communicator when MausoleumServer.isInitialized() is
 * true, and INITIALIZING when it is not.
 */
package mausoleum.main;

import de.mellerel.netobjects.network.server.ServerCommunicator;
import de.mellerel.netobjects.network.server.ServerPortal;
import de.mellerel.netobjects.tools.FileManager;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;

import mausoleum.util.InstallationType;

public abstract class StatusHTMLWriter
{
	private static final String DIRNAME = "HTML";
	/**
	 * Chosen once, when the class is initialized, from the installation type; the same name is
	 * used to copy the image and in the img tag.
	 */
	private static final String LOGO_GIF_NAME = InstallationType.isFish() ? "HTMLOGOF.GIF" : "HTMLOGO.GIF";
	
	/**
	 * Set by the first start() call, so the directory setup and the rewrite thread happen only
	 * once.
	 */
	private static boolean cvStarted = false;
	
	public static void start()
	{
		if (cvStarted == false)
		{
			cvStarted = true;
			
			// The HTML directory is prepared before the first write, because FileWriter does not
			// create missing parent directories.
			FileManager.prepareDirs (DIRNAME);
			
			doIt();
			
			new Thread (new Runnable()
			{
				public void run()
				{
					while (true)
					{
						// The sleep comes first, so the thread's first rewrite follows the direct
						// one by 30 seconds; the loop has no exit.
						try { Thread.sleep (30000); } catch (Exception exc2) {}
						doIt();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Schreibt die HTML-Datei, muss etwa alle 30 Sekunden aufgerufen werden.
	 */
	private static void doIt()
	{
		try
		{
			ensurePresenceOfGIF ("HTMLBACK.GIF");
			ensurePresenceOfGIF (LOGO_GIF_NAME);
			
			// Each call recreates status.html from scratch, replacing the previous content.
			FileWriter out = new FileWriter (DIRNAME + "/status.html");
			
			out.write ("<html>\n");
			out.write ("<head>\n");
			
			// An installation that is neither fish nor mouse gets a page without a title.
			if (InstallationType.isFish())
				out.write ("<title>Fisholeum Server Status</title>\n");
			else if (InstallationType.isMouse())
				out.write ("<title>Mausoleum Server Status</title>\n");
			
			// The browser reload interval of 30 seconds matches the rewrite period in start().
			out.write ("<META HTTP-EQUIV=Refresh CONTENT=\"30\">\n");
			out.write ("</head>\n");
			out.write ("<body background=\"HTMLBACK.GIF\">\n");
			out.write (new StringBuffer ("<h1><img border=\"0\" src=\"").append (LOGO_GIF_NAME).append ("\" width=\"275\" height=\"115\"></h1>\n").toString());
			out.write ("<hr>\n");
			
			if (MausoleumServer.isInitialized())
			{
				out.write (new StringBuffer ("<h2>Server (").append (DefaultManager.getLongServerVersionInfo()).append (") Status: READY</h2>\n").toString());
				
				out.write ("<table border=\"1\" width=\"100%\" bordercolorlight=\"#FFFFFF\" bordercolordark=\"#000000\">\n");
				out.write ("  <tr>\n");
				out.write ("    <td width=\"20%\"><h3 align=\"center\"><b>User</b></h3></td>\n");
				out.write ("    <td width=\"20%\"><h3 align=\"center\"><b>Group</b></h3></td>\n");
				out.write ("    <td width=\"20%\"><h3 align=\"center\"><b>Address</b></h3></td>\n");
				out.write ("    <td width=\"20%\"><h3 align=\"center\"><b>Status</b></h3></td>\n");
				out.write ("    <td width=\"20%\"><h3 align=\"center\"><b>Commands</b></h3></td>\n");
				out.write ("  </tr>\n");
				
				Enumeration communicators = ServerPortal.getCommunicators();
				ServerCommunicator communicator;
				String value;
				
				// Rows follow the order of ServerPortal.getCommunicators(); with no clients the
				// table holds only the header row.
				while (communicators.hasMoreElements())
				{
					communicator = (ServerCommunicator) communicators.nextElement();
					
					out.write ("  <tr>\n");
					value = communicator.getUserName();
					// Null user, group and address values are shown as "unknown", and each value
					// is HTML-escaped before it goes into a cell.
					if (value == null)
						value = "unknown";
					out.write (new StringBuffer ("    <td width=\"20%\">").append (escapeHtml (value)).append ("</td>\n").toString());
					
					value = communicator.getGroupName();
					if (value == null)
						value = "unknown";
					out.write (new StringBuffer ("    <td width=\"20%\">").append (escapeHtml (value)).append ("</td>\n").toString());
					
					value = communicator.getNetAddress();
					if (value == null)
						value = "unknown";
					out.write (new StringBuffer ("    <td width=\"20%\">").append (escapeHtml (value)).append ("</td>\n").toString());
					
					// String.valueOf turns a null status into the text "null", so escapeHtml never
					// receives null here.
					out.write (new StringBuffer ("    <td width=\"20%\">").append (escapeHtml (String.valueOf (communicator.getStatusString()))).append ("</td>\n").toString());
					// The command count is appended as returned, without escaping.
					out.write (new StringBuffer ("    <td width=\"20%\">").append (communicator.getNumCommands()).append ("</td>\n").toString());
					out.write ("  </tr>\n");
				}				
			}
			else
			{
				out.write ("<h2>Server Status: INITIALIZING</h2>\n");
			}
			
			out.write ("</table>\n");
			out.write ("</body>\n");
			out.write ("</html>\n");
			out.flush();
			out.close();
		} catch (Exception exc)
		{
			// Failures are printed to standard output rather than logged, and the next scheduled
			// rewrite tries again.
			System.out.println (new StringBuffer ("HTML-MURKS ").append (exc).toString());
		}
	}
	
	/**
	 * Maskiert HTML-Sonderzeichen fuer die Ausgabe in der Statusseite.
	 */
	private static String escapeHtml (String text)
	{
		// Each character is mapped on its own, so "&lt;" in the input becomes "&amp;lt;" and is
		// shown literally.
		StringBuffer sb = new StringBuffer (text.length());
		// Example: the value Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;. A null text
		// throws, which is why the callers substitute a value first.
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt (i);
			switch (c)
			{
				case '<': sb.append ("&lt;"); break;
				case '>': sb.append ("&gt;"); break;
				case '&': sb.append ("&amp;"); break;
				case '"': sb.append ("&quot;"); break;
				case '\'': sb.append ("&#39;"); break;
				default: sb.append (c);
			}
		}
		return sb.toString();
	}
	
	private static void ensurePresenceOfGIF (String fileName)
	{
		File file = new File (new StringBuffer (DIRNAME + "/").append (fileName).toString());
		// An existing image is left as it is, so a changed source under images/ is not copied
		// again; if the source yields no bytes, nothing is written and the page points to a
		// missing image.
		if (file.exists() == false)
		{
			byte[] data = FileManager.getBytesFromFile (new StringBuffer ("images/").append (fileName).toString());
			if (data != null)
				FileManager.saveBytesToFile (new StringBuffer (DIRNAME + "/").append (fileName).toString(), data);
		}
	}
}
