/*
 * Opens the client's single server connection, runs a string handshake, then hands the socket
 * streams to a NetSender and a NetReceiverClient thread that carry all later traffic. init builds
 * the one shared instance through the private constructor. The constructor sets cvInitialized only
 * after the handshake and both threads are up, and init drops the instance if that flag stays
 * false. Static send and the listener methods go through that instance. commitSuicide clears the
 * flag and stops both threads, so isUp then reports false. Most connection failures show an alert
 * and end the process.
 */
package de.mellerel.netobjects.network.client;

import de.mellerel.netobjects.java.MCLK;
import de.mellerel.netobjects.network.Communicator;
import de.mellerel.netobjects.network.NetSender;
import de.mellerel.netobjects.objectstore.ObjectRequestListener;
import de.mellerel.netobjects.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import mausoleum.alert.Alert;
import mausoleum.requester.InitializationProgress;
import mausoleum.ui.MausoleumViewPortUI;

public class ClientCommunicator extends Communicator
{
  /**
   * Shared instance. It is null before init, and null again after a construction that ended in the
   * generic catch.
   */
  private static ClientCommunicator	cvInstance	= null;
  private static boolean cvInitialized	= false;

  public static void init()
  {
    // Constructs only when no successful connection exists, so a second call after success does
    // nothing. The constructor reports success by setting cvInitialized. If it ended in the
    // generic catch, the half-built instance is dropped and getCommunicator returns null.
    if(!cvInitialized)
    {
      cvInstance = new ClientCommunicator();
    }
    if(!cvInitialized)cvInstance = null;
  }

  public static ClientCommunicator getCommunicator()
  {
    return cvInstance;
  }

	public static void send(Object pvObject)
	{
		// Silently drops the object when there is no instance or it is being shut down, so
		// periodic callers such as TimeMachine need no null checks.
		if(getCommunicator()!=null && !getCommunicator().willBeKilled())
			getCommunicator().sendObject(pvObject);
	}

  public void commitSuicide()
  {
    // Clearing the shared flag first makes isUp return false and lets a later init build a fresh
    // instance.
    this.cvInitialized = false;
    super.commitSuicide();

    // Both threads are stopped and released. After this the listener methods, which need
    // ivReceiver, must not be called on this instance.
    if (this.ivSender != null)
    {
      this.ivSender.commitSuicide();
      this.ivSender = null;
    }
    if (this.ivReceiver != null)
    {
      this.ivReceiver.commitSuicide();
      this.ivReceiver = null;
    }
  }

  public boolean isUp()
  {
    StringBuilder msb = new StringBuilder();
    msb.append("Checking Clientcommunicator:\n");
    // Logs every part of the check before deciding. The result line repeats the exact condition
    // used for the return value: flag set, both threads present and the socket connected.
    msb.append("  Result: ").append(this.cvInitialized && this.ivSender != null && this.ivReceiver != null && this.ivSocket != null && this.ivSocket.isConnected()).append("\n");
    msb.append("  Initialized: ").append(this.cvInitialized).append("\n");
    msb.append("  Sender: ").append(this.ivSender).append("\n");
    msb.append("  Receiver: ").append(this.ivReceiver).append("\n");
    msb.append("  Socket: ").append(this.ivSocket).append("\n");
    msb.append("    Socket connected: ").append(this.ivSocket == null ? "---" : "" + this.ivSocket.isConnected()).append("\n");
    msb.append("    Socket closed: ").append(this.ivSocket == null ? "---" : "" + this.ivSocket.isClosed()).append("\n");
    Log.log(msb.toString(),ClientCommunicator.class);
    if(this.cvInitialized && this.ivSender != null && this.ivReceiver != null && this.ivSocket != null && this.ivSocket.isConnected())
    {
      return true;
    }
    else
    {
      return false;
    }

  }

