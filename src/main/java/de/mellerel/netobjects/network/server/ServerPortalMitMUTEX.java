package de.mellerel.netobjects.network.server;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.java.MCLK;
import de.mellerel.netobjects.network.NetSender;
import de.mellerel.netobjects.objectstore.DoObject;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;
import de.mellerel.netobjects.util.MyDate;
import de.mellerel.webstart.ServerPart;

import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.Zeile;
import mausoleum.main.ProcessDefinition;
import mausoleum.sonderreports.SonderReports;

/**
 * ServerPortal: waits on ServerSocket at MCLK.p (all interfaces) and instantiates new
 * ServerCommunicator on incoming connection from Client <br>
 * Also runs BACKUP thread and handles reserveds, shutdown, etc.
 */
public abstract class ServerPortalMitMUTEX {
	/**
	 * Identifier to show normal client <br>
	 * Client: sends after connection, waits for CONNECTION_OK; server: waits after connection
	 * for this signal
	 */
	public final static String NORM_CLIENT_SIGNAL = "NCS";

	/**
	 * Signal to show that connection from Client was accepted <br>
	 * Client: waits for this signal after initiation; server: sends out this signal after
	 * reception of NORM_CLIENT_SIGNAL if NOT full
	 */
	public final static String CONNECTION_OK = "ppe8";

	/**
	 * Signal to show that connection from Client was denied <br>
	 * Client: waits for this signal after initiation; server: sends out this signal after
	 * reception of NORM_CLIENT_SIGNAL if full
	 */
	public final static String LICEX = "Uze7";

	/**
	 * Signal to show that connection from Client was denied <br>
	 * Client: waits for this signal after initiation; server: sends out this signal after
	 * reception of NORM_CLIENT_SIGNAL if in shutdown
	 */
	public final static String SHUTTING_DOWN = "iid92";

	/**
	 * Signal from command line Client to terminate the Server
	 */
	public static final String KILLER_SIGNAL = "KILLER";

	/**
	 * Constant: 1 hour for backup thread interval
	 */
	private final static long BACKUP_WARTEZEIT = 60 * 60 * 1000L;

	/**
	 * Constant: shutdown time of 30s
	 */
	public final static long SHUTDOWN_MILLIS = 30 * 1000L;

	/**
	 * The client jar file name (without directory)
	 */
	public final static String CLIENT_JAR = "Client.jar";

	/**
	 * Number of reserved connections per group
	 */
	private static final HashMap RESERVEDS = new HashMap();

	/**
	 * Reserved hour range per group, as Point(startHour, endHour), e.g. from "14-17"
	 */
	private static final HashMap RESERVED_HOURS = new HashMap();

	/**
	 * List of ServerCommunicator objects which communicate with Clients
	 */
	private static final Vector COMMUNICATORS_TO_CLIENTS = new Vector();

	/**
	 * Mutex Object for synchronizing access on the communicator list
	 */
	private static final String MUTEX = "SPMUTEX";

	private static ServerSocket cvServerSocket = null;

	private static boolean cvShouldRun = true;

	private static int cvLastBackupCheckdate = Integer.MIN_VALUE;

