package mausoleum.helper;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Log;

import java.util.Vector;

/**
 * Zerlegt eine Zeichenkette anhand eines Trenners, optional unter Beachtung von Anführungszeichen.
 * Die Zeichenfolgen zwischen den Trennern heißen Positionen.
 * Sie sind 0-basierend. Die Erste Position ist 0.
 * Base64-kodierte Werte können mit dem Präfix B64@ gekennzeichnet sein.
 */
public class Zeile{

	/** kein Anführungszeichen */
	public static final char NIX_AFZ = (char)0; 
	
	/** Präfix für Base64-kodierte Werte */
	public static final String B64 = "B64@";
	
	/** hier kommt die Zeichenkette rein */
	private final String ivMaster;

	/** enthaelt die Trennerposition */
	private int[] ivTPArr = null;

	/** Anfuehrungszeichen o.a. */
	private char ivAFZ = NIX_AFZ; 
		
	/**
	 * Konstruktor.
	 * Erstellt Zeilen-Objekt, in dem die gegebene Zeichenkette auf Basis der Vorgaben zerlegt wird.
	 */
	public Zeile(String s, char trenner){
		// Only the separator splits; no quote character is in effect.
		this(s, trenner, NIX_AFZ); 
	}

	
	/**
	 * Konstruktor.
	 * Erstellt Zeilen-Objekt, in dem die gegebene Zeichenkette auf Basis der Vorgaben zerlegt wird.
	 * Beim Zerlegen wird die Position der Trennzeichen vermerkt.
	 * AFZ-Zeichen sind jeweils abwechselnd Anfang bzw. Ende eines Bereichs,
	 * in dem der Trenner nicht wirksam ist.
	 */
	public Zeile(String s, char trenner, char afz){
		ivMaster = s;
		ivAFZ = afz;
		// Separator positions are computed once here; all getters slice ivMaster by this array.
		// Entry i is the start index of position i.
		ivTPArr = getTrenner(s, trenner, afz);
	};


	/**
	 * Gibt das Array der Trennerpositionen frei.
	 */
	public void dispose(){
		// Afterwards size() is 0 and the getters return their default value.
		ivTPArr = null;
	};


	/**
	 * Anzahl der Spalten, also das, was durch die Trenner eingeschlossen wird.
	 * Keine Trenner -> Größe 1, 1 Trenner -> Größe 2, ...
	 */
	public int size(){
		// ivTPArr is null only after dispose or for a null string, because getTrenner returns null
		// for null.
		if (ivTPArr != null){
			return ivTPArr.length;
		}else{
			return 0;
		}
	};


	/**
	 * String-Repraesentation z.B. fuer Debugging o.ae.:
	 * je Position eine Zeile der Form " i:>Inhalt<".
	 */
	public String toString(){
		StringBuffer msb = new StringBuffer();
		msb.append("StringVec\r\n");
		if (ivMaster != null){
			for (int i = 0; i < ivTPArr.length; i++) {
				 msb.append(" ").append(i).append(":>");
				 msb.append(getString(ivMaster, i, "", ivTPArr, ivAFZ)); 
				 msb.append("<\r\n");
			}
		}
		return msb.toString();
	};

	
	/**
	 * Konvertiert den internen StringVec in einen String-Array.
	 * Ist tolerateNulls false, sind keine Null-Werte erlaubt.
	 * Im Erfolgsfall zurückgegeben wird ein String-Array mit der gleichen Anzahl Inhalte, 
	 * im Misserfolgsfall (wenn tolerateNull false und ein Null-Wert enthalten ist) zurückgegeben wird null. 
	 * @param defVal Wert, wenn es keinen String auf einer Position gibt. Empfehlung z.B. Leerstring. 
	 * @param tolerateNulls true, wenn Null-Werte erlaubt sind, sonst wird bei einem Null-Wert null geliefert.
	 */ 
	public String[] toStringArray(String defVal, boolean tolerateNulls){
		String[] arr = new String[size()];
		for (int i = 0; i < arr.length; i++) {
			 arr[i] = getString(ivMaster, i, defVal, ivTPArr, ivAFZ); 
			 if (arr[i] == null && !tolerateNulls){
				 return null;
			 }
		}
		return arr;
	};


