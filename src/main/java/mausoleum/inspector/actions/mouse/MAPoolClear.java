/*
 * Always available. On execution it empties the whole pool, whatever the selection, group or
 * touchable flag.
 */
package mausoleum.inspector.actions.mouse;

import java.util.Vector;

import mausoleum.rack.frame.MausoleumPool;

public class MAPoolClear extends MouseAction
{

	@Override
	public String getBabel()
	{
		return "CLEAR_POOL_SHORT";
	}

	@Override
	public boolean availableForPopup()
	{
		return false;
	}

	@Override
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup,
							   boolean touchable)
	{

		if (withExecution)
		{

			MausoleumPool.clearPool();

		}

		return true;

	}

}
