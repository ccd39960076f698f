package mausoleum.rack.frame;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.util.Iterator;
import java.util.TreeSet;

import mausoleum.main.MausoleumClient;
import mausoleum.mouse.TaskExtended;
import mausoleum.task.standards.StandardTask;

/**
 * Klasse, die die restriktion der anzuzeigenden tasks verkapselt
 */
public class TriangleRestrictor implements Comparable
{
	public int ivProcType;
	public String ivGroup;
	public String ivDescription;
	public String ivDisplay;
	public Color ivCol;
	// kennzeichen, ob die description missing ist,
	// u. damit ans ende der liste gehaengt werden soll
	public boolean ivDescMissing;

	/**
	 * statische methode zum feststellen, ob der uebergebene task in den restrictoren drin steht
	 * 
	 * @param task
	 * @param restrictors
	 * @return TRUE, falls er drinsteht
	 */
	public static boolean isPresent(TaskExtended task, TreeSet restrictors)
	{
		// This is a linear scan with match, because the set is ordered by display text rather than
		// by the matching criteria.
		for (final Iterator iter = restrictors.iterator(); iter.hasNext();)
		{
			final TriangleRestrictor restr = (TriangleRestrictor) iter.next();
			if (restr.match(task))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * construct me from a task
	 * 
	 * @param task
	 */
	public TriangleRestrictor(TaskExtended task)
	{
		ivDescription = task.getDescription(task.ivGroup, true, task.ivExtraObject);
		ivDisplay = ivDescription;

		ivProcType = task.ivProcType;

		// A null or blank description gets a placeholder display text and is sorted last.
		if (ivDescription == null || ivDescription.trim().length() == 0)
		{
			ivDisplay = new StringBuffer("<").append(Babel.get("DESCRIPTION_MISSING")).append(">").toString();
			ivDescMissing = true;
		}

		// The group is recorded and shown only for service caretakers on group tasks with a proc
		// type other than 0 and -1. match applies the same condition.
		if (MausoleumClient.isServiceCaretaker()
			&& ivProcType != 0
			&& ivProcType != -1
			&& StandardTask.isGroupTask(ivProcType))
		{
			ivGroup = task.ivGroup;
			ivDisplay = new StringBuffer(ivDisplay).append(" (").append(task.ivGroup).append(")").toString();
		}

		ivCol = task.getColor(task.ivGroup);
	}

	/**
	 * vergleich / matching
	 * 
	 * @param task
	 */
	public boolean match(TaskExtended task)
	{
		if (task.ivProcType == ivProcType)
		{
			if (MausoleumClient.isServiceCaretaker()
				&& ivProcType != 0
				&& ivProcType != -1
				&& StandardTask.isGroupTask(ivProcType))
			{
				// A null group matches only a task whose group is also null.
				if (ivGroup == null ? task.ivGroup != null : !ivGroup.equals(task.ivGroup))
				{
					return false;
				}
			}
			return ivDescription.equals(task.getDescription(task.ivGroup, true, task.ivExtraObject));
		}
		else
		{
			return false;
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return ivDisplay;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		// Equality depends on display text alone, so restrictors built from different tasks with
		// the same text are equal.
		if (obj instanceof TriangleRestrictor && ((TriangleRestrictor) obj).ivDisplay.equals(ivDisplay))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o)
	{
		if (o instanceof TriangleRestrictor)
		{
			TriangleRestrictor tr = (TriangleRestrictor) o;
			// Entries with a missing description are ordered after all others.
			if (ivDescMissing)
			{
				return 1;
			}
			else if (tr.ivDescMissing)
			{
				return -1;
			}
			else
			{
				return this.ivDisplay.compareToIgnoreCase(tr.ivDisplay);
			}
		}
		else
		{
			// Anything that is not a restrictor compares as equal.
			return 0;
		}
	}
}
