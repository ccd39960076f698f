/*
 * Holds design-dependent GUI images loaded once, at class initialisation, from
 * "images/<name>.GIF". IMAGE_DICT lists design, key and file name in triples. Entries marked ALL
 * are copied into every design's table, so the PLAIN table holds only those. Each lookup reads the
 * current design from DefaultManager and falls back to the PLAIN table for an unknown design. The
 * drawing methods fill with a ColorManager colour under PLAIN; otherwise they tile the image,
 * optionally rotated and shifted.
 */
package mausoleum.helper;

import de.mellerel.netobjects.tools.FileManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.ImageIcon;

import mausoleum.gui.ColorManager;
import mausoleum.main.DefaultManager;
import mausoleum.util.InstallationType;

public class MausoleumImageStore
{
  
  private final static String ALL = "ALL";
  
  public final static String MARBLE = "MARBLE";
  public final static String PLAIN = "PLAIN";
  public final static String ROCK = "ROCK";
  public final static String[] DESIGNS = {MARBLE, ROCK, PLAIN};
  public final static String[] DESIGNSTRINGS = {"Marble", "Rock", "Plain"};

  private final static String START_IMAGE = "startMaus";
  private final static String LOGO_IMAGE = "logoImage";
  private final static String RING_IMAGE = "ringImage";
  private final static String POPE_IMAGE = "popeImage";

  public final static String BUTTON_YELLOW = "yellowButton";
  public final static String BUTTON_RED = "redButton";
  public final static String BUTTON_BLUE = "blueButton";
  public final static String BUTTON_GREEN = "greenButton";
  public final static String BUTTON_INSPECTOR = "inspectorButton";

  public final static String BACK_INSPECTOR = "inspectorBack";
  
  /**
   * Read three entries at a time, so the length must stay a multiple of three. The logo and start
   * file names depend on InstallationType.isMouse(), evaluated once at class load.
   */
  private final static String[] IMAGE_DICT = new String[]{// DESIGN -> INSERT-THIS-IMAGE -> FILENAME
                                                          ALL, LOGO_IMAGE, InstallationType.isMouse() ? "LOGO" : "FLOGO",
                                                          ALL, RING_IMAGE, "RINGE",
                                                          ALL, START_IMAGE, InstallationType.isMouse() ? "KMAUS" : "KFISH",
                                                          ALL, POPE_IMAGE, "POPE",
                                                          MARBLE, BUTTON_YELLOW, "B_GELB",
                                                          MARBLE, BUTTON_RED, "B_ROT",
                                                          MARBLE, BUTTON_BLUE, "B_BLAU",
                                                          MARBLE, BUTTON_GREEN, "B_GRUEN",
                                                          MARBLE, BUTTON_INSPECTOR, "INSPECTORBUTTON",
                                                          MARBLE, BACK_INSPECTOR, "BACK2",
                                                                                                                    
                                                          ROCK, BUTTON_YELLOW, "RB_GELB",
                                                          ROCK, BUTTON_RED, "RB_ROT",
                                                          ROCK, BUTTON_BLUE, "RB_BLAU",
                                                          ROCK, BUTTON_GREEN, "RB_GRUEN",
                                                          ROCK, BUTTON_INSPECTOR, "R_INSPECTORBUTTON",
                                                          ROCK, BACK_INSPECTOR, "R_BACK2"
  };
  
  /**
   * Maps a design name to a Hashtable from image key to Image.
   */
  private final static HashMap IMAGES = new HashMap(5);

  private static boolean cvWithoutImages = false;
  
  static
  {
    // The per-design tables must exist before the dictionary is read, or ALL entries would have
    // nowhere to go.
    for (int i=0;i<DESIGNS.length;i++) IMAGES.put(DESIGNS[i], new Hashtable(30));
    for (int i=0;i<IMAGE_DICT.length;i+=3)
    {
      String design =IMAGE_DICT[i];
      String key = IMAGE_DICT[i+1];
      String filename = IMAGE_DICT[i+2];
      // For example, "B_GELB" is read from "images/B_GELB.GIF". A file that yields no image is
      // skipped, so getImage returns null for that key.
      Image img = getImageFromFile(new StringBuffer("images/").append(filename).append(".GIF").toString());
      if (img != null)
      {
        if (design.equals(ALL))
        {
          Iterator iterator = IMAGES.values().iterator();
          while (iterator.hasNext())
          {
            Hashtable ht = (Hashtable)iterator.next();
            ht.put(key, img);
          }
        }
        else
        {
          Hashtable ht = (Hashtable)IMAGES.get(design);
          // Entries naming a design outside DESIGNS are dropped.
          if (ht != null)  ht.put(key, img);
        }
      }
    }
  } 
  
  public static Image getLogo()
  {
    return getImage(LOGO_IMAGE);
  }

  /**
   * The ring, pope and start images pass through ImageProvider.scaleIfNecess, while getLogo
   * returns the image as loaded.
   */
  public static Image getRinge()
  {
    return ImageProvider.scaleIfNecess(getImage(RING_IMAGE));
  }

  public static Image getPope()
  {
    return ImageProvider.scaleIfNecess(getImage(POPE_IMAGE));
  }

  public static Image getStartImage()
  {
    return ImageProvider.scaleIfNecess(getImage(START_IMAGE));
  }
  
