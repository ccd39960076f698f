/*
 * Page format for cage-card printing that adds a chosen tiling scaler and header and footer flags
 * to the base format. It serializes itself by hand. writeObject stores the paper size, the
 * imageable area in points and the orientation, then the scaler and both flags, and readObject
 * rebuilds a Paper from them in the same order.
 */
package mausoleum.rack.frame.cagecard;

import java.awt.print.Paper;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import mausoleum.printing.util.CPPageFormat;

public class CCVPageFormat extends CPPageFormat
{
  private static final long serialVersionUID = 1234234234L;

  public CageCardPrinterScaler ivScaler;
  public boolean ivWithHeader;
  public boolean ivWithFooter;
  
  public CCVPageFormat()
  {
  }

  public CCVPageFormat(String pageformat, int orientation, double randLinks,
      double randOben, double randRechts, double randUnten,
      CageCardPrinterScaler scaler, boolean withHeader, boolean withFooter)
  {
    super(pageformat, orientation, randLinks, randOben, randRechts, randUnten);
    ivScaler = scaler;
    ivWithHeader = withHeader;
    ivWithFooter = withFooter;
  }

  /**
   * No defaultWriteObject call is made, so only the values written here survive. The scaler is
   * written as an object and therefore must itself be serializable.
   */
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    Paper paper = getPaper();
    out.writeDouble(paper.getWidth());
    out.writeDouble(paper.getHeight());
    out.writeDouble(paper.getImageableX());
    out.writeDouble(paper.getImageableY());
    out.writeDouble(paper.getImageableWidth());
    out.writeDouble(paper.getImageableHeight());
    out.writeInt(getOrientation());
    out.writeObject(ivScaler);
    out.writeBoolean(ivWithHeader);
    out.writeBoolean(ivWithFooter);
  }

  /**
   * Reads must stay in exactly the order writeObject uses, or every later value is misread.
   */
  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException
  {
    double w = in.readDouble();
    double h = in.readDouble();
    double x = in.readDouble();
    double y = in.readDouble();
    double iw = in.readDouble();
    double ih = in.readDouble();
    int orientation = in.readInt();
    Paper pap = new Paper();
    pap.setSize(w, h);
    setOrientation(orientation);
    pap.setImageableArea(x, y, iw, ih);
    // The paper is installed only after its size and imageable area are set, so the format
    // receives a complete Paper.
    setPaper(pap);
    ivScaler = (CageCardPrinterScaler) in.readObject();
    ivWithHeader = in.readBoolean();
    ivWithFooter = in.readBoolean();
  }
}
