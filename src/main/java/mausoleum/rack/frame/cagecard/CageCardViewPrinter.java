/*
 * Prints a rack's cage cards as a grid of scaled labels over as many pages as the chosen scaler
 * needs. The constructor cuts the rack into page-sized blocks, going across each row band and then
 * down to the next. For each block it builds a page whose map holds, for every local cell, either
 * a placeholder or a label page from the label printer. For one page index, print draws an
 * optional header and footer, then each mapped cell at its offset and scale. Last come grid lines
 * limited to the part of the rack that page covers. It relies on the stored page format and the
 * page list ivDocument filled at construction.
 */
package mausoleum.rack.frame.cagecard;

import de.mellerel.netobjects.objectstore.NULLObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.print.PageFormat;
import java.util.HashMap;
import java.util.Vector;

import mausoleum.cage.BlockingCage;
import mausoleum.cage.Cage;
import mausoleum.helper.FontManager;
import mausoleum.printing.MausoleumPrinter;
import mausoleum.printing.labelprinters.LabelPrinter;

public class CageCardViewPrinter extends MausoleumPrinter {

  private final static int HEAD_SPACE = 14;
  private final static int FOOT_SPACE = 14;
  private final static int INTER_SPACE = 20;

  /**
   * Vertical room reserved above the card grid when a header is printed; print moves the grid down
   * by this much.
   */
  public final static int ABOVE_SPACE = HEAD_SPACE + INTER_SPACE;
  public final static int BELOW_SPACE = FOOT_SPACE + INTER_SPACE;

  private final static Stroke STROKE = new BasicStroke(0.5f);

  private final Dimension ivScaledCageCardDim;
  private final Dimension ivCards;
  private final Dimension ivRackDim;
  private final String ivHeader;
  private final String ivPrinterName;
  private final double ivScale;

