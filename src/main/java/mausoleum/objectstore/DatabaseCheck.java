/*
 * Runs consistency repairs on the stored objects of a group and of the shared "service" room,
 * writing each correction back through the data layer and, where a provider exists, into the
 * in-memory object providers. bereinigePortal is the main sequence for one group: it feeds
 * strains, lines, loci and users through this class as an ObjectConsumer, which fixes lifecycle
 * flags and records breeder-line facts in instance fields, then closes open sessions, repairs a
 * missing or duplicated breeder line and finally cross-checks racks against cages.
 * checkForDisappearedGroups strips unknown group names from shareable service objects, and
 * checkMouse repairs a single mouse on demand.
 */
package mausoleum.objectstore;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.dfa.IntermediaerHelfer;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.ObjectPortal;
import de.mellerel.netobjects.objectstore.ObjectProvider;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Log;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.helper.Zeile;
import mausoleum.line.Line;
import mausoleum.locus.Locus;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;
import mausoleum.rack.Rack;
import mausoleum.rack.RackPos;
import mausoleum.strain.Strain;
import mausoleum.visit.Visit;

/**
 * Class to make various coherency-checks on the database
 */

public class DatabaseCheck
  implements ObjectConsumer {

  /**
   * Identifier strings of mice whose check is in progress; checkMouse adds an identifier before
   * checking and removes it in its finally block, so a nested call for the same mouse returns it
   * unchecked instead of checking it again.
   */
  private static final HashSet DONT_CHECK_MICE = new HashSet();

  /**
   * Group names known to the data layer, refilled at each call of checkForDisappearedGroups and
   * read by its anonymous consumer to decide which group entries of an object to keep.
   */
  private static final HashSet cvGnHS = new HashSet(20);

  /**
   * Number of objects rewritten during the current manageRevitalization pass; it is reset before
   * each type, so a nonzero value means that type's provider must reload.
   */
  private int ivAnzChecked = 0;

  /**
   * Set when any living line reports isBreeder during revitalization; if it stays false,
   * bereinigePortal promotes the candidate or creates a new breeder line.
   */
  private boolean ivBreederPresent = false;

  /**
   * A living line named breeder with enterer 0 and ID 1 that is not itself a breeder; the last
   * such line seen is kept, and it is used only when no breeder was found.
   */
  private Line ivCandidateBreeder = null;

  /**
   * Long IDs of all living breeder lines, kept sorted so first() yields the lowest ID, which
   * bereinigePortal keeps when more than one breeder exists.
   */
  private TreeSet ivBreederIDs = new TreeSet();

  // class used for logging, loaded lazily
  static Class cvLogClass;

  /**
   * Removes group entries that no longer exist from all shareable objects of
   * the service room.
   */
  public static synchronized void checkForDisappearedGroups() {
    // Rebuilt on every call so that names of groups deleted since the last run no longer count as
    // known; the method is synchronized because this set is shared static state.
    cvGnHS.clear();
    // With a null or empty group list nothing is touched, so an empty list never causes every
    // group entry of every object to be removed.
    String[] gnames = DataLayer.cvDataLayer.getGroupStringArray(false);
    if (gnames != null && gnames.length != 0) {
      for (int i = 0; i < gnames.length; i++) {
        cvGnHS.add(gnames[i]);
      }

      // The consumer receives every object of each shareable type from the service room and prunes
      // its group lists in place.
      ObjectConsumer consumer = new ObjectConsumer() {
          
          public void objectLeftServiceRoom(int objectTyp, String group, HashSet objectIDs) {
          }
          
          // Objects may arrive in batches; each one is handled exactly like a single object.
          public void handleNewObjects(Vector idObjects) {
            for(Iterator iterator = idObjects.iterator(); iterator.hasNext(); ) {
              handleNewObject((IDObject)iterator.next());
            }
          }

          public void handleNewObject(IDObject obj) {
            // Group names and group IDs are parallel arrays, index i of one belonging to index i
            // of the other; objects whose arrays are missing or of different lengths are left
            // unchanged.
            String[] userGroups = (String[])obj.get("IDO_UGROUPS");
            long[] userGroupIds = (long[])obj.get("IDO_UGROUPIDS");
            if (userGroups != null && userGroupIds != null && userGroups.length == userGroupIds.length) {
              // The first pass only counts names not in cvGnHS, both to size the kept arrays and
              // to detect the case where every name is gone.
              int muessenWeg = 0;
              HashSet lostNames = new HashSet();
              for(int i = 0; i < userGroups.length; i++) {
                if (!cvGnHS.contains(userGroups[i])) {
                  lostNames.add(userGroups[i]);
                  muessenWeg++;
                }
              }
              if (muessenWeg != 0) {
                // If every name is unknown, both fields are set to null rather than to empty
                // arrays.
                if (muessenWeg == userGroups.length) {
                  obj.set("IDO_UGROUPS", null);
                  obj.set("IDO_UGROUPIDS", null);
                } else {
                  // The second pass copies the surviving name/ID pairs in order, keeping them
                  // aligned; e.g. names [A, X, B] with IDs [1, 2, 3] and X unknown give names [A,
                  // B] and IDs [1, 3].
                  String[] nugn = new String[userGroups.length - muessenWeg];
                  long[] nugID = new long[userGroups.length - muessenWeg];
                  int pos = 0;
                  for(int i = 0; i < userGroups.length; i++) {
                    if (cvGnHS.contains(userGroups[i])) {
                      nugn[pos] = userGroups[i];
                      nugID[pos] = userGroupIds[i];
                      pos++;
                    }
                  }
                  obj.set("IDO_UGROUPS", nugn);
                  obj.set("IDO_UGROUPIDS", nugID);
                }
                // Commit, save, then refresh the service provider's copy so the in-memory view
                // matches what was saved; nothing is written for an object that lost no name.
                obj.commit(true);

                DataLayer.cvDataLayer.saveIDObject(obj);

                ObjectProvider op = ObjectPortal.getObjectProvider("service", obj.getTyp());
                if (op != null) {
                  op.digestIDObject(obj);
                }
              }
            }

          }

        };

      // Visits every shareable type in turn; the data layer calls the consumer back with the
      // objects of that type.
      for(int i = 0; i < IDObject.SHAREABLE_TYPES.length; i++) {
        DataLayer.cvDataLayer.giveSuccesivelyAllObjectsForCheck("service", IDObject.SHAREABLE_TYPES[i], consumer);
      }
    }
  }

  /**
   * Checks the database of a group: revitalizes strains, lines, loci and
   * users, sets the end-date for unfinished sessions (i.e. they can no longer
   * be opened), repairs missing or redundant breeder lines and checks racks
   * and cages.
   */
  public static void 
  bereinigePortal(String group) {
    // Resolves this class once as the log source and caches it in cvLogClass; the same pattern
    // recurs before every log call in this class.
    Class visitClass = cvLogClass;
    if (visitClass == null) {
      try {
        visitClass = Class.forName("mausoleum.objectstore.DatabaseCheck");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      cvLogClass = visitClass;
    }
    Log.log("Database check for unfinished Visits", visitClass);
    DatabaseCheck databaseCheck = null;
    // The service room gets no revitalization, so databaseCheck stays null there and every later
    // use of it is guarded by the same group test. Revitalization must run before the breeder
    // checks below, because it fills ivBreederPresent, ivCandidateBreeder and ivBreederIDs.
    if (!group.equals("service")) {
      databaseCheck = new DatabaseCheck();
      databaseCheck.manageRevitalization(group, 8, "Strains");
      databaseCheck.manageRevitalization(group, 7, "Lines");
      databaseCheck.manageRevitalization(group, 14, "Loci");
      databaseCheck.manageRevitalization(group, 6, "Users");
    }
    Class sessionClass = cvLogClass;
    if (sessionClass == null) {
      try {
        sessionClass = Class.forName("mausoleum.objectstore.DatabaseCheck");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      cvLogClass = sessionClass;
    }
    Log.log("Database check for unfinished Sessions", sessionClass);
    int anzs = 0;
    // type 5: sessions
    ObjectProvider objectProvider = ObjectPortal.getObjectProvider(group, 5);

    if (objectProvider != null) {
      // Every session the provider still holds is treated as unfinished: its end date is set to
      // now, then it is committed, saved and digested back, so it can no longer be opened.
      Enumeration en = objectProvider.getActualObjects();
      Session s;
      while (en.hasMoreElements()) {
        s = (Session)en.nextElement();
        s.setDate("IDO_END_DATE", System.currentTimeMillis());
        s.commit(true);
        DataLayer.cvDataLayer.saveIDObject(s);
        objectProvider.digestIDObject(s);

        anzs++;
      }
      // The count only decides which log line is written; with no session provider neither line
      // appears.
      if (anzs != 0) {
        String msg = new StringBuffer("   --> ").append(anzs).append(" unfinished sessions found and fixed").toString();
        Class logClass = cvLogClass;
        if (logClass == null) {
          try {
            logClass = Class.forName("mausoleum.objectstore.DatabaseCheck");
          } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
          }
          cvLogClass = logClass;
        }
        Log.log(msg, logClass);
      } else {
        Class logClass = cvLogClass;
        if (logClass == null) {
          try {
            logClass = Class.forName("mausoleum.objectstore.DatabaseCheck");
          } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
          }
          cvLogClass = logClass;
        }
        Log.log("   --> No unfinished sessions found", logClass);
      }
    }

    // Runs only when revitalization saw no living breeder line; the lines provider (type 7) must
    // exist to receive the repaired or newly built line.
    if (!group.equals("service") && !databaseCheck.ivBreederPresent) {
      objectProvider = ObjectPortal.getObjectProvider(group, 7);
      if (objectProvider != null) {
        String msg = new StringBuffer("Regular breeder is missing. Candidate: ").append(databaseCheck.ivCandidateBreeder).toString();
        Class logClass = cvLogClass;
        if (logClass == null) {
          try {
            logClass = Class.forName("mausoleum.objectstore.DatabaseCheck");
          } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
          }
          cvLogClass = logClass;
        }
        Log.error(msg, null, logClass);

        // A candidate is turned into the breeder by setting LIN_CHANGE to false, then committed,
        // saved and digested; without a candidate Line.getBreederLine builds one, which is stored
        // only if it is not null.
        if (databaseCheck.ivCandidateBreeder != null) {
          Class logClass3 = cvLogClass;
          if (logClass3 == null) {
            try {
              logClass3 = Class.forName("mausoleum.objectstore.DatabaseCheck");
            } catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
            }
            cvLogClass = logClass3;
          }
          Log.log("Create breeder line from candidate", logClass3);
          databaseCheck.ivCandidateBreeder.set("LIN_CHANGE", new Boolean(false));
          databaseCheck.ivCandidateBreeder.commit(true);

          DataLayer.cvDataLayer.saveIDObject(databaseCheck.ivCandidateBreeder);
          objectProvider.digestIDObject(databaseCheck.ivCandidateBreeder);

        } else {
          Class logClass3 = cvLogClass;
          if (logClass3 == null) {
            try {
              logClass3 = Class.forName("mausoleum.objectstore.DatabaseCheck");
            } catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
            }
            cvLogClass = logClass3;
          }
          Log.log("Create new breeder line", logClass3);
          Line breeder = Line.getBreederLine(group);
          if (breeder != null) {
            DataLayer.cvDataLayer.saveIDObject(breeder);
            objectProvider.digestIDObject(breeder);
          }
        }
      }
    }

    // With two or more breeder IDs, the lowest is kept and every other one is given an end date
    // and flagged as never existed.
    if (!group.equals("service") && databaseCheck.ivBreederIDs.size() > 1) {
      Class logClass = cvLogClass;
      if (logClass == null) {
        try {
          logClass = Class.forName("mausoleum.objectstore.DatabaseCheck");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        cvLogClass = logClass;
      }
      Log.error("Multiple breeders are present", null, logClass);
      Long minIDLong = (Long)databaseCheck.ivBreederIDs.first();
      HashSet lineIdStringsToRemove = new HashSet();
      // objectBag collects every changed object keyed by identifier string; it is passed into
      // lookups and handed to the data layer in one batch at the end instead of saving each object
      // on its own.
      Hashtable objectBag = new Hashtable();
      // One Date instance is shared so all removed breeder lines get the same end time.
      Date d = new Date();
      for(Iterator iterator = databaseCheck.ivBreederIDs.iterator(); iterator.hasNext(); ) {
          Long lineID = (Long)iterator.next();
          if (!lineID.equals(minIDLong)) {
              // Lines that cannot be found are skipped, and because their ID is then not added,
              // their mice are not moved either.
              Line line = (Line)ObjectStore.getObjectDeadOrAlive(7, lineID.longValue(), group, objectBag, false);
              if (line != null) {
                  // IDs are stored as strings because the mouse index checker compares them with
                  // the line column text read from each index row.
                  lineIdStringsToRemove.add(lineID.toString());
                  line.set("IDO_END_DATE", d);
                  line.set("IDO_NEVER_EXISTED", new Boolean(true));
                  line.commit(true);
                  objectBag.put(line.getIdentifierString(), line);
                  String msg = new StringBuffer("Removed redundant breeder-line: [")
                  .append(line.getGroup()).append("] ").append(IDObjectXMLHandler.getXMLString(line, line.getGroup()))
                  .toString();
                  Class logClass3 = cvLogClass;
                  if (logClass3 == null) {
                      try {
                          logClass3 = Class.forName("mausoleum.objectstore.DatabaseCheck");
                      } catch (ClassNotFoundException e) {
                          throw new NoClassDefFoundError(e.getMessage());
                      }
                      cvLogClass = logClass3;
                  }
                  Log.log(msg, logClass3);
              }
          }
      }

      // move all mice of the removed breeder lines to the remaining one
      if (!lineIdStringsToRemove.isEmpty()) {
        // The checker walks the group's mouse index and reassigns each mouse whose line column
        // names a removed breeder to minIDLong, adding it to objectBag; dispose afterwards clears
        // the ID set.
        MouseForRedundantBreederChecker mfrbc = new MouseForRedundantBreederChecker(lineIdStringsToRemove,
            group, minIDLong, objectBag);
        IntermediaerHelfer.giveIndicesToChecker(mfrbc, group);
        mfrbc.dispose();
      }

      // When the data layer runs without a database the portal digests the bag first; the data
      // layer itself receives the bag in both cases.
      if (!objectBag.isEmpty()) {
        if (!DataLayer.USE_DB) {
          ObjectPortal.digestObjectBag(objectBag);
        }
        DataLayer.cvDataLayer.digestObjectBag(objectBag, group);
      }
    }
    // Rack and cage consistency is checked last and corrected; for the service room
    // makeRackCageCheck does nothing. A garbage collection is then requested after the whole pass.
    makeRackCageCheck(group, true);
    Runtime.getRuntime().gc();
  }

  
  /**
   * Repeats oneRoundRackCheck until a round adds no new entry to objectBag, because a correction
   * in one round can expose another in the next. Afterwards every rack in the bag pushes its cage
   * array out through setAndPropagateCages, and then every bagged object is committed, saved and
   * logged as XML. Nothing is written when the bag stays empty or correctIt is false.
   */
  private static void
  makeRackCageCheck(String group, boolean correctIt) {
    if (!group.equals("service")) {   // the service group is not checked
      // type 2: cages, type 3: racks
      ObjectProvider cageOP = ObjectPortal.getObjectProvider(group, 2);
      ObjectProvider rackOP = ObjectPortal.getObjectProvider(group, 3);
      Hashtable objectBag = new Hashtable(); // this bag is used to correct things finally
      boolean doit = true;
      int obs = objectBag.size();
      // Termination rests on the bag's size: putting an object already in the bag under its
      // identifier does not grow it. e.g. round 1 bags a rack and a cage (size 2), round 2 bags
      // one more cage (size 3), round 3 finds nothing new and the loop stops.
      while(doit) {
        obs = objectBag.size();
        oneRoundRackCheck(rackOP, cageOP, objectBag, correctIt);
        doit = (obs != objectBag.size());
      }
      if (correctIt && !objectBag.isEmpty()) {
        for(Enumeration iter = objectBag.elements(); iter.hasMoreElements(); ) {
          IDObject ido = (IDObject)iter.nextElement();
          // Racks are processed first, with objectBag passed along, so their corrected cage arrays
          // are propagated before anything is saved in the next loop.
          if (ido instanceof Rack) {
            Rack rack = (Rack)ido;
            rack.setAndPropagateCages((long[])rack.get("RCK_CAGES"), objectBag, null);
          }
        }
        
        // Every collected object, rack or cage, is committed, saved and logged individually.
        for(Enumeration iter = objectBag.elements(); iter.hasMoreElements(); ) {
          IDObject ido = (IDObject)iter.nextElement();
          ido.commit(true);
          DataLayer.cvDataLayer.saveIDObject(ido);
          
          String msg = new StringBuffer("Corrected Element: [")
          .append(ido.getGroup()).append("] ").append(IDObjectXMLHandler.getXMLString(ido, ido.getGroup()))
          .toString();
          Class logClass = cvLogClass;
          if (logClass == null) {
            try {
              logClass = Class.forName("mausoleum.objectstore.DatabaseCheck");
            } catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
            }
            cvLogClass = logClass;
          }
          Log.log(msg, logClass);         
        }
      }
    }
  }

  /**
   * One pass in two directions: first each rack's service link and cage slots are checked against
   * the cages, then each cage's RackPos is checked against its rack. Objects needing change are
   * modified in place and put into objectBag under their identifier string; the caller saves them.
   */
  private static void
  oneRoundRackCheck(ObjectProvider rackOP, ObjectProvider cageOP, Hashtable objectBag, boolean correctIt) {
    // Problem: Racks and Cages must refer to
    // one another
    Enumeration en = rackOP.getActualObjects();
    Rack rack;
    while (en.hasMoreElements()) {
      rack = (Rack)en.nextElement();
      long rackid = rack.getID();

      // first check against service-rack info
      Long serviceID = (Long)rack.get("IDO_SERVID");
      // A rack linked to a service rack keeps that link only if the service rack exists and lists
      // this rack's group with exactly this rack's ID at the same index; rausDamit starts true and
      // is cleared only by that match.
      if (serviceID != null) {
        ObjectProvider srop = ObjectPortal.getObjectProvider("service", 3);
        boolean rausDamit = true;
        boolean serviceRackFound = false;
        boolean serviceRackHasGroups = false;
        boolean serviceRackHasMyGroup = false;
        boolean serviceRackHasMyID = false;
        if (srop != null) {
          Rack serviceRack = (Rack)srop.getObjectDeadOrAlive(serviceID, true, false);
          if (serviceRack != null) {
            serviceRackFound = true; 
            long[] grids = (long[])serviceRack.get("IDO_UGROUPIDS");
            String[] grnames = (String[])serviceRack.get("IDO_UGROUPS");
            if (grids != null && grnames != null && grids.length == grnames.length) {
              serviceRackHasGroups = true;
              String myGroup = rack.getGroup();
              if (myGroup != null) {
                // The loop stops as soon as a match clears rausDamit; a matching group name with a
                // different ID does not end it, so a later entry for the same group can still
                // match.
                for(int i = 0; i < grnames.length && rausDamit; i++) {
                  if (myGroup.equals(grnames[i])) {
                    serviceRackHasMyGroup = true;
                    if (grids[i] == rack.getID()) {
                      serviceRackHasMyID = true;
                      rausDamit = false;
                    }
                  }
                }
              }
            }
          }
        }
        // The four flags only feed the log message and show how far the match got; the service
        // link and RCK_OCC are removed and the rack is bagged whether or not correctIt is set.
        if (rausDamit) {
          StringBuilder msb = new StringBuilder();
          msb.append("Erroneus service connection of rack will be removed\n");
          msb.append("Group ").append(rack.getGroup()).append(" ID: ").append(rack.getID());
          msb.append(" Name: ").append(rack.getName()).append("\n");
          msb.append("Details:\n");
          msb.append("  Service Rack found: ").append(serviceRackFound).append("\n");
          msb.append("  Service Rack has group: ").append(serviceRackHasGroups).append("\n");
          msb.append("  Service Rack had specific group: ").append(serviceRackHasMyGroup).append("\n");
          msb.append("  Service Rack had specific ID: ").append(serviceRackHasMyID).append("\n");
          String msg = msb.toString();
          Class logClass = cvLogClass;
          if (logClass == null) {
            try {
              logClass = Class.forName("mausoleum.objectstore.DatabaseCheck");
            } catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
            }
            cvLogClass = logClass;
          }
          Log.log(msg, logClass);
          rack.set("IDO_SERVID", null);
          rack.set("RCK_OCC", null);
          objectBag.put(rack.getIdentifierString(), rack);
        }
      }

      // real inner rack-check next

      long[] cageIDs = (long[])rack.get("RCK_CAGES");
      long[] newCageIDs = null;

      if (cageIDs != null) {
        // Dimensions default to 1 when unset; each side/row/column slot is mapped through calcPos
        // to an index into the cage ID array, and slots past its length or holding an ID of 0 or
        // less count as empty.
        int sides = rack.getInt("RCK_SIDES", 1);
        int rows = rack.getInt("RCK_ROWS", 1);
        int cols = rack.getInt("RCK_COLUMNS", 1);
        int side, row, column, pos;
        for (side = 0; side < sides; side++) {
          for (row = 0; row < rows; row++) {
            for (column = 0; column < cols; column++) {
              pos = rack.calcPos(side, row, column);
              if (pos < cageIDs.length && cageIDs[pos] > 0) {
                // The cage is looked up whether alive or dead; only a cage that cannot be found at
                // all counts as unavailable.
                Cage cage = (Cage)cageOP.getObjectDeadOrAlive(cageIDs[pos], true, false);
                if (cage == null) {
                  Class logClass = cvLogClass;
                  if (logClass == null) {
                    try {
                      logClass = Class.forName("mausoleum.objectstore.DatabaseCheck");
                    } catch (ClassNotFoundException e) {
                      throw new NoClassDefFoundError(e.getMessage());
                    }
                    cvLogClass = logClass;
                  }
                  Log.error("Rack check: Cage not available", null, logClass);
                  // newCageIDs is created once per rack, on the first defect, and installed on the
                  // rack right then, so later defects in the same rack clear slots in that same
                  // array and the rack is bagged only once.
                  if (correctIt) {
                    if (newCageIDs == null) {
                      newCageIDs = ArrayHelper.getCopy(cageIDs);
                      rack.set("RCK_CAGES", newCageIDs);
                      objectBag.put(rack.getIdentifierString(), rack);
                    }
                    
                    newCageIDs[pos] = 0; // free cage away
                  }
                } else {
                  // A cage without a RackPos only loses its slot in the rack; the cage itself is
                  // not changed or bagged.
                  RackPos rp = (RackPos)cage.get("CAG_POS");
                  if (rp == null) {
                    String message = new StringBuffer("Rack check: Cage has no RackPos-Object. ").append("CAGE: ")
                        .append(cage).append(" RACK: ").append(rack).toString();
                    Class logClass = cvLogClass;
                    if (logClass == null) {
                      try {
                        logClass = Class.forName("mausoleum.objectstore.DatabaseCheck");
                      } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                      }
                      cvLogClass = logClass;
                    }
                    Log.error(message, null, logClass);
                    if (correctIt) {
                      if (newCageIDs == null) {
                        newCageIDs = ArrayHelper.getCopy(cageIDs);
                        rack.set("RCK_CAGES", newCageIDs);
                        objectBag.put(rack.getIdentifierString(), rack);
                      }
                      newCageIDs[pos] = 0; // free cage away
                      // if it has no rackpos-object it also doesn't need a
                      // correction there.
                    }
                  } else {
                    // The cage's RackPos must name this rack and exactly this side, row and
                    // column; on any difference both sides are unlinked, the slot emptied and the
                    // cage's position cleared, with both objects bagged.
                    if (rp.ivRackID != rackid || rp.ivSide != side || rp.ivRow != row || rp.ivColumn != column) {
                      String message = new StringBuffer("Rack check: Cage RackPos-Object and rack differ. ")
                          .append("CAGE: ").append(cage).append(" RACK: ").append(rack).toString();
                      Class logClass = cvLogClass;
                      if (logClass == null) {
                        try {
                          logClass = Class.forName("mausoleum.objectstore.DatabaseCheck");
                        } catch (ClassNotFoundException e) {
                          throw new NoClassDefFoundError(e.getMessage());
                        }
                        cvLogClass = logClass;
                      }
                      Log.error(message, null, logClass);
                      if (correctIt) {
                        if (newCageIDs == null) {
                          newCageIDs = ArrayHelper.getCopy(cageIDs);
                          rack.set("RCK_CAGES", newCageIDs);
                          objectBag.put(rack.getIdentifierString(), rack);
                        }

                        newCageIDs[pos] = 0; // free cage away
                        cage.set("CAG_POS", null);
                        objectBag.put(cage.getIdentifierString(), cage);
                      }
                    }
                  }
                }

              }
            }
          }
        }
        
      }
    }

    // now, let's iterate over the left cages and make sure these cages do not
    // have ideas that their rack holds a position with the cage it there.
    en = cageOP.getActualObjects();
    Cage cage;
    RackPos rp;
    // Reverse direction: every cage that claims a position must be confirmed by its rack; each
    // failure, when correctIt is set, clears CAG_POS and bags the cage while the rack stays
    // unchanged here.
    while (en.hasMoreElements()) {
      cage = (Cage)en.nextElement();
      rp = (RackPos)cage.get("CAG_POS");
      if (rp != null) {
        // The rack is looked up whether alive or dead, so only a rack that cannot be found at all
        // counts as unavailable.
        rack = (Rack)rackOP.getObjectDeadOrAlive(rp.ivRackID, true, false);
        if (rack == null) { // cage refers to a rack that isn't available
          String msg = new StringBuffer("Rack check: Rack not available for CAGE: ").append(cage).toString();
          Class logClass = cvLogClass;
          if (logClass == null) {
            try {
              logClass = Class.forName("mausoleum.objectstore.DatabaseCheck");
            } catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
            }
            cvLogClass = logClass;
          }
          Log.error(msg, null, logClass);
          if (correctIt) {
            cage.set("CAG_POS", null); // no rack, no pos for me.
            objectBag.put(cage.getIdentifierString(), cage);
          }
        } else { // the rack is available. Does the rack know about my rackpos?
          long[] cageIDs = (long[])rack.get("RCK_CAGES");
          // A rack with no cage array cannot confirm any position, so the cage's claim is dropped.
          if (cageIDs == null) {
            String msg = new StringBuffer("Rack check: Rack has no CageIDs ").append("RACK: ").append(rack)
                .toString();
            Class logClass = cvLogClass;
            if (logClass == null) {
              try {
                logClass = Class.forName("mausoleum.objectstore.DatabaseCheck");
              } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
              }
              cvLogClass = logClass;
            }
            Log.error(msg, null, logClass);
            if (correctIt) {
              cage.set("CAG_POS", null); // let's not say we're in the rack

              // if the rack does not know us.
              objectBag.put(cage.getIdentifierString(), cage);
            }
          } else {
            int sides = rack.getInt("RCK_SIDES", 1);
            int rows = rack.getInt("RCK_ROWS", 1);
            int cols = rack.getInt("RCK_COLUMNS", 1);
            // Coordinates outside the rack's dimensions are rejected before calcPos is called, so
            // calcPos only ever sees in-range values here.
            if (rp.ivSide >= sides || rp.ivRow >= rows || rp.ivColumn >= cols) {
              String msg = new StringBuffer("Rack check: Rackpos erroneous ").append("RACK: ").append(rack)
                  .append(" CAGE: ").append(cage).toString();
              Class logClass = cvLogClass;
              if (logClass == null) {
                try {
                  logClass = Class.forName("mausoleum.objectstore.DatabaseCheck");
                } catch (ClassNotFoundException e) {
                  throw new NoClassDefFoundError(e.getMessage());
                }
                cvLogClass = logClass;
              }
              Log.error(msg, null, logClass);
              if (correctIt) {
                cage.set("CAG_POS", null);
                objectBag.put(cage.getIdentifierString(), cage);
              }
            } else {
              int pos = rack.calcPos(rp.ivSide, rp.ivRow, rp.ivColumn);
              // e.g. a cage with ID 42 at side 0, row 1, column 2 must find 42 in cageIDs at
              // calcPos(0, 1, 2); a different ID there or an index past the array's end unlinks
              // the cage.
              if (pos >= cageIDs.length || cageIDs[pos] != cage.getID()) {
                String msg = new StringBuffer("Rack check: Position in Rack occupied by other cage. ").append("RACK: ")
                    .append(rack).append(" CAGE:").append(cage).toString();
                Class logClass = cvLogClass;
                if (logClass == null) {
                  try {
                    logClass = Class.forName("mausoleum.objectstore.DatabaseCheck");
                  } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                  }
                  cvLogClass = logClass;
                }
                Log.error(msg, null, logClass);
                if (correctIt) {
                  cage.set("CAG_POS", null); // the position belongs to
                  // another cage, so this cage cannot keep it.
                  objectBag.put(cage.getIdentifierString(), cage);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * calls DataLayer-method to give alle "normal" Objects to this object for
   * Revitalization-Check.
   */
  private void manageRevitalization(String group, int type, String objTypeS) {
    // Reset per type so that only rewrites of this type decide whether its provider reloads.
    ivAnzChecked = 0;
    DataLayer.cvDataLayer.giveSuccesivelyAllObjectsForCheck(group, type, this);
    // The provider reinitializes its objects only when at least one object of this type was
    // rewritten by handleNewObject.
    if (ivAnzChecked != 0) {
      ObjectProvider op = ObjectPortal.getObjectProvider(group, type);
      if (op != null) {
        op.reinitObjects();
      }
    }
  }

  /**
   * Closes the visit in the cage that corresponds to the given (closed) visit
   * of a mouse.
   */
  private static void
  modifCageVisits(Visit mouseVisit, String group) {
    // Loads the cage named by the visit's cage ID and looks for the first open visit of the same
    // mouse with the same start date; only that entry receives the mouse visit's end date and end
    // mode. The array is rebuilt from new Visit objects made by the Visit(Visit) constructor
    // before editing, and the cage is saved only when a match was found.
    Cage cage = (Cage)DataLayer.cvDataLayer.getObject(group, 2, mouseVisit.ivCageID, false);
    if (cage != null) {
      Visit[] visits = (Visit[])cage.get("CAG_VISIT");
      if (visits != null) {
        boolean done = false;
        for(int i = 0; i < visits.length && !done; i++) {
          if (compareVisits(mouseVisit, visits[i])) {
            Visit[] neu = new Visit[visits.length];
            for(int ii = 0; ii < visits.length; ii++) {
              neu[ii] = new Visit(visits[ii]);
            }
            neu[i].ivEndDate = mouseVisit.ivEndDate;
            neu[i].ivEndMode = mouseVisit.ivEndMode;
            cage.set("CAG_VISIT", neu);
            done = true;
          }
        }
        if (done) {
          cage.commit(true);
          DataLayer.cvDataLayer.saveIDObject(cage);
        }
      }
    }
  }

  /**
   * @return true if the cage visit is still open and belongs to the same
   *         mouse with the same start date as the mouse visit.
   */
  private static boolean
  compareVisits(Visit mouseVisit, Visit cageVisit) {
    // Matches only open cage visits of the same mouse; start dates match when both are null or
    // both hold the same millisecond value, and one null with one set never matches.
    if (cageVisit.ivEndDate == null && cageVisit.ivMouseID == mouseVisit.ivMouseID) {
      if (mouseVisit.ivStartDate == null && cageVisit.ivStartDate == null) {
        return true;
      } else if (mouseVisit.ivStartDate != null && cageVisit.ivStartDate != null) {
        if (mouseVisit.ivStartDate.getTime() == cageVisit.ivStartDate.getTime()) {
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Leaving the service room needs no handling during revitalization.
   */
  public void objectLeftServiceRoom(int objectTyp, String group, HashSet objectIDs) {
    return;
  }

  public void handleNewObjects(Vector idObjects) {
    for(Iterator iterator = idObjects.iterator(); iterator.hasNext(); ) {
      handleNewObject((IDObject)iterator.next());
    }
  }

  /**
   * implementation of ObjectConsumer-method.
   * 
   * is there for checking Objects for revitalization.
   */
  public void handleNewObject(IDObject obj) {
    // Only users, lines, strains and loci are examined; objects of any other type pass through
    // untouched.
    if (obj instanceof User || obj instanceof Line || obj instanceof Strain || obj instanceof Locus) {
      if (obj instanceof Line && obj.isAlive()) {
        Line line = (Line)obj;
        // A living line that is not named breeder, has locus alleles and no LIN_CHANGE flag is
        // marked changeable and saved.
        if (line.get("LIN_CHANGE") == null && !line.getString("LIN_NAME", "").equals("breeder")
            && line.get("LIN_LOCIALLELES") != null) {
          Log.log("Set Line changeable " + line.getBrowseName(), this);
          line.set("LIN_CHANGE", new Boolean(true));
          saveFromLarve(line);
        }
        // Every living breeder's ID is gathered for the duplicate check; a line that only looks
        // like the default breeder (named breeder, enterer 0, ID 1) becomes the candidate instead.
        if (line.isBreeder()) {
          ivBreederPresent = true;
          ivBreederIDs.add(line.getLongID());
        } else if (line.getLong("LIN_ENTERER", -1) == 0
            && line.getString("LIN_NAME", "").equals("breeder") && line.getID() == 1) {
          ivCandidateBreeder = line;
        }
      }

      // check object
      if (obj.getBoolean("IDO_NEVER_EXISTED", false) == true) {
        // Objects flagged as never existed are restored if they still carry a name: end date and
        // flag are cleared and the object is hidden by setting IDO_VISIBLE to false.
        boolean istZuRetten = false;
        if (obj instanceof Line) {
          istZuRetten = obj.get("LIN_NAME") != null;
        } else if (obj instanceof Strain) {
          istZuRetten = obj.get("STR_NAME") != null;
        } else if (obj instanceof Locus) {
          istZuRetten = obj.get("LOC_NAME") != null;
        } else if (obj instanceof User) {
          istZuRetten = obj.get("USR_NAME") != null;
        }
        if (istZuRetten) {
          obj.set("IDO_END_DATE", null);
          obj.set("IDO_NEVER_EXISTED", null);
          obj.setBoolean("IDO_VISIBLE", false);
          saveFromLarve(obj);
          ivAnzChecked++;
        } else {
          // Nameless objects are made consistently dead: given an end date if they lack one,
          // flagged, and their visibility entry removed. Since the never-existed flag is already
          // true in this branch, an object that has an end date is rewritten only if IDO_VISIBLE
          // is still set.
          boolean doit = false;
          if (obj.get("IDO_END_DATE") == null) {
            doit = true;
            obj.set("IDO_END_DATE", new Date());
          } else if (obj.getBoolean("IDO_NEVER_EXISTED", false) == false || obj.get("IDO_VISIBLE") != null) {
            doit = true;
          }
          if (doit) {
            obj.set("IDO_NEVER_EXISTED", new Boolean(true));
            obj.set("IDO_VISIBLE", null);
            saveFromLarve(obj);
            ivAnzChecked++;
          }
        }
      } else {
        // An object with an end date but no never-existed flag is revived and hidden; e.g. end
        // date set and flag null gives end date cleared, IDO_VISIBLE false and one more counted
        // rewrite.
        if (obj.get("IDO_NEVER_EXISTED") == null && obj.get("IDO_END_DATE") != null) {
          obj.set("IDO_END_DATE", null);
          obj.setBoolean("IDO_VISIBLE", false);
          saveFromLarve(obj);
          ivAnzChecked++;
        }
      }
    }
  }

  /**
   * Checks a mouse object and, if necessary saves it to the corresponding db
   * after the check. Checks tasks, visits and kid information.
   * 
   * @return if a change had been done the edited mouse, else the unchanged
   *         mouse.
   */
  public static Mouse checkMouse(Mouse mouse) {
    // The identifier string is the key of the guard set, so concurrent or nested checks of the
    // same mouse are recognised even through different object instances.
    String mouseIdentifier = mouse.getIdentifierString();
    if (!DONT_CHECK_MICE.contains(mouseIdentifier)) {
      DONT_CHECK_MICE.add(mouseIdentifier);
      try {
        boolean saveNeeded = false;
        // check and correct task array.
        if (TaskExtended.polishTaskArray(mouse)) {
          // polishTaskArray reports whether it changed the mouse's task array.
          saveNeeded = true;
        }

        // For a dead mouse every visit still open is closed with the mouse's own end date and end
        // mode (0 if unset), and the matching visit in the cage is closed the same way through
        // modifCageVisits, which saves the cage itself.
        if (mouse.isDead()) {
          Visit[] visits = (Visit[])mouse.get("MOS_VISIT");
          if (visits != null) {
            Visit[] neu = null;
            for(int i = 0; i < visits.length; i++) {
              if (visits[i].ivEndDate == null) {
                // The visit array is rebuilt once, at the first open visit, and installed on the
                // mouse; later open visits are edited in that same rebuilt array.
                if (neu == null) {
                  neu = new Visit[visits.length];
                  for(int ii = 0; ii < visits.length; ii++) {
                    neu[ii] = new Visit(visits[ii]);
                  }
                  mouse.set("MOS_VISIT", neu);
                }
                neu[i].ivEndDate = mouse.getDate("IDO_END_DATE");
                neu[i].ivEndMode = mouse.getInt("MOS_ENDMODE", 0);
                modifCageVisits(neu[i], mouse.getGroup());
                saveNeeded = true;
              }
            }
          }
        }

        // kids allocations check
        long[] kidIDs = (long[])mouse.get("MOS_KID");
        // The four kid arrays are parallel; if birth dates, sexes or other parents are missing or
        // differ in length from the kid IDs, all kids are loaded as type 1 objects and
        // ObjectExtractor.adjustKidInfos rebuilds the arrays.
        if(kidIDs != null) {
          int[] kidBDs = (int[])mouse.get("MOS_KID_BD");
          int[] kidSexes = (int[])mouse.get("MOS_KID_SX");
          long[] kidOtherParent = (long[])mouse.get("MOS_KID_OP");
          if(kidBDs == null || kidBDs.length != kidIDs.length
            || kidSexes == null || kidSexes.length != kidIDs.length
            || kidOtherParent == null || kidOtherParent.length != kidIDs.length) {
            String group = mouse.getGroup();
            Mouse kids[] = new Mouse[kidIDs.length];
            for (int i = 0; i < kidIDs.length; i++) {
              kids[i] = (Mouse)DataLayer.cvDataLayer.getObject(group,
                  1, kidIDs[i], false);
            }
            ObjectExtractor.adjustKidInfos(mouse, kids);
            saveNeeded = true;
          }
        }

        // Only a changed mouse is saved; the result is then whatever saveFromLarve returns, which
        // can be the stored instance rather than the argument.
        if (saveNeeded) {
          return (Mouse)saveFromLarve(mouse);
        }
      }      catch (Exception e) {
        // Any exception is logged and the argument is returned; the finally block releases the
        // guard entry in every case.
        String msg = new StringBuffer("checking Mouse ").append(mouse).append(" failed")
            .toString();
        Class logClass = cvLogClass;
        if (logClass == null) {
          try {
            logClass = Class.forName("mausoleum.objectstore.DatabaseCheck");
          } catch (ClassNotFoundException e1) {
            throw new NoClassDefFoundError(e1.getMessage());
          }
          cvLogClass = logClass;
        }
        Log.error(msg, e, logClass);
      } finally {
        DONT_CHECK_MICE.remove(mouseIdentifier);
      }
    }
    return mouse;
  }

  /**
   * Saves a changed object after checking.
   * 
   * @return the larve-IDO if the object is not available in the data layer,
   *         otherwise the stored object with the changes applied.
   */
  private static IDObject saveFromLarve(IDObject larve) {
    // Looks up the stored object with the same group, type and ID. If one exists, the larve's
    // changed values are copied onto it, committed and saved, and the larve's pending changes are
    // rolled back so only the stored instance carries them; otherwise the larve itself is
    // committed and saved.
    IDObject target = DataLayer.cvDataLayer.getObject(larve.getGroup(), larve.getInt("IDO_TYPE_ID"),
        larve.getID(), false);

    if (target != null) {
      // write changed values
      HashMap changeds = new HashMap();
      // fillOriginalAndChangeds fills the map with the field keys the larve has changed and their
      // new values.
      larve.fillOriginalAndChangeds(null, changeds);
      String key;
      Object val;
      for(Iterator iterator = changeds.keySet().iterator(); iterator.hasNext(); ) {
        key = (String)iterator.next();
        val = changeds.get(key);
        // Each pair whose key and value are both non-null is set on the stored object.
        if (key != null && val != null && target != null) {
          target.set(key, changeds.get(key));
        }
      }
      target.commit(true);
      DataLayer.cvDataLayer.saveIDObject(target);
      
      // Rolling back discards the larve's pending changes, which now live on the stored object.
      larve.rollBack();
      
      return target; // the stored object already carries the changes
    } else {
      larve.commit(true);
      DataLayer.cvDataLayer.saveIDObject(larve);
      return larve;
    }
  }

  /**
   * Handler which checks a Mouse references to redundant breeder-ids.
   */
  public static class MouseForRedundantBreederChecker
      implements IndexChecker {

    /**
     * Separator positions for the current index row; the array is passed into each
     * Zeile.getTrenner call and replaced by its result.
     */
    private int[] ivZArr = null;

    private String ivGroup = null;

    /**
     * Line IDs as decimal strings, compared with the line column text of each index row.
     */
    private HashSet ivLineIdsToRemove = null;

    /**
     * The shared bag of bereinigePortal; changed mice are added here and saved with the removed
     * lines in one batch.
     */
    private Hashtable ivObjectBag = null;

    private Long ivMinIDLong = null;

    /**
     * The ID set and the bag are held as given, so removals and additions are seen by the caller.
     */
    public MouseForRedundantBreederChecker(HashSet lineIdsToRemove, String group, Long minIDLong, Hashtable objectBag) {
      ivLineIdsToRemove = lineIdsToRemove;
      ivGroup = group;
      ivObjectBag = objectBag;
      ivMinIDLong = minIDLong;
    }

    /**
     * Clears the caller's ID set and drops the reference; checkIndex must not be called after
     * this.
     */
    public void dispose() {
      ivLineIdsToRemove.clear();
      ivLineIdsToRemove = null;
    }

    /**
     * Called for each index row with the mouse ID; the row is split on the index separator and its
     * line column read as text.
     */
    public void checkIndex(Long id, String index) {
      ivZArr = Zeile.getTrenner(index, IntermediaerHelfer.getIndexSeparator(), (char)0, ivZArr);
      String lineInd = Zeile.getString(index, IntermediaerHelfer.getLineCol(), "", ivZArr, (char)0);

      if (ivLineIdsToRemove.contains(lineInd)) {
        Mouse mouse = (Mouse)ObjectStore.getObjectDeadOrAlive(1, id.longValue(), ivGroup,
            ivObjectBag, false);
        if (mouse != null) {
          // The mouse is moved to the kept breeder line, committed and bagged; it is saved only
          // when bereinigePortal hands objectBag to the data layer.
          mouse.set("MOS_LINEID", ivMinIDLong);
          mouse.commit(true);
          ivObjectBag.put(mouse.getIdentifierString(), mouse);
          String msg = new StringBuffer("Changed Mouse: [").append(mouse.getGroup()).append("] ")
          .append(mouse.getID()).toString();
          Class logClass = cvLogClass;
          if (logClass == null) {
              try {
                  logClass = Class.forName("mausoleum.objectstore.DatabaseCheck");
              } catch (ClassNotFoundException e) {
                  throw new NoClassDefFoundError(e.getMessage());
              }
              cvLogClass = logClass;
          }
          Log.log(msg, logClass);
        }
      }

    }

  }

}
