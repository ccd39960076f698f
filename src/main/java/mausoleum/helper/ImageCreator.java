/*
 * Blocks the calling thread until AWT has finished producing an image, then returns the image or
 * its size. Each static entry point creates a fresh instance to act as the ImageObserver, so the
 * done flag and size fields belong to that single request. The synchronized do methods wait on the
 * instance. imageUpdate, called by the image producer, stores the result and wakes them with
 * notifyAll.
 */
package mausoleum.helper;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;

public class ImageCreator implements ImageObserver
{
	/**
	 * Set only by imageUpdate and never reset, so an instance serves only one request.
	 */
	private boolean ivImageDone = false;
	/**
	 * Hold the size from the final callback, or -1 after an abort.
	 */
	private int ivWidth = -2;
	private int ivHeight = -2;

	public static Image loadImage(String filename)
	{
		return new ImageCreator().doLoadImage(filename);
	}

	public static int getWidth(Image i)
	{
		return new ImageCreator().doGetWidth(i);
	}

	public static int getHeight(Image i)
	{
		return new ImageCreator().doGetHeight(i);
	}

	public static Image getScaledInstance(Image i, int w, int h, int tip)
	{
		return new ImageCreator().doGetScaledInstance(i, w, h, tip);
	}

	public static Image createImageFromThumb(int[] data, int w, int h)
	{
		return new ImageCreator().doCreateImageFromThumb(data, w, h);
	}
	
	public static Image createImageFromBytes(byte[] arr, int w, int h)
	{

		return new ImageCreator().doCreateImageFromBytes(arr, w, h);
	}

	/**
	 * Starts producing the scaled image with this object as observer and waits until it is
	 * complete or aborted; interrupts are ignored and the wait resumes.
	 */
	private synchronized Image doGetScaledInstance(Image i, int w, int h, int tip)
	{
		Image res = i.getScaledInstance(w, h, tip);
		Toolkit.getDefaultToolkit().prepareImage(res, -1, -1, this);
		while (!ivImageDone)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
			}
		}
		return res;
	}

	/**
	 * A width that is already known is returned at once. Otherwise getWidth has registered this
	 * observer, and the method waits for the value the callback stores.
	 */
	private synchronized int doGetWidth(Image i)
	{
		int w = i.getWidth(this);
		if (w >= 0)
		{
			return w;
		}
		while (!ivImageDone)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
			}
		}
		return ivWidth;
	}

	public synchronized int doGetHeight(Image i)
	{
		int h = i.getHeight(this);
		if (h >= 0)
		{
			return h;
		}
		while (!ivImageDone)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
			}
		}
		return ivHeight;
	}

	private synchronized Image doLoadImage(String filename)
	{
		Image res = Toolkit.getDefaultToolkit().createImage(filename);
		Toolkit.getDefaultToolkit().prepareImage(res, -1, -1, this);
		while (!ivImageDone)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
			}
		}
		return res;
	}

	private synchronized Image doCreateImageFromBytes(byte[] arr, int w, int h)
	{
		Image res = Toolkit.getDefaultToolkit().createImage(arr);
		Toolkit.getDefaultToolkit().prepareImage(res, -1, -1, this);
		while (!ivImageDone)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
			}
		}
		return res;

	}

	/**
	 * data must hold w*h pixels in the default ARGB model, w per row; e.g. for w=2, h=2, data[2]
	 * and data[3] form row 1. The image is returned without waiting for it to be produced.
	 */
	private synchronized Image doCreateImageFromThumb(int[] data, int w, int h)
	{
		MemoryImageSource source = new MemoryImageSource(w, h, data, 0, w);
		return Toolkit.getDefaultToolkit().createImage(source);
	}

	/**
	 * Returning false tells the producer that no further updates are wanted, while true keeps
	 * callbacks coming for partial progress. ALLBITS marks a complete still image and FRAMEBITS a
	 * complete frame.
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{
		if ((infoflags & (ALLBITS | FRAMEBITS)) != 0)
		{
			this.ivImageDone = true;
			this.ivWidth = width;
			this.ivHeight = height;
			// The wait loops test ivImageDone, so it is set before notifyAll, which needs the
			// monitor and therefore this synchronized block.
			synchronized (this)
			{
				notifyAll();
			}
			return false;
		}
		else if ((infoflags & ABORT) != 0)
		{
			this.ivImageDone = true;
			this.ivWidth = -1;
			this.ivHeight = -1;
			synchronized (this)
			{
				notifyAll();
			}
			return false;
		}

		return true; // still interested
	}
}
