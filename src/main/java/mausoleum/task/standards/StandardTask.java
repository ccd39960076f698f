/*
 * Holds the catalogue of task templates for mice. The catalogue has built-in system templates with
 * ids up to 1000, group templates with ids from 1001 to 5000 kept per group, and institute
 * ("service") templates with ids from 5001 up. `init` fills the static maps from the built-in
 * definition lines and then from each group's file on the server, one pipe-separated line per
 * template. The constructors register each instance in the map that matches its id range. Editing
 * methods change those maps and then write the group's whole file back to the server through
 * `saveStandardsToServer`. The static helpers look templates up by id to build choice lists for
 * the UI, check sex and single-group rules, and find open tasks that an action completes.
 */
package mausoleum.task.standards;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.network.client.NetReceiverClientCommandManager;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MilliSpender;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.helper.Zeile;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;
import mausoleum.mouse.tierschutz.TierSchutz;
import mausoleum.task.DisplayTask;

/**
 * A single task template, built from a config line or from UI input, that registers itself in the
 * static maps as soon as it is constructed.
 */
public class StandardTask extends IDObject
{
  /**
   * Fixed serialization id, so serialized instances stay compatible while this value is unchanged.
   */
  private static final long serialVersionUID = 1234353453L;
  
  // Sex-Restriction:
  public static final String TASK_SEX_MALE = "TASK_SEX_MALE";
  public static final String TASK_SEX_FEMALE = "TASK_SEX_FEMALE";
  public static final String TASK_SEX_UNSET = "TASK_SEX_UNSET";
  public static final String TASK_SEX_ANY = "TASK_SEX_ANY";
  public static final String TASK_SEX_MATING = "TASK_SEX_MATING";
  
  // Date-Restrictions
  public static final String TASK_DATE_FIX = "TASK_DATE_FIX";
  public static final String TASK_DATE_PERIOD = "TASK_DATE_PERIOD";
  public static final String TASK_DATE_ANY = "TASK_DATE_ANY";
  
    // task can only be completed for mice within the same group
  public static final String TASK_SINGLE_GROUP = "TASK_SINGLE_GROUP";
  
  // Auto-Completions:
  public static final String TASK_AC_NONE = "TASK_AC_NONE";
  public static final String TASK_AC_EARTAG = "TASK_AC_EARTAG";
  public static final String TASK_AC_KILL = "TASK_AC_KILL";
  public static final String TASK_AC_TRANSFER = "TASK_AC_TRANSFER";
  public static final String TASK_AC_GENOTYPE = "TASK_AC_GENOTYPE";
  public static final String TASK_AC_PLUGDATE = "TASK_AC_PLUGDATE";
  public static final String TASK_AC_SEX = "TASK_AC_SEX";
  public static final String TASK_AC_TO_MATING = "TASK_AC_TO_MATING";
  public static final String TASK_AC_RESULT = "TASK_AC_RESULT";
  public static final String TASK_AC_ROOMTRANSFER = "TASK_AC_ROOMTRANSFER";
  public static final String TASK_AC_PRECISE_POOLING = "TASK_AC_PRECISE_POOLING";
  public static final String TASK_AC_RUDELBUMS = "TASK_AC_RUDELBUMS";
  public static final String TASK_AC_MATING_END = "TASK_AC_MATING_END";
  
  /**
   * The code arrays and the Babel-translated display arrays below are index-aligned: entry i of a
   * display array is the label for entry i of its code array, so both must be edited together.
   */
  public static final String[] SEX_RESTRICTIONS = { TASK_SEX_ANY , TASK_SEX_MALE , TASK_SEX_FEMALE , TASK_SEX_UNSET , TASK_SEX_MATING };
  
  public static final String[] SEX_RESTRICTIONS_DISPLAY = { Babel.get(TASK_SEX_ANY) , Babel.get(TASK_SEX_MALE) , Babel.get(TASK_SEX_FEMALE) , Babel.get(TASK_SEX_UNSET) , Babel.get(TASK_SEX_MATING) };
  
  /**
   * Id ranges: 1 to 1000 are system templates, 1001 to 5000 group templates, and 5001 and up
   * service templates. For example, 4999 is a group id and 5001 a service id. `isSystemTask`,
   * `isGroupTask`, `isInstituteTask`, `findTask`, `getMDPrefix` and the constructors all depend on
   * these bounds.
   */
  public static final int MIN_GROUP_STANDARD_ID = 1001;
  public static final int MIN_SERVICE_STANDARD_ID = 5001;
  
  /**
   * Prefixes put in front of descriptions to show the range a template comes from.
   */
  public static final String SYSTEM_MARK = "[M] ";
  public static final String SERVICE_MARK = "[S] ";
  public static final String GROUP_MARK = "[G] ";
  
  /**
   * Order here is the order offered in selection lists, paired with `DATE_RESTRICTIONS_DISPLAY`.
   * Parsing also uses this array to tell a date code apart from other '@' markers.
   */
  public static final String[] DATE_RESTRICTIONS = { TASK_DATE_ANY , TASK_DATE_FIX , TASK_DATE_PERIOD };
  
  public static final String[] DATE_RESTRICTIONS_DISPLAY = { Babel.get(TASK_DATE_ANY) , Babel.get(TASK_DATE_FIX) , Babel.get(TASK_DATE_PERIOD) };
  
  /**
   * Auto-completion codes offered for selection. `TASK_AC_RUDELBUMS` and `TASK_AC_MATING_END` are
   * not in this list, so only definition lines or direct code set them.
   */
  public static final String[] AUTO_COMPLETIONS = { TASK_AC_NONE , TASK_AC_EARTAG , TASK_AC_KILL , TASK_AC_TRANSFER , TASK_AC_GENOTYPE , TASK_AC_PLUGDATE , TASK_AC_SEX , TASK_AC_TO_MATING , TASK_AC_RESULT , TASK_AC_ROOMTRANSFER , TASK_AC_PRECISE_POOLING };
  
  public static final String[] AUTO_COMPLETIONS_DISPLAY = { Babel.get(TASK_AC_NONE) , Babel.get(TASK_AC_EARTAG) , Babel.get(TASK_AC_KILL) , Babel.get(TASK_AC_TRANSFER) , Babel.get(TASK_AC_GENOTYPE) , Babel.get(TASK_AC_PLUGDATE) , Babel.get(TASK_AC_SEX) , Babel.get(TASK_AC_TO_MATING) , Babel.get(TASK_AC_RESULT) , Babel.get(TASK_AC_ROOMTRANSFER) , Babel.get(TASK_AC_PRECISE_POOLING) };
  
  public static final String[] AUTO_COMPLETIONS_HEAD_OF_SERVICE = { TASK_AC_NONE , TASK_AC_EARTAG , TASK_AC_KILL , TASK_AC_TRANSFER , TASK_AC_GENOTYPE , TASK_AC_PLUGDATE , TASK_AC_SEX , TASK_AC_TO_MATING , TASK_AC_RESULT, TASK_AC_ROOMTRANSFER, TASK_AC_PRECISE_POOLING };
  
  public static final String[] AUTO_COMPLETIONS_DISPLAY_HEAD_OF_SERVICE = { Babel.get(TASK_AC_NONE) , Babel.get(TASK_AC_EARTAG) , Babel.get(TASK_AC_KILL) , Babel.get(TASK_AC_TRANSFER) , Babel.get(TASK_AC_GENOTYPE) , Babel.get(TASK_AC_PLUGDATE) , Babel.get(TASK_AC_SEX) , Babel.get(TASK_AC_TO_MATING) , Babel.get(TASK_AC_RESULT), Babel.get(TASK_AC_ROOMTRANSFER), Babel.get(TASK_AC_PRECISE_POOLING) };
  
  /**
   * Templates whose auto-completion is in this list are treated as "perform only" by `isPureDoer`
   * and `isPurePerfomer`.
   */
  public static final String[] PERFORM_ONLYS = { TASK_AC_RUDELBUMS , TASK_AC_RESULT };
  
  private static final String HEADER_ID = "ID";
  private static final String HEADER_DESCR = "DESCRIPTION";
  private static final String HEADER_SEX_RESTR = "SEX_RESTRICTION";
  private static final String HEADER_AUTO_COMPL = "AUTO_COMPLETION";
  private static final String HEADER_VISIBLE = "VISIBLE";
  private static final String HEADER_COMBI_INFO = "COMBI_INFO";
  private static final String HEADER_COLOR = "COLOR";
  private static final String HEADER_MINIMUM_AGE = "MINIMUM_AGE";
  private static final String HEADER_MAXIMUM_AGE = "MAXIMUM_AGE";
  
  /**
   * Column names for spreadsheet import and export, in file-column order but without the workflow
   * column.
   */
  private static final String[] EXCEL_HEADERS = { HEADER_ID, HEADER_DESCR, HEADER_SEX_RESTR, HEADER_AUTO_COMPL, HEADER_VISIBLE, HEADER_COMBI_INFO, HEADER_COLOR, HEADER_MINIMUM_AGE, HEADER_MAXIMUM_AGE };

