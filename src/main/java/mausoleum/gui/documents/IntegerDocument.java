/*
 * Filters typed text for a signed whole number, taking digits and a single leading minus that a
 * plus removes again. insertString passes each character to add, which collects accepted digits in
 * a buffer or rewrites the field text for sign keys and returns the one-place shift the insertion
 * offset must follow. It filters regardless of focus.
 */
package mausoleum.gui.documents;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * the document has to differ between insertions:
 *   at the beginning (has a '-')
 *   else
 * because the last one can both with and without leading '-' 
 */
public class IntegerDocument extends PlainDocument {

  private static final long serialVersionUID = -3911913546099720276L;

  private final JTextField ivTextfield;
  
  public IntegerDocument(JTextField textField) {
    ivTextfield = textField; 
  }
  
  /**
   * Hier wird entschieden wie der String 'text' verandert wird damit
   * die Eingabekontrolle stimmt.
   *
   * @param   int offs
   * @param   String text
   * @param   AttributeSet attributes
   * @exception BadLocationException, wenn die darzustellende Grösse
   *            seltsam kommt  
   */
  public void insertString(int offs, String text, AttributeSet attributes)
      throws BadLocationException {
    
    int newOff = offs;

    StringBuffer sb = new StringBuffer();
    String currText = "";
    if (ivTextfield != null) {
      currText = ivTextfield.getText();
    }
    char[] source = text.toCharArray();

    for (int i = 0; i < source.length; i++) {
      // After add rewrote the field, the offset moves with the existing text: field -7 with caret
      // at 2, typing + gives 7 and offset 1.
      int changed = this.add(currText, source[i], sb);
      if (changed != 0) {
        currText = ivTextfield.getText();
        newOff += changed;
      }
    }

    super.insertString(newOff, sb.toString(), attributes);
  }

    /**
     * Returns 1 after prefixing a minus, -1 after removing one, else 0; any other character is
     * dropped.
     */
    private int add(String old, char c, StringBuffer sb) {
      int changed = 0;

      switch (c) {
        case '-': {
          // A second minus is ignored; with an empty field it goes into the buffer, else in front
          // of the field text with the caret moved right.
          if (!(((sb.length() != 0) && (sb.charAt(0) == '-'))
                || ((old.length() != 0) && (old.charAt(0) == '-')))) {
            if (old.length() == 0) {
              sb.insert(0, "-");
            }
            else {
              old = new StringBuffer("-").append(old).toString();            
              int cursPos = ivTextfield.getCaretPosition();
              ivTextfield.setText(old);
              ivTextfield.setCaretPosition(cursPos + 1);
              changed = 1;
            }
          }
          break;
        }

        case '+': {
          // Plus removes an existing minus; the caret moves back one but not below 0.
          if (((sb.length() > 0) && (sb.charAt(0) == '-'))
              || ((old.length() > 0) && (old.charAt(0) == '-'))) {
            if (old.length() == 0) {
              sb.deleteCharAt(0);
            }
            else {
              old = old.substring(1);
              int cursPos = ivTextfield.getCaretPosition();
              ivTextfield.setText(old);              
              if (--cursPos < 0) {
                  cursPos = 0;
              }
              ivTextfield.setCaretPosition(cursPos);              
              changed = -1;
            }
          }
          break;
        }

        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9': {
          // A digit at caret 0 before a minus is refused, so nothing precedes the sign.
          if (!((old.length() > 0) && (old.charAt(0) == '-')
                && (ivTextfield.getCaretPosition() == 0))) {
            sb.append(c);
          }
          break;
        }        
      }
      return changed;
    }}
