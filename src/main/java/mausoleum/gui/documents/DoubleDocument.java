/*
 * Filters typed text for a signed decimal number: digits, one decimal separator and a leading sign
 * pass, other characters are dropped. insertString feeds each character to add, which appends it
 * to a pending buffer or, for sign keys, rewrites the field text directly and reports the shift so
 * the buffer still lands at the right offset. Text inserted while the field lacks focus is kept
 * unchanged.
 */
package mausoleum.gui.documents;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import mausoleum.gui.KomfortTextField;

public class DoubleDocument extends PlainDocument {

  private static final long serialVersionUID = 1L;
  private final JTextField   ivTextField;

  public DoubleDocument(JTextField df) {
    ivTextField = df;
  }

  /**
    * Hier wird entschieden wie der String 'text' verandert wird damit
    * die Eingabekontrolle stimmt.
    *
    * @param    int offs
    * @param    String text
    * @param    AttributeSet attributes
    * @exception BadLocationException, falls die darzustellende Grösse seltsam
    *            kommt.
    */
  public void insertString(int offs, String text, AttributeSet attributes)
  throws BadLocationException {
    
    // Wenn es sich nicht um das aktive Feld handelt, dann habe ich nichts
    // zu tun.
    if (!ivTextField.hasFocus()) {
        super.insertString(offs, text, attributes);
    	return;
    }

    int newOff = offs;

    StringBuffer sb = new StringBuffer();
    String currText = "";
    if (ivTextField != null) {
      currText = ivTextField.getText();
    }
    char[] source = text.toCharArray();

    for (int i = 0; i < source.length; i++) {
      // A sign key that rewrote the field moved the existing text one place, so the offset follows
      // and currText is reread: field 12 with caret at 2, typing - gives -12 and offset 3.
      int changed = this.add(currText, source[i], sb);
      if (changed != 0) {
        currText = ivTextField.getText();
        newOff += changed;
      }
    }

    super.insertString(newOff, sb.toString(), attributes);
  }

  /**
   * Returns 1 after prefixing a minus, -1 after removing one, else 0; characters without a case
   * are dropped.
   */
  private int add(String old, char c, StringBuffer sb) {
    int changed = 0;

    switch (c) {
      case '+': {
        // Plus removes a minus, from the buffer while the field is empty, otherwise from the
        // field, moving the caret back one but not below 0.
        if (((sb.length() > 0) && (sb.charAt(0) == '-')) || ((old.length() > 0) && (old.charAt(0) == '-'))) {
          if (old.length() == 0) {
            sb.deleteCharAt(0);
          }
          else {
            old = old.substring(1);
            int cursPos = ivTextField.getCaretPosition();
            ivTextField.setText(old);
            if (--cursPos < 0) {
              cursPos = 0;
            }
            ivTextField.setCaretPosition(cursPos);
            changed = -1;
          }
        }
        break;
      }

      case ',':
      case '.': {
        // Only the configured separator passes, once across field and buffer, and not at caret 0
        // before a minus. With at most a minus before it, a 0 is prepended, so an empty field
        // becomes 0 plus the separator.
        if (c == KomfortTextField.cvDecTrennerChar) {                
          if (((old.length() <= 0) || (old.charAt(0) != '-') || (ivTextField.getCaretPosition() != 0)) && (sb.toString().indexOf(c) < 0) && (old.indexOf(c) < 0)) {
            if (((sb.length() == 0) && (old.length() == 0)) || ((old.length() == 0) && (sb.length() == 1) && (sb.charAt(0) == '-')) || ((sb.length() == 0) && (old.length() == 1) && (old.charAt(0) == '-'))) {
              sb.append("0");
            }
            sb.append(c);
          }
        }
        break;
      }

      case '-': {
        // A minus is added only once: into the buffer while the field is empty, otherwise at the
        // front of the field with the caret moved right.
        if (!((sb.length() != 0) && (sb.charAt(0) == '-') || (old.length() != 0) && (old.charAt(0) == '-'))) {
          if (old.length() == 0) {
            sb.insert(0, "-");
          }
          else {
            old = new StringBuffer("-").append(old).toString();
            int cursPos = ivTextField.getCaretPosition();
            ivTextField.setText(old);
            ivTextField.setCaretPosition(cursPos + 1);
            changed = 1;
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
        // A digit at caret 0 before a minus is refused, so nothing lands before the sign.
        if (!((old.length() > 0) && (old.charAt(0) == '-') && (ivTextField.getCaretPosition() == 0))) {
          sb.append(c);
        }
        break;
      }
    }
    return changed;
  }
}