  /**
   * Column positions in a config line: id, description, sex and date restriction, auto-completion,
   * visible flag, combi data, colour, workflow, minimum age, maximum age. `COL_WORKFLOW` (7) has
   * no spreadsheet header, so spreadsheet column 7 maps to file column 8.
   */
  private static final int COL_ID = 0;
  private static final int COL_DESCR = 1;
  private static final int COL_SEX_RESTR = 2;
  private static final int COL_AUTO_COMPL = 3;
  private static final int COL_VISIBLE = 4;
  private static final int COL_COMBI_DATA = 5;
  private static final int COL_COLOR = 6;
  /**
   * Workflow column, stored and written back but not offered in the spreadsheet view.
   */
  private static final int COL_WORKFLOW = 7;
  private static final int COL_MINIMUM_AGE = 8;
  private static final int COL_MAXIMUM_AGE = 9;
  
  /**
   * `TRENNER` separates the main columns, and `TRENNER2` separates sub-fields inside a column, for
   * example "TASK_SEX_ANY@TASK_DATE_FIX" or "TASK_AC_RESULT@-42".
   */
  private static final String TRENNER = "|";
  private static final char TRENNER_CHAR = '|';
  private static final String TRENNER2 = "@";
  private static final char TRENNER2_CHAR = '@';
  
  public static final String EXCEL_SHEET_NAME = "standard_tasks";
  
  /**
   * System templates keyed by `Integer` id. Filled once by `init`, and entries can be replaced by
   * system-range lines read from a group file.
   */
  private static final HashMap SYSTEM_STANDARDS_BY_ID = new HashMap( 100 );
  
  /**
   * Maps a group name to a `HashMap` of that group's templates keyed by `Integer` id.
   * Service-range templates from definition lines go under the key "service".
   */
  private static final HashMap GROUP_STANDARDS_BY_GROUP = new HashMap();
  
  /**
   * Marker in `ivAdditionalObjectID` meaning the template is not tied to an extra object id.
   */
  public static final long NO_ADDITIONAL_ID = -1;
  
  /**
   * Ids of the built-in templates. They match the first column of `SYSTEM_TASK_DEF_LINES`.
   */
  public static final int SYSTEM_TASK_EARTAG = 1;
  public static final int SYSTEM_TASK_KILL = 2;
  public static final int SYSTEM_TASK_CUT_TAIL = 3;
  public static final int SYSTEM_TASK_TRANSFER = 4;
  public static final int SYSTEM_TASK_GENOTYPE = 5;
  public static final int SYSTEM_TASK_PLUGCHECK = 6;
  public static final int SYSTEM_TASK_CHECKSEX = 7;
  public static final int SYSTEM_TASK_HEALTH_REPORT = 8;
  public static final int SYSTEM_TASK_MASS_MATING = 9;
  public static final int SYSTEM_TASK_END_MATING = 10;
  
  // nur fuer TierSchutzVersion:
  public static final int SYSTEM_TASK_ABSETZ_REPORT = 100;
  public static final int SYSTEM_TASK_EINZELTIER_REPORT = 101;
  
  private static final String[] SYSTEM_TASK_DEF_LINES = {
    // id | descr | sex_restr@date_restr(@single_group) | autocompl | visible |combi_info| color | workflow
    "1|TASK_STD_EARTAG|" + TASK_SEX_ANY + "@" + TASK_DATE_FIX + "|" + TASK_AC_EARTAG + "|1||",
    "2|TASK_STD_KILL|" + TASK_SEX_ANY + "@" + TASK_DATE_FIX + "|" + TASK_AC_KILL  + "|1||250,0,0",
    "3|TASK_STD_CUT_TAIL|" + TASK_SEX_ANY + "@" + TASK_DATE_FIX + "|" + TASK_AC_NONE + "|1||",
    "4|TASK_STD_TRANSFER|" + TASK_SEX_ANY + "@" + TASK_DATE_FIX + "|" + TASK_AC_TRANSFER + "|1||0,210,0",
    "5|TASK_STD_GENOTYPE|" + TASK_SEX_ANY + "@" + TASK_DATE_FIX + "|" + TASK_AC_GENOTYPE + "|1||",
    "6|TASK_STD_PLUGCHECK|" + TASK_SEX_FEMALE + "|" + TASK_AC_PLUGDATE + "|1||",
    "7|TASK_STD_CHECKSEX|" + TASK_SEX_UNSET + "|" + TASK_AC_SEX + "|1||",
    "8|TASK_STD_HEALTH_REPORT|" + TASK_SEX_ANY + "|" + TASK_AC_RESULT + "@-42|1||",
    "9|TASK_STD_MASS_MATING|" + TASK_SEX_MATING + "@" + TASK_DATE_FIX + "@" + TASK_SINGLE_GROUP + "|" + TASK_AC_RUDELBUMS + "|1||230,220,80",    
    "10|TASK_STD_END_MATING|" + TASK_SEX_ANY + "@" + TASK_DATE_FIX + "|" + TASK_AC_MATING_END + "|1||80,220,230"
  };
  
  public static final String[] SYSTEM_TASK_DEF_TIERSCHUTZ_LINES_D = {
     "100|TASK_TS_EVAL_D1_ABSETZBEURTEILUNG|" + TASK_SEX_ANY + "@" + TASK_DATE_FIX + "|" + TASK_AC_RESULT + "@-44|1||150,220,230",
     "101|TASK_TS_EVAL_D1_BEURTEILUNG_EINZELTIER|" + TASK_SEX_ANY + "@" + TASK_DATE_PERIOD +  "|" + TASK_AC_RESULT + "@-45|1||150,230,220"
  };
  
  /**
   * For these auto-completion codes, `getUnfinishedStandardTasks` also accepts period tasks, not
   * only fixed-day tasks.
   */
  private static final String[] AUTO_COMPLETERS_ALSO_IN_PERIOD = { TASK_AC_PLUGDATE, TASK_AC_SEX, TASK_AC_RESULT };
  
  /**
   * Filled by `TierSchutz.fillPeriodPrefsOfSystemTasks` during the first `init`, keyed by system
   * template id.
   */
  public static final HashMap PREF_PER_FREQS_BY_SYSTEM_TASK_ID = new HashMap();
  public static final HashMap PREF_PER_ENDS_BY_SYSTEM_TASK_ID = new HashMap();
  
  //********************************************//
    
  public final int ivID;
  /**
   * `ivDescrBabel` is a Babel key for system templates and literal text otherwise. See
   * `getComboVal`.
   */
  public final String ivDescrBabel;
  public final String ivSexRestriction;
  public final String ivDateRestriction;
  public final String ivAutocompletion;
  /**
   * Not final, so `setVisibilityOfStandardTask` can toggle a system template in place.
   */
  public boolean ivVisible;
  /**
   * True for ids from `MIN_GROUP_STANDARD_ID` up, and for every template built by the two public
   * constructors.
   */
  public final boolean ivChangeable;
  public final boolean ivSingleGroupOnly;
  /**
   * Starts as `NO_ADDITIONAL_ID`. The line parser overwrites it only when an id after '@' parses
   * as a long, so a bad number keeps -1.
   */
  public long ivAdditionalObjectID = NO_ADDITIONAL_ID;
  
  /**
   * The three combi arrays run in parallel: element i holds the sub-template id, its day offset
   * and its time preference. They are null for a primary (non-combi) template.
   */
  public final int[] ivCombiIDs;
  public final int[] ivCombiDayOffsets;
  public final int[] ivCombiTimePrefs;
  
  /**
   * `ivTriangleColor` is null when no valid three-part colour was given. `ivWorkFlowDef` is null
   * when the workflow column is empty.
   */
  public Color ivTriangleColor;
  public String ivWorkFlowDef;
  public int ivPrefPeriodFreq;
  
  /**
   * -1 is the default for both age limits when the column is missing or not a number.
   */
  public int ivMinimumAge = -1, ivMaximumAge = -1;
    
  /**
   * Built-in and special system lines are loaded only while the system map is still empty, so
   * later calls for other groups reload just the group file. Dropping the group's map first means
   * that templates removed from the file disappear instead of lingering.
   */
  public static void init( String group )
  {
    // The system map doubles as the "already initialised" flag.
    if ( SYSTEM_STANDARDS_BY_ID.isEmpty() )
    {
      for ( int i = 0; i < SYSTEM_TASK_DEF_LINES.length; i++ )
        handleLine( SYSTEM_TASK_DEF_LINES[ i ], group );
      
      // A null or empty result simply adds no special templates.
      String[] specLines = TierSchutz.getSpecialTaskDefLines();
      
      if ( specLines != null && specLines.length != 0 )
      {
        for ( int i = 0; i < specLines.length; i++ )
          handleLine( specLines[ i ], group );
      }     
      
      // Runs only on this first pass, after all system templates exist.
      TierSchutz.fillPeriodPrefsOfSystemTasks( PREF_PER_FREQS_BY_SYSTEM_TASK_ID, PREF_PER_ENDS_BY_SYSTEM_TASK_ID );
    }
    
    // File lines are sorted into maps by id range, not by this group name. Service-range lines go
    // into the "service" map and system-range lines replace entries in the system map.
    GROUP_STANDARDS_BY_GROUP.remove( group );
    handleFile( FileManager.getStringContentFromServer( GroupFileManager.getStandardTaskPath( group ) ), group );
  }
  
