package mausoleum.tables.util;

import java.util.Vector;

/**
 * Interface for an Object that helps to decide if a menu item for
 * some table objects (target objects of an action initiated by the menu item)
 * should be added to the menu
 */
public interface MTPUAddDecider
{
  /**
   * should the item be added to the popup menu regarding to the selected objects in a table
   * @param selectedObjects the selected objects in the table
   */
  public boolean shouldAddItem(Vector selectedObjects);
}
