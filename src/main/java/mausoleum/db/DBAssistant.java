/*
 * Stores and loads the program's typed objects in one SQLite file per group through JDBC, and
 * converts a group's data files into that file when it does not exist yet. Most methods open their
 * own connection via getConnection and close it, while the parent, kid and never-existed lookups
 * use one passed in by the caller. Column layout comes from static per-type metadata that
 * initAttributes loads lazily: the ordered attributes first, then the type's extra index columns,
 * then the session column. The SELECT, INSERT, UPDATE and CREATE builders and the binding in
 * insertOrUpdate must all follow that one order. Values are written by setValueInStatement and
 * read back by get, which mirror each other's formats, and a type's metadata must be loaded (by
 * createTable or a reading method) before saveObject or performSearch use it.
 */
package mausoleum.db;

import de.mellerel.netobjects.datalayer.DataFile;
import de.mellerel.netobjects.datalayer.DataFileEntry;
import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.datalayer.SearchObject;
import de.mellerel.netobjects.datalayer.dfa.DFAConverter;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.IndexObject;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.SearchProcess;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.session.ShortSessionInfo;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Log;

import java.awt.Color;
import java.io.File;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.cage.cagetalker.CageTalker;
import mausoleum.gui.ColorManager;
import mausoleum.helper.Zeile;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.mouse.Mouse;
import mausoleum.result.MResult;

/**
 * Holds only static members and is abstract, so it is never instantiated; all state lives in the
 * static maps below and is shared by every caller across all groups.
 */
public abstract class DBAssistant
{
  /**
   * Name of the SQLite file placed inside each group's data directory; getDBFilePath appends it,
   * and isDBPresent tests the resulting path.
   */
  private static final String DB_FILE = "mauso.db";

  
  /**
   * Keyed by Integer type; each value is a TreeMap from attribute name to the Class that picks the
   * column type in getTableDef and the decoding branch in get. Filled lazily by initAttributes.
   */
  public static final HashMap ALLOWED_ATTRIBUTES_BY_TYPE = new HashMap();
  /**
   * Per type, a String[] giving the column order used by every SELECT, INSERT and UPDATE built
   * here; the positional ResultSet reads and PreparedStatement binds depend on this order being
   * the same when building and when binding.
   */
  public static final HashMap ORDERED_ATTRIBUTES_BY_TYPE = new HashMap();
  /**
   * Per type, a HashMap from attribute name to the mark string that selects the IDObjectXMLHandler
   * interpreter for values none of the built-in branches in setValueInStatement and get handle.
   */
  public static final HashMap MARKS_FOR_ATTRIBUTES_BY_TYPE = new HashMap();
  /**
   * Per type, extra derived columns appended after the ordered attributes in CREATE, INSERT and
   * UPDATE; they are never selected by getQueryStatement, so they only serve filtering in SQL.
   * Types without an entry get no extra columns.
   */
  public static final HashMap INDEX_SPALTEN_BY_TYPE = new HashMap();

  /**
   * Column names of the extra index columns; getTableDef declares room, cage and rack as BIGINT,
   * sex as INT, and leaves the string-valued ones without a declared type.
   */
  public static final String ALLG_INDEX_ROOM = "IDX_ROOM";

  public static final String MOUSE_INDEX_SEX = "IDX_SEX";
  public static final String MOUSE_INDEX_STRAINS = "IDX_STRAINS";
  public static final String MOUSE_INDEX_RESULTS = "IDX_RESULTS";
  public static final String MOUSE_INDEX_CAGE = "IDX_CAGE";

  public static final String CAGE_INDEX_RACK = "IDX_RACK";

  public static final String SESSION_INDEX_COMMANDS = "IDX_COMMANDS";
  /**
   * Column holding an object's session IDs in the text form produced by
   * IDObjectXMLHandler.getSessionString; it exists only in tables whose type stores sessions for
   * the group.
   */
  public static final String COL_SESSIONS = "SESSIONS";


  /**
   * Registers the index columns for type keys 1, 2 and 5. Vector order is column order, so each
   * sequence must match the order in which insertOrUpdate binds the extra values: sex, strains,
   * results, room, cage; then room, rack; then the command count.
   */
  static
  {
    Vector v;
    v = new Vector(6);
    v.add(MOUSE_INDEX_SEX);
    v.add(MOUSE_INDEX_STRAINS);
    v.add(MOUSE_INDEX_RESULTS);
    v.add(ALLG_INDEX_ROOM);
    v.add(MOUSE_INDEX_CAGE);
    INDEX_SPALTEN_BY_TYPE.put(new Integer(1), v);

    v = new Vector(3);
    v.add(ALLG_INDEX_ROOM);
    v.add(CAGE_INDEX_RACK);
    INDEX_SPALTEN_BY_TYPE.put(new Integer(2), v);

    v = new Vector(3);
    v.add(SESSION_INDEX_COMMANDS);
    INDEX_SPALTEN_BY_TYPE.put(new Integer(5), v);

  }

  /**
   * Caches the INSERT SQL text under the key group + "|$$|" + type, so the text is built once per
   * group and type; the PreparedStatement itself is prepared anew on every connection.
   */
  private static final HashMap INSERTS_BY_TYPE_AND_GROUP = new HashMap();
  /**
   * Same cache for the UPDATE SQL text, filled by getUpdateStatement under the same kind of key.
   */
  private static final HashMap UPDATES_BY_TYPE_AND_GROUP = new HashMap();



  //------access by DB--------------------------------------------------------

  public static void bigConversion(String[] groupNames)
  {
    // The builder and the version map are shared across all groups; getTableDef resets the builder
    // and convert clears the map before each use.
    StringBuilder msb = new StringBuilder();

    HashMap idVersionSammler = new HashMap();

    for (int i = 0; i < groupNames.length; i++)
    {
      String group = groupNames[i];
      // Only groups without a database file are converted, so a second run after a full conversion
      // does nothing. The test comes before any connection is opened, because opening a SQLite
      // connection creates the file and the group would then count as present.
      if (!isDBPresent(group))
      {
        Log.log("Convert data of group " + group, DBAssistant.class);

        convertGroupData(group, msb, idVersionSammler);
      }
    }
  }



  /**
   * Existence of the file is the only test; an empty database file also counts as present.
   */
  public static boolean isDBPresent(String group)
  {
    File f = new File(getDBFilePath(group));
    return f.exists();
  }

  /**
   * Opens a fresh SQLite connection on each call; the caller is responsible for closing it.
   * Returns null when the driver cannot be loaded or the open fails, which is why every caller
   * here checks for null.
   */
  public static Connection getConnection(String group)
  {
    Connection conn;
    try
    {
      // Loading the driver class registers it with DriverManager so the jdbc:sqlite: URL below can
      // be resolved.
      Class.forName("org.sqlite.JDBC");
      conn = DriverManager.getConnection("jdbc:sqlite:" + getDBFilePath(group));
      return conn;
    }
    catch (Exception e)
    {
      Log.error("Problem while getting Connection", e, DBTest2.class);
      return null;
    }
  }

  /**
   * Logs and swallows any failure, including a null connection, so callers can use it at the end
   * of a method without a try block of their own.
   */
  public static void closeConnection(Connection conn)
  {
    try
    {
      conn.close();
    }
    catch (Exception e)
    {
      Log.error("Problem closing Connection", e, DBAssistant.class);
    }
  }


  
  /**
   * All IDs of the type's table in ascending order, including rows that carry an end date.
   */
  public static Vector getSortedIDs(String group, int type)
  {
    return getSortedIDs(group, type, false);
  }

  /**
   * Only IDs of rows whose IDO_END_DATE is the empty string, in ascending order.
   */
  public static Vector getSortedActualIDs(String group, int type)
  {
    return getSortedIDs(group, type, true);
  }
  
  /**
   * Assigns max(IDO_ID) + 1 and marks the object as new so saveObject INSERTs it. Example: highest
   * stored ID 41 gives the object ID 42; on an empty table SQL max yields NULL, which getLong
   * reads as 0, so the first ID is 1. The number is not written to the table here, so it stays the
   * next free ID only until the object is saved.
   */
  public static boolean provideNewIDToIDObject(IDObject idObject)
  {
    try
    {
      long maxID = getLastID(idObject.getGroup(), idObject.getTyp());

      // -1 is what getLastID returns when it cannot open the database or the query throws.
      if (maxID == -1)
      {
        return false;
      }
      
      // saveObject reads ivIsNew to choose an INSERT instead of an UPDATE.
      idObject.set("IDO_ID", new Long(maxID + 1));
      idObject.ivIsNew = true;
      
      return true;
    }
    catch (Exception e)
    {
      Log.error("Exception providing new ID to IDObject Group " + idObject.getGroup() + " Type " + idObject.getTyp(), new IllegalAccessError(), DBAssistant.class);
      return false;
    }
  }



