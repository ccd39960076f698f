/*
 * Represents one mouse as a stored object whose data sit in a keyed attribute map under "MOS_"
 * keys, and derives from that map what the client shows and checks: permissions, genotype text,
 * sex bits, location, maturity, generation, licences and owners. The static key constants and type
 * tables define the stored schema; every getter and setter reads or writes through get/set on the
 * inherited map. Location is derived in a chain: the open visits give the current cage ID, that
 * gives the cage, and the cage (or its super cage) gives rack and room. Static helpers take
 * Vectors of mice and apply the same per-mouse rules to a whole selection.
 */
package mausoleum.mouse;

import de.mellerel.netobjects.network.client.TimeMachine;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.IndexObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.user.UserRoomRestriction;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.definitionlists.ListDefinition;
import mausoleum.gui.MFLabel;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.FontManager;
import mausoleum.helper.LongPunkt;
import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.idobjectgroup.IDObjectGroupManager;
import mausoleum.license.License;
import mausoleum.line.Line;
import mausoleum.line.LineManager;
import mausoleum.locus.Locus;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.tierschutz.StressRule;
import mausoleum.printing.util.Wurf;
import mausoleum.rack.Rack;
import mausoleum.rack.RackPos;
import mausoleum.result.MResult;
import mausoleum.room.Room;
import mausoleum.search.profisearch.searcher.MausoSearcherObject;
import mausoleum.strain.Strain;
import mausoleum.strain.StrainManager;
import mausoleum.task.standards.StandardTask;
import mausoleum.ui.UIDef;
import mausoleum.util.Standards;
import mausoleum.visit.Visit;

/**
 * Attribute-map object with no fields of its own beyond constants; all per-mouse state is read via
 * get/getInt/getLong/getDate/getString and written via set, so adding data means adding a key here
 * and in the type tables below.
 */
public class Mouse extends IDObject
{
	public final static long serialVersionUID = -9083185963290878852L;
	
	
	
	//sex
	public final static int NOSEX      =   0;
	/**
	 * Sex is stored as a bit field under SEX: the low bits hold MALE or FEMALE and the high bits
	 * hold the variant flags, so one stored int can be, for example, 1 | 64 = 65 for a
	 * vasectomized male.
	 */
	public final static int MALE       =   1;
	public final static int FEMALE     =   2;
	
	/**
	 * Mask 3 that extracts only the male/female part of the stored sex value; getSex applies it,
	 * so 65 reads back as 1.
	 */
	public static final int NORMAL_SEXES = MALE | FEMALE;
        
        /**
         * Variant flag bits placed well above the sex bits so that OR-ing them never changes the
         * MALE/FEMALE part.
         */
        public static final int VASECTOMIZED = 64;
        public static final int STERILE = 128;
	/**
	 * Mask 192 used by getSexVariant and isNonFertile; any set bit here marks the mouse as not
	 * fertile.
	 */
	public static final int SEX_VARIANTS = VASECTOMIZED | STERILE;

	/**
	 * Negative sentinel for a kid record without a second parent, chosen below zero so it cannot
	 * clash with a real object ID.
	 */
	public static final long NO_OTHER_PARENT = -3;

        /**
         * Common prefix of every key below; keeping it lets all mouse attributes be recognised by
         * prefix in the shared attribute map.
         */
        public static final String MOS_PREFIX = "MOS_";
	public static final String BIRTHDAY             = "MOS_BIRTHDAY"; // java.util.Date
	public static final String STARTMODE            = "MOS_STARTMODE";
	public static final String ENDMODE              = "MOS_ENDMODE";
	public static final String OWNERS               = "MOS_OWNER"; // long[]
	public static final String OWNER_GROUPS         = "MOS_OWNERGROUPS"; // long[]
	
	public static final String VISITS               = "MOS_VISIT"; // Visit[]
	
	public static final String KIDS                 = "MOS_KID"; // long[]
	public static final String KID_BIRTHDAYS        = "MOS_KID_BD"; // int[]
	public static final String KID_SEXES            = "MOS_KID_SX"; // int[]
	public static final String KID_OTHER_PARENT     = "MOS_KID_OP"; // long[]
	public static final String STRAINS              = "MOS_STRAIN"; // IndexObject[]
	public static final String LINEID               = "MOS_LINEID"; // long
	public static final String COMMENT              = "MOS_COMMENT"; // String
	public static final String ACTCAGES             = "MOS_ACTCAGE"; // long

	public static final String EARTAG               = "MOS_EARTAG"; // int
	public static final String SEX                  = "MOS_SEX"; // int
	public static final String FATHER               = "MOS_FATHER"; // long
	public static final String MOTHER               = "MOS_MOTHER"; // long
	public static final String LOCUSGENOTYPES       = "MOS_LOCUSGENOTYPES"; // LocusAndAlleles[]
	public static final String FLAG                 = "MOS_FLAG"; // char
	public static final String PLUG_DATE            = "MOS_PLUGDATE"; // java.util.Date
	public static final String PLUG_ALERT           = "MOS_PLUGALERT"; // int  ... [DAYS]
  public static final String ALL_PLUG_DATES       = "MOS_ALLPLUGDATES"; // int[]

  public static final String OLDTASKS             = "MOS_TASKS"; // Task[]
  public static final String TASKS_EXT            = "MOS_TASKSEXT"; // TaskExtended[]
	public static final String AN_TAG               = "MOS_ANTAG"; // String

	public static final String MAT_LIMIT            = "MOS_MATLIM"; // int ... [DAYS]
	public static final String LICENSEID            = "MOS_LICID"; // long
	public static final String LICENSEID2           = "MOS_LICID2"; // long
	public static final String LINE_LICENSEID       = "MOS_LINLICID"; // long
	public static final String GEN_FATHER           = "MOS_GENFA"; // int
	public static final String GEN_MOTHER           = "MOS_GENMO"; // int
	public static final String GEN_MANUAL           = "MOS_GENMAN"; // int
	public static final String COHORTS              = "MOS_COHORTS"; // long[]

	public static final String ABGESETZT            = "MOS_ABGES"; // Boolean ... die Kinder der Maus sind abgesetzt
	public static final String ABGESETZT_MANUAL     = "MOS_ABGESMAN"; // Boolean
	public static final String ROOM                 = "MOS_ROOM"; // Long
	
	

  public static final String COAT_COLOR = "MOS_COAT_COLOR"; // Integer
  public static final String TISSUE_SAMPLES = "MOS_TISSUE"; // String

	public static final String MRESULTS = "MOS_MRESULTS"; // Vector
	public static final String PREGNANT_DATE = "MOS_PREGNANT"; // Integer
	
		public static final String CAME_FROM            = "MOS_CAME"; // String
		public static final String WENT_TO              = "MOS_WENT"; // String
		
		public static final String EARTAG_PREFIX  = "MOS_ETPF"; // String
		public static final String SPECIAL_DATE   = "MOS_SPDAT"; // Integer
	  public static final String STRESS_LEVELS  = "MOS_STRLEV"; // int[] ... mouse life (normale maus), mouse death (todesmaus), stored line stress (parents of normal mouse)

	public static final String FOSTER_ID 	= "MOS_FOSTID"; // Long
	public static final String WAS_FOSTER = "MOS_WFOST"; // Boolean
	
	public static final String SHIPMENT_ID = "MOS_SHIPID"; // String
	public static final String MOS_BIRTHDAY = BIRTHDAY, MOS_STARTMODE = STARTMODE, MOS_OWNER = OWNERS, MOS_VISIT = VISITS, MOS_KID = KIDS, MOS_KID_BD = KID_BIRTHDAYS, MOS_KID_SX = KID_SEXES, MOS_KID_OP = KID_OTHER_PARENT, MOS_STRAIN = STRAINS, MOS_LINEID = LINEID, MOS_FATHER = FATHER, MOS_MOTHER = MOTHER, MOS_LOCUSGENOTYPES = LOCUSGENOTYPES, MOS_LINLICID = LINE_LICENSEID; // names read by ObjectExtractor

	/**
	 * Pairs of attribute key and Java type name, read two entries at a time; the type names follow
	 * the JVM array notation, so "[J" is long[] and "[I" is int[]. A new attribute needs an entry
	 * here with the exact runtime class of the value it stores.
	 */
	public final static String[] ATTRIBUTES_MOUSE =
	{
		BIRTHDAY, "java.util.Date",
		STARTMODE, "java.lang.Integer",
		ENDMODE, "java.lang.Integer",
		OWNERS, "[J",
		OWNER_GROUPS, "[J",
		VISITS, "[Lmausoleum.visit.Visit;",
		KIDS,    "[J", // long[],
		STRAINS, "[Lde.mellerel.netobjects.objectstore.IndexObject;", // IndexObject[],
		LINEID, "java.lang.Long", // long
		LICENSEID, "java.lang.Long", // long,
		LICENSEID2, "java.lang.Long", // long,
		LINE_LICENSEID, "java.lang.Long",	// long

		COMMENT, "java.lang.String", // String
		ACTCAGES, "java.lang.Long",
		EARTAG, "java.lang.Integer",
		SEX, "java.lang.Integer",
		FATHER, "java.lang.Long",
		MOTHER, "java.lang.Long",
		LOCUSGENOTYPES, "[Lmausoleum.locus.LocusAndAlleles;",
		FLAG, "java.lang.Character",
		
		PLUG_DATE, "java.util.Date",
		ALL_PLUG_DATES, "[I",
		PLUG_ALERT, "java.lang.Integer", // [DAYS]
		TASKS_EXT, "[Lmausoleum.mouse.TaskExtended;",
		AN_TAG, "java.lang.String",
		MAT_LIMIT, "java.lang.Integer",
		GEN_FATHER, "java.lang.Integer",
		GEN_MOTHER, "java.lang.Integer",
		GEN_MANUAL, "java.lang.Integer",
		ABGESETZT, "java.lang.Boolean",

		ABGESETZT_MANUAL, "java.lang.Boolean",
		ROOM, "java.lang.Long",
		COHORTS, "[J",
		KID_BIRTHDAYS, "[I",
		KID_SEXES, "[I",
		KID_OTHER_PARENT, "[J",		
		COAT_COLOR, "java.lang.Integer",
    TISSUE_SAMPLES, "java.lang.String",
		MRESULTS, "java.util.Vector",
		PREGNANT_DATE, "java.lang.Integer",
		CAME_FROM,	// String
		"java.lang.String",
		WENT_TO,
		"java.lang.String",
		
		EARTAG_PREFIX,  // String
		"java.lang.String",
		SPECIAL_DATE, // Integer
		"java.lang.Integer",
		
		STRESS_LEVELS,
		"[I",
		
		FOSTER_ID, "java.lang.Long",
		WAS_FOSTER, "java.lang.Boolean",
		SHIPMENT_ID, "java.lang.String",
		OLDTASKS, "[Lmausoleum.mouse.Task;"
	};


	/**
	 * Fixed sequence of attribute keys, starting with the inherited "IDO_" keys and then the mouse
	 * keys; positions in this array are used as column indexes (see POS_LINE and POS_GT), so
	 * inserting a key in the middle shifts every later position.
	 */
	public final static String[] ORDERED_ATTRIBUTES =
	{
		"IDO_ID",
		"IDO_START_DATE", // date
		"IDO_END_DATE", // date
		"IDO_VERSION", // int
		"IDO_UNIQUELONG", // long
		"IDO_VISIBLE", // boolean
		"IDO_NEVER_EXISTED", // boolean
		"IDO_OGROUP",
		"IDO_FKEY", // String, der externe key
		"IDO_DOK",
		"IDO_SERVID",
		"IDO_UGROUPS",
		"IDO_UGROUPIDS",
		"IDO_SUBTYP",
		BIRTHDAY, // java.util.Date
		STARTMODE, // int
		ENDMODE, // int
		OWNERS, // long[]
		OWNER_GROUPS,
		VISITS, // Visit[]
		KIDS, // long[]
		STRAINS, // Strain-ID;Prozentanteil
		LINEID, // Long
		LICENSEID, // Long
		COMMENT, // String
		ACTCAGES, // Long
		EARTAG, // Integer
		SEX, // Integer
		FATHER, // Long
		MOTHER, // Long
		LOCUSGENOTYPES, // LocusAndAlleles[]
		FLAG, // Character
		
		PLUG_DATE, // java.util.Date
		ALL_PLUG_DATES, // int[]
		PLUG_ALERT, // Integer ... [DAYS]
		TASKS_EXT, // TaskExtended[]
		AN_TAG, // String
		MAT_LIMIT, // [DAYS]
		GEN_FATHER, // Integer
		GEN_MOTHER, // Integer
		GEN_MANUAL, // Integer
		ABGESETZT, // Boolean
		ABGESETZT_MANUAL, // Boolean
		ROOM, // Long
		COHORTS, // long[]
		KID_BIRTHDAYS, // int[]
		KID_SEXES, // int[]
		KID_OTHER_PARENT, // long[]
		COAT_COLOR, // Integer
    TISSUE_SAMPLES, // String
		MRESULTS, // Vector
		PREGNANT_DATE, // Integer
		OLDTASKS, // Task[]
		LICENSEID2,
		CAME_FROM, // String
		WENT_TO, // String
		
		EARTAG_PREFIX,  // String
		SPECIAL_DATE, // Integer
		STRESS_LEVELS,  // int[]
		LINE_LICENSEID, 
		FOSTER_ID,
		WAS_FOSTER,
		SHIPMENT_ID
	};
	

	/**
	 * Index of the line and genotype keys inside ORDERED_ATTRIBUTES, computed once at class load
	 * so callers can address those columns without searching.
	 */
	public final static int POS_LINE = ArrayHelper.findStringInArray (LINEID, ORDERED_ATTRIBUTES);
	public final static int POS_GT = ArrayHelper.findStringInArray (LOCUSGENOTYPES, ORDERED_ATTRIBUTES);
	

	
	/**
	 * Keys written by getExportString when exporting outside the institute; task data are left out
	 * of this set.
	 */
	private final static HashSet EXPORT_ATTRIBUTES = ArrayHelper.createHashSet
	(
		new String[]
		{
			"IDO_FKEY",
			BIRTHDAY,
			STARTMODE,
			ENDMODE,
			STRAINS,
			LINEID,
			COMMENT,
			EARTAG,
			SEX,
			LOCUSGENOTYPES,
			FLAG,
			
			PLUG_DATE,
			PREGNANT_DATE,
			PLUG_ALERT,
			ALL_PLUG_DATES,
			AN_TAG,
			MAT_LIMIT,
			GEN_FATHER,
			GEN_MOTHER,
			GEN_MANUAL,
			COAT_COLOR,
			
			CAME_FROM,
			EARTAG_PREFIX,
			SPECIAL_DATE
		}
	);
	
	
	/**
	 * Same key set as EXPORT_ATTRIBUTES plus TASKS_EXT, used by getExportString when exporting
	 * inside the institute.
	 */
	private final static HashSet EXPORT_ATTRIBUTES_IN_INSTITUTE = ArrayHelper.createHashSet
	(
		new String[]
		{
			"IDO_FKEY",
			BIRTHDAY,
			STARTMODE,
			ENDMODE,
			STRAINS,
			LINEID,
			COMMENT,
			EARTAG,
			SEX,
			LOCUSGENOTYPES,
			FLAG,
			
			PLUG_DATE,
			PREGNANT_DATE,
			PLUG_ALERT,
			ALL_PLUG_DATES,
			AN_TAG,
			MAT_LIMIT,
			GEN_FATHER,
			GEN_MOTHER,
			GEN_MANUAL,
			COAT_COLOR,
			
			CAME_FROM,
			EARTAG_PREFIX,
			TASKS_EXT,
			SPECIAL_DATE
		}
	);
	

