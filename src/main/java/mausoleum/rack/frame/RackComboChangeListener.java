/*
 * Receives the rack a combo box selects, or null if none.
 */
package mausoleum.rack.frame;

import mausoleum.rack.Rack;

public interface RackComboChangeListener
{
  public void adaptToRack(Rack r, boolean arrivedOrVanished, boolean userSetEvent);
}
