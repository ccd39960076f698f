/*
 * Abstract RequesterPane base for IPTabPanel tabs; its constructor passes the layout and key
 * straight to RequesterPane.
 */
package mausoleum.inspector.panels;

import java.awt.LayoutManager;

import mausoleum.gui.RequesterPane;

/**
 * Superklasse für <tt>IPTabPanel</tt>s.
 */
public abstract class SimpleRequesterPane extends RequesterPane implements IPTabPanel{

	private static final long serialVersionUID = 132L;

	public SimpleRequesterPane(LayoutManager lm, String key) {
		super(lm, key);
	}
	
}
