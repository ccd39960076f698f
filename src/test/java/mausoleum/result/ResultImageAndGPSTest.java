/*
 * Checks result handling against one test server shared by the class. An image result built with
 * AddResultRequester.fillResults is stored and fetched back whole with request 20, and a given
 * experiment overrides one picked before. A GPS result prints in degrees, minutes and seconds, and
 * GPSCoordinates.main, run in a child JVM, passes map addresses to a stub xdg-open placed first on
 * PATH. The first two tests share one client login, so the second logs in only when the managers
 * are not yet set up.
 */
package mausoleum.result;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.util.RequestManager;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JComboBox;

import mausoleum.experiment.Experiment;
import mausoleum.experiment.ExperimentManager;
import mausoleum.main.MausoleumClient;
import mausoleum.main.TestServer;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.requester.result.AddResultRequester;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An image result's full image comes back from the server (request 20, as ImageLoaderWindow asks),
 * and a GPS result shows as entered and opens the default map address.
 */
public class ResultImageAndGPSTest {

	private static final String GROUP = "lab";
	private static TestServer cvServer;

	@BeforeClass
	public static void startServer() throws Exception {
		cvServer = new TestServer("resulttest", 3, null);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		TestServer.closeClient();
		cvServer.stopAndDelete();
	}

	@Test(timeout = 120000)
	public void fullImageOfAnImageResultLoadsBack() throws Exception {
		// Logs in as a new guru of group lab before any request is sent.
		cvServer.clientAsNewGuru(GROUP, "guru");
		final Mouse mouse = (Mouse)TestServer.importMice(GROUP, 1).elementAt(0);
		// what EnterResultPanelImage gives: the JPEG bytes and the thumbnail's pixels
		ResultObjectImage roi = new ResultObjectImage();
		roi.ivOrigFilename = "mouse.jpg";
		roi.ivOrigDim = new Dimension(2, 1);
		// These original bytes must come back byte for byte.
		roi.ivOrigData = new byte[] { (byte)0xFF, (byte)0xD8, 1, 2, 3 };
		roi.ivThumbDim = new Dimension(1, 1);
		roi.ivThumbData = new int[] { 0xFF00FF };
		roi.ivComment = "";
		Vector mice = new Vector();
		mice.add(mouse);
		String[] groups = new String[1];
		String[] commands = new String[1];
		Object[] extras = new Object[1];
		// Fills slot 0 of groups, commands and extras for the single mouse; the three arrays are
		// then sent as one request.
		AddResultRequester.fillResults(mice, 1L, 6, "guru", 0, roi, groups, commands, extras, null);
		assertTrue(RequestManager.sendCommandRequestAndGetAnswer(commands, groups, extras).isFinished());
		// Waits until the server copy of the mouse lists the new result.
		MResult mres = (MResult)TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				return (Vector)MouseManager.getMouse(mouse.getID(), GROUP).get(Mouse.MRESULTS);
			}
		}, 1).elementAt(0);

		// The answer vector holds the original bytes at index 1 and the dimension at index 2.
		Vector image = (Vector)RequestManager.createSendAndGetObjectIfFinished((byte)20, new Long(mres.ivPseudoID), GROUP);
		assertArrayEquals(roi.ivOrigData, (byte[])image.elementAt(1));
		assertEquals(roi.ivOrigDim, image.elementAt(2));
		// The server stores the image in a .troi file named by the result's pseudo id, under the
		// group's results directory.
		assertTrue(new File(cvServer.ivWorkDir, "server/" + GROUP + "/results/" + mres.ivPseudoID + ".troi").isFile());
	}

	/** An experiment picked before does not replace the one a task gives: the result is saved for the given one. */
	@Test(timeout = 120000)
	public void resultGoesToTheGivenExperiment() throws Exception {
		// the image case may have logged the guru in already
		if (!MausoleumClient.cvManagerInitialized) {
			cvServer.clientAsNewGuru(GROUP, "guru");
		}
		// A mouse built locally with id 1; only its id and group go into the result.
		Mouse mouse = new Mouse();
		mouse.set("IDO_ID", new Long(1L));
		mouse.set("IDO_GROUP", GROUP);
		Vector mice = new Vector();
		mice.add(mouse);
		long[] ids = { 101L, 102L };
		// Experiments 101 and 102 go straight into the client manager, so the requester can offer
		// them.
		for (int i = 0; i < ids.length; i++) {
			Experiment e = new Experiment();
			e.set("IDO_ID", new Long(ids[i]));
			e.set("IDO_GROUP", GROUP);
			e.set(Experiment.NAME, "Exp" + i);
			e.setInt(Experiment.TYPE, 8);
			ExperimentManager.cvInstance.handleNewObject(e);
		}
		// the user adds a result for the second experiment, which is remembered for the group
		AddResultRequester picked = new AddResultRequester(null, null, mice, -1);
		Component[] cs = picked.getContentPane().getComponents();
		for (int i = 0; i < cs.length; i++) {
			// Every combo box in the content pane is set to its second entry.
			if (cs[i] instanceof JComboBox) {
				((JComboBox)cs[i]).setSelectedIndex(1);
			}
		}
		picked.OKPressed();
		// The result that OKPressed builds is read from ivExtraObjects[0].
		assertEquals(102L, ((MResult)picked.ivExtraObjects[0]).ivExpID);
		// then performs a task of the first experiment
		AddResultRequester given = new AddResultRequester(null, null, mice, 101L);
		given.OKPressed();
		assertEquals(101L, ((MResult)given.ivExtraObjects[0]).ivExpID);
	}

	@Test
	public void gpsPositionShownAsEntered() {
		MResult mres = new MResult(1L);
		mres.ivResTyp = 7;
		// The two flags choose north and east; 50 56 10 and 6 57 30 are degrees, minutes and
		// seconds, as the expected text shows.
		mres.ivResult = new GPSCoordinates(true, 50, 56, 10, true, 6, 57, 30);
		assertEquals("N 50\u00B056'10''  E 6\u00B057'30'' ", mres.getRepresentation(true, GROUP));
	}

	/** GPSCoordinates.main shows three maps; without data/googlemaps.txt, xdg-open gets the default address. */
	@Test(timeout = 60000)
	public void mapOpensTheDefaultAddress() throws Exception {
		File dir = Files.createTempDirectory("gpsmap").toFile();
		File urls = new File(dir, "urls.txt");
		File opener = new File(dir, "xdg-open");
		// The stub xdg-open appends its first argument to urls.txt, one line per opened address.
		Files.write(opener.toPath(), ("#!/bin/sh\necho \"$1\" >> " + urls.getAbsolutePath() + "\n").getBytes());
		opener.setExecutable(true);
		// Child JVM, headless and on the same class path, runs GPSCoordinates.main.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), GPSCoordinates.class.getName());
		// The temp directory comes first on PATH so the stub shadows any other xdg-open, and as
		// the fresh working directory it holds no data/googlemaps.txt.
		pb.directory(dir).inheritIO().environment().put("PATH", dir.getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		assertEquals(0, pb.start().waitFor());
		// The opener may still be writing after the child exits, so the file is polled every 100
		// ms for up to 20 seconds until it has three lines.
		for (long end = System.currentTimeMillis() + 20000L; !urls.exists() || Files.readAllLines(urls.toPath()).size() < 3; Thread.sleep(100L)) {
			assertTrue(System.currentTimeMillis() < end);
		}
		// One of the lines must be the default address built from these coordinates with zoom 15
		// and map type h.
		assertTrue(Files.readAllLines(urls.toPath()).contains(
			"http://maps.google.de/maps?saddr=" + new GPSCoordinates(true, 48, 44, 16, true, 9, 6, 51).getAddrString() + "&z=15&t=h"));
		// Removes the temp directory with the stub and the url file.
		TestServer.deleteAll(dir.toPath());
	}
}
