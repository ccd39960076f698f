/*
 * Marks mice whose EARTAG attribute is unset, with a stronger orange for breeders, while each
 * tagged mouse adds CageColorManager.NULL_COLOR. MultiColorMode then collects the distinct
 * colours, so a cage shows at most three entries.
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
 * Markiert Maeuse ohne Ohrmarke (Zuchttiere eigens).
 */
public class UntaggedColor extends MultiColorMode
{
  public static final Color UNTAGGED = new Color(255, 200, 0);
  public static final Color UNTAGGED_BREEDER = new Color(255, 120, 0);

  /**
   * TT_STRINGS[i] labels TT_COLORS[i]; NULL_COLOR has no legend entry.
   */
  private static final String[] TT_STRINGS = {"TT_CC_UNTAGGED", "TT_CC_UNTAGGED_BREEDER"};
  private static final Color[] TT_COLORS = {UNTAGGED, UNTAGGED_BREEDER};

  static public final UntaggedColor INSTANCE = new UntaggedColor();

  public void fillColors(Cage cage, HashSet colors, HashMap legendsByColor, Vector cageMice, HashMap merker)
  {
    // Two untagged non-breeders and one tagged mouse add just UNTAGGED and NULL_COLOR, because the
    // set keeps each colour once.
    for (Iterator it = cageMice.iterator(); it.hasNext();)
    {
      Mouse m = (Mouse)it.next();
      // Only a missing EARTAG value counts as untagged; any stored value counts as tagged.
      if (m.get(Mouse.EARTAG) == null)
        colors.add(m.isBreeder() ? UNTAGGED_BREEDER : UNTAGGED);
      else
        colors.add(CageColorManager.NULL_COLOR);
    }
  }

  public String getInnerTooltip()
  {
    return createHTML(TT_COLORS, TT_STRINGS, true, 0);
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