	/**
	 * Liefert die Zeichenkette an einer bestimmten Position, Leerzeichen an Anf und Ende entfernt.
	 * Leerstring, wenn keine Zeichenkette vorliegt; defaultVal wird nicht verwendet.
	 */
	public String getTrimmedString(int col, String defaultVal){
		return getString(ivMaster, col, "", ivTPArr, ivAFZ).trim();
	};

	
	/**
	 * Liefert die Länge der Zeichenkette an einer bestimmten Position.
	 * Der Wert ist inklusive Blanks/Whitespaces.
	 * Ungueltige Position -> -1.
	 */
	public int getLength(int col){
		if (ivMaster != null && ivTPArr != null && col < ivTPArr.length){
			final int vpos = ivTPArr[col];
			// The end lies one before the next start, which leaves out the separator. E.g. "ab;cd"
			// has starts [0,3], so col 0 has length 2. Unlike getString, quote characters at the
			// ends are counted.
			final int hpos = col < ivTPArr.length - 1 ? ivTPArr[col + 1] -1 : ivMaster.length();
			return hpos - vpos;
		}else{
			return -1;
		}
	};

		
	/**
	 * Liefert die Zeichenkette an einer bestimmten Position.
	 * 	Die Position ist 0-basierend. Ist col also 1 , wird die 2. Position ausgewählt.
	 * 	Die erste Position ist Index 0.
	 * 	Immer String, wenn sinnvoll. Leerstring, falls keiner vorliegt.
	 */
	public String getString(int col){
		return getString(ivMaster, col, "", ivTPArr, ivAFZ);
	};


	/**
	 * Liefert die Zeichenkette an einer bestimmten Position.
	 * 	Die Position ist 0-basierend. Ist col also 1 , wird die 2. Position ausgewählt.
	 * 	Die erste Position ist Index 0.
	 * 	Immer String, wenn sinnvoll. Ansonsten defaultVal.
	 */
	public String getString(int col, String defaultVal){
		return getString(ivMaster, col, defaultVal, ivTPArr, ivAFZ);
	};


	/**
	 * Liefert die Base64-dekodierte Zeichenkette an einer bestimmten Position.
	 * 	Die Position ist 0-basierend. Ist col also 1 , wird die 2. Position ausgewählt.
	 * 	Die erste Position ist Index 0.
	 * 	Ist die Zeichenkette nicht vorhanden oder leer, wird defaultVal geliefert.
	 */
	public String getStringB64(int col, String defaultVal){
		return getStringB64(ivMaster, ivTPArr, ivAFZ, col, defaultVal);
	};


	/**
	 * Liefert die Zeichenkette an einer bestimmten Position, wenn nicht Luft (sonst null).
	 * 	Die Position ist 0-basierend. Ist col also 1 , wird die 2. Position ausgewählt.
	 * 	Die erste Position ist Index 0.
	 * 	Immer String, wenn sinnvoll. Ansonsten defaultVal.
	 */
	public String getStringNONEmpty(int col, String defaultVal){
		String res = getString(ivMaster, col, defaultVal, ivTPArr, ivAFZ);
		// A blank defaultVal is turned into null as well.
		if (res != null && res.trim().length() == 0){
			return null;
		}else{
			return res;
		}
	};


	/**
	 * Liefert die Zeichenkette an einer bestimmten Position, wenn nicht leer (sonst null). Blanks werden *nicht* getrimmt.
	 * 	Die Position ist 0-basierend. Ist col also 1 , wird die 2. Position ausgewählt.
	 * 	Die erste Position ist Index 0.
	 * 	Immer String, wenn sinnvoll. Ansonsten defaultVal.
	 */
	public String getStringNONEmptyWithoutTrim(int col, String defaultVal){
		String res = getString(ivMaster, col, defaultVal, ivTPArr, ivAFZ);
		if (res != null && res.length() == 0){
			return null;
		}else{
			return res;
		}
	};
	

