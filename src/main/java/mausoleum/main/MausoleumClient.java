/*
 * Starts the client process and carries the whole session. main connects to the server, checks
 * that it answers a ping and reports the same VERSION, then gets a user from the login dialog or
 * from three command-line arguments and hands over to loginAfterUser. The user's USR_MODE becomes
 * the shared static cvClientMode, which the is... predicates expose to the rest of the program.
 * That mode decides whether only the administrator window opens, whether a service room is chosen
 * first, or whether all object managers load before the inspector and tables open.
 * makeHosGuruClient and returnFromHosGuru switch the session user only after the server confirms,
 * by tearing windows and managers down and rebuilding them. exit closes the managers in reverse
 * load order before ending the VM.
 */
package mausoleum.main;

import de.mellerel.netobjects.network.client.ClientCommunicator;
import de.mellerel.netobjects.network.client.TimeMachine;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.UIManager;

import mausoleum.administrator.AdministratorWindow;
import mausoleum.alert.Alert;
import mausoleum.building.BuildingManager;
import mausoleum.cage.CageManager;
import mausoleum.cage.colors.CageColorManager;
import mausoleum.definitionlists.ListDefinition;
import mausoleum.experiment.ExperimentManager;
import mausoleum.gui.GuiPropertiesMausoleum;
import mausoleum.idobjectgroup.IDObjectGroupManager;
import mausoleum.inspector.DormantPanel;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.actions.IAManager;
import mausoleum.license.LicenseManager;
import mausoleum.line.LineManager;
import mausoleum.locus.LocusManager;
import mausoleum.mail.MailManager;
import mausoleum.mouse.MouseManager;
import mausoleum.rack.RackManager;
import mausoleum.requester.InitializationProgress;
import mausoleum.requester.LoginRequester;
import mausoleum.room.RoomManager;
import mausoleum.strain.StrainManager;
import mausoleum.tables.MausoleumTableFrame;
import mausoleum.tables.TableFrameTasks;
import mausoleum.tables.sorting.ExtendedSortDialog;
import mausoleum.task.DisplayTask;
import mausoleum.task.TaskCounter;
import mausoleum.task.standards.StandardTask;
import mausoleum.ui.MausoleumTextAreaUI;
import mausoleum.ui.MausoleumTextFieldUI;
import mausoleum.ui.MausoleumTextPaneUI;
import mausoleum.ui.MausoleumTreeUI;
import mausoleum.ui.MausoleumViewPortUI;
import mausoleum.usergroup.UsergroupManager;
import mausoleum.util.InstallationType;

/**
 * Der Client: verbindet sich mit dem Server, prueft die Programmversion, meldet den User an,
 * setzt daraus den Client-Mode, laedt die Objekte und oeffnet die Fenster der Rolle.
 * Wird vom Starter (ServerPart "GSC") als Startklasse genannt.
 */
public final class MausoleumClient
{
  /**Unbekannter Mode*/
  public final static int MODE_UNKNOWN = 0;

  /**
   * Einer davon wird in loginAfterUser aus USR_MODE gesetzt.
   */
  public final static int MODE_REGULAR = 1;
  /**
   * Compared by the is... predicates below; MODE_HEAD_OF_TG_SERVICE and MODE_TG_SERVICE_MEMBER
   * only arise when InstallationType.hasTGMode() is true.
   */
  public final static int MODE_ADMINISTRATOR = 2;
  public final static int MODE_HEAD_OF_SERVICE = 3;
  public final static int MODE_SERVICE_MEMBER = 4;
  public final static int MODE_HEAD_OF_TG_SERVICE = 5;
  public final static int MODE_TG_SERVICE_MEMBER = 6;

  /** USR_MODE-Werte der Rollen, nach denen der Mode gesetzt wird. */
  public final static int USR_MODE_ADMINISTRATOR = 1000;
  /**
   * Any USR_MODE not listed here, including a missing one read as 0, yields MODE_REGULAR in
   * getModeForUser.
   */
  public final static int USR_MODE_HEAD_OF_SERVICE = 500;
  public final static int USR_MODE_SERVICE_CARETAKER = 550;
  public final static int USR_MODE_HEAD_OF_TG_SERVICE = 600;
  public final static int USR_MODE_TG_SERVICE_CARETAKER = 650;

