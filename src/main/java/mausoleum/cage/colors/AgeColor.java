/*
 * Colors cages by the age in days of their oldest mouse, passing the VALUES and COLORS tables to
 * the inherited getColor; the same tables and TT_STRINGS feed the legend and tooltip.
 */
package mausoleum.cage.colors;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.mouse.Mouse;

/**
 * Farbe nach Alter in Tagen; der Kaefig zeigt das Alter seiner aeltesten Maus. Zwischen den
 * Stuetzstellen wird gemischt.
 */
public class AgeColor extends MixColorMode
{
  /**
   * Ascending day thresholds, paired index by index with the five COLORS and the five TT_STRINGS
   * keys.
   */
  private static final int[] VALUES = {0, 60, 180, 365, 730};
  private static final Color[] COLORS = {
    new Color(200, 255, 200), new Color(80, 220, 80), new Color(250, 250, 0), new Color(255, 160, 0), new Color(230, 30, 30)};

  private static final String[] TT_STRINGS = {"TT_CC_AGE_0", "TT_CC_AGE_60", "TT_CC_AGE_180", "TT_CC_AGE_365", "TT_CC_AGE_730"};

  static public final AgeColor INSTANCE = new AgeColor();

  public static Color getAgeColor(int days)
  {
    return getColor(days, VALUES, COLORS);
  }

  /**
   * Ohne Geburtstag null.
   */
  public static Color getAgeColor(Mouse mouse)
  {
    // A negative age, including the -1 default, means the birthday is unknown.
    int days = mouse.getAgeInDays(-1);
    return days < 0 ? null : getAgeColor(days);
  }

  public int getValue(Cage cage, Vector cageMice)
  {
    // Mice with unknown age are skipped; ages 30 and 400 give 400, and no known age leaves
    // Integer.MIN_VALUE.
    int max = Integer.MIN_VALUE;
    if (cageMice != null)
      for (Iterator it = cageMice.iterator(); it.hasNext();)
      {
        int d = ((Mouse)it.next()).getAgeInDays(-1);
        if (d >= 0 && d > max)
          max = d;
      }
    return max;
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
    return createHTML(COLORS, TT_STRINGS, true, 0);
  }

  public Color[] getColorsForDefaultLegend()
  {
    return COLORS;
  }

  public String[] getStringsForDefaultLegend()
  {
    return getBabelisierteTooltips(TT_STRINGS);
  }
}
