/*
 * Prints one cage label per page on a 62 by 29 millimetre portrait sheet, or a test page when the
 * queue is empty. One of two label layouts, chosen when the object is constructed, draws each
 * label. printIt shows the print dialog and hands the job off. print is then called for each page
 * index and draws without any rotation.
 */
package mausoleum.printing.labelprinters;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.printing.PrintTask;

public class LIMESPrintBrotherQL570_2 implements Pageable, Printable{

  public static final int MODE_LIMES  = 1;
  public static final int MODE_CESAR  = 2;
  
  protected PageFormat ivPageFormat;
  
  public Vector ivDocuments = new Vector();
  /**
   * Either MODE_LIMES or MODE_CESAR; any other value leaves cage pages blank.
   */
  private final int ivMode;
  
  public static void main(String[] args){
    LIMESPrintBrotherQL570_2 lp = new LIMESPrintBrotherQL570_2(null,MODE_LIMES);
    lp.printIt();
    System.exit(0);
  }
   
  public LIMESPrintBrotherQL570_2(Vector objects, int mode){
    if (objects != null)
      ivDocuments.addAll(objects);
    ivMode = mode;
    Paper pap = new Paper();
    // Millimetres are converted to points at 72 points and 25.4 mm per inch, giving about 175.7 by
    // 82.2 points, all of it imageable.
    pap.setSize(62d*72d/25.4d, 29d*72d/25.4d);
    pap.setImageableArea(0d, 0d, 62d*72d/25.4d, 29d*72d/25.4d);
    ivPageFormat = new PageFormat();
    ivPageFormat.setPaper(pap);
    ivPageFormat.setOrientation(PageFormat.PORTRAIT);
  }
  
  public void printIt(){
    PrinterJob pj = PrinterJob.getPrinterJob();
    if (pj.printDialog()){

      pj.setPageable(this);
      pj.setPrintable(this, ivPageFormat);

      new PrintTask(pj, getClass());
    }
    
  }

  public int getNumberOfPages(){
    return ivDocuments.isEmpty() ? 1 : ivDocuments.size();
  }

  public PageFormat getPageFormat(int pageIndex) {
    return ivPageFormat;
  }
  
  public Printable getPrintable(int pageIndex) {
    return this;
  }

  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex){
    if (pageIndex >= getNumberOfPages())
      return Printable.NO_SUCH_PAGE;
    else {
      Graphics2D g2d = (Graphics2D)graphics;
      int imw = (int)pageFormat.getImageableWidth();
      int imh = (int)pageFormat.getImageableHeight();
              
      // With nothing queued, page 0 gets the text-line and frame test pattern in unrotated page
      // coordinates.
      if (ivDocuments.isEmpty()){
        
        int breit = imw;
        int hoch = imh;
      
        for (int y = 24/2; y < (hoch); y += 20)
          graphics.drawString("Huhu "+y, 0, y);
        
        graphics.drawRect(0+1,0+1, breit-2,hoch-2);
        
        return Printable.PAGE_EXISTS;
      }
      
      Object object = ivDocuments.elementAt(pageIndex);
      if (object instanceof Cage){

        if (ivMode == MODE_LIMES)
          LimesPrinterFish.simplePrint((Cage)object,g2d);
        else if (ivMode == MODE_CESAR)
          CesarPrinterFish.simplePrint((Cage)object,g2d);
        
        return Printable.PAGE_EXISTS;
      }
      
      // Objects other than cages still count as pages and come out blank.
      return Printable.PAGE_EXISTS;
    }
  }

  
}
