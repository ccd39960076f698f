/*
 * Produces an anonymised copy of a server file tree. Each group directory under the source path is
 * renamed to groupN, selected subdirectories are copied unchanged, and every non-mail .data file
 * in its data directory is read object by object, stripped of descriptions, comments and e-mail
 * addresses, given generated names and written to a new data file. main parses key=value
 * arguments, prepares the target, builds the old-to-new group map, and then runs fromOldToNew and
 * a Wandler for each group, with the service directory handled last under its own name. Wandler
 * receives objects through the ObjectConsumer callbacks and shifts their dates by the shared
 * static offsets cvMillisOffset and cvTageOffset. SessChecker derives such offsets from the latest
 * end date in a session file.
 */
package mausoleum.extras;

import de.mellerel.netobjects.datalayer.DataFile;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.ObjectIndex;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.MyDate;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.building.Building;
import mausoleum.cage.Cage;
import mausoleum.experiment.Experiment;
import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.license.License;
import mausoleum.line.Line;
import mausoleum.locus.Locus;
import mausoleum.mail.Mail;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;
import mausoleum.rack.Rack;
import mausoleum.result.MResult;
import mausoleum.room.Room;
import mausoleum.strain.Strain;
import mausoleum.visit.Visit;

public class FilesAnonymisierer
{
    /**
     * SERVICE is both the directory processed after all groups and the group value that marks
     * service objects; BACKUP is only excluded from the group mapping.
     */
    private static final String SERVICE   = "service";
    private static final String BACKUP    = "backups";
    private static final String DATA      = "data";
    private static final String TEMP      = "temp";

    /**
     * Separator printed at the start of each SessChecker debug block.
     */
    private static final String   ZTRE               = "------------------------------------------------";
    /**
     * Debug output is wrapped to lines of 79 characters, and continuation lines hold 69 characters
     * after a 10-space indent, so they also end at column 79.
     */
    private static final int LINE_LENGTH = 79;
    private static final int SUB_LINE_LENGTH = LINE_LENGTH-10;
    private static final String SUB_LINE_PREFIX = "          ";
    
        //Einstellungen:
    private static final String[] COPY_DIRS   = { "docs", "misc", "results", "tasks", "userspecific" };

    /**
     * Subdirectories of target/files that getGroupTarget removes before a run.
     */
    private static final String[] DELETE_IN_FILES   = { "client", "log", "mros", "server", "windows" };

    /** Die neuen Usernamen, abgelegt unter "alteGruppe#alterName". */
    private static HashMap cvNewUserNames = new HashMap();
    /**
     * Both offsets start at zero. manageDate adds cvMillisOffset to millisecond values and
     * cvTageOffset to day numbers, so with zero offsets the dates are copied unchanged.
     */
    private static long cvMillisOffset = 0;
    private static int cvTageOffset = 0;
    private static boolean cvMitDebug = false;
    private static String cvLang = "en";
    /**
     * Raw file contents keyed by relative path such as "group2/data/session.data"; SessChecker
     * looks up its session file here.
     */
    private static HashMap cvZipEntries;
    
    /**
     * Forward-slash source root, set in main before any Wandler is built, because Wandler builds
     * the old data directory path from it.
     */
    private static String cvSourcePath;


