/*
 * Models a genetic locus as a stored object whose name, database identifiers, chromosome flag,
 * alleles, wild-type allele, aliases, blocked alleles and per-allele descriptions live in the
 * inherited attribute store and are read and written through get and set. Several attributes are
 * flat string arrays: ALLEL_DICT alternates allele and alias, BLOCKED_ALLELES lists alleles not
 * offered, and ALLEL_DESC packs encoded allele/comment pairs into one string. Display methods pass
 * allele names through getAlias, and getListOfGenotypes builds LocusAndAlleles combinations from
 * the allele list. The group-transfer methods compare a locus with a service copy and push missing
 * alleles, aliases, blocked entries and descriptions onto that copy.
 */
package mausoleum.locus;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.ArrayHelper;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.util.InstallationType;

public class Locus extends IDObject implements Comparable{


	 private static final long serialVersionUID = 1789784683513L;	
   
   public static final String LOC_PREFIX		= "LOC_";
   public static final String NAME              = LOC_PREFIX+"NAME";
   public static final String ENSEMBL_NAME      = LOC_PREFIX+"ENSEMBL_NAME";
   public static final String MGI_NAME          = LOC_PREFIX+"MGI_NAME";
   public static final String ENTERERID         = LOC_PREFIX+"ENTERER";
   public static final String AUTOSOMAL         = LOC_PREFIX+"AUTOSOMAL";
   public static final String ALLELES           = LOC_PREFIX+"ALLELES";
   public static final String LOC_ALLELES = ALLELES; // name read by ObjectExtractor
   public static final String DESCRIPTION	    = LOC_PREFIX+"DESCRIPTION";
   public static final String ALLEL_DESC		= LOC_PREFIX+"ALLEL_DESC";
   public static final String WT_ALLEL          = LOC_PREFIX+"WT_ALLEL";
   public static final String ALLEL_DICT        = LOC_PREFIX+"ALLEL_DICT";
   public static final String AUTO_GENOTYPE_OK  = LOC_PREFIX+"AUTOGTOK";

   /**
    * Für einen Group-Locus ist diese Liste von Allelen nicht verfügbar
    */
   public static final String BLOCKED_ALLELES = LOC_PREFIX+"BLOCKED_ALLELES";

   /**
    * Alternating attribute names and the class names of their value types, so index 2k holds a
    * name and 2k+1 its type; the static block fills all 24 slots with 12 pairs.
    */
   public static final String ATTRIBUTES_LOCUS[];
   
   static {
		int anzp = 0;
		// 8+1+14+1 evaluates to 24, exactly twice the 12 attributes added below; adding an
		// attribute means enlarging this size as well.
		ATTRIBUTES_LOCUS = new String[8+1+14+1];
		ATTRIBUTES_LOCUS[anzp++] = NAME;
		ATTRIBUTES_LOCUS[anzp++] = String.class.getName();
		ATTRIBUTES_LOCUS[anzp++] = ENSEMBL_NAME;
		ATTRIBUTES_LOCUS[anzp++] = String.class.getName();
		ATTRIBUTES_LOCUS[anzp++] = MGI_NAME;
		ATTRIBUTES_LOCUS[anzp++] = String.class.getName();
		ATTRIBUTES_LOCUS[anzp++] = ENTERERID;
		ATTRIBUTES_LOCUS[anzp++] = Long.class.getName();
		ATTRIBUTES_LOCUS[anzp++] = AUTOSOMAL;
		ATTRIBUTES_LOCUS[anzp++] = Boolean.class.getName();
		ATTRIBUTES_LOCUS[anzp++] = ALLELES;
		ATTRIBUTES_LOCUS[anzp++] = String[].class.getName();
		ATTRIBUTES_LOCUS[anzp++] = DESCRIPTION;
		ATTRIBUTES_LOCUS[anzp++] = String.class.getName();
		ATTRIBUTES_LOCUS[anzp++] = ALLEL_DESC;
		ATTRIBUTES_LOCUS[anzp++] = String.class.getName();
		ATTRIBUTES_LOCUS[anzp++] = WT_ALLEL;
		ATTRIBUTES_LOCUS[anzp++] = String.class.getName();
		ATTRIBUTES_LOCUS[anzp++] = ALLEL_DICT;
		ATTRIBUTES_LOCUS[anzp++] = String[].class.getName();
		ATTRIBUTES_LOCUS[anzp++] = AUTO_GENOTYPE_OK;
		ATTRIBUTES_LOCUS[anzp++] = Boolean.class.getName();
		ATTRIBUTES_LOCUS[anzp++] = BLOCKED_ALLELES;
		ATTRIBUTES_LOCUS[anzp++] = String[].class.getName();
   }

