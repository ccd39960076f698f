/*
 * Gives each mouse a colour by its sex code, and MultiColorMode collects the distinct colours of a
 * cage, so a mixed cage shows both MALE and FEMALE in RGB order. TT_COLORS and TT_STRINGS feed the
 * tooltip and the default legend, and the strings go through getBabelisierteTooltips for the
 * legend.
 */
package mausoleum.cage.colors;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.mouse.Mouse;

/**
 * Farben nach Geschlecht (1 maennlich, 2 weiblich, sonst unbekannt).
 */
public class SexColor extends MultiColorMode
{
  public static final Color MALE = new Color(120, 170, 255);
  public static final Color FEMALE = new Color(255, 140, 190);
  public static final Color UNKNOWN = new Color(200, 200, 200);
  public static final Color MALE_VERY_LIGHT = new Color(200, 222, 255);
  public static final Color FEMALE_VERY_LIGHT = new Color(255, 210, 228);
  public static final Color MALE_EXTREME_LIGHT = new Color(232, 240, 255);
  public static final Color FEMALE_EXTREME_LIGHT = new Color(255, 236, 244);

  /**
   * Parallel arrays: TT_STRINGS[i] labels TT_COLORS[i].
   */
  private static final Color[] TT_COLORS = {MALE, FEMALE, UNKNOWN};
  private static final String[] TT_STRINGS = {"TT_CC_MALE", "TT_CC_FEMALE", "TT_CC_SEX_UNKNOWN"};

  static public final SexColor INSTANCE = new SexColor();

  public static Color getColor(Mouse mouse)
  {
    // Any code other than 1 or 2, including 0 or a negative value, falls to UNKNOWN, so each mouse
    // yields exactly one colour.
    switch (mouse.getSex())
    {
      case 1:
        return MALE;
      case 2:
        return FEMALE;
      default:
        return UNKNOWN;
    }
  }

  public String getInnerTooltip()
  {
    return createHTML(TT_COLORS, TT_STRINGS, true, 0);
  }

  public void fillColors(Cage cage, HashSet colors, HashMap legendsByColor, Vector cageMice, HashMap merker)
  {
    // The HashSet keeps each colour once, so three males and one female add only MALE and FEMALE.
    // cageMice is not checked for null here, because MultiColorMode.getCageColor returns before
    // calling this when the list is null or empty.
    for (Iterator it = cageMice.iterator(); it.hasNext();)
      colors.add(getColor((Mouse)it.next()));
  }

  public boolean hasVaryingColorColorCodes()
  {
    return false;
  }

  public Color[] getColorsForDefaultLegend()
  {
    return TT_COLORS;
  }

  public String[] getStringsForDefaultLegend()
  {
    return getBabelisierteTooltips(TT_STRINGS);
  }
}
