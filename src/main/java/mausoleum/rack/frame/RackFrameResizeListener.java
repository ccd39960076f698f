/*
 * Recomputes cage height from the new frame size and redisplays the rack frame after each resize.
 */
package mausoleum.rack.frame;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class RackFrameResizeListener extends ComponentAdapter
{

  final RackFrame rackFrame;

  RackFrameResizeListener(RackFrame pmRackFrame)
  {
    rackFrame = pmRackFrame;
  }

  public void componentResized(ComponentEvent evt)
  {
    // ivBlocker is set during the work, so resize events raised by the redisplay are skipped
    // instead of recursing.
    if (!rackFrame.ivBlocker)
    {
      rackFrame.ivBlocker = true;
      RackGraphicsManager.calcNewCageHeight(rackFrame.getSize(), rackFrame.ivInsets, rackFrame.ivActualRack);
      RackFrame.redisplay(true);
      RackFrame.getInstance().validate();
      rackFrame.ivBlocker = false;
    }
  }
}
