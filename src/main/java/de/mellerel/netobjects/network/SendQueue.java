package de.mellerel.netobjects.network;

import de.mellerel.netobjects.util.Log;

import java.util.Vector;

public class SendQueue extends Vector
{




	private static final long serialVersionUID = 11486156L;

	private boolean ivAvailable = true;
	private boolean ivAcceptNewObjects = true;

	/**
	 * Get a "command" from the queue of commands 
	 * stored so far
	 * @return command
	 */
	public synchronized Object get()
	{
		while (isEmpty())
		{
			try
			{
				// Interrupts are ignored. get returns only after an element has been queued.
				wait();
			} catch (InterruptedException e){ }
		}
		ivAvailable = false;
		Object obj = null;
		
		try
		{
			obj = elementAt(0);
			removeElementAt(0);
		}
		catch(Throwable t)
		{
			Log.error("Problem getting Object from SendQueue",
					  t,
					  this);
		}
		ivAvailable = true;
		notifyAll();
		return obj;
	}
	
	/**
	 * Put a new Command into the queue
	 * @param obj new Command
	 */
	public synchronized void put(Object obj)
	{
		if (ivAcceptNewObjects)
		{
			while (!ivAvailable)
			{
				try
				{
					wait();
				} catch (InterruptedException e){ }
			}
			if (obj != null)
			{
				// TODESWECKER replaces everything still queued and is the last element ever
				// accepted; later puts are ignored. Null objects are never queued.
				if (obj.equals(NetSender.TODESWECKER))
				{
					// emptying sendqueue, no more new Objects
					// may get added.

					clear();
					ivAcceptNewObjects = false;

				}
				addElement(obj);
			}

			notifyAll();
		}
	}

}