    /**
     * Order matters: the options are read, the target is prepared, the group map is completed, and
     * only then are the group directories converted, followed by the service directory.
     */
    public static void main( String[] args)
    {
        HashMap hmArgs = screenArgs( args);
        cvMitDebug = getProp( hmArgs, "debug", "false").equals( "true");
        String outAffeDir = getGroupTarget( hmArgs);
        cvLang = getProp( hmArgs, "lang", cvLang);
        String sourceDir   = getProp( hmArgs, "source", "files\\server");
        // Converts backslashes so that the "/"-joined paths used below work for the Windows-style
        // default "files\\server".
        cvSourcePath = StringHelper.gSub( sourceDir, "\\", "/", true);        
        // TEMP holds the temporary copy of the session file that SessChecker writes and deletes.
        FileManager.prepareDirs( TEMP);     
        
        // Initialised once, before the converters below open any data file.
        IDObject.init();
        HashMap hm = new HashMap();
        File sDir = new File( cvSourcePath);
        if ( sDir.exists() && sDir.isDirectory())
        {
            String[] groups = sDir.list();
            for ( int i = 0; i < groups.length; i++)
            {
                // Example: a listing of [a, service, b, backups] gives a→group1 and b→group2,
                // because the next number is always the current map size plus one.
                if ( !groups[i].equals( SERVICE) && !groups[i].equals( BACKUP) )
                {
                    hm.put( groups[i], "group"+(hm.size()+1));
                }
            }
        }
        System.out.println( hm);

        // Clears the server target before the groups are written; fromOldToNew and Wandler
        // recreate the directories they need with prepareDirs.
        FileManager.deleteDir( outAffeDir, true);
        
        // A HashMap is iterated in no fixed order, so groups may be converted in any sequence, but
        // every new name is already fixed.
        Iterator it = hm.keySet().iterator();
        while ( it.hasNext())
        {
            String oldAfterS = (String)it.next();
            String newAfterS = (String)hm.get( oldAfterS);
            fromOldToNew( cvSourcePath+"/"+oldAfterS, 
                          outAffeDir+"/"+newAfterS,
                          oldAfterS, newAfterS);
            
            // The constructor does the whole conversion; no reference is kept.
            new Wandler( oldAfterS,       //  group2
                         outAffeDir,
                         newAfterS, //  group13
                         hm);
        }

        // The service directory is converted last and gets the full group map, so the group lists
        // on its users can be renamed.
        fromOldToNew( cvSourcePath+"/"+SERVICE, outAffeDir+"/"+SERVICE, 
                        SERVICE, SERVICE);
        new Wandler( SERVICE,
                     outAffeDir,
                     SERVICE,
                     hm);
    }
    
    /**
     * Copies only the subdirectories named in COPY_DIRS; the data directory is skipped here
     * because Wandler rewrites it.
     */
    private static void fromOldToNew( String oldPath,
                                      String newPath, 
                                      String oldGroup,
                                      String newGroup)
    {
        FileManager.prepareDirs( newPath);
        
        File groupDir = new File( oldPath);
        String[] liste = groupDir.list();
        for ( int i = 0; i < liste.length; i++)
        {
            String name = liste[i];
          
            if ( StringHelper.isIn( name, COPY_DIRS, true))
            {
                FileManager.copyDir( oldPath+"/"+name, 
                                     newPath+"/"+name,
                                     true);
            }
        }
    }
    
    /**
     * Keeps only arguments that contain "=", split at the first one. The key is trimmed and
     * lower-cased and the value is trimmed, so " Target = out " gives target→out. A repeated key
     * keeps its last value.
     */
    private static HashMap screenArgs( String[] args)
    {
        HashMap hmArgs = new HashMap();
        String cAct;
        int ind;
        String key, value;
        for (int i = 0; i < args.length; i++)
        {
            cAct = args[i];
            
            ind = cAct.indexOf( "=");
            if ( ind != -1)
            {   // key = x
                key = cAct.substring( 0,ind).trim().toLowerCase();
                value = cAct.substring( ind+1,cAct.length()).trim();
                hmArgs.put( key, value);
            }
        }  
        return hmArgs;    
    }
    
    /**
     * Returns defVal when the map or key is null or the key was not given.
     */
    private static String getProp( HashMap hmArgs, String key, String defVal)
    {
        if ( hmArgs != null && key != null)
        {
            String res = (String)hmArgs.get( key);
            if ( res != null) return res;
        }
        return defVal;
    }
   
