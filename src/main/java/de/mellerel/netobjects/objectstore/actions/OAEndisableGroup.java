package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The administrator enables or disables a group (80, group, Boolean enable as extra object);
 * disabling logs out its clients. Denied when nothing changed.
 */
public class OAEndisableGroup extends OBRHAction {

	public OAEndisableGroup() {
		super(ObjectRequest.ACTION_ENDISABLE_GROUP, SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		if (!obrhs.ivCommunicator.isAdministrator()) {
			obrhs.denyRequest(or);
			return;
		}
		String group = (String)or.ivObject;
		// Denied for a missing group, a flag that is not a Boolean, or when enDisAbleGroup reports
		// false.
		boolean ok = group != null && or.ivExtraObject instanceof Boolean
			&& DataLayer.cvDataLayer.enDisAbleGroup(group, ((Boolean)or.ivExtraObject).booleanValue());
		obrhs.denyOrFinish(or, ok);
	}
}
