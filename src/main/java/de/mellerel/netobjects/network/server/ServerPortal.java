/*
 * Runs the server side of the client connection: it binds the client port, starts a web start
 * server on the next port, runs an hourly backup thread and an accept loop, and reads seat
 * reservations per group from the MCLK.ec config entries. Each accepted socket goes to a
 * GruessAugust, which waits up to ten seconds for the client's first signal and either adds a
 * ServerCommunicator to COMMUNICATORS_TO_CLIENTS or answers with a refusal. That shared Vector is
 * the state that login checks, broadcasts, collision checks and shutDown all read. start must run
 * before the other methods find any communicators, and shutDown stops accepting and kills every
 * communicator.
 */
package de.mellerel.netobjects.network.server;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.java.MCLK;
import de.mellerel.netobjects.network.NetSender;
import de.mellerel.netobjects.objectstore.DoObject;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;
import de.mellerel.netobjects.util.MyDate;
import de.mellerel.webstart.ServerPart;

import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.Zeile;
import mausoleum.main.ProcessDefinition;
import mausoleum.sonderreports.SonderReports;

/** Diese Klasse verwaltet alle ServerCommunicators zu ihren Clients */

public abstract class ServerPortal
{ public static final String NORM_CLIENT_SIGNAL = "NCS"; // Wenn sich ein Client anmeldet, muesste dies zuerst geschrieben werden
 /**
  * GruessAugust answers NCS with exactly one of these three replies; this one is sent only while
  * the server runs and fewer than MCLK.n connections are counted by getConns.
  */
 static public final String CONNECTION_OK = "ppe8";  // Signal das zurueckgesendet wird bei erfolgreichem Connect
 static public final String LICEX = "Uze7";          // es passen nicht so viele Clients auf den Server
 static public final String SHUTTING_DOWN = "iid92"; // Wird zurueckgesendet, wenn Server runtergefahren wird
 /**
  * Honoured only when it arrives from a loopback address; it closes that connection and calls
  * ObjectRequestHandlerServer.handleCOMMITSUICIDE.
  */
 static public final String KILLER_SIGNAL = "KILLER";

 /**
  * One hour, 3,600,000 ms, slept between backup checks, so a backup starts within about an hour
  * after the day changes.
  */
 private static final long BACKUP_WARTEZEIT = 1000L * 60L * 60L;
 public static final long SHUTDOWN_MILLIS = 30000;

 /**
  * Published by the web start part under the path "HTML/Client.jar".
  */
 public static final String CLIENT_JAR = "Client.jar";

 //-------------------------------- RESERVEDS ---------------------------------

 private static final HashMap RESERVEDS = new HashMap();        // Speichert die Gruppen und Anzahl reservierter Plätze
 /**
  * Maps a lowercased group name to a Point whose x is the start hour and y the end hour, both
  * inclusive, in which that group's reservation counts.
  */
 private static final HashMap RESERVED_HOURS = new HashMap();   // Stunden in denen die Reserveds gelten

 /**
  * Holds ServerCommunicator instances added by GruessAugust after an accepted handshake; most
  * readers iterate over a copy or by index because other threads add and remove entries.
  */
 private static final Vector COMMUNICATORS_TO_CLIENTS = new Vector();

 /**
  * Stays null until start binds it, and being non-null keeps a second call of start from doing
  * anything.
  */
 private static java.net.ServerSocket cvServerSocket = null;

 /**
  * Set to false only by shutDown; it ends the accept loop, makes new handshakes answer
  * SHUTTING_DOWN and marks an exception from the closed socket as expected.
  */
 private static boolean cvShouldRun = true;

 /**
  * Day number from MyDate.getTage of the last check; MIN_VALUE means no check yet, so the first
  * check only records today and no backup runs at startup.
  */
 private static int cvLastBackupCheckdate = Integer.MIN_VALUE;

 /** Startet den ServerSocket, den Backup-Thread und den Annahme-Thread und liest die Reservierungen */