   /**
    * Inherited base attributes first, then this class's attributes in the same order as
    * ATTRIBUTES_LOCUS.
    */
   public static final String[] ORDERED_ATTRIBUTES = { "IDO_ID","IDO_START_DATE","IDO_END_DATE","IDO_VERSION","IDO_UNIQUELONG","IDO_VISIBLE","IDO_NEVER_EXISTED","IDO_OGROUP","IDO_FKEY","IDO_DOK"
   													, "IDO_SERVID", "IDO_UGROUPS", "IDO_UGROUPIDS", "IDO_SUBTYP"
   													, NAME,ENSEMBL_NAME,MGI_NAME,ENTERERID,AUTOSOMAL,ALLELES,DESCRIPTION, ALLEL_DESC,WT_ALLEL,ALLEL_DICT,AUTO_GENOTYPE_OK, BLOCKED_ALLELES};
   
   /**
    * Returned by getMergeAttributesFromServiceToExistingGroupObject; it includes IDO_VISIBLE but
    * not ENTERERID.
    */
   private static final String MERGE_ATTRIBUTES_FROM_SERVICE_TO_EXISTING_GROUP_OBJECT[] = 
   	{NAME, 
		ENSEMBL_NAME,
		MGI_NAME,
		AUTOSOMAL,
		ALLELES ,
		DESCRIPTION,
		ALLEL_DESC,
		WT_ALLEL,
		ALLEL_DICT,
		AUTO_GENOTYPE_OK,
		BLOCKED_ALLELES,
		"IDO_VISIBLE"};

    public static final String DEFAULT_ALLELES[] = { "+", "-" };

    /**
     * Used by getListOfGenotypes as the second allele of males on a non-autosomal locus;
     * getIndexOfAllel never reports an index for it.
     */
    public static final String MALE_Y_LINK_MARK			= "Y";

	/**
	 * Sex modes for getListOfGenotypes; SEX_UNCLEAR, like any other unlisted value, yields no
	 * genotypes for a non-autosomal locus.
	 */
	public static final int ONLY_MALES				= 1;
	public static final int ONLY_FEMALES			= 2;
	public static final int SEX_UNCLEAR				= 3;
	public static final int SEX_ALLES				= 4;
	
	/**
	 * Attributes written by getExportString; ENTERERID and BLOCKED_ALLELES are left out of the
	 * export.
	 */
	private static final HashSet EXPORT_ATTRIBUTES = ArrayHelper.createHashSet(new String[] { "IDO_SERVID",
																										   NAME,
																										   ENSEMBL_NAME,
																										   MGI_NAME,
																										   AUTOSOMAL,
																										   WT_ALLEL,
																										  ALLELES,
																										  DESCRIPTION,
																										  ALLEL_DESC,
																										  ALLEL_DICT,
																										  AUTO_GENOTYPE_OK
																									   });
   
   /**
    * Formt die Allelbeschreibungen der übergebenen Allele in einen String um, der gespeichert werden kann.
    */
   public static String getAllelDescriptionString (Hashtable allelComments, Vector alleles) {
		// Each kept entry is Base64(allele + "|" + Base64(comment)), and entries are joined by
		// "|". Because "|" is outside the Base64 alphabet, getAllelDescriptionHashtable can split
		// on it. Only comments whose allele is in the alleles vector are kept, and their order
		// follows the Hashtable enumeration.
		StringBuffer msb = new StringBuffer();
		String allel, val;
		Enumeration en = allelComments.keys();
		while (en.hasMoreElements()) {
			allel = (String) en.nextElement();
			if (alleles.contains(allel)) {
				val = (String) allelComments.get(allel);
				if (msb.length() != 0) {
					msb.append("|");
				}
				msb.append(Base64Manager.encodeBase64(allel + "|" + Base64Manager.encodeBase64(val)));
			}
		}
		return msb.toString();
	}

	public static Hashtable getAllelDescriptionHashtable (Locus locus) {
		// Reverses getAllelDescriptionString: split on "|", decode each piece, take the text
		// before the first "|" inside it as the allele and decode the rest as the comment. If the
		// attribute is missing, an empty table comes back.
		Hashtable erg = new Hashtable();
		String allelDesc = locus.getString(Locus.ALLEL_DESC,null);
		if (allelDesc != null) {
			Vector lines = StringHelper.splitStringByAny(allelDesc,"|");
			for (int i = 0; i < lines.size(); i++) {
				String line = (String) lines.elementAt(i);
				line = Base64Manager.getDecodedString(line);
				int strind = line.indexOf("|");
				// A decoded piece without a separator is skipped rather than stored.
				if (strind != -1) {
					String key = line.substring(0,strind);
					String val = line.substring(strind + 1,line.length());
					val = Base64Manager.getDecodedString(val);
					erg.put(key,val);
				}
			}
		}
		return erg;
	}
	

