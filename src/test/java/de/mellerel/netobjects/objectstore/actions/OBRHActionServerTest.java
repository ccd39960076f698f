package de.mellerel.netobjects.objectstore.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.StringHelper;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import mausoleum.main.TestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The request actions through a running server on loopback, spoken to like the client does:
 * handshake, then length-framed serialized ObjectRequests. The server runs in its own process
 * and working directory with a licence of two seats, one of them reserved for another group, so
 * a second login while one client is logged in is refused.
 */
public class OBRHActionServerTest {

	private static final String GROUP = "lab";
	private static final String ADMIN_PW = StringHelper.encrypt(TestServer.ADMIN_PW);

	private static TestServer cvServer;
	private static int cvPort;

	@BeforeClass
	public static void startServer() throws Exception {
		cvServer = new TestServer("obrhtest", 2, new String[] { "RESERVED:other:1" });
		cvPort = cvServer.ivPort;

		// the administrator creates the group the other tests work in, once the server accepts logins
		Conn admin = connectWhenUp();
		HashMap login = loginMap("admin", "Administrator", ADMIN_PW);
		ObjectRequest answer = admin.ask(ObjectRequest.ACTION_LOGIN, login, null, null);
		for (long end = System.currentTimeMillis() + 20000L; answer.isDenied() && System.currentTimeMillis() < end;) {
			Thread.sleep(200L);
			answer = admin.ask(ObjectRequest.ACTION_LOGIN, login, null, null);
		}
		assertTrue("admin login: " + answer.ivObject, answer.isFinished());
		assertEquals(new Integer(1000), ((Map)answer.ivObject).get("USR_MODE"));
		assertTrue(admin.ask(ObjectRequest.ACTION_NEW_GROUP, new String[] { GROUP, "guru" }, null, null).isFinished());
		admin.close();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (cvServer != null) {
			cvServer.stopAndDelete();
		}
	}

	@Test
	public void pingVersionAndStateRules() throws Exception {
		Conn c = new Conn();
		try {
			assertTrue(c.ask(ObjectRequest.ACTION_PING, null, null, null).isFinished());
			ObjectRequest version = c.ask(ObjectRequest.ACTION_GET_SERVER_VERSION, null, null, null);
			assertTrue(version.isFinished());
			assertEquals("6.9.8 \u03b23", version.ivObject);
			// a new connection may not send commands nor ask for objects before it has logged in
			ObjectRequest command = c.ask(ObjectRequest.ACTION_COMMAND, new Object[] { new String[] { GROUP }, new String[] { "USRCHNAME 1 x" } }, GROUP, null);
			assertTrue(command.isDenied());
			assertTrue(c.ask(ObjectRequest.ACTION_GIVE_LIST_OF_ACTUAL, new Byte((byte)6), GROUP, null).isDenied());
		} finally {
			c.close();
		}
	}

	@Test
	public void loginNeedsRightPasswordAndAFreeSeat() throws Exception {
		Conn c = new Conn();
		Conn second = null;
		try {
			ObjectRequest wrong = c.ask(ObjectRequest.ACTION_LOGIN, loginMap("guru", GROUP, StringHelper.encrypt("wrong")), null, null);
			assertTrue(wrong.isDenied());
			assertFalse(ObjectRequest.SPECIAL_LICENSES_EXHAUSTED.equals(wrong.ivObject));
			c.login("guru", StringHelper.encrypt(""));
			// the second seat is free for a connection, but reserved for the group "other"
			second = new Conn();
			for (int i = 0; i < 50 && !"ppe8".equals(second.ivHandshake); i++) {
				// a connection of an earlier test may still hold the seat for a moment
				second.close();
				Thread.sleep(100L);
				second = new Conn();
			}
			assertEquals("ppe8", second.ivHandshake);
			ObjectRequest refused = second.ask(ObjectRequest.ACTION_LOGIN, loginMap("guru", GROUP, StringHelper.encrypt("")), null, null);
			assertTrue(refused.isDenied());
			assertEquals(ObjectRequest.SPECIAL_LICENSES_EXHAUSTED, refused.ivObject);
			// logged in, a second login on the same connection is out of place
			assertTrue(c.ask(ObjectRequest.ACTION_LOGIN, loginMap("guru", GROUP, StringHelper.encrypt("")), null, null).isDenied());
		} finally {
			c.close();
			if (second != null) {
				second.close();
			}
		}
	}