  /**
   * Returns the largest IDO_ID of the type's table, 0 for an empty table, or -1 when no connection
   * could be opened or the query threw; query errors are logged, not rethrown.
   */
  public static long getLastID(String group, int type) throws Exception
  {
    long maxID = -1;
    Connection conn = getConnection(group);
    if (conn != null)
    {
      try
      {
        Statement stat = conn.createStatement();
        ResultSet rs = stat.executeQuery("select max(IDO_ID) from " + IDObject.getFilenameForTypeServerSide(type) + ";");
        // An aggregate query always returns exactly one row, so the result of next() is not
        // checked.
        rs.next();
        maxID = rs.getLong(1);
        rs.close();
        stat.close();
        conn.close();
      }
      catch (Exception e)
      {
        Log.error("Problem providing new ID to IDObject Group " + group + " Type " + type, e, DBAssistant.class);
      }
    }
    return maxID;
  }
  
  
  /**
   * True when at least one row has an empty end date; a failed count reads as 0 and therefore as
   * false.
   */
  public static boolean hasActualObjects(String group, int type)
  {
    if (getActualObjectCount(group, type) != 0)
    {
      return true;
    }
    
    return false;
  }



  /**
   * Counts rows whose IDO_END_DATE is the empty string; returns 0 when no connection can be opened
   * or the query fails. In SQLite "==" is the same equality test as "=".
   */
  public static int getActualObjectCount(String group, int type)
  {
    int anz = 0;
    Connection conn = getConnection(group);
    if (conn != null)
    {
      try
      {
        Statement stat = conn.createStatement();
        ResultSet rs = stat.executeQuery("select count(*) from " + IDObject.getFilenameForTypeServerSide(type) + " where IDO_END_DATE == \"\";");
        rs.next();
        anz = rs.getInt(1);
        rs.close();
        stat.close();
        conn.close();
      }
      catch (Exception e)
      {
        Log.error("Problem checking actual objects of  Group " + group + " Type " + type, e, DBAssistant.class);
      }
    }
    return anz;
  }


  /**
   * Map from IDO_ID to object for rows with an empty end date, with session IDs loaded; only
   * objects whose existed() is true are included.
   */
  public static Hashtable getAllActualObjects(String group, int type)
  {
    return getAllObjects(group, type, true, null);
  }

  
  /**
   * Same as above but over all rows, whatever their end date.
   */
  public static Hashtable getAllObjects(String group, int type)
  {
    return getAllObjects(group, type, false, null);
  }

  /**
   * Passes every object, with sessions, to the consumer one at a time instead of collecting them
   * in a map, so large tables are never held in memory at once.
   */
  public static void giveSuccesivelyAllObjectsForCheck(String group, int type, ObjectConsumer consumer)
  {
    getAllObjects(group, type, false, consumer);
  }




  /**
   * Returns IDO_VERSION of the row with this ID, or defVal when no connection, no matching row or
   * an error. If several rows share the ID, the last one read wins because the loop overwrites res
   * on each row.
   */
  public static int getVersion(String group, int type, long id, int defVal)
  {
    int res = defVal;
    initAttributes(new Integer(type));

    Connection conn = getConnection(group);
    if (conn != null)
    {
      String query = "SELECT IDO_VERSION FROM " + IDObject.getFilenameForTypeServerSide(type);
      query += " WHERE IDO_ID == " + id;


      try
      {
        Statement statement = conn.createStatement();
        if (statement != null)
        {
          ResultSet rs = statement.executeQuery(query);
          if (rs != null)
          {
            while (rs.next())
            {
              res = rs.getInt(1);
            }
            rs.close();
          }
        }
        statement.close();
      }
      catch (Exception e)
      {
        Log.error("Problem getting Version for Group " + group + " Type " + type + " ID " + id, e, DBAssistant.class);
      }

      try
      {
        conn.close();
      }
      catch (Exception e)
      {
        Log.error("Problem closing connection " + group, e, DBTest2.class);
      }
    }


    return res;
  }



  /**
   * Appends one ShortSessionInfo per row of the type-5 table whose SES_USER equals userID, built
   * from ID, start date, end date and the IDX_COMMANDS count that insertOrUpdate writes. A row
   * that fails to convert is logged and skipped without ending the loop; target is never cleared.
   */
  public static void fillShortSessionInfos(String group, long userID, Vector target)
  {
    Connection conn = getConnection(group);
    if (conn != null)
    {
      String query = "SELECT IDO_ID, IDO_START_DATE, IDO_END_DATE, IDX_COMMANDS FROM " + IDObject.getFilenameForTypeServerSide(5);
      query += " WHERE SES_USER == " + userID;

      try
      {
        Statement statement = conn.createStatement();
        if (statement != null)
        {
          ResultSet rs = statement.executeQuery(query);
          if (rs != null)
          {
            while (rs.next())
            {
              try
              {
                target.add(new ShortSessionInfo(rs.getLong(1), userID, rs.getLong(2), rs.getLong(3), rs.getInt(4)));
              }
              catch (Exception e)
              {
                Log.error("Problem initialising ShortSession-Infos for Group " + group + " User " + userID, e, DBAssistant.class);
              }
            }
            rs.close();
          }
        }
        statement.close();
      }
      catch (Exception e)
      {
        Log.error("Problem getting ShortSession-Infos for Group " + group, e, DBAssistant.class);
      }

      try
      {
        conn.close();
      }
      catch (Exception e)
      {
        Log.error("Problem closing connection " + group, e, DBTest2.class);
      }
    }
  }

  
  /**
   * Returns the session IDs stored for one object, parsed from COL_SESSIONS, or an empty set when
   * the type stores no sessions for the group, the row is missing or empty, or the query fails.
   * The storesSession check comes first because the column only exists for such types.
   */
  public static TreeSet getSessionIDs(String group, int type, long id)
  {
    TreeSet erg = new TreeSet();
    
    if (IDObject.storesSession(type, group))
    {
      Connection conn = getConnection(group);
      if (conn != null)
      {
        String query = "SELECT " + COL_SESSIONS + " FROM " + IDObject.getFilenameForTypeServerSide(type);
  
        query += " WHERE IDO_ID = " + id;
  
        try
        {
          Statement statement = conn.createStatement();
          if (statement != null)
          {
            ResultSet rs = statement.executeQuery(query);
            if (rs != null)
            {
              while (rs.next())
              {
                String sess = rs.getString(1);
                if ((sess != null) && (sess.length() != 0))
                {
                  IDObjectXMLHandler.appendToSessionTreeset(sess, erg);
                }
              }
              rs.close();
            }
          }
          statement.close();
        }
        catch (Exception e)
        {
          Log.error("Problem searching ids and versions for Group " + group, e, DBAssistant.class);
        }
  
        closeConnection(conn);
      }
    }

    return erg;
  }



  /**
   * Looks up IDO_ID of the type-6 row whose USR_NAME equals username, passing the name as a bound
   * parameter; returns defVal when nothing matches, and the last row read when several match.
   */
  public static long getIDOfActualUser(String group, String username, long defVal)
  {
    long erg = defVal;

    Connection conn = getConnection(group);
    if (conn != null)
    {
      String query = "SELECT IDO_ID FROM " + IDObject.getFilenameForTypeServerSide(6);

      query += " WHERE USR_NAME = ?";

      try
      {
        PreparedStatement statement = conn.prepareStatement(query);
        if (statement != null)
        {
          statement.setString(1, username);
          ResultSet rs = statement.executeQuery();
          if (rs != null)
          {
            while (rs.next())
            {
              erg = rs.getLong(1);
            }
            rs.close();
          }
        }
        statement.close();
      }
      catch (Exception e)
      {
        Log.error("Problem searching ids and versions for Group " + group, e, DBAssistant.class);
      }

      closeConnection(conn);
    }

    return erg;
  }


