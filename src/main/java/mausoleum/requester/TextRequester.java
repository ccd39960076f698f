/*
 * Asks the user for one line of text next to a prompt and returns the entered text on OK, or null
 * otherwise. When emptyAllowed is false, a caret listener re-evaluates OK after every edit, and
 * OKPressed also refuses blank input. The layout width is derived from the measured prompt width
 * plus a fixed field width.
 */
package mausoleum.requester;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import mausoleum.gui.PermanentLabel;
import mausoleum.helper.FocusHoler;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

public class TextRequester
   extends BasicRequester
{
   private static final long serialVersionUID = 1L;
   
  private static final int BREITE = UIDef.getScaled(340);
  private static final int HOEHE  = UIDef.getScaled(250);

  protected JTextField ivTextField = new JTextField();
  
  private final boolean ivEmptyAllowed;
  
  /**
   * Display the requester and get the user's choice. If no is
   * pressed, null is returned.
   *
   * @param sender  The frame that called the requester.
   * @param meldung The string that should be displayed.
   *
   * @return The string the user has entered before pressing OK.
   */
  public static String displayTextRequester(Frame sender, String meldung)
  {
    // Starts with an empty field and allows an empty answer.
    return displayTextRequester(sender, meldung, "", true);
  }

  public static String displayTextRequester(Frame sender, String meldung, String vorher)
  {
    return displayTextRequester(sender, meldung, vorher, true);
  }

  public static String displayTextRequester(Frame sender, String meldung, 
                                            String vorher, boolean emptyAllowed)
  {
    TextRequester tr = new TextRequester(sender, meldung, vorher, emptyAllowed);
    tr.setVisible(true);
    // The text is returned as typed, without trimming.
    if (tr.ivWarOK) return tr.ivTextField.getText();
    return null;
  }

  protected TextRequester(Frame sender, String meldung, String vorher, boolean emptyAllowed)
  {
    super(sender, BREITE, HOEHE);
    ivEmptyAllowed = emptyAllowed;
    
    int tfw = UIDef.getScaled(300);
    int lineHeight = UIDef.getScaled(24);
    int butHeight = UIDef.getScaled(30);
    int pw = PermanentLabel.preferredWidth(meldung, FontManager.getFont("SSB14"));
    int innerWidth = pw+UIDef.INNER_RAND+tfw;
    // Total width is border, prompt width, inner gap, the 300-unit scaled field, and border;
    // setInnerSize applies this width together with the final y.
    int width = UIDef.RAND + innerWidth + UIDef.RAND;
    int y = UIDef.RAND;
    int x = UIDef.RAND;
    addPermanentLabel(meldung, x,  y, lineHeight);
    x += pw + UIDef.RAND;
    
    ivTextField.setFont(FontManager.getFont("SSB12"));
    int im = UIDef.getScaled(2);
    ivTextField.setMargin(new Insets(im, im, im, im));
    ivTextField.setText(vorher);
    // Selecting all text on focus means typing replaces the preset value instead of appending to
    // it.
    ivTextField.addFocusListener(new FocusAdapter()
      {
        @Override
		public void focusGained(FocusEvent e)
        {
          ivTextField.selectAll();
        }
      });
    if (!ivEmptyAllowed)
    {
      // The caret listener is added only when empty input is forbidden; otherwise OK stays
      // enabled.
      ivTextField.addCaretListener(new CaretListener()
      {
        @Override
		public void caretUpdate(CaretEvent arg0)
        {
          checkBut();
        }
      });
    }
    addReturnEqualsOKKeyListener(ivTextField);
    
    addAndApplyBounds(ivTextField, x, y, tfw, lineHeight);
    y += lineHeight + UIDef.RAND;
    
    int lbw = (innerWidth - UIDef.INNER_RAND)/2;
    // The right button takes the remaining width, so any rounding leftover from halving goes to
    // it.
    int rbw = innerWidth - UIDef.INNER_RAND - lbw;
    x = UIDef.RAND;
    applyBounds(ivOkButton, x, y, lbw, butHeight);
    x += lbw + UIDef.INNER_RAND;
    applyBounds(ivNoButton, x, y, rbw, butHeight);
    y += butHeight + UIDef.RAND;
    setInnerSize(width, y);
    new FocusHoler(ivTextField, 300);
    // The initial check disables OK when the preset text is already blank and empty input is
    // forbidden.
    checkBut();
  }
  
  /**
   * Whitespace-only text counts as empty.
   */
  private void checkBut()
  {
    boolean okEnabled = true;
    if (!ivEmptyAllowed && ivTextField.getText().trim().length() == 0)
    {
      okEnabled = false;
    }
    ivOkButton.setEnabled(okEnabled);
  }
  
  /**
   * Re-checks the text regardless of the button state: blank text with empty input forbidden
   * returns without calling super.OKPressed.
   */
  @Override
public void OKPressed()
  {
    if (!ivEmptyAllowed && ivTextField.getText().trim().length() == 0)
    {
      return;
    }
    super.OKPressed();
  }
}
