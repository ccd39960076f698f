/*
 * Keeps a requester dialog's size between the requester's ivMiniDim and ivMaxiDim whenever it is
 * resized. After each resize or move it stores the dialog's current bounds in the shared
 * BOUNDS_BY_EXP_TYPE map, keyed by the requester's experiment ID. A later SpecialResultRequester
 * for the same experiment then opens at those bounds.
 */
package mausoleum.requester.result;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class SpecialResultBoundsListener extends ComponentAdapter
{
    /**
     * Read on every event for its size limits and experiment ID, so both limits must be final
     * before this listener is registered.
     */
    final SpecialResultRequester requester;

    SpecialResultBoundsListener( SpecialResultRequester requester )
    {
        super();
        this.requester = requester;
    }


    /*-------------------------------------------------------*/
    public void componentResized( ComponentEvent e )
    {
        Component c = (Component)e.getSource();
        // getSize returns a new Dimension, so clamping d changes nothing on screen until setSize
        // is called.
        Dimension d = c.getSize();
        boolean changed = false;

        if ( d.width < requester.ivMiniDim.width )
        {
            d.width = requester.ivMiniDim.width;
            changed = true;
        }

        if ( d.width > requester.ivMaxiDim.width )
        {
            d.width = requester.ivMaxiDim.width;
            changed = true;
        }

        if ( d.height < requester.ivMiniDim.height )
        {
            d.height = requester.ivMiniDim.height;
            changed = true;
        }

        if ( d.height > requester.ivMaxiDim.height )
        {
            d.height = requester.ivMaxiDim.height;
            changed = true;
        }

        if ( changed )
        {
            c.setSize( d );
            super.componentResized( e );
        }
        // Stored even when nothing was clamped, so the map always holds the latest accepted
        // bounds.
        SpecialResultRequester.BOUNDS_BY_EXP_TYPE.put( new Long( requester.ivExpID ), c.getBounds() );
    }


    /*-------------------------------------------------------*/
    public void componentMoved( ComponentEvent e )
    {
        Component c = (Component)e.getSource();

        SpecialResultRequester.BOUNDS_BY_EXP_TYPE.put( new Long( requester.ivExpID ), c.getBounds() );
    }
}
