package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Log;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.factsheets.multidimreport.MultiDimAnalyzer;
import mausoleum.gui.MusterColor;
import mausoleum.gui.PralineColor;
import mausoleum.helper.ImageHelper;
import mausoleum.helper.Zeile;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.mail.Mail;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.Task;
import mausoleum.mouse.TaskExtended;
import mausoleum.mouse.tierschutz.StressRule;
import mausoleum.rack.RackPos;
import mausoleum.result.GPSCoordinates;
import mausoleum.result.MResult;
import mausoleum.result.Result;
import mausoleum.result.ResultObjectImage;
import mausoleum.visit.Visit;

/**
 * Every member is static. The lookup tables below are populated in the static initializer, so the
 * first use of any method runs the whole registration, including the call to Mouse.getSexTag.
 */
public class IDObjectXMLHandler{

  
  
 //statics
  public static final String MS_TAG="MausoleumBackup"; // root tag - dont change!!
  public static final String M_IDO_TAG="I";            // short id
  public static final String M_CLASS_TAG="cl";         // class 
  /**
   * The value layout is id|version|start|end, with both dates as whole seconds since the epoch and
   * a field left empty when its date is absent; an object with id 42, version 3 and no dates
   * yields Ig=42|3||.
   */
  public static final String M_GENERAL_INFO_TAG="Ig";  // id,version, date 
  public static final String M_SESSION_TAG="Is";       // sessioninfo
  /**
   * The opening token carries no '=', so initSimpleObjectFromXMLString skips it when it splits the
   * line into attribute pairs; the reader finds the class through the cl attribute instead.
   */
  public static final String M_IDO_OPEN_TAG="<I";      // opening of an object tag

  
  /**
   * Separates a type mark from its payload. getObject splits at the first occurrence, so a mark
   * must never contain it, while a payload may.
   */
  private static final String TRENNER1="@";
  /**
   * Separates the elements of arrays and collections and the fields of small records such as
   * RackPos or Color. Like the other two separators, it never occurs in Base64 text, which is why
   * strings and nested values are Base64-encoded before being joined with it.
   */
  private static final String TRENNER2="|";
  /**
   * Separates sub-fields inside one '|' element, such as the six fields of a visit or the
   * key$value halves of a map entry.
   */
  private static final String TRENNER3="$";
  
  /**
   * Char forms for Zeile, which splits on a single character rather than on a string.
   */
  private static final char TRENNER2_CHAR=TRENNER2.charAt(0);
  private static final char TRENNER3_CHAR=TRENNER3.charAt(0);
  
  /*
   * Marks fuer Information Eins Type Values
   * muss dopplelt gesetzt werden
   */
  
  private static final String MARK_INT="I";      private static final String MARK_INT_ARR="I[";       
  private static final String MARK_DOUBLE_ARR="D[";  public static final String MARK_DOUBLE="D";      public static final String MARK_LONG="L";     
  public static final String MARK_STRING="S";    private static final String MARK_STRING_ARR="S[";    private static final String MARK_DATE="DT";     
  private static final String MARK_BOOLEAN="B";  private static final String MARK_BOOLEAN_ARR="B[";  private static final String MARK_CHARACTER="C";  
  private static final String MARK_LONG_ARR="L[";private static final String MARK_TASK_ARR="TK[";private static final String MARK_TASK_EXT_ARR="TKX[";
  private static final String MARK_VISIT_ARR="V[";  
  private static final String MARK_RACKPOS="RP";private static final String MARK_COLOR="CL";private static final String MARK_INDEXOBJECT_ARR="IO[";
  private static final String MARK_LOCANDALL="LAA";public static final String MARK_LOCANDALL_ARR="LAA[";
  private static final String MARK_OBJECT_ARR="O[";
  private static final String MARK_ROI="ROI";private static final String MARK_GPS="GPS";
  private static final String MARK_POINT="PT";private static final String MARK_FONT="FONT";
  private static final String MARK_POLYGON="POLY";
  private static final String MARK_IMAGE="IMAGE";
  private static final String MARK_MRESULT="MRES";
  private static final String MARK_VECTOR="V";
  private static final String MARK_HASHMAP="HAM";
  private static final String MARK_HASHSET="HAS";
  private static final String MARK_TREEMAP="TRM";
  private static final String MARK_TREESET="TRS";
  private static final String MARK_HASHTABLE="HAT";
  /**
   * A null-object value is written as this mark alone, with no '@' and no payload; getObject
   * treats text without '@' as a bare mark and hands the interpreter a null value.
   */
  private static final String MARK_NULL_OBJECT="NO";
  private static final String MARK_MULTIDIMKEY="MDK";
  private static final String MARK_MULTIDIMANALYZER="MDA";
  
  /**
   * Despite the singular name, this mark is tied to StressRule arrays both in getMark and in
   * INTERPRETERS.
   */
  private static final String MARK_STRESS_RULE="STRU";
  
  /**
   * Equal to the short key registered for IDO_OGROUP. The mail group that getXMLString writes
   * under this attribute is therefore read back as the IDO_OGROUP property, which
   * initObjectFromXMLString then consumes.
   */
  private static final String ORIGINAL_GROUP_DICT_TAG="iog";
  
  /**
   * KEY_DICT_HIN maps full property keys to short attribute names for writing, and KEY_DICT_HER
   * maps them back when reading. A key missing from these maps is written and read under its full
   * name, so both directions agree only while every entry is unique on both sides.
   */
  private static final HashMap KEY_DICT_HIN=new HashMap(200);public static final HashMap KEY_DICT_HER=new HashMap(200);
  /**
   * The same pairing for class names: full names from IDObject's C_ constants to short tokens and
   * back. An unlisted class is written with its full name and loaded under that name.
   */
  private static final HashMap CLASS_DICT_HIN=new HashMap (40);  private static final HashMap CLASS_DICT_HER=new HashMap (40);
  /**
   * Property keys left out of a normal write. getXMLString ignores this set when wantsAllKeys is
   * true or wantedKeys is given, and the reader skips these keys unless ignoreExcludes is set.
   */
  private static final HashSet  EXCLUDE_KEYS=new HashSet(10);
  /**
   * Maps each mark to its interpreter. The interpreters hold no fields, so one shared instance per
   * mark serves all calls.
   */
  private static final HashMap INTERPRETERS=new HashMap();
  /**
   * Maps a full class name to its mark and is consulted only by getMarkByClassSTring. It is a
   * separate table from getMark, which tests instanceof, so the two have to be kept in step by
   * hand.
   */
  private static final HashMap INTERPRETER_TAGS_BY_CLASS_STRING=new HashMap();
  
