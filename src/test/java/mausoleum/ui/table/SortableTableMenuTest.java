/*
 * Puts a CommunicatorTable's scroll pane in a shown frame and dispatches a right-button press with
 * the popup-trigger flag on the Swing thread. A second invokeAndWait then runs after that press
 * has been handled. It checks that the first element of MenuSelectionManager's selected path is a
 * TablePopuMenu that is showing. The frame is disposed in any case.
 */
package mausoleum.ui.table;

import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import mausoleum.administrator.gui.CommunicatorTable;

import org.junit.Test;

/**
 * A right-button press, as AWT delivers it on Java 9 and later (button 3 with BUTTON3_DOWN_MASK,
 * no META_DOWN_MASK), on the administrator's sessions table opens the table's copy menu.
 */
public class SortableTableMenuTest {

	@Test(timeout = 60000)
	public void rightPressOpensCopyMenu() throws Exception {
		final JFrame frame = new JFrame();
		final boolean[] shown = new boolean[1];
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					CommunicatorTable table = new CommunicatorTable();
					frame.add(table.ivScrollPane);
					frame.setSize(300, 200);
					frame.setVisible(true);
					table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 10, 10, 1, true, MouseEvent.BUTTON3));
				}
			});
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
					shown[0] = path.length > 0 && path[0] instanceof TablePopuMenu && ((TablePopuMenu)path[0]).isShowing();
				}
			});
			assertTrue(shown[0]);
		} finally {
			frame.dispose();
		}
	}
}