 public static void start()
  { if (!ProcessDefinition.isServer()) return;
    if (cvServerSocket == null)
     { try
        { Log.info(">>> Start ServerSocket for Client/Server exchange on Port " + MCLK.p, serverPortalClass());
          // The port comes from MCLK.p; if binding fails the catch below ends the whole process.
          cvServerSocket = new java.net.ServerSocket(MCLK.p);
          if (cvServerSocket == null)
           { Log.error("Couldn't listen to port", null, serverPortalClass());
             System.exit(0);
           } // if socket null
        } // try
       catch (Exception e)
        { Log.error("Couldn't listen to port", null, serverPortalClass());
          System.exit(0);
        }
       // The web start server listens on the port after the client port, e.g. client port 5000
       // gives 5001.
       de.mellerel.webstart.ServerPart.init(MCLK.p + 1, new String[] { "HTML/" + CLIENT_JAR }, null, "mausoleum.main.MausoleumClient", 30, 250);
       Thread t = new Thread(new Runnable()
        { public void run()
           { HashSet excludeDirNames = new HashSet();
             // The backups directory is passed as excluded, so a backup does not contain earlier
             // backups.
             excludeDirNames.add(GroupFileManager.getBackupsDirName());

             Vector excludeFileSuffices = new Vector();
             excludeFileSuffices.add(".sat");
             excludeFileSuffices.add(".DS_Store");
             excludeFileSuffices.add("Thumbs.db");

             // The loop never ends; any Throwable is logged and the next check follows.
             while (true)
              { try
                 { MyDate md = new MyDate(new GregorianCalendar());
                   int jetztDatum = md.getTage();

                   // Example: last check on day 100 and now day 101 gives one backup and one
                   // midnight report, then the stored day is 101 and later checks that day do
                   // nothing.
                   if (cvLastBackupCheckdate == Integer.MIN_VALUE) cvLastBackupCheckdate = jetztDatum;
                    else if (cvLastBackupCheckdate < jetztDatum)
                         { cvLastBackupCheckdate = jetztDatum;
                           DataLayer.backup(md, excludeDirNames, excludeFileSuffices);
                           mausoleum.sonderreports.SonderReports.makeMidnightReport();
                         }
                   Thread.sleep(BACKUP_WARTEZEIT);
                 }
                 catch (Throwable e)
                  { Log.error("Problem writing backup", e, serverPortalClass());
                  }
              } // while immer
           } // run
        });
       // Minimum priority keeps the hourly backup from competing with client threads.
       t.setPriority(Thread.MIN_PRIORITY);
       t.start();
       new Thread(new Runnable()
        { public void run()
           { while (cvShouldRun)
              { try
                 { clearInactiveCommunicators();
                   if (cvServerSocket != null)
                    { Socket s = cvServerSocket.accept();
                      // GruessAugust starts its own threads, so the accept loop is back at accept
                      // at once and a slow client cannot block others.
                      new GruessAugust(s);
                    }
                 } // try
                catch (Throwable e)
                 { if (cvShouldRun) Log.error("Server PORTAL Failure", e, this);
                 }
              } // while cvShouldRun
           }
        }).start();

       // The loop stops as soon as RESERVEDS holds a value, so only the first RESERVED: entry
       // yielding a nonzero count is used. Example: "RESERVED:labA:3:8-17,labB:2" reserves 3 seats
       // for laba from 8 to 17 o'clock and 2 seats for labb all day.
       for (Iterator i = MCLK.ec.iterator(); i.hasNext() && RESERVEDS.isEmpty();) { String s1 = (String) i.next();
                                                                                   if (s1.startsWith("RESERVED:"))
                                                                                    { s1 = s1.substring("RESERVED:".length(), s1.length());
                                                                                      // Entries are separated by commas; each entry's
                                                                                      // parts are separated by ':' as group, count and an
                                                                                      // optional hour range.
                                                                                      int[] ps = Zeile.getTrenner(s1, ',', '\0');
                                                                                      for (int i1 = 0; i1 < ps.length; i1++)
                                                                                       { String s2 = Zeile.getString(s1, i1, null, ps, '\0');
                                                                                         if (s2 != null)
                                                                                          { Zeile z = new Zeile(s2, ':');
                                                                                            if (z.size() >= 2)
                                                                                             { try { String group = z.getString(0,"").toLowerCase().trim();
                                                                                                     Integer anzahl = new Integer(z.getInt(1, 0));
                                                                                                     if (group.length() != 0)
                                                                                                      { if (anzahl.intValue() != 0) RESERVEDS.put(group, anzahl); }

                                                                                                     // A range like "8-17" becomes Point(8, 17); a number
                                                                                                     // that fails to parse is logged, and a count stored
                                                                                                     // just before stays, so that group's reservation
                                                                                                     // then applies all day.
                                                                                                     if (z.size() >= 3)
                                                                                                      { String hourS = z.getString(2, "").trim();
                                                                                                        if (hourS.length() != 0)
                                                                                                         { int ind = hourS.indexOf("-");
                                                                                                           if (ind != -1)
                                                                                                            { int startH = Integer.parseInt(hourS.substring(0, ind).trim());
                                                                                                              int endH = Integer.parseInt(hourS.substring(ind + 1, hourS.length()).trim());
                                                                                                              RESERVED_HOURS.put(group, new java.awt.Point(startH, endH));
                                                                                                            } // if ind!=-1
                                                                                                         } // if hourS. length!=0
                                                                                                      } // if size>=3
                                                                                                   } // try
                                                                                               catch (Exception e)
                                                                                                { Log.error("Maldefined reserved: " + s1, e, serverPortalClass());
                                                                                                }
                                                                                            } // if size>=2
                                                                                          } // if s2 != null
                                                                                      } // for entries
                                                                                      ps = null;
                                                                                    }// if RESERVED
                                                                                  } // for ConfigEntries
       Log.debug("RESERVEDS: " + RESERVEDS, serverPortalClass());
       Log.debug("RESERVED_HOURS: " + RESERVED_HOURS, serverPortalClass());
      } // if cvServerSocket == null
   } // start


