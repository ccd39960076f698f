/*
 * Runs one server command on its own thread. run() compares the command string with the command
 * constants and either calls a private handler or hands the request to a static report, demo or
 * service helper. Each branch reads its input from the request's ivObject and ivGroup and stores
 * its result back in ivObject. It then ends the request through the handler's finishRequest or
 * denyRequest, which also send it back when the handler has a communicator. The session-profile
 * and object-log handlers share appendFullSessionInfo, which encodes one session as a Base64
 * "details|commands" pair and returns its start time so object logs can be sorted chronologically.
 */
package de.mellerel.netobjects.objectstore.requesthandler;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.CommandParser;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.session.ShortSessionInfo;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Log;

import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.db.DBAssistant;
import mausoleum.helper.Zeile;
import mausoleum.mouse.tierschutz.TierSchutz;
import mausoleum.reports.LineLicenseUsageReport;
import mausoleum.reports.TrafficReport;
import mausoleum.server.export.DemoExporteur;

/**
 * Arbeiter, der einen einzelnen Befehl des Servers in einem eigenen Thread abarbeitet
 */
public class OBRHS_WorkerThread extends Thread
{

    /**
     * Command strings are matched against ivCommand by exact string equality in run(), so the
     * string values, not the constant names, must agree with what the sender puts into the
     * request.
     */
    public static final String COM_GET_SHORT_SESSION_INFOS          = "COM_GET_SESSIONS";
    /**
     * ermittelt das Objektlog eines Objekts
     */
    public static final String COM_GET_OBJECT_LOG                   = "COM_GET_SESSION_INFOS";
    /**
     * Die Anweisung, ein Sessionprofil zu erstellen
     */
    public static final String COM_GET_SESSION_PROFILE              = "COM_GET_SESSION_PROFILE";
    /**
     * sendet ein Bild an den Client
     */
    public static final String COM_LOAD_IMAGE                       = "COM_LOAD_IMAGE";
    /**
     * fordert einen Servicecaretakerstartpack an
     */
    public static final String COM_GET_SERVICE_CARETAKER_PACK       = "COM_SERV_CARE_START";
    /**
     * sorgt dafuer, dass ein Demo exportiert wird
     */
    public static final String COM_DEMO_EXPORT                      = "COM_DEMO_EXPORT";
    /**
     * sorgt dafuer, dass ein Demo importiert wird
     */
    public static final String COM_DEMO_IMPORT                      = "COM_DEMO_IMPORT";
    /**
     * erstellt den Maus-Traffic-Report
     */
    public static final String COM_MOUSE_TRAFFIC_REPORT             = "COM_MOUSE_TRAFFIC_REPORT";
    /**
     * erstellt die Statistik zur Lizenznutzung
     */
    public static final String COM_LICENSE_USAGE_REPORT             = "COM_LICENSE_USAGE_REPORT";
    /**
     * erstellt die Statistik zur Liniennutzung
     */
    public static final String COM_LINE_USAGE_REPORT                = "COM_LINE_USAGE_REPORT";
    /**
     * erstellt den Report zur Linienauswertung
     */
    public static final String COM_LINE_EVALUATTION_REPORT          = "COM_LINE_EVALUATTION_REPORT";
    //////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////// Instanzvariablen ///////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////
    private ObjectRequestHandlerServer ivORHS;

    /**
     * The request carries both input and output: handlers read ivObject and ivGroup, then
     * overwrite ivObject with the result before finishing or denying.
     */
    private ObjectRequest ivRequest; // der Request an mich

    /**
     * Expected to equal one of the COM_ constants; it decides which branch of run() handles the
     * request.
     */
    private String ivCommand; // Befehl, der bearbeitet werden soll

