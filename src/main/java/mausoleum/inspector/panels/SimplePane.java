/*
 * Abstract JPanel base for IPTabPanel tabs, created with either the default layout or a given one.
 */
package mausoleum.inspector.panels;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Superklasse für <tt>IPTabPanel</tt>s.
 */
public abstract class SimplePane extends JPanel implements IPTabPanel{

	private static final long serialVersionUID = 132L;

	public SimplePane() {}
	
	public SimplePane(LayoutManager lm) {
		super(lm);
	}
	
}
