/*
 * Text-pane delegate that paints the background before the text on each paint. It fills with the
 * pane's own background colour when no image key is set. In the "PLAIN" design it fills with a
 * colour looked up by the key. Otherwise it draws an image made by MausoleumImageStore.createBack
 * and reuses it until the size changes or setImageKey replaces the key. paintBackground depends on
 * the component stored by installUI.
 */
package mausoleum.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextPaneUI;

import mausoleum.gui.ColorManager;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.main.DefaultManager;

public class MausoleumTextPaneUI extends BasicTextPaneUI
{
	private JComponent ivComponent=null;
	/** 
	 *  null wird als leeres Bild interpretiert. 
	 */
	private String ivImageKey=null;
	
	private Image ivBack=null;
	/**
	 * Angle from 1 up to 89 and fraction from 0 up to 1, picked once, so the pane's rebuilt images
	 * get identical parameters.
	 */
	private double ivAngle=Math.random()*88+1;
	private double ivPercent=Math.random();
	
	
	/* (non-Javadoc)
	 * @see javax.swing.plaf.ComponentUI#createUI(javax.swing.JComponent)
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return new MausoleumTextPaneUI();
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.plaf.ComponentUI#installUI(javax.swing.JComponent)
	 */
	public void installUI(JComponent c)
	{
		super.installUI(c);
		
		ivComponent=c;
	}

	public void setImageKey(String s)
	{
		ivImageKey=s;
		// Resetting the image makes the next paint regenerate it for this key.
		ivBack=null;
	}

	protected void paintBackground(Graphics g) 
	{
		// Width and height come from the bounds, and drawing always starts at the local origin.
		Rectangle r=ivComponent.getBounds();
		
		//das soll schnell vorbeigehen
		if(ivImageKey==null)
		{			
			g.setColor(ivComponent.getBackground());
			g.fillRect(0,0,r.width,r.height);						
		}				
		else if(DefaultManager.getDesign().equals("PLAIN"))
		{						
			Color c=ColorManager.getMausoColor(ivImageKey);			
			// Without a colour for the key, the PLAIN branch paints nothing.
			if(c!=null)
			{
				g.setColor(c);
				g.fillRect(0,0,r.width,r.height);																
			}
		}
		else
		{
			boolean			newt=false;
			
			//satte Bilder
			if(ivBack==null)newt=true;
			else if(r.width!=ivBack.getWidth(null) || r.height!=ivBack.getHeight(null))
				newt=true;	
				
			if(newt)
				ivBack=MausoleumImageStore.createBack(
					r,ivImageKey,ivAngle,ivPercent);

			if(ivBack!=null)
			{				
				g.drawImage(ivBack,0,0,null);
			}
		}				
	}

}
