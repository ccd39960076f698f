/*
 * Viewport delegate that paints a background behind the view. In the "PLAIN" design it fills with
 * the colour for the fixed key "inspectorBack". Otherwise it draws an image from
 * MausoleumImageStore.createBack, which is cached and rebuilt only when the viewport's size
 * changes. update paints the background only for opaque viewports, then runs the standard paint.
 * When the static cvDemo flag is set, it then draws a DemoMaler overlay on top.
 */
package mausoleum.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicViewportUI;

import mausoleum.gui.ColorManager;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.main.DefaultManager;

public class MausoleumViewPortUI extends BasicViewportUI
{
	/**
	 * Static and read on every update, so setting it affects every viewport using this delegate at
	 * its next repaint.
	 */
	public static boolean cvDemo=false;
	
	/**
	 * Random per-instance values (angle 1 to 89, fraction 0 to 1) that keep createBack's inputs
	 * stable across resizes.
	 */
	private final double	ivAngle=Math.random()*88+1;	
	private final double	ivPercent=Math.random();

	private javax.swing.JComponent ivComponent=null;
	private Image ivBack=null;
	
	
	
	/* (non-Javadoc)
	 * @see javax.swing.plaf.ComponentUI#createUI(javax.swing.JComponent)
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return new MausoleumViewPortUI();
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.ComponentUI#installUI(javax.swing.JComponent)
	 */
	public void installUI(JComponent c)
	{
		super.installUI(c);
		
		ivComponent=c;
	}

	public void update(Graphics g,JComponent c)
	{
		if (c.isOpaque())
			paintBackground(g);

		paint(g, c);
		if(cvDemo)
		{
			// Drawn after paint, so the overlay lies above the viewport's content.
			DemoMaler.maleDemo( ( Graphics2D )g, c.getSize());
		}
	}
	
	protected void paintBackground(Graphics g) 
	{
		Rectangle r=ivComponent.getBounds();
		
		if(DefaultManager.getDesign().equals("PLAIN"))
		{						
			Color c=ColorManager.getMausoColor("inspectorBack");
			if(c!=null)
			{
				g.setColor(c);
				g.fillRect(0,0,r.width,r.height);																
			}
		}
		else
		{
			// A rebuild happens on first use or when either dimension differs from the cached
			// image.
			if(ivBack==null 
				|| r.width!=ivBack.getWidth(null) 
				|| r.height!=ivBack.getHeight(null))
			{
				ivBack=MausoleumImageStore.createBack(
					r,"inspectorBack",ivAngle,ivPercent);
			}			
	
			if(ivBack!=null)
			{				
				g.drawImage(ivBack,0,0,null);
			}
		}				
	}
	
}
