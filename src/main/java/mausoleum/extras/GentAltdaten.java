/*
 * Turns a directory of legacy mouse-colony exports into one spreadsheet per group. main reads
 * users.txt to learn the groups, then has inspectGroupFile parse each group's tab-separated mouse
 * file into mice, cages, lines and loci, and then calls writeGroupExcel, which writes the sheets
 * loci, lines, strains, mice, users and cages. All parsed objects live in one nested map: group,
 * then type key, then id, then object. getObjectsHashmap creates missing levels on demand, so
 * lookups can register empty maps. writeMice must run before writeCages because it collects the
 * set of still-occupied cages that writeCages reads.
 */
package mausoleum.extras;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.security.SecureRandom;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mausoleum.helper.Zeile;
import mausoleum.main.ProcessDefinition;

/**
  * Liest users.txt und je Gruppe eine Tab-getrennte Datei ein und schreibt je Gruppe eine xls-Datei
  * mit den Blaettern loci, lines, strains, mice, users und cages.
  */
public class GentAltdaten
{
	private static final String USERS_FILENAME = "users.txt";
	/**
	 * Column indexes of a tab-separated line in users.txt: id, first name, surname, group.
	 */
	private static final int COL_U_ID = 0;
	private static final int COL_U_VORNAME = 1;
	private static final int COL_U_NACHNAME = 2;
	private static final int COL_U_GRUPPE = 3;
	
	/**
	 * Column indexes of a tab-separated line in a group's mouse file, read by the GAMouse
	 * constructor.
	 */
	private static final int COL_OWNERID = 0;
	private static final int COL_MOUSEID = 1;
	private static final int COL_EARTAGNUMBER = 2;
	private static final int COL_GENDER = 3;
	private static final int COL_GENOTYPE = 4;
	private static final int COL_CAGEOFMOUSE = 5;
	private static final int COL_BIRTHDATE = 6;
	private static final int COL_WEANINGDATE = 7;
	private static final int COL_DAYOFDEATH = 8;
	private static final int COL_FAHTERID = 9;
	private static final int COL_MOTHERSID = 10;
	
	/**
	 * Keys of the second map level under each group; each key holds the id-to-object map of one
	 * object kind.
	 */
	private static final Integer TYP_USER = 6;
	private static final Integer TYP_MOUSE = 1;
	private static final Integer TYP_LINE = 7;
	private static final Integer TYP_CAGE = 2;
	private static final Integer TYP_LOCUS = 14;
	/**
	 * Row colours for the lines and users sheets, picked by row % 8 and written as "r|g|b".
	 */
	private static final Color[] COLORS =
	{
		new Color(250, 220, 220),
		new Color(220, 250, 220),
		new Color(220, 220, 250),
		
		new Color(240, 240, 220),
		new Color(240, 220, 240),
		new Color(220, 240, 240),
		
		new Color(240,230,230),
		new Color(255, 255, 153)
	};
	
	/**
	 * Taken once when the class loads; it is the start date, with mode "import", of mice without a
	 * birth date and the first visit start of such mice.
	 */
	private static final MyDate NOW = new MyDate(new GregorianCalendar());
	
