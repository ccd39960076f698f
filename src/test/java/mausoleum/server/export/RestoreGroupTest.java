/*
 * Starts a test server with group lab, imports two mice into it and logs in as administrator, then
 * sends restore-group requests with zip contents. The tests run in name order. The first restores
 * lab's demo zip and a zip of lab's server folder as two new groups and counts their mice, cages
 * and users. The second sends a zip with no group data and a zip of the whole server directory,
 * and expects both to be refused with a message and no group made. The third restarts the server
 * and checks that the restored group remains and that no group named demos appears.
 */
package mausoleum.server.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mausoleum.administrator.AdministratorWindow;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.main.MausoleumClient;
import mausoleum.main.TestServer;
import mausoleum.usergroup.UsergroupManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * "Create new group from Backup" (29) with the zip "Create demo" (51) writes of a group with two mice in two cages, with
 * a zip of the group's folder as the nightly backup holds it, and with a zip without group data; the demo zip lies
 * where the server takes no group from after a restart. The tests run in this order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RestoreGroupTest {

	/**
	 * Wrapper around the test server and its running process; the last test replaces the process
	 * when it restarts, and stopServer stops whichever one is current.
	 */
	private static TestServer cvServer;
	private static Process cvProcess;

	@BeforeClass
	public static void startServer() throws Exception {
		cvServer = new TestServer("restoretest", 3, null);
		cvProcess = cvServer.ivProcess;
		// The guru client of group lab sends the CN command with the current time and imports two
		// mice. Its session ends before the administrator client starts, and that client sends
		// every request below.
		cvServer.clientAsNewGuru("lab", "guru");
		long now = System.currentTimeMillis();
		assertTrue(InspectorCommandSender.executeCommand("CN " + now, "lab"));
		TestServer.importMice("lab", 2);
		TestServer.logOut();
		MausoleumClient.main(new String[] { "admin", "Administrator", TestServer.ADMIN_PW });
	}

	@AfterClass
	public static void stopServer() throws Exception {
		TestServer.closeClient();
		TestServer.stop(cvProcess);
		cvServer.stopAndDelete();
	}

	private static ObjectRequest ask(byte action, Object obj, String group, Object extra) {
		return RequestManager.sendObjectRequestAndGetAnswer(new ObjectRequest(action, obj, group, extra));
	}

	/**
	 * Asks for the ids of the actual objects of one type in a group and returns how many came
	 * back, or -1 if the request did not finish.
	 */
	private static int count(String group, int type) {
		ObjectRequest list = ask(ObjectRequest.ACTION_GIVE_LIST_OF_ACTUAL, new Byte((byte)type), group, null);
		return list.isFinished() ? ((long[])((Vector)list.ivObject).elementAt(0)).length : -1;
	}

	@Test(timeout = 120000)
	public void a_demoAndBackupFolderOfAGroupRestoredAsNewGroups() throws Exception {
		// The demo request answers with the path of the zip it wrote, which becomes the first
		// restore source.
		ObjectRequest demo = ask((byte)51, null, "lab", null);
		assertTrue("demo: " + demo.ivObject, demo.isFinished());
		String folderZip = new File(cvServer.ivWorkDir, "lab.zip").getAbsolutePath();
		// Zips lab's folder under the server directory into lab.zip, the second restore source.
		FileManager.zip(new File(cvServer.ivWorkDir, "server/lab").getAbsolutePath(), folderZip, null, null);
		String[][] restores = { { "fromdemo", (String)demo.ivObject }, { "frombackup", folderZip } };
		for (int i = 0; i < restores.length; i++) {
			String group = restores[i][0];
			// Each zip goes as bytes with the new group's name, and each restore must finish with
			// 2 mice, 2 cages and 1 user.
			ObjectRequest restore = ask(ObjectRequest.ACTION_RESTORE_GROUP, group, null, FileManager.getBytesFromFile(restores[i][1]));
			assertTrue(group + ": " + restore.ivObject, restore.isFinished());
			assertEquals(group + " mice", 2, count(group, 1));
			assertEquals(group + " cages", 2, count(group, 2));
			assertEquals(group + " users", 1, count(group, 6));
		}
	}

	@Test(timeout = 60000)
	public void b_zipWithoutOneGroupsDataDenied() throws Exception {
		// A zip built in memory that holds only a text file and so carries no group data.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("notes.txt"));
		zip.write("no group here".getBytes());
		zip.close();
		ObjectRequest restore = ask(ObjectRequest.ACTION_RESTORE_GROUP, "nogroup", null, bytes.toByteArray());
		// The refusal carries a String message, and no group of that name exists afterwards.
		assertTrue(restore.isDenied());
		assertTrue(restore.ivObject instanceof String);
		assertFalse(Arrays.asList(UsergroupManager.getGroupNames(false)).contains("nogroup"));
		// the whole server directory, as the nightly backup zips it, holds the data of every group
		String allZip = new File(cvServer.ivWorkDir, "all.zip").getAbsolutePath();
		FileManager.zip(new File(cvServer.ivWorkDir, "server").getAbsolutePath(), allZip, null, null);
		restore = ask(ObjectRequest.ACTION_RESTORE_GROUP, "allgroups", null, FileManager.getBytesFromFile(allZip));
		assertTrue(restore.isDenied());
		assertFalse(Arrays.asList(UsergroupManager.getGroupNames(false)).contains("allgroups"));
	}

	@Test(timeout = 120000)
	public void c_noDemosGroupAfterRestart() throws Exception {
		// Logs out and closes the administrator window before stopping the old process, then
		// starts a new process and logs in again as administrator.
		TestServer.logOut();
		AdministratorWindow.getAdminWindow(true).dispose();
		TestServer.stop(cvProcess);
		cvProcess = cvServer.start(3, null);
		MausoleumClient.main(new String[] { "admin", "Administrator", TestServer.ADMIN_PW });
		// Group names are read again after the restart: the restored group must be among them and
		// demos must not.
		Vector groups = new Vector(Arrays.asList(UsergroupManager.getGroupNames(false)));
		assertTrue(groups.toString(), groups.contains("fromdemo"));
		assertFalse(groups.toString(), groups.contains("demos"));
	}
}