  /**Anzahl der Schritte für den Init als normaler user*/
  public final static int MAX_INIT_STEPS_REGULAR = 21;

  /**Anzahl der Schritte für den Init als Head of Service*/
  public final static int MAX_INIT_STEPS_HEAD_OF_SERVICE = 7;
  /**
   * Step total used when cvClientMode is MODE_SERVICE_MEMBER; initManagersAndWindows picks among
   * the three totals before its first step.
   */
  public final static int MAX_INIT_STEPS_SERVICE_CT = 21;

  /** Die Programmversion; der Server muss dieselbe melden. */
  public final static String VERSION = "6.9.8 \u03b23";

  /** true, sobald alle ObjectManager geladen sind. */
  public static boolean cvManagerInitialized = false;

  /**
   * Der Mode des Clients, abgeleitet aus dem USR_MODE des angemeldeten Users.
   */
  public static int cvClientMode = MODE_UNKNOWN;

  //==============FOR SERVICE CARETAKERS ONLY=====================================

  /** ID des Ausgangsraums für Servicemitarbeiter */
  public static Long cvServiceCTRoomID = null;

  /** Name dieses Raums */
  public static String cvServiceCTRoomName = null;

  /** Ob der Servicemitarbeiter (potentiell) mehrere Räume zur Auswahl hatte. */
  public static boolean cvMoreServiceRoomsAvailable = false;

  //==============================================================================

  /** Fortschritt der Initialisierung: Text, Schritt und Schrittzahl der Hauptanzeige. */
  private static String cvMainText = "";
  /**
   * cvStep counts mainStep calls from zero for the current run of initManagersAndWindows, and
   * setSubMessage reuses it with cvMainText so partial progress stays inside the current step.
   */
  private static int cvStep = 0;
  private static int cvMaxSteps = MAX_INIT_STEPS_REGULAR;

  /**
   * Set once under the class lock in exit, so repeated or concurrent exit calls run the shutdown
   * only once.
   */
  private static boolean cvExiting = false;

  /**
   * Only static members; no instances are created.
   */
  private MausoleumClient()
  {
  }

  //==============================================================================

  public static void main(String[] args)
  {
    // The process type is set before anything else, because MouseManager.exit and the mouse
    // aftermath handling branch on ProcessDefinition.isClient().
    ProcessDefinition.setProcessType(ProcessDefinition.PROCESS_CLIENT);

    Log.init();

    //SecurityManager entfernen
    try
    {
      // A failure here is only printed to the console, and startup continues.
      System.setSecurityManager(null);
    }
    catch (Throwable t)
    {
      System.out.println("Problem clearing SecurityManager");
    }

    DefaultManager.init();
    GuiPropertiesMausoleum.setDefaultProperties();
    // The text, tree and viewport delegates are registered before any Swing component is built, so
    // the progress window and all later windows are created with them.
    installUIDelegates();

    IDObject.init();

    InitializationProgress.showUp(Babel.get("CONNECTING"), false);

    //Nun sofort zum Server connecten.
    Log.log("Starting up Communicator to Server", MausoleumClient.class);
    ClientCommunicator.init();

    // initCrashed ends the VM, so the isUp call below is only reached with a non-null
    // communicator.
    if (ClientCommunicator.getCommunicator() == null)
    {
      initCrashed("The Network connection is down or the licenses are exhausted [4832]. Try again later...");
    }

    //Der Communicator existiert, muss aber auch laufen
    if (!ClientCommunicator.getCommunicator().isUp())
    {
      initCrashed("The Network connection is down or the licenses are exhausted [7327]. Try again later...");
    }

    //Nachsehen, ob der ObjectServer reagiert.
    try
    {
      Log.log("First communication test to server", MausoleumClient.class);
      // A null answer is turned into an exception, so a missing answer and a failing request both
      // end in the same crash path.
      if (RequestManager.createSendAndGetAnswer(ObjectRequest.ACTION_PING) == null)
      {
        throw new IllegalStateException("no answer to ping");
      }
    }
    catch (Exception ex)
    {
      initCrashed("The Network connection is down or the licenses are exhausted [5587]. Try again later...");
    }

    //Gleiche Programmversion?
    Log.log("Start checking client and server version", MausoleumClient.class);
    Object serverVersion = null;
    try
    {
      serverVersion = RequestManager.createSendAndGetObjectIfFinished(ObjectRequest.ACTION_GET_SERVER_VERSION);
    }
    catch (Exception ex)
    {
      Log.error("Exception while checking version", ex, MausoleumClient.class);
      initCrashed("Could not check Server program version.");
    }
    // A null serverVersion also fails this comparison and stops the client.
    if (!VERSION.equals(serverVersion))
    {
      initCrashed("Server and Client use different program versions. Please follow the installation instructions and always start the Client via Mausoleum.jar!");
    }

    //Nun den User holen (der Login-Dialog kommt ohne die Fortschrittsanzeige)
    InitializationProgress.dismiss();
    // With at least three arguments, the first three go to the non-interactive login and any extra
    // arguments are ignored; otherwise the dialog is shown.
    User user = (args != null && args.length >= 3) ? LoginRequester.login(args[0], args[1], args[2]) : LoginRequester.login();
    UserManager.setUser(user);
    InitializationProgress.setMainMessage(Babel.get("LOGIN"), true);

    // A null user, for example after a cancelled login, logs out and ends with status 0 before any
    // manager is loaded.
    if (UserManager.getUser() == null)
    {
      //Ohne User abmelden und beenden
      RequestManager.sendLogoutRequest();
      System.exit(0);
    }

    loginAfterUser();
  }

