package de.mellerel.netobjects.objectstore.requesthandler;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.network.server.ServerCommunicator;
import de.mellerel.netobjects.network.server.ServerPortal;
import de.mellerel.netobjects.objectstore.CommandManager;
import de.mellerel.netobjects.objectstore.ObjectPortal;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStoreServer;
import de.mellerel.netobjects.objectstore.SearchProcess;
import de.mellerel.netobjects.objectstore.actions.OBRHAction;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Abarbeitungsinstanz auf dem Server
 */
public class ObjectRequestHandlerServer extends ObjectRequestHandler
			  implements Runnable
{
	// maximale Anzahl gleichzeitiger Suchen
	public static final int MAX_SEARCHES = 3;
	public static final int MAX_SEND_OBJECTS = 25;
	public static final String DAS_WARS = "DAS_WARS";
	// Standard-Adminpasswort, falls keine Passwortdatei vorhanden ist
	private static final String DEFAULT_ADMIN_PASSWORD = "ADMIN_PASSWORD_PLACEHOLDER";
	public static final String ADMIN_PASSWORD_DIRNAME = "data";
	public static final String ADMIN_PASSWORD_FILENAME = ADMIN_PASSWORD_DIRNAME
				  + "/madmpw.txt";
	// Details des Loglevels
	public static final String MIN_LOG_LEVEL_FILENAME = ADMIN_PASSWORD_DIRNAME
				  + "/minloglevel.txt";

	// laufende Suchprozesse
	public static final HashMap SEARCHES = new HashMap( MAX_SEARCHES );	//   long (ID) -> SearchProcess
	public static final HashMap OBJECT_HOLER = new HashMap( 100 );	//  long (ID) -> ObjectHolder
	// Liste aller schon erledigten ObjectHolder
	public static final HashMap OBJECT_HOLER_FINISHED = new HashMap( 100 );	//   long (ID) -> ObjectHolder

	/**
	 * While false, every new request is denied. It is set false by handleCOMMITSUICIDE and never
	 * set back to true here.
	 */
	public static boolean cvActive = true;
	public static String cvAktAdminPassword = null;

	// die Instanzvariablen
	public ServerCommunicator ivCommunicator;
	public Session ivSession;
	public String ivGroupName;
	public String ivGroupNameHOSExtra;
	public String ivUserName;

	public ObjectRequestHandlerServer( ServerCommunicator sc )
	{
		ivCommunicator = sc;
		ivSession = null;
		ivGroupName = null;
		ivGroupNameHOSExtra = null;
		ivUserName = null;

		// The password is read on every construction into a shared static. A missing or blank file
		// falls back to the built-in default.
		String password = FileManager.getStringFromFile( ADMIN_PASSWORD_FILENAME
					  , false );
		cvAktAdminPassword = ( ( password == null || password.trim().length() == 0 )
					  ? DEFAULT_ADMIN_PASSWORD
					  : password );
		// Ende Constructor
	}

	// bearbeitet einen Request
	public void dohandleObjectRequest( ObjectRequest or )
	{
		if ( ! cvActive )
		{
			// Server ist passiv
			denyRequest( or );
			return;
		}

		try
		{
			long startMillis = System.currentTimeMillis();
			if ( Log.shouldLog( 0 ) )
			{
				Log.subdebug( "New Objectrequest " + or.toShortString()
						  , this );
			}
			// On the normal path the action itself must finish or deny the request. Any exception
			// is logged and denies it.
			OBRHAction.handleRequest( or , this );

			if ( Log.shouldLog( 0 ) )
			{
				Log.subdebug( "Finished Objectrequest ("
							  + ( System.currentTimeMillis() - startMillis )
							  + " ms) "
							  + or.ivMagicString , this );
			}
		}
		catch ( Exception e )
		{
			Log.error( "Problem executing request " + or , e
						  , ObjectRequestHandlerServer.class );
			denyRequest( or );
		}
		// Ende dohandleObjectRequest
	}

	// Diese Methode liefert die Anzahl der Sessionkommandos, die im Speicher stehen
	public int getNumSessionCommands()
	{
		Vector v = null;
		if ( ivSession != null )
		{
			v = ivSession.getVector( "SES_COMMAND" );
		}
		// Returns 0 when there is no session or no command vector.
		return ( v == null ) ? 0 : v.size();
	}

	/**
	 * faehrt den Server kontrolliert herunter und beendet die VM
	 */
	public static void handleCOMMITSUICIDE()
	{
		// Ziel: Die DatenbankArbeit muss zum Erliegen kommen
		Log.log( "User requested shutdown", ObjectRequestHandler.class );

		// ab sofort wird keine NEUE Requests mehr angenommen, die im Zweifelsfall die Datenbank besuchen können
		cvActive = false;
		Log.log( "ObjectRequestHandlerServer was set to passive", ObjectRequestHandler.class );
		// Shutdown order: new requests are refused first, then the portal, commands, searches and
		// object portals stop, and the DataLayer is stopped last, so no new work reaches it
		// afterwards.
		ServerPortal.shutDown();
		Log.log( "ServerPortal was shut down", ObjectRequestHandler.class );

		// ab jetzt werden auch keine Sessionkommandos mehr versandtfertig
		CommandManager.cvActive = false;
		Log.log( "CommandManager was set to passive", ObjectRequestHandler.class );

		// den Suchprozessen den garaus machen
		for ( Iterator iter = SEARCHES.values().iterator() ; iter.hasNext() ; )
		{
			SearchProcess sp = (SearchProcess) iter.next();
			sp.commitSuicide();
		}
		SEARCHES.clear();
		Log.log( "Search processes were terminated", ObjectRequestHandler.class );

		// die ObjectPortals ebenfalls stilllegen
		ObjectPortal.dispose();
		Log.log( "ObjectPortal was terminated", ObjectRequestHandler.class );

		// jetzt sind die Datenschleusen dran
		DataLayer.cvActive = false;
		Log.log( "DataLayer was terminated", ObjectRequestHandler.class );

		// Das ist fertig
		Log.log( "User requested shutdown completed", ObjectRequestHandler.class );

		// noch etwas warten
		try
		{
			// The pause runs before System.exit(0), which ends the VM regardless of threads still
			// running.
			Thread.sleep( 2000 );
		}
		catch ( Exception e )
		{
		}
		// der Todesstosser
		System.exit( 0 );
		// Ende handleCOMMITSUICIDE
	}

	/**
	 * legt die Session still
	 */
	public void endYourSession()
	{
		if ( ivSession != null )
		{
			Session sess = ivSession;
			// alles um die Sessionbeendigung
			sess.ivIsNew = false;
			// The end date is set before committing so it is stored with the session. Clearing
			// ivSession afterwards makes repeated calls do nothing.
			sess.set( "IDO_END_DATE", new Date() );
			// Session speichern
			sess.commit( true );
			// jetzt auf dem ObjectStore aktualisieren
			ObjectStoreServer.commitObject( sess , sess.getGroup() );
			// Session freigeben
			ivSession = null;
		}
		// Ende endYourSession
	}

	/**
	 * setzt das Ergebnis in den Request und schliesst ihn ab, wenn finishIt gesetzt ist,
	 * andernfalls wird er abgewiesen
	 */
	public void denyOrFinish( ObjectRequest or , boolean finishIt , Object res )
	{
		// ivObject is overwritten even when the request is then denied.
		or.ivObject = res;
		denyOrFinish( or , finishIt );
	}

	/**
	 * schliesst den Request ab, wenn finishIt gesetzt ist, andernfalls wird er abgewiesen
	 */
	public void denyOrFinish( ObjectRequest or , boolean finishIt )
	{
		if ( finishIt )
		{
			finishRequest( or , ivCommunicator );
		}
		else
		{
			denyRequest( or );
		}
		// Ende denyOrFinish
	}

	public void finishRequest( ObjectRequest or )
	{
		finishRequest( or , ivCommunicator );
	}

	/**
	 * finish() runs before sending, so the sent request carries the finished state. With no
	 * communicator the state changes but nothing is sent.
	 */
	private static void finishRequest( ObjectRequest or , ServerCommunicator communicator )
	{
		if ( or != null )
		{
			or.finish();
			if ( communicator != null )
			{
				communicator.sendObjectAndUR( or , false );
			}
		}
		// Ende finishRequest
	}

	/**
	 * der Objektrequest ist abgewiesen
	 */
	public void denyRequest( ObjectRequest or )
	{
		if ( or != null )
		{
			// As with finishing, the state is set first, and nothing is sent without a
			// communicator.
			or.deny();
			if ( ivCommunicator != null )
			{
				ivCommunicator.sendObjectAndUR( or , false );
			}
		}
		// Ende denyRequest
	}
}
