package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;

import mausoleum.inspector.InspectorPanel;

/**
 * The foreign key of an object (the ID it has in an outside system), stored as IDO_FKEY.
 */
public class CSForeignID extends CSStringValue
{

   public CSForeignID(InspectorPanel ip)
   {
      super(ip, "FOREIGN_ID");
   }

   public String getStringValue(IDObject ido)
   {
      // A null object or a missing key gives null.
      return ido == null ? null : ido.getString("IDO_FKEY", null);
   }

}
