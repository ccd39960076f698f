/*
 * Whenever the scroll pane is resized, tells the fact sheet component to handle the new size and
 * repaints the scroll pane.
 */
package mausoleum.factsheets;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeListener extends ComponentAdapter{

  final FactSheetPanel owner;

  ResizeListener(FactSheetPanel panel){
    super();
    owner = panel;
  }

  public void componentResized(ComponentEvent e) {
    owner.ivComponent.manageResize();
    owner.ivScrollpane.repaint();
  }
}
