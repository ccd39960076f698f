/*
 * Represents one client connection on the server. The constructor creates a NetSender and a
 * NetReceiverServer on the socket streams and starts both threads. Static helpers walk
 * ServerPortal's communicators to describe them or kill them, and killSpecificCommunicator is the
 * ordered teardown: mark, stop receiving, optional farewell, stop sending, wait while busy, end
 * session, commitSuicide. The status only moves upward through the constants, except that READY
 * and DORMANT may switch either way. Group, user and session queries are delegated to the
 * receiver.
 */
package de.mellerel.netobjects.network.server;

import de.mellerel.netobjects.network.Communicator;
import de.mellerel.netobjects.network.NetSender;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.session.UndoRedoState;
import de.mellerel.netobjects.util.Log;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.main.MausoleumServer;
import mausoleum.main.ProcessDefinition;
import mausoleum.room.Room;

public class ServerCommunicator extends Communicator{
	// welcher Zustand? Siehe unten.
	public final static int STATUS_NEW = 1;
	public final static int STATUS_LOGGEDIN = 2;
	public final static int STATUS_READY = 3;
	public final static int STATUS_INACTIVE = 4;
	public final static int STATUS_DORMANT = 5;
	// der aktuelle Status
	private int ivStatus = STATUS_NEW;
	// ist der Typ Administrationsaffin?
	private boolean ivAdministrator = false;
	// die IP-Adresse des Clients
	private String ivNetAddress = null;

	
	
	/**
	 * These bounds for setStatus are tied to the first and last status constants.
	 */
	private static final int MIN_STATUS = STATUS_NEW;
	private static final int MAX_STATUS = STATUS_DORMANT;
	
	/**
	 * Builds one transport line per registered communicator and flags the one identical to ich;
	 * the result is empty when not running as an initialized server.
	 */
	public static String getAllCommunicatorsDescr(ServerCommunicator ich) {
		StringBuffer msb = new StringBuffer();
		
		if (!ProcessDefinition.isServer() || !MausoleumServer.isInitialized()) return msb.toString();
		for (Enumeration en = ServerPortal.getCommunicators(); en.hasMoreElements();) {
			ServerCommunicator sc = (ServerCommunicator)en.nextElement();
			msb.append(ServerCommunicatorInfo.getTransportString(sc,sc==ich)).append("\n");
		}
		return msb.toString();
	}
	
	
	public static void killAllCommunicatorsOfGroup (String group) {
		if (!ProcessDefinition.isServer() || !MausoleumServer.isInitialized()) return;
		// Matches are collected first and killed afterwards, because each kill removes its
		// communicator from ServerPortal during commitSuicide.
		Vector toKill = new Vector();
		for (Enumeration en = ServerPortal.getCommunicators(); en.hasMoreElements();) {
			ServerCommunicator sc = (ServerCommunicator)en.nextElement();

			if ( group.equals(sc.getGroupName())) { 
				toKill.add(sc);
			}
		}
		for (Iterator it=toKill.iterator(); it.hasNext();){
			ServerCommunicator sc = (ServerCommunicator)it.next();
			// Passing null as ich means that no communicator is exempt.
			killCommunicator(sc.ivID,null);
		}
	}
	
	
	public static boolean killCommunicator (long id,ServerCommunicator ich) {
		if (!ProcessDefinition.isServer() || !MausoleumServer.isInitialized()) return false;
		// A communicator can't kill itself this way: if ich has the id, nothing happens and false
		// is returned.
		if (ich != null && ich.ivID == id) return false;

		for (Enumeration en = ServerPortal.getCommunicators(); en.hasMoreElements();) {
			ServerCommunicator sc = (ServerCommunicator)en.nextElement();
			if ( sc.ivID==id ) {
				// Only the first communicator with the id is killed, with a farewell message.
				killSpecificCommunicator (sc,true);
				return true;
			}
		}
		return false;
	}
	
	
	public static void killSpecificCommunicator (ServerCommunicator sc, boolean mitTodeskuss) {
		if (!ProcessDefinition.isServer() || !MausoleumServer.isInitialized()) return;
		
		if ( sc==null ) return;

			// Marking first makes isInterstedInGroup exclude this communicator and makes
			// sendObjectAndUR stop sending.
			sc.setWillBeKilled();

			// Beschreibung vor dem Abbau merken, danach sind Gruppe und Benutzer weg
			String commu = sc.toString();
            Log.debug( "Try to kill " + commu, ServerCommunicator.class );

			if ( sc.ivReceiver != null ) {
                ((NetReceiverServer) sc.ivReceiver).stopReceiving();
			}
            Log.debug( "Receiver stopped receiving " + commu, ServerCommunicator.class );

			if ( mitTodeskuss ) {
				// Sag ein letztes Mal Tschuess ...
				try {
					// The farewell is sent directly; a failure is only logged so that the teardown
					// goes on.
					sc.ivSender.doSendObjectNow( "Halt ihn fest, dass er nicht fall!" );
                    Log.log( "Sender received farewell kiss " + commu, ServerCommunicator.class );
				} catch ( Throwable e ) {
                    Log.error( "Problem sending death message ", e, ServerCommunicator.class );
				}
			}

			sc.ivSender.stopSending();

            Log.debug( "Sender stopped sending " + commu, ServerCommunicator.class );

			// Und nun warte ich noch "brav", bis der Communicator frei ist
			while ( sc.ivIsBusy ) {
				try {
					Thread.sleep( 100 );
				} catch ( Exception e ) {
				}
			}

            // Must come before commitSuicide, which drops the receiver that ends the session.
            sc.endYourSession();

            Log.debug( "Ended session " + commu, ServerCommunicator.class );

			sc.commitSuicide();

            Log.debug( "Communicator commited suicide " + commu, ServerCommunicator.class );
		
	}
	

/**
 * Allererzeugung des Communicators
 */

