/*
 * Colours each mouse by the colour stored on its strain and blends the colours when a mouse has
 * several strains. Along the way it records single-strain colours in the legend map.
 * MultiColorMode gathers one entry per distinct result and sorts the entries by RGB value, with
 * NULL_COLOR standing for mice without a strain. There is no fixed default legend, so both legend
 * getters return null.
 */
package mausoleum.cage.colors;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.gui.ColorManager;
import mausoleum.mouse.Mouse;
import mausoleum.strain.Strain;
import mausoleum.ui.UIDef;

/**
 * Farbe des Stammes jeder Maus.
 */
public class StrainColor extends MultiColorMode
{
  static public final StrainColor INSTANCE = new StrainColor();

  public String getInnerTooltip()
  {
    return Babel.get("TT_CC_STRAINS");
  }

  /**
   * Die Farbe des Stammes der Maus; bei mehreren Staemmen ihre Mischung; ohne Stamm null.
   */
  public Color getColorForMouse(Mouse mouse, HashMap legendsByColor)
  {
    Vector strains = mouse.getStrains();
    if (strains == null || strains.isEmpty())
      return null;
    Color res = null;
    for (Iterator it = strains.iterator(); it.hasNext();)
    {
      Strain strain = (Strain)it.next();
      // A strain without STR_COLOR contributes UIDef.OBJECT_DEFAULT_COLOR.
      Color c = (Color)strain.get("STR_COLOR", UIDef.OBJECT_DEFAULT_COLOR);
      // Blending is cumulative: for strains A, B, C the result is mix(mix(A, B), C).
      res = res == null ? c : ColorManager.mix(res, c);
    }
    // Only a mouse with exactly one strain adds a legend entry, which pairs its colour with the
    // strain's browse name; blended colours stay out of the legend.
    if (strains.size() == 1)
      manageLegend(res, ((Strain)strains.firstElement()).getBrowseName(), legendsByColor);
    return res;
  }

  public void fillColors(Cage cage, HashSet colors, HashMap legendsByColor, Vector cageMice, HashMap merker)
  {
    for (Iterator it = cageMice.iterator(); it.hasNext();)
    {
      Color c = getColorForMouse((Mouse)it.next(), legendsByColor);
      // A mouse without strains adds CageColorManager.NULL_COLOR in place of null, so it still
      // shows as its own entry among the cage colours.
      colors.add(c == null ? CageColorManager.NULL_COLOR : c);
    }
  }

  public boolean hasVaryingColorColorCodes()
  {
    return true;
  }

  public Color[] getColorsForDefaultLegend()
  {
    return null;
  }

  public String[] getStringsForDefaultLegend()
  {
    return null;
  }
}
