package de.mellerel.netobjects.datalayer.dfa;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.ObjectIndex;
import de.mellerel.netobjects.objectstore.ObjectManagerCache;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.cage.cagetalker.CageTalker;
import mausoleum.extras.StrInflDefl;
import mausoleum.helper.Zeile;
import mausoleum.helper.ZeileAbstr;
import mausoleum.mail.Mail;
import mausoleum.mouse.Mouse;
import mausoleum.objectstore.IndexChecker;

/**
 * Die Files, die zu einem DFAscSub gehören
 * 
 * + Daten
 * + Index zu Position in File
 * + Index zu Session
 * 
 * werden vom DFAscSub gemeinsam verwaltet, zusätzlich wird ins Protokoll geschrieben. 
 * Aus der ID ist die Position im Array rechnerisch ermittelbar. 
 */

public class DFAscSub
{	
	private static final long OBJECTS_PER_SUB_MINIMUM = 100;
	private static final int OBJECTS_PER_SUB_DEFAULT = (int) OBJECTS_PER_SUB_MINIMUM;	
	private static final int[] OBJECTS_PER_SUB_BY_TYPE = new int[50];
	static 
	{
		for (int i = 0; i < OBJECTS_PER_SUB_BY_TYPE.length; i++)
			OBJECTS_PER_SUB_BY_TYPE[i] = OBJECTS_PER_SUB_DEFAULT;
		OBJECTS_PER_SUB_BY_TYPE[1] = 1000;
		OBJECTS_PER_SUB_BY_TYPE[2] = 1000;
		OBJECTS_PER_SUB_BY_TYPE[5] = 1000;
		OBJECTS_PER_SUB_BY_TYPE[11] = 1000;
	}	
	
	private static final int MIN_NUM_LENGTH = 7;
	
	/**
	 * Column layout of an index-file line. The fields are separated by
	 * ObjectManagerCache.MAIN_SEP.
	 */
	public static int IF_COL_ID = 0;			// jede zeile beginnt mit der ID
	public static int IF_COL_VERSION = 1;		// zweite spalte ist Version
	public static int IF_COL_ACTIVE = 2;		// dritte ist aktiv flag
	public static int IF_COL_POSITION = 3;		// vierte ist Position im File
	public static int IF_COL_DATE = 4;			// fünfte ist das Datum der Speicherung als Tag seit Unix-Zeit
	public static int IF_COL_INDEX = 5;			// sechste ist der optionale Index-String
	
	/**
	 * Column layout of a protocol line as written by saveObject. The data column holds the Base64
	 * form of the deflated bytes.
	 */
	public static int RF_COL_ID = 0;			// jede Zeile beginnt mit der ID
	public static int RF_COL_VERSION = 1;		// zweite spalte ist Version
	public static int RF_COL_ACTIVE = 2;		// dritte ist aktiv flag
	public static int RF_COL_DATA = 3;			// vierte ist eigentlicher Datensatz
	public static int RF_COL_DATE = 4;			// fünfte ist das Datum der Speicherung als Tag seit Unix-Zeit 
	public static int RF_COL_INDEX = 5;			// sechste ist der optionale Index-String
		
	public static final int COL_SEX = 0;
	public static final int COL_PARENTS = 1;
	public static final int COL_START = 2;
	public static final int COL_BIRTHDAY = 3;
	public static final int COL_END = 4;
	public static final int COL_LICENSE = 5;
	public static final int COL_LINE = 6;
	public static final int COL_STRAINS =7;
	public static final int COL_KIDS = 8;
	public static final int COL_RESULTS = 9;
	public static final int MAX_COL = COL_RESULTS;	
	
	/**
	 * This separates the sub-fields of the index string. The sub-fields are addressed by the COL_
	 * constants.
	 */
	protected static final char INDEX_SEP = '\'';
	protected static final String INDEX_SEP_S = "'";
	
	// die spalten in denen mehrere eintraege stehen
	private static final int[] MULTIPLE_VALUE_COLUMNS = new int[] 
	                                            {
		                                          COL_PARENTS,                                           
		                                          COL_STRAINS,
		                                          COL_KIDS,                                          
		                                          COL_RESULTS,
		                                          COL_LICENSE
                                            };
	
	
	
	// immer mindestens 100er blöcke
	
	private final long ivMinID;				// Jede Instanz verwaltet einen Bereich von IDs
	private long ivMaxID;					// zu diesem soll automatisch der Maximale
											// aktuelle Wert ermittelt werden
	
