/*
 * Receives batches of text commands in an ObjectRequest, hands each command line to the executive
 * registered for its first word, and collects the touched objects in one shared bag. If every line
 * succeeds, the request is answered directly or handed to a broadcaster. If any line fails, every
 * IDObject in the bag is rolled back. init must run first: it fills the static command-name table
 * and starts SessLogger. handleCommand is synchronized and reuses the instance collections,
 * clearing them before and after each batch. SessLogger writes each command to its own file, and a
 * background thread periodically moves those files into the matching Session's log and then
 * deletes them.
 */
package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.network.server.ServerCommunicator;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.cagetalker.CageTalker;
import mausoleum.helper.LongPunkt;
import mausoleum.helper.Zeile;
import mausoleum.helper.ZeileAbstr;
import mausoleum.objectstore.CommandManagerAllgemein;
import mausoleum.objectstore.CommandManagerBuilding;
import mausoleum.objectstore.CommandManagerCage;
import mausoleum.objectstore.CommandManagerExperiment;
import mausoleum.objectstore.CommandManagerLine;
import mausoleum.objectstore.CommandManagerLocus;
import mausoleum.objectstore.CommandManagerMail;
import mausoleum.objectstore.CommandManagerMouse;
import mausoleum.objectstore.CommandManagerObjectGroup;
import mausoleum.objectstore.CommandManagerQuotable;
import mausoleum.objectstore.CommandManagerRack;
import mausoleum.objectstore.CommandManagerRoom;
import mausoleum.objectstore.CommandManagerStrain;
import mausoleum.objectstore.CommandManagerTask;
import mausoleum.objectstore.CommandManagerUser;
import mausoleum.objectstore.CommandmanagerLicense;
import mausoleum.reports.TrafficReport;

public class CommandManager {

  /**
   * Maps each command name to its executive; filled only by enterExecutive during init and read by
   * getExecutive.
   */
  private static final HashMap CMES_BY_COMMANDNAME = new HashMap();

  public static final CommandManager INSTANCE = new CommandManager();

  /**
   * Registers all executives, then creates SessLogger; an exception thrown by a constructor here
   * is logged and stops the remaining registrations.
   */
  public static void init() {

    try {
      enterExecutive(new CommandManagerUser());
      enterExecutive(new CommandManagerStrain());
      enterExecutive(new CommandManagerLine());
      enterExecutive(new CommandManagerLocus());
      enterExecutive(new CommandManagerCage());
      enterExecutive(new CommandManagerRoom());
      enterExecutive(new CommandManagerRack());
      enterExecutive(new CommandManagerMail());
      enterExecutive(new CommandManagerMouse());
      enterExecutive(new CommandManagerExperiment());
      enterExecutive(new CommandManagerTask());
      enterExecutive(new CommandmanagerLicense());
      enterExecutive(new CommandManagerObjectGroup());
      enterExecutive(new CommandManagerAllgemein());
      enterExecutive(new CommandManagerBuilding());
      enterExecutive(new CommandManagerQuotable());

      // The constructor scans leftover log files once and starts the periodic scan thread, so init
      // should run only once.
      new SessLogger();
    }
    catch (Exception ex1) {
      Log.error("Problem bei CommandManager-Initialisierung (aussen)", ex1, CommandManager.class);
    }
  }

  /**
   * If two executives report the same command name, the one registered later wins, because
   * HashMap.put replaces the earlier entry.
   */
  private static void enterExecutive(CommandManagerExecutive cme) {
    try {
      Enumeration en = cme.getKnownCommands();
      while (en.hasMoreElements()) {
        CMES_BY_COMMANDNAME.put(en.nextElement(), cme);
      }
    }
    catch (Exception ex1) {
      Log.error("Problem bei CommandManager-Initialisierung (innen) " + cme.getClass().getName(), ex1, CommandManager.class);
    }
  }

  /**
   * Returns null for a name no executive reported; handleSingleCommandLine turns that into a
   * denial.
   */
  public static CommandManagerExecutive getExecutive(String comm) {
    return (CommandManagerExecutive) CMES_BY_COMMANDNAME.get(comm);
  }

  /**
   * Objects touched by the current batch; it is shared by all command lines so that a failure can
   * roll back every change made so far.
   */
  private final Hashtable ivObjectBag = new Hashtable();

  private final Vector ivNewObjectsTarget = new Vector();

  private final HashSet ivWeanedMiceIentifiers = new HashSet();