	/**
	 * Liefert die Zeichenkette an einer bestimmten Position, wenn nicht leer (sonst null).
	 * Evtl. Base64-Dekodierung, Kennung B64@ am Anfang des Strings.
	 * 	Die Position ist 0-basierend. Ist col also 1 , wird die 2. Position ausgewählt.
	 * 	Die erste Position ist Index 0.
	 * 	Immer String, wenn sinnvoll. Ansonsten defaultVal.
	 */
	public String getStringNONEmptyEvtlB64(int col, String defaultVal){
		String res = getString(ivMaster, col, defaultVal, ivTPArr, ivAFZ);
		if (res != null && res.length() == 0){
			return null;
		}else{
			// The prefix is checked without trimming, so a leading blank stops decoding.
			if (res != null && res.startsWith(B64)){
				return Base64Manager.getDecodedString(res.substring(B64.length(), res.length()));
			}else{
				return res;
			}
		}
	};


	/**
	 * Liefert eine Zahl an einer bestimmten Position bzw. defaultVal.
	 * 	Die Position ist 0-basierend. Ist col also 1 , wird die 2. Position ausgewählt.
	 * 	Die erste Position ist Index 0.
	 * 	Nur Zahl, wenn sinnvoll. Ansonsten defaultVal.
	 */
	public double getDouble(int col, double defaultVal){
		return getDouble(ivMaster, ivTPArr, ivAFZ, col, defaultVal);
	};


	/**
	 * Liefert eine Zahl an einer bestimmten Position bzw. defaultVal.
	 * 	Die Position ist 0-basierend. Ist col also 1 , wird die 2. Position ausgewählt.
	 * 	Die erste Position ist Index 0.
	 * 	Nur Zahl, wenn sinnvoll. Ansonsten defaultVal.
	 */
	public int getInt(int col, int defaultVal){
		return getInt(ivMaster, ivTPArr, ivAFZ, col, defaultVal);
	};


	/**
	 * Liefert eine Zahl an einer bestimmten Position bzw. defaultVal.
	 * Führende 0en werden weggekürzt
	 * 	Die Position ist 0-basierend. Ist col also 1 , wird die 2. Position ausgewählt.
	 * 	Die erste Position ist Index 0.
	 * 	Nur Zahl, wenn sinnvoll. Ansonsten defaultVal.
	 */
	public int getIntWithPossLeading0(int col, int defaultVal){
		String s = getString(ivMaster, col, null, ivTPArr, ivAFZ);
		if (s != null){
			s = s.trim();
			if (s.length() == 0){
				return defaultVal;
			}
			try{
				// At least one character is kept: "000" becomes "0" and "007" becomes "7".
				while (s.length() > 1 && s.startsWith("0")){
					s = s.substring(1, s.length());
				}
				return Integer.parseInt(s);
			}catch (Exception e){
				Log.warn(" getInt fehlgeschlagen: col: " + col + " -> " + s, e, this);
				return defaultVal;
			}
		}else{
			return defaultVal;
		}
	}


