/*
 * Builds a modal dialog around a caller-supplied component, with OK and No buttons below it or
 * just OK, and reports whether OK was chosen. showOptionPane builds the dialog, shows it and reads
 * ivWarOK only after setVisible returns, which needs the dialog to block until it closes.
 */
package mausoleum.requester.std;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JComponent;

import mausoleum.helper.WindowUtils;
import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

/**
 * Modaler Requester, der einen fertigen Inhalt zeigt und darunter die Knoepfe OK und Nein
 * (MODE_OK_AND_NO) oder nur OK (MODE_OK_ONLY).
 */
public class MausoOptionPane extends BasicRequester
{
  private static final long serialVersionUID = 1209387410923874L;

  public static final int MODE_OK_AND_NO = 0;
  public static final int MODE_OK_ONLY = 1;

  /**
   * Zeigt content modal ueber dem Fenster von sender und gibt zurueck, ob OK gedrueckt wurde.
   */
  public static boolean showOptionPane(Component sender, JComponent content, int mode, String title)
  {
    Frame owner = sender == null ? null : WindowUtils.getJFrame(sender);
    MausoOptionPane mop = new MausoOptionPane(owner, content, mode, title);
    mop.setVisible(true);
    return mop.ivWarOK;
  }

  private MausoOptionPane(Frame owner, JComponent content, int mode, String title)
  {
    super(owner, -1, -1, title);
    Dimension d = content.getPreferredSize();
    // The content is widened to at least the scaled 160 because the button row below shares this
    // width.
    int breite = Math.max(d.width, UIDef.getScaled(160));
    addAndApplyBounds(content, UIDef.RAND, UIDef.RAND, breite, d.height);
    int y = UIDef.RAND + d.height + UIDef.INNER_RAND;
    if (mode == MODE_OK_ONLY)
    {
      // In OK-only mode the No button is removed from the content pane and OK spans the full
      // width.
      getContentPane().remove(ivNoButton);
      applyBounds(ivOkButton, UIDef.RAND, y, breite, UIDef.BUT_HEIGHT);
    }
    else
    {
      // Two halves with a gap, where any odd pixel goes to OK: width 200 and gap 5 give No 97 and
      // OK 98.
      int rbw = (breite - UIDef.INNER_RAND) / 2;
      int lbw = breite - UIDef.INNER_RAND - rbw;
      applyBounds(ivOkButton, UIDef.RAND, y, lbw, UIDef.BUT_HEIGHT);
      applyBounds(ivNoButton, UIDef.RAND + lbw + UIDef.INNER_RAND, y, rbw, UIDef.BUT_HEIGHT);
    }
    // Inner size adds margins left and right and below the button row.
    setInnerSize(breite + 2 * UIDef.RAND, y + UIDef.BUT_HEIGHT + UIDef.RAND);
  }
}
