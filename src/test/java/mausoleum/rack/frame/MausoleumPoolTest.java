/*
 * Exercises the static mouse pool. addPossible, addToPool, removeFromPool and clearPool act on
 * MPOOL_TABLE, and POOL_COMPONENT answers drag requests against the same table. Setup sets the
 * process type and initialises the object store once, and each test ends by clearing the pool,
 * because all tests share the table.
 */
package mausoleum.rack.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.objectstore.IDObject;

import java.util.Date;
import java.util.Vector;

import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.rack.ExtendedRackPos;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pool takes living mice, refuses what it already holds, drops mice again, and accepts mice
 * dragged in from another field but not from itself.
 */
public class MausoleumPoolTest {
  @BeforeClass
  public static void client() {
    // The process type is set before the object store is initialised.
    ProcessDefinition.setProcessType(4);
    IDObject.init();
  }

  @After
  public void empty() {
    MausoleumPool.clearPool();
  }

  /**
   * Commits a mouse of group lab; a dead mouse carries an end date, which is what the pool rejects
   * it on.
   */
  private static Mouse mouse(long id, boolean alive) {
    Mouse m = new Mouse();
    m.setLong("IDO_ID", id);
    m.set("IDO_GROUP", "lab");
    if (!alive)
      m.set("IDO_END_DATE", new Date());
    m.commit(true);
    return m;
  }

  /**
   * Vector of one or two items; a null second item is left out.
   */
  private static Vector v(Object a, Object b) {
    Vector v = new Vector();
    v.add(a);
    if (b != null)
      v.add(b);
    return v;
  }

  @Test
  public void poolTakesLivingMiceOnceAndDropsThemAgain() {
    Mouse m1 = mouse(1, true);
    Mouse m2 = mouse(2, true);
    Mouse dead = mouse(3, false);
    // One living, unpooled mouse beside a dead one is enough; the dead one alone is not.
    assertTrue(MausoleumPool.addPossible(v(m1, dead)));
    assertFalse(MausoleumPool.addPossible(v(dead, null)));

    MausoleumPool.addToPool(v(m1, m2));
    // The dead mouse is refused and m1 is already pooled, so nothing is added and the count stays
    // at 2.
    MausoleumPool.addToPool(v(dead, m1));
    assertEquals(2, MausoleumPool.MPOOL_TABLE.getRowCount());
    assertFalse(MausoleumPool.addPossible(v(m1, m2)));
    Vector target = new Vector();
    MausoleumPool.addPoolMice(target);
    assertEquals(2, target.size());

    // removal goes by identifier, so an equal copy removes the pooled mouse
    MausoleumPool.removeFromPool(v(mouse(1, true), null));
    assertEquals(1, MausoleumPool.MPOOL_TABLE.getRowCount());
    // After mouse 1 is removed, the only row left is mouse 2.
    assertEquals(2L, ((Mouse)MausoleumPool.MPOOL_TABLE.ivObjects.get(0)).getID());
    MausoleumPool.clearPool();
    assertEquals(0, MausoleumPool.MPOOL_TABLE.getRowCount());
  }

  @Test
  public void miceDraggedOntoThePoolAreDeliveredButNotFromThePoolItself() {
    ExtendedRackPos fromRack = new ExtendedRackPos();
    fromRack.ivFeldKennung = 1;
    fromRack.setMice(v(mouse(5, true), mouse(6, true)));
    // the empty pool offers nothing to drag
    ExtendedRackPos target = new ExtendedRackPos();
    // Filling a target from the empty pool at 3, 3 gives it the pool's field id and no mice.
    MausoleumPool.POOL_COMPONENT.fillERP(target, 3, 3);
    assertEquals(MausoleumPool.FELD_KENNUNG, target.ivFeldKennung);
    assertEquals(0, target.mouseCount());

    // Accepted because mice 5 and 6 are new to the pool and come from field 1; deliver then pools
    // both.
    assertTrue(MausoleumPool.POOL_COMPONENT.setDragTarget(target, fromRack));
    MausoleumPool.POOL_COMPONENT.deliver(fromRack, target);
    assertEquals(2, MausoleumPool.MPOOL_TABLE.getRowCount());
    // the same mice again are nothing new
    assertFalse(MausoleumPool.POOL_COMPONENT.setDragTarget(target, fromRack));

    // what comes from the pool itself is refused
    ExtendedRackPos fromPool = new ExtendedRackPos();
    // A drag from the pool's own field id is refused even though mouse 7 is new.
    fromPool.ivFeldKennung = MausoleumPool.FELD_KENNUNG;
    fromPool.setMice(v(mouse(7, true), null));
    assertFalse(MausoleumPool.POOL_COMPONENT.setDragTarget(target, fromPool));
  }
}
