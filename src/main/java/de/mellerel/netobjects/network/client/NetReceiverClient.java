/*
 * Runs the client's receiving thread. It reads objects from the server stream and dispatches each
 * one by runtime type: to the request handler, to the per-type object managers, to the TimeMachine
 * clock, to the inspector's undo/redo state, or to the string command manager. A fixed shutdown
 * string ends the loop and then the process. If a read fails before any read has returned, the
 * socket is marked dead and the thread stops quietly. After that, consecutive socket or
 * end-of-stream failures are counted and the sixth in a row exits. Clearing ivRequestHandler also
 * stops the loop.
 */
package de.mellerel.netobjects.network.client;

import de.mellerel.netobjects.network.Communicator;
import de.mellerel.netobjects.network.NetReceiver;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectRequestListener;
import de.mellerel.netobjects.objectstore.ObjectStoreClient;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerClient;
import de.mellerel.netobjects.session.UndoRedoState;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OptionalDataException;
import java.net.SocketException;

import mausoleum.alert.Alert;
import mausoleum.inspector.Inspector;

public class NetReceiverClient extends NetReceiver
{
  /**
   * When this string is received it triggers the external shutdown instead of being passed on as a
   * command.
   */
  public static final String	TODES_KUSS	= "Halt ihn fest, dass er nicht fall!";

  /**
   * Set when a read fails before any read has returned, or on shutdown. isDead reports it.
   */
  private boolean							ivSocketDead			= false;
  /**
   * Becomes true once the first getNextObject call has returned, which separates start-up failures
   * from failures of an established connection.
   */
  private boolean							ivStarted					= false;

  public NetReceiverClient(Communicator tc, InputStream is)
  {
    super(tc, is);
    // The client handler is required: run loops only while it is non-null, and the listener
    // methods cast it to ObjectRequestHandlerClient.
    this.ivRequestHandler = new ObjectRequestHandlerClient();
  }

  public boolean isDead()
  {
    return ivSocketDead;
  }

