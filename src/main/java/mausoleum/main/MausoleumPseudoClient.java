package mausoleum.main;

import de.mellerel.netobjects.network.client.ClientCommunicator;
import de.mellerel.netobjects.network.client.TimeMachine;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.RequestManager;

import mausoleum.alert.Alert;
import mausoleum.requester.InitializationProgress;
import mausoleum.requester.LoginRequester;

/**
 * A client without a main window. It connects, checks the server version, logs in and sets the
 * client mode.
 */
public class MausoleumPseudoClient
{
  /**Unbekannter Mode*/
  public final static int MODE_UNKNOWN = 0;

  /**
   * One of these is set in loginAfterUser from USR_MODE.
   */
  public final static int MODE_REGULAR = 1;
  public final static int MODE_ADMINISTRATOR = 2;
  public final static int MODE_HEAD_OF_SERVICE = 3;
  public final static int MODE_SERVICE_MEMBER = 4;

  /**Anzahl der Schritte für den Init als normaler user*/
  public final static int MAX_INIT_STEPS_REGULAR = 21;

  /**Anzahl der Schritte für den Init als Head of Service*/
  public final static int MAX_INIT_STEPS_HEAD_OF_SERVICE = 7;
  public final static int MAX_INIT_STEPS_SERVICE_CT = 21;

  public static boolean cvManagerInitialized = false;


  /**
   * Der Mode des Clients, abgeleitet aus dem USR_MODE des angemeldeten Users.<br>
   * Bis zur Anmeldung bleibt er auf <CODE>MODE_UNKNOWN</CODE>. */
  private static int cvClientMode = MODE_UNKNOWN;

  //==============FOR SERVICE CARETAKERS ONLY=====================================

  /**
   * ID des Ausgangsraums für Servicemitarbeiter
   */
  public static Long cvServiceCTRoomID = null;

  /**Name des Raums, in welchem das Zappen statt zu finden hat*/
  public static String cvServiceCTRoomName = null;

  /**
   * Gibt an, ob ServiceCTs auf (potentiell) mehrere Räume zugreifen dürfen, also
   * mehr als den mit <CODE>cvServiceCTRoomID</CODE>
   * bezeichneten.
   * */
  public static boolean cvMoreServiceRoomsAvailable = false;





  //==============================================================================

  /**
   * Starts the pseudo client for the group given as the only argument.
   */
  public static void main(String asinit[])
  {
    // Exactly one argument, the group. Anything else prints usage and exits with status 1.
    if (asinit.length != 1)
    {
      System.out.println("Usage java mausoleum.main.MausoleumPseudoClient [GROUP]");
      System.exit(1);
    }
    // With three elements, doit logs in directly without a dialog. The group becomes the second
    // login argument.
    doit(new String[] { "gott", asinit[0], "<PASSWORD>" });
  }

  //==============================================================================

