/*
 * Provides a button that lets the user choose which pending tasks are used for highlighting mice
 * and cages. collect gathers one TriangleRestrictor per distinct pending task into shared static
 * sets. The button's action offers those in a picker and stores the choice in
 * TaskExtended.cvTaskRestrictors, where an empty set means all tasks are used. makeTooltipEtc then
 * rebuilds the tooltip and the restriction flag. drawExtra paints a triangle whose colour shows
 * whether a restriction is active.
 */
package mausoleum.rack.frame;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.gui.MGButton;
import mausoleum.mouse.TaskExtended;
import mausoleum.requester.AllgPickRequester;
import mausoleum.tables.MausoleumTableFrame;
import mausoleum.task.DisplayTask;
import mausoleum.task.TaskTreeNode;
import mausoleum.ui.UIDef;

public class TriangleButton extends MGButton
{
	private static final long serialVersionUID = 123423l;
	//
	private static final Vector TASK_COLLECTOR = new Vector();
	private static final Vector PICK_COLLECTOR = new Vector();
	private static final TreeSet ALLE_COLLECTOR = new TreeSet();
	private static final TreeSet RESTR_COLLECTOR = new TreeSet();
	private static final Vector FTOOLTIP_COLLECTOR = new Vector();
	//
	private boolean ivRestrictionPresent = false;

	/**
	 * constructor
	 */
	public TriangleButton()
	{
		super();
		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				collect();
				if (!TASK_COLLECTOR.isEmpty())
				{
					PICK_COLLECTOR.clear();
					// The TreeSet order is copied, so tasks appear sorted by display text ignoring
					// case, with missing descriptions last.
					PICK_COLLECTOR.addAll(ALLE_COLLECTOR);
					Vector nachher = AllgPickRequester.pickFromList(
						RackFrame.getInstance(),
						PICK_COLLECTOR,
						"SELECT_TASKS_FOR_MOUSE_AND_CAGE_HIGHLIGHT",
						"TASKS",
						new int[] { 1, 2 },
						new String[] { "APR_SELECT_ALL", "APR_SELECT_NONE" },
						2,
						RESTR_COLLECTOR,
						false);
					if (nachher != null)
					{
						TaskExtended.cvTaskRestrictors.clear();

						// Picking every task stores no restriction, which means all tasks are
						// used. For example, with 4 tasks on offer, picking 4 leaves the set
						// empty, while picking 3 stores those 3.
						if (nachher.size() != PICK_COLLECTOR.size())
						{
							TaskExtended.cvTaskRestrictors.addAll(nachher);
						}

						makeTooltipEtc();
						// Highlighting depends on the restrictors, so tables and both rack fields
						// are redrawn.
						MausoleumTableFrame.repaintAllTables(false);

						// komplett neu zeichnen
						RackFrame.getInstance().ivFrontField.somethingChanged();
						RackFrame.getInstance().ivBackField.somethingChanged();
						RackFrame.getInstance().repaint();
					}
				}
			}
		});

		collect();
		makeTooltipEtc();

		ivShowTooltipTriangle = false;
	}

	/**
	 * collect alle aktuellen tasks
	 */
	private synchronized void collect()
	{
		ALLE_COLLECTOR.clear();
		RESTR_COLLECTOR.clear();
		TASK_COLLECTOR.clear();
		TaskTreeNode.PENDING.collectTasks(TASK_COLLECTOR);
		if (!TASK_COLLECTOR.isEmpty())
		{
			TaskExtended task;
			for (final Iterator iter = TASK_COLLECTOR.iterator(); iter.hasNext();)
			{
				final DisplayTask dt = (DisplayTask) iter.next();
				task = dt.ivTask;
				// Tasks that match an existing restrictor get no new one; matching uses the proc
				// type and description, plus the group for caretaker group tasks.
				if (!TriangleRestrictor.isPresent(task, ALLE_COLLECTOR))
				{
					ALLE_COLLECTOR.add(new TriangleRestrictor(task));
				}
			}
		}
		if (TaskExtended.cvTaskRestrictors.isEmpty())
		{
			// With no restriction, every task is preselected in the picker.
			RESTR_COLLECTOR.addAll(ALLE_COLLECTOR);
		}
		else
		{
			// The stored restrictors are preselected as they are, even if some no longer match any
			// pending task.
			RESTR_COLLECTOR.addAll(TaskExtended.cvTaskRestrictors);
		}
	}

	/**
	 * (re)make tooltip-art and -content
	 */
	private synchronized void makeTooltipEtc()
	{
		String title = null;
		// also noch richtig arangieren
		FTOOLTIP_COLLECTOR.clear();
		if (TaskExtended.cvTaskRestrictors.isEmpty())
		{
			ivRestrictionPresent = false;
			title = Babel.get("ALL_TASK_ARE_USED_FOR_HIGHLIGHTING");
			FTOOLTIP_COLLECTOR.addAll(ALLE_COLLECTOR);
		}
		else
		{
			ivRestrictionPresent = true;
			title = Babel.get("THESE_TASKS_ARE_USED_FOR_HIGHLIGHTING");
			FTOOLTIP_COLLECTOR.addAll(TaskExtended.cvTaskRestrictors);
		}
		setToolTipText(TaskExtended.getToolTipStringForTriangleButton(title, FTOOLTIP_COLLECTOR));
	}

	@Override
	public void drawExtra(Graphics g)
	{
		// dreieck
		Dimension dim = getSize();
		// With a width of 20, siz is 14, so the triangle is (3,3),(14,3),(3,14) in the upper-left
		// corner. The hypotenuse is drawn in black and the top and left edges in white.
		int siz = dim.width - 6;
		g.setColor(ivRestrictionPresent ? UIDef.ALARM_COLOR : UIDef.SELECTED_BACKGROUND);
		g.fillPolygon(
			new int[] { 3, siz, 3 },
			new int[] { 3, 3, siz },
			3);
		g.setColor(Color.black);
		g.drawLine(3, siz, siz, 3);
		g.setColor(Color.white);
		g.drawLine(3, 3, siz, 3);
		g.drawLine(3, 3, 3, siz);
	}
}
