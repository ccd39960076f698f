package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import mausoleum.factsheets.groupreport.GroupStatistics;

/**
 * The per-diem statistics of a group over a period (54, group name, Point start/end day as extra
 * object), as GroupInfoCollector; denied if there are no lines for it.
 */
public class OAPerDiemReport extends OBRHAction {

	public OAPerDiemReport() {
		super(ObjectRequest.ACTION_PER_DIEM_REPORT, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// The result is whatever getPerDiemReport left in the request; false denies it.
		obrhs.denyOrFinish(or, GroupStatistics.getPerDiemReport(or));
	}
}
