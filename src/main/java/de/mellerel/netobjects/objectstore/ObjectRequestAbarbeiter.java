/*
 * Runnable that passes one ObjectRequest to an ObjectRequestHandler's dohandleObjectRequest when
 * run, then drops both references, so afterwards the instance holds neither.
 */
package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandler;

public class ObjectRequestAbarbeiter implements Runnable {
    private ObjectRequest       ivObjectRequest = null;
    private ObjectRequestHandler ivHandler       = null;
    public ObjectRequestAbarbeiter(ObjectRequest objectRequest, ObjectRequestHandler handler) {
        ivObjectRequest = objectRequest;
        ivHandler       = handler;
    }

    public void run() {
        ivHandler.dohandleObjectRequest(ivObjectRequest);
        ivObjectRequest = null;
        ivHandler = null;
    }
}
