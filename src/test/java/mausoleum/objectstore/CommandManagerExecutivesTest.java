/*
 * Runs text commands through CommandManager against an object store set up once, in server mode,
 * in a temporary directory that holds a "service" group and a working group. Each test writes
 * lines of space-separated tokens, with text fields Base64-encoded, and sends them as one request
 * through run or exec. It then reads the objects back from ObjectStore to check the result. The
 * created helpers find new objects by comparing object IDs before and after a command. The
 * session, the store, the process type and the last-result flag are shared by all tests. Objects
 * from earlier tests therefore stay in the store, and each test checks only the objects it made
 * itself.
 */
package mausoleum.objectstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.CommandManager;
import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.CommandParser;
import de.mellerel.netobjects.objectstore.CommandRequestBroadcaster;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectPortal;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.datalayer.DataLayerMausoleum;
import mausoleum.helper.Zeile;
import mausoleum.license.License;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.rack.Rack;
import mausoleum.util.PathStore;
import mausoleum.visit.Visit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The mouse, cage, licence, room, strain, building and general executives, run through
 * CommandManager on the object store of a temporary server directory.
 */
public class CommandManagerExecutivesTest
{
	/**
	 * A class rule, because the store is built once in startServerParts and must keep one
	 * directory for all tests.
	 */
	@ClassRule
	public static TemporaryFolder cvTemp = new TemporaryFolder();

	private static final String GRP = "grp";
	/**
	 * Fixed base time for all command timestamps; removals and moves use T0 plus whole DAYs, so
	 * they fall after the creation time.
	 */
	private static final long T0 = 1700000000000L;
	private static final long DAY = 24L * 3600L * 1000L;

	/**
	 * Kept so that stop() can restore the process type for test classes that run later.
	 */
	private static int cvOldProcessType;
	private static Session cvSession;

	@BeforeClass
	public static void startServerParts()
	{
		// The order matters: server mode and the server directory come first, because the group
		// directories, the data layer, the object portal and CommandManager.init are set up from
		// them.
		cvOldProcessType = ProcessDefinition.getProcessType();
		ProcessDefinition.setProcessType(ProcessDefinition.PROCESS_SERVER);
		PathStore.setServerDir(cvTemp.getRoot().getAbsolutePath());
		GroupFileManager.prepareGroupDir("service");
		GroupFileManager.prepareGroupDir(GRP);
		IDObject.init();
		DataLayerMausoleum dl = new DataLayerMausoleum("service");
		dl.initSingleGroupData(GRP);
		DataLayer.init(dl);
		dl.storeGroupName(GRP);
		ObjectPortal.init();
		ObjectPortal.dispose();
		ObjectPortal.lookForGroup("service");
		ObjectPortal.lookForGroup(GRP);
		CommandManager.init();

		// Every request runs under this session; it needs an ID from the data layer and a commit
		// before it is used. The undo test reads its log back.
		cvSession = new Session();
		cvSession.set("IDO_GROUP", GRP);
		assertTrue(dl.provideNewIDToIDObject(cvSession));
		cvSession.commit(false);
	}

	@AfterClass
	public static void stop()
	{
		// Clears the static data layer so that later test classes do not find this one.
		DataLayer.cvDataLayer = null;
		ProcessDefinition.setProcessType(cvOldProcessType);
	}

	// ------------------------------------------------------------------------------- helpers

	private static String b64(String s)
	{
		return Base64Manager.encodeBase64(s);
	}

	/**
	 * Result of the most recent run; it is static and overwritten on each call, so it must be read
	 * right after the run it belongs to.
	 */
	private static boolean cvLastOk;

	/** Runs the lines as one request of the group; the request is returned for its answer. */
	private static ObjectRequest run(String group, String lines)
	{
		// The payload pairs an array of groups with an array of command texts, here one of each;
		// the '\n'-separated lines of one text go through handleCommand as a single request.
		ObjectRequest or = new ObjectRequest(ObjectRequest.ACTION_COMMAND,
			new Object[] {new String[] {group}, new String[] {lines}}, group, null);
		cvLastOk = CommandManager.INSTANCE.handleCommand(or, cvSession, null);
		return or;
	}

