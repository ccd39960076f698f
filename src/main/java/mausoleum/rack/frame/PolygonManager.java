package mausoleum.rack.frame;

import java.awt.Polygon;
import java.util.HashMap;

/**
 * Liefert die Umrisse der Kaefige in der Rackdarstellung.
 * Die Polygone haben vier Punkte: 0 oben links, 1 oben rechts, 2 unten rechts, 3 unten links;
 * die Kanten 1-2 und 3-2 sind die Schattenkanten, 1-0 und 3-0 die Lichtkanten.
 * getPolygon gibt gemeinsam genutzte Instanzen zurueck: wer sie verschiebt, muss sie wieder
 * zurueckschieben.
 */
public final class PolygonManager {
  private static final HashMap POLYGONS = new HashMap();
  private static final HashMap TRIANGLES = new HashMap();

  private PolygonManager() {}

  /**
   * @param width  Breite des Kaefigs
   * @param height Hoehe des Kaefigs
   * @param inset  Abstand zum Rand (fuer geschachtelte Umrisse)
   * @param mode   1 ganzer Kaefig, 2 linke Haelfte, 3 rechte Haelfte
   */
  public static Polygon getPolygon(int width, int height, int inset, int mode) {
    // The key holds all four parameters, so each size gets its own cached polygon, and the cache
    // grows with every new size.
    String key = width + "|" + height + "|" + inset + "|" + mode;
    synchronized (POLYGONS) {
      Polygon p = (Polygon)POLYGONS.get(key);
      if (p == null) {
        int left = 0;
        int right = width - 1;
        // The halves meet in the middle, where the rack draws the white and black split lines.
        if (mode == 2)
          right = width / 2 - 1;
        else if (mode == 3)
          left = width / 2;
        // The inset moves every edge inward. An inset over half the size crosses the edges.
        int x0 = left + inset;
        int x1 = right - inset;
        int y0 = inset;
        int y1 = height - 1 - inset;
        p = new Polygon(new int[] {x0, x1, x1, x0}, new int[] {y0, y0, y1, y1}, 4);
        POLYGONS.put(key, p);
      }
      return p;
    }
  }

  /**
   * Das Aufgabendreieck in der rechten unteren Ecke des Kaefigs bzw. der Kaefighaelfte:
   * Punkt 0 ist der rechte Winkel, die Kante 1-2 die Hypotenuse.
   *
   * @param cageMode 1 ganzer Kaefig, 2 linke Haelfte, 3 rechte Haelfte
   */
  public static Polygon getTriangel(int width, int height, int cageMode) {
    String key = width + "|" + height + "|" + cageMode;
    synchronized (TRIANGLES) {
      Polygon p = (Polygon)TRIANGLES.get(key);
      if (p == null) {
        // Mode 3 keeps width - 1, the right edge of the right half.
        int right = cageMode == 2 ? width / 2 - 1 : width - 1;
        int bottom = height - 1;
        // Example: width 40, height 30, mode 2 gives min(30, 20) / 2 = 10. The side length is
        // never below 2.
        int side = Math.max(2, Math.min(height, cageMode == 1 ? width : width / 2) / 2);
        p = new Polygon(new int[] {right, right - side, right}, new int[] {bottom, bottom, bottom - side}, 3);
        TRIANGLES.put(key, p);
      }
      return p;
    }
  }

  /**
   * @return ein neues, um inset nach innen verkleinertes Polygon gleicher Punktordnung
   */
  public static Polygon getSmallerPoly(Polygon poly, int inset) {
    // Copies the points so a shared cached polygon is never changed.
    int[] xs = new int[poly.npoints];
    int[] ys = new int[poly.npoints];
    for (int i = 0; i < poly.npoints; i++) {
      xs[i] = poly.xpoints[i];
      ys[i] = poly.ypoints[i];
    }
    // Polygons with fewer than four points, such as the triangles, come back as unchanged copies.
    if (poly.npoints >= 4) {
      xs[0] += inset; ys[0] += inset;
      xs[1] -= inset; ys[1] += inset;
      xs[2] -= inset; ys[2] -= inset;
      xs[3] += inset; ys[3] -= inset;
    }
    return new Polygon(xs, ys, poly.npoints);
  }
}