	/**
	 * Prefix: es folgt die ID eines Eintrags der Adressliste
	 */
	public static final String TO_OR_FROM_ADDRESS_LIST = "EA:";
	
	/**
	 * Prefix: es folgt nur der Name der Gruppe
	 */
	public static final String TO_OR_FROM_MAUSO_GROUP_NAME = "MGN:";
	
	/**
	 * Prefix: es folgt ein voller Objekt-Identifier (Gruppe und ID)
	 */
	public static final String TO_OR_FROM_MAUSO_GROUP_FULL = "MGI:";
	
	/**
	 * Order of this array defines the slots of getLicenseIds and the order in which
	 * appendLicenseIndexInfo prints IDs: first licence, second licence, then line licence.
	 */
	public static final String[] LICENSE_TAGS = new String[]{LICENSEID, LICENSEID2, LINE_LICENSEID};

	// fuer Konvertierung von Gen-Angaben
	public final static int GENERATION_STOP_SIGNAL = -1;
	/**
	 * These negative codes sit in the generation attributes next to real generation numbers;
	 * getGeneration treats a manual value of GENERATION_STOP_SIGNAL as "no generation" and maps
	 * GENERATION_F0 to generation 1 when computing from parents.
	 */
	public final static int GENERATION_CLEAR_MANUAL_ENTRY = -2;
	// Sonderkennung fuer die Generation F0
	public final static int GENERATION_F0 = -42;
	
	// ---------------------------------------------------------------



    public static Vector getLastVisits (Vector mice)
    {
	// Collects the last element of each mouse's visit array, that is the visit at the highest
	// index; mice with no visit array are skipped, so the result can be shorter than the input.
	Vector erg = new Vector ();
	if (mice != null)
	{
	    for (Iterator iter = mice.iterator (); iter.hasNext ();)
	    {
		Mouse mouse = (Mouse) iter.next ();
		
		Visit [] visits = (Visit []) mouse.get (VISITS);
		if (visits != null)
		    erg.addElement (visits[visits.length - 1]);
	    }
	} // if
	return erg;
    } // getLastVisits




	/**
	 * Returns true only if the selection is non-empty and every mouse passes each check; the loop
	 * stops at the first failing mouse.
	 */
	public static boolean areMiceTouchable (Vector mice)
	{
		boolean erg = false;
		// Only the first element is type-checked; the loop then casts every element to Mouse, so
		// the Vector is expected to hold mice only.
		if (mice != null && !mice.isEmpty () && mice.elementAt (0) instanceof Mouse)
		{
			erg = true;
			for (Iterator iter = mice.iterator (); iter.hasNext ();)
			{
				Mouse mouse = (Mouse) iter.next ();
				if (UserRoomRestriction.isObjectRestricted (mouse))
				{
					erg = false;
					break;
				}
				if (mouse.isDead ())
				{
					erg = false;
					break;
				}				
				// A mouse the user does not own blocks the whole selection unless the global
				// foreign-mouse permission is on.
				if (!mouse.itsMine (null) && !UserManager.cvTouchForeignMice)
				{
					erg = false;
					break;
				}
				// A service caretaker may only touch mice whose room belongs to the caretaker's
				// own service room; a mouse with no room, or a caretaker with no service room ID,
				// fails this test.
				if (MausoleumClient.isServiceCaretaker ())
				{
					Room room = mouse.getRoom ();
					if (room == null || MausoleumClient.cvServiceCTRoomID == null || !MausoleumClient.cvServiceCTRoomID.equals (room.getServiceRoomID ()))
					{
						erg = false;
						break;
					} // if
				} // if
			} // for
		} // if
		return erg;
	} // areMiceTouchable


	/**
	 * Dead mice are not checked, regarded as "touchable"
	 */
	public static boolean areMiceTouchableInclDeads (Vector mice)
	{
		// Same selection rules as areMiceTouchable but without the dead check and without the
		// service-caretaker room check, so a selection of dead mice the user owns yields true.
		boolean erg = false;
		if (mice != null && !mice.isEmpty () && mice.elementAt (0) instanceof Mouse)
		{
			erg = true;
			for (Iterator iter = mice.iterator (); iter.hasNext ();)
			{
				Mouse mouse = (Mouse) iter.next ();
				if (UserRoomRestriction.isObjectRestricted (mouse)
					|| (!mouse.itsMine (null) && !UserManager.cvTouchForeignMice))
				{
					erg = false;
					break;
				} // if
			} // for
		} // if
		return erg;
	} // areMiceTouchableInclDeads

	/** The long value of key common to all mice; nullVal for no mice or no value, multipleVal if they differ. */
	public static long getCommonMouseRefID (Vector mice, String key, long nullVal, long multipleVal)
	{
		long res = nullVal;
		// Example: three mice whose key holds 5, 5 and 7 give multipleVal when the third is read;
		// 5, 5 and 5 give 5; a mouse without the key contributes nullVal, so one unset mouse among
		// set ones also yields multipleVal.
		for (int i = 0; mice != null && i < mice.size (); i++)
		{
			long val = ((Mouse) mice.elementAt (i)).getLong (key, nullVal);
			if (i == 0) res = val;
			else if (val != res) return multipleVal;
		}
		return res;
	}
	
	
	
	/**
	 *  Determines if the mice have a room association giving access to only specified user groups and it is not a user group
	 *  possessed by the current user.  
	 */
	public static boolean areMiceRoomAccesibilityRestricted (Vector mice)
	{
		// The room check runs only for regular or TG-service clients; every other process kind
		// gets false regardless of the mice.
		if (MausoleumClient.isRegularOrTGService ())
		{
			if (mice != null && !mice.isEmpty () && mice.elementAt (0) instanceof Mouse)
			{
				for (Iterator iter = mice.iterator (); iter.hasNext ();)
				{
					Mouse mouse = (Mouse) iter.next ();
					if (mouse.isRoomAccesibilityRestricted ())
					{
						return true;
					}
				} // for
			} // if
		} // if	
		return false;		
	} // areMiceRoomAccesibilityRestricted
	
	

	/**
	 * @return true, wenn die Beziehung eines Elternteils gesetzt werden 
	 * darf. Bedingung: mindestens ein Objekt ist sichtbar und hat diesen
	 * Elternteil noch nicht.
	 */
	public static boolean isParentSettable (Vector selectedObjects, boolean father)
	{
		// Requires the parent-setting privilege and a group shared by all selected objects; then a
		// single visible mouse still lacking the requested parent is enough for true.
		boolean erg = false;
		if (Privileges.hasPrivilege ("MOS_SET_PARENTS"))
		{
			// commonGroup returns null when the selection spans several groups, which makes the
			// whole method return false.
			String commonGroup = IDObject.commonGroup (selectedObjects);
			if (commonGroup != null)
			{
				for (Iterator iterator = selectedObjects.iterator (); iterator.hasNext ();)
				{
					Mouse mouse = (Mouse) iterator.next ();
					if (mouse.isVisible () && mouse.get (father ? Mouse.FATHER : Mouse.MOTHER) == null)
					{
						erg = true;
						break;
					} // if
				} // for
			} // if
		} // if
		return erg;
	} // isParentSettable
        
        
        /**
         * Fills the two output Vectors after clearing them, so earlier contents are dropped; mice
         * whose masked sex is NOSEX go into neither list.
         */
        public static void separateMiceBySex(Vector mice, Vector males, Vector females) {
          males.clear();
          females.clear();
          for (Iterator it = mice.iterator(); it.hasNext();) {
            Mouse maus = (Mouse)it.next();
            int sex = maus.getSex();
            if(sex == MALE) males.add(maus);
            else if(sex == FEMALE) females.add(maus);
          }
        }
	

	public static MyDate getBirthDayMinimumDate (Vector mice)
	{
		MyDate minimum = null;
		if (mice != null && !mice.isEmpty ())
		{
			long minMillis = -1;
			for (int i = 0; i < mice.size (); i++)
			{
				Mouse maus = (Mouse) mice.elementAt (i);
				Date d = maus.getDate (Mouse.BIRTHDAY);
				if (d != null)
				{
					if (d.getTime () > minMillis)
						minMillis = d.getTime ();
				} // if
			} // for
			if (minMillis > 0)
			{
				minimum = MyDate.getMyDate (minMillis);
			} // if
		} // if
		return minimum;
	} // getBirthDayMinimumDate
	
	

	/**
	 * @return true, wenn keine Linie da ist, die Linie eine Breeder-Linie ist oder
	 * alle (bzw. der angefragte) Loci der Maus vollstaendige Allel-Angaben haben
	 */
	public static boolean isGenotypeComplete (Mouse mouse, long singleCheckLocusID)
	{
		// Starts from true, so a mouse without a line or on a breeder line counts as complete;
		// only a non-breeder line with a genotype array can turn the result false.
		boolean erg = true;
		Line line = mouse.getLine ();

		if (line != null && !line.isBreeder ())
		{
			LocusAndAlleles [] lalarr = (LocusAndAlleles []) mouse.get (Mouse.LOCUSGENOTYPES);
			if (lalarr != null)
			{
				for (int i = 0; i < lalarr.length; i++)
				{
					// A singleCheckLocusID of -1 checks every locus; any other value restricts the
					// check to entries of that locus. An entry with a null allele array, or any
					// null or blank allele string, makes the genotype incomplete.
					if (singleCheckLocusID == -1 || lalarr[i].ivLocusID == singleCheckLocusID)
					{
						if (lalarr[i].ivAllele == null)
						{
							erg = false;
							break;
						}

						for (int j = 0; j < lalarr[i].ivAllele.length; j++)
						{
							if (lalarr[i].ivAllele[j] == null || lalarr[i].ivAllele[j].trim ().length () == 0)
							{
								erg = false;
								break;
							}
						}
					} // if
				}
			}
			else
				erg = false; // lalarr == null
		} // if

		return erg;
	} // isGenotypeComplete
	
	
	
	/**
	 * Maps licence number 1 to LICENSEID and 2 to LICENSEID2; any other number yields null, which
	 * is passed straight on to get/getLong by getLicenseID and getLongLicenseID.
	 */
	public static String getLicenseTag (int lizenzNummer)
	{
		String tag = null;
		switch (lizenzNummer)
		{
			case 1:
				tag = LICENSEID;
				break;
			
			case 2:
				tag = LICENSEID2;
				break;
		} // switch
		return tag;
	} // getLicenseTag
	
	
	
	/**
	 * @param lizenzNummer 1 oder 2
	 */
	public long getLicenseID (int lizenzNummer, long defVal)
	{
		return getLong (getLicenseTag (lizenzNummer), defVal);
	} // getLicenseID
	
	
	
	/**
	 * @param lizenzNummer 1 oder 2
	 */
	public Long getLongLicenseID (int lizenzNummer)
	{
		return (Long) get (getLicenseTag (lizenzNummer));
	} // getLongLicenseID
        
        
        
        /**
         * The three stress getters read fixed slots of the STRESS_LEVELS array: slot 0 for life
         * stress, slot 1 for death stress, slot 2 for the stored line stress.
         */
        public int getMouseLifeStressLevel () {
          return getStressLevel(0);
        }
        
        public int getMouseDeathStressLevel () {
          return getStressLevel(1);
        }
        
        public int getStoredMouseLineStressLevel () {
          return getStressLevel(2);
        }
        
        
        /**
         * Returns 0 when no stress array is stored; when one is stored, arrPos must be inside its
         * length.
         */
        public int getStressLevel (int arrPos) {
          int [] stressArr = (int [])get(STRESS_LEVELS);
          return stressArr == null ? 0 : stressArr[arrPos];
        }
        
        
        /**
         * Largest stored stress level, never below 0 because the running maximum starts at 0; an
         * absent array also gives 0.
         */
        public int getMaxStoredStressLevel () {
          int res = 0;
          int [] stressArr = (int [])get(STRESS_LEVELS);
          if(stressArr != null) {
            for (int i = 0; i < stressArr.length; i++) {
              if(stressArr[i] > res) res = stressArr[i];
            }
            return res;
          }
          else return res;
        }
        
        /**
         * Unlike the stored slots, this computes the stress level now from the current line and
         * this mouse through StressRule.
         */
        public int getAktLineStressLevel () {
          return StressRule.getStress(getLine(), this);
        }
        

	/**
	 * Dead or room-restricted mice are never touchable; otherwise the global foreign-mouse flag
	 * grants access, and failing that ownership by the current user decides.
	 */
	public boolean isTouchable ()
	{
		if (isDead () || UserRoomRestriction.isObjectRestricted (this))
			return false;
		if (UserManager.cvTouchForeignMice)
			return true;
		return itsMine (null);
	} // isTouchable

	/**
	 * Variant for an explicit user: checks death, then the TOUCH_FOREIGN_MICE privilege of that
	 * user, then ownership by that user; the room restriction test of the no-argument version is
	 * not applied here.
	 */
	public boolean isTouchable (User user)
	{
		if (isDead ())
			return false;
		if (Privileges.hasPrivilege (user, "TOUCH_FOREIGN_MICE"))
			return true;
		return itsMine (user);
	} // isTouchable


	/**
	 * True only on regular or TG-service clients and only when the mouse has a room that is not
	 * accessible for groups; a mouse with no room is never restricted.
	 */
	public boolean isRoomAccesibilityRestricted ()
	{
		if (MausoleumClient.isRegularOrTGService ())
		{
			Room room = getRoom ();
			if (room != null)
				return !room.isAccessibleForGroups ();
		} // if
		return false;
	} // isRoomAccesibilityRestricted


	/**
	 * Expects a masked sex; a raw stored value with variant bits, such as 65, falls into the
	 * default branch and is translated as unknown.
	 */
	public static String translateSex (int sex)
	{
		String erg = Babel.get ("NOTSET");
		switch (sex)
		{
			case NOSEX:
				erg = Babel.get ("NOTSET");
				break;

			case MALE:
				erg = Babel.get ("MALE");
				break;

			case FEMALE:
				erg = Babel.get ("FEMALE");
				break;

			default:
				erg = Babel.get ("UNKNOWN");
				break;
		}
		return erg;
	} // translateSex


	/**
	 * Tells the task handling which attribute holds this object's task list; mice keep their tasks
	 * under TASKS_EXT.
	 */
	public String getTaskKey ()
	{
		return TASKS_EXT;
	} // getTaskKey
	
	
    /**
     * Use this in cointanction with other data !
     */
    public String getBrowseName ()
    {
	// Browse name is the ear tag string with the alive marker and line or strain prefix, falling
	// back to the AN tag and finally to the fixed placeholder when neither tag is present.
	return getCLLWEartagString ("[without Eartag]", true, true);
    } // getBrowseName


