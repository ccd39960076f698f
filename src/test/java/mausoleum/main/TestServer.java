package mausoleum.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.java.MCLK;
import de.mellerel.netobjects.network.client.ClientCommunicator;
import de.mellerel.netobjects.network.client.TimeMachine;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.actions.ServerWithTestLicence;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Permission;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import mausoleum.administrator.AdministratorWindow;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mouse.MouseManager;

/**
 * Test only: MausoleumServer in its own process and fresh working directory (data/madmpw.txt with
 * the administrator's password "adminpw", the HTTP portal on a free port, server/ as the server
 * directory), started by the test launcher with a loopback port, seats and licence codes.
 */
public class TestServer {

	public static final String ADMIN_PW = "adminpw";

	public final File ivWorkDir;
	public final int ivPort;
	public final Process ivProcess;
	/** what was under the client's working directory "files" before: stopAndDelete removes what was added */
	private final HashSet ivFilesBefore;

	/**
	 * The client's files are recorded first, so stopAndDelete removes only what this server's
	 * tests add. The HTTP portal needs one free port and the client port two in a row.
	 */
	public TestServer(String name, int seats, String[] codes) throws Exception {
		ivFilesBefore = filesUnder();
		ivWorkDir = Files.createTempDirectory(name).toFile();
		new File(ivWorkDir, "data").mkdirs();
		new File(ivWorkDir, "server").mkdirs();
		// The password is written in the form StringHelper.encrypt gives, not in plain text.
		Files.write(new File(ivWorkDir, "data/madmpw.txt").toPath(), StringHelper.encrypt(ADMIN_PW).getBytes());
		Files.write(new File(ivWorkDir, "data/httpport.txt").toPath(), Integer.toString(freePort(false)).getBytes());
		ivPort = freePort(true);
		ivProcess = start(seats, codes);
	}

	/** Starts the server again on the same directory and port, once the last one has ended. */
	public Process start(int seats, String[] codes) throws Exception {
		Vector cmd = new Vector();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-Djava.awt.headless=true");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(ServerWithTestLicence.class.getName());
		cmd.add(Integer.toString(ivPort));
		cmd.add(Integer.toString(seats));
		cmd.add(new File(ivWorkDir, "server").getAbsolutePath());
		for (int i = 0; codes != null && i < codes.length; i++) {
			cmd.add(codes[i]);
		}
		File out = new File(ivWorkDir, "server.out");
		// A log left by an earlier start would already hold the startup line and end the wait
		// below at once.
		out.delete();
		ProcessBuilder pb = new ProcessBuilder(cmd);
		// Runs in the work directory, where the constructor prepared data/.
		pb.directory(ivWorkDir);
		pb.redirectErrorStream(true);
		pb.redirectOutput(out);
		Process p = pb.start();
		// Polls every 100 ms for up to 20 s. The assertion fails early if the process died before
		// logging its startup.
		for (long end = System.currentTimeMillis() + 20000L; !(out.exists() && log().contains("Server Startup completed")); Thread.sleep(100L)) {
			assertTrue("server start", System.currentTimeMillis() < end && p.isAlive());
		}
		return p;
	}

	/** What the server has logged so far. */
	public String log() throws Exception {
		return new String(Files.readAllBytes(new File(ivWorkDir, "server.out").toPath()));
	}

	public static void stop(Process p) throws Exception {
		if (p != null) {
			// destroy only asks the process to end. waitFor blocks until it has, so its files can
			// then be deleted.
			p.destroy();
			p.waitFor();
		}
	}

	public void stopAndDelete() throws Exception {
		stop(ivProcess);
		deleteAll(ivWorkDir.toPath());
		HashSet added = filesUnder();
		added.removeAll(ivFilesBefore);
		// Reverse path order puts children before their parents, so each directory is empty when
		// its turn comes.
		for (Object p : added.stream().sorted(Comparator.reverseOrder()).toArray()) {
			Files.deleteIfExists((Path)p);
		}
	}

