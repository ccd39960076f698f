/*
 * Runs against a separate server process: startServer lets TestServer create the work directory,
 * writes data/cagetalkerdir.txt naming its cards directory, then stops and restarts the server and
 * logs a Swing client in as guru of GROUP. Tests run in name order because b leaves ID T1 on one
 * cage and c starts from that state. Cage commands go through InspectorCommandSender, whose
 * boolean result says whether the server accepted them, and TestServer.waitFor polls the client's
 * CageManager until updates arrive.
 */
package mausoleum.objectstore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.network.server.ServerCommunicatorInfo;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.main.TestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A server with the licence code CAGTALK:1|1 (CageTalker mode 1, one ID) and a card directory, the
 * guru of a new group logged in with the Swing client in this JVM.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionsAndCageTalkerTest {

	private static final String GROUP = "lab";
	private static final String[] CODES = { "CAGTALK:1|1" };

	private static TestServer cvServer;
	/**
	 * The restarted process; the one the constructor started is stopped in startServer, and
	 * stopServer stops this one before stopAndDelete.
	 */
	private static Process cvProcess;

	@BeforeClass
	public static void startServer() throws Exception {
		cvServer = new TestServer("sessct", 3, CODES);
		// CageTalker is used only with a card directory: the server reads it when it starts
		Files.write(new File(cvServer.ivWorkDir, "data/cagetalkerdir.txt").toPath(), new File(cvServer.ivWorkDir, "cards").getPath().getBytes());
		TestServer.stop(cvServer.ivProcess);
		cvProcess = cvServer.start(3, CODES);
		cvServer.clientAsNewGuru(GROUP, "guru");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		TestServer.closeClient();
		TestServer.stop(cvProcess);
		cvServer.stopAndDelete();
	}

	/** The administrator's Sessions tab asks (55) while the guru is logged in. */
	@Test(timeout = 60000)
	public void a_sessionsListedWhileAUserIsLoggedIn() throws Exception {
		// A separate raw connection, logged in as administrator, so two sessions exist alongside
		// the guru's client.
		TestServer.Conn c = new TestServer.Conn(cvServer.ivPort);
		try {
			HashMap login = new HashMap();
			login.put("USR_NAME", "admin");
			login.put("IDO_GROUP", "Administrator");
			login.put("USR_PASSWORD", StringHelper.encrypt(TestServer.ADMIN_PW));
			assertTrue(c.ask(ObjectRequest.ACTION_LOGIN, login, null, null).isFinished());
			ObjectRequest answer = c.ask((byte)55, null, null, null);
			assertTrue("sessions: " + answer.ivObject, answer.isFinished());
			Vector users = new Vector();
			// The answer is newline-separated text with one session per line; each line is parsed
			// into ServerCommunicatorInfo for its user name, and both guru and admin must appear.
			Vector lines = StringHelper.splitStringByAny((String)answer.ivObject, "\n");
			for (int i = 0; i < lines.size(); i++) {
				users.add(new ServerCommunicatorInfo((String)lines.elementAt(i)).ivUserName);
			}
			assertTrue(users.toString(), users.contains("guru") && users.contains("admin"));
		} finally {
			c.close();
		}
	}

	/** The guru's client sets CageTalker IDs as the cage inspector sends them. */
	@Test(timeout = 120000)
	public void b_cageTalkerIdTakenOrPastQuotaRefused() throws Exception {
		long now = System.currentTimeMillis();
		// now and now + 1 give the two new cages different timestamps.
		assertTrue(InspectorCommandSender.executeCommand("CN " + now, GROUP));
		assertTrue(InspectorCommandSender.executeCommand("CN " + (now + 1), GROUP));
		Vector cages = TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				return CageManager.cvInstance.getActualObjectVector(GROUP);
			}
		}, 2);
		// The two cages are taken in the order of the manager's vector.
		long first = ((Cage)cages.elementAt(0)).getID();
		long second = ((Cage)cages.elementAt(1)).getID();
		assertTrue(setID(first, "T1"));
		// The second cage may not take T1 while the first holds it, nor T2, since the licence
		// allows one ID; an empty ID clears the first cage.
		assertFalse("taken by the first cage", setID(second, "T1"));
		assertFalse("past the quota of one", setID(second, "T2"));
		assertTrue("empty clears", setID(first, ""));
		// Waits until no cage in the client has a CAGETALKER_ID, so the clear has arrived before
		// T1 is reassigned.
		TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				Vector v = new Vector(CageManager.cvInstance.getActualObjectVector(GROUP));
				for (int i = v.size() - 1; i >= 0; i--) {
					if (((Cage)v.elementAt(i)).get(Cage.CAGETALKER_ID) == null) {
						v.removeElementAt(i);
					}
				}
				return v;
			}
		}, 0);
		assertTrue("free again once cleared", setID(second, "T1"));
	}

	/** A cage keeps its ID's lock through other changes and releases it when it is removed. */
	@Test(timeout = 120000)
	public void c_cageTalkerIdLockedUntilTheCageIsRemoved() throws Exception {
		// the case before left T1 on one of the two cages
		Cage holder = (Cage)TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				Vector v = new Vector(CageManager.cvInstance.getActualObjectVector(GROUP));
				for (int i = v.size() - 1; i >= 0; i--) {
					if (!"T1".equals(((Cage)v.elementAt(i)).get(Cage.CAGETALKER_ID))) {
						v.removeElementAt(i);
					}
				}
				return v;
			}
		}, 1).firstElement();
		Vector cages = CageManager.cvInstance.getActualObjectVector(GROUP);
		// Whichever of the two cages does not hold T1.
		Cage other = (Cage)cages.elementAt(cages.indexOf(holder) == 0 ? 1 : 0);
		// An unrelated change to the holder must not release its ID.
		assertTrue(InspectorCommandSender.executeCommand("CSETANTAG " + holder.getID() + " " + Base64Manager.encodeBase64("A"), GROUP));
		assertFalse("still taken", setID(other.getID(), "T1"));
		// Removing the holder frees T1 for the other cage.
		assertTrue(InspectorCommandSender.executeCommand("CR " + holder.getID() + " " + System.currentTimeMillis(), GROUP));
		assertTrue("free once its cage is removed", setID(other.getID(), "T1"));
	}

	/**
	 * The ID is sent in Base64 after the cage ID; the result is whether the server accepted the
	 * command.
	 */
	private static boolean setID(long cageID, String id) {
		return InspectorCommandSender.executeCommand("CSETCAGETLAKERID " + cageID + " " + Base64Manager.encodeBase64(id), GROUP);
	}
}
