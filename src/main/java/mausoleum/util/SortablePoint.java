package mausoleum.util;

import java.awt.Point;

/**
 * Ein Punkt (x = Spalte, y = Zeile), der sich zeilenweise sortieren laesst: erst nach y, dann
 * nach x. Gleichheit wie bei Point ueber x und y.
 */
public class SortablePoint extends Point implements Comparable
{
  private static final long serialVersionUID = 7812364501238L;

  public SortablePoint()
  {
    super();
  }

  public SortablePoint(int x, int y)
  {
    super(x, y);
  }

  public int compareTo(Object o)
  {
    // Any argument that is not a SortablePoint throws ClassCastException.
    SortablePoint p = (SortablePoint) o;
    // Row first, so (5, 1) sorts before (0, 2).
    if (y != p.y)
    {
      return y < p.y ? -1 : 1;
    }
    if (x != p.x)
    {
      return x < p.x ? -1 : 1;
    }
    return 0;
  }
}
