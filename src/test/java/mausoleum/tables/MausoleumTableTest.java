/*
 * Tests the owner group table built on MTOwnerGroup. It holds three committed groups: alpha with 3
 * members, beta with 1 and gamma with 2. Cell texts are read through the model's own renderer.
 * Header clicks and row presses are dispatched straight to the Swing components, so the table
 * never has to be shown. The static MAIN_TABLES map of MausoleumTableFrame is shared by all tests,
 * and forgetMainTables empties it after each one.
 */
package mausoleum.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.table.JTableHeader;

import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.idobjectgroup.OwnerGroup;
import mausoleum.main.ProcessDefinition;
import mausoleum.tables.models.MTOwnerGroup;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The owner group table as TableFrameBasicObjects builds it: rows, columns, header sorting and
 * filtering, the way into the main window and the way of a selection to its listeners.
 */
public class MausoleumTableTest {
  /**
   * Runs once before any OwnerGroup is created, because the groups built by group() need the
   * process type and IDObject set up first.
   */
  @BeforeClass
  public static void client() {
    ProcessDefinition.setProcessType(4);
    IDObject.init();
  }

  @After
  public void forgetMainTables() {
    // Without this, a table registered by one test would still be found by showMainTableForType in
    // the next one.
    MausoleumTableFrame.MAIN_TABLES.clear();
  }

  /**
   * The member count shown in the ANZAHL column comes from the length of the IDS array, so new
   * long[members] gives that many zero IDs; group(1, "alpha", 3) shows 3.
   */
  private static OwnerGroup group(long id, String name, int members) {
    OwnerGroup og = new OwnerGroup();
    og.setLong("IDO_ID", id);
    og.set("IDO_GROUP", "lab");
    og.set(IDObjectGroup.NAME, name);
    og.set(IDObjectGroup.IDS, new long[members]);
    og.commit(true);
    return og;
  }

  private static MausoleumTable filledTable() {
    MausoleumTable mt = new MausoleumTable(new MTOwnerGroup(), false);
    Vector v = new Vector();
    v.add(group(1, "alpha", 3));
    v.add(group(2, "beta", 1));
    v.add(group(3, "gamma", 2));
    mt.ivModel.setTable(v);
    return mt;
  }

  private static String cell(MausoleumTable mt, int row, int col) {
    // The model itself renders the cells, so the JLabel text is what the user sees in that row
    // after any sorting or filtering.
    Component c = mt.ivModel.getTableCellRendererComponent(mt.ivJTable, null, false, false, row, col);
    return ((JLabel)c).getText();
  }

  private static String column(MausoleumTable mt, int col) {
    String[] s = new String[mt.ivModel.getRowCount()];
    for (int i = 0; i < s.length; i++)
      s[i] = cell(mt, i, col);
    // Joins one column from top to bottom, e.g. "alpha,beta,gamma" for column 0 of an unsorted
    // filledTable.
    return String.join(",", s);
  }

