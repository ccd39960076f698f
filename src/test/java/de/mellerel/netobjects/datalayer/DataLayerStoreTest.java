/*
 * Exercises the file-backed data layer on a temporary server directory. A locus is saved,
 * rewritten longer and then shorter, shared into a second group, and read back by a newly opened
 * layer. A second test saves while another thread reads all objects, and a third checks addGroup
 * on an existing directory. setUp switches the process type to server and points the path store at
 * the temporary folder before any layer is opened. tearDown restores the process type and clears
 * the static data layer, so tests do not leak into each other.
 */
package de.mellerel.netobjects.datalayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.objectstore.IDObject;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.datalayer.DataLayerMausoleum;
import mausoleum.datalayer.DataLayerMausoleumAsc;
import mausoleum.locus.Locus;
import mausoleum.main.ProcessDefinition;
import mausoleum.util.PathStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Objects stored through the file data layer (block files) and read back by a new data layer. */
public class DataLayerStoreTest
{
  @Rule
  public TemporaryFolder ivTemp = new TemporaryFolder();

  /**
   * This holds the process type from before the test, put back in tearDown because the process
   * type is static state shared with other tests.
   */
  private int ivOldProcessType;

  @Before
  public void setUp() throws Exception
  {
    ivOldProcessType = ProcessDefinition.getProcessType();
    ProcessDefinition.setProcessType(ProcessDefinition.PROCESS_SERVER);
    PathStore.setServerDir(ivTemp.getRoot().getAbsolutePath());
    // Both group directories must exist before a layer is opened on them.
    GroupFileManager.prepareGroupDir("service");
    GroupFileManager.prepareGroupDir("grp");
    IDObject.init();
  }

  @After
  public void tearDown()
  {
    DataLayer.cvDataLayer = null;
    ProcessDefinition.setProcessType(ivOldProcessType);
  }

  /**
   * Each call builds a new layer over the same directories and installs it as the global one, so a
   * second call reads only what the first one wrote to disk.
   */
  private static DataLayer openLayer()
  {
    DataLayerMausoleum dl = new DataLayerMausoleum("service");
    dl.initSingleGroupData("grp");
    DataLayer.init(dl);
    return dl;
  }

  /**
   * For example, alleles(3, "a") gives {"a0", "a1", "a2"}.
   */
  private static String[] alleles(int n, String prefix)
  {
    String[] res = new String[n];
    for (int i = 0; i < n; i++)
      res[i] = prefix + i;
    return res;
  }