  static{
  /* eigene Keys in IDO Object*/
    /* Achtung doppelte Keys duerfen nicht rein 
     * SEHR wichtig weil HashMaps verwendet sind 
     * und man nicht weiss was dann herauskommt  egal beim bedienen!!!
     */ 
    addKeyEntry("IDO_NEVER_EXISTED","ne");
    // Each addKeyEntry pairs a full key with its short form in both directions. A duplicate on
    // either side only prints a notice, and the later call overwrites the earlier mapping, so a
    // key could be written under one name and read back under another.
    addKeyEntry("IDO_VISIBLE","vis");
    addKeyEntry("IDO_UNIQUELONG","ul");
    addKeyEntry("IDO_OGROUP","iog");
    
    addKeyEntry("SES_USER","Su");
    addKeyEntry("SES_ADRESS","Sa");
    addKeyEntry("SES_COMMAND","Sc");
    
    addKeyEntry("USR_MODE","Um");
    addKeyEntry("USR_PASSWORD","Up");
    addKeyEntry("USR_NAME","Un");
    addKeyEntry("USR_EMAIL","Ue");
    addKeyEntry("USR_LANGUAGE","Ul");
    addKeyEntry("USR_COLOR","Uc");
    
    addKeyEntry("MOS_BIRTHDAY","Mb");
    addKeyEntry("MOS_STARTMODE","Msm");
    addKeyEntry("MOS_ENDMODE","Mem");
    addKeyEntry("MOS_OWNER","Mo");
    addKeyEntry("MOS_VISIT","Mv");
    addKeyEntry("MOS_STRAIN","Ms");
    addKeyEntry("MOS_LINEID","Ml");
    addKeyEntry("MOS_COMMENT","Mc");
    addKeyEntry("MOS_ACTCAGE","Mac");
    addKeyEntry("MOS_EARTAG","Me");
    // The name of the sex key comes from Mouse during class initialisation, so its short form Mx
    // follows whatever string Mouse returns there.
    addKeyEntry(Mouse.getSexTag(),"Mx");
    addKeyEntry("MOS_FATHER","Mf");addKeyEntry("MOS_MOTHER","Mm");
    addKeyEntry("MOS_LOCUSGENOTYPES","Mg");
    addKeyEntry("MOS_FLAG","Mfl");
      
    addKeyEntry("MOS_PLUGDATE","Mpd");
    addKeyEntry("MOS_ALLPLUGDATES","Mapd");
    addKeyEntry("MOS_PLUGALERT","Mpa");
    
    addKeyEntry("MOS_TASKS","Mt");addKeyEntry("MOS_TASKSEXT","Mtx");
    
    addKeyEntry("CAG_VISIT","Cv");
    addKeyEntry("CAG_FLAG","Cf");
    addKeyEntry("CAG_POS","Cp");
    addKeyEntry("CAG_PSEUDOID","Ci");
    addKeyEntry("CAG_COMMENT","Cc");
    addKeyEntry("CAG_SUPERCAGE","Cs");
    addKeyEntry("CAG_SUBCAGEL","Cl");
    addKeyEntry("CAG_SUBCAGER","Cr");
    addKeyEntry("CAG_SIDE","Csi");
    addKeyEntry("CAG_ISMATINGCAGE","Cm");
    addKeyEntry("CAG_LICENSEID","Cli");
    
    addKeyEntry("LIN_NAME","Ln");
    addKeyEntry("LIN_COLOR","Lc");
    addKeyEntry("LIN_ENTERER","Le");
    addKeyEntry("LIN_DESCRIPTION","Ld");
    addKeyEntry("LIN_CHANGE","Lh");
    addKeyEntry("LIN_LOCIALLELES","Ll");
    
    addKeyEntry("STR_NAME","STn");
    addKeyEntry("STR_ENTERER","STe");
    addKeyEntry("STR_DESCRIPTION","STd");
    
    addKeyEntry("ROM_NAME","ROn");
    addKeyEntry("ROM_DESC","ROd");
    
    addKeyEntry("RCK_SIDES","Rs");
    addKeyEntry("RCK_ROWS","Rr");
    addKeyEntry("RCK_COLUMNS","Rc");
    addKeyEntry("RCK_CAGES","Rg");
    addKeyEntry("RCK_ROOM","Ro");
    addKeyEntry("RCK_NAME","Rn");
    
    addKeyEntry("RES_EXPERIMENT","REx");
    addKeyEntry("RES_EXPERIMENTTYPE","REt");
    addKeyEntry("RES_MOUSE","REm");
    addKeyEntry("RES_RESULT","REr");
    addKeyEntry("RES_PERFORMER","REp");
    
    addKeyEntry("MAI_SENDER","MAs");
    addKeyEntry("MAI_SGROUP","MAsg");
    addKeyEntry("MAI_OWNER","MAo");
    addKeyEntry("MAI_OGROUP","MAog");
    addKeyEntry("MAI_RECEIVER","MAr");
    addKeyEntry("MAI_RGROUP","MArg");
    addKeyEntry("MAI_SUBJECT","MAsu");
    addKeyEntry("MAI_TEXT","MAt");
    addKeyEntry("MAI_ATTACHMENT","MAa");
    addKeyEntry("MAI_ATTINFO","MAai");
    addKeyEntry("MAI_READ","MArd");
    addKeyEntry("MAI_EXTRACTED","MAx");
    addKeyEntry("MAI_WANTSREC","MAw");
    addKeyEntry("MAI_SENDER_ID","MAsid");
    addKeyEntry("MAI_OWNER_ID","MAoid");
    addKeyEntry("MAI_RECEIVER_ID","MArid");
    
    addKeyEntry("LOC_NAME","LOn");
    addKeyEntry("LOC_ENSEMBL_NAME","LOe");
    addKeyEntry("LOC_MGI_NAME","LOm");
    addKeyEntry("LOC_ENTERER","LOei");
    addKeyEntry("LOC_AUTOSOMAL","LOau");
    addKeyEntry("LOC_ALLELES","LOa");
    addKeyEntry("LOC_DESCRIPTION","LOd");
    addKeyEntry("LOC_ALLEL_DESC","LOad");
    addKeyEntry("LOC_WT_ALLEL","LOw");
  
  /* Klassennamen */
    addClassEntry(IDObject.C_Session,"s");
    // The class constants from IDObject get short tokens for the cl attribute. On reading, a token
    // not found in CLASS_DICT_HER is taken as a full class name.
    addClassEntry(IDObject .C_User,"u");
    addClassEntry(IDObject .C_Cage,"c");
    addClassEntry(IDObject .C_Experiment,"x");
    addClassEntry(IDObject .C_Line,"l");
    addClassEntry(IDObject .C_Locus,"lo");
    addClassEntry(IDObject .C_Mail,"ma");
    addClassEntry(IDObject .C_Mouse,"m");
    addClassEntry(IDObject .C_Rack,"r");
    addClassEntry(IDObject .C_Result,"re");
    addClassEntry(IDObject .C_Room,"ro");
    addClassEntry(IDObject .C_Strain,"st");
    addClassEntry(IDObject .C_Task,"t");
    addClassEntry(IDObject .C_Wedding,"w");
    
  // KeySet fuer nich Transportfaehige Properties
    EXCLUDE_KEYS.add("IDO_TYPE_ID");
    // Id, version and both dates are excluded because getXMLString already writes them into the Ig
    // attribute and the reader restores them from there. The Ig, cl and Is names are listed so
    // that a property stored under one of them is not written as a second attribute of the same
    // name.
    EXCLUDE_KEYS.add("IDO_ID");
    EXCLUDE_KEYS.add("IDO_VERSION");
    EXCLUDE_KEYS.add("IDO_START_DATE");
    EXCLUDE_KEYS.add("IDO_END_DATE");
    EXCLUDE_KEYS.add("IDO_GROUP");
    EXCLUDE_KEYS.add(M_GENERAL_INFO_TAG);
    EXCLUDE_KEYS.add(M_CLASS_TAG);
    EXCLUDE_KEYS.add(M_SESSION_TAG);
    EXCLUDE_KEYS.add("IDO_SERVID");
    EXCLUDE_KEYS.add("IDO_UGROUPS");
    EXCLUDE_KEYS.add("IDO_UGROUPIDS");
  // need additional eliminations
    EXCLUDE_KEYS.add("MOS_ROOM");
    EXCLUDE_KEYS.add("CAG_ROOM");
    EXCLUDE_KEYS.add("RCK_OCC");
    
  // Interpreter fuer unterschiedliche Klassen
    
    INTERPRETERS.put(MARK_INT,new IOI_INT());
    // Registers one interpreter per mark. getObject and getTransport both dispatch through this
    // map, so a mark missing here makes its values impossible to write or read.
    INTERPRETERS.put(MARK_INT_ARR,new IOI_INT_ARR());
    INTERPRETERS.put(MARK_DOUBLE,new IOI_DOUBLE());
    INTERPRETERS.put(MARK_LONG,new IOI_LONG());
    INTERPRETERS.put(MARK_STRING,new IOI_STRING());
    INTERPRETERS.put(MARK_STRING_ARR,new IOI_STRING_ARR());
    INTERPRETERS.put(MARK_DATE,new IOI_DATE());
    INTERPRETERS.put(MARK_BOOLEAN,new IOI_BOOLEAN());
    INTERPRETERS.put(MARK_BOOLEAN_ARR,new IOI_BOOLEAN_ARR());
    INTERPRETERS.put(MARK_CHARACTER,new IOI_CHARACTER());
    INTERPRETERS.put(MARK_LONG_ARR,new IOI_LONG_ARR());
    INTERPRETERS.put(MARK_DOUBLE_ARR,new IOI_DOUBLE_ARR());
    INTERPRETERS.put(MARK_TASK_ARR,new IOI_TASK_ARR());
    INTERPRETERS.put(MARK_TASK_EXT_ARR,new IOI_TASK_EXT_ARR());
    INTERPRETERS.put(MARK_VISIT_ARR,new IOI_VISIT_ARR());
    INTERPRETERS.put(MARK_RACKPOS,new IOI_RACKPOS());
    INTERPRETERS.put(MARK_COLOR,new IOI_COLOR());
    INTERPRETERS.put(MARK_INDEXOBJECT_ARR,new IOI_INDEXOBJECT_ARR());
    INTERPRETERS.put(MARK_LOCANDALL,new IOI_LOCANDALL());
    INTERPRETERS.put(MARK_LOCANDALL_ARR,new IOI_LOCANDALL_ARR());
    INTERPRETERS.put(MARK_OBJECT_ARR,new IOI_OBJECT_ARR());
    INTERPRETERS.put(MARK_ROI,new IOI_ROI());
    INTERPRETERS.put(MARK_GPS,new IOI_GPS());
    INTERPRETERS.put(MARK_POINT,new IOI_POINT());
    INTERPRETERS.put(MARK_FONT,new IOI_FONT());
    INTERPRETERS.put(MARK_POLYGON,new IOI_POLYGON());
    INTERPRETERS.put(MARK_IMAGE,new IOI_IMAGE());
    INTERPRETERS.put(MARK_VECTOR,new IOI_VECTOR());
    INTERPRETERS.put(MARK_HASHMAP,new IOI_HASHMAP());
    INTERPRETERS.put(MARK_HASHSET,new IOI_HASHSET());
    INTERPRETERS.put(MARK_TREEMAP,new IOI_TREEMAP());
    INTERPRETERS.put(MARK_TREESET,new IOI_TREESET());
    INTERPRETERS.put(MARK_HASHTABLE,new IOI_HASHTABLE());
    INTERPRETERS.put(MARK_NULL_OBJECT,new IOI_NULLOBJECT());
    INTERPRETERS.put(MARK_MRESULT,new IOI_MResult());
    INTERPRETERS.put(MARK_MULTIDIMKEY,new IOI_MultiDimKey());
    INTERPRETERS.put(MARK_MULTIDIMANALYZER,new IOI_MultiDimAnalyzer());
    INTERPRETERS.put(MARK_STRESS_RULE,new IOI_StressRuleArray());
    
    // Entries are keyed by exact Class.getName() strings, including JVM array names such as those
    // of int[] and String[]. A subclass such as PralineColor has no entry, and java.awt.Image is
    // registered here while getMark tags BufferedImage values.
    INTERPRETER_TAGS_BY_CLASS_STRING.put(Integer.class.getName(),MARK_INT); 
    INTERPRETER_TAGS_BY_CLASS_STRING.put(int[].class.getName(),MARK_INT_ARR); 
    INTERPRETER_TAGS_BY_CLASS_STRING.put(Double.class.getName(),MARK_DOUBLE); 
    INTERPRETER_TAGS_BY_CLASS_STRING.put(Long.class.getName(),MARK_LONG); 
    INTERPRETER_TAGS_BY_CLASS_STRING.put(String.class.getName(),MARK_STRING);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(String[].class.getName(),MARK_STRING_ARR);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(Date.class.getName(),MARK_DATE);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(Boolean.class.getName(),MARK_BOOLEAN);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(boolean[].class.getName(),MARK_BOOLEAN_ARR);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(Character.class.getName(),MARK_CHARACTER);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(long[].class.getName(),MARK_LONG_ARR);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(double[].class.getName(),MARK_DOUBLE_ARR);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(Task[].class.getName(),MARK_TASK_ARR);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(TaskExtended[].class.getName(),MARK_TASK_EXT_ARR);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(Visit[].class.getName(),MARK_VISIT_ARR);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(RackPos.class.getName(),MARK_RACKPOS);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(Color.class.getName(),MARK_COLOR);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(IndexObject[].class.getName(),MARK_INDEXOBJECT_ARR);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(LocusAndAlleles.class.getName(),MARK_LOCANDALL);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(LocusAndAlleles[].class.getName(),MARK_LOCANDALL_ARR);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(Object[].class.getName(),MARK_OBJECT_ARR);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(ResultObjectImage.class.getName(),MARK_ROI);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(GPSCoordinates.class.getName(),MARK_GPS);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(Point.class.getName(),MARK_POINT);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(Font.class.getName(),MARK_FONT);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(Polygon.class.getName(),MARK_POLYGON);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(java.awt.Image.class.getName(),MARK_IMAGE);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(Vector.class.getName(),MARK_VECTOR);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(HashMap.class.getName(),MARK_HASHMAP);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(HashSet.class.getName(),MARK_HASHSET);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(TreeMap.class.getName(),MARK_TREEMAP);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(TreeSet.class.getName(),MARK_TREESET);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(java.util.Hashtable.class.getName(),MARK_HASHTABLE);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(NULLObject.class.getName(),MARK_NULL_OBJECT);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(MResult.class.getName(),MARK_MRESULT);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(MultiDimAnalyzer.MDKey.class.getName(),MARK_MULTIDIMKEY);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(MultiDimAnalyzer.class.getName(),MARK_MULTIDIMANALYZER);
    INTERPRETER_TAGS_BY_CLASS_STRING.put(StressRule[].class.getName(),MARK_STRESS_RULE);
  }    
  