 /**
  * Decides whether a user of the given group may log in, given the seats other groups still have
  * reserved and not yet filled in the current hour; with no reservations every login is allowed.
  */
 public static boolean isLoginAllowedByReserveds(String group)
  { int myHour = new GregorianCalendar().get(GregorianCalendar.HOUR_OF_DAY);
    group = group.toLowerCase().trim();
    if (RESERVEDS.isEmpty()) return true;
    int sumUnsatisfied = 0;
    for (Iterator i = RESERVEDS.keySet().iterator(); i.hasNext();)
     { String rgroup = (String) i.next();
       boolean useIt = true;
       Point hours = (Point) RESERVED_HOURS.get(rgroup);
       // A range counts only when start <= hour <= end, e.g. 8-17 is active from 8:00 to 17:59.
       if (hours != null) useIt = myHour >= hours.x && myHour <= hours.y;
       if (useIt)
        { int unsatisfied = ((Integer) RESERVEDS.get(rgroup)).intValue();
          // Every communicator whose group matches fills one reserved seat; a copy is iterated
          // because the Vector changes on other threads.
          for (Iterator i2 = new Vector(COMMUNICATORS_TO_CLIENTS).iterator(); i2.hasNext();)
           { ServerCommunicator sc = (ServerCommunicator) i2.next();
             if (rgroup.equalsIgnoreCase(sc.getGroupName())) unsatisfied-- ;
           }
          // The requester's own group with free reserved seats is admitted at once, whatever the
          // total count.
          if (unsatisfied > 0)
           { if (rgroup.equalsIgnoreCase(group))
              { return true;
              }
             sumUnsatisfied += unsatisfied;
           } // if unsatisfied > 0
        } // if useIt
     } // for group in reserveds
    // Example: MCLK.n 10, 8 communicators, laba reserves 3 with 1 connected, so 2 unsatisfied; a
    // user of another group gets 10 - 8 - 2 + 1 = 1 and is allowed, with 9 communicators the
    // result is 0 and the login is refused.
    int freie = MCLK.n - COMMUNICATORS_TO_CLIENTS.size() - sumUnsatisfied + 1;
    if (freie > 0) return true;
    return false;
  }