	/**
	 * Source of the initial passwords, so that none can be guessed from the public names.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	
	public static void main(String[] args)
	{
		if (args.length != 1)
		{
			System.out.println("Usage mausoleum.extras.GentAltdaten [DIRNAME]");
			System.exit(1);
		}
		ProcessDefinition.setProcessType(1);
		Log.init();
		
		// Backslashes are turned into slashes because every path below is built by joining with
		// "/".
		String dirname = args[0].replace("\\", "/");

		File f = new File(dirname + "/" + USERS_FILENAME);
		if (!f.exists())
		{
			System.out.println("USER-File not found");
			System.exit(1);
		}
		
		try
		{
			// Maps group name to a map from type key to a map from id to object; filled by
			// putObject and read back by the write methods.
			HashMap m_objectsByGroup = new HashMap();
			
			// Nutzer einlesen und nach Gruppen ordnen
			{
				LineNumberReader lnr = new LineNumberReader(new FileReader(dirname + "/" + USERS_FILENAME));

				for (String line = lnr.readLine(); line != null; line = lnr.readLine())
				{
					line = line.trim();
					if (line.length() == 0)
						continue;

					GAUser gauser = new GAUser(line);
					// A later line with the same group and user id replaces the earlier user.
					putObject(m_objectsByGroup, gauser.ivGruppe, TYP_USER, gauser.ivID, gauser);
				}
				lnr.close();
			}
			// Groups come only from users.txt, so a mouse file whose name matches no user's group
			// is never read.
			Iterator iter = m_objectsByGroup.keySet().iterator();
			while (iter.hasNext())
			{
				String group = (String)iter.next();
				
				Log.info("Checking group: " + group, GentAltdaten.class);
				String dataFileName = dirname + "/" + group + ".txt";
				File df = new File(dataFileName);
				// A group without its data file is logged and skipped, so no workbook is written
				// for it.
				if (!df.exists())
				{
					Log.error("Group-File " + dataFileName + " not found", null, GentAltdaten.class);
					continue;
				}
				Log.info("Group-File " + dataFileName + " exists", GentAltdaten.class);
				
				inspectGroupFile(df, m_objectsByGroup, group);
				
				writeGroupExcel(dirname, group, m_objectsByGroup);
			}
		}
		catch (Exception e)
		{
			Log.error("Problem while importing Legacy data", e, GentAltdaten.class);
		}
		// The process ends with status 0 even when the catch above logged an error.
		System.exit(0);
	}
	/**
	 * Writes dir/group.xls; any failure is logged and only this group's workbook is lost.
	 */
	private static void writeGroupExcel(String dir, String group, HashMap m_objectsByGroup)
	{
		try
		{
			String path = dir + "/" + group + ".xls";

			WritableWorkbook workbook = jxl.Workbook.createWorkbook(new File(path));

			// Filled by writeMice with cages of mice that have no death date, then read by
			// writeCages, so the sheet order below matters.
			HashSet cagesInUse = new HashSet();
			int blattNr = 0;
			
			writeLoci(workbook.createSheet("loci", blattNr++), m_objectsByGroup, group);
			writeLines(workbook.createSheet("lines", blattNr++), m_objectsByGroup, group);
			writeStrains(workbook.createSheet("strains", blattNr++), m_objectsByGroup, group);
			writeMice(workbook.createSheet("mice", blattNr++), m_objectsByGroup, group, cagesInUse);
			writeUsers(workbook.createSheet("users", blattNr++), m_objectsByGroup, group);
			writeCages(workbook.createSheet("cages", blattNr++), m_objectsByGroup, group, cagesInUse);
			
			workbook.write();
			workbook.close();
		}
		catch (Exception e)
		{
			Log.error("Problem while writing data for group >" + group + "<", e, GentAltdaten.class);
		}
	}
	/**
	 * Writes one row per locus with its sorted allele list and a guessed wild-type allele.
	 */
	private static void writeLoci(WritableSheet sheet, HashMap m_objectsByGroup, String group) throws Exception
	{
		makeHeader(sheet, new String[]
		{
			"FOREIGN_ID", "NAME", "ALLELES", "WT", "COMMENT"
		});

		int row = 1;

		HashMap ohm = getObjectsHashmap(m_objectsByGroup, group, TYP_LOCUS);

		for (Iterator iter = ohm.values().iterator(); iter.hasNext();)
		{
			int col = 0;

			GALocus locus = (GALocus) iter.next();
			
			// The locus id is written both as foreign id and as name.
			add(sheet, col++, row, locus.ivID);
			add(sheet, col++, row, locus.ivID);
			
			// Starts as the first allele in TreeSet order, which is the first value the loop
			// appends.
			String wt = null;
			{
				StringBuffer msb = new StringBuffer();
				// Joins the alleles with "|"; for the set {"+", "tg"} the cell reads "+|tg" and wt
				// becomes "+".
				for (Iterator iterator = locus.ivAlleles.iterator();iterator.hasNext();)
				{
					String allel = (String)iterator.next();
					if (msb.length() != 0)
						msb.append("|");
					else
						wt = allel;
					msb.append(allel);
				}
				add(sheet, col++, row, msb.toString());
			}
			
			// Vorherrschendes Genotypisierungs-System erraten.
			if (locus.ivAlleles.contains("-"))
				wt = "-";
			else if (locus.ivAlleles.contains("+"))
				wt = "+";
			
			add(sheet, col++, row, wt);
			add(sheet, col++, row, "Generated from Maximuss data");
			++row;
		}
	}
	/**
	 * Writes one row per line; the LOCI cell lists each of the line's loci followed by every
	 * allele seen for it in this group.
	 */
	private static void writeLines(WritableSheet sheet, HashMap m_objectsByGroup, String group) throws Exception
	{
		makeHeader(sheet, new String[]
		{
			"FOREIGN_ID", "NAME", "COLOR", "LOCI", "COMMENT"
		});

		int row = 1;

		HashMap ohm = getObjectsHashmap(m_objectsByGroup, group, TYP_LINE);

		for (Iterator iter = ohm.values().iterator(); iter.hasNext();)
		{
			int col = 0;

			GALine line = (GALine) iter.next();

			add(sheet, col++, row, line.ivID);		// "FOREIGN_ID", "NAME", "COLOR", "LOCI", "COMMENT"
			add(sheet, col++, row, line.ivID);
			// Row starts at 1, so the first line gets COLORS[1], the eighth COLORS[0], and then
			// the cycle repeats.
			add(sheet, col++, row, COLORS[row % COLORS.length]);
			
			StringBuffer msb = new StringBuffer();
			// Builds "locus;allele;allele|locus;..." in the line's own locus order; a line "A"
			// whose locus has the alleles {"+", "-"} gives "A;+;-".
			for (int i=0;i<line.ivLoci.length;++i)
			{
				if (i != 0)
					msb.append("|");
				msb.append(line.ivLoci[i]);
				
				GALocus locus = (GALocus)getObject(m_objectsByGroup, group, TYP_LOCUS, line.ivLoci[i]);
				// A locus with no recorded alleles is still listed, with its name only.
				if (locus != null)
				{
					Iterator iterator = locus.ivAlleles.iterator();
					while(iterator.hasNext())
					{
						String allel = (String)iterator.next();
						msb.append(";").append(allel);
					}
				}
			}
			add(sheet, col++, row, msb.toString());
			
			add(sheet, col++, row, "Generated from Maximuss data");
			++row;
		}
	}
	/**
	 * Only the header is written; the strains sheet has no data rows.
	 */
	private static void writeStrains(WritableSheet sheet, HashMap m_objectsByGroup, String group) throws Exception
	{
		makeHeader(sheet, new String[]
		{
			"FOREIGN_ID", "NAME", "COLOR", "COMMENT"
		});
	}
	/**
	 * Writes one row per mouse of the group and logs every parent id that is not among this
	 * group's mice.
	 */
	private static void writeMice(WritableSheet sheet, HashMap m_objectsByGroup, String group, HashSet cageIdsInUse) throws Exception
	{
		makeHeader(sheet, new String[]
		{
			"FOREIGN_ID", "EARTAG", "SEX", "FATHER", "MOTHER", "START_DATE", "START_MODE", "END_DATE", "END_MODE", "COAT_COLOR", "STRAIN", "LINE", "GENOTYPE", "VISITS", "OWNERS", "GENERATION", "COMMENT"
		});

		TreeSet missingMice = new TreeSet();
		
		int row = 1;

		HashMap ohm = getObjectsHashmap(m_objectsByGroup, group, TYP_MOUSE);

		for (Iterator iter = ohm.values().iterator(); iter.hasNext();)
		{
			int col = 0;

			GAMouse mouse = (GAMouse) iter.next();

			add(sheet, col++, row, mouse.ivID);		// "FOREIGN_ID", "EARTAG", "SEX", "FATHER", "MOTHER", "START_DATE", "START_MODE", "END_DATE", "END_MODE", "COAT_COLOR", "STRAIN", "LINE", "GENOTYPE", "VISITS", "OWNERS", "GENERATION", "COMMENT"
			
			// An ear tag of -1, the GAMouse default when the column is missing or not an integer,
			// becomes an empty cell.
			add(sheet, col++, row, mouse.ivEarTag != -1? Integer.toString(mouse.ivEarTag) : "");
			add(sheet, col++, row, mouse.ivSex);
			
			// A parent is written only if that id is a mouse of the same group; otherwise the cell
			// stays empty and a non-null id is collected for the log.
			if ((mouse.ivFatherID != null) && (getObject(m_objectsByGroup, group, TYP_MOUSE, mouse.ivFatherID) != null))
			{
				add(sheet, col++, row, mouse.ivFatherID);
			}
			else
			{
				if (mouse.ivFatherID != null)
					missingMice.add(mouse.ivFatherID);
				++col;		// Zelle leer lassen
			}
			
			if ((mouse.ivMotherID != null) && (getObject(m_objectsByGroup, group, TYP_MOUSE, mouse.ivMotherID) != null))
			{
				add(sheet, col++, row, mouse.ivMotherID);
			}
			else
			{
				if (mouse.ivMotherID != null)
					missingMice.add(mouse.ivMotherID);
				++col;		// Zelle leer lassen
			}
			
			// Without a birth date, the mouse starts at import time (NOW) instead of at birth.
			if (mouse.ivBirthDate != null)
			{
				add(sheet, col++, row, mouse.ivBirthDate);
				add(sheet, col++, row, "birth");
			}
			else
			{
				add(sheet, col++, row, NOW);
				add(sheet, col++, row, "import");
			}
			
			{
				// Both end cells stay empty for a living mouse, because add skips null values.
				add(sheet, col++, row, mouse.ivDeathDate);
				add(sheet, col++, row, (mouse.ivDeathDate != null)? "death" : null);
			}

			add(sheet, col++, row, "");		// "COAT_COLOR", "STRAIN", "LINE",
			add(sheet, col++, row, "");
			add(sheet, col++, row, mouse.ivLineID == null? "" : mouse.ivLineID);
			add(sheet, col++, row, mouse.ivGenotypeString == null? "" : mouse.ivGenotypeString);
			
			// "VISITS": ggf. Käfig der Mutter von der Geburt bis zum Absetzen, danach der eigene Käfig
			StringBuffer visitSB = new StringBuffer();
			// VISITS holds "cage;start;end" entries joined by "|", with dates as day.month.year; a
			// mouse without a cage gets an empty cell.
			if (mouse.ivCageID != null)
			{
				MyDate finalVisitStartDate = (mouse.ivBirthDate != null)? mouse.ivBirthDate : NOW;
				
				String birthCageID = null;
				// A birth visit needs the birth and weaning dates and a known mother; if the
				// mother has no cage, birthCageID stays null and no birth visit is written.
				if ((mouse.ivWeanDate != null) && (mouse.ivBirthDate != null) && (mouse.ivMotherID != null))
				{
					GAMouse mother = (GAMouse)getObject(m_objectsByGroup, group, TYP_MOUSE, mouse.ivMotherID);
					if (mother != null)
						birthCageID = mother.ivCageID;
				}
				if (birthCageID != null)
				{
					visitSB.append(birthCageID);
					visitSB.append(";");
					visitSB.append(mouse.ivBirthDate.ivTag).append(".");
					visitSB.append(mouse.ivBirthDate.ivMonat).append(".");
					visitSB.append(mouse.ivBirthDate.ivJahr);
					visitSB.append(";");
					visitSB.append(mouse.ivWeanDate.ivTag).append(".");
					visitSB.append(mouse.ivWeanDate.ivMonat).append(".");
					visitSB.append(mouse.ivWeanDate.ivJahr);
					visitSB.append("|");
					// After a birth visit, the mouse's own cage is entered from weaning onward
					// instead of from birth.
					finalVisitStartDate = mouse.ivWeanDate;
				}

				visitSB.append(mouse.ivCageID);
				visitSB.append(";");
				visitSB.append(finalVisitStartDate.ivTag).append(".");
				visitSB.append(finalVisitStartDate.ivMonat).append(".");
				visitSB.append(finalVisitStartDate.ivJahr);
				visitSB.append(";");
				// A dead mouse closes its last visit at the death date; a living one leaves the
				// end empty and marks its cage as occupied.
				if (mouse.ivDeathDate != null)
				{
					visitSB.append(mouse.ivDeathDate.ivTag).append(".");
					visitSB.append(mouse.ivDeathDate.ivMonat).append(".");
					visitSB.append(mouse.ivDeathDate.ivJahr);
				}
				else // Käfig ist noch belegt
				{
					cageIdsInUse.add(mouse.ivCageID);
				}
			}
			add(sheet, col++, row, visitSB.toString());
			
			add(sheet, col++, row, mouse.ivOwnerID);		// "OWNERS", "GENERATION", "COMMENT"
			add(sheet, col++, row, "");
			add(sheet, col++, row, "Generated from Maximuss data");
			++row;
		}
		if (!missingMice.isEmpty())
		{
			Log.error("Missing mice " + missingMice.toString(), null, GentAltdaten.class);
		}
	}
	/**
	 * Writes one row per user of the group with a fresh random password, the role, a row colour
	 * and the language "en".
	 */
	private static void writeUsers(WritableSheet sheet, HashMap m_objectsByGroup, String group) throws Exception
	{
		makeHeader(sheet, new String[]
		{
			"FOREIGN_ID", "NAME", "PASSWORD", "ROLE", "COLOR", "LANGUAGE"
		});

		int row = 1;

		HashMap ohm = getObjectsHashmap(m_objectsByGroup, group, TYP_USER);

		for (Iterator iter = ohm.values().iterator(); iter.hasNext();)
		{
			int col = 0;

			GAUser user = (GAUser) iter.next();

			add(sheet, col++, row, user.ivID);	// "FOREIGN_ID", "NAME", "PASSWORD", "ROLE", "COLOR", "LANGUAGE"
			// NAME is the cleaned surname from GAUser, not the first name.
			add(sheet, col++, row, user.ivNachname);
			// Each user gets a random password of up to 13 letters and digits, which the
			// administrator hands out from this sheet.
			add(sheet, col++, row, Long.toString(RANDOM.nextLong() >>> 1, 36));
			add(sheet, col++, row, user.ivRole);
			add(sheet, col++, row, COLORS[row % COLORS.length]);
			add(sheet, col++, row, "en");
			++row;
		}
	}
	/**
	 * Writes one row per cage; cages that no living mouse occupies get today as their end date.
	 */
	private static void writeCages(WritableSheet sheet, HashMap m_objectsByGroup, String group, HashSet cagesInUse) throws Exception
	{
		makeHeader(sheet, new String[]
		{
			"FOREIGN_ID", "START_DATE", "END_DATE", "CAGE_NUMBER"
		});

		int row = 1;

		HashMap ohm = getObjectsHashmap(m_objectsByGroup, group, TYP_CAGE);

		for (Iterator iter = ohm.values().iterator(); iter.hasNext();)
		{
			int col = 0;

			GACage cage = (GACage) iter.next();
			
			if (!cagesInUse.contains(cage.ivID))
			{
				// This changes the GACage object itself, so the map keeps the new end date after
				// writing.
				cage.ivEndTage = MyDate.HEUTE;		// Käfig ohne lebende Bewohner endet heute.
			}
			

			add(sheet, col++, row, cage.ivID);
			// ivStartTage is MyDate.HEUTE from the constructor, and nothing in this class changes
			// it, so the start cell shows today.
			if (cage.ivStartTage != Integer.MIN_VALUE)
				add(sheet, col++, row, new MyDate(cage.ivStartTage));
			else
				col++;
			// The end cell stays empty when ivEndTage equals either of the two compared values; an
			// occupied cage keeps Integer.MIN_VALUE from its constructor.
			if ((cage.ivEndTage == Integer.MIN_VALUE) || (cage.ivEndTage == -2147483584))
				col++;
			else					
				add(sheet, col++, row, new MyDate(cage.ivEndTage));
			// The cage number is just the row index, so cages are numbered 1, 2, 3 in map
			// iteration order.
			add(sheet, col++, row, Integer.toString(row)); 

			++row;
		}
	}
	
