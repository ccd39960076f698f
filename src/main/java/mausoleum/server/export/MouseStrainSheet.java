/*
 * Reads the strain sheet one row at a time, picking the mouse id, strain id and fraction by header
 * name. Each complete row becomes an IndexObject appended to the list kept for that mouse in the
 * map under ExcelManager.HT_MOUSE_STRAINS. MouseSheet later reads those lists to set the mouse's
 * strains.
 */
package mausoleum.server.export;

import de.mellerel.netobjects.objectstore.IndexObject;

import java.util.HashMap;
import java.util.Vector;

import jxl.Sheet;

/**
 * Reads the "mouse_strains" sheet: one row per strain share of a mouse (strain id and its
 * fraction), collected by mouse id.
 */
public class MouseStrainSheet implements SonderObjectReader
{
	private static final String HEADER_MOUSEID = "MOUSE_ID";
	private static final String HEADER_STRAINID = "STRAIN_ID";
	private static final String HEADER_FRACTION = "FRACTION";

	private static final String[] HEADERS = { HEADER_MOUSEID, HEADER_STRAINID, HEADER_FRACTION };

	/**
	 * Names the one map this reader fills. The map must already be in sonderObjects, since
	 * readSonderLine looks it up but does not create it.
	 */
	public static final String[] SERVED_EXTRA_HASHMAPS = { ExcelManager.HT_MOUSE_STRAINS };

	public static Vector cvCols = new Vector(20);

	static
	{
		ExcelManager.add(HEADERS, cvCols);
	}

	public void readSonderLine(Sheet sheet, int row, Vector headers, HashMap sonderObjects)
	{
		Long mouseID = null;
		Long strainID = null;
		Double fraction = null;
		for (int col = 0; col < headers.size(); col++)
		{
			String header = (String)headers.elementAt(col);
			if (header.equals(HEADER_MOUSEID)) mouseID = (Long)ExcelManager.getObject(sheet, col, row, Long.class);
			else if (header.equals(HEADER_STRAINID)) strainID = (Long)ExcelManager.getObject(sheet, col, row, Long.class);
			else if (header.equals(HEADER_FRACTION)) fraction = (Double)ExcelManager.getObject(sheet, col, row, Double.class);
		}
		// A row that lacks any of the three values is skipped without a message.
		if ((mouseID == null) || (strainID == null) || (fraction == null)) return;
		HashMap hm = (HashMap)sonderObjects.get(SERVED_EXTRA_HASHMAPS[0]);
		Vector v = (Vector)hm.get(mouseID);
		if (v == null)
		{
			v = new Vector();
			hm.put(mouseID, v);
		}
		// 8 is the strain object type, the same type StrainManager passes to its superclass.
		v.add(new IndexObject(8, strainID.longValue(), fraction.doubleValue()));
	}
}
