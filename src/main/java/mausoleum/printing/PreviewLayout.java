/*
 * Places the preview panel's scroll pane above one row of buttons, with RAND margins around and
 * between them. With more than one page the row is split into five buttons; otherwise the print
 * button takes the full width and any navigation buttons get zero size.
 */
package mausoleum.printing;

import java.awt.Container;
import java.awt.Dimension;

import mausoleum.gui.SimpleLayoutManager;
import mausoleum.ui.UIDef;

class PreviewLayout extends SimpleLayoutManager{

  final PreviewFrame.MausoleumPrinterPreviewPanel panel;

  PreviewLayout(PreviewFrame.MausoleumPrinterPreviewPanel panel){
    this.panel = panel;
  }
  
  public void layoutContainer(Container c){
    Dimension d = c.getSize();
    int width = d.width;
    int height = d.height;
    int innerwidth = width - 2 * UIDef.RAND;
    int innerheight = height - 2 * UIDef.RAND;
    // The scroll pane height is the inner height minus the gap and the button row.
    int obenheight = innerheight - UIDef.RAND - UIDef.BUT_HEIGHT;
    
    panel.ivScrollpane.setBounds(UIDef.RAND, UIDef.RAND, innerwidth, obenheight);
    int uy = 2 * UIDef.RAND + obenheight;

    if (panel.ivAnzPages > 1) {
      // Five buttons share the inner width minus four gaps, and the print button takes the
      // rounding remainder: width 503 with gaps of 4 gives butw 97 and lbutw 99.
      int butw = (innerwidth - 4 * UIDef.INNER_RAND) / 5;
      int lbutw = innerwidth - 4 * UIDef.INNER_RAND - 4 * butw;
      int ux = UIDef.RAND;
      panel.ivFirstButton.setBounds(ux, uy, butw, UIDef.BUT_HEIGHT);
      ux += butw + UIDef.INNER_RAND;
      panel.ivPrevButton.setBounds(ux, uy, butw, UIDef.BUT_HEIGHT);
      ux += butw + UIDef.INNER_RAND;
      panel.ivNextButton.setBounds(ux, uy, butw, UIDef.BUT_HEIGHT);
      ux += butw + UIDef.INNER_RAND;
      panel.ivLastButton.setBounds(ux, uy, butw, UIDef.BUT_HEIGHT);
      ux += butw + UIDef.INNER_RAND;
      panel.ivPrintButton.setBounds(ux, uy, lbutw, UIDef.BUT_HEIGHT);
      ux += butw + UIDef.INNER_RAND;
    } else {
      panel.ivPrintButton.setBounds(UIDef.RAND, uy, innerwidth, UIDef.BUT_HEIGHT);
      if (panel.ivFirstButton != null) {
        // Zero bounds hide navigation buttons that exist when the page count is not above 1.
        panel.ivFirstButton.setBounds(0, 0, 0, 0);
        panel.ivPrevButton.setBounds(0, 0, 0, 0);
        panel.ivNextButton.setBounds(0, 0, 0, 0);
        panel.ivLastButton.setBounds(0, 0, 0, 0);
      }
    }    
  }

}
