/*
 * Sets up the server end by hand. A thread accepts one loopback connection, answers the client's
 * greeting and wraps the socket in a ServerCommunicator. Meanwhile the client is pointed at that
 * port through MCLK and started with ClientCommunicator.init. Both tests send through
 * RequestManager's static calls over this one shared connection, and disconnect closes both ends.
 */
package de.mellerel.netobjects.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.java.MCLK;
import de.mellerel.netobjects.network.NetSender;
import de.mellerel.netobjects.network.client.ClientCommunicator;
import de.mellerel.netobjects.network.server.ServerCommunicator;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.actions.OBRHAction;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import mausoleum.main.ProcessDefinition;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's request channel against the real server-side request handling: a ServerCommunicator
 * (ObjectRequestHandlerServer + OBRHAction) on a loopback socket, in the state of a connection that
 * has not logged in yet.
 */
public class RequestManagerTest
{
  private static ServerSocket cvServerSocket;
  private static ServerCommunicator cvServerSide;

  @BeforeClass
  public static void connect() throws Exception
  {
    // Client and server share this JVM: the server's action table is built as on a server.
    ProcessDefinition.setProcessType(ProcessDefinition.PROCESS_SERVER);
    // Loading OBRHAction while the process type is still server runs its static setup as on a
    // server. Switching to client afterwards lets the rest of this JVM act as the client.
    Class.forName(OBRHAction.class.getName());
    ProcessDefinition.setProcessType(ProcessDefinition.PROCESS_CLIENT);
    // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single client.
    cvServerSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    Thread accept = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          Socket s = cvServerSocket.accept();
          DataInputStream is = new DataInputStream(s.getInputStream());
          DataOutputStream os = new DataOutputStream(s.getOutputStream());
          // Only when the client opens with "NCS" is "ppe8" sent back and the server side created.
          // Any other greeting leaves cvServerSide null.
          if ("NCS".equals(NetSender.receiveString(is)))
          {
            NetSender.sendString(os, "ppe8");
            cvServerSide = new ServerCommunicator(s, is, os);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
    accept.start();
    MCLK.h = "127.0.0.1";
    MCLK.p = cvServerSocket.getLocalPort();
    ClientCommunicator.init();
    // Gives the accept thread up to five seconds to create the server side before anything is
    // sent.
    accept.join(5000);
    assertNotNull(ClientCommunicator.getCommunicator());
    assertTrue(RequestManager.isUpAndRunning());
  }

  @AfterClass
  public static void disconnect() throws Exception
  {
    if (ClientCommunicator.getCommunicator() != null)
    {
      ClientCommunicator.getCommunicator().commitSuicide();
    }
    if (cvServerSide != null)
    {
      cvServerSide.commitSuicide();
    }
    cvServerSocket.close();
    // Resets the static connection settings so later tests in this JVM do not reach for the closed
    // port.
    MCLK.h = null;
    MCLK.p = 0;
  }

  @Test
  public void answeredRequestComesBackFinished()
  {
    ObjectRequest answer = RequestManager.createSendAndGetAnswer(ObjectRequest.ACTION_PING);
    assertNotNull(answer);
    assertTrue(answer.isFinished());
    assertEquals(ObjectRequest.ACTION_PING, answer.ivAction);
  }

  @Test
  public void commandOfAConnectionWithoutLoginIsDenied()
  {
    ObjectRequest answer = RequestManager.sendCommandRequestAndGetAnswer("MCOMMENT 1 eA==", "grp");
    assertNotNull(answer);
    assertTrue(answer.isDenied());
    // A denied answer carries no object, so this variant returns null.
    assertNull(RequestManager.sendCommandRequestAndGetObjectIfFinished("MCOMMENT 1 eA==", "grp", null));
  }
}
