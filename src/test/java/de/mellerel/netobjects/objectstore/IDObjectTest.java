/*
 * Tests IDObject behaviour through concrete subclasses. It covers pending versus committed values,
 * rollback, version counting, quotas, the type registry and transport keys, and round trips
 * through the transport string, the cache line and XML. It also covers helpers that work over a
 * selection of objects. Each test builds its own objects, and typeRegistryFromSubclassTables calls
 * IDObject.init before its lookups.
 */
package de.mellerel.netobjects.objectstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import mausoleum.building.Building;
import mausoleum.cage.BlockingCage;
import mausoleum.helper.Zeile;
import mausoleum.locus.Locus;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.Task;

import org.junit.Test;

public class IDObjectTest
{
  @Test
  public void setCommitRollBackAndVersion()
  {
    Building b = new Building();
    b.set(Building.NAME, "North");
    assertEquals("North", b.get(Building.NAME));
    // set writes only the pending layer; ivProperties gets no value until commit.
    assertNull(b.ivProperties.get(Building.NAME));
    b.commit(false);
    assertEquals("North", b.ivProperties.get(Building.NAME));
    // commit copies pending values into ivProperties and clears the change mask.
    assertTrue(b.ivPropertyMask.isEmpty());

    // null is pending as NULLObject; the original side records the committed value
    b.set(Building.NAME, null);
    assertNull(b.get(Building.NAME));
    HashMap orig = new HashMap();
    HashMap changed = new HashMap();
    b.fillOriginalAndChangeds(orig, changed);
    assertEquals("North", orig.get(Building.NAME));
    assertEquals(NULLObject.INSTANCE, changed.get(Building.NAME));
    b.rollBack();
    assertEquals("North", b.get(Building.NAME));

    // a key never set is recorded as created (NULLObject on the original side)
    b.setLong("IDO_ID", 4L);
    orig.clear();
    b.fillOriginalAndChangeds(orig, null);
    assertEquals(NULLObject.INSTANCE, orig.get("IDO_ID"));

    b.set(Building.NAME, null);
    // Committing with true removes a key whose pending value is null instead of storing it, and
    // raises IDO_VERSION to 1.
    b.commit(true);
    assertTrue(!b.ivProperties.containsKey(Building.NAME));
    assertEquals(1, b.getInt("IDO_VERSION"));

    // quota: an existing group entry is replaced, a new one appended
    b.setNewQuota("a", 3);
    b.setNewQuota("b", 5);
    b.setNewQuota("a", 7);
    // Group names keep the order they were first added in; "a" is not moved when its quota
    // changes.
    assertArrayEquals(new String[] {"a", "b"}, (String[]) b.get("QIO_GNAMES"));
    assertEquals(7, b.getQuota("a", -1));
    // A group with no quota entry gives the default.
    assertEquals(-1, b.getQuota("c", -1));
  }

  @Test
  public void typeRegistryFromSubclassTables()
  {
    IDObject.init();
    // Each class gets its type number from the subclass tables; a class that is not registered
    // gives null.
    assertEquals(new Integer(1), IDObject.getTypeByClass(Mouse.class));
    assertEquals(new Integer(2), IDObject.getTypeByClass(BlockingCage.class));
    assertNull(IDObject.getTypeByClass(String.class));
    IDObject l = IDObject.giveNewObjectOfType(14);
    assertTrue(l instanceof Locus);
    assertEquals(14, l.getTyp());
    // Going from type to server file name and back gives the same type.
    assertEquals(2, IDObject.getTypeForStringServerSide(IDObject.getFilenameForTypeServerSide(2)));
    // An unknown type gives null instead of an exception.
    assertNull(IDObject.giveNewObjectOfType(99));

    // generic keys first, the class's own keys, then those inherited from QuotableIDObject
    String[] keys = IDObject.getTransportKeys(22);
    assertEquals("IDO_ID", keys[0]);
    assertEquals("QIO_QUOTA", keys[keys.length - 1]);
    assertTrue(java.util.Arrays.asList(keys).contains(Building.NAME));
    // There is exactly one interpreter for each transport key.
    assertEquals(keys.length, IDObject.getTransportInterpreters(22).length);
  }