    /**
     * Resolves the target root (default "anonym") and removes the listed subdirectories under its
     * files directory. It then recreates an empty files/server directory and returns its path with
     * a trailing slash.
     */
    private static String getGroupTarget( HashMap hmArgs)
    {
        String outMaus   = getProp( hmArgs, "target", "anonym");
        outMaus = StringHelper.gSub( outMaus, "\\", "/");
        
        String outTxt = outMaus + "/files";
        for ( int i = 0; i < DELETE_IN_FILES.length; i++)
        {
            String potDir = outTxt + "/" + DELETE_IN_FILES[i];
            if ( ( new File( potDir)).exists())
            {
                FileManager.deleteDir( potDir, true);
            }
        }   
        // The trailing slash is needed because Wandler joins this path directly with the group
        // name to build group/data.
        outTxt = outTxt + "/server/";
        if ( ( new File( outTxt)).exists())
        {
            FileManager.deleteDir( outTxt, true);
        }
        // server is also in DELETE_IN_FILES, so the check above usually finds nothing left; this
        // call recreates the directory either way.
        FileManager.prepareDirs( outTxt);
        return outTxt;
    }
    
   
    
    /**
     * Prints only when debug=true. Example: a 200-character text prints 79 characters, then an
     * indented line of 69, then an indented line with the last 52.
     */
    private static void print( String txt)
    {
        if ( cvMitDebug)
        {
            if ( txt.length() >= LINE_LENGTH)
            {
                System.out.println( txt.substring( 0, LINE_LENGTH));
				txt = txt.substring( LINE_LENGTH, txt.length());
                while ( txt.length() > SUB_LINE_LENGTH)
				{
					System.out.println( SUB_LINE_PREFIX + txt.substring( 0, SUB_LINE_LENGTH));
					txt = txt.substring( SUB_LINE_LENGTH, txt.length());
				}
				System.out.println( SUB_LINE_PREFIX + txt);
            }
            else
            {
                System.out.println( txt);
            }
        }
    }
    
    
  /** Ermittelt den offset an Tagen wieviel auf das_datum +d jeweils d dazugerechnet werden muss. */
    public static class SessChecker implements ObjectConsumer
    {
        /**
         * -1 means that no end date has been seen yet; the constructor replaces it with the
         * current time.
         */
        private long ivLastMillis = -1;
        /**
         * Public results, filled once the constructor ends.
         */
        public long ivMillisOffset;
        public int  ivDaysOffset;
        
        private int   ivCheckedObjects = 0;
        private int   ivCheckedDates = 0; 
        
        /**
         * Reads the group's session file from cvZipEntries through a temporary file, lets
         * handleNewObject find the latest IDO_END_DATE, and turns the gap between that day and
         * today into whole days and milliseconds.
         */
        public SessChecker( String groupName)
        {
            long aktMillis = System.currentTimeMillis();
            // Whole days since the epoch, counted by integer division by 86,400,000 ms.
            int aktTag = (int)(aktMillis/86400000L);
            print( ZTRE);
            print( "SessChecker mit groupDir: "+groupName);
            String in = groupName+"/"+DATA+"/session.data";
            print( "             sessionPath: "+in);
            
            byte[] arr = (byte[])cvZipEntries.get( in);
            if ( arr != null)
            {
                String temp = TEMP+"/session.data";
                FileManager.saveBytesToFile( temp, arr);
                // Opened as object type 5; every object is passed back to this consumer before the
                // temporary file is deleted.
                DataFile sessFile = new DataFile( groupName, 5, temp);
                sessFile.giveAllObjectsToConsumer( this);    
                print( "         checked Objects: "+ivCheckedObjects);
                print( "           checked Dates: "+ivCheckedDates);
                print( "               last Date: "+new Date( ivLastMillis));
                FileManager.deleteFile( temp);
            }
            else
            {
                print( "            Datei fehlt!: "+in);
            }
            
            
            // If the file is missing or has no end dates, the last date becomes now and both
            // offsets become 0.
            if ( ivLastMillis == -1) ivLastMillis = aktMillis;
            int lastTag = (int)(ivLastMillis/86400000L);
            print( "                last Tag: "+new MyDate( lastTag));
            // Example: last day 19000 and today 19010 give 10 days, so ivMillisOffset is 10 ×
            // 86,400,000 = 864,000,000 ms.
            ivDaysOffset   = aktTag     - lastTag;
            
            ivMillisOffset = 86400000L * ivDaysOffset;
            
            print( "             Tage Offset: "+ivDaysOffset);
            print( "           Millis Offset: "+ivMillisOffset);
        }
      