  /**
   * Builds one SELECT over the type-1 table from the search object's conditions and streams
   * matching IDs to process in bunches of 100. Rows are kept only when IDO_NEVER_EXISTED is the
   * empty string, and with wantsOnlyDeadObjects only when the end date is non-empty. When
   * afterIndexCheckNecessary is true, each row's non-empty columns are decoded into a map and
   * checkAfterIndex decides; otherwise every row's ID is accepted. The key-1 metadata is read
   * without calling initAttributes, so it must already be loaded.
   */
  public static void performSearch(SearchObject search, SearchProcess process) throws Exception
  {
    // Metadata is taken for type key 1 because that is the table the query reads.
    Integer typeKey = new Integer(1);
    TreeMap allowedAttributes = (TreeMap) ALLOWED_ATTRIBUTES_BY_TYPE.get(typeKey);
    HashMap marksForAttribut = (HashMap) MARKS_FOR_ATTRIBUTES_BY_TYPE.get(typeKey);

    HashMap tempHM = new HashMap();
    
    Connection conn = getConnection(search.getGroup());
    if (conn != null)
    {
      // IDs are handed to the search process in bunches of this size
      int oneBunch = 100;
      Vector erg = new Vector(oneBunch+1);
      
      // Called before the flag getters and addWheres are used, and paired with
      // searchFinished(true) once all bunches have been sent.
      search.prepareForSearch(true);
      boolean checkObject = search.afterIndexCheckNecessary();
      boolean onlyDead = search.wantsOnlyDeadObjects();
      
      Vector columns = new Vector();
      // IDO_ID is always the first selected column, so rs.getLong(1) below reads the ID whatever
      // columns addWheres appends.
      columns.add("IDO_ID");

      
      Vector wheres = new Vector();
      wheres.add("IDO_NEVER_EXISTED = \"\"");
      
      if (onlyDead)
      {
        wheres.add("IDO_END_DATE != \"\"");
      }
           
      // addWheres may append conditions and the extra columns the after-index check needs; result
      // column i then belongs to columns.elementAt(i - 1).
      search.addWheres(wheres, columns);

     
      StringBuilder msb = new StringBuilder();
  
      // Example: with no added conditions and onlyDead set, this yields SELECT IDO_ID FROM <table>
      // WHERE IDO_NEVER_EXISTED = "" AND IDO_END_DATE != "".
      msb.append("SELECT ");
      for (int i = 0; i < columns.size(); i++)
      {
        if (i != 0)
        {
          msb.append(",");
        }
        msb.append(columns.elementAt(i));
      }
  
      msb.append(" FROM ").append(IDObject.getFilenameForTypeServerSide(1));
  
      if (!wheres.isEmpty())
      {
        msb.append(" WHERE ");
        for (int i = 0; i < wheres.size(); i++)
        {
          if (i != 0)
          {
            msb.append(" AND ");
          }
          msb.append(wheres.elementAt(i));
        }
      }
      
      System.out.println(msb.toString());
      System.out.println("--------------------------------------------------------");

  
      ResultSet rs;
      try
      {
        Statement statement = conn.createStatement();
        if (statement != null)
        {
          rs = statement.executeQuery(msb.toString());
          if (rs != null)
          {
            while (rs.next())
            {
              try
              {
                // The same map is reused for every row, so it is emptied first to keep values of
                // the previous row out of checkAfterIndex.
                tempHM.clear();
                long mouseID = rs.getLong(1);
                
                if (checkObject)
                {
                  String s;
                  for (int i = 1; i <= columns.size(); i++)
                  {
                    s = rs.getString(i);
                    if (s.length() != 0)
                    {
                      String key = (String)columns.elementAt(i - 1);
                      // get decodes by the attribute's registered class; columns with no class in
                      // allowedAttributes yield null and are left out of the map.
                      Object toSet = get(rs, allowedAttributes, marksForAttribut, key, s, i, search.getGroup());
                      if (toSet != null)
                      {
                        tempHM.put(key, toSet);
                      }
                    }
                  }
                  if (search.checkAfterIndex(tempHM))
                  {
                    erg.add(new Long(mouseID));
                  }
                }
                else
                {
                  erg.add(new Long(mouseID));
                }

                
                // Example: 250 matches go out as 100, 100 and, after the loop, the remaining 50.
                if (erg.size() >= oneBunch)
                {
                  process.sendIntermediate(erg);
                  erg.clear();
                }
              }
              catch (Exception e)
              {
                // A failing row is logged and skipped; the search continues with the next row.
                Log.error("Problem searching mice for Group " + search.getGroup(), e, DBAssistant.class);
              }
            }
            rs.close();
          }
        }
        statement.close();
        
        // Sends the final partial bunch; when the count was an exact multiple of 100 the vector is
        // already empty and nothing more is sent.
        if (!erg.isEmpty())
        {
          process.sendIntermediate(erg);
          erg.clear();
        }
        
        // Reached only when no exception got to the outer catch, so a failed query never reports
        // the search as finished.
        search.searchFinished(true);

        closeConnection(conn);
      }
      catch (Exception e)
      {
        Log.error("Problem [outer] searching mice for Group " + search.getGroup(), e, DBAssistant.class);
      }
    }
  }



  /**
   * Fills target with IDO_ID to IDO_VERSION for rows with an empty end date; entries already
   * present for the same ID are overwritten.
   */
  public static void getActualIDVersionList(String group, int type, long userID, HashMap target)
  {
    Connection conn = getConnection(group);
    if (conn != null)
    {
      String query = "SELECT IDO_ID, IDO_VERSION FROM " + IDObject.getFilenameForTypeServerSide(type);

      //nur IDs aktueller Objekte laden
      query += " WHERE IDO_END_DATE == \"\"";

      // Only type 11 gets the owner filter; for every other type userID has no effect.
      if (type == 11)
      {
        query += " AND MAI_OWNER_ID = " + userID;
      }

      try
      {
        Statement statement = conn.createStatement();
        if (statement != null)
        {
          ResultSet rs = statement.executeQuery(query);
          if (rs != null)
          {
            while (rs.next())
            {
              try
              {
                target.put(new Long(rs.getLong(1)), new Integer(rs.getInt(2)));
              }
              catch (Exception e)
              {
                Log.error("Problem searching ids and versions for Group " + group, e, DBAssistant.class);
              }
            }
            rs.close();
          }
        }
        statement.close();
      }
      catch (Exception e)
      {
        Log.error("Problem searching ids and versions for Group " + group, e, DBAssistant.class);
      }

      closeConnection(conn);
    }
  }



  /**
   * Reads MOS_LOCUSGENOTYPES of one type-1 row and decodes it with the interpreter registered for
   * the "LAA[" mark; returns null when no connection, no row, an empty column or a decoding error.
   */
  public static LocusAndAlleles[] determineMouseGT(String group, Long id)
  {
    LocusAndAlleles[] erg = (LocusAndAlleles[])null;
    Connection conn = getConnection(group);
    if (conn != null)
    {
      String query = "SELECT MOS_LOCUSGENOTYPES FROM " + IDObject.getFilenameForTypeServerSide(1);
      query += " WHERE IDO_ID = " + id.longValue();

      try
      {
        Statement statement = conn.createStatement();
        if (statement != null)
        {
          ResultSet rs = statement.executeQuery(query);
          if (rs != null)
          {
            while (rs.next())
            {
              try
              {
                String s = rs.getString(1);
                if ((s != null) && (s.length() != 0))
                {
                  erg = (LocusAndAlleles[])IDObjectXMLHandler.getObject("LAA[", s, group);
                }
              }
              catch (Exception e)
              {
                Log.error("Problem searching ids and versions for Group " + group, e, DBAssistant.class);
              }
            }
            rs.close();
          }
        }
        statement.close();
      }
      catch (Exception e)
      {
        Log.error("Problem searching ids and versions for Group " + group, e, DBAssistant.class);
      }

      closeConnection(conn);
    }

    return erg;
  }



  /**
   * When CageTalker is enabled, registers with CageTalker the CAG_CTID of every type-2 row with an
   * empty end date, for every group the data layer lists, each group with its own connection.
   * Failures on one row are logged and skipped.
   */
  public static void manageCageTalker()
  {
    if (CageTalker.useCageTalker())
    {
      String[] gnames = DataLayer.cvDataLayer.getGroupStringArray(false);

      for (int i = 0; i < gnames.length; i++)
      {
        String group = gnames[i];

        Connection conn = getConnection(group);
        if (conn != null)
        {
          String query = "SELECT CAG_CTID FROM " + IDObject.getFilenameForTypeServerSide(2);
          query += " WHERE IDO_END_DATE = \"\"";

          try
          {
            Statement statement = conn.createStatement();
            if (statement != null)
            {
              ResultSet rs = statement.executeQuery(query);
              if (rs != null)
              {
                while (rs.next())
                {
                  try
                  {
                    CageTalker.addUsedCagetalkerID(rs.getString(1));
                  }
                  catch (Exception e)
                  {
                    Log.error("Problem manage Cagetalker for Group " + group, e, DBAssistant.class);
                  }
                }
                rs.close();
              }
            }
            statement.close();
          }
          catch (Exception e)
          {
            Log.error("Problem searching ids and versions for Group " + group, e, DBAssistant.class);
          }

          closeConnection(conn);
        }
      }
    }
  }


  /**
   * Appends the IDs of all type-2 rows whose CAG_PSEUDOID equals wanted, whatever their end date;
   * target is not cleared first.
   */
  public static void addCageIDsForPseudoID(String group, int wanted, Vector target)
  {
    Connection conn = getConnection(group);
    if (conn != null)
    {
      String query = "SELECT IDO_ID FROM " + IDObject.getFilenameForTypeServerSide(2);
      query += " WHERE CAG_PSEUDOID = " + wanted;

      try
      {
        Statement statement = conn.createStatement();
        if (statement != null)
        {
          ResultSet rs = statement.executeQuery(query);
          if (rs != null)
          {
            while (rs.next())
            {
              try
              {
                target.add(new Long(rs.getLong(1)));
              }
              catch (Exception e)
              {
                Log.error("Problem searching cages for Group " + group, e, DBAssistant.class);
              }
            }

            rs.close();
          }
        }
        statement.close();
      }
      catch (Exception e)
      {
        Log.error("Problem searching cages for Group " + group, e, DBAssistant.class);
      }

      closeConnection(conn);
    }
  }



  /**
   * Uses the caller's open connection and leaves it open. Appends the non-empty MOS_FATHER and
   * MOS_MOTHER values, in that order, each parsed as a Long, so 0, 1 or 2 IDs are added; a value
   * that does not parse throws, is logged, and ends this call.
   */
  public static void addParentIDs(long id, Connection conn, Vector target)
  {
    String query = "SELECT MOS_FATHER, MOS_MOTHER FROM " + IDObject.getFilenameForTypeServerSide(1);

    query += " WHERE IDO_ID = " + id;

    try
    {
      Statement statement = conn.createStatement();
      if (statement != null)
      {
        ResultSet rs = statement.executeQuery(query);
        if (rs != null)
        {
          while (rs.next())
          {
            String s = rs.getString(1);
            if ((s != null) && (s.length() != 0))
            {
              target.add(new Long(s));
            }
            s = rs.getString(2);
            if ((s != null) && (s.length() != 0))
            {
              target.add(new Long(s));
            }

          }
          rs.close();
        }
      }
      statement.close();
    }
    catch (Exception e)
    {
      Log.error("Problem getting ParentIds ID " + id, e, DBAssistant.class);
    }
  }

