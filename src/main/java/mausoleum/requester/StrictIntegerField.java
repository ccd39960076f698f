/*
 * A text field that drops every typed character except digits, backspace, tab and delete, and
 * reads its content as an int.
 */
package mausoleum.requester;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class StrictIntegerField
   extends JTextField
{
  private static final long serialVersionUID = 1L;
  
  public StrictIntegerField()
   {
   }

   public StrictIntegerField(String text)
   {
      super(text);
   }

   public StrictIntegerField(int columns)
   {
      super(columns);
   }

   public StrictIntegerField(String text, int columns)
   {
      super(text, columns);
   }

   public StrictIntegerField(Document doc, String text, int columns)
   {
      super(doc, text, columns);
   }

  /**
   * Action keys such as the arrows pass through unchecked. Typed characters are compared against
   * VK_0 to VK_9, whose codes equal the characters '0' to '9', and against backspace and tab. Any
   * other character is consumed unless its key code is delete, so a minus sign cannot be typed.
   */
  @Override
public void processKeyEvent(KeyEvent e)
  {
    if (!e.isActionKey())
    {
      switch (e.getKeyChar())
      {
      case KeyEvent.VK_0:
      case KeyEvent.VK_1:
      case KeyEvent.VK_2:
      case KeyEvent.VK_3:
      case KeyEvent.VK_4:
      case KeyEvent.VK_5:
      case KeyEvent.VK_6:
      case KeyEvent.VK_7:
      case KeyEvent.VK_8:
      case KeyEvent.VK_9:
      case KeyEvent.VK_BACK_SPACE:
      case KeyEvent.VK_TAB:
      {
        break;
      }
      default:
      {
        if (e.getKeyCode() != KeyEvent.VK_DELETE)
        {
          e.consume();
          return;
        }
      }
      }
    }
    super.processKeyEvent(e);
  }
  /**
   * Returns 0 when the trimmed text does not parse, for example when it is empty, reads "12a", or
   * exceeds the int range.
   */
  public int getInt()
  {
    try
    {
      return Integer.parseInt(getText().trim());
    }
    catch (Exception e)
    {
      return 0;
    }
    
  }
}