	/**
	 * Every path under "files", directories included. The set is empty when "files" does not
	 * exist.
	 */
	private static HashSet filesUnder() throws Exception {
		Path files = Paths.get("files");
		if (!Files.exists(files)) {
			return new HashSet();
		}
		try (Stream s = Files.walk(files)) {
			return (HashSet)s.collect(Collectors.toCollection(HashSet::new));
		}
	}

	/**
	 * In this JVM: the administrator's client creates the group with its guru and logs out, then
	 * the guru's client (MausoleumClient.main) logs in with the empty password of a new guru.
	 */
	public void clientAsNewGuru(String group, String guru) throws Exception {
		Class.forName("java.awt.event.MouseEvent"); // its class init takes the toolkit lock: not later on the EDT
		// The client connects to this server on loopback.
		MCLK.h = "127.0.0.1";
		MCLK.p = ivPort;
		MausoleumClient.main(new String[] { "admin", "Administrator", ADMIN_PW });
		assertTrue(RequestManager.sendObjectRequestAndGetAnswer(
			new ObjectRequest(ObjectRequest.ACTION_NEW_GROUP, new String[] { group, guru }, null, null)).isFinished());
		logOut();
		// Closes the administrator's window before the guru's client starts in the same JVM.
		AdministratorWindow.getAdminWindow(true).dispose();
		MausoleumClient.main(new String[] { guru, group, "" });
		assertTrue(MausoleumClient.cvManagerInitialized);
	}

	/** What MausoleumClient.exit does short of ending the VM: log out and close the connection. */
	public static void logOut() {
		ClientCommunicator cc = ClientCommunicator.getCommunicator();
		if (cc != null) {
			RequestManager.sendLogoutRequest();
			cc.commitSuicide();
		}
	}

