/*
 * Routes requests on the client by their magic string. A request whose magic string has a
 * registered listener goes to that listener. Otherwise a finished request is passed to the object
 * store client if it came from elsewhere or its group is known to the user manager; anything else
 * is dropped.
 */
package de.mellerel.netobjects.objectstore.requesthandler;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectRequestListener;
import de.mellerel.netobjects.objectstore.ObjectStoreClient;
import de.mellerel.netobjects.user.UserManager;

import java.util.HashMap;

/**
 * Abarbeitungsinstanz auf dem Client
 */
public class ObjectRequestHandlerClient extends ObjectRequestHandler
{
    //////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////// Instanzvariablen ///////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////
    private final HashMap ivListener = new HashMap();

    /**
     * Null arguments are ignored; registering again under the same magic string replaces the
     * earlier listener.
     */
    public void addObjectRequestListener( ObjectRequestListener obrl , String magic )
    {
        synchronized ( this )
        {
            if ( ( obrl != null ) && ( magic != null ) )
            {
                ivListener.put( magic , obrl );
            }
        }
    }

    /**
     * Removing an unknown magic string has no effect.
     */
    public void removeObjectRequestListener( String magic )
    {
        synchronized ( this )
        {
            if ( magic != null )
            {
                ivListener.remove( magic );
            }
        }
    }

    /**
     * das ist der Default Abarbeiter einer Request auf dem Client
     */
    public void dohandleObjectRequest( ObjectRequest or )
    {
        // ein registrierter Listener bekommt den Request, sonst geht er an den ObjectStore
        if ( ( or != null ) && ( or.ivMagicString != null ) )
        {
            // A registered listener receives the request in any state, finished or not.
            ObjectRequestListener obrl = (ObjectRequestListener) ivListener.get( or.ivMagicString );
            if ( obrl != null )
            {
                obrl.hereIsTheObjectRequest( or );
            }
            else
            {
                // Without a listener, unfinished requests are dropped here.
                if ( or.isFinished() )
                {
                    // Requests marked as coming from elsewhere bypass the group check; others need
                    // a non-null group that the user manager contains.
                    if ( or.ivKamVonWoanders
                            || ( ( or.ivGroup != null ) && UserManager.groupContained( or.ivGroup ) ) )
                    {
                        ObjectStoreClient.digestObjectRequest( or );
                    }
                }
            }
        }
        // Ende dohandleObjectRequest
    }
}
