/*
 * Drives the inspector of a Swing client in this JVM against a loopback server thread and checks
 * which command strings reach that thread. startClient saves and switches the process type, writes
 * a privilege table into a temporary class-path directory, starts serve() on a free port, points
 * MCLK at it and builds the inspector on the event thread. Each test selects objects through a
 * table with select(), triggers a field or action, and reads the shared RECEIVED vector through
 * waitForCommands. Because serve() denies every request, no command changes the client's objects.
 * clear() empties RECEIVED before each test, and stopClient undoes the static settings and deletes
 * files the client added under "files".
 */
package mausoleum.inspector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.java.MCLK;
import de.mellerel.netobjects.network.NetSender;
import de.mellerel.netobjects.network.client.ClientCommunicator;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;

import java.awt.Component;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.idobjectgroup.IDObjectGroupManager;
import mausoleum.inspector.actions.IAManager;
import mausoleum.license.LicenseManager;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.main.TestServer;
import mausoleum.mouse.Mouse;
import mausoleum.requester.Requester;
import mausoleum.requester.pope.PopeAlert;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.models.MTCageMikro;
import mausoleum.tables.models.MTMouseMikro;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The inspector of a regular client as Inspector.getInspector() builds it, talking to a loopback
 * stand-in of the server that records the command requests (and denies them, so nothing is
 * digested): edited fields and mouse actions send their commands, refused actions send nothing.
 */
public class InspectorMouseCommandsTest
{
  /**
   * Both the logged-in user and every mouse and cage built here use this group, so inspector
   * actions address the user's own group.
   */
  private static final String GROUP = "grp";
  /**
   * The test user's IDO_ID; ownerAllOnSelectedMiceSendsOneLinePerOwnedMouse lists it in MOS_OWNER
   * so those mice are owned by the user.
   */
  private static final long USER_ID = 7L;

  private static ServerSocket cvServerSocket;
  private static Socket cvServerSide;
  /**
   * The server thread adds to this vector while test threads read and clear it, so every access
   * synchronizes on it; it holds command strings in arrival order.
   */
  private static final Vector RECEIVED = new Vector();

  /**
   * Set by select() to the mouse panel the inspector shows for the latest selection.
   */
  private static InspectorPanelMouse cvPanel;
  private static Path cvDataDir;
  /**
   * Restored in stopClient so later tests in the same JVM see the process type from before.
   */
  private static int cvOldProcessType;
  /** what was under the client's working directory "files" before: the test removes what it adds */
  private static final HashSet FILES_BEFORE = new HashSet();
  /**
   * Built once on the event thread in startClient; select() swaps its rows instead of building a
   * new table.
   */
  private static MausoleumTable cvTable;

