package mausoleum.server.export;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import jxl.Sheet;

/**
 * Columns of the "experiments" sheet. The possible values (EXP_POSV) are an Object[] that the
 * generic reader leaves out; they stand '|'-separated in the POSSIBLE_VALUES column and are read as
 * the command EXPNEW stores them: Integer limits for type 2, Double limits for type 3, else text.
 */
public class ExperimentSheet implements ExcelReadAfterBurner
{
	private static final String HEADER_POSSIBLE_VALUES = "POSSIBLE_VALUES";

	private static final String[] HEADERS = { "NAME", "TYPE", "UNIT", "ENTERER", "DESCRIPTION", HEADER_POSSIBLE_VALUES };

	/**
	 * KEYS has no entry for POSSIBLE_VALUES, and the loop below runs over KEYS, so that header
	 * gets no generic mapping and is left to alterObject.
	 */
	private static final String[] KEYS = { "EXP_NAME", "EXP_TYPE", "EXP_UNIT", "EXP_ENTERER", "EXP_DESC" };

	public static HashMap cvDict = new HashMap(20);

	public static Vector cvCols = new Vector(20);

	static
	{
		ExcelManager.add(ExcelManager.cvDict, cvDict);
		for (int i = 0; i < KEYS.length; i++) cvDict.put(HEADERS[i], KEYS[i]);
		// Column order is HEADERS1, then these headers, then HEADERS2.
		ExcelManager.add(ExcelManager.HEADERS1, cvCols);
		ExcelManager.add(HEADERS, cvCols);
		ExcelManager.add(ExcelManager.HEADERS2, cvCols);
	}

	public void alterObject(IDObject ido, Sheet sheet, int row, Vector headers, HashMap sonderObjects)
	{
		int col = headers.indexOf(HEADER_POSSIBLE_VALUES);
		if (col == -1) return;
		String[] values = (String[])ExcelManager.getObject(sheet, col, row, String[].class);
		if (values == null) return;
		// EXP_TYPE must already be set from the row; a missing type reads as 0 and keeps the
		// values as text.
		int type = ido.getInt("EXP_TYPE", 0);
		Object[] posv = new Object[values.length];
		try
		{
			// For type 2, the cells "5" and " 10" give Integer 5 and Integer 10. Other types keep
			// the text untrimmed.
			for (int i = 0; i < values.length; i++)
				posv[i] = type == 2 ? (Object)new Integer(values[i].trim()) : type == 3 ? (Object)new Double(values[i].trim()) : values[i];
		}
		catch (NumberFormatException e)
		{
			Log.warn("Experiment limits are not numbers: " + Arrays.asList(values), ExperimentSheet.class);
			return;
		}
		ido.set("EXP_POSV", posv);
	}
}
