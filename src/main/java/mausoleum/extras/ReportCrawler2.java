/*
 * Finds the same ID-prefixed protocol lines as ReportCrawler, in ZIP entries first and then in
 * plain files, but parses each match into a readable record instead of printing it raw. For each
 * line, the text up to the next ";" becomes a heading. The space-separated tokens that follow are
 * read as key=value fields. The fields are collected in the shared sorted map VALS, decoded by
 * their type prefix, and laid out by makeOutoput as a key column followed by wrapped value text.
 * VALS, OSB, TSB and GREG are static and reused: each is cleared or overwritten before every use.
 */
package mausoleum.extras;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.MyDate;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import mausoleum.helper.DatumFormat;
import mausoleum.helper.Zeile;

public class ReportCrawler2 {
	/**
	 * Holds the fields of the current record only, sorted by key, so they print in key order.
	 */
	private static final TreeMap VALS = new TreeMap();

	/**
	 * Total output width. The first 19 characters form the key column, which leaves 131 characters
	 * for value text.
	 */
	private static final int LINE_LENGTH = 150;

	private static final int KEY_LENGTH = 19;

	private static final int BODY_LINE_WIDTH = LINE_LENGTH - KEY_LENGTH;

	/**
	 * Reusable buffer for the text makeOutoput returns. TSB builds expanded V[@ values, and GREG
	 * is reused for every timestamp conversion.
	 */
	private static final StringBuilder OSB = new StringBuilder();

	private static final StringBuilder TSB = new StringBuilder();

