/*
 * Inspector string field that shows a Cage's CAG_CTID string; any other object, or a cage without
 * one, gives null.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;

import mausoleum.cage.Cage;
import mausoleum.inspector.InspectorPanel;

public class CSCageTalkerID extends CSStringValue
{

  public CSCageTalkerID(InspectorPanel ip)
  {
    super(ip, "CAGE_TALKER_ID");
  }

  public String getStringValue(IDObject ido)
  {
    if (ido instanceof Cage)
      {
        Cage c = (Cage) ido;
        return c.getString("CAG_CTID", null);
      }
    return null;
  }
  
}