    /**
     * Appends human-readable lines after the inherited ones; lines that link to another object
     * carry a tab followed by "object|group|type|id", where type is the numeric object kind (6
     * user, 1 mouse, 2 cage, 7 line, 14 locus, 8 strain).
     */
    public void addBrowserLines (Vector target, String group, HashSet wantedObjectTypes)
    {
	    super.addBrowserLines (target,group,wantedObjectTypes);

	    // Sex is read with default 0 and passed unmasked, so a stored variant bit makes
	    // translateSex report unknown here.
	    target.add (new StringBuffer ("Sex = ").append (translateSex (getInt (SEX, 0))).toString ());
	    char c = getChar (FLAG);
	    // Flag value 1 is shown as a fixed pointing-hand symbol; any other non-zero char is shown
	    // as that char itself, and 0 means no mark.
	    if (c == (char) 1)
		target.add ("Mark = \u261e");
	    else if(c != (char) 0)
	    {
		char[] ica = new char[1];
		ica[0] = c;
		target.add (new StringBuffer ("Mark = ").append (new String (ica)).toString ());
	    } // if

	    int i = getInt (EARTAG, 0);
	    if (i != 0)
		target.add (new StringBuffer ("Eartag = ").append (i).toString ());

	    String s = getString (AN_TAG, null);
	    if (s != null)
		target.add (new StringBuffer ("Tag = ").append (s).toString ());
	    Date bd = getDate (BIRTHDAY);
	    if (bd != null)
		target.add (new StringBuffer ("Birthday = ").append (DatumFormat.getJustDateString (bd.getTime ())).toString ());
	    i = getInt (STARTMODE, 0);
	    if (i != 0)
		target.add (new StringBuffer ("Startmode = ").append (Visit.translateMode(i)).toString ());
	    i = getInt (ENDMODE, 0);
	    if (i != 0)
		target.add (new StringBuffer ("Endmode = ").append (Visit.translateMode(i)).toString ());

	    // 6 = User
	    if (wantedObjectTypes == null || wantedObjectTypes.contains (new Integer (6)))
	    {
		// The first owner ID is labelled primary owner and all later ones plain owners; owner
		// groups are not listed here.
		long[] arr = (long[]) get (OWNERS);
		if (arr != null)
		{
		    for (int j = 0; j < arr.length; j++)
		    {
			if (j == 0)
			{
			    IDObject ido = ObjectStore.getObjectDeadOrAlive (6, arr[j], group, null, false);
			    target.add (new StringBuffer ("Primary owner: ").append(ido.getBrowseName ()).append("\t")
				.append("object|").append(group).append("|").append(6).append("|").append(arr[j]).toString());
			} // if
			else
			{
			    IDObject ido = ObjectStore.getObjectDeadOrAlive (6, arr[j], group, null, false);
			    target.add (new StringBuffer ("Owner: ").append(ido.getBrowseName ()).append("\t")
				.append("object|").append(group).append("|").append(6).append("|").append(arr[j]).toString());
			} // else
		    }
		}
	    } // if User

	    // 1 = Mouse
	    long l = getLong(MOTHER, 0);
	    // Parent and kid links are added whatever wantedObjectTypes contains; only owners, cages,
	    // line, loci and strains are filtered by it.
	    if (l != 0)
	    {
		IDObject ido = ObjectStore.getObjectDeadOrAlive (1, l, group, null, false);
		target.add (new StringBuffer ("Mother: ").append(ido.getBrowseName ()).append("\t")
		    .append("object|").append(group).append("|").append(1).append("|").append(l).toString());
	    }
	    l = getLong(FATHER, 0);
	    if (l != 0)
	    {
		IDObject ido = ObjectStore.getObjectDeadOrAlive (1, l, group, null, false);
		target.add (new StringBuffer ("Father: ").append(ido.getBrowseName ()).append("\t")
		    .append("object|").append(group).append("|").append(1).append("|").append(l).toString());
	    }
	    long[] arr2 = (long[]) get (KIDS);
	    if(arr2 != null)
	    {
		for (int j = 0;j < arr2.length;j++)
		{
		    IDObject ido = ObjectStore.getObjectDeadOrAlive (1, arr2[j], group, null, false);
		    target.add (new StringBuffer ("Kid: ").append(ido.getBrowseName ()).append("\t")
			.append("object|").append(group).append("|").append(1).append("|").append(arr2[j]).toString());
		} // for
	    } // if

	    // 2 = Cage
	    if (wantedObjectTypes == null || wantedObjectTypes.contains (new Integer (2)))
	    {
		// Visits
		Visit [] varr = (Visit []) get (VISITS);
		// A visit with no end date is listed as the current visit in a cage, every other visit as
		// an old one; all visits are listed in stored order.
		if (varr != null)
		{
		    for (int ii = 0; ii < varr.length; ii++)
		    {
			Visit vis = varr[ii];
			if (vis.ivEndDate == null)
			{
			    IDObject ido = ObjectStore.getObjectDeadOrAlive (2, vis.ivCageID, group, null, false);
			    target.add (new StringBuffer ("Act. visit in cage: ").append(ido.getBrowseName ()).append("\t")
				.append("object|").append(group).append("|").append(2).append("|").append(vis.ivCageID).toString());
			}
			else
			{
			    IDObject ido = ObjectStore.getObjectDeadOrAlive (2, vis.ivCageID, group, null, false);
			    target.add (new StringBuffer ("Old visit in cage: ").append(ido.getBrowseName ()).append("\t")
				.append("object|").append(group).append("|").append(2).append("|").append(vis.ivCageID).toString());
			}
		    } // for
		} // if
	    } // CAGE

	    // 7 = Line
	    if (wantedObjectTypes == null || wantedObjectTypes.contains (new Integer (7)))
	    {
		l = getLong(LINEID, 0);
		if (l != 0)
		{
		    IDObject ido = ObjectStore.getObjectDeadOrAlive (7, l, group, null, false);
		    target.add (new StringBuffer ("Line: ").append(ido.getBrowseName ()).append("\t")
			.append("object|").append(group).append("|").append(7).append("|").append(l).toString());
		}
	    } // if

	    // 14 = Locus
	    if (wantedObjectTypes == null || wantedObjectTypes.contains (new Integer (14)))
	    {
		// LocusAndAlleles[]
		LocusAndAlleles[] lalarr = (LocusAndAlleles [])get (LOCUSGENOTYPES);
		// One line is produced per allele, not per locus, so a locus with two alleles gives two
		// lines that link to the same locus.
		if (lalarr != null)
		{
		    for (int lali = 0; lali < lalarr.length; lali++)
		    {
			if (lalarr[lali].ivAllele != null)
			{
			    for (int j = 0; j < lalarr[lali].ivAllele.length; j++)
			    {
				IDObject ido = ObjectStore.getObjectDeadOrAlive (14, lalarr[lali].ivLocusID, group, null, false);
				target.add (new StringBuffer ("Allel: \"").append(lalarr[lali].ivAllele[j]).append("\" from Locus: ").append(ido.getBrowseName ()).append("\t")
				     .append("object|").append(group).append("|").append(14).append("|").append(lalarr[lali].ivLocusID).toString());
			    } // for j
			} // if
		    } // for i
		} // if
	    } // if LOCUS

	    // 8 = Strain
	    if (wantedObjectTypes == null || wantedObjectTypes.contains (new Integer (8)))
	    {
		// IndexObject[] ... Strains
		IndexObject[] ioarr = (IndexObject [])get (STRAINS);
		if (ioarr != null)
		{
		    for (int j = 0; j < ioarr.length; j++)
		    {
			IndexObject indob = ioarr[j];
			IDObject ido = ObjectStore.getObjectDeadOrAlive (8, indob.ivObjectID, group, null, false);
			// ivNumber is the strain fraction, formatted with the shared percent formatter before
			// the strain's browse name.
			target.add (new StringBuffer ("Strain (").append(StringHelper.PERC_FORMATTER.format (indob.ivNumber)).append("): ").append(ido.getBrowseName ()).append("\t")
			     .append("object|").append(group).append("|").append(8).append("|").append(indob.ivObjectID).toString());
		    } // for j
		} // if
	    } // if STRAIN

	    Date pd = getDate (PLUG_DATE);
	    if (pd != null)
		target.add (new StringBuffer ("Plugdate = ").append (DatumFormat.getJustDateString (pd.getTime ())).toString ());
	    i = getInt (PLUG_ALERT, 0);
	    if (i != 0)
		target.add (new StringBuffer ("Plug alert = ").append (i).append(" days").toString ());
			// PREGNANT_DATE is stored as an int day number rather than a Date, so it goes through
			// the int overload of the date formatter, as the collected plug dates do.
			Integer pregdate = (Integer) get (PREGNANT_DATE);
			if (pregdate != null)
				target.add (new StringBuffer ("Pregnant date = ").append (DatumFormat.getJustDateString (pregdate.intValue ())).toString ());
	    int[] iarr = (int []) get (ALL_PLUG_DATES);
	    if (iarr != null)
	    {
		for (int j = 0; j < iarr.length; j++)
		{
			target.add (new StringBuffer ("Collected plugdate = ").append (DatumFormat.getJustDateString (iarr[j])).toString ());
		 }
	     }

	    int matlim = getInt (MAT_LIMIT, 0);
	    if (matlim != 0)
	    {
		target.add (new StringBuffer ("Maturity limit [days] = ").append (matlim).toString ());
	    } // if

	    s = getString (COMMENT, null);
	    // The comment text is Base64-encoded so that tabs and line breaks in it cannot break the
	    // one-line, tab-separated format of these browser lines.
	    if (s != null && s.trim ().length () != 0)
		target.add (new StringBuffer ("Comment\t\t").append (Base64Manager.encodeBase64 (s)).toString ());
	}

	
	
	/**
	 * Barcode text is "M" followed by the object ID, e.g. ID 1234 gives "M1234".
	 */
	public String getBarcodeString ()
	{
		return new StringBuffer ("M").append (getID ()).toString ();
	} // getBarcodeString
	
	
	
    /**
     * Baut den String fuer den Export zusammen. Im Institut werden Gruppen-Tasks
     * dabei voruebergehend durch Tasks mit ausgeschriebener Beschreibung ersetzt.
     */
		public String getExportString (boolean isInInstitute) 
		{
			// Inside the institute, group tasks are swapped for copies with procedure type -1 and
			// a written-out description, the map is committed, the export XML is built, and the
			// original array is then set and committed again; the two commits bracket the export.
			TaskExtended[] oarr = (TaskExtended []) null;
			if (isInInstitute)
			{
				oarr = (TaskExtended []) get (TASKS_EXT);
				if (oarr != null)
				{
					TaskExtended[] narr = new TaskExtended [oarr.length];
					for (int i = 0; i < narr.length; i++)
					{
						// Non-group tasks are placed into the new array as the same objects; only
						// group tasks are copied through the TaskExtended copy constructor before
						// being changed, so the originals kept in oarr stay untouched.
						if (StandardTask.isGroupTask (oarr[i].ivProcType))
						{
							String name = StandardTask.getDescription (getGroup (), oarr[i].ivProcType, "?", false, null);
							narr[i] = new TaskExtended (oarr[i]);
							narr[i].ivProcType = -1;
							narr[i].ivDescription = name;
						}	 // if
						else
							narr[i] = oarr[i];
					}
					set (TASKS_EXT, narr);
					commit (false);
				} // if
			} // if

			
	// Which key set is exported depends only on isInInstitute; the task attribute is part of the
	// export only inside the institute.
	String res = IDObjectXMLHandler.getExportXML
	(
	 this,
	 isInInstitute ? EXPORT_ATTRIBUTES_IN_INSTITUTE : EXPORT_ATTRIBUTES
	);

			// oarr is non-null only when the institute branch ran and tasks existed, so the
			// restore runs exactly when the replacement did.
			if (isInInstitute && oarr != null) // wieder zurück setzen
			{
					set (TASKS_EXT, oarr);
					commit (false);
			} // if
			
			return res;
    }  // getExportString




  /**
   * berechnet die Farbe der Linie oder null
   */
   public Color getLineColor ()
   {
     // Reads the colour straight from the line's attribute map; null when the mouse has no line or
     // the line has no colour.
     Line ll = getLine ();
     return ll != null ? (Color) ll.get ("LIN_COLOR") : null;
   }// getLineColor



    /**
     *
     * @return boolean ... flag
     */
    public boolean itsMine (User user)
    {
	// A null user means the current user, for whom the caretaker flag grants ownership; for an
	// explicit user, caretaker membership of that user does the same. Otherwise ownership is
	// decided by itsMineInner.
	return user == null
			? UserManager.cvIsCareTaker || itsMineInner (UserManager.getUser ())
			: UserManager.isACareTaker (user) || itsMineInner (user);
    }// isItMine



    /**
     * A mouse with neither owners nor owner groups belongs to everybody. Otherwise, only for a
     * real user, the user's ID is looked up in OWNERS and then the user's owner groups are
     * intersected with OWNER_GROUPS; a non-real user gets false.
     */
    private boolean itsMineInner (User user)
    {
	boolean res = false;
	long[] owners = (long[]) get (OWNERS);
	long[] ownerGroups = (long[]) get (OWNER_GROUPS);

	if (owners == null && ownerGroups == null)
	    res = true;

	else if (UserManager.isRealUser ())
	{
	    long userID = user.getID ();
	    if(owners != null)
	    {
		for (int i = 0; i < owners.length; i++)
		{
		    if (owners[i] == userID)
		    {
			res = true;
			break;
		    }
		}
	    } // if owners

	    if (!res)
	    {
		// Group ownership compares IDs pairwise, e.g. mouse groups {3, 8} and user groups {8}
		// match on 8.
		long[] userOwnerGroups = (long[]) user.get ("USR_OWNER_GROUPS");
		if (ownerGroups != null && userOwnerGroups != null)
		{
		    for (int i = 0; i < ownerGroups.length; i++)
		    {
			for (int j = 0; j < userOwnerGroups.length; j++)
			{
			    if (ownerGroups[i] == userOwnerGroups[j])
			    {
				res = true;
				break;
			    }
			}
		    }
		}
	    } // if nicht owner
	} // if realUser

	return res;
    }// isItMine




    /**
     * Scans the STRAINS entries for the given strain ID; the share in ivNumber plays no part, so
     * even a small fraction counts.
     */
    public boolean ofStrain (long strainID)
    {
	IndexObject[] strains = (IndexObject[]) get (STRAINS);
	if(strains != null)
	{
	    for (int i = 0; i < strains.length; i++)
	    {
		if (strains[i].ivObjectID == strainID)
		    return true;
	    }
	} // if
	return false;
    } // ofStrain




   /**
    * The set must hold Long values, since each strain ID is boxed before the lookup.
    */
   public boolean ofStrains (HashSet strainIDs)
   {
	IndexObject[] strains = (IndexObject[]) get (STRAINS);
	if (strains != null)
	{
	    for (int i = 0; i < strains.length; i++)
	    {
		// Boxing each ID into a Long makes HashSet lookup work by value; a set filled with Integer
		// values would never match.
		if (strainIDs.contains (new Long (strains[i].ivObjectID)))
		    return true;
	    }
	} // if
	return false;
    }



