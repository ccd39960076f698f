/*
 * Checks the object index of mice for group "ix". Mice go in through ObjectIndex.handle and come
 * back two ways: as one separator-joined row per mouse, and as lookups from a line, a parent or a
 * licence to the mice that carry it. setUp points the server directory at a temporary folder and
 * starts a DataLayer, so createIndex can write the index file and later reload it. The single test
 * also removes a mouse, reloads the index and walks the genealogy.
 */
package de.mellerel.netobjects.objectstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.datalayer.dfa.IntermediaerHelfer;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import mausoleum.datalayer.DataLayerMausoleum;
import mausoleum.helper.ZeileAbstr;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.util.PathStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObjectIndexTest
{
  @Rule
  public TemporaryFolder ivTemp = new TemporaryFolder();

  /**
   * Process type is static, so it is kept here and put back after each test for the other tests in
   * the same JVM.
   */
  private int ivOldProcessType;

  @Before
  public void setUp() throws Exception
  {
    ivOldProcessType = ProcessDefinition.getProcessType();
    ProcessDefinition.setProcessType(ProcessDefinition.PROCESS_SERVER);
    PathStore.setServerDir(ivTemp.getRoot().getAbsolutePath());
    GroupFileManager.prepareGroupDir("ix");
    DataLayer.init(new DataLayerMausoleum("ix"));
  }

  @After
  public void tearDown()
  {
    // Clears the static data layer set in setUp, so no later test finds group "ix" after the
    // temporary folder is gone.
    DataLayer.cvDataLayer = null;
    ProcessDefinition.setProcessType(ivOldProcessType);
  }

  /**
   * Builds and commits a mouse of group "ix" with version 1. A father, mother or line of 0 leaves
   * that field unset, and kids may be null.
   */
  private static Mouse mouse(long id, long father, long mother, long[] kids, long line)
  {
    Mouse m = new Mouse();
    m.set("IDO_GROUP", "ix");
    m.setLong("IDO_ID", id);
    m.setInt("IDO_VERSION", 1);
    m.setInt(Mouse.SEX, Mouse.FEMALE | Mouse.STERILE);
    // 86400000 ms is one day, so the birthday is day 19000 after 1 Jan 1970, the value the
    // birthday column is expected to hold.
    m.set(Mouse.BIRTHDAY, new Date(86400000L * 19000));
    if (father != 0)
      m.setLong(Mouse.FATHER, father);
    if (mother != 0)
      m.setLong(Mouse.MOTHER, mother);
    m.set(Mouse.KIDS, kids);
    if (line != 0)
      m.setLong(Mouse.LINEID, line);
    m.commit(false);
    return m;
  }

  @Test
  public void indexColumnsLookupsGenealogyAndReload()
  {
    ObjectIndex.createIndex("ix"); // no index file and no mice: an empty index is written
    ObjectIndex.handle(mouse(1, 0, 0, new long[] {3}, 7));
    ObjectIndex.handle(mouse(2, 0, 0, new long[] {3}, 7));
    ObjectIndex.handle(mouse(3, 1, 2, new long[] {4}, 8));
    Mouse four = mouse(4, 3, 9, null, 8); // parent 9 is not in the index
    four.setLong(Mouse.LICENSEID, 20);
    four.setLong(Mouse.LINE_LICENSEID, 30); // the line licence counts as a licence of the mouse
    four.commit(false);
    ObjectIndex.handle(four);
    Mouse never = mouse(5, 3, 0, null, 8);
    ObjectIndex.handle(never);
    // Handing the mouse in again with this flag set takes its row out and drops it from the parent
    // lookup, so only 4 counts as a child of 3.
    never.setBoolean("IDO_NEVER_EXISTED", true);
    never.commit(false);
    ObjectIndex.handle(never); // removed again

    String idx = ObjectIndex.getOIIndex("ix", new Long(3));
    char sep = IntermediaerHelfer.getIndexSeparator();
    // The mouse was built FEMALE | STERILE, yet the sex column is expected to hold FEMALE alone.
    assertEquals(Mouse.FEMALE, ZeileAbstr.getInt(idx, sep, IntermediaerHelfer.getSexCol(), -1));
    // Parents are stored as father, then mother, joined by '|'.
    assertEquals("1|2", ZeileAbstr.getPart(idx, sep, IntermediaerHelfer.getParentsCol(), null));
    assertEquals(19000, ZeileAbstr.getInt(idx, sep, IntermediaerHelfer.getBirthdayCol(), -1));
    assertEquals(8, ZeileAbstr.getInt(idx, sep, IntermediaerHelfer.getLineCol(), -1));

    HashSet line7 = new HashSet();
    line7.add(new Long(1));
    line7.add(new Long(2));
    assertEquals(line7, ObjectIndex.getIndexIds(IntermediaerHelfer.getLineCol(), "ix", new Long(7)));
    HashSet childrenOf3 = new HashSet();
    childrenOf3.add(new Long(4));
    assertEquals(childrenOf3, ObjectIndex.getIndexIds(IntermediaerHelfer.getParentsCol(), "ix", new Long(3)));
    HashSet licensed = new HashSet();
    licensed.add(new Long(4));
    assertEquals(licensed, ObjectIndex.getIndexIds(IntermediaerHelfer.getLicenseCol(), "ix", new Long(30)));
    assertNull(ObjectIndex.getOIIndex("ix", new Long(5)));

    // the state survives a reload from the appended index file
    ObjectIndex.createIndex("ix");
    // The reloaded row must be the very same string as before.
    assertEquals(idx, ObjectIndex.getOIIndex("ix", new Long(3)));
    assertNull(ObjectIndex.getOIIndex("ix", new Long(5)));

    ObjectRequest or = new ObjectRequest();
    ObjectIndex.getGenealogy(or, "ix", 4, true, 2);
    HashMap rel = (HashMap) or.ivExtraObject;
    // Mouse 4 has parents 3 and 9, but only 3 is listed because 9 has no row. Mouse 3 in turn maps
    // to its parents 1 and 2.
    assertArrayEquals(new long[] {3}, (long[]) rel.get(new Long(4)));
    assertArrayEquals(new long[] {1, 2}, (long[]) rel.get(new Long(3)));
    assertEquals(2, ((HashSet) or.ivObject).size()); // visited: 4 and 3
  }
}
