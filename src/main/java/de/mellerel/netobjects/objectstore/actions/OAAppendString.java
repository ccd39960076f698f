/*
 * Appends client text to a server file and reports success or denial back.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.tools.FileManager;

import mausoleum.util.PathStore;

/**
 * Appends text to a file of the server (38, String[]{path, content}); the client does not wait.
 */
public class OAAppendString extends OBRHAction {

	public OAAppendString() {
		super(ObjectRequest.ACTION_APPEND_STRING, ALL_STATUS);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		String[] arg = (String[])or.ivObject;
		// Short-circuits to false, without touching the file, when the array is null, has fewer
		// than two entries or holds a null path or text.
		boolean ok = arg != null && arg.length >= 2 && arg[0] != null && arg[1] != null
			&& FileManager.appendStringToServerFile(PathStore.checkForServerDirFilename(arg[0]), arg[1]);
		or.ivObject = null;
		obrhs.denyOrFinish(or, ok);
	}
}
