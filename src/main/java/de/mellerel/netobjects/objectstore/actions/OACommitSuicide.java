package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The administrator shuts the server down (19); the client does not wait for an answer.
 */
public class OACommitSuicide extends OBRHAction {

	public OACommitSuicide() {
		super(ObjectRequest.ACTION_COMMIT_SUICIDE, SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// Checked beyond the status mask. No answer follows, since the server goes down.
		if (!obrhs.ivCommunicator.isAdministrator()) {
			obrhs.denyRequest(or);
			return;
		}
		ObjectRequestHandlerServer.handleCOMMITSUICIDE();
	}
}