	/**
	 * Fills row 0 with the column names, which is why every data loop starts at row 1.
	 */
	private static void makeHeader(WritableSheet sheet, String arr[]) throws Exception
	{
		int row = 0;

		for (int i=0;i<arr.length;++i)
		{
			sheet.addCell(new Label(i, row, arr[i]));
		}
	}
	/**
	 * Never returns null: a missing group or type map is created and stored, so a plain read also
	 * adds empty entries.
	 */
	private static HashMap getObjectsHashmap(HashMap m_objectsByGroup, String group, Integer type)
	{
		HashMap ghm = (HashMap)m_objectsByGroup.get(group);
		if (ghm == null)
		{
			ghm = new HashMap();
			m_objectsByGroup.put(group, ghm);
		}
		HashMap ohm = (HashMap)ghm.get(type);
		if (ohm == null)
		{
			ohm = new HashMap();
			ghm.put(type, ohm);
		}
		return ohm;
	}
	private static Object getObject(HashMap m_objectsByGroup, String group, Integer type, String id)
	{
		HashMap ohm = getObjectsHashmap(m_objectsByGroup, group, type);
		return (ohm != null)? ohm.get(id) : null;
	}
	private static void putObject(HashMap m_objectsByGroup, String group, Integer type, String id, Object o)
	{
		HashMap ohm = getObjectsHashmap(m_objectsByGroup, group, type);
		if (ohm != null)
			ohm.put(id, o);
	}
	/**
	 * The three add overloads write nothing for null, so a null value leaves the cell empty while
	 * the caller still moves on one column.
	 */
	private static void add(WritableSheet sheet, int col, int row, String s) throws Exception
	{
		if (s != null)
			sheet.addCell(new Label(col, row, s));
	}
	private static void add(WritableSheet sheet, int col, int row, Color color) throws Exception
	{
		if (color != null)
			sheet.addCell(new Label(col, row,  new StringBuffer().append(color.getRed()).append("|").append(color.getGreen()).append("|").append(color.getBlue()).toString()));
	}
	private static void add(WritableSheet sheet, int col, int row, MyDate md) throws Exception
	{
		if (md != null)
			sheet.addCell(new Label(col, row,  new StringBuffer().append(md.ivTag).append(".").append(md.ivMonat).append(".").append(md.ivJahr).toString()));
	}
	
