/*
 * Colours a cage by how many mice it holds, using the threshold form of MixColorMode.getColor.
 * Seven colours for six values mean a count takes the first colour whose value is at least the
 * count, and any count above five takes the last colour.
 */
package mausoleum.cage.colors;

import java.awt.Color;
import java.util.Vector;

import mausoleum.cage.Cage;

/**
 * Farbe nach Anzahl der Maeuse im Kaefig: je eine Farbe fuer 0 bis 5 Maeuse, eine fuer mehr.
 */
public class MouseCount extends MixColorMode
{
  /**
   * With one colour more than values, getColor treats these as upper bounds: count 3 stops at
   * values[3] and gives COLORS[3], while count 6 passes them all and gives COLORS[6].
   */
  public static final int[] VALUES = {0, 1, 2, 3, 4, 5};
  public static final Color[] COLORS = {
    Color.white, new Color(210, 240, 255), new Color(160, 215, 255), new Color(100, 180, 250), new Color(250, 230, 90),
    new Color(255, 160, 60), new Color(240, 40, 40)};

  /**
   * Labels line up one to one with COLORS; the last labels the count above every threshold.
   */
  private static final String[] TT_STRINGS = {"0", "1", "2", "3", "4", "5", "> 5"};

  static public final MouseCount INSTANCE = new MouseCount();

  public static Color getMouseCountColor(int count)
  {
    return getColor(count, VALUES, COLORS);
  }

  public int getValue(Cage cage, Vector cageMice)
  {
    // A null mouse list counts as zero mice, so it gets white rather than the undefined colour.
    return cageMice == null ? 0 : cageMice.size();
  }

  public Color[] getColors()
  {
    return COLORS;
  }

  public int[] getValues()
  {
    return VALUES;
  }

  public boolean showColorsForEmptyCage()
  {
    return true;
  }

  public String getInnerTooltip()
  {
    return createHTML(COLORS, TT_STRINGS, false, 0);
  }

  public Color[] getColorsForDefaultLegend()
  {
    return COLORS;
  }

  public String[] getStringsForDefaultLegend()
  {
    return TT_STRINGS;
  }
}
