/*
 * Lays out the rows of a table model as printable pages and draws those pages when the print
 * system requests them. The constructor takes either the selected or all objects and calls
 * distribute. distribute fits the columns to the page width, splits the rows into page-sized
 * chunks, and turns headers, column titles, cell contents and grid lines into PrintElement lists
 * stored in ivDocument. print then draws one stored page: headers in page coordinates, then the
 * table elements after translating to the table origin and scaling by the page's factor.
 */
package mausoleum.printing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.DatumFormat;
import mausoleum.printing.util.CPPageFormat;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.util.InstallationType;

public class TablePrinter extends MausoleumPrinter
{
  /**
   * Vertical spacing in page units: header and footer bands, the gap between them and the table,
   * the title row height and the data row height.
   */
  private final static int HEAD_SPACE     = 14;
  private final static int FOOT_SPACE     = 14;  
  private final static int INTER_SPACE   = 20;
  private final static int ABOVE_SPACE    = HEAD_SPACE + INTER_SPACE;
  private final static int BELOW_SPACE    = FOOT_SPACE + INTER_SPACE;      
  private final static int HEADLINE_SPACE = 18; 
  private final static int LINE_SPACE     = 14; 
  private final static int LINEOFFSET     = 5;       
  
  /**
   * Extra indent added to each cell's x position; text elements add their own 4 units on top.
   */
  private final static int XOFFSET         = 3;      
  
