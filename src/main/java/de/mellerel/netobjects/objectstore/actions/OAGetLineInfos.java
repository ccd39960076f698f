package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import java.util.TreeMap;

import mausoleum.factsheets.service.ServiceLineCollector;

/**
 * The overview of the lines of all groups for the head of service (61), as TreeMap.
 */
public class OAGetLineInfos extends OBRHAction {

	public OAGetLineInfos() {
		super(ObjectRequest.ACTION_GET_LINE_INFOS, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// No input is read; only a null collection denies.
		TreeMap res = ServiceLineCollector.collectLineInfos();
		obrhs.denyOrFinish(or, res != null, res);
	}
}
