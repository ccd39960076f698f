package mausoleum.mouse;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;

/**
 * Fellfarben-Codes (MOS_COAT_COLOR, STR_CC), ab 1 fortlaufend. Ein negativer Code ist die Farbe
 * des Stammes (Mouse.getCoatColor), Integer.MIN_VALUE heisst keine.
 */
public abstract class CoatColor
{
  /**
   * Parallel to SHORTS and COLORS: entry i belongs to code i + 1, so codes 1 to 9 are valid.
   */
  private static final String[] LONG_BABELS = {
    "COAT_BLACK", "COAT_AGOUTI", "COAT_ALBINO", "COAT_BROWN", "COAT_CINNAMON", "COAT_GREY", "COAT_YELLOW",
    "COAT_PIEBALD", "COAT_MIXED"};

  private static final String[] SHORTS = {"bl", "ag", "alb", "br", "cin", "gr", "ye", "pb", "mix"};

  private static final Color[] COLORS = {
    new Color(40, 40, 40), new Color(150, 110, 60), Color.white, new Color(110, 60, 30), new Color(190, 130, 80),
    new Color(150, 150, 160), new Color(240, 210, 110), new Color(220, 220, 220), new Color(180, 160, 140)};

  private static int index(int code)
  {
    // Handled first because Math.abs(Integer.MIN_VALUE) is still negative.
    if (code == Integer.MIN_VALUE)
      return -1;
    // The sign is ignored, so -3 and 3 both give index 2.
    int c = Math.abs(code);
    return c >= 1 && c <= COLORS.length ? c - 1 : -1;
  }

  /**
   * Die Farbe zum Code (auch vom Stamm); unbekannt null.
   */
  public static Color getColor(int code)
  {
    int i = index(code);
    return i < 0 ? null : COLORS[i];
  }

  /**
   * Lange oder kurze Beschreibung; die Farbe vom Stamm steht in Klammern. Unbekannt: defVal.
   */
  public static String getDescr(int code, boolean longForm, String defVal)
  {
    int i = index(code);
    if (i < 0)
      return defVal;
    String s = longForm ? Babel.get(LONG_BABELS[i]) : SHORTS[i];
    // Example: code -3 in short form gives "(alb)".
    return code < 0 ? "(" + s + ")" : s;
  }
}