  public CageCardViewPrinter(HashMap cagesByRaster, Dimension rackDim, CCVPageFormat pageFormat, String printerName, String header) {
    // Stored for print, which reads margins and the header and footer flags from this format
    // rather than from the one passed to it.
    ivPageFormat = pageFormat;
    // pre cache
    this.ivScaledCageCardDim = pageFormat.ivScaler.ivScaledCardDim;
    this.ivCards = pageFormat.ivScaler.ivCardsPerPage;
    this.ivHeader = header;
    this.ivPrinterName = printerName;
    this.ivScale = pageFormat.ivScaler.ivScale;
    // Rack
    this.ivRackDim = new Dimension(rackDim);
    // generate print data for all pages
    ivDocument.clear();
    // With a 10 x 8 rack and 2 x 4 cards per page, rows start at 0 and 4 and columns at 0, 2, 4, 6
    // and 8, giving 10 pages; on a 9-wide rack the last column block would shrink to 1 card.
    for (int row = 0; row < rackDim.height; row += pageFormat.ivScaler.ivCardsPerPage.height) {
      for (int col = 0; col < rackDim.width; col += pageFormat.ivScaler.ivCardsPerPage.width) {
        int maxx = pageFormat.ivScaler.ivCardsPerPage.width;
        if (col + maxx > rackDim.width) {
          maxx = rackDim.width - col;
        }
        int maxy = pageFormat.ivScaler.ivCardsPerPage.height;
        if (row + maxy > rackDim.height) {
          maxy = rackDim.height - row;
        }
        // A label printer is looked up for each page; if it is null the page keeps an empty map
        // and print draws only its grid.
        ivDocument.add(new CageCardViewPrintPage(col, row, maxx, maxy, pageFormat.ivScaler.ivScale, cagesByRaster, LabelPrinter.get(ivPrinterName, true)));
      }
    }
  }

  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {

    Graphics2D g2d = (Graphics2D)graphics;
    // Tells the printing system the document has ended.
    if (pageIndex >= ivDocument.size()) {
      return NO_SUCH_PAGE;
    }
    CageCardViewPrintPage page = (CageCardViewPrintPage)ivDocument.elementAt(pageIndex);

    int ox = (int)ivPageFormat.getImageableX();
    int oy = (int)ivPageFormat.getImageableY();

    // now draw an optional header
    if (ivPageFormat instanceof CCVPageFormat) {
      CCVPageFormat ccpf = (CCVPageFormat)ivPageFormat;
      if (ccpf.ivWithHeader) {
        g2d.setColor(Color.black);
        g2d.setFont(FontManager.getFont("SSP11"));
        int sw = g2d.getFontMetrics().stringWidth(ivHeader);
        int hx = (int)ivPageFormat.getImageableX() + ((int)ivPageFormat.getImageableWidth() - sw) / 2;
        int y = oy + g2d.getFontMetrics().getMaxAscent();
        g2d.drawString(ivHeader, hx, y);
        // Moves the card grid below the header; the footer still uses the unshifted imageable
        // area.
        oy += ABOVE_SPACE;
      }

      // now draw an optional footer
      if (ccpf.ivWithFooter) {
        g2d.setColor(Color.black);
        g2d.setFont(FontManager.getFont("SSP11"));
        String footer = new StringBuffer(" - ").append(Babel.get("CCV_PAGE")).append(" ").append(pageIndex + 1).append(" / ").append(ivDocument.size()).append(" - ").toString();
        int sw = g2d.getFontMetrics().stringWidth(footer);
        int hx = (int)ivPageFormat.getImageableX() + ((int)ivPageFormat.getImageableWidth() - sw) / 2;
        // Baseline set so the text's descent ends at the bottom of the imageable area.
        int y = (int)ivPageFormat.getImageableY() + (int)ivPageFormat.getImageableHeight() - g2d.getFontMetrics().getMaxDescent();
        g2d.drawString(footer, hx, y);
      }
    }

    LabelPrinter lp = LabelPrinter.get(ivPrinterName, true);

    // draw the cage cards cell by cell
    int sy = oy;
    // One mutable Point serves as lookup key; HashMap compares keys by value, so it matches the
    // separate Point keys stored for the page.
    final Point raster = new Point();
    for (raster.y = 0; raster.y < ivCards.height; raster.y++) {
      int sx = ox;
      for (raster.x = 0; raster.x < ivCards.width; raster.x++) {
        // Cells outside this page's block have no entry and are skipped, but sx still advances;
        // placeholder cells are neither Cage nor Vector, so nothing is drawn for them.
        Object cell = page.ivCagesByRaster.get(raster);
        if (cell != null) {
          // Each card is drawn at the origin of a translated and scaled context, and both changes
          // are undone in reverse order so the next cell starts from the page's own transform.
          g2d.translate(sx, sy);
          if (ivScale != 1d) {
            g2d.scale(ivScale, ivScale);
          }
          if (cell instanceof Cage) {
            lp.simplePrint((Cage)cell, g2d);
          } else if (cell instanceof Vector) {
            lp.simplePrint((Vector)cell, g2d);
          }
          if (ivScale != 1d) {
            g2d.scale(1d / ivScale, 1d / ivScale);
          }
          g2d.translate(-sx, -sy);
        }
        sx += ivScaledCageCardDim.width;
      }
      sy += ivScaledCageCardDim.height;
    }

    // raster
    int cHeight = ivCards.height;
    int cWidth = ivCards.width;
    if (page.ivStartPoint.x + cWidth > ivRackDim.width) {
      cWidth = ivRackDim.width - page.ivStartPoint.x;
    }
    if (page.ivStartPoint.y + cHeight > ivRackDim.height) {
      cHeight = ivRackDim.height - page.ivStartPoint.y;
    }

    // Lines sit 1 unit inside at top and left and 2 at bottom and right. With card height 193 and
    // 4 rows, lines fall at oy+1, +194, +387 and +580, then the closing one at oy+770.
    int oben = oy + 1;
    int unten = oy + cHeight * ivScaledCageCardDim.height - 2;

    int links = ox + 1;
    int rechts = ox + cWidth * ivScaledCageCardDim.width - 2;

    g2d.setColor(Color.black);
    g2d.setStroke(STROKE);

    for (int y = oben; y < unten; y += ivScaledCageCardDim.height) {
      g2d.drawLine(links, y, rechts, y);
    }
    g2d.drawLine(links, unten, rechts, unten);

    for (int x = links; x < rechts; x += ivScaledCageCardDim.width) {
      g2d.drawLine(x, oben, x, unten);
    }
    g2d.drawLine(rechts, oben, rechts, unten);

    return PAGE_EXISTS;
  }

  /**
   * One page's content, keyed by cell position relative to ivStartPoint, the rack cell shown at
   * the page's top left.
   */
  class CageCardViewPrintPage {

    public HashMap ivCagesByRaster = new HashMap(40);
    public Point ivStartPoint = null;

    public CageCardViewPrintPage(int startx, int starty, int maxx, int maxy, double scale, HashMap cagesByRaster, LabelPrinter lp) {
      // startpoint
      this.ivStartPoint = new Point(startx, starty);
      // labels generieren
      if (lp != null) {
        final Point getKey = new Point();
        Vector cages = new Vector();
        for (int y = 0; y < maxy; y++) {
          for (int x = 0; x < maxx; x++) {
            Point key = new Point(x, y);
            // Every cell in the block gets a placeholder first, so the map marks which cells
            // belong to the page even when they are empty or hold a blocking cage.
            ivCagesByRaster.put(key, NULLObject.INSTANCE);

            // getKey is reused for the lookup in rack coordinates; the new Point above is what
            // gets stored, because the reused one changes on every step.
            getKey.x = x + startx;
            getKey.y = y + starty;

            Cage cage = (Cage)cagesByRaster.get(getKey);
            if ((cage != null) && !(cage instanceof BlockingCage)) {
              // The label printer gets a list holding just this cage, and the first page it then
              // yields becomes the cell's content; a null page leaves the placeholder.
              cages.clear();
              cages.add(cage);
              lp.distributeCageLabels(cages); // seiten generieren
              Object labelPage = lp.getPage(0);
              if (labelPage != null) {
                ivCagesByRaster.put(key, labelPage);
              }
            }
          }
        }
      }
    }
  }
}
