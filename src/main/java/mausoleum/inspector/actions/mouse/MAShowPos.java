package mausoleum.inspector.actions.mouse;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;

import mausoleum.cage.Cage;
import mausoleum.mouse.Mouse;
import mausoleum.rack.Rack;
import mausoleum.rack.frame.RackFrame;

/**
 * Shows the cages of the selected mice in the rack display. It is only offered when all of them
 * sit in one rack.
 */
public class MAShowPos extends MouseAction
{

	/**
	 * Run after the rack frame has shown the positions, so the selected cages become visible in its
	 * cage table.
	 */
	public static final Runnable RUNNABLE = new Runnable()
	{
		public void run()
		{
			RackFrame.ensureSelVisInRackTable();
		}
	};

	/**
	 * Collects the cages of the living mice into cagesOut and returns their common rack, or null if
	 * a mouse has no cage, a cage has no rack, or the cages are in different racks.
	 */
	public static Rack getCommonRack(Vector mice, HashSet cagesOut)
	{
		// A null or empty selection gives null, so nothing is shown.
		if (mice == null || mice.isEmpty())
			return null;
		Rack res = null;
		for (Iterator iter = mice.iterator(); iter.hasNext();)
		{
			Mouse mouse = (Mouse) iter.next();
			Cage cage = mouse.getActCage();
			if (cage == null)
				return null;
			Rack rack = cage.getSuperCageIfThere().getRack();
			if (rack == null)
				return null;
			if (res == null)
				res = rack;
			else if (res.getID() != rack.getID())
				return null;
			// On an early return cagesOut may already hold cages; checkAction clears it in every
			// case.
			cagesOut.add(cage);
		}
		return res;
	}

	@Override
	public String getBabel()
	{
		return "SHOWPOS";
	}

	@Override
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup,
							   boolean touchable)
	{
		boolean res = false;
		if (idObjects != null)
		{
			HashSet cages = new HashSet();
			Rack rack = getCommonRack(idObjects, cages);
			if (rack != null)
			{
				if (withExecution)
				{
					// The Vector is a copy of the set, so clearing the set afterwards does not
					// affect it.
					RackFrame.showCagePositionsForShowPosAction(new Vector(cages), idObjects);
					// invokeLater runs RUNNABLE after the current event, once the rack frame has
					// shown the positions.
					SwingUtilities.invokeLater(RUNNABLE);
				}
				res = true;
			}
			cages.clear();
		}
		return res;
	}

}
