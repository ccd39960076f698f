/*
 * Mouse action that, when executed, loads the tasks of the given objects into the temporary node
 * of the task tree, opens the task tree and selects and scrolls to that node; without execution it
 * only reports whether it applies.
 */
package mausoleum.inspector.actions.mouse;

import java.util.Vector;

import javax.swing.tree.TreePath;

import mausoleum.tables.TableFrameTasks;
import mausoleum.task.TaskTreeNode;

/**
 * Shows the tasks of the selected mice in the temporary node of the task tree.
 */
public class MATaskShow extends MouseAction
{

	@Override
	public String getBabel()
	{
		return "SHOW_TASKS";
	}

	@Override
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup,
							   boolean touchable)
	{
		boolean res = false;
		if (idObjects != null && !idObjects.isEmpty())
		{
			if (withExecution)
			{
				TaskTreeNode.addTemporaryTasks(idObjects, false);
				TableFrameTasks.showTaskTree();
				TreePath path = new TreePath(TaskTreeNode.PATH_ARR_TEMPORARY);
				TaskTreeNode.TREE.setSelectionPath(path);
				TaskTreeNode.TREE.scrollPathToVisible(path);
			}
			// Any non-empty selection counts as applicable, whether or not it was executed.
			res = true;
		}
		return res;
	}

}