	private final String ivFilename;		// der filename für die Daten
	private final String ivSessFilename;	// der filename für die sessionID's	
    private final String ivProtFilename;	// der filename fuer das Protokoll
	private final String ivIndexFilename;	// der filename für die Indizierung
	
	// int[] mit versionen und content
	private final int[] ivVersions;			// in versions stehen positive(aktuelle),
											// negative(entfernte)
	private final Object[] ivContent;		// im content stehen die objekte
											// evtl. noch als transport und entpackt
	private final String[] ivIndices;				// index des aktuellen objektes
	/**
	 * These buffers are reused by every call. That is why saveObject and createNewEntry are
	 * synchronized.
	 */
	private final StringBuilder ivMSB = new StringBuilder(1000);	// der für die einzelnen puts benötigte Puffer
	private final StringBuilder ivInflSB = new StringBuilder(1000);	// der für die einzelnen puts benötigte Puffer
    private final StringBuilder ivProtSB = new StringBuilder(1000);	// der für die einzelnen puts benötigte Puffer
	private final StringBuilder ivIndexSB = new StringBuilder(100);	// der für die einzelnen puts benötigte Puffer

	// für aktuelle Mails werden separat die speziellen Indieze gehalten
	private HashMap ivSpezalIndexForActuals = null; 
	
	
	/**
	 * path ist der Pfad, in dem die DFA's liegen sollen
	 * id ist die minimale ID die verwaltet werden soll. Das File wird dann mit Namen
	 * 	des Werts DIV 100 erzeugt
	 * @param order - Typ der Objekte, bestimmt die Blockgröße
	 * @param group - notwendig für Initialisieren!
	 */
	public DFAscSub(String path,
                      int order,
					  long id,
					  DFAsc master,
					  String group)
	{		
		// The order must be from 0 to 49. Orders 1, 2, 5 and 11 get blocks of 1000, all others
		// blocks of 100.
		int blockSize = OBJECTS_PER_SUB_BY_TYPE[order];
		
		ivVersions = new int[blockSize];
		ivContent = new Object[blockSize];
		// Only order 1 keeps index strings. getIndex, addIndexIds and giveIndicesToChecker
		// dereference ivIndices and so need an order-1 instance.
		ivIndices = (order == 1 ? new String[blockSize] : null);
		
		for (int i = 0; i < ivVersions.length; i++)
		{
			ivVersions[i] = 0;
			ivContent[i] = null;
		}
		
		ivMinID = id;
		ivMaxID = id;
		
		ivFilename = getDataPath(path, ivMinID);
		ivSessFilename = getSessionPath(path, ivMinID);
		ivIndexFilename = getIndexPath(path, ivMinID);
		// There is one protocol file per directory, shared by all blocks in it.
		ivProtFilename = path + "/" + "prot.asc";
		
		// inhalt des files drüber lesen
		File indexFile = new File(ivIndexFilename);
		if (indexFile.exists())
		{
			long abschnittStartMax = 0;
			try
			{
				BufferedReader br = new BufferedReader(new FileReader(indexFile));
				String zeile = br.readLine();
				while (zeile != null)
				{
					// Blank lines and lines starting with '#' are not entries.
					if ( !(zeile.length() == 0 || zeile.startsWith("#") ))
						createNewEntry(zeile, abschnittStartMax, order, group);
					
					// This tracks the character offset of the next line. The +1 counts the line
					// break that readLine strips. Skipped lines are counted too.
					abschnittStartMax += zeile.length() + 1;
					
					zeile = br.readLine();
				}
				br.close();
			} // - try
			catch (Throwable e)
			{
				String message = "Problem initializing data file " + ivFilename;
				Log.error( message, e, DFAscSub.class);
			}
		}
		
		// The master learns the highest ID found in this block.
		master.setMax(ivMaxID);
		Runtime.getRuntime().gc();
	}

	
	
	// statische Methoden
	
	public static long getMinID(String filename)
	{
		long minID = -1L;
		if (filename.endsWith(".dasc"))
		{
			String intermed = filename.substring(0, filename.length()
					- ".dasc".length());
			while (intermed.startsWith("0") && intermed.length() > 1)
			{
				intermed = intermed.substring(1, intermed.length());
			}
			try
			{
				// The file number times 100 gives the minimum ID. For example, "0000012.dasc"
				// gives 12 * 100 = 1200. The loop keeps at least one digit, so "0000000" gives 0.
				// Names not ending in ".dasc" or not numeric give -1.
				minID = Long.parseLong(intermed) * OBJECTS_PER_SUB_MINIMUM;
			} // - try
			catch (Exception e)
			{
				String message = "Malformed filename " + filename;
				Log.error ( message, e,DFAscSub.class);
				minID = -1L;
			} // - catch
		} // - if
		return minID;
	} // - getMinID( filename)

	
	public static int getBlockSize(int order)
	{
		return OBJECTS_PER_SUB_BY_TYPE[order];
	}
	
	
	