	private static boolean exec(String group, String lines)
	{
		run(group, lines);
		return cvLastOk;
	}

	private static Vector actual(int type, String group)
	{
		Vector v = ObjectStore.getActualObjects(type, group);
		// An empty vector stands in for null, so created works for a type that has no objects yet.
		return v != null ? v : new Vector();
	}

	private static HashSet ids(Vector objects)
	{
		HashSet res = new HashSet();
		for (Iterator iter = objects.iterator(); iter.hasNext();)
		{
			res.add(((IDObject)iter.next()).getLongID());
		}
		return res;
	}

	/** The objects of the type that the lines create. */
	private static Vector created(int type, String group, String lines)
	{
		return created(type, group, group, lines);
	}

	/** The objects of the type in objectGroup that the lines, run in group, create. */
	private static Vector created(int type, String objectGroup, String group, String lines)
	{
		// Takes a snapshot of the live IDs, runs the lines and asserts success with the lines as
		// the message, then keeps only the objects whose ID is not in the snapshot.
		HashSet before = ids(actual(type, objectGroup));
		assertTrue(lines, exec(group, lines));
		Vector res = new Vector();
		for (Iterator iter = actual(type, objectGroup).iterator(); iter.hasNext();)
		{
			IDObject ido = (IDObject)iter.next();
			if (!before.contains(ido.getLongID()))
			{
				res.add(ido);
			}
		}
		return res;
	}

	private static Vector newMice(int n, long ownerID)
	{
		// MI takes a count, a time and an owner ID, then the origin and the shipment ID in Base64;
		// newMiceGetTheirCage reads these back as CAME_FROM and SHIPMENT_ID. Type 1 is read back
		// as Mouse.
		Vector mice = created(1, GRP, "MI " + n + " " + T0 + " " + ownerID + " " + b64("EA:7") + " " + b64("L-12"));
		assertEquals(n, mice.size());
		return mice;
	}

	private static Cage newCage()
	{
		// Type 2 objects are read back as Cage.
		Vector cages = created(2, GRP, "CN " + T0);
		assertEquals(1, cages.size());
		return (Cage)cages.firstElement();
	}

	private static Mouse mouse(long id)
	{
		// Uses the dead-or-alive lookup so that removed mice can still be checked.
		return (Mouse)ObjectStore.getObjectDeadOrAlive(1, id, GRP, null, false);
	}

	private static Cage cage(long id)
	{
		return (Cage)ObjectStore.getObjectDeadOrAlive(2, id, GRP, null, false);
	}

	// ------------------------------------------------------------------------------- jobs

	@Test
	public void newMiceGetTheirCage()
	{
		Vector mice = newMice(3, 5);
		// All mice of one MI command are expected in a single new cage, whose ID is taken from the
		// first mouse.
		long cageID = ((Mouse)mice.firstElement()).getActCageID(-1);
		Cage cage = cage(cageID);
		assertNotNull(cage);
		assertTrue(cage.getInt(Cage.PSEUDOID, 0) > 0);
		assertEquals(3, cage.getNumberOfMice());
		for (Iterator iter = mice.iterator(); iter.hasNext();)
		{
			Mouse m = (Mouse)iter.next();
			assertEquals(cageID, m.getActCageID(-1));
			assertEquals(Visit.IMPORT, ((Visit[])m.get(Mouse.VISITS))[0].ivStartMode);
			assertEquals("EA:7", m.getString(Mouse.CAME_FROM));
			assertEquals("L-12", m.getString(Mouse.SHIPMENT_ID));
			assertArrayEquals(new long[] {5}, (long[])m.get(Mouse.OWNERS));
		}
		// the next cage gets the next number
		assertEquals(cage.getInt(Cage.PSEUDOID, 0) + 1, newCage().getInt(Cage.PSEUDOID, 0));
	}