  /**
   * Only the group maps are emptied. System templates stay until the process ends.
   */
  public static void clearGroupHashMaps()
  {
    GROUP_STANDARDS_BY_GROUP.clear();
  }
  
  /**
   * Reads the group name from the pipe-separated field at index 1 of a change command and reloads
   * that group. Returns false, without reloading, when that field is null.
   */
  public static boolean reinitForCommand( String command )
  {
    Zeile z = new Zeile( command , '|' );
    
    String group = z.getString( 1 );
    
    if ( group != null )
    {
      init( group );
      return true;
    }
    
    return false;
  }
  
  /**
   * A null file content, for example when the server returned nothing, leaves the maps as they
   * are.
   */
  private static final void handleFile( String s , String group )
  {
    if ( s != null )
    {
      Vector lines = StringHelper.splitStringByAny( s , "\n" );
      
      Iterator iter = lines.iterator();
      
      while( iter.hasNext() )
        handleLine( (String) iter.next() , group );
    }
  }
  
  /**
   * Surrounding whitespace, including a trailing '\r', is trimmed. Empty lines and lines starting
   * with '#' are skipped. Each remaining line becomes a template that registers itself.
   */
  private static final void handleLine( String line , String group )
  {
    if ( line != null )
    {
      line = line.trim();
      
      if ( line.length() != 0 && !line.startsWith( "#" ) )
        new StandardTask( line , group );
    }
  }
  
  /**
   * Creates a primary template with a new free id in the group's map, then saves the whole group
   * file.
   */
  public static void insertNewStandardTask( String descr , String sexRestriction , String dateRestriction , String autoCompletion , Color triangleColor , String group , long additionalObjectID , boolean singleGroupOnly , int minimumAge , int maximumAge )
  {
    new StandardTask( descr , sexRestriction , dateRestriction , autoCompletion , triangleColor , group , null , null , null , additionalObjectID , singleGroupOnly , minimumAge , maximumAge );
    
    saveStandardsToServer( group );
  }
  
  /**
   * Combi templates get no triangle colour and additional object id 0. Their sub-template ids,
   * offsets and time preferences are kept as passed.
   */
  public static void insertCombiStandardTask( String descr , String sexRestriction , String dateRestriction , String autoCompletion , String group , int[] combiIDs , int[] combiDayOffsets , int[] combiTimePrefs , boolean singleGroupOnly , int minimumAge , int maximumAge )
  {
    new StandardTask( descr , sexRestriction , dateRestriction , autoCompletion , null , group , combiIDs , combiDayOffsets , combiTimePrefs , 0L , singleGroupOnly , minimumAge , maximumAge );
    
    saveStandardsToServer( group );
  }
  
  /**
   * Builds a replacement with the same id, which overwrites the old map entry in
   * `insertIntoGroupHM`. The workflow definition is not taken over here.
   */
  public static void changeStandardTask( int id , String descr , String sexRestriction , String dateRestriction , String autoCompletion , Color triangleColor , boolean visible , String group , long additionalObjectID , boolean singleGroupOnly , int minimumAge , int maximumAge )
  {
    new StandardTask( id , descr , sexRestriction , dateRestriction , autoCompletion , triangleColor , visible , group , null , null , null , additionalObjectID , singleGroupOnly , minimumAge , maximumAge );
    
    saveStandardsToServer( group );
  }
  
  /**
   * Same as `changeStandardTask` but for combi templates: no colour and additional object id 0.
   */
  public static void changeCombiStandardTask( int id , String descr , String sexRestriction , String dateRestriction , String autoCompletion , boolean visible , String group , int[] combiIDs , int[] combiDayOffsets , int[] combiTimePrefs , boolean singleGroupOnly , int minimumAge , int maximumAge )
  {
    new StandardTask( id , descr , sexRestriction , dateRestriction , autoCompletion , null , visible , group , combiIDs , combiDayOffsets , combiTimePrefs , 0L , singleGroupOnly , minimumAge , maximumAge );
    
    saveStandardsToServer( group );
  }
  
  /**
   * Does nothing when the id is not found for this group.
   */
  public static void setVisibilityOfStandardTask( int id , String group , boolean visible )
  {
    StandardTask st = findTask( group , id );
    
    if ( st != null )
    {
      // System templates are changed in place. Because `appendConfigLine` writes only hidden
      // system templates, hiding one adds its line to the service file and showing it again drops
      // the line. The file is written only when the flag actually changes.
      if ( st.isSystemTask() )
      {
        if ( st.ivVisible != visible )
        {
          st.ivVisible = visible;
          
          st.setBoolean( "IDO_VISIBLE" , visible );
          
          saveStandardsToServer( "service" );
        }
      }
      else
      {
        // Other templates have final fields, so a copy with the new flag is built under the same
        // id, replacing the old entry in the group's map.
        StandardTask copy = new StandardTask( id , st.ivDescrBabel , st.ivSexRestriction , st.ivDateRestriction , st.ivAutocompletion , st.ivTriangleColor , visible , group , st.ivCombiIDs , st.ivCombiDayOffsets , st.ivCombiTimePrefs , st.ivAdditionalObjectID , st.ivSingleGroupOnly , st.ivMinimumAge , st.ivMaximumAge );
        // The constructor has no workflow parameter, so the workflow is copied by hand. Without
        // this line it would be lost on the next save.
        copy.ivWorkFlowDef = st.ivWorkFlowDef;
        
        saveStandardsToServer( group );
      }
    }
  }
  
  /**
   * For example, 1000 is a system id and 1001 is not. Ids of 0 and below also count as system
   * here.
   */
  public static boolean isSystemTask( int proctype )
  {
    if ( proctype < MIN_GROUP_STANDARD_ID )
      return true;
    else
      return false;
  }
  
  public static boolean isInstituteTask( int proctype )
  {
    if ( proctype >= MIN_SERVICE_STANDARD_ID )
      return true;
    else
      return false;    
  }
  
  public static boolean isGroupTask( int proctype )
  {
    if ( proctype >= MIN_GROUP_STANDARD_ID && proctype < MIN_SERVICE_STANDARD_ID )
      return true;
    else
      return false;    
  }
  
  /**
   * Returns false as soon as one task's template has a perform-only auto-completion. Tasks with
   * proc type -1 or with an unknown template are ignored, so an empty vector gives true. Every
   * element must be a `DisplayTask`.
   */
  public static boolean isPureDoer( Vector idObjects , String commonGroup )
  {
    for ( int i = 0; i < idObjects.size(); i++ )
    {
      DisplayTask dt = ( DisplayTask )( idObjects.elementAt( i ));
      
      if ( dt.ivTask.ivProcType != -1 )
      {
        StandardTask st = findTask( commonGroup, dt.ivTask.ivProcType );
        
        if ( st != null && ArrayHelper.contained( st.ivAutocompletion, PERFORM_ONLYS ))
          return false;
      }
    }
    
    return true;
  }
  
  /**
   * Stricter than `isPureDoer`: every task needs a known template with a perform-only
   * auto-completion. A proc type of -1 or an unknown template gives false. An empty vector gives
   * true.
   */
  public static boolean isPurePerfomer( Vector idObjects , String commonGroup )
  {
    for ( int i = 0; i < idObjects.size(); i++ )
    {
      DisplayTask dt = ( DisplayTask )( idObjects.elementAt( i ));
      
      if ( dt.ivTask.ivProcType != -1 )
      {
        StandardTask st = findTask( commonGroup, dt.ivTask.ivProcType );
        
        if ( st == null || !ArrayHelper.contained( st.ivAutocompletion, PERFORM_ONLYS ))
          return false;
      }
      else
        return false;
    }
    
    return true;
  }
  
