package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;

import java.awt.Point;

import mausoleum.mouse.Mouse;

/**
 * describes a TableModel for short mouse displays (mouse tabs of the inspector panels)
 */
public class MTMouseMikro extends MTMouse
{
	public MTMouseMikro()
	{
		// Neither owner nor room filter: the tab shows exactly the mice it is given.
		super(false, false);
	}

	public String getDisplayName()
	{
		return Babel.get("TDN_MOUSE_MICRO");
	}

	public int[] getWidths()
	{
		return new int[]{25, 55, 25, 45, 40, 70, 110};
	}

	public String[] getDefaultColumnNames()
	{
		return new String[]{STR_MARK, STR_EARTAG, STR_SEX, STR_CAGE, STR_AGE, STR_LINE, STR_GT};
	}

	public void processDoubleClick(Point point, Point screenPoint){}

	/** hier wird nicht nach Besitzer gefiltert */
	public boolean filterByOwner(Mouse mouse)
	{
		// Every mouse passes, so a mouse is never hidden for its owner.
		return true;
	}
}
