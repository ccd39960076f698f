/*
 * Loads images from files or bytes, scales them and encodes them as JPEG. getImage polls an
 * ImageIcon until the size is known. makeSimpleScale and getJPEGFromSimpleImage redraw an image
 * into an RGB BufferedImage through createScaledImage, and getJPEG and saveImage feed such images
 * to the JPEG encoder. Encoding errors are logged rather than thrown.
 */
package mausoleum.helper;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Log;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.ImageIcon;

public class ImageHelper
{
	public static Image getImage(String fullPath)
	{
		// Reads the whole file into memory via FileManager and delegates.
		return getImage(FileManager.getBytesFromFile(fullPath));
	}

	/**
	 * Polls every 100 ms until the size is known; returns null if the data cannot be loaded or the
	 * waiting thread is interrupted.
	 */
	public static Image getImage(byte[] imgData)
	{
		if (imgData != null)
		{
			ImageIcon icon = new ImageIcon(imgData);
			while (icon.getIconHeight() <= 0)
			{
				int status = icon.getImageLoadStatus();
				if (status == MediaTracker.ERRORED || status == MediaTracker.ABORTED)
					return null;
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					return null;
				}
			}
			Image image = icon.getImage();
			if (image == null)
				return null;
			// A non-positive width means the size is not yet known; this loop keeps sleeping even
			// when interrupted.
			while (image.getWidth(null) <= 0)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
				}
			}
			return image;
		}
		return null;
	}

	/**
	 * The class object passed to Log.error, looked up by name on the first failure and reused
	 * afterwards.
	 */
	static Class	cachedClass;

	public static void saveImage(String fullPath, BufferedImage thumbImage, float quality, int dpi)
	{
		try
		{
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fullPath));

			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);

			JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(thumbImage);
			param.setQuality(quality, false);
			// With dpi 0 the encoder's default density is kept; otherwise density unit 1 marks the
			// X and Y values as dots per inch in the JFIF header.
			if (dpi != 0)
			{
				param.setDensityUnit(1);
				param.setXDensity(dpi);
				param.setYDensity(dpi);
			}
			encoder.setJPEGEncodeParam(param);
			encoder.encode(thumbImage);
			out.close();
		}
		catch (Exception e)
		{
			// Failures are logged and swallowed, so the caller gets no sign that the file was not
			// written.
			Class c = cachedClass;
			if (c == null)
			{
				try
				{
					c = Class.forName("mausoleum.helper.ImageHelper");
				}
				catch (ClassNotFoundException e1)
				{
					throw new NoClassDefFoundError(e1.getMessage());
				}
				cachedClass = c;
			}
			Log.error("Problem bei saveImage", e, c);
		}
	}

	/**
	 * Closes out after encoding; errors are logged and not rethrown.
	 */
	public static void createJPEG(OutputStream out, BufferedImage thumbImage, float quality, int dpi)
	{
		try
		{
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);

			JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(thumbImage);
			param.setQuality(quality, false);
			if (dpi != 0)
			{
				param.setDensityUnit(1);
				param.setXDensity(dpi);
				param.setYDensity(dpi);
			}
			encoder.setJPEGEncodeParam(param);
			encoder.encode(thumbImage);
			out.close();
		}
		catch (Exception e)
		{
			Class c = cachedClass;
			if (c == null)
			{
				try
				{
					c = Class.forName("mausoleum.helper.ImageHelper");
				}
				catch (ClassNotFoundException e1)
				{
					throw new NoClassDefFoundError(e1.getMessage());
				}
				cachedClass = c;
			}
			Log.error("Problem bei createJPEG", e, c);
		}
	}

	public static byte[] getJPEGFromSimpleImage(Image image, float quality, int dpi)
	{
		if (image != null)
		{
			// Redraws the image at its own size into an RGB BufferedImage, which is the type the
			// encoder takes.
			return getJPEG(ImageHelper.createScaledImage(image, image.getWidth(null), image.getHeight(null), false), quality, dpi);
		}
		return null;
	}

	public static byte[] getJPEG(BufferedImage image, float quality, int dpi)
	{
		if (image != null)
		{
			// If createJPEG fails it only logs, so this returns whatever bytes were written,
			// possibly none.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ImageHelper.createJPEG(baos, image, quality, dpi);
			return baos.toByteArray();
		}
		return null;
	}

	/**
	 * Scales so the longer side equals maxSize and never enlarges: 800x600 with maxSize 200 gives
	 * fak 0.25 and 200x150, while 100x50 clamps fak from 2.0 to 1.0 and stays 100x50.
	 */
	public static BufferedImage makeSimpleScale(Image image, int maxSize)
	{
		if (image != null)
		{
			int w = image.getWidth(null);
			int h = image.getHeight(null);
			double fak = 1.0;
			if (w < h)
			{
				fak = (double) maxSize / (double) h;
			}
			else
			{
				fak = (double) maxSize / (double) w;
			}
			if (fak > 1.0)
				fak = 1.0;
			return createScaledImage(image, (int) ((double) w * fak), (int) ((double) h * fak), false);
		}
		return null;
	}

	/**
	 * bw selects a grey-scale target, and both callers in this class pass false. Drawing uses
	 * bilinear interpolation and no observer.
	 */
	private static BufferedImage createScaledImage(Image image, int wwidth, int wheight, boolean bw)
	{
		BufferedImage thumbImage = null;
		if (bw)
			thumbImage = new BufferedImage(wwidth, wheight, BufferedImage.TYPE_BYTE_GRAY);
		else
			thumbImage = new BufferedImage(wwidth, wheight, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics2D = thumbImage.createGraphics();
		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

		graphics2D.drawImage(image, 0, 0, wwidth, wheight, null);
		return thumbImage;
	}
}
