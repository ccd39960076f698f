package mausoleum.rack.frame;

import de.mellerel.netobjects.objectstore.IdentifiableObject;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

import mausoleum.cage.Cage;
import mausoleum.helper.FontManager;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.mouse.Mouse;
import mausoleum.rack.ERPFiller;
import mausoleum.rack.ExtendedRackPos;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.PoolFrame;
import mausoleum.tables.models.MTCageMikro;
import mausoleum.tables.models.MTMouseMikro;
import mausoleum.ui.UIDef;

/**
 * Der Pool: eine Ablage fuer Maeuse und Kaefige, die man sich aus Tabellen, dem Inspector oder per
 * Drag and Drop im Rackfenster merkt. Die Feldkennung 5 steht fuer den Pool. Aus dem Pool heraus
 * koennen die gemerkten Maeuse (sonst die Kaefige) wieder ins Rack gezogen werden.
 * Inhalt sind die Modelle MPOOL_TABLE und CPOOL_TABLE, die auch die Pool-Reiter des Inspectors zeigen.
 */
public class MausoleumPool extends JComponent implements ERPFiller {
  private static final long serialVersionUID = 4711231L;

  public static final int FELD_KENNUNG = 5;

  /** Maeuse des Pools (Unteranzeige: nur was hineingelegt wird, bleibt drin). */
  public static final MausoleumTableModel MPOOL_TABLE;

  /** Kaefige des Pools; ohne Raum- und Besitzerfilter. */
  public static final MausoleumTableModel CPOOL_TABLE;

  public static final MausoleumPool POOL_COMPONENT;

  static {
    MPOOL_TABLE = new MTMouseMikro();
    MPOOL_TABLE.setIsSubDisplay();
    // The instance initializer runs after the MTCageMikro constructor, so this setting overrides
    // the default.
    CPOOL_TABLE = new MTCageMikro() {
      private static final long serialVersionUID = 1L;
      {
        ivFilterByRooms = false;
      }
    };
    CPOOL_TABLE.setIsSubDisplay();
    // Created last, because paint reads both tables.
    POOL_COMPONENT = new MausoleumPool();
  }

  // Ziel, wenn gerade etwas ueber den Pool gezogen wird
  private ExtendedRackPos ivERPTarget = null;

  private MausoleumPool() {
    setOpaque(true);
  }

  /**
   * The snapshot is taken under the model's lock. Pooled objects are compared by identifier, not
   * identity, so another instance of the same mouse counts as already pooled.
   */
  private static HashSet getIdentifiers(MausoleumTableModel model) {
    HashSet hs = new HashSet();
    synchronized (model.ivOriginalObjects) {
      for (Iterator iter = model.ivOriginalObjects.iterator(); iter.hasNext();)
        hs.add(((IdentifiableObject)iter.next()).getIdentifierString());
    }
    return hs;
  }

  /**
   * @return true, wenn unter den Objekten eine lebende Maus oder ein lebender Kaefig ist, die noch
   *         nicht im Pool liegen
   */
  public static boolean addPossible(Vector objects) {
    // Null or empty input offers nothing to add.
    if (objects == null || objects.isEmpty())
      return false;
    HashSet mice = getIdentifiers(MPOOL_TABLE);
    HashSet cages = getIdentifiers(CPOOL_TABLE);
    for (Iterator iter = objects.iterator(); iter.hasNext();) {
      Object o = iter.next();
      if (o instanceof Mouse) {
        Mouse m = (Mouse)o;
        // Dead mice and cages never make an add possible.
        if (m.isAlive() && !mice.contains(m.getIdentifierString()))
          return true;
      } else if (o instanceof Cage) {
        Cage c = (Cage)o;
        if (c.isAlive() && !cages.contains(c.getIdentifierString()))
          return true;
      }
    }
    return false;
  }