        public void handleNewObjects( Vector idObjects)
        {
            Iterator it = idObjects.iterator();
            while ( it.hasNext())
            {
                handleNewObject( ((IDObject)it.next()));
            }
        }
        
        public void objectLeftServiceRoom( int objectTyp, String group, HashSet objectIDs)
        {}

        /**
         * Counts every object and keeps the maximum IDO_END_DATE in milliseconds; objects without
         * that date are only counted.
         */
        public void handleNewObject( IDObject obj)
        {
            ivCheckedObjects++;
            Date d = obj.getDate( "IDO_END_DATE");
            if ( d != null)
            {
                ivCheckedDates++;
                long end = d.getTime();
                if ( end > ivLastMillis)
                {
                    ivLastMillis = end; 
                }
            }
        }
    }
    
    
    /**
     * Converts one group's data directory: each .data file is streamed object by object into
     * handleNewObject, which rewrites the object and puts it into the matching file in the target
     * group.
     */
    public static class Wandler implements ObjectConsumer
    {
        private DataFile ivOldFile;
        private DataFile ivNewFile;
        private String   ivOldGroup;
        private String   ivNewGroup;
        /**
         * Index file of the new data directory; it starts with a version line, and each mouse adds
         * one "id#info" line.
         */
        private final String ivIndexPath;
        
        /**
         * Reset for each data file, so generic user names restart at user1 in every file.
         */
        private int ivObjCount = 0;
        /**
         * Role counters live for the whole Wandler, so names such as head0, head1 stay unique
         * across the group's files.
         */
        private int ivGuruCount = 0;
        private int ivMasterCount = 0;
        private int ivSHeadCount = 0; 
        private int ivSCTCount = 0; 
        private int ivBreederCount = 0;
        private String[] ivTagAndPrefix = null;
        /**
         * Old group name → new group name, used to rewrite the IDO_UGROUPS arrays of service
         * objects.
         */
        private HashMap ivNewsByOld; 
        
        
        public Wandler( String oldGroup, String targetOhneGroup, String newGroup, HashMap newsByOld)
        {
            ivOldGroup = oldGroup;
            ivNewGroup = newGroup;
            ivNewsByOld = newsByOld;
            
            String dataNDir = targetOhneGroup + newGroup + "/" + DATA;
            FileManager.prepareDirs( dataNDir);
            ivIndexPath =dataNDir +"/"+ GroupFileManager.getIndexFilename();
            // The version line must be written before any mouse entry is appended during the loop
            // below.
            FileManager.pureAppend( ivIndexPath, ""+ObjectIndex.getAktVerion()+"\n");
            String dataODir = cvSourcePath+"/"+oldGroup+"/" + DATA;
            File dir  = new File( dataODir);
            if ( dir.exists() && dir.isDirectory())
            {
                String[] files = dir.list();
                for ( int i = 0; i <files.length; i++)
                {
                    String fileName = files[i];
                    if ( fileName.endsWith( ".data"))
                    {
                        // Files starting with "mail" are skipped, so no mail data reaches the
                        // target.
                        if ( fileName.startsWith( "mail"))
                        {
                              // Mail-Dateien werden nicht uebernommen
                        }
                        else
                        {
                            String path = dataODir + "/"+fileName;
                            // The file name without its five-character ".data" suffix selects the
                            // object type; names that give no positive type are skipped.
                            int type = IDObject.getTypeForStringServerSide(  fileName.substring( 0, fileName.length()-5));
                            if ( type > 0)
                            {
                                String nfPath = dataNDir+"/"+fileName;  
                                ivOldFile = new DataFile( oldGroup, type, path);
                                // ivNewFile must be set before giveAllObjectsToConsumer, because
                                // handleNewObject writes every object into it.
                                ivNewFile = new DataFile( newGroup, type, nfPath);
                                // Both flags are switched off on the old and new files before any
                                // object is streamed.
                                ivOldFile.ivCheckMice = false;
                                ivNewFile.ivCheckMice = false;
                                ivOldFile.ivWriteProtocol = false;
                                ivNewFile.ivWriteProtocol = false;
                                ivTagAndPrefix = getNameKeyAndPrefix( type);
                                ivObjCount = 0;
                                ivOldFile.giveAllObjectsToConsumer( this);
                                // Both files are released before the next .data file replaces the
                                // fields.
                                ivOldFile.dispose();
                                ivNewFile.dispose();
                            }
                        }
                    }
                }
            }
        }
        
