/*
 * Scans one group's protocols directory and prints every line that starts with a given ID followed
 * by a semicolon. ZIP archives are searched first, in sorted name order, and only entries whose
 * names start with the report prefix are read. Each matching entry is buffered whole in memory and
 * filtered by checkString. Plain files whose names start with the prefix are searched next, in
 * sorted order, line by line through checkFile. Each source searched is framed by dashed lines on
 * standard output.
 */
package mausoleum.extras;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.tools.StringHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ReportCrawler
{
	public ReportCrawler()
	{
	}

	public static void main(String[] args)
	{
		// Exactly three arguments are needed: the group, a prefix that entry and file names must
		// start with, and the ID whose lines are printed.
		if (args.length != 3)
		{
			System.out.println("java mausoleum.extras.ReportCrawler group [report prefix] ID");
			System.exit(1);
		}

		String group = args[0];
		String dir = GroupFileManager.getGroupDir(group) + "/protocols";
		// The trailing ";" makes the first field match exactly: for ID 12, "12;..." is printed but
		// "123;..." is not.
		String startToCheck = args[2] + ";";
		

		File dirF = new File(dir);
		// The TreeSet sorts the names, so archives are searched in lexicographic order.
		TreeSet ts = new TreeSet();
		String[] files = dirF.list();
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].endsWith(".zip"))
				ts.add(files[i]);
		}
		Iterator iterator = ts.iterator();
		while (iterator.hasNext())
		{
			String file = (String) iterator.next();
			checkZip(dir + "/" + file, args[1], startToCheck);
		}
		
		// The set is reused for plain files, and clearing it keeps the ZIP names out of the second
		// pass.
		ts.clear();
		for (int i = 0; i < files.length; i++)
		{
			if (!files[i].endsWith(".zip"))
			{
				// A plain file must carry the prefix in its own name. For archives, only the entry
				// names inside are checked against the prefix.
				if (files[i].startsWith(args[1]))
					ts.add(files[i]);				
			}
		}
		Iterator fileIterator = ts.iterator();
		while (fileIterator.hasNext())
		{
			String file = (String) fileIterator.next();
			checkFile(dir, file, startToCheck);
		}
		
		
	}

	
	/**
	 * Prints the path, then each line starting with startToCheck. A read error ends the method
	 * silently, without the closing separator.
	 */
	private static void checkFile(String dir, String file, String startToCheck)
	{
		String ff = dir + "/" + file;
		System.out.println("Check : " + ff);
		System.out.println("---------------------------------");
		try
		{
			LineNumberReader lnr = new LineNumberReader(new FileReader(ff));
			String line = lnr.readLine();
			while (line != null)
			{
				if (line.startsWith(startToCheck))
					System.out.println(line);
				line = lnr.readLine();
			}
			lnr.close();
			System.out.println("---------------------------------");
		}
		catch (Exception e)
		{
		}
	}
	


	private static void checkString(String file, String startToCheck)
	{
		// The entry text is split at "\n" only, so any "\r" stays at a line end, which does not
		// affect the startsWith test.
		Vector v = StringHelper.splitStringByAny(file, "\n");
		Iterator iterator = v.iterator();
		while (iterator.hasNext())
		{
			String line = (String) iterator.next();
			if (line.startsWith(startToCheck))
				System.out.println(line);
		}
		System.out.println("---------------------------------");
	}
	
	/**
	 * Reads the archive one entry at a time. The bytes of a matching entry are collected, decoded
	 * with the platform default charset, and filtered by checkString.
	 */
	public static void checkZip(String zipPath, String entryPrefix, String startToCheck)
	{
		try
		{
			File f = new File(zipPath);
			if (f.exists())
			{
				ZipInputStream zin = new ZipInputStream(new FileInputStream(f));
				if (zin != null)
				{
					try
					{
						ZipEntry entry = zin.getNextEntry();
						while (entry != null)
						{
							String name = entry.getName();
							if (name.startsWith(entryPrefix))
							{
								System.out.println("Check : " + name);
								System.out.println("---------------------------------");
								ByteArrayOutputStream myOut = new ByteArrayOutputStream();
								byte[] mybuf = new byte[1024];
								int readbyte;
								// read returns -1 at the end of the current entry, so this loop
								// copies exactly one entry before getNextEntry moves on.
								while ((readbyte = zin.read(mybuf)) > 0)
								{
									myOut.write(mybuf, 0, readbyte);
								}
								String res = new String(myOut.toByteArray());
								myOut.close();
								checkString(res, startToCheck);
							}
							entry = zin.getNextEntry();
						}
						
					}
					catch (Exception e)
					{
						// An error inside the archive stops the search of its remaining entries.
						// The stream is still closed below.
						System.out.println("Problem beim Ueberpruefen der Datei innen " + entryPrefix
								+ " im Zip " + zipPath);
					}

					zin.close();
				}
			}
		}
		catch (Exception e)
		{
			// Covers failures to open the archive.
			System.out.println("Problem beim Ueberpruefen der Datei " + entryPrefix
					+ " im Zip " + zipPath);
		}
	}

}