  @Test
  public void storeAndReadBack()
  {
    DataLayer dl = openLayer();
    Locus locus = new Locus();
    locus.set("IDO_GROUP", "service");
    locus.set("IDO_START_DATE", new Date(1000000000000L));
    locus.set("LOC_NAME", "Tyr");
    // about 3000 bytes: the object spans several 1024-byte blocks
    locus.set("LOC_ALLELES", alleles(300, "allele"));
    // The first object in an empty store gets ID 1, as the assertion below checks.
    assertTrue(dl.provideNewIDToIDObject(locus));
    locus.commit(true);
    // Two session IDs are stored with the object and must come back as the sorted set of 3 and 4.
    locus.addSession(new Long(3));
    locus.addSession(new Long(4));
    assertTrue(dl.saveIDObject(locus));
    long id = locus.getID();
    assertEquals(1L, id);

    // rewritten longer (the block chain grows) and then shorter
    locus.set("LOC_ALLELES", alleles(600, "allele"));
    locus.commit(true);
    assertTrue(dl.saveIDObject(locus));
    locus.set("LOC_ALLELES", alleles(2, "x"));
    locus.commit(true);
    assertTrue(dl.saveIDObject(locus));

    // a shared copy in "grp" gets an ID there and is linked both ways
    Hashtable bag = new Hashtable();
    Vector newObjects = new Vector();
    // Sharing changes both the copy and the original, so both are committed and saved; newObjects
    // collects the one object that was created.
    IDObject copy = locus.createSharedCopyOfServiceObject("grp", bag, newObjects);
    copy.commit(true);
    locus.commit(true);
    assertTrue(dl.saveIDObject(copy));
    assertTrue(dl.saveIDObject(locus));
    assertEquals(1, newObjects.size());
    // The bag maps each group to the copy made there.
    HashMap subs = locus.getSubObjectsByGroupOnServer(bag);
    assertTrue(subs.get("grp") == copy);

    DataLayer fresh = openLayer();
    // Reading through the fresh layer means the values come from disk, not from the objects held
    // in memory.
    IDObject back = fresh.getObject("service", 14, id, true);
    assertNotNull(back);
    assertTrue(back instanceof Locus);
    assertEquals("Tyr", back.get("LOC_NAME"));
    // Only the last, two-element allele list survives the three saves, which shows that the shrink
    // was written in full.
    assertArrayEquals(alleles(2, "x"), (String[]) back.get("LOC_ALLELES"));
    assertEquals(locus.getDate("IDO_START_DATE"), back.getDate("IDO_START_DATE"));
    assertEquals(locus.getInt("IDO_VERSION"), back.getInt("IDO_VERSION"));
    assertEquals(new TreeSet(java.util.Arrays.asList(new Long[] {new Long(3), new Long(4)})), back.getSessions());
    // The original lists the group it was shared into.
    assertArrayEquals(new String[] {"grp"}, (String[]) back.get("IDO_UGROUPS"));

    IDObject backCopy = fresh.getObject("grp", 14, copy.getID(), true);
    // The copy points back to the original through its service ID.
    assertEquals(new Long(id), backCopy.get("IDO_SERVID"));
    assertEquals("Tyr", backCopy.get("LOC_NAME"));
    assertEquals("grp", backCopy.getGroup());
  }

  /**
   * The test passes when both loops end within the 15-second join of each thread. Daemon threads
   * let the JVM exit if one of them hangs, and the assertion then fails instead of blocking.
   */
  @Test
  public void readAllWhileSaving() throws Exception
  {
    final DataLayer dl = openLayer();
    final Locus locus = new Locus();
    for (int i = 0; i < 50; i++)
    {
      // The first of the 50 loci is kept as the one the saver thread rewrites.
      Locus l = i == 0 ? locus : new Locus();
      l.set("IDO_GROUP", "service");
      l.set("LOC_NAME", "L" + i);
      assertTrue(dl.provideNewIDToIDObject(l));
      l.commit(true);
      assertTrue(dl.saveIDObject(l));
    }
    // one thread reads all loci again and again while another saves one of them
    Thread reader = new Thread()
    {
      public void run()
      {
        for (int i = 0; i < 200; i++)
          dl.getAllActualObjects("service", 14);
      }
    };
    Thread saver = new Thread()
    {
      public void run()
      {
        for (int i = 0; i < 200; i++)
        {
          locus.commit(true);
          dl.saveIDObject(locus);
        }
      }
    };
    reader.setDaemon(true);
    saver.setDaemon(true);
    reader.start();
    saver.start();
    reader.join(15000);
    saver.join(15000);
    // A thread still alive after its join has timed out means the reads and saves stalled each
    // other.
    assertTrue(!reader.isAlive() && !saver.isAlive());
  }

  @Test
  public void addGroupKeepsExistingDirectory() throws Exception
  {
    // "grp" has a directory on disk but is not registered in the single-group layer of "service"
    File kept = new File(GroupFileManager.getGroupDir("grp"), "kept.txt");
    assertTrue(kept.createNewFile());
    // Both layer variants are checked in the same way.
    DataLayer[] layers = {new DataLayerMausoleum("service"), new DataLayerMausoleumAsc("service")};
    for (int i = 0; i < layers.length; i++)
    {
      // addGroup reports false for a group whose directory already exists, and the file inside
      // that directory stays.
      assertFalse(layers[i].addGroup("grp", null));
      assertTrue(kept.exists());
    }
  }
}