    public boolean ofLine (long lineID)
    {
	if(getLong(LINEID, 0) == lineID)
	    return true;
	return false;
    }



    /**
     * @param locusID ... the locusID to be found
     * @return
     *  true, if a LocusAndAlleles[]-Attribute contains <code>locusID</code>,
     *  else false
     */
    public boolean hasLocus (long locusID)
    {
	boolean res = false;
	// Non-positive locus IDs are rejected up front and yield false without reading the genotype.
	if (locusID > 0)
	{
	    LocusAndAlleles [] lal = (LocusAndAlleles []) get (LOCUSGENOTYPES);
	    if (lal != null)
	    {
		for (int i = 0; i < lal.length; i++)
		    if (lal[i].ivLocusID == locusID)
		    {
			res = true;
			break;
		    }
	    }
	}
	return res;
    }


    /**
     * same as above, but for HashSet of locus IDs, true, wenn mind. eine ID in den Locus passt
     */
     public boolean hasLocus (HashSet locusIDs)
     {
	 // The set must contain Long values; a null set yields false.
	 boolean res = false;
	 if (locusIDs != null)
	 {
	    LocusAndAlleles [] lal = (LocusAndAlleles []) get (LOCUSGENOTYPES);
	    if (lal != null)
	    {
		for (int i = 0; i < lal.length; i++)
		    if (locusIDs.contains (new Long (lal[i].ivLocusID)))
		    {
			res = true;
			break;
		    }
	    } // if
	 } // if
	 return res;
     } // hasLocus




    /**
     * @param allel das allel
     * @return
     *  true, if a LocusAndAlleles[]-Attribute contains <code>locusID</code> and allel,
     *  else false
     */
    public boolean hasAllel(long locusID, String allel)
    {
	boolean res = false;
	// Exact, case-sensitive string match of one allele within the entry for that locus.
	if (locusID > 0 && allel != null)
	{
	    LocusAndAlleles [] lal = (LocusAndAlleles []) get (LOCUSGENOTYPES);
	    if (lal != null)
	    {
		for (int i = 0; i < lal.length; i++)
		    if (lal[i].ivLocusID == locusID && lal[i].ivAllele != null)
		    {
			for (int ai = 0; ai < lal[i].ivAllele.length; ai++)
			    if (allel.equals (lal[i].ivAllele[ai]))
			    {
				res = true;
				break;
			    } // allele

		    } // LocusID stimmt
	    } // lal ist da
	} // valid args
	return res;
    } // hasAllel



    /**
     * @ returns true, if this mouse is owned by one of the userIDs
     */
   public boolean isOwnedBy (HashSet userIDs, String tag)
   {
	// tag names the long[] attribute to look in, typically OWNERS or OWNER_GROUPS; the set must
	// contain Long values.
	long[] arr = (long[]) get (tag);

	if(arr != null)
	{
	    for(int j = 0; j < arr.length; j++)
		if(userIDs.contains (new Long (arr[j])))
		    return true;
	}
	return false;
    } // isOwnedBy



    /**
     * Die Maus wird gefragt, welchen Genotyp sie hat.
     */
    public String getGenotype ()
    {
	// Uses "?" as the answer when the mouse has no line or its line defines no loci.
	return getGenotype ("?");
    } // getGenotype


    public String getGenotype (String nullVal)
    {
	// A breeder line always reports "wt" without looking at the stored genotype.
	Line line = getLine ();
	if (line == null)
	    return nullVal;
	else if (line.isBreeder ())
	    return "wt";

	LocusAndAlleles [] lalInMouse = (LocusAndAlleles []) get (LOCUSGENOTYPES);

	LocusAndAlleles [] lalInLine = (LocusAndAlleles []) line.get ("LIN_LOCIALLELES");
	if (lalInLine == null)
	    return nullVal;

	StringBuilder msb = new StringBuilder ();
	// Output follows the locus order of the line, not of the mouse, so loci stored on the mouse
	// but not on its line are left out; parts are joined with ";".
	for (int i = 0; i < lalInLine.length; i++)
	{
		if (i != 0)
			msb.append (";");
	    LocusAndAlleles found = LocusAndAlleles.findElement (lalInLine[i], lalInMouse);
	    // Loci the line defines but the mouse lacks are rendered from an empty LocusAndAlleles for
	    // that locus ID, so each line locus still gets a slot.
	    if (found == null)
		msb.append (new LocusAndAlleles (lalInLine[i].ivLocusID).toGenotypeString (getGroup ()));
	    else
		msb.append (found.toGenotypeString (getGroup ()));
	} // for
	return msb.toString ();
    } // getGenotype




    /**
     * "Genotyp" wird im Gegensatz zur anderen Methode getGenotype() nicht zusammengefasst,
     * sondern in Form des String-Arrays <br>
     * (Locusname, Allel-String) je Locus zurückgegeben.
     */
    public String[] getGenotypeStringArray()
    {
	// Returns null for no line, a breeder line or a line without loci; otherwise 2 entries per
	// line locus, name at even and allele string at odd index, e.g. 3 loci give 6 entries.
	String[] res = null;
	Line line = getLine();
	if (line != null && !line.isBreeder())
	{
	    LocusAndAlleles [] lalInMouse = (LocusAndAlleles []) get (LOCUSGENOTYPES);
	    LocusAndAlleles [] lalInLine = (LocusAndAlleles []) line.get ("LIN_LOCIALLELES");
	    if (lalInLine != null)
	    {
		String group = getGroup ();
		res = new String[2*lalInLine.length];
		for (int i = 0; i < lalInLine.length; i++)
		{
		    LocusAndAlleles found = LocusAndAlleles.findElement (lalInLine[i], lalInMouse);
		    // 14 = Locus
		    Locus locus = (Locus) ObjectStore.getObjectDeadOrAlive (14, lalInLine[i].ivLocusID, group, null, false);
		    if (locus != null)
		    {
			res[2*i] = locus.getName ();
			res[2*i+1] = LocusAndAlleles.getAlleleString (locus, found == null ? null : found.ivAllele);
		    } // if != null
		    else
		    {
			// If the locus object cannot be found its name becomes "?", and the allele string is
			// still built with a null locus.
			res[2*i] = "?";
			res[2*i+1] = LocusAndAlleles.getAlleleString (locus, found == null ? null : found.ivAllele);
		    } // else
		} // for i
		return res;
	    } // if != null
	} // if != null
	return res;
    } // getGenotypeStringArray




    /**
     * Builds a list of labels with mixed fonts; farr must have at least 5 entries: index 1 for
     * locus names, 2 for alleles and "wt", 3 for a missing allele, 4 for the empty label.
     */
    public Vector getMultiFontGenotype (Font[] farr, boolean gtPralineMode)
    {
	Vector erg = new Vector ();

	Line line = getLine ();
	if (line == null)
	    erg.addElement (new MFLabel ("", farr[4]));
	else if(line.isBreeder ())
	{
		// In praline mode a breeder mouse shows " wt [strains]" when it has a strain string,
		// otherwise just " wt ".
		if (gtPralineMode)
		{
				String strains = getCLLWStrainString ();
				if (strains != null && strains.length () != 0)
				    erg.addElement (new MFLabel (new StringBuffer (" wt [").append (strains).append ("]").toString (), farr[2]));
				else
						erg.addElement (new MFLabel (" wt ", farr[2]));
		}
		else
		    erg.addElement (new MFLabel (" wt ", farr[2]));
	}
	else
	{
	    String group = getGroup ();

	    LocusAndAlleles[] lalInMouse = (LocusAndAlleles []) get (LOCUSGENOTYPES);
	    LocusAndAlleles[] lalInLine = (LocusAndAlleles []) line.get ("LIN_LOCIALLELES");
	    if (lalInLine != null)
	    {
		// Labels alternate: locus name (prefixed " ; " after the first), then its allele string or
		// the NO_ALLEL marker, so n line loci give 2n labels.
		for (int i = 0; i < lalInLine.length; i++)
		{
		    LocusAndAlleles found = LocusAndAlleles.findElement (lalInLine[i], lalInMouse);
		    erg.addElement (new MFLabel
						(
							new StringBuffer (String.valueOf (i == 0 ? "" : " ; ")).append
							(
								LocusAndAlleles.getLocusName (group, lalInLine[i].ivLocusID)
							).append (" ").toString (),
							farr[1]
						)
					);
		    if (found != null && found.ivAllele != null)
					erg.addElement (new MFLabel (found.getAlleleString (group), farr[2]));
		    else
			erg.addElement (new MFLabel(LocusAndAlleles.NO_ALLEL, farr[3]));
		} // for i
	    } // if != null
	    else
		erg.addElement (new MFLabel ("", farr[4]));
	} // else
	return erg;
    } // getMultiFontGenotype




    /**
     * Start of the sexually active span is birth plus the maturity limit, with the object's start
     * date used when no birthday is set; the span ends at the end date, or at the current system
     * time while alive. Null when no date is available.
     */
    public LongPunkt getSexualActiveDates ()
    {
	LongPunkt erg = null;
	long limit = getMaturityLimit ();
	Date birthDate = getDate (BIRTHDAY);
	if (birthDate == null)
	    birthDate = getDate ("IDO_START_DATE");

	if (birthDate != null)
	{
	    // Example: born at time B with a 42-day limit, the span starts at B + 42 × 86,400,000 ms.
	    long start = birthDate.getTime () + limit;
	    Date endDate = getDate ("IDO_END_DATE");
	    if (endDate != null)
		erg = new LongPunkt (start, endDate.getTime ());
	    else
		erg = new LongPunkt (start, System.currentTimeMillis ());
	}
	return erg;
    } // getSexualActiveDates



    /**
     * Static accessor to the sex key, letting code that has no Mouse instance build queries on
     * that attribute.
     */
    public static String getSexTag ()
    {
	return SEX;
    } // getSexTag



    public int getSex ()
    {
	return getSex (NOSEX);
    } // getSex



    /**
     * Masks the stored value with NORMAL_SEXES, so variant bits never leak into callers; the
     * default itself is also masked.
     */
    public int getSex (int defVal)
    {
	return getInt (SEX, defVal) & NORMAL_SEXES;
    } // getSex



    public void setNormalSex (int sex)
    {
	// nur das Steril-Bit bleibt erhalten
	int sexToSet = (getInt (SEX, NOSEX) & STERILE) | sex;
	// Example: stored 129 (STERILE | MALE), setting FEMALE gives 128 | 2 = 130; a result of 0
	// removes the attribute by storing null.
	set (SEX, sexToSet == NOSEX ? null : new Integer (sexToSet));
    } // setNormalSex



	/**
	 * Returns only the variant bits, 64, 128 or 192, or 0 when none are set.
	 */
	public int getSexVariant (int defVal)
	{
		return getInt (SEX, defVal) & SEX_VARIANTS;
	} // getSexVariant
	

	/**
	 * getSex already strips variant bits, so the new value is the sex plus the given variant: a
	 * male with variant STERILE becomes 1 + 128 = 129, and any earlier variant is dropped.
	 */
	public void setSexVariant (int variant)
	{
		int sexToSet = getSex () + variant;
		set (SEX, sexToSet == NOSEX ? null : new Integer (sexToSet));
	} // setSexVariant
	
	
        /**
         * Setting true ORs in VASECTOMIZED and keeps other bits; setting false masks to
         * NORMAL_SEXES, which clears both variant bits, STERILE included.
         */
        public void setVasectomized(boolean sterile) {
	  int sexToSet = sterile ? (getInt(SEX, NOSEX) | VASECTOMIZED) : (getInt(SEX, NOSEX) & NORMAL_SEXES);
	  set (SEX, sexToSet == NOSEX ? null : new Integer (sexToSet));
        }


	/**
	 * Any variant bit, vasectomized or sterile, marks the mouse as not fertile.
	 */
	public boolean isNonFertile ()
	{
		boolean erg = false;
		if ((getInt (SEX, NOSEX) & SEX_VARIANTS) != 0)
			erg = true;
		return erg;
	} // isNonFertile



	/**
	 * First mouse sets the value and every later mouse must match, else errorValue is returned at
	 * once; an empty or null Vector yields nullValue.
	 */
	public static int getCommonSex (Vector idobjects, int nullValue, int errorValue)
	{
		int tmpValue = nullValue;
		if (idobjects != null && !idobjects.isEmpty ())
		{
			boolean first = true;
			for (Iterator iter = idobjects.iterator (); iter.hasNext ();)
			{
				Mouse ido = (Mouse) iter.next ();
				if (first)
				{
					tmpValue = ido.getSex (nullValue);
					first = false;
				}
				else
				{
					if (tmpValue != ido.getSex (nullValue))
					{
						tmpValue = errorValue;
						break;
					} // if
				} // else
			} // for
		} // if
		return tmpValue;
	} // getCommonSex




	/**
	 * @return alle Visits, die in die sexuelle aktive Phase reinfallen
	 */
	public Vector getSexualActiveVisits (long nullVal)
	{
		// Each visit is intersected with the active span; visits that do not overlap it return
		// null from createIntersectVisit and are dropped, so the result holds new intersected
		// visits, not the stored ones.
		Vector erg = new Vector ();
		LongPunkt timespan = getSexualActiveDates ();
		if (timespan != null)
		{
			Visit[] arr = (Visit[]) get (VISITS);
			if (arr != null)
			{
				for(int i = 0; i < arr.length; i++)
				{
					 Visit nv = arr[i].createIntersectVisit (timespan, nullVal);
					 if (nv != null)
						erg.add (nv);
				} // for
			} // if
		} // if
		return erg;
	} // getSexualActiveVisits
	
	

		/**
		 * Looks only at the last visit in the array and only for a living, visible mouse;
		 * getActCageIDAlsoDead instead scans all open visits.
		 */
		public long getActCageIDFromARR (long defVal)
		{
			if (isAliveAndVisible ())
			{
				Visit[] arr = (Visit []) get (VISITS);
				if (arr != null && arr.length != 0)
				{
					Visit vis = arr[arr.length - 1];
					if (vis. ivEndDate == null)
						return vis.ivCageID;
				}
			} // if
			return defVal;
		} // getActCageIDFromARR
		
	

	/**
	 * For a proxy only the copy marker and tag are shown; otherwise tag, genotype when known, and
	 * strain string are separated by three spaces, with "?" for a missing strain.
	 */
	public String getGenealogyString (boolean isProxy)
	{
		StringBuffer sb = new StringBuffer ();
		if (isProxy)
		{
			sb.append (Babel.get ("COPYOF")).append (" ");
			sb.append (getCLLWEartagString ("[?]", true, true));
		}
		else
		{
			sb.append (getCLLWEartagString ("[?]", true, true)).append ("   ");

			String gt = getGenotype ();
			if(gt.length ()>0 && !gt.equals ("?"))
				sb.append (gt).append ("   ");

			String strstr = getCLLWStrainString ();
			if (strstr.length () == 0)
				sb.append ("?");
			else
				sb.append (strstr);
		}
		return sb.toString ();
	}


