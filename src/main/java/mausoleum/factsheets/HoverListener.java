/*
 * Keeps the cursor and tooltip of the owning FactSheetPanel's component in step with the pointer.
 * Any element with a link shows a hand cursor, and a link that resolves to exactly one mouse or
 * cage also sets that object's tooltip text. Elements without a link get the default cursor and
 * have the tooltip cleared.
 */
package mausoleum.factsheets;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.mouse.Mouse;

class HoverListener extends MouseMotionAdapter{

  final FactSheetPanel owner;

  HoverListener(FactSheetPanel panel){
    super();
    owner = panel;
  }

  public void mouseMoved(MouseEvent e) {
    Object o = owner.ivComponent.getElementAt(e.getPoint(), -1);
    if (o instanceof PrintElementFactSheet){
      PrintElementFactSheet pe = (PrintElementFactSheet) o;
      if (pe.ivLink != null){
        if (pe.ivLink.startsWith("ensembl_") || pe.ivLink.startsWith("mgi_")){
          // kein Tooltip bei den Gens
        } else{
          Vector v = IDObjectMerker.getObjectsFromLink(pe.ivLink);
          if (v != null && v.size() == 1){
            Object obj = v.elementAt(0);
            if (obj instanceof Mouse){
              Mouse mouse = (Mouse) obj;
              owner.ivComponent.setToolTipText(mouse.getToolTipString());
            } else if (obj instanceof Cage){
              Cage cage = (Cage) obj;
              owner.ivComponent.setToolTipText(cage.getToolTipString(false));
            }
          }
        }
        owner.ivComponent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Returning here skips the reset below, so the hand cursor stays.
        return;
      }
    }
    owner.ivComponent.setCursor(Cursor.getDefaultCursor());
    owner.ivComponent.setToolTipText(null);
  }
}