  private final HashSet ivSpecialCommands = new HashSet();

  /**
   * Traffic-check state, filled from the marker lines during one batch and handed to TrafficReport
   * afterwards; -1 means no date line was seen.
   */
  private long ivTrafficDateMillis = -1l;

  private final HashMap ivTrafficChecks = new HashMap();

  private boolean ivCheckTraffic = false;

  private String ivTrafficDescrBabel = null;

  /**
   * Not cleared per batch; these two are only passed through to TrafficReport.checkTraffic.
   */
  private final HashMap ivTrafficProtsByGroup = new HashMap();

  private final LongPunkt ivTrafficTarget = new LongPunkt(-1l, -1l);

  /**
   * Line prefixes that carry traffic-check data instead of a command; such lines are consumed here
   * and never reach an executive.
   */
  public static final String TRAFFIC_CHECK = "##TC|";

  public static final String TRAFFIC_DATE = "##TD|";

  public static final String TRAFFIC_DESC = "##TDESC|";

  /**
   * Checked before each line; setting it to false stops processing of further lines and suppresses
   * the reply.
   */
  public static boolean cvActive = true;

  /**
   * Command names recorded in ivSpecialCommands when executed, so the broadcaster can see which of
   * them occurred in the batch.
   */
  private static final String[] SPECIAL_COMMANDS = {"MR", "CCONTIG",
                                                    "MFULI",
                                                    "MFULIET",
                                                    "MI", "MIRID",
                                                    "MTAKEMICE",
                                                    "MAI_EXTRACT",
                                                    "MAI_IMPORT_WITH_ROOM", "MAI_IMPORT",
                                                    };

