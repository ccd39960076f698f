/*
 * Embryo-transfer result table for the mouse inspector, differing from MTResult only in title and
 * default columns. Service caretakers get an extra leading GROUP column.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;

import mausoleum.main.MausoleumClient;
import mausoleum.tables.MausoleumTableModel;

public class MTSpecResEmbryoTransferInMouseInspector extends MTResult
{

	public MausoleumTableModel getDefaultModel()
	{
		return new MTSpecResEmbryoTransferInMouseInspector();
	}

	@Override
	public String getDisplayName()
	{
		return Babel.get("TDN_EMBRYO_TRANSFERS_MOUSEINSP");
	}

	@Override
	public int[] getWidths()
	{
		// Widths pair by position with getDefaultColumnNames, so both lists must keep the same
		// length and order.
		if (MausoleumClient.isServiceCaretaker())
			return new int[] { 70, 20, 50, 70 };
		return new int[] { 20, 50, 70 };
	}

	@Override
	public String[] getDefaultColumnNames()
	{
		if (MausoleumClient.isServiceCaretaker())
			return new String[] { "GROUP", "EARTAGSHORT", "RTE_DATE", "RTE_RESEARCHER" };
		return new String[] { "EARTAGSHORT", "RTE_DATE", "RTE_RESEARCHER" };
	}

}
