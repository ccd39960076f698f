package mausoleum.main;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanelMouse;
import mausoleum.inspector.sensitives.CSEartag;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.mouse.EartagRequester;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableFrame;
import mausoleum.tables.TableFrameForCollections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With "store last used ear tag" on, the ear tag set in one session of the guru is proposed plus
 * one in the ear tag dialog of the guru's next session.
 */
public class LastUsedEartagTest {

	private static final String GROUP = "etlab";
	private static TestServer cvServer;

	@BeforeClass
	public static void startServer() throws Exception {
		cvServer = new TestServer("lastetag", 3, null);
		cvServer.clientAsNewGuru(GROUP, "guru");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		TestServer.closeClient();
		cvServer.stopAndDelete();
	}

	@Test(timeout = 120000)
	public void eartagOfOneSessionIsProposedPlusOneInTheNext() throws Exception {
		TestServer.importMice(GROUP, 1);
		// in the window of the new mice: ear tag 41 entered in the inspector's dialog and set
		answerEartagDialog("41");
		clickEartagAndSet(TableFrameForCollections.class, true);
		// Waits until the set value has come back from the server before the session ends.
		TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				Vector v = MouseManager.getActualObjects(GROUP);
				return ((Mouse)v.elementAt(0)).getInt("MOS_EARTAG", -1) == 41 ? v : null;
			}
		}, 1);
		// the quit as the program does it
		answerEartagDialog(null);
		TestServer.quit();
		TestServer.closeClient();
		Inspector.removeInspector();
		// the next session starts in a new VM: nothing set there yet
		CSEartag.cvLastSetEartag = -1;
		Field loaded = CSEartag.class.getDeclaredField("cvLoaded");
		loaded.setAccessible(true);
		loaded.setBoolean(null, false);
		MausoleumClient.main(new String[] { "guru", GROUP, "" });
		final String[] proposed = new String[1];
		// The array receives the proposal; the dialog is cancelled, so nothing is set in the
		// second session.
		answerEartagDialog(proposed);
		clickEartagAndSet(MausoleumTableFrame.class, false);
		// One more than the 41 set in the first session.
		assertEquals("42", proposed[0]);
	}

	/**
	 * Once the window of the given kind is active (the program brings it up), selects the mouse in
	 * its table, which the inspector follows; then, on the event thread as the clicks do, opens
	 * the inspector's ear tag dialog and, with set, presses Set.
	 */
	private static void clickEartagAndSet(final Class frame, final boolean set) throws Exception {
		final MausoleumTable table = (MausoleumTable)TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				MausoleumTable t = Inspector.cvActTable;
				Window w = t == null ? null : SwingUtilities.getWindowAncestor(t);
				Vector v = new Vector();
				// Only the window of the asked kind, active and showing exactly the one mouse,
				// counts.
				if (frame.isInstance(w) && w.isActive() && t.ivModel.ivObjects.size() == 1) {
					v.add(t);
				}
				return v;
			}
		}, 1).firstElement();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table.ivModel.selectAll();
				InspectorPanelMouse ip = (InspectorPanelMouse)Inspector.cvActPanel;
				ip.ivCSEartag.actionPerformed(null);
				// Only the first session sets the tag.
				if (set) {
					ip.doTheSet();
				}
			}
		});
	}

	/**
	 * On another thread: the next ear tag dialog gets the number and OK (a String), or its
	 * proposal is kept and it is cancelled (a String[]); any other dialog gets its first button.
	 */
	private static void answerEartagDialog(final Object answer) {
		TestServer.answerWindow(JDialog.class, new TestServer.Answer() {
			public void answer(Window w) {
				if (w instanceof EartagRequester) {
					EartagRequester etr = (EartagRequester)w;
					JTextField tf = eartagField(etr);
					if (answer instanceof String) {
						tf.setText((String)answer);
						etr.actionPerformed(new ActionEvent(etr, 0, BasicRequester.OK_COMMAND));
					} else {
						((String[])answer)[0] = tf.getText();
						etr.actionPerformed(new ActionEvent(etr, 0, BasicRequester.CANCEL_COMMAND));
					}
				} else {
					Component c = ((JDialog)w).getContentPane().getComponent(0);
					((JOptionPane)c).setValue(((JOptionPane)c).getOptions()[0]);
				}
			}
		});
	}

	private static JTextField eartagField(EartagRequester etr) {
		try {
			// The field is private, so it is read through reflection.
			Field f = EartagRequester.class.getDeclaredField("ivEartagField");
			f.setAccessible(true);
			return (JTextField)f.get(etr);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