  /**
   * Expects ivObject to be Object[]{String[] groups, String[] commands}, with the same index in
   * both arrays and in the optional extra-object array. Returns false as soon as one line fails;
   * in that case ivObject holds the reason and nothing is sent from here.
   */
  public synchronized boolean handleCommand(ObjectRequest objectRequest,
                                            Session       session,
                                            ServerCommunicator  theServerCommunicator) {
    boolean res = false;

    if (objectRequest != null) {

      Object[] commandsAndGroups = (Object[]) objectRequest.ivObject;
      if (commandsAndGroups == null) {
        objectRequest.ivObject = "\n<no command specified>\n";
        return false;
      }

      String[] groups = (String[]) commandsAndGroups[0];
      String[] commands = (String[]) commandsAndGroups[1];
      Object[] extraObjects = (Object[]) objectRequest.ivExtraObject;
      String group, command;
      Object extraObject;

      HashMap serviceRoomOverides = new HashMap();

      // One-element array used as an out parameter, so any executive can switch on broadcasting
      // for the whole batch.
      boolean[] broadCastWanted = new boolean[1];

      res = true;

      // Clears state left by the previous batch; the traffic fields in particular are reset only
      // here.
      ivObjectBag.clear();
      ivNewObjectsTarget.clear();
      ivWeanedMiceIentifiers.clear();
      ivSpecialCommands.clear();
      ivTrafficDateMillis = -1l;
      ivTrafficChecks.clear();
      ivCheckTraffic = false;
      ivTrafficDescrBabel = null;

      // Stops at the first failed command; groups is assumed to be at least as long as commands.
      for (int guci = 0; guci < commands.length && res; guci++) {

        group = groups[guci];
        command = commands[guci];
        extraObject = (extraObjects == null) ? null : extraObjects[guci];

        long tid = MilliSpender.getMillis();

        if (Log.shouldLog(0))
          Log.subdebug("handleCommand (" + tid + "): " + command, this);

        // An empty command only writes a message into ivObject; res stays true, so later commands
        // still run.
        if (command.length() == 0) {
          objectRequest.ivObject = new StringBuffer("\n<invalid command specified: ").append(command).append(">\n").toString();
        } else {
          if (session != null) {
            String sessionGroup = session.getGroup();
            // Both group names are Base64-encoded because the standard Base64 alphabet has no
            // underscore, which keeps the underscore-separated log file name splittable.
            SessLogger.tempLog(Base64Manager.encodeBase64(sessionGroup),
                Base64Manager.encodeBase64(group),
                command,
                session.getID());

            GroupFileManager.addToCommandProtocol(sessionGroup, command, session);
          }
          String[] reasonForDenial = new String[1];
          // A command may hold several newline-separated lines; each one is handled on its own,
          // but all of them share the same group and extra object.
          Zeile commandLines = new Zeile(command, '\n');
          String sComLine;
          for (int i = 0; i < commandLines.size() && cvActive && res; i++) {
            sComLine = commandLines.getStringNONEmpty(i, null);

            if (Log.shouldLog(0))
              Log.subdebug("handleCommand (" + tid + ") single line: " + sComLine, this);

            if (sComLine != null && sComLine.length() >= 2 && cvActive) {
              // For example "##TD|12345" sets the traffic date to 12345 ms; if parsing fails, the
              // error is logged and the date stays -1 while the check flag remains set.
              if (sComLine.startsWith(TRAFFIC_DATE)) {
                ivCheckTraffic = true;
                try {
                  ivTrafficDateMillis = Long.parseLong(sComLine.substring(TRAFFIC_DATE.length(), sComLine.length()));
                }
                catch (Exception ex) {
                  Log.error("Problem etracting traffic date "+sComLine, ex, this);
                }
              }
              else if (sComLine.startsWith(TRAFFIC_CHECK)) {
                ivCheckTraffic = true;
                if (sComLine.length() > TRAFFIC_CHECK.length()) {
                  Zeile z = new Zeile(sComLine, '|');
                  ivTrafficChecks.put(z.getStringB64(1, ""), new LongPunkt(z.getLong(2, -1l), z.getLong(3, -1l)));
                }
              }
              else if (sComLine.startsWith(TRAFFIC_DESC)) {
                // The description is stored as the raw text after the prefix, with no decoding.
                ivCheckTraffic = true;
                ivTrafficDescrBabel = sComLine.substring(TRAFFIC_DESC.length(), sComLine.length());
              }
              else {
                res &= handleSingleCommandLine(group,
                    sComLine,
                    ivObjectBag,
                    objectRequest,
                    extraObject,
                    broadCastWanted,
                    ivNewObjectsTarget,
                    reasonForDenial,
                    ivWeanedMiceIentifiers,
                    serviceRoomOverides);

                // Rollback covers every IDObject in the bag, including objects changed by earlier
                // commands of this batch that succeeded.
                if (!res) {
                  // undo all modifications made so far
                  Iterator iter = ivObjectBag.values().iterator();
                  Object ooo;
                  IDObject iob;
                  while (iter.hasNext()) {
                    ooo = iter.next();
                    if (ooo instanceof IDObject) {
                      iob = (IDObject) ooo;
                      iob.rollBack();
                    }
                  }

                  // ivObject receives only the reason, taken before the list of all groups and
                  // commands is appended; that list goes to the error log only.
                  StringBuilder msb = new StringBuilder();
                  msb.append("\n<").append(reasonForDenial[0]).append(">\n");
                  objectRequest.ivObject = msb.toString();
                  for (int j = 0; j < groups.length; j++) {
                    msb.append("\n").append(groups[j]).append(": ").append(commands[j]);
                  }
                  Log.error("Command "+sComLine+" could not be exectuted. Modifications will be removed. All commands: "+msb.toString(), null, CommandManager.class);
                }
              }
            }
          }
        }
        if (Log.shouldLog(0))
          Log.subdebug("handleCommand (" + tid + "): finished", this);
      } //for commands

      // Runs whether or not the batch succeeded, so after a failure it sees the rolled-back bag.
      if (CageTalker.useCageTalker()) {
        CageTalker.handleAfterCommand(ivObjectBag);
      }

      // The traffic report runs only for a successful batch that contained at least one marker
      // line.
      if (res && ivCheckTraffic) {
        TrafficReport.checkTraffic(ivTrafficProtsByGroup,
                                   ivTrafficChecks,
                                   ivTrafficTarget,
                                   ivTrafficDateMillis,
                                   ivTrafficDescrBabel,
                                   ivNewObjectsTarget,
                                   ivObjectBag);
      }

      if (res && cvActive) {
        // Broadcasting was requested by at least one executive; otherwise the request is finished
        // and sent back only to the caller.
        if (broadCastWanted[0]) {
          new CommandRequestBroadcaster(ivObjectBag,
                                        objectRequest,
                                        ivSpecialCommands,
                                        session,
                                        theServerCommunicator,
                                        ivNewObjectsTarget,
                                        ivWeanedMiceIentifiers,
                                        serviceRoomOverides);
        } else {
          objectRequest.finish();
          theServerCommunicator.sendObjectAndUR(objectRequest, false);
        }
      }

      // Releases references to the batch's objects; ivTrafficChecks and the other traffic fields
      // keep their values until the next batch starts.
      ivNewObjectsTarget.clear();
      ivWeanedMiceIentifiers.clear();

      ivObjectBag.clear();
      ivSpecialCommands.clear();

    }

    return res;
  }