    /** Gibt einen Fingerabdruck für diese Installation zurück. */

 public static String getFingerprint()
  { try
     { return Base64Manager.encodeBase64((InetAddress.getLocalHost()) + "-" + (new File(".").getCanonicalPath()));
     } 
     catch (Exception e)
      { return null;
      }
   }

  /* ----------------------------------------------------------------------- */

 private static int getConns()
  { int sum = 0;
    // Counts communicators whose status is not 5, over a copy of the Vector.
    for (Iterator iter = new Vector(COMMUNICATORS_TO_CLIENTS).iterator(); iter.hasNext();)
     { ServerCommunicator sc = (ServerCommunicator) iter.next();
       if (sc.getStatus() != 5) sum++;
     }
    return sum;
  }

  /* ----------------------------------------------------------------------- */

 public static boolean isRunning()
  { return cvShouldRun;
  }


  /* ----------------------------------------------------------------------- */

 public static boolean d2rok()
  { if (getConns() < MCLK.n) return true;
    return false;
  }

  /* ----------------------------------------------------------------------- */

 public static Enumeration getCommunicators()
  { clearInactiveCommunicators();
    return COMMUNICATORS_TO_CLIENTS.elements();
  }

  /* ----------------------------------------------------------------------- */

 public static void removeCommunicatorToClient(ServerCommunicator communicator)
  { COMMUNICATORS_TO_CLIENTS.removeElement(communicator);
  }

    /** Sendet das Objekt an die Communicators der Gruppe, bei auchZuNurInteressierten an alle an der
     * Gruppe interessierten, bei anAlle an alle */

 public static void broadcastObjectToGroup(Object object, String group, boolean auchZuNurInteressierten, boolean anAlle)
  { for (Iterator iterator = new Vector(COMMUNICATORS_TO_CLIENTS).iterator(); iterator.hasNext();)
     { ServerCommunicator sc = (ServerCommunicator) iterator.next();
       // With anAlle every communicator gets the object; otherwise auchZuNurInteressierten selects
       // those interested in the group, and without it only those whose group name equals group
       // exactly.
       if ( (!anAlle) && (auchZuNurInteressierten ? !sc.isInterstedInGroup(group) : !group.equals(sc.getGroupName()))) continue;
       sc.sendObjectAndUR(object, true);
     }
   }

    /** Prüft für alle eingeloggten Sessions der betroffenen Gruppen (und der Gruppe service),
     * ausser der handelnden, ob das Objekt mit ihnen kollidiert
     */

   static public void checkUndoAndRedoInGroup(DoObject object, Session actingSession)
    { for (int i = 0; i < COMMUNICATORS_TO_CLIENTS.size(); i++)
       { ServerCommunicator sc = (ServerCommunicator) COMMUNICATORS_TO_CLIENTS.elementAt(i);
         // Only ready communicators of the group "service" or of a group listed in ivTouchedGroups
         // are checked.
         if ((sc.getStatus() == ServerCommunicator.STATUS_READY) && (
         ("service".equals(sc.getGroupName())) || (object.ivTouchedGroups.contains(sc.getGroupName()))))
          { Session session = sc.getSession();
            // The acting session is skipped, so a user is never told of a collision with their own
            // change.
            if ((session != null) && (session != actingSession)) session.checkForObjectCollision(object, actingSession);
          }
       } // for comm
    } // void checkUndoAndRedoInGroup

       /** Test if administrator login is allowed. Es darf immer nur einer gleichzeitig sein. */

    static public boolean isAdministratorLoginAllowed()
     { for (int i = 0; i < COMMUNICATORS_TO_CLIENTS.size(); i++) { ServerCommunicator comm = (ServerCommunicator) COMMUNICATORS_TO_CLIENTS.elementAt(i);
                                                                   // Any connected administrator blocks another
                                                                   // administrator login.
                                                                   if (comm.isAdministrator()) return false;
                                                                 }
       return true;
     }

