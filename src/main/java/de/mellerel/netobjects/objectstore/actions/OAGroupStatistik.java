/*
 * Collects the head-of-service statistics for the group named in the request into a
 * GroupInfoCollector and sends that object back.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import mausoleum.factsheets.groupreport.GroupInfoCollector;

/**
 * The current statistics of a group for the head of service (34, group name), as
 * GroupInfoCollector.
 */
public class OAGroupStatistik extends OBRHAction {

	public OAGroupStatistik() {
		super(ObjectRequest.ACTION_GROUP_STATISTIK, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// A non-String group name skips collection; both that case and a null result from the
		// collector end in a denial through the false flag.
		GroupInfoCollector gic = (or.ivObject instanceof String)
			? GroupInfoCollector.collectInfosForGroupStatisticsHeadOfService((String)or.ivObject) : null;
		obrhs.denyOrFinish(or, gic != null, gic);
	}
}
