package de.mellerel.netobjects.util;

import de.mellerel.netobjects.network.client.ClientCommunicator;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectRequestListener;
import de.mellerel.netobjects.objectstore.ObjectStoreClient;

/**
 * Der Anfragekanal des Clients: baut einen ObjectRequest, schickt ihn ueber den ClientCommunicator
 * zum Server und wartet auf die Antwort mit derselben Magic-String-Kennung.<br>
 * Kommandos gehen als ACTION_COMMAND (6) mit <CODE>ivObject = {String[] gruppen, String[] kommandos}</CODE>
 * und <CODE>ivExtraObject = Object[] extras</CODE>.
 */
public class RequestManager implements ObjectRequestListener
{
  /** Wie oft (ms) beim Warten nachgesehen wird, ob die Verbindung noch steht. */
  private static final long CHECK_INTERVAL = 500l;

  /** Laengste Wartezeit beim Abmelden, danach geht es ohne Antwort weiter. */
  private static final long LOGOUT_WAIT = 5000l;

  /**
   * Written by the communicator thread in hereIsTheObjectRequest and read by the waiting thread,
   * both under this object's monitor.
   */
  private ObjectRequest ivAnswer = null;

  private RequestManager()
  {
  }

  public void hereIsTheObjectRequest(ObjectRequest objectRequest)
  {
    // The waiter in sendAndWait holds this monitor while it waits. notifyAll needs the monitor
    // too, or it throws IllegalMonitorStateException.
    synchronized (this)
    {
      ivAnswer = objectRequest;
      notifyAll();
    }
  }

  //==============================================================================

  /**
   * Gibt an, ob der Anfragekanal zum Server steht.
   */
  public static boolean isUpAndRunning()
  {
    ClientCommunicator cc = ClientCommunicator.getCommunicator();
    return cc != null && !cc.willBeKilled() && cc.isUp();
  }

  /**
   * Schickt den Request und wartet auf die Antwort. Liefert null, wenn keine Verbindung besteht
   * oder sie waehrend des Wartens abbricht. Die fertige Antwort eines Kommandos (auch UNDO/REDO)
   * wird an den ObjectStoreClient weitergereicht, bevor sie zurueckkommt.
   */
  public static ObjectRequest sendObjectRequestAndGetAnswer(ObjectRequest or)
  {
    ObjectRequest answer = sendAndWait(or, 0l);
    // Only finished answers for which isCommandUNDOREDORequest holds go to ObjectStoreClient. All
    // other answers come back untouched.
    if (answer != null && answer.isFinished() && answer.isCommandUNDOREDORequest())
    {
      ObjectStoreClient.digestObjectRequest(answer);
    }
    return answer;
  }

  /**
   * Schickt den Request, ohne auf eine Antwort zu warten. Eine dennoch eintreffende Antwort geht
   * den normalen Weg des Clients.
   */
  public static void sendObjectRequestAndForget(ObjectRequest or)
  {
    if (or != null)
    {
      ClientCommunicator.send(or);
    }
  }

  public static ObjectRequest createSendAndGetAnswer(byte action)
  {
    return createSendAndGetAnswer(action, null, null, null);
  }

  public static ObjectRequest createSendAndGetAnswer(byte action, Object obj, String group)
  {
    return createSendAndGetAnswer(action, obj, group, null);
  }

  public static ObjectRequest createSendAndGetAnswer(byte action, Object obj, String group, Object extra)
  {
    return sendObjectRequestAndGetAnswer(new ObjectRequest(action, obj, group, extra));
  }

  /**
   * Liefert ivObject der Antwort, wenn sie fertig (FINISHED) ist, sonst null.
   */
  public static Object createSendAndGetObjectIfFinished(byte action)
  {
    return createSendAndGetObjectIfFinished(action, null, null, null);
  }

  public static Object createSendAndGetObjectIfFinished(byte action, Object obj, String group)
  {
    return createSendAndGetObjectIfFinished(action, obj, group, null);
  }

  public static Object createSendAndGetObjectIfFinished(byte action, Object obj, String group, Object extra)
  {
    return getObjectIfFinished(createSendAndGetAnswer(action, obj, group, extra));
  }

