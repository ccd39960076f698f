/*
 * Models a breeding line as an IDObject whose data sits under LIN_-prefixed attribute keys. A line
 * whose CHANGEABLE flag is false counts as a breeder line, and most logic here treats such a line
 * as carrying no alleles. Static helpers combine two parents' lines: mixLines builds a new
 * combined line, getMatchingLineIfThere looks for an existing line with exactly the union of the
 * parents' alleles, and createLineOnServer sends a confirmed new line to the server.
 * collectYourData builds a locus-ID to allele map, and doYouMatch compares a line against that
 * map. The remaining methods support service propagation, browser and overview text, stress levels
 * and allele editing.
 */
package mausoleum.line;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.gui.ColorManager;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.locus.Locus;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.locus.LocusManager;
import mausoleum.mouse.tierschutz.StressRule;
import mausoleum.requester.SelectIDObjectRequester;
import mausoleum.util.InstallationType;

/**
 * Attribute values are read and written by key through the inherited get/set accessors, so the key
 * constants below are the real field names.
 */
public class Line extends IDObject {
  private static final long serialVersionUID = 4568198735435L;
  /**
   * Light grey given to every line built by getBreederLine.
   */
  public static final Color BREEDER_COLOR =  new Color(200,200,200);
	private static final String LIN_PREFIX = "LIN_";
	public static final String NAME = LIN_PREFIX + "NAME";
	public static final String LOCIALLELES = LIN_PREFIX + "LOCIALLELES";
	public static final String COLOR = LIN_PREFIX + "COLOR";
	public static final String ENTERERID = LIN_PREFIX + "ENTERER";
	public static final String DESCRIPTION = LIN_PREFIX + "DESCRIPTION";
	public static final String CHANGEABLE = LIN_PREFIX + "CHANGE";
	public static final String MAT_LIMIT = LIN_PREFIX + "MATLIM";
	public static final String AN_TAG = LIN_PREFIX + "TAG";
	public static final String EARTAG_PREFIX = LIN_PREFIX + "ETPREFIX";
	public static final String AUTO_GENOTYPE_OK = LIN_PREFIX + "AUTOGTOK";
	public static final String ALWAYS_PRALINE = LIN_PREFIX + "ALPRAL";
	public static final String DEFAULT_STRESS = LIN_PREFIX + "DEFSTR";
  public static final String STRESS_RULES = LIN_PREFIX + "STRRUL";
  // Lizenz-Schlüssel-ID
  public static final String LICENSEID = LIN_PREFIX + "LIC"; 
  public static final String LIN_NAME = NAME, LIN_LOCIALLELES = LOCIALLELES, LIN_STRRUL = STRESS_RULES, LIN_LIC = LICENSEID; // names read by ObjectExtractor
  // Linien-Evaluation, Integer wie Maus
  public static final String EVALUATION = LIN_PREFIX + "EVAL";
  // expected Line Properties
  public static final String EXPECTED_PROPS = LIN_PREFIX + "EXPROPS";
	
	/**
	 * Key and class name alternate: even positions hold keys, odd positions hold the value's class
	 * name (16 pairs). A new attribute needs both entries next to each other, or every later pair
	 * shifts.
	 */
	public static final String[] ATTRIBUTES_LINE =
 		new String[] {
			NAME,
			String.class.getName(),
			COLOR,
			Color.class.getName(),
			ENTERERID,
			Long.class.getName(),
			DESCRIPTION,
			String.class.getName(),
			CHANGEABLE,		//an unchangeable Line is a Breeder-Line
			Boolean.class.getName(),
			LOCIALLELES,
			LocusAndAlleles[].class.getName(),
			MAT_LIMIT,		// max. Alter in Tagen
			Integer.class.getName(),
			AN_TAG,			  // soll angegeben werden, wo die Maeuse her sind
			String.class.getName(),
			EARTAG_PREFIX,		// Prefix fuer das Eartag, so können zB verschiedene STämme unterschieden werden.
			String.class.getName(),
			AUTO_GENOTYPE_OK,
			Boolean.class.getName(),
			ALWAYS_PRALINE,		// Stehen alle Mäuse dieser Linie immer auf Praline?
			Boolean.class.getName(),
			DEFAULT_STRESS,   // Standard-Stress-Level der Linie
			Integer.class.getName(),
			STRESS_RULES,     // Regeln für entsprechende Stress-Level
			StressRule[].class.getName(),
			LICENSEID,       // ID zum Lizenzschlüssel , optional
			Long.class.getName(),
			EVALUATION,
			Integer.class.getName(),
      EXPECTED_PROPS,
			String.class.getName(),
 		  };
 		 
