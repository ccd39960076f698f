/*
 * Starts one server and one guru client for the whole class, and each test then drives mice and
 * cages with inspector command strings and polls the client's own lists through TestServer.waitFor
 * until the server's answer has arrived. createTwoMice and newCage find their new objects as the
 * difference between the group's list before and after the command, so the two tests can share one
 * group in either order. session maps 1 and 2 to the created and killed lists and any other value
 * to the weaned list.
 */
package mausoleum.mouse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.tools.Base64Manager;

import java.util.Date;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.inspector.actions.mouse.MATransfer;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.main.TestServer;
import mausoleum.tables.TableFrameCage;
import mausoleum.tables.TableFrameMouse;
import mausoleum.visit.Visit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The answer to the guru's own mouse commands reaches the session tabs of the mice (created,
 * killed, weaned), and a move that puts a male and a female into one cage makes it a mating.
 */
public class MouseAftermathTest {

	private static final String GROUP = "lab";
	private static TestServer cvServer;

	@BeforeClass
	public static void start() throws Exception {
		cvServer = new TestServer("miceaftermath", 3, null);
		cvServer.clientAsNewGuru(GROUP, "guru");
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.closeClient();
		cvServer.stopAndDelete();
	}

	/** Two new mice in a new cage, as the inspector sends them. */
	private static Vector createTwoMice() throws Exception {
		// Taken before the command so the probe can subtract it: if the other test ran first, its
		// mice are still in the group, and waitFor, which asserts exactly 2, would fail on the
		// total.
		final Vector before = MouseManager.getActualObjects(GROUP);
		assertTrue(InspectorCommandSender.executeCommand("MI 2 " + System.currentTimeMillis() + " 0 " + Base64Manager.encodeBase64("import") + " ", GROUP));
		// waitFor asserts the size equals 2 after at most 20 s, so a third new mouse fails the
		// test just as no mouse does.
		return TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				Vector v = MouseManager.getActualObjects(GROUP);
				v.removeAll(before);
				return v;
			}
		}, 2);
	}

	/** 1 created, 2 killed, 3 weaned mice of the session */
	private static Vector session(int which) {
		// Each call builds a fresh vector that the TableFrameMouse getter fills, so a probe always
		// sees the current session state.
		Vector v = new Vector();
		if (which == 1) {
			TableFrameMouse.getNewMiceOfSession(v);
		} else if (which == 2) {
			TableFrameMouse.getKilledMiceOfSession(v);
		} else {
			TableFrameMouse.getWeanedMiceOfSession(v);
		}
		return v;
	}

	private static Cage newCage() throws Exception {
		// Same before-and-after difference as for the mice, here on cages, so the single new cage
		// is the first element.
		final Vector before = CageManager.cvInstance.getActualObjectVector(GROUP);
		assertTrue(InspectorCommandSender.executeCommand("CN " + System.currentTimeMillis(), GROUP));
		return (Cage)TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				Vector v = CageManager.cvInstance.getActualObjectVector(GROUP);
				v.removeAll(before);
				return v;
			}
		}, 1).firstElement();
	}

	/**
	 * The probe returns a one-element vector only once o is in the chosen list, so a timeout ends
	 * in assertEquals(1, 0).
	 */
	private static void waitFor(final int which, final Object o) throws Exception {
		TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				Vector v = new Vector();
				if (session(which).contains(o)) {
					v.add(o);
				}
				return v;
			}
		}, 1);
	}

	@Test(timeout = 120000)
	public void createdWeanedAndKilledMiceInTheSessionTabs() throws Exception {
		Vector mice = createTwoMice();
		// Only the first mouse is polled; the second is asserted at once, so both must be listed
		// by the time the first is.
		waitFor(1, mice.elementAt(0));
		assertTrue(session(1).contains(mice.elementAt(1)));
		Mouse moved = (Mouse)mice.elementAt(0);
		// moving one away weans both (they have no parents with them)
		Vector toMove = new Vector();
		toMove.add(moved);
		MATransfer.transferThem(toMove, newCage().getID(), new Date(), new Vector(), GROUP, new Vector(), null, null);
		waitFor(3, moved);
		// The second mouse stays in the old cage and is still expected in the weaned list.
		assertTrue(session(3).contains(mice.elementAt(1)));
		assertTrue(InspectorCommandSender.executeCommand("MR " + moved.getID() + " " + Visit.DEATH + " " + System.currentTimeMillis(), GROUP));
		waitFor(2, moved);
		// Only the moved mouse was killed, so the other one must stay out of the killed list.
		assertFalse(session(2).contains(mice.elementAt(1)));
	}

	@Test(timeout = 120000)
	public void maleAndFemaleMovedIntoOneCageMakeAMating() throws Exception {
		Vector mice = createTwoMice();
		// 200 days times 86400000 ms is 17,280,000,000 ms; the L suffix keeps the product in long,
		// since it is far beyond the int maximum of 2,147,483,647.
		long born = System.currentTimeMillis() - 200L * 86400000L;
		Mouse m = (Mouse)mice.elementAt(0);
		Mouse f = (Mouse)mice.elementAt(1);
		// Four commands joined by newlines go in one call: a sex for each mouse, then the same
		// birth date for both.
		assertTrue(InspectorCommandSender.executeCommand("MCX " + m.getID() + " " + Mouse.MALE + "\nMCX " + f.getID() + " " + Mouse.FEMALE
			+ "\nMSBD " + m.getID() + " " + born + "\nMSBD " + f.getID() + " " + born, GROUP));
		final Cage cage = newCage();
		// Moves both mice, the whole vector, into the fresh cage.
		MATransfer.transferThem(mice, cage.getID(), new Date(), new Vector(), GROUP, new Vector(), null, null);
		// the WEDDINGS tab lists the cage
		TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				return TableFrameCage.MATING_CAGES.ivModel.ivObjects;
			}
		}, 1);
		// The tab's list must hold this very cage, and the cage itself must report the mating.
		assertTrue(TableFrameCage.MATING_CAGES.ivModel.ivObjects.contains(cage));
		assertTrue(cage.isMatingCage());
	}
}