    /**
     * A mouse without a line is not a breeder.
     */
    public boolean isBreeder ()
    {
	Line line = getLine ();
	return line != null ? line.isBreeder () : false;
    }



	public Cage getActCage ()
	{
		Cage erg = null;
		// -1 serves as the "no cage" sentinel for the lookup; a missing cage object is logged and
		// null returned.
		long cid = getActCageID (-1);
		if (cid != -1)
		{
			// 2 = Cage
			erg = (Cage) ObjectStore.getObjectDeadOrAlive (2, cid, getString ("IDO_GROUP"), null, false);
			if (erg == null)
			{
				Log.warn ("Cage not found for Mouse " + this + " cage ID " + cid, Mouse.class);
			} // if
		} // if
		return erg;
	} // getActCage
	
	

    /**
     * A set end date means the mouse has left, so no current cage is reported even if a visit is
     * still open.
     */
    public long getActCageID (long defVal)
    {
	if(get ("IDO_END_DATE") != null)
	    return defVal;
	return getActCageIDAlsoDead (defVal);
    } // getActCageID
	
	

    public long getActCageIDAlsoDead (long defVal)
    {
	long cid = defVal;

	Visit[] visits = (Visit[]) get(VISITS);
	if (visits != null)
	{
	    long start = 0;
	    // Among visits with no end date and a start date, the one with the latest start wins;
	    // start begins at 0, so open visits with a start at or before the epoch are ignored.
	    for (int i = 0; i < visits.length; i++)
	    {
		if (visits[i].ivEndDate == null && visits[i].ivStartDate != null)
		{
		    long vmillis = visits[i].ivStartDate.getTime ();
		    if (vmillis > start)
		    {
			start = vmillis;
			cid = visits[i].ivCageID;
		    }
		}
	    }
	}
	return cid;
    }





    /**
     * @return true, wenn die Maus lebt und in einem Verpaarungskaefig sitzt
     */
    public boolean isInMatingCage ()
    {
	// False when the mouse has no current cage, which includes any mouse with an end date.
	Cage cage = getActCage ();
	return cage != null ? cage.isMatingCage () : false;
    } // isInMatingCage




    public boolean isSexActive ()
    {
	return isSexActive (System.currentTimeMillis ());
    } // isSexActive




    /**
     * Requires the mouse to be alive at that time and to have a birthday; the age must be strictly
     * greater than the maturity limit, so on exactly the limit the mouse is not yet active.
     */
    public boolean isSexActive (long millis)
    {
	if (isAlive (millis))
	{
	    Date bd = getDate (BIRTHDAY);
	    if (bd != null)
	    {
		long diff = millis - bd.getTime ();
		if (diff > getMaturityLimit ())
		    return true;
	    } // if
	}
	return false;
    } // isSexActive




    /**
     * @return Reifegrenze in Millisek.
     */
    public long getMaturityLimit ()
    {
	// The mouse's own limit in days wins; otherwise the limit depends on the process kind, and the
	// standard default is the last resort.
	int mld = getInt (Mouse.MAT_LIMIT, -1);
	// Days are converted to milliseconds with a long multiplier, e.g. 42 days give 3,628,800,000
	// ms; multiplying by an int constant would overflow past 24 days.
	if (mld != -1)
	    return mld * 86400000L;

	// Maengel hier: die Maus haelt nicht fest, welche Linie sie zum Zeitpunkt der
	// Geburt war, es kann also sein, dass die Rueckgabe nicht stimmt
	if (ProcessDefinition.isClient ())
	{
	    // On the client the limit comes from the line through LineManager, then from the smallest
	    // limit among the mouse's strains.
	    Integer lmld = LineManager.getMatlimit ((Long) get (Mouse.LINEID), getGroup ());
	    if (lmld != null)
		return lmld.intValue () * 86400000L;

	    mld = getStrainMatLim (-1);
	    if (mld != -1)
		return mld * 86400000L;
	} // if
	else if (ProcessDefinition.isServer ())
	{
	    Line line = getLine ();

	    if (line != null)
	    {
		mld = line.getInt ("LIN_MATLIM", -1);
		if (mld != -1)
		    return mld * 86400000L;
	    }
	    // On the server the line object is read directly, then the smallest STR_MATLIM across
	    // strains is taken; Integer.MAX_VALUE marks that no strain had a limit.
	    int min = Integer.MAX_VALUE;
	    IndexObject[] strains = (IndexObject[]) get (STRAINS);
	    if(strains != null)
	    {
		Strain strain;
		for (int i = 0; i < strains.length; i++)
		{
			// 8 = Strain
			strain = (Strain) ObjectStore.getObjectDeadOrAlive (8, strains[i].ivObjectID, getString ("IDO_GROUP"), null, false);
		    if (strain != null)
		    {
			mld = strain.getInt ("STR_MATLIM", -1);
			if (mld != -1 && mld < min)
			    min = mld;
		    }
		}
	    }
	    if (min != Integer.MAX_VALUE)
		return min * 86400000L;
	} // else
	// Reached when neither the mouse, its line nor any strain yields a limit, and also for
	// processes that are neither client nor server.
	return Standards.getMaturityLimitInDays () * 86400000L;
    } // getMaturityLimit




    /**
     * Smallest strain maturity limit in days from the client-side StrainManager, e.g. strains with
     * 40 and 35 give 35; defVal when no strain has one.
     */
    private int getStrainMatLim (int defVal)
    {
	int min = Integer.MAX_VALUE;
	String group = getGroup ();
	IndexObject[] strains = (IndexObject[]) get (STRAINS);
	if(strains != null)
	{
	    for (int i = 0; i < strains.length; i++)
	    {
		Integer sml = StrainManager.getMatlimit (strains[i].ivObjectID, group);
		if (sml != null && sml.intValue () < min)
		    min = sml;
	    }
	}
	if (min != Integer.MAX_VALUE)
	    return min;
	return defVal;
    } // Methode getStrainMatLim




    /**
     * Tests the raw stored value, so a mouse with only a variant bit set counts as having a sex.
     */
    public boolean hasSex()
    {
	if (getInt (SEX) != 0)
	    return true;
	return false;
    } // hasSex



    /**
     * A possible mating partner must be alive, have a stored sex value, and be past its maturity
     * limit now.
     */
    public boolean isPossMatingPartner()
    {
	if(isAlive ()
	   && hasSex ()
	   && isSexActive ())
	{
	    return true;
	}
	return false;
    } // isPossMatingPartner




    /**
     * Empty string when the mouse has no current cage.
     */
    public String getCageString ()
    {
	Cage cage = getActCage ();
	if(cage != null)
	    return cage.getNumberString ();
	return "";
    } // getCageString




    /**
     * @return Rack des (Super-)Kaefigs oder null
     */
	public Rack getRack ()
	{
		// Rack comes from the super cage when the current cage has one, otherwise from the cage
		// itself.
		Cage cage = getActCage ();
		return cage != null ? cage.getSuperCageIfThere ().getRack () : null;
	}
	
	
	
    public Room getRoom ()
    {
	Cage cage = getActCage();
	// The current cage's super cage decides the room; a mouse outside any cage falls back to the
	// room ID stored under ROOM.
	if (cage != null)
	    return cage.getSuperCageIfThere ().getRoom ();
	else if (get(ROOM) != null)
	    // 10 = Room
	    return (Room) ObjectStore.getObjectDeadOrAlive (10, getLong (ROOM, 0), getString("IDO_GROUP"), null, false);
	return null;
    } // getRoom




	/**
	 * Always true for mice.
	 */
	public boolean canSitInRoom ()
	{
		return true;
	}

	
	/**
	 *  @return service room id owning the room of this mouse 
	 */
		public Long getServiceRoomID ()
		{
			// Dead mice report no service room, even if their last cage had one.
			Long erg = null;
			if (isAlive ())
			{
				Room room = getRoom ();
				if (room != null)
				{
					erg = room.getServiceRoomID ();
				} // if room
			} // if
			return erg;
		} // getServiceRoomID
		
	
		
    /**
     * The three rack name getters delegate to the current cage and return "" when there is none.
     */
    public String getRackName()
    {
	String erg = "";
	Cage cage = getActCage ();
	if(cage != null)
	    erg = cage.getRackName ();
	return erg;
    } // getRackName




    public String getRackPosName()
    {
	String erg = "";
	Cage cage = getActCage ();
	if(cage != null)
	    erg = cage.getRackPosName ();
	return erg;
    } // getRackPosName




    public String getRackAndPosName()
    {
	String erg = "";
	Cage cage = getActCage ();
	if(cage != null)
	    erg = cage.getRackAndPosName ();
	return erg;
    } // getRackAndPosName




    public RackPos getRackPos()
    {
	Cage cage = getActCage ();
	return cage != null ? cage.getRackPos () : null;
    } // getRackPos




    public String getRoomName ()
    {
	Room room = getRoom ();
	return room == null ? "" : room.getName ();
    } // getRoomName




     /**
      * Builds the sex string from masked sex and variant bits; defVal when no sex is set.
      */
     public String getCLLWSexString (String defVal)
     {
		 int sex = getSex ();
		 if (sex != NOSEX)
				return DefaultManager.getSexString (sex, getSexVariant (NOSEX), false);
		 return defVal;
   } // getCLLWSexString




	/**
	 * @return nur Ziffern oder "" ... incl. potentieller Pseudo-ET-Information
	 */
	public String getCLLWEartagString ()
	{
		// Digits-only form: no AN tag fallback, empty string when no ear tag, with line or strain
		// prefix.
		return getCLLWEartagString ("", false, true);
	} // getCLLWEartagString




	/**
	 * @return nur Ziffern oder defVal ... incl. potentieller Pseudo-ET-Information
	 */
	public String getCLLWEartagString
	(
		String defVal,
		boolean useAnTag,
		boolean mitLinienOderStammPrefix
	) // getCLLWEartagString
	{
		// Uses the stored ear tag and always adds the dead marker through the int overload.
		return getCLLWEartagString (getInt (EARTAG, 0), defVal, useAnTag, mitLinienOderStammPrefix);
	} // getCLLWEartagString




	public String getCLLWEartagString
	(
		String defVal, boolean useAnTag, boolean mitKreuz, boolean mitLinienOderStammPrefix
	)
	{
		// Same as the three-argument form but lets the caller turn off the dead marker;
		// getIDStringForReports uses this to avoid a second marker.
		return getCLLWEartagString (getInt (EARTAG, 0), defVal, useAnTag,
			getString (EARTAG_PREFIX, ""), mitKreuz, mitLinienOderStammPrefix);
	} // getCLLWEartagString





	public String getCLLWEartagString
	(
		int et, String defVal, boolean useAnTag, boolean mitLinienOderStammPrefix
	)
	{
		// Uses the stored EARTAG_PREFIX and always adds the dead marker.
		return getCLLWEartagString (et, defVal, useAnTag, getString (EARTAG_PREFIX, ""), true, mitLinienOderStammPrefix);
	} // getCLLWEartagString

	
	/**
	 * @param useAnTag wenn <code>et</code> == 0 und <code>useAnTag</code> == false oder
	 * das ANTAG-Attribut nur aus Blanks besteht, dann wird das defVal zurückgegeben
	 */
		public String getCLLWEartagString
		(
			int et, String defVal,
			boolean useAnTag, String earTagPrefix,
			boolean mitKreuz, boolean mitLinienOderStammPrefix
		)
		{
			// A non-zero ear tag is used as its decimal text; otherwise the trimmed AN tag is used
			// if allowed, and an empty result falls through to defVal.
			String tag = null;
			if (et != 0)
				tag = Integer.toString (et);
			else
			{
				if (useAnTag)
				{
						tag = getString (Mouse.AN_TAG, "").trim ();
				}
				else
						return defVal;
			}

			if (tag != null && tag.length () != 0)
			{
				StringBuilder msb = new StringBuilder (20);
				// A dead mouse gets a leading cross mark when mitKreuz is set.
				if (mitKreuz && !isAlive ())
					msb.append ("\u2020 ");
	
				// Prefix precedence: the line's ear tag prefix first, then, only if the line has
				// none and the mouse has exactly one strain, that strain's prefix. Exceptions here
				// are swallowed so a failed lookup still leaves a usable tag.
				try
				{
					String prefix = null;
					if (mitLinienOderStammPrefix)		
					{
						Line line = getLine ();
						if (line != null)
								prefix = line.getString ("LIN_ETPREFIX", null);
					} // if
										
					if (mitLinienOderStammPrefix && prefix == null)
					{
						Vector strains = getStrains ();
						if (strains != null && strains.size () == 1)
								prefix = ((Strain) strains.firstElement ()).getString ("STR_ETPREFIX", null);
					} // if
	
	
					if (prefix != null)
						msb.append (prefix);
				} // try
				catch (Exception e)
				{
				}
				// Final layout is marker, line or strain prefix, ear tag prefix, tag; e.g. line
				// prefix "A", ear tag prefix "x" and ear tag 17 give "Ax17".
				msb.append (earTagPrefix).append (tag);
	
				return msb.toString ();
			} // if
			return defVal;
		} // getCLLWEartagString



    /**
     * Falls back from the first direct owner to the first member of the first owner group; defVal
     * when both are missing or empty.
     */
    public long getPrimaryOwnerIDAlsoOwnerGroup (long defVal)
    {
	long res = getPrimaryOwnerIDNoOwnerGroup (-1);
	if (res != -1)
	    return res;

	long[] ownerGroupIDs = (long[]) get (OWNER_GROUPS);
	if (ownerGroupIDs != null && ownerGroupIDs.length != 0)
	{
	    IDObjectGroup ownerGroup = (IDObjectGroup) IDObjectGroupManager.cvInstance.getObject (ownerGroupIDs[0], getGroup ());
	    if(ownerGroup != null)
	    {
		long[] ownerIDs = (long[]) ownerGroup.get ("IOG_IDS");
		if (ownerIDs != null && ownerIDs.length != 0)
		    return ownerIDs[0];
	    }
	} // if
	return defVal;
    }




    /**
     * First entry of OWNERS counts as primary owner; defVal for a missing or empty array.
     */
    public long getPrimaryOwnerIDNoOwnerGroup (long defVal)
    {
	long[] owners = (long[]) get (OWNERS);
	if (owners != null && owners.length != 0)
	    return owners[0];
	return defVal;
    } // getPrimaryOwnerIDNoOwnerGroup




