package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import mausoleum.cage.colors.GroupColorManager;

/**
 * The head of service sets the colours of the groups (60, colour map in transport form); saved
 * in the service group.
 */
public class OAChangeGroupColors extends OBRHAction {

	public OAChangeGroupColors() {
		super(ObjectRequest.ACTION_CHANGE_GROUP_COLORS, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Always answered with finish, whatever groupColorsChange does with the map.
		GroupColorManager.groupColorsChange((String)or.ivObject);
		or.ivObject = null;
		obrhs.finishRequest(or);
	}
}