	/**
	 * The generic IDO_ keys come first, then the line's own keys in the same order as
	 * ATTRIBUTES_LINE.
	 */
	static public final String[] ORDERED_ATTRIBUTES = 
				new String[]{
					"IDO_ID" , 
					"IDO_START_DATE" , 
					"IDO_END_DATE" , 
					"IDO_VERSION" , 
					"IDO_UNIQUELONG" , 
					"IDO_VISIBLE" , 
					"IDO_NEVER_EXISTED" , 
					"IDO_OGROUP" , 
					"IDO_FKEY" , 
					"IDO_DOK" , 
					"IDO_SERVID" ,
					"IDO_UGROUPS" , 
					"IDO_UGROUPIDS" , 
					"IDO_SUBTYP" , 
					NAME, 
					COLOR,
					ENTERERID,
					DESCRIPTION,
					CHANGEABLE,
					LOCIALLELES,
					MAT_LIMIT,
					AN_TAG,
					EARTAG_PREFIX,
					AUTO_GENOTYPE_OK,
					ALWAYS_PRALINE,
					DEFAULT_STRESS,
					STRESS_RULES,
					LICENSEID,
					EVALUATION,
					EXPECTED_PROPS,
				};
  /**
   * Leaves out ENTERERID, CHANGEABLE, LOCIALLELES and LICENSEID but includes IDO_VISIBLE. A
   * service update therefore never overwrites a group line's enterer, breeder flag, alleles or
   * license link.
   */
  private static final String[] MERGE_ATTRIBUTES_FROM_SERVICE_TO_EXISTING_GROUP_OBJECT = 
  new String[] {
  	NAME,
  	COLOR,
  	DESCRIPTION,
  	MAT_LIMIT,
    AN_TAG,
    EARTAG_PREFIX,
    AUTO_GENOTYPE_OK,
    ALWAYS_PRALINE,
    DEFAULT_STRESS,
    STRESS_RULES,
    EVALUATION,
    EXPECTED_PROPS,
    "IDO_VISIBLE",
	  };
  /**
   * Keys written by getExportString. ENTERERID, MAT_LIMIT, AN_TAG, EARTAG_PREFIX and LICENSEID are
   * not exported, while IDO_SERVID, LOCIALLELES and CHANGEABLE are.
   */
  private static final HashSet EXPORT_ATTRIBUTES =
    ArrayHelper.createHashSet(
    		new String[]{
					"IDO_SERVID",
					NAME,
					LOCIALLELES,
					COLOR,
					CHANGEABLE,
					DESCRIPTION,
					AUTO_GENOTYPE_OK,
					ALWAYS_PRALINE,
					DEFAULT_STRESS,
					STRESS_RULES,
					EVALUATION,
          EXPECTED_PROPS,
				});                                 
  
/** 
 * siehe gleichnamige Methode in IDObject.
 */
public String[] getMergeAttributesFromServiceToExistingGroupObject() {
	return MERGE_ATTRIBUTES_FROM_SERVICE_TO_EXISTING_GROUP_OBJECT;
}

/**
 * Ist der "Zuchtlinien"-Klon, der hier erzeugt wird (Breeder)
 */
static public Line getBreederLine (String groupname) {
	// CHANGEABLE false is what makes isBreeder true. Enterer 0 makes addBrowserLines skip the
	// enterer entry.
	Line breeder = new Line(); 
	breeder.set ("IDO_START_DATE", new Date());
	breeder.setBoolean (CHANGEABLE, false);
	breeder.setLong (ENTERERID, 0L);
	breeder.set (NAME, "breeder");
	breeder.set (COLOR, BREEDER_COLOR);
	breeder.set ("IDO_GROUP", groupname);
	// The ID is assigned before commit, so the committed object already carries it.
	DataLayer.cvDataLayer.provideNewIDToIDObject (breeder);
	breeder.commit (true);
	return breeder;
}

/**
 * Wenn man 2 Linien mischt, sollte mindestens eine "nicht" Breeder sein.
 * Der Mischer berücksichtigt sowohl Linien-Nahmen als auch Allele.
 * @return null, wenn nicht in einer Gruppe
 */
static public Line mixLines (Line line1, Line line2) {
	// A null or breeder line yields the other argument unchanged, so two nulls give null and two
	// breeders give line2.
	if (line1 == null || line1.isBreeder()) 
		return line2;
	if (line2 == null || line2.isBreeder()) 
		return line1;
	Vector lines = new Vector(2);
	lines.add (line1);
	lines.add (line2);
	String group = commonGroup (lines);
	// Lines from different groups cannot be combined and produce null.
	if (group == null) return null;
	Line resLine = new Line();
	resLine.setBoolean (CHANGEABLE, true);
	// Names are joined with a slash, e.g. "A" and "B" become "A/B". The result gets no ID and is
	// not committed here.
	resLine.set (NAME, line1.getString(NAME,"")+"/"+line2.getString(NAME,""));
	// White is only the fallback when neither parent has a colour; one colour alone is taken as
	// is.
	Color mixc = Color.white;
	Color col1 = (Color) line1.get(COLOR);
	Color col2 = (Color) line2.get(COLOR);
	if (col1 != null && col2 != null) {
		mixc =  ColorManager.mix (col1, col2);
	}
	else if (col1 != null) {
		mixc = col1;
	}
	else if (col2 != null) {
		mixc = col2;
	}
	resLine.set (COLOR, mixc);
	
	Hashtable neededAllelesByLocusID = new Hashtable();
	//Alleles sammeln:
	line1.collectYourData (neededAllelesByLocusID);
	// The second call adds to the same map, so the map holds the union of both parents' alleles
	// per locus.
	line2.collectYourData (neededAllelesByLocusID);
	if (!neededAllelesByLocusID.isEmpty()) {
		LocusAndAlleles[] laaArray = new LocusAndAlleles[neededAllelesByLocusID.size()];
		int ap = 0;
		for (Enumeration en = neededAllelesByLocusID.keys(); en.hasMoreElements(); ) {
			Long locusID = (Long) en.nextElement();
			Vector allelStrings = (Vector) neededAllelesByLocusID.get(locusID);
			// Loci not found in the group are skipped. With 3 locus IDs and one missing, ap ends
			// at 2 and the array is trimmed to 2 entries below.
			Locus locus = (Locus) ObjectStore.getClientObject(14, locusID.longValue(), group);
			if (locus != null) {
					laaArray[ap] = new LocusAndAlleles (locus, allelStrings);
					ap++;
			}
		} 
		if (ap < laaArray.length) {
			LocusAndAlleles[] trimmed = new LocusAndAlleles[ap];
			System.arraycopy (laaArray, 0, trimmed, 0, ap);
			laaArray = trimmed;
		}
		resLine.set (LOCIALLELES, laaArray);
		return resLine;
	} else {
		return resLine;
	}
}	

/**
 * Sucht eine Linie, in der genau die Allele aus line1 und line2 enthalten sind.
 * Gibt es mehrere mögliche Matches, kommt ein Requester, welcher aus gefundenen Linien eine Auswahl treffen kann.
 * Wenn keine Linie existiert oder der User abbricht, wird null retourniert.
 */
static public Line getMatchingLineIfThere (Line line1, Line line2, Vector allLines) {
	// The checks run in a fixed order: nulls, the same ID, then breeders. Each returns without
	// searching allLines.
	if (line1 == null) return line2;
	if (line2 == null) return line1;
	if (line1.getID() == line2.getID())
		return line1;
	if (line1.isBreeder())
		return line2;
	if (line2.isBreeder()) 
		return line1;
	Hashtable neededAllelesByLocusID = new Hashtable();
	//Alleles sammeln:
	line1.collectYourData (neededAllelesByLocusID);
	line2.collectYourData (neededAllelesByLocusID);
	// Neither parent has alleles, so line1 stands for the result.
	if (neededAllelesByLocusID.isEmpty()) return line1;
	Vector matchingLines = new Vector();
	for (int i=0; i<allLines.size(); i++) {
		Line line = (Line) allLines.elementAt(i);
		// A candidate matches only with exactly the same loci and, per locus, the same allele set.
		if (line.doYouMatch (neededAllelesByLocusID)) {
			matchingLines.add (line); 
		}
	}
	if (matchingLines.size() == 1 ) {
		return (Line) matchingLines.firstElement();
	} else if (matchingLines.size() > 1 ) {
		// With several matches the user picks one; cancelling falls through to null, the same as
		// no match.
		Line selLine = SelectIDObjectRequester.getSelectedLine (Inspector.getInspector(), matchingLines, true);
		if (selLine != null) 
			return selLine;
	} 
	return null;
}

/**
 * Fragt den Benutzer und schickt dann den Befehl zum Anlegen der Linie an den Server.
 */
static public void createLineOnServer (Line newLine) {
	if (newLine != null) {
		// Nothing is sent unless the user confirms.
		boolean res = Alert.showAlert (Babel.get("ALERTWANTADDNEWLINE") + " " + newLine.getString(Line.NAME) + "?", "YES", "NO", false);
		if (res) {
			StringBuffer msb = new StringBuffer();
			// The command is space-separated: keyword, Base64 name, converted colour, Base64
			// locus/allele transport string, current user ID, then IDO_UNIQUELONG (0 if absent).
			msb.append ("LINNEW");		// Linie angelegt.
			msb.append (" " + Base64Manager.encodeBase64(newLine.getString(Line.NAME)));
			Color col = (Color) newLine.get (Line.COLOR);
			msb.append (" " + CommandManagerExecutive.convertColor (col));
			String locandalleles = LocusAndAlleles.getTransportString ((LocusAndAlleles[]) newLine.get(Line.LOCIALLELES));
			msb.append (" " + Base64Manager.encodeBase64 (locandalleles));
			msb.append (" " + Long.toString(UserManager.getIDOFUser()));		// UserID
			msb.append (" " + newLine.getLong("IDO_UNIQUELONG", 0L));
			// The command is executed for the line's own group.
			InspectorCommandSender.executeCommand (msb.toString(), newLine.getGroup());
		}
	}
}

