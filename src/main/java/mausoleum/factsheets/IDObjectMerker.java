package mausoleum.factsheets;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.Zeile;

/**
* Erzeugt und zerlegt Objektlinks. Ein Link kann auf IDObjekte, IDs mit Typ und Gruppe
* oder Strings verweisen.
*/
public abstract class IDObjectMerker{

	public static final String STRING_SIGNAL = "#S#";
	public static final String ENSEMBL_LID = "ensembl_";
	public static final String MGI_LID = "mgi_";
	
	static Class logClass;
	
	/**
	* Statische Methode mit welcher aus einer Link ID ein Ensembl-Link-ID String erzeugt wird.
	*/
	public static String getEnsemblLink(String pID, String defVal){
		if (pID != null){
			return new StringBuffer(ENSEMBL_LID).append(pID).toString();
		}
		else{
			return defVal;
		}
	}
	
	/**
	* Statische Methode mit welcher aus einer Link ID ein MGI-Link-ID String erzeugt wird.
	*/
	public static String getMGILink(String pID, String defVal){
		if (pID != null){
			return new StringBuffer(MGI_LID).append(pID).toString();
		}
		else{
			return defVal;
		}
	}
	
	/**
	* Statische Methode mit welcher ein IDObject in einen LinkString formatiert wird.
	*/
	public static String getLink(Object pIdObject, String defVal){
		if (pIdObject != null){
			StringBuilder msb = new StringBuilder();
			appendLinkInfo(pIdObject, msb, 0, null);
			if (msb.length() == 0){
				return null;
			}
			else{
				return msb.toString();
			}
		}
		else{
			return defVal;
		}
	}	
	
	/**
	* Statische Methode mit welcher ein Vector von IDObject in einen LinkString formatiert wird.
	*/
	public static String getLink(Vector pIdObjects, String defVal){
		if ((pIdObjects == null) || (pIdObjects.isEmpty())){
			return defVal;
		}
		else{
			StringBuilder msb = new StringBuilder();
			// The separator is written by index, so an element that adds nothing leaves an empty
			// segment such as "1,5,G||". The parsers below skip empty segments.
			for (int i = 0; i < pIdObjects.size(); i++){
				if (i != 0){
					msb.append("|");
				}
				appendLinkInfo(pIdObjects.elementAt(i), msb, 0, null);
			}
			if (msb.length() == 0){
				return null;
			}
			else{
				return msb.toString();
			}
		}
	}

	/**
	* Statische Methode mit welcher ein Hashset von IDObject in einen LinkString formatiert wird.
	*/
	public static String getLink(HashSet pIdObjects, String defVal, int pDefObjTyp, String pDefGroup){
		if ((pIdObjects == null) || (pIdObjects.isEmpty())){
			return defVal;
		}
		else{
			StringBuilder msb = new StringBuilder();
			Iterator iter = pIdObjects.iterator();
			while (iter.hasNext()){
				// The separator is only written once something precedes it, so there is no leading
				// "|". A skipped last element can still leave a trailing one.
				if (msb.length() != 0){
					msb.append("|");
				}
				appendLinkInfo(iter.next(), msb, pDefObjTyp, pDefGroup);
			}
			if (msb.length() == 0){
				return null;
			}
			else{
				return msb.toString();
			}
		}
	}

	/**
	* Statische Methode mit welcher ein Array von IDs in einen LinkString formatiert wird.
	* Es muss der Objekttyp bekannt sein
	*/
	public static String getLink(long[] pIds, String defVal, int pObjTyp, String pDefGroup){
		if ((pIds == null) || (pIds.length == 0)){
			return defVal;
		}
		else{
			StringBuffer msb = new StringBuffer();
			for (int i = 0; i < pIds.length ; i++){
				if (msb.length() != 0){
					msb.append("|");
				}
				appendLinkInfo(pIds[i], msb, pObjTyp, pDefGroup);
			}
			if (msb.length() == 0){
				return null;
			}
			else{
				return msb.toString();
			}
		}
	}
	
	/**
	 * Every ID gets the same type and group, so a null group is written as the text "null".
	 */
	private static void appendLinkInfo(long lo, StringBuffer msb, int pDefobjTyp, String pDefGroup){
		msb.append(pDefobjTyp).append(",");
		msb.append(lo).append(",");
		msb.append(pDefGroup);
	}
	
