/*
 * Swing text-area delegate that fills the component's background on every paint, choosing one of
 * three ways. With no image key it uses the component's own background colour. In the "PLAIN"
 * design it uses a flat colour looked up by the key. Otherwise it draws an image from
 * MausoleumImageStore.createBack, which is cached until the size changes or setImageKey is called.
 * installUI must run before painting, because paintBackground reads the component it stores.
 */
package mausoleum.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;

import mausoleum.gui.ColorManager;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.main.DefaultManager;

public class MausoleumTextAreaUI extends BasicTextAreaUI
{
	private JComponent ivComponent=null;
	/** 
	 *  null wird als leeres Bild interpretiert. 
	 */
	private String ivImageKey=null;
	
	private Image ivBack=null;
	/**
	 * Angle in [1, 89) and fraction in [0, 1), drawn once per instance, so every rebuild passes
	 * createBack the same values.
	 */
	private double ivAngle=Math.random()*88+1;
	private double ivPercent=Math.random();
	
	
	/* (non-Javadoc)
	 * @see javax.swing.plaf.ComponentUI#createUI(javax.swing.JComponent)
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return new MausoleumTextAreaUI();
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
		// Clearing the cache forces the next paint to build an image for the new key.
		ivBack=null;
	}

	protected void paintBackground(Graphics g) 
	{
		// Only width and height are used, and the fill always starts at 0,0 in component
		// coordinates.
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
			// If the key has no colour, nothing is filled in the PLAIN design.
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
