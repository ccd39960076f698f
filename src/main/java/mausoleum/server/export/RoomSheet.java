/*
 * Maps the room sheet's headers to the ROM_ attribute keys. It places them between
 * ExcelManager.HEADERS1 and HEADERS2 in a static block run when the class loads.
 */
package mausoleum.server.export;

import java.util.HashMap;
import java.util.Vector;

/**
 * Columns of the "rooms" sheet.
 */
public class RoomSheet
{
	private static final String[] HEADERS = { "NAME", "DESCRIPTION", "SECURITY", "BUILDING_SPECIFICS", "BUILDING", "ACCESSIBLE" };

	private static final String[] KEYS = { "ROM_NAME", "ROM_DESC", "ROM_SECURITY", "ROM_BBS", "ROM_BUILDING", "ROM_ACCESSIBLE" };

	public static HashMap cvDict = new HashMap(20);

	public static Vector cvCols = new Vector(20);

	static
	{
		ExcelManager.add(ExcelManager.cvDict, cvDict);
		// HEADERS and KEYS pair up by index, so both must keep the same order.
		for (int i = 0; i < HEADERS.length; i++) cvDict.put(HEADERS[i], KEYS[i]);
		ExcelManager.add(ExcelManager.HEADERS1, cvCols);
		ExcelManager.add(HEADERS, cvCols);
		ExcelManager.add(ExcelManager.HEADERS2, cvCols);
	}
}
