package mausoleum.tables;

import de.mellerel.netobjects.util.Log;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.Inspector;

/**
 * Fenster mit einer MausoleumTable; die statischen Methoden verwalten die Haupttabellen
 * (TableFrameBasicObjects), die unter ihrem Objekttyp in MAIN_TABLES stehen.
 */
public class MausoleumTableFrame extends JFrame {
  private static final long serialVersionUID = 9823749823L;

  /**
   * Haupttabellen nach Objekttyp (Integer -> MausoleumTable). A HashMap, because the mating table
   * is registered as null when matings are off.
   */
  public static final HashMap MAIN_TABLES = new HashMap();

  // das Hauptfenster mit allen Haupttabellen
  private static TableFrameBasicObjects cvMainFrame = null;

  public MausoleumTable ivMausoleumTable;

  public MausoleumTableFrame(MausoleumTable table) {
    ivMausoleumTable = table;
    setIconImage(MausoleumImageStore.getLogo());
    // Closing is left entirely to the windowClosing handler below, so the window is never disposed
    // by the close box.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    if (table != null)
      getContentPane().add("Center", table);
    Dimension d = getDefaultSize();
    // The default origin is 10,10 with getDefaultSize, which is 500x400 unless a subclass
    // overrides it.
    WindowUtils.setRememberedBounds(this, new Rectangle(10, 10, d.width, d.height));

    // Every move and resize stores the bounds at once, not only on close.
    addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent evt) {
        rememberBounds();
      }

      public void componentMoved(ComponentEvent evt) {
        rememberBounds();
      }
    });
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Closing only hides the frame; the tables stay alive and are shown again on request.
        rememberBounds();
        setVisible(false);
        Inspector.setToDefault();
      }

      public void windowActivated(WindowEvent e) {
        // Subclasses with several tables choose which one the Inspector follows by overriding
        // getActiveTableForInspector.
        Inspector.adjustToTable(getActiveTableForInspector());
      }
    });
  }

  /**
   * Baut das Hauptfenster mit allen Haupttabellen neu auf und fuellt MAIN_TABLES.
   */
  public static void initMainTables() {
    // A rebuild counts as the same session, so session tables are kept.
    if (cvMainFrame != null)
      removeAllTables(true);
    try {
      // If the constructor throws, the error is only logged and cvMainFrame stays null.
      cvMainFrame = new TableFrameBasicObjects();
      cvMainFrame.setVisible(true);
    } catch (Exception e) {
      Log.error("Problem initMainTables", e, MausoleumTableFrame.class);
    }
  }

  /**
   * Bringt das Hauptfenster mit der Haupttabelle des Typs nach vorne und waehlt deren Tabs aus.
   *
   * @param type Objekttyp (Schluessel in MAIN_TABLES)
   * @return das Fenster oder null, wenn es fuer den Typ keine Haupttabelle gibt
   */
  public static JFrame showMainTableForType(int type) {
    // This is also null for a type registered with a null value, such as the mating table when
    // matings are off.
    MausoleumTable mt = (MausoleumTable)MAIN_TABLES.get(new Integer(type));
    if (mt == null)
      return null;
    JFrame frame = WindowUtils.getJFrameAndSelectTabs(mt);
    if (frame != null) {
      WindowUtils.bringUpFrame(frame);
      Inspector.adjustToTable(mt);
    }
    return frame;
  }

  /**
   * Schliesst das Hauptfenster und vergisst die Haupttabellen.
   *
   * @param keepSessionTables true beim Schlummern (dieselbe Sitzung geht weiter); false beim
   *                          Benutzerwechsel, dann beginnen auch die Sitzungstabellen neu
   */
  public static void removeAllTables(boolean keepSessionTables) {
    if (cvMainFrame != null) {
      // Bounds are stored before the frame is disposed, so a rebuilt frame can reopen at the same
      // place.
      cvMainFrame.rememberBounds();
      cvMainFrame.clearCompletely();
      cvMainFrame = null;
    }
    // MAIN_TABLES is cleared even when no main frame existed.
    MAIN_TABLES.clear();
    if (!keepSessionTables)
      TableFrameMouse.removeSessionTables();
  }

  /**
   * Zeichnet alle Haupttabellen neu.
   *
   * @param relayout true, wenn sich Darstellungseinstellungen (Schrift, Zoom) geaendert haben: dann
   *                 werden Zeilen und Kopf neu vermessen
   */
  public static void repaintAllTables(boolean relayout) {
    for (Iterator iter = MAIN_TABLES.values().iterator(); iter.hasNext();) {
      MausoleumTable mt = (MausoleumTable)iter.next();
      // Null entries in MAIN_TABLES are skipped.
      if (mt != null && mt.ivJTable != null) {
        if (relayout) {
          // tableChanged is called with a null event.
          mt.ivModel.tableChanged(null);
          if (mt.ivJTable.getTableHeader() != null)
            mt.ivJTable.getTableHeader().resizeAndRepaint();
          mt.ivScrollPane.revalidate();
        }
        mt.ivJTable.repaint();
      }
    }
    if (cvMainFrame != null)
      cvMainFrame.repaint();
  }

  public static void updateDefinitionlistsIfPresent() {
    if (cvMainFrame != null)
      cvMainFrame.updateDefinitionlists();
  }

  /**
   * Raeumt das Fenster ab; Unterklassen mit mehreren Tabellen ueberschreiben das.
   */
  public void clearCompletely() {
    setVisible(false);
    if (ivMausoleumTable != null)
      ivMausoleumTable.mDispose();
    dispose();
  }

  public void rememberBounds() {
    WindowUtils.rememberBounds(this);
  }

  /**
   * @return die Tabelle, der der Inspector folgen soll
   */
  public MausoleumTable getActiveTableForInspector() {
    return ivMausoleumTable;
  }

  public Dimension getDefaultSize() {
    return new Dimension(500, 400);
  }

  public void processDoubleClick() {}
}
