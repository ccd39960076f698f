package mausoleum.inspector.actions.mouse;

import java.util.Vector;

import mausoleum.rack.frame.MausoleumPool;

/**
 * Shows the pool. It is always available and does not look at the selection.
 */
public class MAPoolShow extends MouseAction
{

	@Override
	public String getBabel()
	{
		return "SHOW_POOL_SHORT";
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

		// No privilege, group or touchable check applies. A null or empty selection also returns
		// true.
		if (withExecution)
		{

			MausoleumPool.showPool();

		}

		return true;

	}

}