	/**
	 * Parses each line into a mouse and registers its cage on first sight; a line that throws is
	 * printed and skipped, and reading continues.
	 */
	private static void inspectGroupFile(File f, HashMap m_objectsByGroup, String group)
	{
		try
		{
			LineNumberReader lnr = new LineNumberReader(new FileReader(f));
			for (String line = lnr.readLine(); line != null; line = lnr.readLine())
			{
				try
				{
					GAMouse mouse = new GAMouse(new Zeile(line, '\t', '"'), m_objectsByGroup, group);
					// A later line with the same mouse id replaces the earlier mouse, but lines
					// and loci it registered remain.
					putObject(m_objectsByGroup, group, TYP_MOUSE, mouse.ivID, mouse);
					
					if ((mouse.ivCageID != null) && (getObject(m_objectsByGroup, group, TYP_CAGE, mouse.ivCageID) == null))
					{
						putObject(m_objectsByGroup, group, TYP_CAGE, mouse.ivCageID, new GACage(mouse.ivCageID));
					}
				}
				catch (Exception e)
				{
					System.out.println(Log.formatString("Problem while inspecting line >" + line + "< -> " + e, 5));
				}
			}
			lnr.close();
		}
		catch (Exception e)
		{
			Log.error("Problem while inspecting file " + f.getName(), e, GentAltdaten.class);
		}
	}
	