	/** Logs the client out, ends its timer thread and closes its windows. */
	public static void closeClient() throws Exception {
		logOut();
		TimeMachine.sayGoodBye();
		// invokeAndWait makes sure the windows are gone when closeClient returns. By Swing's rules
		// it must not be called from the event thread itself.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++) {
					windows[i].dispose();
				}
			}
		});
	}

	/** Imports n new mice into a new cage as the inspector sends it ("MI"); the group's mice once the client holds n. */
	public static Vector importMice(final String group, int n) throws Exception {
		// waitFor demands exactly n mice of the whole group within 20 s, so this suits only a
		// group that had no mice before.
		assertTrue(InspectorCommandSender.executeCommand("MI " + n + " " + System.currentTimeMillis() + " 0 " + Base64Manager.encodeBase64("import") + " ", group));
		return waitFor(new Probe() {
			public Vector get() {
				return MouseManager.getActualObjects(group);
			}
		}, n);
	}

	/** Quits the client as the program does (Inspector.exit); true when it went on to end the VM, which is intercepted. */
	public static boolean quit() {
		// Every permission is allowed except exit. System.exit inside Inspector.exit then throws
		// instead of ending the test JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Inspector.exit();
			return false;
		} catch (SecurityException e) {
			return true;
		} finally {
			// Removed again even when Inspector.exit throws something else.
			System.setSecurityManager(null);
		}
	}

	/** What a test does, on the event thread, with the window it waited for. */
	public interface Answer {
		void answer(Window w);
	}

	/**
	 * On another thread, started and returned: the first window of the kind that shows within
	 * 60 s is handed to the answer on the event thread, as a user would answer it.
	 */
	public static Thread answerWindow(final Class kind, final Answer answer) {
		Thread t = new Thread() {
			public void run() {
				// Polls every 100 ms. After 60 s with no such window, the thread ends without
				// calling the answer.
				for (long end = System.currentTimeMillis() + 60000L; System.currentTimeMillis() < end;) {
					Window[] windows = Window.getWindows();
					for (int i = 0; i < windows.length; i++) {
						if (kind.isInstance(windows[i]) && windows[i].isShowing()) {
							final Window w = windows[i];
							// Swing components are handled on the event thread. This thread ends
							// as soon as the answer is queued.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									answer.answer(w);
								}
							});
							return;
						}
					}
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						// Interrupting the thread ends the wait without an answer.
						return;
					}
				}
			}
		};
		t.start();
		return t;
	}

	/** The first text field in the container, searched depth first. */
	public static JTextField findTextField(Container c) {
		Component[] cs = c.getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] instanceof JTextField) {
				return (JTextField)cs[i];
			}
			// Depth first: a field nested in an earlier component comes before the later siblings.
			JTextField inner = cs[i] instanceof Container ? findTextField((Container)cs[i]) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** One raw client connection, spoken to like the client does: handshake, then length-framed serialized ObjectRequests. */
	public static class Conn {

		public final Socket ivSocket;
		public final DataInputStream ivIn;
		public final DataOutputStream ivOut;
		public final String ivHandshake;

		public Conn(int port) throws Exception {
			ivSocket = new Socket("127.0.0.1", port);
			// Reads block at most 15 s and then throw, instead of hanging the test.
			ivSocket.setSoTimeout(15000);
			ivIn = new DataInputStream(ivSocket.getInputStream());
			ivOut = new DataOutputStream(ivSocket.getOutputStream());
			ivOut.writeUTF("NCS");
			ivOut.flush();
			// The server's reply is kept for the test to check.
			ivHandshake = ivIn.readUTF();
		}

		public void send(Object o) throws Exception {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(o);
			oos.flush();
			// Each frame is an int length followed by that many serialized bytes.
			ivOut.writeInt(baos.size());
			ivOut.write(baos.toByteArray());
			ivOut.flush();
		}

		/** Sends the request and returns the answer with its magic string; other pushes are skipped. */
		public ObjectRequest ask(byte action, Object obj, String group, Object extra) throws Exception {
			ObjectRequest or = new ObjectRequest(action, obj, group, extra);
			send(or);
			while (true) {
				int len = ivIn.readInt();
				// Frames of length 1 and 8 carry a single byte and a long. They are read and
				// dropped.
				if (len == 1) {
					ivIn.readByte();
				} else if (len == 8) {
					ivIn.readLong();
				} else {
					byte[] b = new byte[len];
					ivIn.readFully(b);
					Object o = new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
					// Only the answer carrying this request's magic string ends the loop. If none
					// comes, the socket timeout ends it.
					if (o instanceof ObjectRequest && or.ivMagicString.equals(((ObjectRequest)o).ivMagicString)) {
						return (ObjectRequest)o;
					}
				}
			}
		}

		public void close() throws Exception {
			ivSocket.close();
		}
	}

	public interface Probe {
		Vector get();
	}

	/** Waits up to 20 s for the probe to give size elements, and returns them. */
	public static Vector waitFor(Probe probe, int size) throws Exception {
		// Polls every 100 ms. On timeout, the assertion reports the last size, with a null result
		// counted as 0.
		for (long end = System.currentTimeMillis() + 20000L;; Thread.sleep(100L)) {
			Vector v = probe.get();
			// && binds tighter than ||, so this returns on the right size or on timeout.
			if (v != null && v.size() == size || System.currentTimeMillis() > end) {
				assertEquals(size, v == null ? 0 : v.size());
				return v;
			}
		}
	}

	/** A free port; with twoInARow also the next one is free (the jar server takes port + 1). */
	public static int freePort(boolean twoInARow) throws Exception {
		// Port 0 lets the system pick a free port. Up to 50 picks are tried.
		for (int i = 0; i < 50; i++) {
			ServerSocket ss = new ServerSocket(0);
			int port = ss.getLocalPort();
			ss.close();
			try {
				if (twoInARow) {
					// Binding port + 1 and closing it again shows the neighbour is free too. For
					// example, 40000 is kept only if 40001 can be bound; otherwise another pick is
					// tried.
					new ServerSocket(port + 1).close();
				}
				return port;
			} catch (Exception e) {
				// try another
			}
		}
		throw new IllegalStateException("no free ports");
	}

	/**
	 * Does nothing when the path does not exist. Children are deleted before their directories.
	 */
	public static void deleteAll(Path p) throws Exception {
		if (Files.exists(p)) {
			try (Stream s = Files.walk(p)) {
				s.sorted(Comparator.reverseOrder()).forEach(q -> ((Path)q).toFile().delete());
			}
		}
	}
}