  private static void clickHeader(MausoleumTable mt, int col, int y) {
    JTableHeader header = mt.ivJTable.getTableHeader();
    // The header needs a size, or getHeaderRect gives no usable rectangle; the click lands 5
    // pixels into the column at height y, and every test passes y=5, near the top of the 40-pixel
    // header.
    header.setSize(300, 40);
    Rectangle r = header.getHeaderRect(col);
    header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 5, y, 1, false));
  }

  @Test
  public void ownerGroupTableShowsRowsAndColumnsAndSortsOnHeaderClicks() {
    MausoleumTable mt = filledTable();
    assertSame(mt, mt.ivModel.ivMausoleumTable);
    assertSame(mt.ivModel, mt.ivJTable.getModel());
    assertEquals(3, mt.ivJTable.getRowCount());
    assertEquals(2, mt.ivJTable.getColumnCount());
    assertEquals(Babel.get("NAME"), mt.ivJTable.getColumnName(0));
    assertEquals(Babel.get("ANZAHL"), mt.ivJTable.getColumnName(1));
    // 20 is the key under which the frame test registers this table in MAIN_TABLES.
    assertEquals(20, mt.ivModel.getObjectType());

    // first click on ANZAHL sorts ascending, the second on the same column descending
    clickHeader(mt, 1, 5);
    // Ascending member counts give beta (1), gamma (2), alpha (3).
    assertEquals("1,2,3", column(mt, 1));
    assertEquals("beta,gamma,alpha", column(mt, 0));
    clickHeader(mt, 1, 5);
    assertEquals("alpha,gamma,beta", column(mt, 0));
    // another column starts ascending again
    clickHeader(mt, 0, 5);
    assertEquals("alpha,beta,gamma", column(mt, 0));
  }

  @Test
  public void filterLineOfTheHeaderFiltersByTheChosenValue() {
    MausoleumTable mt = filledTable();
    mt.ivModel.setFilter(true);
    Vector values = (Vector)mt.ivModel.ivFilterableValues.get("NAME");
    // getSFO returns the combo entry for "beta", so indexOf finds its position; the assertion
    // requires that position to lie after the FILTER_COMBO_NOT_CONTAINING entry.
    int beta = values.indexOf(mt.ivModel.getSFO("NAME", "beta"));
    assertTrue(beta >= MausoleumTableModel.FILTER_COMBO_NOT_CONTAINING + 1);

    mt.ivModel.ivAktHeaderRenderer.selectFilter(mt.ivModel, "NAME", beta);
    assertEquals("beta", column(mt, 0));
    // the header shows the filter value under the column name
    JPanel head = (JPanel)mt.ivModel.ivAktHeaderRenderer.getTableCellRendererComponent(mt.ivJTable, "x", false, false, 0, 0);
    // The header cell holds two components: the column name and, second, the label with the chosen
    // filter value.
    assertEquals(2, head.getComponentCount());
    assertEquals("beta", ((JLabel)head.getComponent(1)).getText());

    // Choosing FILTER_COMBO_ALL lifts the filter, so all three rows come back.
    mt.ivModel.ivAktHeaderRenderer.selectFilter(mt.ivModel, "NAME", MausoleumTableModel.FILTER_COMBO_ALL);
    assertEquals(3, mt.ivJTable.getRowCount());
  }

  @Test
  public void mainTableOfATypeComesUpWithItsTabSelected() {
    MausoleumTable mt = filledTable();
    // bounds are not stored in the working directory
    MausoleumTableFrame frame = new MausoleumTableFrame(null) {
      public void rememberBounds() {}
    };
    try {
      JTabbedPane tabs = new JTabbedPane();
      tabs.addTab("other", new JPanel());
      tabs.addTab("owner groups", mt);
      frame.getContentPane().add(tabs);
      // The table is keyed by its object type 20; showMainTableForType(20) must show the frame and
      // select the tab holding the table, while 99 has no entry and gives null.
      MausoleumTableFrame.MAIN_TABLES.put(new Integer(mt.ivModel.getObjectType()), mt);

      JFrame shown = MausoleumTableFrame.showMainTableForType(20);
      assertSame(frame, shown);
      assertTrue(frame.isVisible());
      assertSame(mt, tabs.getSelectedComponent());
      assertNull(MausoleumTableFrame.showMainTableForType(99));
    } finally {
      // Disposed in finally, so a failing assertion leaves no window open for later tests.
      frame.dispose();
    }
  }

  @Test
  public void pressOnARowSelectsItAndTellsTheSelectionListeners() {
    final MausoleumTable mt = filledTable();
    final Vector heard = new Vector();
    mt.ivModel.addSelectionListener(new MausoleumTableSelectionListener() {
      public void selectionChanged(MausoleumTableModel model) {
        heard.add(model.getSelectedObjects());
      }
    });
    // getCellRect needs a sized table; row 2 is gamma, because filledTable's rows stay in
    // insertion order until a header is clicked.
    mt.ivJTable.setSize(300, 200);
    Rectangle r = mt.ivJTable.getCellRect(2, 0, true);
    mt.ivJTable.dispatchEvent(new MouseEvent(mt.ivJTable, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, r.x + 3, r.y + 3, 1, false));
    assertEquals(1, heard.size());
    // The listener gets the model and reads its selection at the moment it is told, so the first
    // entry holds only gamma.
    assertEquals("gamma", ((IDObjectGroup)((Vector)heard.get(0)).get(0)).getName(""));

    // Ctrl adds the next row to the selection
    r = mt.ivJTable.getCellRect(0, 0, true);
    // With CTRL_DOWN_MASK the press on row 0 adds alpha to the selection instead of replacing
    // gamma, giving two selected objects.
    mt.ivJTable.dispatchEvent(new MouseEvent(mt.ivJTable, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, r.x + 3, r.y + 3, 1, false));
    assertEquals(2, mt.getSelectedObjects().size());
  }
}
