/*
 * Stand-in replacement for com.sun.image.codec.jpeg.JPEGImageEncoder (removed from the JDK):
 * writes a BufferedImage as JFIF/JPEG to a stream with javax.imageio. Only the members this
 * project calls.
 */
package com.sun.image.codec.jpeg;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JPEGImageEncoder
{
  private final OutputStream ivOut;
  private JPEGEncodeParam ivParam = new JPEGEncodeParam();

  JPEGImageEncoder(OutputStream out)
  {
    ivOut = out;
  }

  /**
   * The image argument is ignored here: each call returns a fresh default parameter set, where the
   * JDK class derived its defaults from the image.
   */
  public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image)
  {
    return new JPEGEncodeParam();
  }

  public void setJPEGEncodeParam(JPEGEncodeParam param)
  {
    ivParam = param;
  }

  /** Writes the image; an image with alpha is drawn onto an opaque RGB image first. */
  public void encode(BufferedImage image) throws IOException
  {
    BufferedImage rgb = image;
    // An image with alpha is flattened onto white here, whereas the JDK encoder wrote the alpha as
    // an extra channel.
    if (image.getColorModel().hasAlpha() || image.getType() == BufferedImage.TYPE_CUSTOM)
    {
      rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics2D g = rgb.createGraphics();
      g.drawImage(image, 0, 0, java.awt.Color.WHITE, null);
      g.dispose();
    }
    Iterator it = ImageIO.getImageWritersByFormatName("jpeg");
    if (!it.hasNext()) throw new IOException("no JPEG writer");
    ImageWriter writer = (ImageWriter) it.next();
    ImageWriteParam iwp = writer.getDefaultWriteParam();
    iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    iwp.setCompressionQuality(ivParam.ivQuality);
    IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(rgb), iwp);
    if (ivParam.ivDensityUnit != JPEGEncodeParam.DENSITY_UNIT_ASPECT_RATIO || ivParam.ivXDensity != 1 || ivParam.ivYDensity != 1)
    {
      String format = meta.getNativeMetadataFormatName();
      Element root = (Element) meta.getAsTree(format);
      NodeList jfif = root.getElementsByTagName("app0JFIF");
      if (jfif.getLength() > 0)
      {
        Element e = (Element) jfif.item(0);
        e.setAttribute("resUnits", Integer.toString(ivParam.ivDensityUnit));
        e.setAttribute("Xdensity", Integer.toString(ivParam.ivXDensity));
        e.setAttribute("Ydensity", Integer.toString(ivParam.ivYDensity));
        meta.setFromTree(format, root);
      }
    }
    ImageOutputStream ios = ImageIO.createImageOutputStream(ivOut);
    try
    {
      writer.setOutput(ios);
      writer.write(null, new IIOImage(rgb, null, meta), iwp);
    }
    finally
    {
      ios.flush();
      writer.dispose();
    }
  }
}