    /**
     * 
     * @param defVal     
     * @param colret als Ergebnisarray wird das Ergebnisobjekt genutzt - eine Farbe
     */
    public String getPrimaryOwnerName (String defVal, Color[] colret)
    {
	// The colour slot is cleared first, so it stays null whenever no owner object is found.
	if (colret != null)
	    colret[0] = null;

	long[] owners = (long[]) get (OWNERS);
	long[] ownerGroups = (long[]) get (OWNER_GROUPS);
	// anzges counts direct owners plus owner groups; when it exceeds 1 the name gets " [...]",
	// e.g. one owner and one group give 2 and thus the suffix.
	int anzges = (owners == null ? 0 : owners.length) + (ownerGroups == null ? 0 : ownerGroups.length);
	if (anzges != 0)
	{
	    // Empty arrays are turned into null so the choice below falls through from users to
	    // groups.
	    if (owners != null && owners.length == 0)
		owners = null;
	    if (ownerGroups != null && ownerGroups.length == 0)
		ownerGroups = null;

	    IDObject relevantIDO = null;
	    if (owners != null)
		relevantIDO = UserManager.getUser (owners[0], getGroup ());
	    else if (ownerGroups != null)
		relevantIDO = IDObjectGroupManager.cvInstance.getObject (ownerGroups[0], getGroup ());

	    if (relevantIDO != null)
	    {
		if (colret != null)
		{
		    if (relevantIDO instanceof User)
		    {
			User user = (User) relevantIDO;
			colret[0] = (Color) user.get ("USR_COLOR"); 
		    } // if        
		    if (relevantIDO instanceof IDObjectGroup)
		    {
			IDObjectGroup group = (IDObjectGroup) relevantIDO;
			colret[0] = (Color) group.get ("IOG_COL");
		    } // if
		} // if
		// Direct users win over groups; the colour comes from USR_COLOR for a user or IOG_COL for
		// a group.
		return new StringBuffer (String.valueOf (relevantIDO.getBrowseName ())).append (anzges > 1 ? " [...]" : "").toString ();
	    } // if
	} // if
		
	return defVal;
    } // getPrimaryOwnerName


    public String getName(String nullVal)
    {
	return getName ();
    }

    /**
     * Report-style identifier without the sex question mark.
     */
    public String getName()
    {
	return getIDStringForReports (false);
    } // getName(String)




    public String getIDStringForReports (boolean showSexFragezeichen)
    {
	// Format is an optional cross for dead mice, the sex string, then "[ID:<id> T:<tag>]"; e.g. ID
	// 12 and ear tag 17 give "[ID:12 T:17]" after the sex text.
	StringBuffer msb = new StringBuffer ();
	if (!isAlive ())
	    msb.append ("\u2020 ");
	String s = DefaultManager.getSexString 
			(
				getSex (),
				getSexVariant (NOSEX),
				showSexFragezeichen
			);
	if (s != null && s.length () > 0)
	    msb.append (s).append (" ");
	msb.append ("[ID:").append (get ("IDO_ID"));
	// mitKreuz is false here because the dead marker was already added in front; with null as
	// default the " T:" part is left out when there is no tag.
	String tag = getCLLWEartagString (null, true, false, true);
	if (tag != null)
	    msb.append (" T:").append (tag);
	msb.append ("]");
	return msb.toString ();
    } // getName




    public String getCLLWStrainString ()
    {
	return getCLLWStrainString (false, false, true);
    } // getCLLWStrainString




	public String getCLLWStrainString (boolean mitServicePrefix)
	{
			return getCLLWStrainString (false, false, mitServicePrefix);
	} // getCLLWStrainString
	
	
	
    /**
     * Delegates to IndexObject.getDisplayString with strain object kind 8; the flags choose
     * whether percentages are shown and with how many decimals, and whether the service prefix is
     * used.
     */
    public String getCLLWStrainString
    (
	boolean mitZahl,
	boolean zahlMitMax1Nachkommastelle,
	boolean mitServicePrefix
    )
    {
	// 8 = Strain
	return IndexObject.getDisplayString ((IndexObject[]) get (Mouse.STRAINS), getGroup (), 8, mitZahl, zahlMitMax1Nachkommastelle, mitServicePrefix);
    } // getCLLWStrainString




    /**
     * Line name with service prefix, or "" when the mouse has no line.
     */
    public String getCLLWLineString ()
    {
	Line line = getLine ();
	return line != null ? line.getBrowseNameInclServicePrefix () : "";
    } // getCLLWLineString




    public String getCLLWLineStringWithoutPrefix ()
    {
	Line line = getLine ();
	return line != null ? line.getBrowseNameWITHOUTServicePrefix () : "";
    } // getCLLWLineStringWOSP




    /**
     * Empty string when no birthday is set.
     */
    public String getCLLWBirthDayString (boolean veryShort)
    {
	Date ivValue = getDate (BIRTHDAY);
	if (ivValue != null)
	{
	    return veryShort
			? DatumFormat.getVeryShortDateString (ivValue)
			: DatumFormat.getJustDateString (ivValue);
	}
	return "";
    } // getCLLWBirthDayString




    /**
     * The stored value is a day number turned into a MyDate before formatting.
     */
    public String getCLLWPregnantDateString (boolean veryShort)
    {
	Integer ivValue = (Integer)get (Mouse.PREGNANT_DATE);
	if (ivValue != null)
	{
	    return veryShort
			? DatumFormat.getVeryShortDateString (new MyDate (ivValue.intValue ()))
			: DatumFormat.getJustDateString (new MyDate (ivValue.intValue ()));
	}
	return "";
    }





    public String getCLLWPlugDateString (boolean[] alarm)
    {
	Date pd = getDate (PLUG_DATE);
	if (pd != null)
	{
	    // Days since the plug date count against the alert limit, 21 days when none is stored;
	    // alarm[0] becomes true once the days reach the limit.
	    int diff = MyDate.HEUTE - MyDate.getTage (pd);
	    int alertdate = getInt (PLUG_ALERT, 0);
	    if (alertdate == 0)
		alertdate = 21;
	    if (alarm != null)
	      alarm[0] = diff >= alertdate;
	    // Example: plug 10 days ago and no stored alert give "10.5/21.5" with alarm false; the
	    // ".5" is fixed text.
	    return new StringBuffer (String.valueOf (diff)).append (".5/").append (alertdate).append (".5").toString ();
	}
	return "";
    } // getCLLWPlugDateString




    /**
     * Returns the start of the first open visit in the given cage, or null if the mouse has no
     * open visit there.
     */
    public Date getEntryInActCage (long cageID)
    {
	Date d = null;
	Visit[] visits = (Visit []) get (VISITS);
	if (visits != null && visits.length != 0)
	{
	    for (int vi = 0; vi < visits.length; vi++)
	    {
		Visit v = visits[vi];
		if (v.ivEndDate == null && v.ivCageID == cageID)
		    return v.ivStartDate;
	    }
	} // if
	return d;
    } // getEntryInActCage




    /**
     * @return eigene Fellfarbe, sonst die negative Fellfarbe des einzigen Stammes, sonst Integer.MIN_VALUE
     */
    public int getCoatColor ()
    {
      // Own coat colour is returned as stored; a colour taken from the single strain is negated so
      // callers can tell the two sources apart; Integer.MIN_VALUE means none.
      Integer cc = (Integer)get (COAT_COLOR);
      if (cc != null)
        return cc.intValue ();

      Strain singleStrain = getSingleStrain ();
      if (singleStrain != null)
      {
        cc = (Integer)singleStrain.get ("STR_CC");
        if (cc != null)
          return -cc.intValue ();
      }
      return Integer.MIN_VALUE;
    }




    /**
     * @return Alter in Tagen oder, wenn kein Geburtstag da ist, defVal
     */
    public int getAgeInDays (int defVal)
    {
	// Age runs from the birthday to the end date, or to now while alive; defVal when no birthday
	// is set.
	Date startDate = getDate (BIRTHDAY);
	return startDate != null
		? getRealAgeInDays (startDate, getDate ("IDO_END_DATE"))
		: defVal;
    } // getAgeInDays




    /**
     * Auf dem Client wird die Zeit der TimeMachine verwendet.
     */
    public static int getRealAgeInDays (Date startDate, Date endDate)
    {
	// Whole days, truncated: 36 hours give 1. The client measures to the TimeMachine time, every
	// other process to the system clock.
	long diff = 0;
	if (endDate == null)
	{
	    if (ProcessDefinition.isClient ())
		diff = TimeMachine.getCurrentMillis () - startDate.getTime ();
	    else
		diff = System.currentTimeMillis () - startDate.getTime ();
	}
	else
	    diff = endDate.getTime () - startDate.getTime ();
	return (int) (diff / 86400000L);
    } // getRealAgeInDays

	/**
	 * Colour of the first task in the sorted task list for this mouse, or null when it has no
	 * tasks.
	 */
	public static Color getTaskColor (Vector mice, Mouse mouse)
	{
		Color res = null;
		Vector sortedTasks = TaskExtended.getSortedTaskList (mice, mouse, true, true);
		if (!sortedTasks.isEmpty ())
		{
			TaskExtended te  = (TaskExtended) sortedTasks.firstElement ();
			res = te.getColor (te.ivGroup);
		}
		return res;
	} // getTaskColor


    /**
     * Task tooltip text for this mouse alone, built by TaskExtended.
     */
    public String getToolTipStringTasks ()
    {
			return TaskExtended.getToolTipStringTasks (null, this, true);
    } // getToolTipStringTasks




		/**
		 * Tooltip is the short description from getDescription wrapped for display.
		 */
		public String getToolTipString ()
		{
				return UIDef.getToolTipString (getDescription (this, false));
		} // getToolTipString




    /**
     * @param cageID Kaefig, dessen Einzugsdatum angezeigt wird
     * @param wantedInfo .. true fuer Item-Anzeige ... falsch fuer leere Zellen.
     * @return Labels bzw. Label-Vektoren, indiziert wie wantedInfo
     */
     public Object[] fillLabelInformation
     (
 	Font normFont,
 	boolean veryShortDate,
 	long cageID,
 	boolean[] wantedInfo,
	boolean gtPralineMode
     )
     {
 	// Returns 15 slots indexed like wantedInfo, so wantedInfo needs at least 15 entries; slots not
 	// asked for stay null.
 	Object[] sarr = new Object[15];

 	if (wantedInfo[0]) // Flag
	{
	    // Flag char 1 is shown as a pointing-hand symbol, any other non-zero char as itself, and 0
	    // as null.
	    if (getChar(FLAG) == 1)
		sarr[0] = new MFLabel ("\u261e ", normFont);
	    else if (getChar (FLAG) != 0)
	    {
		char[] ica = new char[1];
		ica[0] = getChar (FLAG);

		sarr[0] = new MFLabel (new String (ica), normFont);
	    } // else
	    else
		sarr[0] = null;
	} // tags 0

 	if (wantedInfo[1]) // Ear Tag
	{
		if (getInt (EARTAG) == 0)
			sarr[1] = new MFLabel ("", normFont);
		else
			sarr[1] = new MFLabel (Integer.toString (getInt (EARTAG)), normFont);
	} // tags 1

 	if (wantedInfo[8]) // Pseudo Ear Tag
	{
		sarr[8] = new MFLabel (getCLLWEartagString (), normFont);
	} // tags 8
	
 	if (wantedInfo[7]) // AN-Tag
	{
	    sarr[7] = new MFLabel (getString(Mouse.AN_TAG, "").trim (), normFont);
	} // tags 7

		// Background colour follows the raw stored sex, so a mouse with a variant bit gets no
		// background.
		if (wantedInfo[14]) // AN-Tag mit Special BKG
		{
			Color background = null;
			int sex = getInt (Mouse.SEX, Mouse.NOSEX);
			if (sex == Mouse.MALE)
				background = Wurf.FATHER_COLORS[0];
			else if (sex == Mouse.FEMALE)
				background = Wurf.MOTHER_COLORS[0];
	    sarr[14] = new MFLabel (getString(Mouse.AN_TAG, "").trim (), normFont, background);
		} // tags 14

 	if (wantedInfo[2]) // Sex
	{
	    sarr[2] = new MFLabel (DefaultManager.getSexString (this, true), normFont);
	} // tags 2

 	if (wantedInfo[3]) // Genotyp
    {
		// Genotype slot holds a Vector of labels from getMultiFontGenotype, not a single label
		// like most slots.
		sarr[3] = getMultiFontGenotype (FontManager.getGenotypeArray (false, normFont, 1.0), gtPralineMode);
    } // tags 3

 	if (wantedInfo[4]) // Geburtstag
	{
	    Date birthday = getDate (BIRTHDAY);
	    if (birthday == null)
		sarr[4] = new MFLabel (" ", normFont);
	    else
	    {
		if (veryShortDate)
		    sarr[4] = new MFLabel (DatumFormat.getVeryShortDateString (birthday), normFont);
		else
		    sarr[4] = new MFLabel (DatumFormat.getJustDateString (birthday), normFont);
	    } // else
	} // tags 4

 	// Entry date into the given cage is put in parentheses; the slot stays null when there is no
 	// open visit in that cage.
 	if (wantedInfo[5]) // Einzugsdatum
	{
	    sarr[5] = null;
	    Date d = getEntryInActCage (cageID);
	    if (d != null)
	    {
		if (veryShortDate)
		    sarr[5] = new MFLabel (new StringBuffer ("(").append (DatumFormat.getVeryShortDateString (d)).append (")").toString (), normFont);
		else
		    sarr[5] = new MFLabel (new StringBuffer ("(").append (DatumFormat.getJustDateString (d)).append (")").toString (), normFont);
	    }
	} // tags 5

 	if (wantedInfo[9]) // Konzeptionsdatum
	{
	    Date plugdate = getDate (PLUG_DATE);
	    if (plugdate == null)
		sarr[9] = new MFLabel ("", normFont);
	    else
	    {
		if (veryShortDate)
		    sarr[9] = new MFLabel (new StringBuffer ("[PD:").append (DatumFormat.getVeryShortDateString (plugdate)).append ("]").toString (), normFont);
		else
		    sarr[9] = new MFLabel (new StringBuffer ("[PD:").append (DatumFormat.getJustDateString (plugdate)).append ("]").toString (), normFont);
	    } // else
	} // tags 9

 	// Parents' ear tags without AN tag fallback, "?" for a parent without tag, "-" for a missing
 	// parent.
 	if (wantedInfo[10]) // Parents' ears
	{
	    StringBuffer msb = new StringBuffer ("[");
	    Mouse parent = getFather ();
	    if (parent != null)
		msb.append ( DefaultManager.getMale ()).append (":").append (parent.getCLLWEartagString ("?", false, true)).append (", ");
	    else
		msb.append ( DefaultManager.getMale ()).append (":-, ");
	    parent = getMother ();
	    if (parent != null)
		msb.append (DefaultManager.getFemale ()).append (":").append (parent.getCLLWEartagString ("?", false, true));
	    else
		msb.append (DefaultManager.getFemale ()).append (":-");
	    msb.append ("]");
	    sarr[10] = new MFLabel (msb.toString (), normFont);
	} // tags 10

 	// Same layout as slot 10 but with the AN tag used as fallback for each parent.
 	if (wantedInfo[11]) // Parents' Pseudo Ears
	{
							StringBuffer msb = new StringBuffer ("[");
							Mouse parent = getFather ();
							if (parent != null)
									msb.append (DefaultManager.getMale ()).append (":").append (parent.getCLLWEartagString ("?", true, true)).append (", ");
							else
									msb.append (DefaultManager.getMale ()).append (":-, ");
							parent = getMother ();
							if (parent != null)
									msb.append (DefaultManager.getFemale ()).append (":").append (parent.getCLLWEartagString ("?", true, true));
							else
									msb.append (DefaultManager.getFemale ()).append (":-");
							msb.append ("]");
							sarr[11] = new MFLabel (msb.toString (), normFont);
	} // tags 11

	if (wantedInfo[6]) // ID
	{
	    sarr[6] = new MFLabel (Long.toString (getID ()), normFont);
	} // tags 6


	if (wantedInfo[12]) // StrainString ohne Prozent
	{
	    sarr[12] = new MFLabel (getStrainInfo (false, ""), normFont);
	} // tags 12

	if (wantedInfo[13]) // StrainString mit Prozent
	{
	  sarr[13] = new MFLabel (getStrainInfo (true, ""), normFont);
	} // tags 13

	
	return sarr;
     } // fillLabelInformation




