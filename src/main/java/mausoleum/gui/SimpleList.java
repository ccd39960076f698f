/*
 * Shows a list in which every cell is drawn by one shared JLabel. The renderer pads the value's
 * text with a space on each side and marks selection with an opaque background. An optional
 * SimpleListHook then gets the value and the label to restyle it last.
 */
package mausoleum.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

public class SimpleList extends JList 
{
    private static final long    serialVersionUID = 11234L;
    /**
     * This one label is returned for every cell, so the renderer must set each property it touches
     * on every call. Anything a hook changes carries over to later cells unless the hook resets
     * it.
     */
    private JLabel				 ivListLabel	  = new JLabel(); 
    private SimpleListHook       ivHook    		  = null;
    
    /** Baut eine Liste, deren Eintraege mit einem gemeinsamen Label
        gezeichnet werden.
     **/ 
	public SimpleList()
    {
    	super();
    	ivListLabel.setFont(FontManager.getFont("SSB12"));
    	
    	setCellRenderer(new ListCellRenderer()
        {
	        public Component getListCellRendererComponent(JList list, 
	        											  Object value, 
	        											  int index, 
	        											  boolean isSelected,
	        											  boolean cellHasFocus)
	        {
        		
	        	// A null list value makes toString throw a NullPointerException here.
	        	ivListLabel.setText(new StringBuffer(" ").append(value.toString()).append(" ").toString());	        	
	        	if (isSelected)
	    		{
	        		ivListLabel.setBackground(UIDef.SELECTED_BACKGROUND);
	        		ivListLabel.setOpaque(true);
	    		}
	    		else
	    		{
	    			// Clearing the background and opacity undoes the state left by a previously
	    			// rendered selected cell.
	    			ivListLabel.setBackground(null);
	    			ivListLabel.setOpaque(false);
	    		}
	        	if(ivHook != null)
	        	{
	        		// The hook runs after the default text and colours are set, so it can override
	        		// them.
	        		ivHook.modify(value,ivListLabel);
	        	}
	        	return ivListLabel;
	        }	       
        });
    }
	
	/** Um den Komponenten der Liste noch etwaige letzte Aenderungen mitzugeben,
		wird er hier per Hook unterstuetzt.
	 * @param slh
	 */
	public void setRenderHook(SimpleListHook slh)
	{
		ivHook = slh;
	}
	
}
