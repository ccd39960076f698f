/*
 * Colors cages by the highest litter count among mice of sex code 2, handing VALUES and COLORS to
 * the inherited getColor; TT_STRINGS label the legend unchanged.
 */
package mausoleum.cage.colors;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.mouse.Mouse;
import mausoleum.printing.util.Wurf;

/**
 * Farbe nach Zahl der Wuerfe; der Kaefig zeigt die hoechste Zahl seiner Weibchen.
 */
public class LitterColor extends MixColorMode
{
  /**
   * Five thresholds against six colors and six labels; the legend pairs COLORS with TT_STRINGS
   * index by index.
   */
  private static final int[] VALUES = {0, 1, 2, 4, 6};
  private static final Color[] COLORS = {
    Color.white, new Color(220, 255, 200), new Color(160, 235, 120), new Color(250, 230, 90), new Color(255, 160, 60),
    new Color(240, 40, 40)};
  /**
   * Plain numbers, so the legend uses them directly instead of translating them like keys.
   */
  private static final String[] TT_STRINGS = {"0", "1", "2", "3 - 4", "5 - 6", "> 6"};

  static public final LitterColor INSTANCE = new LitterColor();

  /**
   * Eine negative Zahl (unbekannt) gibt null.
   */
  public static Color getLitterColor(int litterCount)
  {
    return litterCount < 0 ? null : getColor(litterCount, VALUES, COLORS);
  }

  public int getValue(Cage cage, Vector cageMice)
  {
    int max = Integer.MIN_VALUE;
    if (cageMice != null)
      for (Iterator it = cageMice.iterator(); it.hasNext();)
      {
        Mouse m = (Mouse)it.next();
        if (m.getSex() == 2)
        {
          int lc = Wurf.getWurfCount(m, -1);
          if (lc > max)
            max = lc;
        }
      }
    // Counts below zero mean unknown: with no such mice, or only counts of -1, the result is
    // Integer.MIN_VALUE.
    return max < 0 ? Integer.MIN_VALUE : max;
  }

  public Color[] getColors()
  {
    return COLORS;
  }

  public int[] getValues()
  {
    return VALUES;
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