  @BeforeClass
  public static void startClient() throws Exception
  {
    cvOldProcessType = ProcessDefinition.getProcessType();
    ProcessDefinition.setProcessType(ProcessDefinition.PROCESS_CLIENT);
    // The snapshot is taken before the client can write anything, so stopClient deletes only what
    // this class added.
    FILES_BEFORE.addAll(filesUnder(Paths.get("files")));
    // the client reads its privilege table data/privileges64.txt from the class path
    cvDataDir = Files.createTempDirectory("insptest");
    Files.createDirectories(cvDataDir.resolve("data"));
    String[][] table = { { "@FUNCTION", "CATEGORY", "GURU" }, { "CHANGE_OWNERSHIP", "MICE", "x" },
                         { "CREATE_MICE", "MICE", "x" }, { "MOS_CH_LIEFERSCHEIN", "MICE", "x" } };
    StringBuffer privs = new StringBuffer();
    // Each row becomes one line of Base64 cells; the first cell gets no leading tab, so the second
    // row gives encode(CHANGE_OWNERSHIP), tab, encode(MICE), tab, encode(x), newline.
    for (int i = 0; i < table.length; i++)
    {
      for (int j = 0; j < table[i].length; j++)
        privs.append(j == 0 ? "" : "\t").append(Base64Manager.encodeBase64(table[i][j]));
      privs.append("\n");
    }
    Files.write(cvDataDir.resolve("data/privileges64.txt"), privs.toString().getBytes("UTF-8"));
    ClassLoader old = Thread.currentThread().getContextClassLoader();
    // The new loader keeps the previous one as parent and adds the temporary directory as a
    // class-path root, so the resource data/privileges64.txt can be found there.
    Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { cvDataDir.toUri().toURL() }, old));
    try
    {
      // The check runs while the extra loader is the context loader; the finally block restores
      // the previous loader whether or not the assertion passes.
      assertTrue(Privileges.hasPrivilege(roleUser(), "CHANGE_OWNERSHIP"));
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(old);
    }
    UserManager.init();
    UserManager.setUser(roleUser());
    MausoleumClient.cvClientMode = MausoleumClient.MODE_REGULAR;

    cvServerSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    Thread server = new Thread(new Runnable()
    {
      public void run()
      {
        serve();
      }
    });
    // A daemon thread cannot keep the JVM alive while it blocks in accept or read.
    server.setDaemon(true);
    server.start();
    // Host and port are set before ClientCommunicator.init(), which the assertion below then
    // checks produced a communicator.
    MCLK.h = "127.0.0.1";
    MCLK.p = cvServerSocket.getLocalPort();
    ClientCommunicator.init();
    assertNotNull(ClientCommunicator.getCommunicator());
    // owner groups and licenses are looked up by the mouse inspector; the stand-in server has
    // none (the managers are not disposed at the end, which would write their caches)
    UserManager.addGroup(GROUP);
    IDObjectGroupManager.init();
    LicenseManager.init();

    // The inspector and the table are Swing components, so they are created on the event dispatch
    // thread; invokeAndWait returns only after both exist.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        Inspector.getInspector();
        cvTable = new MausoleumTable(new MTMouseMikro(), false);
      }
    });
  }

  /**
   * Files.walk lists the directory itself and all descendants, parents before children; a missing
   * directory gives an empty list, and the stream is closed in finally because walking holds
   * directory handles open.
   */
  private static List filesUnder(Path dir) throws Exception
  {
    List res = new ArrayList();
    if (Files.exists(dir))
    {
      Stream st = Files.walk(dir);
      try
      {
        st.forEach(res::add);
      }
      finally
      {
        st.close();
      }
    }
    return res;
  }

  /**
   * A fresh User on each call, with the same ID, group, name and mode, so the privilege check and
   * the logged-in user match.
   */
  private static User roleUser()
  {
    User user = new User();
    user.set("IDO_ID", new Long(USER_ID));
    user.set(IDObject.IDO_GROUP, GROUP);
    user.set("USR_NAME", "tester");
    user.setInt("USR_MODE", 42);
    return user;
  }

  /**
   * Accepts the client, then records every command request and answers it denied.
   */
  static void serve()
  {
    try
    {
      // Only one connection is accepted; the loop below serves that client alone.
      Socket s = cvServerSocket.accept();
      cvServerSide = s;
      DataInputStream is = new DataInputStream(s.getInputStream());
      DataOutputStream os = new DataOutputStream(s.getOutputStream());
      // Any other opening string ends the thread without a reply.
      if (!"NCS".equals(NetSender.receiveString(is)))
        return;
      NetSender.sendString(os, "ppe8");
      while (true)
      {
        // Each message is an int length and then its bytes; lengths 1 and 8 are read as a byte or
        // a long and dropped without an answer, any other length is read as a serialized object.
        int size = is.readInt();
        if (size == 1)
          is.readByte();
        else if (size == 8)
          is.readLong();
        else
        {
          byte[] b = new byte[size];
          is.readFully(b);
          Object o = new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
          if (o instanceof ObjectRequest)
          {
            ObjectRequest or = (ObjectRequest) o;
            // Only command requests add strings: the command array is element 1 of the request's
            // Object[] payload, and each string is recorded separately.
            if (or.ivAction == ObjectRequest.ACTION_COMMAND)
            {
              String[] coms = (String[]) ((Object[]) or.ivObject)[1];
              synchronized (RECEIVED)
              {
                for (int i = 0; i < coms.length; i++)
                  RECEIVED.add(coms[i]);
              }
            }
            // Every ObjectRequest, command or not, goes back denied, in the same length-then-bytes
            // framing.
            or.deny();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(or);
            oos.flush();
            synchronized (os)
            {
              os.writeInt(baos.size());
              os.write(baos.toByteArray());
              os.flush();
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      // connection closed at the end of the test
    }
  }

  @AfterClass
  public static void stopClient() throws Exception
  {
    // The inspector is removed on the event thread before the communicator and sockets are shut,
    // and closing cvServerSide ends serve()'s read loop.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        Inspector.removeInspector();
      }
    });
    if (ClientCommunicator.getCommunicator() != null)
      ClientCommunicator.getCommunicator().commitSuicide();
    if (cvServerSide != null)
      cvServerSide.close();
    if (cvServerSocket != null)
      cvServerSocket.close();
    IAManager.exit();
    // window bounds, caches and logs the client wrote into its working directory
    List added = filesUnder(Paths.get("files"));
    added.removeAll(FILES_BEFORE);
    // Reversed so children are deleted before their parent directories, since deleteIfExists fails
    // on a directory that is not empty.
    Collections.reverse(added);
    for (Iterator iter = added.iterator(); iter.hasNext();)
      Files.deleteIfExists((Path) iter.next());
    if (cvDataDir != null)
    {
      // Deleted in the reverse order of creation: the file, then data, then the temporary
      // directory.
      Files.deleteIfExists(cvDataDir.resolve("data/privileges64.txt"));
      Files.deleteIfExists(cvDataDir.resolve("data"));
      Files.deleteIfExists(cvDataDir);
    }
    MCLK.h = null;
    MCLK.p = 0;
    MausoleumClient.cvClientMode = MausoleumClient.MODE_UNKNOWN;
    ProcessDefinition.setProcessType(cvOldProcessType);
  }

  @Before
  public void clear()
  {
    // Each test counts commands from zero.
    synchronized (RECEIVED)
    {
      RECEIVED.clear();
    }
  }

  /**
   * The tests use sex 1 for the mice they call males and 2 for females; a null owners array stores
   * null as MOS_OWNER.
   */
  private static Mouse mouse(long id, int sex, long[] owners)
  {
    Mouse m = new Mouse();
    m.set("IDO_ID", new Long(id));
    m.set(IDObject.IDO_GROUP, GROUP);
    m.setInt("MOS_SEX", sex);
    m.set("MOS_OWNER", owners);
    return m;
  }

  /**
   * Shows the mice in the table, selects them and lets the inspector follow, as a click does.
   */
  private static void select(final Vector mice) throws Exception
  {
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        // Replacing the rows, selecting all and letting the inspector follow run in one
        // event-thread task; after it returns, the asserts check that a mouse panel shows and
        // holds every selected mouse.
        cvTable.ivModel.setTable(mice);
        cvTable.ivModel.selectAll();
        Inspector.adjustToTable(cvTable);
      }
    });
    assertTrue(Inspector.cvActPanel instanceof InspectorPanelMouse);
    cvPanel = (InspectorPanelMouse) Inspector.cvActPanel;
    assertEquals(mice.size(), cvPanel.ivSelObjects.size());
  }

  private static Vector received()
  {
    synchronized (RECEIVED)
    {
      // A copy, so callers can iterate while the server thread keeps adding.
      return new Vector(RECEIVED);
    }
  }

  /** Waits for the answer of the stand-in server to have come back. */
  private static Vector waitForCommands(int n) throws Exception
  {
    // Polls at most 100 times at 20 ms, about two seconds, and returns whatever has arrived even
    // if fewer than n; callers assert the count themselves.
    for (int i = 0; i < 100 && received().size() < n; i++)
      Thread.sleep(20);
    return received();
  }

  @Test
  public void editedDeliveryNoteIsSentAsItsCommand() throws Exception
  {
    Vector v = new Vector();
    v.add(mouse(11L, 2, null));
    select(v);
    // the requester the field opens is answered like a user would
    Thread answer = TestServer.answerWindow(Requester.class, new TestServer.Answer()
    {
      public void answer(Window w)
      {
        TestServer.findTextField(((Requester) w).getContentPane()).setText("LS 4711");
        ((Requester) w).OKPressed();
      }
    });
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        cvPanel.ivCSLieferschein.actionPerformed(null);
      }
    });
    // The five-second limit keeps a requester that never appears from hanging the test.
    answer.join(5000);
    Vector coms = waitForCommands(1);
    assertEquals(1, coms.size());
    // The single command ends with MSTLIEFERSCHEIN, the mouse ID 11 and the typed text in Base64.
    assertTrue(coms.firstElement().toString().endsWith("MSTLIEFERSCHEIN 11 " + Base64Manager.encodeBase64("LS 4711")));
  }

  @Test
  public void ownerAllOnSelectedMiceSendsOneLinePerOwnedMouse() throws Exception
  {
    Vector v = new Vector();
    v.add(mouse(21L, 2, new long[] { USER_ID }));
    v.add(mouse(22L, 1, new long[] { USER_ID, 8L }));
    select(v);
    IAManager.perform("MA_OWNER_ALL", cvPanel.ivSelObjects, GROUP, true);
    Vector coms = waitForCommands(1);
    assertEquals(1, coms.size());
    String com = (String) coms.firstElement();
    // Both mice's lines arrive in one command string separated by a newline; the regex with (?s)
    // also accepts text before each line.
    assertTrue(com, com.endsWith("MSETOWN 21 0\nMSETOWN 22 0") || com.matches("(?s).*MSETOWN 21 0\n.*MSETOWN 22 0"));
  }

  @Test
  public void refusedActionsSendNothing() throws Exception
  {
    // a litter needs a mother, so for a male alone its button is off; mice that belong to
    // everybody already are not made everybody's again
    Vector males = new Vector();
    males.add(mouse(31L, 1, null));
    select(males);
    assertFalse(IAManager.isActive("MA_LITTER", cvPanel.ivSelObjects, GROUP, true));
    assertFalse(((Component) cvPanel.ivActionButtons.get("MA_LITTER")).isEnabled());
    assertFalse(IAManager.isActive("MA_OWNER_ALL", cvPanel.ivSelObjects, GROUP, true));
    // a female in no cage is refused as well: the pups are born into her cage
    Vector females = new Vector();
    females.add(mouse(32L, 2, null));
    assertFalse(IAManager.isActive("MA_LITTER", females, GROUP, true));
    // 200 ms gives a wrongly sent command time to arrive before asserting that none did.
    Thread.sleep(200);
    assertTrue(received().isEmpty());
  }

  private static Cage cage(long id, int number)
  {
    Cage c = new Cage();
    c.set("IDO_ID", new Long(id));
    c.set(IDObject.IDO_GROUP, GROUP);
    c.setInt("CAG_PSEUDOID", number);
    return c;
  }

  @Test
  public void cageNumberRefusedForACollisionKeepsTheNumberBefore() throws Exception
  {
    // cage 41 has number 5, cage 42 number 7; the user types 7 for cage 41 and answers the
    // collision alert with no
    CageManager.init();
    // The cages go straight into the client's CageManager with no server round trip.
    CageManager.cvInstance.handleNewObject(cage(41L, 5));
    CageManager.cvInstance.handleNewObject(cage(42L, 7));
    final Vector v = new Vector();
    v.add(CageManager.getCage(new Long(41L), GROUP));
    // A one-element array lets the anonymous Runnable hand the panel out of the event thread.
    final InspectorPanelCage[] panel = new InspectorPanelCage[1];
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        MausoleumTable table = new MausoleumTable(new MTCageMikro(), false);
        table.ivModel.setTable(v);
        table.ivModel.selectAll();
        Inspector.adjustToTable(table);
        panel[0] = (InspectorPanelCage) Inspector.cvActPanel;
      }
    });
    Thread number = TestServer.answerWindow(Requester.class, new TestServer.Answer()
    {
      public void answer(Window w)
      {
        TestServer.findTextField(((Requester) w).getContentPane()).setText("7");
        ((Requester) w).OKPressed();
      }
    });
    // Two answering threads are set up before the button's action: one types 7 into the number
    // requester, the other disposes the collision alert.
    Thread alert = TestServer.answerWindow(PopeAlert.class, new TestServer.Answer()
    {
      public void answer(Window w)
      {
        // closed without OK, as the no button does
        w.dispose();
      }
    });
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        panel[0].ivNumberButton.actionPerformed(null);
      }
    });
    number.join(5000);
    alert.join(5000);
    // After the alert is refused, the button still holds 5 and reports no change.
    assertEquals(5, panel[0].ivNumberButton.getValue());
    assertFalse(panel[0].ivNumberButton.didYouChange());
  }

}
