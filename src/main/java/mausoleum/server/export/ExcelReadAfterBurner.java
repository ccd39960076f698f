package mausoleum.server.export;

import de.mellerel.netobjects.objectstore.IDObject;

import java.util.HashMap;
import java.util.Vector;

import jxl.Sheet;

/**
 * Completes an object read from a row of a primary sheet with what the extra sheets collected in
 * sonderObjects, before the object is committed and saved.
 */
public interface ExcelReadAfterBurner
{
    /**
     * headers lists the sheet's column names in order, so a name's index is its cell column.
     */
    public void alterObject(IDObject ido, Sheet sheet, int row, Vector headers, HashMap sonderObjects);
}