	@Test
	public void attributeChangeAndItsUndo()
	{
		Mouse m = (Mouse)newMice(1, 0).firstElement();
		// Two lines in one request: a comment, then ear tag 42 with the prefix "AB".
		assertTrue(exec(GRP, "MSETC " + m.getID() + " " + b64("calm") + "\nMCT " + m.getID() + " 42 " + b64("AB")));
		assertEquals("calm", mouse(m.getID()).getString(Mouse.COMMENT));
		assertEquals(42, mouse(m.getID()).getInt(Mouse.EARTAG, -1));

		Hashtable bag = new Hashtable();
		// undo fills the table with the reverting commands, and the broadcaster applies them; all
		// three fields end up null, so both lines of the request are undone together.
		assertNotNull(cvSession.undo(bag));
		new CommandRequestBroadcaster(bag, new ObjectRequest((byte)21, null, GRP, null), cvSession, null, null);
		assertNull(mouse(m.getID()).get(Mouse.COMMENT));
		assertNull(mouse(m.getID()).get(Mouse.EARTAG));
		assertNull(mouse(m.getID()).get(Mouse.EARTAG_PREFIX));
	}

	@Test
	public void failingLineRollsBackTheWholeRequest()
	{
		Vector mice = newMice(2, 0);
		Mouse a = (Mouse)mice.elementAt(0);
		Mouse b = (Mouse)mice.elementAt(1);
		// Removes b with mode 4 first, so it is already dead; the trailing spaces leave the
		// optional fields empty.
		assertTrue(exec(GRP, "MR " + b.getID() + " 4 " + (T0 + DAY) + "   "));

		// The second line fails because b is dead, and the error text comes back in ivObject. The
		// tag on a is not kept and a has no pending property changes, so the first line's change
		// is dropped along with the failing line.
		ObjectRequest or = run(GRP, "MADDANTAG " + a.getID() + " " + b64("T1") + "\nMR " + b.getID() + " 5 " + (T0 + DAY) + "   ");
		assertFalse(cvLastOk);
		assertTrue(String.valueOf(or.ivObject), String.valueOf(or.ivObject).indexOf("already dead") != -1);
		assertNull(mouse(a.getID()).get(Mouse.AN_TAG));
		assertTrue(mouse(a.getID()).ivPropertyMask.isEmpty());
		// The end mode of b is still the DEATH set by the first removal.
		assertEquals(Visit.DEATH, mouse(b.getID()).getInt(Mouse.ENDMODE, -1));
	}

	@Test
	public void historyTextOfMouseCommands()
	{
		Mouse m = (Mouse)newMice(1, 0).firstElement();
		Session s = new Session();
		// The log entry holds two lines; scope 0 with ID 0 returns a text for both, and scope 1
		// with the mouse ID returns only the line about that mouse.
		s.addToLog(new Zeile("MI 1 " + T0 + " 0  \nMSETC " + m.getID() + " " + b64("calm"), '\n'), GRP, T0);
		String[] all = decodedLines(CommandParser.parseSession(s, GRP, 0, 0));
		String[] own = decodedLines(CommandParser.parseSession(s, GRP, 1, m.getID()));
		assertEquals(2, all.length);
		assertTrue(all[0], all[0].endsWith("Created 1 new mice"));
		assertEquals(1, own.length);
		assertTrue(own[0], own[0].endsWith("Changed comment to: calm"));
	}

	/**
	 * Splits the parsed result at '\n', skips empty entries and decodes each one from Base64.
	 */
	private static String[] decodedLines(String parsed)
	{
		Vector v = new Vector();
		Zeile z = new Zeile(parsed, '\n');
		for (int i = 0; i < z.size(); i++)
		{
			String line = z.getStringNONEmpty(i, null);
			if (line != null)
			{
				v.add(Base64Manager.getDecodedString(line));
			}
		}
		return (String[])v.toArray(new String[v.size()]);
	}

