/*
 * Describes one drawable item of a printed page and draws it onto a Graphics with print. The item
 * can be text, a line, a box, an image, a cage outline or a clipped group of further items. Each
 * static factory creates one kind and sets ivType, and print switches on that value; fields a kind
 * does not use keep their defaults. Coordinates are in the units of the Graphics passed in, so a
 * caller can translate or scale it first, as the table printer does. Group items hold other
 * PrintElement objects in ivVector and print them recursively inside their clip rectangle.
 */
package mausoleum.printing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import mausoleum.cage.Cage;
import mausoleum.helper.FontManagerUS;
import mausoleum.rack.frame.CageDisplayManager;
import mausoleum.rack.frame.RackGraphicsManager;

public class PrintElement implements Serializable
{
	private static final long serialVersionUID = 148643513L;

	/**
	 * Kind codes stored in ivType; print draws nothing for TYP_UNDEF or for any code it does not
	 * match.
	 */
	public static final int TYP_UNDEF = 0;
  public static final int TYP_LINE = 1;
  public static final int TYP_BOX = 2;
  public static final int TYP_TEXT = 3;
  public static final int TYP_IMAGE = 4;
  public static final int TYP_VECTOR = 5;
  public static final int TYP_FILLEDBOX = 6;
  public static final int TYP_CAGEPOLYGON = 7;
  public static final int TYP_FILLEDTEXTBOX = 8;  
  
  /**
   * Horizontal anchoring of plain text: LEFT draws from ivX plus 4, CENTER centres on ivX, and any
   * other value ends the text at ivX.
   */
  public static final int LEFT = 1;
  public static final int CENTER = 2;
  public static final int RIGHT = 3;
  
  public int ivX = -1;
  public int ivY = -1;  
  /**
   * Second coordinate pair: the end point for a line, but the width and height for boxes, filled
   * boxes, filled text boxes, cage polygons and groups, as drawRect, fillRect and setClip take
   * them.
   */
  public int ivX2 = -1;
  public int ivY2 = -1;  
  
  /**
   * Stroke width for lines and boxes only; other kinds ignore it.
   */
  public float ivLineWidth = .1f;
  
  public int ivOrientation = LEFT;
  
  /**
   * Drawing colour; filled text boxes use it only for the fill and always draw their text black.
   */
  public Color ivColor = Color.black;

  public Font ivFont;  
  public String ivText;  
  
  public Image ivImage;
  public Vector ivVector = null;
  
  public Cage ivCage = null;
  
  public int ivType;
  /**
   * Passed unchanged to CageDisplayManager.fillCage for cage polygons; no factory sets it, so
   * callers assign it directly.
   */
  public int ivOverrideCageColorMode = -1;   
  
  /**
   * Makes a group element: the elements in v are printed clipped to the rectangle at x, y with
   * width w and height h.
   */
  public static PrintElement getVectorElement(Vector v, int x, int y, int w, int h)
  {
    PrintElement tpe = new PrintElement(v, x, y, w, h);
    tpe.ivType = TYP_VECTOR;
    return tpe;
  }  
  
  public static PrintElement getPolygonElement(int x, int y, Cage c, boolean scaled)
  {
    PrintElement tpe = new PrintElement((String)null, x, y);
    tpe.ivType = TYP_CAGEPOLYGON;
    tpe.ivCage = c;
    // Scaled cages use the rack graphics label size, otherwise a fixed 36 by 18 size.
    tpe.ivX2 = scaled ? RackGraphicsManager.CAGELABEL_CAGE_WIDTH : 36;
    tpe.ivY2 = scaled ? RackGraphicsManager.CAGELABEL_CAGE_HEIGHT : 18;    
    return tpe;
  }    
  
  public static PrintElement getTextElement(int x, int y, String s, Font f)
  {
    PrintElement tpe = new PrintElement(s, x, y);
    tpe.ivFont = f;      
    tpe.ivType = TYP_TEXT;    
    return tpe;
  }

  public static PrintElement getTextElement(int x, int y, String s, Font f, int orientation)
  {
    PrintElement tpe = new PrintElement(s, x, y);
    tpe.ivFont = f;      
    tpe.ivType = TYP_TEXT;    
    tpe.ivOrientation = orientation;
    return tpe;
  }

  public static PrintElement getTextElement(int x, int y, String s, Font f, Color col)
  {
    PrintElement tpe = new PrintElement(s, x, y);
    tpe.ivFont = f;      
    tpe.ivType = TYP_TEXT;
    tpe.ivColor = col;    
    return tpe;
  }
  