  private ClientCommunicator()
  {
    OutputStream os = null;
    InputStream is = null;

    try
    {
      try
      {
        // The endpoint comes from MCLK.h and MCLK.p. An unreachable server ends the process.
        ivSocket = new Socket(MCLK.h, MCLK.p);
      }
      catch (Exception ex1)
      {
        Alert.showAlert("The server is not responding. Try again later...", null, null, true);
        System.exit(0);
      }


      try
      {
        os = new DataOutputStream(ivSocket.getOutputStream());
        is = new DataInputStream(ivSocket.getInputStream());

        // Handshake: the client sends a fixed string and reads one reply signature. Two known
        // signatures lead to the license or shutdown alerts, and any reply other than the accepted
        // one counts as a mismatched installation. Each of these cases exits.
        NetSender.sendString(os, "NCS");

        String servSig = NetSender.receiveString(is);
        // Guck ob gleich bei der Anmeldung schon Fehler vorliegen, dann kill es ordentlich hier
        if("Uze7".equals(servSig))
        {
          Alert.showAlert("The license pool is exhausted. Try again later...", null, null, true);
          System.exit(0);
        }
        else if("iid92".equals(servSig))
        {
          Alert.showAlert("The server is about to shut down. Try again later...", null, null, true);
          System.exit(0);
        }
        else if(!"ppe8".equals(servSig))
        {
          Alert.showAlert("Server answer does not match. Check your installation.", null, null, true);
          System.exit(0);
        }
      }
      catch (Exception ex11)
      {
        Alert.showAlert("The Network connection is down or the licenses are exhausted [3567]. Try again later...", null, null, true);
        System.exit(0);
      }




      if (ivSocket == null)
      {
        // Falls der Client jetzt noch im MausoleumLoader haengt und auf die OK-Taste zugreifen will
        InitializationProgress.dismiss();
        Alert.showAlert("The Network connection is down or the licenses are exhausted [8257]. Try again later...", null, null, true);
        System.exit(0);

      }
      try
      {
        // The streams used for the handshake pass to the threads from here on. If the receiver
        // thread has already ended right after start, for example because its first read failed,
        // the process exits.
        ivSender = new NetSender(this, os);
        ivSender.start();

        ivReceiver = new NetReceiverClient(this, is);
        ivReceiver.start();

        /*
         * wenn der Client offline gehen will und der CommunicationHub schon down
         * ist, dann gibt es Probleme, deshalb schnellerer
         * Weg !! siehe auch Verbindungsabbruch weiter oben
         */
        if (!ivReceiver.isAlive())
        {
          // Falls der Client jetzt noch im MausoleumLoader haengt und auf die OK-Taste zugreifen will
          InitializationProgress.dismiss();
          Alert.showAlert("The Network connection is down or the licenses are exhausted [1815]. Try again later...", null, null, true);
          System.exit(0);
        }
      }
      catch (Exception ex2)
      {
        // Falls der Client jetzt noch im MausoleumLoader haengt und auf die OK-Taste zugreifen will
        InitializationProgress.dismiss();
        Alert.showAlert("The Network connection is down or the licenses are exhausted [4184]. Try again later...", null, null, true);
        System.exit(0);
      }
      // Marks success for init and isUp. If checkIt fails afterwards the process still exits, so
      // the flag never stays true on that path.
      cvInitialized = true;
      
			// Client sendet einen Verschluesselungstest
			try{
				ivSender.checkIt();
			}catch(Throwable t){
			  Alert.showAlert("The Network connection is down or the licenses are exhausted [1269]. Try again later...", null, null, true);
				System.exit(0);
			}
      // Demo mode of the viewport UI is switched on when MCLK.ec contains "demo".
      if(MCLK.ec.contains("demo"))
        MausoleumViewPortUI.cvDemo=true;
    }
    catch (Exception ex)
    {
			// Reached only by exceptions the inner blocks did not catch. Unlike those blocks it
			// does not exit, and resetting the flag makes init discard this instance.
			Log.error("Problem beim ClientCommunicator ",ex, ClientCommunicator.class);
      /*
       * Das ist der generische catch, also z.B. der Verbindungsabbruch
       * waehrend des MausoleumLoads bei Erstinstallation, deshalb kein
       * 'System.exit'
       */
      Alert.showAlert("The Network connection is down. Try again later...", null, null, true);
      this.cvInitialized = false;
    }


  }

  /**
   * Delegates to the receiver, so this works only between a successful construction and
   * commitSuicide.
   */
  public void addObjectRequestListener(ObjectRequestListener obrl, String pvMagicString)
  {
    ((NetReceiverClient)this.ivReceiver).addObjectRequestListener(obrl, pvMagicString);
  }

  public void removeObjectRequestListener(String pvMagicString)
  {
    ((NetReceiverClient)this.ivReceiver).removeObjectRequestListener(pvMagicString);

  }

}
