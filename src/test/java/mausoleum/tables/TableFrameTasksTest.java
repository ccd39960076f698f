package mausoleum.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.objectstore.IDObject;

import java.util.Vector;

import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The TASKS tab as initMainTables builds it, and the rule that the task window comes up once per
 * reported alert.
 */
public class TableFrameTasksTest {
  private static MausoleumTableFrame cvFrame;

  @BeforeClass
  public static void client() {
    ProcessDefinition.setProcessType(4);
    IDObject.init();
    // The client mode is set before the frame and tabs are built; close() puts it back so later
    // test classes in the same JVM don't run in regular mode.
    MausoleumClient.cvClientMode = MausoleumClient.MODE_REGULAR;
    // bounds are not stored in the working directory
    cvFrame = new MausoleumTableFrame(null) {
      public void rememberBounds() {}
    };
  }

  @AfterClass
  public static void close() {
    cvFrame.dispose();
    MausoleumTableFrame.MAIN_TABLES.clear();
    MausoleumClient.cvClientMode = MausoleumClient.MODE_UNKNOWN;
  }

  @Test
  public void tasksTabComesUpOncePerAlertAndShowsTheWeaningTab() {
    TableFrameTasks.init();
    TableFrameTasks.init(); // a second init rebuilds, it does not add
    assertEquals(4, TableFrameTasks.TABBED_PANE.getTabCount());
    assertTrue(TableFrameTasks.hasMainTable());
    // The task table is registered under object type 15.
    MausoleumTable taskTable = (MausoleumTable)MausoleumTableFrame.MAIN_TABLES.get(new Integer(15));
    assertEquals(15, taskTable.ivModel.getObjectType());
    cvFrame.getContentPane().add(TableFrameTasks.TABBED_PANE);

    TableFrameTasks.showWindowIfNecessary();
    assertFalse(cvFrame.isVisible());
    // restAlertWindowMarker drops this alert, so the next call still shows nothing.
    TableFrameTasks.windowIsNecessary();
    TableFrameTasks.restAlertWindowMarker();
    TableFrameTasks.showWindowIfNecessary();
    assertFalse(cvFrame.isVisible());

    // Only an alert reported after the reset brings the window up.
    TableFrameTasks.windowIsNecessary();
    TableFrameTasks.showWindowIfNecessary();
    assertTrue(cvFrame.isVisible());

    // a forced wean alert brings its tab to the front even when no cage needs weaning
    TableFrameTasks.showWeanAlert(new Vector(), true);
    // The weaning tab is at index 2, and its title ends with the cage count in brackets, [0] for
    // the empty vector.
    assertSame(TableFrameTasks.TABBED_PANE.getComponentAt(2), TableFrameTasks.TABBED_PANE.getSelectedComponent());
    assertTrue(TableFrameTasks.TABBED_PANE.getTitleAt(2).endsWith("[0]"));
    // on the tree tab the inspector follows the task table
    TableFrameTasks.TABBED_PANE.setSelectedIndex(0);
    assertSame(taskTable, TableFrameTasks.manageInspectorAdaption());
  }
}
