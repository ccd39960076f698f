package mausoleum.mouse;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.main.TestServer;
import mausoleum.tables.TableFrameCage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A sex change (MCX) of a mouse that shares a cage updates the WEDDINGS tab without a new login.
 */
public class SexChangeMatingTest {

	private static final String GROUP = "lab";
	private static TestServer cvServer;

	@BeforeClass
	public static void start() throws Exception {
		cvServer = new TestServer("sexchangemating", 3, null);
		cvServer.clientAsNewGuru(GROUP, "guru");
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.closeClient();
		cvServer.stopAndDelete();
	}

	private static void waitForMatings(int size) throws Exception {
		TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				return TableFrameCage.MATING_CAGES.ivModel.ivObjects;
			}
		}, size);
	}

	@Test(timeout = 120000)
	public void sexChangeInASharedCageUpdatesTheMatings() throws Exception {
		// two new mice in one new cage, made two adult females
		final Vector mice = TestServer.importMice(GROUP, 2);
		Mouse a = (Mouse)mice.elementAt(0);
		Mouse b = (Mouse)mice.elementAt(1);
		// Imported mice come in one new cage together.
		Cage cage = a.getActCage();
		assertTrue(cage != null && cage == b.getActCage());
		// 200L * 86400000L = 17280000000 ms, more than an int holds, so the factor is a long.
		long born = System.currentTimeMillis() - 200L * 86400000L;
		assertTrue(InspectorCommandSender.executeCommand("MCX " + a.getID() + " " + Mouse.FEMALE + "\nMCX " + b.getID() + " " + Mouse.FEMALE
			+ "\nMSBD " + a.getID() + " " + born + "\nMSBD " + b.getID() + " " + born, GROUP));
		// Waiting for zero shows that two females make no mating before the change below.
		waitForMatings(0);
		// one of them made a male: the cage is a mating
		assertTrue(InspectorCommandSender.executeCommand("MCX " + a.getID() + " " + Mouse.MALE, GROUP));
		waitForMatings(1);
		assertTrue(TableFrameCage.MATING_CAGES.ivModel.ivObjects.contains(cage) && cage.isMatingCage());
		// made a female again: two females are no mating
		assertTrue(InspectorCommandSender.executeCommand("MCX " + a.getID() + " " + Mouse.FEMALE, GROUP));
		// The list empties again, so a sex change also takes the mating away.
		waitForMatings(0);
		assertTrue(!cage.isMatingCage());
	}
}
