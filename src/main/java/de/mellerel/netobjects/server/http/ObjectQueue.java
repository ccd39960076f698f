/*
 * A FIFO queue over Vector: put appends and wakes all waiters, and get takes the oldest element,
 * waiting on the queue's own monitor while it is empty.
 */
package de.mellerel.netobjects.server.http;

import java.util.Vector;

public class ObjectQueue extends Vector {
	private static final long	serialVersionUID	= -4486188536131893286L;

	private long									ivTimeOut			= -1;

	public ObjectQueue() {
		super();
	}

	public ObjectQueue(long timeout) {
		super();
		this.ivTimeOut = timeout;
	}

	/**
	 * With the default timeout of -1 it waits without limit, but any wake-up that finds the queue
	 * still empty returns null.
	 */
	public synchronized Object get() {
		while (true) {
			if (!isEmpty()) {
				Object obj = null;

				synchronized (this) {
					obj = elementAt(0);
					removeElementAt(0);
				}
				return obj;
			}

			try {
				if (ivTimeOut == -1) {
					wait();
				} else {
					wait(ivTimeOut);
				}
			} catch (InterruptedException e) {
			}

			/* nothing arrived while waiting - so return null */
			if (isEmpty())
				return null;
		}
	}

	public synchronized void put(Object obj) {
		synchronized (this) {
			addElement(obj);
		}

		notifyAll();
	}
}