 /**
  * Does its work only once, while cvShouldRun is still true.
  */
 public static void shutDown()
  { if (cvShouldRun)
     { Log.log("Shutting down ServerPortal", serverPortalClass());
       // The flag is cleared before the socket is closed, so the accept loop sees the exception
       // from the closed socket as expected and does not log it.
       cvShouldRun = false;
       try { Log.log("Closing ServerSocket", serverPortalClass());
             cvServerSocket.close();
           }
         catch (Exception e) { }
       Log.log("Shutting down Communicators", serverPortalClass());
       Vector ncs = new Vector();
       // Communicators are killed from a copy, so the loop does not walk the live Vector while
       // entries are removed.
       ncs.addAll(COMMUNICATORS_TO_CLIENTS);
       for (Iterator iter = ncs.iterator(); iter.hasNext();)
        { ServerCommunicator sc = (ServerCommunicator)iter.next();
          Log.log("Shutting down Communicator: " + sc.getGroupName() + " at " + sc.getNetAddress(), serverPortalClass());
          ServerCommunicator.killCommunicator(sc.ivID, null);
        }
       COMMUNICATORS_TO_CLIENTS.clear();
     } // if cvShouldRun
   } // shutDown

  /* ----------------------------------------------------------------------- */

 private static void clearInactiveCommunicators()
  { for (int i = 0; i < COMMUNICATORS_TO_CLIENTS.size(); i++)
     { ServerCommunicator sc = (ServerCommunicator) COMMUNICATORS_TO_CLIENTS.elementAt(i);
       // commitSuicide is called on each communicator whose status is STATUS_INACTIVE.
       if (sc.getStatus() == ServerCommunicator.STATUS_INACTIVE) sc.commitSuicide();
     } // for
   } // clearInactiveCommunicators()

  /* ----------------------------------------------------------------------- */

  static class GruessAugust implements Runnable
   { private static final HashMap WAITINGS = new HashMap(); // Speichert alle Verbindungen, die noch auf ihre Kennung warten

     /**
      * Modes for handle; every access to WAITINGS goes through it under the WAITINGS lock.
      */
     private static final int MODE_ADD = 1;
     private static final int MODE_CHECK = 2;
     private static final int MODE_REMOVE = 3;
     /**
      * Ten seconds in which a new connection must send its first signal before the watchdog closes
      * it.
      */
     private static final long SURVIVE_TIME = 10000L;

     /**
      * Key of this instance in WAITINGS.
      */
     final Long ivKey = new Long(MilliSpender.getMillis());

     private final Socket ivSocket;
     /**
      * Stays true only if a communicator took over the socket; otherwise run closes it at the end.
      */
     private boolean ivShouldSurvive = true;
     /**
      * Cleared by terminateFromOutside, which tells run that the timeout has already closed the
      * socket.
      */
     private boolean ivShouldRun = true;
     private String ivAddress = null;

     /**
      * MODE_ADD stores ga under key, MODE_REMOVE deletes key, MODE_CHECK reports whether key is
      * still waiting; any other mode returns false.
      */
     static boolean handle(GruessAugust ga, Long key, int mode)
      { synchronized(WAITINGS)
         { if (mode == MODE_ADD) { WAITINGS.put(key, ga); return true; }
           else if (mode == MODE_REMOVE) { WAITINGS.remove(key); return true; }
           else if (mode == MODE_CHECK)
             { return WAITINGS.containsKey(key); }
           return false;
         }
      }


     /**
      * Registers the connection as waiting, then starts the handshake thread and a watchdog
      * thread.
      */
     public GruessAugust(Socket s)
      { this.ivSocket = s;
        ivAddress = ivSocket.getInetAddress().toString();
        handle(this, ivKey, MODE_ADD); // MAP auf die Instanz setzen
        new Thread(this).start();
        new Thread(new Runnable()
         { public void run()
            { try { Thread.sleep(SURVIVE_TIME);
                    // After SURVIVE_TIME the connection is closed only if run has not yet removed
                    // its key, i.e. no handshake finished in time.
                    if (handle(null, ivKey, MODE_CHECK)) terminateFromOutside();
                  }
                catch (Exception e) { }
            }
         }).start();
      }