  //==============================================================================

  public static ObjectRequest sendCommandRequestAndGetAnswer(String command, String group)
  {
    return sendCommandRequestAndGetAnswer(command, group, null);
  }

  public static ObjectRequest sendCommandRequestAndGetAnswer(String command, String group, Object extraData)
  {
    return sendCommandRequestAndGetAnswer(new String[] { command }, new String[] { group },
        new Object[] { extraData });
  }

  /**
   * Mehrere Kommandos in einem Request; Gruppe und Extraobjekt gehoeren jeweils zum Kommando mit
   * demselben Index. Der Server fuehrt sie gemeinsam aus (alle oder keines).
   */
  public static ObjectRequest sendCommandRequestAndGetAnswer(String[] commands, String[] groups, Object[] extraObjects)
  {
    // The first group becomes the request's group, or null when groups is null or empty. The three
    // arrays go out as they stand, with no length check.
    String mainGroup = (groups != null && groups.length != 0) ? groups[0] : null;
    ObjectRequest or = new ObjectRequest(ObjectRequest.ACTION_COMMAND, new Object[] { groups, commands },
        mainGroup, extraObjects);
    return sendObjectRequestAndGetAnswer(or);
  }

  public static Object sendCommandRequestAndGetObjectIfFinished(String command, String group, Object extra)
  {
    return getObjectIfFinished(sendCommandRequestAndGetAnswer(command, group, extra));
  }

  /**
   * Meldet beim Server ab (ACTION_LOGOUT) und wartet kurz auf die Bestaetigung, damit der Request
   * vor einem folgenden System.exit noch hinausgeht.
   */
  public static void sendLogoutRequest()
  {
    sendAndWait(new ObjectRequest(ObjectRequest.ACTION_LOGOUT, null, null, null), LOGOUT_WAIT);
  }

  //==============================================================================

  private static Object getObjectIfFinished(ObjectRequest answer)
  {
    if (answer != null && answer.isFinished())
    {
      return answer.ivObject;
    }
    return null;
  }

  /**
   * Registriert einen Listener unter dem Magic-String, schickt und wartet. maxWait 0 wartet, bis
   * die Antwort kommt oder die Verbindung wegfaellt.
   */
  private static ObjectRequest sendAndWait(ObjectRequest or, long maxWait)
  {
    ClientCommunicator cc = ClientCommunicator.getCommunicator();
    if (or == null || cc == null || cc.willBeKilled())
    {
      return null;
    }
    RequestManager rm = new RequestManager();
    String magic = or.ivMagicString;
    // The listener is registered before sending, so an answer that arrives at once is not lost.
    cc.addObjectRequestListener(rm, magic);
    try
    {
      ClientCommunicator.send(or);
      // A maxWait of 0 or less means no deadline. rest then stays near Long.MAX_VALUE, and only an
      // answer, a lost connection or an interrupt ends the loop.
      long end = maxWait > 0 ? System.currentTimeMillis() + maxWait : Long.MAX_VALUE;
      synchronized (rm)
      {
        while (rm.ivAnswer == null)
        {
          // Waiting also ends when this communicator is about to be killed or another one has
          // replaced it.
          if (cc.willBeKilled() || ClientCommunicator.getCommunicator() != cc)
          {
            Log.warn("Connection lost while waiting for " + ObjectRequest.getActionString(or.ivAction), rm);
            break;
          }
          long rest = end - System.currentTimeMillis();
          if (rest <= 0)
          {
            break;
          }
          try
          {
            // Waits at most CHECK_INTERVAL, so the connection is rechecked every 500 ms without
            // any notify. With LOGOUT_WAIT of 5000 that is about ten wakeups.
            rm.wait(Math.min(rest, CHECK_INTERVAL));
          }
          catch (InterruptedException e)
          {
            // Restores the interrupt flag for the caller and returns whatever answer is there,
            // possibly null.
            Thread.currentThread().interrupt();
            break;
          }
        }
        // null after a timeout, a lost connection or an interrupt.
        return rm.ivAnswer;
      }
    }
    finally
    {
      // Runs even when send throws, so the magic string never keeps a stale listener.
      cc.removeObjectRequestListener(magic);
    }
  }
}