	public static int getMatchingPosInSubArr(long value, int order)
	{
		// This is the number of the block that holds the value. For example, 2345 with block size
		// 1000 gives 2.
		return (int) (value / OBJECTS_PER_SUB_BY_TYPE[order]);
	}

	
	/**
	 * liefert die ID, mit der das gegebene File beginnt
	 */
	public static long getMatchingMinID(long baseID, int order)
	{
		// This rounds down to a multiple of the block size. For example, 2345 gives 2000 with
		// block size 1000, and 2300 with block size 100.
		baseID = (baseID / OBJECTS_PER_SUB_BY_TYPE[order])
				* OBJECTS_PER_SUB_BY_TYPE[order];
		return baseID;
	}

	
	
	// Methoden für Namen der Index-Files und der Listen-Files
	
	public static String getDataPath(String pfad, long minID)
	{
		String resultString = getNumStr(minID);
		return pfad + "/" + resultString + ".dasc";
	}

	public static String getSessionPath(String pfad, long minID)
	{
		String resultString = getNumStr(minID);
		return pfad + "/" + resultString + ".sasc";
	}

	public static String getIndexPath(String pfad, long minID)
	{
		String resultString = getNumStr(minID);
		return pfad + "/" + resultString + ".iasc";
	}

	private static String getNumStr(long minID)
	{
		// This always divides by the minimum of 100, whatever the block size. With block size
		// 1000, minID 5000 gives "0000050". The result is padded to 7 digits, so 1200 gives
		// "0000012".
		long zahl = minID / OBJECTS_PER_SUB_MINIMUM;
		String resultString = Long.toString(zahl);
		while (resultString.length() < MIN_NUM_LENGTH)
		{
			resultString = "0" + resultString;
		}
		return resultString;
	}

	
	
	
	// statische Methhoden, die E/A geschehen
	
	private static byte[] getData(IDObject ido, StringBuilder sb)
	{
		sb.setLength(0);
		ido.appendValueString(sb);
		return StrInflDefl.deflateToByteArray(sb.toString());
	}

	
	/**
	 * Only sb is returned. sb3 is left holding the position and the index string for the caller to
	 * read.
	 */
	protected static String getLine(IDObject ido,StringBuilder sb,StringBuilder sb2,
			StringBuilder sb3,
			long position)
	{
		sb.setLength(0);
		sb2.setLength(0);
		sb3.setLength(0);
		
		ido.appendCacheString(sb, false, sb2, sb3);
		// The hash covers the cache string and is appended after a separator, so a reader can
		// check the line.
		int hc = hc(sb);
		sb.append(ObjectManagerCache.MAIN_SEP).append(hc);
				
		sb3.append(position).append(ObjectManagerCache.MAIN_SEP);
		
		// hier wird noch alles dran geklebt, was wir indizieren wollen....
		if (ido instanceof Mouse)
		{
			if(ido.existed())
				ObjectIndex.appendIndexInfo ((Mouse) ido, sb3, INDEX_SEP);
		}
		else if (ido instanceof Session)
			ObjectIndex.appendIndexInfo((Session) ido, sb3, INDEX_SEP);
		else if (ido instanceof Mail && ido.isAlive())
			sb3.append( ((Mail) ido).getSpecialIndex());
		else if (ido instanceof Cage &&
				ido.isAlive() &&
				CageTalker.useCageTalker())
		{
			sb3.append( ((Cage)ido).getSpecialIndex());
		}
		
		sb.append("\n");
		sb3.append("\n");

        return sb.toString(); 
	}
	