    //////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// Constructor /////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////
    public OBRHS_WorkerThread( ObjectRequestHandlerServer orhs , ObjectRequest req , String command )
    {
        ivORHS = orhs;
        ivRequest = req;
        ivCommand = command;
        // Ende Constructor
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// Methods /////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////
    /**
     * der Abarbeiter einer bestimmten Request
     */
    public void run()
    {
        // ivCommand.equals throws on a null command; a command matching no constant falls through
        // every branch, so the request is neither finished nor denied here.
        if ( ivCommand.equals( COM_GET_SHORT_SESSION_INFOS ) )
        {
            getShortSessionInfos();
        }
        else if ( ivCommand.equals( COM_GET_OBJECT_LOG ) )
        {
            getObjectLog();
        }
        else if ( ivCommand.equals( COM_GET_SESSION_PROFILE ) )
        {
            handleGetSessionProfile();
        }
        else if ( ivCommand.equals( COM_LOAD_IMAGE ) )
        {
            handleLoadImage();
        }
        else if ( ivCommand.equals( COM_GET_SERVICE_CARETAKER_PACK ) )
        {
            // The service manager receives this handler and answers the request itself; this
            // branch does not finish or deny.
            OBRHS_Service_Manager.handleGetServiceCaretakerStartPack( ivRequest , ivORHS );
        }
        else if ( ivCommand.equals( COM_DEMO_EXPORT ) )
        {
            // createDemo reports success as a boolean; ivObject is sent back with whatever content
            // the exporter left in it.
            if ( DemoExporteur.createDemo( ivRequest ) )
            {
                ivORHS.finishRequest( ivRequest );
            }
            else
            {
                ivORHS.denyRequest( ivRequest );
            }
        }
        else if ( ivCommand.equals( COM_DEMO_IMPORT ) )
        {
            // Same pattern as the export branch: a false result from the importer denies the
            // request.
            if ( DemoExporteur.importFromDemo( ivRequest ) )
            {
                ivORHS.finishRequest( ivRequest );
            }
            else
            {
                ivORHS.denyRequest( ivRequest );
            }
        }
        else if ( ivCommand.equals( COM_MOUSE_TRAFFIC_REPORT ) )
        {
            // The traffic report writes its result into the request itself and only signals
            // success or failure.
            if ( TrafficReport.getMouseTrafficReport( ivRequest ) )
            {
                ivORHS.finishRequest( ivRequest );
            }
            else
            {
                ivORHS.denyRequest( ivRequest );
            }
        }
        else if ( ivCommand.equals( COM_LICENSE_USAGE_REPORT ) )
        {
            try
            {
                // ivObject must hold a long[] beforehand; a failed cast or any exception from the
                // report is caught and turned into a denial. The false flag is the only difference
                // from the line-usage branch below, which passes true.
                ivRequest.ivObject = LineLicenseUsageReport.getLineLicenseUsageReport(
                        ivRequest.ivGroup ,
                        (long[]) ivRequest.ivObject ,
                        false );
                ivORHS.finishRequest( ivRequest );
            }
            catch ( Exception e )
            {
                ivORHS.denyRequest( ivRequest );
            }
        }
        else if ( ivCommand.equals( COM_LINE_USAGE_REPORT ) )
        {
            try
            {
                ivRequest.ivObject = LineLicenseUsageReport.getLineLicenseUsageReport(
                        ivRequest.ivGroup ,
                        (long[]) ivRequest.ivObject ,
                        true );
                ivORHS.finishRequest( ivRequest );
            }
            catch ( Exception e )
            {
                ivORHS.denyRequest( ivRequest );
            }
        }
        else if ( COM_LINE_EVALUATTION_REPORT.equals( ivCommand ) )
        {
            try
            {
                // Same long[] input contract as the usage reports; any exception denies the
                // request.
                ivRequest.ivObject = TierSchutz.getLineEvaluationReport( ivRequest.ivGroup ,
                        (long[]) ivRequest.ivObject );
                ivORHS.finishRequest( ivRequest );
            }
            catch ( Exception e )
            {
                ivORHS.denyRequest( ivRequest );
            }
        }
        // Ende run
    }

    /**
     * Das Laden und Senden von Bildern an den Client
     */
    private void handleLoadImage()
    {
        // ivObject must hold a Long image ID; these casts run before the try block.
        Long longi = (Long) ivRequest.ivObject;
        long uid = longi.longValue();
        String group = ivRequest.ivGroup;
        try
        {
            // The ID is passed as its decimal text, e.g. 42 becomes "42"; a null result counts as
            // no image and leads to a denial.
            Vector erg = DataLayer.cvDataLayer.loadImage( group , Long.toString( uid ) );
            if ( erg != null )
            {
                ivRequest.ivObject = erg;
                ivORHS.finishRequest( ivRequest );
            }
            else
            {
                // Cleared so the denied reply carries no object instead of the original Long.
                ivRequest.ivObject = null;
                ivORHS.denyRequest( ivRequest );
            }
        }
        catch ( Exception e )
        {
            Log.warn( "Problem beim handleSendImage " , e , this );
            ivORHS.denyRequest( ivRequest );
        }
        // Ende handleLoadImage
    }

    /**
     * ermittelt Kurzinfos zu allen Sessions eines Benutzers
     */
    private void getShortSessionInfos()
    {
        // ivObject holds the user ID as a Long; the result replaces it with a Vector of
        // ShortSessionInfo.
        Long longi = (Long) ivRequest.ivObject;
        long uid = longi.longValue();
        Vector erg = new Vector();

        try
        {
            if ( ! DataLayer.USE_DB ) // ohne Datenbank
            {
                // Without a database the sessions are scanned by ID; the loop runs from 1 up to
                // lid - 1, so with lid 4 the IDs 1, 2 and 3 are checked.
                int lid = DataLayer.cvDataLayer.getLastID( ivRequest.ivGroup , 5 );
                for ( int i = 1 ; i < lid ; i++ )
                {
                    // A null result for an ID is skipped by the check below.
                    Session sess = (Session) ObjectStore.getObjectDeadOrAlive( 5 ,
                            i ,
                            ivRequest.ivGroup ,
                            null ,
                            false );
                    // Only sessions whose SES_USER equals the requested user ID are collected.
                    if ( ( sess != null ) && ( sess.getLong( "SES_USER" ) == uid ) )
                    {
                        erg.add( new ShortSessionInfo( sess ) );
                    }
                }
            }
            else
            // Datenbank
            {
                // In database mode the assistant fills erg directly instead of scanning sessions
                // one by one.
                DBAssistant.fillShortSessionInfos( ivRequest.ivGroup , uid , erg );
            }

            // An empty Vector still finishes the request; only an exception denies it.
            ivRequest.ivObject = erg;
            ivORHS.finishRequest( ivRequest );
        }
        catch ( Exception e )
        {
            Log.warn( "Problem beim handleGetSessions " , e , this );
            ivORHS.denyRequest( ivRequest );
        }
        // Ende getShortSessionInfos
    }

    /**
     * ermittelt ein Sessionprofil und liefert das zurueck
     */
    private void handleGetSessionProfile()
    {
        try
        {
            // ivObject holds the session ID as decimal text; a parse failure or a failed cast
            // lands in the catch and denies.
            String s = (String) ivRequest.ivObject;
            long sid = Long.parseLong( s );
            StringBuilder msb = null;

            msb = new StringBuilder( 3000 );
            // detailsImmer true appends the session even when parsing yields no commands; with no
            // matching session msb stays empty and an empty string is sent back.
            appendFullSessionInfo( sid , null , 0 , 0 , msb , true , 0 );

            ivRequest.ivObject = msb.toString();

            // Memory wieder freigeben
            msb.setLength( 0 );
            msb = null;
        }
        catch ( Exception e )
        {
            Log.warn( "Problem beim handleGetSessionProfile " , e , this );
            ivORHS.denyRequest( ivRequest );
            return;
        }

        // Reached only when the try block completed; the return in the catch prevents a second
        // answer for the same request.
        ivORHS.finishRequest( ivRequest );
        // Ende handleGetSessionProfile
    }

    /**
     * 	ermittelt die Objektlogs (nur die darstellbaren)
     *
     */
    private void getObjectLog()
    {
        // The request string is split at '_' and must give exactly three parts; parts 1 and 2 are
        // read as object type and ID, part 0 is not used because the group comes from ivGroup.
        Zeile z = new Zeile( (String) ivRequest.ivObject , '_' );
        if ( z.size() != 3 )
        {
            Log.warn( "handleGetSessionInfo Error Informations malformed " + ivRequest.ivObject , this );
            ivORHS.denyRequest( ivRequest );
            return;
        }
        // jetzt liegen die Informationen vor:
        // Gruppe ist bereits vorbereitet
        int objTyp = z.getInt( 1 , 0 );
        long objID = z.getLong( 2 , 0 );

        // Gibt es das Objekt ueberhaupt?
        IDObject obi = ObjectStore.getObjectDeadOrAlive( objTyp , objID , ivRequest.ivGroup , null , false );
        // An unknown object denies the request before any session is read.
        if ( obi == null )
        {
            Log.warn( "handleGetSessionInfo Error no object for group: " + ivRequest.ivGroup + " Type: " + objTyp
                    + " ID: " + objID + " from Informations " + ivRequest.ivObject
                    , this );
            ivORHS.denyRequest( ivRequest );
            return;
        }

        // bei Benutzern ausserhalb der Service-Gruppe werden Service-Sessions ausgelassen
        boolean isUser = objTyp == 6;
        // Only the "service" group itself also sees a user's sessions with IDs of zero or less.
        boolean isService = ivRequest.ivGroup.equals( "service" );

        StringBuilder tsb = new StringBuilder();
        // Keyed by session start time so that the output is chronological; each key holds a Vector
        // because several sessions can share one start time.
        TreeMap sessComsByStart = new TreeMap();

        // A null set means the object has no sessions, and the request then finishes with an empty
        // string.
        TreeSet sessionIDs = DataLayer.USE_DB ? DBAssistant.getSessionIDs( ivRequest.ivGroup , objTyp , objID )
                : obi.getSessions();
        // sessionIDs == null -> keine Sessions vorhanden
        if ( sessionIDs != null )
        {
            // alle Sessions nach Startzeit einsortieren
            for ( Iterator iter = sessionIDs.iterator() ; iter.hasNext() ; )
            {
                long sessID = ( (Long) iter.next() ).longValue();
                // For user objects (type 6) outside the service group, session IDs of zero or less
                // are skipped.
                if ( isUser && ( ! isService ) && ( sessID <= 0 ) )
                {
                    // Sessions mit ID <= 0 gehoeren zur Service-Gruppe
                    continue;
                }
                // Cleared so that each map entry holds exactly one session; with tsb empty,
                // appendFullSessionInfo adds no leading '#'.
                tsb.setLength( 0 );
                // A session with no commands for this object returns Long.MIN_VALUE and leaves tsb
                // empty; that key sorts first, so its empty strings are joined while msb is still
                // empty and add neither text nor '#'.
                long sessStart = appendFullSessionInfo( sessID , obi , objTyp , objID , tsb , false , Long.MIN_VALUE );
                Long key = new Long( sessStart );
                Vector v = (Vector) sessComsByStart.get( key );
                if ( v == null )
                {
                    v = new Vector();
                    sessComsByStart.put( key , v );
                }
                // The text is copied out of tsb here, before the next iteration clears it.
                v.add( tsb.toString() );
            }
        }

        // jetzt ist alles in der sessComsByStart
        StringBuilder msb = new StringBuilder( 3000 );
        // TreeMap values come in ascending key order, so sessions appear oldest first.
        for ( Iterator iterator = sessComsByStart.values().iterator() ; iterator.hasNext() ; )
        {
            Vector v = (Vector) iterator.next();
            for ( Iterator iterator2 = v.iterator() ; iterator2.hasNext() ; )
            {
                String sc = (String) iterator2.next();
                // '#' separates the sessions, while '|' separates details from commands inside one
                // session.
                if ( msb.length() != 0 )
                {
                    msb.append( "#" );
                }
                msb.append( sc );
            }
            v.clear();
        }
        sessComsByStart.clear();
        ivRequest.ivObject = msb.toString();

        // alles wieder abraeumen
        msb.setLength( 0 );
        msb = null;

        ivORHS.finishRequest( ivRequest );

        // Ende getObjectLog
    }

    /**
     * Looks up the session, with negative IDs negated and searched in the "service" group, parses
     * its commands for the given object and appends "details|commands", both Base64 encoded. It
     * returns the session start time in milliseconds when it appends, and defVal otherwise,
     * including when no session is found.
     */
    private long appendFullSessionInfo( long sessionID , IDObject obi , int objTyp , long objID , StringBuilder msb ,
            boolean detailsImmer , long defVal )
    {
        // haben wir Kommandos in der Session?
        long res = defVal;
        Session session = null;
        String sessionGroup = ivRequest.ivGroup;
        // Session type 5 is looked up in the request group for IDs of zero or more; an ID of -12
        // reads session 12 of the "service" group, and the details then name the user from that
        // group.
        if ( sessionID >= 0 )
        {
            session = (Session) ObjectStore.getObjectDeadOrAlive( 5 , sessionID ,
                    ivRequest.ivGroup , null , false );
        }
        else
        {
            session = (Session) ObjectStore.getObjectDeadOrAlive( 5 , - sessionID ,
                    "service" , null , false );
            sessionGroup = "service";
        }
        if ( session != null )
        {
            String creation = "";
            // die geparsten Kommandos der Session
            String parsedCont = creation + CommandParser.parseSession( session , ivRequest.ivGroup , objTyp , objID );

            // With detailsImmer false, a session is appended only when parsing yields text for the
            // given object.
            if ( detailsImmer || ( ( parsedCont != null ) && ( parsedCont.length() != 0 ) ) )
            {
                // Es besteht also Anlass, diese Session anzuhaengen
                // verrate, wann das losging
                res = session.getDate( "IDO_START_DATE" ).getTime();
                // Sessiondetails holen
                String sessDet = getSessionDetails( session , sessionGroup );
                // In getObjectLog the builder is always empty here, so the '#' matters only for
                // callers that append several sessions into one builder.
                if ( msb.length() != 0 )
                {
                    msb.append( "#" );
                }
                // Standard Base64 output contains neither '#' nor '|', so these separators cannot
                // clash with the encoded content.
                msb.append( Base64Manager.encodeBase64( sessDet ) ).append( "|" ).append( Base64Manager.encodeBase64( parsedCont ) );
            }
        }
        return res;
    }

    /**
     * packt die Details der Session in einen String
     * @param sess mit Information zu arbeiten
     * @param group Gruppe, in der der Benutzer gesucht wird
     * @return den Informationsstring
     */
    public static String getSessionDetails( Session sess , String group )
    {
        // The fields are joined as "username (group)|address|start ms|end ms"; a missing address
        // or user gives "unknown", and a missing date gives an empty field.
        String address = "unknown";
        if ( sess.getString( "SES_ADRESS" ) != null )
        {
            address = sess.getString( "SES_ADRESS" );
        }
        String username = "unknown";
        try
        {
            // Users are type 6 in the given group; any exception during the lookup keeps username
            // as "unknown".
            User usi = (User) ObjectStore.getObjectDeadOrAlive( 6 , sess.getLong( "SES_USER" ) , group , null , false );
            if ( usi != null )
            {
                username = (String) usi.get( "USR_NAME" );
                username += " (" + group + ")";
            }
        }
        catch ( Exception e )
        {
            // interessiert uns hier nicht
        }
        String startDate = "";
        Date date = sess.getDate( "IDO_START_DATE" );
        if ( date != null )
        {
            startDate = Long.toString( date.getTime() );
        }
        String endDate = "";
        date = sess.getDate( "IDO_END_DATE" );
        if ( date != null )
        {
            endDate = Long.toString( date.getTime() );
        }

        return username + "|" + address + "|" + startDate + "|" + endDate;
    }
}
