/*
 * Callbacks that HEBrowser sends to its listeners, each with the browser, column and node
 * involved.
 */
package mausoleum.gui.browser;

import javax.swing.tree.TreeNode;

public interface HEBrowserListner
{
	public void nodeClicked(HEBrowser browser, HEBrowserColumn column,
	  TreeNode node);
	public void nodeDoubleClicked(HEBrowser browser, HEBrowserColumn column,
	  TreeNode node);
	public void nodeRightClicked(HEBrowser browser, HEBrowserColumn column,
	  TreeNode node);
}
