package mausoleum.alert;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import mausoleum.util.InstallationType;

/**
 * A modal message: either an information with one OK button, or a question with a yes and a no
 * button. Without a screen the message goes to the log.
 */
public class Alert
{
  /** Shows the message with OK and CANCEL (only OK when onlyOk); true if OK was pressed. */
  public static boolean showAlert(String msg, boolean onlyOk)
  {
    return showAlert(msg, null, null, onlyOk);
  }

  /**
   * Shows the message with the button texts yesText and noText (OK and CANCEL where null; only
   * the first button when onlyOk). True if the first button was pressed.
   */
  public static boolean showAlert(String msg, Object yesText, Object noText, boolean onlyOk)
  {
    // Without a screen no dialog appears. A question counts as declined and an information as
    // confirmed.
    if (GraphicsEnvironment.isHeadless())
    {
      Log.info("ALERT: " + msg, Alert.class);
      return onlyOk;
    }
    String yes = yesText != null ? yesText.toString() : Babel.get("OK");
    if (onlyOk)
    {
      JOptionPane.showOptionDialog(null, msg, InstallationType.getNormalProgramName(), JOptionPane.DEFAULT_OPTION,
          JOptionPane.INFORMATION_MESSAGE, null, new Object[] { yes }, yes);
      // True however the dialog was closed.
      return true;
    }
    String no = noText != null ? noText.toString() : Babel.get("CANCEL");
    int res = JOptionPane.showOptionDialog(null, msg, InstallationType.getNormalProgramName(), JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE, null, new Object[] { yes, no }, yes);
    // The first option has index 0. Closing the window returns CLOSED_OPTION (-1), which counts as
    // no.
    return res == 0;
  }
}