	// ------------------------------------------------------------------------------- rules

	@Test
	public void removalClosesStaysAndKeepsRecords()
	{
		// Owner 9 is the one told about the removal further down.
		Mouse m = (Mouse)newMice(1, 9).firstElement();
		long cageID = m.getActCageID(-1);
		// a cage with a live mouse is not removed
		assertFalse(exec(GRP, "CR " + cageID + " " + (T0 + DAY)));

		// owner 9 is told that user 4 removed the mouse
		String payload = m.getID() + "|4|" + T0 + "|0";
		// MR takes the mouse, mode 5, the time, the owner to tell and a Base64 payload of mouse
		// ID, user, time and 0. The test expects a .kifo file in the misc directory that names
		// owner 9 and the mouse, and the payload in owner 9's killed-third-party file.
		assertTrue(exec(GRP, "MR " + m.getID() + " 5 " + (T0 + DAY) + " 9 " + b64(payload) + " "));
		Mouse dead = mouse(m.getID());
		assertTrue(dead.isDead());
		// Mode 5 gives the end mode SACRIFICE, while mode 4 in other tests gives DEATH; the cage
		// count drops to 0.
		assertEquals(Visit.SACRIFICE, ((Visit[])dead.get(Mouse.VISITS))[0].ivEndMode);
		assertEquals(0, cage(cageID).getNumberOfMice());
		// removed for owner 9
		String[] misc = new File(GroupFileManager.getMiscDir(GRP)).list();
		assertNotNull(misc);
		boolean kifo = false;
		for (int i = 0; i < misc.length; i++)
		{
			if (misc[i].endsWith(".kifo") && FileManager.getStringFromFile(GroupFileManager.getMiscDir(GRP) + "/" + misc[i]).indexOf("|9| " + m.getID()) != -1)
			{
				kifo = true;
			}
		}
		assertTrue(kifo);
		assertEquals(payload, FileManager.getStringFromFile(GroupFileManager.getKilledThirdPartyFilename(GRP, 9)).trim());
		// a dead mouse is not moved, the empty cage is removed now
		assertFalse(exec(GRP, "MTRANSFER " + m.getID() + " " + newCage().getID() + " " + (T0 + DAY)));
		assertTrue(exec(GRP, "CR " + cageID + " " + (T0 + 2 * DAY)));
		assertTrue(cage(cageID).isDead());

		// revival needs its cage
		assertFalse(exec(GRP, "MREVIT " + m.getID()));
	}

	@Test
	public void transferAndLitter()
	{
		Vector mice = newMice(2, 3);
		Mouse mother = (Mouse)mice.elementAt(0);
		Mouse father = (Mouse)mice.elementAt(1);
		long oldCage = mother.getActCageID(-1);
		Cage target = newCage();
		// The MCX lines and the transfer appended by appendTransferCommand run as one request.
		StringBuffer msb = new StringBuffer("MCX " + mother.getID() + " 2\nMCX " + father.getID() + " 1");
		CommandManagerMouse.appendTransferCommand(mother, target.getID(), T0 + DAY, msb, true);
		assertTrue(exec(GRP, msb.toString()));
		// Only the mother moves, so each cage ends with one mouse.
		assertEquals(target.getID(), mouse(mother.getID()).getActCageID(-1));
		assertEquals(1, cage(oldCage).getNumberOfMice());
		assertEquals(1, cage(target.getID()).getNumberOfMice());

		// the father is no mother
		assertFalse(exec(GRP, "MFULI " + father.getID() + " 0 4 " + (T0 + 2 * DAY) + " 4 1"));
		// MFULI takes the mother, the father, the count 4, the time and further fields. The four
		// pups land in the mother's current cage, the target, and take the owner list [3]. Both
		// parents get four KIDS.
		Vector pups = created(1, GRP, "MFULI " + mother.getID() + " " + father.getID() + " 4 " + (T0 + 2 * DAY) + " 4 1");
		assertEquals(4, pups.size());
		long[] kids = (long[])mouse(mother.getID()).get(Mouse.KIDS);
		assertEquals(4, kids.length);
		assertEquals(4, ((long[])mouse(father.getID()).get(Mouse.KIDS)).length);
		Mouse pup = (Mouse)pups.firstElement();
		assertEquals(mother.getID(), pup.getLong(Mouse.MOTHER, 0));
		assertEquals(father.getID(), pup.getLong(Mouse.FATHER, 0));
		assertEquals(target.getID(), pup.getActCageID(-1));
		assertArrayEquals(new long[] {3}, (long[])pup.get(Mouse.OWNERS));
		assertEquals(Visit.BIRTH, ((Visit[])pup.get(Mouse.VISITS))[0].ivStartMode);
	}

