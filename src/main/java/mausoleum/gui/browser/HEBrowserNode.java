/*
 * A TreeNode held in public fields: parent, child Vector, display name and enabled flag. Whether
 * ivKids is null decides leaf status, so a node with an empty Vector is no leaf but has no
 * children and gets no HEBrowser column. getIcon returns null, so icons appear only for subclasses
 * that override it.
 */
package mausoleum.gui.browser;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

public class HEBrowserNode implements TreeNode
{
	public HEBrowserNode ivSuperNode = null;
	public Vector ivKids = null;
	public String ivName = "";
	public boolean ivEnabled = true;

	public ImageIcon getIcon()
	{
		return null;
	}

	public Enumeration children()
	{
		if(ivKids != null)
			return ivKids.elements();
		return null;
	}

	public boolean getAllowsChildren()
	{
		if(ivKids != null)
			return true;
		return false;
	}

	public TreeNode getChildAt(int childIndex)
	{
		// An index at or past the end returns null instead of throwing.
		if(ivKids != null && childIndex < ivKids.size())
			return (TreeNode)ivKids.elementAt(childIndex);
		return null;
	}

	public int getChildCount()
	{
		if(ivKids != null)
			return ivKids.size();
		return 0;
	}

	public int getIndex(TreeNode node)
	{
		if(ivKids != null)
			return ivKids.indexOf(node);
		return 0;
	}

	public TreeNode getParent()
	{
		return ivSuperNode;
	}

	public boolean isLeaf()
	{
		if(getAllowsChildren() == true)
			return false;
		return true;
	}

	public String toString()
	{
		return ivName;
	}
}
