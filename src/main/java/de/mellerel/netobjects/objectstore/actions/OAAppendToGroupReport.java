/*
 * Decodes a Base64 line sent by a client and appends it to a named file in the group's reports
 * directory, answering success or denial.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;

/**
 * A client appends its per-diem line to the group's report file (30, Base64 line, file name as
 * extra object); the client does not wait.
 */
public class OAAppendToGroupReport extends OBRHAction {

	public OAAppendToGroupReport() {
		super(ObjectRequest.ACTION_APPEND_TO_GROUP_REPORT, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		boolean ok = false;
		if (or.ivObject instanceof String && or.ivExtraObject instanceof String && or.ivGroup != null) {
			String name = (String)or.ivExtraObject;
			String line = Base64Manager.getDecodedString((String)or.ivObject);
			// The append runs only if decoding gave a line and the name has no ".." segment; the
			// target path is the group's reports directory, a slash, then the name as sent.
			ok = line != null && !hasParentSegment(name) && FileManager.appendStringToServerFile(GroupFileManager.getReportsDir(or.ivGroup) + "/" + name, line);
		}
		or.ivObject = null;
		obrhs.denyOrFinish(or, ok);
	}

	private static boolean hasParentSegment(String name) {
		// Splits on both '/' and '\\', and limit -1 keeps trailing empty segments, so "a/../b" and
		// "a\\.." are caught while "a..b" is a single segment and passes.
		for (String seg : name.split("[/\\\\]", -1)) {
			if (seg.equals("..")) return true;
		}
		return false;
	}
}
