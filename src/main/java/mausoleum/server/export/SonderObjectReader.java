/*
 * Contract for reading one sheet row into the shared sonderObjects collections.
 */
package mausoleum.server.export;

import java.util.HashMap;
import java.util.Vector;

import jxl.Sheet;

public interface SonderObjectReader
{
    public void readSonderLine(Sheet sheet, int row, Vector cols, HashMap sonderObjects);
}