	public ServerCommunicator (Socket socket,InputStream is, OutputStream os) {
		super();
		ivSocket = socket;
		// Without a socket the address stays null.
		if (ivSocket != null){ 
			ivNetAddress = ivSocket.getInetAddress().toString();
		}else{
			ivNetAddress = null;
		}
		
		// The sender is started before the receiver, so replies the receiver triggers, such as to
		// command 1, have a running sender.
		ivSender = new NetSender(this,os);
		ivSender.start();
		
		ivReceiver = new NetReceiverServer(this,is);
		ivReceiver.start();
	}

	

	
	
	/**
	 * Netadresse des Mausis.
	 */
	public String getNetAddress() {
		return ivNetAddress;
	}
	/**
	 * Without a receiver or session, the UndoRedoState is returned as newly constructed.
	 */
	public UndoRedoState getUndoRedoState() {
		UndoRedoState erg = new UndoRedoState();
		if (ivReceiver != null) {
            NetReceiverServer nrs = (NetReceiverServer) ivReceiver;
			Session sess = nrs.getSession();
			if (sess != null) {
			erg.ivU = sess.isUndoPossible();
			erg.ivR = sess.isRedoPossible();
		}
		}
		return erg;
	}
	
	/**
	 * Mausisession.
	 */
	public Session getSession() {
		if (ivReceiver != null) {
            NetReceiverServer nrs = (NetReceiverServer) ivReceiver;
			return nrs.getSession();
		}
		return null;
	}
	/**
	 * Benutzerraumname
	 */
	public String getRoomName(String defVal) {
		Session sess = getSession();
		// Falls back to defVal when there is no session or the room id is zero or negative, and
		// when the lookup gives null.
		if (sess == null || sess.ivServiceRoomID <= 0) return defVal;
		Room room = (Room)ObjectStore.getObjectDeadOrAlive(10,sess.ivServiceRoomID,"service",null,false);
		
		return room!=null?room.getName():defVal;
	}

	/**
	 * get die Bedeutung des Status.
	 */
	public String getStatusString() {
		switch (ivStatus) {
			case STATUS_NEW:
				return "NEW";
			case STATUS_LOGGEDIN:
				return "LOGGED_IN";
			case STATUS_READY:
				return "READY";
			case STATUS_INACTIVE:
				return "INACTIVE";
			case STATUS_DORMANT:
				return "DORMANT";
		}
		// Unreachable through setStatus, which only allows the five constants.
		return "undefined";
	}
	/**
	 * get den Status.
	 */
	public int getStatus() {
		return ivStatus;
	}

	public void setIsAdministrator(boolean isAdmin) {
		ivAdministrator = isAdmin;
		
	}