	@Test
	public void objectsHandedOutAndCommandUndone() throws Exception {
		Conn c = new Conn();
		try {
			ObjectRequest login = c.login("guru", StringHelper.encrypt(""));
			assertEquals(GROUP, ((Map)login.ivObject).get("IDO_GROUP"));
			c.send(new ObjectRequest(ObjectRequest.ACTION_READY, null, null, null));

			ObjectRequest list = c.ask(ObjectRequest.ACTION_GIVE_LIST_OF_ACTUAL, new Byte((byte)6), GROUP, null);
			assertTrue(list.isFinished());
			long[] ids = (long[])((Vector)list.ivObject).elementAt(0);
			assertArrayEquals(new long[] { 1L }, ids);
			Vector wanted = new Vector();
			wanted.add(new Integer(6));
			wanted.add(ids);
			ObjectRequest ticket = c.ask(ObjectRequest.ACTION_GIVE_OBJECTS, wanted, GROUP, null);
			assertTrue(ticket.isFinished());
			ObjectRequest batch = c.ask(ObjectRequest.ACTION_GIVEOBJECTS_FOR_TICKET, ticket.ivObject, GROUP, null);
			assertTrue(batch.isFinished());
			assertEquals(1, ((String[])batch.ivObject).length);
			assertEquals("DAS_WARS", batch.ivExtraObject);
			assertTrue(c.ask(ObjectRequest.ACTION_GIVEOBJECTS_FOR_TICKET, ticket.ivObject, GROUP, null).isDenied());

			assertTrue(c.command("USRCHPWD 1 " + StringHelper.encrypt("alt")).isFinished());
			ObjectRequest changed = c.command("USRCHPWD 1 " + StringHelper.encrypt("neu"));
			assertEquals(StringHelper.encrypt("neu"), changedValue(changed, "USR_PASSWORD"));
			assertTrue(c.command("NOSUCHCOMMAND 1").isDenied());

			assertEquals(Boolean.TRUE, c.ask(ObjectRequest.ACTION_IS_UNDO_POSSIBLE, null, GROUP, null).ivObject);
			assertEquals(Boolean.FALSE, c.ask(ObjectRequest.ACTION_IS_REDO_POSSIBLE, null, GROUP, null).ivObject);
			ObjectRequest undo = c.ask(ObjectRequest.ACTION_UNDO, null, null, null);
			assertTrue(undo.isFinished());
			assertEquals(StringHelper.encrypt("alt"), changedValue(undo, "USR_PASSWORD"));
			assertEquals(Boolean.TRUE, c.ask(ObjectRequest.ACTION_IS_REDO_POSSIBLE, null, GROUP, null).ivObject);
		} finally {
			c.close();
		}
		// the undone state is the stored one
		Conn again = new Conn();
		try {
			again.login("guru", StringHelper.encrypt("alt"));
		} finally {
			again.close();
		}
	}

	@Test
	public void onlyClassesOfTheProtocolAreRead() throws Exception {
		Conn c = new Conn();
		try {
			// a collection as the program sends them is read (and, being no request, passed over)
			c.send(new Vector());
			assertTrue(c.ask(ObjectRequest.ACTION_PING, null, null, null).isFinished());
			// a class no side of the program sends is not read: the server drops the connection
			c.send(new BigDecimal("1"));
			try {
				c.ask(ObjectRequest.ACTION_PING, null, null, null);
				fail("the server read a class outside the protocol");
			} catch (IOException e) {
				assertFalse("no answer, but the connection stayed open", e instanceof SocketTimeoutException);
			}
		} finally {
			c.close();
		}
	}

	@Test
	public void basicObjectsOfAGroupOnlyForTheService() throws Exception {
		Conn admin = new Conn();
		try {
			admin.login("admin", "Administrator", ADMIN_PW);
			HashMap hos = new HashMap();
			hos.put("USR_NAME", "hos");
			hos.put("USR_PASSWORD", StringHelper.encrypt(""));
			assertTrue(admin.ask(ObjectRequest.ACTION_CREATE_HEAD_OF_SERVICE, hos, null, DataLayer.SERVICE_GROUP).isFinished());
		} finally {
			admin.close();
		}
		Conn service = new Conn();
		try {
			service.login("hos", DataLayer.SERVICE_GROUP, StringHelper.encrypt(""));
			assertTrue(service.ask(ObjectRequest.ACTION_FIND_GROUP_BASIC_OBJECTS, GROUP, DataLayer.SERVICE_GROUP, "3|1").isFinished());
		} finally {
			service.close();
		}
		// the guru of a group is not told the objects of another group
		Conn guru = new Conn();
		try {
			guru.login("guru", StringHelper.encrypt(""));
			assertTrue(guru.ask(ObjectRequest.ACTION_FIND_GROUP_BASIC_OBJECTS, DataLayer.SERVICE_GROUP, GROUP, "3|1").isDenied());
		} finally {
			guru.close();
		}
	}

	private static Object changedValue(ObjectRequest answer, String key) {
		Map types = (Map)((Map)answer.ivObject).get(GROUP);
		Map users = (Map)types.get(new Integer(6));
		return ((Map)users.get(new Long(1L))).get(key);
	}

	private static HashMap loginMap(String name, String group, String password) {
		HashMap hm = new HashMap();
		hm.put("USR_NAME", name);
		hm.put("IDO_GROUP", group);
		hm.put("USR_PASSWORD", password);
		return hm;
	}

	private static Conn connectWhenUp() throws Exception {
		for (long end = System.currentTimeMillis() + 20000L;; Thread.sleep(100L)) {
			try {
				return new Conn();
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
	}

	/** One client connection to the server. */
	private static class Conn extends TestServer.Conn {

		Conn() throws Exception {
			super(cvPort);
		}

		ObjectRequest command(String line) throws Exception {
			return ask(ObjectRequest.ACTION_COMMAND, new Object[] { new String[] { GROUP }, new String[] { line } }, GROUP, new Object[1]);
		}

		/** Logs in; a seat still held by a connection just closed is waited for. */
		ObjectRequest login(String name, String password) throws Exception {
			return login(name, GROUP, password);
		}

		ObjectRequest login(String name, String group, String password) throws Exception {
			ObjectRequest answer = ask(ObjectRequest.ACTION_LOGIN, loginMap(name, group, password), null, null);
			for (int i = 0; i < 50 && ObjectRequest.SPECIAL_LICENSES_EXHAUSTED.equals(answer.ivObject); i++) {
				Thread.sleep(100L);
				answer = ask(ObjectRequest.ACTION_LOGIN, loginMap(name, group, password), null, null);
			}
			assertTrue("login: " + answer.ivObject, answer.isFinished());
			return answer;
		}
	}
}