  //==============================================================================

  private static void installUIDelegates()
  {
    UIManager.put("TextFieldUI", MausoleumTextFieldUI.class.getName());
    UIManager.put("TextAreaUI", MausoleumTextAreaUI.class.getName());
    UIManager.put("TextPaneUI", MausoleumTextPaneUI.class.getName());
    UIManager.put("TreeUI", MausoleumTreeUI.class.getName());
    UIManager.put("ViewportUI", MausoleumViewPortUI.class.getName());
  }

  /**
   * Each failed connection or version check in main ends here: the progress window is closed, the
   * message is shown and the VM exits with status 0, so the caller never resumes.
   */
  private static void initCrashed(String alert)
  {
    InitializationProgress.dismiss();
    Alert.showAlert(alert, null, null, true);
    System.exit(0);
  }

  /**
   * Der Client-Mode zum USR_MODE eines Users. TG-Rollen gibt es nur bei TG-Installationen.
   */
  public static int getModeForUser(User user)
  {
    // Example: USR_MODE 600 gives MODE_HEAD_OF_TG_SERVICE only when hasTGMode() is true, otherwise
    // MODE_REGULAR; a user without USR_MODE reads as 0 and also becomes regular.
    int usermode = user.getInt("USR_MODE", 0);
    switch (usermode)
    {
      case USR_MODE_ADMINISTRATOR:
        return MODE_ADMINISTRATOR;
      case USR_MODE_HEAD_OF_SERVICE:
        return MODE_HEAD_OF_SERVICE;
      case USR_MODE_SERVICE_CARETAKER:
        return MODE_SERVICE_MEMBER;
      case USR_MODE_HEAD_OF_TG_SERVICE:
        return InstallationType.hasTGMode() ? MODE_HEAD_OF_TG_SERVICE : MODE_REGULAR;
      case USR_MODE_TG_SERVICE_CARETAKER:
        return InstallationType.hasTGMode() ? MODE_TG_SERVICE_MEMBER : MODE_REGULAR;
      default:
        return MODE_REGULAR;
    }
  }