  /**
   * Uses the caller's open connection and leaves it open; appends every kid ID stored in MOS_KID
   * of the given row without clearing target.
   */
  public static void addKidIDs(long id, Connection conn, Vector target)
  {
    String query = "SELECT MOS_KID FROM " + IDObject.getFilenameForTypeServerSide(1);

    query += " WHERE IDO_ID == " + id;

    try
    {
      Statement statement = conn.createStatement();
      if (statement != null)
      {
        ResultSet rs = statement.executeQuery(query);
        if (rs != null)
        {
          while (rs.next())
          {
            String s = rs.getString(1);
            if ((s != null) && (s.length() != 0))
            {
              // stored as |id1|id2|...|
              Zeile z = new Zeile(s.substring(1, s.length() - 1), '|');

              // Example: "|12|57|" is trimmed to "12|57" and split into 12 and 57; a field that
              // cannot be read as a number becomes the given default -1, which collectRelatives
              // then drops because it keeps only positive IDs.
              for (int i = 0; i < z.size(); i++)
              {
                target.add(new Long(z.getLong(i, -1)));
              }
            }
          }
          rs.close();
        }
      }
      statement.close();
    }
    catch (Exception e)
    {
      Log.error("Problem getting KidIds for ID " + id, e, DBAssistant.class);
    }
  }



  /**
   * Loads the objects for all given IDs with one IN query and appends them to target, as objects
   * or, with wantValueString, as their getValueString() text. Order follows the database, not the
   * array, and IDs with no row are simply absent; a null or empty array does nothing.
   */
  public static void getMoreObjects(String group, int type, long[] ids, boolean mitSessions, Vector target, boolean wantValueString)
  {
    if ((ids != null) && (ids.length != 0))
    {
      initAttributes(new Integer(type));

      Vector keys = new Vector();

      Connection conn = getConnection(group);
      if (conn != null)
      {
        // getQueryStatement fills keys with the selected column names in SELECT order; getIDObject
        // relies on that order to map each result column back to its attribute.
        StringBuilder msb = new StringBuilder(getQueryStatement(type, group, mitSessions, new StringBuilder(), conn, keys));

        // Example: ids {3, 8, 15} append " WHERE IDO_ID IN (3,8,15)".
        msb.append(" WHERE ").append("IDO_ID").append(" IN (");

        for (int i = 0; i < ids.length; i++)
        {
          if (i != 0)
          {
            msb.append(",");
          }

          msb.append(ids[i]);
        }
        msb.append(")");

        try
        {
          Statement statement = conn.createStatement();
          if (statement != null)
          {
            ResultSet rs = statement.executeQuery(msb.toString());
            if (rs != null)
            {
              while (rs.next())
              {
                IDObject ido = getIDObject(rs, keys, type, group);

                if (ido != null)
                {
                  if (wantValueString)
                  {
                    target.add(ido.getValueString());
                  }
                  else
                  {
                    target.add(ido);
                  }
                }
              }
              rs.close();
            }
          }
          statement.close();
        }
        catch (Exception e)
        {
          Log.error("Problem getting more Objects Group " + group + " Type " + type, e, DBAssistant.class);
        }

        try
        {
          conn.close();
        }
        catch (Exception e)
        {
          Log.error("Problem closing connection >" + group + "<", e, DBTest2.class);
        }
      }
    }
  }



  /**
   * Returns true only when IDO_NEVER_EXISTED of the type-1 row is "1", the text
   * setValueInStatement writes for Boolean true; returns defVal when no row exists or the query
   * fails. Uses the caller's open connection.
   */
  public static boolean getNeverExisted(long id, boolean defVal, Connection conn)
  {
    boolean res = defVal;

    String query = "SELECT IDO_NEVER_EXISTED FROM " + IDObject.getFilenameForTypeServerSide(1);
    query += " WHERE IDO_ID == " + id;
    try
    {
      Statement statement = conn.createStatement();
      if (statement != null)
      {
        ResultSet rs = statement.executeQuery(query);
        if (rs != null)
        {
          while (rs.next())
          {
            res = "1".equals(rs.getString(1));
          }

          rs.close();
        }
      }
      statement.close();
    }
    catch (Exception e)
    {
      Log.error("Problem getting never existed for ID " + id, e, DBAssistant.class);
    }

    return res;
  }


  /**
   * Loads one object with its sessions; with onlyActual the row must also have an empty end date.
   * Returns null when no connection, no matching row, or any error.
   */
  public static IDObject getObject(String group, int type, long id, boolean onlyActual)
  {
    initAttributes(new Integer(type));
 
    StringBuilder msb = new StringBuilder();
    Vector keys = new Vector();

    Connection conn = getConnection(group);
    if (conn != null)
    {
      String query = getQueryStatement(type, group, true, msb, conn, keys);
      query += " WHERE IDO_ID=" + id;

      if (onlyActual)
      {
        query += " AND IDO_END_DATE == \"\"";
      }

      IDObject ido = null;
      
      try
      {
        Statement statement = conn.createStatement();
        if (statement != null)
        {
          ResultSet rs = statement.executeQuery(query);
          if (rs != null)
          {
            // Stops after the first row that gives an object, so with duplicate IDs the first row
            // read wins.
            while (rs.next() && (ido == null))
            {
              ido = getIDObject(rs, keys, type, group);

              // If decoding gave no object, a blank object of the type carrying only group and ID
              // is returned instead.
              if (ido == null)
              {
                ido = IDObject.giveNewObjectOfType(type);
                ido.set("IDO_GROUP", group);
                ido.set("IDO_ID", new Long(id));
                ido.commit(false);
              }
            }
            rs.close();
          }
        }
        statement.close();
        conn.close();
        return ido;
      }
      catch (Exception e)
      {
        Log.error("Problem getting Object Group " + group + " Type " + type + " ID " + id, e, DBAssistant.class);
        return null;
      }
    }

    return null;
  }

  /**
   * Appends the type's ordered attribute names to msb and to keys in the same order, then
   * COL_SESSIONS when mitSessions is set and the type stores sessions, and returns the SELECT
   * without a WHERE. msb and keys must be empty on entry, or leftover names shift the positions.
   * Example: attributes [IDO_ID, IDO_VERSION] with sessions give "SELECT
   * IDO_ID,IDO_VERSION,SESSIONS from <table>". Index columns are never selected.
   */
  public static String getQueryStatement(int type, String group, boolean mitSessions, StringBuilder msb, Connection conn, Vector keys)
  {
    String tableName = IDObject.getFilenameForTypeServerSide(type);

    Integer typeKey = new Integer(type);
    String[] orderedAttributes = (String[])ORDERED_ATTRIBUTES_BY_TYPE.get(typeKey);
    for (int i = 0; i < orderedAttributes.length; i++)
    {
      if (msb.length() != 0)
      {
        msb.append(",");
      }

      msb.append(orderedAttributes[i]);
      keys.add(orderedAttributes[i]);
    }

    if (mitSessions && IDObject.storesSession(type, group))
    {
      msb.append(",").append(COL_SESSIONS);
      keys.add(COL_SESSIONS);
    }
    
    return "SELECT " + msb.toString() + " from " + tableName;
  }



  
  /**
   * Runs a fixed UPDATE on the mouse table, setting MOS_COMMENT and IDO_FKEY of the row with
   * IDO_ID 2334 through bound parameters.
   */
  public static void testChange(String group)
  {
    try
    {
      Connection conn = getConnection(group);
      if (conn == null)
      {
        Log.error("No Connection for group >" + group + "<", new IllegalArgumentException(), DBTest2.class);
      }
      else
      {
        String sql = "UPDATE mouse SET MOS_COMMENT = ? , IDO_FKEY = ? WHERE IDO_ID = ?";
        PreparedStatement preparedStatement = conn.prepareStatement(sql);
        preparedStatement.setString(1, "HUHU");
        preparedStatement.setString(2, "Hall\u00f6chen");
        preparedStatement.setLong(3, 2334);
        
        preparedStatement.executeUpdate();
        
        preparedStatement.close();
        conn.close();
      }
    }
    catch (Exception e)
    {
      Log.error("Murks ", e, DBAssistant.class);
    }
  }




  /**
   * INSERTs the object when ivIsNew is set, otherwise UPDATEs the row with its ID, binding all
   * values through insertOrUpdate; on success it clears ivIsNew so the next save becomes an
   * update. Returns false when no connection, no statement, or a failure while binding or
   * executing.
   */
  public static boolean saveObject(IDObject ido)
  {
    boolean res = false;

    StringBuilder msbNamen = new StringBuilder();
    StringBuilder msbFrgz = new StringBuilder();

    boolean isInsert = ido.ivIsNew;

    String group = ido.getGroup();
    Connection conn = getConnection(ido.getGroup());

    if (conn == null)
    {
      Log.error("No Connection for group >" + group + "<", new IllegalArgumentException(), DBTest2.class);
    }
    else
    {
      PreparedStatement preparedStatement;
      if (isInsert)
      {
        preparedStatement = getInsertStatement(ido.getTyp(), group, msbNamen, msbFrgz, conn);
      }
      else
      {
        preparedStatement = getUpdateStatement(ido.getTyp(), group, msbNamen, conn);
      }

      if (preparedStatement != null)
      {
        try
        {
          // Values are bound before execution in the column order the statement was built with.
          insertOrUpdate(ido, preparedStatement, msbFrgz, isInsert);

          // Autocommit is turned off around the single execute and back on; under JDBC, switching
          // it back on commits the pending change.
          conn.setAutoCommit(false);

          if (isInsert)
          {
            preparedStatement.execute();
          }
          else
          {
            // An UPDATE for an ID with no row changes nothing and still returns true.
            preparedStatement.executeUpdate();
          }

          conn.setAutoCommit(true);

          preparedStatement.close();
          ido.ivIsNew = false;
          res = true;
        }
        catch (Exception e)
        {
          Log.error("Problem saving object to  group >" + group + "<", e, DBTest2.class);
        }
      }

      try
      {
        conn.close();
      }
      catch (Exception e)
      {
        Log.error("Problem closing connection >" + group + "<", e, DBTest2.class);
      }
    }

    return res;
  }

