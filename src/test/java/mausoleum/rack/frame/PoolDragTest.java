/*
 * Runs a full drag against a test server. It creates a rack, imports one mouse, then shows the
 * rack window and pools the mouse on the Swing thread. It replays press, drag and release on the
 * rack window and waits until the server puts the mouse in the cage at side 0, row 0, column 0. A
 * registered answer confirms the date dialog, and the finally block shuts down client and server
 * even when a step fails.
 */
package mausoleum.rack.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;

import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.main.TestServer;
import mausoleum.mouse.Mouse;
import mausoleum.rack.Rack;
import mausoleum.rack.RackManager;
import mausoleum.rack.RackPos;
import mausoleum.requester.calendar.CalendarRequester;

import org.junit.Test;

/**
 * The guru drags a pooled mouse out of the pool of the rack window into an empty rack cell; the
 * mouse events go to the rack window as AWT delivers them, to the deepest component that listens.
 */
public class PoolDragTest {

	private static final String GROUP = "lab";

	/**
	 * Dispatches a button-1, single-click event at p, in frame coordinates, to the frame on the
	 * event thread and waits until it is handled, so the three events arrive in order.
	 */
	private static void mouse(final int id, final int modifiers, final Point p) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				RackFrame f = RackFrame.getInstance();
				f.dispatchEvent(new MouseEvent(f, id, System.currentTimeMillis(), modifiers, p.x, p.y, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	@Test(timeout = 120000)
	public void pooledMouseIntoAnEmptyRackCell() throws Exception {
		TestServer server = new TestServer("pooldragtest", 3, null);
		try {
			server.clientAsNewGuru(GROUP, "guru");
			// Sends the rack-creation command with the name R1 Base64-encoded and the current time
			// in milliseconds; the answer must report finished.
			assertTrue(RequestManager.sendCommandRequestAndGetAnswer("RKNSRCN 1 2 2 " + Base64Manager.encodeBase64("R1") + " " + System.currentTimeMillis(), GROUP).isFinished());
			// Polls the group's racks and takes the first one once it appears.
			final Rack rack = (Rack)TestServer.waitFor(new TestServer.Probe() {
				public Vector get() {
					return RackManager.cvInstance.getActualObjectVector(GROUP);
				}
			}, 1).firstElement();
			final Mouse mouse = (Mouse)TestServer.importMice(GROUP, 1).firstElement();
			// Showing the window and changing the pool happen on the event thread.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					RackFrame.showRack(rack);
					Vector v = new Vector();
					v.add(mouse);
					MausoleumPool.addToPool(v);
				}
			});

			// the date of the transfer is confirmed
			TestServer.answerWindow(CalendarRequester.class, new TestServer.Answer() {
				public void answer(Window w) {
					((CalendarRequester)w).OKPressed();
				}
			});

			// press on the pool, drag to the rack's cell row 0, column 0, release there
			Component frame = RackFrame.getInstance();
			// Both points are converted into the frame's coordinates, since the frame receives the
			// events; the target lies 5 pixels inside the small margin, in the first cell.
			Point from = SwingUtilities.convertPoint(MausoleumPool.POOL_COMPONENT, 5, 5, frame);
			Point to = SwingUtilities.convertPoint(RackFrame.getInstance().ivFrontField, RackGraphicsManager.SMALL_MARGIN + 5, RackGraphicsManager.SMALL_MARGIN + 5, frame);
			mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, from);
			mouse(MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_DOWN_MASK, to);
			// The release carries no button mask, since no button is down after it.
			mouse(MouseEvent.MOUSE_RELEASED, 0, to);

			final RackPos target = new RackPos(rack.getID(), 0, 0, 0);
			// Collects the mice of every cage whose CAG_POS equals the target, polling until the
			// moved mouse shows up.
			Vector inCage = TestServer.waitFor(new TestServer.Probe() {
				public Vector get() {
					Vector v = new Vector();
					Vector cages = CageManager.cvInstance.getActualObjectVector(GROUP);
					for (int i = 0; i < cages.size(); i++) {
						Cage cage = (Cage)cages.get(i);
						if (target.equals(cage.get("CAG_POS")))
							v.addAll(cage.getActualMice());
					}
					return v;
				}
			}, 1);
			assertEquals(mouse.getID(), ((Mouse)inCage.firstElement()).getID());
		} finally {
			// The client is closed before the server is stopped and its files deleted.
			TestServer.closeClient();
			server.stopAndDelete();
		}
	}
}
