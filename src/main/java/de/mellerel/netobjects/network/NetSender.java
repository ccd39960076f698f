package de.mellerel.netobjects.network;

import de.mellerel.netobjects.network.client.TimeMachine;
import de.mellerel.netobjects.network.server.ServerCommunicator;
import de.mellerel.netobjects.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import mausoleum.alert.Alert;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;

/**
 * Sender sending Data via Streams to some other Communicator.
 * There are different kinds of Data objects to be sent:
 *   - Bytes and Longs
 *   - Bytearrays
 *   - Commands/Objects
 * The length of the data will be sent first
 * so that the transmission-Receiver will know how many bytes
 * to read.
 * For Objects, an object output stream will be used so 
 * that the object may be deserialized by an
 * ObjectInputStream on the other end of the connection.
 */
public class NetSender extends Thread
{

	/**
	 * Development-stage switch for an alternative
	 * style of sending (disabled)
	 */
	public static final boolean NEW_STYLE = false;

	/**
	 * Signal to shut down: the sender stops after
	 * taking this String from the queue
	 */
	public static final String TODESWECKER = "***&&&FERTIG";

	private static final int RESET_TRIGGER = 50;

	/**
	 * data output stream used for sending
	 * the outgoing objects and commands
	 */
	private DataOutputStream ivOutput = null;

	/**
	 * object output stream used for serialization of 
	 * the outgoing objects and commands
	 */
	private ObjectOutputStream ivObjectOutput = null;

	private boolean ivShouldRun = true;

	private boolean ivShouldSend = true;

	private int ivResetCounter = 0;



	/**
	 * the communicator this sender runs for
	 */
	private final Communicator ivCommunicator;

	/**
	 * The sendqueue where Objects to be sent are
	 * being stored
	 */
	private final SendQueue ivSendQueue;



	/**
	 * Writes a serialized String to an ObjectOutputStream, modified UTF to a DataOutputStream, and
	 * nothing to any other stream. The reader must use the same stream type in receiveString.
	 * writeUTF fails for strings over 65535 encoded bytes.
	 */
	public static void sendString(OutputStream os, String s)
		throws Exception
	{
		if(os instanceof ObjectOutputStream)
		{
			ObjectOutputStream oos = (ObjectOutputStream)os;
			oos.writeObject(s);
			oos.flush();
		}
		else if(os instanceof DataOutputStream)
		{
			DataOutputStream dos = (DataOutputStream)os;
			dos.writeUTF(s);
			dos.flush();
		}
	
	}

	/**
	 * Returns null for any stream that is neither an ObjectInputStream nor a DataInputStream.
	 */
	public static String receiveString(InputStream is)
		throws Exception
	{
		if(is instanceof ObjectInputStream)
		{
			ObjectInputStream oos = (ObjectInputStream)is;
			return (String)oos.readObject();
		}
		else if(is instanceof DataInputStream)
		{
			DataInputStream dis = (DataInputStream)is;
			return dis.readUTF();
		}
		else
			return null;
	}

	/**
	 * Constructor 
	 * Create and Initialize Sender.
	 * @param comm Communicator in whose Context the Thread is running
	 * @param stream if not null use this Stream for the sending of Objects
	 */
	public NetSender(Communicator comm,
			OutputStream stream)
	{
		super();

		ivSendQueue = new SendQueue();
		ivCommunicator = comm;

		try
		{
			if (ivCommunicator != null  &&
					ivCommunicator.ivSocket != null)
			{
				Log.log("Using DataOutputStream for communication",
						NetSender.class);
					// The given stream is only used when the communicator has a socket, and it
					// must then be a DataOutputStream. Otherwise the failure is logged and
					// ivOutput stays null.
					ivOutput =  (stream != null) ? (DataOutputStream)stream:
						new DataOutputStream(
							ivCommunicator.ivSocket.getOutputStream());
			}
		}
		catch(Throwable trouble)
		{
			Log.warn("IOException while opening/using Outputstream ",
					  trouble,
					  NetSender.class);
		}
		// Without an output stream, run never loops and commitSuicide does nothing.
		ivShouldRun = (ivOutput != null) ;
	}

	/**
	 * The sending of Objects should be avoided from here on.
	 */
	public void stopSending()
	{
		ivShouldSend = false;
	}

	/**
	 * stop all sending activities and cleanup
	 */
	public void commitSuicide()
	{
		if(ivShouldRun)
		{        

			// Cleared before TODESWECKER is queued, so doSendObjectNow writes nothing more even if
			// run takes another object first. Objects still queued are dropped, because
			// SendQueue.put clears the queue on TODESWECKER.
			ivShouldRun = false;
			try
			{
				// wait for the TODESWECKER to be sent,
				// after that we can simply get rid
				// of our connection
				if(ivShouldSend)
				{
					this.sendObject(TODESWECKER);

					// Polls every 200 ms until run has ended. This must not be called from the
					// sender thread itself, or the loop never ends.
					while (this.isAlive())
					{
						try
						{
							Thread.sleep(200);
						}
						catch(Throwable t)
						{
							Log.error("Exception while waiting for Thread termination",
										 t,
										 this);
						}
					}
				}

				this.ivOutput.close();
				this.ivOutput = null;
			}
			catch(Throwable t)
			{
				Log.warn("Throwable beim Selbstmord!", t, this);
			}
		}
	}

