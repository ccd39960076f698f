package mausoleum.inspector.actions.mouse;

import java.util.Vector;

import mausoleum.requester.LabelPrintRequester;

/**
 * Prints labels for the selected mice.
 */
public class MAPrintLabel extends MouseAction
{

	@Override
	public String getBabel()
	{
		return "PRINTLABEL";
	}

	@Override
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup,
							   boolean touchable)
	{
		boolean res = false;
		// Like the cage labels, any non-empty selection can print.
		if (idObjects != null && !idObjects.isEmpty())
		{
			if (withExecution)
			{
				// false = mouse labels
				new LabelPrintRequester(idObjects, false);
			}
			// The result does not depend on withExecution, so enabling and executing agree.
			res = true;
		}
		return res;
	}

}
