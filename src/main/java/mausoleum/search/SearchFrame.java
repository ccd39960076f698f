/*
 * Holds the single search window, whose tabs down the left side each carry a search panel.
 * showMouseSearch creates the window on first use, after MausoleumSearcher.init, selects the tab
 * for the given mode and brings the window up. hideIt only hides it, while destroyIt disposes it
 * and drops the instance, so the next call builds a new one. Selecting a tab or activating the
 * window calls adaptToTab on the selected panel.
 */
package mausoleum.search;

import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mausoleum.gui.RequesterPane;
import mausoleum.gui.VerticalText;
import mausoleum.gui.WindowMinimalSizer;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.main.MausoleumClient;
import mausoleum.search.profisearch.display.MausoleumSearcher;
import mausoleum.ui.UIDef;

public class SearchFrame extends JFrame
{
  private static final long serialVersionUID = 1333L;
  
  /**
   * Tab indexes for showMouseSearch; 1 and 2 exist only when
   * MausoleumClient.isRegularOrTGService() was true at construction, and JTabbedPane rejects any
   * other index with an IndexOutOfBoundsException.
   */
  public static final int MODE_SIMPLE = 0;
  public static final int MODE_EXTENDED = 1;
  public static final int MODE_PROFESSIONAL = 2;
  
  /**
   * Scaled minimum size, passed to WindowMinimalSizer in the constructor.
   */
  private static final int MIN_HOEHE = UIDef.getScaled (500);
  private static final int MIN_BREITE = UIDef.getScaled (800);

  /**
   * Scaled default size, also used for the rectangle at (20, 20) given to
   * WindowUtils.setRememberedBounds.
   */
  private static final int HOEHE = UIDef.getScaled (600);
  private static final int BREITE = UIDef.getScaled (850);
  
  /**
   * The only instance; null before the first showMouseSearch and after destroyIt.
   */
  private static SearchFrame cvInstance = null;
  
  
  private JTabbedPane ivTabbedPane = new JTabbedPane (SwingConstants.LEFT);

  
  public static void showMouseSearch (int mode)
  {
    if (cvInstance == null)
    {
      MausoleumSearcher.init();
      cvInstance = new SearchFrame ();
    }
    cvInstance.ivTabbedPane.setSelectedIndex (mode);
    WindowUtils.bringUpFrame (cvInstance);
  }

  
  public static void hideIt ()
  {
    if (cvInstance != null)
    {
      cvInstance.setVisible (false);
    }
  }
  
  
  public static void destroyIt ()
  {
    if (cvInstance != null)
    {
      // Of the panels, only ExtendedMouseSearchPanel receives dispose(); the tabs are then
      // removed, the frame is disposed and cvInstance is cleared.
      for (int i=0; i<cvInstance.ivTabbedPane.getTabCount(); ++i)
      {
        Component c = cvInstance.ivTabbedPane.getComponentAt (i);
        if (c instanceof ExtendedMouseSearchPanel)
        {
          ExtendedMouseSearchPanel emsp = (ExtendedMouseSearchPanel) c;
          emsp.dispose();
        }
        else if (c instanceof ProfessionalMouseSearchPanel)
        {
        }
        else if (c instanceof SimpleMouseSearchPanel)
        {
        }
      }

      cvInstance.ivTabbedPane.removeAll();
      cvInstance.dispose();
      
      cvInstance = null;
    }
  }
  
  
  private SearchFrame ()
  {
    super (Babel.get ("SEARCH_BIG"));
    setContentPane (new RequesterPane (new BorderLayout()));
    getContentPane().add (BorderLayout.CENTER, ivTabbedPane);

    ivTabbedPane.addTab (null, VerticalText.getIcon (Babel.get ("SIMPLE")), new SimpleMouseSearchPanel ());
    if (MausoleumClient.isRegularOrTGService ())
    {
      ivTabbedPane.addTab (null, VerticalText.getIcon (Babel.get ("EXTENDED")), new ExtendedMouseSearchPanel ());
      ivTabbedPane.addTab (null, VerticalText.getIcon (Babel.get ("PROFESSIONAL")), new ProfessionalMouseSearchPanel ());
    }
    
    setSize (BREITE, HOEHE);
    setIconImage (MausoleumImageStore.getLogo());
    new WindowMinimalSizer (this, MIN_BREITE, MIN_HOEHE, true);
    
    addWindowListener (new WindowAdapter ()
      {
        @Override
        public void windowActivated (WindowEvent e)
        {
          adaptToTab ();
        }
      });
    
    ivTabbedPane.addChangeListener (new ChangeListener ()
      {
        @Override
        public void stateChanged (ChangeEvent e)
        {
          adaptToTab ();
        }
      });
    
    WindowUtils.setRememberedBounds (this, new Rectangle (20, 20, BREITE, HOEHE));
  }
  
  
  final void adaptToTab ()
  {
    // Every tab component must implement SearchPanel for this cast; with no tab selected the
    // component is null and nothing happens.
    SearchPanel sp = (SearchPanel) ivTabbedPane.getSelectedComponent ();
    if (sp != null)
    {
      sp.adaptToTab ();
    }
  }
}