  /**
   * Rebuilds the complete file content for one group from the in-memory maps and sends it with the
   * change command. Runs only outside the server process.
   */
  private static void saveStandardsToServer( String group )
  {
    if ( !ProcessDefinition.isServer() )
    {
      StringBuilder msb = new StringBuilder();
      
      // For "service", hidden system templates are written first, because `appendConfigLine` skips
      // visible ones, followed by the service map below.
      if ( "service".equals( group ) )
      {
        Iterator iter = SYSTEM_STANDARDS_BY_ID.values().iterator();

        while( iter.hasNext() )  
          ((StandardTask) iter.next()).appendConfigLine( msb );
      }
      
  
      // For "service" this is the service-range map. For other groups it holds group templates
      // only, written in `HashMap` order.
      HashMap hm = (HashMap) GROUP_STANDARDS_BY_GROUP.get( group );
  
      if ( hm != null && !hm.isEmpty() )
      {
        Iterator iter = hm.values().iterator();
  
        while( iter.hasNext() )  
          ((StandardTask) iter.next()).appendConfigLine( msb );
      }    
      
      // When no line was produced for a group other than "service", nothing is sent, and the file
      // on the server keeps its previous content.
      if ( msb.length() != 0 || "service".equals( group ) )   
        NetReceiverClientCommandManager.saveContentToServer( "COM_STANDARD_TASKS_CHANGED" , group , GroupFileManager.getStandardTaskPath( group ) , msb.toString() );
      
      msb.setLength( 0 );
      msb = null;
    }
  }
  
  /**
   * Finds one sex restriction that fits every selected template of a planned combi. Fewer than two
   * templates, or any combi among them, gives null. Examples: {ANY, FEMALE} gives FEMALE. {MALE,
   * FEMALE} gives null. {ANY, MATING} gives null, because MATING is not one of the three checked.
   * {MALE, MALE} gives MALE.
   */
  public static String getSexRestrictionForCombinedTaskCreation( Vector selectedStandardTasks )
  {
    String res = null;
    
    if ( selectedStandardTasks == null || selectedStandardTasks.size() <= 1 )
      return res;
    
    HashSet hs = new HashSet();
    
    Iterator iter = selectedStandardTasks.iterator();
    
    while ( iter.hasNext() )
    {
      StandardTask st = (StandardTask) iter.next();
      
      // Combis cannot be nested, so one combi in the selection cancels the result.
      if ( !st.isPrimaerTask() )
        return null;
      
      String sexRestr = st.ivSexRestriction;
      
      if ( sexRestr == null )
        sexRestr = TASK_SEX_ANY;
      
      hs.add( sexRestr );
    }
    
    // A missing restriction counts as ANY, so {null, ANY} collapses to a single ANY.
    if ( hs.size() == 1 )
      res = (String) hs.iterator().next();
    else if ( hs.size() == 2 && hs.contains( TASK_SEX_ANY ) )
    {
      if ( hs.contains( TASK_SEX_MALE ) )
        res = TASK_SEX_MALE;
      else if ( hs.contains( TASK_SEX_FEMALE ) )
        res = TASK_SEX_FEMALE;
      else if ( hs.contains( TASK_SEX_UNSET ) )
        res = TASK_SEX_UNSET;
    }
    
    return res;
  }
  
  /**
   * True when at least one of two or more selected templates is single-group-only. A combi among
   * them, or fewer than two templates, gives false.
   */
  public static boolean getSingleGroupRestrictionForCombinedTaskCreation(
      Vector selectedStandardTasks )
  {
    boolean res = false;
    
    if ( selectedStandardTasks == null || selectedStandardTasks.size() <= 1 )
      return res;
    
    Iterator iter = selectedStandardTasks.iterator();
    
    while ( iter.hasNext() )
    {
      StandardTask st = (StandardTask) iter.next();
      
      if ( !st.isPrimaerTask() ) return false;
      
      if ( st.ivSingleGroupOnly ) res = true;
    }
    
    return res;
  }
  
  /**
   * Returns a two-element array: `int[]` ids and `String[]` labels, index-aligned. Only object
   * type 1 (mice) gets real entries. Every other type, or a null result, gets the single entry id
   * -1 with the "other" label.
   */
  public static Object[] getComboFeeders( Vector objects , int objectType , String commonGroup )
  {
    Object[] res = null;
    
    // 1 = Maeuse
    if ( objectType == 1 )
      res = getComboFeedersForMice( objects , commonGroup );
    
    if ( res == null )
    {
      res = new Object[ 2 ];
      
      res[ 0 ] = new int[] { -1 };
      res[ 1 ] = new String[] { " " + Babel.get( "TASK_STD_OTHER" ) + " " };
    }
    
    return res;
  }
  
  /**
   * Counts the sexes and collects the groups of the given mice, then gathers the visible templates
   * that fit. System templates are always considered. A group's own templates are added only when
   * all mice share one group, and service templates are added unless the group set already
   * contains "service".
   */
  private static Object[] getComboFeedersForMice( Vector mice , String commonGroup )
  {
    HashSet groups = new HashSet();
    
    int maleCount = 0;
    int femaleCount = 0;
    int unsetCount = 0;
    
    // Without mice, `commonGroup` stands in as the only group and all counts stay zero, which
    // makes `fillPossStandards` offer every visible template.
    if ( mice != null && !mice.isEmpty() )
    {
      Iterator iter = mice.iterator();
      
      while ( iter.hasNext() )
      {
        Mouse mouse = (Mouse) iter.next();
        
        groups.add( mouse.getGroup( "" ) );
        
        // Sex code 1 counts as male and 2 as female. Anything else counts as unset.
        switch( mouse.getSex() )
        {
          case 1:
            maleCount++;
            break;
          case 2:
            femaleCount++;
            break;
          default:
            unsetCount++;
        }
      }
    }
    else
      groups.add( commonGroup );
    
    // Keys are the lower-cased description plus "-" plus the id, so entries come out sorted by
    // name. Two templates with the same text stay separate, for example "genotype-5" and
    // "genotype-1002".
    TreeMap tm = new TreeMap();
    
    fillPossStandards( SYSTEM_STANDARDS_BY_ID , maleCount , femaleCount , unsetCount , tm, commonGroup );
    
    // Mice from two or more groups see no group-specific templates.
    if ( groups.size() == 1 && GROUP_STANDARDS_BY_GROUP != null )
    {
      String group = (String) groups.iterator().next();
  
      fillPossStandards( (HashMap) GROUP_STANDARDS_BY_GROUP.get( group ) , maleCount , femaleCount , unsetCount , tm, commonGroup );
    }
    
    // When the single group is "service", its templates were already added above, so this avoids
    // adding them twice.
    if ( !groups.contains( "service" ))
      fillPossStandards( (HashMap) GROUP_STANDARDS_BY_GROUP.get( "service" ) , maleCount , femaleCount , unsetCount , tm, commonGroup );
      
    // One extra slot, because position 0 is always the "other" entry with id -1.
    int[] ids = new int[ tm.size() + 1 ];
    
    String[] dispVals = new String[ tm.size() + 1 ];
    
    int pos = 0;
    
    ids[ pos ] = -1;
    dispVals[ pos ] = " " + Babel.get( "TASK_STD_OTHER" ) + " ";
    pos++;
    
    Iterator iter = tm.values().iterator();
    
    while ( iter.hasNext() )
    {
      StandardTask st = (StandardTask) iter.next();
      
      ids[ pos ] = st.ivID;
      dispVals[ pos ] = " " + st.getDescription( true ) + " ";
      pos++;
    }
    
    Object[] res = new Object[ 2 ];
    res[ 0 ] = ids;
    res[ 1 ] = dispVals;
    
    return res;
  }
  
  /**
   * Adds the visible templates of one map to `target`. A null map is allowed and adds nothing.
   */
  private static void fillPossStandards( HashMap standards , int maleCount , int femaleCount , int unsetCount , TreeMap target, String commonGroup )
  {
    if ( standards != null )
    {
      Iterator iter = standards.keySet().iterator();
      
      while ( iter.hasNext() )
      {
        Integer key = (Integer) iter.next();
        
        StandardTask st = (StandardTask) standards.get( key );
            
        // With no mice counted, sex and single-group rules are skipped completely.
        if ( st.ivVisible )
        {
          // ohne Maeuse: alle sichtbaren Aufgaben anbieten
          if ( maleCount == 0 && femaleCount == 0 && unsetCount == 0 )
            target.put( ( st.getDescription( false ).toLowerCase() + "-" + st.ivID ), st );  
          else if ( st.allowed( maleCount , femaleCount , unsetCount, commonGroup ) )
            target.put( ( st.getDescription( false ).toLowerCase() + "-" + st.ivID ), st );  
        }
      }
    }
  }
  
