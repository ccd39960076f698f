package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectPortal;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.util.Log;

import mausoleum.helper.Zeile;

/**
 * The administrator creates a group from a backup (29, group name, file bytes as extra object):
 * the backup holds one object XML line per object inside the MausoleumBackup tag; every object
 * is stored in the new group with its ID.
 */
public class OARestoreGroup extends OBRHAction {

	public OARestoreGroup() {
		super(ObjectRequest.ACTION_RESTORE_GROUP, SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		if (!obrhs.ivCommunicator.isAdministrator()) {
			obrhs.denyRequest(or);
			return;
		}
		String group = (String)or.ivObject;
		byte[] data = (byte[])or.ivExtraObject;
		if (group == null || data == null || group.trim().length() == 0) {
			obrhs.denyOrFinish(or, false, "Group name or backup missing");
			return;
		}
		group = group.trim();
		if (!DataLayer.cvDataLayer.addGroup(group, null)) {
			obrhs.denyOrFinish(or, false, "The group " + group + " could not be created");
			return;
		}
		int count = 0;
		Zeile lines = new Zeile(new String(data, "UTF-8"), '\n');
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.getString(i, "").trim();
			if (line.startsWith(IDObjectXMLHandler.M_IDO_OPEN_TAG + " ")) {
				IDObject ido = IDObjectXMLHandler.initObjectFromXMLString(line, group, DataLayer.cvDataLayer);
				if (ido != null) {
					ido.set("IDO_GROUP", group);
					ido.commit(false);
					if (DataLayer.cvDataLayer.saveIDObject(ido)) {
						count++;
					}
				}
			}
		}
		ObjectPortal.lookForGroup(group);
		Log.log("Group " + group + " restored from backup with " + count + " objects", this);
		or.ivObject = null;
		or.ivExtraObject = null;
		obrhs.finishRequest(or);
	}
}