	private static final GregorianCalendar GREG = new GregorianCalendar();

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out
					.println("java mausoleum.extras.ReportCrawler2 group [report prefix] ID");
			System.exit(1);
		}

		String group = args[0];
		String objectType = args[1];
		String startToCheck = args[2] + ";";

		String dir = GroupFileManager.getGroupDir(group) + "/protocols";


		HashMap linesByMillis = new HashMap();

		File dirF = new File(dir);

		String[] files = dirF.list();
		TreeSet ts = new TreeSet();
		try {
			for (int i = 0; i < files.length; i++) {
				if (files[i].endsWith(".zip") == true) {
					// Full paths are stored here, so checkZip and FileReader receive them ready to
					// use.
					ts.add(dir + "/" + files[i]);
				}
			}

			Iterator zipIterator = ts.iterator();
			while (zipIterator.hasNext() == true) {
				String path = (String) zipIterator.next();
				checkZip(path, objectType, startToCheck, linesByMillis);
			}

			ts.clear();

			for (int i = 0; i < files.length; i++) {
				if (files[i].endsWith(".zip") == false) {
					if (files[i].startsWith(objectType) == true) {
						ts.add(dir + "/" + files[i]);
					}
				}
			}

			Iterator fileIterator = ts.iterator();
			while (fileIterator.hasNext()) {
				String path = (String) fileIterator.next();
				checkString(new FileReader(path), startToCheck, linesByMillis);
			}

		}
		catch (Exception e) {
			// Catches, for example, a plain file that cannot be opened. Such an exception ends the
			// scan of all remaining files.
			System.out.println("Riesenkack " + e);
		}
	}

	private static void checkString(final Reader input,
			final String startToCheck, final HashMap linesByMillis) {
		int ind = 0;
		String hline;
		String dats;
		String vLine;
		String key;
		String val;

		BufferedReader br = new BufferedReader(input);
		try {
			String line = br.readLine();

			while (line != null) {
				if (line.startsWith(startToCheck)) {
					VALS.clear();

					// Example: "12;HEAD;t0 t1 t2 k1=I@5 k2=L@7 end" gives the heading "HEAD".
					// Tokens 3 and 4 become the fields, and "end" is skipped because the loop
					// stops before the last token.
					hline = line.substring(startToCheck.length(), line.length());

					ind = hline.indexOf(";");
					if (ind != -1) {
						dats = hline.substring(0, ind);

						String rest = hline.substring(ind + 1, hline.length());
						Zeile z = new Zeile(rest, ' ');
						// Only tokens from index 3 up to the second-to-last are read, and tokens
						// without "=" are ignored.
						if (z.size() > 3) {
							for (int i = 3; i < z.size() - 1; i++) {
								vLine = z.getString(i, "");
								ind = vLine.indexOf("=");
								if (ind != -1) {
									key = vLine.substring(0, ind);
									// KEY_DICT_HER supplies a replacement name for a stored key. A
									// key without an entry is kept as it is.
									String akey = (String) IDObjectXMLHandler.KEY_DICT_HER
											.get(key);
									if (akey != null)
										key = akey;
									// If a key repeats within a line, the later value replaces the
									// earlier one.
									VALS.put(key, vLine.substring(ind + 1,
											vLine.length()));
								}
							}
						}

						System.out
								.println("----------------------------------------------");
						System.out.println(dats);
						System.out
								.println("----------------------------------------------");

						Iterator iterator = VALS.keySet().iterator();
						while (iterator.hasNext() == true) {
							key = (String) iterator.next();
							val = (String) VALS.get(key);

							// The whole string, prefix included, is passed to getObject.
							if (val.startsWith("S@")) {
								val = (String) IDObjectXMLHandler
										.getObject(val);
							}
							else if (val.startsWith("I@")) {
								// I@ and L@ values are printed as they are, minus the
								// two-character prefix.
								val = val.substring(2, val.length());
							}
							else if (val.startsWith("L@")) {
								val = val.substring(2, val.length());
							}
							else if (val.startsWith("DT@")) {
								try {
									// The number is taken as seconds and multiplied by 1000. If
									// parsing fails, the raw value is printed with its prefix.
									long l = Long.parseLong(val.substring(3,
											val.length()));
									GREG.setTimeInMillis(l * 1000);
									MyDate md = new MyDate(GREG);
									val = DatumFormat.getProtDateTimeString(md);
								}
								catch (Exception e) {

								}
							}
							else if (val.startsWith("V[@")) {
								// After the three-character prefix, the value is split at "|" into
								// records, and each record is split at '$' into fields. Each
								// record becomes one line of six fields joined by " | ". Missing
								// fields become empty.
								TSB.setLength(0);
								Vector v = StringHelper.splitStringByAny(val
										.substring(3, val.length()), "|");
								Iterator i = v.iterator();
								while (i.hasNext()) {
									String visS = (String) i.next();
									Zeile zz = new Zeile(visS, '$');
									TSB.append(zz.getString(0, "")).append(
											" | ");
									TSB.append(zz.getString(1, "")).append(
											" | ");

									// Field 2 is in seconds, while field 4 below is used directly
									// as milliseconds. A value of 0 or a missing field leaves that
									// slot blank.
									long l = zz.getLong(2, 0);
									if (l != 0) {
										GREG.setTimeInMillis(l * 1000);
										MyDate md = new MyDate(GREG);
										TSB
												.append(DatumFormat
														.getProtDateTimeString(md));
									}
									TSB.append(" | ");

									TSB.append(zz.getString(3, ""))
											.append(" | ");

									l = zz.getLong(4, 0);
									if (l != 0) {
										GREG.setTimeInMillis(l);
										MyDate md = new MyDate(GREG);
										TSB
												.append(DatumFormat
														.getProtDateTimeString(md));
									}
									TSB.append(" | ");

									TSB.append(zz.getString(5, "")).append("\n");

								}
								val = TSB.toString();
							}

							// The trim removes the final newline that makeOutoput appends.
							System.out.println(makeOutoput(key, val).trim());
						}

					}

				}
				line = br.readLine();
			}
		}
		catch (Exception e) {
			System.out.println("Kack " + e);
		}
	}

	/**
	 * Turns CR and CRLF into "\n" and tabs into spaces, then wraps each line and indents it to the
	 * key column. Example: a 4-character key with a 200-character value gives a first chunk of 131
	 * − 19 = 112 characters after 15 spaces of padding, then a second line of 88 characters after
	 * 19 spaces.
	 */
	private static String makeOutoput(final String key, String msg) {
		msg = msg.replaceAll("\r\n", "\n");
		msg = msg.replaceAll("\r", "\n");
		msg = msg.replaceAll("\t", " ");
		msg = msg.trim();

		Vector v = StringHelper.splitStringByAny(msg, "\n");

		Vector broken = new Vector();
		String line;
		int relevantWidth;
		for (int i = 0; i < v.size(); i++) {
			line = (String) v.elementAt(i);

			// The reduced first-chunk width is applied to every source line, although only the
			// first output line carries the key. A key longer than 19 characters takes its own
			// length plus one from the 131.
			relevantWidth = BODY_LINE_WIDTH
					- ((key.length() > KEY_LENGTH) ? key.length() + 1
							: KEY_LENGTH);

			while (line.length() > relevantWidth) {
				broken.add(line.substring(0, relevantWidth));
				line = line.substring(relevantWidth, line.length());
				relevantWidth = BODY_LINE_WIDTH;
			}
			// Empty source lines are dropped, so blank lines inside a value vanish.
			if (line.length() != 0)
				broken.add(line);
		}

		int lsofar;
		OSB.setLength(0);
		for (int i = 0; i < broken.size(); i++) {
			lsofar = 0;
			if (i == 0) {
				OSB.append(key);
				lsofar = key.length();
			}

			// A key of 19 or more characters gets no padding, and continuation lines always start
			// at column 19.
			while (lsofar < KEY_LENGTH) {
				OSB.append(" ");
				lsofar++;
			}
			OSB.append(broken.elementAt(i)).append("\n");
		}

		return OSB.toString();
	}

	/**
	 * Works like ReportCrawler.checkZip without the per-entry headings. The entry text is handed
	 * to checkString through a StringReader.
	 */
	public static void checkZip(String zipPath, String entryPrefix,
			String startToCheck, HashMap linesByMillis) {
		try {
			File f = new File(zipPath);
			if (f.exists() == true) {
				ZipInputStream zin = new ZipInputStream(new FileInputStream(f));
				if (zin != null) {
					try {
						ZipEntry entry = zin.getNextEntry();
						while (entry != null) {
							String name = entry.getName();
							if (name.startsWith(entryPrefix)) {
								ByteArrayOutputStream myOut = new ByteArrayOutputStream();
								byte[] mybuf = new byte[1024];
								int readbyte;
								while ((readbyte = zin.read(mybuf)) > 0) {
									myOut.write(mybuf, 0, readbyte);
								}
								String res = new String(myOut.toByteArray());
								myOut.close();
								checkString(new StringReader(res),
										startToCheck, linesByMillis);
							}
							entry = zin.getNextEntry();
						}

					}
					catch (Exception e) {
						System.out
								.println("Problem beim Ueberpruefen der Datei innen "
										+ entryPrefix + " im Zip " + zipPath);
					}

					zin.close();
				}
			}
		}
		catch (Exception e) {
			System.out.println("Problem beim Ueberpruefen der Datei "
					+ entryPrefix + " im Zip " + zipPath);
		}
	}

}