  @Test
  public void transportAndCacheRoundTrip()
  {
    Building b = new Building();
    b.setLong("IDO_ID", 5L);
    b.setInt("IDO_VERSION", 3);
    b.set("IDO_START_DATE", new Date(86400000L * 20000));
    b.set(Building.NAME, "North wing; 2!");
    b.set("QIO_GNAMES", new String[] {"a", "b"});
    b.set("QIO_QUOTA", new int[] {3, 4});
    b.set("BLD_UNDECLARED", new Integer(9)); // not in the tables: travels as extra
    b.set(Building.DESCRIPTION, new Long(12)); // not the declared type: travels as extra
    b.commit(false);

    // The group is not taken from the string but passed on its own, and c.getGroup reports it.
    IDObject c = IDObject.initObjectFromTransport(new Integer(22), "service", b.getValueString());
    assertTrue(c instanceof Building);
    assertEquals("service", c.getGroup());
    assertEquals(5L, c.getID());
    assertEquals(3, c.getInt("IDO_VERSION"));
    // The dates are compared through getDate on both sides, not against a literal value.
    assertEquals(b.getDate("IDO_START_DATE"), c.getDate("IDO_START_DATE"));
    assertEquals("North wing; 2!", c.get(Building.NAME));
    assertArrayEquals(new int[] {3, 4}, (int[]) c.get("QIO_QUOTA"));
    assertEquals(new Integer(9), c.get("BLD_UNDECLARED"));
    assertEquals(new Long(12), c.get(Building.DESCRIPTION));

    // cache file: key declaration line, then "id!version!alive!transport"
    String decl = b.getAttributeKeyDeclaration().trim();
    // The fields are read by index; the alive field at index 2 is not checked.
    Zeile line = new Zeile(b.getCacheString().trim(), ObjectManagerCache.MAIN_SEP_C);
    assertEquals(5L, line.getLong(0, 0));
    assertEquals(3, line.getInt(1, 0));
    Zeile dz = new Zeile(decl, ObjectManagerCache.MAIN_SEP_C);
    String[] keys = new String[dz.size()];
    for (int i = 0; i < keys.length; i++)
      keys[i] = dz.getString(i);
    // The keys come from the declaration line, so the values are read in that order with
    // interpreters made for those keys.
    IDObject d = IDObject.initObjectFromTransport(new Integer(22), "service", line.getString(3, ""), keys,
        ObjectManagerCache.genInterpreters(keys, 22), false);
    assertEquals("North wing; 2!", d.get(Building.NAME));
    assertEquals(new Integer(9), d.get("BLD_UNDECLARED"));
  }

  @Test
  public void oldTasksAreLeftOutOfTheStoredLine()
  {
    Mouse m = new Mouse();
    m.setLong("IDO_ID", 3L);
    // OLDTASKS is set and committed but is absent after the XML round trip, while the ID survives.
    m.set(Mouse.OLDTASKS, new Task[] {new Task(20000, "weigh", 1L)});
    m.commit(false);
    IDObject back = IDObjectXMLHandler.initSimpleObjectFromXMLString(IDObjectXMLHandler.getXMLString(m, "g1"), "g1");
    assertEquals(3L, back.getID());
    assertNull(back.get(Mouse.OLDTASKS));
  }

  @Test
  public void selectionHelpers()
  {
    Locus a = new Locus();
    a.set("IDO_GROUP", "g1");
    a.setInt("LOC_X", 2);
    Locus b = new Locus();
    b.set("IDO_GROUP", "g1");
    Vector v = new Vector();
    v.add(a);
    v.add(b);
    assertEquals("g1", IDObject.commonGroup(v));
    // a has LOC_X 2 and b has none; the values differ, so -1 comes back.
    assertEquals(-1, IDObject.getCommonIntValue(v, "LOC_X", 0, -1));
    b.set("IDO_GROUP", "g2");
    // Two groups in the selection give null.
    assertNull(IDObject.commonGroup(v));

    IDObject.handleLongToArr(a, "IOG_IDS", 7L, true);
    IDObject.handleLongToArr(a, "IOG_IDS", 8L, true);
    // Adding 7 a second time does not duplicate it.
    IDObject.handleLongToArr(a, "IOG_IDS", 7L, true);
    assertArrayEquals(new long[] {7L, 8L}, (long[]) a.get("IOG_IDS"));
    IDObject.handleLongToArr(a, "IOG_IDS", 7L, false);
    IDObject.handleLongToArr(a, "IOG_IDS", 8L, false);
    // Removing the last element leaves null, not an empty array.
    assertNull(a.get("IOG_IDS"));

    // An identifier string built from group, type and ID parses back into the same three fields.
    IDObject.IDObjectIdentifier idi = new IDObject.IDObjectIdentifier(IDObject.getIdentifierString("g1", 14, 33L));
    assertEquals("g1", idi.ivGroup);
    assertEquals(14, idi.ivTyp);
    assertEquals(33L, idi.ivID);
  }
}