  /**
   * Appends task-completion commands to `commandBuffer` for mating changes dated `actionDate`.
   * Mice entering a mating get their to-mating and mass-mating tasks finished. Mice leaving a
   * mating cage get end-mating tasks finished, either for themselves or for the whole former
   * group.
   */
  public static void checkForToAndFromMating( Vector miceForTransport , Vector miceInMatingToBeSetUp , StringBuffer commandBuffer , int actionDate )
  {
    // Each such mouse is passed twice, once per auto-completion code, with additional object id 0.
    if ( miceInMatingToBeSetUp != null )
    {
      Iterator iter = miceInMatingToBeSetUp.iterator();
      
      while ( iter.hasNext() )
      {
        Mouse mouse = (Mouse) iter.next();
        
        TaskExtended.addTaskFinishsToComBuff( mouse , mouse.getTaskKey() , TASK_AC_TO_MATING , 0L , commandBuffer , actionDate );
        
        TaskExtended.addTaskFinishsToComBuff( mouse , mouse.getTaskKey() , TASK_AC_RUDELBUMS , 0L , commandBuffer , actionDate );
      }
    }
    
    // Only mice whose current cage is a mating cage matter. They are grouped per cage so each cage
    // is judged once.
    if ( miceForTransport != null )
    {
      HashMap transportMiceByCage = new HashMap();
      
      Iterator iter = miceForTransport.iterator();
      
      while ( iter.hasNext() )
      {
        Mouse mouse = (Mouse) iter.next();
        
        Cage cage = mouse.getActCage();
        
        // Mice without a current cage are skipped.
        if ( cage != null && cage.isMatingCage() )
        {
          Vector v = (Vector)( transportMiceByCage.get( cage ));
          
          if ( v == null )
          {
            v = new Vector();
            transportMiceByCage.put( cage , v );
          }
          
          v.add( mouse );
        }
      }
      
      // For each cage, the mating is checked with and without the leaving mice. The three vectors
      // are reused across cages and cleared each time, so they never carry mice from one cage to
      // the next.
      if ( !transportMiceByCage.isEmpty() )
      {
        // mind. ein Rudel mit Transport-Maeusen; jetzt pruefen, ob ab Lesezeit 
        // diese Tiere formal zum Rudel gehoeren oder nicht:
        // Also: Tiere aus Rudel entfernen, und pruefen ob Rudel dann kein Rudel mehr:
        
        Vector matureMiceVor = new Vector();
        Vector matureMiceZwisch = new Vector();
        Vector matureMiceNach = new Vector();
        
        Iterator iterator = transportMiceByCage.keySet().iterator();
        
        while ( iterator.hasNext() )
        {
          Cage cage = (Cage) iterator.next();
          
          Vector transportMice = (Vector) transportMiceByCage.get( cage );
          
          matureMiceVor.clear();
          matureMiceZwisch.clear();
          matureMiceNach.clear();
          
          // Fills `matureMiceVor` and returns a code. Any non-zero code is treated as "currently a
          // mating". A cage that is not a mating now produces no commands.
          int matRes = CageManager.isAMating( cage.getActualMice() , false , matureMiceVor );
          
          if ( matRes != 0 ) // eigene Pruefung, ob bisher Rudel
          {
            // Removes the leaving mice from a copy of the mature mice, so the mating can be tested
            // as it will be after the transfer.
            matureMiceZwisch.addAll( matureMiceVor );
            
            Iterator iterator2 = transportMice.iterator();
            
            while( iterator2.hasNext() )
            {
              Mouse mouse = (Mouse) iterator2.next();
              matureMiceZwisch.remove( mouse );
            }
            
            // Runs the same test on the remaining mice.
            matRes = CageManager.isAMating( matureMiceZwisch , false , matureMiceNach );
            
            // entweder Aufgaben in "matureMiceVor" oder in transportMice loeschen:
            
            Vector miceToHandle = null;
            
            // If the rest no longer form a mating, the whole mating ends and every mature mouse
            // from before gets an end-mating completion. Otherwise only the leaving mice do.
            if ( matRes == 0 )
              miceToHandle = matureMiceVor;
            else
              miceToHandle = transportMice;
            
            Iterator handleIter = miceToHandle.iterator();
            
            while( handleIter.hasNext() )
            {
              Mouse mouse = (Mouse) handleIter.next();
              
              TaskExtended.addTaskFinishsToComBuff( mouse , mouse.getTaskKey() , TASK_AC_MATING_END , 0L , commandBuffer , actionDate );
            }
          }
        }
      }
    }
  }
  
  /**
   * Finds the open task of an object that an action with `autoCompletionTag` completes. Returns a
   * vector with at most one element, the task with the smallest `ivDatum`, or an empty vector when
   * none match. The object's array under `taskKey` must hold `TaskExtended` elements.
   */
  public static Vector getUnfinishedStandardTasks( IDObject ido , String taskKey , String autoCompletionTag , long additionalObjectID )
  {
    Vector erg = new Vector();
    
    TaskExtended[] tarr = (TaskExtended[]) ido.get( taskKey );
    
    if ( tarr != null )
    {
      for (int i = 0; i < tarr.length; i++) 
      {
        // Period tasks are accepted only for the codes in `AUTO_COMPLETERS_ALSO_IN_PERIOD`.
        // Finished tasks never match.
        if ( ( tarr[ i ].isFixedDayTask() || ArrayHelper.contained( autoCompletionTag , AUTO_COMPLETERS_ALSO_IN_PERIOD ) ) && !tarr[ i ].isFinished() )
        {
          // The template is looked up with the object's own group, defaulting to "", so group
          // templates of other groups are not found.
          StandardTask st = StandardTask.findTask( ido.getString( "IDO_GROUP" , "" ) , tarr[ i ].ivProcType );
          
          if ( st != null && st.ivAutocompletion.equalsIgnoreCase( autoCompletionTag ) )
          {
            // A template without an additional id matches any action. A template with one matches
            // only when the action's id is equal, for example 7 matches 7 but not 8.
            if ( st.ivAdditionalObjectID == StandardTask.NO_ADDITIONAL_ID )
              erg.add( tarr[ i ] );
            else if ( st.ivAdditionalObjectID == additionalObjectID )
              erg.add( tarr[ i ] );
          }
        }       
      }
    }
    
    // Strict "<" keeps the first of several tasks with the same date. A task dated
    // `Integer.MAX_VALUE` is never picked, so if all are dated that way the result is empty.
    if ( !erg.isEmpty() )
    {
      // Filtern nach aeltester Aufgabe:
      
      TaskExtended oldestTask = null;
      
      int oldest = Integer.MAX_VALUE;
      
      Iterator iter = erg.iterator();
      
      while( iter.hasNext() )
      {
        TaskExtended task = (TaskExtended)(iter.next());
        
        if ( task.ivDatum < oldest )
        {
          oldest = task.ivDatum;
          oldestTask = task;
        }
      }
      
      erg.clear();
      
      if ( oldestTask != null )
        erg.add( oldestTask );
    }
    
    return erg;    
  }
    
  /**
   * Returns `defVal` for unknown ids. Otherwise the result is the optional range mark, the
   * description text and the mass-mating suffix from `getExtraVal`.
   */
  public static String getDescription( String group, int standardID , String defVal , boolean mitMark , Object taskExtraObject )
  {
    StandardTask st = StandardTask.findTask( group , standardID );
    
    if ( st != null )   
      return ( ( mitMark ? st.getMark( "" ) : "" ) + st.getComboVal() + st.getExtraVal( taskExtraObject , "" ) );  
    else
      return defVal;
  }
  
  /**
   * Like the static version but without the extra suffix. Example: group id 1002 "Weighing" with
   * the mark gives "[G] Weighing".
   */
  public String getDescription( boolean mitMark )
  {
    return ( "" + ( mitMark ? getMark( "" ) : "" ) + getComboVal() );
  }
  
  /**
   * Builds the prefix from the id alone, with no lookup. Examples: 7 gives "[M] ", 1200 gives "[G]
   * ", 6000 gives "[S] ", and 0 or -1 give "[I] ".
   */
  public static String getMDPrefix( int standardID )
  {
    if ( standardID > 0 ) // Standard-Zuordnung fuer DC-Typ-Aufgaben
    {
      if ( standardID < MIN_GROUP_STANDARD_ID )
        return SYSTEM_MARK;
      else if ( standardID >= MIN_SERVICE_STANDARD_ID )
        return SERVICE_MARK;     
        
      return GROUP_MARK;
    }
    else // Individueller Auftrag
      return "[I] ";
  }
  
  /**
   * Produces group, the constant 17 and the id joined by '|', for example "groupA|17|1003" for
   * template 1003 of groupA.
   */
  public String getIdentifierString()
  {
    StringBuilder msb = new StringBuilder( getGroup() );
    
    msb.append( TRENNER ).append( 17 ).append( TRENNER ).append( ivID );
    
    return msb.toString();
  }
  
  /**
   * Service-range ids are always looked up under "service", whatever `group` is. `group` only
   * matters for ids 1001 to 5000, and a null group returns null there. Ids of 0 and below always
   * give null.
   */
  public static StandardTask findTask( String group , int standardID )
  {
    if ( standardID > 0 ) // Standard-Zuordnung fuer DC-Typ-Aufgaben
    {
      // A new `Integer` compares equal to the stored keys, so the map lookup works by value.
      if ( standardID < MIN_GROUP_STANDARD_ID )
        return (StandardTask) SYSTEM_STANDARDS_BY_ID.get( new Integer( standardID ) );
      else if ( standardID >= MIN_SERVICE_STANDARD_ID )
      {
        HashMap hm = (HashMap) GROUP_STANDARDS_BY_GROUP.get( "service" );
        
        if ( hm != null )
          return (StandardTask) hm.get( new Integer( standardID ) );
      }
      else if ( group != null ) // GROUP_STANDARD_...
      {
        HashMap hm = (HashMap) GROUP_STANDARDS_BY_GROUP.get( group );
        
        if ( hm != null )
          return (StandardTask) hm.get( new Integer( standardID ) );
      }
    }
 
    return null;
  }
  
