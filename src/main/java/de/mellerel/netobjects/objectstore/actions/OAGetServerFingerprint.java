package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.network.server.ServerPortal;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * Answers the fingerprint of this installation (73), written into exports to recognise the same
 * server; denied if it cannot be built.
 */
public class OAGetServerFingerprint extends OBRHAction {

	public OAGetServerFingerprint() {
		super(ObjectRequest.ACTION_GET_SERVER_FINGERPRINT, SERVED_LOGGEDIN_REGULAR | SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// A fingerprint that cannot be built comes back null and denies.
		String fp = ServerPortal.getFingerprint();
		obrhs.denyOrFinish(or, fp != null, fp);
	}
}
