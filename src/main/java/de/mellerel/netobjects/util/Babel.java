/*
 * Loads translations when the class is initialized and answers lookups by key and language code.
 * readOneFile reads lines from ConfigReader, split on '|', into ROSETTA, which maps a language
 * code to a map from upper-cased key to text. It also records the language codes. The static block
 * then builds the code/full-name maps from each language's LANGUAGENAME entry, so it must run
 * after both files are read. get(String, String) tries the requested language, then the default
 * language, then returns the key itself.
 */
package de.mellerel.netobjects.util;

import de.mellerel.netobjects.tools.StringHelper;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.main.ProcessDefinition;
import mausoleum.util.InstallationType;

/**
 * Diese Klasse liest aus der Datei data/babel64.txt (und ggf. data/babelfish64.txt)
 * die sprachabhängigen Strings heraus, und setzt sie um.
 */
public class Babel
{
  public static final String DEFAULT_LANGUAGE = "en";
  public static final Vector AVAILABLE_LANGUAGES = new Vector();
  public static final Vector AVAILABLE_LANGUAGES_SHORT = new Vector();
  
  private static final String DEFAULT_LANGUAGE_S = "en";
  private static final String DEFAULT_LANGUAGE_L = "English";
  private static final HashMap FULL_BY_SHORT = new HashMap();
  private static final HashMap SHORT_BY_FULL = new HashMap();
  private static final HashMap ROSETTA = new HashMap();
  
  static {
    // The base file must be read first: only a non-override read creates the dictionaries and the
    // short-code list. The override file can only change dictionaries that already exist.
    readOneFile("data/babel64.txt", false);
    if (InstallationType.isFish()) {
      readOneFile("data/babelfish64.txt", true);
    }

    for(int i=0;i<AVAILABLE_LANGUAGES_SHORT.size();i++){
      String shortName=(String)AVAILABLE_LANGUAGES_SHORT.elementAt(i);
      // If a language has no LANGUAGENAME entry, get falls back to the default language's entry or
      // to the literal key. Two such languages would then share one full name in SHORT_BY_FULL.
      String longName=Babel.get("LANGUAGENAME",shortName);
      FULL_BY_SHORT.put(shortName,longName);
      SHORT_BY_FULL.put(longName,shortName);
      AVAILABLE_LANGUAGES.add(longName);
    }
 }
  
  
  /**
   * Liest die Zeilen einer Datei aus.
   */
  private static void readOneFile(final String filename, boolean isOverride) {
    // Once a THELANGUAGE row has been seen, every later row is read as data. Any other row before
    // it is logged as malformed.
    boolean languagesDefined=false;
    Vector lines = ConfigReader.getLines(filename, "|", true);
    if (lines == null) {
      return;
    }

    // Maps a column position to the language code given in the header row, so data cells can be
    // routed to the right dictionary.
    Hashtable langPosKeys = new Hashtable(10);
    for (int i = 0; i < lines.size(); i++) {
      Vector lv = (Vector) lines.elementAt(i);
      if (lv.size() == 0) {
        continue;
      }

      String key = ((String) lv.elementAt(0)).trim();
      if (languagesDefined) {
        // Column 0 holds the key, and the last field is skipped. With five fields, only columns 1
        // to 3 are read.
        for (int li = 1; li < lv.size() - 1; li++) {
          String language = (String) langPosKeys.get(new Integer(li));
          if (language == null) {
            Log.error("Malformed babel file no language defined in line "
                    + (i + 1) + ": " + lv, null, getBabelClass());
            continue;
          }
          HashMap ht = (HashMap) ROSETTA.get( language );
          if (ht == null) {
            Log
                    .error("Malformed babel file missing dictionary in line "
                    + (i + 1) + ": " + lv, null, getBabelClass());
            continue;
          }
          String val = ((String) lv.elementAt(li)).trim();
          // An empty cell in the override file deletes the key, so lookups for that language fall
          // back to the default language. In the base file an empty cell leaves the key unset.
          if (val.length() == 0) {
            if (isOverride) {
              //Modifikation
              ht.remove(key.toUpperCase());
            }
            //ungeänderter Wert, ich will gar nicht wissen, ob es den Key gab
            continue;
          }

          // Removes the first and last character when the value starts with a quote, e.g. 'Hi'
          // becomes Hi.
          if (val.startsWith("\"") || val.startsWith("'")) {
            val = val.substring(1, val.length() - 1);
          }
          
          // In the base file the first definition wins and later ones are only logged. The
          // override file replaces existing values.
          if (!isOverride && ht.get(key.toUpperCase()) != null) {
            Log.error("Duplicate definition of " + key + " in babel file line "+ (i + 1) + ": " + lv, null, getBabelClass());
            continue;
          }
          
          // The two-character sequence backslash-n in the file becomes a real line break.
          ht.put(key.toUpperCase(), StringHelper.gSub(val, "\\n", "\n"));
        }
        continue;
      }

      // Language codes are lower-cased. In the override file the header only sets column
      // positions, so its codes must match base-file codes, or rows hit the missing-dictionary
      // error.
      if (key.equals("THELANGUAGE")) {
        for (int li = 1; li < lv.size() - 1; li++) {
          String val = ((String) lv.elementAt(li)).trim().toLowerCase();
            langPosKeys.put(new Integer(li), val);
            if (! isOverride) {
              AVAILABLE_LANGUAGES_SHORT.add(val);
              ROSETTA.put(val, new HashMap(2000));
            }
            languagesDefined=true;
        }
        continue;
      }
      
      Log.error("Malformed babel file 1 in line " + (i + 1), null, getBabelClass());
    }
  }

