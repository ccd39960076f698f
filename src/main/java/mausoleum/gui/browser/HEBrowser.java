/*
 * Shows a TreeNode hierarchy as a row of fixed-width columns in a horizontally scrolling pane, one
 * column per opened level. addBrowserColumn drops the columns to the right of the given one and
 * appends a column for the node's children. The column Vector and the inner panel's children are
 * changed together, so both hold the same columns in the same order. The browser is also the
 * layout manager of its own panel and places column i at x = i * COLUMN_WIDTH. Columns report
 * clicks through the protected node methods, which pass them on to each registered listener.
 */
package mausoleum.gui.browser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.TreeNode;

import mausoleum.ui.UIDef;

public class HEBrowser extends JScrollPane implements LayoutManager
{
	private static final long serialVersionUID = 1L;
	
	public static final int CELL_WIDTH = UIDef.getScaled(240);
	public static final int CELL_HEIGHT = UIDef.getScaled(18);
	public static final int COLUMN_WIDTH = UIDef.getScaled(240);

	private JPanel ivPanel = new JPanel();
	/**
	 * Columns from left to right; the index here is the index used for placement in
	 * layoutContainer.
	 */
	private Vector ivColumns = new Vector();
	private Vector ivListeners = new Vector();


	public HEBrowser()
	{
		// Using the browser as the panel's layout lets layoutContainer stretch each column to the
		// viewport height instead of its preferred height.
		ivPanel.setLayout(this);
		setViewportView(ivPanel);
		// There is no vertical scroll bar because columns fill the viewport height and each column
		// scrolls its own list.
		setVerticalScrollBarPolicy(ScrollPaneConstants
		  .VERTICAL_SCROLLBAR_NEVER);
		setHorizontalScrollBarPolicy(ScrollPaneConstants
		  .HORIZONTAL_SCROLLBAR_ALWAYS);
	}

	public void clearColumns()
	{
		ivColumns = new Vector();
		ivPanel.removeAll();
		ivPanel.validate();
		validate();
		// Scrolling to the maximum keeps the rightmost column in view.
		getHorizontalScrollBar().setValue(getHorizontalScrollBar().getMaximum());
		repaint();
	}

	public void addBrowserColumn(HEBrowserColumn column, TreeNode node, String name)
	{
		// A null column starts over, so every existing column is dropped.
		if(column==null) {
			ivColumns = new Vector();
			ivPanel.removeAll();
		}
		else {
			// Keeps columns up to and including the given one. Example: with four columns, a click
			// in column 1 gives ind 2, so columns 2 and 3 are removed. An unknown column gives
			// indexOf -1, so ind is 0 and all columns are removed.
			int ind = ivColumns.indexOf(column) + 1;
			removeColumnsStartingFromIndex(ind, false);
		}
		// A node without children only trims the columns to its right and gets no column of its
		// own.
		if(node.getChildCount() != 0) {
			HEBrowserColumn newsbc = new HEBrowserColumn(this, node, name);
			ivPanel.add(newsbc);
			ivColumns.addElement(newsbc);
		}
		ivPanel.validate();
		validate();
		getHorizontalScrollBar().setValue(getHorizontalScrollBar().getMaximum());
		repaint();
	}

	/**
	 * Removes from the end, so the remaining columns keep their indices; an ind larger than the
	 * size removes nothing.
	 */
	public void removeColumnsStartingFromIndex(int ind, boolean withValidation)
	{
		if(ind <= ivColumns.size()) {
			int anz = ivColumns.size() - ind;
			for(int i=0;i<anz;i++) {
				HEBrowserColumn tsbc = (HEBrowserColumn)ivColumns.lastElement();
				ivPanel.remove(tsbc);
				ivColumns.remove(tsbc);
			}
		}
		// addBrowserColumn passes false because it validates once itself after adding the new
		// column.
		if(withValidation) {
			ivPanel.validate();
			validate();
			getHorizontalScrollBar().setValue(getHorizontalScrollBar().getMaximum());
			repaint();
		}
	}

	/**
	 * Returns -1 both for null and for a column that is not in this browser.
	 */
	public int getIndexOfColumn(HEBrowserColumn column)
	{
		if(column != null) {
			return ivColumns.indexOf(column);
		}
		return -1;
	}

	public TreeNode getSelectedElementInColumn(int index)
	{
		if(index >= 0 && index < ivColumns.size()) {
			HEBrowserColumn tsbc = (HEBrowserColumn)ivColumns.elementAt(index);
			return tsbc.getSelectedNode();
		}
		return null;
	}

	public HEBrowserColumn getColumnAtIndex(int index)
	{
		if(index >= 0 && index < ivColumns.size()) {
			return (HEBrowserColumn)ivColumns.elementAt(index);
		}
		return null;
	}

	public void addBrowserListener(HEBrowserListner listener)
	{
		if(ivListeners.contains(listener) == false)
			ivListeners.addElement(listener);
	}

	public void removeBrowserListener(HEBrowserListner listener)
	{
		if(ivListeners.contains(listener) == true)
			ivListeners.removeElement(listener);
	}

	/**
	 * Listeners are called in the order they were added; addBrowserListener skips duplicates, so
	 * each is called once.
	 */
	protected void nodeClicked(HEBrowserColumn column, TreeNode node)
	{
		for(int i=0;i<ivListeners.size();i++) {
			HEBrowserListner listener = (HEBrowserListner)ivListeners.elementAt(i);
			listener.nodeClicked(this, column, node);
		}
	}

	protected void nodeDoubleClicked(HEBrowserColumn column, TreeNode node)
	{
		for(int i=0;i<ivListeners.size();i++) {
			HEBrowserListner listener = (HEBrowserListner)ivListeners.elementAt(i);
			listener.nodeDoubleClicked(this, column, node);
		}
	}

	protected void nodeRightClicked(HEBrowserColumn column, TreeNode node)
	{
		for(int i=0;i<ivListeners.size();i++) {
			HEBrowserListner listener = (HEBrowserListner)ivListeners.elementAt(i);
			listener.nodeRightClicked(this, column, node);
		}
	}

//	Ab hier: Implementierung LayoutManager

	public void addLayoutComponent(String name, Component comp)
	{
	}

	/**
	 * The parent is ignored because this manager serves only its own panel. Example with an
	 * unscaled width of 240: the third column (i = 2) starts at x = 480.
	 */
	public void layoutContainer(Container parent)
	{
		Dimension siz = getViewport().getSize();
		for(int i=0;i<ivColumns.size();i++) {
			Component c = (Component)ivColumns.elementAt(i);
			c.setBounds(i * COLUMN_WIDTH, 0, COLUMN_WIDTH, siz.height);
		}
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		// The width is the total width of all columns, which lets the horizontal scroll bar reach
		// the last one; e.g. three columns need 3 * COLUMN_WIDTH.
		return new Dimension(ivColumns.size() * COLUMN_WIDTH, UIDef.getScaled(200));
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		return new Dimension(ivColumns.size() * COLUMN_WIDTH, UIDef.getScaled(400));
	}

	public void removeLayoutComponent(Component comp)
	{
	}
}