	/**
	 * Liefert eine Zahl an einer bestimmten Position bzw. defaultVal.
	 * 	Die Position ist 0-basierend. Ist col also 1 , wird die 2. Position ausgewählt.
	 * 	Die erste Position ist Index 0.
	 * 	Nur Zahl, wenn sinnvoll. Ansonsten defaultVal.
	 */
	public long getLong(int col, long defaultVal){
		return getLong(ivMaster, ivTPArr, ivAFZ, col, defaultVal);
	};

	
	/**
	 * Liefert einen Boolean-Wert an einer bestimmten Position bzw. defaultVal.
	 * Ist trueVal angegeben und passt, wird true geliefert,
	 * ist falseVal angegeben und passt, wird false geliefert,
	 * sonst werden "true" und "false" geprüft (case-insensitiv).
	 * 	Die Position ist 0-basierend. Ist col also 1 , wird die 2. Position ausgewählt.
	 * 	Die erste Position ist Index 0.
	 * 	Ansonsten defaultVal.
	 */
	public boolean getBoolean(int col, String trueVal, String falseVal, boolean defaultVal){
		return getBoolean(ivMaster, ivTPArr, ivAFZ, col, trueVal, falseVal, defaultVal);
	};
	
	
	/**
	 * Liefert die Zeichenkette an einer bestimmten Position.
	 * 	Immer String, wenn sinnvoll. Ansonsten defaultVal.
	 * 	Verwendet das übergebene Array der Trennerpositionen.
	 */
	public static String getString(final String master, final int col, final String defaultVal, final int[] trennerPosArr, final char afz){
		if (master != null){
			final int mlen =  master.length();
			// An empty master returns "" for every col, even past size(), instead of defaultVal.
			if (mlen == 0){
				return master;
			}
			if (trennerPosArr != null){
				if (col < trennerPosArr.length){
					int vpos = trennerPosArr[col];
					// E.g. "1;2;3" has starts [0,2,4]. Col 1 gives vpos 2 and hpos 3, so "2". The
					// last position ends at the string length.
					int hpos = (col < trennerPosArr.length - 1) ? trennerPosArr[col + 1]-1 : mlen; 
					if (afz != NIX_AFZ){
						// Removes one quote character at each end, but only where present. The
						// bound on vpos keeps charAt in range for an empty last position such as
						// the one after a trailing separator.
						if (vpos < mlen -1 && master.charAt(vpos) == afz){
							vpos ++;
						}
						if (hpos > 0 && master.charAt(hpos-1) == afz){
							hpos --;
						}
					}
					return master.substring(vpos, hpos);
				}
			}
		}
		return defaultVal;
	}


	/**
	 * Liefert die Zeichenkette an einer bestimmten Position, wenn dies nicht Luft ist (sonst null).
	 * 	Immer String, wenn sinnvoll. Ansonsten defaultVal.
	 * 	Verwendet das übergebene Array der Trennerpositionen.
	 */
	public static String getStringNonEmpty(final String master, final int col, final String defaultVal, final int[] trennerPosArr, final char afz){
		String s = getString(master, col, defaultVal, trennerPosArr, afz);
		if (s != null && s.trim().length() == 0){
			return null;
		}else{
			return s;
		}
	};


	/**
	 * Liefert ein Array, das auf Basis eines Masterstrings die Trennpositionen dokumentiert.
	 * Dabei sind AFZ berücksichtigt und Trenner in AFZ entbunden.
	 * Es ist immer einer mehr Inhalte enthalten, als Trenner außerhalb AFZ enthalten sind. 
	 */	
	public static int[] getTrenner(String s, char trenner, char afz){
		return getTrenner(s, trenner, afz, null);
	}


	/**
	 * Liefert ein Array, das auf Basis eines Masterstrings die Trennpositionen dokumentiert.
	 * Dabei sind AFZ berücksichtigt und Trenner in AFZ entbunden.
	 * Es ist immer einer mehr Inhalte enthalten, als Trenner außerhalb AFZ enthalten sind.
	 * Ohne AFZ wird wiederverwert benutzt, wenn es die passende Länge hat.
	 */	
	public static int[] getTrenner(String s, char trenner, char afz, int[] wiederverwert){
		// A null string yields a null array.
		int[] res = (int[])null;
		if (s != null){
			final int len = s.length();
			if (len == 0){
				// An empty string has exactly one position, starting at 0.
				return new int[1]; 
			}
			
			if (afz == NIX_AFZ){
				int anztrenner = 0; 
				for (int i = 0; i < len; i++){
					if (s.charAt(i)==trenner){
						anztrenner++;
					}
				}
				final int gewAnz = anztrenner + 1;
				// A reused array is returned to the caller and overwritten completely, since index
				// 0 and one entry per separator are all set below.
				if (wiederverwert != null && wiederverwert.length == gewAnz){
					res = wiederverwert;
				}else{
					res = new int[anztrenner + 1];
				}
				res[0] = 0;
				
				if (anztrenner == 0){
					return res;
				}
				int z = 0;
				for (int i = 0; i < len; i++){
					if (s.charAt(i)==trenner){
						// Each entry is the index just after a separator, e.g. "1;2" gives [0,2].
						// A trailing separator gives a last entry equal to len, which is an empty
						// last position.
						res[z+1] = i+1;
						z++;
					}
				}
				return res;
			}
			
			// Positionen in einem temporaeren Vector sammeln, dann in ein Array uebertragen
			Vector pv = new Vector(); 
			pv.add(new Integer(0));
			boolean lfafz = false;
			for (int i = 0; i < len; i++){
				char c = s.charAt(i);
				// Separators between quote characters are skipped. The quotes stay in the master
				// and getString strips them only at the ends of a position. E.g. "a;b";c gives
				// [0,6], and col 0 reads a;b.
				if (lfafz == false && c == trenner){
					pv.add(new Integer(i+1));
				}else if (c == afz){
					// AFZ schaltet die Wirkung der Trenner ab bzw. wieder an
					lfafz = !lfafz;
				}
			}
			res = new int[pv.size()];
			for (int i = 0; i < res.length; i++){
				res[i] = ((Integer)pv.elementAt(i)).intValue();
			}
			pv.clear();
			pv = null;
			return res;
		}
		return res;
	}