	/**
	 * Linear scan that returns the first locus whose IDO_SERVID equals serviceID, or null; a locus
	 * without IDO_SERVID counts as 0.
	 */
	public static Locus findLocusWithServiceID(long serviceID, Vector allLociInGroup) {
			Locus groupLocus = null;
			Iterator iterator = allLociInGroup.iterator();
			for (;iterator.hasNext() && groupLocus == null;) {
				Locus locus = (Locus) iterator.next();
				if (locus.getLong("IDO_SERVID", 0) == serviceID) {
					return locus;
				}
			} // for
			
			return null;
	}

    
	/**
	 * A null filter admits every allele; otherwise the match is exact and case-sensitive.
	 */
	private static boolean isAllelContained(String allel,String possibleAlleles[]) {
	    if (possibleAlleles == null) {
	        return true;
	    }
	    for (int i = 0; i < possibleAlleles.length; i++) {
	        if (possibleAlleles[i].equals(allel)) {
	            return true;
	        }
        }
	    return false;
	}
	




	/**
	 * Der einzige Konstruktor für einen Locus
	 */
	public Locus () {
		// Every new locus starts with the alleles + and -, is flagged autosomal, and then commits
		// that state.
		super();
        set(ALLELES, DEFAULT_ALLELES);
        setBoolean(AUTOSOMAL,true);
		commit(true);
	}



	/**
	 * Liefert den Namen dieses Objektes, oder den übergebenen String, wenn es keinen Namen gibt.
	 */
   public String getName (String nullVal) {
		// The stored name, or nullVal when none is stored, goes through InstallationType before it
		// is returned, so a nullVal fallback is processed as well.
		return InstallationType.obfuscate(getString(NAME,nullVal));
	}

	




	
	/**
	 * Liefert true, denn neben einem Namen (getName()) besitzt dieses Objekt noch weitere
	 * identifizierende Eigenschaften bzw. Informationen
	 */
	public boolean isFullServicableObject () {
		// Fixed true for every locus.
		return true;
	}

    /**
    * Liefert den Namen dieses Objektes, ohne Ersatzwert für einen fehlenden Namen.
    */
   public String getName () {
		// Null when no name is stored.
		return getName(null);
	}


   /**
    * Falls back to "Locus " plus the object ID, for example "Locus 42".
    */
   public String getBrowseName () {
		return getName("Locus " + getID());
	}

