package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import mausoleum.main.ArmisLink;
import mausoleum.main.MausoleumServer;

/**
 * The Armis week report for the administrator (64, Integer day, HashSet of rack service IDs as
 * extra object); denied without Armis.
 */
public class OAGetArmisWeekReport extends OBRHAction {

	public OAGetArmisWeekReport() {
		super(ObjectRequest.ACTION_GET_ARMIS_WEEK_REPORT, SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Denied unless the connected client is an administrator, whatever the status flags allow.
		if (!obrhs.ivCommunicator.isAdministrator()) {
			obrhs.denyRequest(or);
			return;
		}
		// Armis is checked first, so createWeekReport never runs without it; a failed report is
		// denied as well.
		obrhs.denyOrFinish(or, MausoleumServer.hasArmis() && ArmisLink.createWeekReport(or));
	}
}
