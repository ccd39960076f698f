/*
 * Collects into the shared color set the colors of every license held by each mouse in the cage.
 * Mice without licenses add NULL_COLOR. Each license color is also recorded in the legend under
 * the license's browse name. Because the set is a HashSet, equal colors from several mice collapse
 * into one entry. No default legend is offered.
 */
package mausoleum.cage.colors;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.license.License;
import mausoleum.mouse.Mouse;

public class LicenseColor extends MultiColorMode
{
  static public final LicenseColor INSTANCE=new LicenseColor();

  public String getInnerTooltip()
  {
    return Babel.get("TT_CC_LICENSES");
  }

  public void fillColors(Cage cage, HashSet colors, HashMap legendsByColor, Vector cageMice, HashMap merker)
  {
    // One collector is reused for all mice and cleared before each getLicenses call.
    Vector licSammler=new Vector();
    for (Iterator iter = cageMice.iterator(); iter.hasNext();)
    {
      Mouse mouse=(Mouse)iter.next();
      licSammler.clear();
      Vector licenses = mouse.getLicenses(licSammler);
      if (licenses==null || licenses.isEmpty())
        colors.add(CageColorManager.NULL_COLOR);
      else
        for (Iterator iterator = licenses.iterator(); iterator.hasNext();)
        {
          License license = (License)iterator.next();
          // A license without LIC_COL gets NULL_COLOR, which is still entered in the legend under
          // its name.
          Color c = (Color)license.get("LIC_COL", CageColorManager.NULL_COLOR);
          manageLegend(c, license.getBrowseName(), legendsByColor);
          colors.add(c);
        }
    }
    licSammler.clear();
    licSammler=null;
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