	/**
	 * Setzt die Locus-IDs der Allele und die Stress-Regeln vom Service auf die Objekte dieser Gruppe um.
	 */
	public void propagateAttributeInSubObject (String key, Object val) {
		// For LOCIALLELES each service locus ID is replaced by the ID of the group locus found by
		// its service ID. STRESS_RULES are replaced by group copies.
		boolean erledigt=false;
		if (key.equals(Line.LOCIALLELES)) {
			if (val instanceof LocusAndAlleles[]) {
				LocusAndAlleles[] sarr = (LocusAndAlleles[]) val;
				if (sarr.length!=0) {
					//längere Sache, alle Loci auf diesem Server holen
					Vector allLociInGroup = ObjectStore.getActualObjects (14, getGroup());
					// New LocusAndAlleles objects are built, but each allele array is assigned by
					// reference from the service entry.
					LocusAndAlleles[] tarr = new LocusAndAlleles[sarr.length];	
					for (int i=0; i<tarr.length; i++) {
						tarr[i] = new LocusAndAlleles();
						tarr[i].ivAllele = sarr[i].ivAllele;
						Locus groupLocus = Locus.findLocusWithServiceID (sarr[i].ivLocusID, allLociInGroup);
						// A missing group locus throws before set is reached, so the attribute
						// stays untouched.
						if (groupLocus==null)
							throw new IllegalArgumentException ("Corresponding Locus to Service Locus (ID="+sarr[i].ivLocusID+") " +
																				  "not found in Group " + getGroup() + " while propagating LocusAndAllel-Array");
						tarr[i].ivLocusID = groupLocus.getID();
					}
					set (key, tarr); 
					erledigt=true;
				}
			}
		} else if (key.equals (STRESS_RULES)) {
			if (val!=null && val instanceof StressRule[]) {
				StressRule[] arr = (StressRule[]) val;
				if (arr.length!=0) {
					StressRule[] res = new StressRule[arr.length];
					for (int i=0; i<arr.length; i++) {
						StressRule rule = arr[i];
						// Each rule is replaced by the copy StressRule.getCopyFromService returns
						// for this line's group.
						res[i]= StressRule.getCopyFromService (rule, getGroup());
					}
					if (res!=null) {
						set (key, res);
						erledigt=true;
					}
				}
			}
		}
		// Other keys, and empty or wrongly typed arrays, fall back to the inherited propagation.
		if (!erledigt)
			super.propagateAttributeInSubObject (key, val);
	}

	
	/**
	 * Liefert den Namen, bei Nicht-Breeder-Linien je nach Installation verschleiert.
	 */
	public String getName(String nullVal) {
		if (isBreeder()) {
			return getString(NAME,nullVal);
		} else {
			return InstallationType.obfuscate(getString(NAME,nullVal));
		}
	}
	
