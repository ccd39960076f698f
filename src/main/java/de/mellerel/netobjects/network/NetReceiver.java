package de.mellerel.netobjects.network;

import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandler;
import de.mellerel.netobjects.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.net.SocketException;

/**
 * NetReceiver implementation for TCP/IP communication
 */
public abstract class NetReceiver extends Thread
{

	public static final byte COM_TIME = 1;
	public static final byte COM_KILL = 2;

	public static final int MAX_EOF_IN_ROW = 5;

	/**
	 * The classes a peer sends: requests and objects of the program, the java.lang and
	 * java.util values and collections they hold, and the AWT values among object properties
	 * (colours, points, polygons, sizes). Any other class is refused before it is created.
	 */
	private static final ObjectInputFilter TRANSPORT_FILTER = ObjectInputFilter.Config.createFilter(
		"de.mellerel.**;mausoleum.**;java.lang.*;java.util.*;"
		+ "java.awt.Color;java.awt.Point;java.awt.Polygon;java.awt.Rectangle;java.awt.Dimension;!*");

	/**
	 * data input stream used for reading
	 * received objects and commands
	 */
	private DataInputStream ivInputStream;

	/**
	 * object input stream used for deserialization of 
	 * received objects and commands
	 */
	private ObjectInputStream ivObjectInputStream;


	/**
	 * communicator to which the Receiver is attached
	 */
	protected Communicator ivCommunicator;



	/**
	 * Should this Thread run? 
	 */
	protected boolean ivShouldRun;

	/**
	 * Object that knows what to do with received stuff
	 */
	protected ObjectRequestHandler ivRequestHandler;

	/**
	 * Count the times we received EOF in a row
	 */
	protected int ivEOFZaehler = 0;

	/**
	 * if this flag is false the NetReceiver won't read
	 * from the input stream
	 */
	protected boolean ivShouldReceive;

	/**
	 * Constructor: Initialize a new Receiver for the given Communicator
	 * 
	 * @param comm     Communicator in whose Context the Receiver is born
	 * @param stream   if not null use this Stream for communication
	 */
	public NetReceiver(Communicator comm,
			   InputStream stream)
	{
		super();
		this.ivCommunicator = comm;

		this.ivShouldRun = true;
		this.ivShouldReceive = true;

		try
		{
			Log.log(("Using DataInputStream for communication"),
				NetReceiver.class);
			ivInputStream = 
				(stream != null) ? (DataInputStream)stream:
				new DataInputStream(
					ivCommunicator.ivSocket.getInputStream());

		}
		catch(Throwable trouble)
		{
			Log.error("IOException while Starting NetReceiver using socket: " +
				  this.getSocketIdentifier(),
				  trouble,
				  this);
		}
	}

	/**
	 * Stop this thread
	 *
	 */
	public void setShouldRun(boolean b)
	{
		ivShouldRun = b;
	}	

	/**
	 * stop this thread and close the input stream
	 */
	@SuppressWarnings("static-access")
	public void commitSuicide()
	{
		if(ivShouldRun)
		{
			// shutdown!
			ivShouldRun = false;
			ivCommunicator = null;
			try
			{
				this.ivInputStream.close();
			}
			catch(Throwable t)
			{
				Log.error("IOException while committing suicide using socket: "
					+ this.getSocketIdentifier(),
					t,
					this);
			}
		}
	}


	/**
	 * Set flag indicating whether this thread should process
	 * incoming commands and Objects.
	 * @param shouldReceive flag
	 */
	public void setShouldReceive(boolean shouldReceive)
	{
		ivShouldReceive = shouldReceive;
	}


	/**
	 * Callback method - tell the instance that the session
	 * is finished now. What to do then is implementation specific.
	 */
	@SuppressWarnings("static-access")
	public void endYourSession() {}


	protected Object getNextObject()
		throws ClassNotFoundException,
			OptionalDataException,
			IOException,
			EOFException,
			Throwable
	{
		if ( this.ivShouldRun && this.ivShouldReceive )
		{
			int objectSize = 0;

			try
			{
				objectSize = this.ivInputStream.readInt();
			}
			catch(EOFException eof)
			{
				if ( !this.ivShouldRun )
				{
					// irrelevant
					return null;
				}
				throw eof;
			}
			catch (SocketException se)
			{
				if ( !this.ivShouldRun )
				{
					// irrelevant
					return null;
				}
				throw se;
			}
			catch(Throwable trouble)
			{
				if ( this.ivShouldRun )
				{
					Log.error("Problem while trying to receive data using socket: "
						+ this.getSocketIdentifier(),
						trouble,
						this);

					throw trouble;
				}
				else
				{
					// irrelevant
					return null;
				}
			}
			
			if ( !this.ivShouldRun )
			{
				return null;
			}	

			switch(objectSize)
			{
				case 1:
					return new Byte( this.ivInputStream.readByte() );

				
				case 8:
					return new Long( this.ivInputStream.readLong() );

				default :
					if ( !this.ivShouldRun )
					{
						// irrelevant
						return null;
					}	
			
					byte[] tb = new byte[objectSize];
					this.ivInputStream.readFully(tb);
					
					ByteArrayInputStream bis = new ByteArrayInputStream(tb);
					ObjectInputStream ois = new ObjectInputStream(bis);
					ois.setObjectInputFilter(TRANSPORT_FILTER);
					
					Object erg = ois.readObject();
					
					ois.close();
					bis.close();
					
					return erg;
					
			}
		}
		else
		{
			return null;
		}
	}


	/**
	 * Utility for logging what the current Socket is responsible for
	 *
	 */
	private String getSocketIdentifier()
	{
		String socketIdentifier;
		if(ivCommunicator != null && 
		   ivCommunicator.ivSocket != null &&
		   ivCommunicator.ivSocket.getInetAddress() != null)
		{
			socketIdentifier = "Socket to computer <";
			socketIdentifier += ivCommunicator.ivSocket.
				getInetAddress().toString();
			socketIdentifier += ">";
		}
		else
			socketIdentifier = "<no socket information>";
		return socketIdentifier;
	}

}
