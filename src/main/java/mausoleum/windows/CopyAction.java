/*
 * A Swing action that, whether fired from a menu item or a keystroke, asks its image window to
 * copy the shown image.
 */
package mausoleum.windows;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CopyAction extends AbstractAction
{
  private static final long serialVersionUID = 1342556L;

  /**
   * Every firing of this action goes to this one window.
   */
  final ImageLoaderWindow   window;

  CopyAction(ImageLoaderWindow theWin, String aName)
  {
    super(aName);
    window = theWin;
  }

  public void actionPerformed(ActionEvent e)
  {
    window.copyImage();
  }
}
