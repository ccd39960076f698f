/*
 * Describes the "licenses" sheet for spreadsheet export and import. It holds a fixed list of
 * column headers, a table from each header to a license property name, and the full column list
 * this sheet uses. Static initializers build both tables once, when the class is loaded.
 * alterObject is the ExcelReadAfterBurner hook that runs after a row is read, and here it leaves
 * the object as it is.
 */
package mausoleum.server.export;

import de.mellerel.netobjects.objectstore.IDObject;

import java.util.HashMap;
import java.util.Vector;

import jxl.Sheet;

/**
 * Dient zum Export / Import des Licenses Datenbestandes
 */
public class LicenseSheet implements ExcelReadAfterBurner
{
    /**
     * Name of the sheet this class describes.
     */
    public static final String SHEET_NAME = "licenses";

    private static final String HEADER_NAME               = "NAME";
    private static final String HEADER_HOLDER             = "HOLDER";
    private static final String HEADER_STARTDATE          = "STARTDATE";
    private static final String HEADER_ENDDATE            = "ENDDATE";
    private static final String HEADER_MAX_MOUSE_COUNT    = "MAX_MOUSE_COUNT";
    private static final String HEADER_AKT_MOUSE_COUNT    = "AKT_MOUSE_COUNT";
    private static final String HEADER_USERIDS            = "USERIDS";
    private static final String HEADER_COMMENT            = "COMMENT";
    private static final String HEADER_COLOR              = "COLOR";
    private static final String HEADER_REM_BY_DEATH        = "REM_BY_DEATH";
    private static final String HEADER_REM_BY_SACRIFICE          = "REM_BY_SACRIFICE";
    private static final String HEADER_REM_BY_EXPORT        = "REM_BY_EXPORT";
    private static final String HEADER_REM_BY_REMOVAL        = "REM_BY_REMOVAL";

    /**
     * The order here sets where the license columns sit in cvCols, between ExcelManager.HEADERS1
     * and ExcelManager.HEADERS2.
     */
    private static final String[] HEADERS = new String[] 
    {
            HEADER_NAME,
            HEADER_HOLDER,
            HEADER_STARTDATE, HEADER_ENDDATE, HEADER_MAX_MOUSE_COUNT, HEADER_AKT_MOUSE_COUNT, HEADER_USERIDS, HEADER_COMMENT,
            HEADER_COLOR, HEADER_REM_BY_DEATH, HEADER_REM_BY_SACRIFICE, HEADER_REM_BY_EXPORT, HEADER_REM_BY_REMOVAL
    };

    //	Puffer fuer die Hashtables, die bei Eximport gebraucht werden
    public static HashMap cvDict = null;
    public static Vector cvCols = null;

    static
    {
        // Header-to-property table. It is passed to ExcelManager.add together with
        // ExcelManager.cvDict before any entry is put into it.
        cvDict = new HashMap(20);
        ExcelManager.add(ExcelManager.cvDict, cvDict);

        // Eight of the thirteen headers get a property name here. AKT_MOUSE_COUNT and the four
        // REM_BY_ headers have no entry in this table.
        cvDict.put(HEADER_NAME,                 "LIC_NAME");
        cvDict.put(HEADER_HOLDER,                "LIC_LH");
        cvDict.put(HEADER_STARTDATE,             "LIC_SD");
        cvDict.put(HEADER_ENDDATE,               "LIC_ED");
        cvDict.put(HEADER_MAX_MOUSE_COUNT,       "LIC_MMC");
        cvDict.put(HEADER_USERIDS,             "LIC_UI");
        cvDict.put(HEADER_COMMENT,               "LIC_CO");
        cvDict.put(HEADER_COLOR,                "LIC_COL");
    }

    static
    {
        // Columns are added as ExcelManager.HEADERS1, then this sheet's HEADERS, then
        // ExcelManager.HEADERS2. Swapping these calls changes the column list.
        cvCols = new Vector(20);
        ExcelManager.add(ExcelManager.HEADERS1, cvCols);
        ExcelManager.add(HEADERS, cvCols);
        ExcelManager.add(ExcelManager.HEADERS2, cvCols);
    }

    public void alterObject(IDObject ido, Sheet sheet, int row, Vector headers, HashMap sonderObjects)
    {
    }

}
