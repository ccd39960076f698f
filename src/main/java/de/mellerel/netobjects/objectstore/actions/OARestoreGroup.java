package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.util.Log;

import mausoleum.server.export.DemoExporteur;

/**
 * The administrator creates a group from a backup (29, group name, zip bytes as extra object):
 * a zip of one group's data as "Create demo" writes it or a group's folder of the nightly backup;
 * every object is stored in the new group with its ID. A zip without group data is denied.
 */
public class OARestoreGroup extends OBRHAction {

	public OARestoreGroup() {
		super(ObjectRequest.ACTION_RESTORE_GROUP, SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Checked on the communicator, not only through the served status flags.
		if (!obrhs.ivCommunicator.isAdministrator()) {
			obrhs.denyRequest(or);
			return;
		}
		String group = (String)or.ivObject;
		byte[] data = (byte[])or.ivExtraObject;
		// A blank group name or missing zip is refused with a reason instead of a plain denial.
		if (group == null || data == null || group.trim().length() == 0) {
			obrhs.denyOrFinish(or, false, "Group name or backup missing");
			return;
		}
		// The importer reads the trimmed name and the zip from the request itself.
		or.ivObject = group.trim();
		boolean restored = DemoExporteur.importFromDemo(or);
		if (restored) {
			Log.log("Group " + group + " restored from backup", this);
			// On success the answer carries no payload; on failure the group name stays in it.
			or.ivObject = null;
		}
		// The zip bytes are never sent back, whatever the outcome.
		or.ivExtraObject = null;
		obrhs.denyOrFinish(or, restored);
	}
}
