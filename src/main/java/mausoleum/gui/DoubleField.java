/*
 * Accepts only a decimal number, optionally signed, typed with the platform's decimal separator,
 * filtering keys before the text field sees them. setDouble formats without grouping, and
 * getDouble parses after turning commas into dots, falling back to a default. Sign keys edit the
 * leading minus and then restore the caret one event later through the ivNewPos and ivNewPosWait
 * pair.
 */
package mausoleum.gui;

import de.mellerel.netobjects.tools.StringHelper;

import java.awt.event.KeyEvent;
import java.text.DecimalFormat;

/**
 * 
 * TextField der nur Double-Werte aufnimmt.
 * ermglticht das setzen und auslesen einer Double
 *
 */
public class DoubleField extends KomfortTextField {
	
	private static final long serialVersionUID = 1L;
	
	private static final int NO_NEW_POS = -99;
	
	private static char cvDecTrennerChar = ',';
	private static String cvDecTrennerString = null;
	private static String cvNullEnder = null;
	private static DecimalFormat cvFormat = null;
	
	static{
		cvFormat = new DecimalFormat();
		cvFormat.setMaximumFractionDigits(200);
		cvFormat.setMaximumIntegerDigits(200);
		cvFormat.setGroupingUsed(false);
		cvDecTrennerChar = cvFormat.getDecimalFormatSymbols().getDecimalSeparator();
		cvDecTrennerString = Character.toString(cvDecTrennerChar);
		// Separator followed by zero, cut from the end of formatted text in setDouble.
		cvNullEnder = (new StringBuffer(String.valueOf(cvDecTrennerString))).append("0").toString();
	}
	
	private int ivNewPos = NO_NEW_POS;
	private boolean ivNewPosWait = true;
	private boolean ivNurPositiv = false;
	
	
	public DoubleField(){
		super();
		setHorizontalAlignment(KomfortTextField.RIGHT);
	}
	
	public DoubleField(boolean nurPositiv){
		super();
		ivNurPositiv = nurPositiv;
		setHorizontalAlignment(KomfortTextField.RIGHT);
	}
	
	public DoubleField(boolean nurPositiv, double d){
		super();
		ivNurPositiv = nurPositiv;
		setDouble(d);
		setHorizontalAlignment(KomfortTextField.RIGHT);
	}
	
	public void setDouble(double val){
		String text = "";
		// NaN is shown as an empty field.
		if(!Double.isNaN(val)){
			text = cvFormat.format(val);
			text = StringHelper.gSub(text, ".", cvDecTrennerString, true);
			if (text.endsWith(cvNullEnder)){
				text = text.substring(0, text.length() - cvNullEnder.length());
				
			}
		}
		setText(text);
	}
	
	public double getDouble(double defVal){
		String s = getText();
		s = s.trim();
		if(s.length()!=0) {
		    try{
			// Commas become dots so text in either notation parses; unparsable text falls through
			// to defVal.
			return Double.parseDouble(StringHelper.gSub(s, ",", ".", true));
		    }
		    catch(Exception e){
		    }
		}
		return defVal;
	}
	
	@Override protected void processKeyEvent(KeyEvent e){
		
		if (!e.isActionKey()) {
			switch (e.getKeyChar()) {
			
				case KeyEvent.VK_BACK_SPACE:
				case KeyEvent.VK_TAB:
				case KeyEvent.VK_ENTER:
				break;
				case '+':
					if(ivNurPositiv){
						e.consume();
						return;
					}
					e.consume();
					String s = getText();
					// Plus removes a leading minus; the caret target moves one left because the
					// text shrinks, and never below 0.
					if(s.startsWith("-")){
						if(ivNewPos == NO_NEW_POS)
							ivNewPos = getCaretPosition() - 1;
						
						if (ivNewPos < 0)
							ivNewPos = 0;
						s = s.substring(1);
						setText(s);
						return;
					}
				break;
			    	case '0':
			    	case '1':
			    	case '2':
			    	case '3':
			    	case '4':
			    	case '5':
			    	case '6':
			    	case '7':
			    	case '8':
			    	case '9':
			    		// Nothing may be typed in front of the minus sign.
			    		if(getText().startsWith("-") && getCaretPosition () == 0){
			    			e.consume();
			    			return;
			    		}
				break;
				case ',':
				case '.':
					
					if(e.getKeyChar() != cvDecTrennerChar) {
						e.consume();
						return;
					}
					
					s = getText();
					if (s != null)
					{
						if (s.startsWith("-") && getCaretPosition() == 0) {
							e.consume();
							return;
						}
						
						// Only one decimal separator is allowed, and the other of comma and dot is
						// rejected above.
						if (s.indexOf(cvDecTrennerString) >= 0) {
							e.consume();
							return;
						}
					}
					
				break;
				case KeyEvent.VK_MINUS:
					if(ivNurPositiv){
						e.consume();
						return;
					}
					s = getText();
					if (s != null) {
					if (s.indexOf("-") >= 0){
						e.consume();
						return;
					} }
					
					// Minus goes in front: the caret jumps to 0 and is later put back one past
					// where it was, e.g. caret 2 in 12 ends at 3 in -12.
					if (ivNewPos == NO_NEW_POS)
						ivNewPos = getCaretPosition() + 1;
					
					setCaretPosition(0);
				break;
				default:
					if (e.getKeyCode() != KeyEvent.VK_DELETE) {
						e.consume();
						return;
					}
			}
		}
		
		super.processKeyEvent(e);
		
		// A keystroke arrives as several events: the event that sets a target only clears the wait
		// flag, so the caret is restored after the following one, once the sign change is in
		// place; a target beyond the text stays pending.
		if (ivNewPos != NO_NEW_POS && ivNewPosWait){
			ivNewPosWait = false;
		} else if (ivNewPos != NO_NEW_POS){
			if(getText() == null || ivNewPos > getText().length())
				return;
			setCaretPosition(ivNewPos);
			ivNewPos = NO_NEW_POS;
			ivNewPosWait = true;
		}
	}
}
