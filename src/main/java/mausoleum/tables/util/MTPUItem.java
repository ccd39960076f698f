package mausoleum.tables.util;

import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * JMenuItem for the global table popup menu
 */
public class MTPUItem extends JMenuItem
{
	private static final long serialVersionUID = 1L;

private final String ivBabel;
  private final MTPUAddDecider ivDecider;

  /**
   * Constructor for a menu item
   * @param babel babel abbreviation for the menu item
   * @param listener action listener for the menu item or null
   * @param decider MTPUAddDecider instance or null
   */
  public MTPUItem(String babel, ActionListener listener, MTPUAddDecider decider)
  {
    super();
    ivBabel = babel;
    // The listener may be null; the item is then built without one.
    if (listener != null)
      this.addActionListener(listener);
    ivDecider = decider;
  }

  /**
   * adds this item to the end of a vector or not, regarding to the selected objects
   * @param selectedObjects the selected objects of the popup-menu's table
   * @param target the target vector
   */
  public boolean add(Vector selectedObjects, Vector target)
  {
    // A null decider means the item is always added.
    if ((ivDecider == null) || ivDecider.shouldAddItem(selectedObjects))
    {
      // The text is read from Babel each time the item is added, so a changed language shows on
      // the next popup.
      setBabelText();
      target.add(this);
      return true;
    }
    return false;
  }

  /**
   * adds this item to the end of a menu or not, regarding to the selected objects
   * @param selectedObjects the selected objects of the popup-menu's table
   * @param target the target menu
   */
  public boolean add(Vector selectedObjects, JMenu target)
  {
    if ((ivDecider == null) || ivDecider.shouldAddItem(selectedObjects))
    {
      setBabelText();
      target.add(this);
      return true;
    }
    return false;
  }

  /**
   * sets the menu title after getting it from the babel
   */
  public void setBabelText()
  {
    setText(Babel.get(ivBabel));
  }
}
