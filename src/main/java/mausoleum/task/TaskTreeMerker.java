/*
 * Records a task tree's selection and expanded rows as ID path strings from
 * TaskTreeNode.getIDPath. After the tree is refilled with new node objects, manageTree looks up
 * nodes by those strings and restores the expansion and selection. Construct it before rebuilding
 * the tree and call manageTree afterwards.
 */
package mausoleum.task;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Merkt sich einen kompletten Baumzustand in IDstrukturen. Damit kann man nach dem Neufuellen
 * des Tree sich wieder alles merken.
 * 
 */
public class TaskTreeMerker
{
	private String ivSelectedPath;
	private Vector ivExpandedPaths;
	
	public TaskTreeMerker(JTree tree,TreePath selectedPath) 
	{
		ivSelectedPath = null;
		ivExpandedPaths = new Vector();
		TaskTreeNode node;

		if(selectedPath != null)
		{
			node = (TaskTreeNode)selectedPath.getLastPathComponent();
			ivSelectedPath = TaskTreeNode.getIDPath(node);
		}
		
		// getRowCount covers only visible rows, so an expanded node hidden under a collapsed
		// parent is not recorded.
		for(int row = 0;row < tree.getRowCount();row++)
		{
			if(tree.isExpanded(row))
			{
				node = (TaskTreeNode)tree.getPathForRow(row).getLastPathComponent();
				if(node != null)
					ivExpandedPaths.addElement(TaskTreeNode.getIDPath(node));
			}	
		}
	}
	
	public void manageTree(JTree tree,TaskTreeNode root) 
	{
		TreePath tp;
		
		Iterator iter = ivExpandedPaths.iterator();
		while (iter.hasNext()) 
		{
			// Paths with no matching node in the new tree are skipped.
			tp = TaskTreeNode.findNode(root,(String)iter.next());
			if(tp != null)
				tree.expandPath(tp);
		}

		// The selection is cleared even when no match is found, so a vanished node leaves nothing
		// selected.
		tree.clearSelection();
		tp = TaskTreeNode.findNode(root,ivSelectedPath);
		if(tp != null)
			tree.setSelectionPath(tp);
	}
}
