package mausoleum.inspector.panels;

import java.util.Vector;

/**
 * Implemented by inspector tab panels so each can refresh from the current selection.
 */
public interface IPTabPanel
	{
	/**
	 * Adapts the panel to the currently selected objects.
	 * @param selObjects - the selected objects
	 * @param mice - mice related to the selection
	 * @param changeSensitives - change sensitive objects related to the selection
	 */
	public void adapt(final Vector selObjects, final Vector mice, final Vector changeSensitives);

	}