	////////////////////////////////////////////////////////////////////////

	public static class GALine
	{
		public final String ivID;
		public final String ivLoci[];

		/**
		 * Returns the loci of the line with this id, creating and registering the line the first
		 * time the id is seen in the group.
		 */
		public static String[] getLineLoci(String locnameStr, HashMap m_objectsByGroup, String group)
		{
			HashMap linehm = getObjectsHashmap(m_objectsByGroup, group, TYP_LINE);
			
			GALine line = (GALine)linehm.get(locnameStr);
			if (line == null)
			{
				line = new GALine(locnameStr);
				linehm.put(line.ivID, line);
			}
			return line.ivLoci;
		}
		
		public GALine(String locnameStr)
		{
			ivID = locnameStr;
			// The loci are split with StringHelper.splitStringByAny on "//" and trimmed, and keep
			// their textual order.
			Vector v = StringHelper.splitStringByAny(locnameStr, "//");
			ivLoci = new String[v.size()];
			for (int i=0;i<v.size();++i)
				ivLoci[i] = ((String)v.elementAt(i)).trim();
		}
	}
	/**
	 * A locus and the sorted set of every allele seen for it in the group's genotypes.
	 */
	public static class GALocus
	{
		public final String ivID;
		public final TreeSet ivAlleles = new TreeSet();
		
