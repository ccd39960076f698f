/*
 * A text field for integers that filters keystrokes: digits, backspace, newline, tab and delete
 * pass, '+' removes a leading minus, and '-' is accepted once and always goes to the front; in
 * positive-only mode the sign keys have no effect. Because sign edits move the text under the
 * caret, the caret position to restore is stored in ivNewPos and applied on a later key event.
 * getInt and getLong parse the trimmed text and return the given default when it is empty or
 * cannot be parsed.
 */
package mausoleum.gui;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class IntegerField extends KomfortTextField
{
  private static final long serialVersionUID = -8581601637291132073L;
  
  /**
   * Marker meaning that no caret move is pending.
   */
  private final static int NO_NEW_POS = -99;
  private int ivNewPos = IntegerField.NO_NEW_POS;
  /**
   * When true, the next event after a caret move is scheduled only clears this flag, and the move
   * is applied on the following event.
   */
  private boolean ivNewPosWait = true;
  /**
   * Positive-only mode: '-' is not given any special handling, and '+' is always swallowed.
   */
  private boolean ivNurPositiv = false;

  public IntegerField()
  {
    super();
    setHorizontalAlignment(JTextField.RIGHT);
  }

  public IntegerField(boolean nurPositiv)
  {
    super();
    ivNurPositiv = nurPositiv;
    setHorizontalAlignment(JTextField.RIGHT);
  }

  public IntegerField(boolean nurPositiv,double d)
  {
    ivNurPositiv = nurPositiv;
    // The initial text is written by the inherited setDouble.
    setDouble(d);
    setHorizontalAlignment(JTextField.RIGHT);
  }

  public void setInt(int val)
  {
    setText(Integer.toString(val));
  }

  public int getInt(int defVal)
  {
    String s = getText();

    s = s.trim();
    if(s.length() != 0)
    {
      try
      {
        return Integer.parseInt(s);
      }
      catch(Exception e)
      {
        return defVal;
      }
    }
    else
      return defVal;
  }

  public long getLong(long defVal)
  {
    String s = getText();

    s = s.trim();
    if(s.length() != 0)
    {
      try
      {
        return Long.parseLong(s);
      }
      catch(Exception e)
      {
        return defVal;
      }
    }
    else
      return defVal;
  }

  protected void processKeyEvent(KeyEvent e)
  {
    // Action keys such as arrows and Home skip the filter and reach the superclass unchanged.
    if(!e.isActionKey())
    {
      String s = null;
      switch(e.getKeyChar())
      {
      // Backspace, newline and tab characters.
      case 8: // alles ok, normale Keys
      case 10:
      case 9:
        break;
      case '+':
        // '+' is never inserted; it only removes an existing leading minus.
        e.consume();
        if(!ivNurPositiv)
        {
          s = getText();
          if(s.startsWith("-"))
          {
            if(ivNewPos == IntegerField.NO_NEW_POS)
              ivNewPos = getCaretPosition() - 1;

            if(ivNewPos < 0)
              ivNewPos = 0;

            s = s.substring(1);
            setText(s);
            return;
          }
        }
        break;
      case '-':
        if(!ivNurPositiv)
        {
          s = getText();
          // A second '-' is rejected outright.
          if(s != null && s.indexOf("-") >= 0) // nur ein "-" zugelassen
          {
        	e.consume();
            return;
          }
          else
          {
            if(ivNewPos == IntegerField.NO_NEW_POS)
              ivNewPos = getCaretPosition() + 1;
            setCaretPosition(0);
          }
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
        // No digit may be typed in front of a leading minus.
        if(getText().startsWith("-"))
          if(getCaretPosition() == 0)
          {
            e.consume();
            return;
          }
        break;
      default:
        // Any other character is swallowed unless it comes from the Delete key.
        if(e.getKeyCode() != KeyEvent.VK_DELETE)
        {
          e.consume();
          return;
        }
        else
          break;
      }
    }
    super.processKeyEvent(e);

    // Example: '-' typed with the caret at the end of "12": key-pressed stores 3 and only clears
    // the wait flag, then key-typed inserts the minus at 0 to give "-12" and moves the caret to 3,
    // after the 2.
    if(ivNewPos != IntegerField.NO_NEW_POS && ivNewPosWait)
      ivNewPosWait = false;
    else if(ivNewPos != IntegerField.NO_NEW_POS && getText() != null)
    {
      // The move is applied only once the text is long enough; otherwise it stays pending.
      if(ivNewPos <= getText().length())
      {
        setCaretPosition(ivNewPos);
        ivNewPos = IntegerField.NO_NEW_POS;
        ivNewPosWait = true;
      }
    }
  }
}