  /**
   * Converts one attribute value into its stored column form: null becomes "", Date its epoch
   * milliseconds, Long and Integer numbers, String itself, Color the ColorManager string, Boolean
   * "1" or "0", and int[], long[] and boolean[] a pipe list with pipes at both ends. Other values
   * are written by the IDObjectXMLHandler interpreter picked by the attribute's mark. get reads
   * these forms back, so both methods must change together; msbFrgz is scratch space and is
   * overwritten.
   */
  public static void setValueInStatement(Object value, PreparedStatement preparedStatement, int column, String colKey, HashMap marksForAttribut, StringBuilder msbFrgz) throws Exception
  {
    if (value == null)
    {
      preparedStatement.setString(column, "");
    }
    else if (value instanceof Date)
    {
      Date d = (Date)value;
      preparedStatement.setLong(column, d.getTime());
    }
    else if (value instanceof Long)
    {
      Long d = (Long)value;
      // null was handled in the first branch, so unboxing here cannot meet a null value.
      preparedStatement.setLong(column, d);
    }
    else if (value instanceof Integer)
    {
      Integer d = (Integer)value;
      preparedStatement.setInt(column, d);
    }
    else if (value instanceof String)
    {
      String d = (String)value;
      preparedStatement.setString(column, d);
    }
    else if (value instanceof Color)
    {
      Color d = (Color)value;
      preparedStatement.setString(column, ColorManager.getColorString(d));
    }
    else if (value instanceof Boolean)
    {
      Boolean b = (Boolean)value;
      preparedStatement.setString(column, b ? "1" : "0");
    }
    else if (value instanceof int[])
    {
      int[] arr = (int[])value;
      msbFrgz.setLength(0);
      msbFrgz.append("|");
      for (int j = 0; j < arr.length; j++)
      {
        // Example: {4, 0, 7} becomes "|4|0|7|"; an empty array becomes "|".
        msbFrgz.append(arr[j]).append("|");
      }
      preparedStatement.setString(column, msbFrgz.toString());
    }
    else if (value instanceof long[])
    {
      long[] arr = (long[])value;
      msbFrgz.setLength(0);
      msbFrgz.append("|");
      for (int j = 0; j < arr.length; j++)
      {
        msbFrgz.append(arr[j]).append("|");
      }
      preparedStatement.setString(column, msbFrgz.toString());
    }
    else if (value instanceof boolean[])
    {
      boolean[] arr = (boolean[])value;
      msbFrgz.setLength(0);
      msbFrgz.append("|");
      for (int j = 0; j < arr.length; j++)
      {
        // true is written as "1" and false as an empty field, so {true, false, true} becomes
        // "|1||1|".
        msbFrgz.append(arr[j] ? "1" : "").append("|");
      }
      preparedStatement.setString(column, msbFrgz.toString());
    }
    else
    {
      // The attribute's mark selects the interpreter, so every attribute whose class matches none
      // of the branches above needs a registered mark.
      String mark = (String)marksForAttribut.get(colKey);
      IDObjectXMLHandler.IOXInterpret ioxi = IDObjectXMLHandler.getInterpreter(mark);

      msbFrgz.setLength(0);

      ioxi.append(value, msbFrgz, false);
      preparedStatement.setString(column, msbFrgz.toString());
    }
  }

  //Damit es keinen Fehler gibt, sollte IDO_ID auch auf UNIQUE NOT NULL gesetzt werden
  public static boolean createAllTables(String group)
  {
    // Creates one table per type the data layer lists for the group and stops at the first
    // failure, which makes the result false; tables that already exist are left as they are
    // because of IF NOT EXISTS.
    boolean res = true;
    StringBuilder msb = new StringBuilder();
    Connection conn = getConnection(group);
    if (conn != null)
    {
      int typen[] = DataLayer.getTypen(group);
      for (int i = 0; (i < typen.length) && res; i++)
      {
        res &= createTable(typen[i], group, msb, conn);
      }
      
      try
      {
        conn.close();
      }
      catch (Exception e)
      {
        Log.error("Problem creating all tables for Group " + group, e, DBTest2.class);
      }
    }
    
    return res;
  }


  /**
   * Loads the type's metadata before building the DDL, so after this call the statement builders
   * can be used for the type; returns false after logging when the DDL fails.
   */
  public static boolean createTable(int type, String group, StringBuilder msb, Connection conn)
  {
    Integer typeKey = new Integer(type);
    initAttributes(typeKey);
    
    String tableDef = getTableDef(typeKey, group, msb);
    
    try
    {
      Statement stat = conn.createStatement();
      stat.executeUpdate(tableDef);
      stat.close();
      return true;
    }
    catch (Exception e)
    {
      Log.error("Problem creating table Group " + group + " Type " + type, e, DBTest2.class);
    }

    return false;
  }


  /**
   * Walks ancestors when parents is true, otherwise descendants, up to runden generations from id.
   * Results come back through the request: ivObject holds the set of every visited ID and
   * ivExtraObject the map from each visited ID to its relatives array; with no connection both are
   * empty.
   */
  public static void getGenealogy(ObjectRequest request, String group, long id, boolean parents, int runden)
  {
    HashSet behandelteIDs = new HashSet(300);
    HashMap relativesByMouseID = new HashMap(300);

    Connection conn = getConnection(group);
    if (conn != null)
    {
      // The two empty vectors are scratch buffers reused at every level of the recursion.
      collectRelatives(behandelteIDs, id, relativesByMouseID, parents, runden, conn, new Vector(), new Vector());
    }

    request.ivObject = behandelteIDs;
    request.ivExtraObject = relativesByMouseID;
  }


  /**
   * Marks mouseID as visited, fetches its direct relatives, drops non-positive IDs and those whose
   * never-existed flag is set, and stores the rest under mouseID with already visited IDs negated.
   * It recurses into each positive entry while runden is above 1, so runden 1 gives only direct
   * relatives and runden 2 also theirs.
   */
  public static void collectRelatives(HashSet behandelteIDs, long mouseID, HashMap relativesByMouseID, boolean parents, int runden, Connection conn, Vector ids, Vector w)
  {
    Long mouseIDL = new Long(mouseID);
    behandelteIDs.add(mouseIDL);

    // ids and w are shared with every recursive call; this works because this level copies their
    // content into tgtVerwandtenIDs before any recursive call clears them.
    ids.clear();

    if (parents)
    {
      addParentIDs(mouseID, conn, ids);
    }
    else
    {
      addKidIDs(mouseID, conn, ids);
    }

    if (!ids.isEmpty())
    {
      w.clear();

      Long mIDL;

      for (Iterator iterator = ids.iterator(); iterator.hasNext();)
      {
        mIDL = (Long)iterator.next();
        if ((mIDL > 0) && !getNeverExisted(mIDL, false, conn))
        {
          w.add(mIDL);
        }
      }

      if (!w.isEmpty())
      {
        // Example: mouse 10 with parents 4 and 7, where 4 was already visited, stores {-4, 7}, and
        // only 7 is followed further.
        long[] tgtVerwandtenIDs = new long[w.size()];
        int pos = 0;
        for (Iterator iterator = w.iterator(); iterator.hasNext();)
        {
          mIDL = (Long)iterator.next();
          //Markierung, dass schon behandelt worden ist
          tgtVerwandtenIDs[pos++] = behandelteIDs.contains(mIDL) ? -mIDL.longValue() : mIDL.longValue();
        }


        if (runden > 1)
        {

          for (int i = 0; i < tgtVerwandtenIDs.length; i++)
          {
            if (tgtVerwandtenIDs[i] > 0)
            {
              collectRelatives(behandelteIDs, tgtVerwandtenIDs[i], relativesByMouseID, parents, runden - 1, conn, ids, w);
            }
          }
        }

        // Stored only when at least one relative survived filtering; an ID without relatives is
        // still in behandelteIDs but has no map entry.
        relativesByMouseID.put(mouseIDL, tgtVerwandtenIDs);
      }
    }
  }



