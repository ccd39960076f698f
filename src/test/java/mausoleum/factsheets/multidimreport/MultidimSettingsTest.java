package mausoleum.factsheets.multidimreport;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import mausoleum.main.ClientWithTestLicence;
import mausoleum.main.TestServer;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.TextRequester;
import mausoleum.search.profisearch.panels.ProSearchSettings;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A multidimensional definition saved before a search definition is still listed, next to it,
 * when a new client of the user reads the user's definitions file back from the server.
 */
public class MultidimSettingsTest {

	/**
	 * The group and its guru are created once in start() and shared by the test and the child
	 * process.
	 */
	private static final String GROUP = "mdlab";
	private static TestServer cvServer;

	@BeforeClass
	public static void start() throws Exception {
		cvServer = new TestServer("mdsettings", 3, null);
		cvServer.clientAsNewGuru(GROUP, "guru");
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.closeClient();
		cvServer.stopAndDelete();
	}

	/** Saves the payload as the program does, the name typed into its name requester. */
	private static void save(String mode, final String name, String payload) throws Exception {
		// The answer thread starts before the save because the save asks for the name in a
		// TextRequester; the thread types the name and presses OK once that window appears.
		Thread answer = TestServer.answerWindow(TextRequester.class, new TestServer.Answer() {
			public void answer(Window w) {
				TestServer.findTextField(((TextRequester)w).getContentPane()).setText(name);
				((BasicRequester)w).OKPressed();
			}
		});
		// A null mode saves through MultidimSettings with the same 1 that ReadBack reads back; any
		// other mode saves a search definition of that mode.
		assertTrue(mode == null ? MultidimSettings.saveAktSetting(1, null, payload) : ProSearchSettings.saveAktSetting(mode, null, payload));
		// Bounded wait, so a requester that never appeared costs at most 10 seconds instead of
		// hanging the test.
		answer.join(10000);
	}

	@Test(timeout = 120000)
	public void multidimDefinitionOutlivesASavedSearch() throws Exception {
		// the search window lists the saved searches (ProSearchPanel), then both are saved
		ProSearchSettings.getSettings(ProSearchSettings.MODE_SIMPLE);
		// The multidimensional definition is saved first and the search after it; both must still
		// be listed when read back.
		save(null, "Crit1 cols", "md");
		save(ProSearchSettings.MODE_SIMPLE, "Prefix A again", "search");
		// The guru's session here ends before the child process logs in as the same user.
		TestServer.logOut();
		// a new client process of the guru reads the file from the server
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
			System.getProperty("java.class.path"), ReadBack.class.getName(), Integer.toString(cvServer.ivPort), "guru", GROUP, "");
		File out = new File(cvServer.ivWorkDir, "readback.out");
		// Errors go into the same file, so a stack trace from the child shows up as the message of
		// the assertion below.
		pb.redirectErrorStream(true);
		pb.redirectOutput(out);
		// A nonzero exit, such as an exception escaping ReadBack.main before System.exit(0), fails
		// here.
		assertTrue(pb.start().waitFor() == 0);
		String s = new String(Files.readAllBytes(out.toPath()));
		assertTrue(s, s.contains("MD=[Crit1 cols]") && s.contains("SIMPLE=[Prefix A again]"));
	}

	/** The new client: logs in, prints both lists, logs out and ends. */
	public static class ReadBack {
		public static void main(String[] args) {
			ClientWithTestLicence.main(args);
			System.out.println("MD=" + MultidimSettings.getSettings(1));
			System.out.println("SIMPLE=" + ProSearchSettings.getSettings(ProSearchSettings.MODE_SIMPLE));
			TestServer.logOut();
			// Ends the VM even if the client left non-daemon threads running; the parent's waitFor
			// returns only after this.
			System.exit(0);
		}
	}
}
