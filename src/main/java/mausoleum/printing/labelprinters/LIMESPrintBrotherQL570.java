/*
 * Prints one label per queued cage or mouse on a landscape label page, or a single test page when
 * nothing is queued. printIt lets the user pick a printer, registers this object as both page
 * source and renderer, and then hands the job off. The print system calls print once for each page
 * index. print turns the drawing axes a quarter turn, draws, and then turns them back.
 * showPageFormat writes the page geometry to standard output.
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
import mausoleum.mouse.Mouse;
import mausoleum.printing.PrintTask;

public class LIMESPrintBrotherQL570 implements Pageable, Printable{

  private static final double RAND   = 8.503937007874017; // in 1/72 inch
  private static final double BREIT  = 283.46456692913387;
  private static final double HOCH   = 175.74803149606302;
  
  protected PageFormat ivPageFormat;
  
  /**
   * Cages and mice to print, one per page in queue order; any other object type gives a blank
   * page.
   */
  public Vector ivDocuments = new Vector();
  
  public static void main(String[] args){
    LIMESPrintBrotherQL570 lp = new LIMESPrintBrotherQL570(null);
    lp.printIt();
    System.exit(0);
  }
    
  public LIMESPrintBrotherQL570(Vector objects){
    if (objects != null)
      ivDocuments.addAll(objects);
    Paper pap = new Paper();
    pap.setSize(BREIT, HOCH);
    pap.setImageableArea(RAND, RAND, BREIT-2*RAND, HOCH-2*RAND);
    // These two calls set the paper's final size and make the whole sheet imageable from 0,0.
    pap.setSize(282.89764404296875, 274.67718505859375);
    pap.setImageableArea(0, 0, 282.89764404296875, 274.67718505859375);
    ivPageFormat = new PageFormat();
    ivPageFormat.setPaper(pap);
    ivPageFormat.setOrientation(PageFormat.LANDSCAPE);
  }
  
  public void printIt(){
    PrinterJob pj = PrinterJob.getPrinterJob();
    // If the user cancels the dialog it returns false, and nothing is printed.
    if (pj.printDialog()){
      System.out.println("Punkt 1");
      LIMESPrintBrotherQL570.showPageFormat(pj.getPageFormat(null));

      pj.setPageable(this);
      pj.setPrintable(this, ivPageFormat);

      System.out.println("Punkt 2");
      LIMESPrintBrotherQL570.showPageFormat(pj.getPageFormat(null));

      new PrintTask(pj, getClass());
    }
    
  }

  public int getNumberOfPages(){
    // An empty queue still reports one page, so print draws the test pattern.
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
      LIMESPrintBrotherQL570.showPageFormat(pageFormat);
      Graphics2D g2d = (Graphics2D)graphics;
      int imx = (int)pageFormat.getImageableX();
      int imy = (int)pageFormat.getImageableY();
      int imw = (int)pageFormat.getImageableWidth();
      int imh = (int)pageFormat.getImageableHeight();
              
      // drawing is rotated by 90 degrees, so width and height swap
      int breit = imh;
      int hoch = imw;
      // Moves the origin to the bottom-left corner of the imageable area and turns the axes by -90
      // degrees, so x runs up the page and y runs to the right. For a 282 by 274 imageable area,
      // breit is 274 and hoch is 282.
      g2d.translate(imx, imy+imh);
      g2d.rotate(-Math.PI/2d);
                    
      if (ivDocuments.isEmpty()){
        // Test pattern: a text line every 20 units from y=12 while inside hoch, then a frame inset
        // by one unit on each side.
        for (int y = 24/2; y < (hoch); y += 20)
          graphics.drawString("Huhu "+y, 0, y);
        
        graphics.drawRect(0+1,0+1, breit-2,hoch-2);
        
      }
      
      else {
        Object object = ivDocuments.elementAt(pageIndex);
        if (object instanceof Cage)
          LIMESPrinter.simplePrint((Cage)object,graphics,0d);
        else if (object instanceof Mouse)
          LIMESPrinter.simplePrint((Mouse)object,graphics,0d);
      }
      

      
      // Undoes the rotation and then the translation, in reverse order, so the Graphics is left as
      // the caller passed it.
      g2d.rotate(Math.PI/2d);  
      g2d.translate(-imx, -(imy+imh));
              
    }

    return Printable.PAGE_EXISTS;
  }
  
  protected static void showPageFormat(PageFormat pf){
    if (pf != null){
      System.out.println("Page Format");
      System.out.println("------------------------------------------------");
      System.out.println("Width:           "+pf.getWidth());
      System.out.println("Height:          "+pf.getHeight());
      System.out.println("ImageableWidth:  "+pf.getImageableWidth());
      System.out.println("ImageableHeight: "+pf.getImageableHeight());
      System.out.println("ImageableX:      "+pf.getImageableX());
      System.out.println("ImageableY:      "+pf.getImageableY());
      System.out.println("Orientation:     "+pf.getOrientation()+" LS "+PageFormat.LANDSCAPE);
      System.out.println("-----------------------------------------------");
    }
  }

}
