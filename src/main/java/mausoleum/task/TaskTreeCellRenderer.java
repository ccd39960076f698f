/*
 * Renders each task tree node as black text with a bullet icon whose colour comes from the node's
 * minimum day count, paints the selection background itself, and sets the cell width from the
 * measured text.
 */
package mausoleum.task;

import de.mellerel.netobjects.tools.StringHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import mausoleum.cage.colors.TaskColor;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.ui.UIDef;

public class TaskTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer
{
	private static final long serialVersionUID = 1L;

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean isSelected, boolean expanded, boolean leaf, int row,
			boolean hatFocus) 
	{
		TaskTreeNode node = (TaskTreeNode)value;
		
		// Passes false for the selected and focus flags so the default renderer draws neither;
		// selection is painted just below instead.
		super.getTreeCellRendererComponent(tree, value, false, expanded, leaf, row, false);
		
		setText(node.toString());
		setForeground(Color.black);
		
		if(isSelected)
		{
			this.setBackground(UIDef.SELECTED_BACKGROUND);
			this.setOpaque(true);
		}
		else
		{
			// When unselected, the cell is made transparent so it paints no background of its own.
			this.setBackground(null);
			this.setOpaque(false);
		}

		Color back = null;
		int taskDays = node.ivMinDay;
		
		// Integer.MAX_VALUE as the day count selects the finished-task colour instead of a
		// day-based one.
		if(taskDays == Integer.MAX_VALUE)
			back = TaskColor.getFinishedTaskBackground();
		else
			back = TaskColor.getBackgroundByTaskDays(taskDays);

		setIcon(ImageProvider.getBulletIcon(back));
		
		setToolTipText(null);
		
		// Width is text plus icon plus a scaled 3-unit gap, measured in SSB12 whatever font the
		// label uses. The height is kept from the preferred size.
		int stringWidth = StringHelper.getStringWidth(getText(),FontManager.getFont("SSB12"),10);	// SSB12 only as sample
		int iconWidth = getIcon().getIconWidth();
		int gapWidth = UIDef.getScaled(3);
		
		Dimension ld = getPreferredSize();
		ld.width = stringWidth + iconWidth + gapWidth;
		
		setSize(ld);
		setPreferredSize(ld);
		setBorder(null);
		return this;
	}
}
