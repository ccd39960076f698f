/*
 * Paints the rack frame's main area with a background image stretched over its current size and
 * shows a tooltip for the cage under the pointer. The tooltip's cage goes through a shared cage
 * helper, and tooltip mode 2 swaps in a card-style tooltip.
 */
package mausoleum.rack.frame;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.JToolTip;

import mausoleum.cage.Cage;
import mausoleum.gui.CageCardToolTip;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.main.DefaultManager;

public class RackFrameMainPanel extends JPanel
{
	private static final long serialVersionUID = 14863131L;
	
	/**
	 * Single-element array so the helper can update the last shown cage ID in place; -1 means no
	 * cage shown yet.
	 */
	private long[] ivLastCageID = {-1L};

	
	public RackFrameMainPanel(LayoutManager lm)
	{
		super(lm);
	}


	@Override
	public JToolTip createToolTip() 
	{
	    // In mode 2 the shared card tooltip is used; the standard tooltip is returned when it cannot
	    // be prepared.
	    if (DefaultManager.getCageTooltipMode() == 2)
	    {
	        if(CageCardToolTip.INSTANCE.prepareToShow()) 
	            return(CageCardToolTip.INSTANCE);
	    }
	    return (super.createToolTip());
	}
	
	
	public void setCageForTooltip(Cage c)
	{		
	    // Passing null, as the mouse manager does on exit or over an empty spot, is how the
	    // tooltip cage is cleared.
	    Cage.hangleCageForTooltip(c, ivLastCageID, RackFrameMainPanel.this);
	}

	@Override
	public void paint(Graphics g)
	{
		Dimension d = getSize();

		// super.paint is skipped and only the children are painted, so the panel's own background
		// and border painting cannot cover the image.
		MausoleumImageStore.fillDimWithImage(g, "inspectorBack", d);

		super.paintChildren(g);
	}
}