     /**
      * Reads one signal and either shuts the server down, adds a communicator, or refuses the
      * client with LICEX or SHUTTING_DOWN.
      */
     public void run()
      { ivShouldSurvive = false;
        try { Log.log("New connection from <" + ivAddress + ">", serverPortalClass());
              InputStream is = null;
              OutputStream os = null;
              is = new DataInputStream(ivSocket.getInputStream());
              os = new DataOutputStream(ivSocket.getOutputStream());

              String signal = NetSender.receiveString(is);
              // The loopback check means a kill signal from another host is treated like any
              // unknown signal.
              if (KILLER_SIGNAL.equals(signal) && ivSocket.getInetAddress().isLoopbackAddress()) { Log.log("Server shutdown requested via commandline", serverPortalClass());
                                               ivShouldSurvive = false;
                                               shutdown();
                                               ObjectRequestHandlerServer.handleCOMMITSUICIDE();
                                             } // Server herunterfahren
               else if (NORM_CLIENT_SIGNAL.equals(signal))
                     { int ac = getConns();
                       int mc = MCLK.n;
                       Log.log("New client wants to connect Client index: [" + ac + "/" + mc + "]", serverPortalClass());
                       if (cvShouldRun)
                        { if (ac < mc)
                           { Log.log("New Client accepted", serverPortalClass());
                             NetSender.sendString(os, CONNECTION_OK);
                             // The communicator takes over the socket and the streams already
                             // opened here.
                             COMMUNICATORS_TO_CLIENTS.addElement(new ServerCommunicator(ivSocket, is, os));
                             // Marks the socket as owned by the communicator, so the close below
                             // is skipped.
                             ivShouldSurvive = true;
                           } // anzahl ok
                          else NetSender.sendString(os, LICEX);
                        } // if cvShouldRun
                         else NetSender.sendString(os, SHUTTING_DOWN);
                     } // if NORM_CLIENT_SIGNAL korrekt empfangen
                   else Log.log("Weird signal received " + signal, serverPortalClass());
            } // try
           catch (Throwable e)
            { if (!ivShouldRun) Log.log("Socket to Client <" + ivAddress + "> was closed by shutdown because identifier was not sent from client", serverPortalClass());
               else Log.error("Problem while waiting for signal from Client <" + ivAddress + ">", e, serverPortalClass());
            }
           // A refused, unknown or failed handshake closes the socket here, unless the timeout
           // already did.
           if (ivShouldRun && !ivShouldSurvive)// Problem
            { Log.log("Closing Socket to Client <" + ivAddress + "> because no proper identifier was sent from client", serverPortalClass());
              shutdown();
            }
          // Removing the key tells the watchdog that this connection no longer waits.
          handle(this, ivKey, MODE_REMOVE); // MAP auf die Instanz loeschen
       } // run

     /**
      * Called by the watchdog thread; ivShouldRun guards against a second close and changes the
      * message run logs when its blocked read then fails.
      */
     public void terminateFromOutside() // Wird vom Timeout-Thread gerufen
      { if (ivShouldRun)
         { Log.log("Closing Socket to Client <" + ivAddress + "> because identifier was not sent from client (timeout)", serverPortalClass());
           ivShouldRun = false;
           ivShouldSurvive = false;
           shutdown();
           handle(this, ivKey, MODE_REMOVE); // MAP auf die Instanz loeschen
         }
      }


     /**
      * Half-closes input and output and closes the socket under its lock, so the handshake and the
      * watchdog do not close it at the same time; errors are only logged.
      */
     public void shutdown()
      { { try { if(ivSocket != null) synchronized (ivSocket)
                                      { ivSocket.shutdownInput();
                                        ivSocket.shutdownOutput();
                                        ivSocket.close();
                                      }
                      } // try
                     catch (Throwable e) { Log.error("Problem while shuttingdown Connection to Client <" + ivAddress + ">", e, serverPortalClass()); }
          }
       } // Shutdown()

   } // Lokale Klasse

/**
 * Class passed to Log as the origin of every message here, including those logged from
 * GruessAugust.
 */
private static Class serverPortalClass()
 { return ServerPortal.class;
 }

}