  /**
   * Builds, or takes from the cache, "UPDATE table SET a = ? ,... WHERE IDO_ID = ? ;" over the
   * ordered attributes except IDO_ID, then the index columns, then COL_SESSIONS when stored;
   * insertOrUpdate binds in the same order and puts the ID last. msbNamen must be empty whenever
   * the text has to be built.
   */
  private static PreparedStatement getUpdateStatement(int type, String group, StringBuilder msbNamen, Connection conn)
  {
    String tableName = IDObject.getFilenameForTypeServerSide(type);

    Integer typeKey = new Integer(type);

    // Example: group "g1" and type 2 give the key "g1|$$|2"; the group is part of the key because
    // whether COL_SESSIONS is included depends on it.
    String ikey = group + "|$$|" + type;
    String updater = (String)UPDATES_BY_TYPE_AND_GROUP.get(ikey);

    if (updater == null)
    {
      String[] orderedAttributes = (String[])ORDERED_ATTRIBUTES_BY_TYPE.get(typeKey);
      for (int i = 0; i < orderedAttributes.length; i++)
      {
        if (!"IDO_ID".equals(orderedAttributes[i]))
        {
          if (msbNamen.length() != 0)
          {
            msbNamen.append(",");
          }

          msbNamen.append(orderedAttributes[i]).append(" = ? ");
        }
      }

      Vector v = (Vector)INDEX_SPALTEN_BY_TYPE.get(typeKey);
      if (v != null)
      {
        String col;
        for (Iterator iterator = v.iterator(); iterator.hasNext();)
        {
          col = (String)iterator.next();
          msbNamen.append(",").append(col).append(" = ? ");
        }
      }

      if (IDObject.storesSession(type, group))
      {
        msbNamen.append(",").append(COL_SESSIONS).append(" = ? ");
      }

      updater = "UPDATE " + tableName + " SET " + msbNamen.toString() + " WHERE IDO_ID = ? ;";

      UPDATES_BY_TYPE_AND_GROUP.put(ikey, updater);
    }

    try
    {
      return conn.prepareStatement(updater);
    }
    catch (Exception e)
    {
      Log.error("Problem creating InsertStatement for " + type, e, DBAssistant.class);
      return null;
    }
  }


  /**
   * Same layout as the update but with IDO_ID among the columns and no WHERE; each column gets one
   * "?". Example: attributes [IDO_ID, IDO_VERSION], index column IDX_ROOM and sessions give
   * "INSERT INTO t(IDO_ID,IDO_VERSION,IDX_ROOM,SESSIONS) VALUES(?,?,?,?)". Both builders must be
   * empty when the text is built.
   */
  private static PreparedStatement getInsertStatement(int type, String group, StringBuilder msbNamen, StringBuilder msbFrgz, Connection conn)
  {
    String tableName = IDObject.getFilenameForTypeServerSide(type);

    Integer typeKey = new Integer(type);

    String ikey = group + "|$$|" + type;
    String inserter = (String)INSERTS_BY_TYPE_AND_GROUP.get(ikey);

    if (inserter == null)
    {
      String[] orderedAttributes = (String[])ORDERED_ATTRIBUTES_BY_TYPE.get(typeKey);

      for (int i = 0; i < orderedAttributes.length; i++)
      {
        // The separator is decided by msbNamen's length alone, so msbFrgz only gets correct commas
        // when both builders start empty together.
        if (msbNamen.length() != 0)
        {
          msbNamen.append(",");
          msbFrgz.append(",");
        }

        msbNamen.append(orderedAttributes[i]);
        msbFrgz.append("?");
      }


      Vector v = (Vector)INDEX_SPALTEN_BY_TYPE.get(typeKey);
      if (v != null)
      {
        String col;
        for (Iterator iterator = v.iterator(); iterator.hasNext();)
        {
          col = (String)iterator.next();
          msbNamen.append(",").append(col);
          msbFrgz.append(",").append("?");
        }
      }

      if (IDObject.storesSession(type, group))
      {
        msbNamen.append(",").append(COL_SESSIONS);
        msbFrgz.append(",").append("?");
      }


      inserter = "INSERT INTO " + tableName + "(" + msbNamen.toString() + ") VALUES(" + msbFrgz.toString() + ")";
      INSERTS_BY_TYPE_AND_GROUP.put(ikey, inserter);
    }

    try
    {
      return conn.prepareStatement(inserter);
    }
    catch (Exception e)
    {
      Log.error("Problem creating InsertStatement for " + type, e, DBAssistant.class);
      return null;
    }
  }


  /**
   * Binds values in the builders' column order: the ordered attributes (without IDO_ID on update),
   * then one value per index column of the object's kind, then sessions when stored, then on
   * update the ID for the WHERE. The type key comes from IDO_TYPE_ID. Adding a column to
   * INDEX_SPALTEN_BY_TYPE therefore needs a matching bind here in the same position, or the
   * parameter count no longer fits.
   */
  private static void insertOrUpdate(IDObject ido, PreparedStatement preparedStatement, StringBuilder msb, boolean isInsert) throws Exception
  {
    Integer typeKey = (Integer)ido.get("IDO_TYPE_ID");
    String[] orderedAttributes = (String[])ORDERED_ATTRIBUTES_BY_TYPE.get(typeKey);
    HashMap marksForAttribut = (HashMap)MARKS_FOR_ATTRIBUTES_BY_TYPE.get(typeKey);

    int column = 1;

    for (int i = 0; i < orderedAttributes.length; i++)
    {
      // On update IDO_ID is left out of SET because it is bound last, for the WHERE clause.
      if (isInsert || !"IDO_ID".equals(orderedAttributes[i]))
      {
        setValueInStatement(ido.get(orderedAttributes[i]), preparedStatement, column, orderedAttributes[i], marksForAttribut, msb);

        column++;
      }
    }


    if (ido instanceof Mouse)
    {
      Mouse mouse = (Mouse)ido;

      int sex = mouse.getSex();
      // Sex 0 is stored as an empty string, any other value as its decimal text.
      preparedStatement.setString(column, sex == 0 ? "" : Integer.toString(sex));
      column++;

      //Strain
      msb.setLength(0);

      // Stores the object IDs of the strain entries; IDs 3 and 9 give "|3|9|", and null or no
      // strains give "".
      IndexObject[] lalArr = (IndexObject[])mouse.get("MOS_STRAIN");
      if ((lalArr != null) && (lalArr.length != 0))
      {
        msb.append("|");
        for (int j = 0; j < lalArr.length; j++)
        {
          msb.append(lalArr[j].ivObjectID).append("|");
        }
      }

      preparedStatement.setString(column, msb.toString());
      column++;

      //Result IDs
      msb.setLength(0);

      // Stores the experiment IDs of the results; a null vector gives "" while an empty vector
      // gives "|".
      Vector mrv = (Vector)mouse.get("MOS_MRESULTS");

      if (mrv != null)
      {
        msb.append("|");
        for (int j = 0; j < mrv.size(); j++)
        {
          MResult mres = (MResult)mrv.elementAt(j);
          msb.append(mres.getExperimentID()).append("|");
        }
      }

      preparedStatement.setString(column, msb.toString());
      column++;



      // Room und  Cage
      Long roomID = (Long)mouse.get("MOS_ROOM");

      preparedStatement.setString(column, roomID == null ? "" : roomID.toString());
      column++;

      // -1 is the default passed in for an object without a current cage, and it is stored as "".
      long cageID = mouse.getActCageIDFromARR(-1);
      preparedStatement.setString(column, cageID == -1 ? "" : Long.toString(cageID));
      column++;

    }
    else if (ido instanceof Cage)
    {
      Cage cage = (Cage)ido;

      // Room und  Rack
      Long roomID = (Long)cage.get("CAG_ROOM");
      preparedStatement.setString(column, roomID == null ? "" : roomID.toString());
      column++;

      // As with the cage, -1 means no rack and is stored as "".
      long rackID = cage.getRackID(-1);
      preparedStatement.setString(column, rackID == -1 ? "" : Long.toString(rackID));
      column++;
    }
    else if (ido instanceof Session)
    {
      Session session = (Session)ido;
      // number of commands
      Vector comms = (Vector)session.get("SES_COMMAND");
      // Stores the number of commands; a null vector gives "" and an empty one "0".
      preparedStatement.setString(column, comms == null ? "" : Integer.toString(comms.size()));
      column++;
    }


    // Sessions as getSessionString text, or "" when the object has none.
    if (IDObject.storesSession(typeKey.intValue(), ido.getGroup()))
    {
      String sessionCont = "";
      TreeSet sessionIDs = ido.getSessions();
      if ((sessionIDs != null) && !sessionIDs.isEmpty())
      {
        sessionCont = IDObjectXMLHandler.getSessionString(sessionIDs);
      }

      preparedStatement.setString(column, sessionCont);
      column++;
    }


    if (!isInsert)
    {
      // The final parameter is the ID for the WHERE IDO_ID = ? of the UPDATE.
      preparedStatement.setLong(column, ido.getID());
    }
  }



  /**
   * Returns the IDs as Longs, ascending by the ORDER BY, or an empty vector when no connection can
   * be opened or the query fails.
   */
  private static Vector getSortedIDs(String group, int type, boolean onlyActuals)
  {
    Vector erg = new Vector(200);
    initAttributes(new Integer(type));

    Connection conn = getConnection(group);
    if (conn != null)
    {
      String query = "SELECT IDO_ID FROM " + IDObject.getFilenameForTypeServerSide(type);

      if (onlyActuals)
      {
        query += " WHERE IDO_END_DATE = \"\"";
      }

      query += " ORDER BY IDO_ID ASC";

      try
      {
        Statement statement = conn.createStatement();
        if (statement != null)
        {
          ResultSet rs = statement.executeQuery(query);
          if (rs != null)
          {
            while (rs.next())
            {
              erg.add(new Long(rs.getLong(1)));
            }

            rs.close();
          }
        }
        statement.close();
        conn.close();
      }
      catch (Exception e)
      {
        Log.error("Problem getting Object Group " + group + " Type " + type, e, DBAssistant.class);
      }
    }

    return erg;
  }



