package mausoleum.rack.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Cage outlines as the rack paints them: an empty place is a frame with its light edges top and
 * left and its shadow edges right and bottom; the shared outline is back in place afterwards.
 */
public class PolygonManagerTest {
  @Test
  public void emptyPlaceIsPaintedAsFrameAndTheSharedOutlineStaysPut() {
    BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
    Graphics g = img.getGraphics();
    // An empty place 20 wide and 10 high at (5, 5); the nulls mean no cage is drawn.
    CageDisplayManager.paintCage(null, g, 5, 5, 20, 10, null, null);
    g.dispose();

    Polygon p = PolygonManager.getPolygon(20, 10, 0, 1);
    // Outlines are shared per size and kind, so the same instance comes back.
    assertSame(p, PolygonManager.getPolygon(20, 10, 0, 1));
    assertEquals(0, p.xpoints[0]);
    // Corners run from 0 to width - 1 and height - 1: 20 x 10 gives x up to 19 and y up to 9.
    assertEquals(9, p.ypoints[3]);
    // top edge light (matt black colour here), bottom edge shadow (matt white), inside untouched
    assertTrue((img.getRGB(15, 5) >>> 24) != 0);
    assertTrue((img.getRGB(15, 14) >>> 24) != 0);
    assertEquals(0, img.getRGB(15, 10) >>> 24);

    // the halves meet in the middle; the task triangle's hypotenuse runs from the bottom to the right edge
    assertEquals(9, PolygonManager.getPolygon(20, 10, 0, 2).xpoints[1]);
    assertEquals(10, PolygonManager.getPolygon(20, 10, 0, 3).xpoints[0]);
    Polygon t = PolygonManager.getTriangel(20, 10, 1);
    assertEquals(9, t.ypoints[1]);
    assertEquals(19, t.xpoints[2]);
    // Shrinking by 2 moves x from 0 to 2 and the bottom y from 9 to 7.
    Polygon inner = PolygonManager.getSmallerPoly(p, 2);
    assertEquals(2, inner.xpoints[0]);
    assertEquals(7, inner.ypoints[3]);
  }
}
