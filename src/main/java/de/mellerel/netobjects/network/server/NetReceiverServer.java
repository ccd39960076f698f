/*
 * Runs the server-side receive loop for one client connection. The run loop blocks on
 * getNextObject, passes each ObjectRequest to the ObjectRequestHandlerServer built in the
 * constructor, and answers single-byte commands from the client. The request handler holds the
 * group, user and session, and the getters here read them through casts. Shutdown goes through
 * fahrRunter, which hands the owning ServerCommunicator to
 * ServerCommunicator.killSpecificCommunicator, and that in turn calls endYourSession and
 * commitSuicide here. While a request is handled, ivCommunicator.ivIsBusy stays set so that the
 * kill sequence waits for it to finish.
 */
package de.mellerel.netobjects.network.server;

import de.mellerel.netobjects.network.NetReceiver;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.util.Log;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OptionalDataException;
import java.net.SocketException;
import java.util.HashSet;

/**
 * Diese Implementation des abstrakten Receivers besitzt als RequestHandler einen ObjectRequestHandlerServer. Darueber
 * hinaus ist dies eine Server-spezifische Erweiterung des Receivers
 */

public class NetReceiverServer extends NetReceiver{
	public boolean					ivNormalClientSession			= false;
	public boolean					ivServiceCaretakerSession		= false;
	public HashSet					ivInterestedGroups				= null;

	public NetReceiverServer ( ServerCommunicator dasIch, InputStream is ) {
		super(dasIch, is);
		// Every later cast of ivRequestHandler to ObjectRequestHandlerServer relies on this
		// assignment.
		ivRequestHandler = new ObjectRequestHandlerServer(dasIch);
	}

	public void endYourSession () {
        ObjectRequestHandlerServer orhs = (ObjectRequestHandlerServer) ivRequestHandler;
		orhs.endYourSession();
	}

	public void stopReceiving () {
		// Only clears ivShouldReceive; ivShouldRun, which the run loop tests, is left unchanged.
		ivShouldReceive = false;
	}

	public String getGroupName () {
        // Returns "?" once commitSuicide has dropped the request handler.
        return (ivRequestHandler != null ? ((ObjectRequestHandlerServer) ivRequestHandler).ivGroupName :"?");
	}

	/**
	 * Checks the handler's main group name first, then its extra group name, then, only for a
	 * service session, the session's set of group names; a null groupName gives false.
	 */
	public boolean isInterstedInGroup ( String groupName ) {
		if ( groupName != null ) {
            ObjectRequestHandlerServer orhs = (ObjectRequestHandlerServer) ivRequestHandler;
			if ( groupName.equals( orhs.ivGroupName )) {
				return true;
			}
			if ( orhs.ivGroupNameHOSExtra != null && groupName.equals( orhs.ivGroupNameHOSExtra )) {
				return true;
			}

            Session session = orhs.ivSession;
			if ( session != null ) {
				if ( session.ivIsServiceSession && session.ivGroupNames != null ) {
					// A service session with a set answers from the set alone; a session that is
					// not a service session never reaches this check, so it gives false even if
					// its set holds the name.
					return session.ivGroupNames.contains( groupName );
				}
			}
		}
		return false;
	}

	public String getUserName () {
        return (ivRequestHandler != null ? ((ObjectRequestHandlerServer) ivRequestHandler).ivUserName :"?");
	}

	public int getNumCommands () {
        // Gives 0 once the request handler is gone.
        return (ivRequestHandler != null ? ((ObjectRequestHandlerServer) ivRequestHandler).getNumSessionCommands() :0);
	}

    /**
     * Session der aktuellen Verbindung.
     */
    public Session getSession () {
        // Gives null once commitSuicide has run.
        return (ivRequestHandler != null ? ((ObjectRequestHandlerServer) ivRequestHandler).ivSession : null);
    }
	
/**
 * Hier werden empfangene Objekte ueberprueft und z.B. an die richtigen Handler weitergereicht. 
 * Der Hauptthread fordert in der run-Methode: Object empfangeneObjekt = getNextObject();
 * die Objekte an.......
 */

