/*
 * Draws the panel's current page into a Swing component, scaled by the panel's factor, and reports
 * a preferred size equal to the scaled page so the surrounding scroll pane can scroll it. Rotated
 * printers swap width and height both for sizing and for drawing. At the end of paint the offset
 * and scale it applied are reversed.
 */
package mausoleum.printing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;

import javax.swing.JComponent;

import mausoleum.printing.labelprinters.LabelPrinter;
import mausoleum.ui.UIDef;

class PreviewCanvas extends JComponent{

	private static final long serialVersionUID = 145L;

  final PreviewFrame.MausoleumPrinterPreviewPanel panel;
  
  PreviewCanvas(PreviewFrame.MausoleumPrinterPreviewPanel panel){
    this.panel = panel;   
  }
  
  /**
   * With no printer the canvas stays at a small fixed size; otherwise, for example, a 595x842 page
   * at factor 0.5 asks for 297x421, or 421x297 when rotated.
   */
  public Dimension getPreferredSize() {
    if (panel.ivPrinter == null)
      return UIDef.MINI_DIM;
    PageFormat pf = panel.ivPrinter.ivPageFormat;
    if (panel.ivPrinter.isRotated()) {
      return new Dimension((int) (pf.getHeight() * panel.ivFaktor), (int) (pf.getWidth() * panel.ivFaktor));
    } else {
      return new Dimension((int) (pf.getWidth() * panel.ivFaktor), (int) (pf.getHeight() * panel.ivFaktor));
    }
  }

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }
  
  public void paint(Graphics g) {
    if (panel.ivPrinter == null)
      return;
    Graphics2D g2d = (Graphics2D) g;
    if (panel.ivFaktor != 1.0)
      g2d.scale(panel.ivFaktor, panel.ivFaktor);
    PageFormat pf = panel.ivPrinter.ivPageFormat;
    int dw = panel.ivPrinter.isRotated() ? (int) pf.getHeight() : (int) pf.getWidth();
    int dh = panel.ivPrinter.isRotated() ? (int) pf.getWidth() : (int) pf.getHeight();
    int ox = 0;
    int oy = 0;
    if (panel.ivFullMatch) {
      Dimension d = getSize();
      // In full-match mode the page is centred: the component size is converted back to unscaled
      // page units before the page size is subtracted, so width 800 at factor 2 with a 300-wide
      // page gives ox = (400 - 300) / 2 = 50.
      ox = ((int) (d.width / panel.ivFaktor) - dw) / 2;
      oy = ((int) (d.height / panel.ivFaktor) - dh) / 2;
    }
    if (ox != 0 || oy != 0)
      g.translate(ox, oy);

    g.setColor(Color.white);
    g.fillRect(0, 0, dw, dh);
    // rotated pages are turned by a quarter before printing
    if (panel.ivPrinter.isRotated()) {
      // Label printers bring their own rotation, and the print call is bracketed between
      // rotateBack and rotate.
      if (panel.ivPrinter instanceof LabelPrinter) {
        LabelPrinter lp = (LabelPrinter) panel.ivPrinter;
        lp.rotateBack(g2d);
        lp.print(g, pf, panel.ivAktPage);
        lp.rotate(g2d);
      } else {
        // Shifting down by the page width and then turning a quarter counterclockwise maps page x
        // onto screen y and page y onto screen x, which fills the swapped dw x dh area; the two
        // steps after printing restore g2d in reverse order.
        g2d.translate(0, (int) pf.getWidth());
        g2d.rotate(-Math.PI / 2.0);
        panel.ivPrinter.print(g, pf, panel.ivAktPage);
        g2d.rotate(Math.PI / 2.0);
        g2d.translate(0, -(int) pf.getWidth());
      }
    } else {
      panel.ivPrinter.print(g, pf, panel.ivAktPage);
    }
    // The outline is drawn after the content so that it stays on top.
    if (panel.ivDrawFrame) {
      g.setColor(Color.black);
      g.drawRect(0, 0, dw, dh);
    }
    if (ox != 0 || oy != 0)
      g.translate(-ox, -oy);

    // The scale is undone last because it was applied first.
    if (panel.ivFaktor != 1.0)
      g2d.scale(1.0 / panel.ivFaktor, 1.0 / panel.ivFaktor);
  }

}