  /**
   * Returns `dayOffset` if the template, or for a combi any of its sub-templates, has the given
   * auto-completion. Otherwise it returns `defVal`. Example: a combi of templates 1 and 5 asked
   * about `TASK_AC_GENOTYPE` recurses into 5, matches, and returns `dayOffset`. `autoCompletion`
   * must not be null.
   */
  public static int getAutoCompletionOffsetIfThere( String autoCompletion , int procType , String group , int dayOffset , int defVal )
  {
    if ( procType != -1 )
    {
      StandardTask st = StandardTask.findTask( group , procType ); 
      
      if ( st != null )
      {
        // A primary template decides directly, and its own code is compared with case-sensitive
        // `equals`.
        if ( st.isPrimaerTask() )
          return ( autoCompletion.equals( st.ivAutocompletion ) ?  dayOffset : defVal );
        else if ( st.ivCombiIDs != null )
        {
          for ( int i = 0; i < st.ivCombiIDs.length; i++ )
          {
            // The sub-templates are looked up in the same group, and the first match found wins.
            int doff = getAutoCompletionOffsetIfThere( autoCompletion , st.ivCombiIDs[ i ] , group , dayOffset , defVal );
            
            if ( doff != defVal )
              return doff;
          }
          
          return defVal;
        }
      }
    }
    
    return defVal;
  }
  
  /**
   * Creates the group's map on first use. An existing entry with the same id is replaced, which is
   * how edits overwrite templates.
   */
  private static void insertIntoGroupHM( String group , StandardTask st )
  {
    HashMap hm = (HashMap) GROUP_STANDARDS_BY_GROUP.get( group );
    
    if ( hm == null )
    {
      hm = new HashMap( 100 );
      
      GROUP_STANDARDS_BY_GROUP.put( group , hm );
    }
    
    // The id is taken from the instance, so `ivID` must be set before this call.
    hm.put( new Integer( st.ivID ) , st );
  }
  
  /**
   * System templates first, then all group maps in `HashMap` order. Duplicates across maps are
   * kept.
   */
  public static Vector getAllStandardTasks()
  {
    Vector erg = new Vector();
    
    erg.addAll( SYSTEM_STANDARDS_BY_ID.values() );
    
    Iterator iter = GROUP_STANDARDS_BY_GROUP.values().iterator();
    
    while ( iter.hasNext() )
    {
      HashMap hm = (HashMap) iter.next();
      erg.addAll( hm.values() );
    }
    
    return erg;
  }
  
  /**
   * Returns rows of strings for the spreadsheet view: a header row, then one row per non-comment
   * line of the group file. This reads the file through `FileManager.getStringFromFile`, not from
   * the server as `init` does.
   */
  public static Vector getExcelVector( String group )
  {
    Vector erg = new Vector();
    
    Vector line = new Vector();
    erg.add( line );
    
    for ( int i = 0; i < EXCEL_HEADERS.length; i++ )
      line.add( EXCEL_HEADERS[ i ] );
    
    // jetzt aus Datei lesen:
    
    String content = FileManager.getStringFromFile( GroupFileManager.getStandardTaskPath( group ) );
    
    // A null file content gives just the header row.
    if ( content != null )
    {
      Vector lines = StringHelper.splitStringByAny( content, "\n" );
      
      Iterator iter = lines.iterator();
      
      while ( iter.hasNext() )
      {
        String sline = (String) iter.next();
        sline = sline.trim();
        if ( sline.length() != 0 && !sline.startsWith( "#" ) )
        {
          Zeile z = new Zeile( sline , TRENNER_CHAR );
          
          line = new Vector();
          erg.add( line );
          
          // Skips file column 7 (workflow). Spreadsheet column 7, "MINIMUM_AGE", reads file column
          // 8, and column 8 reads file column 9. Missing columns become "".
          for ( int i = 0; i < EXCEL_HEADERS.length; i++ )
            line.add( z.getString( i < COL_WORKFLOW ? i : i + 1 , "" ) );
        }
      }
    }
    
    return erg;
  }
  
  /**
   * Rebuilds the group file from spreadsheet rows and overwrites it completely. Row 0 holds the
   * headers, whose positions decide which value is which, matched without regard to case. Rows
   * without a valid id of 1001 or more, or without a description, are dropped.
   */
  public static void readExcelVector( Vector lines , String group )
  {
    // A vector holding only the header row leaves the file untouched. If every data row is
    // dropped, an empty file is written.
    if ( lines != null && lines.size() > 1 )
    {
      Vector firstLine = (Vector)(lines.elementAt( 0 ));
      
      StringBuffer msb = new StringBuffer();
      
      for ( int i = 1; i < lines.size(); i++ )
      {
        String id = null;
        String descr = null;
        String sexRestr = "";
        String autoCompl = "";
        String visible = "1";
        String combiInfo = "";
        String color = "";
        String minimumAge = "-1";
        String maximumAge = "-1";
        
        Vector line = (Vector)(lines.elementAt( i ));
        
        // Cells past the header row's width are ignored. Every cell must be a `String`.
        for ( int j = 0; j < line.size(); j++ )
        {
          // Missing columns keep their defaults: visible "1", ages "-1", the rest empty.
          if ( j < firstLine.size() )
          {
            String header = ((String)(firstLine.elementAt( j ))).trim();
            String val = ((String)(line.elementAt( j ))).trim();
            
            if ( header.equalsIgnoreCase( HEADER_ID ) )
            {
              // identifier muss Integer-Zahl ab Group-Standard Threshold haben:
              
              try
              {
                int idi = Integer.parseInt( val );
                
                // System ids (below 1001) and non-numeric ids are rejected, which drops the whole
                // row.
                if ( idi >= MIN_GROUP_STANDARD_ID )
                  id = val;
              }
              catch( Exception noInt )
              {
                
              }
            }
            else if ( header.equalsIgnoreCase( HEADER_DESCR ) )
            {
              if ( val.length() != 0 )
                descr = val;
            }
            else if ( header.equalsIgnoreCase( HEADER_SEX_RESTR ) )
            {
              sexRestr = val;
            }
            else if ( header.equalsIgnoreCase( HEADER_AUTO_COMPL ) )
            {
              autoCompl = val;
            }
            else if ( header.equalsIgnoreCase( HEADER_VISIBLE ) )
            {
              if ( val.equals( "1" ) || val.equals( "0" ) )
                visible = val;
            }
            else if ( header.equalsIgnoreCase( HEADER_COMBI_INFO ) )
            {
              combiInfo = val;
            }
            else if ( header.equalsIgnoreCase( HEADER_COLOR ) )
            {
              color = val;
            }
            else if ( header.equalsIgnoreCase( HEADER_MINIMUM_AGE ) )
            {
              minimumAge = val;
            }
            else if ( header.equalsIgnoreCase( HEADER_MAXIMUM_AGE ) )
            {
              maximumAge = val;
            }
          }
        }
        
        // Duplicate ids are written as they are. On the next load the later line replaces the
        // earlier one in the map.
        if ( id != null )
        {
          if ( descr != null )
          {
            msb.append( id ).append( TRENNER );
            // Text already starting with "B64@" is treated as encoded and kept. Anything else is
            // Base64-encoded with that prefix.
            msb.append( descr.startsWith( "B64@" ) ? descr : "B64@" + Base64Manager.encodeBase64( descr ) ).append( TRENNER );
            msb.append( sexRestr ).append( TRENNER );
            msb.append( autoCompl ).append( TRENNER );
            msb.append( visible ).append( TRENNER );
            msb.append( combiInfo ).append( TRENNER );
            msb.append( color ).append( TRENNER );
            // An empty workflow column keeps the positions of the age columns equal to
            // `COL_MINIMUM_AGE` and `COL_MAXIMUM_AGE`.
            msb.append( TRENNER );
            msb.append( minimumAge ).append( TRENNER );
            msb.append( maximumAge ).append( TRENNER );
            msb.append( "\n" );
          }
        }
      }
      
      // Written to the local path, the same one `getExcelVector` reads.
      FileManager.saveStringToFile( GroupFileManager.getStandardTaskPath( group ), msb.toString() );
    }
  }
  