  /**
   * Legt die lebenden Maeuse und Kaefige unter den Objekten in den Pool; schon enthaltene werden
   * ersetzt.
   */
  public static void addToPool(Vector objects) {
    if (objects == null || objects.isEmpty())
      return;
    Vector mice = new Vector();
    Vector cages = new Vector();
    // Anything that is neither a living mouse nor a living cage is dropped silently.
    for (Iterator iter = objects.iterator(); iter.hasNext();) {
      Object o = iter.next();
      if (o instanceof Mouse && ((Mouse)o).isAlive())
        mice.add(o);
      else if (o instanceof Cage && ((Cage)o).isAlive())
        cages.add(o);
    }
    if (!mice.isEmpty()) {
      MPOOL_TABLE.addObjectsToTable(mice);
      MPOOL_TABLE.resortOrDefault();
    }
    if (!cages.isEmpty()) {
      CPOOL_TABLE.addObjectsToTable(cages);
      CPOOL_TABLE.resortOrDefault();
    }
    // Repaints so the counts drawn at the bottom follow the change.
    POOL_COMPONENT.repaint();
  }

  /**
   * Nimmt die Objekte aus dem Pool (verglichen ueber den Identifier).
   */
  public static void removeFromPool(Vector objects) {
    if (objects == null || objects.isEmpty())
      return;
    HashSet raus = new HashSet();
    for (Iterator iter = objects.iterator(); iter.hasNext();) {
      Object o = iter.next();
      // Objects without an identifier cannot match and are ignored.
      if (o instanceof IdentifiableObject)
        raus.add(((IdentifiableObject)o).getIdentifierString());
    }
    removeFrom(MPOOL_TABLE, raus);
    removeFrom(CPOOL_TABLE, raus);
    POOL_COMPONENT.repaint();
  }

  private static void removeFrom(MausoleumTableModel model, HashSet identifiers) {
    Vector rest = new Vector();
    boolean changed = false;
    synchronized (model.ivOriginalObjects) {
      for (Iterator iter = model.ivOriginalObjects.iterator(); iter.hasNext();) {
        IdentifiableObject io = (IdentifiableObject)iter.next();
        if (identifiers.contains(io.getIdentifierString()))
          changed = true;
        else
          rest.add(io);
      }
    }
    // The table is reset only when something matched, so an unaffected model is left as it is.
    if (changed)
      model.setTable(rest);
  }

  public static void clearPool() {
    MPOOL_TABLE.setTable(new Vector());
    CPOOL_TABLE.setTable(new Vector());
    POOL_COMPONENT.repaint();
  }

  /**
   * Zeigt eine Momentaufnahme des Pools im Pool-Fenster.
   */
  public static void showPool() {
    Vector mice = new Vector();
    Vector cages = new Vector();
    // The frame gets copies in fresh vectors rather than the models themselves.
    MPOOL_TABLE.addOriginalObjects(mice);
    CPOOL_TABLE.addOriginalObjects(cages);
    PoolFrame.showPool(mice, cages);
  }

  /**
   * Fuegt die Maeuse des Pools zum Zielvektor hinzu.
   */
  public static void addPoolMice(Vector target) {
    MPOOL_TABLE.addOriginalObjects(target);
  }

  /**
   * Klick auf den Pool im Rackfenster: Doppelklick zeigt den Pool.
   */
  public static void reactOnClick(MouseEvent e) {
    // Right-button double clicks do not open the pool.
    if (!e.isMetaDown() && e.getClickCount() == 2)
      showPool();
  }

  private static Vector getLiving(MausoleumTableModel model) {
    Vector v = new Vector();
    model.addOriginalObjects(v);
    for (Iterator iter = v.iterator(); iter.hasNext();) {
      Object o = iter.next();
      // Anything that is not a Mouse is cast to Cage, so each model may hold only mice or cages.
      if (o instanceof Mouse ? !((Mouse)o).isAlive() : !((Cage)o).isAlive())
        iter.remove();
    }
    return v;
  }

