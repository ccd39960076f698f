/*
 * Metal text-field delegate that paints the field background, deciding on each paint. With no
 * image key it uses the field's own background colour. In the "PLAIN" design it uses a key-based
 * flat colour. Otherwise it draws a generated image that is cached until the field's size changes
 * or a new key is set. installUI has to run first, since paintBackground relies on the stored
 * component.
 */
package mausoleum.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTextFieldUI;

import mausoleum.gui.ColorManager;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.main.DefaultManager;

public class MausoleumTextFieldUI extends MetalTextFieldUI
{
	private JComponent ivComponent=null;
	/** 
	 *  null wird als leeres Bild interpretiert. 
	 */
	private String ivImageKey=null;
	
	private Image ivBack=null;
	/**
	 * Random angle (1 to 89) and fraction (0 to 1), fixed per instance, so rebuilds after a resize
	 * use the same inputs.
	 */
	private double ivAngle=Math.random()*88+1;
	private double ivPercent=Math.random();
	
	
	/* (non-Javadoc)
	 * @see javax.swing.plaf.ComponentUI#createUI(javax.swing.JComponent)
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return new MausoleumTextFieldUI();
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
		// The cached image belongs to the old key, so it is dropped here.
		ivBack=null;
	}

	protected void paintBackground(Graphics g) 
	{
		// The bounds supply only the size; painting is in local coordinates from 0,0.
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
			// A key without a colour in the PLAIN design leaves the background unpainted.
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
