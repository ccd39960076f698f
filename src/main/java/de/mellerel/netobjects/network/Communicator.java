package de.mellerel.netobjects.network;

import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;

import java.net.Socket;

/**
 * Base class for Communication between Host and Client
 */
public class Communicator
{


	/**
	 * Identifier
	 */
	public final long ivID;

	/**
	 * The socket used for Communication
	 */
	protected Socket ivSocket;

	/**
	 * The NetSender - a thread responsible for sending data to
	 * this communicator
	 */
	protected NetSender ivSender;

	/**
	 * The NetReceiver - a thread responsible for receiving data
	 * from this Communicator
	 */
	protected NetReceiver ivReceiver;

	/**
	 * used to mark this communicator as busy
	 */
	public boolean ivIsBusy;
	
	/**
	 * used to mark this communicator as being killed - we don't
	 * want to send any stuff then
	 */
	private boolean ivWillBeKilled;


	/**
	 * constructor - simply initialize
	 */
	public Communicator()
	{
		// The ID is fixed at construction from MilliSpender.getMillis() and never changes
		// afterwards.
		ivID = MilliSpender.getMillis();
		
		ivIsBusy = false;
		ivSocket = null;
		ivSender = null;
		ivReceiver = null;
		ivWillBeKilled = false;
	}

	/**
	 * Get The NetReceiver
	 *
	 * @return The NetReceiver
	 */
	public NetReceiver getReceiver() { return ivReceiver; }

	/**
	 * Set this communicator as being killed.
	 * As soon as this is set ( and this is done from the
	 * NetSender when it realizes it has problems)
	 * no more objects are sent via sendObject().
	 */
	public void setWillBeKilled()
	{
		// NetSender can call this twice for one failure, so this guard keeps the debug message to
		// one per communicator.
		if(!ivWillBeKilled)
		{
			ivWillBeKilled = true;
			Log.debug("Communicator will be killed " + this.toString(),
				  this);
		}
	}
	
	/**
	 * Is this Communicator already marked as being killed? 
	 */
	public boolean willBeKilled()
	{
		return ivWillBeKilled;
	}
		
	/*
	 * FUNCTION: sendObject
	 *           put Object into "SendQueue"
	 * ZUGRIFF:  public
	 */
	public void sendObject(Object obj)
	{
		// Silently drops the object when no sender is attached, once the communicator is marked as
		// killed, or when obj is null. The caller gets no error.
		if (ivSender != null && !ivWillBeKilled && 
		    obj != null)
			ivSender.sendObject(obj);
	}


	public void commitSuicide() {}
}