  /**
   * Builds a fresh object of the type from the current row: result column i belongs to keys[i -
   * 1], empty strings leave the attribute unset, COL_SESSIONS is parsed into the session set, and
   * every other column is decoded by get. commit(false) is called only after all values are set.
   */
  private static IDObject getIDObject(ResultSet rs, Vector keys, int type, String group) throws Exception
  {
    TreeSet sessionsTreeset = new TreeSet();
    Integer typeKey = new Integer(type);
    String key;
    Object toSet;

    TreeMap allowedAttributes = (TreeMap)ALLOWED_ATTRIBUTES_BY_TYPE.get(typeKey);
    HashMap marksForAttribut = (HashMap)MARKS_FOR_ATTRIBUTES_BY_TYPE.get(typeKey);

    if (rs != null)
    {
      sessionsTreeset.clear();

      IDObject ido = IDObject.giveNewObjectOfType(type);
      ido.set("IDO_GROUP", group);

      for (int i = 1; i <= keys.size(); i++)
      {
        String s = rs.getString(i);
        if (s.length() != 0)
        {
          key = (String)keys.elementAt(i - 1);
          if (key.equals(COL_SESSIONS))
          {
            String sessionIDSring = rs.getString(i);
            if ((sessionIDSring != null) && (sessionIDSring.length() != 0))
            {
              sessionsTreeset.clear();
              IDObjectXMLHandler.appendToSessionTreeset(sessionIDSring, sessionsTreeset);
              ido.setSessions(sessionsTreeset);
            }
          }
          else
          {
            toSet = get(rs, allowedAttributes, marksForAttribut, key, s, i, group);
            if (toSet != null)
            {
              ido.set(key, toSet);
            }
          }
        }
      }

      ido.commit(false);

      return ido;
    }

    return null;
  }



  /**
   * Decodes one non-empty column string by the attribute's registered class: numbers from text,
   * Date from the column's long value, Boolean true only for "1", arrays by stripping the outer
   * pipes and splitting on "|", other classes through the mark's interpreter. Returns null for an
   * empty string or an attribute without a class, so the caller leaves it unset; text that fails
   * to parse throws to the caller.
   */
  private static Object get(ResultSet rs, TreeMap allowedAttributes, HashMap marksForAttribut, String key, String s, int i, String group) throws Exception
  {
    Object toSet = null;
    if (s.length() != 0)
    {
      Class colClass = (Class)allowedAttributes.get(key);

      if (colClass != null)
      {
        if (colClass.equals(Long.class))
        {
          toSet = new Long(s);

        }
        else if (colClass.equals(Integer.class))
        {
          toSet = new Integer(s);

        }
        else if (colClass.equals(String.class))
        {
          toSet = s;

        }
        else if (colClass.equals(Date.class))
        {
          // The Date comes from rs.getLong(i) rather than from s, matching the millisecond value
          // setValueInStatement writes.
          toSet = new Date(rs.getLong(i));

        }
        else if (colClass.equals(Boolean.class))
        {
          toSet = "1".equals(s);
        }
        else if (colClass.equals(Color.class))
        {
          toSet = mausoleum.gui.ColorManager.getColorFromNumberString(s);
        }
        else if (colClass.equals(int[].class))
        {
          // Example: "|4|0|7|" is trimmed to "4|0|7" and gives {4, 0, 7}; a field that cannot be
          // read becomes the default 0.
          s = s.substring(1, s.length() - 1);
          Zeile z = new Zeile(s, '|');
          int[] res = new int[z.size()];
          for (int j = 0; j < res.length; j++)
          {
            res[j] = z.getInt(j, 0);
          }
          toSet = res;
        }
        else if (colClass.equals(long[].class))
        {
          s = s.substring(1, s.length() - 1);
          Zeile z = new Zeile(s, '|');
          long[] res = new long[z.size()];
          for (int j = 0; j < res.length; j++)
          {
            res[j] = z.getLong(j, 0);
          }
          toSet = res;
        }
        else if (colClass.equals(boolean[].class))
        {
          s = s.substring(1, s.length() - 1);
          Zeile z = new Zeile(s, '|');
          boolean[] res = new boolean[z.size()];
          for (int j = 0; j < res.length; j++)
          {
            // Only "1" counts as true, so "|1||1|" gives {true, false, true}.
            res[j] = "1".equals(z.getString(j, ""));
          }
          toSet = res;
        }
        else
        {
          String mark = (String)marksForAttribut.get(key);
          IDObjectXMLHandler.IOXInterpret ioxi = IDObjectXMLHandler.getInterpreter(mark);

          toSet = ioxi.holObject(s, group);
        }
      }
    }
    return toSet;
  }
  
  


  /**
   * Builds CREATE TABLE IF NOT EXISTS with one column per ordered attribute except IDO_GROUP and
   * IDO_TYPE_ID, then the index columns, then COL_SESSIONS when the type stores sessions for the
   * group. Long and Date become BIGINT, Integer INT, and IDO_ID also UNIQUE NOT NULL; other
   * columns get no declared type, which SQLite accepts.
   */
  private static String getTableDef(Integer typeKey, String group, StringBuilder msb)
  {
    String[] orderedAttributes = (String[])ORDERED_ATTRIBUTES_BY_TYPE.get(typeKey);

    TreeMap allowedAttributes = (TreeMap)ALLOWED_ATTRIBUTES_BY_TYPE.get(typeKey);

    String tableName = IDObject.getFilenameForTypeServerSide(typeKey);

    msb.setLength(0);
    msb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
    // attrI counts the columns actually written, so the separator falls only between them even
    // when skipped attributes come first.
    int attrI = 0;

    for (int i = 0; i < orderedAttributes.length; i++)
    {
      boolean useIt = true;
      String attrKey = orderedAttributes[i];

      if ("IDO_GROUP".equals(attrKey))
      {
        useIt = false;
      } else if ("IDO_TYPE_ID".equals(attrKey))
      {
        useIt = false;
      }


      if (useIt)
      {
        if (attrI != 0)
          msb.append(", ");

        attrI++;

        msb.append(attrKey);
        
        Class cl = (Class)allowedAttributes.get(attrKey);
        if (cl.equals(Long.class))
        {
          msb.append(" BIGINT");
        }
        else if (cl.equals(Date.class))
        {
          msb.append(" BIGINT");
        }
        else if (cl.equals(Integer.class))
        {
          msb.append(" INT");
        }

        if ("IDO_ID".equals(attrKey))
        {
          msb.append(" UNIQUE NOT NULL");
        }
      }
    }

    Vector v = (Vector)INDEX_SPALTEN_BY_TYPE.get(typeKey);
    if (v != null)
    {
      String col;
      for (Iterator iterator = v.iterator(); iterator.hasNext();)
      {
        col = (String)iterator.next();
        msb.append(", ").append(col);
        
        if (col.equals(DBAssistant.MOUSE_INDEX_CAGE) ||
            col.equals(DBAssistant.ALLG_INDEX_ROOM) ||
            col.equals(DBAssistant.CAGE_INDEX_RACK))
        {
          msb.append(" BIGINT");
        }
        else if (col.equals(DBAssistant.MOUSE_INDEX_SEX))
        {
          msb.append(" INT");
        }
        //Strings werden nicht indiziert
      }
    }
    
    if (IDObject.storesSession(typeKey.intValue(), group))
    {
      msb.append(", ").append(COL_SESSIONS);
    }
    
    msb.append(");");
    
    return msb.toString();
  }


  /**
   * Loads the three metadata maps for a type on first use: when either the allowed or the marks
   * map is missing, both are cleared and refilled together with the ordered array via
   * IDObject.fillAllowedsAndFindOrdered; when all three exist it returns without work. The new map
   * objects are registered before filling, so later calls reuse the same instances.
   */
  private static void initAttributes(Integer typeKey)
  {
    Class cl = IDObject.getClassForType(typeKey);

    boolean fetchIt = false;

    TreeMap allowedAttributes = (TreeMap)ALLOWED_ATTRIBUTES_BY_TYPE.get(typeKey);
    if (allowedAttributes == null)
    {
      fetchIt = true;
      allowedAttributes = new TreeMap();
      ALLOWED_ATTRIBUTES_BY_TYPE.put(typeKey, allowedAttributes);
    }

    HashMap marksForAttribut = (HashMap)MARKS_FOR_ATTRIBUTES_BY_TYPE.get(typeKey);
    if (marksForAttribut == null)
    {
      fetchIt = true;
      marksForAttribut = new HashMap();
      MARKS_FOR_ATTRIBUTES_BY_TYPE.put(typeKey, marksForAttribut);
    }

    String[] orderedAttributes = (String[])ORDERED_ATTRIBUTES_BY_TYPE.get(typeKey);
    if ((orderedAttributes == null) || fetchIt)
    {
      allowedAttributes.clear();
      marksForAttribut.clear();

      orderedAttributes = IDObject.fillAllowedsAndFindOrdered(allowedAttributes, marksForAttribut, cl, typeKey);

      ORDERED_ATTRIBUTES_BY_TYPE.put(typeKey, orderedAttributes);
    }

  }

