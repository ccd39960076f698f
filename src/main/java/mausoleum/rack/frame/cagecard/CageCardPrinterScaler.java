/*
 * Works out which print scale factors let a grid of equally sized cage cards be spread over pages,
 * and what each factor means for the layout. getScalers gathers candidate factors below 1 plus the
 * factor 1. The factors below 1 are those that fit the whole grid, or a ceiling share of it, into
 * one page width or height. It builds a scaler per factor; the constructor counts how many scaled
 * cards fit on a page and how many pages are needed, and scalers where no card fits are dropped.
 * For each distinct page layout only the largest factor is kept, and the result is sorted by
 * ascending scale.
 */
package mausoleum.rack.frame.cagecard;

import de.mellerel.netobjects.util.Babel;

import java.awt.Dimension;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class CageCardPrinterScaler implements Comparable, Serializable {
  
  private static final long serialVersionUID = 15364562L;
  
  /**
   * Formats a factor as a percentage with at most one decimal, so 0.96875 becomes 96.9%; this text
   * starts ivDesc.
   */
  public static final NumberFormat M1NKS = new DecimalFormat("0.#%");
  /**
   * The unscaled factor, added as a candidate in every call so full size is offered whenever it
   * fits.
   */
  public static final Double EINS = new Double(1d);

  public final int ivHash;
  public final double ivScale;
  public final String ivScalePerc;
  public final String ivDesc;
  public final Dimension ivCardsPerPage;
  /**
   * Pages needed across and down; null marks a scaler where not one scaled card fits, and
   * getScalers discards those.
   */
  public final Dimension ivNeededPages;
  public final Dimension ivScaledCardDim;

  public static void main(String[] args) {
    Dimension cards = new Dimension(10, 8);
    Dimension cardDim = new Dimension(320, 200);
    Dimension pageDim = new Dimension(620, 940);
    getScalers(cardDim, pageDim, cards);
  }

  public static Vector getScalers(Dimension cardDim, Dimension pageDim, Dimension cards) {
    Vector v = new Vector();

    // A TreeSet of Double removes duplicate factors and keeps them ascending, so v is filled in
    // ascending scale.
    TreeSet faktoren = new TreeSet();

    // horizontal and vertical at once
    double hor1Page = ((double)pageDim.width) / (cards.width * cardDim.width);
    // Only shrinking factors are candidates; for the sample 10 cards of width 320 on a 620 page
    // this gives 620 / 3200 = 0.19375.
    if (hor1Page < 1d) {
      faktoren.add(new Double(hor1Page));
    }

    double vert1Page = ((double)pageDim.height) / (cards.height * cardDim.height);
    if (vert1Page < 1d) {
      faktoren.add(new Double(vert1Page));
    }

    // horizontal
    makeOneDim(cardDim.width, pageDim.width, cards.width, faktoren);

    // vertical
    makeOneDim(cardDim.height, pageDim.height, cards.height, faktoren);

    faktoren.add(EINS);

    HashSet neededPages = new HashSet();

    // collect valid scalers
    Iterator iter = faktoren.iterator();
    while (iter.hasNext()) {
      Double faktor = (Double)iter.next();
      CageCardPrinterScaler ccps
              = new CageCardPrinterScaler(faktor, cardDim, pageDim, cards);
      if (ccps.ivNeededPages != null) { // Scaler ist valid
        v.add(ccps);
        neededPages.add(ccps.ivNeededPages);
      }
    }

    // Keeps one scaler per layout, the largest factor that reaches it, since a smaller factor with
    // the same page count only shrinks the cards.
    Vector w = new Vector();
    Iterator iter1 = neededPages.iterator();
    while (iter1.hasNext()) {
      Dimension nnps = (Dimension)iter1.next();
      CageCardPrinterScaler ccps = findUsable(v, nnps);
      if (ccps != null) {
        w.add(ccps);
      }
    }

    Collections.sort(w);

    return w;
  }

  /**
   * Linear scan for the valid scaler with this layout and the largest scale; it returns null only
   * when no scaler with a scale above 0 matches.
   */
  private static CageCardPrinterScaler findUsable(Vector ur, Dimension neededPages) {
    double maxf = 0d;
    CageCardPrinterScaler res = null;
    Iterator iter = ur.iterator();
    while (iter.hasNext()) {
      CageCardPrinterScaler ccps = (CageCardPrinterScaler)iter.next();
      // needed pages?
      if (ccps.ivNeededPages.equals(neededPages)) {
        // biggest f?
        if (ccps.ivScale > maxf) {
          maxf = ccps.ivScale;
          res = ccps;
        }
      }
    }
    return res;
  }

  /**
   * For one axis, adds the factors that fit ac cards, then ceil(ac / k) cards for k from 2 to 6,
   * into one page length. With 10 cards of 320 on 620, 5 cards gives 0.3875, 4 gives 0.484375, 3
   * gives about 0.646, and 2 gives 0.96875 twice, kept once.
   */
  private static void makeOneDim(int cd, int pd, int ac, TreeSet target) {

    addValue(cd, pd, ac, target);

    // 2
    addValue(cd, pd, mdiv(ac, 2), target);

    // 3
    addValue(cd, pd, mdiv(ac, 3), target);

    // 4
    addValue(cd, pd, mdiv(ac, 4), target);

    // 5
    addValue(cd, pd, mdiv(ac, 5), target);

    // 6
    addValue(cd, pd, mdiv(ac, 6), target);
  }

  /**
   * Factor that shrinks ta cards of size cd to exactly pd; values of 1 or more are dropped, so an
   * axis that already fits adds nothing.
   */
  private static void addValue(int cd, int pd, int ta, TreeSet target) {
    // Anzahl Pixel insgesamt benoetigt
    double gewbr = cd * ta;
    // Verkleinerungsfaktor
    double d = ((double)pd) / gewbr;
    if (d < 1d) {
      target.add(new Double(d));
    }
  }

  /**
   * Ceiling division for positive arguments, e.g. mdiv(10, 3) = 12 / 3 = 4.
   */
  private static int mdiv(int zaehler, int nenner) {
    return (zaehler + nenner - 1) / nenner;
  }

  private CageCardPrinterScaler(Double d, Dimension cardDim, Dimension pageDim, Dimension cards) {
    ivHash = d.hashCode();
    ivScale = d.doubleValue();
    ivScalePerc = M1NKS.format(ivScale);
    // The scaled card size is truncated to whole units, and the loop counts how many such cards
    // fit across the page; for 0.96875 the width 310 fits twice into 620.
    int hcdim = (int)(ivScale * cardDim.width);
    int rest = pageDim.width;
    int hanz = 0;
    while ((hcdim > 0) && (rest >= hcdim)) {
      hanz++;
      rest -= hcdim;
    }
    // For 0.96875 the height 193.75 truncates to 193 and fits 4 times into 940, so pages needed
    // become (ceil(10/2), ceil(8/4)) = (5, 2), described as 10 pages.
    int vcdim = (int)(ivScale * cardDim.height);
    rest = pageDim.height;
    int vanz = 0;
    while ((vcdim > 0) && (rest >= vcdim)) {
      vanz++;
      rest -= vcdim;
    }
    // A zero count or a size truncated to 0 leaves every derived field null; the > 0 tests also
    // keep the counting loops from running without end.
    if ((hanz == 0) || (vanz == 0) || (hcdim == 0) || (vcdim == 0)) {
      ivScaledCardDim = null;
      ivCardsPerPage = null;
      ivNeededPages = null;
      ivDesc = null;
    } else {
      ivScaledCardDim = new Dimension(hcdim, vcdim);
      ivCardsPerPage = new Dimension(hanz, vanz);
      ivNeededPages = new Dimension(mdiv(cards.width, ivCardsPerPage.width),
              mdiv(cards.height, ivCardsPerPage.height));
      int anzPages = ivNeededPages.width * ivNeededPages.height;
      if (anzPages == 1) {
        ivDesc = new StringBuffer(" ").append(ivScalePerc).append(" [1 ").append(Babel.get("CCV_PAGE")).append("] ").toString();
      } else {
        ivDesc = new StringBuffer(" ").append(ivScalePerc).append(" [").append(anzPages).append(" ").append(Babel.get("CCV_PAGES")).append(" ").append("(").append(ivNeededPages.width).append(" x ").append(ivNeededPages.height).append(")]").append(" ").toString();
      }
    }
  }

  public String toString() {
    return ivDesc;
  }

  /**
   * Semicolon-separated scale with decimal comma, cards per page, pages and scaled size; it reads
   * the dimension fields, so it expects a valid scaler such as those getScalers returns.
   */
  public String toTableString() {
    StringBuffer msb = new StringBuffer();
    msb.append(Double.toString(ivScale).replace('.', ',')).append(";");
    msb.append(ivCardsPerPage.width).append(";").append(ivCardsPerPage.height).append(";");
    msb.append(ivNeededPages.width).append(";").append(ivNeededPages.height).append(";");
    msb.append(ivScaledCardDim.width).append(";").append(ivScaledCardDim.height);
    return msb.toString();
  }

  /**
   * Orders by scale alone; any other object compares as equal.
   */
  public int compareTo(Object other) {
    if (other instanceof CageCardPrinterScaler) {
      CageCardPrinterScaler ccps = (CageCardPrinterScaler)other;
      if (ivScale < ccps.ivScale) {
        return -1;
      } else if (ivScale > ccps.ivScale) {
        return 1;
      } else {
        return 0;
      }
    } else {
      return 0;
    }
  }

  /**
   * Hash and equality both follow the scale alone, matching the Double the scaler was built from.
   */
  public int hashCode() {
    return ivHash;
  }

  public boolean equals(Object other) {
    if (other instanceof CageCardPrinterScaler) {
      CageCardPrinterScaler ccps = (CageCardPrinterScaler)other;
      if (ccps.ivScale == this.ivScale) {
        return true;
      }
      return false;
    } else {
      return false;
    }
  }
}
