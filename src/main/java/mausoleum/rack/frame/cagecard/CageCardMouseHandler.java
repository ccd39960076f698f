/*
 * Lets the user select cage cards in a cage-card grid, open a context menu and open a cage
 * snapshot. A left-button press records the cage under the cursor in the owner component. The
 * matching release changes the owner's shared selection set only if it lands on that same cage.
 * Right presses open the owner's popup menu, and double clicks open a snapshot of a single cage.
 */
package mausoleum.rack.frame.cagecard;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import mausoleum.cage.Cage;
import mausoleum.tables.models.MTCage;

 class CageCardMouseHandler
  extends MouseAdapter
{
  
  /**
   * Component whose selection set, popup menu, pressed-cage ID and image size this handler reads
   * and changes directly.
   */
  final private RackCageCardComponent owner;
  
  CageCardMouseHandler( RackCageCardComponent owner )
  {
    super();
    this.owner = owner;
  }

  
  
  public void mousePressed( MouseEvent e )
  {
    // A right press never records a cage, so the later release leaves the selection unchanged.
    if ( SwingUtilities.isRightMouseButton(e) )
    {
      // With nothing selected there is nothing for the menu items to act on, so no menu is shown.
      if ( ! owner.ivSelectedCageIDs.isEmpty() )
      {
        owner.ivPopupMenu.show( (JComponent)e.getSource(), e.getX(), e.getY() );
      }
    }
    else
    {
      Cage cage = owner.getCageAt( e );
      // A press on an empty, blocked or hidden cell stores null, so the matching release does
      // nothing.
      owner.ivLastMousePressedCageID = cage == null ? null : cage.getIdentifierString();
    }
  }

  
  
  public void mouseReleased( MouseEvent e )
  {
    if ( owner.ivLastMousePressedCageID != null )
    {
      Cage cage = owner.getCageAt( e );
      if ( cage != null )
      {
        // Press and release must hit the same cage; dragging from one card to another selects
        // nothing.
        if (cage.getIdentifierString().equals( owner.ivLastMousePressedCageID ))
        {
          // Ctrl toggles this cage in the selection, while a plain click replaces the selection
          // with just this cage.
          if ( e.isControlDown() )
          {
            if ( owner.ivSelectedCageIDs.contains( owner.ivLastMousePressedCageID ) )
            {
              owner.ivSelectedCageIDs.remove( owner.ivLastMousePressedCageID );
            }
            else
            {
              owner.ivSelectedCageIDs.add( owner.ivLastMousePressedCageID );
            }
          }
          else
          { 
            owner.ivSelectedCageIDs.clear();
            owner.ivSelectedCageIDs.add( owner.ivLastMousePressedCageID );
          }
          owner.repaint();
        }
      }
      
      // Cleared after every release so a stale ID cannot affect the next click.
      owner.ivLastMousePressedCageID = null;
    }
  }
  
  
  
  public void mouseClicked( MouseEvent e )
  {
    // Meta is set for right-button clicks, so only non-right double clicks open a snapshot.
    if ( ! e.isMetaDown() )
    {
      if ( owner.ivImageDimension != null )
      {
        if ( e.getClickCount() == 2 )
        {
          Cage cage = owner.getCageAt( e );
          if ( cage != null )
          {
            Vector v = new Vector();
            v.add( cage );
            MTCage.showSnapshot( v );
          }
        }
      }
    }
  }

}