	public void run () {
		Object empfangeneObjekt;

		while ( ivShouldRun ) {
			try {
				// Bloquierend
				empfangeneObjekt = ivShouldRun ? getNextObject() : null;
				
				if ( empfangeneObjekt != null && ivCommunicator != null ) {
                    // The superclass counter ivEOFZaehler is reset whenever any object arrives.
                    ivEOFZaehler = 0;
					// Das Objekt ist da.

                    if ( empfangeneObjekt instanceof ObjectRequest ) {
					
						if ( ivCommunicator != null ) {
							// Alles was vom Client und damit im Objektmodell von einem Objekt kommt
							// geht zum ObjectRequestHandler. 
                            ObjectRequest or = (ObjectRequest) empfangeneObjekt;

							// The busy flag makes killSpecificCommunicator wait until this request
							// is done; finally clears it even if handling throws, and the null
							// check is needed because fahrRunter may null ivCommunicator
							// meanwhile.
							ivCommunicator.ivIsBusy = true;
							try {
								ivRequestHandler.handleObjectRequest( or );
							} finally {
								if ( ivCommunicator != null )
									ivCommunicator.ivIsBusy = false;
							}
						}
                    } else if ( empfangeneObjekt instanceof Byte ) {
                        // Kommando vom anderen Ende. Es gibt zur Zeit 2 Arten: new Byte(1) == Verbindung testen
                        // oder new Byte(2) == Verbindung runterfahren.
                        switch ( ((Byte) empfangeneObjekt).intValue()) {
							// Command 1 answers with the current time as a Long and, because of
							// false, without an undo/redo state.
							case 1:
								( (ServerCommunicator) ivCommunicator )
										.sendObjectAndUR( new Long( System.currentTimeMillis()), false );
								break;
							// Command 2 shuts the connection down; other byte values are ignored.
							case 2:
								fahrRunter();
								break;
						}
					}
				}
            } catch ( ClassNotFoundException e ) {
				// Meldung und weitermachen
                Log.error( "Communicator Problem using "
                        + (ivCommunicator != null ? ivCommunicator.toString() :""), e, this );
            } catch ( OptionalDataException e ) {
				// Meldung und weitermachen
                Log.error( "Communicator Problem using "
                        + (ivCommunicator != null ? ivCommunicator.toString() :""), e, this );
            } catch ( SocketException e ) {
				// On a socket error the loop ends through break in every case, but it logs and
				// shuts down only while ivShouldRun is still set.
				ivCommunicator.setWillBeKilled();
				if ( ivShouldRun ) {
                    Log.error( "Communicator Problem using "
                            + (ivCommunicator != null ? ivCommunicator.toString() :""), e, this );
					ivShouldReceive = false;
					fahrRunter();
				}
				break;
			} catch ( java.io.EOFException e ) {
				// Verbindung wurde vom anderen Ende ohne Byte-Kommando geschlossen
				ivCommunicator.setWillBeKilled();
				if ( ivShouldRun ) {
                    Log.debug( "EOFException... must be a Mac. Using "
                            + (ivCommunicator != null ? ivCommunicator.toString() :""), this );
                }
                // fahrRunter clears ivShouldRun, which ends the loop; if shutdown already
                // happened, the call does nothing.
                fahrRunter();
			} catch ( Throwable e ) {
				ivCommunicator.setWillBeKilled();
				if ( ivShouldRun ) {
                    Log.error( "Communicator Problem using "
                            + (ivCommunicator != null ? ivCommunicator.toString() :""), e, this );
				}
                // Any other error also ends the connection, unlike the two exception types above,
                // which are only logged before the loop goes on.
                fahrRunter();
			}
			// Also clears the flag after exceptions, so a kill waiting on ivIsBusy is not held up.
			if ( ivCommunicator != null )
				ivCommunicator.ivIsBusy = false;
		}
	}

	public  String toString(){
		return "Netreceiver for "+ivCommunicator;
	}


/**
 * Fahre Empfangsverbindung runter. 
 */
	public void fahrRunter () {
		// The ivShouldRun guard lets repeated calls, for example from the EOF handler after a
		// command 2, do nothing.
		if ( ivShouldRun ) {
			ivShouldRun = false;

			// dann schmeiss ich den Communicator weg und fertig....
			if ( ivCommunicator != null ) {
                // Passes false, so no farewell message is sent to the client.
                ServerCommunicator.killSpecificCommunicator( (ServerCommunicator) ivCommunicator, false );
				ivCommunicator = null;
			}

		}
	}

	/**
	 * Ends the session before dropping the handler; afterwards the getters give "?", 0 or null.
	 */
	public synchronized  void commitSuicide () {
		super.commitSuicide();

		ivCommunicator = null;
		if ( ivRequestHandler != null ) {
            ((ObjectRequestHandlerServer) ivRequestHandler).endYourSession();
			ivRequestHandler = null;
		}

	}
}