  /**
   * Tiles from the origin in steps of the image size. A 40x30 image on a 100x50 dimension draws at
   * x 0, 40, 80 and y 0, 30, six tiles in all, with the last row and column reaching past d. Under
   * PLAIN, nothing is drawn when no colour is defined for the key.
   */
  public static void fillDimWithImage(Graphics g, String imageKey, Dimension d)
  {
    if (cvWithoutImages) return;
    if (DefaultManager.getDesign().equals(MausoleumImageStore.PLAIN))
    {
      Color c = ColorManager.getMausoColor(imageKey);
      if (c != null)
      {
        g.setColor(c);
        g.fillRect(0, 0, d.width, d.height);
      }
    }    
    else
    {
      Image image = getImage(imageKey);
      if (image != null) 
      {
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        // Width and height are -1 while unknown. A zero or negative step would keep the loops from
        // advancing.
        if ((w > 0) && (h > 0))
        {    
          for(int x=0;x<d.width;x+=w)
            for(int y=0;y<d.height;y+=h)
              g.drawImage(image, x, y, null);
        }
      }
    }
  }
    
  /**
   * Renders the pattern for r's size into a new RGB image. It returns null when cvWithoutImages is
   * set, and r must have a positive width and height for BufferedImage.
   */
  public static BufferedImage createBack(Rectangle r, String imageKey, double angle, double percent)
  {
    if (cvWithoutImages) return null;
    BufferedImage res = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);
    Graphics g = res.getGraphics();
    // Polls every 100 ms until a Graphics is available, and ignores interrupts.
    while (g == null)
    {
      try{Thread.sleep(100);} catch (InterruptedException e){}
      g = res.getGraphics();
    }
    MausoleumImageStore.drawImage(g, imageKey, r, angle, percent);
    return res;
  }

  /**
   * Only r.width and r.height are used, so drawing always starts at the Graphics origin. angle is
   * in degrees, and percent shifts the tile grid back by that fraction of a tile.
   */
  public static void drawImage(Graphics g, String imgKey, Rectangle r, double angle, double percent)  
  {
    if (cvWithoutImages) return;
    if (imgKey != null)
    {
      if (DefaultManager.getDesign().equals(MausoleumImageStore.PLAIN))
      {
        Color c = ColorManager.getMausoColor(imgKey);
        if (c != null)
        {
          g.setColor(c);
          g.fillRect(0, 0, r.width, r.height);
        }
      }    
      else
      {
        Image img = getImage(imgKey);
        if (img != null)
        {
          int bw = img.getWidth(null); 
          int bh = img.getHeight(null);
          if (g instanceof Graphics2D)
          {
              Graphics2D g2d = (Graphics2D)g;
            // The canvas is rotated by -alpha and shifted left by r.height*sin(alpha). breite and
            // hoehe span r's bounding box in the rotated frame, so the tiles cover the whole
            // rectangle. At angle 0, startx is 0 and the area is (width+1) by (height+1), which is
            // plain tiling.
            double alpha = angle/180.0*Math.PI;
            g2d.rotate(-alpha);
            double si = Math.sin(alpha);
            double co = Math.cos(alpha);
            double startx = r.height*si;
            int breite = (int)(r.height*si +  r.width*co)+1;
            int hoehe = (int)(r.width*si  + r.height*co)+1;
            g2d.translate(-startx, 0);
            // For example, percent 0.5 with a 40-pixel-wide tile starts the columns at x = -20.
            for(int aktx=-(int)(percent*bw);aktx<breite;aktx+=bw)
              for(int akty=-(int)(percent*bh);akty<hoehe;akty+=bh) 
                  g.drawImage(img, aktx, akty, null);
            // Undoes the translate and then the rotation, in reverse order, so the caller's
            // Graphics keeps its earlier transform for later drawing.
            g2d.translate(startx, 0);
            g2d.rotate(alpha);
          }
          else
          {
            // Without Graphics2D, the image is tiled unrotated from the origin, and angle and
            // percent are ignored.
            for(int startx=0;startx<r.width;startx+=bw)
              for(int starty=0;starty<r.height;starty+=bh) 
                 g.drawImage(img, startx, starty, null);
          }
          
        } 
      }
    } 
  }
  
  /**
   * DESIGNS and DESIGNSTRINGS correspond by index. An unknown value maps to the first entry
   * ("Marble"), and the reverse method maps to MARBLE.
   */
  public static String getDesignStringForDesign(String s)
  {
    for (int i=0;i<DESIGNS.length;i++)
      if (DESIGNS[i].equals(s)) return DESIGNSTRINGS[i];
    return DESIGNSTRINGS[0];
  }
  
  public static String getDesignForDesignString(String s)
  {
    for (int i=0;i<DESIGNSTRINGS.length;i++)
      if (DESIGNSTRINGS[i].equals(s)) return DESIGNS[i];
    return DESIGNS[0];
  }

  private static Image getImage(String key)
  {
    // The design is read on every call, so a design change shows on the next draw.
    Hashtable ht = (Hashtable)IMAGES.get(DefaultManager.getDesign());
    if (ht == null)
    {
      ht = (Hashtable)IMAGES.get(MausoleumImageStore.PLAIN);
      if (ht == null) return null;
    }
    return (Image)ht.get(key);
  }

  private static Image getImageFromFile(String filename)
  {
    byte[] b = FileManager.getBytesFromFile(filename);
    // No bytes means no image, and the static loader skips the entry.
    if (b == null) return null;  
    ImageIcon imig = new ImageIcon(b);
    // ImageIcon may report no height before decoding ends; wait until it reports a positive
    // height, or return null if loading failed.
    while (imig.getIconHeight() <= 0)
    {
      if ((imig.getImageLoadStatus() & (MediaTracker.ERRORED | MediaTracker.ABORTED)) != 0) return null;
      try{Thread.sleep(100);} catch (InterruptedException e){}
    }
    return imig.getImage();
  }
  
}
