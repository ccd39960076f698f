package de.mellerel.netobjects.objectstore.requesthandler;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectRequestAbarbeiter;
import de.mellerel.netobjects.server.http.ObjectQueue;

/**
 * Verwaltet Objectrequests und gibt diese an die ausfuehrenden Subthreads (Abarbeiter)
 * weiter
 */
public abstract class ObjectRequestHandler extends Thread
{
    //////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////// Instanzvariablen ///////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////
    private final ObjectQueue ivRequests = new ObjectQueue();
    /**
     * Calling start() on a Thread twice throws, so this flag lets only the first
     * handleObjectRequest start it.
     */
    private boolean ivIsRunning = false; // hier wird der Thread angeschmissen, wenn Bedarf.

    //////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// Methods /////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////
    /**
     * Holt die Requests aus der Queue und startet fuer jeden einen eigenen
     * Abarbeiter-Thread.
     */
    public void run()
    {
        while ( true )
        {
            // Every request gets its own thread, so requests run concurrently and may complete out
            // of arrival order.
            ObjectRequest or = (ObjectRequest) ivRequests.get(); // blockiert, wenn leer
            new Thread( new ObjectRequestAbarbeiter( or , this ) ).start(); // jetzt gehts los
        }
    }

    public abstract void dohandleObjectRequest( ObjectRequest or );

    /**
     * Das ist die Eintrittspforte fuer die Requests, es schiebt die betreffende Anfrage in
     * die ivRequest-Queue <br>
     * Die Antwort uebernimmt der startende Abarbeiter-Thread.
     */
    public void handleObjectRequest( ObjectRequest or )
    {
        if ( ! ivIsRunning )
        {
            start();
            ivIsRunning = true;
        }
        // Until a request is queued here, run() stays blocked in get().
        ivRequests.put( or );
    }
}