	/**
	 * Fügt die Browserzeilen dieses Locus hinzu
	 */
	public void addBrowserLines(Vector target,String group,HashSet wantedObjectTypes) {
		// Base lines come first; the ENSEMBL and MGI lines are added only when they are non-blank.
		super.addBrowserLines(target,group,wantedObjectTypes);
		target.add("Name = " + getString(NAME,""));
		String s = getString(ENSEMBL_NAME,null);
		if (s != null && s.trim().length() != 0) {
			target.add("ENSEMBL = " + s);
		}
		s = getString(MGI_NAME,null);
		if (s != null && s.trim().length() != 0) {
			target.add("MGI = " + s);
		}
		
		// Den Eintragenden nur zeigen, wenn Objekte vom Typ 6 gewünscht sind
		if (wantedObjectTypes == null || wantedObjectTypes.contains(new Integer(6))) {
			long l = getLong(ENTERERID,0);
			if (l != 0) {
				// The lookup accepts ended objects as well, so an enterer that no longer exists
				// can still be named.
				IDObject ido = ObjectStore.getObjectDeadOrAlive(6,l,group,null,false);
				// The tab-separated suffix object|group|6|id is the link part of the line.
				target.add("Enterer: " + ido.getBrowseName() + "\t" + "object|" + group + "|" + 6 + "|" + l);
			}
		}
		// A missing AUTOSOMAL value is read as false here, so it is listed as Y-chromosome,
		// whereas isAutosomal defaults to true.
		if (getBoolean(AUTOSOMAL,false)) {
			target.add("Autosomal or X-chromosome");
		} else {
			target.add("Y-chromosome");
		}
		String wt = getString(WT_ALLEL,"");
		String arr[] = (String[]) get(ALLELES);
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				String allel = arr[i];
				// The wild-type allele is compared by its raw name, while the line shows its
				// alias.
				if (allel.equals(wt)) {
					target.add("WT-Allel: " + getAlias(arr[i]));
				} else {
					target.add("Allel: " + getAlias(arr[i]));
				}
			}
		}
		s = getString(DESCRIPTION,null);
		if (s != null && s.trim().length() != 0) {
			// The description is Base64-encoded after two tabs, which keeps any line breaks in it
			// out of the line structure.
			target.add("Description\t\t" + Base64Manager.encodeBase64(s));
		}
	}


	 
	public void afterInit() {
		// Runs after loading and rewrites, in the stored array itself, four marker spellings
		// (compared case-insensitively) to the plain symbols - and +; any other allele is left as
		// it is.
		String arr[] = (String[]) get(ALLELES);
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].equalsIgnoreCase("@at@mi@at@")) {
					arr[i] = "-";
				} else if (arr[i].equalsIgnoreCase("@mi@")) {
					arr[i] = "-";
				} else if (arr[i].equalsIgnoreCase("@at@pl@at@")) {
					arr[i] = "+";
				} else if (arr[i].equalsIgnoreCase("@pl@")) {
					arr[i] = "+";
				}
			}
		}
	}

	/**
	 * Liefert den Export-String (XML) dieses Locus
	 */
	public String getExportString () {
		return IDObjectXMLHandler.getExportXML(this,EXPORT_ATTRIBUTES);
	}

	/**
	 * Liefert einen Vektor mit allen Allelen in diesem Locus
	 */
	public Vector getAllAlleles () {
		// Returns a sorted copy of the raw allele names, ignoring aliases and blocking; the result
		// is empty when ALLELES is missing.
		Vector erg = new Vector();
		String alleles[] = (String[]) get(ALLELES);
		if (alleles != null) {
			for (int i = 0; i < alleles.length; i++) {
				erg.addElement(alleles[i]);
			}
			Collections.sort(erg);
		}
		return erg;
	}
	
	/**
	 * Appends to the caller's vector; blocked alleles are skipped unless forceShowAll is set.
	 * Sorting, when requested, covers the whole vector, including elements it held before.
	 */
	public void addAllAlleles (Vector v, boolean forceShowAll, boolean sortIt) {
		String alleles[] = (String[]) get(ALLELES);
		if (alleles != null) {
			for (int i = 0; i < alleles.length; i++) {
                if (forceShowAll || isAlleleAvailable(alleles[i])) {
                    v.addElement(alleles[i]);
                }
            }
			if (sortIt) {
			    Collections.sort(v);
			}
        }
	}

    /**
     * Builds candidate genotypes from the stored alleles, limited to possibleAlleles when that is
     * non-null. An autosomal locus yields each unordered pair with i<=j, so the alleles {+,-} give
     * (+,+), (+,-) and (-,-), and n alleles give n(n+1)/2 pairs.
     */
    public Vector getListOfGenotypes(int sexMode, String possibleAlleles[], boolean alsoIncludeUnset) {
		Vector erg = new Vector();
		String alleles[] = (String[]) get(ALLELES);
		long locusID = getID();
		if (alleles != null) {
		    // The unset entry goes first and only when ALLELES exists; without alleles the result
		    // is always empty.
		    if (alsoIncludeUnset) {
		        erg.add(new LocusAndAlleles(locusID));
		    }
			// A missing AUTOSOMAL value counts as autosomal here.
			if (getBoolean(Locus.AUTOSOMAL,true)) {
				for (int i = 0; i < alleles.length; i++) {
				    if (isAllelContained(alleles[i], possibleAlleles)) {
				        for (int j = i; j < alleles.length; j++) {
				            if (isAllelContained(alleles[j], possibleAlleles)) {
				                erg.addElement(new LocusAndAlleles(locusID,alleles[i],alleles[j]));
				            }
				        }
				    }
				} ;
			} else {
				// Nun muss das Geschlecht unterschieden werden
				if (sexMode == ONLY_MALES) {
					for (int i = 0; i < alleles.length; i++) {
					    if (isAllelContained(alleles[i], possibleAlleles)) {
					        erg.addElement(new LocusAndAlleles(locusID,alleles[i],"Y"));
					    }
					}
				} else if (sexMode == ONLY_FEMALES) {
					for (int i = 0; i < alleles.length; i++) {
					    if (isAllelContained(alleles[i], possibleAlleles)) {
					        for (int j = i; j < alleles.length; j++) {
					            if (isAllelContained(alleles[j], possibleAlleles)) {
					                erg.addElement(new LocusAndAlleles(locusID,alleles[i],alleles[j]));
					            }
					        }
					    }
					} ;
				} else if (sexMode == SEX_ALLES) {
					// SEX_ALLES lists the male combinations first and then the female pairs, so
					// {+,-} yields five entries.
					for (int i = 0; i < alleles.length; i++) {
					    if (isAllelContained(alleles[i], possibleAlleles)) {
					        erg.addElement(new LocusAndAlleles(locusID,alleles[i],"Y"));
					    }
					}
					for (int i = 0; i < alleles.length; i++) {
					    if (isAllelContained(alleles[i], possibleAlleles)) {
					        for (int j = i; j < alleles.length; j++) {
					            if (isAllelContained(alleles[j], possibleAlleles)) {
					                erg.addElement(new LocusAndAlleles(locusID,alleles[i],alleles[j]));
					            }
					        }
					    }
					} ;
				}					
			}
		}
		return erg;
	}
	


	/**
	 * Returns the position of an exact, case-sensitive match in ALLELES, or defVal. The Y mark, in
	 * any case, returns defVal because it is not one of the stored alleles.
	 */
	public int getIndexOfAllel (String allel, int defVal) {
		if (allel.equalsIgnoreCase(MALE_Y_LINK_MARK)) {
			return defVal;
		}
		String alleles[] = (String[]) get(ALLELES);
		if (alleles != null) {
			for (int i = 0; i < alleles.length; i++) {
				if (allel.equals(alleles[i])) {
					return i;
				}
			}
		}
		return defVal;
	}

	/**
	 * Fija el String de un alias para un alelo concreto de un locus
	 */
	public void setAllelAlias(String allel, String alias) {
		// Blank allele names and alleles not in ALLELES are ignored; the allele is trimmed first,
		// so " +" addresses "+".
		if (allel == null || allel.trim().length() == 0) {
			return;
		}
		allel = allel.trim();
		int ind = getIndexOfAllel(allel,-1);
		// Unbekanntes Allel: nichts zu tun
		if (ind == -1) { 
			return;
		}
		String dict[];
		// An empty alias, or one equal to the allele, means removal. ALLEL_DICT alternates allele
		// and alias, so ["a","x","b","y"] minus "a" becomes ["b","y"].
		if ((alias == null) || (alias.trim().length() == 0) || allel.equals(alias)) {
			// Falls kein Alias angegeben ist, so ist der bisherige Eintrag in diesem Dict zu löschen
			dict = (String[]) get(ALLEL_DICT);
			if (dict != null) {
				// Nun wird der Eintrag in diesem Vektor gesucht und evtl. gelöscht
				if (dict.length == 2) {
					if (dict[0].equals(allel)) {
						set(ALLEL_DICT,null);
					}
				} else {
					for (int i = 0; i < dict.length; i += 2) {
						if (dict[i].equals(allel)) {
							String ndict[] = new String[dict.length - 2];
							int pos = 0;
							for (int j = 0; j < dict.length; j+=2) {
								if (j != i) {
									ndict[pos] = dict[j];
									ndict[pos + 1] = dict[j + 1];
									pos += 2;
								}
							}
							set(ALLEL_DICT,ndict);
							break;
						}
					}
				}
			}
		}else{
			// Wir müssen nun also den Alias fuer dieses Allel (neu) setzen
			dict = (String[]) get(ALLEL_DICT);
			if (dict != null) {
				// Ein vorhandener Alias fuer dieses Allel wird ersetzt
				for (int i = 0; i < dict.length; i+=2) {
					// Here the existing array is changed in place, then cleared and committed
					// before it is set again, instead of being set once with the same reference.
					if (dict[i].equals(allel)) {
						dict[i] = allel;
						dict[i + 1] = alias;
						set(ALLEL_DICT,null);
						commit(false);
						set(ALLEL_DICT,dict);
						return;
					}
				}
				// No entry for this allele yet: the pairs are copied into an array two longer and
				// the new pair is appended at the end.
				String ndict[] = new String[dict.length + 2];
				for (int i = 0; i < dict.length; i++) {
					ndict[i] = dict[i];
				}
				ndict[ndict.length - 2] = allel;
				ndict[ndict.length - 1] = alias;
				set(ALLEL_DICT,ndict);
				return;
			}
			dict = new String[2];
			dict[0] = allel;
			dict[1] = alias;
			set(ALLEL_DICT,dict);
		}
	}

	/**
	 * Liefert den Aliasnamen fuer das angegebene Allel
	 */
	public String getAlias(String allel) {
		// Looks up the first matching pair in ALLEL_DICT; an allele without an alias, and null,
		// come back unchanged.
		if (allel == null) {
			return allel;
		}
		String dict[] = (String[]) get(ALLEL_DICT);
		if (dict != null) {
			for (int i = 0; i < dict.length; i+=2) {
				if (dict[i].equals(allel)) {
					return dict[i + 1];
				}
			}
		}
		return allel;
	}

    /**
     * Null is never available; otherwise an allele is available unless it is listed in
     * BLOCKED_ALLELES by exact match.
     */
    public boolean isAlleleAvailable(String allel) {
        if (allel == null) {
        	return false;
        }
        String blockeds[] = (String[]) get(BLOCKED_ALLELES);
        if (blockeds != null) {
            for (int i = 0; i < blockeds.length; i++) {
                if (allel.equals(blockeds[i])) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Activating removes the allele from BLOCKED_ALLELES, and removing the only entry sets the
     * attribute to null. Deactivating appends it when it is not yet listed. If the allele occurs
     * more than once, ind ends at the last occurrence.
     */
    public void setAllelActivity(String allel, boolean active) {
        int ind = -1;
        String altArr[] = (String[]) get(BLOCKED_ALLELES);
        if (altArr != null) {
            for (int i = 0; i < altArr.length; i++) {
                if (altArr[i].equals(allel)) {
                    ind = i;
                }
            }
        }
        if (active) {
            if (ind != -1) {
                String neuArr[] = null;
                if (altArr != null && altArr.length != 1) {
                    neuArr = new String[altArr.length - 1];
                    int pos = 0;
                    for (int i = 0; i < altArr.length; i++) {
                        if (i != ind) {
                            neuArr[pos++] = altArr[i];
                        }
                    }
                }
                set(BLOCKED_ALLELES,neuArr);
            }
        } else {
            if (ind == -1) {
                String neuArr[] = null;
                if (altArr != null) {
                    neuArr = new String[altArr.length + 1];
                    for (int i = 0; i < altArr.length; i++) {
                        neuArr[i] = altArr[i];
                    }
                    neuArr[neuArr.length - 1] = allel;
                    set(BLOCKED_ALLELES,neuArr);
                } else {
                    neuArr = new String[] { allel };
                }
                set(BLOCKED_ALLELES,neuArr);
            }
        }
    }
    
    /**
     * Null when no wild-type allele is stored, since getAlias passes null through.
     */
    public String getWTString() {
        return getAlias(getString(WT_ALLEL,null));
    }
    
    
	/**
	 * Liefert den Allelstring des übergebenen Genotyps. Dabei werden die Allelnamen
	 * gegen evtl gesetzte Aliasnamen ausgetauscht.
	 */
	 public String getAllelString (LocusAndAlleles laa) {
		// Joins the genotype's alleles with " / ", showing aliases; for alleles + and - with "-"
		// aliased to "ko" the result is "+ / ko". A null allele appears as the text null.
		StringBuilder msb = new StringBuilder();
		for (int i = 0; i < laa.ivAllele.length; i++) {
			if (i != 0) {
				msb.append(" / ");
			}
			String allelOderAlias = laa.ivAllele[i];
			if (allelOderAlias != null) {
				allelOderAlias = getAlias(allelOderAlias);
			}
			msb.append(allelOderAlias);
		}
		return msb.toString();

	}


	/**
	 * Liefert eine Stringdarstellung, die alle Allele dieses Locus enthält<br>
	 * Enthält dieser Locus keine Allele, so wird ein leerer String geliefert.<br>
	 * Ein einzelnes Allele wird ohne abschließende Leerzeichen geliefert.
	 */
	 public String getLocusAllelString () {
		// Same alias substitution as getAllelString, but over the locus's own allele list joined
		// with ", ".
		StringBuilder msb = new StringBuilder();
		String alleles[] = (String[]) get(ALLELES);
		if (alleles != null) {
			for (int i = 0; i < alleles.length; i++) {
				if (i != 0) {
					msb.append(", ");
				}
				String allelOderAlias = alleles[i];
				if (allelOderAlias != null) {
					allelOderAlias = getAlias(allelOderAlias);
				}
				msb.append(allelOderAlias);
			}
		}
		return msb.toString();

	}


	/**
	 * Two loci match only when ENSEMBL and MGI names agree and name and chromosome flag are equal.
	 * The allele sets must have the same size, with every allele here present in the other, in any
	 * order. When both allele lists are missing the result is true at once, so the wild-type and
	 * alias checks are skipped.
	 */
	public boolean isObjectIdenticalForGroupTransfer(IDObject idObject) {
			if (idObject instanceof Locus) {
					Locus tlocus = (Locus) idObject;
					boolean ensemblOK = StringHelper.checkForIdentity(	getString(Locus.ENSEMBL_NAME), tlocus.getString(Locus.ENSEMBL_NAME));
					boolean mgiOK = StringHelper.checkForIdentity(	getString(Locus.MGI_NAME), tlocus.getString(Locus.MGI_NAME));
					if (ensemblOK && mgiOK) {
							if ( ! getString(Locus.NAME).equals( tlocus.getString(Locus.NAME))) return false;
							if ( ! get(Locus.AUTOSOMAL).equals(tlocus.get(Locus.AUTOSOMAL)))
									return false;

							String[] meineAllele = (String[]) get(Locus.ALLELES);
							String[] seineAllele = (String[]) tlocus.get(Locus.ALLELES);
							if (meineAllele == null && seineAllele != null) {
									return false;
							} else if (seineAllele == null && meineAllele != null) {
									return false;
							} else if (seineAllele == null && meineAllele == null) {
									return true;
							} else {
								if (meineAllele.length != seineAllele.length) return false;
								for (int i = 0; i<meineAllele.length; i++) {
									if (!StringHelper.isIn(meineAllele[i], 
												seineAllele, true))	return false;
								}
									
								if  (
										!StringHelper.checkForIdentity(
											getString(Locus.WT_ALLEL, null),
											tlocus.getString(Locus.WT_ALLEL, null))
									) return false;

								String[] meinDict = (String[]) get(Locus.ALLEL_DICT);
								String[] seinDict = (String[]) tlocus.get(Locus.ALLEL_DICT);
								if (meinDict == null && seinDict != null) {
									return false;
								} else if (meinDict != null && seinDict == null) {
									return false;
								} else if (meinDict == null && seinDict == null) {
									return true;
								} else {
										// Every alias pair of the other locus must appear with the
										// same alias in this locus's dictionary.
										HashMap hm = new HashMap();
										for (int i = 0 ; i < meinDict.length; i +=2) {
											hm.put(meinDict[i],meinDict[i+1]);
										}
										for (int i= 0; i < seinDict.length; i += 2) {
											if ( ! seinDict[i+1].equals(hm.get(seinDict[i]))) return false;
										}
										return true;
								}
							}
					} else return false;
			} else {
					return false;
			}
	}

		/**
		 * Copies to the service locus only what this locus has and the service locus lacks:
		 * missing alleles, their aliases, their blocked status and their descriptions. When no
		 * allele is missing, nothing is written. For example, alleles {+,-,ko} here and {+,-}
		 * there give allelesToAdd [ko] and new alleles [+,-,ko].
		 */
		public void mergeNecessAtrrsToServiceObject(IDObject serviceObject,Hashtable objectBag) {
				// Die Allele des Group-Locus ermitteln
				Locus serviceLocus = (Locus) serviceObject;
				Vector myAlleles = this.getAllAlleles();
				Vector tdAlleles = serviceLocus.getAllAlleles();
				Vector allelesToAdd = new Vector();
				for (int i = 0; i < myAlleles.size(); i++) {
					String mtAllel = (String) myAlleles.elementAt(i);
					if (tdAlleles.indexOf(mtAllel) == -1) {
						allelesToAdd.addElement(mtAllel);
					}
				}
				if (allelesToAdd.isEmpty()==false) {
					// Es fehlen Allele
					String[] oldAlleles = (String[]) serviceLocus.get(Locus.ALLELES);
					// The new array keeps the service order and appends the missing alleles in
					// sorted order, because getAllAlleles sorts.
					String[] newAlleles = new String[oldAlleles.length+allelesToAdd.size()];
					for (int i = 0; i<oldAlleles.length; i++)	newAlleles[i] = oldAlleles[i];
					// Die HashMap erzeugen in der Werte fuer (neue) Allelaliase enthalten sind
					// Somit erspare ich mir ggf. das Ermitteln und Setzen der Allelaliase
					HashMap aliasHM = new HashMap();
					String[] serviceAliasDict = (String[]) serviceLocus.get(Locus.ALLEL_DICT);
					if (serviceAliasDict != null) 
						for (int i = 0; i < serviceAliasDict.length; i+=2) 
							aliasHM.put(serviceAliasDict[i], serviceAliasDict[i+1]);
					HashSet blockedSet = new HashSet();
					String[] serviceBlockeds = (String[]) serviceLocus.get(Locus.BLOCKED_ALLELES);
					if (serviceBlockeds != null)
							for (int i = 0; i < serviceBlockeds.length; i++) {
								blockedSet.add(serviceBlockeds[i]);
							}
					String[] groupBlockeds = (String[]) get(Locus.BLOCKED_ALLELES);
					for (int i = 0; i<allelesToAdd.size(); i++) {
						String allel = (String) allelesToAdd.elementAt(i);
						newAlleles[oldAlleles.length+i] = allel;
						String alias = getAlias(allel);
						// Only real aliases go into the map; an allele whose alias is itself has
						// no dictionary entry.
						if ( ! allel.equals(alias) )	aliasHM.put(allel, alias);
						if (StringHelper.isIn(allel, groupBlockeds, true)) { 
							blockedSet.add(allel);
						}
					}
					// The alias and blocked checks below compare sizes only, since entries are
					// only ever added. A service dictionary of length 2 that gains one alias gives
					// a map of size 2, and 2*2 != 2 triggers a rewrite.
					serviceLocus.setAndPropagateAttributes(objectBag, null, Locus.ALLELES, newAlleles);
					// Sind nun noch allele hinzugekommen die Aliase bekommen haben? Sind im
					// Service-Objekt nun andere Aliase gesetzt als wir sie in aliasHM haben?
					if ((serviceAliasDict == null && !aliasHM.isEmpty())
							|| (serviceAliasDict != null && aliasHM.size() * 2 != serviceAliasDict.length)) {
						// Diese Bedingungen genuegen - in jedem <anderen> Fall sind die Aliase auf
						// dem Service-Objekt vollkommen in Ordnung bzw. schon so gesetzt, wie sie
						// auch sein sollen
						String[] newAliasArr = new String[aliasHM.size() * 2];
						int pos = 0;
						for (Iterator iterator = aliasHM.keySet().iterator(); iterator.hasNext();) {
							String key = (String) iterator.next();
							newAliasArr[pos++] = key;
							newAliasArr[pos++] = (String) aliasHM.get(key);
						} // for
						// jetzt neue Aliase auf dem Dienstobjekt setzen
						serviceLocus.setAndPropagateAttributes(objectBag, null, Locus.ALLEL_DICT, newAliasArr);
					} // if
					// Nun werden die BLOCKED_ALLELES verglichen und natuerlich entsprechend korrigiert
					if ((serviceBlockeds == null && !blockedSet.isEmpty())
							|| (serviceBlockeds != null && blockedSet.size() != serviceBlockeds.length)) {
						String[] newBlockedsArr = new String[blockedSet.size()];
						int pos = 0;
						for (Iterator iterator = blockedSet.iterator(); iterator.hasNext();) {
							newBlockedsArr[pos++] = (String) iterator.next();;
						} // for
						// jetzt geblockte Allele auf dem Dienstobjekt setzen
						serviceLocus.setAndPropagateAttributes(objectBag, null, Locus.BLOCKED_ALLELES, newBlockedsArr);
					}
					// Nun muessen noch die Beschreibungen zu den einzelnen Allelen
					// uebertragen werden. Wir koennen davon ausgehen, dass die Beschreibung
					// zu jedem bisher existierenden Allel beim Service-Objekt vorhanden ist.
					// Wenn jedoch ein neues Allel entsteht, so wird dies hier mitgesetzt.
					// Da die Allele bereits auf dem Service-Objekt gesetzt wurden, jedoch die
					// Beschreibungen noch nicht, so muss nun entsprechend mehr programmiert werden
					tdAlleles = serviceLocus.getAllAlleles();
					Hashtable oldComments = Locus.getAllelDescriptionHashtable(serviceLocus);
					Hashtable thisComments = Locus.getAllelDescriptionHashtable(this);
					for (int i = 0; i<allelesToAdd.size(); i++) {
						String allel = (String) allelesToAdd.elementAt(i);
						String comment = (String) thisComments.get(allel);
						// A new allele without a comment here keeps whatever comment the service
						// locus already had, if any.
						if (comment != null)	oldComments.put(allel, comment);
					}
					// jetzt neuer Allelkommentare auf dem Dienstobjekt setzen
					serviceLocus.setAndPropagateAttributes(objectBag, null, Locus.ALLEL_DESC, getAllelDescriptionString(oldComments, tdAlleles));
				}	//	if (allelesToAdd.isEmpty==false) {
		}
    

	/**
	 * Liefert true, wenn dieser Locus autosomal ist, false andernfalls
	 */
	public boolean isAutosomal () {
		// A missing AUTOSOMAL value counts as autosomal.
		return getBoolean(AUTOSOMAL,true);
	}




		public String[] getMergeAttributesFromServiceToExistingGroupObject() {
			return MERGE_ATTRIBUTES_FROM_SERVICE_TO_EXISTING_GROUP_OBJECT;
		}
		
		
		/**
		 * Compares name of the locus.
		 * The comparison is not case sensitive.
		 */
		public int compareTo(Object obj) {
			// Orders loci by name, ignoring case, with a missing name treated as "". Any non-Locus
			// argument compares as equal (0).
			if (obj instanceof Locus) {
				Locus l2 = (Locus) obj;
				String n1 = getString(Locus.NAME,"");
				String n2 = l2.getString(Locus.NAME,"");
				return n1.compareToIgnoreCase(n2);
			}
			return 0;
		}
		


}
