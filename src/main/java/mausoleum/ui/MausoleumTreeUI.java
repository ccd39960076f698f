/*
 * Metal tree delegate that, after the standard install, sets black angled connecting lines and the
 * plus and minus icons from ImageProvider for collapsed and expanded nodes.
 */
package mausoleum.ui;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTreeUI;

import mausoleum.helper.ImageProvider;

public class MausoleumTreeUI extends MetalTreeUI
{
	/**
	 * Built once when the class loads and shared by every tree that uses this delegate.
	 */
	private static final ImageIcon PLUS=new ImageIcon(ImageProvider.PLUS_IMAGE); 
	private static final ImageIcon MINUS=new ImageIcon(ImageProvider.MINUS_IMAGE); 
	
	/* (non-Javadoc)
	 * @see javax.swing.plaf.ComponentUI#createUI(javax.swing.JComponent)
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return new MausoleumTreeUI();
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.plaf.ComponentUI#installUI(javax.swing.JComponent)
	 */
	public void installUI(JComponent c)
	{
		super.installUI(c);
				
		setHashColor(Color.black);
		// Applied after super.installUI, so these settings replace whatever the standard install
		// chose.
		decodeLineStyle("Angled");
		
		setCollapsedIcon(PLUS);
		setExpandedIcon(MINUS);		
	}

}