		/**
		 * Sorgt dafuer, dass es den Locus gibt und dass jedes GALocus-Objekt die in allen Maeusen verwendeten Allele enthaelt.
		 */
		public static String[] getGTAlleles(String locusID, String allelesStr, HashMap m_objectsByGroup, String group)
		{
			HashMap locushm = getObjectsHashmap(m_objectsByGroup, group, TYP_LOCUS);
			
			GALocus locus = (GALocus)locushm.get(locusID);
			if (locus == null)
			{
				locus = new GALocus(locusID);
				locushm.put(locus.ivID, locus);
			}
			return locus.addAlleles(allelesStr);
		}

		public GALocus(String name)
		{
			ivID = name;
		}
		
		// z.B. +/-
		public String[] addAlleles(String alleles)
		{
			Zeile z = new Zeile(alleles, '/');
			String all1 = z.getStringNONEmpty(0, "?");
			String all2 = z.getStringNONEmpty(1, "?");
			if (all1.equals("?") || all2.equals("?"))
				return null;
			ivAlleles.add(all1);
			ivAlleles.add(all2);
			return new String[] { all1, all2 };
		}
	}
	/**
	 * One mouse parsed from a tab-separated line; parsing the genotype also registers the mouse's
	 * line and loci in the shared map.
	 */
	public static class GAMouse
	{
		public final String ivID;
		public final String ivOwnerID;
		public final String ivFatherID;
		public final String ivMotherID;
		public final String ivCageID;
		
