/*
 * Colours a cage by the most urgent weaning alert among its mice. getValue keeps the smallest
 * days-until-alert that WeaningControl reports, and the threshold form of getColor maps it onto
 * five colours. A cage without mice reports no value and gets the undefined colour.
 */
package mausoleum.cage.colors;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.WeaningControl;

/**
 * Farbe nach Tagen bis zum Absetz-Alarm (negativ = ueberfaellig); der Kaefig zeigt die dringendste
 * Maus.
 */
public class WeaningColor extends MixColorMode
{
  /**
   * Five colours against four thresholds: -2 is overdue, 0 is today, 1 to 3 take the third colour,
   * 4 to 7 the fourth, and 8 or more the last.
   */
  private static final int[] VALUES = {-1, 0, 3, 7};
  private static final Color[] COLORS = {
    new Color(240, 40, 40), new Color(255, 150, 50), new Color(250, 230, 90), new Color(255, 250, 190), new Color(210, 245, 210)};
  private static final String[] TT_STRINGS = {"TT_CC_WEAN_OVERDUE", "TT_CC_WEAN_TODAY", "TT_CC_WEAN_3", "TT_CC_WEAN_7", "TT_CC_WEAN_LATER"};

  static public final WeaningColor INSTANCE = new WeaningColor();

  public int getValue(Cage cage, Vector cageMice)
  {
    int min = Integer.MAX_VALUE;
    // One timestamp is shared by all mice, so each is measured against the same moment.
    long jetzt = System.currentTimeMillis();
    if (cageMice != null)
      for (Iterator it = cageMice.iterator(); it.hasNext();)
      {
        int d = WeaningControl.getTimeUntilWeanAlert((Mouse)it.next(), cage, jetzt, true);
        if (d < min)
          min = d;
      }
    // Integer.MAX_VALUE left here means no mouse gave a smaller value, for example with an empty
    // or null list. It becomes Integer.MIN_VALUE, the 'no value' marker of MixColorMode.
    return min == Integer.MAX_VALUE ? Integer.MIN_VALUE : min;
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
