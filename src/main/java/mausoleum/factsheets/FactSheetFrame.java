/*
 * Keeps one shared frame for fact sheets and tables. The static showTab methods reach it through
 * getInstance, which builds a new frame when none exists or the last one was disposed, and each
 * call adds a tab, selects it and brings the frame up. Closing a frame disposes its tabs; if it
 * was the shared frame, the reference is cleared so the next showTab opens a new one. The
 * constructor can also make further frames placed relative to the shared one.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;

import mausoleum.gui.ClosableTabbedPane;
import mausoleum.gui.MDisposable;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.WindowMinimalSizer;
import mausoleum.helper.KomfortHashMap;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.tables.MausoleumTable;
import mausoleum.ui.UIDef;

/**
 * Window with one closable tab per fact sheet (a FactSheetPanel) or per table. The static showTab
 * forms add a tab to the shared frame, creating it on first use; a panel can open further frames.
 */
public class FactSheetFrame extends JFrame
{
  private static final long serialVersionUID = 4711L;

  /**
   * Default size in scaled pixels, used when no shared frame is on screen. WindowMinimalSizer
   * enforces the minimum size below.
   */
  private static final int BREITE = UIDef.getScaled(700);
  private static final int HOEHE = UIDef.getScaled(800);
  private static final int MIN_BREITE = UIDef.getScaled(400);
  private static final int MIN_HOEHE = UIDef.getScaled(300);

  /**
   * The shared frame, or null after it has closed. A non-null frame that is no longer displayable
   * is handled like null.
   */
  private static FactSheetFrame cvInstance = null;

  private final ClosableTabbedPane ivTabbedPane = new ClosableTabbedPane(true, true);

  /**
   * A new frame, placed x and y pixels right and below the shared frame (or the screen's corner).
   */
  public FactSheetFrame(int x, int y)
  {
    super(Babel.get("FS_HEADER"));
    setContentPane(new RequesterPane(new BorderLayout()));
    getContentPane().add(BorderLayout.CENTER, ivTabbedPane);
    setIconImage(MausoleumImageStore.getLogo());
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // Position and size are taken only from a displayable shared frame. When getInstance creates
    // the frame, this falls back to 0,0 and the default size.
    Rectangle r = (cvInstance != null && cvInstance.isDisplayable()) ? cvInstance.getBounds() : new Rectangle(0, 0, BREITE, HOEHE);
    setBounds(r.x + x, r.y + y, r.width, r.height);
    new WindowMinimalSizer(this, MIN_BREITE, MIN_HOEHE, true);
    addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosed(WindowEvent e)
      {
        // Tabs that implement MDisposable get to release their resources before all tabs are
        // removed.
        Component[] tabs = ivTabbedPane.getAllTabComponents();
        for (int i = 0; i < tabs.length; i++)
        {
          if (tabs[i] instanceof MDisposable) ((MDisposable) tabs[i]).mDispose();
        }
        ivTabbedPane.removeAll();
        // Only the shared frame clears the reference, so closing an extra frame leaves the shared
        // one in place.
        if (cvInstance == FactSheetFrame.this) cvInstance = null;
      }
    });
  }

  private static FactSheetFrame getInstance()
  {
    // isDisplayable turns false once the frame is disposed, which DISPOSE_ON_CLOSE does when the
    // window is closed.
    if (cvInstance == null || !cvInstance.isDisplayable())
    {
      cvInstance = new FactSheetFrame(0, 0);
    }
    return cvInstance;
  }

  public static void showTab(Vector objects, String title)
  {
    getInstance().addNewTab(IDObject.commonGroup(objects), objects, null, title);
  }

  public static void showTab(String group, Vector objects, String title)
  {
    getInstance().addNewTab(group, objects, null, title);
  }

  /**
   * Shows the objects with only the selKey part of their selClassName sheet, headed by
   * sonderVorspann where it is given.
   */
  public static void showTab(Vector objects, String selClassName, String selKey, String title, String sonderVorspann)
  {
    getInstance().addNewTab(IDObject.commonGroup(objects), objects, selClassName, selKey, title, sonderVorspann, true);
  }

  public static void showTableTab(MausoleumTable mt, String title)
  {
    getInstance().addNewTableTab(mt, title);
  }

  public void addNewTab(Vector objects)
  {
    addNewTab(IDObject.commonGroup(objects), objects, null, Babel.get("FS_HEADER"));
  }

  public void addNewTab(String group, Vector objects, String selClassName, String selKey, String title, String sonderVorspann, boolean bringToFront)
  {
    KomfortHashMap infoSelection = null;
    // Without a class name no selection map is built. selKey and sonderVorspann then go unused,
    // and the full sheet is shown.
    if (selClassName != null)
    {
      infoSelection = KomfortHashMap.getHashsetHashmap(selClassName, selKey);
      infoSelection.put(FactSheet.SONDER_VORSPANN_TAG, sonderVorspann);
    }
    addNewTab(group, objects, infoSelection, title);
    if (bringToFront) WindowUtils.bringUpFrame(this);
  }

  public void addNewTab(String group, Vector objects, KomfortHashMap infoSelection, String title)
  {
    FactSheetPanel panel = new FactSheetPanel(group, objects, infoSelection, title);
    addTab(panel.ivTabName, panel);
  }

  public void addNewTableTab(MausoleumTable mt, String title)
  {
    addTab(title, mt);
  }

  private void addTab(String title, Component comp)
  {
    ivTabbedPane.addTab(title, comp);
    ivTabbedPane.selectLastTab();
    WindowUtils.bringUpFrame(this);
  }
}
