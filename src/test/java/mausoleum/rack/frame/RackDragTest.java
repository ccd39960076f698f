package mausoleum.rack.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.line.Line;
import mausoleum.main.TestServer;
import mausoleum.mouse.Mouse;
import mausoleum.rack.Rack;
import mausoleum.rack.RackManager;
import mausoleum.rack.RackPos;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableFrame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The guru drags a new cage from ORCUS into a rack position and a mouse row of the main mice table
 * onto the pool of the rack window, through the rack window's mouse manager.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RackDragTest {

	private static final String GROUP = "lab";
	private static TestServer cvServer;
	private static Rack cvRack;

	@BeforeClass
	public static void start() throws Exception {
		cvServer = new TestServer("racktest", 3, null);
		cvServer.clientAsNewGuru(GROUP, "guru");
		// what the inspector's "new rack" sends for 1 side, 2 rows and 2 columns
		assertTrue(RequestManager.sendCommandRequestAndGetAnswer("RKNSRCN 1 2 2 " + Base64Manager.encodeBase64("R1") + " " + System.currentTimeMillis(), GROUP).isFinished());
		cvRack = (Rack)TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				return RackManager.cvInstance.getActualObjectVector(GROUP);
			}
		}, 1).firstElement();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				RackFrame.showRack(cvRack);
			}
		});
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.closeClient();
		if (cvServer != null)
			cvServer.stopAndDelete();
	}

	private static void mouse(final Component c, final int id, final int x, final int y) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	/** a point of the field, in the coordinates of the rack window's content pane */
	private static Point in(Component field, int x, int y) {
		return SwingUtilities.convertPoint(field, x, y, RackFrame.getInstance().getContentPane());
	}

	@Test(timeout = 120000)
	public void a_newCageFromOrcusIntoARackPosition() throws Exception {
		assertTrue(InspectorCommandSender.executeCommand("CN " + System.currentTimeMillis(), GROUP));
		final Cage cage = (Cage)TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				return RackFrame.getInstance().ivOrcusField.getCages();
			}
		}, 1).firstElement();

		// press on the cage in ORCUS, drag to the rack's cell row 1, column 0, release there
		Container pane = RackFrame.getInstance().getContentPane();
		RackOrcusField orcus = RackFrame.getInstance().ivOrcusField;
		Point from = in(orcus, RackGraphicsManager.BIG_MARGIN + 5, orcus.getHeight() / 2);
		int ch = RackGraphicsManager.getCageHeight() + RackGraphicsManager.CAGESEP;
		Point to = in(RackFrame.getInstance().ivFrontField, RackGraphicsManager.SMALL_MARGIN + 5, RackGraphicsManager.SMALL_MARGIN + ch + 5);
		mouse(pane, MouseEvent.MOUSE_PRESSED, from.x, from.y);
		mouse(pane, MouseEvent.MOUSE_DRAGGED, to.x, to.y);
		mouse(pane, MouseEvent.MOUSE_RELEASED, to.x, to.y);

		final RackPos target = new RackPos(cvRack.getID(), 0, 1, 0);
		TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				Vector v = new Vector();
				if (target.equals(CageManager.getCage(new Long(cage.getID()), GROUP).get("CAG_POS")))
					v.add(cage);
				return v;
			}
		}, 1);
	}

	@Test(timeout = 120000)
	public void b_mouseRowOfTheMiceTableIntoThePool() throws Exception {
		assertTrue(InspectorCommandSender.executeCommand("MI 1 " + System.currentTimeMillis() + " 0 " + Base64Manager.encodeBase64("import") + " ", GROUP));
		final MausoleumTable table = (MausoleumTable)MausoleumTableFrame.MAIN_TABLES.get(new Integer(1));
		final Mouse mouse = (Mouse)TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				return table.ivModel.ivObjects;
			}
		}, 1).firstElement();

		// a press selects the row, a second press on the selected row (in a column not edited in
		// the table) starts the drag; the release outside the table, over the pool, goes on to the
		// rack window
		int col = 0;
		while (Arrays.asList(table.ivModel.getAllEditableColumns()).contains(table.ivModel.getColumnName(col)))
			col++;
		Rectangle r = table.ivJTable.getCellRect(0, col, true);
		mouse(table.ivJTable, MouseEvent.MOUSE_PRESSED, r.x + 2, r.y + 2);
		mouse(table.ivJTable, MouseEvent.MOUSE_PRESSED, r.x + 2, r.y + 2);
		// the rack window beside the table's window, as a user places them for the drag
		Window tables = SwingUtilities.getWindowAncestor(table.ivJTable);
		RackFrame.getInstance().setLocation(tables.getX() + tables.getWidth(), tables.getY());
		Point pool = SwingUtilities.convertPoint(MausoleumPool.POOL_COMPONENT, 5, 5, table.ivJTable);
		mouse(table.ivJTable, MouseEvent.MOUSE_RELEASED, pool.x, pool.y);

		Vector pooled = TestServer.waitFor(new TestServer.Probe() {
			public Vector get() {
				return MausoleumPool.MPOOL_TABLE.ivObjects;
			}
		}, 1);
		assertEquals(mouse.getID(), ((Mouse)pooled.firstElement()).getID());
	}

	@Test(timeout = 60000)
	public void c_wideRackWindowAtItsMinimumHeight() throws Exception {
		// what the resize listener does when the user makes the window wide and as low as allowed;
		// the two-row rack is drawn with the minimum grid of rows
		Insets none = new Insets(0, 0, 0, 0);
		int h = RackGraphicsManager.calcMinimumSize(cvRack, none, new HashMap()).height;
		Dimension d = new Dimension(1600, h);
		RackGraphicsManager.calcNewCageHeight(d, none, cvRack);
		assertEquals(h, RackGraphicsManager.calcSizeForRack(cvRack, new HashMap(), false, d).height);
	}

	@Test(timeout = 60000)
	public void d_lineUpdateRedrawsTheRacksOfTheOverview() throws Exception {
		// a changed line (its colour, say) reaches the showing overview list, which redraws the
		// thumbs of its racks
		final int[] pixel = new int[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				RackOverviewList list = new RackOverviewList();
				JFrame f = new JFrame();
				f.getContentPane().add(list);
				f.pack();
				f.setVisible(true);
				Rack rack = (Rack)list.ivRacks.firstElement();
				BufferedImage thumb = (BufferedImage)((ImageIcon)rack.getThumbLabel().getIcon()).getImage();
				thumb.setRGB(1, 1, Color.red.getRGB());
				list.handleNewObject(new Line());
				pixel[0] = thumb.getRGB(1, 1);
				f.dispose();
				list.dispose();
			}
		});
		assertTrue("the thumb is drawn anew", pixel[0] != Color.red.getRGB());
	}
}
