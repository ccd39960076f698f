package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.tools.FileManager;

import mausoleum.util.PathStore;

/**
 * The bytes of a file of the server (36, path): privileges, holidays, standard tasks, list
 * definitions, messages ...; denied if it does not exist.
 */
public class OAGetFile extends OBRHAction {

	public OAGetFile() {
		// Served in every status, so files can be fetched before login.
		super(ObjectRequest.ACTION_GET_FILE, ALL_STATUS);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// A non-String path or missing bytes give null, which denies.
		byte[] res = (or.ivObject instanceof String) ? FileManager.getBytesFromFile(PathStore.checkForServerDirFilename((String)or.ivObject)) : null;
		obrhs.denyOrFinish(or, res != null, res);
	}
}
