/*
 * Runs three tests in name order against one TestServer and one guru client. The tests share
 * static state: the server, the server process restarted in the first test, and the client
 * session. The first test changes a cage, restarts the server and logs in again, so later tests
 * run in that new session. The second imports a workbook through the import dialog and checks the
 * result window. The third quits the client and checks the stored defaults file and the server
 * log.
 */
package mausoleum.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.UserManager;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mausoleum.cage.CageManager;
import mausoleum.factsheets.FactSheet;
import mausoleum.factsheets.PrintElementFactSheet;
import mausoleum.factsheets.SessionInfoHoler;
import mausoleum.inspector.actions.mouse.MAImport;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.tables.LegacyObjectsFrame;
import mausoleum.tables.MausoleumTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The guru's client against one server: an object's session history shows decoded text, the data
 * import's result window holds the imported objects, and a quit sends nothing after its logout.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientSessionImportQuitTest {

	private static final String GROUP = "siqlab";
	private static TestServer cvServer;
	/**
	 * Process started in the first test's restart; it is stopped in the teardown before the server
	 * directory is deleted.
	 */
	private static Process cvProcess;

	@BeforeClass
	public static void startServer() throws Exception {
		cvServer = new TestServer("sessimpquit", 3, null);
		cvServer.clientAsNewGuru(GROUP, "guru");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		TestServer.closeClient();
		TestServer.stop(cvProcess);
		cvServer.stopAndDelete();
	}

	@Test(timeout = 60000)
	public void a_sessionHistoryIsDecoded() throws Exception {
		// CN with the current time creates a cage; waitFor blocks until one cage is listed.
		assertTrue(InspectorCommandSender.executeCommand("CN " + System.currentTimeMillis(), GROUP));
		Vector cages = TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				return CageManager.cvInstance.getActualObjectVector(GROUP);
			}
		}, 1);
		long id = ((IDObject)cages.elementAt(0)).getID();
		// The comment is sent Base64-encoded, and the history must show it decoded.
		assertTrue(InspectorCommandSender.executeCommand("CSETC " + id + " " + Base64Manager.encodeBase64("quiet corner"), GROUP));
		// the server moves a session's commands into it when it starts: log in again after a restart
		TestServer.logOut();
		// The session's commands reach its history only when the server starts again, hence the
		// logout, restart and new login.
		TestServer.stop(cvServer.ivProcess);
		cvProcess = cvServer.start(3, null);
		MausoleumClient.main(new String[] { "guru", GROUP, "" });
		// what the table popup TPM_SHOW_OBJECT_SESSIONS shows
		Vector holders = SessionInfoHoler.getSessionHoler(cages);
		((SessionInfoHoler)holders.elementAt(0)).loadSessionInfo();
		Vector elements = new Vector();
		// Builds the fact sheet elements for the holders at width 600, and texts flattens them
		// into lines.
		FactSheet.fillElements(null, holders, 600, elements, null, null);
		String text = texts(elements);
		assertTrue(text, text.contains("guru (" + GROUP + ")") && text.contains("Changed comment to: quiet corner"));
	}

	@Test(timeout = 60000)
	public void b_importResultWindowHoldsTheImportedObjects() throws Exception {
		File f = File.createTempFile("import", ".xls");
		WritableWorkbook wb = Workbook.createWorkbook(f);
		// Three sheets, loci, lines and cages, each with a header row and one data row.
		String[][][] sheets = { { { "FOREIGN_ID", "NAME", "ALLELES", "WT" }, { "L1", "Cre", "wt|tg", "wt" } },
			{ { "FOREIGN_ID", "NAME", "LOCI" }, { "X1", "CreLine", "L1;tg;wt" } }, { { "FOREIGN_ID", "START_DATE" }, { "C1", "01.02.2020" } } };
		String[] names = { "loci", "lines", "cages" };
		for (int s = 0; s < sheets.length; s++) {
			WritableSheet sheet = wb.createSheet(names[s], s);
			for (int r = 0; r < 2; r++) {
				for (int c = 0; c < sheets[s][r].length; c++) sheet.addCell(new Label(c, r, sheets[s][r][c]));
			}
		}
		wb.write();
		wb.close();
		// The answer is registered before the call because the import waits on the file dialog.
		answerNextDialog(f);
		// IMPORT -> IMPORT_OBJECTS_FROM_EXCEL, the file chosen in the dialog
		Method m = MAImport.class.getDeclaredMethod("importObjectsFromExcel");
		m.setAccessible(true);
		// The method is private and static, so it is opened by reflection and invoked with no
		// instance.
		m.invoke(null);
		f.delete();
		LegacyObjectsFrame frame = null;
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			// The last showing LegacyObjectsFrame is taken; if none shows, the next line fails on
			// null.
			if (windows[i] instanceof LegacyObjectsFrame && windows[i].isShowing()) frame = (LegacyObjectsFrame)windows[i];
		}
		// one tab each for the cage, the line and the locus, each with its object
		JTabbedPane tabs = (JTabbedPane)frame.getContentPane().getComponent(0);
		assertEquals(3, tabs.getTabCount());
		for (int i = 0; i < tabs.getTabCount(); i++) {
			assertEquals(tabs.getTitleAt(i), 1, ((MausoleumTable)tabs.getComponentAt(i)).ivModel.ivObjects.size());
		}
	}

	@Test(timeout = 60000)
	public void c_quitSendsNothingAfterTheLogout() throws Exception {
		// The user's defaults file is deleted first, so its existence after the quit shows it was
		// written again.
		File prefs = new File(cvServer.ivWorkDir, "server/" + GROUP + "/userspecific/" + UserManager.getUser().getID() + ".def");
		prefs.delete();
		// With null, a file chooser would get no file; an option pane gets its first option
		// pressed.
		answerNextDialog(null);
		assertTrue("the client did not end", TestServer.quit());
		// Gives the client and server a second to finish before the file and log are read.
		Thread.sleep(1000L);
		assertTrue("defaults stored before the logout", prefs.exists());
		assertFalse(cvServer.log().contains("doesn't match action's status"));
	}

	/** On another thread: the next dialog gets file chosen, or its first button pressed. */
	private static void answerNextDialog(final File file) {
		// answerWindow hands the next JDialog to this callback on another thread; only its first
		// content component is examined.
		TestServer.answerWindow(JDialog.class, new TestServer.Answer() {
			public void answer(Window w) {
				Component c = ((JDialog)w).getContentPane().getComponent(0);
				if (c instanceof JFileChooser) {
					((JFileChooser)c).setSelectedFile(file);
					((JFileChooser)c).approveSelection();
				} else if (c instanceof JOptionPane) {
					((JOptionPane)c).setValue(((JOptionPane)c).getOptions()[0]);
				}
			}
		});
	}

	/**
	 * Walks the elements depth-first, adding each non-null text on its own line and recursing into
	 * nested ivVector lists.
	 */
	private static String texts(Vector elements) {
		StringBuilder sb = new StringBuilder();
		for (Iterator it = elements.iterator(); it.hasNext();) {
			PrintElementFactSheet pen = (PrintElementFactSheet)it.next();
			sb.append(pen.ivText != null ? pen.ivText + "\n" : "").append(pen.ivVector != null ? texts(pen.ivVector) : "");
		}
		return sb.toString();
	}
}