	public void checkIt()
		throws Exception
	{
		if ( this.ivOutput != null )
		{
			// Writes a one-byte frame straight to the stream, not through the queue. The receiver
			// reads it as a Byte.
			ivOutput.writeInt(1);
			ivOutput.writeByte(TimeMachine.COMMAND.intValue());
			ivOutput.flush();
		}
	}


	/**
	 * Thread method: Get objects from the SendQueue,
	 * serialize them
	 * and send them via the outputstream.
	 */
	public void run()
	{
		while(ivShouldRun)
		{
			Object obj = ivSendQueue.get();
			try
			{
				if(obj == null)
					continue;

				// Marking the communicator as killed stops Communicator.sendObject from queuing
				// anything else.
				if ((obj instanceof String) && 
					obj.equals(TODESWECKER))
				{
					if (ivCommunicator != null)
						ivCommunicator.setWillBeKilled();
					ivShouldSend = false;
					return;
				}
				else
					this.doSendObjectNow(obj);
			}
			catch(Throwable t)
			{
				if(ivCommunicator != null)
					ivCommunicator.setWillBeKilled();
				
				// Only the first failure while running is handled here. After stopSending or
				// commitSuicide, a failure just ends the thread.
				if(ivShouldSend && ivShouldRun)
				{
					ivShouldSend = false;

					if(ivCommunicator != null)
					{
						ivCommunicator.setWillBeKilled();
					}

					// an exception occured while trying to send...
					// at the Host-side we close this talker,
					// at the client-side we alert the user and exit
					if(ProcessDefinition.isServer())
					{
						String commu = ivCommunicator != null ?
							ivCommunicator.toString() :
							"[UNCLEAR COMMUNICATOR]";
						
						Log.error("Problem sending object: " +
								( obj != null ? obj.getClass().getName() : "?" ) + " using " + commu, t, this);

						if (ivCommunicator != null)
						{
							if(ivCommunicator instanceof ServerCommunicator)
								ServerCommunicator.killSpecificCommunicator(
										(ServerCommunicator)ivCommunicator,
										false);
						}

						return;
					}
					else if(ProcessDefinition.isClient())
					{
						Alert.showAlert("The Network connection is down. Try again later...",
								null, 
								null,
								true);
						MausoleumClient.exit();
					}
				}
				else
					return;
			}
		}
	}

	/**
	 * FUNCTION: doSendObjectNow
	 * 
	 * actually take the object, serialize it and send it away
	 */
	public synchronized void doSendObjectNow(Object obj)
			throws Throwable
	{
		if ( ivShouldRun && ivShouldSend )
		{
			if ( ivOutput != null )
			{
				// Frame layout is a 4-byte size, then the payload. Sizes 1 and 8 tell NetReceiver
				// to read a Byte or a Long instead of deserializing.
				if ( obj instanceof Byte )
				{

					Byte bbb = (Byte)obj;
					ivOutput.writeInt(1);
					ivOutput.flush();

					ivOutput.writeByte( bbb );

					// important: FLUSH !!!!!
					ivOutput.flush();    
				}
				else if ( obj instanceof Long )
				{

					Long bbb = (Long)obj;
					ivOutput.writeInt(8);
					ivOutput.flush();

					ivOutput.writeLong( bbb );

					// important: FLUSH !!!!!
					ivOutput.flush();    
				}
				else
				{
					byte[] objArr = (byte[])null;

					// A byte array is written as is, and NetReceiver will deserialize it. It must
					// already hold a complete serialized object stream.
					if ( obj instanceof byte[] )
					{
						objArr = (byte[])obj;
					}
					else
					{
						objArr = this.getObjectAsBytearray(obj);
					}

					// Serialization failures are logged in getObjectAsBytearray. Only this object
					// is skipped and the connection is kept.
					if ( objArr == null )
					{
						Log.error(new StringBuffer()
								.append("Couldn't send ")
								.append(obj)
								.toString(),
								(Throwable)null,
								this);
						return;
					}

					if(ivOutput != null)
					{
						ivOutput.writeInt( objArr.length );

						// important: FLUSH !!!!!
						ivOutput.flush();

						ivOutput.write(objArr);
						// important: FLUSH !!!!!
						ivOutput.flush();    
					}
				}
			}
		}
	}


	private byte[] getObjectAsBytearray(Object obj)
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);

			oos.writeObject(obj);
			oos.flush();

			return baos.toByteArray();

		}
		catch(Throwable trouble)
		{
			Log.error("Exception while converting Object to ByteArray ",
					trouble,
					this);
				   
			return null;
		}

	}

	/**
	 * FUNCTION: sendObject
	 * 
	 * put Object into "SendQueue"
	 */
	public synchronized void sendObject(Object obj)
	{
		if ( ivShouldSend )
		{
			try
			{
				ivSendQueue.put(obj);
			}
			catch(Throwable trouble)
			{
				Log.error("Exception while sending Object ",
						trouble,
						this);           
			}
		}
	}

}