	/**
	 * Liefert eine Zahl an einer bestimmten Position bzw. defaultVal.
	 * 	Die Position ist 0-basierend. Ist col also 1 , wird die 2. Position ausgewählt.
	 * 	Die erste Position ist Index 0.
	 * 	Nur Zahl, wenn sinnvoll. Ansonsten defaultVal.
	 * 	Verwendet das übergebene Array der Trennerpositionen.
	 */
	public static double getDouble(final String master, final int[] arr, final char afz, final int col, final double defaultVal){
		String s = getString(master, col, null, arr, afz);
		if (s != null){
			s = s.trim();
			if (s.length() == 0){
				return defaultVal;
			}
			try{
				// Commas are replaced by dots before parsing, so "3,5" reads as 3.5.
				s = StringHelper.gSub(s, ",", ".", true);
				return Double.parseDouble(s);
			}catch (Exception e){
				System.out.println("getDouble fehlgeschlagen: col:" + col + " -> " + s + " Error: " + e);
				return defaultVal;
			}
		}else{
			return defaultVal;
		}
	}


	/**
	 * Liefert eine Zahl an einer bestimmten Position bzw. defaultVal.
	 * 	Die Position ist 0-basierend. Ist col also 1 , wird die 2. Position ausgewählt.
	 * 	Die erste Position ist Index 0.
	 * 	Nur Zahl, wenn sinnvoll. Ansonsten defaultVal.
	 * 	Verwendet das übergebene Array der Trennerpositionen.
	 */
	public static int getInt(final String master, final int[] arr, final char afz, final int col, final int defaultVal){
		String s = getString(master, col, null, arr, afz);
		if (s != null){
			s = s.trim();
			if (s.length() == 0){
				return defaultVal;
			}
			try{
				// Non-numeric text or a value outside the int range is logged and gives
				// defaultVal.
				return Integer.parseInt(s);
			}catch (Exception e){
				System.out.println(" getInt fehlgeschlagen: col: " + col + " -> " + s + " Error: " + e);
				return defaultVal;
			}
		}else{
			return defaultVal;
		}
	}


	/**
	 * Liefert eine Zahl an einer bestimmten Position bzw. defaultVal.
	 * 	Die Position ist 0-basierend. Ist col also 1 , wird die 2. Position ausgewählt.
	 * 	Die erste Position ist Index 0.
	 * 	Nur Zahl, wenn sinnvoll. Ansonsten defaultVal.
	 * 	Verwendet das übergebene Array der Trennerpositionen.
	 */
	public static long getLong(final String master, final int[] arr, final char afz, final int col, final long defaultVal){
		String s = getString(master, col, null, arr, afz);
		if (s != null){
			s = s.trim();
			if (s.length() == 0){
				return defaultVal;
			}else{
				try{
					return Long.parseLong(s);
				}catch (Exception e){
					System.out.println(" getLong fehlgeschlagen: col: " + col + " -> " + s + " Error: " + e);
					return defaultVal;
				}
			}
			
		}else{
			return defaultVal;
		}
	}


