/*
 * Shows the objects one group's legacy import touched, with one tab per object type that has any.
 * showLegacyObjects takes the group's entry from the answer. For each type, the id keys are looked
 * up in the object store, dead or alive, and each non-empty result becomes a sub-display
 * MausoleumTable. The Inspector follows the selected tab and the active window, and closing the
 * frame resets the Inspector if it showed one of these tables, then disposes them all.
 */
package mausoleum.tables;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mausoleum.gui.RequesterPane;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.Inspector;
import mausoleum.tables.models.MTLegacyCage;
import mausoleum.tables.models.MTLegacyLine;
import mausoleum.tables.models.MTLegacyLocus;
import mausoleum.tables.models.MTLegacyMouse;
import mausoleum.tables.models.MTLegacyStrain;
import mausoleum.tables.models.MTLegacyUser;

/**
 * Zeigt die Objekte, die ein Legacy-Import (Excel) angelegt hat, je Objekttyp in einem Reiter.
 */
public class LegacyObjectsFrame extends JFrame {
  private static final long serialVersionUID = 8734598234L;

  // Reihenfolge der Reiter: Objekttyp und Titel
  private static final int[] TYPES = {1, 2, 7, 14, 8, 6};
  /**
   * TITLES must match TYPES by index. The tab order follows TYPES, and createModel must handle
   * every type listed there.
   */
  private static final String[] TITLES = {"MICE", "CAGES", "LINES", "LOCI", "STRAINS", "USERS"};

  private final JTabbedPane ivTabbedPane = new JTabbedPane();
  /**
   * Holds every table shown here, so the window-closed handler can check them against the
   * Inspector and dispose them.
   */
  private final Vector ivTables = new Vector();

  /**
   * @param answer die Antwort auf LEGACY_IMPORT: Gruppe -> Objekttyp (Integer) -> Objekt-ID -> geaenderte Attribute
   * @param group  die Gruppe des Imports
   */
  public static void showLegacyObjects(HashMap answer, String group) {
    // Nothing opens when there is no answer or no entry for the group.
    if (answer == null || answer.get(group) == null)
      return;
    LegacyObjectsFrame frame = new LegacyObjectsFrame((Map)answer.get(group), group);
    WindowUtils.bringUpFrame(frame);
  }

  private LegacyObjectsFrame(Map objectsByType, String group) {
    setTitle(Babel.get("LEGACY_IMPORT") + " (" + group + ")");
    setIconImage(MausoleumImageStore.getLogo());
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setContentPane(new RequesterPane(new BorderLayout()));
    getContentPane().add("Center", ivTabbedPane);

    for (int i = 0; i < TYPES.length; i++) {
      // The map is keyed by Integer object type. A type missing from the map yields an empty
      // Vector, and so no tab.
      Vector objects = getObjects((Map)objectsByType.get(new Integer(TYPES[i])), TYPES[i], group);
      if (!objects.isEmpty()) {
        MausoleumTable mt = new MausoleumTable(createModel(TYPES[i]), false);
        mt.setIsSubdisplay();
        mt.ivModel.setTable(objects);
        // The objects are set and sorted before the table is added as a tab.
        mt.ivModel.sortDefault();
        ivTables.add(mt);
        // The tab title carries the count; for example, three mice give the translated MICE
        // followed by " [3]".
        ivTabbedPane.addTab(Babel.get(TITLES[i]) + " [" + objects.size() + "]", mt);
      }
    }

    ivTabbedPane.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // Switching tabs, or activating the window, points the Inspector at the table now in view.
        Inspector.adjustToTable(getSelectedTable());
      }
    });
    addWindowListener(new WindowAdapter() {
      public void windowActivated(WindowEvent e) {
        Inspector.adjustToTable(getSelectedTable());
      }

      public void windowClosed(WindowEvent e) {
        // The Inspector is reset only when it shows one of this frame's tables, and this happens
        // before those tables are disposed.
        if (Inspector.cvActTable != null && ivTables.contains(Inspector.cvActTable))
          Inspector.setToDefault();
        for (Iterator iter = ivTables.iterator(); iter.hasNext();)
          ((MausoleumTable)iter.next()).mDispose();
        ivTables.clear();
      }
    });
    setBounds(new Rectangle(20, 20, 600, 400));
  }

  MausoleumTable getSelectedTable() {
    // Returns null when the frame has no tabs.
    return (MausoleumTable)ivTabbedPane.getSelectedComponent();
  }

  private static MausoleumTableModel createModel(int type) {
    switch (type) {
      case 1: return new MTLegacyMouse();
      case 2: return new MTLegacyCage();
      case 7: return new MTLegacyLine();
      case 14: return new MTLegacyLocus();
      case 8: return new MTLegacyStrain();
      // Any type not listed, which in TYPES is only 6, gets the user model.
      default: return new MTLegacyUser();
    }
  }

  /**
   * Sammelt die Objekte eines Typs (Objekt-ID -> geaenderte Attribute) aus dem Objektspeicher.
   */
  private static Vector getObjects(Map idsToChanges, int type, String group) {
    Vector erg = new Vector();
    if (idsToChanges != null)
      for (Iterator iter = idsToChanges.keySet().iterator(); iter.hasNext();) {
        // The keys are Long object ids. Ids for which the store returns null are skipped, so the
        // tab count can be lower than the number of keys.
        IDObject akt = ObjectStore.getObjectDeadOrAlive(type, ((Long)iter.next()).longValue(), group, null, true);
        if (akt != null)
          erg.add(akt);
      }
    return erg;
  }
}
