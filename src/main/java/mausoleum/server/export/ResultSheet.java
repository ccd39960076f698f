/*
 * Reads one row of the results sheet into an MResult, picking fields by header name. The result is
 * appended to the list kept for its mouse id under ExcelManager.HT_MOUSE_RESULTS, which MouseSheet
 * later sets on the mouse. The loop only records the position of the result column. The result
 * cell is read after the loop because the class it is read as depends on the TYPE column, which
 * may stand to its right.
 */
package mausoleum.server.export;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import de.mellerel.netobjects.util.MyDate;

import jxl.Sheet;

import mausoleum.result.GPSCoordinates;
import mausoleum.result.MResult;

/**
 * Reads the "mouse_results" sheet: one row per result of a mouse, collected by mouse id. The result
 * cell is read as the class its type stands for (1 yes/no, 2 integer, 3 decimal, 4 and 5 text,
 * 7 GPS); images are not carried by sheets.
 */
public class ResultSheet implements SonderObjectReader
{
	private static final String HEADER_MOUSEID = "MOUSE_ID";
	private static final String HEADER_EXPERIMENTID = "EXPERIMENT_ID";
	private static final String HEADER_TYPE = "TYPE";
	private static final String HEADER_DATE = "DATE";
	private static final String HEADER_PERFORMER = "PERFORMER";
	private static final String HEADER_PSEUDOID = "PSEUDO_ID";
	private static final String HEADER_RESULT = "RESULT";

	private static final String[] HEADERS = { HEADER_MOUSEID, HEADER_EXPERIMENTID, HEADER_TYPE, HEADER_DATE, HEADER_PERFORMER, HEADER_PSEUDOID, HEADER_RESULT };

	/**
	 * Indexed by result type; for example, type 3 reads the result cell as a Double and type 7
	 * reads it as GPSCoordinates.
	 */
	private static final Class[] RESULT_CLASSES = { null, Boolean.class, Integer.class, Double.class, String.class, String.class, null, GPSCoordinates.class };

	public static final String[] SERVED_EXTRA_HASHMAPS = { ExcelManager.HT_MOUSE_RESULTS };

	public static Vector cvCols = new Vector(20);

	static
	{
		ExcelManager.add(HEADERS, cvCols);
	}

	public void readSonderLine(Sheet sheet, int row, Vector headers, HashMap sonderObjects)
	{
		Long mouseID = null;
		MResult result = new MResult();
		// Stays -1 when the sheet has no RESULT column, and then the row is dropped.
		int resultCol = -1;
		for (int col = 0; col < headers.size(); col++)
		{
			String header = (String)headers.elementAt(col);
			if (header.equals(HEADER_MOUSEID)) mouseID = (Long)ExcelManager.getObject(sheet, col, row, Long.class);
			else if (header.equals(HEADER_EXPERIMENTID))
			{
				Long l = (Long)ExcelManager.getObject(sheet, col, row, Long.class);
				if (l != null) result.ivExpID = l.longValue();
			}
			else if (header.equals(HEADER_PSEUDOID))
			{
				Long l = (Long)ExcelManager.getObject(sheet, col, row, Long.class);
				if (l != null) result.ivPseudoID = l.longValue();
			}
			else if (header.equals(HEADER_TYPE))
			{
				Integer i = (Integer)ExcelManager.getObject(sheet, col, row, Integer.class);
				if (i != null) result.ivResTyp = i.intValue();
			}
			else if (header.equals(HEADER_DATE))
			{
				Date d = (Date)ExcelManager.getObject(sheet, col, row, Date.class);
				// The date is stored as the day count returned by MyDate.getTage, not as
				// milliseconds.
				if (d != null) result.ivDate = MyDate.getTage(d.getTime());
			}
			else if (header.equals(HEADER_PERFORMER))
			{
				String s = (String)ExcelManager.getObject(sheet, col, row, String.class);
				if (s != null) result.ivPerformer = s;
			}
			else if (header.equals(HEADER_RESULT)) resultCol = col;
		}
		// A row is dropped when it has no mouse id or no result column, or when its type is below
		// 1 or above 7. The range check also keeps the array index below valid.
		if ((mouseID == null) || (resultCol == -1) || (result.ivResTyp <= 0) || (result.ivResTyp >= RESULT_CLASSES.length)) return;
		result.ivResult = ExcelManager.getObject(sheet, resultCol, row, RESULT_CLASSES[result.ivResTyp]);
		// A null result also drops the row, so every collected MResult carries a value.
		if (result.ivResult == null) return;
		HashMap hm = (HashMap)sonderObjects.get(SERVED_EXTRA_HASHMAPS[0]);
		Vector v = (Vector)hm.get(mouseID);
		// The first result of a mouse creates its list; later rows for the same id append to it.
		if (v == null)
		{
			v = new Vector();
			hm.put(mouseID, v);
		}
		v.add(result);
	}
}