  private static void loginAfterUser()
  {
    //TimeMachine starten
    TimeMachine.startUp();

    // Der Mode muss vor dem ersten Manager stehen: ObjectManager verzweigt danach.
    cvClientMode = getModeForUser(UserManager.getUser());

    // Administrators load no object managers: the progress window closes, READY is sent and only
    // the administrator window opens, so cvManagerInitialized stays false in that mode.
    if (isAdministrator())
    {
      InitializationProgress.dismiss();
      ClientCommunicator.send(new ObjectRequest(ObjectRequest.ACTION_READY, null, null, null));
      AdministratorWindow.getAdminWindow(true).setVisible(true);
      return;
    }

    // Service caretakers must pick a room before managers load, because selectServiceRoom fills
    // ObjectManager.cvServiceCareTakerIDsByGroupName and the user's groups; without a room the
    // client logs out and exits.
    if (isServiceCaretaker())
    {
      if (!selectServiceRoom())
      {
        InitializationProgress.dismiss();
        RequestManager.sendLogoutRequest();
        System.exit(0);
      }
    }

    initManagersAndWindows(true);

    // The watchdog and the READY message only follow once all managers and windows exist.
    DormantPanel.startWatchDog();

    //Bereit
    ClientCommunicator.send(new ObjectRequest(ObjectRequest.ACTION_READY, null, null, null));
  }

  /**
   * Servicemitarbeiter waehlen den Raum, in dem sie arbeiten (GET_SERVICE_ROOMS liefert die
   * TaskCounter je Raum-ID), und holen dessen Objekte aller Gruppen (GET_SERVICECT_OBJECTS).
   */
  private static boolean selectServiceRoom()
  {
    // The answer maps room IDs to TaskCounter objects; the progress window is hidden while the
    // room dialog is up and reappears once a room has been chosen.
    InitializationProgress.setMainMessage(Babel.get("ROOMS"));
    HashMap taskcounters = (HashMap) RequestManager.createSendAndGetObjectIfFinished(
        ObjectRequest.ACTION_GET_SERVICE_ROOMS, null, "service");
    InitializationProgress.dismiss();
    TaskCounter tc = TaskCounterDialog.selectRoom(null, taskcounters);
    if (tc == null)
    {
      Alert.showAlert(Babel.get("NO_SERVICE_ROOM"), true);
      return false;
    }
    InitializationProgress.appear();
    cvServiceCTRoomID = new Long(tc.ivRoomServiceID);
    cvServiceCTRoomName = tc.ivRoomname;
    // Only the number of offered rooms is kept: two entries set cvMoreServiceRoomsAvailable to
    // true even though only one was chosen.
    cvMoreServiceRoomsAvailable = taskcounters.size() > 1;

    HashMap startPack = (HashMap) RequestManager.createSendAndGetObjectIfFinished(
        ObjectRequest.ACTION_GET_SERVICECT_OBJECTS, cvServiceCTRoomID, "service",
        new Long(UserManager.getIDOFUser()));
    if (startPack == null)
    {
      Alert.showAlert(Babel.get("NO_SERVICE_ROOM"), true);
      return false;
    }
    // The start pack is stored unchanged; its String keys become the caretaker's groups, and any
    // other keys stay in the map but are not added as groups.
    ObjectManager.cvServiceCareTakerIDsByGroupName = startPack;
    for (Iterator it = startPack.keySet().iterator(); it.hasNext();)
    {
      Object group = it.next();
      if (group instanceof String)
      {
        UserManager.addGroup((String) group);
      }
    }
    // service is added after the room's groups, whether or not the start pack named it.
    UserManager.addGroup("service");
    return true;
  }

