/*
 * Gives each mouse in a cage MISSING when Mouse.isGenotypeComplete reports its genotype incomplete
 * and NULL_COLOR otherwise; the legend has the single MISSING entry.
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
 * Markiert Maeuse, deren Genotyp unvollstaendig ist.
 */
public class MissingGenoptypesColor extends MultiColorMode
{
  public static final Color MISSING = new Color(255, 110, 110);

  private static final String[] TT_STRINGS = {"TT_CC_MISSING_GENOTYPES"};
  private static final Color[] TT_COLORS = {MISSING};

  static public final MissingGenoptypesColor INSTANCE = new MissingGenoptypesColor();

  public void fillColors(Cage cage, HashSet colors, HashMap legendsByColor, Vector cageMice, HashMap merker)
  {
    // Colors go into a set, so a cage shows each of the two at most once, whatever the number of
    // mice.
    for (Iterator it = cageMice.iterator(); it.hasNext();)
      colors.add(Mouse.isGenotypeComplete((Mouse)it.next(), -1L) ? CageColorManager.NULL_COLOR : MISSING);
  }

  public String getInnerTooltip()
  {
    return createHTML(TT_COLORS, TT_STRINGS, true, 0);
  }

  public boolean hasVaryingColorColorCodes()
  {
    // The only colors are the fixed ones, so the legend never changes.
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
