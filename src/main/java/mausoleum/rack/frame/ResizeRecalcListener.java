/*
 * Passes every resize of the owning RackOrcusField on to recalcScrollbar, so the scroll range
 * follows the visible width.
 */
package mausoleum.rack.frame;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeRecalcListener extends ComponentAdapter
{
  final RackOrcusField owner;
  
  ResizeRecalcListener(RackOrcusField field)
  {
    owner = field;
  }
  
  @Override
public void componentResized(ComponentEvent e)
  {
    owner.recalcScrollbar();
  }
}
