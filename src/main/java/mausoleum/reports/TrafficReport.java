/*
 * Records when mice move between rooms and racks, and builds a traffic report from those records.
 * On the server, checkTraffic compares each mouse's current room and rack with its earlier
 * position and appends one pipe-separated line per change to the group's traffic protocol for the
 * current month. For a report, the client picks a room or rack, a day range and a display mode,
 * then sends a TrafficReportRequest. getMouseTrafficReport reads the monthly protocols, taking
 * months that have no plain file from yearly zip archives, and sorts matching lines by day, group
 * and mouse. unifyStrings merges a line that ends outside any rack with a following line that
 * starts outside one, drops lines that do not touch the target, and encodes each day's group data
 * as one string whose names are indexes into a shared dictionary vector, which the client wraps in
 * a TrafficReport.
 */
package mausoleum.reports;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.ObjectStoreServer;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Component;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import mausoleum.cage.Cage;
import mausoleum.factsheets.FactSheetFrame;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.LongPunkt;
import mausoleum.helper.WindowUtils;
import mausoleum.helper.Zeile;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.rack.Rack;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.requester.calendar.CalendarRequester;
import mausoleum.room.Room;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.models.MTTrafficReport;

public class TrafficReport
{

	/**
	 * Description written by checkForOrcus for a merged pair of lines; it is not in NON_EXTENDS,
	 * so merged lines survive the non-extended filter in checkForRelevance2.
	 */
	public static final String TRD_TRANSFER_VIA_ORCUS     = "TRD_TRANSFER_VIA_ORCUS"; 
	
	public static final String TRD_REMOVE                 = "TRD_REMOVE";
	
	public static final String TRD_CAGE_GROUP_TRANSFER   = "TRD_CAGE_GROUP_TRANSFER";
	
	public static final String TRD_CAGE_ROOM_TRANSFER     = "TRD_CAGE_ROOM_TRANSFER";
	
	public static final String TRD_EXPORT                 = "TRD_EXPORT";
	
	public static final String TRD_MOUSE_GROUP_TRANSFER   = "TRD_MOUSE_GROUP_TRANSFER";
	
	public static final String TRD_IMPORT                 = "TRD_IMPORT";
	
	public static final String TRD_LITTER                 = "TRD_LITTER";
	
	public static final String TRD_TRANSFER               = "TRD_TRANSFER";
	
	public static final String TRD_BYDEATH                = "TRD_BYDEATH";
	
	public static final String TRD_BYSACRIFICE            = "TRD_BYSACRIFICE";
	
	public static final String TRD_BYEXPORT               = "TRD_BYEXPORT";
	
	public static final String TRD_BYREMOVAL              = "TRD_BYREMOVAL";
	
	public static final String TRD_DIGITAL_NIRVANA        = "TRD_DIGITAL_NIRVANA";
	
	public static final String TRD_CAGE_DROPPED_IN_RACK   = "TRD_CAGE_DROPPED_IN_RACK";
	
	public static final String TRD_MICE_DROPPED_IN_RACK   = "TRD_MICE_DROPPED_IN_RACK";
	
	public static final String TRD_MICE_DROPPED_IN_ORCUS  = "TRD_MICE_DROPPED_IN_ORCUS";
	
	public static final String TRD_CAGE_DROPPED_IN_ORCUS  = "TRD_CAGE_DROPPED_IN_ORCUS";
	
	
	

	/**
	 * Descriptions whose lines are dropped unless the request asked for an extended report, both
	 * when lines are collected (addLineFromProtocol) and again after merging (checkForRelevance2).
	 */
	private static String[] NON_EXTENDS = {TRD_REMOVE, TRD_CAGE_GROUP_TRANSFER, TRD_EXPORT,
		TRD_MOUSE_GROUP_TRANSFER, TRD_LITTER, TRD_BYDEATH, TRD_BYSACRIFICE, TRD_BYEXPORT,
		 TRD_BYREMOVAL, TRD_DIGITAL_NIRVANA};
	
	

	/**
	 * Field positions in a protocol line as written by append:
	 * millis|mouseID|dateMillis|roomBefore|rackBefore|roomAfter|rackAfter|description, separated
	 * by '|'.
	 */
	private static final int POS_MILLIS      = 0;

	private static final int POS_MOUSE_ID    = 1;

	private static final int POS_DATE_MILLIS = 2;

	private static final int POS_ROOM_ID_V   = 3;

	private static final int POS_RACK_ID_V   = 4;

	private static final int POS_ROOM_ID_N   = 5;

	private static final int POS_RACK_ID_N   = 6;

	private static final int POS_DESCR       = 7;

	/**
	 * Display modes offered to the user; index 0 opens the report tab and index 1 the table, as
	 * chosen in getTrafficReportClientSide.
	 */
	private static String[] REP_CHOICES =
	{Babel.get("TRD_AS_REPORT"),
	Babel.get("TRD_AS_TABLE")};
	
	
	
	
	
	/**
	 * The room or rack the report was requested for; only its type and browse name are used, for
	 * the title.
	 */
	public final IDObject ivServiceObject;
	
	/**
	 * Day number (Integer) mapped to a TreeMap from group name to that group's encoded day string,
	 * as built by unifyStrings.
	 */
	public final TreeMap ivLinesCollector;
	
	/**
	 * Strings that the encoded day strings refer to by index: room and rack names, descriptions,
	 * and origin and target texts.
	 */
	public final Vector ivDictSammler;
	
	/**
	 * Two day numbers: the first chosen day and the day after the last chosen day.
	 */
	public final int[] ivDates;
	
	
	
	
	/**
	 * Request sent to the server; a room ID or rack ID of -1 marks the unused one, and the group
	 * "service" makes the server use every group listed on the room or rack.
	 */
	public static class TrafficReportRequest implements Serializable
	{
		private static final long serialVersionUID = 12342134L;
		
		public String ivGroup;
		
		public long ivRoomID;
		
		public long ivRackID;
		
		public int ivStartDate;
		
		public int ivEndDate;
		
		public boolean ivExtended;
	}
	
	


