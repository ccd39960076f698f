/*
 * Contract for writing an object as rows and returning the next free row.
 */
package mausoleum.server.export;

import de.mellerel.netobjects.objectstore.IDObject;

import jxl.write.WritableSheet;

public interface SpecialHandler
{

    public int handle(IDObject ido, WritableSheet sheet, int row);
}