	@Test
	public void rackPositions()
	{
		// RKNSRCN 1 2 3 makes a rack that the placements below show to have 2 rows and 3 columns.
		// Slot (1,2) is stored at index 1 × 3 + 2 = 5 and slot (0,0) at index 0. Row 2 is out of
		// range and is rejected, and so is a slot that is already taken.
		Vector racks = created(3, GRP, "RKNSRCN 1 2 3 " + b64("R1") + " " + T0);
		Rack rack = (Rack)racks.firstElement();
		Cage c1 = newCage();
		Cage c2 = newCage();
		assertTrue(exec(GRP, "CSETR " + c1.getID() + " " + rack.getID() + " 0 1 2"));
		assertFalse(exec(GRP, "CSETR " + c2.getID() + " " + rack.getID() + " 0 1 2"));
		assertFalse(exec(GRP, "CSETR " + c2.getID() + " " + rack.getID() + " 0 2 0"));
		assertTrue(exec(GRP, "CSETR " + c2.getID() + " " + rack.getID() + " 0 0 0"));
		long[] cages = (long[])((Rack)ObjectStore.getObjectDeadOrAlive(3, rack.getID(), GRP, null, false)).get(Rack.CAGES);
		assertEquals(c1.getID(), cages[5]);
		assertEquals(c2.getID(), cages[0]);
		assertEquals(rack.getID(), cage(c1.getID()).getRackPos().ivRackID);

		// taking a cage out frees its position, removing a cage as well
		assertTrue(exec(GRP, "CSETR " + c1.getID() + " 0\nCR " + c2.getID() + " " + (T0 + DAY)));
		cages = (long[])((Rack)ObjectStore.getObjectDeadOrAlive(3, rack.getID(), GRP, null, false)).get(Rack.CAGES);
		assertEquals(0, cages[5]);
		assertEquals(0, cages[0]);
		assertNull(cage(c1.getID()).get(Cage.POSITION));
	}

	@Test
	public void dividedCageMovesToAnotherRoomWithItsSubCages()
	{
		IDObject roomA = (IDObject)created(10, GRP, "ROMNEW " + b64("Room A")).firstElement();
		IDObject roomB = (IDObject)created(10, GRP, "ROMNEW " + b64("Room B")).firstElement();
		// One CNDOUBLE_ROOMID command creates three cages in room A. The super cage is the one
		// with a SUBCAGEL value, and moving it with CTRR moves all three to room B.
		Vector cages = created(2, GRP, "CNDOUBLE_ROOMID " + T0 + " " + roomA.getID());
		assertEquals(3, cages.size());
		Cage superCage = null;
		for (Iterator iter = cages.iterator(); iter.hasNext();)
		{
			Cage c = (Cage)iter.next();
			if (c.get(Cage.SUBCAGEL) != null)
			{
				superCage = c;
			}
		}
		assertTrue(exec(GRP, "CTRR " + superCage.getID() + " " + roomB.getID() + " " + (T0 + DAY)));
		for (Iterator iter = cages.iterator(); iter.hasNext();)
		{
			assertEquals(roomB.getID(), cage(((Cage)iter.next()).getID()).getLong(Cage.ROOM, 0));
		}
	}