  /**
   * Strips leading spaces, removes a service-room tag, splits the line at spaces and dispatches on
   * the first element. Any failure stores a text in reasonForDenial[0] and returns false.
   */
  private boolean handleSingleCommandLine(String        group,
                                          String        cc,
                                          Hashtable     bag,
                                          ObjectRequest oriq,
                                          Object        extraObject,
                                          boolean[]     broadCastWanted,
                                          Vector        newObjectsTarget,
                                          String[]      reasonForDenial,
                                          HashSet       weanedMiceIdentifiers,
                                          HashMap       serviceRoomOverides) {
    if (cc == null) {
      reasonForDenial[0] = new StringBuffer("\n<invalid command specified: ").append(cc).append(">\n").toString();
      return false;
    }

    while (cc.startsWith(" ")) cc = cc.substring(1, cc.length());

    // Out parameter for checkServiceRoomTag; srid[0] may remain null when the line carries no such
    // tag.
    Long[] srid = new Long[1];
    cc = CommandManagerExecutive.checkServiceRoomTag(cc, srid);

    Vector commandElements = StringHelper.splitStringBySpacesWithEmpties(cc);

    if (commandElements == null || commandElements.isEmpty()) {
      reasonForDenial[0] = new StringBuffer("\n<invalid command specified: ").append(cc).append(">\n").toString();
      return false;
    }

    String comm = (String) commandElements.elementAt(0);
    CommandManagerExecutive cme = CommandManager.getExecutive(comm);
    if (cme != null) {

      // Recorded only for names that also have an executive, because this branch is entered only
      // when cme is not null.
      if (ArrayHelper.findStringInArray(comm, SPECIAL_COMMANDS) != -1) {
        ivSpecialCommands.add(comm);
      }

      // The executive is shared across calls, so a reason left over from an earlier line is
      // cleared before this one runs.
      cme.ivBugString = null;

      // The flag is never reset within a batch: one command that wants broadcasting makes the
      // whole batch broadcast.
      if (cme.wantsBroadcastOfObjects(comm)) {
        broadCastWanted[0] = true;
      }

      boolean res = cme.handleSingleCommandLine(commandElements,
                                                bag,
                                                group,
                                                oriq,
                                                extraObject,
                                                newObjectsTarget,
                                                weanedMiceIdentifiers,
                                                serviceRoomOverides,
                                                srid[0]);

      // An executive that fails without setting ivBugString yields the reason "unknown reason".
      if (!res) {
        if (cme.ivBugString != null) {
          reasonForDenial[0] = cme.ivBugString;
        } else {
          reasonForDenial[0] = "unknown reason";
        }
      }

      return res;
    }

    // The first word of the line matched no registered command name.
    reasonForDenial[0] = (new StringBuffer("no Manager for command: ").append(cc)).toString();
    return false;
  }

  // Buffers executed commands in files and periodically transfers them into the session logs
  static class SessLogger {

    /**
     * The scan runs once right away, so files left from an earlier run are processed before the
     * thread starts its first ten-minute wait.
     */
    private SessLogger() {

      FileManager.prepareDirs("files/log/sesslogs");

      scan();

      Thread thread = new Thread(new Runnable() {
        public void run() {
          // The loop never ends; an exception thrown by scan is logged and the next round proceeds
          // after the usual wait.
          while (true) {
            try {
              Thread.sleep(SES_LOG_WAIT);
              scan();
            }
            catch (Exception ex1) {
              Log.error("Problem with SessionLog", ex1, SessLogger.class);
            } //catch
          } //while
        } //run
      }); //runnable

      thread.setPriority(Thread.MIN_PRIORITY);

      thread.start();

    } //sessLogger

    /**
     * 600 × 1000 ms = 10 minutes between scans.
     */
    private static final long SES_LOG_WAIT = 600 * 1000l;

    /**
     * Base64 session group → (session ID string → file names); rebuilt from scratch at each scan.
     */
    private static HashMap ivFilesBySessionGroupAndSessionID = new HashMap();