    /**
     *  erzeugt die Beschreibung der Maus als Text
     */
    public static String getDescription (Mouse maus, boolean big)
    {
		String s = "";
		int met = 0;
		int fet = 0;
		// A null mouse or one that never existed gets only the NOTEXISTENT text.
		if (maus == null || maus.neverExisted ())
		{
			return Babel.get ("NOTEXISTENT");
		}

		StringBuffer sb = new StringBuffer (s);
		if (big)
			sb.append (Babel.get ("ID")).append ("\t").append (maus.getLong ("IDO_ID")).append ("\n");
		// Each fact is one tab-separated line of label and value; the big form adds ID, status,
		// kid list and visits.
		if (maus.getInt (EARTAG) != 0)
			sb.append (Babel.get ("EARTAG")).append ("\t").append (maus.getInt (EARTAG)).append ("\n");

		// Without owners the owner line reads "all", matching itsMineInner, where a mouse without
		// owners or owner groups belongs to everybody.
		long [] owners = (long []) maus.get (OWNERS);
		if (owners != null)
		{
			sb.append (Babel.get ("OWNER")).append ("\t");
			for (int ij = 0; ij < owners.length; ij++)
			{
				if (ij != 0)
					sb.append (", ");
				sb.append (UserManager.getNameOfUser (owners [ij], maus.getGroup ()));
			}
			sb.append ("\n");
		}
		else
			sb.append (Babel.get ("OWNER")).append ("\t").append (Babel.get ("ALL")).append ("\n");
		if (big)
		{
			if (maus.isAlive ())
				sb.append (Babel.get ("STATUS")).append ("\t").append (Babel.get ("ALIVE")).append ("\n");
			else
				sb.append (Babel.get ("STATUS")).append ("\t").append (Babel.get ("DEAD")).append ("\n");
		}

		// Uses masked sex, so variant bits do not change the label.
		switch (maus.getSex ())
		{
			case MALE:
				sb.append (Babel.get ("SEX")).append ("\t").append (Babel.get ("MALE")).append ("\n");
				break;
			case FEMALE:
				sb.append (Babel.get ("SEX")).append ("\t").append (Babel.get ("FEMALE")).append ("\n");
				break;
			default:
				sb.append (Babel.get ("SEX")).append ("\t").append (Babel.get ("UNDEFINED")).append ("\n");
		}

		Cage cage = maus.getActCage ();
		if (cage != null)
			sb.append (Babel.get ("CAGE")).append ("\t").append (cage.getNumber ()).append ("\n");

		IndexObject[] strains = (IndexObject[])maus.get (Mouse.STRAINS);
		if (strains != null)
		{
			sb.append (Babel.get ("STRAIN")).append ("\t").append (maus.getStrainInfo (true, "")).append ("\n");
		}
		sb.append (Babel.get ("LINE")).append ("\t");
		Line line = maus.getLine ();
		if (line != null)
			sb.append (line.getBrowseName ());

		sb.append ("\n");

		String gt = maus.getGenotype ();
		if (gt != null && !gt.equals ("?") && gt.length () != 0)
		{
			sb.append (Babel.get ("GENOTYPE")).append ("\t").append (gt).append ("\n");
		}

		if (maus.get ("IDO_START_DATE") != null)
		{
			String modestring = Visit.translateMode (maus.getInt (Mouse.STARTMODE));
			sb.append (Babel.get ("START")).append ("\t").append (DatumFormat.getJustDateString ((Date) maus.get ("IDO_START_DATE"))).append(" ").append (modestring).append ("\n");
		}
		if (maus.getDate (Mouse.BIRTHDAY) != null)
			sb.append (Babel.get ("BIRTHDAY")).append ("\t").append (DatumFormat.getJustDateString (maus.getDate (Mouse.BIRTHDAY))).append ("\n");
		if (maus.get ("IDO_END_DATE") != null)
		{
			String modestring = Visit.translateMode (maus.getInt (Mouse.ENDMODE));
			sb.append (Babel.get ("EXIT")).append ("\t").append ((DatumFormat.getJustDateString (maus.getDate ("IDO_END_DATE")))).append (" ").append (modestring).append ("\n");
		}


		// The parent line shows the raw ID and the parent's ear tag when known; only the father
		// line says "no ear tag" when the tag is 0.
		if (maus.getLong (Mouse.MOTHER) != 0)
		{
				sb.append (Babel.get ("MOTHER")).append ("\t").append (maus.getLong (Mouse.MOTHER));
				Mouse mum = MouseManager.getMouse (maus.getLong (Mouse.MOTHER), maus.getGroup ());
				if (mum != null)
					met = mum.getInt (Mouse.EARTAG);
				if (met != 0)
					sb.append (" (").append (Babel.get ("EARTAG")).append (": ").append (met).append (")");
				sb.append ("\n");
		}

		if (maus.getLong (Mouse.FATHER) != 0)
		{
				sb.append (Babel.get ("FATHER")).append ("\t").append (maus.getLong (Mouse.FATHER));
				Mouse dad = MouseManager.getMouse (maus.getLong (Mouse.FATHER), maus.getGroup ());
				if (dad != null)
					fet = dad.getInt (Mouse.EARTAG);
				if (fet != 0)
					sb.append (" (").append (Babel.get ("EARTAG")).append (": ").append (fet).append (")");
				else
					sb.append (" (").append (Babel.get ("NOEARTAG")).append (")");
				sb.append ("\n");
		}

		// theKids collects the kid objects that were found but is not read afterwards.
		Vector theKids = new Vector ();
		if (big)
		{
			long[] kids = (long[]) maus.get (Mouse.KIDS);
			if (kids != null && kids.length != 0)
			{
				for (int ij = 0; ij < kids.length; ij++)
				{
						int ket = 0;
						Mouse kiddy = MouseManager.getMouse (kids [ij], maus.getGroup ());
						if (kiddy != null)
						{
							ket = kiddy.getInt (Mouse.EARTAG);
							theKids.add (kiddy);
						}
						sb.append (Babel.get ("KID")).append ("\t").append (kids[ij]);
						if (ket != 0)
								sb.append (" (").append (Babel.get ("EARTAG")).append (": ").append (ket).append (")");
						sb.append ("\n");
				}
			}
		}
		else
		{
			long[] kids = (long[]) maus.get (Mouse.KIDS);
			if (kids != null && kids.length != 0)
				sb.append (Babel.get ("KIDS")).append ("\t").append (kids.length).append ("\n");
		}

		// Visits are numbered from 1, with the cage number, or the raw cage ID in brackets when
		// the cage object is missing, and start and end with their modes.
		if (big)
		{
			Visit[] visits = (Visit[])maus.get (Mouse.VISITS);
			if (visits != null && visits.length != 0)
			{
				for (int i = 0; i < visits.length; i++)
				{
						Visit v = visits[i];
						sb.append (Babel.get ("VISIT")).append (" ").append (Integer.toString (i + 1)).append ("\t");
						sb.append (Babel.get ("IN")).append (" ").append (Babel.get ("CAGE")).append (" ");
						// 2 = Cage
						Cage c = (Cage) ObjectStore.getClientObject (2, v.ivCageID, maus.getGroup ());
						if (c == null)
							sb.append ("[").append (v.ivCageID).append ("]").append ("\n");
						else
							sb.append (c.getNumber ()).append ("\n");
						if (v.ivStartDate == null)
							sb.append ("\t").append (Babel.get ("START")).append (":\t").append (Babel.get ("UNKNOWN")).append ("\n");
						else
						{
								sb.append ("\t").append (Babel.get ("START")).append (":\t").append (DatumFormat.getJustDateString (v.ivStartDate));
								sb.append (" ").append (Visit.translateMode (v.ivStartMode)).append ("\n");
						}

						if (v.ivEndDate == null)
							sb.append ("\t").append (Babel.get ("END")).append (":\t").append (Babel.get ("UNKNOWN")).append ("\n");
						else
						{
								sb.append ("\t").append (Babel.get ("END")).append (":\t").append (DatumFormat.getJustDateString (v.ivEndDate));
								sb.append (" ").append (Visit.translateMode (v.ivEndMode)).append ("\n");
						}
				}
			}
		}

		if (maus.getString (Mouse.COMMENT) != null)
		{
			// A multi-line comment is split on line breaks; only the first line carries the label,
			// later ones are indented by a tab.
			Vector v = StringHelper.splitStringByAny (maus.getString (Mouse.COMMENT), "\n");
			for (int i = 0;i < v.size ();i++)
			{
				if(i == 0)
					sb.append (Babel.get ("COMMENT")).append ("\t").append ((String)v.elementAt (i)).append ("\n");
				else
					sb.append (" \t").append ((String)v.elementAt (i)).append ("\n");
			} // for i
		} // if

		sb.append ("\n");

	s = sb.toString ();

	return s;
    } // getDescription




    /**
     * With percentages uses the static form; without, the plain strain string.
     */
    private String getStrainInfo (boolean mitProz, String defVal)
    {
	if (mitProz)
	    return getStrainInfo ((IndexObject[]) get (STRAINS), defVal, getGroup ());
	else
	    return getCLLWStrainString ();
    } // getStrainInfo




    /**
     * Each strain becomes "name (p%) "; the fraction is scaled to hundredths of a percent and
     * truncated, e.g. 0.123456 gives 1234 and then "12.34%".
     */
    public static String getStrainInfo (IndexObject[] strains, String defVal, String group)
    {
	if (strains != null)
	{
	    StringBuffer mstr = new StringBuffer ();

	    for (int iii = 0; iii < strains.length;iii++)
	    {
	      IndexObject mto = strains [iii];

	      // 8 = Strain
	      Strain str = (Strain) ObjectStore.getClientObject (8, mto.ivObjectID, group);
	      if (str == null)
			mstr.append ("Unknown Strain");
	      else
			mstr.append (str.getString ("STR_NAME"));
	      mstr.append (" (");
	      int ppe = (int)(mto.ivNumber * 10000.0);
	      Double perc = new Double (ppe / 100.0);
	      mstr.append (perc.toString ()).append ("%) ");
	    } // for iii
	    return mstr.toString ();
	} // if
	return defVal;
    } // getStrainInfo




    /**
     * @param lineIDs ... hier wird die Linien-ID eingefuegt
     * @param strainIDs ... hier werden die Stamm-IDs eingefuegt
     */
    public void addYourLinesAndStrains (HashSet lineIDs, HashSet strainIDs)
    {
	// Adds the line ID and every strain ID as Long values into the caller's sets.
	Long lineID = (Long) get (Mouse.LINEID);
	if (lineID != null)
	{
	    lineIDs.add (lineID);
	}

	IndexObject[] strains = (IndexObject[]) get (Mouse.STRAINS);
	if(strains != null)
	{
	    for (int i = 0; i < strains.length; i++)
	    {
		Long strainID = new Long (strains[i].ivObjectID);
		strainIDs.add (strainID);
	    } // for
	}
    } // addYourLinesAndStrains






    /**
     * @param linehash ... Hash, dessen Key die alte LineID ist, die ersetzt werden soll, und Value die gewünschte neue ID
     * @param strainhash ... wie oben bei linehash beschrieben, fuer die StrainIDs.
     */
    public void replaceLineAndStrainIDs (Hashtable linehash, Hashtable strainhash)
    {
	// A line ID is looked up only when one is stored; a missing mapping leaves the old ID and logs
	// a warning.
	long lineID = getLong (Mouse.LINEID, -1);
	if (lineID >= 0)
	{
	    Long key = new Long (lineID);
	    Long ins = (Long) linehash.get (key);
	    if (ins != null)
		set (Mouse.LINEID, ins);
	    else
		Log.warn ("RiesenMurks bei replaceLineAndStrainIDs Keine LineID", null, this);
	} // if

	IndexObject[] strains = (IndexObject[]) get (Mouse.STRAINS);
	if(strains != null && strainhash != null)
	{
	    for (int i = 0; i < strains.length; i++)
	    {
		IndexObject mto = strains[i];
		Long key = new Long (mto.ivObjectID);
		Long ins = (Long) strainhash.get (key);
		// New strain IDs are written into the IndexObject entries of the array obtained from get,
		// without calling set.
		if (ins != null)
		    mto.ivObjectID = ins.longValue ();
		else
		    Log.warn ("RiesenMurks bei replaceLineAndStrainIDs Keine StrainID", null, this);
	    } // for
	} // if
    } // replaceLineAndStrainIDs






    /**
     * @return Line, die die Maus zum Zeitpunkt der Anfrage besitzt ...
     */
    public Line getLine ()
    {
	// 7 = Line
	return (Line)ObjectStore.getObjectDeadOrAlive (7, getLong (Mouse.LINEID, 0), getGroup (), null, false);
    } // getLine




    /**
     * Joins the set licence IDs in LICENSE_TAGS order; e.g. IDs 5 and 9 with separator "," give
     * "5,9".
     */
    public void appendLicenseIndexInfo (StringBuilder msb, String sep)
    {
		boolean had = false;
		for (int i = 0; i < LICENSE_TAGS.length; i++)
		{
			Long l1 = (Long) get (LICENSE_TAGS[i]);
			if (l1 != null)
			{
				if (had)
					msb.append (sep);
				had = true;
				msb.append (l1.longValue ());
			}
		} // for i
    } // appendLicenseIndexInfo




    /**
     * @return Anzahl der gesetzten Lizenz-IDs; target wird nach LICENSE_TAGS gefuellt
     */
    public int getLicenseIds (Long[] target)
    {
		// target needs at least as many slots as LICENSE_TAGS; unset slots receive null.
		int anzFound = 0;
		for (int i = 0; i < LICENSE_TAGS.length; i++)
		{
			target[i] = (Long) get (LICENSE_TAGS[i]);
			if (target[i] != null)
				anzFound++;
		} // for i
		return anzFound;
    } // getLicenseIds




