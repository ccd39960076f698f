/*
 * Sets the process type, initializes IDObject, and builds a DataLayerMausoleumDB only for its
 * constructor's effects, then exits.
 */
package mausoleum.db;

import de.mellerel.netobjects.objectstore.IDObject;

import mausoleum.datalayer.DataLayerMausoleumDB;
import mausoleum.main.ProcessDefinition;

public class DBTest2 {

    public static void main(String[] args) {
        ProcessDefinition.setProcessType(1);
        IDObject.init();

        new DataLayerMausoleumDB();

        System.exit(0);
    }
}