  /**
   * Registers a key pair in both dictionaries. A key or short form that is already present is
   * reported on standard output but still replaced.
   */
  private static void addKeyEntry(String k , String v){
    if (KEY_DICT_HIN.containsKey(k)) System.out.println("Doppelte Belegung im Key Hin-dict "+k);
    if (KEY_DICT_HER.containsKey(v)) System.out.println("Doppelte Belegung im Key Her-dict "+v);
    KEY_DICT_HIN.put(k,v);
    KEY_DICT_HER.put(v,k); 
  }
  /**
   * Registers a class pair without a duplicate check, so a repeated short token lets the later
   * class win on reading.
   */
  private static void addClassEntry(String k , String v){
    CLASS_DICT_HIN.put(k,v);
    CLASS_DICT_HER.put(v,k); 
  }
  
  /**
   * Full backup form: default key exclusions, the session list, and for Mail objects the group
   * attribute. When the mail's own group yields no text, the given group is used instead.
   */
  public static String getXMLString(IDObject ido,String group){
    return getXMLString(ido,null,true,true,group,false);
  }
  
  /**
   * Export form limited to wantedKeys, or to the non-excluded keys when wantedKeys is null. It
   * writes neither sessions nor the mail group attribute.
   */
  public static String getExportXML(IDObject ido, HashSet wantedKeys ){
    return getXMLString(ido,wantedKeys,false,false,null,false);
  }
    
  /**
   * Builds one line: the header with class and Ig, then one key=value pair per selected property,
   * then the optional Is and iog attributes, closed by '/>' and a newline. Values are written with
   * their marks and without outer Base64, so the reader can split each one on '@' directly. Any
   * Throwable is logged and the text built so far is returned, so a caller may receive a line
   * without the closing tag.
   */
  public static String getXMLString(IDObject ido,HashSet wantedKeys,boolean wantSessions,boolean mailExtra,String groupForMailWennMailExtra,boolean wantsAllKeys){
    StringBuilder msb=new StringBuilder(10000);
    try{
      // A class found in CLASS_DICT_HIN is replaced by its short token; the name held in
      // IDObject.C_Mouse, for example, becomes m.
      String cl=ido.getClass().getName(); 
      String xcl=(String)CLASS_DICT_HIN.get(cl); if (xcl!=null) cl=xcl;
      msb.append(M_IDO_OPEN_TAG).append(" ").append(M_CLASS_TAG).append("=").append(cl).append(" ");
      msb.append(M_GENERAL_INFO_TAG).append("=");
      msb.append(ido.getID()).append(TRENNER2);
      msb.append(ido.getInt("IDO_VERSION")).append(TRENNER2);
      // Dates are truncated to whole seconds, so 12345 ms is written as 12 and read back as 12000
      // ms.
      Date d=ido.getDate("IDO_START_DATE"); if (d!=null)msb.append(d.getTime()/1000);
      msb.append(TRENNER2);
      d=ido.getDate("IDO_END_DATE"); if (d!=null)msb.append(d.getTime()/1000);
      msb.append(" ");
      // The order follows the Hashtable enumeration, so attribute order is not fixed between runs;
      // the reader does not depend on it.
      Enumeration en=ido.ivProperties.keys();    
      while(en.hasMoreElements()){
        Object key=en.nextElement();
        boolean takeit=false;
        // Selection priority: wantsAllKeys takes everything. Otherwise a non-null wantedKeys acts
        // as an allow-list that also overrides EXCLUDE_KEYS. Otherwise every key outside
        // EXCLUDE_KEYS is taken.
        if (wantsAllKeys) takeit=true;
        else if (wantedKeys!=null) takeit=wantedKeys.contains(key);
        else takeit=!EXCLUDE_KEYS.contains(key);
        if (takeit){
          String rk=(String)KEY_DICT_HIN.get(key);
          // Values carry their mark but no extra encoding, so an Integer 5 becomes I@5.
          // getTransport returns empty text for null, for types without a mark and for an empty
          // array. That drops the key from the line after a warning, so the reader will not set
          // that property at all.
          String xml=getTransport(ido.ivProperties.get(key),false,true);
          if (xml==null||xml.length()==0)Log.warn("getXMLString Folge LEERER WERT bei Key "+key+" in Object "+ido.ivProperties,null,IDObjectXMLHandler.class);
          else{
            msb.append(rk!=null?rk:key).append("=").append(xml).append(" "); 
          }    
        }
      }
      // Sessions are written as a compressed range list. An empty or null set writes no Is
      // attribute but still adds a space.
      if (wantSessions){
        TreeSet ts=ido.getSessions();
        if (ts!=null&&!ts.isEmpty()) msb.append(M_SESSION_TAG).append("=").append(getSessionString(ts));
        msb.append(" ");
      }
      // Only Mail objects with mailExtra get the iog attribute. It carries the mail's group, or
      // groupForMailWennMailExtra when the group produces no text; if both are empty, nothing is
      // written and only an info line is logged.
      if (ido instanceof Mail&&mailExtra){
        String xml=getTransport(ido.getGroup(),false,true);
        if ((xml==null||xml.length()==0)&&groupForMailWennMailExtra!=null&&groupForMailWennMailExtra.length()!=0) xml=getTransport(groupForMailWennMailExtra,false,true);
        if (xml!=null&&xml.length()!=0)msb.append(ORIGINAL_GROUP_DICT_TAG).append("=").append(xml);
        else Log.info("[DON'T WORRY!!!] getXMLString LEERER WERT (Bereich mailExtra) bei ORIGINAL_GROUP_DICT_TAG in Object "+ido.ivProperties,IDObjectXMLHandler.class);
      }
      msb.append("/>\n");
    }catch(Throwable e){Log.error("getXMLString Problem "+msb.toString(),e,IDObjectXMLHandler.class);}
    return msb.toString();
  }
  
  /**
   * Returns a new set filled from the compressed form; null or empty input gives an empty set.
   */
  public static TreeSet getSessionTreset(String compr){
    TreeSet result=new TreeSet();
    appendToSessionTreeset(compr,result);
    return result;
  }
  /**
   * Parses '|'-separated items, each either a single number or start/end. A range adds every value
   * from start to end inclusive, so 3/5|8 adds 3, 4, 5 and 8, and a range whose end is below its
   * start adds nothing. A non-numeric item throws NumberFormatException out of this method, which
   * the object reader catches by clearing the sessions.
   */
  public static void appendToSessionTreeset(String sessDef,TreeSet target){
    if (sessDef==null||sessDef.length()==0) return;
    Zeile z=new Zeile(sessDef,TRENNER2_CHAR);
    for (int i=0;i<z.size();i++) {
      String s=z.getString(i,null);
      if (s==null) continue;
      int ind=s.indexOf("/");
      if (ind!=-1){
        long startNum=Long.parseLong(s.substring(0,ind));
        long endNum=Long.parseLong(s.substring(ind+1,s.length()));
        for (long k=startNum;k<=endNum;k++) target.add(new Long(k)); 
      }else target.add(new Long(s));    
    }
  }
  /**
   * Compresses a set of Long values, iterated in ascending order, into runs: consecutive values
   * collapse into start/end and isolated values stand alone, joined by '|'. Tracing
   * {3,4,5,8,10,11}: 4 and 5 extend the run that starts at 3, 8 breaks it and emits 3/5, 10 emits
   * 8, and after the loop the open run emits 10/11, giving 3/5|8|10/11. Elements must be Long or
   * the cast fails.
   */
  public static String getSessionString(TreeSet ts){
    if (ts==null||ts.isEmpty()) return "";
    StringBuilder msb=new StringBuilder(ts.size()*5);
    long last=Long.MIN_VALUE;long val;long start=last;
    boolean alapp=false;
    Iterator iterator=ts.iterator();while(iterator.hasNext()){
      val=((Long)iterator.next()).longValue();
      if (val-last==1) {last=val;continue;}
      // While last still holds Long.MIN_VALUE no run is open yet, so nothing is emitted for the
      // first value.
      if (last!=Long.MIN_VALUE){
        if (start==last){
          if (alapp) msb.append(TRENNER2);
          msb.append(start);
          alapp=true;
        }else {
          if (alapp) msb.append(TRENNER2);
          msb.append(start).append("/").append(last);
          alapp=true;
        }   
      }
      // Starts a new run at the current value.
      start=val;last=val;
    }
    // Emits the run still open after the loop, as a single value or as start/end.
    if (last!=Integer.MIN_VALUE){
      if (start==last){
        if (alapp) msb.append(TRENNER2);
        msb.append(start);
      }else {
        if (alapp) msb.append(TRENNER2);
          msb.append(start).append("/").append(last);
      }     
    }
    return msb.toString();
  }
  
  
  
  /**
   * Chooses the mark by instanceof tests in order, so the order matters. Object[] must stay after
   * every reference-array test, because String[], Task[], IndexObject[] and the other object
   * arrays are also instances of Object[]. Subclasses of Color such as PralineColor are tagged CL,
   * which leaves IOI_COLOR to tell the variants apart. Returns null for null and for unsupported
   * types.
   */
  public static String getMark(Object val ){
    String mark=null;
    if (val instanceof Integer)    mark=MARK_INT;
    else if (val instanceof Double)     mark= MARK_DOUBLE;         
    else if (val instanceof Long)       mark= MARK_LONG;           
    else if (val instanceof String)     mark= MARK_STRING;         
    else if (val instanceof Date)       mark= MARK_DATE;           
    else if (val instanceof Boolean)    mark= MARK_BOOLEAN;        
    else if (val instanceof Character)  mark= MARK_CHARACTER;      
    else if (val instanceof long[])      mark= MARK_LONG_ARR;      
    else if (val instanceof boolean[])   mark= MARK_BOOLEAN_ARR;
    else if (val instanceof TaskExtended[]) mark= MARK_TASK_EXT_ARR;
    else if (val instanceof Task[]) mark= MARK_TASK_ARR;
    else if (val instanceof StressRule[]) mark= MARK_STRESS_RULE;
    else if (val instanceof Visit[]) mark=MARK_VISIT_ARR;
    else if (val instanceof RackPos) mark= MARK_RACKPOS;
    else if (val instanceof Color) mark= MARK_COLOR;
    else if (val instanceof int[]) mark= MARK_INT_ARR;
    else if (val instanceof double[]) mark= MARK_DOUBLE_ARR;
    else if (val instanceof String[]) mark= MARK_STRING_ARR;
    else if (val instanceof IndexObject[]) mark= MARK_INDEXOBJECT_ARR;
    else if (val instanceof LocusAndAlleles) mark= MARK_LOCANDALL;
    else if (val instanceof LocusAndAlleles[]) mark= MARK_LOCANDALL_ARR;
    else if (val instanceof Object[]) mark= MARK_OBJECT_ARR;
    else if (val instanceof ResultObjectImage) mark= MARK_ROI;
    else if (val instanceof GPSCoordinates) mark= MARK_GPS;
    else if (val instanceof MResult) mark= MARK_MRESULT;
    else if (val instanceof Font) mark= MARK_FONT;
    else if (val instanceof Polygon) mark= MARK_POLYGON;
    else if (val instanceof BufferedImage) mark= MARK_IMAGE;
    else if (val instanceof Point) mark= MARK_POINT;
    else if (val instanceof Vector) mark= MARK_VECTOR;
    else if (val instanceof TreeSet) mark= MARK_TREESET;
    else if (val instanceof HashMap) mark= MARK_HASHMAP;
    else if (val instanceof HashSet) mark= MARK_HASHSET;
    else if (val instanceof TreeMap) mark= MARK_TREEMAP;
    else if (val instanceof Hashtable) mark= MARK_HASHTABLE;
    else if (val instanceof NULLObject) mark= MARK_NULL_OBJECT;
    else if (val instanceof MultiDimAnalyzer.MDKey) mark= MARK_MULTIDIMKEY;
    else if (val instanceof MultiDimAnalyzer) mark= MARK_MULTIDIMANALYZER;
    return mark;
  }
  
