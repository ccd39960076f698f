/*
 * Draws one image centred in the component, then a one-pixel frame over it: black along the top
 * and left edges and white along the bottom and right. setImage caches the image size for centring
 * and triggers a repaint.
 */
package mausoleum.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

import mausoleum.helper.ImageCreator;

public class ImageComponent extends JComponent
{
  private static final long serialVersionUID = 1378542412137768029L;
  private Image ivImage;
  private int   imageWidth;
  private int   imageHeight;
        
  public ImageComponent()
  {
    ivImage = null;
    imageWidth = 0;
    imageHeight = 0;
  }
  
  public void setImage(Image image)
  {
    ivImage = image;
      
    if (ivImage != null)
    {
      // Image.getWidth returns -1 while the width is not yet known, so ImageCreator supplies the
      // width in that case.
      imageWidth = ivImage.getWidth(null);
      if(imageWidth <= 0)
        imageWidth = ImageCreator.getWidth(ivImage);

      imageHeight = ivImage.getHeight(null);
    }
    else
    {
      imageWidth = 0;
      imageHeight = 0;
    }

    // Schedules a repaint so the new image or its removal is drawn.
    repaint();
  }
        
  public Image getImage()
  {
    return ivImage;
  }
        
  public void paint(Graphics g)
  {
    Dimension d = getSize();

    if (ivImage != null)
    {
      // Centring example: a 100-wide component and a 60-wide image give x = 20; a larger image
      // gets a negative offset and is cut off on both sides.
      int x = (d.width - imageWidth) / 2;
      int y = (d.height - imageHeight) / 2;
      g.drawImage(ivImage, x, y, null); 
    } 

    // The frame is drawn after the image so it covers the image's edges.
    g.setColor(Color.white);   
    g.drawLine(0, d.height - 1, d.width, d.height - 1);   
    g.drawLine(d.width - 1, 0, d.width - 1, d.height);

    g.setColor(Color.black);
    g.drawLine(0, 0, 0, d.height);
    g.drawLine(0, 0, d.width, 0);
  }
}