  /**
   * Ein Griff in den Pool nimmt die Maeuse, ohne Maeuse die Kaefige.
   */
  public void fillERP(ExtendedRackPos erp, int x, int y) {
    // All fields are set before filling, so nothing from an earlier fill of erp survives. Dragging
    // stays off when the pool has no living object.
    erp.ivFeldKennung = FELD_KENNUNG;
    erp.setCages(null);
    erp.ivRackPos = null;
    erp.dx = 0;
    erp.ivDraggingAllowed = false;
    Vector mice = getLiving(MPOOL_TABLE);
    // Living mice take precedence. Cages are offered only when no living mouse is pooled.
    if (!mice.isEmpty()) {
      erp.setMice(mice);
      erp.ivDraggingAllowed = Mouse.areMiceTouchable(mice) && Privileges.hasPrivilege("MOVE_MICE")
          && !Mouse.areMiceRoomAccesibilityRestricted(mice);
    } else {
      Vector cages = getLiving(CPOOL_TABLE);
      if (!cages.isEmpty()) {
        erp.setCages(cages);
        boolean allowed = Privileges.hasPrivilege("MOVE_CAGES");
        // The loop stops at the first cage that may not be moved. Without MOVE_CAGES it does not
        // run at all.
        for (Iterator iter = cages.iterator(); allowed && iter.hasNext();) {
          Cage cage = (Cage)iter.next();
          allowed = (cage.isTouchable() || Privileges.hasPrivilege("TOUCH_FOREIGN_CAGES")) && !cage.isRoomAccesibilityRestricted();
        }
        erp.ivDraggingAllowed = allowed;
      }
    }
  }

  /**
   * Angenommen werden Maeuse oder Kaefige aus einem anderen Feld, von denen noch etwas nicht im Pool
   * liegt.
   */
  public boolean setDragTarget(ExtendedRackPos target, ExtendedRackPos source) {
    boolean tolerable = false;
    // Drags that start in the pool itself are refused. Mice are checked before cages, as in
    // deliver.
    if (target != null && source != null && source.ivFeldKennung != FELD_KENNUNG) {
      if (source.mouseCount() > 0)
        tolerable = addPossible(source.getMice());
      else if (source.cageCount() > 0)
        tolerable = addPossible(source.getCages());
    }
    ExtendedRackPos old = ivERPTarget;
    ivERPTarget = tolerable ? target : null;
    // Repaints only when the highlight changes, not on every drag event over the pool.
    if (old != ivERPTarget)
      repaint();
    return tolerable;
  }

  public void deliver(ExtendedRackPos source, ExtendedRackPos target) {
    // Mice win over cages here too, so the same objects that setDragTarget accepted are added.
    if (source.mouseCount() > 0)
      addToPool(source.getMice());
    else if (source.cageCount() > 0)
      addToPool(source.getCages());
  }

  public void paint(Graphics g) {
    Dimension d = getSize();
    MausoleumImageStore.fillDimWithImage(g, "inspectorButton", d);
    CageDisplayManager.drawOrcusPoolString(Babel.get("POOL"), d, g);

    // Counts of the pooled mice and cages at the bottom.
    String counts = MPOOL_TABLE.getAnzOrigObjects() + " " + Babel.get("MICE") + " / "
        + CPOOL_TABLE.getAnzOrigObjects() + " " + Babel.get("CAGES");
    g.setFont(FontManager.getFont("SSP11"));
    g.setColor(Color.black);
    int w = g.getFontMetrics().stringWidth(counts);
    // x is clamped to 2, so a text wider than the pool starts at the left edge. The baseline sits
    // 2 pixels above the descent.
    g.drawString(counts, Math.max(2, (d.width - w) / 2), d.height - g.getFontMetrics().getDescent() - 2);

    if (ivERPTarget != null) {
      g.setColor(UIDef.SELECTED_BACKGROUND);
      // Two nested rectangles make a 2-pixel highlight. The -1 and -3 account for drawRect
      // covering width + 1 pixels.
      g.drawRect(0, 0, d.width - 1, d.height - 1);
      g.drawRect(1, 1, d.width - 3, d.height - 3);
    }
  }
}
