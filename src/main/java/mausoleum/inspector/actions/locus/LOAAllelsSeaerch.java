/*
 * Finds the mice of the selected locus's group that carry the allele in
 * LocusAction.cvSelectedAllel and shows them in a mouse table window. It is unavailable to
 * head-of-service users and needs both a single alive locus and a selected allele. Unlike the
 * editing actions it sends no command and checks no privilege. It is kept out of inspector tables.
 */
package mausoleum.inspector.actions.locus;

import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import mausoleum.locus.Locus;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.tables.TableFrameMouse;

public class LOAAllelsSeaerch extends LocusAction
{

  @SuppressWarnings("unchecked")
  @Override
  public boolean checkAction(Vector selectedObjects, boolean testMode, String group, boolean isAltered)
  {
    boolean res = false;
    Locus locus = LocusAction.getAliveSelectedLocus(selectedObjects);
    if (!MausoleumClient.isHeadOfService() && locus != null && LocusAction.cvSelectedAllel != null)
    {
      // res is set before the search, so availability does not depend on any mouse matching.
      res = true;
      if (testMode == true && locus != null && LocusAction.cvSelectedAllel != null)
      {
        long locusID = locus.getID();
        Vector erg = new Vector();
        // Scans the current mice of the locus's group one by one; an empty result is still passed
        // to displayMice.
        Vector mice = MouseManager.getActualObjects(locus.getGroup());
        Mouse mouse;
        for (int i = 0; i < mice.size(); i++)
        {
          mouse = (Mouse)mice.elementAt(i);
          if (mouse.hasAllel(locusID, LocusAction.cvSelectedAllel))
          {
            erg.addElement(mouse);
          } // if (mouse.hasAllel(locusID, LocusAction.cvSelectedAllel))
        } //for (int i = 0; i < mice.size(); i++) {
        // The window title is the translated prefix followed by the locus name and the raw allele
        // name, not its alias.
        StringBuffer msb = new StringBuffer(Babel.get("MICEOFALLEL"));
        msb.append(" ").append(locus.getString("LOC_NAME"));
        msb.append(" ").append(LocusAction.cvSelectedAllel);
        TableFrameMouse.displayMice(erg, msb.toString(), Babel.get("MOUSE_COLLECTION"));
      }
    }
    return res;
  }

  @Override
  public boolean availableForInspectorTables()
  {
    return false;
  }

  @Override
  public String getBabel()
  {
    return "SEARCHMICEOFALLEL";
  }
}