        public void objectLeftServiceRoom( int objectTyp, String group, HashSet objectIDs)
        {}

        public void handleNewObjects( Vector idObjects)
        {
            Iterator it = idObjects.iterator();
            while ( it.hasNext())
            {
                handleNewObject( ((IDObject)it.next()));
            }
        }
        
        /**
         * Clears group-level document and key fields, shifts the common dates, applies the
         * per-class rules below, then commits the object and stores it in the new file.
         */
        public void handleNewObject( IDObject obj)
        {
            ivObjCount++;
            // The group is set first, so later getGroup calls see the new group; for the service
            // directory this stays "service".
            obj.set( "IDO_GROUP", ivNewGroup);
            obj.set( "IDO_DOK", null);
            obj.set( "IDO_FKEY", null);
            manageDate( obj, "IDO_START_DATE", ivNewGroup);
            manageDate( obj, "IDO_END_DATE", ivNewGroup);
            
            if ( SERVICE.equals(obj.getGroup()))
            {
                String[] objGroups = (String[])obj.get( "IDO_UGROUPS");
                if ( objGroups != null)
                {
                    String[] newGroups = new String[ objGroups.length];
                    for ( int i = 0; i < newGroups.length; i++)
                    {
                        // Groups not in the map come out as null in the new array.
                        newGroups[i] = (String)ivNewsByOld.get( objGroups[i]);
                    }
                    obj.set( "IDO_UGROUPS", newGroups);
                }
            }
            
            if ( obj instanceof User)
            {
                User user = (User)obj;
                // Example: a file's third object being a user with mode 0 becomes "user3", the
                // first mode-500 user becomes "head0" and the second becomes "head1".
                int typ = user.getInt( "USR_MODE", 0);
                String oldname = user.getName();
                String name = "user"+ivObjCount;
                if ( typ == 500)
                {
                    name = "head"+ivSHeadCount;
                    ivSHeadCount++;
                }
                else if ( typ == 550)
                {
                    name = "sct"+ivSCTCount;
                    ivSCTCount++;
                }
                else if ( typ == 42)
                {
                    name = "guru"+ivGuruCount;
                    ivGuruCount++;
                }
                else if ( typ == 2)
                {
                    name = "master"+ivMasterCount;
                    ivMasterCount++;
                }
                obj.set( "USR_NAME", name);
                // The password is derived from the new name, so each converted account can log in
                // with its own user name.
                obj.set( "USR_PASSWORD", StringHelper.encrypt( name));
                // Records the mapping under "oldGroup#oldName" in the shared static map for every
                // group converted in this run.
                cvNewUserNames.put( ivOldGroup+"#"+oldname, name);
                obj.set( "USR_EMAIL", null);
                obj.set( "USR_LANGUAGE", cvLang);
            }
            else if ( obj instanceof Mail)
            {
                // Mails bleiben unveraendert
            }
            else if ( obj instanceof Mouse)
            {
                manageDate( obj, "MOS_BIRTHDAY", ivNewGroup);
                manageDate( obj, "MOS_VISIT", ivNewGroup);
                manageDate( obj, "MOS_PLUGDATE", ivNewGroup);
                manageDate( obj, "MOS_ALLPLUGDATES", ivNewGroup);
                manageDate( obj, "MOS_KID_BD", ivNewGroup);
                manageDate( obj, "MOS_TASKSEXT", ivNewGroup);
                manageDate( obj, "MOS_MRESULTS", ivNewGroup);
                
                obj.set( "MOS_COMMENT", null);
                  
                // Each mouse gets an index line "id#info" after its dates are shifted and its
                // comment is cleared.
                FileManager.pureAppend( ivIndexPath, 
                                        obj.getID()+"#"+ObjectIndex.getIndexInfo( (Mouse)obj)+"\n");
                
            }
            else if ( obj instanceof Cage)
            {
                manageDate( obj, "CAG_VISIT", ivNewGroup);
                manageDate( obj, "CAG_TASKS", ivNewGroup);
                obj.set( "CAG_COMMENT", null);
            }
            else if ( obj instanceof Rack)
            {
                manageName( obj, "RCK_NAME");
            }
            else if ( obj instanceof Session)
            {
                // Zeitstempel "[millis]" bzw. "[millis|...]" am Anfang der Kommandos verschieben
                Vector coms = (Vector )obj.get( "SES_COMMAND");
                if ( coms != null)
                {
                    Vector v = new Vector( coms.size());
                    Iterator it = coms.iterator();
                    while ( it.hasNext())
                    {
                        String com = (String)it.next();
                        if ( com.startsWith( "["))
                        {
                            try
                            {
                                
                                 int ind = com.indexOf( "]");
                                 if ( ind != -1)
                                 {
                                     String hinten = com.substring( ind+1, com.length());
                                     String vorne = com.substring( 1, ind);
                                     long millis = 0;
                                     int ind2 = vorne.indexOf( "|");
                                     if ( ind2 != -1)
                                     {
                                         millis = Long.parseLong(  (vorne.substring( 0, ind2))) + cvMillisOffset;
                                     }
                                     else
                                     {
                                         millis = Long.parseLong( vorne) + cvMillisOffset;
                                     }
                                     com = "["+millis+"]"+hinten;
                                     
                                 }
                                 
                            }
                            catch ( Exception e)
                            {
                                // If the number cannot be parsed, the command is kept unchanged
                                // and only a debug line is printed.
                                print( "problem com "+com+" -> "+e);
                            }
                        }
                        v.add( com);
                    }
                    obj.set( "SES_COMMAND", v);
                }
            }
            else if ( obj instanceof Line)
            {
                obj.set( "LIN_DESCRIPTION", null);
                obj.set( "LIN_ETPREFIX", null);
                Line line = (Line)obj;
                if ( line.isBreeder())
                {
                    // Breeder lines are numbered per Wandler: "breeder", then "breeder_1",
                    // "breeder_2" and so on.
                    if ( ivBreederCount == 0)
                    {
                        line.set( "LIN_NAME", "breeder");
                    }
                    else
                    {
                        line.set( "LIN_NAME", "breeder_"+ivBreederCount);
                    }
                    ivBreederCount++;
                }
                else
                {
                    manageName( obj, "LIN_NAME");
                }
            }
            else if ( obj instanceof Strain)
            {
                obj.set( "STR_DESCRIPTION", null);    
                obj.set( "STR_ETPREFIX", null);             
                manageName( obj, "STR_NAME");
            }
            else if ( obj instanceof Room)
            {
                obj.set( "ROM_DESC", null);
                // Every room is marked accessible in the copy, whatever its source value.
                obj.set( "ROM_ACCESSIBLE", new Boolean( true));
                manageName( obj, "ROM_NAME");
            }
            else if ( obj instanceof Experiment)
            {
                obj.set( "EXP_DESC", null);
            }
            else if ( obj instanceof Locus)
            {
                obj.set( "LOC_DESCRIPTION", null);
                obj.set( "LOC_ALLEL_DESC", null);
                manageName( obj, "LOC_NAME");
            }
            else if ( obj instanceof License)
            {
                // The holder is replaced by a fixed text and the contact is cleared before the
                // dates and the name are rewritten.
                obj.set( "LIC_LH", "The License-Holder");
                obj.set( "LIC_CO", null);
                manageDate( obj, "LIC_SD", ivNewGroup);
                manageDate( obj, "LIC_ED", ivNewGroup);
                manageName( obj, "LIC_NAME");
            }
            else if ( obj instanceof IDObjectGroup)
            {
                obj.set( "IOG_COM", null);
                
            }
            else if ( obj instanceof Building)
            {
                obj.set( "BLD_DESC", null);
                manageName( obj, "BLD_NAME");
            }
            
            // Committed before putObject, so the new file receives the changed values.
            obj.commit( false);
            ivNewFile.putObject(  obj);
        }
        
        
        /**
         * Returns the name tag and prefix for the listed type numbers and null for any other type;
         * the result is stored per file in ivTagAndPrefix.
         */
        private String[] getNameKeyAndPrefix( int type)
        {
                if ( type ==  3)
                {
                    return  new String[]{ "RCK_NAME", "rack"};
                }
                else if ( type ==  7)
                {
                    return  new String[]{ "LIN_NAME", "line"};
                }
                else if ( type ==  8)
                {
                    return  new String[]{ "STR_NAME", "strain"};
                }
                else if ( type ==  10)
                {
                    return  new String[]{ "ROM_NAME", "room"};
                }
                else if ( type ==  12)
                {
                   
                    return  new String[]{ "EXP_NAME", "experiment"};
                }
                else if ( type ==  14)
                {
                    return  new String[]{ "LOC_NAME", "locus"};
                }
                else if ( type ==  16)
                {
                    return  new String[]{ "LIC_NAME", "license"};
                }
                else if ( type ==  22)
                {
                    return  new String[]{ "BLD_NAME", "building"};
                }
                else if ( type ==  19)
                {
                    return new String[] {"IOG_N", "coll"};
                }
            return null;
        }
        