	/**
	 * Activates the Server
	 */
	public static void start() {
		// Does nothing on a client process or when the ServerSocket already exists.
		if (ProcessDefinition.isServer() && cvServerSocket == null) {
			try {
				// Start socket-listener
				Log.info(">>> Start ServerSocket for Client/Server exchange on Port "
						+ MCLK.p, ServerPortalMitMUTEX.class); //$NON-NLS-1$
				cvServerSocket = new ServerSocket(MCLK.p);
				if (cvServerSocket == null) {
					Log.error("Couldn't listen to port", null, ServerPortalMitMUTEX.class); //$NON-NLS-1$
					System.exit(0);
				}
			} catch (Exception e) {
				Log.error("Couldn't listen to port", null, ServerPortalMitMUTEX.class); //$NON-NLS-1$
				System.exit(0);
			}
			// The web start part listens on the next port after MCLK.p.
			ServerPart.init(MCLK.p + 1, new String[] { "HTML/" + CLIENT_JAR }, //$NON-NLS-1$
					null, "mausoleum.main.MausoleumClient", 30, 250); //$NON-NLS-1$
			Thread t = new Thread(new Runnable() {
				public void run() {
					// Backup
					HashSet excludeDirNames = new HashSet();
					excludeDirNames.add(GroupFileManager.getBackupsDirName());
					Vector excludeFileSuffices = new Vector();
					excludeFileSuffices.add(".sat"); //$NON-NLS-1$
					excludeFileSuffices.add(".DS_Store");
					excludeFileSuffices.add("Thumbs.db");
					while (true) {
						try {
							MyDate md = new MyDate(new GregorianCalendar());
							int jetztDatum = md.getTage();
							// The first pass only records today's day number, so no backup runs at
							// startup. Later, a backup and the midnight report run once whenever
							// the day number has grown, at most an hour after midnight.
							if (cvLastBackupCheckdate == Integer.MIN_VALUE) {
								cvLastBackupCheckdate = jetztDatum;
							} else if (cvLastBackupCheckdate < jetztDatum) {
								cvLastBackupCheckdate = jetztDatum;
								DataLayer.backup(md, excludeDirNames, excludeFileSuffices);
								SonderReports.makeMidnightReport();
							}
							Thread.sleep(BACKUP_WARTEZEIT);
						} catch (Throwable e) {
							Log.error("Problem writing backup", e, ServerPortalMitMUTEX.class);
						}
					}
				}
			});
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
			// start waiting thread
			new Thread(new Runnable() {
				public void run() {
					while (cvShouldRun) {
						try {
							// Remove inactive Communicator objects
							clearInactiveCommunicators();
							if (cvServerSocket != null) {
								Socket s = cvServerSocket.accept();
								new GruessAugust(s);
							}
						} catch (Throwable e) {
							// After shutDown closes the ServerSocket, accept throws. The error is
							// then not logged and the loop ends because cvShouldRun is false.
							if (cvShouldRun) {
								Log.error("Server PORTAL Failure", e, this);
							}
						}
					}
				}
			}).start();
			// PARSE RESERVED
			for (Iterator iter = MCLK.ec.iterator(); iter.hasNext() && RESERVEDS.isEmpty();) {
				String s = (String) iter.next();
				if (s.startsWith("RESERVED:")) //$NON-NLS-1$
				{
					// z.B. TG:3:17-19, KALK:1:16-16
					s = s.substring("RESERVED:".length(), s.length()); //$NON-NLS-1$
					int[] ps = Zeile.getTrenner(s, ',', '\0');
					for (int i = 0; i < ps.length; i++) {
						String entry = Zeile.getString(s, i, null, ps, '\0');
						if (entry == null) {
							continue;
						}
						Zeile z = new Zeile(entry, ':');
						if (z.size() < 2)
							continue;
						try {
							// Group names are stored lower-case and trimmed; logins are matched
							// the same way.
							String gruppe = z.getString(0, "").toLowerCase().trim();
							// A count of 0 or an unreadable count stores no reservation, but the
							// hour range below is still stored. Hours without a count are never
							// checked, because isLoginAllowedByReserveds only walks RESERVEDS
							// keys.
							Integer anzahl = new Integer(z.getInt(1, 0));
							if (gruppe.length() != 0 && anzahl.intValue() != 0) {
								RESERVEDS.put(gruppe, anzahl);
							}
							// Optional follows hour section
							if (z.size() < 3)
								continue;
							String hourS = z.getString(2, "").trim();
							if (hourS.length() != 0) {
								int ind = hourS.indexOf("-");
								if (ind == -1)
									continue; // malDef
								int startH = Integer.parseInt(hourS.substring(0, ind)
										.trim());
								int endH = Integer.parseInt(
										hourS.substring(ind + 1, hourS.length()).trim());
								RESERVED_HOURS.put(gruppe, new Point(startH, endH));
							}
						} catch (Exception e2) {
							Log.error("Maldefined reserved: " + s, e2,
									ServerPortalMitMUTEX.class);
						}
					}
					ps = null;
				}
			}
			Log.debug("RESERVEDS: " + RESERVEDS, ServerPortalMitMUTEX.class);
			Log.debug("RESERVED_HOURS: " + RESERVED_HOURS, ServerPortalMitMUTEX.class);
		}
	}

