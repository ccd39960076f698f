package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.network.client.NetReceiverClientCommandManager;
import de.mellerel.netobjects.network.server.ServerPortal;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.tools.FileManager;

import java.util.HashMap;

import mausoleum.task.standards.StandardTask;
import mausoleum.util.PathStore;

/**
 * Saves a file on the server (37, HashMap{"path", "content" bytes[, "command"]}). A given
 * command is then sent to the clients of the group (to all without a group), which reload
 * what the file holds; the server reloads changed standard tasks itself. The client does not wait.
 */
public class OASaveFile extends OBRHAction {

	public OASaveFile() {
		super(ObjectRequest.ACTION_SAVE_FILE, SERVED_LOGGEDIN_REGULAR | SERVED_LOGGEDIN_ADMIN | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		// A missing map, path or content gives false, not an exception.
		HashMap hm = (HashMap)or.ivObject;
		String path = hm == null ? null : (String)hm.get("path");
		byte[] content = hm == null ? null : (byte[])hm.get("content");
		boolean ok = path != null && content != null && FileManager.saveBytesToFile(PathStore.checkForServerDirFilename(path), content);
		String command = hm == null ? null : (String)hm.get("command");
		// The file content is not sent back to the client.
		or.ivObject = null;
		// Answered before the reload and the broadcast, since the client does not wait.
		obrhs.denyOrFinish(or, ok);
		if (ok && command != null) {
			// The server reloads its own standard tasks before the clients are told.
			if (command.startsWith(NetReceiverClientCommandManager.COM_STANDARD_TASKS_CHANGED)) {
				StandardTask.reinitForCommand(command);
			}
			// A request without a group goes to all clients.
			ServerPortal.broadcastObjectToGroup(command, or.ivGroup, true, or.ivGroup == null);
		}
	}
}