	public synchronized static boolean saveSessions(IDObject ido,TreeSet sessionIDs,String fileOrigin) 
	{
		String fileName = fileOrigin;
		if (sessionIDs != null &&
        !sessionIDs.isEmpty()&&
        ido.storesSession())
		{
			// Paths containing "/null/" are refused and logged. The method still returns true.
			if (!fileName.contains("/null/"))
			{
				// The "*" after the colon marks a complete list. getSessionIDs drops everything
				// collected before such a line.
				String line = ido.getID()+":*"+IDObjectXMLHandler.getSessionString(sessionIDs) + "\n";
				return FileManager.pureAppend(fileOrigin, line);
			}
			else
			{
				
				String msg = "Filename contains 'null' " + ido +" -> "+fileName;
				Throwable t = new IllegalArgumentException();
				Log.error(msg, t, DFAscSub.class);		
			}
		}
		// Nothing to write also counts as success.
		return true;
	}

	/** Appends one session ID for the object to the session file (a line without "*" adds to the list). */
	public synchronized boolean saveSession(IDObject ido, long sessionID)
	{
		return FileManager.pureAppend(ivSessFilename, ido.getID() + ":" + sessionID + "\n");
	}
	
	// Hashwert über die Zeichen, von hinten nach vorne
	private static int hc(String s)
	{
		int h = 0;
		int len = s.length();
		for (int i = len - 1; i >= 0; i--)
		{
			h = (h * 37) + s.charAt(i);
		}
		return h;
	}
	
	
	// Hashwert über die Zeichen, von hinten nach vorne
	public static int hc(StringBuilder s)
	{
		// Hash with factor 37, from the last character to the first. It wraps on int overflow. For
		// example, "ab" gives 98 * 37 + 97 = 3723.
		int h = 0;
		int len = s.length();
		for (int i = len - 1; i >= 0; i--)
		{
			h = (h * 37) + s.charAt(i);
		}
		return h;
	}
	
	
	
	
	

