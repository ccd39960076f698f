package mausoleum.server.export;

import java.util.HashMap;
import java.util.Vector;

import mausoleum.rack.Rack;

/**
 * Columns of the "racks" sheet. The occupation array is left out: the server derives it from the
 * cages.
 */
public class RackSheet
{
	private static final String[] HEADERS = { "NAME", "SIDES", "ROWS", "COLUMNS", "CAGES", "ROOM", "KEEPING_TYPE" };

	private static final String[] KEYS = { Rack.NAME, Rack.SIDES, Rack.ROWS, Rack.COLUMNS, Rack.CAGES, Rack.ROOM, Rack.HALTUNGSFORM };

	public static HashMap cvDict = new HashMap(20);

	public static Vector cvCols = new Vector(20);

	static
	{
		ExcelManager.add(ExcelManager.cvDict, cvDict);
		// HEADERS and KEYS must stay the same length and order, because header i is read into key
		// i.
		for (int i = 0; i < HEADERS.length; i++) cvDict.put(HEADERS[i], KEYS[i]);
		// Column order is HEADERS1, then these headers, then HEADERS2.
		ExcelManager.add(ExcelManager.HEADERS1, cvCols);
		ExcelManager.add(HEADERS, cvCols);
		ExcelManager.add(ExcelManager.HEADERS2, cvCols);
	}
}