	/**
	 * Geht standardmässig.
	 */
	public String getName() {
		return getName(null);
	}

	public String getBrowseName() {
		return getName("Line " + getID());
	}
  

	public boolean isFullServicableObject() {
		return true;
	}
	
	public void addBrowserLines(Vector target, String group, HashSet wantedObjectTypes) {
		super.addBrowserLines(target, group, wantedObjectTypes);
		// The raw stored name is shown here, not the getName result.
		target.add("Name = " + getString(NAME,""));
		if ((wantedObjectTypes == null) || wantedObjectTypes.contains(new Integer (6))) {
			// The enterer entry needs a nonzero ID and either no type filter or type 6 in it. The
			// text after the tab is an "object|group|6|id" link.
			long l=getLong(ENTERERID,0);
			if (l!=0) {
				IDObject ido = ObjectStore.getObjectDeadOrAlive (6, l, group, null,false);
				target.add("Enterer: " + ido.getBrowseName()+"\t"+"object|"+
						group+"|"+6+"|"+l);
			}
		}
		Color c = (Color) get (COLOR);
		if (c != null) {
			target.add("Color = (" + c.getRed() + ","+ c.getGreen() + "," + c.getBlue() + ")");
		}
		if (getBoolean (CHANGEABLE, false)) {
			target.add ("Changeable");
		}
		if ((wantedObjectTypes == null) || wantedObjectTypes.contains(new Integer(14))) {
			// One entry is written per allele, not per locus, and the locus is looked up again for
			// each one.
			LocusAndAlleles[] arr = (LocusAndAlleles[]) get (LOCIALLELES);
			if (arr != null) {
				for (int i=0; i<arr.length; i++) {
					if (arr[i].ivAllele != null) {
						for (int j=0; j<arr[i].ivAllele.length; j++) {
							IDObject ido = ObjectStore.getObjectDeadOrAlive (14, arr[i].ivLocusID, group, null,false);
							target.add ("Allel: \"" + arr[i].ivAllele[j] + "\" from Locus: " + ido.getBrowseName()+"\t"+"object|"+
										group+"|"+14+"|"+arr[i].ivLocusID);
						}
					}
				}
			}
		}
		int matlim = getInt (MAT_LIMIT, 0);
		if (matlim != 0) {
			target.add ("Maturity limit [days] = " + matlim);
		}
		String s=getString(AN_TAG,null);
		if (s != null) {
			target.add ("Tag = " + s);
		}
		s=getString(EARTAG_PREFIX,null);
		if (s != null) {
			target.add ("Eartag Prefix = " + s);
		}
		s=getString(DESCRIPTION,null);
		// Blank descriptions are skipped; others are shown Base64-encoded.
		if ((s != null) && (s.trim().length() != 0)) {
			// Beschreibung Base64codiert zeigen
			target.add ("Description" + "\t\t" + Base64Manager.encodeBase64(s));
		}
		
	}

