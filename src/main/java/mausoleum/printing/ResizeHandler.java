/*
 * Recomputes the panel's scale factor whenever the component this handler listens to, the panel's
 * scroll pane, is resized.
 */
package mausoleum.printing;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeHandler extends ComponentAdapter{

  final PreviewFrame.MausoleumPrinterPreviewPanel panel;
  
  ResizeHandler(PreviewFrame.MausoleumPrinterPreviewPanel panel){
    this.panel = panel;
  }

  public void componentResized(ComponentEvent e){
    panel.manageFaktor();
  }
  
}