  public TablePrinter(MausoleumTableModel model, boolean onlySelection, CPPageFormat pageFormat)
  {
	  Vector objects = new Vector();
    
    if (onlySelection)
    {
      objects.addAll(model.getSelectedObjects());
    }
    else
    {
      objects.addAll(model.ivObjects);
    }    
      
    ivPageFormat = pageFormat;
    // The flag is true only while the pages are built, so the cell renderers read during
    // distribute see it set.
    model.ivUseDefaultFontSize = true;
    ivDocument.clear();    
    ivDocument.addAll(distribute(objects, model, ivPageFormat));   
    model.ivUseDefaultFontSize = false;
    
    objects = null;      
  } 
  
  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
  {    
    // Pages past the built list end the job; with no objects no page is built, so even page 0
    // reports NO_SUCH_PAGE.
    if (pageIndex >= ivDocument.size()) return Printable.NO_SUCH_PAGE;
    
    TablePrintPage page = (TablePrintPage)ivDocument.elementAt(pageIndex);
    PrintElement tpe;  
    
    for (int i = 0; i < page.ivHeaders.size(); i++)
    {
      tpe =(PrintElement)page.ivHeaders.elementAt(i);
      tpe.print(graphics);
    }

    Graphics2D g2d = (Graphics2D)graphics;     
    // Table elements are laid out from 0,0, so the origin moves to the table's top-left corner
    // before scaling.
    g2d.translate(page.ivTableStartX, page.ivTableStartY); 
    if (page.ivTableScale != 1.0)
    {
      g2d.scale(page.ivTableScale, page.ivTableScale);  
    }
       
    for (int i = 0; i < page.ivTableElements.size(); i++)
    {
      tpe =(PrintElement)page.ivTableElements.elementAt(i);
      tpe.print(graphics);
    }      

    if (page.ivTableScale != 1.0)
    {
      // Undoes the scale so later drawing on this Graphics is unscaled.
      g2d.scale(1.0 / page.ivTableScale, 1.0 / page.ivTableScale); 
    }    
    
    g2d.translate(0, -page.ivTableStartY);
             
    return Printable.PAGE_EXISTS;
  }
  
  
  private Vector distribute(Vector objects, MausoleumTableModel model, PageFormat pageFormat)
  { 
    // Taken once so every page header shows the same time.
    String datum = DatumFormat.getDateTimeString(System.currentTimeMillis());
    
    // Starts 1 unit left of the imageable area and uses 2 units less than its width.
    int startX = (int)pageFormat.getImageableX() - 1;        
    int startY = (int)pageFormat.getImageableY();
    int totWidth = (int)pageFormat.getImageableWidth() - 2;     
    int totalHeight = (int)pageFormat.getImageableHeight();    
    int maxY = startY + totalHeight;
 
    // The table gets the imageable height less 34 units above it and 34 below it for the header
    // and footer.
    int tableHeight = totalHeight - ABOVE_SPACE - BELOW_SPACE;
    int headLineStart = startY + ABOVE_SPACE;

    int[] spaltenBreiten = model.getcolWidths(3);

    int colTotWidth = 0;    
    for (int i = 0; i < spaltenBreiten.length; i++)
    {
      colTotWidth += spaltenBreiten[i];
    }  
    
    double faktor = 1;
    
    if (totWidth != colTotWidth)
    {
      if (totWidth > colTotWidth)
      {
        // Spare width is spread evenly and the remainder goes to the last column: 500 wide with 4
        // columns summing to 470 gives 7 each and 9 for the last, totalling 500.
        int restPlatz = totWidth - colTotWidth;
        int normExtra = restPlatz / spaltenBreiten.length;
        int lastExtra = restPlatz - normExtra * (spaltenBreiten.length-1);
        
        for (int i = 0; i < spaltenBreiten.length-1; i++)
        {
          spaltenBreiten[i] += normExtra;
        }
        
        spaltenBreiten[spaltenBreiten.length-1] += lastExtra;
        colTotWidth = totWidth;        
      }
      else
      {       
        // A table too wide for the page is shrunk as a whole instead: columns summing to 625 on
        // 500 units give a factor of 0.8, applied when the page is printed.
        faktor = 1d * totWidth / colTotWidth;
      }
    }

    // Rows per page after the title row, both at scaled height: with 632 units of table height and
    // factor 1, (632 - 18) / 14 gives 43 rows; with factor 0.8 it gives 55.
    int anzTableRows = (int)((tableHeight- 1d * HEADLINE_SPACE * faktor)
                          / (1d * LINE_SPACE * faktor));
                          
    Vector prePages = new Vector();
    Vector aktPrePage = null; 
    
    for (int i = 0; i < objects.size(); i++)
    {
      // A new chunk starts every anzTableRows objects, so only the last page may be partly filled.
      if ((i % anzTableRows) == 0)
      {
        aktPrePage = new Vector(); 
        prePages.addElement(aktPrePage);
      }
      
      if (aktPrePage != null)
      {
        aktPrePage.addElement(objects.elementAt(i));
      }
      
    }  
    
    int anzPages = prePages.size();                 
    Vector document = new Vector(anzPages);
 
    for (int i = 0; i < anzPages; i++)
    {
      TablePrintPage tpp = new TablePrintPage(startX, headLineStart, faktor);
      document.addElement(tpp);
      
      tpp.ivHeaders.add(PrintElement.getHeaderFooterElement(
        InstallationType.getNormalProgramName() + " Printout " + datum, startX + totWidth / 2, startY)); 
      // The footer shows the page number out of the total, such as "- Page 2 / 5 -", placed 14
      // units above the bottom of the imageable area.
      tpp.ivHeaders.add(PrintElement.getHeaderFooterElement((new StringBuffer()).append("- Page ").append(i+1).append(" / ").append(anzPages).append(" -").toString(), startX + totWidth / 2, maxY-FOOT_SPACE));      
                  
      int y = 0;
      
      Vector aktObjects = (Vector)prePages.elementAt(i);      

      tpp.ivTableElements.add(PrintElement.getLineElement(0, y,
                           0  + colTotWidth, y));
      
      int aktx = 0;
      
      for(int j = 0; j < model.getColumnCount(); j++)
      {
        // Column titles are centred over their column, 5 units below the top line.
        tpp.ivTableElements.add(PrintElement.getHeadLineElement(model.getColumnName(j), 
                            aktx + spaltenBreiten[j] / 2, y + LINEOFFSET));

        aktx += spaltenBreiten[j];    
      }

      y += HEADLINE_SPACE;
      
      tpp.ivTableElements.add(PrintElement.getLineElement(0, y,
                           0  + colTotWidth, y));                            
             
      for(Iterator iter = aktObjects.iterator(); iter.hasNext();)
      { 
        Object obi = iter.next();
        
        aktx = 0;
        
        for(int j = 0; j < model.getColumnCount(); j++) 
        {
          // The renderer is asked for the object's row index in the full model list, so printing a
          // selection still renders each object's own row.
          int row = model.ivObjects.indexOf(obi);                                                                                                                
          PrintElement pe = PrintElement.getPrintElement(model.getTableCellRendererComponent(
      				model.getJTable(), null, false, false, row, j), aktx+XOFFSET, y);
          // Cell text is forced to black whatever colour the renderer used.
          pe.ivColor = Color.black;
          tpp.ivTableElements.add(pe);                   
          aktx += spaltenBreiten[j];
        } 
        
        y += LINE_SPACE;
        tpp.ivTableElements.add(PrintElement.getLineElement(0, y,
                             colTotWidth, y));        
      } 

      aktx = 0;
      // Vertical grid lines run from the top line to below the last row: one at x 0, then one at
      // each column's right edge.
      tpp.ivTableElements.add(PrintElement.getLineElement(aktx, 0,
                           aktx, y));
                           
      for (int j = 0; j < model.getColumnCount(); j++)                    
      {
        aktx += spaltenBreiten[j];                             
        tpp.ivTableElements.add(PrintElement.getLineElement(aktx, 0,
                             aktx, y));        
      }                        
    }
    
    return document;
  }

  /**
   * One built page: headers and footer in page coordinates, table elements relative to the table
   * origin, plus the origin and scale that print applies to them.
   */
  class TablePrintPage
  {
    public final Vector ivHeaders = new Vector();
    public final Vector ivTableElements = new Vector(); 
    
    public final int ivTableStartY;  
    public final int ivTableStartX;    
    public final double ivTableScale;
        
    public TablePrintPage(int startx, int starty, double scale)
    {
      ivTableStartX = startx;
      ivTableStartY = starty;
      ivTableScale = scale;
    }
  }  
}