  @Override
  public void run()
  {
		Log.log("Starting up NetReceiverClient",this);
		while (ivShouldRun && this.ivRequestHandler != null)
		{
			try
			{
				Object obj = null;
				// While receiving is paused, obj stays null and the loop repeats without reading.
				if (ivShouldRun && ivShouldReceive)
				{
					obj = getNextObject();
				}
				ivStarted = true;
				// Checked again after the blocking read, because nachTodesKuss on another thread
				// may have cleared the handler or the run flag in the meantime.
				if(NetReceiverClient.this.ivRequestHandler == null) continue;
				if(!ivShouldRun) continue;
				if(obj == null)
				{
					continue;
				}
				// Any delivered object resets the failure counter, so only failures in a row count
				// toward the exit limit.
				ivEOFZaehler = 0;
				if (obj instanceof ObjectRequest)
				{
					ObjectRequest mobr = (ObjectRequest) obj;
					if (this.ivRequestHandler != null)
					{
						this.ivRequestHandler.handleObjectRequest(mobr);
					}
				}
				else if (obj instanceof IDObject)
				{
					IDObject ido = (IDObject) obj;
					// Each object goes to the manager registered for its type. Objects of a type
					// with no manager are dropped.
					ObjectManager manager = ObjectStoreClient.getManager(ido.getTyp());
					if (manager != null)
					{
						manager.doHandleNewObject(ido,true);
					}
				}
				else if (obj instanceof Long)
				{
					// A Long is taken as the server's clock value.
					TimeMachine.takeMillis((Long) obj);
				}
				else if (obj instanceof UndoRedoState)
				{
					Inspector.setUndoRedoState((UndoRedoState) obj);
				}
				else if (obj instanceof String)
				{
					if (obj.equals(TODES_KUSS))
					{
						// Shutdown handling runs on its own thread and the loop breaks at once, so
						// nothing more is read while the alert is shown.
						new Thread(new Runnable()
						{
							public void run()
							{
								nachTodesKuss();
							}
						}).start();
						break;
					}
					else
					{
						NetReceiverClientCommandManager.commandArrived((String) obj);
					}
				}
			}
			catch (ClassNotFoundException cnfex)
			{
				// Unreadable objects are logged and skipped, and the loop keeps reading.
				Log.error(new StringBuffer("Communicator Problem: ").append(cnfex).toString(),null,this);
			}
			catch (java.io.OptionalDataException odex)
			{
				Log.error(new StringBuffer("Communicator Problem: ").append(odex).toString(),null,this);
			}
			catch (SocketException sex)
			{
				// A failure before the first read returned means the connection never worked, so
				// the thread stops without exiting the process. Later, each failure raises the
				// counter: at 5, one more failure makes it 6 and the process exits.
				if (!ivStarted)
				{
					ivSocketDead = true;
					ivStarted = true;
					ivShouldRun = false;
				}
				else
				{
					if(ivShouldReceive && ivShouldRun)
					{
						ivEOFZaehler++;
						Log.error(new StringBuffer("EOFException Nr: ").append(ivEOFZaehler).toString(),null,this);
						if(ivEOFZaehler > 5)
						{
							Log.error(new StringBuffer("Zuviele EOFExceptions am Stueck. Fahre runter ").append(ivEOFZaehler).toString(),null,this);
							Alert.showAlert("The Network connection is down. Try again later...", null, null, true);
							System.exit(0);
						}
					}
				}

			}
			catch (EOFException eofex)
			{
				if (!ivStarted)
				{
					ivSocketDead = true;
					ivStarted = true;
					ivShouldRun = false;
				}
				else
				{
					if(ivShouldReceive && ivShouldRun)
					{
						ivEOFZaehler++;
						Log.error(new StringBuffer("EOFException Nr: ").append(ivEOFZaehler).toString(),null,this);
						if(ivEOFZaehler > 5)
						{
							Log.error(new StringBuffer("Zuviele EOFExceptions am Stueck. Fahre runter ").append(ivEOFZaehler).toString(),null,this);
							Alert.showAlert("The Network connection is down. Try again later...", null, null, true);
							System.exit(0);
						}
					}
				}
			}

			catch (Throwable ex)
			{
				// Any other error while running tears down both the communicator and this
				// receiver, then exits. After a deliberate stop it is ignored.
				if(ivShouldRun)
				{
					Log.error("Communicator Problem: ",ex, this);
					shutDown();
					Alert.showAlert("The Network connection is down. Try again later...", null, null, true);
					System.exit(0);
				}
			}
		}
  }

  private void nachTodesKuss()
  {
    // Stops the loop and clears the handler, then starts a watchdog that exits after 10 seconds,
    // so the process ends even if showAlert does not return.
    this.ivShouldRun = false;
    this.ivRequestHandler = null;
    this.ivSocketDead = true;

    new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          Thread.sleep(10000);
          System.exit(0);
        }
        catch (Exception ex)
        {
          // Nix
        }
      }
    }).start();

    Alert.showAlert(Babel.get("EXTERNAL_SHUTDOWN"), null, null, true);
    System.exit(0);
  }

  /* Auf Verbindungsabruch reagieren  */
  private void shutDown()
  {
    // Clearing the handler ends run's loop at its next check. commitSuicide on the communicator
    // then also stops the sender.
    ivRequestHandler = null;
    ivSocketDead = true;

    if(ivCommunicator != null )
      ivCommunicator.commitSuicide();
    this.commitSuicide();
  }

  /**
   * Valid only while ivRequestHandler is set; it is null after shutdown.
   */
  public void addObjectRequestListener(ObjectRequestListener obrl, String pvMagicString)
  {
    ((ObjectRequestHandlerClient)this.ivRequestHandler).addObjectRequestListener(obrl, pvMagicString);
  }

  public void removeObjectRequestListener(String pvMagicString)
  {
    ((ObjectRequestHandlerClient)this.ivRequestHandler).removeObjectRequestListener(pvMagicString);
  }

}