  /**
   * Parses one config line and registers the result by id range. Example:
   * "6|TASK_STD_PLUGCHECK|TASK_SEX_FEMALE|TASK_AC_PLUGDATE|1||" gives id 6, female only, date ANY,
   * plug-date auto-completion, no additional id, visible, no combi, no colour and ages -1.
   */
  private StandardTask( String defLine , String group )
  {
    //  id | descr | sex_restr@date_restr(@) | autocompl | visible | combi_info | color | workflow | min_age | max_age |
    
    Zeile z = new Zeile( defLine , TRENNER_CHAR );
    
    // A missing or non-numeric id becomes 0, which falls in the system range.
    ivID = z.getInt( COL_ID , 0 );
    
    // Read through `Zeile`'s B64-aware getter, which `appendConfigLine`'s "B64@" descriptions
    // depend on.
    ivDescrBabel = z.getStringNONEmptyEvtlB64( COL_DESCR , "" ).trim();
    
    String restriction = z.getString( COL_SEX_RESTR , "" ).trim();
    
    // The restriction column holds the sex code first, then '@'-separated date codes or the
    // single-group marker in any order. For example,
    // "TASK_SEX_MATING@TASK_DATE_FIX@TASK_SINGLE_GROUP" sets all three.
    Zeile z2 = new Zeile( restriction , TRENNER2_CHAR );
    
    ivSexRestriction = z2.getString( 0 , TASK_SEX_ANY );
    
    String dateRestr = TASK_DATE_ANY;
    boolean singleGroup = false;  
    
    // Empty sub-fields, like the trailing one `appendConfigLine` writes when the single-group flag
    // is off, are skipped. Unknown codes are ignored, and a later date code replaces an earlier
    // one.
    if ( z2.size() > 1 )
    {
      for ( int i = 1; i < z2.size(); i++ ) // Alternative: Date-Restriction-String, oder konstanter Marker fuer Single-Group-Restriction
      {
        String s = z2.getStringNONEmpty( i , null );
        
        if ( s != null )
        {
          if ( ArrayHelper.findStringInArray( s , DATE_RESTRICTIONS ) != -1 )
            dateRestr = s;
          else if ( s.equals( TASK_SINGLE_GROUP ))
            singleGroup = true;
        }
      }
    }

    ivDateRestriction = dateRestr;    
    ivSingleGroupOnly = singleGroup;
    
    String autoComplet = z.getString( COL_AUTO_COMPL , "" ).trim();
    
    // Text after the first '@' is an additional object id. For example, "TASK_AC_RESULT@-42" gives
    // code `TASK_AC_RESULT` and id -42.
    int ind = autoComplet.indexOf( TRENNER2 );
    
    if ( ind == -1 )
    {
      ivAutocompletion = autoComplet;
      ivAdditionalObjectID = NO_ADDITIONAL_ID;
    }
    else
    {
      ivAutocompletion = autoComplet.substring( 0 , ind );
      
      try
      {
        // A non-numeric id is swallowed, so the field keeps its initial `NO_ADDITIONAL_ID`.
        ivAdditionalObjectID = Long.parseLong( autoComplet.substring( ind + 1 , autoComplet.length() ));
      }
      catch( Exception e )
      {
        
      }
    }

    // Only the exact text "1" makes a template visible.
    ivVisible = z.getString( COL_VISIBLE , "" ).trim().equals( "1" );
    
    // Based on the id range, so parsed system templates are never changeable.
    ivChangeable = ( ivID >= MIN_GROUP_STANDARD_ID );
    
    String s = z.getString( COL_COMBI_DATA , "" ).trim();
    
    // An empty combi column marks a primary template. The `s == null` check is a harmless extra
    // guard.
    if ( s == null || s.length() == 0 ) // normaler Task
    {
      ivCombiIDs = null;
      ivCombiDayOffsets = null;
      ivCombiTimePrefs = null;
    }
    else // Combi-Task (aus mehreren Unter-Tasks); getrennt durch ";" Anzahl Tasks...
    {
      z2 = new Zeile( s, ';' );
      
      int anzCombis = z2.size();
      
      ivCombiIDs = new int[ anzCombis ];
      ivCombiDayOffsets = new int[ anzCombis ];
      ivCombiTimePrefs = new int[ anzCombis ];
      
      for ( int ds = 0; ds < anzCombis; ds++ )
      {
        // Each part has the form "id,dayOffset,timePref". For example, "1,0,0;5,2,1" gives ids
        // {1,5}, offsets {0,2} and preferences {0,1}.
        Zeile z3 = new Zeile( z2.getString( ds , "" ) , ',' );
          
        // A part without exactly three comma fields leaves 0 in all three arrays at that index.
        if ( z3.size() == 3 )
        {
          ivCombiIDs[ ds ] = z3.getInt( 0 , 0 );
          ivCombiDayOffsets[ ds ] = z3.getInt( 1 , 0 );
          ivCombiTimePrefs[ ds ] = z3.getInt( 2 , 0 );
        }
      }
    }
        
    s = z.getString( COL_COLOR , "" ).trim();

    // A colour like "250,0,0" becomes `new Color(250,0,0)`. Any other number of parts leaves the
    // colour null, and values outside 0 to 255 make the `Color` constructor throw
    // `IllegalArgumentException`.
    if ( s != null && s.length() != 0 )
    {
      Zeile z3 = new Zeile( s, ',' );
      
      if ( z3.size() == 3 )
      {
        ivTriangleColor = new Color( z3.getInt( 0 , 0 ) , z3.getInt( 1 , 0 ) , z3.getInt( 2 , 0 ) );
      }
    }
    
    // An empty workflow column becomes null rather than "".
    ivWorkFlowDef = z.getStringNONEmpty( COL_WORKFLOW , null );
    
    ivMinimumAge = z.getInt( COL_MINIMUM_AGE , -1 );
    ivMaximumAge = z.getInt( COL_MAXIMUM_AGE , -1 );
    
    // System-range lines replace the built-in entry with the same id, which lets a hidden flag
    // saved in a file override the default. Service-range lines always go under "service",
    // whatever `group` is.
    if ( ivID < MIN_GROUP_STANDARD_ID )
      SYSTEM_STANDARDS_BY_ID.put( new Integer( ivID ) , this );
    else if ( ivID >= MIN_SERVICE_STANDARD_ID )
      insertIntoGroupHM( "service" , this );
    else // Gruppensystem
      insertIntoGroupHM( group , this );
    
    
    set( "IDO_GROUP" , group ); 
    setBoolean( "IDO_VISIBLE" , ivVisible );
    // "IDO_ID" gets a value from `MilliSpender.getMillis()`, separate from the template id `ivID`.
    setLong( "IDO_ID" , MilliSpender.getMillis() );
    
    commit( false );
  }
  
  /**
   * Creates a new visible, changeable template in `group`'s map and picks its id itself. No
   * workflow is set.
   */
  public StandardTask( String descr , String sexRestriction , String dateRestriction , String autoCompletion , Color triangleColor , String group , int[] combiIDs , int[] combiDayOffsets , int[] combiTimePrefs , long additionalObjectID , boolean singleGroupOnly , int minimumAge , int maximumAge )
  {
    // ivID wird erst nachfolgend festgelegt
    
    ivDescrBabel = descr;
    ivSexRestriction = sexRestriction;
    ivDateRestriction = dateRestriction;
    ivAutocompletion = autoCompletion;
    ivTriangleColor = triangleColor;
    ivAdditionalObjectID = additionalObjectID;
    
    ivVisible = true;
    ivChangeable = true;
    
    ivCombiIDs = combiIDs;
    ivCombiDayOffsets = combiDayOffsets;
    ivCombiTimePrefs = combiTimePrefs;
    
    ivSingleGroupOnly = singleGroupOnly;
    
    ivMinimumAge = minimumAge;
    ivMaximumAge = maximumAge;
    
    // The map is created before the id search so the free-id probe has something to look in.
    HashMap hm = (HashMap) GROUP_STANDARDS_BY_GROUP.get( group );
    
    if ( hm == null )
    {
      hm = new HashMap( 100 );
      
      GROUP_STANDARDS_BY_GROUP.put( group , hm );
    }
    
    // The head of service numbers from 5001, everyone else from 1001. Only ids already in this
    // group's map are checked.
    int id = MausoleumClient.isHeadOfService() ? MIN_SERVICE_STANDARD_ID : MIN_GROUP_STANDARD_ID;

    // Takes the first free id by linear probing. With 1001 and 1002 taken it picks 1003. A freed
    // gap is reused before higher numbers.
    while ( hm.get( new Integer( id ) ) != null )
      id++;
    
    ivID = id;
    
    // Stored under `group` as given, without the range-based routing the line parser uses.
    hm.put( new Integer( ivID ) , this );
    
    set( "IDO_GROUP" , group );
    setBoolean( "IDO_VISIBLE" , ivVisible );
    setLong( "IDO_ID" , MilliSpender.getMillis() );
    
    commit( false );
  }
  
 
  /**
   * Builds a template with a given id and places it in `group`'s map, replacing any entry with
   * that id. Callers set the workflow afterwards if it must survive.
   */
  public StandardTask( int id , String descr , String sexRestriction , String dateRestriction , String autoCompletion , Color triangleColor , boolean visible , String group , int[] combiIDs , int[] combiDayOffsets , int[] combiTimePrefs , long additionalObjectID , boolean singleGroupOnly , int minimumAge , int maximumAge )
  {
    ivID = id;
    ivDescrBabel = descr;
    ivSexRestriction = sexRestriction;
    ivDateRestriction = dateRestriction;
    ivAutocompletion = autoCompletion;
    ivTriangleColor = triangleColor;
    ivAdditionalObjectID = additionalObjectID;
    ivVisible = visible;
    ivChangeable = true;
    
    ivCombiIDs = combiIDs;
    ivCombiDayOffsets = combiDayOffsets;
    ivCombiTimePrefs = combiTimePrefs;    
    ivSingleGroupOnly = singleGroupOnly;
    ivMinimumAge = minimumAge;
    ivMaximumAge = maximumAge;
    
    insertIntoGroupHM( group , this );
    
    set( "IDO_GROUP" , group );
    setBoolean( "IDO_VISIBLE" , ivVisible );
    setLong( "IDO_ID" , MilliSpender.getMillis() );
    
    commit( false );
  }
    
