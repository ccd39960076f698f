/*
 * Tests MultiDimDistributor and MultiDimAnalyzer. distribute counts mice into cells keyed by row
 * and column key vectors, and it fills the given xs and ys with column and row keys.
 * getVectorDimRes looks up a cell by row keys followed by column keys. The analyzer must survive
 * an IDObjectXMLHandler transport round trip. createElements then lays the result out as a table
 * and fills the max and origo arrays passed in.
 */
package mausoleum.factsheets.multidimreport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;

import java.util.Vector;

import mausoleum.mouse.Mouse;

import org.junit.Test;

public class MultiDimAnalyzerTest
{
  private static Mouse mouse(String group, int sex)
  {
    Mouse m = new Mouse();
    m.set("IDO_GROUP", group);
    m.setInt(Mouse.SEX, sex);
    m.commit(false);
    return m;
  }

  /**
   * Row keys come first, then column keys, the order these lookups use.
   */
  private static Vector keys(Vector row, Vector col)
  {
    Vector v = new Vector(row);
    v.addAll(col);
    return v;
  }

  @Test
  public void miceAreCountedPerGroupAndSexWithSubtotals()
  {
    Vector mice = new Vector();
    mice.add(mouse("a", 1));
    mice.add(mouse("a", 2));
    mice.add(mouse("a", 2));
    mice.add(mouse("b", 1));
    Vector xs = new Vector(), ys = new Vector();
    // rows: group with subtotal; columns: sex
    MultiDimAnalyzer mda = MultiDimDistributor.distribute(mice, xs, ys, new int[] {MultiDimAnalyzer.TYP_SEX},
                                                          new int[] {-MultiDimAnalyzer.TYP_GROUP}, false, 1, -1, null);
    assertEquals(3, ys.size()); // a, b, total
    assertEquals(2, xs.size()); // male, female
    Vector rowA = (Vector)ys.get(0), rowTotal = (Vector)ys.get(2);
    Vector male = (Vector)xs.get(0), female = (Vector)xs.get(1);
    assertEquals("a", rowA.get(0).toString());
    assertTrue(((MultiDimAnalyzer.MDKey)rowTotal.get(0)).isTotal());
    // Group a has one mouse of sex 1 and two of sex 2; the total row adds b's sex-1 mouse, giving
    // 2. Group b has no sex-2 mouse, so that cell is null.
    assertEquals(1, MultiDimAnalyzer.count(mda.getVectorDimRes(keys(rowA, male), 0)));
    assertEquals(2, MultiDimAnalyzer.count(mda.getVectorDimRes(keys(rowA, female), 0)));
    assertEquals(2, MultiDimAnalyzer.count(mda.getVectorDimRes(keys(rowTotal, male), 0)));
    assertNull(mda.getVectorDimRes(keys((Vector)ys.get(1), female), 0));

    // the first commit's transport keeps the counts
    Object[] back = (Object[])IDObjectXMLHandler.getObject(IDObjectXMLHandler.getTransport(new Object[] {mda, xs, ys}, false, true), "a", false);
    MultiDimAnalyzer mda2 = (MultiDimAnalyzer)back[0];
    // After transport the cell itself is the Integer 2, and the count of the original analyzer's
    // total cell is unchanged.
    assertEquals(new Integer(2), mda2.getVectorDimRes(keys((Vector)((Vector)back[2]).get(0), (Vector)((Vector)back[1]).get(1)), 0));
    assertEquals(2, MultiDimAnalyzer.count(mda2.getVectorDimRes(keys(rowTotal, female), 0)));

    // table: one header row, one header column, a cell per non-empty combination
    int[] max = new int[2], origo = new int[2];
    Vector el = MultiDimDistributor.createElements(xs, ys, mda, new int[] {MultiDimAnalyzer.TYP_SEX}, new int[] {-MultiDimAnalyzer.TYP_GROUP},
                                                   max, origo, false, false, false, true, mice, 1);
    // One header row and one header column put the origin at {1,1}. Worked: the 10 elements are 2
    // column headers, 3 row headers and 5 cells (a×1, a×2, b×1, total×1, total×2).
    assertArrayEquals(new int[] {1, 1}, origo);
    assertArrayEquals(new int[] {3, 4}, max);
    assertEquals(2 + 3 + 5, el.size());
  }

  @Test
  public void storedTypesAreCheckedAndCriteriaOfferedPerObjectType()
  {
    // checkArray drops 999 and TYP_NIX and keeps -1 and 2 in order; null gives an empty array.
    assertArrayEquals(new int[] {-1, 2}, MultiDimAnalyzer.checkArray(new int[] {-1, 999, MultiDimAnalyzer.TYP_NIX, 2}));
    assertEquals(0, MultiDimAnalyzer.checkArray(null).length);
    // Object type 7 has no criteria and gives null.
    assertNull(MultiDimAnalyzer.getAllTypeObjects(7, false));
    assertTrue(MultiDimAnalyzer.getAllTypeObjects(1, true).size() > MultiDimAnalyzer.getAllTypeObjects(2, false).size());
    // No mice yield no analyzer.
    assertNull(MultiDimDistributor.distribute(new Vector(), new Vector(), new Vector(), new int[0], new int[0], false, 1, -1, null));
  }
}
