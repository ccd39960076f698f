package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The head of service works as guru of a group (81, group name; null ends it): besides the
 * service group, the objects and changes of that group are now sent to this client.
 */
public class OASetGroupForObjects extends OBRHAction {

	public OASetGroupForObjects() {
		super(ObjectRequest.ACTION_SET_GROUP_FOR_OBJECTS, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		String group = (String)or.ivObject;
		// Only a session of the service group may do this. A null group always passes and ends the
		// extra group; any other group must be enabled.
		boolean ok = DataLayer.SERVICE_GROUP.equals(obrhs.ivGroupName)
			&& (group == null || DataLayer.cvDataLayer.isGroupEnabled(group));
		// On denial the previous extra group stays.
		if (ok) {
			obrhs.ivGroupNameHOSExtra = group;
		}
		obrhs.denyOrFinish(or, ok);
	}
}
