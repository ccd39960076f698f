package mausoleum.gui.documents;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that only accepts digits.
 */
public class PureIntegerDocument extends PlainDocument {

  private static final long serialVersionUID = -3911913546099720276L;

  private final JTextField ivTextfield;
  
  public PureIntegerDocument(JTextField textField) {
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
      int changed = this.add(currText, source[i], sb);
      if (changed != 0) {
        currText = ivTextfield.getText();
        newOff += changed;
      }
    }

    super.insertString(newOff, sb.toString(), attributes);
  }

    /**
     * Only digits pass; any other character, including signs, is silently dropped, so the offset
     * never shifts.
     */
    private int add(String old, char c, StringBuffer sb) {
      int changed = 0;

      switch (c) {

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
          // This guard only matters if the text already starts with a minus, which this document
          // itself never inserts.
          if (!((old.length() > 0) && (old.charAt(0) == '-')
                && (ivTextfield.getCaretPosition() == 0))) {
            sb.append(c);
          }
          break;
        }        
      }
      return changed;
    }
}