	/**
	 * Hängt das Objekt an das Datenfile und das Indexfile an und vermerkt
	 * Version, Inhalt und Index im Speicher.
     * <br>Falls mitProt gesetzt ist, wird das Objekt zusaetzlich noch ins Protokoll geschrieben    
     * @param ido
     * @param mitProt
     * @return
     */
	public synchronized boolean saveObject(IDObject ido, boolean mitProt)
	{
		boolean res = true;
		File originalFile = new File(ivFilename);
		// The file length before the append is the offset where this record will start. It must be
		// read before writing, because the index line and the in-memory entry for dead objects
		// point to it.
		long aktsize = originalFile.length();

		byte[] data = getData(ido, ivInflSB);

		/**
		 * Das Datum wird als Anzahl der Tage seit Unix gespeichert
		 */
		int date = (int) (System.currentTimeMillis() / 86400000L);

		if (data != null)
		{
			int version = ido.getInt("IDO_VERSION");
			boolean alive = ido.isAlive();
			long id = ido.getID();
			
			ivMSB.setLength(0); // Für special Features
			
			
			ivProtSB.setLength(0); // Protokoll

            ivIndexSB.setLength(0); // Index

			ivIndexSB.append(id).append(ObjectManagerCache.MAIN_SEP);				
			ivIndexSB.append(version).append(ObjectManagerCache.MAIN_SEP);
			ivIndexSB.append(alive ? "1" : "0").append(ObjectManagerCache.MAIN_SEP);
			ivIndexSB.append(aktsize).append(ObjectManagerCache.MAIN_SEP);
			ivIndexSB.append(date).append(ObjectManagerCache.MAIN_SEP);

			// Das Protokoll haengt das Objekt direkt dran ;-)
			ivProtSB.append(id).append(ObjectManagerCache.MAIN_SEP);
			ivProtSB.append(version).append(ObjectManagerCache.MAIN_SEP);
			ivProtSB.append(alive ? "1" : "0").append(ObjectManagerCache.MAIN_SEP);
			ivProtSB.append(Base64Manager.encodeBase64(data)).append(ObjectManagerCache.MAIN_SEP);
			ivProtSB.append(date).append(ObjectManagerCache.MAIN_SEP);

			if (ido instanceof Mouse)
			{
				if (ido.existed())
					ObjectIndex.appendIndexInfo((Mouse) ido, ivMSB, INDEX_SEP);
			} // - if MO
			else if (ido instanceof Session)
				ObjectIndex.appendIndexInfo((Session) ido, ivMSB, INDEX_SEP);
			else if (ido instanceof Mail && ido.isAlive())
				ivMSB.append( ((Mail)ido).getSpecialIndex());
			else if (ido instanceof Cage &&
			         ido.isAlive() &&
			         CageTalker.useCageTalker())
			{
				ivMSB.append( ((Cage)ido).getSpecialIndex());
			} // - else

			
			String index = ivMSB.toString();
			
			ivIndexSB.append(index);			
			ivProtSB.append(index);
			
			ivIndexSB.append("\n");
			ivProtSB.append("\n");

			
			// The protocol is written first. If that append fails, neither the data file nor the
			// index file is touched.
			res = mitProt ? FileManager.pureAppend(ivProtFilename, ivProtSB.toString()) : true;

			// in das Datenfile
			if (res)
			{
				try
				{
					// Record layout in the data file: a 4-byte length, a 4-byte Arrays.hashCode of
					// the bytes, then the deflated bytes. getTransport reads the same order and
					// skips the hash.
					FileOutputStream fos = new FileOutputStream(ivFilename, true);
					DataOutputStream dos = new DataOutputStream(fos);
					dos.writeInt(data.length);
					dos.writeInt(Arrays.hashCode(data));
					dos.write(data);
					dos.close();
					res = true;
				}
				catch (Throwable e)
				{
					String message = "Problem saving IDObject " + ido;
					Log.error ( message, e, DFAscSub.class);
					res = false;
				}
				if (res)
				{
					// The index line is appended only after the data record, so every index line
					// points to a record that was already written.
					res = FileManager.pureAppend(ivIndexFilename, ivIndexSB.toString());
				}
				
				// im Speicher vermerken
				if (res)
				{
					// The ID must lie in this block, from ivMinID to ivMinID + block size - 1, or
					// the array access throws. For example, with block size 1000 and ivMinID 5000,
					// ID 5123 goes to slot 123.
					int arrPos = (int) (id - ivMinID);
					// Alive objects keep their deflated bytes in memory. Dead objects keep only
					// the file offset of their record.
					ivContent[arrPos] = (alive ? data : new Long(aktsize));
					// The sign of the version stores the alive flag. A version of 0 counts as
					// neither alive nor dead in the checks below.
					ivVersions[arrPos] = (alive ? version : -version);
					if (ivIndices != null)
						ivIndices[arrPos] = index;
					
					// Verwaltung Spezialindex (momentan nur für Mail)
					Object spezIndObject = null;
					boolean useSpezInd = false;
					
					if (ido instanceof Mail)
					{
						useSpezInd = true;
						
						if (ido.isAlive())
						{
							Mail mail = (Mail)ido;
							spezIndObject = mail.getSpecialIndexObject();
						}
					}
					if (useSpezInd)
					{
						// For Mail, a dead object or one without a special object is removed from
						// the special index.
						if (spezIndObject != null)
						{
							if (ivSpezalIndexForActuals == null)
								ivSpezalIndexForActuals = new HashMap();
							ivSpezalIndexForActuals.put(ido.getLongID(), spezIndObject);
						}
						else if (ivSpezalIndexForActuals != null)
							ivSpezalIndexForActuals.remove(ido.getLongID());
						
					}
					// Verwaltung Spezialindex Ende (momentan nur für Mail)

					
					if (id > ivMaxID) 					
						ivMaxID = id;
					

				} // - if
			}
		}
		else
			res = true;		
		return res;
	}

	

	
	
