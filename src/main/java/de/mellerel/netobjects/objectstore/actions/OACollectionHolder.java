package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.TempCollectionHolder;
import de.mellerel.netobjects.objectstore.TempCollectionHolder.TempCollectionHolderInfo;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * Collections of dead mice kept on the server for the multidimensional report (86). The
 * sub-command in ivObject: "NEW" starts one for "group|startDay|endDay" (extra object) and
 * answers its ticket; "GET_TEMP_INFO" answers its state; "REFRESH" keeps it alive; "RELASE"
 * frees it. The ticket is the extra object of the last three; unknown tickets are denied.
 */
public class OACollectionHolder extends OBRHAction {

	public OACollectionHolder() {
		super(ObjectRequest.ACTION_COLLECTION_HOLDER, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		String com = (String)or.ivObject;
		String arg = (String)or.ivExtraObject;
		if ("NEW".equals(com) && arg != null) {
			// The ticket is answered at once, while the collection still runs in its own thread.
			obrhs.denyOrFinish(or, true, TempCollectionHolder.startNewCollection(arg));
		} else if ("GET_TEMP_INFO".equals(com)) {
			TempCollectionHolderInfo info = TempCollectionHolder.getInfo(arg);
			// A null info means the ticket is unknown or expired.
			obrhs.denyOrFinish(or, info != null, info);
		} else if ("REFRESH".equals(com)) {
			obrhs.denyOrFinish(or, TempCollectionHolder.refresh(arg));
		} else if ("RELASE".equals(com)) {
			// Always finished, even for an unknown ticket, so a second release is not an error.
			TempCollectionHolder.release(arg);
			obrhs.finishRequest(or);
		} else {
			obrhs.denyRequest(or);
		}
	}
}
