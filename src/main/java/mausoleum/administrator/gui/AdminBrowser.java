/*
 * Drives the administrator's column browser: each click on a node puts that node's long text into
 * the shared text area, records the selected group, and then either opens a child column or trims
 * the columns to the right. After each change it sends an ActionEvent with the command "checkbuts"
 * to the listener given at construction, so the owner can refresh its buttons. Double clicks and
 * right clicks are ignored.
 */
package mausoleum.administrator.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextArea;
import javax.swing.tree.TreeNode;

import mausoleum.gui.browser.HEBrowser;
import mausoleum.gui.browser.HEBrowserColumn;
import mausoleum.gui.browser.HEBrowserListner;
import mausoleum.gui.browser.HEBrowserNode;

public class AdminBrowser extends HEBrowser implements HEBrowserListner
{
	private static final long		serialVersionUID	= 112343442;
	/**
	 * Name of the last clicked group node. It is set only by group nodes and cleared by a click in
	 * the empty area of the first column; clicks on deeper nodes leave it unchanged.
	 */
	public String					ivSelectedGroup		= null;
	private JTextArea ivJTextArea						= null;
	private final ActionListener	ivActionListener;
	
	public AdminBrowser(JTextArea jta, ActionListener al)
	{
		addBrowserListener(this);
		ivJTextArea = jta;
		ivActionListener = al;
	}
	
	@Override
	public void nodeClicked(HEBrowser inBrowser, HEBrowserColumn column, TreeNode inNode)
	{
		// A null node means a click in the empty space of a column. In the first column every
		// other column is cleared. In a later column the selection of the column to its left is
		// replayed as if it had been clicked, so that column's child column is rebuilt.
		if (inNode == null)
		{
			int myIndex = getIndexOfColumn(column);
			if (myIndex != -1)
			{
				if (myIndex == 0)
				{
					removeColumnsStartingFromIndex(1, true);
					ivSelectedGroup = null;
					ivJTextArea.setText("");
					ivActionListener.actionPerformed(new ActionEvent(this, 1, "checkbuts"));
				}
				else
				{
					HEBrowserColumn prevCol = getColumnAtIndex(myIndex - 1);
					TreeNode prevNode = getSelectedElementInColumn(myIndex - 1);
					if (prevCol != null && prevNode != null)
					{
						inNode = prevNode;
						column = prevCol;
					}
					else
					{
						// Without a selection to the left, only the columns after the clicked one
						// are removed, and processing stops at the null check below.
						removeColumnsStartingFromIndex(myIndex + 1, true);
						ivActionListener.actionPerformed(new ActionEvent(this, 1, "checkbuts"));
					}
				}
			}
			if (inNode == null)
			{
				return;
			}
		}
		
		boolean addColumn = true;
		
		if ((inNode instanceof HEBrowserNode))
		{
			HEBrowserNode hebn = (HEBrowserNode) inNode;
			// Disabled nodes, such as inactive groups marked by checkGroupNodes, still show their
			// text but open no child column.
			addColumn = hebn.ivEnabled;
		}
		
		AdminBrowserNode abn = (AdminBrowserNode) inNode;
		if (abn.ivGroupNode)
		{
			ivSelectedGroup = abn.ivName;
		}
		
		if (abn.ivLongText != null)
		{
			ivJTextArea.setText(abn.ivLongText);
		}
		else
		{
			ivJTextArea.setText("");
		}
		
		if (addColumn)
		{
			ivActionListener.actionPerformed(new ActionEvent(this, 1, "checkbuts"));
			// Only nodes with a next command load children: fillKids asks the server for them and
			// the node's name becomes the new column's title. Leaf nodes are passed with a null
			// title.
			if (abn.ivNextCommand != null)
			{
				abn.fillKids();
				inBrowser.addBrowserColumn(column, abn, abn.ivName);
			}
			else
			{
				inBrowser.addBrowserColumn(column, abn, null);
			}
		}
		else
		{
			// For a disabled node, every column after the clicked one is dropped so that no stale
			// children stay visible. In column 0 this is the same as removing from index 1.
			int myIndex = getIndexOfColumn(column);
			if (myIndex != -1)
			{
				if (myIndex == 0)
				{
					removeColumnsStartingFromIndex(1, true);
				}
				else
				{
					removeColumnsStartingFromIndex(myIndex + 1, true);
				}
				ivActionListener.actionPerformed(new ActionEvent(this, 1, "checkbuts"));
			}
		}
	}
	
	@Override
	public void nodeDoubleClicked(HEBrowser inBrowser, HEBrowserColumn column, TreeNode inNode)
	{
		return;
	}
	
	@Override
	public void nodeRightClicked(HEBrowser inBrowser, HEBrowserColumn column, TreeNode inNode)
	{
		return;
	}
}
