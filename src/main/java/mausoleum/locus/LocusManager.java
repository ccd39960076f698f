/*
 * Keeps one LocusManager, created through init and registered under the same store type code that
 * the locus lookups use. It also offers a static lookup of a single Locus by ID and group.
 */
package mausoleum.locus;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectStore;

import mausoleum.main.ProcessDefinition;

/**
 * dient zur Verwaltung der Loci.
 */

public class LocusManager extends ObjectManager  {

	public static LocusManager cvInstance;

	public static void init() {
	    if (cvInstance == null)
	            cvInstance = new LocusManager();
	}

	/**
	 * Only a client process disposes and clears the instance; in any other process, exit leaves it
	 * in place.
	 */
	public static void exit() {
	    if (ProcessDefinition.isClient() && (cvInstance != null))  {
	            cvInstance.dispose();
	            cvInstance = null;
	    }
	}

	public static Locus getLocus(long id, String group) {
	    return (Locus) ObjectStore.getObjectDeadOrAlive(14,
	                    id, group, null, false);
	}

	/**
	 * Private, so init() is the only place an instance is created.
	 */
	private LocusManager() {
	    super(14);
	}

}
