package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.OBRHS_WorkerThread;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

/**
 * The full image of an image result (20, Long result ID); loaded and sent by a worker thread.
 */
public class OASendImage extends OBRHAction {

	public OASendImage() {
		super(ObjectRequest.ACTION_SEND_IMAGE, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		if (!(or.ivObject instanceof Long) || or.ivGroup == null) {
			obrhs.denyRequest(or);
			return;
		}
		// The worker thread answers the request, not this method, so loading the image does not
		// hold up this handler.
		new OBRHS_WorkerThread(obrhs, or, OBRHS_WorkerThread.COM_LOAD_IMAGE).start();
	}
}