	@Test
	public void licenceCountsItsMice()
	{
		// The last token of LIC_NEW marks the kind of licence: this one uses 0, while the one with
		// 1 below is refused for a single mouse.
		Vector lics = created(16, GRP, "LIC_NEW " + b64("L1") + " " + b64("Dr. X") + " -1 -1 10  " + " 255@S@0@S@0 0");
		License lic = (License)lics.firstElement();
		Mouse m = (Mouse)newMice(1, 0).firstElement();
		assertTrue(exec(GRP, "LIC_ADD_MOUSE " + lic.getID() + " 1 " + m.getID()));
		assertEquals(lic.getID(), mouse(m.getID()).getLong(Mouse.LICENSEID, 0));
		// LIC_AMC counts the mice in the licence: 1 after the add, 0 after the remove command
		// built by appendRemoveCommand.
		assertEquals(1, license(lic.getID()).getInt("LIC_AMC", 0));

		StringBuffer msb = new StringBuffer();
		CommandmanagerLicense.appendRemoveCommand(mouse(m.getID()), msb, 1);
		assertTrue(exec(GRP, msb.toString()));
		assertNull(mouse(m.getID()).get(Mouse.LICENSEID));
		assertEquals(0, license(lic.getID()).getInt("LIC_AMC", 0));

		// When a mouse is added with 2 and then removed with mode 4 in the same request, the count
		// moves from LIC_AMC to LIC_RBD.
		assertTrue(exec(GRP, "LIC_ADD_MOUSE " + lic.getID() + " 2 " + m.getID() + "\nMR " + m.getID() + " 4 " + (T0 + DAY) + "   "));
		assertEquals(0, license(lic.getID()).getInt("LIC_AMC", 0));
		assertEquals(1, license(lic.getID()).getInt("LIC_RBD", 0));
		// a line licence is not given to a mouse
		Vector lineLics = created(16, GRP, "LIC_NEW " + b64("L2") + " " + b64("Dr. Y") + " -1 -1 10  " + " 0@S@0@S@0 1");
		Mouse m2 = (Mouse)newMice(1, 0).firstElement();
		assertFalse(exec(GRP, "LIC_ADD_MOUSE " + ((License)lineLics.firstElement()).getID() + " 1 " + m2.getID()));
	}

	private static License license(long id)
	{
		return (License)ObjectStore.getObjectDeadOrAlive(16, id, GRP, null, false);
	}