  /**
   * Templates have no name of their own, so the caller's default is always returned.
   */
  public String getName( String nullVal )
  {
    return nullVal;
  }
  
  /**
   * Appends one config line in the format the line parser reads. Example: a visible group template
   * 1003 with no combi, colour or workflow gives
   * "1003|B64@…|TASK_SEX_ANY@TASK_DATE_FIX@|TASK_AC_NONE|1||||-1|-1|".
   */
  private void appendConfigLine( StringBuilder msb )
  {
    // Visible system templates are already defined by the built-in lines, so only hidden ones need
    // a line to record the change.
    if ( !isSystemTask() || !ivVisible ) // sichtbare Systemtasks werden nicht gespeichert
    {
      msb.append( ivID ).append( TRENNER );
      msb.append( "B64@" ).append( Base64Manager.encodeBase64( ivDescrBabel ) ).append( TRENNER );
      // The third '@' sub-field is always written, empty when single-group is off. The parser
      // skips empty sub-fields.
      msb.append( ivSexRestriction ).append( TRENNER2 ).append( ivDateRestriction ).append( TRENNER2 ).append( ( ivSingleGroupOnly ? TASK_SINGLE_GROUP : "" )).append( TRENNER );
      
      // The additional id is appended after '@' only when one is set, matching the split in the
      // parsing constructor.
      if ( ivAdditionalObjectID == NO_ADDITIONAL_ID )
        msb.append( ivAutocompletion ).append( TRENNER );
      else
        msb.append( ivAutocompletion ).append( TRENNER2 ).append( ivAdditionalObjectID ).append( TRENNER );
      
      if ( ivVisible )
        msb.append( "1" ).append( TRENNER );
      else
        msb.append( "0" ).append( TRENNER );
      
      // Writes nothing for a primary template, leaving an empty combi column.
      appendCombiInfo( msb );
      msb.append( TRENNER );
         
      if ( ivTriangleColor != null )
      {
        msb.append( ivTriangleColor.getRed() ).append( "," );
        msb.append( ivTriangleColor.getGreen() ).append( "," );
        msb.append( ivTriangleColor.getBlue() );
      }
      msb.append( TRENNER );
      
      if ( ivWorkFlowDef != null )
        msb.append( ivWorkFlowDef );
      msb.append( TRENNER );
      
      // The age limits are written even when -1, so every line has all ten columns.
      msb.append( ivMinimumAge ).append( TRENNER );
      msb.append( ivMaximumAge ).append( TRENNER );
      
      msb.append( "\n" );    
    }
  }
  
  /**
   * Decides whether a template may be offered for mice with the given sex counts. Examples: MALE
   * needs no females and no unset mice. MATING needs no unset mice and at least one male and one
   * female, with males not more than females, so 2 males and 3 females pass while 3 males and 2
   * females fail.
   */
  private boolean allowed( int maleCount , int femaleCount , int unsetCount , String commonGroup )
  {
    // Single-group templates are refused when the mice have no common group.
    if ( ivSingleGroupOnly && commonGroup == null )
      return false;
    
    if ( ivSexRestriction.equalsIgnoreCase( TASK_SEX_MALE ) )
      return ( unsetCount == 0 && femaleCount == 0 );
    else if ( ivSexRestriction.equalsIgnoreCase( TASK_SEX_FEMALE ) )
      return ( unsetCount == 0 && maleCount == 0 );
    else if ( ivSexRestriction.equalsIgnoreCase( TASK_SEX_UNSET ) )
      return ( maleCount == 0 && femaleCount == 0 );
    else if ( ivSexRestriction.equalsIgnoreCase( TASK_SEX_ANY ) )
      return true;
    else if ( ivSexRestriction.equalsIgnoreCase( TASK_SEX_MATING ) )
      return ( unsetCount == 0 && maleCount != 0 && femaleCount != 0 && maleCount <= femaleCount );
      
    // An unknown restriction code is never allowed.
    return false;
  }
  
  /**
   * Returns the Babel label for the template's id range, or `defVal` if the id falls in none of
   * them.
   */
  public String getDefTypeBabel( String defVal )
  {
    if ( isSystemTask() )
      return Babel.get( "STDT_SYSTEM" );
    else if ( isInstituteTask() )
      return Babel.get( "STDT_INSTITUTE" );
    else if ( isGroupTask() )
      return Babel.get( "STDT_GROUP" );
    
    return defVal;
  }
  
  /**
   * Same range test as `getDefTypeBabel`, returning the short mark instead.
   */
  public String getMark( String defVal )
  {
    if ( isSystemTask() )
      return SYSTEM_MARK;
    else if ( isInstituteTask() )
      return SERVICE_MARK;
    else if ( isGroupTask() )
      return GROUP_MARK;
      
    return defVal;
  }
  
  public boolean isSystemTask()
  {
    return isSystemTask( ivID );
  }
  
  public boolean isInstituteTask()
  {
    return isInstituteTask( ivID );
  }
  
  public boolean isGroupTask()
  {
    return isGroupTask( ivID );
  }
  
  /**
   * Normalises letter case to the constants. Null or any other text counts as ANY.
   */
  public String getDateRestriction()
  {
    if ( TASK_DATE_FIX.equalsIgnoreCase( ivDateRestriction ) )
      return TASK_DATE_FIX;
    else if ( TASK_DATE_PERIOD.equalsIgnoreCase( ivDateRestriction ) )
      return TASK_DATE_PERIOD;
    else
      return TASK_DATE_ANY;
      
  }
    
  /**
   * System templates store a Babel key and are translated here. Every other template returns its
   * stored text unchanged.
   */
  public String getComboVal()
  {
    if ( ivID < MIN_GROUP_STANDARD_ID && ivID < MIN_SERVICE_STANDARD_ID ) // System-Task
    {
      return Babel.get( ivDescrBabel );
    }
    else
      return ivDescrBabel;
  }
  
  /**
   * Only the mass-mating system template (id 9) gets a suffix, and only when an extra object is
   * given.
   */
  public String getExtraVal( Object extraVal , String defVal )
  {
    if ( extraVal != null )
    {
      if ( ivID == StandardTask.SYSTEM_TASK_MASS_MATING )
        return " " + Babel.get( "WITH_SUBSEQUENT_WORKFLOW" );
    }
    
    return defVal;
  }
  
  /**
   * Exactly the opposite of `isCombiTask`: a template is primary whenever it has no combi ids.
   */
  public boolean isPrimaerTask()
  {
    if ( ivCombiIDs == null )
      return true;
    else
      return false;  
  }
  
  public boolean isCombiTask()
  {
    if ( ivCombiIDs != null )
      return true;
    else
      return false;
  }
  
  /**
   * The inverse of the combi parsing in the line constructor. It needs the three combi arrays to
   * be equally long.
   */
  public void appendCombiInfo( StringBuilder msb )
  {
    // Combi-Task-Behandlung: Wird in ein Task mit Subkomponenten:
    //
    // ivCombiIDs != null; Tasks getrennt durch ";" Taskdefinition:
    // 1. ID der Standards-Task
    // 2. Tages-Offset
    // 3. Tageszeit-Praeferenz
    
    if ( ivCombiIDs != null )
    {
      // Parts are joined by ';' and fields by ','. For example, ids {1,5}, offsets {0,2} and
      // preferences {0,1} give "1,0,0;5,2,1".
      for ( int i = 0; i < ivCombiIDs.length; i++ )
      {
        if ( i != 0 )
          msb.append( ";" );

        msb.append( ivCombiIDs[ i ] ).append( "," );
        msb.append( ivCombiDayOffsets[ i ] ).append( "," );
        msb.append( ivCombiTimePrefs[ i ] );
      }
    }
  }
}
