/*
 * Checks RackPos ordering and identity. getSortValue must put the front side before the back, then
 * row, then column, both as an int difference and as text after a rack name. Equal fields must
 * give equal objects and hash codes, and a position must come back equal from the XML transport.
 */
package mausoleum.rack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class RackPosTest
{
  @Test
  public void positionsSortFrontFirstThenRowThenColumnAlsoAsText()
  {
    List l = new ArrayList();
    // Arguments are rack id, side, row and column; side 1 here is the back, which sorts last.
    RackPos back = new RackPos(5L, 1, 0, 0);
    RackPos frontLate = new RackPos(5L, 0, 2, 0);
    RackPos frontEarly = new RackPos(5L, 0, 1, 11);
    l.add(back);
    l.add(frontLate);
    l.add(frontEarly);
    Collections.sort(l, new Comparator()
    {
      public int compare(Object a, Object b)
      {
        // Uses the sign of the difference of two sort values; this holds while the difference
        // stays within int range.
        return ((RackPos)a).getSortValue() - ((RackPos)b).getSortValue();
      }
    });
    assertEquals(frontEarly, l.get(0));
    assertEquals(frontLate, l.get(1));
    assertEquals(back, l.get(2));
    // callers also sort "rackname" + sort value as text
    assertTrue(("R" + frontEarly.getSortValue()).compareTo("R" + frontLate.getSortValue()) < 0);
    assertTrue(("R" + frontLate.getSortValue()).compareTo("R" + back.getSortValue()) < 0);
  }

  @Test
  public void equalPositionsAndTheTransportForm()
  {
    RackPos a = new RackPos(5L, 0, 1, 2);
    assertEquals(a, new RackPos(5L, 0, 1, 2));
    assertEquals(a.hashCode(), new RackPos(5L, 0, 1, 2).hashCode());
    assertFalse(a.equals(new RackPos(6L, 0, 1, 2)));
    assertFalse(a.equals(new RackPos(5L, 1, 1, 2)));
    // the XML transport of the first commit carries rack|side|row|column
    Object back = IDObjectXMLHandler.getObject(IDObjectXMLHandler.getTransport(a, true, true), "g", true);
    assertEquals(a, back);
  }
}
