/*
 * Single frame showing a rack overview list in a scroll pane, below the colour-mode combo box that
 * CageColorManager holds statically. showIt creates the frame on first use, placing it left of the
 * inspector at the inspector's height, and then brings it up. hideIt only hides it, while
 * destroyIt releases the list, detaches the listener from the shared combo and drops the instance,
 * so the next showIt builds a new frame. ivReactToChange stops programmatic combo updates from
 * echoing back into CageColorManager.
 */
package mausoleum.rack.frame;

import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import mausoleum.cage.colors.CageColorManager;
import mausoleum.gui.WindowMinimalSizer;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.Inspector;
import mausoleum.main.MausoleumClient;
import mausoleum.ui.UIDef;

public class RackOverview extends JFrame
{
  private static final long   serialVersionUID = -1656589514222400206L;
  
  private final static int MIN_WIDTH  = UIDef.getScaled(80);
  private final static int MIN_HEIGHT = UIDef.getScaled(200);
  private final static int DEFAULT_WIDTH  = UIDef.getScaled(160);
  private final static int DEFAULT_HEIGHT = UIDef.getScaled(500);

  private static RackOverview      cvInstance = null;

  private final RackOverviewList   ivList     = new RackOverviewList();
  /**
   * Set to false around code-driven combo changes so the item events they fire are ignored.
   */
  private       boolean            ivReactToChange = true;
  private       ItemListener       ivItemListener = new ItemListener()
  {
    public void itemStateChanged(ItemEvent e)
    {
      // A selection change fires both DESELECTED and SELECTED events; acting on SELECTED alone
      // handles each change once.
      if(ivReactToChange == true)
      {
        if(e.getStateChange() == ItemEvent.SELECTED)
        {
          ivReactToChange = false;
          CageColorManager.modeSelected(false);
          ivReactToChange = true;
        }
      }
    }
  };

  public static void showIt()
  {
    if(cvInstance == null)
    {
      cvInstance = new RackOverview();
    
      Inspector insp = Inspector.getInspector();
      if(insp != null)
      {
        Rectangle rect = insp.getBounds();
        // The frame's right edge meets the inspector's left edge: if DEFAULT_WIDTH were 160, an
        // inspector at x 400 would put this frame at x 240.
        cvInstance.setBounds(rect.x-DEFAULT_WIDTH, rect.y, DEFAULT_WIDTH, rect.height);
      }
      else
        cvInstance.setBounds(0,0, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }
    WindowUtils.bringUpFrame(cvInstance);
  }

  public static void hideIt()
  {
    if(cvInstance != null)
      cvInstance.setVisible(false);
  }

  public static void destroyIt()
  {
    if(cvInstance != null)
    {
      cvInstance.setVisible(false);
      cvInstance.ivList.dispose();
      cvInstance.getContentPane().removeAll();
      // The combo is static and outlives this frame, so its listener has to be removed here.
      CageColorManager.cvColormodeComboOverview.removeItemListener(cvInstance.ivItemListener);
      cvInstance.dispose();
      cvInstance = null;
    }
  }

  public static void cageColorModeChanged()
  {
    // The list is refreshed only while the frame is showing, but the combo index is always brought
    // back in line with the main mode.
    if((MausoleumClient.isRegularOrTGService() || MausoleumClient.isServiceCaretaker()) &&
        cvInstance != null)
    {
      if(cvInstance.isShowing())
        cvInstance.ivList.cageColorModeChanged();

      cvInstance.ivReactToChange = false;
      CageColorManager.cvColormodeComboOverview.setSelectedIndex(CageColorManager.getIndexOfMainMode());
      cvInstance.ivReactToChange = true;
    }
  }

  private RackOverview()
  {
    super(Babel.get("RACK_OVERVIEW"));

    setIconImage(MausoleumImageStore.getLogo());
    
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add("Center", new JScrollPane(ivList));

    // The shared combo is configured and added to the content pane of each newly built frame.
    CageColorManager.cvColormodeComboOverview.setPreferredSize(new Dimension(24, 24));
    CageColorManager.cvColormodeComboOverview.setSelectedIndex(CageColorManager.getIndexOfMainMode());
    CageColorManager.cvColormodeComboOverview.addItemListener(ivItemListener);
    getContentPane().add("North", CageColorManager.cvColormodeComboOverview);

    new WindowMinimalSizer(this, MIN_WIDTH, MIN_HEIGHT, true);
  }
}