  /**
   * Null or unknown marks give null. getTransport calls append on the result directly, so every
   * mark that getMark can return needs an entry in INTERPRETERS.
   */
  public static IOXInterpret getInterpreter(String mark ){
    if (mark!=null)return (IOXInterpret)INTERPRETERS.get(mark);
    return null;
  }
  
  /**
   * Produces the text form of one value: empty for null or unsupported types, otherwise the
   * interpreter's output, prefixed by the mark and '@' when withMark is true. With mitEncoding the
   * whole text, mark included, is Base64-encoded; this is how collections embed elements whose own
   * separators would otherwise split the outer list. Exceptions are logged and leave whatever had
   * been appended.
   */
  public static String getTransport(Object val ,boolean mitEncoding,boolean withMark){
   
    if (val==null)return "";
    StringBuilder msb=new StringBuilder();
      try{
        String mark=getMark(val);
        if (mark!=null){
          getInterpreter(mark).append(val,msb,withMark);
        }else Log.warn("Unknown class "+val.getClass().getName(),null,IDObjectXMLHandler.class);
      }catch(Throwable e){Log.error("Problem bei "+val,e,IDObjectXMLHandler.class);}
    // Empty output stays empty even with mitEncoding, so an empty element remains an empty slot in
    // the enclosing list.
    return (mitEncoding && msb.length()!=0)?Base64Manager.encodeBase64(msb.toString()):msb.toString();
  }
  public static IDObject initSimpleObjectFromXMLString(String line,String group) {
    return initSimpleObjectFromXMLString(line,group,false);
  }
  /**
   * Parses one line written by getXMLString into a new IDObject. Returns null when the cl
   * attribute is missing, the class cannot be found or is not an IDObject, or construction fails.
   * The group is passed on to the value interpreters, which use it to rewrite group names in
   * extended tasks.
   */
  public static IDObject initSimpleObjectFromXMLString(String line,String group,boolean ignoreExcludes) {
    line=line.trim();
    if (line.endsWith("/>")) line=line.substring(0,line.length()-2);
    Hashtable dict=new Hashtable(20);
    // Splitting on spaces works because values never contain spaces: text inside them is Base64 or
    // numbers.
    Vector lv= StringHelper.splitStringByAny(line, " ");
    Iterator iter=lv.iterator();
    while(iter.hasNext()){
      String part=(String)iter.next();
      int ind=part.indexOf("=");if (ind==-1)continue;
      dict.put(part.substring(0,ind),part.substring(ind+1,part.length()));
    }
    String cn=(String)dict.get(M_CLASS_TAG);
    if (cn==null){Log.warn("Could not find classname Attribute "+line,null,IDObjectXMLHandler.class);return null;}
    // Short class tokens are expanded; any other token is used as the class name as it stands.
    String xcn=(String)CLASS_DICT_HER.get(cn); if (xcn!=null) cn=xcn;
    dict.remove(M_CLASS_TAG);
    IDObject erg=null;
    try{
      // The class is loaded without initialisation and checked against IDObject before
      // newInstance. Only IDObject subclasses with an accessible no-argument constructor are
      // therefore created.
      Class cls=Class.forName(cn,false,IDObjectXMLHandler.class.getClassLoader());
      if (!IDObject.class.isAssignableFrom(cls)){Log.warn("Not an IDObject class "+cn,null,IDObjectXMLHandler.class);return null;}
      erg= (IDObject) cls.newInstance();
    }catch(ClassNotFoundException cnfe){
      Log.warn("Could not find class "+cn,cnfe,IDObjectXMLHandler.class);return null;}
    catch(Throwable e) {
      Log.warn("Initialization crashed "+cn,e,IDObjectXMLHandler.class);
      return null;
    }
    // Restores id, version and dates from Ig. The four fields are read by position, so the
    // writer's order id, version, start, end must be kept, and an empty date field leaves that
    // date unset.
    String gi=(String)dict.get(M_GENERAL_INFO_TAG);
    if (gi!=null){
      Vector v=StringHelper.splitStringByAny(gi,TRENNER2);
      erg.setLong("IDO_ID",Long.parseLong((String)v.elementAt(0)));
      erg.setInt("IDO_VERSION",Integer.parseInt((String)v.elementAt(1)));
      String t=((String)v.elementAt(2)).trim();if(t.length()!=0)erg.set("IDO_START_DATE",new Date(Long.parseLong(t)*1000));
      t=((String)v.elementAt(3)).trim();if(t.length()!=0)erg.set("IDO_END_DATE",new Date(Long.parseLong(t)*1000));
      dict.remove(M_GENERAL_INFO_TAG);
    }
    // A session list that cannot be parsed clears the sessions instead of failing the whole
    // object.
    String si=(String)dict.get(M_SESSION_TAG);
    if (si!=null) {
      try{
        erg.setSessions(getSessionTreset(si));
      }catch(Exception e){erg.setSessions(null);}
      dict.remove(M_SESSION_TAG);
    }
    // The remaining attributes become properties. Excluded keys are skipped unless ignoreExcludes
    // is set, values that decode to null are skipped, and short keys are mapped back to full names
    // through KEY_DICT_HER. Values are decoded without Base64 because getXMLString wrote them
    // unencoded.
    Enumeration aen=dict.keys();
    Object val;
    String fkey;
    while(aen.hasMoreElements()){
      String key=(String)aen.nextElement();
      if (!ignoreExcludes&&EXCLUDE_KEYS.contains(key)) continue;
      val= getObject((String)dict.get(key),group,false);
      if (val==null) continue;
      fkey=(String)KEY_DICT_HER.get(key); if (fkey==null)fkey=key;
      erg.set(fkey,val);
    }
    erg.commit(false);
    TaskExtended.polishTaskArray(erg);
    return erg;
  }
  
  /**
   * Full reader for stored data: parses the line as initSimpleObjectFromXMLString does, then
   * adapts mail groups and loads result thumbnails. The datalayer is used only for Result objects,
   * and a null from the simple parse passes through unchanged because instanceof is false for
   * null.
   */
  public static IDObject initObjectFromXMLString(String line,String group,DataLayer datalayer) {
    IDObject erg=initSimpleObjectFromXMLString(line,group);
    // A mail carries the group it was written from in IDO_OGROUP, filled from the iog attribute.
    // Each of MAI_SGROUP, MAI_RGROUP and MAI_OGROUP that still equals that original group is
    // switched to the current group; fields naming any other group are kept. IDO_OGROUP is then
    // cleared and the change committed.
    if (erg instanceof Mail){
      String ogroup=erg.getString("IDO_OGROUP");
      if (ogroup!=null){
        String sg=erg.getString("MAI_SGROUP");  if (sg!=null&&sg.equals(ogroup)) erg.set("MAI_SGROUP",group);
        String rg=erg.getString("MAI_RGROUP");  if (rg!=null&&rg.equals(ogroup)) erg.set("MAI_RGROUP",group);
        String og=erg.getString("MAI_OGROUP");  if (og!=null&&og.equals(ogroup)) erg.set("MAI_OGROUP",group);
      }
      erg.set("IDO_OGROUP",null);
      erg.commit(true);
    }
    // For a result whose value is a ResultObjectImage, the thumbnail pixels are fetched from the
    // datalayer by group and object id, and the first element of the returned Vector is taken as
    // the int array for ivThumbData. A null Vector leaves the field untouched, and any failure is
    // only logged.
    if (erg instanceof Result){
      Object o =erg.get("RES_RESULT");
      if (o!=null &&o instanceof ResultObjectImage){
        long id=erg.getID();
        ResultObjectImage roi=(ResultObjectImage)o;
        try{
          Vector thumbv=datalayer.loadThumbImage(group,Long.toString(id));
          if (thumbv!=null) roi.ivThumbData=(int[])thumbv.elementAt(0);
        }catch(Throwable e) {Log.error("Loading Thumb for ROI crashed ",e,IDObjectXMLHandler.class);}
      }
    }
    return erg;
  }
  /**
   * Decodes an unencoded MARK@payload string without a group.
   */
  public static Object getObject(String s){
    return getObject(s,null,false);
  }
  
  public static Object getObject(String s,String group,boolean mitEncoding){
    if (s==null||s.length()==0) return null;
    if (mitEncoding)s=Base64Manager.getDecodedString(s);
    int ind=s.indexOf(TRENNER1);
    return getObject(  (ind==-1)?s.substring(0,s.length()):s.substring(0,ind),      ind==-1?null:s.substring(ind+1,s.length()),group);
  }
  
  /**
   * Looks up the interpreter and returns what its holObject builds. An unknown mark, or any
   * exception such as a NumberFormatException from bad digits, is logged and gives null, which
   * callers treat as a value to skip.
   */
  public static Object getObject(String mark,String value,String group) {
    Object ergo=null;
    try{
      IOXInterpret ioxi = (IOXInterpret)INTERPRETERS.get(mark);
      if (ioxi!=null) return ioxi.holObject(value,group);
      else Log.error("getObject Unknown Type "+mark,null,IDObjectXMLHandler.class);
    }catch(Throwable e) {Log.error("getObject Problem with coding String: mark "+mark+ " value "+value,e,IDObjectXMLHandler.class);}
    return ergo;
  }
  
