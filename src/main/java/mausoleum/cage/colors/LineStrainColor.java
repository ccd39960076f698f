/*
 * Adds one color per mouse from its line. Breeder lines get a PralineColor combining the mouse's
 * strain color with Line.BREEDER_COLOR, and other lines get their LIN_COLOR, or
 * UIDef.OBJECT_DEFAULT_COLOR if it is unset. Mice without a line add NULL_COLOR, and null entries
 * in the list add nothing. Only non-breeder line colors are written to the legend here, under the
 * line's browse name.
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

/**
 * Farbe der Linie jeder Maus; bei Breeder-Linien gemischt aus Rassenfarbe und Breeder-Farbe.
 */
public class LineStrainColor extends MultiColorMode
{
  static public final LineStrainColor INSTANCE=new LineStrainColor();

  public String getInnerTooltip()
  {
    return Babel.get("TT_CC_LINESTRAIN");
  }

  public void fillColors(Cage cage, HashSet colors, HashMap legendsByColor, Vector cageMice, HashMap merker)
  {
    for (Iterator iter = cageMice.iterator(); iter.hasNext();)
    {
      addColorForMouse((Mouse)iter.next(),colors,legendsByColor);
    }
  }
  
  static private void addColorForMouse(Mouse m, HashSet colors, HashMap legendsByColor)
  {
    Color c=null;
    if (m!=null)
    {
      Line ll=m.getLine();
    	if(ll == null)
    	{
        c = CageColorManager.NULL_COLOR;
    	}
      else if (ll.isBreeder())
      {
        // The breeder color is not entered in the legend; legendsByColor is only passed on to
        // StrainColor for the strain color.
        Color strainColor=StrainColor.INSTANCE.getColorForMouse(m, legendsByColor);
        if (strainColor==null)
          strainColor=CageColorManager.NULL_COLOR; 
        c = new PralineColor(strainColor,Line.BREEDER_COLOR);
      }
      else
      {
        c=(Color)ll.get("LIN_COLOR", UIDef.OBJECT_DEFAULT_COLOR);
        manageLegend(c, ll.getBrowseName(), legendsByColor);
      }
    }
    // c is still null only when the mouse itself is null.
    if (c!=null)
      colors.add(c);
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