	/**
	 * Runs only when v holds exactly one Rack or Room. It asks for a start day, an end day and a
	 * display mode, and returns silently if any dialog is cancelled; otherwise it requests the
	 * report from the server and opens it in a fact-sheet tab.
	 */
	public static void getTrafficReportClientSide(Vector v, Component senderComp, boolean extended)
	{
		if ((v == null) || (v.size() != 1))
		{
			return;
		}

		IDObject serviceRoom = null;

		IDObject serviceRack = null;

		// Only the first element is inspected, and a Rack is tested before a Room.
		IDObject ido = (IDObject) v.firstElement();

		if (ido instanceof Rack)
		{
			serviceRack = ido;
		}
		else if (ido instanceof Room)
		{
			serviceRoom = ido;
		}

		if ((serviceRack == null) && (serviceRoom == null))
		{
			return;
		}

		//Zeitraum abfragen
		MyDate jetzt = MyDate.getMyDate(System.currentTimeMillis());
		
		Frame sender = WindowUtils.getJFrame(senderComp);

		// The start picker is bounded below by a fixed day and above by today; the end picker
		// starts at the chosen start day.
		Date start = CalendarRequester.getDate(sender, new MyDate(
				MyDate.getTage(1, 6, 2012)), jetzt, Babel.get("SELECT_START_DATE"));

		if (start == null)
		{
			return;
		}
		
		Date end = CalendarRequester.getDate(sender, new MyDate((int)(start.getTime() / (24 * 3600000L))),
				jetzt, Babel.get("SELECT_END_DATE"));

		if (end == null)
		{
			return;
		}
		
		// Days since the epoch (millis / 86,400,000). The end is stored one day later so it marks
		// the start of the day after the last chosen one; e.g. start 0 ms and end 864,000,000 ms
		// give {0, 11}.
		int[] dates =
			{(int) (start.getTime() / (24 * 3600000L)), (int) ((end.getTime() / (24 * 3600000L)) + 1)};

		int ind = AllgChoiceRequester.getIndexAnswer(sender, Babel
				.get("TRD_SELECT_MODE"), REP_CHOICES);

		if (ind == -1)
		{
			return;
		}

		TrafficReportRequest trr = new TrafficReportRequest();
		
		// A head of service asks as group "service", which the server expands to all groups of the
		// room or rack; anyone else asks only for their first group.
		if (MausoleumClient.isHeadOfService())
		{
			trr.ivGroup = "service";
		}
		else
		{
			trr.ivGroup = UserManager.getFirstGroup();
		}
		
		// -1 marks whichever of room and rack was not selected; the server tests ivRoomID against
		// -1 to decide which one to match.
		trr.ivRoomID = serviceRoom != null ? serviceRoom.getID() : -1L;
		
		trr.ivRackID = serviceRack != null ? serviceRack.getID() : -1L;
		
		trr.ivStartDate = dates[0];
		
		trr.ivEndDate = dates[1];
		
		trr.ivExtended = extended;
		
		
		ObjectRequest or = RequestManager.createSendAndGetAnswer(
				ObjectRequest.ACTION_MOUSE_TRAFFIC_REPORT, trr, "service", null);

		// A missing or unfinished answer ends silently; the constructor below casts the answer's
		// ivObject and ivExtraObject.
		if ((or == null) || !or.isFinished())
		{
			return;
		}
		

		TrafficReport tr = new TrafficReport(or, (serviceRack != null ? serviceRack
				: serviceRoom), dates);

		// Index 1 is the table mode of REP_CHOICES; index 0 falls to the report tab below.
		if (ind == 1)
		{
			MausoleumTableModel mtm = MTTrafficReport.getModel(tr);

			MausoleumTable mt = new MausoleumTable(mtm, false);

			mt.setHeader(tr.getMainTitle());

			FactSheetFrame.showTableTab(mt, Babel.get("MOUSE_TRAFFIC_REPORT"));
		}
		else
		{
			Vector vv = new Vector();

			vv.add(tr);

			FactSheetFrame.showTab(vv, Babel.get("MOUSE_TRAFFIC_REPORT"));
		}

	}

	
	
	//Haengt die Traffic-Informationen zu Maus, Kaefig oder Vektor an den Puffer an
	public static void appendTrafficInfoClientSide(Object trafficObject, long dateMillis, String descBabel,
			StringBuffer msb)
	{
		// Appends nothing outside a client process. The output is a series of newline-terminated
		// marker lines: ##TDESC|desc, ##TD|dateMillis, then one ##TC line per mouse, or a bare
		// ##TC| when trafficObject is null.
		if (ProcessDefinition.isClient())
		{
			// Starts a new line if the buffer already holds text that does not end in a newline,
			// so every marker begins at the start of a line.
			if ((msb.length() != 0) && (msb.charAt(msb.length() - 1) != '\n'))
			{
				msb.append("\n");
			}

			if (descBabel != null)
			{
				msb.append("##TDESC|").append(descBabel).append("\n");
			}

			// -1 means no date and writes no ##TD line.
			if (dateMillis != -1L)
			{
				msb.append("##TD|").append(dateMillis).append("\n");
			}

			if (trafficObject == null)
			{
				msb.append("##TC|").append("\n");
				
				return;
			}
			
			if (trafficObject instanceof Mouse)
			{
				appendMouse((Mouse) trafficObject, msb);
			}
			else if (trafficObject instanceof Cage)
			{
				appendCage((Cage) trafficObject, msb);
			}
			else if (trafficObject instanceof Vector)
			{
				// Elements are handled recursively with no description and no date, so nested
				// mice, cages and vectors all expand to ##TC lines; a null element gives a bare
				// ##TC| line.
				Vector v = (Vector) trafficObject;

				if (v.isEmpty())
				{
					return;
				}

				Iterator iterator = v.iterator();

				while (iterator.hasNext())
				{
					appendTrafficInfoClientSide(iterator.next(), -1L, null, msb);
				}

				return;
			}
			
			// Objects of any other type add nothing beyond the description and date lines.
			return;
		}
	}