	public Color getForegroundColor(){
		return ColorManager.getForegroundColorForBackground((Color) get(COLOR));
	}

	/**
	 * It is possible to enlarge a Line.
	 */
	public boolean isChangeable() {
		// The exact inverse of isBreeder.
		return !isBreeder();
	}

	public int getMaxStressLevel (boolean withRules, int nullValue)  {
		// With DEFAULT_STRESS 2 and rules at levels 1 and 3, withRules gives 3 and without rules
		// gives 2. If the default is unset, nullValue takes its place in that comparison.
		int defLevel = getInt (DEFAULT_STRESS, nullValue);
		if (withRules) {
	 		int ruleLevel = getMaxStressLevelFromRules(nullValue);
			if (ruleLevel>defLevel) 
				defLevel = ruleLevel;
		}
		return defLevel; 
	}
  
	/**
	 * Liefert nullValue, wenn keine Stress-Regeln vorhanden sind.
   */
	public int getMaxStressLevelFromRules (int nullValue)  {
		int level = nullValue;
		StressRule[] arr = (StressRule[]) get (STRESS_RULES);
		if (arr != null && arr.length != 0) {
			// Once any rule exists the maximum starts from 0, not nullValue. Rules whose levels
			// are all below 0 therefore give 0.
			level = 0;
			for (int i=0; i<arr.length; i++) {
	 			if (arr[i].ivStress>level) level=arr[i].ivStress;
			}
		}
		return level; 
	}

