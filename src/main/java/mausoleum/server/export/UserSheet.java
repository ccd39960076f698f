/*
 * Describes the users sheet: the column list and the header-to-attribute mapping for user objects,
 * such as PASSWORD to USR_PASSWORD, both built once in the static initializer.
 */
package mausoleum.server.export;

import java.util.HashMap;
import java.util.Vector;

public class UserSheet
{
    public static final String SHEET_NAME = "users";
    private static final String HEADER_NAME = "NAME";
    private static final String HEADER_PASSWORD = "PASSWORD";
    private static final String HEADER_MODE = "MODE";
    private static final String HEADER_EMAIL = "EMAIL";
    private static final String HEADER_LANGUAGE = "LANGUAGE";
    private static final String HEADER_COLOR = "COLOR";
    private static final String HEADER_OWNERGROUPS = "OWNER_GROUPS";

    private static final String[] HEADERS = {
	HEADER_NAME,
	HEADER_PASSWORD,
	HEADER_MODE,
	HEADER_EMAIL,
	HEADER_LANGUAGE,
	HEADER_COLOR,
	HEADER_OWNERGROUPS};

    public static HashMap cvDict = null;

    public static Vector cvCols = null;

    static
    {
	cvDict = new HashMap(20);
	ExcelManager.add(ExcelManager.cvDict, cvDict);
	// Entries may be put in any order because lookups are by header text; each of the seven
	// headers in HEADERS has exactly one entry.
	cvDict.put(HEADER_MODE, "USR_MODE");
	cvDict.put(HEADER_PASSWORD, "USR_PASSWORD");
	cvDict.put(HEADER_NAME, "USR_NAME");
	cvDict.put(HEADER_EMAIL, "USR_EMAIL");
	cvDict.put(HEADER_LANGUAGE, "USR_LANGUAGE");
	cvDict.put(HEADER_COLOR, "USR_COLOR");
	cvDict.put(HEADER_OWNERGROUPS, "USR_OWNER_GROUPS");

	cvCols = new Vector(20);
	// Own headers sit between the shared HEADERS1 and HEADERS2 blocks.
	ExcelManager.add(ExcelManager.HEADERS1, cvCols);
	ExcelManager.add(HEADERS, cvCols);
	ExcelManager.add(ExcelManager.HEADERS2, cvCols);
    }
}