  /**
   * Maps an exact class name to its mark, so the name of int[] gives I[; subclasses and
   * unregistered classes give null.
   */
  public static String getMarkByClassSTring(String classId){
    return (String)INTERPRETER_TAGS_BY_CLASS_STRING.get(classId);
  } 
 // inner classes 
  public static interface IOXInterpret{
    /**
     * holObject rebuilds a value from its payload, the text after '@' with the mark already
     * removed, and may use group to rewrite group names. append writes the payload, preceded by
     * the mark and '@' only when withMark is true. The two methods must agree on the payload
     * layout for values to survive a round trip.
     */
    public Object holObject(String v,String group);
    public void append(Object val,StringBuilder msb,boolean withMark);
  }
  
/*
 * UserClasses
 */    
    
    
  public static class IOI_INT implements IOXInterpret  {
    /**
     * The payload is the plain decimal, so 42 is written as I@42 with its mark; a non-numeric
     * payload throws, and getObject then returns null.
     */
    public Object holObject(String v,String group){
      return new Integer(v);
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark)msb.append(MARK_INT).append(TRENNER1);
      msb.append(((Integer)val).intValue()); 
    } 
  }
  
  /**
   * Writes Java's decimal form of the double, such as 2.5 or 1.0E-4, which new Double parses back
   * to the same value.
   */
  public static class IOI_DOUBLE implements IOXInterpret  {
    public Object holObject(String v,String group ){
      return new Double(v);
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark)msb.append(MARK_DOUBLE).append(TRENNER1);
      msb.append(((Double)val).doubleValue());
    }
  }
  /**
   * Same decimal layout as the integer interpreter under mark L, keeping values beyond the int
   * range.
   */
  public static class IOI_LONG implements IOXInterpret  {
    public Object holObject(String v,String group){
      return new Long(v);
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark)msb.append(MARK_LONG).append(TRENNER1);
      msb.append(((Long)val).longValue());
    }
  }
  /**
   * Strings are stored as Base64, so spaces, '=', '@', '|' and '$' in the text cannot break the
   * attribute or separator parsing; decoding reverses this.
   */
  public static class IOI_STRING implements IOXInterpret  {
    public Object holObject(String v,String group){
      return Base64Manager.getDecodedString(v);
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark)msb.append(MARK_STRING).append(TRENNER1);
      msb.append(Base64Manager.encodeBase64((String)val));
    }
  }
  /**
   * Stores whole seconds since the epoch and drops the milliseconds, so a round trip of 12345 ms
   * gives 12000 ms.
   */
  public static class IOI_DATE implements IOXInterpret  {
    public Object holObject(String v,String group){
      return new Date(Long.parseLong(v)*1000);
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark)msb.append(MARK_DATE).append(TRENNER1);
      msb.append((((Date)val).getTime()/1000));
    }
  }
  /**
   * true is written as 1 and false as 0; on reading, anything other than exactly 1 becomes false.
   */
  public static class IOI_BOOLEAN implements IOXInterpret  {
    public Object holObject(String v,String group){
      return new Boolean(v.equals("1"));
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark)msb.append(MARK_BOOLEAN).append(TRENNER1);
      msb.append(((Boolean)val).booleanValue()?"1":"0");
    }
  }
  /**
   * One character, written as is; reading takes the first character only, and an empty payload
   * throws in charAt, which getObject turns into null.
   */
  public static class IOI_CHARACTER implements IOXInterpret  {
    public Object holObject(String v,String group){
      return new Character(v.charAt(0));
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark)msb.append(MARK_CHARACTER).append(TRENNER1);
      msb.append(((Character)val).charValue());
    }
  }
  public static class IOI_LONG_ARR implements IOXInterpret  {
    public Object holObject(String v,String group){
      Zeile z=new Zeile(v,TRENNER2_CHAR);
      long[] arr=new long[z.size()];
      for(int i=0;i<arr.length;i++) arr[i]=z.getLong(i,0);
      return arr;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      long [] arr=(long[])val;
      if (arr.length==0) return;
      if (withMark)msb.append(MARK_LONG_ARR).append(TRENNER1);
      for(int i=0;i<arr.length;i++) {if (i!=0)msb.append(TRENNER2);msb.append(arr[i]);}
    }
  }  
  /**
   * Same '|' layout as the long arrays, using Java's decimal double form; empty arrays likewise
   * write nothing.
   */
  public static class IOI_DOUBLE_ARR implements IOXInterpret  {
    public Object holObject(String v,String group){
      Zeile z=new Zeile(v,TRENNER2_CHAR);
      double[] arr=new double[z.size()];
      for(int i=0;i<arr.length;i++) arr[i]=z.getDouble(i,0);
      return arr;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      double [] arr=(double[])val;
      if (arr.length==0) return;
      if (withMark)msb.append(MARK_DOUBLE_ARR).append(TRENNER1);
      for(int i=0;i<arr.length;i++) {if (i!=0)msb.append(TRENNER2);msb.append(arr[i]);}
    }
  }  
  /**
   * One character per element with no separators, so {true,false,true} gives 101. Reading trims
   * the payload and maps each character, so the array length equals the trimmed payload length and
   * any character other than 1 becomes false.
   */
  public static class IOI_BOOLEAN_ARR implements IOXInterpret  {
    public Object holObject(String v,String group){
      v=v.trim();
      boolean[] arr=new boolean[v.length()];
      for(int i=0;i<v.length();i++) {if (v.charAt(i)=='1') arr[i]=true;
                                     else arr[i]=false;}
      return arr;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      boolean [] arr=(boolean[])val;
      if (arr.length==0) return;
      if (withMark)msb.append(MARK_BOOLEAN_ARR).append(TRENNER1);
      for(int i=0;i<arr.length;i++)  if (arr[i]) msb.append("1");
                                     else        msb.append("0"); 
                                    
    }
  }
  /**
   * Reads '|'-separated tasks, each holding three '$' fields: an int datum, a long pseudoid and a
   * Base64 text, passed to the Task constructor as datum, text, pseudoid.
   */
  public static class IOI_TASK_ARR implements IOXInterpret  {
    public Object holObject(String v,String group){
      Vector parts=StringHelper.splitStringByAny(v,TRENNER2);
      Task[] arr=new Task[parts.size()];
      Vector fields;int datum;long pseudoid;
      String desc;
      for(int i=0;i<parts.size();i++) {
        
        fields=StringHelper.splitStringByAny((String)parts.elementAt(i),TRENNER3);
        datum=Integer.parseInt((String)fields.elementAt(0));
        pseudoid=Long.parseLong((String)fields.elementAt(1));
        desc=Base64Manager.getDecodedString((String)fields.elementAt(2));
        arr[i]=new Task(datum,desc,pseudoid);
      }
      return arr;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
        
    }
  }
  
  /**
   * Each task travels as the Base64 of its own init string, the entries joined by '|'. Writing
   * skips null tasks and writes nothing when none remain. Reading skips entries that decode to
   * blank text and returns null when none are left, so the key is then not set.
   */
  public static class IOI_TASK_EXT_ARR implements IOXInterpret  {
    public Object holObject(String v,String group){
      Vector parts=StringHelper.splitStringByAny(v,TRENNER2);
      Vector neueTasks=new Vector();
      TaskExtended[] arr=null;
      Iterator iter=parts.iterator();
      String initString;
      while(iter.hasNext()){
        initString=Base64Manager.getDecodedString((String)iter.next()).trim();
        if (initString.length()==0) continue;
        neueTasks.add(new TaskExtended(initString));
      }
      if (!neueTasks.isEmpty()){
        arr=new TaskExtended[neueTasks.size()];
        for(int i=0;i<neueTasks.size();i++) {
          arr[i]=(TaskExtended)neueTasks.elementAt(i);
          // When a group is given, both stored group names are replaced by it unless they are null
          // or the literal service, so tasks read into another group point at that group.
          if (group!=null&&arr[i].ivErledigerGroup!=null&&!arr[i].ivErledigerGroup.equals("service"))arr[i].ivErledigerGroup=group;
          if (group!=null&&arr[i].ivFavoritGroup!=null&&!arr[i].ivFavoritGroup.equals("service"))arr[i].ivFavoritGroup=group;
        }
      }
      return arr;

    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      TaskExtended arr[]=(TaskExtended[])val;
      if (arr.length==0) return;
      StringBuilder ssb=new StringBuilder();
      for (int i=0;i<arr.length;i++){
        TaskExtended task=arr[i];
        if (task!=null){
          if (ssb.length()!=0)
            ssb.append(TRENNER2);
          ssb.append(Base64Manager.encodeBase64(task.getInitString()));
        }
      }if (ssb.length()!=0){ 
        if (withMark) msb.append(MARK_TASK_EXT_ARR).append(TRENNER1);
        msb.append(ssb.toString());
      }
    }
  }
  
  /**
   * Each visit has six '$' fields: cage id, mouse id, start seconds, start mode, end seconds and
   * end mode, with a date field left empty when its date is null; visits are joined by '|'. A
   * visit with cage 12, mouse 34, start mode 1, no dates and end mode 0 is written as 12$34$$1$$0.
   */
  public static class IOI_VISIT_ARR implements IOXInterpret  {
    public Object holObject(String v,String group){
      Vector parts=StringHelper.splitStringByAny(v,TRENNER2);
      Visit[] arr=new Visit[parts.size()];
      Vector fields;
      String ms;
      for(int i=0;i<parts.size();i++){
        fields=StringHelper.splitStringByAny((String)parts.elementAt(i),TRENNER3);
        arr[i]=new Visit();
        arr[i].ivCageID=Long.parseLong((String)fields.elementAt(0));
        arr[i].ivMouseID=Long.parseLong((String)fields.elementAt(1));
        ms=((String)fields.elementAt(2)).trim();
        // Empty date fields leave the visit's dates unset, and restored dates are whole seconds.
        if (ms.length()!=0) arr[i].ivStartDate=new Date(Long.parseLong(ms)*1000);
        arr[i].ivStartMode=Integer.parseInt((String)fields.elementAt(3));
        ms=((String)fields.elementAt(4)).trim();
        if (ms.length()!=0) arr[i].ivEndDate=new Date(Long.parseLong(ms)*1000);
        arr[i].ivEndMode=Integer.parseInt((String)fields.elementAt(5));
      }
      return arr;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      Visit arr[]=(Visit[])val;
      if (arr.length==0) return;
      if (withMark) msb.append(MARK_VISIT_ARR).append(TRENNER1);
      Visit vis;
      for(int i=0;i<arr.length;i++){
        if(i!=0) msb.append(TRENNER2);
        vis=arr[i];
        msb.append(vis.ivCageID).append(TRENNER3);
        msb.append(vis.ivMouseID).append(TRENNER3);
        if (vis.ivStartDate!=null) msb.append(vis.ivStartDate.getTime()/1000);msb.append(TRENNER3);
        msb.append(vis.ivStartMode).append(TRENNER3);
        if (vis.ivEndDate!=null) msb.append(vis.ivEndDate.getTime()/1000);msb.append(TRENNER3);
        msb.append(vis.ivEndMode);
      }
    }
  }
  
  /**
   * Four '|' fields in the order rack id, side, row, column, such as 7|0|2|5; reading parses them
   * in the same positions.
   */
  public static class IOI_RACKPOS implements IOXInterpret  {
    public Object holObject(String v,String group){
      Vector parts=StringHelper.splitStringByAny(v,TRENNER2);
      return new RackPos(Long.parseLong((String)parts.elementAt(0)),Integer.parseInt((String)parts.elementAt(1)),Integer.parseInt((String)parts.elementAt(2)),Integer.parseInt((String)parts.elementAt(3)));
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark)msb.append(MARK_RACKPOS).append(TRENNER1);
      RackPos rp=(RackPos)val;
      msb.append(rp.ivRackID).append(TRENNER2);
      msb.append(rp.ivSide).append(TRENNER2);
      msb.append(rp.ivRow).append(TRENNER2);
      msb.append(rp.ivColumn);  
    }
  }
  
  /**
   * On reading, the field count selects the type. 3 values give a plain Color, 6 a PralineColor
   * (main colour, then frame colour), and 7 a MusterColor (two colours, then an int ivMuster); any
   * other count yields null. Alpha is not stored, so a translucent colour comes back opaque.
   */
  public static class IOI_COLOR implements IOXInterpret  {
    public Object holObject(String v,String group){
      Zeile z=new Zeile(v,TRENNER2_CHAR);
      if (z.size()==3) return new Color(z.getInt(0,0),z.getInt(1,0),z.getInt(2,0));
      else if (z.size()==6) { // PralineColor
        Color mainColor =new Color(z.getInt(0,0),z.getInt(1,0),z.getInt(2,0));
        Color rahmenColor =new Color(z.getInt(3,0),z.getInt(4,0),z.getInt(5,0));
        return new PralineColor(mainColor,rahmenColor);
      }else if (z.size()==7){
        Color firstColor=new Color(z.getInt(0,0),z.getInt(1,0),z.getInt(2,0));
        Color secondColor=new Color(z.getInt(3,0),z.getInt(4,0),z.getInt(5,0));
        return new MusterColor(firstColor,secondColor, z.getInt(6,0));
      }else return null;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark)msb.append(MARK_COLOR).append(TRENNER1);
      Color color;
      // The MusterColor test comes first. A value matching neither subclass test is written as
      // plain RGB, so pure red becomes 255|0|0.
      if (val instanceof MusterColor){
        MusterColor mc=(MusterColor)val;
        color=mc;
        msb.append(color.getRed()).append(TRENNER2);
        msb.append(color.getGreen()).append(TRENNER2);
        msb.append(color.getBlue()).append(TRENNER2);
        color=mc.ivSecondColor;
        msb.append(color.getRed()).append(TRENNER2);
        msb.append(color.getGreen()).append(TRENNER2);
        msb.append(color.getBlue()).append(TRENNER2);
        msb.append(mc.ivMuster);
      }else if (val instanceof PralineColor){
          PralineColor pc=(PralineColor)val;
          color=pc;
          msb.append(color.getRed()).append(TRENNER2);
          msb.append(color.getGreen()).append(TRENNER2);
          msb.append(color.getBlue()).append(TRENNER2);
          color=pc.ivRahmenColor;
          msb.append(color.getRed()).append(TRENNER2);
          msb.append(color.getGreen()).append(TRENNER2);
          msb.append(color.getBlue());
      }else{
        color=(Color)val;
        msb.append(color.getRed()).append(TRENNER2);
        msb.append(color.getGreen()).append(TRENNER2);
        msb.append(color.getBlue());
      }
    }
  }
  
  /**
   * Decimals joined by '|', so {1,2,3} gives 1|2|3; an empty array writes nothing.
   */
  public static class IOI_INT_ARR implements IOXInterpret  {
    public Object holObject(String v,String group){
      Vector parts=StringHelper.splitStringByAny(v,TRENNER2);
      int[] arr=new int[parts.size()];
      for(int i=0;i<parts.size();i++) arr[i]=Integer.parseInt((String)parts.elementAt(i));
      return arr;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      int arr[]=(int[])val;
      if (arr.length==0) return;
      if (withMark) msb.append(MARK_INT_ARR).append(TRENNER1);
      for(int i=0;i<arr.length;i++){
        if (i!=0) msb.append(TRENNER2);
        msb.append(arr[i]);
      }    
    }
  }
  /**
   * Each element is Base64-encoded separately and then joined by '|', so separators inside the
   * texts cannot split the array.
   */
  public static class IOI_STRING_ARR implements IOXInterpret  {
    public Object holObject(String v,String group){
      Vector parts=StringHelper.splitStringByAny(v,TRENNER2);
      String[] arr=new String[parts.size()];
      for(int i=0;i<parts.size();i++) arr[i]=Base64Manager.getDecodedString((String)parts.elementAt(i));
      return arr;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      String[] stringi=(String[])val;
      if (stringi.length==0) return;
      if (withMark) msb.append(MARK_STRING_ARR).append(TRENNER1);
      for(int i=0;i<stringi.length;i++){
        if (i!=0) msb.append(TRENNER2);
        msb.append(Base64Manager.encodeBase64(stringi[i]));
      }    
    }
  }

  /**
   * Each element is type$id$number (int, long, double) and elements are joined by '|', so one
   * entry reads like 2$15$0.5.
   */
  public static class IOI_INDEXOBJECT_ARR implements IOXInterpret  {
    public Object holObject(String v,String group){
      Vector parts=StringHelper.splitStringByAny(v,TRENNER2);
      IndexObject[] arr=new IndexObject[parts.size()];
      Vector fields;
      for(int i=0;i<parts.size();i++){
        fields=StringHelper.splitStringByAny((String)parts.elementAt(i),TRENNER3);
        arr[i]=new IndexObject(Integer.parseInt((String)fields.elementAt(0)),Long.parseLong((String)fields.elementAt(1)),Double.parseDouble((String)fields.elementAt(2)));
      }
      return arr;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      IndexObject[] indobi=(IndexObject[])val;
      if (indobi.length==0) return;
      if (withMark) msb.append(MARK_INDEXOBJECT_ARR).append(TRENNER1);
      for(int i=0;i<indobi.length;i++){
        if (i!=0) msb.append(TRENNER2);
        msb.append(indobi[i].ivObjectType).append(TRENNER3);
        msb.append(indobi[i].ivObjectID).append(TRENNER3);
        msb.append(indobi[i].ivNumber);
      }
    }
  }
  /**
   * The locus id is followed by one '$'-prefixed Base64 entry per allele. With no allele fields
   * the object is rebuilt with a null allele array, so an empty allele array and a null one read
   * back alike.
   */
  public static class IOI_LOCANDALL implements IOXInterpret  {
    public Object holObject(String v,String group){
      Vector fields=StringHelper.splitStringByAny(v,TRENNER3);
      long locid=Long.parseLong((String)fields.elementAt(0));
      String[] sarr=null;
      if (fields.size()>1) {
        sarr=new String[fields.size()-1];
        for (int i=1;i<fields.size();i++) sarr[i-1]=Base64Manager.getDecodedString((String)fields.elementAt(i));
      }
      return new LocusAndAlleles(locid,sarr);
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark) msb.append(MARK_LOCANDALL).append(TRENNER1);
      LocusAndAlleles locgentyp=(LocusAndAlleles)val;
      msb.append(locgentyp.ivLocusID);
      if (locgentyp.ivAllele!=null) for (int ali=0; ali<locgentyp.ivAllele.length ;ali++)
        msb.append(TRENNER3).append(Base64Manager.encodeBase64(locgentyp.ivAllele[ali]));
    }
  }
  /**
   * Same per-element layout as the single LocusAndAlleles interpreter, with elements joined by
   * '|'. The '$' inside an element never collides with the '|' between elements.
   */
  public static class IOI_LOCANDALL_ARR implements IOXInterpret  {
    public Object holObject(String v,String group){
      Vector parts=StringHelper.splitStringByAny(v,TRENNER2);
      LocusAndAlleles[] arr=new LocusAndAlleles[parts.size()];
      Vector fields;String[] sarr;long locid;
      for(int i=0;i<parts.size();i++){
        fields=StringHelper.splitStringByAny((String)parts.elementAt(i),TRENNER3);
        locid=Long.parseLong((String)fields.elementAt(0));
        sarr=null;
        if (fields.size()>1) {
          sarr=new String[fields.size()-1];
          for (int j=1;j<fields.size();j++) sarr[j-1]=Base64Manager.getDecodedString((String)fields.elementAt(j));
        }
        arr[i]=new LocusAndAlleles(locid,sarr);
      }
      return arr;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      LocusAndAlleles[] locgentyps=(LocusAndAlleles[])val;
      if (locgentyps.length==0) return;
      if (withMark) msb.append(MARK_LOCANDALL_ARR).append(TRENNER1);
      for(int i=0;i<locgentyps.length;i++){
        if (i!=0) msb.append(TRENNER2);
        msb.append(locgentyps[i].ivLocusID);
        if (locgentyps[i].ivAllele!=null) for (int ali=0; ali<locgentyps[i].ivAllele.length ;ali++)
          msb.append(TRENNER3).append(Base64Manager.encodeBase64(locgentyps[i].ivAllele[ali]));
      }
    }
  }
