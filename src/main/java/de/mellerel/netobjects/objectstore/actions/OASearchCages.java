/*
 * Finds the IDs of every cage of the request's group, living or ended, whose cage number equals
 * the requested Integer, and answers them as a Vector of Long.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;

/**
 * IDs of all cages of the group, living or ended, that carried a cage number (32, Integer), as
 * Vector of Long.
 */
public class OASearchCages extends OBRHAction {

	public OASearchCages() {
		super(ObjectRequest.ACTION_SEARCH_CAGES, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Both a numeric payload and a group are needed; otherwise the request is denied.
		if (!(or.ivObject instanceof Integer) || or.ivGroup == null) {
			obrhs.denyRequest(or);
			return;
		}
		int number = ((Integer)or.ivObject).intValue();
		Vector cages = new Vector();
		// The type 2 objects of the group are collected into the Vector that is passed in.
		ObjectStore.getAllObjects(2, or.ivGroup, cages);
		Vector res = new Vector();
		for (Iterator it = cages.iterator(); it.hasNext();) {
			IDObject cage = (IDObject)it.next();
			// A cage with no number reads as Integer.MIN_VALUE, so it matches only a request for
			// that value. Asking for 17 returns the IDs of every cage that existed with number 17,
			// which may be several.
			if (cage.existed() && cage.getInt(Cage.PSEUDOID, Integer.MIN_VALUE) == number) {
				res.add(cage.getLongID());
			}
		}
		// No match still grants the request, with an empty Vector.
		obrhs.denyOrFinish(or, true, res);
	}
}