		public final int ivEarTag;
		public final String ivSex;
		public final MyDate ivBirthDate;
		public final MyDate ivWeanDate;
		public final MyDate ivDeathDate;

		public String ivLineID = null;
		public String ivGenotypeString = null;
		
		public GAMouse(Zeile z, HashMap m_objectsByGroup, String group)
		{
			ivID = z.getStringNONEmpty(COL_MOUSEID, "?");
			// noNAString turns the text "NA" in any case into null, so such ids count as missing.
			ivOwnerID = noNAString(z.getStringNONEmpty(COL_OWNERID, null));
			ivFatherID = noNAString(z.getStringNONEmpty(COL_FAHTERID, null));
			ivMotherID = noNAString(z.getStringNONEmpty(COL_MOTHERSID, null));
			ivCageID = noNAString(z.getStringNONEmpty(COL_CAGEOFMOUSE, null));
			ivEarTag = z.getInt(COL_EARTAGNUMBER, -1);
			ivSex = z.getStringNONEmpty(COL_GENDER, "").toLowerCase();
			ivBirthDate = getDate(z.getStringNONEmpty(COL_BIRTHDATE, null));
			ivWeanDate = getDate(z.getStringNONEmpty(COL_WEANINGDATE, null));
			ivDeathDate = getDate(z.getStringNONEmpty(COL_DAYOFDEATH, null));
			
			String genotype = z.getStringNONEmpty(COL_GENOTYPE, null);
			// A genotype of "breeder", in any case, is ignored, and so is a missing one; both
			// leave line and genotype null.
			if ((genotype != null) && (!genotype.equalsIgnoreCase("breeder")))
			{
				Zeile gtz = new Zeile(genotype, ' ');
				// The genotype must be exactly two space-separated tokens, the loci and then the
				// alleles; otherwise it is logged and the mouse keeps no line or genotype.
				if (gtz.size() != 2)
				{
					Log.error("Malformed genotype: " + genotype, null, GentAltdaten.class);
					return;
				}
				String loci = gtz.getString(0);
				String alleles = gtz.getString(1);
				
				String lineloci[] = GALine.getLineLoci(loci, m_objectsByGroup, group);	// Sorgt dafuer, dass es die Linie gibt.
				if (lineloci == null)
				{
					return;
				}
				ivLineID = loci;
				
				Vector v = StringHelper.splitStringByAny(alleles, "//");
				StringBuffer msb = new StringBuffer();
				// Walks the line's loci, not the allele tokens; a locus without a matching token
				// gets "?" and, like any unreadable allele pair, is skipped.
				for (int i=0;i<lineloci.length;++i)
				{
					String locus = lineloci[i];		// Es wird die Loci-Reihenfolge der Linie verwendet.
					
					String[] ral = GALocus.getGTAlleles(locus, (i < v.size())? (String)v.elementAt(i) : "?", m_objectsByGroup, group);	// Sorgt dafuer, dass es den Locus gibt.
					
					if (ral == null)
					{
						// ignorieren
						continue;
					}
					
					if (msb.length() != 0)
						msb.append("|");
					msb.append(locus).append(";").append(ral[0]).append(";").append(ral[1]);										
				}
				// If every locus was skipped, ivGenotypeString stays null and the mice sheet shows
				// an empty cell.
				if (msb.length() != 0)
					ivGenotypeString = msb.toString();
			}
		}
		