	@Test
	public void serviceRackAttachedToAGroup()
	{
		// The room and the rack are created in the service group.
		IDObject room = (IDObject)created(10, "service", "ROMNEW " + b64("Room S")).firstElement();
		Rack serviceRack = (Rack)created(3, "service", "RKNSRCN_ROOM 1 2 2 " + b64("SR") + " " + T0 + " " + room.getID()).firstElement();
		// The attach command runs in the service group but creates its rack in GRP, which is why
		// this created call uses two different groups. The new group rack, and a group room made
		// with it, point back to the service objects through IDO_SERVID.
		Vector groupRacks = created(3, GRP, "service", "ALLG_ATTACH_TO_SERVICE " + serviceRack.getID() + " " + b64(GRP) + " 3");
		assertEquals(1, groupRacks.size());
		Rack groupRack = (Rack)groupRacks.firstElement();
		assertEquals(serviceRack.getID(), groupRack.getLong("IDO_SERVID", 0));
		IDObject groupRoom = ObjectStore.getObjectDeadOrAlive(10, groupRack.getLong(Rack.ROOM, 0), GRP, null, false);
		assertNotNull(groupRoom);
		assertEquals(room.getID(), groupRoom.getLong("IDO_SERVID", 0));

		// the group's cage occupies the shared position in the service rack
		Cage c = newCage();
		// In the 2 × 2 service rack, slot (1,1) has index 1 × 2 + 1 = 3, which the service rack
		// marks in OCCUPIED.
		assertTrue(exec(GRP, "CSETR " + c.getID() + " " + groupRack.getID() + " 0 1 1"));
		assertTrue(((boolean[])ObjectStore.getObjectDeadOrAlive(3, serviceRack.getID(), "service", null, false).get(Rack.OCCUPIED))[3]);
		String detach = "ALLG_DETACH_FROM_SERVICE " + serviceRack.getID() + " " + b64(GRP) + " " + groupRack.getID() + " 3";
		// Detaching is refused while a group cage sits in the rack. Once the cage is taken out,
		// detaching kills the group rack and clears IDO_UGROUPS on the service rack.
		assertFalse(exec("service", detach));
		assertTrue(exec(GRP, "CSETR " + c.getID() + " 0"));
		assertTrue(exec("service", detach));
		assertTrue(ObjectStore.getObjectDeadOrAlive(3, groupRack.getID(), GRP, null, false).isDead());
		assertNull(ObjectStore.getObjectDeadOrAlive(3, serviceRack.getID(), "service", null, false).get("IDO_UGROUPS"));

		// a strain of the group becomes a service strain
		IDObject strain = (IDObject)created(8, GRP, "STRNEW " + b64("BALB/c") + " 1").firstElement();
		// The import copies the strain into the service group and stores the new service ID as
		// IDO_SERVID on the group's strain.
		Vector serviceStrains = created(8, "service", "ALLG_IMPORT_TO_SERVICE " + b64(GRP) + " 8 " + strain.getID());
		assertEquals(1, serviceStrains.size());
		assertEquals(((IDObject)serviceStrains.firstElement()).getID(),
			ObjectStore.getObjectDeadOrAlive(8, strain.getID(), GRP, null, false).getLong("IDO_SERVID", 0));
	}

	@Test
	public void serviceObjectsAndForeignKeys()
	{
		// Type 22 objects are buildings and type 10 objects are rooms.
		IDObject building = (IDObject)created(22, "service", "BLDGNEW " + b64("House A")).firstElement();
		IDObject room = (IDObject)created(10, "service", "ROMNEW " + b64("Room 1")).firstElement();
		assertTrue(exec("service", "ROMSET_BUILDING " + room.getID() + " " + building.getID() + "\nROMCHSECURITY " + room.getID() + " 200"));
		assertEquals(200, ObjectStore.getObjectDeadOrAlive(10, room.getID(), "service", null, false).getInt("ROM_SECURITY", 0));
		// a building with a room stays
		assertFalse(exec("service", "BLDGRM " + building.getID()));
		// Removing the room first and then the building in one request succeeds.
		assertTrue(exec("service", "ROMRM " + room.getID() + "\nBLDGRM " + building.getID()));

		IDObject strain = (IDObject)created(8, GRP, "STRNEW " + b64("C57") + " 1").firstElement();
		// The foreign key is sent in Base64 and stored decoded in IDO_FKEY.
		assertTrue(exec(GRP, "SET_FOREIGN_ID " + strain.getID() + " 8 " + b64("JAX-664")));
		assertEquals("JAX-664", ObjectStore.getObjectDeadOrAlive(8, strain.getID(), GRP, null, false).getString("IDO_FKEY"));

		// The file name "d1" is the token that ALLG_GET_DOC looks up under the group's docs path.
		FileManager.prepareDirs(GroupFileManager.getDocsPath(GRP));
		FileManager.saveStringToFile(GroupFileManager.getDocsPath(GRP) + "/d1", "protocol");
		// a document is only read, so the answer goes back without a broadcast
		CommandManagerExecutive cme = CommandManager.getExecutive("ALLG_GET_DOC");
		assertFalse(cme.wantsBroadcastOfObjects("ALLG_GET_DOC"));
		ObjectRequest or = new ObjectRequest(ObjectRequest.ACTION_COMMAND, null, GRP, null);
		Vector line = new Vector();
		line.add("ALLG_GET_DOC");
		line.add("d1");
		// The executive is called directly with empty collections; it puts the file's bytes into
		// the request's ivObject.
		assertTrue(cme.handleSingleCommandLine(line, new Hashtable(), GRP, or, null, new Vector(), new HashSet(), new HashMap(), null));
		assertEquals("protocol", new String((byte[])or.ivObject).trim());
	}