	/**
	 * Liefert einen Boolean-Wert an einer bestimmten Position bzw. defaultVal.
	 * Ist trueVal angegeben und passt, wird true geliefert,
	 * ist falseVal angegeben und passt, wird false geliefert,
	 * sonst werden "true" und "false" geprüft (case-insensitiv).
	 * 	Die Position ist 0-basierend. Ist col also 1 , wird die 2. Position ausgewählt.
	 * 	Die erste Position ist Index 0.
	 * 	Ansonsten defaultVal.
	 * 	Verwendet das übergebene Array der Trennerpositionen.
	 */
	public static boolean getBoolean(final String master, final int[] arr, final char afz, final int col, final String trueVal, final String falseVal, final boolean defaultVal){
		String s = getString(master, col, null, arr, afz);
		if (s != null){
			// The value is not trimmed, so " true" falls to defaultVal. Custom values take
			// precedence over "true" and "false", and trueVal is checked before falseVal.
			if (trueVal != null && s.equalsIgnoreCase(trueVal)){
				return true;
			}else if (falseVal != null && s.equalsIgnoreCase(falseVal)){
				return false;
			}else if (s.equalsIgnoreCase("true")){
				return true;
			}else if (s.equalsIgnoreCase("false")){
				return false;
			}
		}
		return defaultVal;
	}


	/**
	 * Holt den getrimmten String und dekodiert ihn mit Base64.
	 * Ist er nicht vorhanden oder leer, wird defaultVal geliefert.
	 */
	public static String getStringB64(final String master, final int[] arr, final char afz, final int col, final String defaultVal){
		String s = getString(master, col, null, arr, afz);
		if (s != null && s.trim().length() != 0){
			// Trimmed before decoding; no B64@ prefix is expected here, unlike
			// getStringNONEmptyEvtlB64.
			return Base64Manager.getDecodedString(s.trim());
		}else{
			return defaultVal;
		}
	};
	
	
	/**
	 * Sample splits. ";1;2;;;;;3;4;" has 10 positions, the first and last empty, so getInt prints
	 * -1, 1, 2, -1, 3 for cols 0, 1, 2, 5, 7.
	 */
	public static void main(String[] args) {
		System.out.println(new Zeile("1;2;3;4", ';'));
		System.out.println(new Zeile(";1;2;3;4", ';'));
		System.out.println(new Zeile(";1;2;;;;;3;4", ';'));
		System.out.println(new Zeile(";1;2;;;;;3;4;", ';'));
		Zeile sv = new Zeile(";1;2;;;;;3;4;", ';');
		System.out.println(sv.getInt(0, -1));
		System.out.println(sv.getInt(1, -1));
		System.out.println(sv.getInt(2, -1));
		System.out.println(sv.getInt(5, -1));
		System.out.println(sv.getInt(7, -1));
		System.out.println("-------------------------------");
		System.out.println(new Zeile("1;\"2;Hqallo\";\"3\";4", ';', '"'));
		System.out.println(new Zeile("\"HALLO;HUHU\";1;2;3;4", ';', '"'));
		System.out.println(new Zeile("", ';', '"'));
		System.out.println(new Zeile(";1;2;3;4", ';', '"'));
		System.out.println(new Zeile(";1;\"2\";3;4", ';','"'));
		System.out.println(new Zeile(";1;2;;;;;3;4", ';', '"'));
		System.out.println(new Zeile(";1;2;;;;;3;4;", ';', '"'));
		sv = new Zeile(";1;2;;;;;3;4;", ';', '"');
		System.out.println(sv.getInt(0, -1));
		System.out.println(sv.getInt(1, -1));
		System.out.println(sv.getInt(2, -1));
		System.out.println(sv.getInt(5, -1));
		System.out.println(sv.getInt(7, -1));
	}

    
}