  /**
   * Laedt alle ObjectManager und oeffnet die Fenster der Rolle.
   */
  private static void initManagersAndWindows(boolean withProgress)
  {
    // Resetting cvStep lets a second run after a session switch count from one again; the total
    // depends on cvClientMode, so the mode must already be set.
    cvStep = 0;
    cvMaxSteps = isHeadOfService() ? MAX_INIT_STEPS_HEAD_OF_SERVICE
        : isServiceCaretaker() ? MAX_INIT_STEPS_SERVICE_CT : MAX_INIT_STEPS_REGULAR;
    if (withProgress)
    {
      InitializationProgress.appear();
    }

    // Managers load in this fixed order, from users and groups through buildings, rooms, racks,
    // lines, loci, strains, licenses, experiments, object groups and cages to mice and mails;
    // exitManagers closes them in the reverse order.
    mainStep("USERS");
    UserManager.init();
    mainStep("GROUPS");
    UsergroupManager.init();
    mainStep("BUILDINGS");
    BuildingManager.init();
    mainStep("ROOMS");
    RoomManager.init();
    mainStep("RACKS");
    RackManager.init();
    mainStep("LINES");
    LineManager.init();
    mainStep("LOCI");
    LocusManager.init();
    mainStep("STRAINS");
    StrainManager.init();
    mainStep("LICENSES");
    LicenseManager.init();
    mainStep("EXPERIMENTS");
    ExperimentManager.init();
    mainStep("OBJECT_GROUPS");
    IDObjectGroupManager.init();
    mainStep("CAGES");
    CageManager.init();
    mainStep("MICE");
    MouseManager.init();
    mainStep("MAILS");
    MailManager.init();
    // Set only after the last manager has loaded; MouseManager's aftermath handling checks this
    // flag, so objects arriving while loading trigger no cage rechecks or table updates.
    cvManagerInitialized = true;

    mainStep("PREPARING");
    ExtendedSortDialog.initWithUser();
    ListDefinition.initGroupAddresses();
    CageManager.checkWeddingStatusOfAllCages();
    CageColorManager.createCageColorsForLogChange();
    // Standard tasks are initialised per group with service last, and a session whose groups lack
    // service still gets service tasks.
    for (Enumeration en = UserManager.getGroupNamesServiceLast(); en.hasMoreElements();)
      StandardTask.init((String) en.nextElement());
    if (!UserManager.groupContained("service"))
      StandardTask.init("service");
    DisplayTask.init();

    mainStep("WINDOWS");
    Inspector.getInspector().setVisible(true);
    Inspector.setAppropriateTitle();
    MausoleumTableFrame.initMainTables();

    InitializationProgress.dismiss();

    // These checks run after the progress window is gone; with false they show tables only when
    // something is due, and showWindowIfNecessary then opens the task window if one of them
    // flagged it.
    CageManager.performWeanControl(false);
    MouseManager.performPlugAlertControl(false);
    TableFrameTasks.showWindowIfNecessary();
  }

  /**
   * Each call advances the shared step and stores the translated text, which setSubMessage(int,
   * int) repeats while reporting partial progress.
   */
  private static void mainStep(String babelKey)
  {
    cvStep++;
    cvMainText = Babel.get(babelKey);
    InitializationProgress.setMessage(cvMainText, cvStep, cvMaxSteps);
  }

  //==============================================================================

  /** Teilfortschritt (geholte Objekte) innerhalb des laufenden Schritts. */
  public static void setSubMessage(int ist, int soll)
  {
    InitializationProgress.setMessage(cvMainText, cvStep, cvMaxSteps, ist, soll);
  }

  /** Teilfortschritt mit eigenem Text, z.B. beim Aufbau der Reiter. */
  public static void setSubMessage(int step, int maxStep, String text)
  {
    InitializationProgress.setMessage(text, cvStep, cvMaxSteps, step, maxStep);
  }

  //==============================================================================

  /**
   * Beendet den Client: schliesst die Manager (sie schreiben dabei ihren Cache), trennt die
   * Verbindung und beendet die VM. Rueckfrage und Abmeldung macht der Aufrufer (Inspector.exit).
   */
  public static void exit()
  {
    // The check-and-set is synchronized, so only the first caller goes on; later calls return at
    // once without waiting for the shutdown.
    synchronized (MausoleumClient.class)
    {
      if (cvExiting)
      {
        return;
      }
      cvExiting = true;
    }
    // Any Throwable during goodbye, manager shutdown or disconnect is logged, and the VM still
    // ends.
    try
    {
      TimeMachine.sayGoodBye();
      exitManagers();
      if (ClientCommunicator.getCommunicator() != null)
      {
        ClientCommunicator.getCommunicator().commitSuicide();
      }
    }
    catch (Throwable t)
    {
      Log.error("Problem while exiting", t, MausoleumClient.class);
    }
    System.exit(0);
  }

  private static void exitManagers()
  {
    // The flag is cleared before the first manager closes; IAManager and the standard-task group
    // maps, which initManagersAndWindows does not set up, are cleared here as well.
    cvManagerInitialized = false;
    MailManager.exit();
    StandardTask.clearGroupHashMaps();
    MouseManager.exit();
    CageManager.exit();
    IDObjectGroupManager.exit();
    ExperimentManager.exit();
    LicenseManager.exit();
    StrainManager.exit();
    LocusManager.exit();
    LineManager.exit();
    RackManager.exit();
    RoomManager.exit();
    BuildingManager.exit();
    UsergroupManager.exit();
    UserManager.exit();
    IAManager.exit();
  }