	/**
	 * Server handler. It puts the day map into ivRequest.ivObject and the dictionary into
	 * ivExtraObject and returns true; it returns false, leaving the request untouched, when the
	 * group and ID lists cannot be built.
	 */
	public static boolean getMouseTrafficReport(ObjectRequest ivRequest)
	{
		TrafficReportRequest trr = (TrafficReportRequest) ivRequest.ivObject;

		// A room ID other than -1 selects room matching; otherwise the rack ID is matched.
		boolean isRoom = (trr.ivRoomID != -1);

		String[] groups = null;

		long[] ids = null;

		// For "service" the room or rack is loaded dead or alive, and its parallel arrays
		// IDO_UGROUPS and IDO_UGROUPIDS give each group and the ID matched in that group's
		// protocol. For any other group, that one group and the requested ID are used.
		if (trr.ivGroup.equals("service"))
		{
			IDObject serviceObject = isRoom ? ObjectStore.getObjectDeadOrAlive(
					10, trr.ivRoomID, "service", null, false)
					: ObjectStore.getObjectDeadOrAlive(3,
							trr.ivRackID, "service", null, false);

			if (serviceObject != null)
			{
				groups = (String[]) serviceObject.get("IDO_UGROUPS");
				ids = (long[]) serviceObject.get("IDO_UGROUPIDS");
			}
		}
		else
		{
			groups = new String[]
			{trr.ivGroup};
			ids = new long[]
			{isRoom ? trr.ivRoomID : trr.ivRackID};
		}

		// The two arrays must pair up index by index.
		if ((groups == null) || (ids == null) || (groups.length != ids.length))
		{
			return false;
		}

		// Scratch collections reused for every group; determineFiles clears the file lists and
		// unifyStrings clears the rest on entry.
		Vector presentFiles = new Vector(); 
		
		HashMap protFilenamesByYear = new HashMap();
		
		HashSet toDeleteKeySammler = new HashSet();
		
		Hashtable objectBag = new Hashtable();
		
		Vector tmpTarget = new Vector();
		
		// Months of files are chosen from 30 days before the start day, while lines are still
		// filtered with the real start millis below; e.g. a start on the 15th of a month begins
		// the file scan in the previous month.
		int extStartDate = trr.ivStartDate - 30;

		MyDate origDate = new MyDate(extStartDate);
		
		// determineFiles also uses md as its month cursor, so endMonth and endYear are read from
		// it first.
		MyDate md = new MyDate(trr.ivEndDate);
		
		int startMonth = origDate.ivMonat;
		
		int startYear = origDate.ivJahr;
		
		int endMonth = md.ivMonat;
		
		int endYear = md.ivJahr;
		
		// Day numbers back to millis; end is the start of the day after the last chosen day,
		// because ivEndDate is already one day past it.
		long start = trr.ivStartDate * (24L * 3600000L);
		
		long end = trr.ivEndDate * (24L * 3600000L);

		// Day number -> (group -> (mouse ID -> lines)) until unifyStrings replaces each group
		// entry with an encoded string.
		TreeMap linesCollector = new TreeMap();
		
		Vector dictSammler = new Vector();

		for (int i = 0; i < groups.length; i++)
		{

			long roomID = isRoom ? ids[i] : -1L;

			long rackID = isRoom ? -1L : ids[i];
			
			// Order matters: determineFiles lists this group's files, readFiles adds its lines,
			// and unifyStrings encodes only this group's entries before the next group is read.
			determineFiles(groups[i], startMonth, startYear, endMonth, endYear,
					protFilenamesByYear, presentFiles, md);

			readFiles(groups[i], presentFiles, protFilenamesByYear, start, end,
					linesCollector, roomID, rackID, trr.ivExtended);
			
			
			unifyStrings(linesCollector, groups[i], roomID, rackID, toDeleteKeySammler,
					objectBag, dictSammler, tmpTarget, trr.ivExtended);

		}

		//Falls es welche mit leeren submaps gibt, diese loeschen!
		tmpTarget.clear();

		// Empty day maps are gathered first and removed after the iteration, since removing them
		// inside the key-set iteration would throw ConcurrentModificationException.
		Iterator iterator = linesCollector.keySet().iterator();
		
		while (iterator.hasNext())
		{
			Object key = iterator.next();
			
			TreeMap tagesMap = (TreeMap) linesCollector.get(key);

			if (tagesMap.isEmpty())
			{
				tmpTarget.add(key);
			}
		}

		Iterator iterator1 = tmpTarget.iterator();
		
		while (iterator1.hasNext())
		{
			linesCollector.remove(iterator1.next());
		}


		ivRequest.ivObject = linesCollector;

		ivRequest.ivExtraObject = dictSammler;

		return true;

	}

	
	


	private static void readFiles(String group, Vector presentFiles,
			HashMap protFilenamesByYear, long startMillis, long endMillis, TreeMap linesCollector,
			long roomID, long rackID, boolean extended)
	{
		// Reads the plain monthly files first, then scans the group's protocol directory for
		// yearly zip archives holding the missing months. wiederverwert is the separator-position
		// array that collectLines may reuse from line to line.
		String path;

		int[] wiederverwert = null;

		if (!presentFiles.isEmpty())
		{

			Iterator iterator = presentFiles.iterator();

			while (iterator.hasNext())
			{
				path = (String) iterator.next();

				try
				{
					LineNumberReader lnr = new LineNumberReader(new FileReader(path));

					boolean cont = true;
					
					String line = lnr.readLine();

					// collectLines returns null once a line lies after endMillis, and the
					// remaining lines of that file are then not read.
					while ((line != null) && cont)
					{
						int[] arr = collectLines(group, line, startMillis, endMillis,
								linesCollector, wiederverwert, roomID, rackID, extended);

						if (arr == null)
						{
							cont = false;
						}
						else
						{
							wiederverwert = arr;

							line = lnr.readLine();
						}

					}

					lnr.close();

				}
				catch (Exception e)
				{
					// A file that fails to open or parse is logged and the next file is tried.
					Log.error("Problem parsing file", e,
							de.mellerel.netobjects.objectstore.requesthandler.OBRHS_WorkerThread.class);

				}

			}

		}

		if (!protFilenamesByYear.isEmpty())
		{
			String protDir = GroupFileManager.getProtocolsPath(group);

			File f = new File(protDir);

			// Without a protocol directory the archived months are skipped.
			if (!f.exists() || !f.isDirectory())
			{
				return;
			}

			String[] files = f.list();

			for (int i = 0; i < files.length; i++)
			{
				// Archive names must start with a year followed by '_'; the text before the first
				// '_' must equal one of the year keys that determineFiles recorded.
				if (files[i].endsWith(".zip"))
				{
					int ind = files[i].indexOf("_");

					if (ind == -1)
					{
						continue;
					}
					
					String year = files[i].substring(0, ind);

					Vector prots = (Vector) protFilenamesByYear.get(year);
					
					if (prots != null)
					{
						checkZip(group, protDir + "/" + files[i], prots,
								startMillis, endMillis, linesCollector,
								roomID, rackID, wiederverwert, extended);

					}
				}
			}
		}
	}

