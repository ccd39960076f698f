/*
 * Models one positioned drawing element of a printed sheet. An element can be text, a line, a box,
 * a filled box, a filled text box, an image, a polygon, or a group of nested elements that is
 * drawn either in place or translated and scaled. Static factories set the type and compute the
 * bounds. Instances are then drawn by print, hit-tested by point or rectangle, searched for text
 * and moved vertically, all by branching on ivType and recursing into group children. Elements
 * travel as '#'-column strings encoded by Base64Manager and joined with '§'; getElements rebuilds
 * them and reports the lowest Y. Page helpers drop record-break markers, and getSplittedElements
 * cuts an encapsulated group into page-sized encapsulated pieces row by row.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.NULLObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;

import mausoleum.cage.Cage;
import mausoleum.gui.ColorManager;
import mausoleum.gui.MusterColor;
import mausoleum.gui.PralineColor;
import mausoleum.helper.FontManager;
import mausoleum.helper.Zeile;
import mausoleum.printing.PrintElement;
import mausoleum.printing.labelprinters.LabelPrinter;

public class PrintElementFactSheet
{
  /**
   * Each type value selects a branch in print, getBounds, isWithin and the hit tests.
   * TYP_RECORD_BREAK is only a marker: createPageContigsAndEliminateByRecordBreaks removes it, and
   * print has no branch for it.
   */
  public static final int TYP_UNDEF      = 0;
  public static final int TYP_LINE       = 1;
  public static final int TYP_BOX        = 2;
  public static final int TYP_TEXT       = 3;
  public static final int TYP_IMAGE      = 4;
  public static final int TYP_VECTOR     = 5;
  public static final int TYP_FILLEDBOX  = 6;
  public static final int TYP_FILLEDTEXTBOX  = 7;
  public static final int TYP_POLYGON     = 8;
  public static final int TYP_ENCAPSULATED_VECTOR     = 9;
  public static final int TYP_RECORD_BREAK     = 10;

  /**
   * drawText uses this colour instead of ivForeground when links are shown and ivLink is
   * non-empty; the HTML string exposes the same colour.
   */
  private static final Color LINK_COLOR = new Color(0,0,160);
  public static final String HTML_LINK_COLOR_STRING = ColorManager.getColorString(LINK_COLOR);

  /**
   * Pixel gap between wrapped lines. getTextHeight and drawText both use it, so the measured
   * height and the drawn block stay the same size.
   */
  private static final int INTER_LINE_MARGIN = 3;


  /**
   * For lines, ivX/ivY is the start point and ivX2/ivY2 the end point, and they are not
   * normalised; other types use ivX/ivY as top-left together with ivWidth/ivHeight.
   */
  public int ivX = -1;
  public int ivY = -1;
  public int ivX2 = -1;
  public int ivY2 = -1;
  public int ivWidth  = -1;
  public int ivHeight  = -1;
  /**
   * Padding added on both the left and right, and the top and bottom, of text and images when they
   * are measured and drawn.
   */
  public int ivMargin  = 0;
  public float ivLineWidth  = 0.1f;
  /**
   * Orientation values: 4 aligns right, 0 centres, and any other value (default 2) aligns left, in
   * both drawText and image drawing.
   */
  public int ivOrientation  = 2;
  /**
   * When non-null this is filled over the whole bounds before the type-specific drawing.
   * MusterColor and PralineColor instances do their own filling.
   */
  public Color ivBackground = null;
  public Color ivForeground = Color.black;
  public Color ivBorderColor = null;
  public Font ivFont;
  public String ivText;
  public String ivAltText = null;
  public Image ivImage;
  /**
   * Holds child elements for vector and encapsulated types. For text types it holds the wrapped
   * line Strings produced by setMaxWidth. For an encapsulated type it may instead hold a
   * LabelPrinter/Cage pair.
   */
  public Vector ivVector = null;
  public Polygon ivPolygon = null;
  public int ivType = TYP_UNDEF;
  public boolean ivFramed = false;
  public String ivLink = null;
  /**
   * Original x that text constructors store; addIntersecting and addIfItsMe use it with ivY as the
   * map key.
   */
  public int ivReferenzX = 0;
  /**
   * Scale that print applies to the children of an encapsulated element. getScaledInner and
   * getSplittedElements divide by it to go from outer to inner coordinates.
   */
  public double ivFaktorForEncapsulated = 1.0;
  public int ivColspan = 0;
  public boolean ivSplittable = false;
  public String ivLinkDescr = null;

  /**
   * The bounds become the union of the children's bounds. With an empty vector the element stays
   * TYP_UNDEF and ivVector stays null.
   */
  public static PrintElementFactSheet getVectorElement(Vector v)
  {
    return new PrintElementFactSheet(v);
  }
  public static PrintElementFactSheet getTextElement(int x,int y,String s,Font f)
  {
    return getTextElement(x,y,s,f,null,2);
  }
  /**
   * Keeps only the first '\n'-separated line, trimmed, and stores the full input in ivAltText. If
   * the element is wider than maxWidth, characters are removed from the end until the text plus
   * "..." fits inside the margins.
   */
  public static PrintElementFactSheet getTextElementMaxWidthSingleLine(int x,int y,String s,Font f,int maxWidth)
  {
    Zeile z = new Zeile(s,'\n');
    String sls = z.getString(0,"").trim();
    PrintElementFactSheet pefs = getTextElement(x,y,sls,f,null,2);
    pefs.ivAltText = s;
    if (pefs.ivWidth > maxWidth)
    {
      FontMetrics fm = FontManager.getFontMetrics(pefs.ivFont);
      // Width left for the text once both margins and the ellipsis are reserved. Example: maxWidth
      // 50, margin 0 and a "..." width of 9 give 41.
      int tmw = maxWidth - (2 * pefs.ivMargin) - fm.stringWidth("...");
      String testString = pefs.ivText;
      // Starts from the measured text width without margins, so the loop compares like with like
      // against tmw.
      int aktWidth = pefs.ivWidth - (2 * pefs.ivMargin);
      // Also stops at length 0, so a font too wide for even one character does not loop forever.
      while (aktWidth > tmw && testString.length() >= 1)
      {
        testString = testString.substring(0,testString.length() - 1);
        aktWidth = fm.stringWidth(testString);
      }
      // The box is measured again after shortening, so ivWidth matches the new text.
      if (testString.length() != 0)
      {
        pefs.ivText = new StringBuffer(testString).append("...").toString();
        pefs.calcTextBoxDimension();
      }
      else
      {
        // With no characters left, a single dot is shown in place of an empty box.
        pefs.ivText = ".";
        pefs.calcTextBoxDimension();
      }
    }
    return pefs;
  }
  public static PrintElementFactSheet getTextElement(int x,int y,String s,Font f,int orientation)
  {
    return getTextElement(x,y,s,f,null,orientation);
  }
  public static PrintElementFactSheet getTextElement(int x,int y,String s,Font f,String link)
  {
    PrintElementFactSheet pen = getTextElement(x,y,s,f,null,2);
    pen.ivLink = link;
    return pen;
  }
  /**
   * An empty string, or a null string that has a background, is replaced by one space.
   * calcTextBoxDimension then measures a real width and a font-based height, so the background has
   * an area to fill.
   */
  public static PrintElementFactSheet getTextElement(int x,int y,String s
                                                    ,Font f,String link,Color background)
  {
    if ((background != null && s == null) || (s != null && s.length() == 0))
    {
      s = " ";
    }
    PrintElementFactSheet pen = getTextElement(x,y,s,f,null,2);
    pen.ivLink = link;
    pen.ivBackground = background;
    return pen;
  }

  public static PrintElementFactSheet getTextElement(int x,int y,String s
                                 ,Font f,int orientation,String link)
  {
    PrintElementFactSheet pen = getTextElement(x,y,s,f,null,orientation);
    pen.ivLink = link;
    return pen;
  }
  public static PrintElementFactSheet getTextElement(int x,int y,String s
                                 ,Font f,int orientation,String link,int margin)
  {
    PrintElementFactSheet pen = getTextElement(x,y,s,f,null,orientation,margin);
    pen.ivLink = link;
    return pen;
  }
  public static PrintElementFactSheet getTextElement(int x,int y,String s
                                 ,Font f,Color background,int orientation)
  {
    return getTextElement(x,y,s,f,background,orientation,0);
  }
  /**
   * Every text overload ends here. The constructor sets x, y and ivReferenzX, and
   * calcTextBoxDimension sizes the box to the text plus margins, so the caller gives only the
   * top-left corner.
   */
  public static PrintElementFactSheet getTextElement(int x,int y,String s
                                 ,Font f,Color background,int orientation,int margin)
  {
    PrintElementFactSheet tpe = new PrintElementFactSheet(s,x,y);
    tpe.ivFont = f;
    tpe.ivType = TYP_TEXT;
    tpe.ivBackground = background;
    tpe.ivOrientation = orientation;
    tpe.ivMargin = margin;
    tpe.calcTextBoxDimension();
    return tpe;
  }
  public static PrintElementFactSheet getBoxElement(int x,int y,int width,int height)
  {
    return getBoxElement(x,y,width,height,0.1f,Color.black);
  }
  public static PrintElementFactSheet getBoxElement(int x,int y,int width,int height,float linewidth)
  {
    return getBoxElement(x,y,width,height,linewidth,Color.black);
  }
  /**
   * print draws a TYP_BOX only on a Graphics2D, using this stroke width and border colour.
   */
  public static PrintElementFactSheet getBoxElement(int x,int y,int width,int height,float linewidth,Color lineColor)
  {
    PrintElementFactSheet tpe = new PrintElementFactSheet(x,y,width,height);
    tpe.ivType = TYP_BOX;
    tpe.ivLineWidth = linewidth;
    tpe.ivBorderColor = lineColor;
    return tpe;
  }
  public static PrintElementFactSheet getFilledBoxElement(int x,int y,int width,int height,Color background)
  {
    return getFilledBoxElement(x,y,width,height,background,null);
  }
  /**
   * The fill itself comes from the generic background step in print. The border is drawn only when
   * borderColor is non-null.
   */
  public static PrintElementFactSheet getFilledBoxElement(int x,int y,int width,int height,Color background,Color borderColor)
  {
    PrintElementFactSheet tpe = new PrintElementFactSheet(x,y,width,height);
    tpe.ivType = TYP_FILLEDBOX;
    tpe.ivBackground = background;
    tpe.ivBorderColor = borderColor;
    return tpe;
  }
  public static PrintElementFactSheet getFilledTextBox(int x,int y,int width,int height
                          ,String s,Font f,Color background)
  {
    return getFilledTextBox(x,y,width,height,s,f,background,Color.black,Color.black);
  }
  /**
   * The size is taken as given, not measured. drawText centres the text vertically in this height
   * and aligns it horizontally by ivOrientation.
   */
  public static PrintElementFactSheet getFilledTextBox(int x,int y,int width,int height
                          ,String s,Font f,Color background, Color foreground, Color borderColor)
  {
    PrintElementFactSheet tpe = new PrintElementFactSheet(x,y,width,height);
    tpe.ivText = s;
    tpe.ivFont = f;
    tpe.ivType = TYP_FILLEDTEXTBOX;
    tpe.ivBackground = background;
    tpe.ivForeground = foreground;
    tpe.ivBorderColor = borderColor;
    return tpe;
  }
  public static PrintElementFactSheet getFilledTextBox(int x,int y,int width,int height
                          ,String s,Font f,Color background, Color foreground, Color borderColor, int orientation)
  {
    PrintElementFactSheet tpe = new PrintElementFactSheet(x,y,width,height);
    tpe.ivText = s;
    tpe.ivFont = f;
    tpe.ivType = TYP_FILLEDTEXTBOX;
    tpe.ivBackground = background;
    tpe.ivForeground = foreground;
    tpe.ivBorderColor = borderColor;
    tpe.ivOrientation = orientation;
    return tpe;
  }
  public static PrintElementFactSheet getLineElement(int x1,int y1,int x2,int y2)
  {
    return getLineElement(x1,y1,x2,y2,Color.black,0.1f);
  }
  public static PrintElementFactSheet getLineElement(int x1,int y1,int x2,int y2,Color lineColor)
  {
    return getLineElement(x1,y1,x2,y2,lineColor,0.1f);
  }
  /**
   * The normalised x, y, width and height are used only for the constructor; ivX/ivY and ivX2/ivY2
   * are then reset to the real end points. Example: (10,50) to (4,20) keeps ivX 10, ivY 50, ivX2 4
   * and ivY2 20, with ivWidth 6 and ivHeight 30.
   */
  public static PrintElementFactSheet getLineElement(int x1,int y1,int x2,int y2,Color lineColor,float lineWidth)
  {
    int x= x1, width = x2 - x1;
    if (width < 0)
    {
      width = -width;
      x = x2;
    }
    int y = y1, height = y2 - y1;
    if (height < 0)
    {
      height = -height;
      y= y2;
    }
    PrintElementFactSheet tpe = new PrintElementFactSheet(x,y,width,height);
    tpe.ivX = x1;
    tpe.ivX2 = x2;
    tpe.ivY = y1;
    tpe.ivY2 = y2;
    tpe.ivType = TYP_LINE;
    tpe.ivBorderColor = lineColor;
    tpe.ivLineWidth = lineWidth;
    return tpe;
  }
  /**
   * The bounds stay at zero; print fills the polygon in ivBorderColor.
   */
  public static PrintElementFactSheet getPolygonElement(Polygon poly,Color color)
  {
    PrintElementFactSheet tpe = new PrintElementFactSheet(0,0,0,0);
    tpe.ivPolygon = poly;
    tpe.ivType = TYP_POLYGON;
    tpe.ivBorderColor = color;
    return tpe;
  }
  /**
   * The size is the icon size times scale, truncated, so 200x100 at 0.5 gives 100x50. A scaled
   * copy is made only when scale is not 1.0. The icon must be non-null.
   */
  public static PrintElementFactSheet getImageElement(int x,int y, ImageIcon icon, double scale)
  {
    PrintElementFactSheet tpe = new PrintElementFactSheet(x,y,0,0);
    tpe.ivX = x;
    tpe.ivY = y;
    tpe.ivType = TYP_IMAGE;
    tpe.ivImage = icon.getImage();
    tpe.ivWidth = (int)(icon.getIconWidth() * scale);
    tpe.ivHeight = (int)(icon.getIconHeight() * scale);
    if (scale != 1.0)
    {
      tpe.ivImage = tpe.ivImage.getScaledInstance(tpe.ivWidth,tpe.ivHeight,Image.SCALE_FAST);
    }
    return tpe;
  }
  public static PrintElementFactSheet getImageElement(int x,int y, Image image)
  {
    PrintElementFactSheet tpe = new PrintElementFactSheet(x,y,0,0);
    tpe.ivX = x;
    tpe.ivY = y;
    tpe.ivType = TYP_IMAGE;
    // Image.getWidth returns -1 while the width is still unknown, so the image is then loaded
    // through an ImageIcon, which waits until loading completes or fails.
    tpe.ivImage = image;
    if (image != null)
    {
      // Only the width gets the ImageIcon fallback; a null image leaves both sizes at 0.
      tpe.ivWidth = image.getWidth(null);
      if (tpe.ivWidth <= 0)
      {
        tpe.ivWidth = new ImageIcon(image).getIconWidth();
      }
      tpe.ivHeight = image.getHeight(null);
    }
    return tpe;
  }
  /**
   * With translate, the children are shifted in place so the topmost child starts at y 0, and the
   * height becomes their vertical span, replacing the given height. Example: children at y 120
   * (height 10) and y 140 (height 20) move by -120, and the height becomes 40.
   */
  public static PrintElementFactSheet getEncapsulatedElement(int x,int y,int width, int height, Vector subElements,double factor,boolean splittable, boolean translate)
  {
    PrintElementFactSheet tpe = new PrintElementFactSheet(x,y,width,height);
    tpe.ivType = TYP_ENCAPSULATED_VECTOR;
    tpe.ivFaktorForEncapsulated = factor;
    tpe.ivVector = subElements;
    tpe.ivSplittable = splittable;
    if (translate)
    {
      int miny = Integer.MAX_VALUE;
      int maxy = Integer.MIN_VALUE;
      PrintElementFactSheet pe;
      for (Iterator iter = subElements.iterator();iter.hasNext();)
      {
        pe = (PrintElementFactSheet)iter.next();
        if (pe.ivY < miny)
        {
          miny = pe.ivY;
        }
        if (pe.ivY + pe.ivHeight > maxy)
        {
          maxy = pe.ivY + pe.ivHeight;
        }
      }
      for (Iterator iter = subElements.iterator();iter.hasNext();)
      {
        pe = (PrintElementFactSheet)iter.next();
        // translateY recurses only into TYP_VECTOR children, matching print, which draws
        // encapsulated children relative to their container.
        pe.translateY(-miny);
      }
      tpe.ivHeight = maxy - miny;
    }
    return tpe;
  }
  /**
   * Joins each element's encoded transport string with '§'; there is no separator after the last
   * one.
   */
  public static String getTranportString(Vector elements)
  {
    StringBuffer msb = new StringBuffer();
    for (Iterator iter = elements.iterator(); iter.hasNext(); )
    {
      PrintElementFactSheet element = (PrintElementFactSheet)iter.next();
      msb.append(element.getTransportString());
      if (iter.hasNext())
      {
        msb.append("§");
      }
    }
    return msb.toString();
  }
  /**
   * Splits on '§' and replaces each string in the same Vector with the rebuilt element. The
   * largest getMaxY, or 0 for no elements, is written to maxY[0], so maxY needs at least one slot.
   */
  public static Vector getElements(String transportString,int[] maxY)
  {
    Vector v = StringHelper.splitStringByAny(transportString,"§");
    int anz = v.size();
    int max = 0;
    for (int i = 0; i < anz; i++)
    {
      PrintElementFactSheet element = new PrintElementFactSheet((String)v.elementAt(i));
      int y = element.getMaxY();
      if (y > max)
      {
        max = y;
      }
      v.setElementAt(element,i);
    }
    maxY[0] = max;
    return v;
  }

  /**
   * The TreeMap is keyed by ivY, so rows iterate top to bottom. Elements with equal ivY share one
   * row Vector in their original order.
   */
  public static TreeMap groupByY(Vector elements)
  {
    TreeMap linesByY = new TreeMap();
    PrintElementFactSheet pe;
    Integer key;
    Vector line;
    for (Iterator iter = elements.iterator(); iter.hasNext();)
    {
      pe = (PrintElementFactSheet)iter.next();
      key = new Integer(pe.ivY);
      line = (Vector)linesByY.get(key);
      if (line == null)
      {
        line = new Vector();
        linesByY.put(key,line);
      }
      line.add(pe);
    }
    return linesByY;
  }
  /**
   * The result always starts with one list, which may stay empty. Record breaks are always
   * dropped. When onlyOneRecordPerPage is set, each break starts a new list, so a trailing break
   * leaves an empty last list.
   */
  public static Vector createPageContigsAndEliminateByRecordBreaks(Vector source,boolean onlyOneRecordPerPage)
  {
    Vector res = new Vector();
    Vector aktV = new Vector();
    res.add(aktV);
    for (Iterator iter = source.iterator(); iter.hasNext();)
    {
      PrintElementFactSheet pefs = (PrintElementFactSheet)iter.next();
      if (pefs.ivType == TYP_RECORD_BREAK)
      {
        if (onlyOneRecordPerPage)
        {
          aktV = new Vector();
          res.add(aktV);
        }
      }
      else
      {
        aktV.add(pefs);
      }
    }
    return res;
  }
  /**
   * Returns the tallest ivHeight in the row, or 0 for an empty row.
   */
  public static int getHeightOfLine(Vector line)
  {
    int maxh = 0;
    PrintElementFactSheet pe;
    for (Iterator iterator = line.iterator(); iterator.hasNext();)
    {
      pe = (PrintElementFactSheet)iterator.next();
      if (pe.ivHeight > maxh)
      {
        maxh = pe.ivHeight;
      }
    }
    return maxh;
  }
  /**
   * Reads the columns in exactly the order getTransportString writes them; a reordering on either
   * side shifts every later field. Missing numeric columns default to 0, and object columns go
   * through IDObjectXMLHandler.
   */
  private PrintElementFactSheet(String transportString)
  {
    Zeile z = new Zeile(Base64Manager.getDecodedString(transportString),'#');
    int col = 0;
    ivType = z.getInt(col++,0);
    ivX = z.getInt(col++,0);
    ivY = z.getInt(col++,0);
    ivX2 = z.getInt(col++,0);
    ivY2 = z.getInt(col++,0);
    ivWidth = z.getInt(col++,0);
    ivHeight = z.getInt(col++,0);
    ivMargin = z.getInt(col++,0);
    ivColspan = z.getInt(col++,0);
    ivReferenzX = z.getInt(col++,0);
    ivOrientation = z.getInt(col++,0);
    ivLineWidth = (float)z.getDouble(col++,0.0);
    ivFaktorForEncapsulated = z.getDouble(col++,0.0);
    ivFramed = z.getString(col++,"0").equals("1");
    ivText = (String)IDObjectXMLHandler.getObject(z.getString(col++,null));
    ivLink = (String)IDObjectXMLHandler.getObject(z.getString(col++,null));
    ivBackground = (Color)IDObjectXMLHandler.getObject(z.getString(col++,null));
    ivForeground = (Color)IDObjectXMLHandler.getObject(z.getString(col++,null));
    ivBorderColor = (Color)IDObjectXMLHandler.getObject(z.getString(col++,null));
    ivFont = (Font)IDObjectXMLHandler.getObject(z.getString(col++,null));
    ivImage = (Image)IDObjectXMLHandler.getObject(z.getString(col++,null));
    ivPolygon = (Polygon)IDObjectXMLHandler.getObject(z.getString(col++,null));
    // The vector column holds '@'-separated nested transport strings, each rebuilt recursively.
    // When the column yields null, ivVector stays null.
    String vectorVal = z.getStringNONEmpty(col++,null);
    if (vectorVal != null)
    {
      ivVector = new Vector();
      Zeile iz = new Zeile(vectorVal,'@');
      for (int zc = 0; zc < iz.size(); zc++)
      {
        ivVector.add(new PrintElementFactSheet(iz.getString(zc,"")));
      }
    }
    ivSplittable = z.getString(col++,"0").equals("1");
  }
  private PrintElementFactSheet(Vector v)
  {
    Rectangle unionRect = null;
    for (Iterator iterator = v.iterator(); iterator.hasNext(); )
    {
      PrintElementFactSheet pen = (PrintElementFactSheet)iterator.next();
      if (unionRect == null)
      {
        unionRect = pen.getBounds();
      }
      else
      {
        unionRect = unionRect.union(pen.getBounds());
      }
    }
    if (unionRect != null)
    {
      ivVector = v;
      ivX = unionRect.x;
      ivY = unionRect.y;
      ivWidth = unionRect.width;
      ivHeight = unionRect.height;
      ivType = TYP_VECTOR;
    }
  }
  private PrintElementFactSheet(int x, int y, int width, int height)
  {
    ivX = x;
    ivY = y;
    ivWidth = width;
    ivHeight = height;

  }
  /**
   * The type stays TYP_UNDEF until the caller sets it; the text factories set TYP_TEXT and then
   * measure.
   */
  public PrintElementFactSheet(String s, int x, int y)
  {
    ivX = x;
    ivY = y;
    ivText = s;
    ivReferenzX = x;
  }
  /**
   * Builds an element with only a position and a type and no size, such as a TYP_RECORD_BREAK
   * marker.
   */
  public PrintElementFactSheet(int x,int y,int typ)
  {
    ivX = x;
    ivY = y;
    ivReferenzX = x;
    ivType = typ;
  }
  public boolean isWithin(int oben,int unten)
  {
    //es muss die y-Koordinaten in einem gewissen Bereich liegen...
    if (ivY > unten)
    {
      //also ivY muss über "unten" liegen, sonst ist das PrintElement nicht innerhalb ("oben","unten"
      return false;
    }
    //es muss auch y2 in einem gewissen Bereich sein, sonst kommt es nicht auf die angegebene Seite
    if (ivType == TYP_LINE && ivY2 < oben)
    {
      return false;
    }
    // Any element whose bottom edge reaches the top limit overlaps the band. Example: limits
    // 0..800 and ivY 790 with height 30 give true.
    if (ivY + ivHeight >= oben)
    {
      return true;
    }
    return false;
  }
  /**
   * Same vertical test as above, plus a horizontal one. Lines are checked with their end points
   * ivY2/ivX2, and other types with ivY + ivHeight and ivX + ivWidth.
   */
  public boolean isWithin(int links,int rechts,int oben,int unten)
  {
    //es muss die y-Koordinaten in einem gewissen Bereich liegen...
    if (ivY > unten)
    {
      //also ivY muss über "unten" liegen, sonst ist das PrintElement nicht innerhalb ("oben","unten"
      return false;
    }
    //es muss auch y2 in einem gewissen Bereich sein, sonst kommt es nicht auf die angegebene Seite
    if (ivType == TYP_LINE)
    {
      if (ivY2 < oben)
      {
        return false;
      }
    }
    else
    {
      if (ivY + ivHeight < oben)
      {
        return false;
      }
    }
    //horizontaler Bereich: Linien enden bei ivX2, alle anderen bei ivX + ivWidth
    if (ivX > rechts)
    {
      return false;
    }
    if (ivType == TYP_LINE)
    {
      if (ivX2 < links)
      {
        return false;
      }
    }
    else
    {
      if (ivX + ivWidth < links)
      {
        return false;
      }
    }
    return true;
  }
  /**
   * Measures the height the wrapped or single text needs: n lines give n*(ascent+descent) +
   * (n-1)*INTER_LINE_MARGIN + 2*margin. Example: 3 lines with a line height of 12 and margin 2
   * give 36+6+4 = 46. Other types, or text without a font, give 0.
   */
  public int getTextHeight()
  {
    if (ivType == TYP_VECTOR)
    {
      return ivHeight;
    }
    if (ivType == TYP_IMAGE)
    {
      return ivHeight + (2 * ivMargin);
    }
    if ((ivType == TYP_TEXT || ivType == TYP_FILLEDTEXTBOX) && ivFont != null)
    {
      FontMetrics fm = FontManager.getFontMetrics(ivFont);
      int ascent = fm.getAscent();
      int descent = fm.getDescent();
      int rfh = ascent + descent;
      if (ivVector != null && !ivVector.isEmpty())
      {
        int anzLines = ivVector.size();
        if (anzLines == 1)
        {
          return rfh + (2 * ivMargin);
        }
        return (anzLines * rfh) + ((anzLines - 1) * INTER_LINE_MARGIN) + (2 * ivMargin);
      }
      if (ivText != null)
      {
        return rfh + (2 * ivMargin);
      }
    }
    return 0;
  }
  /**
   * Takes the widest wrapped line, or the single text width, plus both margins. Vectors and images
   * report their stored width.
   */
  public int getTextWidth()
  {
    if (ivType == TYP_VECTOR)
    {
      return ivWidth;
    }
    if (ivType == TYP_IMAGE)
    {
      return ivWidth + (2 * ivMargin);
    }
    if ((ivType == TYP_TEXT || ivType == TYP_FILLEDTEXTBOX) && ivFont != null)
    {
      FontMetrics fm = FontManager.getFontMetrics(ivFont);
      if (ivVector != null && !ivVector.isEmpty())
      {
        int maxw = 0;
        int sw;
        String s;
        for (Iterator iter = ivVector.iterator(); iter.hasNext();)
        {
          s = (String)iter.next();
          sw = fm.stringWidth(s);
          if (sw > maxw)
          {
            maxw = sw;
          }
        }
        return maxw + (2 * ivMargin);
      }
      if (ivText != null)
      {
        return fm.stringWidth(ivText) + (2 * ivMargin);
      }
    }
    return 0;
  }
  /**
   * Collects text and filled-text-box elements whose bounds meet test (a null test matches all)
   * into target, keyed by Point(ivReferenzX, ivY), and adds their bounds to rectTarget. Equal keys
   * replace earlier map entries. Vectors recurse unchanged; encapsulated elements convert test
   * into child coordinates.
   */
  public void addIntersecting(Rectangle test, HashMap target, Vector rectTarget)
  {
    if (ivType == TYP_TEXT)
    {
      if (test == null || test.intersects(new Rectangle(ivX,ivY,ivWidth,ivHeight)))
      {
        target.put(new Point(ivReferenzX,ivY),this);
        rectTarget.add(getBounds());
      }
    }
    else if (ivType == TYP_FILLEDTEXTBOX)
    {
      if (test == null || test.intersects(new Rectangle(ivX,ivY,ivWidth,ivHeight)))
      {
        target.put(new Point(ivReferenzX,ivY),this);
        rectTarget.add(getBounds());
      }
    }
    else if (ivType == TYP_VECTOR)
    {
      if (ivVector != null && !ivVector.isEmpty())
      {
        PrintElementFactSheet pen;
        for (Iterator iter = ivVector.iterator(); iter.hasNext(); )
        {
          pen = (PrintElementFactSheet)iter.next();
          pen.addIntersecting(test,target,rectTarget);
        }
      }
    }
    else if (ivType == TYP_ENCAPSULATED_VECTOR)
    {
      Vector scheintarget = new Vector();
      Rectangle ich = getBounds();
      if (ivVector != null && !ivVector.isEmpty())
      {
        if (test == null || test.intersects(ich))
        {
          Rectangle ntest = null;
          if (test != null)
          {
            // Maps the test rectangle's corners into unscaled child space. Example: ivX 100,
            // factor 0.5 and test.x 120 give an inner x of 40.
            int ulx = getScaledInner(test.x,ivX,ivWidth);
            int uly = getScaledInner(test.y,ivY,ivHeight);
            int lrx = getScaledInner(test.x + test.width,ivX,ivWidth);
            int lry = getScaledInner(test.y + test.height,ivY,ivHeight);
            ntest = new Rectangle(ulx,uly,lrx - ulx, lry - uly);
          }
          for (Iterator iter = ivVector.iterator(); iter.hasNext(); )
          {
            Object child = iter.next();
            if (child instanceof PrintElementFactSheet)
            {
              PrintElementFactSheet pen = (PrintElementFactSheet)child;
              scheintarget.clear();
              pen.addIntersecting(ntest,target,scheintarget);
              if (!scheintarget.isEmpty())
              {
                Rectangle r = (Rectangle)scheintarget.firstElement();
                // Converts the child's rectangle back to outer coordinates: an inner x of 40 at
                // factor 0.5 with ivX 100 gives 120. The target map keeps inner coordinates.
                r.x = (int)(r.x * ivFaktorForEncapsulated) + ivX;
                r.y = (int)(r.y * ivFaktorForEncapsulated) + ivY;
                r.width = (int)(r.width * ivFaktorForEncapsulated);
                r.height = (int)(r.height * ivFaktorForEncapsulated);
                rectTarget.add(r);
              }
            }
          }
        }
      }
    }
  }
  /**
   * Walks the same tree as addIntersecting but matches by object identity with ich. An
   * encapsulated match has its rectangle scaled back to outer coordinates in the same way.
   */
  public void addIfItsMe(PrintElementFactSheet ich, HashMap target, Vector rectTarget)
  {
    if (ivType == TYP_TEXT)
    {
      if (this == ich)
      {
        target.put(new Point(ivReferenzX,ivY),this);
        rectTarget.add(getBounds());
      }
    }
    else if (ivType == TYP_FILLEDTEXTBOX)
    {
      if (this == ich)
      {
        target.put(new Point(ivReferenzX,ivY),this);
        rectTarget.add(getBounds());
      }
    }
    else if (ivType == TYP_VECTOR)
    {
      if (ivVector != null && !ivVector.isEmpty())
      {
        PrintElementFactSheet pen;
        for (Iterator iter = ivVector.iterator(); iter.hasNext();)
        {
          pen = (PrintElementFactSheet)iter.next();
          pen.addIfItsMe(ich,target,rectTarget);
        }
      }
    }
    else if (ivType == TYP_ENCAPSULATED_VECTOR)
    {
      Vector scheintarget = new Vector();
      if (ivVector != null && !ivVector.isEmpty())
      {
        for (Iterator iter = ivVector.iterator(); iter.hasNext(); )
        {
          Object child = iter.next();
          if (child instanceof PrintElementFactSheet)
          {
            PrintElementFactSheet pen = (PrintElementFactSheet)child;
            scheintarget.clear();
            pen.addIfItsMe(ich,target,scheintarget);
            if (!scheintarget.isEmpty())
            {
              Rectangle r = (Rectangle)scheintarget.firstElement();
              r.x = (int)(r.x * ivFaktorForEncapsulated) + ivX;
              r.y = (int)(r.y * ivFaktorForEncapsulated) + ivY;
              r.width = (int)(r.width * ivFaktorForEncapsulated);
              r.height = (int)(r.height * ivFaktorForEncapsulated);
              rectTarget.add(r);
            }
          }
        }
      }
    }
  }
  /**
   * A depth-first search that returns the first leaf whose bounds contain p, edges included, and
   * whose type equals printElementTyp (-1 accepts any type). Containers are never returned
   * themselves. An encapsulated element converts p into child coordinates before recursing.
   */
  public Object getElementAtScaledPoint(Point p, int printElementTyp)
  {
    if (ivType == TYP_VECTOR)
    {
      if (ivY <= p.y && ivY + ivHeight >= p.y && ivX <= p.x && ivX + ivWidth >= p.x)
      {
        // A TYP_VECTOR is only built by the Vector constructor when children exist, so ivVector is
        // non-null here.
        for (Iterator iter = ivVector.iterator(); iter.hasNext();)
        {
          PrintElementFactSheet pfs = (PrintElementFactSheet)iter.next();
          Object found = pfs.getElementAtScaledPoint(p,printElementTyp);
          if (found != null)
          {
            return found;
          }
        }
      }
    }
    else if (ivType == TYP_ENCAPSULATED_VECTOR)
    {
      if (ivVector != null && !ivVector.isEmpty() && ivY <= p.y && ivY + ivHeight >= p.y && ivX <= p.x && ivX + ivWidth >= p.x)
      {
        Point np = new Point(getScaledInner(p.x,ivX,ivWidth),getScaledInner(p.y,ivY,ivHeight));
        for (Iterator iter = ivVector.iterator(); iter.hasNext(); )
        {
          Object child = iter.next();
          if (child instanceof PrintElementFactSheet)
          {
            PrintElementFactSheet pen = (PrintElementFactSheet)child;
            Object found = pen.getElementAtScaledPoint(np,printElementTyp);
            if (found != null)
            {
              return found;
            }
          }
        }
      }
    }
    else if (printElementTyp == -1 || ivType == printElementTyp)
    {
      if (ivY <= p.y && ivY + ivHeight >= p.y && ivX <= p.x && ivX + ivWidth >= p.x)
      {
        return this;
      }
    }
    return null;
  }
  /**
   * Maps an outer coordinate to child coordinates. Offsets before the start clamp to 0, offsets
   * within the extent are divided by the factor, and overshoot past the end is added unscaled.
   * Example: start 100, extent 50, factor 0.5: 130 gives 60, 170 gives 100+20 = 120, and 90 gives
   * 0.
   */
  private int getScaledInner(int outer,int myStart,int myExt)
  {
    int res = outer - myStart;
    if (res < 0)
    {
      res = 0;
    }
    else if (res > myExt)
    {
      res = (int)(myExt / ivFaktorForEncapsulated) + (res - myExt);
    }
    else
    {
      res = (int)(res / ivFaktorForEncapsulated);
    }
    return res;
  }

  /**
   * Lines move both ends, and vector children move with their container so its bounds stay valid.
   * Encapsulated children are left alone because print draws them relative to ivX/ivY.
   */
  public void translateY(int dy)
  {
    ivY += dy;
    if (ivType == TYP_LINE)
    {
      ivY2 += dy;
    }
    if (ivType == TYP_VECTOR)
    {
      if (ivVector != null && !ivVector.isEmpty())
      {
        for (Iterator iter = ivVector.iterator(); iter.hasNext(); )
        {
          PrintElementFactSheet pen = (PrintElementFactSheet)iter.next();
          pen.translateY(dy);
        }
      }
    }
  }
  /**
   * For lines the width and height are the signed differences from the start point to the end
   * point.
   */
  public Rectangle getBounds()
  {
    if (ivType == TYP_LINE)
    {
      return new Rectangle(ivX,ivY,ivX2 - ivX,ivY2 - ivY);
    }
    return new Rectangle(ivX,ivY,ivWidth,ivHeight);
  }
  /**
   * For lines this is the end point's y, not ivY + ivHeight.
   */
  public int getMaxY()
  {
    if (ivType == TYP_LINE)
    {
      return ivY2;
    }
    return ivY + ivHeight;
  }
  /**
   * Only ivText is lowercased, so text must already be lowercase for the match to ignore case. The
   * element is added before its children; element children are searched at any depth, and
   * wrapped-line Strings are skipped.
   */
  public void addIfContaining(String text, Vector target)
  {
    if (ivText != null && ivText.toLowerCase().contains(text))
    {
      target.add(this);
    }
    if (ivVector != null)
    {
      for (Iterator iterator = ivVector.iterator(); iterator.hasNext();)
      {
        Object child = iterator.next();
        if (child instanceof PrintElementFactSheet)
        {
          PrintElementFactSheet pfe = (PrintElementFactSheet)child;
          pfe.addIfContaining(text,target);
        }
      }
    }
  }

  public void print(Graphics g,boolean showLinks)
  {
    // The background is painted first so the type-specific content and the frame land on top of
    // it.
    if (ivBackground != null)
    {
      if (ivBackground instanceof MusterColor)
      {
        MusterColor mc = (MusterColor)ivBackground;
        mc.fill(ivX,ivY,ivWidth,ivHeight,g);
      }
      else if (ivBackground instanceof PralineColor)
      {
        PralineColor mc = (PralineColor)ivBackground;
        mc.fill(ivX,ivY,ivWidth,ivHeight,g);
      }
      else
      {
        g.setColor(ivBackground);
        g.fillRect(ivX,ivY,ivWidth,ivHeight);
      }
    }
    if (ivType == TYP_IMAGE)
    {
      if (ivImage != null)
      {
        // Right and centre alignment use the image's own width inside the padded box. Example:
        // ivWidth 100, margin 5 and an image 60 wide give x+5+30 for right alignment and x+5+15
        // for centre alignment.
        if (ivOrientation == 4)
        {
          int fw = ivWidth - (2 * ivMargin);
          int w = ivImage.getWidth(null);
          g.drawImage(ivImage,ivX + ivMargin + (fw - w),ivY + ivMargin,null);
        }
        else if (ivOrientation == 0)
        {
          int fw = ivWidth - (2 * ivMargin);
          int w = ivImage.getWidth(null);
          g.drawImage(ivImage,ivX + ivMargin + ((fw - w) / 2),ivY + ivMargin,null);
        }
        else
        {
          g.drawImage(ivImage,ivX + ivMargin,ivY + ivMargin,null);
        }
      }
    }
    else if (ivType == TYP_TEXT)
    {
      drawText(g,showLinks);
    }
    else if (ivType == TYP_LINE)
    {
      // The previous stroke is saved and restored so the line width does not leak into later
      // drawing. Nothing is drawn on a plain Graphics.
      if (g instanceof Graphics2D)
      {
        Graphics2D g2d = (Graphics2D)g;
        Stroke stroke = g2d.getStroke();
        g.setColor(ivBorderColor);
        g2d.setStroke(new BasicStroke(ivLineWidth));
        g2d.drawLine(ivX,ivY,ivX2,ivY2);
        g2d.setStroke(stroke);
      }
    }
    else if (ivType == TYP_BOX)
    {
      if (g instanceof Graphics2D)
      {
        drawTheBox(g);
      }
    }
    else if (ivType == TYP_FILLEDBOX)
    {
      // drawTheBox casts to Graphics2D when a border colour is set.
      drawTheBox(g);
    }
    else if (ivType == TYP_FILLEDTEXTBOX)
    {
      drawTheBox(g);
      drawText(g,showLinks);
    }
    else if (ivType == TYP_VECTOR)
    {
      if (ivVector != null)
      {
        for (int i = 0; i < ivVector.size(); i++)
        {
          PrintElementFactSheet pe = (PrintElementFactSheet) ivVector.elementAt(i);
          pe.print(g,showLinks);
        }
      }
    }
    else if (ivType == TYP_POLYGON)
    {
      if (ivPolygon != null)
      {
        g.setColor(ivBorderColor);
        g.fillPolygon(ivPolygon);
      }        
    }
    else if (ivType == TYP_ENCAPSULATED_VECTOR)
    {
      // Translates and then scales so the children draw in their own coordinates from (0,0). The
      // inverse scale and translation are applied afterwards, in reverse order, to give the
      // Graphics2D back unchanged to later elements.
      if (g instanceof Graphics2D)
      {
        Graphics2D g2d = (Graphics2D)g;
        g2d.translate(ivX,ivY);
        if (ivFaktorForEncapsulated != 1.0)
        {
          g2d.scale(ivFaktorForEncapsulated,ivFaktorForEncapsulated);
        }
        if (ivVector != null && !ivVector.isEmpty())
        {
          // A two-entry vector that starts with a LabelPrinter is treated as a printer plus its
          // Cage, and the label drawing is delegated.
          if (ivVector.size() == 2 && ivVector.firstElement() instanceof LabelPrinter)
          {
            LabelPrinter slp = (LabelPrinter)ivVector.elementAt(0);
            slp.simplePrint((Cage) ivVector.elementAt(1),g2d);
          }
          else
          {
            for (Iterator iter = ivVector.iterator(); iter.hasNext();)
            {
              Object child = iter.next();
              if (child instanceof PrintElementFactSheet)
              {
                PrintElementFactSheet pfs = (PrintElementFactSheet)child;
                pfs.print(g2d,showLinks);
              }
              else if (child instanceof PrintElement)
              {
                PrintElement pe = (PrintElement)child;
                pe.print(g2d);
              }
            }
          }
        }
        if (ivFaktorForEncapsulated != 1.0)
        {
          g2d.scale(1.0 / ivFaktorForEncapsulated,1.0 / ivFaktorForEncapsulated);
        }
        g2d.translate(-ivX,-ivY);
      }  
    }
    // The frame uses ivWidth/ivHeight and black when no border colour is set.
    if (ivFramed)
    {
      if (ivBorderColor == null)
        g.setColor(Color.black);
      else
        g.setColor(ivBorderColor);
      g.drawRect(ivX,ivY,ivWidth,ivHeight);
    }
  }
  /**
   * Draws only the outline, and only when a border colour exists, restoring the previous stroke
   * afterwards.
   */
  private void drawTheBox(Graphics g)
  {
    if (ivBorderColor != null)
    {
      Graphics2D g2d = (Graphics2D)g;
      Stroke stroke = g2d.getStroke();
      g.setColor(ivBorderColor);
      g2d.setStroke(new BasicStroke(ivLineWidth));
      g2d.drawRect(ivX,ivY,ivWidth,ivHeight);
      g2d.setStroke(stroke);
    }    
  }
  /**
   * Draws either the wrapped lines in ivVector or the single ivText, centred vertically in
   * ivHeight and placed horizontally inside the margins by ivOrientation.
   */
  private void drawText(Graphics g,boolean showLinks)
  {
    if (showLinks && ivLink != null && ivLink.length() != 0)
    {
      g.setColor(LINK_COLOR);
    }
    else
    {
      g.setColor(ivForeground);
    }
    g.setFont(ivFont);
    FontMetrics fm = g.getFontMetrics();
    int ascent = fm.getAscent();
    int descent = fm.getDescent();
    int rfh = ascent + descent;
    if (ivVector != null && !ivVector.isEmpty())
    {
      int anzlines = ivVector.size();
      // Centres the whole block, then moves to the first baseline. Example: ivY 0, ivHeight 46, 3
      // lines, line height 12 and ascent 9 give (46-36-6)/2 + 9 = 11, so the baselines fall at 11,
      // 26 and 41.
      int ypos = ivY + (ivHeight - (anzlines * rfh) - ((anzlines - 1) * INTER_LINE_MARGIN)) / 2 + ascent;
      int offset;
      for (Iterator iter = ivVector.iterator(); iter.hasNext();)
      {
        String s = (String)iter.next();
        offset = 0;
        if (ivOrientation == 4)
        {
          offset = ivWidth - (2 * ivMargin) - fm.stringWidth(s);
        }
        else if (ivOrientation == 0)
        {
          offset = (ivWidth - (2 * ivMargin) - fm.stringWidth(s)) / 2;
        }
        // A line wider than the box gets a negative offset; clamping keeps it anchored at the left
        // margin.
        if (offset < 0)
        {
          offset = 0;
        }
        g.drawString(s,ivX + ivMargin + offset,ypos);
        ypos += rfh + INTER_LINE_MARGIN;
      }
    }
    else if (ivText != null)
    {
      // A single line is centred in the same way with n = 1: its baseline is the top plus half the
      // free height plus the ascent.
      int ypos = ivY + ((ivHeight - rfh) / 2) + ascent;
      int offset = 0;
      if (ivOrientation == 4)
      {
        offset = ivWidth - (2 * ivMargin) - fm.stringWidth(ivText);
      }
      else if (ivOrientation == 0)
      {
        offset = (ivWidth - (2 * ivMargin) - fm.stringWidth(ivText)) / 2;
      }
      if (offset < 0)
      {
        offset = 0;
      }
      g.drawString(ivText,ivX + ivMargin + offset,ypos);
    }
  }
  /**
   * Must run again after the text, font or margin changes. Without a font the size is 0. Without
   * text the height is the font size plus margins. Otherwise the single-line ivText is measured,
   * ignoring any wrapped lines.
   */
  public void calcTextBoxDimension()
  {
    if (ivFont == null)
    {
      ivWidth = 0;
      ivHeight = 0;
    }
    else if (ivText == null)
    {
      ivWidth = 0;
      ivHeight = ivFont.getSize() + (2 * ivMargin);
    }
    else
    {
      FontMetrics fm = FontManager.getFontMetrics(ivFont);
      ivWidth = fm.stringWidth(ivText) + (2 * ivMargin);
      ivHeight = fm.getAscent() + fm.getDescent() + (2 * ivMargin);
    }
  }
  /**
   * Rebuilds ivVector as wrapped line Strings from TextWrapComponentNeu, clearing any earlier
   * lines. ivWidth/ivHeight are not changed; getTextWidth and getTextHeight report the wrapped
   * size.
   */
  public void setMaxWidth(int maxWidth)
  {
    if ((ivType == TYP_TEXT  || ivType == TYP_FILLEDTEXTBOX) && ivFont != null && ivText != null)
    {
      if (ivVector == null)
      {
        ivVector = new Vector();
      }
      ivVector.clear();
      TextWrapComponentNeu twcn = new TextWrapComponentNeu(ivText,ivFont,maxWidth);
      for (Iterator iter = twcn.ivElements.iterator(); iter.hasNext(); )
      {
        TextWrapElementNeu twe = (TextWrapElementNeu)iter.next();
        ivVector.add(twe.ivText);
      }
    }
  }

  /**
   * Cuts this encapsulated element's children into page pieces. The limits are converted to
   * unscaled child units first; at factor 0.5, maxYFirst 100 becomes 200. Rows are never split: a
   * row that would pass the limit starts a new piece.
   */
  public Vector getSplittedElements(int maxYFirst, int maxY, int yOnPageOfTotal)
  {
    maxYFirst = (int)(maxYFirst / ivFaktorForEncapsulated);
    maxY = (int)(maxY / ivFaktorForEncapsulated);
    
    TreeMap linesByY = groupByY(ivVector);
    Vector line;
    
    // The first piece uses maxYFirst and sits at yOnPageOfTotal; every later piece uses maxY and
    // sits at y 0.
    int tMaxY = maxYFirst;
    int aktYOffset = -1;
    Vector res = new Vector();
    Vector aktCollection = new Vector();
    int yOnPage = 0;
    int sply = yOnPageOfTotal;
    Integer lineYCoord;
    int maxh;
    for (Iterator iter = linesByY.keySet().iterator(); iter.hasNext();)
    {
      lineYCoord = (Integer)iter.next();
      line = (Vector)linesByY.get(lineYCoord);
      if (line != null && !line.isEmpty())
      {
        if (aktYOffset == -1)
        {
          aktYOffset = lineYCoord.intValue();
        }
        // Offset of this row from the first row of the current piece, so each piece is measured
        // from its own top.
        yOnPage = lineYCoord.intValue() - aktYOffset;
        maxh = getHeightOfLine(line);
        if (yOnPage + maxh > tMaxY)
        {
          if (aktCollection.isEmpty())
          {
            // When even the first row does not fit the first page, NULLObject.INSTANCE is returned
            // in place of a piece so the caller knows nothing goes on that page.
            if (res.isEmpty())
            {
              res.add(NULLObject.INSTANCE);
            }
          }
          else
          {
            // Each piece is built with translate, which shifts the collected children in place to
            // start at 0 and sets the piece height from their span.
            res.addElement(getEncapsulatedElement(ivX,sply,ivWidth,0,aktCollection,ivFaktorForEncapsulated,false,true));
          }
          aktCollection = new Vector();
          aktYOffset = lineYCoord.intValue();
          tMaxY = maxY;
          sply = 0;
        }
        aktCollection.addAll(line);
      }
    }
    if (!aktCollection.isEmpty())
    {
      res.addElement(getEncapsulatedElement(ivX,sply,ivWidth,0,aktCollection,ivFaktorForEncapsulated,false,true));
    }
    return res;
  }

  /**
   * Writes the columns in the order the String constructor reads them. Element children go into
   * one column, each as its own encoded string joined by '@'. Other entries, such as wrapped-line
   * Strings, are not written and are only printed to the console.
   */
  public String getTransportString()
  {
    StringBuffer msb = new StringBuffer();
    msb.append(ivType).append("#");
    msb.append(ivX).append("#");
    msb.append(ivY).append("#");
    msb.append(ivX2).append("#");
    msb.append(ivY2).append("#");
    msb.append(ivWidth).append("#");
    msb.append(ivHeight).append("#");
    msb.append(ivMargin).append("#");
    msb.append(ivColspan).append("#");
    msb.append(ivReferenzX).append("#");
    msb.append(ivOrientation).append("#");
    msb.append(ivLineWidth).append("#");
    msb.append(ivFaktorForEncapsulated).append("#");
    msb.append(ivFramed ? "1" : "0").append("#");
    msb.append(IDObjectXMLHandler.getTransport(ivText,false,true)).append("#");
    // the link column is left empty
    msb.append("#");
    msb.append(IDObjectXMLHandler.getTransport(ivBackground,false,true)).append("#");
    msb.append(IDObjectXMLHandler.getTransport(ivForeground,false,true)).append("#");
    msb.append(IDObjectXMLHandler.getTransport(ivBorderColor,false,true)).append("#");
    msb.append(IDObjectXMLHandler.getTransport(ivFont,false,true)).append("#");
    msb.append(IDObjectXMLHandler.getTransport(ivImage,false,true)).append("#");
    msb.append(IDObjectXMLHandler.getTransport(ivPolygon,false,true)).append("#");
    if (ivVector != null && !ivVector.isEmpty())
    {
      Object child;
      PrintElementFactSheet pfs;
      StringBuffer vsb = new StringBuffer();
      for (Iterator iter = ivVector.iterator(); iter.hasNext();)
      {
        child = iter.next();
        if (child instanceof PrintElementFactSheet)
        {
          pfs = (PrintElementFactSheet)child;
          if (vsb.length() != 0)
          {
            vsb.append("@");
          }
          vsb.append(pfs.getTransportString());
        }
        else
        {
          System.out.println(new StringBuffer("KOMISCH: ").append(child).toString());
        }
      }
      msb.append(vsb.toString());
    }
    msb.append("#");
    msb.append(ivSplittable ? "1" : "0").append("#");
    // The whole '#'-joined record is encoded by Base64Manager before it is returned.
    return Base64Manager.encodeBase64(msb.toString());
  }
  /**
   * Text elements show their text for debugging; other types use the default Object form.
   */
  public String toString()
  {
    if (ivType == TYP_TEXT)
    {
      return new StringBuffer("Text: ").append(ivText).toString();
    }
    return super.toString();
  }
}