    /**
     * The file name has the form group_sessionID_millis_objectgroup, for example
     * "QUJD_42_1000_REVG" for group "ABC", session 42 and object group "DEF"; the file content is
     * the raw command text.
     */
    private static void tempLog(String sessionGroupB64, String objectGroupB64, String comm, long sessionID) {
      FileManager.saveStringToFile("files/log/sesslogs/" + sessionGroupB64 + "_" + sessionID + "_" + MilliSpender.getMillis() + "_" + objectGroupB64, comm);
    }

    /**
     * Synchronized so that the first call from the constructor and the calls from the thread never
     * overlap.
     */
    final synchronized void scan() {

      File f = new File("files/log/sesslogs");
      if (!f.exists() || !f.isDirectory()) {
        return;
      }

      String[] files = f.list();
      if (files == null || files.length == 0) {
        return;
      }

      Vector vfiles = new Vector();
      String filename;
      for (int i = 0; i < files.length; i++) {
        vfiles.add(files[i]);
      }
      // Sorting by full name groups the files per session and orders them by timestamp, as long as
      // the millisecond strings have the same number of digits.
      Collections.sort(vfiles);

      ivFilesBySessionGroupAndSessionID.clear();

      Iterator<String> iterator = vfiles.iterator();
      while (iterator.hasNext()) {
        filename = iterator.next();
        Zeile z = new Zeile(filename, '_');
        // Names with fewer than three underscore parts are skipped, so they are neither logged nor
        // deleted.
        if (z.size() >= 3) {
          String sessionGroup = z.getString(0);
          HashMap filenamesBySessionID = (HashMap) ivFilesBySessionGroupAndSessionID.get(sessionGroup);
          if (filenamesBySessionID == null) {
            filenamesBySessionID = new HashMap();
            ivFilesBySessionGroupAndSessionID.put(sessionGroup, filenamesBySessionID);
          }
          String sessionID = z.getString(1);
          Vector filenames = (Vector) filenamesBySessionID.get(sessionID);
          if (filenames == null) {
            filenames = new Vector();
            filenamesBySessionID.put(sessionID, filenames);
          }
          filenames.add(filename);
        }
      } //while iter

      String sessionGroup, sessionID, sessionGroupB64, objectGroup;
      HashMap filenamesBySessionID;
      Session session;
      Vector filenames;
      Iterator iterator1 = ivFilesBySessionGroupAndSessionID.keySet().iterator();
      while (iterator1.hasNext()) {
        sessionGroupB64 = (String) iterator1.next();
        sessionGroup = Base64Manager.getDecodedString(sessionGroupB64);
        filenamesBySessionID = (HashMap) ivFilesBySessionGroupAndSessionID.get(sessionGroupB64);
        Iterator iterator2 = filenamesBySessionID.keySet().iterator();
        while (iterator2.hasNext()) {
          sessionID = (String) iterator2.next();
          filenames = (Vector) filenamesBySessionID.get(sessionID);

          //lookup
          session = (Session) ObjectStoreServer.getObjectDeadOrAlive(5,
                                                                     Long.parseLong(sessionID),
                                                                     sessionGroup,
                                                                     null,
                                                                     false,
                                                                     false);

          if (session != null) {
            boolean didIt = false;
            Iterator iterator3 = filenames.iterator();
            while (iterator3.hasNext()) {
              filename = (String) iterator3.next();
              // Field 3 is the Base64 object group; a name with only three parts falls back to the
              // session's own group.
              objectGroup = ZeileAbstr.getStringB64(filename, '_', 3, sessionGroup);
              String path = "files/log/sesslogs/" + filename;
              String commands = FileManager.getStringFromFile(path);
              if (commands != null && commands.length() != 0) {
                // The file's modification time serves as the time of the log entry.
                session.addToLog(new Zeile(commands, '\n'), objectGroup, (new File(path)).lastModified());
                didIt = true;
              }
            }
            // The session is committed and saved only if at least one non-empty file was added.
            if (didIt) {
              session.commit(true);
              DataLayer.cvDataLayer.saveIDObject(session);
            }
          } else {
            String s = "Session missing for SessionLog " + sessionGroup + " " + sessionID;
            Log.error(s, null, SessLogger.class);

          }

          //files
          Iterator iterator3 = filenames.iterator();
          // The files are deleted even when no session was found, so commands for a missing
          // session are dropped after the error is logged.
          while (iterator3.hasNext()) {
            FileManager.deleteFile("files/log/sesslogs/" + ((String) iterator3.next()));
          }

        } //while iter2
      } //while iter1
    } //scan
  } //SessLogger

}