	/**
	 * Checks whether a login of the given group is allowed with respect to the
	 * reserved connections valid at the current hour
	 * 
	 * @param group
	 *            Group name
	 * @return whether allowed by reserveds at this time
	 */
	public static boolean isLoginAllowedByReserveds(String group) {
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		int myHour = gregorianCalendar.get(GregorianCalendar.HOUR_OF_DAY);

		// group must not be null.
		group = group.toLowerCase().trim();
		if (RESERVEDS.isEmpty())
			return true;
		int sumUnsatisfied = 0;
		for (Iterator iter = RESERVEDS.keySet().iterator(); iter.hasNext();) {
			String rgroup = (String) iter.next();
			boolean useIt = true;
			// first check if this reserved is in the time frame
			Point hours = (Point) RESERVED_HOURS.get(rgroup);

			if (hours != null) {
				// Both ends are inclusive whole hours, so "17-19" covers 17:00 to 19:59; a range
				// whose start is after its end matches no hour.
				useIt = myHour >= hours.x && myHour <= hours.y;
			}
			if (useIt) {
				int unsatisfied = decCountIfFromGroup(rgroup,
						((Integer) RESERVEDS.get(rgroup)).intValue());
				if (unsatisfied > 0) {
					// A group that still has open reserved slots at this hour gets in at once,
					// whatever the free count says.
					if (rgroup.equalsIgnoreCase(group))
						return true;
					sumUnsatisfied += unsatisfied;
				}
			}
		}
		// Counts every communicator, including dormant ones, plus the reserved slots still open
		// for other groups; the +1 lets one connection beyond the reservations through. Example:
		// MCLK.n 10, 6 connections, 4 unsatisfied reserved gives 10 - 6 - 4 + 1 = 1, so the login
		// is allowed; with 7 connections it is refused.
		int freie = MCLK.n - getCommunicatorCount() - sumUnsatisfied + 1;
		// freie:
		// Alle frei außer 1 durch die Reserven verplant wird als legal anerkannt!
		if (freie > 0)
			return true;
		return false;
	}

