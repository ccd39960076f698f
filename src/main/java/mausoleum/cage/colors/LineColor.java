/*
 * Adds one color per mouse in the cage, taken from the mouse's line. Lines flagged LIN_ALPRAL
 * combine the mouse's strain color with the line color in a PralineColor. Mice without a line add
 * NULL_COLOR and no legend entry. Each line color is listed in the legend under the line's browse
 * name, and no default legend is offered.
 */
package mausoleum.cage.colors;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.gui.PralineColor;
import mausoleum.line.Line;
import mausoleum.mouse.Mouse;
import mausoleum.ui.UIDef;

public class LineColor extends MultiColorMode
{
  static public final LineColor INSTANCE=new LineColor();

  public String getInnerTooltip()
  {
    return Babel.get("TT_CC_LINES");
  }

  public void fillColors(Cage cage, HashSet colors, HashMap legendsByColor, Vector cageMice, HashMap merker)
  {
    for (Iterator iter = cageMice.iterator(); iter.hasNext();)
    {
      Color c=null;
      Mouse mouse = (Mouse)iter.next();
      Line line=mouse.getLine();
      if (line!=null)
      {
        Color lineColor = (Color)line.get("LIN_COLOR", UIDef.OBJECT_DEFAULT_COLOR);
        // The strain color comes from StrainColor for this mouse, which also receives
        // legendsByColor. A missing strain color is replaced by NULL_COLOR.
        if (line.getBoolean("LIN_ALPRAL", false))
        {
          Color strainColor=StrainColor.INSTANCE.getColorForMouse(mouse, legendsByColor);
          if (strainColor==null)
            strainColor=CageColorManager.NULL_COLOR;
          c = new PralineColor(strainColor, lineColor);
        }
        else
          c=lineColor;
        // For flagged lines the legend key is the combined PralineColor, not the plain line color.
        manageLegend(c, line.getBrowseName(), legendsByColor);
      }
      colors.add(c==null?CageColorManager.NULL_COLOR:c);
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