/*
 * Misc Objects 
 */
  public static class IOI_StressRuleArray implements IOXInterpret {
    /**
     * Each rule travels as the Base64 of its init string, joined by '|'; reading rebuilds each
     * rule from its decoded string.
     */
    public Object holObject(String v, String group){
      Vector parts=StringHelper.splitStringByAny(v,TRENNER2);
      StressRule[] arr=new StressRule[parts.size()];
      for (int i=0;i<parts.size();i++) arr[i]= new StressRule(Base64Manager.getDecodedString((String)parts.elementAt(i)));
      return arr;
    }
    public void append(Object val, StringBuilder msb, boolean withMark){
      StressRule[] srArr=(StressRule[])val;
      if (srArr.length==0) return;
      if (withMark) msb.append(MARK_STRESS_RULE).append(TRENNER1);
      for (int i=0; i<srArr.length; i++ ) {
        if (i!=0) msb.append(TRENNER2);
        msb.append(Base64Manager.encodeBase64(srArr[i].getInitString()));
      }      
    }
  }
  
  
  /**
   * Keeps the array length and its null slots. A null slot is empty; strings, integers and doubles
   * are inline as S$<Base64>, I$n or D$x; anything else is the Base64 of a full MARK@payload.
   * Base64 text contains no '$', so the reader uses the presence of '$' to tell inline slots from
   * encoded ones. For {"a", null, 5} the payload is S$<Base64 of a>||I$5.
   */
  public static class IOI_OBJECT_ARR implements IOXInterpret  {
    public Object holObject(String v,String group){
      Vector parts=StringHelper.splitStringByAny(v,TRENNER2);
      Object[] arr=new Object[parts.size()];
      for(int i=0;i<parts.size();i++){
        String valString=(String)parts.elementAt(i);
        if (valString.length()==0) arr[i]=null;
        else{
          int sepIndex=valString.indexOf(TRENNER3);
          if (sepIndex==-1) arr[i]=getObject(valString,group,true);
          else{
            String typeMark=valString.substring(0,sepIndex);
            String valueText=valString.substring(sepIndex+1,valString.length());
            // An inline slot with any other mark is logged and stays null.
            if (typeMark.equals(MARK_STRING))        arr[i]=Base64Manager.getDecodedString(valueText);
            else if (typeMark.equals(MARK_INT))      arr[i]=new Integer(valueText);
            else if (typeMark.equals(MARK_DOUBLE))   arr[i]=new Double(valueText);
            else Log.error("Erroneus Object-Array entry "+v+" -> "+valString,null,IDObjectXMLHandler.class);
          }
        }
      }
      return arr;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      Object[] obis=(Object[])val;
      if (obis.length==0) return;
      if (withMark) msb.append(MARK_OBJECT_ARR).append(TRENNER1);
      for(int i=0;i<obis.length;i++){
        if (i!=0) msb.append(TRENNER2);
        if (obis[i]==null) continue;
        if (obis[i] instanceof String) msb.append(MARK_STRING).append(TRENNER3).append(Base64Manager.encodeBase64((String)obis[i]));
        else if (obis[i] instanceof Integer) msb.append(MARK_INT).append(TRENNER3).append(((Integer)obis[i]).intValue());
        else if (obis[i] instanceof Double) msb.append(MARK_DOUBLE).append(TRENNER3).append(((Double)obis[i]).doubleValue());
        else msb.append(getTransport(obis[i],true,true));
      }    
    }
  }
  
  /**
   * The payload is whatever ResultObjectImage writes and parses itself; this class only adds the
   * mark.
   */
  public static class IOI_ROI implements IOXInterpret {
    public Object holObject(String v,String group){
      ResultObjectImage roi=new ResultObjectImage();
      roi.evalValueStringNew(v);
      return roi;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark)msb.append(MARK_ROI).append(TRENNER1);
      msb.append(((ResultObjectImage)val).getValueStringNew());
    }
  }
  /**
   * Written as ivBreite|ivLaenge|ivIstNorden|ivIstOsten, the two flags as 1 or 0; on reading,
   * missing flag fields fall back to 0, that is false.
   */
  public static class IOI_GPS implements IOXInterpret {
    public Object holObject(String v,String group){
      Zeile z=new Zeile(v,TRENNER2_CHAR);
      return new GPSCoordinates(z.getDouble(0,0),z.getDouble(1,0),z.getString(2,"0").equals("1"),z.getString(3,"0").equals("1"));
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      GPSCoordinates gps=(GPSCoordinates) val;
      if (withMark)msb.append(MARK_GPS).append(TRENNER1);
      msb.append(gps.ivBreite).append(TRENNER2);
      msb.append(gps.ivLaenge).append(TRENNER2);
      if (gps.ivIstNorden) msb.append("1");else msb.append("0");msb.append(TRENNER2);
      if (gps.ivIstOsten ) msb.append("1");else msb.append("0");
      
    }
  }
  /**
   * Written as Base64 font name|size|bold|italic. On reading, the two flags are merged back into a
   * style, with both set giving BOLD|ITALIC. A missing size falls back to 12 and missing flags to
   * plain, and no other font attributes are kept.
   */
  public static class IOI_FONT implements IOXInterpret {
    public Object holObject(String v,String group){
      Zeile z=new Zeile(v,TRENNER2_CHAR);
      int col=0;
      String fname=z.getStringB64(col++,"");
      int size=z.getInt(col++,12);
      boolean bold=z.getString(col++,"0").equals("1");
      boolean italic=z.getString(col++,"0").equals("1");
      int style=0;
      if (bold&italic) style=Font.BOLD|Font.ITALIC;
      else if (bold) style=Font.BOLD;
      else if (italic)style=Font.ITALIC;
      return new Font(fname,style,size);
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      Font font=(Font)val;
      if (withMark)msb.append(MARK_FONT).append(TRENNER1);
      msb.append(Base64Manager.encodeBase64(font.getName())).append(TRENNER2);
      msb.append(font.getSize()).append(TRENNER2);
      msb.append(font.isBold()?"1":"0").append(TRENNER2);
      msb.append(font.isItalic()?"1":"0");
    }
  }
  /**
   * The point count comes first, then all x values, then all y values, each followed by '|'. The
   * triangle (0,0),(4,0),(0,3) is written as 3|0|4|0|0|0|3|. A count of 0 reads back as null
   * rather than as an empty polygon.
   */
  public static class IOI_POLYGON implements IOXInterpret {
    public Object holObject(String v,String group){
      Zeile z=new Zeile(v,TRENNER2_CHAR);
      int col=0;
      int anz=z.getInt(col++,0);
      if (anz==0) return null;
      int x[]=new int[anz];
      int y[]=new int[anz];
      for (int i=0;i<anz;i++) x[i]=z.getInt(col++,0);
      for (int i=0;i<anz;i++) y[i]=z.getInt(col++,0);
      return new Polygon(x,y,anz);
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      Polygon poly=(Polygon)val;
      if (withMark)msb.append(MARK_POLYGON).append(TRENNER1);
      msb.append(poly.npoints).append(TRENNER2);
      for (int i=0;i<poly.npoints;i++) msb.append(poly.xpoints[i]).append(TRENNER2);
      for (int i=0;i<poly.npoints;i++) msb.append(poly.ypoints[i]).append(TRENNER2);
    }
  }
  
  /**
   * Written as x|y, with 0 as the reading fallback for each field.
   */
  public static class IOI_POINT implements IOXInterpret {
    public Object holObject(String v,String group){
      Zeile z=new Zeile(v,TRENNER2_CHAR);
      return new Point(z.getInt(0,0),z.getInt(1,0));
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      Point pt=(Point) val;
      if (withMark)msb.append(MARK_POINT).append(TRENNER1);
      msb.append(pt.x).append(TRENNER2).append(pt.y);
    }
  }
  /**
   * The image is converted by ImageHelper.getJPEG and the bytes are Base64-encoded. Reading
   * decodes the bytes and hands them to ImageHelper.getImage. getMark tags only BufferedImage
   * values with this mark.
   */
  public static class IOI_IMAGE implements IOXInterpret {
    public Object holObject(String v,String group){
      return ImageHelper.getImage(Base64Manager.decodeBase64(v));
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      BufferedImage image=(BufferedImage)val;
      if (withMark)msb.append(MARK_IMAGE).append(TRENNER1);
      byte[] jpeg=ImageHelper.getJPEG(image,0.8f,0);
      msb.append(Base64Manager.encodeBase64(jpeg));
    }
  }
 
  /**
   * Each element is transported with its mark and then Base64-encoded as a whole, which hides its
   * own '|' and '$' from this list; elements are joined by '|'. On reading, empty slots and
   * elements that decode to null are skipped, so null elements are not preserved.
   */
  public static class IOI_VECTOR implements IOXInterpret {
    public Object holObject(String v,String group){
      Vector erg=new Vector();
      Zeile z=new Zeile(v,TRENNER2_CHAR);
      String ts;
      Object obj;
      for (int i=0; i<z.size() ; i++){
        ts= z.getStringNONEmpty(i,null);
        if (ts==null)continue;
        obj= IDObjectXMLHandler.getObject(ts,group,true);
        if (obj!=null) erg.add(obj);
      }
      return erg;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      Vector v=(Vector) val;
      if (withMark)msb.append(MARK_VECTOR).append(TRENNER1);
      for (int i=0;i<v.size();i++){
        if (i!=0) msb.append(TRENNER2);
        msb.append(IDObjectXMLHandler.getTransport(v.elementAt(i),true,true));
      }
    }
  }
  
    /**
     * Uses the same element encoding as Vector. Read elements are added to a new TreeSet, so they
     * need a natural order, and duplicates collapse.
     */
    public static class IOI_TREESET implements IOXInterpret {
    public Object holObject(String v,String group){
      TreeSet erg=new TreeSet();
      Zeile z=new Zeile(v,TRENNER2_CHAR);
      String ts;
      Object obj;
      for (int i=0; i<z.size() ; i++){
        ts= z.getStringNONEmpty(i,null);
        if (ts==null)continue;
        obj= IDObjectXMLHandler.getObject(ts,group,true);
        if (obj!=null) erg.add(obj);
      }
      return erg;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark)msb.append(MARK_TREESET).append(TRENNER1);
      TreeSet ts=(TreeSet) val;
      boolean first=true;
      Iterator iter=ts.iterator();
      while (iter.hasNext()){
        if (!first) msb.append(TRENNER2);
        msb.append(IDObjectXMLHandler.getTransport(iter.next(),true,true));
        first=false;
      }
    }
  }
  
    /**
     * Each entry is key$value, with both sides transported and Base64-encoded independently, and
     * entries are joined by '|'. On reading, entries without '$' or with a key or value that
     * decodes to null are dropped, so a map holding a null value loses that entry.
     */
    public static class IOI_HASHMAP implements IOXInterpret {
    public Object holObject(String v,String group){
      HashMap h=new HashMap();
      Zeile z=new Zeile(v,TRENNER2_CHAR);
      String ts;
      Object key,val;
      for (int i=0; i<z.size() ; i++){
        ts= z.getStringNONEmpty(i,null);
        if (ts==null)continue;
        int indh=ts.indexOf(TRENNER3);
        if (indh==-1)continue;
        key= IDObjectXMLHandler.getObject(ts.substring(0,indh),group,true);
        val= IDObjectXMLHandler.getObject(ts.substring(indh+1,ts.length()),group,true);
        if (key!=null&&val!=null) h.put(key,val);
      }
      return h;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark)msb.append(MARK_HASHMAP).append(TRENNER1);
      HashMap h=(HashMap) val;
      boolean first=true;
      Iterator iter=h.keySet().iterator();
      while (iter.hasNext()){
        if (!first) msb.append(TRENNER2);
        Object hkey=iter.next();
        Object hval=h.get(hkey);
        msb.append(IDObjectXMLHandler.getTransport(hkey,true,true)).append(TRENNER3).append(IDObjectXMLHandler.getTransport(hval,true,true));
        first=false;
      }
    }
  }
  
  /**
   * Elements are encoded like Vector elements; unlike the map readers, this one adds the decoded
   * result even when it is null.
   */
  public static class IOI_HASHSET implements IOXInterpret {
    public Object holObject(String v,String group){
      HashSet h=new HashSet();
      Zeile z=new Zeile(v,TRENNER2_CHAR);
      String ts;
      for (int i=0; i<z.size() ; i++){
        ts= z.getStringNONEmpty(i,null);
        if (ts==null)continue;
        h.add(IDObjectXMLHandler.getObject(ts,group,true));        
      }
      return h;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark)msb.append(MARK_HASHSET).append(TRENNER1);
      HashSet h=(HashSet) val;
      boolean first=true;
      Iterator iter=h.iterator();
      while (iter.hasNext()){
        if (!first) msb.append(TRENNER2);
        msb.append(IDObjectXMLHandler.getTransport(iter.next(),true,true));
        first=false;
      }
    }
  }
  
  /**
   * Same key$value layout as HashMap; the keys go into a new TreeMap, so they are ordered by their
   * natural order.
   */
  public static class IOI_TREEMAP implements IOXInterpret {
    public Object holObject(String v,String group){
      TreeMap h=new TreeMap();
      Zeile z=new Zeile(v,TRENNER2_CHAR);
      String ts;
      Object key,val;
      for (int i=0; i<z.size() ; i++){
        ts= z.getStringNONEmpty(i,null);
        if (ts==null)continue;
        int indh=ts.indexOf(TRENNER3);
        if (indh==-1)continue;
        key= IDObjectXMLHandler.getObject(ts.substring(0,indh),group,true);
        val= IDObjectXMLHandler.getObject(ts.substring(indh+1,ts.length()),group,true);
        if (key!=null&&val!=null) h.put(key,val);
      }
      return h;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark)msb.append(MARK_TREEMAP).append(TRENNER1);
      TreeMap h=(TreeMap) val;
      boolean first=true;
      Iterator iter=h.keySet().iterator();
      while (iter.hasNext()){
        if (!first) msb.append(TRENNER2);
        Object hkey=iter.next();
        Object hval=h.get(hkey);
        msb.append(IDObjectXMLHandler.getTransport(hkey,true,true)).append(TRENNER3).append(IDObjectXMLHandler.getTransport(hval,true,true));
        first=false;
      }
    }
  }
  
  /**
   * Same key$value layout as HashMap, rebuilt as a Hashtable. The null check before put also
   * avoids Hashtable's rejection of null keys and values.
   */
  public static class IOI_HASHTABLE implements IOXInterpret {
    public Object holObject(String v,String group){
      Hashtable h=new Hashtable();
      Zeile z=new Zeile(v,TRENNER2_CHAR);
      String ts;
      Object key,val;
      for (int i=0; i<z.size() ; i++){
        ts= z.getStringNONEmpty(i,null);
        if (ts==null)continue;
        int indh=ts.indexOf(TRENNER3);
        if (indh==-1)continue;
        key= IDObjectXMLHandler.getObject(ts.substring(0,indh),group,true);
        val= IDObjectXMLHandler.getObject(ts.substring(indh+1,ts.length()),group,true);
        if (key!=null&&val!=null) h.put(key,val);
      }
      return h;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark)msb.append(MARK_HASHTABLE).append(TRENNER1);
      Hashtable h=(Hashtable) val;
      boolean first=true;
      Iterator iter=h.keySet().iterator();
      while (iter.hasNext()){
        if (!first) msb.append(TRENNER2);
        Object hkey=iter.next();
        Object hval=h.get(hkey);
        msb.append(IDObjectXMLHandler.getTransport(hkey,true,true)).append(TRENNER3).append(IDObjectXMLHandler.getTransport(hval,true,true));
        first=false;
      }
    }
  }
  /**
   * Writes only the mark, and only when withMark is true. Reading ignores the payload and returns
   * the shared NULLObject.INSTANCE.
   */
  public static class IOI_NULLOBJECT implements IOXInterpret {
    public Object holObject(String v,String group){
      return NULLObject.INSTANCE;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark)msb.append(MARK_NULL_OBJECT);
    }
  }
  /**
   * The int ivDimTyp comes first, then the key, the comparison value and the representation, each
   * as a Base64-encoded transport separated by '|'. Reading casts the comparison value to
   * Comparable and the representation to String, so those fields must hold such values.
   */
  public static class IOI_MultiDimKey implements IOXInterpret {
    public Object holObject(String v,String group){
      Zeile z=new Zeile(v,TRENNER2_CHAR);
      int col=0;
      int mdkTyp=z.getInt(col++,0);
      Object mdkKey=IDObjectXMLHandler.getObject(z.getStringNONEmpty(col++,null),group,true);
      Comparable mdkComp=(Comparable)IDObjectXMLHandler.getObject(z.getStringNONEmpty(col++,null),group,true);
      String mdkRep=(String)IDObjectXMLHandler.getObject(z.getStringNONEmpty(col++,null),group,true);
      return new MultiDimAnalyzer.MDKey(mdkTyp,mdkKey,mdkRep,mdkComp);
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark)msb.append(MARK_MULTIDIMKEY).append(TRENNER1);
      MultiDimAnalyzer.MDKey mdk=(MultiDimAnalyzer.MDKey) val;
      msb.append(mdk.ivDimTyp).append(TRENNER2);
      msb.append(IDObjectXMLHandler.getTransport(mdk.ivKey,true,true)).append(TRENNER2);
      msb.append(IDObjectXMLHandler.getTransport(mdk.ivCompVal,true,true)).append(TRENNER2);
      msb.append(IDObjectXMLHandler.getTransport(mdk.ivRep,true,true)).append(TRENNER2);
    }
  }
  /**
   * The payload is type|xstart|lastOne|total|bag, with the three flags as 1 or 0; on reading,
   * anything other than 1 gives false. The analyzer comes from MultiDimAnalyzer.getSearcher for
   * the stored type, and an unknown type logs an error and yields null.
   */
  public static  class IOI_MultiDimAnalyzer implements IOXInterpret {
    public Object holObject(String v,String group){
      Zeile z=new Zeile(v,TRENNER2_CHAR);
      int col=0;
      int typ=z.getInt(col++,0);
      MultiDimAnalyzer mda= MultiDimAnalyzer.getSearcher(typ);
      if (mda==null) {Log.error("Wrong analyzer type "+typ,null,IDObjectXMLHandler.class);return null;}
      mda.ivIsXstart="1".equals(z.getStringNONEmpty(col++,null));
      mda.ivIsLastOne="1".equals(z.getStringNONEmpty(col++,null));
      mda.ivMitTotal="1".equals(z.getStringNONEmpty(col++,null));
      String bagVal=z.getStringNONEmpty(col++,null);
      Zeile bagParts=new Zeile(bagVal,TRENNER3_CHAR);
      MultiDimAnalyzer.MDKey mdkey;Object val;
      // The bag alternates key and value separated by '$', so it is read two fields at a time:
      // field i is an encoded MDKey and field i+1 is its value.
      for (int i=0;i<bagParts.size();i+=2){
        mdkey=(MultiDimAnalyzer.MDKey)IDObjectXMLHandler.getObject(bagParts.getStringNONEmpty(i,null),group,true);
        val=IDObjectXMLHandler.getObject(bagParts.getStringNONEmpty(i+1,null),group,true);
        mda.ivObjectsByMDKey.put(mdkey,val);
      }
      return mda;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark)msb.append(MARK_MULTIDIMANALYZER).append(TRENNER1);
      MultiDimAnalyzer mda=(MultiDimAnalyzer) val;
      msb.append(mda.getTyp()).append(TRENNER2);
      msb.append(mda.ivIsXstart?"1":"0").append(TRENNER2);
      msb.append(mda.ivIsLastOne?"1":"0").append(TRENNER2);
      msb.append(mda.ivMitTotal?"1":"0").append(TRENNER2);
      MultiDimAnalyzer.MDKey key;MultiDimAnalyzer smda;
      Object bval;
      for (Iterator iterator=mda.ivObjectsByMDKey.keySet().iterator();iterator.hasNext();){
        key=(MultiDimAnalyzer.MDKey)iterator.next();
        msb.append(IDObjectXMLHandler.getTransport(key,true,true)).append(TRENNER3);
        bval=mda.ivObjectsByMDKey.get(key);
        // A nested analyzer is written in full through this same interpreter, so trees of
        // analyzers recurse. A value that is neither an analyzer nor a Vector writes an empty
        // slot, which reads back as null.
        if (bval instanceof MultiDimAnalyzer) {
          smda=(MultiDimAnalyzer)bval;
          msb.append(IDObjectXMLHandler.getTransport(smda,true,true));
        }else if (bval instanceof Vector){
          // only the number of entries is written for vectors
          Vector v=(Vector)bval;
          // Reading therefore yields an Integer count where the Vector was.
          msb.append(IDObjectXMLHandler.getTransport(new Integer(v.size()),true,true));
        }
        // The '$' between entries is added only when another key follows, which keeps key and
        // value fields strictly alternating for the reader.
        if (iterator.hasNext()) msb.append(TRENNER3);
      }
      
    }
  }
  
  /**
   * Six '|' fields: pseudo id, experiment id, result type, int date, Base64 performer (empty when
   * null) and the nested result as an encoded transport. The experiment id goes to the constructor
   * and the rest are set on fields. An empty last field reads back as a null result, because
   * getObject returns null for empty text.
   */
  public static class IOI_MResult implements IOXInterpret {
    public Object holObject(String v,String group){
      Zeile z=new Zeile(v,TRENNER2_CHAR);
      int col=0;
      long pseudoID=z.getLong(col++,0);
      long expID=z.getLong(col++,0);
      MResult mres=new MResult(expID);
      mres.ivPseudoID=pseudoID;
      mres.ivResTyp=z.getInt(col++,0);
      mres.ivDate=z.getInt(col++,0);
      mres.ivPerformer=z.getStringB64(col++,"");
      mres.ivResult=IDObjectXMLHandler.getObject(z.getString(col++,""),group,true);
      return mres;
    }
    public void append(Object val,StringBuilder msb,boolean withMark){
      if (withMark)msb.append(MARK_MRESULT).append(TRENNER1);
      MResult mres=(MResult) val;
      msb.append(mres.ivPseudoID).append(TRENNER2);
      msb.append(mres.getExperimentID()).append(TRENNER2);
      msb.append(mres.ivResTyp).append(TRENNER2);
      msb.append(mres.ivDate).append(TRENNER2);
      msb.append(mres.ivPerformer!=null?Base64Manager.encodeBase64(mres.ivPerformer):"").append(TRENNER2);
      msb.append((mres.ivResult!=null)?IDObjectXMLHandler.getTransport(mres.ivResult,true,true):"");
    }
  }
}