  public static void doit(String asinit[])
  {
    ProcessDefinition.setProcessType(4);
    
    Log.init();


    //Vorbereitungen
    //SecurityManager entfernen
    try
    {
      // A failure here is only printed, and startup goes on.
      System.setSecurityManager(null);
    }
    catch (Throwable t)
    {
      System.out.println("Problem clearing SecurityManager");
    }

    DefaultManager.init();

    //Etwas ungewöhnliche Klasse, die hier als Init nötig wird
    IDObject.init();

    //Nun sofort zum Server connecten.
    Log.log("Starting up Communicator to Server", MausoleumPseudoClient.class);
    ClientCommunicator.init();

    // Both a missing and a stopped communicator end the process with status 0. The bracketed
    // numbers tell the two checks apart.
    if (ClientCommunicator.getCommunicator() == null)
    {
      InitializationProgress.dismiss();
      Alert
          .showAlert(
              "The Network connection is down or the licenses are exhausted [4832]. Try again later...",
              null, null, true);
      System.exit(0);
    }

    //Der Communicator existiert, muss aber auch laufen
    if (!ClientCommunicator.getCommunicator().isUp())
    {
      InitializationProgress.dismiss();
      Alert
          .showAlert(
              "The Network connection is down or the licenses are exhausted [7327]. Try again later...",
              null, null, true);
      System.exit(0);
    }

    //Nachsehen, ob der ObjectServer reagiert.
    try
    {
      Log.log("First communication test to server", MausoleumPseudoClient.class);
      // Any exception in this first request ends the process.
      RequestManager.createSendAndGetAnswer(ObjectRequest.ACTION_PING);
      Log.log("Retreived Server answer info successfully ", MausoleumPseudoClient.class);
    }
    catch (Exception ex)
    {
      InitializationProgress.dismiss();
      Alert
          .showAlert(
              "The Network connection is down or the licenses are exhausted [5587]. Try again later...",
              null, null, true);
      System.exit(0);
    }

    //Zuerst noch prüfen, ob wir auf derselben Versionscodes haben
    Log.log("Start checking client and server version", MausoleumClient.class);
    try
    {
      // The answer must equal the exact string below. Any other value, including null, stops
      // through initCrashed.
      Object s = RequestManager.createSendAndGetObjectIfFinished(ObjectRequest.ACTION_GET_SERVER_VERSION);

      //Prüfen ob Sever-Code und Client-Code gleich sind
      if(!"6.9.8 \u03b23".equals(s))
      {
        initCrashed("Server and Client use different program versions. Please follow the installation instructions and always start the Client via Mausoleum.jar!");
      }
    }
    catch (Exception ex)
    {
      Log.error("Exception while checking version",ex,MausoleumClient.class);
      initCrashed("Could not check Server program version.");
    }
    
    //Nun den User holen
    if (asinit.length >= 3)
    {
    	// Three or more arguments log in directly. Fewer show the login dialog.
    	Log.log("Login directly",MausoleumPseudoClient.class);
    	
        UserManager.setUser(LoginRequester.login(asinit[0], asinit[1], asinit[2]));
    }
    else
    {
    	Log.log("Show login dialog",MausoleumPseudoClient.class);
    	
        UserManager.setUser(LoginRequester.login());
    }

    // Even without a user, a logout request is sent before exiting.
    if (UserManager.getUser() == null)
    {
      //Ohne User abmelden und beenden
      RequestManager.sendLogoutRequest();
      System.exit(0);
    }

    loginAfterUser();
  }

  //==============================================================================

  private static void initCrashed(String alert)
  {
  	
    // The progress display is dismissed first so the alert is not hidden behind it. Exit status 0,
    // as for the other startup failures.
    InitializationProgress.dismiss();
    Alert.showAlert(alert, null, null, true);
    System.exit(0);
  }

  //==============================================================================


  private static void loginAfterUser()
  {
    //TimeMachine starten
    TimeMachine.startUp();

    // USR_MODE defaults to 0. 1000 maps to administrator, 500 to head of service, 550 to service
    // member, and anything else to regular. Only the administrator branch dismisses the progress
    // display. The result is also copied to MausoleumClient.cvClientMode.
    int usermode = UserManager.getUser().getInt("USR_MODE", 0);
    if (usermode == 1000)
    {
      InitializationProgress.dismiss();
      cvClientMode = MODE_ADMINISTRATOR;

    }
    else if (usermode == 500)
    {
      cvClientMode = MODE_HEAD_OF_SERVICE;

    }
    else if (usermode == 550)
    {
      cvClientMode = MODE_SERVICE_MEMBER;

    }
    else
    {
    	cvClientMode = MODE_REGULAR;
    }
    
    //Static halber auch setzen
    MausoleumClient.cvClientMode = cvClientMode;


    //Jetzt kommt ein Anfrage an den ObjectServer
    ClientCommunicator.send(new ObjectRequest(ObjectRequest.ACTION_READY, null, null, null));
  }

  //==============================================================================
  public static boolean isRegular()
  {
    // Before loginAfterUser the mode is MODE_UNKNOWN, so this and the three checks below all
    // return false.
    if (cvClientMode == MausoleumPseudoClient.MODE_REGULAR)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public static boolean isHeadOfService()
  {
    if (cvClientMode == MausoleumPseudoClient.MODE_HEAD_OF_SERVICE)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public static boolean isAdministrator()
  {
    if (cvClientMode == MausoleumPseudoClient.MODE_ADMINISTRATOR)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public static boolean isServiceCaretaker()
  {
    if (cvClientMode == MausoleumPseudoClient.MODE_SERVICE_MEMBER)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  //==============================================================================
}
