package mausoleum.gui.documents;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that accepts no special characters: only the letters A-Z and a-z, digits, '_' and '-'
 * (used for new group names, which become directory names on the server).
 */
public class NixSonderzeichenDocument extends PlainDocument {

  private static final long serialVersionUID = 2671348907612382L;

  private final JTextField ivTextfield;

  public NixSonderzeichenDocument(JTextField textField) {
    ivTextfield = textField;
  }

  /**
   * Drops every character that is not allowed and inserts the rest.
   */
  public void insertString(int offs, String text, AttributeSet attributes)
      throws BadLocationException {
    // Null is ignored. AbstractDocument also ignores an empty string, so input that filters down
    // to nothing inserts nothing.
    if (text == null) {
      return;
    }
    StringBuffer sb = new StringBuffer();
    char[] source = text.toCharArray();
    for (int i = 0; i < source.length; i++) {
      if (isAllowed(source[i])) {
        sb.append(source[i]);
      }
    }
    // Pasted text is filtered as a whole: "a b/c" inserts "abc". The offset refers to the existing
    // text, so dropped characters never shift it.
    super.insertString(offs, sb.toString(), attributes);
  }

  public static boolean isAllowed(char c) {
    // Only ASCII ranges pass, so letters such as 'ä' or 'é' and every space are rejected.
    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-';
  }
}