	/**
	 * createNewEntry nimmt eine Indexzeile entgegen und baut anhand der Informationen einen Eintrag
	 * in der Liste der bekannten Objekte auf
	 * 
	 * @param zeile Indexinformation
	 * @param filePosition
	 * @param order
	 */
	private synchronized void createNewEntry(String zeile, long filePosition,
                                             int order, String group)
	{
		int[] abschnitte = Zeile.getTrenner(zeile, ObjectManagerCache.MAIN_SEP_C, '\0');

		// Die ID ermitteln
		long id;
		id = Zeile.getLong(zeile, abschnitte, '\0', IF_COL_ID, 0L);

		// An ID of 0 or below, including the default for an unreadable first column, is logged and
		// the line is ignored.
		if (id > 0)
		{
			// Position im Array ermitteln
			int arrPos = (int) (id - ivMinID);

			// Aktiv überprüfen
			boolean alive = Zeile.getString(zeile, IF_COL_ACTIVE, "", abschnitte, '\0').equals("1");

			// Version nehmen
			int version = Zeile.getInt(zeile, abschnitte, '\0', IF_COL_VERSION, 0);

			// aktiv, inaktiv setzen
			ivVersions [arrPos] = (alive ? version : -version);

			// Index-Info retten
			String indexInfo = Zeile.getString(zeile, IF_COL_INDEX, "", abschnitte, '\0');
			if (ivIndices != null)
				ivIndices [arrPos] = indexInfo;

			// zum Schluss tatsächliche Position in File einsetzen
			ivContent[arrPos] = new Long(Zeile.getLong(zeile, abschnitte, '\0', IF_COL_POSITION, 0L));

			// Later lines for the same ID overwrite earlier ones, because the index file is only
			// ever appended to. The last line for an ID therefore wins.
			Object spezIndObject = null;
			
			// die benutzten CTK_ID sammeln, nur bei aktiven
			if (order == 11)
			{
				if (alive)
					spezIndObject = Mail.getObjectForIndex( indexInfo);
				
			} // - if Mail
			else if (order == 2 &&
			         CageTalker.useCageTalker() &&
			         alive)
			{
				String cageTalkerID = (String)Cage.getObjectForIndex(indexInfo);
				if (cageTalkerID != null)
					CageTalker.addUsedCagetalkerID(cageTalkerID);
			} // - else if Käfig

			
			if (spezIndObject != null)
			{
				if (ivSpezalIndexForActuals == null)
					ivSpezalIndexForActuals = new HashMap();
				ivSpezalIndexForActuals.put(new Long (id), spezIndObject);
			}
			
				
			
			if (id > ivMaxID)				
				ivMaxID = id;
		}
		else
		{
			String message = "Serious problem in Datafile " + ivFilename
					+ " with line: " + zeile;
			Log.error ( message, null, DFAscSub.class);
		}
	}

	
	/**
	 * Liefert die Objekte, die das spezielle Objekt haben
	 * Momentan nur für Mail implementiert
	 * @param group
	 * @param order
	 * @param spezIdx
	 * @param target
	 * 
	 */
	public void addObjectsForSpecialObject(String group,
			                               Integer order,
	                                       Object spezIdx,
	                                       Vector target)
	{
		
		
		if (ivSpezalIndexForActuals != null)
		{
			Iterator it = ivSpezalIndexForActuals.keySet().iterator();
			while (it.hasNext())
			{
				Long id = (Long) it.next();
				Object storedIdx = ivSpezalIndexForActuals.get(id);
				if (spezIdx.equals(storedIdx))
				{
					// A match is built only if it is still actual. The IDs come from the special
					// index, which holds alive Mail entries.
					IDObject ido = getObject(id.longValue(), group, order, true, false);
					if (ido != null)
						target.add(ido);
				}
			}
			
		}		
		return;
	}
	
	// do-Methoden

	/**
	 * Holt das Objekt mit der übergebenen ID, falls es da ist.
	 * 
	 * Bei onlyActual muss es zusätzlich aktuell sein.
	 * Ohne evenNonExisteds werden nur Objekte geliefert, die existiert haben.
	 * Wenn es nicht da ist, wird null zurückgegeben
	 * 
	 * @param id
	 * @return
	 */
	public IDObject getObject(long id, String group, Integer order, boolean onlyActual,boolean evenNonExisteds)
	{
		IDObject result = null;
		int arrPos = (int) (id - ivMinID);		
		// With onlyActual, dead entries (negative version) are skipped. Without evenNonExisteds,
		// objects whose existed() is false are dropped.
		if (ivContent[arrPos] != null && 
		    (ivVersions[arrPos] > 0 || !onlyActual))
		{
			// dann gehts weiter
			result = getObject (ivContent [arrPos], group, order, arrPos);
			if (result != null && !(result.existed() || evenNonExisteds))
				result = null;
		} // - if
		return result;
	} // - getObject( id)
	
	
	/**
	 * Baut das Objekt aus dem Inhalt des Arrays
	 * @param content - IDObject, Bytearray oder Long (Position im File)
	 * @param group
	 * @param order
	 * @return
	 */
	private IDObject getObject(Object content,String group, Integer order, int arrPos)
	{		
		IDObject result = null;
		
		if (content != null)
		{
			if (content instanceof IDObject)
				result = (IDObject) content;
			else
			{						
				String zeile = getTransport(content);
				// dann gehts weiter
				if (zeile != null)
				{
					if (ivVersions[arrPos] > 0 &&
					    (ivContent[arrPos] == null || ivContent[arrPos] instanceof Long))
					{
						// speichert das Ganze in Base64
						ivContent[arrPos] = zeile;
					}
					result = IDObject.initObjectFromTransport(order, group, zeile);
					if (result != null)
						result.afterInit();
				} // - if string aus transport  holen
			} // - else im Array ist Bytearray oder Long
		} // - if im Array ist was
		return result;
	}
	