	public boolean isBreeder() {
			// A line without a CHANGEABLE value counts as changeable, not as a breeder.
			if (getBoolean (CHANGEABLE, true)) {
				return false;
			} else {
				return true;
			}
	}
  
		public boolean isLocusContained (long locusID) {
	 		// Unlike getLocusIDs this does not check isBreeder; it only scans the stored array.
	 		LocusAndAlleles[] lal = (LocusAndAlleles[]) get (LOCIALLELES);
	 		if (lal != null) {
				for (int i=0; i<lal.length; i++) {
	 				if (lal[i].ivLocusID == locusID) return true;
	 			}
				return false;
	 		} else {
				return false;
	 		}
		}
  
		/**
		 * Gets ALL loci of this Line
		 */
		public HashSet getLocusIDs () {
			HashSet erg = new HashSet();
	 		// Breeder lines always give an empty set, even if LOCIALLELES is set on them.
	 		if (!isBreeder()) {
	 			LocusAndAlleles[] lal = (LocusAndAlleles[]) get(LOCIALLELES);
	 			if (lal!=null) {
					for (int i=0; i<lal.length; i++) {
						erg.add (new Long(lal[i].ivLocusID));
					}
					return erg;
	 			} else {
					return erg;
	 			}
	 		} else {
	 			return erg;
	 		}
		}
  
	/**
	 * Sammelt für das Matching die Allele pro LocusID, keine Rückgabe ausser out-Parameter
	 */
	public void collectYourData (Hashtable neededAllelesByLocusID) {
			// Breeders add nothing. Alleles are merged without duplicates, e.g. locus 7 with {a}
			// here and {a,b} already present stays [a,b].
			if (!isBreeder()) {
	 				LocusAndAlleles[] lal = (LocusAndAlleles[]) get (Line.LOCIALLELES);
	 				if (lal != null) {
	 					for (int i=0; i<lal.length; i++) {
	 						Long key = new Long(lal[i].ivLocusID);
	 						Vector allels = (Vector) neededAllelesByLocusID.get (key);
	 						if (allels == null) {
	 							allels = new Vector();
	 							neededAllelesByLocusID.put (key, allels);
	 						}
	 						for (int ai=0; ai<lal[i].ivAllele.length; ai++) {	//enthält am Ende Set-artige Menge von Allele in der Vector.
	 							if (!allels.contains (lal[i].ivAllele[ai]))
	 									allels.addElement (lal[i].ivAllele[ai]);
	 						}
	 					}
	 				}
			}
	}

