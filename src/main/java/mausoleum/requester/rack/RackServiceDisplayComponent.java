/*
 * Fetches a rack's service display data from the server for one colour mode, hands it to the
 * legend list and renders the rack's cages into an off-screen image the size of the component,
 * which paint then copies. adapt loads the data and draws. createImage redraws from the stored
 * array alone, so it can be called again after a resize without a new request. dispose drops both
 * the array and the image.
 */
package mausoleum.requester.rack;

import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import mausoleum.helper.MausoleumImageStore;
import mausoleum.main.DefaultManager;
import mausoleum.rack.Rack;
import mausoleum.rack.frame.CageDisplayManager;
import mausoleum.rack.frame.PolygonManager;

public class RackServiceDisplayComponent
	extends JComponent
{
	private final static long serialVersionUID = 11234L;

	/**
	 * Decoded server reply: index 0 holds an int array of sides, columns and rows, and index 3
	 * holds the cage entries by position.
	 */
	private Object[] ivMasterArray = null;
	private Image ivImage = null;
	
	public void adapt(Long rackID, int mode, RackServiceLegendList rsll)
	{
		String s = (String)RequestManager.createSendAndGetObjectIfFinished(ObjectRequest.ACTION_GET_RACK_DISPLAY_INFO, rackID, "service", new Integer(mode));
		// A null reply leaves the array null, so createImage draws only the background.
		ivMasterArray = s==null ? null: (Object[])IDObjectXMLHandler.getObject(s);
		rsll.adapt(mode, ivMasterArray);

		createImage();
		repaint();
	}
	
	public void dispose()
	{
		ivMasterArray = null;
		ivImage = null;
	}

	public void paint(Graphics g)
	{
		if (ivImage != null)
		{
			// Only the cached image and the border are painted. The image itself is rebuilt by
			// createImage, not here.
			g.drawImage(ivImage, 0, 0, null);
		}

		super.paintBorder(g);
	}

	public void createImage()
	{
		Dimension d = getSize();
		if (d != null && d.width > 0 && d.height > 0)
		{
			ivImage = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
			Graphics g = ivImage.getGraphics();
			while(g == null)
			{
				// wait until the image delivers a graphics context
				try{Thread.sleep(100);}catch(InterruptedException ie){}
				g = ivImage.getGraphics();
			}
			MausoleumImageStore.fillDimWithImage(g, "inspectorButton", d);

			// The background is already filled at this point, so missing data still gives a drawn
			// panel.
			if (ivMasterArray==null || ivMasterArray[0]==null || ivMasterArray[3]==null)
			{
				 return;
			}
			int[] gdesc = (int[])ivMasterArray[0];
			Object[] rackArr = (Object[])ivMasterArray[3];

			int sides = gdesc[0];
			int cols = gdesc[1];
			int rows = gdesc[2];

			final int RAND = 10;
			final int zw = 3;

			int x = RAND;
			int y = RAND;
			int horPlatz = (d.width - (sides-1)*RAND)/sides;
			// horPlatz ist die Breite fuer eine Rackseite
			// heigt ist einfach d.height-2*RAND

			int cw = (horPlatz - 2*RAND - (cols-1)*zw) / cols;
			int ch = (d.height - 2*RAND - (rows-1)*zw) / rows;
			// Cells keep a 2:1 width to height ratio by shrinking whichever side is too large. For
			// example, a 600x400 area with 2 sides, 4 columns and 5 rows gives horPlatz 295, cw 66
			// and ch 73; since 66 is not above 146, ch becomes 33.
			if (cw > 2*ch)
			{
				cw = ch * 2;
			}
			else
			{
				ch = cw / 2;
			}
			
			int oneWidth = cols*cw + (cols-1) * zw + 2*RAND;
			int oneHeight = rows*ch + (rows-1)*zw + 2*RAND;
			int fullwWidth = sides*oneWidth + (sides-1)*RAND;
			
			// Centres the whole block. Continuing the example, oneWidth 293, fullwWidth 596 and
			// oneHeight 197 give xoff 2 and yoff 101.
			int xoff = (d.width - fullwWidth) / 2;
			int yoff = (d.height - oneHeight) / 2;

			int fieldStart = xoff;

			for(int side=0; side<sides; side++)
			{
				y = yoff + RAND;
				for(int row=0; row<rows; row++)
				{
					x = fieldStart + RAND;
					for(int col=0; col<cols; col++)
					{
						// Rack.calcPos turns side, row and column into the index into rackArr.
						int pos = Rack.calcPos(side, row, col, rows, cols);
						Object[] cageArr = (Object[])rackArr[pos];
						if (cageArr != null)
						{
							Color[] colArr = null;
							// Entry 0 is an Object array of colours, copied into a Color array for
							// fillNormalCage; entry 1 is the string passed along with it.
							Object[] colArrPrev = (Object[])cageArr[0];
							if (colArrPrev != null)
							{
								colArr = new Color[colArrPrev.length];
								for(int i=0; i<colArrPrev.length; i++)
									colArr[i] = (Color)colArrPrev[i];
							}

							CageDisplayManager.fillNormalCage(g, x, y, cw, ch, 0, colArr, (String)cageArr[1], false, false, true, DefaultManager.getCageDisplayMode(), null);
							CageDisplayManager.drawNormalBorder(g, x, y, cw, ch, 0, true);
						}
						else
						{
							// Positions without an entry are outlined as a polygon in matte white
							// and black.
							CageDisplayManager.drawPolygon(g, PolygonManager.getPolygon(cw, ch, 0, 1), null, x, y, CageDisplayManager.MATT_WHITE_COL, CageDisplayManager.MATT_BLACK_COL);
						}
						x += cw + zw;
					}
					y += ch + zw;
				}
				// The next side starts one side's width plus a gap further right.
				fieldStart += oneWidth + RAND;
			}
		}
	}
}
