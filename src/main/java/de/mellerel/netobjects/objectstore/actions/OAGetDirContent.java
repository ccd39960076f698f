package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import java.io.File;

import mausoleum.util.PathStore;

/**
 * The names in a directory of the server (35, path), e.g. the log files for the administrator;
 * denied if it is no directory.
 */
public class OAGetDirContent extends OBRHAction {

	public OAGetDirContent() {
		super(ObjectRequest.ACTION_GET_DIR_CONTENT, SERVED_LOGGEDIN_REGULAR | SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// The path is run through checkForServerDirFilename first; File.list gives null for a
		// non-directory, which denies.
		String[] res = (or.ivObject instanceof String) ? new File(PathStore.checkForServerDirFilename((String)or.ivObject)).list() : null;
		// An empty directory gives an empty array and still finishes.
		obrhs.denyOrFinish(or, res != null, res);
	}
}