  public static Vector getAvailableLanguagesShort() {
    return AVAILABLE_LANGUAGES_SHORT;
  }

  /**
   * Has no effect for a language without a dictionary. The key is normalized the same way lookups
   * normalize it.
   */
  public static void enterBabelValue(String lang, String key, String val) {
    HashMap hm = (HashMap) ROSETTA.get(lang);
    if (hm != null) {
      hm.put( key.toUpperCase().trim(), val);
    }
  }

  /**
   * Sprache des Benutzers, die im Client von get(String) verwendet wird.
   */
  public static String cvUserLangue =DEFAULT_LANGUAGE;
  static Class babelClass;


  public static String get(final String s) {
    if(s==null || s.trim().length()==0){
      return "";
    }
    // Clients translate into cvUserLangue; any other process uses the default language.
    return get(s,ProcessDefinition.isClient()?cvUserLangue:DEFAULT_LANGUAGE);
  }

  public static String[] get(final String[] arr) {
    return get(arr,false);
  }
  
  
  public static String getLangForString(String s){
    if (s != null){
      String erg=(String)SHORT_BY_FULL.get(s);
      if(erg!=null){
        return erg;
      }
    }
    return DEFAULT_LANGUAGE_S;

  }
  
  public static String getStringForLang(String s){
    if (s != null){
      String erg=(String)FULL_BY_SHORT.get(s);
      if(erg!=null){
        return erg;
      }
    }
    return DEFAULT_LANGUAGE_L;

  }

  public static String[] get(final String[] babels,final boolean withSpaces) {
    String[] res = null;

    if (babels != null) {
      res = new String[babels.length];

      for (int i = 0; i < res.length; i++) {
        // Blank entries stay empty and get no padding. Other entries are translated and, with
        // withSpaces, get one space on each side.
        if(babels[i].trim().length()==0){
          res[i]="";
        }
        else{
          if(withSpaces){
            res[i]=" "+get(babels[i])+" ";
          }
          else{
            res[i]=get(babels[i]);
          }
        }
      }
    }

    return res;
  }
  
  
  public static void fillAllTranslations(final String search, HashMap target) {
    // The target is cleared first. It ends up mapping each language code that defines the key to
    // its text.
    target.clear();
    String ks = search.toUpperCase().trim();
    Iterator iterator = ROSETTA.keySet().iterator();
    while (iterator.hasNext()){
      String lang = (String)iterator.next();
      HashMap hm = (HashMap) ROSETTA.get(lang);
      if(hm != null){
        String val=(String)hm.get(ks);
        if(val!=null){
          target.put ( lang, val);
        }
      }
    }
  }

  /**
   * Liefert die Übersetzung in der gegebenen Sprache, ersatzweise in der
   * Standardsprache, sonst den Original-String.
   *
   * @param s
   *          Original-String.
   * @param language
   *          Kürzel der Sprache.
   * @return Sprachabhängiger Umsetzungsstring
   */
  public static String get(final String s, String language)
  {
    if (s == null) {
      Log.error("Leere Babelabfrage", null, getBabelClass());
      return "";
    }
    if(language == null){
      language = DEFAULT_LANGUAGE;
    }

    // An unknown language returns s at once without trying the default: get("ok", "xx") with no
    // "xx" dictionary returns "ok".
    HashMap ht = (HashMap) ROSETTA.get(language);
    if (ht == null) {
      return s;
    }

    // Lookups use the trimmed, upper-cased key, but the fallback returns s as given, untrimmed.
    String ks = s.toUpperCase().trim();
    String erg = (String) ht.get(ks);
    if (erg != null) {
      return erg;
    }

    ht = (HashMap) ROSETTA.get(DEFAULT_LANGUAGE);
    if (ht == null) {
      return s;
    }

    erg = (String) ht.get(ks);
    if (erg != null) {
      return erg;
    }
    
    return s;
  }
  
  
  /**
   * Caches the Class object that is passed to every Log.error call.
   */
  private static Class getBabelClass() {
    if (babelClass == null) {
      try {
        babelClass = Class.forName("de.mellerel.netobjects.util.Babel");
      }
      catch (ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    }
    return babelClass;
    
  }
  
}