	public boolean isAdministrator() {
		return ivAdministrator;
	}

/**
 * set den Status. Bei falschen Werten Exception
 * @param status
 * @throws IllegalArgumentException
 */
	public void setStatus(int status) throws IllegalArgumentException{
		// Allowed: any value from 1 to 5 that is not lower than the current one (including the
		// same), plus READY to DORMANT and back. Example: READY(3) to INACTIVE(4) passes,
		// DORMANT(5) to READY(3) passes, INACTIVE(4) to READY(3) throws.
		if (status < MIN_STATUS || status > MAX_STATUS) {
			throw new IllegalArgumentException("Status "+status+" not defined");
		}else if ((status==STATUS_READY && ivStatus==STATUS_DORMANT)
            || (status==STATUS_DORMANT && ivStatus==STATUS_READY) 
            || status >= ivStatus) { 
			ivStatus = status;
		}else{
			throw new IllegalArgumentException("Statuschange from "+ivStatus+" to "+status+ " not allowed");
		}
	}
	
/**
 * Auf welcher Gruppen bin ich im Authentifizierungsschacht??
 */

	public String getGroupName () {
		return (ivReceiver != null ? ((NetReceiverServer) ivReceiver).getGroupName() : "?");
	}

	/**
	 * Stellt fest, ob dieser Communicator fuer eine bestimmte Gruppe
	 * zustaendig ist.
	 */
	public boolean isInterstedInGroup (String groupName) {

		// A communicator marked to be killed is never reported as interested.
		if ( ivReceiver != null && !willBeKilled() ) {
			if ( ((NetReceiverServer) ivReceiver).isInterstedInGroup( groupName ) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fuer Debuginfos
	 */

	public String getUserName () {
		return (ivReceiver != null ? ((NetReceiverServer) ivReceiver).getUserName() : "?");
	}

	/**
	 * Fuer Debuginfos
	 */

	public int getNumCommands () {
		// Counts the session commands of the request handler, which the receiver gives as 0
		// without one.
		return ((NetReceiverServer) ivReceiver).getNumCommands();
	}

	public void endYourSession () {
		if (ivReceiver!=null){
		// gebe Session von Kommunikationsobjekt und co ;-)
		ivReceiver.endYourSession();}
	}

	/**
	 * Unregisters from ServerPortal, then tears down receiver, sender and socket in that order; an
	 * exception skips the remaining steps, EOFException silently and others with a warning.
	 */
	public synchronized void commitSuicide () {
		setWillBeKilled();

		try {

			ServerPortal.removeCommunicatorToClient(this);

			if (ivReceiver!=null){ 
				ivReceiver.commitSuicide();
				ivReceiver = null;
			}

			if (ivSender!=null){
				ivSender.commitSuicide();
				ivSender = null;
			}

			if (ivSocket != null){ 
				ivSocket.close();
				ivSocket = null;
			}
		} catch (EOFException e) {
		} catch (Exception e) {
			Log.warn("Communicator Problem: ",e,this);
		}
	}

	public void fahrRunter() {

		// Marks the communicator, then lets the receiver's fahrRunter kill it through
		// killSpecificCommunicator without a farewell.
		setWillBeKilled();
		if ( ivReceiver != null ) {
            NetReceiverServer orh = (NetReceiverServer) ivReceiver;
			orh.fahrRunter();
		}
	}

	/**
	 * bloquierende Methode zum Senden eines Objektes
	 */

	public void sendObjectAndUR ( Object toSend ,boolean mitUndoRedo) {
		// willBeKilled is checked again before each part because a kill may start in between.
		if ( willBeKilled() ) {
			Log.debug( "Communicator [" + toString()
                + "] will be killed. Will not send object", this );
		}
		if ( !willBeKilled() )
			if ( toSend != null )
				sendObject( toSend );

		if ( willBeKilled() ) {
			Log.debug( "Communicator [" + toString()
                + "] will be killed. Will not send UndoRedoState",this );
		}
		// The undo/redo state is only sent in READY status; in LOGGEDIN, for example, only the
		// object goes out, and a null object is skipped.
		if ( !willBeKilled() )
			if ( getStatus() == STATUS_READY )
				sendObject( getUndoRedoState() );
	}

	/**
	 * After teardown the group and user show as "?", since both are read through the receiver.
	 */
	public String toString () {
		StringBuilder msb = new StringBuilder();
		msb.append ("Communicator to client (Status: ");
		msb.append (getStatusString());
		msb.append (", ");msb.append ("Address: ");
		msb.append (getNetAddress());
		msb.append (", ");msb.append ("Group: ");
		msb.append (getGroupName());
		msb.append (", ");msb.append ("User: ");

		msb.append (getUserName());
		msb.append (")");
		return msb.toString();
	}
}
