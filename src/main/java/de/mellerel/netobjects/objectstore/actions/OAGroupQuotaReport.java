/*
 * Builds the quota report for the group named in the request through GroupQuotaReport and answers
 * it as a string.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import mausoleum.factsheets.groupreport.GroupQuotaReport;

/**
 * The quota report of a group (74, group name), in transport form.
 */
public class OAGroupQuotaReport extends OBRHAction {

	public OAGroupQuotaReport() {
		super(ObjectRequest.ACTION_GROUP_QUOTA_REPORT, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// A non-String object skips the report and leaves res null, which, like a null report,
		// denies the request.
		String res = (or.ivObject instanceof String) ? GroupQuotaReport.generateGroupQuotaReport((String)or.ivObject) : null;
		obrhs.denyOrFinish(or, res != null, res);
	}
}