  /**
   * x2 and y2 are the box width and height; col may be null to draw the text without a background.
   */
  public static PrintElement getFilledTextBox(int x, int y, int x2, int y2, String s, Font f, Color col)
  {
    PrintElement tpe = new PrintElement(x, y, x2, y2);
    tpe.ivText = s;
    tpe.ivFont = f;      
    tpe.ivType = TYP_FILLEDTEXTBOX;
    tpe.ivColor = col;
    return tpe;
  }    
  
  public static PrintElement getBoxElement(int x, int y, int x2, int y2, float linewidth)
  {
    PrintElement tpe = new PrintElement(x, y, x2, y2);
    tpe.ivLineWidth = linewidth;
    tpe.ivType = TYP_BOX;
    return tpe;
  }
  
  public static PrintElement getBoxElement(int x, int y, int x2, int y2)
  {
    PrintElement tpe = new PrintElement(x, y, x2, y2);
    tpe.ivType = TYP_BOX;
    return tpe;
  }  
  
  public static PrintElement getFilledBoxElement(int x, int y, int x2, int y2, Color c)
  {
    PrintElement tpe = new PrintElement(x, y, x2, y2);
    tpe.ivType = TYP_FILLEDBOX;
    tpe.ivColor = c;
    return tpe;
  }  
    

  /**
   * Unlike the box factories, x2 and y2 here are the end point of the line.
   */
  public static PrintElement getLineElement(int x, int y, int x2, int y2)
  {
    PrintElement tpe = new PrintElement(x, y, x2, y2);
    tpe.ivType = TYP_LINE;
    return tpe;
  }  
    
  /**
   * Centred on x in FontManagerUS.SSB12; the table printer uses it for column titles.
   */
  public static PrintElement getHeadLineElement(String s, int x, int y)
  {
    PrintElement tpe = new PrintElement(s, x, y);
    tpe.ivFont = FontManagerUS.SSB12;      
    tpe.ivOrientation = CENTER;
    tpe.ivType = TYP_TEXT;  
    return tpe;
  }
    
  /**
   * Centred on x in FontManagerUS.SP10; used for page headers and footers.
   */
  public static PrintElement getHeaderFooterElement(String s, int x, int y)
  {
    PrintElement tpe = new PrintElement(s, x, y);
    tpe.ivFont = FontManagerUS.SP10;      
    tpe.ivOrientation = CENTER;
    tpe.ivType = TYP_TEXT;  
    return tpe;
  }

  /**
   * Turns a Swing component, such as a table cell renderer, into a text or image element placed at
   * x, y.
   */
  public static PrintElement getPrintElement(Component c, int x, int y)
  {
    return new PrintElement(c, x, y);
  }   
  
  private PrintElement(Vector v, int x, int y, int x2, int y2)
  {
    ivVector = v;
    ivX = x;
    ivY = y;
    ivX2 = x2;
    ivY2 = y2;    
  }         
  
  private PrintElement(int x, int y, int x2, int y2)
  {
    ivX = x;
    ivY = y;
    ivX2 = x2;
    ivY2 = y2;    
  }    
  
  private PrintElement(String s, int x, int y)
  {
    ivX = x;
    ivY = y;
    ivText = s;      
  }

  private PrintElement(Component c, int x, int y)
  {
    ivX = x;
    ivY = y;

    if (c instanceof JLabel)
    {
      JLabel lab = (JLabel)c;
      // A label without an icon becomes 10 point text in the label's own font and foreground
      // colour.
      if (lab.getIcon() == null)
      {
        ivFont = lab.getFont().deriveFont(10.0f);    
        ivText = lab.getText();
        ivColor = lab.getForeground();
        ivType = TYP_TEXT;
      }
      else
      {
        // The icon must be an ImageIcon; its image is drawn instead of the label text.
        ImageIcon ic = (ImageIcon)lab.getIcon();
        ivImage = ic.getImage();      
        ivType = TYP_IMAGE;        
      }
    }
    else 
    if (c instanceof JPanel)
    {
      JPanel panel = (JPanel)c;
      // Starting from an empty string, each direct JLabel child adds a space and its text, so
      // labels "A" and "B" give " A B"; other children are skipped.
      ivText = "";
      Component[] comps = panel.getComponents();
      for (int i = 0; i < comps.length; i++)
      {
        Component cc = comps[i];
        if (cc instanceof JLabel)
        {
          JLabel sublab = (JLabel)cc;
          if (ivFont == null) // set Font only once per Panel
          {
            ivColor = sublab.getForeground();
            ivFont = sublab.getFont().deriveFont(10.0f); 
          }
          ivText += " " + sublab.getText(); 
        }  
      }
      ivType = TYP_TEXT;
    }
    else
    {
      // Any other component type prints its class name in a fallback message instead of failing.
      ivText = "Cannot parse " + c.getClass();
      ivFont = FontManagerUS.SP10;    
      ivColor = Color.black;
      ivType = TYP_TEXT;      
    }
  }
    
