package mausoleum.tables.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import mausoleum.helper.WindowUtils;
import mausoleum.tables.MausoleumTableModel;

public abstract class MTPopupHelper
{
  /**
   * retrieve the JTable on which a popup menu was triggered from an ActionEvent
   */
  public static JTable getTable(ActionEvent e)
  {
    if (e.getSource()instanceof JMenuItem)
    {
      JMenuItem item= (JMenuItem)e.getSource();
      Component component= item.getComponent();
      // Expects the item to sit inside a JPopupMenu.
      JPopupMenu popup= (JPopupMenu)WindowUtils.getParent(component, JPopupMenu.class);
      // Walk up the invoker chain through nested popups and submenus until a JTable is found. Any
      // other kind of invoker, or reaching the top, gives null.
      Component invoker= popup.getInvoker();
      while (invoker != null)
      {
        if (invoker instanceof JTable)
          return (JTable)invoker;
        else if (invoker instanceof JPopupMenu)
        {
          JPopupMenu popp= (JPopupMenu)invoker;
          invoker= popp.getInvoker();
        }
        else if (invoker instanceof JMenu)
        {
          // submenu: continue with the popup menu containing it
          JMenu menu= (JMenu)invoker;
          component= menu.getComponent();
          popup= (JPopupMenu)WindowUtils.getParent(component, JPopupMenu.class);
          invoker= popup.getInvoker();
        }
        else
        {
          return null;
        }
      }
      return null;
    }
    return null;
  }

  /**
   * retrieve the MausoleumtableModel of the JTable on which a popup menu was
   * triggered from an ActionEvent
   */
  public static MausoleumTableModel getMTM(ActionEvent e)
  {
    JTable tab= getTable(e);

    if (tab != null)
    {
      TableModel model= tab.getModel();
      if (model instanceof MausoleumTableModel)
      {
        // Tables with any other model give null here, and so do getSelectedObjects and its
        // callers.
        return (MausoleumTableModel)model;
      }
    }
    return null;
  }

  /**
   * retrieve the selected Objects for the JTable on which a popup menu was
   * triggered from an ActionEvent
   */
  public static Vector getSelectedObjects(ActionEvent e)
  {
    MausoleumTableModel mtm= getMTM(e);
    return (mtm != null ? mtm.getSelectedObjects() : null);
  }

  /**
   * retrieve the frame an action occured in from an ActionEvent
   */
  public static JFrame getFrame(ActionEvent e)
  {
    // getTable may return null when the popup was not opened on a table.
    return WindowUtils.getJFrame(getTable(e));
  }
}
