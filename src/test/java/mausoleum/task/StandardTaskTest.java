package mausoleum.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.util.Babel;

import java.awt.Window;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import mausoleum.main.MausoleumClient;
import mausoleum.main.TestServer;
import mausoleum.requester.BasicRequester;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.TableFrameTasks;
import mausoleum.task.standards.StandardTask;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Standard tasks on the guru's client: offered for a new task and shown in their table; created,
 * changed and combined through the table's popup, kept by the server over a new login.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StandardTaskTest {

	private static final String GROUP = "lab";
	private static TestServer cvServer;
	/** YES of the last answered requester: before and after its name was typed */
	private static boolean[] cvYes = new boolean[2];

	@BeforeClass
	public static void start() throws Exception {
		// The server and guru client last for the whole class; stop() closes the client and
		// deletes the server.
		cvServer = new TestServer("stdtasktest", 3, null);
		cvServer.clientAsNewGuru(GROUP, "guru");
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.closeClient();
		// If start() failed before the server existed, only the client is closed.
		if (cvServer != null) {
			cvServer.stopAndDelete();
		}
	}

	/** the IDs TaskRequester offers a new task of the group */
	private static Vector offered() {
		// Element 0 of getComboFeeders holds the int IDs offered for a new task; they are boxed so
		// contains() can compare them.
		int[] ids = (int[])StandardTask.getComboFeeders(new Vector(), 1, GROUP)[0];
		Vector v = new Vector();
		for (int i = 0; i < ids.length; i++) {
			v.add(new Integer(ids[i]));
		}
		return v;
	}

	private static MausoleumTable standardTable() {
		// The standard task table is the last tab of TableFrameTasks.TABBED_PANE.
		return (MausoleumTable)TableFrameTasks.TABBED_PANE.getComponentAt(TableFrameTasks.TABBED_PANE.getTabCount() - 1);
	}

	@Test(timeout = 60000)
	public void a_systemTasksAreOfferedAndShown() {
		assertTrue(offered().contains(new Integer(StandardTask.SYSTEM_TASK_KILL)));
		assertTrue(standardTable().ivModel.getRowCount() >= 10);
	}

	/** Chooses the popup entry on the selected rows and answers its requester with the description. */
	private static void popup(final String babel, final Object[] selected, final String descr) throws Exception {
		// The answering thread is set up before the click, so it is already waiting when the
		// requester window comes up.
		Thread answer = TestServer.answerWindow(BasicRequester.class, new TestServer.Answer() {
			public void answer(Window w) {
				BasicRequester r = (BasicRequester)w;
				// cvYes[0] is the OK state before typing and cvYes[1] the state after, which b_
				// uses to check that OK needs a name.
				cvYes[0] = r.ivOkButton.isEnabled();
				TestServer.findTextField(r.getContentPane()).setText(descr);
				cvYes[1] = r.ivOkButton.isEnabled();
				r.OKPressed();
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				MausoleumTable table = standardTable();
				Vector sel = new Vector();
				for (int i = 0; i < selected.length; i++) {
					sel.add(selected[i]);
				}
				table.ivModel.adjustSelection(sel);
				Vector items = table.ivModel.getAdditionalPopupItems(table.ivModel.getSelectedObjects());
				for (int i = 0; i < items.size(); i++) {
					JMenuItem item = (JMenuItem)items.elementAt(i);
					if (item.getText().equals(Babel.get(babel))) {
						// The item is put in a JPopupMenu invoked on the JTable before doClick, as
						// if the table had shown the menu.
						JPopupMenu menu = new JPopupMenu();
						menu.add(item);
						menu.setInvoker(table.ivJTable);
						item.doClick();
						return;
					}
				}
				// An exception thrown inside invokeAndWait reaches popup() wrapped in an
				// InvocationTargetException, so a missing entry fails the test.
				throw new AssertionError(babel + " not offered");
			}
		});
		// Waits at most 10 seconds for the answer; join does not fail when that time runs out.
		answer.join(10000);
	}

	@Test(timeout = 120000)
	public void b_guruCreatesChangesAndCombinesStandardTasks() throws Exception {
		popup("NEW_STANDARD_TASK", new Object[0], "weigh");
		assertTrue("YES only with a name", !cvYes[0] && cvYes[1]);
		// The group's first new standard task gets MIN_GROUP_STANDARD_ID, and the bundle gets the
		// next ID, as read at 372.
		StandardTask st = StandardTask.findTask(GROUP, StandardTask.MIN_GROUP_STANDARD_ID);
		assertEquals("weigh", st.ivDescrBabel);
		popup("EDIT_STANDARD_TASK", new Object[] { st }, "weigh twice");
		// The bundle combines the edited task and the system task CUT_TAIL, so it holds 2 IDs.
		popup("CREATE_TASK_BUNDLE", new Object[] { StandardTask.findTask(GROUP, StandardTask.MIN_GROUP_STANDARD_ID), StandardTask.findTask(GROUP, StandardTask.SYSTEM_TASK_CUT_TAIL) }, "weigh and cut");

		// the server keeps them: the guru's next login reads them back
		TestServer.logOut();
		// Logging in again reads the tasks back from the server, so the checks below test what was
		// stored, not the client's own copies.
		MausoleumClient.main(new String[] { "guru", GROUP, "" });
		assertEquals("weigh twice", StandardTask.findTask(GROUP, StandardTask.MIN_GROUP_STANDARD_ID).ivDescrBabel);
		StandardTask combi = StandardTask.findTask(GROUP, StandardTask.MIN_GROUP_STANDARD_ID + 1);
		assertNotNull(combi);
		assertEquals("weigh and cut", combi.ivDescrBabel);
		assertEquals(2, combi.ivCombiIDs.length);
		assertTrue(offered().contains(new Integer(combi.ivID)));
	}
}
