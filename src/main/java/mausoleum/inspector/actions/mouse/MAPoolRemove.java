/*
 * Removes the selected mice from the pool and then lets the active inspector panel re-check its
 * two pool buttons.
 */
package mausoleum.inspector.actions.mouse;

import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.rack.frame.MausoleumPool;

/**
 * Removes the selected mice from the pool.
 */
public class MAPoolRemove extends MouseAction
{

	@Override
	public String getBabel()
	{
		return "REM_FROM_POOL_SHORT";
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

		// Any non-empty selection qualifies, with no privilege or group check.
		if (idObjects != null && !idObjects.isEmpty())
		{

			if (withExecution)
			{

				MausoleumPool.removeFromPool(idObjects);
				if (Inspector.cvActPanel != null)
				{
					// Pool membership has changed, so both the add and the remove button must
					// re-evaluate their enabled state.
					Inspector.cvActPanel.manageButEnabling("MA_ADD_TO_POOL", commonGroup, touchable);
					Inspector.cvActPanel.manageButEnabling("MA_REM_FROM_POOL", commonGroup, touchable);
				}

			}

			return true;

		}
		else
		{
			return false;
		}

	}

}