    /**
     * Resolves each set licence ID to a License object; IDs whose object is missing are printed
     * and skipped.
     */
    public Vector getLicenses (Vector sammlerForReuse)
    {
		Long[] licidArr = new Long [LICENSE_TAGS.length];
		int anzFound = getLicenseIds (licidArr);
	
		// A reuse Vector is filled without clearing, so earlier contents stay in front.
		Vector res = sammlerForReuse != null ? sammlerForReuse : new Vector (anzFound);
		if (anzFound != 0)
		{
			for (int i = 0; i < licidArr.length; i++)
			{
				if (licidArr[i] != null)
				{
					// 16 = License
					License lici = (License) ObjectStore.getObjectDeadOrAlive (16, licidArr[i].longValue (), getGroup (), null, false);
					if (lici != null)
							res.add (lici);
					else
						System.out.println (new StringBuffer ("Kacke: ").append (licidArr[i]).toString ());
				} // if
			} // for i
			licidArr = null; // aufraeumen
		} // if
		else
			{
			licidArr = null; // aufraeumen
			// With no licence IDs the result is null, even when a reuse Vector was given.
			return null;
		}
		return res;
    } // getLicenses




    /**
     * One licence gives its name directly; several are put into a TreeSet, so names come out
     * sorted and duplicates appear once, joined by the separator and a space, e.g. "B" and "A"
     * with "," give "A, B".
     */
    public String getLicenseString (String trenner, String defVal)
    {
	Vector licidArr = getLicenses (null);
	if (licidArr != null)
	{
	    if (licidArr.size() == 1)
	    {
		License lic = (License) licidArr.firstElement ();
		licidArr.clear ();
		licidArr = null; // aufraeumen
		return lic.getName ();
	    } // if
	    else
	    {
		TreeSet ts = new TreeSet ();
		for (Iterator iterator = licidArr.iterator (); iterator.hasNext ();)
		{
		    License lic = (License) iterator.next ();
		    ts.add (lic.getName ());
		}
		licidArr.clear ();
		licidArr = null; // aufraeumen

		StringBuilder msb = new StringBuilder ();
		for (Iterator iterator = ts.iterator (); iterator.hasNext ();)
		{
		    String name = (String) iterator.next ();
		    if (msb.length () != 0)
				msb.append (trenner).append (" ");
		    msb.append (name);
		}
		ts.clear ();
		ts = null;

		return msb.toString ();
	    }
	} // if
	return defVal;
    } // getLicenseString




    /**
     * Entries with strain ID 0 and strains not found are skipped, so the result can be shorter
     * than the STRAINS array.
     */
    public Vector getStrains()
	{
		Vector erg = new Vector ();
		IndexObject[] strains = (IndexObject[]) get (Mouse.STRAINS);
		if(strains != null)
		{
			for (int w = 0; w < strains.length;w++)
			{
				if (strains[w].ivObjectID != 0)
				{
						// 8 = Strain
						Strain strain = (Strain) ObjectStore.getObjectDeadOrAlive (8, strains[w].ivObjectID, getGroup (), null, false);
						if (strain != null)
								erg.add (strain);
				} // if
			} // for
		} // if
		return erg;
	} // getStrains





	public Strain getSingleStrain ()
	{
		IndexObject[] strains = (IndexObject[]) get (Mouse.STRAINS);

		// Single strain only when there is exactly one entry whose share is exactly 1.0; a 100%
		// strain stored as two entries does not count.
		if (strains != null && strains.length == 1 && strains[0].ivNumber == (double)1)
		{
			// 8 = Strain
			return (Strain) ObjectStore.getObjectDeadOrAlive (8, strains[0].ivObjectID, getGroup (), null, false);
		} // if

		return null;
	} // getSingleStrain






    /**
     * Loads the kid mice by the IDs in KIDS through the object store.
     */
    public Vector getKids ()
    {
        // 1 = Mouse
        return ObjectStore.getObjects (1, (long[])get (Mouse.KIDS), getGroup ());
    } // getKids

    /**
     * @return true, wenn die Maus Kinder hat.
     */
    public boolean hasKids ()
    {
      // True for a non-empty KIDS array, even if the kid objects themselves cannot be loaded.
      long[] arr = (long [])get (Mouse.KIDS);
      if (arr != null && arr.length != 0)
        return true;
      return false;
    }

	/**
	 * @return Cohorts, in die die Mouse involviert ist
	 */
	public Vector getCohorts ()
	{
	  // 19 = Cohort
	  return ObjectStore.getObjects (19, (long[]) get (COHORTS), getGroup ());
	} // getCohorts

	
	

    /**
     * A missing mother ID is looked up as 0.
     */
    public Mouse getMother ()
    {
	return (Mouse) ObjectStore.getObjectDeadOrAlive
			(
				1,
				getLong (MOTHER, 0),
				getGroup (), null, false
			);
    } // getMother


	
    
    /**
     * A missing father ID is looked up as 0.
     */
    public Mouse getFather ()
    {
	return (Mouse) ObjectStore.getObjectDeadOrAlive
			(
				1,
				getLong (FATHER, 0),
				getGroup (), null, false
			);
    } // getFather




    /**
     * mit "Aktiv" ist hier "aktiv paarungsfaehig" gemeint: die Maus sitzt in einem
     * Verpaarungskaefig, hat ein Geschlecht und ist geschlechtsreif.
     */
    public boolean isActiveInMating ()
    {
	// Active mating needs a current mating cage, a masked sex other than NOSEX, and maturity now.
	return isInMatingCage () && getSex () != NOSEX && isSexActive ();
    }





	/**
	 * Copies the stored Vector before adding, so set receives a new object and the old Vector is
	 * not changed in place.
	 */
	public void addMresult (MResult mres)
	{
		Vector ores = (Vector) get (Mouse.MRESULTS);
		if (ores != null)
		{
			Vector v = new Vector ();
			v.addAll (ores);
			ores = v;
		} // if
		else
			ores = new Vector ();
			
		ores.add (mres);
		set (Mouse.MRESULTS, ores);
	} // addMresult




	/**
	 * Rebuilds the list without entries matching pseudoID; an empty result is stored as null,
	 * which clears the attribute.
	 */
	public void remMresult (long pseudoID)
	{
		Vector ores = (Vector) get (Mouse.MRESULTS);
		if (ores != null)
		{
			Vector v = new Vector (ores.size ());
			for (Iterator iterator = ores.iterator (); iterator.hasNext ();)
			{
				MResult mres = (MResult) iterator.next ();
				if (mres.ivPseudoID != pseudoID)
					v.add (mres);
			} // for
			ores = v.isEmpty () ? null : v;
		} // if
		set (Mouse.MRESULTS, ores);
	} // remMresult




	/**
	 * First result with the given pseudo ID, or null.
	 */
	public MResult getMResult (long pseudoID)
	{
		Vector ores = (Vector) get (Mouse.MRESULTS);
		if (ores != null)
		{
			for (Iterator iterator = ores.iterator (); iterator.hasNext ();)
			{
				MResult mres = (MResult) iterator.next ();
				if (mres.ivPseudoID == pseudoID)
					return mres;
			} // for
		} // if
		return null;
	} // getMResult




  /**
   * @param isHerkunft - true fuer Herkunft, false fuer Ziel
   * @param mitID nur relevant bei vollem Objekt-Identifier: dann wird die ID an den Gruppennamen angehaengt
   */
  public String getHerkunftOderZiel (boolean isHerkunft, boolean mitID)
  {
    // The stored value starts with one of three prefixes that decide how to read the rest; any
    // other value, or a failed parse, yields null.
    String adresse = getString (isHerkunft ? Mouse.CAME_FROM : Mouse.WENT_TO, null);
		if (adresse != null)
		{
			if (adresse.startsWith (Mouse.TO_OR_FROM_ADDRESS_LIST))
			{
	    	try
	    	{
					int id = Integer.parseInt (adresse.substring (Mouse.TO_OR_FROM_ADDRESS_LIST.length (), adresse.length ()));
					// Example: "EA:12" gives ID 12, which is below 5000 and thus resolved in the
					// mouse's own group; IDs from 5000 up are looked up in the "service" group.
					return ListDefinition.getName (id < 5000 ? getGroup () : "service", 6, id, null);
	    	} // try
	    	catch (Exception e)
	    	{
	    		return null;
	    	}
			} // if
			else if (adresse.startsWith (Mouse.TO_OR_FROM_MAUSO_GROUP_NAME))
			{
				try
				{
					// "MGN:" is followed by a plain group name, returned as is.
					return adresse.substring (Mouse.TO_OR_FROM_MAUSO_GROUP_NAME.length (), adresse.length ());
				} // try
				catch (Exception e)
				{
					return null;
				}
			} // if
			else if (adresse.startsWith (Mouse.TO_OR_FROM_MAUSO_GROUP_FULL))
			{
				try
				{
					// "MGI:" is followed by a full identifier; with mitID the ID is appended as "
					// [ID: n]" to the group.
					String identifyer = adresse.substring (Mouse.TO_OR_FROM_MAUSO_GROUP_FULL.length (), adresse.length ());
					IDObject.IDObjectIdentifier idi = new IDObject.IDObjectIdentifier (identifyer);
						return mitID ? new StringBuffer (String.valueOf (idi.ivGroup)).append (" [ID: ").append (idi.ivID).append ("]").toString () : idi.ivGroup;
				} // try
				catch (Exception e)
				{
					return null;
				}
			} // if
		} // if
    return null;
  } // getHerkunftOderZiel






	/**
	 * GVO is defined as the negation of isPureWildType, so a mouse without a line counts as GVO.
	 */
	public boolean isGVO ()
	{
		return !isPureWildType ();
	} //  isGVO
	
	
	
	public boolean isPureWildType ()
	{
		Line line = getLine ();

		// Breeder lines are wild type; no line means not wild type; otherwise the genotype check
		// of the search module decides, and a mouse without a genotype array is not wild type.
		if (line != null && line.isBreeder ())
			return true;
		if (line == null)
			return false;

		LocusAndAlleles[] lociAndAlleles = (LocusAndAlleles []) get (Mouse.LOCUSGENOTYPES);
		LocusAndAlleles[] lv = line == null ? null : (LocusAndAlleles[]) line.get ("LIN_LOCIALLELES");

		if (lociAndAlleles != null && MausoSearcherObject.SearcherGenotype.isPureWildType (this, lociAndAlleles, line, lv))
			return true;
		
		return false;
	} // isPureWildType




	/**
	 * Adds direct owner IDs and every member ID of each owner group to the caller's set as Long
	 * values; duplicates collapse in the set.
	 */
	public void addDirectAndIndirectOwnerIDs (HashSet erg)
	{
		long[] owners = (long []) get (Mouse.OWNERS);
		if (owners != null && owners.length != 0)
		{
			for (int j = 0; j < owners.length;j++)
				erg.add (new Long (owners[j]));
		} // if
		owners = (long []) get (Mouse.OWNER_GROUPS);
		if (owners != null && owners.length != 0)
		{
			String group = getGroup ();
			for (int i = 0; i < owners.length; i++)
			{
				IDObjectGroup idog =  (IDObjectGroup) IDObjectGroupManager.cvInstance.getObject (owners[i], group);
				if (idog != null)
				{
					long[] ogowners = (long []) idog.get ("IOG_IDS");
					if (ogowners != null)
					{
						for (int j = 0; j < ogowners.length;j++)
								erg.add (new Long (ogowners[j]));
					}
				}
			} // for i
		} // if
	} // addDirectAndIndirectOwnerIDs




	/**
	 * Owner users that cannot be loaded are skipped.
	 */
	public Vector getOwners ()
	{
		Vector erg = new Vector ();
		long[] owners = (long []) get (Mouse.OWNERS);
		if (owners != null)
		{
			for (int w = 0; w < owners.length; w++)
			{
			  // 6 = User
			  User user = (User) ObjectStore.getObjectDeadOrAlive (6, owners[w], getGroup (), null, false);
				if (user != null)
				  erg.add (user);
		  }
	  }
	  return erg;
	} // getOwners




	/**
	 * Shows the mouse's generation and, when a parent's generation is not exactly one less,
	 * appends the parents' generations in parentheses.
	 */
	public String getGenerationString (boolean pfSystem)
	{
		int mgen = getGeneration (0, false);
		StringBuilder msb = new StringBuilder ();
		String ich = getGenerationString (mgen, pfSystem);
		if (ich != null)
			msb.append (ich);
	
		int mogen = getInt (Mouse.GEN_MOTHER, 0);
		int fagen = getInt (Mouse.GEN_FATHER, 0);
	
		// F0 parents are counted as generation 1 for the gap test, e.g. mouse 4 with a mother at 2
		// gives a gap of 2 and adds the parent info.
		int mogenUse = mogen == Mouse.GENERATION_F0 ? 1 : mogen;
		int fagenUse = fagen == Mouse.GENERATION_F0 ? 1 : fagen;
	
		if
		(
			(mogenUse > 0 && mgen > 0 && mgen - mogenUse != 1) || 
			(fagenUse > 0 && mgen > 0 && mgen - fagenUse != 1)
		)
		{
			msb.append (" (");
			if (mogen != 0)
				msb.append (DefaultManager.getFemale ()).append (": ").append (getGenerationString (mogen, pfSystem));
			if (mogen != 0 && fagen != 0)
				msb.append (" / ");
			if (fagen != 0)
				msb.append (DefaultManager.getMale ()).append (": ").append (getGenerationString (fagen, pfSystem));
			msb.append (")");
		} // if
		return msb.toString ();
	} // getGenerationString




	/**
	 * Generation 1 is "P" in the P/F system, later ones "F" with one less, e.g. 3 gives "F2";
	 * otherwise "N" plus the number. The F0 code gives "F0" or "N1"; other values give null.
	 */
	public static String getGenerationString (int generation, boolean pfSystem)
	{
		if (generation > 0)
		{
			if (pfSystem)
				return generation == 1 ? "P" : new StringBuffer ("F").append (generation - 1).toString ();
			else
				return new StringBuffer ("N").append (generation).toString ();
		} // if
		else if (generation == Mouse.GENERATION_F0)
			return pfSystem ? "F0" : "N1";
		return null;
	} // getGenerationString




	/**
	 * A manual value wins; otherwise the generation is one more than the higher parent generation.
	 */
	public int getGeneration (int defVal, boolean ersetzeF0SonderKennung)
	{
		int res = defVal;

		int manuell = getInt (Mouse.GEN_MANUAL, 0);
		if (manuell != 0)
		{
			// A manual stop signal forces defVal instead of computing from the parents.
			if (manuell == Mouse.GENERATION_STOP_SIGNAL)
				res = defVal;
			else 
				res = manuell;
		} // if
		else
		{
			int papaPre = getInt (Mouse.GEN_FATHER, 0);
			int mamaPre = getInt (Mouse.GEN_MOTHER, 0);
			
			// F0 parents count as generation 1, so a father at F0 and a mother at 3 give 4.
			int papa = papaPre == Mouse.GENERATION_F0 ? 1 : papaPre;
			int mama = mamaPre == Mouse.GENERATION_F0 ? 1 : mamaPre;
			
			// These branches return at once, skipping the F0 replacement at the end.
			if (papa > mama)
				return papa + 1;
			else if (papa < mama)
				return mama + 1;
			else
			{
				if (papa == 0)
					res = defVal;
				else 
					res = papa + 1;
			} // else
		} // else
		// Only a manual F0 value or a defVal of -42 can reach this, and it is replaced by 1 when
		// asked.
		if (ersetzeF0SonderKennung && res == -42)
			res = 1;
		return res;
	} // getGeneration
} // Mouse
