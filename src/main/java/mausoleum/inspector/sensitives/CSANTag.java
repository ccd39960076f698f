/*
 * Inspector string field that reads a tag from the selected object: MOS_ANTAG for a Mouse,
 * CAG_ANTAG for a Cage and LIN_TAG for a Line. Any other object, or a missing value, gives null.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;

import mausoleum.cage.Cage;
import mausoleum.inspector.InspectorPanel;
import mausoleum.line.Line;
import mausoleum.mouse.Mouse;

public class CSANTag extends CSStringValue
{

   public CSANTag(InspectorPanel ip)
   {
      super(ip, "ANTAG");
   }

   public String getStringValue(IDObject ido)
   {
      if (ido instanceof Mouse)
         {
            Mouse m = (Mouse) ido;
            return m.getString("MOS_ANTAG", null);
         }
      if (ido instanceof Cage)
         {
            Cage c = (Cage) ido;
            return c.getString("CAG_ANTAG", null);
         }
      if (ido instanceof Line)
         {
            Line c = (Line) ido;
            return c.getString("LIN_TAG", null);
         }
      return null;
   }

}
