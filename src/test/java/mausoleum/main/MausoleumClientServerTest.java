package mausoleum.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.java.MCLK;
import de.mellerel.netobjects.network.client.ClientCommunicator;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.RequestManager;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

import mausoleum.administrator.AdministratorWindow;
import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.actions.mouse.MATransfer;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.tables.MausoleumTableFrame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The program as its starts join it: MausoleumServer on a fresh server directory (started by the
 * test launcher with loopback port and seats) and, in this JVM, MausoleumClient.main with the
 * licence values the test sets. The administrator creates a group with its guru, a wrong password
 * is refused, the guru works in the group and logs out. The tests run in this order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MausoleumClientServerTest {

	private static final String GROUP = "lab";
	private static final String GURU = "guru";

	private static TestServer cvServer;

	@BeforeClass
	public static void startServer() throws Exception {
		// Log in as the administrator: user, group, password.
		Class.forName("java.awt.event.MouseEvent"); // its class init takes the toolkit lock: not later on the EDT
		cvServer = new TestServer("e2etest", 3, null);
		// what the licence grants the client: the server on this machine
		MCLK.h = "127.0.0.1";
		MCLK.p = cvServer.ivPort;
	}

	@AfterClass
	public static void stopServer() throws Exception {
		TestServer.closeClient();
		if (cvServer != null) {
			cvServer.stopAndDelete();
		}
	}

	@Test(timeout = 60000)
	public void a_administratorCreatesGroupWithGuru() throws Exception {
		MausoleumClient.main(new String[] { "admin", "Administrator", "adminpw" });
		assertTrue(MausoleumClient.isAdministrator());
		assertTrue(AdministratorWindow.getAdminWindow(true).isVisible());
		// what "Create new Group" sends once the administrator has named the group and its guru
		ObjectRequest answer = RequestManager.sendObjectRequestAndGetAnswer(
			new ObjectRequest(ObjectRequest.ACTION_NEW_GROUP, new String[] { GROUP, GURU }, null, null));
		// The answer's object is part of the message, so a refusal shows its reason.
		assertTrue("new group: " + answer.ivObject, answer.isFinished());
		// The server creates the group's data directory.
		assertTrue(new File(cvServer.ivWorkDir, "server/" + GROUP + "/data").isDirectory());
		// the name is taken now
		assertTrue(RequestManager.sendObjectRequestAndGetAnswer(
			new ObjectRequest(ObjectRequest.ACTION_NEW_GROUP, new String[] { GROUP, "other" }, null, null)).isDenied());
		TestServer.logOut();
		AdministratorWindow.getAdminWindow(true).dispose();
	}

	@Test(timeout = 60000)
	public void b_wrongPasswordIsRefused() throws Exception {
		// A fresh communicator after the previous logout; the login is sent by hand to see the
		// refusal itself.
		ClientCommunicator.init();
		HashMap login = new HashMap();
		login.put("USR_NAME", GURU);
		login.put("IDO_GROUP", GROUP);
		// The password goes out encrypted, as the client sends it.
		login.put("USR_PASSWORD", StringHelper.encrypt("wrong"));
		ObjectRequest answer = RequestManager.createSendAndGetAnswer(ObjectRequest.ACTION_LOGIN, login, null);
		assertTrue(answer.isDenied());
		// The refusal must come from the password, not from running out of seats.
		assertFalse(ObjectRequest.SPECIAL_LICENSES_EXHAUSTED.equals(answer.ivObject));
		TestServer.logOut();
	}

	@Test(timeout = 120000)
	public void c_guruCreatesMiceAndCageMovesAMouseAndLogsOut() throws Exception {
		// the guru of a new group has the empty password
		MausoleumClient.main(new String[] { GURU, GROUP, "" });
		assertTrue(MausoleumClient.isRegular());
		assertEquals(GURU, UserManager.getUser().getString("USR_NAME", null));
		assertTrue(MausoleumClient.cvManagerInitialized);
		assertTrue(Inspector.getInspector().isVisible());
		// the main tables window is up (initMainTables shows it)
		assertTrue(SwingUtilities.getWindowAncestor((java.awt.Component)MausoleumTableFrame.MAIN_TABLES.get(new Integer(1))).isVisible());

		// a new cage, then two new mice (they come in a cage of their own), as the inspector sends them
		long now = System.currentTimeMillis();
		assertTrue(InspectorCommandSender.executeCommand("CN " + now, GROUP));
		// Together with the cage above, this gives the two cages waited for below.
		Vector mice = TestServer.importMice(GROUP, 2);
		Vector cages = TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				return CageManager.cvInstance.getActualObjectVector(GROUP);
			}
		}, 2);
		final Mouse mouse = (Mouse)mice.elementAt(0);
		Cage empty = null;
		// Both mice sit in the same cage, so the other cage is the empty one made by "CN".
		for (int i = 0; i < cages.size(); i++) {
			Cage c = (Cage)cages.elementAt(i);
			if (c.getID() != mouse.getActCage().getID()) {
				empty = c;
			}
		}
		assertNotNull(empty);

		// a press on the mouse's row in the main MICE table selects it, and the inspector shows it
		final mausoleum.tables.MausoleumTable miceTable = (mausoleum.tables.MausoleumTable)MausoleumTableFrame.MAIN_TABLES.get(new Integer(1));
		// Waits until the table lists both mice before looking up the row.
		TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				return miceTable.ivModel.ivObjects;
			}
		}, 2);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				int row = miceTable.ivModel.ivObjects.indexOf(mouse);
				// The press lands 2 pixels inside the top left corner of the row's first cell.
				java.awt.Rectangle r = miceTable.ivJTable.getCellRect(row, 0, true);
				miceTable.ivJTable.dispatchEvent(new java.awt.event.MouseEvent(miceTable.ivJTable, java.awt.event.MouseEvent.MOUSE_PRESSED,
					System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
			}
		});
		assertTrue(Inspector.cvActPanel instanceof mausoleum.inspector.InspectorPanelMouse);
		assertEquals(1, Inspector.cvActPanel.ivSelObjects.size());
		assertEquals(mouse.getID(), ((Mouse)Inspector.cvActPanel.ivSelObjects.elementAt(0)).getID());

		// the mouse moves into the empty cage; the server's answer brings the change back
		Vector toMove = new Vector();
		toMove.add(mouse);
		// Sent to the server; the local mouse changes only when the answer arrives.
		MATransfer.transferThem(toMove, empty.getID(), new Date(), new Vector(), GROUP, new Vector(), null, null);
		final long target = empty.getID();
		TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				Mouse m = MouseManager.getMouse(mouse.getID(), GROUP);
				Vector v = new Vector();
				// The cage can still be null here; the probe then keeps waiting.
				if (m.getActCage() != null && m.getActCage().getID() == target) {
					v.add(m);
				}
				return v;
			}
		}, 1);
		assertEquals(target, MouseManager.getMouse(mouse.getID(), GROUP).getActCage().getID());
		// Logs the guru out at the end.
		TestServer.logOut();
	}
}