	/**
	 * An unique fingerprint identifier for this Host
	 * 
	 * @return the identifier
	 */
	public static String getFingerprint() {
		try {
			// Combines the local host and the working directory, so two servers on one host differ
			// by directory; returns null if either cannot be read.
			return Base64Manager.encodeBase64(InetAddress.getLocalHost() + "-"
					+ new File(".").getCanonicalPath());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Normal running
	 * 
	 * @return true if Server may continue running, false otherwise
	 */
	public static boolean isRunning() {
		return cvShouldRun;
	}

	/**
	 * Checks if new client can be connected
	 * 
	 * @return whether new client may be connected
	 */
	public static boolean d2rok() {
		// Dormant connections (status 5) do not count against MCLK.n.
		if (getNonDormantConnCount() < MCLK.n)
			return true;
		return false;
	}

	/**
	 * All the [active] ServerCommunicator objects which are in charge of the
	 * Client-requests
	 * 
	 * @return Enumeration of communicators
	 */
	public static Enumeration getCommunicators() {
		clearInactiveCommunicators();
		return getCommCopy().elements();
	}

	public static void removeCommunicatorToClient(ServerCommunicator communicator) {
		synchronized (MUTEX) {
			COMMUNICATORS_TO_CLIENTS.removeElement(communicator);
		}
	}

	public static void broadcastObjectToGroup(Object object, String group,
			boolean auchZuNurInteressierten, boolean anAlle) {
		Vector v = getCommCopy();
		Iterator iterator = v.iterator();
		while (iterator.hasNext()) {
			ServerCommunicator sc = (ServerCommunicator) iterator.next();
			if (anAlle
					|| (auchZuNurInteressierten ? sc.isInterstedInGroup(group) : group
							.equals(sc.getGroupName()))) {
				sc.sendObjectAndUR(object, true);
			}
		} // end while forever
		v.clear();
		v = null;
	}

	public static void checkUndoAndRedoInGroup(DoObject object, Session actingSession) {
		Vector v = getCommCopy();
		Iterator iterator = v.iterator();
		while (iterator.hasNext()) {
			ServerCommunicator sc = (ServerCommunicator) iterator.next();

			// Communicators of the "service" group are checked for every object; others only when
			// the object touched their group.
			if ((sc.getStatus() == ServerCommunicator.STATUS_READY)
					&& (("service".equals(sc.getGroupName()))
							|| (object.ivTouchedGroups.contains(sc.getGroupName())))) {
				Session session = sc.getSession();
				// the acting session itself is not checked
				if ((session != null) && (session != actingSession)) {
					session.checkForObjectCollision(object, actingSession);
				}
			}
		} // while forever
		v.clear();
		v = null;
	}

	/**
	 * @return whether Admin may force Login to this Server
	 */
	public static boolean isAdministratorLoginAllowed() {
		boolean res = true;
		Vector v = getCommCopy();
		Iterator iterator = v.iterator();
		// Stops at the first administrator found.
		while (iterator.hasNext() && res) {
			if (((ServerCommunicator) iterator.next()).isAdministrator()) {
				res = false;
			}
		} // end while forever
		v.clear();
		v = null;
		return res;
	}

	/**
	 * Shuts down the server portal and all communicators
	 */
	public static void shutDown() {
		if (cvShouldRun) {
			Log.log("Shutting down ServerPortal", ServerPortalMitMUTEX.class);
			cvShouldRun = false;
			try {
				Log.log("Closing ServerSocket", ServerPortalMitMUTEX.class);
				cvServerSocket.close();
			} catch (Exception e) {
			}
			Log.log("Shutting down Communicators", ServerPortalMitMUTEX.class);
			Vector v = getCommCopy();
			Iterator iter = v.iterator();
			while (iter.hasNext()) {
				ServerCommunicator sc = (ServerCommunicator) iter.next();
				Log
						.log("Shutting down Communicator: " + sc.getGroupName() + " at "
								+ sc.getNetAddress(), ServerPortalMitMUTEX.class);
				// Kill every communicator from the snapshot first, then empty the list in one step
				// under MUTEX.
				sc.killCommunicator(sc.ivID, null);
			}
			// now remove all of the communicators from the list
			synchronized (MUTEX) {
				COMMUNICATORS_TO_CLIENTS.clear();
			}
		}
	}

	private static int getCommunicatorCount() {
		synchronized (MUTEX) {
			return COMMUNICATORS_TO_CLIENTS.size();
		}
	}

	/**
	 * @return Anzahl der nicht ruhenden Verbindungen
	 */
	private static int getNonDormantConnCount() {
		synchronized (MUTEX) {
			int sum = 0;
			for (Iterator iter = COMMUNICATORS_TO_CLIENTS.iterator(); iter.hasNext();) {
				// status 5: dormant
				if (((ServerCommunicator) iter.next()).getStatus() != 5) {
					sum++;
				}
			}
			return sum;
		}
	}

	/**
	 * Subtracts one for each connected communicator of the group, compared case-insensitively. The
	 * result goes negative when the group holds more connections than reserved; callers only use
	 * positive values.
	 */
	private static int decCountIfFromGroup(String rgroup, int unsatisfied) {
		synchronized (MUTEX) {
			Iterator iterator2 = COMMUNICATORS_TO_CLIENTS.iterator();
			while (iterator2.hasNext()) {
				ServerCommunicator sc = (ServerCommunicator) iterator2.next();
				if (rgroup.equalsIgnoreCase(sc.getGroupName())) {
					unsatisfied--;
				}
			}
		}
		return unsatisfied;
	}

	/**
	 * Returns a snapshot taken under MUTEX. Callers iterate and call into communicators without
	 * holding the lock, and removals made meanwhile do not disturb the iteration.
	 */
	private static Vector getCommCopy() {
		Vector v = null;
		synchronized (MUTEX) {
			v = new Vector(COMMUNICATORS_TO_CLIENTS);
		}
		return v;
	}

	/**
	 * Remove inactive Communicators
	 */
	private static void clearInactiveCommunicators() {
		Vector v = getCommCopy();
		Iterator iter = v.iterator();
		while (iter.hasNext()) {
			ServerCommunicator sc = (ServerCommunicator) iter.next();
			if (sc.getStatus() == ServerCommunicator.STATUS_INACTIVE) {
				sc.commitSuicide();
			}
		}
	}

	/**
	 * Handles a new Client connection: waits for the client's signal and
	 * instantiates a Communicator for a normal Client
	 */
	static class GruessAugust implements Runnable {
		private static final HashMap WAITINGS = new HashMap();

		private static final int MODE_ADD = 1;

		private static final int MODE_CHECK = 2;

		private static final int MODE_REMOVE = 3;

		private static final long SURVIVE_TIME = 10000L;

		final Long ivKey = new Long(MilliSpender.getMillis());

		private final Socket ivSocket;

		private boolean ivShouldSurvive = true;

		private boolean ivShouldRun = true;

		private String ivAddress = null;

		static boolean handle(GruessAugust ga, Long key, int mode) {
			synchronized (WAITINGS) {
				if (mode == MODE_ADD) {
					WAITINGS.put(key, ga);
					return true;
				} else if (mode == MODE_REMOVE) {
					WAITINGS.remove(key);
					return true;
				} else if (mode == MODE_CHECK) {
					return WAITINGS.containsKey(key);
				}
				return false;
			}
		}

		public GruessAugust(Socket s) {
			ivSocket = s;
			ivAddress = ivSocket.getInetAddress().toString();
			// Registered before either thread starts, so the watchdog's check after SURVIVE_TIME
			// always finds the entry unless run has already removed it.
			handle(this, ivKey, MODE_ADD);
			new Thread(this).start();
			// set up observer/waiter thread
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(SURVIVE_TIME);
						// The entry still being present means run has not finished within 10 s.
						// Closing the socket makes the blocked receive throw, and ivShouldRun
						// false turns that into the timeout log message.
						if (handle(null, ivKey, MODE_CHECK)) {
							terminateFromOutside();
						}
					} catch (Exception e) {
					}
				}
			}).start();
		}

		public void run() {
			// Stays false unless the client is accepted, so every other outcome closes the socket
			// at the end of run.
			ivShouldSurvive = false;
			try {
				Log.log("New connection from <" + ivAddress + ">", ServerPortalMitMUTEX.class);
				// *** waiting for the client's signal ***
				InputStream is = null;
				OutputStream os = null;
				is = new DataInputStream(ivSocket.getInputStream());
				os = new DataOutputStream(ivSocket.getOutputStream());
				String signal = NetSender.receiveString(is);
				// The kill command is only honoured from a loopback address; from elsewhere it
				// falls through to the weird-signal branch.
				if (KILLER_SIGNAL.equals(signal) && ivSocket.getInetAddress().isLoopbackAddress()) {
					Log.log("Server shutdown requested via commandline",
							ServerPortalMitMUTEX.class);
					// Client is a kill command-line Client
					ivShouldSurvive = false;
					shutdown();
					ObjectRequestHandlerServer.handleCOMMITSUICIDE();
				} else if (NORM_CLIENT_SIGNAL.equals(signal)) {
					// Client is a normal Client
					int ac = getNonDormantConnCount();
					int mc = MCLK.n;
					Log.log("New client wants to connect Client index: [" + ac + "/" + mc
							+ "]", ServerPortalMitMUTEX.class);
					if (cvShouldRun) {
						if (ac < mc) {
							Log.log("New Client accepted", ServerPortalMitMUTEX.class);
							// Signal sent
							NetSender.sendString(os, CONNECTION_OK);
							ServerCommunicator sc = new ServerCommunicator(ivSocket, is,
									os);
							synchronized (MUTEX) {
								COMMUNICATORS_TO_CLIENTS.add(sc);
							}
							ivShouldSurvive = true;
						}
						// too many connection(s), send exception
						else {
							NetSender.sendString(os, LICEX);
						}
					} else {
						NetSender.sendString(os, SHUTTING_DOWN);
					}
				} else {
					Log.log("Weird signal received " + signal, ServerPortalMitMUTEX.class);
				}
			} catch (Throwable e) {
				if (!ivShouldRun) {
					Log
							.log(
									"Socket to Client <"
											+ ivAddress
											+ "> was closed by shutdown because identifier was not sent from client",
									ServerPortalMitMUTEX.class);
				} else {
					Log.error("Problem while waiting for signal from Client <"
							+ ivAddress + ">", e, ServerPortalMitMUTEX.class);
				}
			}
			if (ivShouldRun && !ivShouldSurvive) {
				Log.log("Closing Socket to Client <" + ivAddress
						+ "> because no proper identifier was sent from client",
						ServerPortalMitMUTEX.class);
				shutdown();
			}
			// Removed on every path, so the watchdog never closes a socket that was already handed
			// to a ServerCommunicator.
			handle(this, ivKey, MODE_REMOVE);
		}

		public void terminateFromOutside() {
			if (ivShouldRun) {
				Log
						.log(
								"Closing Socket to Client <"
										+ ivAddress
										+ "> because identifier was not sent from client (timeout)",
								ServerPortalMitMUTEX.class);
				ivShouldRun = false;
				ivShouldSurvive = false;
				shutdown();
				handle(this, ivKey, MODE_REMOVE);
			}
		}

		public void shutdown() {
			try {
				if (ivSocket != null) {
					// Locks the socket so the watchdog and the handler thread do not shut it down
					// at the same time.
					synchronized (ivSocket) {
						ivSocket.shutdownInput();
						ivSocket.shutdownOutput();
						ivSocket.close();
					}
				}
			} catch (Throwable e) {
				Log.error("Problem while shuttingdown Connection to Client <" + ivAddress
						+ ">", e, ServerPortalMitMUTEX.class);
			}
		}
	}
}