	@Test
	public void documentAddedFetchedAndRemoved()
	{
		IDObject strain = (IDObject)created(8, GRP, "STRNEW " + b64("BALB") + " 1").firstElement();
		// The file content travels as a byte array in the request's last argument. ALLG_ADD_DOC
		// takes the object ID, the type 8, the Base64 file name and a time.
		ObjectRequest or = new ObjectRequest(ObjectRequest.ACTION_COMMAND, new Object[] {new String[] {GRP},
			new String[] {"ALLG_ADD_DOC " + strain.getID() + " 8 " + b64("plan.txt") + " " + T0}}, GRP, new Object[] {"plan".getBytes()});
		assertTrue(String.valueOf(or.ivObject), CommandManager.INSTANCE.handleCommand(or, cvSession, null));
		String docs = ObjectStore.getObjectDeadOrAlive(8, strain.getID(), GRP, null, false).getString("IDO_DOK");
		// IDO_DOK holds a Base64 text of '|'-separated fields: the stored name, the file name, the
		// time, and at index 4 the size, 4, which is the byte length of "plan".
		Zeile z = new Zeile(Base64Manager.getDecodedString(docs), '|');
		assertEquals("plan.txt", z.getString(1, null));
		assertEquals(T0, z.getLong(2, 0));
		assertEquals(4, z.getLong(4, 0));

		// the fetch reads the file where the add stored it
		ObjectRequest get = new ObjectRequest(ObjectRequest.ACTION_COMMAND, null, GRP, null);
		Vector line = new Vector();
		line.add("ALLG_GET_DOC");
		// Field 0, the stored name, is what ALLG_GET_DOC and ALLG_REM_DOC take.
		line.add(z.getString(0, null));
		assertTrue(CommandManager.getExecutive("ALLG_GET_DOC").handleSingleCommandLine(line, new Hashtable(), GRP, get, null, new Vector(), new HashSet(), new HashMap(), null));
		assertEquals("plan", new String((byte[])get.ivObject));

		assertTrue(exec(GRP, "ALLG_REM_DOC " + strain.getID() + " 8 " + z.getString(0, null)));
		assertNull(ObjectStore.getObjectDeadOrAlive(8, strain.getID(), GRP, null, false).getString("IDO_DOK"));
	}

	@Test
	public void intercrossReportStartsWithTheCommandTheClientBuilds() throws Exception
	{
		Vector mice = newMice(2, 0);
		// getStartCommand is not accessible from here, so it is looked up by reflection and made
		// accessible.
		java.lang.reflect.Method start = mausoleum.line.intercross.InterCrossResultFrame.class.getDeclaredMethod("getStartCommand",
			Mouse.class, boolean.class, boolean.class, Mouse.class, boolean.class, boolean.class);
		start.setAccessible(true);
		// The first mouse comes with the flags true, false and the second with false, false,
		// matching the parameter order of the lookup.
		String com = (String)start.invoke(null, mice.elementAt(0), Boolean.TRUE, Boolean.FALSE, mice.elementAt(1), Boolean.FALSE, Boolean.FALSE);
		ObjectRequest or = run(GRP, com);
		assertTrue(com + String.valueOf(or.ivObject), cvLastOk);
		// the ticket for fetching the report comes back in the extra object
		assertTrue(or.ivExtraObject instanceof String);
	}
}
