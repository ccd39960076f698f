package mausoleum.cage.colors;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.cage.Cage;

/**
 * Farbmodus, bei dem ein Kaefig mehrere Farben zeigt (eine je Merkmal seiner Maeuse).
 */
public abstract class MultiColorMode extends ColorMode
{
  /**
   * Sammelt die Farben der Maeuse in colors (jede Farbe einmal).
   */
  abstract public void fillColors(Cage cage, HashSet colors, HashMap legendsByColor, Vector cageMice, HashMap merker);

  /**
   * Die gesammelten Farben in fester Reihenfolge (nach RGB-Wert), damit derselbe Inhalt immer
   * gleich aussieht; ohne Maeuse null.
   */
  public Color[] getCageColor(Cage cage, HashMap legendsByColor, Vector cageMice, HashMap merker)
  {
    // Checked before fillColors, so subclasses may iterate cageMice without a null or empty check.
    if (cageMice == null || cageMice.isEmpty())
      return null;
    HashSet colors = new HashSet();
    fillColors(cage, colors, legendsByColor, cageMice, merker);
    // Also null when a subclass added nothing.
    if (colors.isEmpty())
      return null;
    // getRGB is a signed int with alpha in the top bits, so opaque colors are negative. Red
    // (0xFFFF0000 = -65536) therefore sorts before white (-1).
    TreeMap sorted = new TreeMap();
    for (Iterator it = colors.iterator(); it.hasNext();)
    {
      Color c = (Color)it.next();
      Vector v = (Vector)sorted.get(new Integer(c.getRGB()));
      if (v == null)
      {
        v = new Vector();
        sorted.put(new Integer(c.getRGB()), v);
      }
      v.add(c);
    }
    Vector all = new Vector();
    for (Iterator it = sorted.values().iterator(); it.hasNext();)
      all.addAll((Vector)it.next());
    return (Color[])all.toArray(new Color[all.size()]);
  }
}
