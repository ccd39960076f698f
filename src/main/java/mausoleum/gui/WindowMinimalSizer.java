package mausoleum.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.WindowUtils;

/**
 * Dieser ComponentListener kuemmert sich darum, dass die uebergebene
 * Component nie kleiner wird als die uebergebene groesse.
 */

public class WindowMinimalSizer extends ComponentAdapter
{
	/**
	 * Every sizer created stays registered here until cleanUp, so its listener and component stay
	 * reachable until then.
	 */
	private static final Vector INSTANCES = new Vector();
	
	private Component ivComponent;
	
	private final int ivMinimalWidth;
	private final int ivMinimalHeight;
	private final boolean ivWithRemeberBounds;
		
	
	/**
	 * Disposes all sizers, then empties the registry; calling dispose on a sizer again afterwards
	 * would throw, because its component is already null.
	 */
	public static void cleanUp()
	{
		for (Iterator iterator = INSTANCES.iterator(); iterator.hasNext();) {
			WindowMinimalSizer wms = (WindowMinimalSizer) iterator.next();
			wms.dispose();
		}
		INSTANCES.clear();	
	}

	/**
	 * Instanziert einen WindowMinimalSizer.
	 * @param c Die Component, an die dieser Listener gebunden werden soll.
	 * @param minWidth Die minimale Breite der Component.
	 * @param minHeight Die minimale Hoehe er Component.
	 * @param withRememberBounds Wenn dieser Parameter <code>true</code> ist, so
	 *   werden die Fenstergroessen und -positionen des umgebenden JFrames
	 *   bei jeder Aenderung "gemerkt".
	 */
	public WindowMinimalSizer(Component c, int minWidth, int minHeight, boolean withRememberBounds)
	{
		super();
		ivComponent = c;
		ivMinimalWidth = minWidth;
		ivMinimalHeight = minHeight;
		ivWithRemeberBounds = withRememberBounds;
		// Setting the minimum size also informs layout managers; the listener below enforces it on
		// user resizes.
		c.setMinimumSize(new Dimension(ivMinimalWidth, ivMinimalHeight));
		c.addComponentListener(this);
		INSTANCES.add(this);
	}
	
	/**
	 * Detaches the listener and drops the component reference; a second call throws a
	 * NullPointerException.
	 */
	public void dispose()
	{
		ivComponent.removeComponentListener(this);
		ivComponent = null;
	}
		
	public void componentResized(ComponentEvent e)
	{
		Component c = (Component)e.getSource();
		Dimension d = c.getSize();
		boolean changed = false;
		// Only dimensions below the minimum are raised, e.g. 300x120 with minimum 400x200 becomes
		// 400x200; larger sizes pass unchanged.
		if(d.width < ivMinimalWidth) {
			d.width = ivMinimalWidth;
			changed = true;
		}
		if(d.height < ivMinimalHeight) {
			d.height = ivMinimalHeight;
			changed = true;
		}
		if(changed) {
			c.setSize(d);
			super.componentResized(e);
		}
		// Bounds are remembered on every resize event, including ones that were corrected above.
		if(ivWithRemeberBounds) {
			WindowUtils.rememberBounds(WindowUtils.getJFrame(c));
		}
	}
	
	public void componentMoved(ComponentEvent e)
	{
		if(ivWithRemeberBounds) {
			WindowUtils.rememberBounds(
			  WindowUtils.getJFrame((Component)e.getSource()));
		}
	}
}
