package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;

import mausoleum.inspector.InspectorPanel;
import mausoleum.mouse.Mouse;

/**
 * The delivery note (Lieferschein) of the mice, stored as MOS_SHIPID.
 */
public class CSLieferschein extends CSStringValue
{

   public CSLieferschein(InspectorPanel ip)
   {
      super(ip, "LIEFERSCHEIN");
   }

   /**
    * Only a Mouse carries a shipment ID. Any other object, or a mouse without one, gives null.
    */
   public String getStringValue(IDObject ido)
   {
      if (ido instanceof Mouse)
         return ido.getString(Mouse.SHIPMENT_ID, null);
      return null;
   }

}