	private static void appendLinkInfo(Object tempObject, StringBuilder msb, int pDefobjTyp, String pDefGroup){
		if (tempObject instanceof IDObject){
			IDObject ido = (IDObject) tempObject;
			// Objects for which existed() is false are left out completely.
			if (ido.existed()){
				msb.append(ido.getTyp(-1)).append(",");
				msb.append(ido.getID(-1L)).append(",");
				msb.append(ido.getGroup());
			}
		}
		else{
			if (tempObject instanceof Long){
				Long l = (Long)tempObject;
				msb.append(pDefobjTyp).append(",");
				msb.append(l.longValue()).append(",");
				msb.append(pDefGroup);
				// The entry has already been written. The log call only records the missing group,
				// with an exception for the stack trace.
				if (pDefGroup == null){
					IllegalArgumentException e = new IllegalArgumentException();
					Class c = logClass;
					// The class object is looked up once and cached in logClass for later calls.
					if (c == null){
						try{
							c = Class.forName("mausoleum.factsheets.IDObjectMerker");
						}
						catch(ClassNotFoundException ee){
							throw new NoClassDefFoundError(ee.getMessage());
						}
						logClass = c;
					}
					Log.error("Gruppe nicht gesetzt ", e , c);
				}
			}
			else{
				if (tempObject instanceof String){
					String s = (String)tempObject;
					// The text is not escaped, so a "|" inside it splits the entry when parsed.
					msb.append(new StringBuffer(STRING_SIGNAL).append(s).toString());
				}
			}
		}
	}
	
	/**
	* Abfrage ob ein Objektlink auf nur ein einziges Objekt Zeigt
	*/
	public static boolean isSingleObjectLink(String objektlink){
		// An empty string counts as a single-object link.
		if (objektlink != null){
			if (objektlink.indexOf("|") == -1){
				return true;
			}
			else{
				return false;
			}
		}
		else{
			return false;
		}
	}
	
	/**
	* Gibt den gemeinsamen Objekttyp in einem Objektlink zurück. Ist er nicht eindeutig, wird der Default-Wert zurückgegeben
	*/
	public static int getCommonIDObjectType(String objektlink, int defaultObjekttyp){
		int res = defaultObjekttyp;
		if (objektlink == null){
			return defaultObjekttyp;
		}
		else{
			objektlink = objektlink.trim();
			if (objektlink.length() == 0){
				return defaultObjekttyp;
			}
			else{
				Vector zv = StringHelper.splitStringByAny(objektlink, "|");
				for (int i = 0; i < zv.size(); i++){
					String s = (String) zv.elementAt(i);
					if ((s!= null) && (s.length() != 0)){
						if (s.startsWith(IDObjectMerker.STRING_SIGNAL)){
							return defaultObjekttyp;								
						}
						else{
							int ind = s.indexOf(",");
							if (ind == -1){
								return defaultObjekttyp;								
							}
							else{
								try{
									int iv   = Integer.parseInt(s.substring(0,ind));
									// A type equal to the default counts as not yet seen, so the
									// next entry's type is adopted.
									if (res == defaultObjekttyp){
										res = iv;
									}
									else{
										if (res == iv){
											//nichts geht alles Ok
										}
										else{
											return defaultObjekttyp;		
										}
									}
								}
								catch(Exception e){
									//Stauerloser Abgang
								}
							}							
						}
					}
				}
				return res;
			}
		}
	}
	
	
	/**
	* Zerlegt einen Objektlink in einen Vector aus Strings und IDObjekten.
	* Nicht ladbare Objekte werden übergangen.
	* @return null, wenn der Link null ist
	*/	
	public static Vector getObjectsFromLink(String objektlink){
		Vector res = null;
		if (objektlink == null){
			return res;
		}
		else{
			res = new Vector();
			objektlink = objektlink.trim();
			if (objektlink.length() == 0){
				return res;
			}
			else{
				Vector zv = StringHelper.splitStringByAny(objektlink, "|");
				for (int i = 0; i < zv.size(); i++){
					String s = (String) zv.elementAt(i);
					if ((s!= null) && (s.length() != 0)){
						if (s.startsWith(IDObjectMerker.STRING_SIGNAL)){
							res.add(s.substring(IDObjectMerker.STRING_SIGNAL.length(), s.length()));							
						}
						else{
							Zeile z = new Zeile(s, ',');
							// Entries need exactly three comma fields. Others, and objects that
							// fail to load, are dropped without notice.
							if (z.size() == 3){
								try{
									IDObject ido = ObjectStore.getObjectDeadOrAlive(z.getInt(0, 0), z.getLong(1, 0L), z.getString(2, ""), null, false);
									if (ido != null){
										res.add(ido);
									}
								}
								catch(Exception e){
									//Stauerloser Abgang
								}
							}							
						}
					}
				}
				return res;
			}
		}
	}
}