  /**
   * Schliesst die Fenster und Manager der laufenden Sitzung, damit sie unter einem anderen User
   * neu aufgebaut werden koennen.
   */
  private static void tearDown()
  {
    // Tables and the inspector are removed before the managers whose objects they show are closed.
    MausoleumTableFrame.removeAllTables(false);
    Inspector.removeInspector();
    exitManagers();
  }

  /**
   * Der Head of Service arbeitet als Pseudo-Guru in der Gruppe groupName.
   */
  public static void makeHosGuruClient(String groupName)
  {
    // Only a head of service outside a pseudo-guru session can switch, and only into a named
    // group; otherwise nothing happens.
    if (!isHeadOfService() || UserManager.isPseudoGuruSession() || groupName == null)
    {
      return;
    }
    User hos = UserManager.getUser();
    User guru = UserManager.getPseudoGuru(hos, groupName);
    // The server switch comes first, so a refused switch leaves the current session intact.
    if (!changeUserOnServer(guru, groupName))
    {
      return;
    }
    tearDown();
    // The original user is kept so returnFromHosGuru can restore it; the mode is forced to regular
    // so the rebuild counts regular steps and loads as a regular user.
    UserManager.setOriginalUser(hos);
    UserManager.setUser(guru);
    UserManager.setGroup(groupName);
    cvClientMode = MODE_REGULAR;
    initManagersAndWindows(true);
  }

  /**
   * Zurueck vom Pseudo-Guru zum Head of Service.
   */
  public static void returnFromHosGuru()
  {
    if (!UserManager.isPseudoGuruSession())
    {
      return;
    }
    // The head of service goes back to its own group, and the mode is recomputed from its USR_MODE
    // rather than set directly.
    User hos = UserManager.getOriginalUser();
    if (!changeUserOnServer(hos, hos.getGroup()))
    {
      return;
    }
    tearDown();
    UserManager.setOriginalUser(null);
    UserManager.setUser(hos);
    UserManager.setGroup(hos.getGroup());
    cvClientMode = getModeForUser(hos);
    initManagersAndWindows(true);
  }

  /**
   * Meldet dem Server (CHANGE_USER) den User und die Gruppe, in der nun gearbeitet wird, und
   * wartet auf die Bestaetigung: erst danach liefert der Server die Objekte dieser Gruppe.
   */
  private static boolean changeUserOnServer(User user, String group)
  {
    // The server gets the user's IDO_ID and USR_NAME ("unknown" when missing) together with the
    // group; only a finished answer counts as success.
    Object[] arr = new Object[] { user.get("IDO_ID"), user.getString("USR_NAME", "unknown") };
    ObjectRequest answer = RequestManager.createSendAndGetAnswer(ObjectRequest.ACTION_CHANGE_USER, arr, group);
    if (answer == null || !answer.isFinished())
    {
      Alert.showAlert(Babel.get("SESSION_CHANGE_FAILED"), true);
      return false;
    }
    return true;
  }

  //==============================================================================

  public static boolean isRegular()
  {
    return cvClientMode == MODE_REGULAR;
  }

  public static boolean isAdministrator()
  {
    return cvClientMode == MODE_ADMINISTRATOR;
  }

  public static boolean isHeadOfService()
  {
    return cvClientMode == MODE_HEAD_OF_SERVICE;
  }

  public static boolean isServiceCaretaker()
  {
    return cvClientMode == MODE_SERVICE_MEMBER;
  }

  public static boolean isHeadOfTGService()
  {
    return cvClientMode == MODE_HEAD_OF_TG_SERVICE;
  }

  public static boolean isTGServiceCaretaker()
  {
    return cvClientMode == MODE_TG_SERVICE_MEMBER;
  }

  public static boolean isTGService()
  {
    return isHeadOfTGService() || isTGServiceCaretaker();
  }

  public static boolean isRegularOrTGService()
  {
    return isRegular() || isTGService();
  }
}