	public String getExportString() { 
		// Only the keys in EXPORT_ATTRIBUTES go into the XML.
		return IDObjectXMLHandler.getExportXML (this, EXPORT_ATTRIBUTES);
  }

	public boolean isObjectIdenticalForGroupTransfer (IDObject idObject) {
		if (idObject instanceof Line) {
			Line line = (Line) idObject;
			Hashtable neededAllelesByLocusID = new Hashtable();
			// This line's own alleles become the pattern the other line must match exactly. For a
			// breeder the map stays empty, so only a line without loci matches.
			collectYourData (neededAllelesByLocusID);
			if (line.doYouMatch (neededAllelesByLocusID)) {
				return true;
			}
		} 
		return false; 
	}  
  
  
  /**
   * Allelen, die noch hinzugefügt werden könnten.
   * @return Locus -> Vector of Allel Strings
   */
	public Hashtable getExtendableAlleles() {
    // For each locus of the line, collects the locus's available alleles that the line does not
    // yet carry. Loci that are missing or have no LOC_ALLELES contribute nothing.
    LocusAndAlleles[] lalArray = (LocusAndAlleles[]) get(Line.LOCIALLELES);
	  if (lalArray != null) {
	    Hashtable erg = new Hashtable(lalArray.length);
	    for (int i=0; i<lalArray.length; i++) {
	      Locus locus = (Locus) ObjectStore.getClientObject(14,lalArray[i].ivLocusID,getGroup());
	      if (locus != null) {
		      String[] alleles = (String[]) locus.get("LOC_ALLELES");
		      if (alleles != null) {
		        HashSet laHS = new HashSet();
		        for (int ai=0; ai<alleles.length; ai++) {
               if (locus.isAlleleAvailable(alleles[ai])) {
		             laHS.add(alleles[ai]);
               }
		        }
		        if (lalArray[i].ivAllele != null) {
		          for (int ai=0; ai<lalArray[i].ivAllele.length; ai++) {
		          	laHS.remove(lalArray[i].ivAllele[ai]);
		          }
		        }
		        if (!laHS.isEmpty()) {
		          Vector eav = new Vector(laHS.size());
		          for (Iterator iter=laHS.iterator(); iter.hasNext(); ) {
		            eav.add(iter.next());
		          }
		          erg.put(locus,eav);
		        }
		      }
        }
	    }
	    // An empty result is reported as null, not as an empty table.
	    return (!erg.isEmpty()?erg:null);
	  } else {
	    return null;
	  }
	}

  /**
   * Allelen, die entfernt werden könnten.
   * @return Locus -> Vector of Allel Strings
   */
  public Hashtable getRemovableAlleles() {
    LocusAndAlleles[] lalArray = (LocusAndAlleles[]) get(Line.LOCIALLELES);
    if (lalArray != null) {
      Hashtable erg = new Hashtable(lalArray.length);
      for (int i=0; i<lalArray.length; i++) {
      	// Only loci with two or more alleles are listed, so removal can never take a locus's last
      	// allele.
      	if (lalArray[i].ivAllele.length > 1) {
	        Locus locus = (Locus) ObjectStore.getClientObject(14,lalArray[i].ivLocusID,getGroup());
	        if (locus != null) {
	          Vector v = new Vector(lalArray[i].ivAllele.length);
	          for (int j=0; j<lalArray[i].ivAllele.length; j++) {
	            v.add(lalArray[i].ivAllele[j]);
	          }
	          erg.put(locus,v);
	        }
      	}
      }
      return (!erg.isEmpty()?erg:null);
    } else {
      return null;
    }
  }
  