	public String getIndex(long id)
	{
		String result = null;
		int arrPos = (int) (id - ivMinID);		
		result = ivIndices[arrPos];		
		return result;
	}	

	/**
	 * Sammelt die IDs, deren Index im betrachteten Segment passt
	 * @param indexCol - welches Segement des gesamten Indexes betrachtet wird
	 * @param vgl - Vergleichswert, auf Gleichheit geprüft
	 * @param vglV - Vergleich auf den Anfang
	 * @param vglM - Vergleich auf Enthaltensein
	 * @param vglH - Vergleich auf das Ende
	 * @param target
	 */	
	public void addIndexIds(int indexCol, String vgl,String vglV,String vglM,String vglH, HashSet target)
	{				
		for (int i=0;i<ivIndices.length;i++)
		{
			if (ivIndices[i] != null)
			{
				String s = ZeileAbstr.getPart(ivIndices[i], INDEX_SEP, indexCol, null);
				if (s != null)
				{
					// wenn gleiches gefunden
					if (s.equals(vgl) )
						target.add(new Long(i+ivMinID));
					else if ( 
							// jetzt das gleiche, nur Vergleich auf das Vorhandensein
							vglV != null &&
							(
							   (s.startsWith(vglV)||s.endsWith(vglH)||s.contains(vglM)))
							)
					{
						target.add(new Long(i+ivMinID));
					} // - if einer Variante des Vergleichbarsseins
				}
			}
		}		
	}
	
	public void giveIndicesToChecker(IndexChecker rep)
	{
		for (int i=0;i<ivIndices.length;i++)
		{
			if (ivIndices[i] != null)
			{							
				rep.checkIndex(new Long(i+ivMinID), ivIndices[i]);
			}
		}		
	}
	
	/**
	 * Prüft, ob die angegebene Index-Spalte mehrere Werte aufweist
	 * @param indexCol
	 * @return
	 */
	public static boolean isMultipleValueIndex(int indexCol)
	{
		for (int i = 0; i < MULTIPLE_VALUE_COLUMNS.length; i++)
		{
			if(indexCol == MULTIPLE_VALUE_COLUMNS[i])
				return true;
		}
		return false;
	}
	
	
	public int getVersion(long id)
	{
		int result = 0;
		int arrPos = (int) (id - ivMinID);
		if (ivContent[arrPos] != null)		
			result = ivVersions[arrPos] > 0 ? ivVersions[arrPos] : -ivVersions[arrPos];
		return result;
	}
	
	/**
	 * @param x
	 * @param all
	 * @param alive
	 * @param dead
	 */
	public void addIDs(TreeSet x,boolean all,boolean alive, boolean dead)
	{
		for (int i=0;i<ivContent.length;i++)
			if (ivContent[i] != null)
			{
				if (all)
					x.add(new Long(ivMinID+i));
				else if (alive && ivVersions[i] > 0)
					x.add(new Long(ivMinID+i)); // nur aktiv
				else if (dead && ivVersions[i] < 0)
				{
					x.add(new Long(ivMinID+i));// nur unactiv
				}
			}
	}
	
	/**
	 * Liefert die Versionen der enthaltenen aktuellen Objekte
	 */
	public void addVersionsOfActuals(HashMap hm)
	{
		for (int i=0;i<ivContent.length;i++)
			if (ivContent[i] != null && ivVersions[i] > 0)
			{
				// nur positive Werte liefern
				hm.put(new Long(ivMinID+i),new Integer(ivVersions[i]));
			}
	}
	
	
	
	
	public int countActuals()
	{
		int result = 0;
		for (int i=0;i<ivContent.length;i++)
			if (ivContent[i] != null && ivVersions[i] > 0)
				result ++; // nur aktiv
		return result;
	}
	
	
	/**
	 * 
	 * @param id
	 * @return
	 */
	public String getTransport(long id)
	{
		int arrPos = (int) (id - ivMinID);
		return getTransport(ivContent[arrPos]);
	}
	
	
	public boolean isObjectDa(long id)
	{
		boolean result = false;
		int arrPos = (int) (id - ivMinID);
		if (ivContent[arrPos] != null)
			result = true;
		return result;
	}
	
	
	/**
	 * wenn das objekt da ist, ob es aktuell ist
	 * @param id
	 * @return
	 */
	public boolean isObjectActual(long id)
	{
		boolean result = false;				
		int arrPos = (int) (id - ivMinID);
		if (ivContent[arrPos] != null)	
		{
			if (ivVersions[arrPos] > 0)
			{
				result = true;	
			}
		}		
		return result;
	}
	
	
	