		private static String noNAString(String s)
		{
			if (s != null)
			{
				if (s.equalsIgnoreCase("NA"))
					return null;
				return s;
			}
			return null;
		}
		/**
		 * Accepts year-month-day and cuts longer values to their first 10 characters to drop a
		 * time part; returns null for a missing value, "NA", or a part that cannot be read.
		 */
		private static MyDate getDate(String s)
		{
			if ((s != null) && (!s.equalsIgnoreCase("NA")))
			{
				if (s.length() > 10)		// 2013-06-11 05:00:00.0
				{
					s = s.substring(0, 10).trim();
				}
				Zeile z = new Zeile(s, '-');
				int tag = z.getIntWithPossLeading0(2, -1);
				int monat = z.getIntWithPossLeading0(1, -1);
				int jahr = z.getIntWithPossLeading0(0, -1);
				if ((tag != -1) && (monat != -1) && (jahr != -1))
				{
					return new MyDate(MyDate.getTage(tag, monat, jahr));
				}
			}
			return null;
		}
	}
	/**
	 * A cage seen in the mouse file; the end stays Integer.MIN_VALUE until writeCages sets it for
	 * unoccupied cages.
	 */
	public static class GACage
	{
		public String ivID;
		public int ivStartTage = MyDate.HEUTE;
		public int ivEndTage = Integer.MIN_VALUE;
		
		public GACage(String id)
		{
			ivID = id;
		}
	}
	/**
	 * One user line of users.txt; every user gets the role MASTER.
	 */
	public static class GAUser
	{
		public final String ivID;
		public final String ivVorname;
		public final String ivNachname;
		public final String ivGruppe;
		public final String ivRole;
		
		public GAUser(String line)
		{
			Zeile z = new Zeile(line, '\t');
			ivID = z.getStringNONEmpty(COL_U_ID, "?");
			ivVorname = z.getStringNONEmpty(COL_U_VORNAME, "?");
			ivNachname = cleanNameString(z.getStringNONEmpty(COL_U_NACHNAME, "?"));
			String s = z.getStringNONEmpty(COL_U_GRUPPE, "?");
			// Slashes in the group become underscores because the group name is used in the file
			// names group.txt and group.xls.
			ivGruppe = s.replace("/", "_");
			ivRole = "MASTER";
		}
		/**
		 * Removes apostrophes and spaces and lowercases the result, so "Ab C'd" becomes "abcd".
		 */
		private static String cleanNameString(String s)
		{
			// The cleaned surname is used as NAME.
			s = s.replaceAll("'", "");
			s = s.replaceAll(" ", "");
			return s.toLowerCase().trim();
		}
	}
}
