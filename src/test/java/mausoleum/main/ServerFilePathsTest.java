package mausoleum.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import mausoleum.task.standards.StandardTask;

import org.junit.Test;

/**
 * Files a client saves on the server under "files/server/..." land in the server's own server
 * directory (here TestServer's absolute "server/"), where the server reads them, and the client
 * reads them back by the same paths.
 */
public class ServerFilePathsTest {

	@Test(timeout = 120000)
	public void standardTasksSavedByTheClientLandInTheGroupFolderOfTheServerDir() throws Exception {
		// Three seats and no licence codes. The server runs in its own process and temp directory,
		// both removed again in the finally block.
		TestServer server = new TestServer("serverpathstest", 3, null);
		try {
			server.clientAsNewGuru("lab", "guru");
			StandardTask.insertNewStandardTask("weigh", StandardTask.TASK_SEX_ANY, StandardTask.TASK_DATE_FIX, StandardTask.TASK_AC_NONE, null, "lab", 0L, false, -1, -1);

			// the file StandardTask.init reads on the server (after request 37 and at the start)
			final File file = new File(server.ivWorkDir, "server/lab/tasks/standardtasks.stxt");
			TestServer.waitFor(new TestServer.Probe() {
				public Vector get() {
					Vector v = new Vector();
					try {
						// The stored file holds the description Base64 encoded, so the probe looks
						// for the encoded form. A read that fails while the server is still
						// writing counts as not there yet.
						if (file.exists() && new String(Files.readAllBytes(file.toPath())).contains(Base64Manager.encodeBase64("weigh"))) {
							v.add(file);
						}
					} catch (Exception e) {
						// not yet written
					}
					return v;
				}
			}, 1);

			// the client lists and reads them back by the paths it wrote (requests 35 and 36)
			assertTrue(Arrays.asList(FileManager.getDirContentFromServer(GroupFileManager.getGroupDir("lab") + "/tasks")).contains("standardtasks.stxt"));
			// Reads the tasks back through the client before the first group task is looked up.
			StandardTask.init("lab");
			assertEquals("weigh", StandardTask.findTask("lab", StandardTask.MIN_GROUP_STANDARD_ID).ivDescrBabel);
		} finally {
			// The client logs out first, while the server is still running.
			TestServer.closeClient();
			server.stopAndDelete();
		}
	}
}
