package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.network.server.ServerPortal;
import de.mellerel.netobjects.objectstore.CommandManager;
import de.mellerel.netobjects.objectstore.CommandRequestBroadcaster;
import de.mellerel.netobjects.objectstore.DoObject;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.session.Session;

import java.util.Hashtable;

/**
 * Every data change (6, Object[]{String[] groups, String[] commands}) goes through the
 * CommandManager, which answers itself on success; a failed batch is denied with its reason.
 * Undo (21) and redo (22) take the last step of the session's undo or redo stack, write it into
 * the objects and broadcast them like a command, without a new undo step.
 */
public class OACommandUndoRedo extends OBRHAction {

	public OACommandUndoRedo() {
		super(ObjectRequest.ACTION_COMMAND, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
		enterAdditional(this, ObjectRequest.ACTION_UNDO);
		enterAdditional(this, ObjectRequest.ACTION_REDO);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		Session sess = obrhs.ivSession;
		if (or.ivAction == ObjectRequest.ACTION_COMMAND) {
			// On success handleCommand sends the answer itself; only a failure is answered here.
			if (!CommandManager.INSTANCE.handleCommand(or, sess, obrhs.ivCommunicator)) {
				obrhs.denyRequest(or);
			}
			return;
		}
		// Undo and redo need a session, which holds their stacks.
		if (sess == null) {
			obrhs.denyRequest(or);
			return;
		}
		if (or.ivGroup == null) {
			or.ivGroup = sess.getGroup();
		}
		// the same lock as handleCommand, so a step never runs between the lines of a command
		synchronized (CommandManager.INSTANCE) {
			Hashtable bag = new Hashtable();
			DoObject doob = (or.ivAction == ObjectRequest.ACTION_UNDO) ? sess.undo(bag) : sess.redo(bag);
			// An empty undo or redo stack is denied.
			if (doob == null) {
				obrhs.denyRequest(or);
				return;
			}
			// Created only for its constructor; the object is not kept.
			new CommandRequestBroadcaster(bag, or, sess, obrhs.ivCommunicator, null);
			ServerPortal.checkUndoAndRedoInGroup(doob, sess);
		}
	}
}