	/**
	 * Fragt, ob in der Datei Objekte sind, die nicht auf tot gesetzt sind (<0)
	 * @return
	 */
	public boolean hasActiveObjects()
	{
		boolean result = false;
		for (int i=0;i<ivVersions.length;i++)
		{
			// Only the versions are checked here, not whether content is present.
			if (ivVersions[i] > 0)
			{
				result = true;	
				break;
			} // - if
		} // - for
		return result;
	} // - hasActiveObjects()
	
	
	/**
	 * Hilfsmethode, die Bytearray oder Long (Position im File) auspackt
	 * @param o
	 * @return
	 */
	private String getTransport(Object o)
	{		
		String zeile = null;
		if (o != null)
		{
			if (o instanceof byte[])
				zeile = Base64Manager.encodeBase64((byte[]) o);
			else if (o instanceof String)
				zeile = (String) o;
			else if (o instanceof Long)
			{
				byte[] arr = null;
				try 
				{
					RandomAccessFile raf = new RandomAccessFile(ivFilename, "r");
					long pos = ((Long) o).longValue();
					raf.seek(pos);
					int length = raf.readInt();
					raf.readInt(); // Prüfsumme
					arr = new byte[length];
					raf.readFully(arr);
					raf.close();
					zeile = Base64Manager.encodeBase64(arr);
				} // - try
				catch (Exception e)
				{
					String message = "Problem opening file >" + ivFilename
							+ "< while getting object";
					Log.error ( message , e, this);
				}
			} // - else von Long aus hole ich mir die Position im File
		} // - if das Objekt überhaupt da ist
		return zeile;		
	}
	
	
	/**
	 * 
	 * @param id
	 * @return
	 */
	public TreeSet getSessionIDs(long id)
	{
		String s;
		TreeSet ts = new TreeSet();
		// The colon keeps ID 12 from matching lines of ID 123.
		String starter = id+":";
		int len = starter.length();
		try
		{
			LineNumberReader lnr = new LineNumberReader(new FileReader(ivSessFilename));
			String line = lnr.readLine();
			while (line != null)
			{
				if (line.startsWith(starter))
				{
					String hinten = line.substring(len, line.length());
					
					if (hinten.startsWith("*"))
					{
						// vollstaendige Liste - alles bisherige vergessen
						ts.clear();
						hinten = hinten.substring(1,hinten.length());
					}// - if
					
					// Lines without "*" add to the set built so far.
					IDObjectXMLHandler.appendToSessionTreeset(hinten, ts);
				} // - if einschlägig
				line = lnr.readLine();
			} // - while durch die Datei
			lnr.close();
		} // - try
		catch (Throwable e)
		{
			s = "Problem beim Ermitteln der Sessions";
			Log.error(s, e, DFAscSub.class);
		}
		return ts;
	}
	

	/**
	 * 
	 * @param alsoDead
	 * @param consumer
	 * @param larve
	 * @param erg
	 * @param group
	 * @param order
	 */
	public void getObjects(boolean alsoDead,
			ObjectConsumer consumer,
			IDObject larve,
			Hashtable erg,
			String group,
			Integer order)
	{
		// This locks ivContent, not the monitor used by the synchronized methods.
		synchronized (ivContent)
		{
			try
			{

				for (int i = 0; i < ivContent.length; i++)
				{
					if (ivContent[i] != null &&
					    (ivVersions[i] > 0 || alsoDead))		
						
					{
						try
						{							
							IDObject iob = getObject(ivContent[i], group, order, i);
							if (iob != null)
							{
								if (consumer != null) // pull-Methode
								{									
									// With a consumer, each object is disposed right after it is
									// handed over, so the consumer must not keep it. erg is then
									// ignored.
									consumer.handleNewObject(iob);
									iob.dispose();
								}
								else if (erg != null)
								{
									erg.put(iob.getLongID(), iob);
								}
							}
						}
						catch (Exception e)
						{
							String message = "Could not get actual Object: ";
							Log.error (message, e, this);	
						}
					}
				}
			}
			catch (Throwable e)
			{
				String message = "Could not get all actual Objects: ";
				Log.error (message, e, this);
			}
		}
	}
	
	
	public long getMinIDL()
	{
		return ivMinID;	
	}

}
