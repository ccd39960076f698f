/*
 * Declares which cage properties make up the columns of the "cages" sheet and registers them with
 * ExcelManager when the class loads. After a cage is read from its row, alterObject attaches the
 * visits and tasks that were collected for that cage id from the other sheets.
 */
package mausoleum.server.export;

import de.mellerel.netobjects.objectstore.IDObject;

import java.util.HashMap;
import java.util.Vector;

import jxl.Sheet;

import mausoleum.cage.Cage;
import mausoleum.mouse.TaskExtended;
import mausoleum.visit.Visit;

/**
 * Columns of the "cages" sheet (the key without its prefix is the header). The visits and tasks of
 * a cage come from the "visits" and "tasks" sheets.
 */
public class CageSheet implements ExcelReadAfterBurner
{
	/**
	 * Every key must start with Cage.CAG_PREFIX, since the header is made by cutting that prefix
	 * off.
	 */
	private static final String[] KEYS = { Cage.FLAG, Cage.POSITION, Cage.PSEUDOID, Cage.COMMENT, Cage.LICENSEID,
			Cage.SUPERCAGE, Cage.SUBCAGEL, Cage.SUBCAGER, Cage.SIDE, Cage.AN_TAG, Cage.ROOM, Cage.CAGETALKER_ID };

	public static HashMap cvDict = new HashMap(20);

	public static Vector cvCols = new Vector(20);

	static
	{
		ExcelManager.add(ExcelManager.cvDict, cvDict);
		ExcelManager.add(ExcelManager.HEADERS1, cvCols);
		for (int i = 0; i < KEYS.length; i++)
		{
			String header = KEYS[i].substring(Cage.CAG_PREFIX.length());
			cvDict.put(header, KEYS[i]);
			cvCols.add(header);
		}
		ExcelManager.add(ExcelManager.HEADERS2, cvCols);
	}

	public void alterObject(IDObject ido, Sheet sheet, int row, Vector headers, HashMap sonderObjects)
	{
		Object id = ido.get("IDO_ID");
		// Without an id no collected visits or tasks can be found for the cage.
		if (id == null) return;
		Vector v = MouseSheet.getCollected(sonderObjects, ExcelManager.HT_VISITS_BY_CAGE, id);
		// When nothing was collected the property is left as it is rather than set to an empty
		// array.
		if (v != null) ido.set(Cage.VISIT, v.toArray(new Visit[v.size()]));
		v = MouseSheet.getCollected(sonderObjects, ExcelManager.HT_CAGE_TASKS, id);
		if (v != null) ido.set(Cage.TASKS, v.toArray(new TaskExtended[v.size()]));
	}
}
