/*
 * Text field that shows and reads a date as an int, with Integer.MIN_VALUE shown as an empty field
 * and its action handler moving focus onward.
 */
package mausoleum.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import mausoleum.helper.DatumFormat;
import mausoleum.helper.DatumsFormat;

public class DatumField extends KomfortTextField implements ActionListener{
	
	private static final long serialVersionUID = 1L;
	
	public void setDatum(int datum){
	    setText(datum == Integer.MIN_VALUE ? "" : DatumFormat.getJustDateString(datum));
	}
	
	public int getDatum(int defVal){
	    String s = getText().trim();
	    // Blank text and any parse error both yield defVal.
	    if(s.length() != 0) {
	        try{
	            return DatumsFormat.getDatum(s);
	        }
	        catch(Exception e){
	            return defVal;
	        }
	    }
	    return defVal;
	} 
	
	public void actionPerformed(ActionEvent e){
		transferFocus();
	}
}