	private static void checkZip(String group,
			String zipPath, Vector prots, long startMillis, long endMillis, TreeMap linesCollector,
			long roomID, long rackID, int[] wiederverwert, boolean extended)
	{
		// Reads each entry whose name is a wanted monthly file fully into memory, decodes it with
		// the platform default charset, splits it at newlines and passes each line to collectLines
		// until one lies after endMillis.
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
		
							if (prots.contains(name))
							{
								System.out.println("Check : " + name);
								System.out.println("---------------------------------");
		
								ByteArrayOutputStream myOut = new ByteArrayOutputStream();
		
								byte[] mybuf = new byte[1024];
								
								int readbyte;
		
								// read returns -1 at the end of the current entry, so only this
								// entry's bytes are copied.
								while ((readbyte = zin.read(mybuf)) > 0)
								{
									myOut.write(mybuf, 0, readbyte);
								}
		
								String res = new String(myOut.toByteArray());
		
								myOut.close();
		
		
								boolean cont = true;
								
								Vector lines = StringHelper.splitStringByAny(res, "\n");
		
								Iterator iterator = lines.iterator();
		
								while (iterator.hasNext() && cont)
								{
									String line = (String) iterator.next();
		
									int[] arr = collectLines(group, line, startMillis, endMillis,
											linesCollector, wiederverwert, roomID, rackID, extended);
		
									if (arr == null)
									{
										cont = false;
									}
									else
									{
										wiederverwert = arr;
		
									}
		
								}
		
								lines.clear();
		
								lines = null;
		
							}
		
							entry = zin.getNextEntry();
		
						}
		
					}
					catch (Exception e)
					{
						// A failure while reading entries skips the rest of this archive; zin is
						// still closed below.
						System.out
						.println("Problem beim Ueberpruefen der Datei innen im Zip " + zipPath);
		
					}
		
					zin.close();
		
				}
		
			}

		}
		catch (Exception e)
		{
			// Covers failures in opening the archive; nothing from it is collected.
			System.out
				.println("Problem beim Ueberpruefen der Datei im Zip " + zipPath);

		}

	}

	
	

	private static void determineFiles(String group, int startMonth, int startYear,
			int endMonth, int endYear, HashMap protFilenamesByYear, Vector presentFiles, MyDate md)
	{
		// Walks month by month from the start month to the end month inclusive, using md as the
		// cursor with its day set to 1. A month whose traffic protocol file exists goes to
		// presentFiles; any other month is listed by file name under its year in
		// protFilenamesByYear. The start month is always visited.
		protFilenamesByYear.clear();
		
		presentFiles.clear();
		
		md.ivTag = 1;

		md.ivMonat = startMonth;
		
		md.ivJahr = startYear;

		String protocolPath;

		boolean cont = true;

		while (cont)
		{
			protocolPath = GroupFileManager.getTypeProtocolPath(group, "traffic", md);

			if (new File(protocolPath).exists())
			{
				presentFiles.add(protocolPath);

			}
			else
			{
				String yearKey = Integer.toString(md.ivJahr);
				
				Vector filenames = (Vector) protFilenamesByYear.get(yearKey);

				if (filenames == null)
				{
					filenames = new Vector();

					protFilenamesByYear.put(yearKey, filenames);
				}

				filenames.add(GroupFileManager.getTypeProtocolFilename("traffic", md));
			}

			md.nextMonth();

			// The test runs after advancing; e.g. November of one year through February of the
			// next visits four months and stops when the cursor reaches March.
			if (md.ivJahr > endYear)
			{
				cont = false;
			}
			else if (md.ivJahr == endYear)
			{
				cont = (md.ivMonat <= endMonth);
			}

		}

	}
	
	
	
	
	

	public static void checkTraffic(HashMap trafficProtsByGroup,
		HashMap trafficChecks, LongPunkt trafficTarget, long trafficDateMillis,
		String trafficDescrBabel, Vector newObjectsTarget, Hashtable objectBag)
	{
		// Server side. trafficChecks maps a '|'-separated key (group in field 0, mouse ID in field
		// 2) to the mouse's earlier position as a LongPunkt (X room, Y rack), and newObjectsTarget
		// holds objects with no earlier position. The one timestamp taken here is written on every
		// line of this call.
		long millis = System.currentTimeMillis();
				
		Iterator iterator;
		
		StringBuilder msb;


		// Builders are kept between calls and emptied first, so only this call's lines reach the
		// files.
		iterator = trafficProtsByGroup.values().iterator();
		
		while (iterator.hasNext())
		{
			msb = (StringBuilder) iterator.next();
		
			msb.setLength(0);
		}
		
		
												
		iterator = trafficChecks.keySet().iterator();

		while (iterator.hasNext())
		{
			String objIdent = (String) iterator.next();

			// Loads the mouse when it is not cached yet; the mouse processed below is read back
			// from objectBag under the same key, and manageMouseTraffic logs and skips a null.
			Mouse obj = (Mouse) objectBag.get(objIdent);
			
			if (obj == null)
			{
				Zeile z = new Zeile(objIdent, '|');
				
				String group = z.getString(0, "");
				
				long mouseID = z.getLong(2, 0L);
				
				obj = (Mouse) ObjectStoreServer.getObjectDeadOrAlive(1, mouseID, group,
						objectBag, false, false);
			}
			
			Mouse mouse = (Mouse) objectBag.get(objIdent);
	
			manageMouseTraffic(mouse, (LongPunkt) trafficChecks.get(objIdent), trafficTarget, millis, trafficDateMillis,
					trafficDescrBabel, trafficProtsByGroup, trafficChecks, objectBag);
		}

		//newObjectsTarget kann auch leer sein!
		iterator = newObjectsTarget.iterator();
		
		while (iterator.hasNext())
		{
			IDObject ido = (IDObject) iterator.next();
			
			// New mice have no earlier position, so each one always gets a line; other object
			// types are ignored.
			if (ido instanceof Mouse)
			{
				manageMouseTraffic((Mouse) ido, null, trafficTarget, millis, trafficDateMillis,
						trafficDescrBabel, trafficProtsByGroup, trafficChecks, objectBag);
			}
		
		
		}

		
		
		iterator = trafficProtsByGroup.keySet().iterator();

		while (iterator.hasNext())
		{ 
			// Each non-empty group buffer is appended to that group's traffic protocol for the
			// current month.
			MyDate md = new MyDate(new GregorianCalendar());
			
			String group = (String) iterator.next();

			msb = (StringBuilder) trafficProtsByGroup.get(group);

			if (msb.length() != 0)
			{
				String path;

				path = GroupFileManager.getTypeProtocolPath(group, "traffic", md);

				FileManager.pureAppend(path, msb.toString());
			}

		}

	}

	

	//Rueckgabewert null -> Zeitpunkt aktueller als gewuenschter Zeitraum
	public static int[] collectLines(String gruppe, String line, long startMillis, long endMillis,
			TreeMap collection, int[] wiederverwert, long roomID, long rackID, boolean extended)
	{
		// Returns the separator positions for reuse, or null when the line's time is after
		// endMillis so the caller stops reading that file. A line whose time is unreadable gets -1
		// and is skipped as lying before startMillis.
		int[] arr = Zeile.getTrenner(line, '|', '\0', wiederverwert);

		long millis = Zeile.getLong(line, arr, '\0', POS_MILLIS, -1L);
		
		if (millis > endMillis)
		{
			return null;
		}
		
		if (millis < startMillis)
		{
			return arr;
		}
		
		int vpos = (roomID != -1L ? POS_ROOM_ID_V : POS_RACK_ID_V);

		int npos = (roomID != -1L ? POS_ROOM_ID_N : POS_RACK_ID_N);

		long vgl = (roomID != -1L ? roomID : rackID);

		long vid = Zeile.getLong(line, arr, '\0', vpos, -1L);

		long nid = Zeile.getLong(line, arr, '\0', npos, -1L);

		// A side that is absent reads as -1 and keeps the line, so checkForOrcus can pair
		// one-sided lines; checkForRelevance2 later drops those that never match. E.g. with target
		// room 5: before 3 and after 5 is kept, 3 and 7 is dropped, empty and 7 is kept.
		if ((vid == -1) || (vid == vgl) || (nid == -1) || (nid == vgl))
		{
			addLineFromProtocol(gruppe, line, arr, millis, collection, extended);
		}

		return arr;

	} 

	

	private static void manageMouseTraffic(Mouse mouse,	LongPunkt posVorher, LongPunkt trafficTarget, long millis,
			long trafficDateMillis, String trafficDescrBabel, HashMap trafficProtsByGroup,
			HashMap trafficChecks, Hashtable objectBag)
	{
		// A line is written only when there is no earlier position or the room or rack differs
		// from the current one computed into the shared trafficTarget; an unchanged room and rack
		// write nothing.
		if (mouse == null)
		{
			Log.error("Problem checking mouse traffic " + trafficChecks, null, TrafficReport.class);

			return;
		}

		String group = mouse.getGroup();

		getTrafficdata(mouse, group, trafficTarget, objectBag);

		if (posVorher == null || ((posVorher.ivX != trafficTarget.ivX) || (posVorher.ivY != trafficTarget.ivY)))
		{
			// One builder per group, created on first use.
			StringBuilder msb = (StringBuilder) trafficProtsByGroup.get(group);

			if (msb == null)
			{
				msb = new StringBuilder();

				trafficProtsByGroup.put(group, msb);
			}

			// The earlier room and rack become the "before" fields and the current ones the
			// "after" fields; for new mice -1 is passed, which append writes as empty fields.
			append(millis, trafficDateMillis, mouse.getID(),
					(posVorher == null) ? -1 : posVorher.ivX,
					(posVorher == null) ? -1 : posVorher.ivY, trafficTarget.ivX,
					trafficTarget.ivY, trafficDescrBabel, msb);
		}
		
	}
	
	
	private static void getTrafficdata(Mouse mouse, String group, LongPunkt trafficTarget, Hashtable objectBag)
	{
		// Overwrites trafficTarget with the mouse's current position: X is the room, Y the rack,
		// -1 when unknown. In a cage, the rack is the cage's and the room is the rack's room,
		// falling back to the cage's CAG_ROOM; outside a cage only MOS_ROOM is used and the rack
		// stays -1.
		trafficTarget.ivX  = -1;
		
		trafficTarget.ivY  = -1;
		
		long actCageID = mouse.getActCageID(-1);

		Rack rack;

		//Maus steckt im Kaefig
		if (actCageID != -1)
		{
			Cage cage = (Cage) ObjectStoreServer.getObjectDeadOrAlive(2,
					actCageID, group, objectBag, false, false);

			if (cage != null)
			{
				trafficTarget.ivY = cage.getRackID(-1);

				if (trafficTarget.ivY != -1)
				{
					rack = (Rack) ObjectStoreServer.getObjectDeadOrAlive(3,
							trafficTarget.ivY, group, objectBag, false, false);

					if (rack != null)
					{
						trafficTarget.ivX = rack.getRoomID(-1);
					}
				}

				if (trafficTarget.ivX == -1)
				{
					trafficTarget.ivX = cage.getLong("CAG_ROOM", -1);
				}

			}

		}
		else
		{
			//Maus steckt nicht in einem Kaefig, ggfls. im Raum

			trafficTarget.ivX = mouse.getLong("MOS_ROOM", -1);
		}

	}

	
	private static void appendMouse(Mouse mouse, StringBuffer msb)
	{
		// One ##TC line: the Base64 of the mouse identifier, then room ID and rack ID, each -1
		// when the mouse has none.
		long rackID;

		long roomID;

		Rack rack = mouse.getRack();

		Room room = mouse.getRoom();

		rackID = (rack != null) ? rack.getID() : -1;

		roomID = (room != null) ? room.getID() : -1;

		msb.append("##TC|").append(Base64Manager.encodeBase64(mouse.getIdentifierString()))
				.append("|").append(roomID).append("|").append(rackID).append("\n");

	}

	private static void appendCage(Cage cage, StringBuffer msb)
	{
		// Writes one ##TC line per current mouse, all carrying the cage's room and rack; a cage
		// without mice writes nothing.
		long rackID;

		long roomID;

		Vector v = cage.getActualMice();

		if ((v == null) || v.isEmpty())
		{
			return;
		}

		Rack rack = cage.getRack();

		Room room = cage.getRoom();

		rackID = (rack != null) ? rack.getID() : -1;

		roomID = (room != null) ? room.getID() : -1;

		Iterator iterator = v.iterator();

		while (iterator.hasNext())
		{
			Mouse mouse = (Mouse) iterator.next();

			msb.append("##TC|").append(
					Base64Manager.encodeBase64(mouse.getIdentifierString())).append("|")
					.append(roomID).append("|").append(rackID).append("\n");

		}

	}

	

	private static void append(long millis, long dateMillis, long mouseID, long roomIDV,
			long rackIDV, long roomIDN, long rackIDN, String desc, StringBuilder msb)
	{
		// Only a server process writes; elsewhere the builder is left unchanged. -1 values become
		// empty fields, e.g. millis 1000, mouse 42, no date, room 3 before, no rack before, room 5
		// and rack 8 after, description TRD_TRANSFER give "1000|42||3||5|8|TRD_TRANSFER".
		if (!ProcessDefinition.isServer())
		{
			return;
		}
		
		msb.append(millis).append("|");

		msb.append(mouseID).append("|");

		msb.append((dateMillis != -1) ? Long.toString(dateMillis) : "").append("|");

		msb.append((roomIDV != -1) ? Long.toString(roomIDV) : "").append("|");

		msb.append((rackIDV != -1) ? Long.toString(rackIDV) : "").append("|");

		msb.append((roomIDN != -1) ? Long.toString(roomIDN) : "").append("|");

		msb.append((rackIDN != -1) ? Long.toString(rackIDN) : "").append("|");

		msb.append(((desc != null) ? desc : ""));

		msb.append("\n");

	}
	
	

	//Bildet aus den Vektoren Strings
	//Es werden hier Events eliminiert, die gegeneinander aufgehoben werden
	public static void unifyStrings(TreeMap linesCollector, String group, long roomID,
			long rackID, HashSet toDeleteKeySammler, Hashtable objectBag, Vector dictSammler,
			Vector tmpTarget, boolean extended)
	{
		// objectBag caches objects loaded for one group, so it is cleared first. For each day
		// holding this group's data, the per-mouse line arrays are merged and filtered, then
		// replaced by one string: mice separated by '#', each as its report ID followed by
		// '@'-prefixed entries
		// "h:m:s|d:m:y|roomBefore|rackBefore|roomAfter|rackAfter|description|millis", where names
		// and description are dictSammler indexes.
		objectBag.clear();
		
		Iterator iterator;

		HashMap gruppenMap;

		GregorianCalendar greg = new GregorianCalendar();
		
		int[] wiederverwert = null;
		
		StringBuilder msb = new StringBuilder();
		
		iterator = linesCollector.values().iterator();

		//tageMap
		while (iterator.hasNext())
		{
			TreeMap tagesMap = (TreeMap) iterator.next();

			gruppenMap = (HashMap) tagesMap.get(group);

			// Days without this group's map are left as they are, including entries already
			// encoded for earlier groups.
			if (gruppenMap == null)
			{
				continue;
			}
			
			
			
			
			//nun alle Mauseintraege auf Sinnhaftigkeit pruefen
			//damit das Objekt bei Uebergang Kaefig zu Kaefig oder Raum zu
			//Raum nur 1 Mal angezeigt wird	
			Iterator iterator3 = gruppenMap.keySet().iterator();
			
			Long mID;
			
			String[] arr;
			
			while (iterator3.hasNext())
			{
				mID = (Long) iterator3.next();

				arr = (String[]) gruppenMap.get(mID);
				
				// Merging needs a pair, so single-line arrays skip checkForOrcus; a merge nulls
				// the following element, which the null test then skips.
				if (arr.length != 1)
				{
					for (int i = 0; i < arr.length - 1; i++) 
					{
						if (arr[i] != null)
						{
							wiederverwert = checkForOrcus(arr, i, wiederverwert, msb);
						}
					}
				}
				
				// Runs after merging, so merged lines are judged by their combined before and
				// after fields.
				for (int i = 0; i < arr.length; i++) 
				{
					checkForRelevance2(arr, i, wiederverwert, roomID, rackID,
							extended);
				}
				
			}
			
			
			
			
			
			//evtl. leere collections aus der map loeschen - in temporaere Menge
			//kopieren - dann in der originalen map loeschen
			toDeleteKeySammler.clear();

			tmpTarget.clear();
			
			Iterator iterator31 = gruppenMap.keySet().iterator();

			while (iterator31.hasNext())
			{
				mID = (Long) iterator31.next();

				arr = (String[]) gruppenMap.get(mID);
				
				// Compacts each array; a null result marks a mouse with no lines left, which is
				// removed after the iteration.
				String[] narr = ArrayHelper.withoutNULLs(arr, tmpTarget);
				
				if (narr == null)
				{
					toDeleteKeySammler.add(mID);
				}
				else
				{
					gruppenMap.put(mID, narr);
				}					

			}

			Iterator iterator2 = toDeleteKeySammler.iterator();
			
			while (iterator2.hasNext())
			{
				gruppenMap.remove(iterator2.next());
			}
			//end of leere loeschen
																																			
			
			
			
			
			//stringbuffer leeren
			msb.setLength(0);

			// A group with no mice left is removed from the day; getMouseTrafficReport later
			// removes day maps left empty.
			if (gruppenMap.isEmpty())
			{
				tagesMap.remove(group);

				continue;
			}

			iterator31 = gruppenMap.keySet().iterator();
			
			while (iterator31.hasNext())
			{
				if (msb.length() != 0)
				{
					msb.append("#");
				}

				mID = (Long) iterator31.next();
				
				Mouse mouse = (Mouse) ObjectStore.getObjectDeadOrAlive(1, mID
						.longValue(), group, objectBag, false);

				// "?" stands for a mouse that cannot be loaded.
				String mIDS = (mouse == null) ? "?" : mouse.getIDStringForReports(false);

				msb.append(mIDS);

				arr = (String[]) gruppenMap.get(mID);

				for (int i = 0; i < arr.length; i++)
				{
					msb.append("@");
					
					String s = arr[i];

					wiederverwert = Zeile.getTrenner(s, '|', '\0', wiederverwert);

					long millis = Zeile.getLong(s, wiederverwert, '\0', POS_MILLIS, 0L);

					// Clock time in the default time zone without zero padding, e.g. 9:5:3; an
					// unreadable time leaves the field empty.
					if (millis != 0)
					{
						greg.setTimeInMillis(millis);
						
						int stunde = greg.get(Calendar.HOUR_OF_DAY);
						
						int minute = greg.get(Calendar.MINUTE);
						
						int sekunde = greg.get(Calendar.SECOND);

						msb.append(stunde).append(":").append(minute).append(":").append(sekunde);
					}

					msb.append("|");

					long millisC = Zeile.getLong(s, wiederverwert, '\0', POS_DATE_MILLIS, 0L);

					if (millisC != 0)
					{
						greg.setTimeInMillis(millisC);
						
						int jahr = greg.get(Calendar.YEAR);
						
						// Calendar.MONTH is zero-based, hence the +1; the date is written
						// day:month:year.
						int monat = greg.get(Calendar.MONTH) + 1;
						
						int tag = greg.get(Calendar.DAY_OF_MONTH);

						msb.append(tag).append(":").append(monat).append(":").append(jahr);
					}
					
					msb.append("|");
					
					// An ID of -1, including a -1 written by checkForOrcus, skips the lookup and
					// leaves the field empty.
					long id = Zeile.getLong(s, wiederverwert, '\0', POS_ROOM_ID_V, -1L);

					Room room = (id == -1L ? null : (Room) ObjectStore.getObjectDeadOrAlive(
							10, id, group, objectBag, false));

					if (room != null)
					{
						msb.append(getDictVal(room.getBrowseName(), dictSammler));
					}

					msb.append("|");

					id = Zeile.getLong(s, wiederverwert, '\0', POS_RACK_ID_V, -1L);

					Rack rack = (id == -1L ? null : (Rack) ObjectStore.getObjectDeadOrAlive(
								3, id, group, objectBag, false));

					if (rack != null)
					{
						msb.append(getDictVal(rack.getBrowseName(), dictSammler));
					}

					msb.append("|");

					id = Zeile.getLong(s, wiederverwert, '\0', POS_ROOM_ID_N, -1L);

					room = (id == -1L ? null : (Room) ObjectStore.getObjectDeadOrAlive(
							10, id, group, objectBag, false));

					if (room != null)
					{
						msb.append(getDictVal(room.getBrowseName(), dictSammler));
					}

					msb.append("|");

					id = Zeile.getLong(s, wiederverwert, '\0', POS_RACK_ID_N, -1L);

					rack = (id == -1L ? null : (Rack) ObjectStore.getObjectDeadOrAlive(
								3, id, group, objectBag, false));

					if (rack != null)
					{
						msb.append(getDictVal(rack.getBrowseName(), dictSammler));
					}

					msb.append("|");

					String desc = Zeile.getString(s, POS_DESCR, "", wiederverwert, '\0');

					// The description as a dictionary index; for imports and group transfers it is
					// followed by ":origin:target" as dictionary indexes, each part empty when
					// missing, and nothing is added when both are missing.
					msb.append(getDictVal(desc, dictSammler));
					
					
					//Bei Import oder Gruppentransfer Herkunft und Ziel anhaengen
					if ((TRD_IMPORT.equals(desc)) || (TRD_CAGE_GROUP_TRANSFER.equals(desc)) ||
							(TRD_MOUSE_GROUP_TRANSFER.equals(desc)))
					{
						if (mouse != null)
						{
							String herk = mouse.getHerkunftOderZiel(true, false);
							
							String ziel = mouse.getHerkunftOderZiel(false, false);
							
							if ((herk != null) || (ziel != null))
							{
								msb.append(":");
								
								if (herk != null)
								{
									msb.append(getDictVal(herk, dictSammler));
								}

								
								msb.append(":");
								
								if (ziel != null)
								{
									msb.append(getDictVal(ziel, dictSammler));
								}

							}
							
						}
					}
					
					
					
					msb.append("|");
					
					// The raw millis end each entry.
					msb.append(millis);
					

				}

			}
			
			if (msb.length() != 0)
			{
				tagesMap.put(group, msb.toString());
			}
			else
			{
				tagesMap.remove(group);
			}

		}
		
	}
	
	
	
	private static int getDictVal(String s, Vector dictSammler)
	{
		// Returns the index of s in dictSammler, appending s when it is new, so equal strings
		// share one index across all groups and days. E.g. with ["A"], "B" returns 1 and the
		// vector becomes ["A", "B"].
		int ind = dictSammler.indexOf(s);
		
		if (ind == -1)
		{
			ind = dictSammler.size();
			
			dictSammler.add(s);
		}
		
		return ind;
	}
	
	
	

	private static void checkForRelevance2(String[] arr, int pos, int[] wiederverwert,
			long roomID, long rackID, boolean extended)
	{
		
		// Nulls arr[pos] when neither its before nor its after room (rack when roomID is -1)
		// equals the target, which removes one-sided lines whose other side does not match. For
		// non-extended reports it then nulls lines whose description is in NON_EXTENDS.
		if (arr[pos] == null)
		{
			return;
		}
		
		
		String line = arr[pos];
		
		
		// wiederverwert is recomputed here and not returned, so the caller's array is unaffected.
		wiederverwert = Zeile.getTrenner(line, '|', '\0');
			
		int vpos = (roomID != -1L ? POS_ROOM_ID_V : POS_RACK_ID_V);

		int npos = (roomID != -1L ? POS_ROOM_ID_N : POS_RACK_ID_N);

		long vgl = (roomID != -1L ? roomID : rackID);

		long vid = Zeile.getLong(line, wiederverwert, '\0', vpos, -1L);

		long nid = Zeile.getLong(line, wiederverwert, '\0', npos, -1L);


		if ((vid != vgl) && (nid != vgl))
		{
			arr[pos] = null;
		}
		
		if ((arr[pos] != null) && !extended)
		{			
			String desc = Zeile.getString(line, POS_DESCR, null, wiederverwert, '\0');
			
			if ((desc != null) && ArrayHelper.contained(desc, NON_EXTENDS))
			{
				arr[pos] = null;
			}
			
		}
			
	}
	


	private static int[] checkForOrcus(String[] arr, int pos, int[] wiederverwert, StringBuilder msb)
	{
		// If the line at pos has no rack after and the next line has no rack before, both are
		// replaced by one line in arr[pos] and arr[pos + 1] becomes null. The new line takes
		// millis, mouse ID and after fields from the second line and before room and rack from the
		// first; the date comes from the first if present, else from the second. Otherwise arr is
		// unchanged.
		String s1 = arr[pos];
		
		String s2 = arr[pos + 1];
		
		wiederverwert = Zeile.getTrenner(s1, '|', '\0', wiederverwert);
		
		long rackIDN = Zeile.getLong(s1, wiederverwert, '\0', POS_RACK_ID_N, -1L);
		
		if (rackIDN != -1L)
		{
			return wiederverwert;
		}
		
		long roomIDV = Zeile.getLong(s1, wiederverwert, '\0', POS_ROOM_ID_V, -1L);
		
		long rackIDV = Zeile.getLong(s1, wiederverwert, '\0', POS_RACK_ID_V, -1L);
		
		String ds1 =  Zeile.getString(s1, POS_DATE_MILLIS, "", wiederverwert, '\0');
		

		
		wiederverwert = Zeile.getTrenner(s2, '|', '\0', wiederverwert);
		
		long rackIDV2 = Zeile.getLong(s2, wiederverwert, '\0', POS_RACK_ID_V, -1L);
		
		if (rackIDV2 != -1L)
		{
			return wiederverwert;
		}
		
		//dann aber schon eliminieren
		
		msb.setLength(0);
		
		// msb is the caller's scratch builder; it is cleared before and after use, so
		// unifyStrings' encoding starts from an empty buffer.
		msb.append(Zeile.getString(s2, POS_MILLIS, "", wiederverwert, '\0')).
					append("|");

		msb.append(Zeile.getString(s2, POS_MOUSE_ID, "", wiederverwert, '\0')).
				append("|");
		
		String ds2 = Zeile.getString(s2, POS_DATE_MILLIS, "", wiederverwert, '\0');
		
		
		if ((ds1.length() != 0) && ((ds2.length() == 0)))
		{
			msb.append(ds1);
		}
		else if ((ds1.length() == 0) && ((ds2.length() != 0)))
		{
			msb.append(ds2);
		}
		else if ((ds1.length() != 0) && ((ds2.length() != 0)))
		{
			msb.append(ds1);
		}
		
		msb.append("|");
		
		// The first line's before IDs are written as numbers, so a missing one appears as -1
		// rather than an empty field; both read back as -1.
		msb.append(roomIDV).append("|");
		
		msb.append(rackIDV).append("|");
		
		msb.append(Zeile.getString(s2, POS_ROOM_ID_N, "", wiederverwert, '\0')).
			append("|");
						
		msb.append(Zeile.getString(s2, POS_RACK_ID_N, "", wiederverwert, '\0')).
		append("|");
		
		
		// E.g. "100|42||3|7|||X" followed by "200|42||||5|9|Y" gives
		// "200|42||3|7|5|9|TRD_TRANSFER_VIA_ORCUS".
		msb.append(TRD_TRANSFER_VIA_ORCUS);
		
		
		
		//nun loeschen
		arr[pos] = msb.toString();
		
		arr[pos + 1] = null;
		
		msb.setLength(0);

		return wiederverwert;
		
	}
	

	private static void addLineFromProtocol(String gruppe, String line, int[] arr, long millis, TreeMap collection,
			boolean extended)
	{
		// Files the raw line under collection[day][group][mouse ID], appending to the mouse's
		// array so file order is kept; the day is millis / 86,400,000, a UTC day count.
		// Non-extended reports skip NON_EXTENDS descriptions, and lines without a mouse ID are
		// ignored.
		boolean useIt = true;
		
		if (!extended)
		{
			String desc = Zeile.getString(line, POS_DESCR, "", arr, '\0');

			if (ArrayHelper.contained(desc, NON_EXTENDS))
			{
				useIt = false;
			}
		}
		
		
		if (useIt)
		{

			long mausID = Zeile.getLong(line, arr, '\0', POS_MOUSE_ID, -1L);
	
			if (mausID == -1)
			{
				return;
			}
	
	       	Integer tagesKey = new Integer((int)(millis / (24 * 3600000L)));
			
			TreeMap tagesMap = (TreeMap) collection.get(tagesKey);
			
			if (tagesMap == null)
			{
				tagesMap = new TreeMap();
				
				collection.put(tagesKey, tagesMap);
			}
			
	
			HashMap gruppenMap = (HashMap) tagesMap.get(gruppe);
			
			if (gruppenMap == null)
			{
				gruppenMap = new HashMap();
				
				tagesMap.put(gruppe, gruppenMap);
			}
	
	
			Long mouseKey = new Long(mausID);
	
			//String line wird ansonsten nicht veraendert
			String[] lines = (String[]) gruppenMap.get(mouseKey);
			
			if (lines == null)
			{
				gruppenMap.put(mouseKey, new String[] {line});
			}
			else
			{
				gruppenMap.put(mouseKey, ArrayHelper.enlargeStringArray(lines, line));
			}
			
		}
		
	}
	
	
	private TrafficReport(ObjectRequest or, IDObject serviceObject, int[] dates)
	{		
		// Unpacks the server answer: ivObject is the day map and ivExtraObject the dictionary.
		ivLinesCollector = (TreeMap)or.ivObject;
		
		ivDictSammler = (Vector)or.ivExtraObject;
		
		ivServiceObject = serviceObject;
		
		ivDates = dates;
	}
	
	
	public String getMainTitle()
	{
		// Title made of the rack or room browse name and the two day numbers of ivDates formatted
		// as dates.
		String mainTitel = Babel.get("MOUSE_TRAFFIC_REPORT") + " ";

		if (ivServiceObject instanceof Rack)
		{
			Rack rack = (Rack) ivServiceObject;

			mainTitel += Babel.get("RACK") + ": "
					+ rack.getBrowseName() + " ";
		}
		else if (ivServiceObject instanceof Room)
		{
			Room room = (Room) ivServiceObject;

			mainTitel += Babel.get("ROOM") + ": "
					+ room.getBrowseName() + " ";
		}

		mainTitel += "(" + DatumFormat.getJustDateString(ivDates[0]) + " - ";

		mainTitel += DatumFormat.getJustDateString(ivDates[1]) + ")";
		
		return mainTitel;
	}

	
	
}
