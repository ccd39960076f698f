/*
 * Describes the strains sheet: its column list and the mapping from each column header to the
 * strain attribute it holds. Both are set up once when the class loads.
 */
package mausoleum.server.export;

import java.util.HashMap;
import java.util.Vector;

public class StrainSheet
{

	public static final String SHEET_NAME = "strains";
	private static final String HEADER_NAME = "NAME";
	private static final String HEADER_COLOR = "COLOR";
	private static final String HEADER_ENTERERID = "ENTERER";
	private static final String HEADER_DESCRIPTION = "DESCRIPTION";
	private static final String HEADER_MAT_LIMIT = "MATURITY_LIMIT";

	private static final String[] HEADERS = { HEADER_NAME, HEADER_COLOR, HEADER_ENTERERID, HEADER_DESCRIPTION,
			HEADER_MAT_LIMIT };

	public static HashMap cvDict = null;

	public static Vector cvCols = null;

	static {
		cvDict = new HashMap(20);
		// ExcelManager.add is given the shared dictionary before this sheet's header-to-attribute
		// pairs are filled in.
		ExcelManager.add(ExcelManager.cvDict, cvDict);
		cvDict.put(HEADER_NAME, "STR_NAME");
		cvDict.put(HEADER_COLOR, "STR_COLOR");
		cvDict.put(HEADER_ENTERERID, "STR_ENTERER");
		cvDict.put(HEADER_DESCRIPTION, "STR_DESCRIPTION");
		cvDict.put(HEADER_MAT_LIMIT, "STR_MATLIM");

		cvCols = new Vector(20);
		// Column order is HEADERS1, this sheet's five headers, then HEADERS2.
		ExcelManager.add(ExcelManager.HEADERS1, cvCols);
		ExcelManager.add(HEADERS, cvCols);
		ExcelManager.add(ExcelManager.HEADERS2, cvCols);
	}
}
