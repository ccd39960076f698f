/*
 * Maps the object-group sheet's headers to IDObjectGroup attribute keys and sets its column order.
 * All of this happens in a static block that runs once when the class loads.
 */
package mausoleum.server.export;

import java.util.HashMap;
import java.util.Vector;

import mausoleum.idobjectgroup.IDObjectGroup;

/**
 * Columns of the "object_groups" sheet.
 */
public class IDObjectGroupSheet
{
	private static final String[] HEADERS = { "NAME", "COMMENT", "COLOR", "IDS", "INHERITABLE" };

	private static final String[] KEYS = { IDObjectGroup.NAME, IDObjectGroup.COMMENT, IDObjectGroup.COLOR, IDObjectGroup.IDS, IDObjectGroup.INHERITABLE };

	public static HashMap cvDict = new HashMap(20);

	public static Vector cvCols = new Vector(20);

	static
	{
		ExcelManager.add(ExcelManager.cvDict, cvDict);
		// HEADERS and KEYS pair up by index, so both arrays must keep the same length and order.
		for (int i = 0; i < HEADERS.length; i++) cvDict.put(HEADERS[i], KEYS[i]);
		ExcelManager.add(ExcelManager.HEADERS1, cvCols);
		ExcelManager.add(HEADERS, cvCols);
		ExcelManager.add(ExcelManager.HEADERS2, cvCols);
	}
}