         /**
          * Builds a neutral name from the simple class name and an ID. Example: a Rack with ID 17,
          * no IDO_SERVID and a non-service group becomes "Rack-G-17"; with IDO_SERVID 4 it becomes
          * "Rack-S-4".
          */
         private void manageName( IDObject ido, String tag)
        {
            String clName = ido.getClass().getName();
            int ind = clName.lastIndexOf( ".");
            if ( ind != -1)
            {
                clName = clName.substring( ind+1, clName.length());
            }
            String name = null;
            // Service objects always use their own ID with the "-S-" marker.
            if ( SERVICE.equals( ido.getGroup()))
            {
                name = clName+"-S-"+ido.getID();
            }
            else
            {
                long servID = ido.getLong( "IDO_SERVID", -1);
                name = clName+ ((servID != -1)
                                 ? ("-S-"+servID)
                                 : ("-G-"+ido.getID()));
            }
            ido.set( tag, name);
        }
         
        /**
         * Shifts the value stored under the tag according to its runtime type; a null value is
         * left as it is, and other types are not touched. Millisecond values get cvMillisOffset,
         * day numbers get cvTageOffset, and arrays and Vectors are replaced by shifted copies.
         */
        private void manageDate( IDObject ido, String tag, String newGroup)
        {
            Object alt = ido.get( tag);
            if ( alt != null)
            {
                if ( alt instanceof Date)
                {
                    Date date = (Date)alt;
                    ido.set( tag, new Date( date.getTime()+cvMillisOffset));
                }
                else if ( alt instanceof Integer)
                {
                    Integer day = (Integer)alt;
                    ido.set( tag, new Integer( day.intValue()+cvTageOffset));
                }
                else if ( alt instanceof Long)
                {
                    Long millis = (Long)alt;
                    ido.set( tag, new Long( millis.longValue()+cvMillisOffset));
                }
                else if ( alt instanceof Visit[])
                {
                    Visit[] arr = (Visit[])alt;
                    Visit[] va = new Visit[arr.length];
                    for ( int i = 0; i < arr.length; i++) 
                    {
                        // Each Visit is copied before shifting, so the original array elements are
                        // not changed.
                        Visit v = new Visit( arr[i]);
                        v.ivStartDate = (v.ivStartDate == null) ? null : new Date( v.ivStartDate.getTime()+cvMillisOffset);
                        v.ivEndDate   = (v.ivEndDate == null)   ? null : new Date( v.ivEndDate.getTime()+cvMillisOffset);
                        va[i] = v;
                    }
                    ido.set( tag, va);
                }
                else if ( alt instanceof int[])
                {
                    int[] arr = (int[])alt;
                    int[] va = new int[arr.length];
                    for ( int i = 0; i < arr.length; i++) 
                    {
                        // Zero entries stay zero and are not shifted as a date.
                        va[i] = (arr[i] == 0) ? 0 : arr[i] + cvTageOffset;
                    }
                    ido.set( tag, va);
                }
                else if ( alt instanceof TaskExtended[])
                {
                    TaskExtended[] arr = (TaskExtended[])alt;
                    TaskExtended[] va = (TaskExtended[])null; 
                    
                    Vector v = new Vector( arr.length);
                    for ( int i = 0; i < arr.length; i++) 
                    {
                        // Only tasks whose ivProcType is below 5001 are kept; the others are
                        // dropped from the copy.
                        if ( arr[i].ivProcType < 5001)
                            v.add( arr[i]);
                    }
                    // If no task is left, the tag is set to null instead of an empty array.
                    if ( !v.isEmpty())
                    {
                        va = new TaskExtended[v.size()];
                        for ( int i = 0; i < va.length; i++) 
                        {
                            // Each kept task is copied, and its zero day or millisecond fields
                            // stay zero.
                            va[i] = new TaskExtended( (TaskExtended)v.elementAt( i));
                            if ( va[i].ivDatum != 0)
                                va[i].ivDatum = va[i].ivDatum + cvTageOffset;
                            if ( va[i].ivIssueMillis != 0)
                                va[i].ivIssueMillis = va[i].ivIssueMillis + cvMillisOffset;
                            // References to the group being converted are renamed to the new
                            // group; references to any other group are cleared together with their
                            // ID, since that group is numbered separately.
                            if ( ivOldGroup.equals( va[i].ivIssuerGroup))
                            {
                                va[i].ivIssuerGroup = newGroup;
                            }
                            else
                            {
                                va[i].ivIssuerGroup = null;
                                va[i].ivIssuerID = 0;
                            }
                            
                            if ( ivOldGroup.equals( va[i].ivErledigerGroup))
                            {
                                va[i].ivErledigerGroup = newGroup;
                            }
                            else
                            {
                                va[i].ivErledigerGroup = null;
                                va[i].ivErledigerID = 0;
                            }
                            
                            if ( ivOldGroup.equals( va[i].ivFavoritGroup))
                            {
                                va[i].ivFavoritGroup = newGroup;
                            }
                            else
                            {
                                va[i].ivFavoritGroup = null;
                                va[i].ivFavoritID = 0;
                            }
                            
                            va[i].ivComment = null;
                            if ( va[i].ivFinishMillis != 0)
                                va[i].ivFinishMillis = va[i].ivFinishMillis + cvMillisOffset;
                            // Integer.MIN_VALUE marks a missing period end and is kept as it is.
                            if ( va[i].ivPeriodEnd != Integer.MIN_VALUE)
                                va[i].ivPeriodEnd = va[i].ivPeriodEnd + cvTageOffset;
                        }
                    }
                    ido.set( tag, va);
                }
                else if ( alt instanceof Vector)
                {
                    Vector arr = (Vector)alt;
                    Vector v = new Vector( arr.size());
                    Iterator it = arr.iterator();
                    while ( it.hasNext())
                    {
                        Object o = it.next();
                        // Only MResult elements are carried over; anything else in the Vector is
                        // dropped.
                        if ( o instanceof MResult)
                        {
                            MResult res = (MResult)o;
                            // The copy gets its day shifted by cvTageOffset and the fixed text
                            // "Scientist" in place of the original value.
                            v.add( new MResult( res, res.ivDate + cvTageOffset, "Scientist"));
                        }   
                    }
                    ido.set( tag, v);
                }
            }
        }
    }
    
    
}
