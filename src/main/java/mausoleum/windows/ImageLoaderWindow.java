/*
 * A frame that fetches the image for one result on its own thread and shows it. A waiting label is
 * shown first, and it is replaced by a scrollable image component or by a "no image" text. One
 * copy action is bound both to the menu shortcut key and to a right-click popup on the image.
 * Copying does nothing until an image has been set.
 */
package mausoleum.windows;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import mausoleum.gui.ImageComponent;
import mausoleum.helper.ClipboardObject;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageCreator;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.result.MResultWrapper;
import mausoleum.ui.UIDef;

public class ImageLoaderWindow extends JFrame implements Runnable
{
  private static final long serialVersionUID = 7848643153L;

  /**
   * The action and the keystroke are shared by the key binding and the popup item, so both do the
   * same copy; the mask is the platform's menu shortcut key plus C.
   */
  Action ivCopyAction = new CopyAction(this, Babel.get("COPY_SELECTED_INFO"));
  KeyStroke ivCopyKS = KeyStroke.getKeyStroke(KeyEvent.VK_C,
      Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

  /**
   * This label is the scroll pane's first view, and run later replaces the view or changes the
   * label's text.
   */
  private JLabel      ivLabel      = new JLabel(Babel.get("WAITING_FOR_IMAGE"));

  ImageComponent      ivComponent  = new ImageComponent();

  private JScrollPane ivScrollPane = new JScrollPane(ivLabel);

  private String      ivGroup;

  private long        ivResultID;

  public ImageLoaderWindow(MResultWrapper wrapper)
  {
    super(Babel.get("IMAGE_FOR_RESULT"));
    ivGroup = wrapper.ivGroup;
    // The result ID and the group are the two values that run sends in its request.
    ivResultID = wrapper.ivMresult.ivPseudoID;
    setIconImage(MausoleumImageStore.getLogo());
    getContentPane().setLayout(new BorderLayout());
    ivLabel.setForeground(Color.black);
    ivLabel.setFont(FontManager.getFont("SSB22"));
    ivLabel.setHorizontalAlignment(SwingConstants.CENTER);
    getContentPane().add("Center", ivScrollPane);

    // "control S" is only the name that links the input map to the action map; the key that
    // actually triggers the copy is ivCopyKS.
    makeAction(ivCopyKS, ivCopyAction, "control S");

    ivComponent.addMouseListener(new MouseAdapter()
    {
       @Override
      public void mousePressed(MouseEvent e)
      {
        // A right-button press opens the copy menu.
        if (SwingUtilities.isRightMouseButton(e))
        {
          // A new popup is built on each press, so it always wraps the current action.
          JPopupMenu erg = new JPopupMenu();
          JMenuItem item = new JMenuItem(ivCopyAction);
          item.setAccelerator(ivCopyKS);
          erg.add(item);
          erg.show(ivComponent, e.getX(), e.getY());
        }
      }
    });
    // The thread starts last, so every field that run reads is already set.
    new Thread(this).start();
  }

  /**
   * Convenience-Methode um eine Action zu machen.
   *
   * @param aKS
   *          Der KeyStroke fuer die Action
   * @param aAction
   *          Die Action
   * @param aKSAndKey
   *          Objekt als Adresse
   */

  public void makeAction(KeyStroke aKS, Action aAction, String aKSAndKey)
  {
    // The keystroke maps to a name, and the name maps to the action, so both maps need the same
    // name; the binding works while the component has focus.
    ivComponent.getInputMap().put(aKS, aKSAndKey);
    ivComponent.getActionMap().put(aKSAndKey, aAction);
  }

  public void run()
  {
    // This size is kept when no image comes back.
    setSize(UIDef.getScaled(300), UIDef.getScaled(200));
    // The request blocks this thread; element 1 of the reply holds the pixels and element 2 the
    // image size.
    Vector v = (Vector) RequestManager.createSendAndGetObjectIfFinished(
        (byte) 20, new Long(ivResultID), ivGroup);
    if (v != null)
    {
      byte[] pixels = (byte[]) v.elementAt(1);
      Dimension dim = (Dimension) v.elementAt(2);
      Image img = ImageCreator.createImageFromBytes(pixels, dim.width,
          dim.height);
      // The preferred size matches the image, so the scroll pane scrolls over images larger than
      // the window.
      ivComponent.setPreferredSize(dim);
      ivComponent.setImage(img);
      ivScrollPane.setViewportView(ivComponent);
      // The frame is 5 pixels larger than the image each way; a 640×480 image gives 645×485.
      WindowUtils.bringUpCenteredFrame(this, dim.width + 5, dim.height + 5,
          true);
    }
    else
    {
      // With no reply, the label stays and only its text changes.
      ivLabel.setText(Babel.get("NO_IMAGE_AVAILABLE"));
      setVisible(true);
    }
  }

  public void copyImage()
  {
    Image img = ivComponent.getImage();
    // Before the image arrives, getImage gives null and nothing is copied.
    if (img != null)
    {
      ClipboardObject.copy(img);
    }
  }
}