  public void addOverviewInfo (TreeMap target) {
		// Dead, invisible and breeder lines, and lines without loci, add nothing to the overview.
		if (!isAliveAndVisible() || isBreeder()) 
			return;
		LocusAndAlleles[] lalArr = (LocusAndAlleles[]) get(Line.LOCIALLELES);
    if (lalArr == null || lalArr.length == 0) 
      return;
    // Keys are locus names, so entries come out sorted and a second locus with the same name
    // overwrites the first. Values are allele aliases joined by ", ".
    TreeMap locusTM = new TreeMap();
    for (int i=0; i<lalArr.length; i++) {
			Locus locus = (Locus) ObjectStore.getObjectDeadOrAlive (14, lalArr[i].ivLocusID, getGroup(), null, false);
			if (locus != null) {
				StringBuffer msb = new StringBuffer();
				for (int j=0; j<lalArr[i].ivAllele.length; j++) {
					if (j!=0) msb.append(", ");
					msb.append(locus.getAlias(lalArr[i].ivAllele[j]));
				}
				locusTM.put (locus.getName(), msb.toString());
			}
    }
    // Keyed by getName(), the transformed name, not the stored one.
    target.put(getName(), locusTM);
  }
 
  /**
   * true, wenn der Linie ein Lizenzschlüssel zugeordnet ist.
   */
  public boolean hasLicense() {
  	Long licID = (Long) get (Line.LICENSEID);
  	// Only a positive license ID counts; null or 0 gives false.
  	if (licID !=null && licID>0) 
  		return true;
  	return false;
  }
  
  
	/**
	 * Produces e.g. "LocA [x], LocB [y]", with "???" for a locus LocusManager cannot find.
	 */
	public String getTableLocusString() {
		StringBuilder msb = new StringBuilder();
		LocusAndAlleles[] larr = (LocusAndAlleles[]) get (Line.LOCIALLELES);
		if (larr != null) {
			for (int i=0; i<larr.length; i++) {
				if (msb.length() != 0) msb.append(", ");
				Locus locus = LocusManager.getLocus (larr[i].ivLocusID, getGroup());
				if (locus != null) {
					msb.append (locus.getName());
					msb.append(" ["+locus.getAllelString (larr[i])+"]");
				} else {
					msb.append("???");
				}
			}
		}
		return msb.toString();
	}

	public boolean doYouMatch (Hashtable neededAllelesByLocusID) {
		LocusAndAlleles[] laaArray = (LocusAndAlleles[]) get (Line.LOCIALLELES);
		// An empty or null pattern matches only a line with no loci.
		if (neededAllelesByLocusID == null || neededAllelesByLocusID.isEmpty()) {
				if (laaArray == null || laaArray.length==0)
						return true;
				return false;
		}
		if (laaArray == null) return false;
		// The locus counts must agree, and each own locus must be found in the map.
		if (laaArray.length != neededAllelesByLocusID.size()) return false;
		for (int i=0; i<laaArray.length; i++) {
			if (laaArray[i].ivAllele == null)
					return false;	// was komisch ist...
			long arrlid = laaArray[i].ivLocusID;
			Vector neededAlleles = (Vector) neededAllelesByLocusID.get (new Long(arrlid));
			if (neededAlleles==null) return false;
			// Alleles are compared as sets, so order and duplicates do not matter but every allele
			// must agree.
			HashSet gelieferte = new HashSet (neededAlleles);
			HashSet meine = new HashSet();
			for (int ai=0; ai<laaArray[i].ivAllele.length; ai++) {
					meine.add (laaArray[i].ivAllele[ai]);
			}
			if (meine.size() != gelieferte.size())
					return false;
			for (Iterator iterator = meine.iterator(); iterator.hasNext();) {
					if (!gelieferte.contains (iterator.next()))
							return false;
			}
		}
		return true;
	}

  /**
   * Browse-Name inkl. Service-Prefix, mit EarTagPrefix in Klammern, wenn vorhanden.
   */
  public String getBrowseNameInclServicePrefixAndEarTagPrefix() {
  	// A set prefix is appended in parentheses, e.g. "LineX" with prefix "AB" gives "LineX (AB)".
  	String prefix = getString (EARTAG_PREFIX, null);
		return getBrowseNameInclServicePrefix() + (prefix!=null ? (" (" + prefix + ")") : "");
	}
}