  /**
   * Draws this element according to ivType; line and box kinds draw only on a Graphics2D and
   * restore its stroke afterwards, while the colour and font set here stay on g.
   */
  public void print(Graphics g)
  {
    if (ivType == TYP_IMAGE)
    {
      g.drawImage(ivImage, ivX+4, ivY, null);      
    }
    else
    if (ivType == TYP_TEXT)
    {
      if (ivText != null)
      {
        g.setFont(ivFont);
        g.setColor(ivColor);
        
        if (ivOrientation == LEFT)
        {
          // The text baseline sits 9 units below ivY, and left-aligned text is indented by 4.
          g.drawString(ivText, ivX+4, ivY+9);        
        }
        else
        if (ivOrientation == CENTER)
        {
          FontMetrics fm = g.getFontMetrics();
          int w = fm.stringWidth(ivText);
          // Centring: with ivX 100 and a string 40 wide, drawing starts at 80.
          g.drawString(ivText, ivX - w/2, ivY+9);                        
        }         
        else
        {
          FontMetrics fm = g.getFontMetrics();
          int w = fm.stringWidth(ivText);
          // Right alignment makes the string end exactly at ivX.
          g.drawString(ivText, ivX - w, ivY+9);          
        }          
      }
    }
    else
    if (ivType == TYP_LINE)
    {
      if (g instanceof Graphics2D)
      {
        Graphics2D g2d =  (Graphics2D)g;
        Stroke stroke = g2d.getStroke();
        
        g.setColor(ivColor);
        // The previous stroke is saved and put back so later drawing keeps its width.
        g2d.setStroke(new BasicStroke(ivLineWidth));
        g2d.drawLine(ivX, ivY, ivX2, ivY2);            
        g2d.setStroke(stroke);     
      }
    }  
    else
    if (ivType == TYP_BOX)
    {
      if (g instanceof Graphics2D)
      {
        Graphics2D g2d =  (Graphics2D)g;
        Stroke stroke = g2d.getStroke();
        
        g.setColor(ivColor);
        g2d.setStroke(new BasicStroke(ivLineWidth));        
        // ivX2 and ivY2 are the width and height here.
        g2d.drawRect(ivX, ivY, ivX2, ivY2);
        g2d.setStroke(stroke);
      }
    }   
    else
    if (ivType == TYP_FILLEDBOX)
    {
      g.setColor(ivColor);
      g.fillRect(ivX, ivY, ivX2, ivY2);
    }    
    else
    if (ivType == TYP_FILLEDTEXTBOX)
    {
      // A null colour leaves the background unfilled.
      if (ivColor != null)
      {
        g.setColor(ivColor);
        g.fillRect(ivX, ivY, ivX2, ivY2);
      }
      
      if (ivText != null)
      {
        g.setFont(ivFont);
        g.setColor(Color.black);
        
        if (ivOrientation == LEFT)
        {
          g.drawString(ivText, ivX+4, ivY+9);        
        }
        else
        if (ivOrientation == CENTER)
        {
          FontMetrics fm = g.getFontMetrics();
          int w = fm.stringWidth(ivText);
          // Centred within the box: with ivX 10, width 100 and a text width of 40, the text starts
          // at 40.
          g.drawString(ivText, ivX + (ivX2-w) / 2, ivY+9);                        
        }         
        else
        {
          FontMetrics fm = g.getFontMetrics();
          int w = fm.stringWidth(ivText);
          g.drawString(ivText, ivX + (ivX2-w), ivY+9);          
        }          
      }      
    } 
    else        
    if (ivType == TYP_CAGEPOLYGON)
    {
      // Fills the cage area first, then draws the outline over it.
      CageDisplayManager.fillCage(ivCage, g, ivX, ivY, ivX2, ivY2, null, ivOverrideCageColorMode);
      CageDisplayManager.drawFilledCagePolygon(g, ivX, ivY, ivX2, ivY2);
    }
    else    
    if (ivType == TYP_VECTOR)
    {
      Shape s = g.getClip(); 
      if (s != null)
      {
        // The new clip is the overlap of the old clip's bounding rectangle and the group
        // rectangle, so nested groups cannot draw outside their parent.
        Rectangle sr = s.getBounds();
        Rectangle cr = new Rectangle(ivX, ivY, ivX2, ivY2);
        g.setClip(sr.createIntersection(cr));
      }
      else
      {
        g.setClip(ivX, ivY, ivX2, ivY2);
      }        
      
      if (ivVector != null && !ivVector.isEmpty())
      {
        for (int i =0; i < ivVector.size(); i++)
        {
          PrintElement pe = (PrintElement)ivVector.elementAt(i);
          pe.print(g);
        }
      }      
      
      // Restores the clip that was active before, including a null clip.
      g.setClip(s);     
    } 
    
  }  
}