  /**
   * Builds the database path from the working directory, the group's data directory and DB_FILE,
   * with backslashes turned into forward slashes, and calls FileManager.prepareDirs on the
   * directory part before the file name is added. Example: working directory /srv/app gives
   * "/srv/app/./" followed by the data directory and "/mauso.db", since getAbsolutePath keeps the
   * ".".
   */
  private static String getDBFilePath(String group)
  {
    File f = new File(".");
    String fullPath = f.getAbsolutePath();

    fullPath = StringHelper.gSub(fullPath, "\\", "/");

    fullPath += ("/" + GroupFileManager.getDataDirPath(group));

    FileManager.prepareDirs(fullPath);

    fullPath += ("/" + DB_FILE);

    return fullPath;
  }




  /**
   * Always loads sessions along with the objects.
   */
  private static Hashtable getAllObjects(String group, int type, boolean onlyActuals, ObjectConsumer consumer)
  {
    return getAllObjects(group, type, onlyActuals, true, consumer);
  }

  /**
   * Returns a map from IDO_ID to object, or, when a consumer is given, hands each object to it and
   * returns null. Only objects whose existed() is true are kept or passed on. With no connection
   * the result is an empty map, or null with a consumer; an error during reading stops the loop
   * but keeps what was already collected.
   */
  public static Hashtable getAllObjects(String group, int type, boolean onlyActuals, boolean withSessions, ObjectConsumer consumer)
  {
    Hashtable erg = (consumer == null) ? new Hashtable() : (Hashtable) null;

    initAttributes(new Integer(type));

    StringBuilder msb = new StringBuilder();
    Vector keys = new Vector();

    Connection conn = getConnection(group);
    if (conn != null)
    {
      String query = getQueryStatement(type, group, withSessions, msb, conn, keys);

      if (onlyActuals)
      {
        query += " where IDO_END_DATE == \"\"";
      }

      IDObject ido = null;

      try
      {
        Statement statement = conn.createStatement();
        if (statement != null)
        {
          ResultSet rs = statement.executeQuery(query);
          if (rs != null)
          {
            while (rs.next())
            {
              ido = getIDObject(rs, keys, type, group);

              if (ido != null && ido.existed())
              {
                if (consumer != null)
                {
                  consumer.handleNewObject(ido);
                }
                else if (erg != null)
                {
                  erg.put(ido.get("IDO_ID"), ido);
                }
              }
            }

            rs.close();
          }
        }
        statement.close();
      }
      catch (Exception e)
      {
        Log.error("Problem getting Object Group " + group + " Type " + type, e, DBAssistant.class);
      }


      try
      {
        conn.close();
      }
      catch (Exception e)
      {
        Log.error("Problem closing Connection while getting Objects Group " + group + " Type " + type, e, DBAssistant.class);
      }
    }

    return erg;
  }



  //------conversion--------------------------------------------------------

  private static void convertGroupData(String group, StringBuilder msb, HashMap idVersionSammler)
  {
    // For each type the table is created first and then filled from the data file. When a table
    // cannot be created the program exits with -1, because the database file left behind would
    // make isDBPresent report the group as present on the next run.
    Connection conn = getConnection(group);
    if (conn != null)
    {
      int typen[] = DataLayer.getTypen(group);
      for (int i = 0; i < typen.length; i++)
      {
        if (!createTable(typen[i], group, msb, conn))
        {
          Log.error("Database Initialisation failed for group " + group, new IllegalArgumentException(), DBTest2.class);
          System.exit(-1);
        }

        Log.log("   .. convert " + IDObject.getFilenameForTypeServerSide(typen[i]) + " data of group " + group, DBAssistant.class);

        convert(group, typen[i], msb, conn, idVersionSammler);
      }
    }
    else
    {
      Log.error("No Connection for group >" + group + "<", new IllegalArgumentException(), DBTest2.class);
    }

    try
    {
      conn.close();
    }
    catch (Exception e)
    {
      Log.error("Database Initialisation failed [close] for group " + group, new IllegalArgumentException(), DBTest2.class);
      System.exit(-1);
    }
  }


  /**
   * Reads every object of this type from the group's data file and inserts it through one batched
   * PreparedStatement, executing the batch every 801 rows and once at the end. Non-positive IDs
   * and objects that fail to load or carry a non-positive ID are logged and skipped. Returns false
   * only when the file cannot be opened or a batch fails outside the per-object catch.
   */
  private static boolean convert(String group, int type, StringBuilder msb, Connection conn, HashMap idVersionSammler)
  {
    // Cleared for each type, so the version map only ever covers one data file.
    idVersionSammler.clear();
    StringBuilder msbNamen = new StringBuilder();
    StringBuilder msbFrgz = new StringBuilder();

    PreparedStatement preparedStatement = getInsertStatement(type, group, msbNamen, msbFrgz, conn);

    String dataFilePath = GroupFileManager.getDataFilePath(group, IDObject.getFilenameForTypeServerSide(type));
    DataFile dataFile = new DataFile(group, type, dataFilePath);

    if (dataFile != null && preparedStatement != null)
    {
      dataFile.ivCheckMice = false;
      // minID and maxID track the range of written IDs for the log line at the end; if no object
      // is written they stay at MAX_VALUE and MIN_VALUE.
      int minID = Integer.MAX_VALUE;
      int maxID = Integer.MIN_VALUE;

      Enumeration idEnum = dataFile.getIDs();
      if (idEnum.hasMoreElements())
      {
        Integer idInt;
        IDObject ido;
        DataFileEntry dfe;
        boolean useit, isInsert;
        Integer thisVersion, lastVersion;
        int idval;
        int step;

        int anz = 0;
        try
        {
          // One read-only handle serves every readObject call instead of reopening the file per
          // object.
          RandomAccessFile raf = new RandomAccessFile(dataFile.getFilename(), "r");

          while (idEnum.hasMoreElements())
          {
            // progress marker reported in the log messages below
            step = 0;
            idInt = (Integer)idEnum.nextElement();
            if (idInt.intValue() <= 0)
            {
              Log.warn("Irregular ID " + idInt + " from File", DFAConverter.class);
            }
            else
            {
              dfe = dataFile.getEntry(idInt);
              try
              {
                // step in the log shows how far an object got before a failure: 1 while reading, 2
                // while binding, 3 while adding to the batch, 4 while a full batch executes.
                step++;
                ido = dataFile.readObject(dfe, raf, idInt.longValue(), null);

                if (ido == null || ido.getID() <= 0)
                {
                  Log.warn("Could not load Object. Object missing or ID corrupt Inner Problem [" + step + "] for ID " + idInt + " from File", DFAConverter.class);
                }
                else
                {
                  useit = true;
                  isInsert = true;

                  thisVersion = (Integer)ido.get("IDO_VERSION");

                  if (thisVersion == null)
                  {
                    Log.warn("Version missing for ID " + idInt, DBAssistant.class);
                    // A missing version is set to 1 and the object is still written.
                    ido.set("IDO_VERSION", 1);
                  }
                  else
                  {
                    lastVersion = (Integer)idVersionSammler.get(idInt);

                    if (lastVersion != null)
                    {
                      Log.warn("Duplicated ID " + idInt, DBAssistant.class);

                      if (thisVersion.intValue() >= lastVersion.intValue())
                      {
                        isInsert = false;
                        useit = true;
                      }
                      else
                      {
                        useit = false;
                      }
                    }
                  }

                  if (useit)
                  {
                    // The ID is narrowed to int only for the range in the log; the stored ID is
                    // bound from the object itself by insertOrUpdate.
                    idval = (int)ido.getID();
                    if (idval > maxID)
                    {
                      maxID = idval;
                    }
                    if (idval < minID)
                    {
                      minID = idval;
                    }

                    step++;
                    insertOrUpdate(ido, preparedStatement, msbFrgz, isInsert);
                    step++;
                    preparedStatement.addBatch();

                    step++;
                    anz++;
                    // Example: the batch runs when the 801st object is added and the counter
                    // restarts, so 2000 objects are sent as 801, 801 and a final 398.
                    if (anz > 800)
                    {
                      // Turning autocommit off and back on around executeBatch commits each batch
                      // as one transaction instead of one per row.
                      conn.setAutoCommit(false);
                      preparedStatement.executeBatch();
                      conn.setAutoCommit(true);
                      anz = 0;
                    }

                    step++;
                  }
                }
              }
              catch (Exception e)
              {
                // The failing object is logged with its step and skipped; the loop continues with
                // the next ID.
                Log.error("Could not load Object. Inner Problem [" + step + "] for ID " + idInt + " from File", e, DFAConverter.class);
              }
            }
          }

          // Sends the rows left over from the last partial batch; when none are left the batch is
          // empty and nothing is written.
          conn.setAutoCommit(false);
          preparedStatement.executeBatch();
          conn.setAutoCommit(true);

          preparedStatement.close();
          raf.close();

          Log.log("   ... converted IDs: " + minID + " - " + maxID, DBAssistant.class);
          return true;
        }
        catch (Exception e)
        {
          Log.error("Could not load Objects from File", e, DFAConverter.class);
          return false;
        }
      }
    }

    // Also reached when the data file lists no IDs, so an empty type counts as converted.
    return true;
  }

}
