/*
 * Builds the server administration frame: a left column of command buttons and, on the right, a
 * tabbed pane with sessions, logs and, for full administrators, an object browser. Every button
 * sends its action command to actionPerformed. That method gathers input through requesters, sends
 * an ObjectRequest via RequestManager and reports the result with Alert. One instance is kept in
 * cvInstance, and the static helpers performImportFromDemo and getAppropriateNewGroupName read it,
 * so they need the window to exist first. Which buttons are enabled depends on the browser's
 * selected group and on the static cvActiveGroups and cvGroupsInactivable, and checkButs
 * recomputes it.
 */
package mausoleum.administrator;

import de.mellerel.netobjects.network.client.TimeMachine;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;
import de.mellerel.netobjects.util.MyDate;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

import mausoleum.administrator.gui.AdminBrowserPane;
import mausoleum.administrator.gui.AdminLogPane;
import mausoleum.administrator.gui.CommunicatorPane;
import mausoleum.alert.Alert;
import mausoleum.factsheets.FactSheetFrame;
import mausoleum.gui.KomfortTextField;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.gui.documents.NixSonderzeichenDocument;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.FileHelper;
import mausoleum.helper.FontManager;
import mausoleum.helper.MFF;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.inspector.Inspector;
import mausoleum.main.ShutdownRequester;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.requester.InitializationProgress;
import mausoleum.requester.MoreTextRequester;
import mausoleum.requester.Requester;
import mausoleum.requester.admin.ArmisSelectRequester;
import mausoleum.requester.privileges.EditPrivilegeDialog;
import mausoleum.requester.user.PWDoubleTextRequester;
import mausoleum.ui.UIDef;
import mausoleum.usergroup.UsergroupManager;
import mausoleum.util.Constants;
import mausoleum.util.HelloMessage;
import mausoleum.util.Standards;
import mausoleum.util.calendar.InstituteHolidayDialog;

/**
 * Listens to every button, since doSingleButton registers this on each one, and orders ZipEntry
 * objects by name through compare.
 */
public class AdministratorWindow extends JFrame implements ActionListener, Comparator
{

  /**
   * Generic texts shown by performRequest, modifyObjects and enDisableGroup when the server gives
   * no message of its own.
   */
  private static final String SUCCESS_ALERT = "Your request was successfully executed";
  private static final String ERROR_ALERT = "Your request couldn't be executed";

  /**
   * Action commands that link each button to its branch in actionPerformed; COM_CHECKBUTS has no
   * button and is fired by the constructor to set the first enabled states.
   */
  public static final String COM_CHECKBUTS = "checkbuts";
  private static final String COM_ARMIS_REPORT = "armisReport";
  private static final String COM_QUIT = "quit";
  public static final String COM_EDITHOLIDAYS = "editholidays";
  private static final String COM_EDITPRIVILEGES = "editprivileges";
  public static final String COM_SETDORMANTTHRES = "setdormantthres";
  private static final String COM_CHANGEPW = "changepw";
  private static final String COM_SHUTDOWN = "shutdown";
  public static final String COM_SETLOGLEVEL = "setloglevel";
  private static final String COM_CREATEHEADOFSERVICE = "createheadofservice";
  public static final String COM_CREATE_DEMO = "createDemo";
  public static final String COM_ENABLE_GROUP = "enableGroup";
  private static final String COM_DISABLE_GROUP = "disableGroup";
  private static final String COM_IMPORT_DEMO = "importDemo";
  public static final String COM_IMPORT = "import";
  public static final String COM_NEWGROUP = "newgroup";
  private static final String COM_EDIT_HELLO = "editHello";
  private static final String COM_EDIT_INST_INFO = "editInstInfo";
  private static final String COM_MODIFY_OBJECTS = "modifyObjects";

  private static final long serialVersionUID = 14643L;

  /**
   * Sizes pass through UIDef.getScaled, so the real pixel values depend on the UI scale.
   */
  private static final int BUT_WIDTH = UIDef.getScaled(260);
  private static final int BUT_HEIGHT = UIDef.getScaled(32);
  private static final int TOT_WIDTH = UIDef.getScaled(880);
  private static final int TOT_HEIGHT = UIDef.getScaled(600);
  private static final int BUT_EXTRA_MARGIN = UIDef.getScaled(6);

  /**
   * Set on the first getAdminWindow call and read by the static helpers as the dialog parent and
   * browser owner.
   */
  private static AdministratorWindow cvInstance = null;

  /**
   * Names of groups treated as active; enDisableGroup adds or removes the selected group, and
   * checkButs reads it to choose between the enable and disable buttons.
   */
  public static HashSet cvActiveGroups = new HashSet();
  /**
   * Cache from group name to Boolean telling whether that group may be disabled; checkButs fills
   * it lazily, and a failed query is stored as FALSE so later checks reuse it without asking the
   * server again.
   */
  public static HashMap cvGroupsInactivable = new HashMap();

  /**
   * Lazy singleton: fullAdministrator only takes effect on the first call, and later calls return
   * the window built with that first value.
   */
  public static AdministratorWindow getAdminWindow(boolean fullAdministrator)
  {
    if (cvInstance == null)
    {
      cvInstance = new AdministratorWindow(fullAdministrator);
    }
    return cvInstance;
  }

  /**
   * Buttons in creation order; layoutContainer and calcButHeight walk this same order, so both
   * must agree on the vertical step.
   */
  private final Vector ivButtons = new Vector();
  /**
   * Extra vertical gap added after the button whose action command is the key; a key with no
   * matching button has no effect.
   */
  private final HashMap ivExtraMarginByActionCommand = new HashMap();
  private final JTabbedPane ivTabbedPane = new JTabbedPane();
  /**
   * Null unless built for a full administrator; getSelectedGroup and the create-demo branch test
   * for this.
   */
  private final AdminBrowserPane ivBrowserPane;
  private final CommunicatorPane ivCommunicatorPane = new CommunicatorPane();

  private AdministratorWindow(boolean fullAdministrator)
  {
    setContentPane(new RequesterPane(new SimpleLayoutManager()
    {
      // Stacks the buttons top to bottom at the left margin, each taking BUT_HEIGHT plus
      // INNER_RAND plus any extra margin, and gives the tabbed pane everything to the right of the
      // column.
      public void layoutContainer(Container parent)
      {
        Dimension d = parent.getSize();
        int iw = d.width - 2 * UIDef.RAND;
        int ih = d.height - 2 * UIDef.RAND;
        int x = UIDef.RAND;
        int y = UIDef.RAND;
        Iterator iter = ivButtons.iterator();
        while (iter.hasNext())
        {
          MGButton but = (MGButton) iter.next();
          but.setBounds(x, y, BUT_WIDTH, BUT_HEIGHT);
          y += BUT_HEIGHT + UIDef.INNER_RAND;
          String s = but.getActionCommand();
          if (s != null)
          {
            Integer inti = (Integer) ivExtraMarginByActionCommand.get(s);
            if (inti != null)
              y += inti.intValue();
          }
        }
        // For example, with RAND 10, INNER_RAND 5, BUT_WIDTH 260 and a 900 wide frame: iw is 880,
        // x becomes 275 and the pane is 605 wide.
        x += BUT_WIDTH + UIDef.INNER_RAND;
        y = UIDef.RAND;
        ivTabbedPane.setBounds(x, y, iw - x, ih);
      }
    }));
    setIconImage(MausoleumImageStore.getLogo());

    if (fullAdministrator)
    {
      doSingleButton("Create new Group", COM_NEWGROUP);
      doSingleButton("Create new group from Backup", COM_IMPORT);
      doSingleButton("Create new Group from Demo", COM_IMPORT_DEMO);
      doSingleButton("Disable group", COM_DISABLE_GROUP);
      doSingleButton("Enable group", COM_ENABLE_GROUP);
      if (Privileges.hasPrivilege("EDIT_WELCOME_MESSAGE"))
      {
        doSingleButton("Edit Welcome message", COM_EDIT_HELLO);
      }
      if (Privileges.hasPrivilege("EDIT_INSTITUTE_INFO"))
      {
        doSingleButton("Edit Institue info", COM_EDIT_INST_INFO);
      }
      doSingleButton("Modify objects", COM_MODIFY_OBJECTS);
      doSingleButton("Create demo", COM_CREATE_DEMO);
      doSingleButton("Create Head of Service", COM_CREATEHEADOFSERVICE);

      // These gaps split the column into visual blocks after the demo import, demo creation,
      // head-of-service and log-level buttons.
      ivExtraMarginByActionCommand.put(COM_IMPORT_DEMO, new Integer(BUT_EXTRA_MARGIN));
      ivExtraMarginByActionCommand.put(COM_CREATE_DEMO, new Integer(BUT_EXTRA_MARGIN));
      ivExtraMarginByActionCommand.put(COM_SETLOGLEVEL, new Integer(BUT_EXTRA_MARGIN));
      ivExtraMarginByActionCommand.put(COM_CREATEHEADOFSERVICE, new Integer(BUT_EXTRA_MARGIN));

      // Blocking server query; the report button is added only when the answer is a Boolean true,
      // so a null answer hides it.
      Boolean hab = (Boolean) RequestManager.createSendAndGetObjectIfFinished((byte) 63);
      if (hab != null && hab.booleanValue())
      {
        doSingleButton("Create Armis report", COM_ARMIS_REPORT);
        ivExtraMarginByActionCommand.put(COM_ARMIS_REPORT, new Integer(6));
      }

      doSingleButton("Shut down Server", COM_SHUTDOWN);
      doSingleButton("Change Admin password", COM_CHANGEPW);
      doSingleButton("Set dormancy limit", COM_SETDORMANTTHRES);
      doSingleButton("Set log level", COM_SETLOGLEVEL);
      doSingleButton("Edit privileges", COM_EDITPRIVILEGES);
      doSingleButton("Edit institute holidays", COM_EDITHOLIDAYS);
      doSingleButton("Quit", COM_QUIT);
      // The browser receives this window; tab order is objects, sessions, logs.
      ivBrowserPane = new AdminBrowserPane(this);
      ivTabbedPane.add(Babel.get("OBJECTS"), ivBrowserPane);
      ivTabbedPane.add("Sessions", ivCommunicatorPane);
      ivTabbedPane.add(Babel.get("LOGS"), new AdminLogPane());

      getContentPane().add(ivTabbedPane);
    }
    else
    {
      doSingleButton("Shut down Server", COM_SHUTDOWN);
      doSingleButton("Set dormancy limit", COM_SETDORMANTTHRES);
      doSingleButton("Set log level", COM_SETLOGLEVEL);
      doSingleButton("Quit", COM_QUIT);
      // Without a browser, getSelectedGroup always returns null.
      ivBrowserPane = null;
      ivTabbedPane.add("Sessions", ivCommunicatorPane);
      ivTabbedPane.add(Babel.get("LOGS"), new AdminLogPane());
      getContentPane().add(ivTabbedPane);
    }

    setTitle("Administration");
    // pack makes the frame displayable, so getInsets returns the real decoration sizes added to
    // the content size below.
    pack();
    Insets ivInsets = getInsets();
    // Height is the larger of TOT_HEIGHT and the button column plus margins; at scale 1, with
    // INNER_RAND 5 and RAND 10, fifteen buttons and four 6-pixel gaps need 15*37+24+20 = 599, so
    // TOT_HEIGHT 600 wins.
    int wantedHeight = calcButHeight() + 2 * UIDef.RAND;
    if (TOT_HEIGHT > wantedHeight)
      wantedHeight = TOT_HEIGHT;
    setSize(TOT_WIDTH + ivInsets.left + ivInsets.right, wantedHeight + ivInsets.top + ivInsets.bottom);

    // Closing is routed to exit so the user must confirm; with DO_NOTHING_ON_CLOSE the window
    // stays open on a refusal.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        exit();
      }
    });

    // Loads the session list, then sends a synthetic COM_CHECKBUTS event so the buttons start with
    // states matching the current selection.
    ivCommunicatorPane.fetch();
    actionPerformed(new ActionEvent(this, 1, COM_CHECKBUTS));
  }

  /**
   * After confirmation it says goodbye to the TimeMachine and sends the logout request before
   * System.exit, because nothing runs after exit.
   */
  public void exit()
  {
    boolean res = Alert.showAlert("Do you really want to quit?", false);
    if (res)
    {
      TimeMachine.sayGoodBye();
      RequestManager.sendLogoutRequest();
      System.exit(0);
    }
  }

  /**
   * Call order sets the visual order, because layout follows ivButtons.
   */
  private void doSingleButton(String t, String ac)
  {
    MGButton tb = new MGButton(t);
    tb.setActionCommand(ac);
    tb.addActionListener(this);
    tb.setFont(FontManager.getFont("SSB14"));
    getContentPane().add(tb);
    ivButtons.addElement(tb);
  }

  /**
   * Greys out every button while a long request runs, so the user cannot start a second one.
   */
  private void disableButtons()
  {
    for (int i = 0; i < ivButtons.size(); i++)
    {
      MGButton b = (MGButton) ivButtons.elementAt(i);
      b.setEnabled(false);
    }
  }

  /**
   * Turns every button on regardless of selection; checkButs is what applies the group-dependent
   * rules.
   */
  private void enableButtons()
  {
    for (int i = 0; i < ivButtons.size(); i++)
    {
      MGButton b = (MGButton) ivButtons.elementAt(i);
      b.setEnabled(true);
    }
  }

  /**
   * Blocks until the server answers. A denied request shows the server's String message if it is
   * non-empty, otherwise ERROR_ALERT. A finished one shows SUCCESS_ALERT, and any other state
   * shows nothing. The answered request is returned so callers can check isFinished.
   */
  public static ObjectRequest performRequest(ObjectRequest mor)
  {
    mor = RequestManager.sendObjectRequestAndGetAnswer(mor);
    if (mor.isDenied())
    {
      String meldung = ERROR_ALERT;
      if (mor.ivObject != null && mor.ivObject instanceof String)
      {
        String error = (String) mor.ivObject;
        if (error != null && error.length() != 0)
          meldung = error;
      }
      Alert.showAlert(meldung, true);
    }
    else if (mor.isFinished())
    {
      Alert.showAlert(SUCCESS_ALERT, true);
    }
    return mor;
  }

  /**
   * The group name is checked before the file dialog, so an invalid name never prompts for a file;
   * the file must then exist, load, and be non-empty. actionPerformed calls this with false, the
   * ZIP backup path.
   */
  private void performRebuild(boolean fromExcel)
  {
    String groupName = getAppropriateNewGroupName();
    if (groupName != null)
    {
      MFF ff = null;
      if (fromExcel)
        ff = MFF.getFilter(MFF.TYPE_XLS);
      else
        ff = MFF.getFilter(MFF.TYPE_ZIP);
      File f = FileHelper.selectFile(this, "Select Input File", false, ff, null);
      if (f != null)
      {
        if (f.exists())
        {
          byte[] fileData = FileManager.getBytesFromFile(f.getAbsolutePath());
          if (fileData != null)
          {
            if (fileData.length != 0)
            {
              ObjectRequest mor = null;
              if (!fromExcel)
              {
                // The whole backup file goes as the request payload, with the new group name.
                mor = new ObjectRequest((byte) 29, groupName, null, fileData);
              }
              performRequest(mor);
            }
            else
            {
              Alert.showAlert("Selected file is empty", true);
            }
          }
          else
          {
            Alert.showAlert("Could not load selected file", true);
          }
        }
        else
        {
          Alert.showAlert("Could not find selected file", true);
        }
      }
    }
  }

  /**
   * Accepts a directory only if it directly holds mouse.data, cage.data and user.data. It zips
   * that directory and sends the bytes with the chosen group name. On success the browser is
   * rebuilt so the new group appears.
   */
  private static void performImportFromDemo()
  {
    File f = FileHelper.selectDir(cvInstance, "Select the directory of the group from your demo installation", null);
    if (f != null)
    {
      // alle Dateien im DIR nach mouse.data, cage.data, user.data durchsuchen.
      String[] files = f.list();
      boolean mouseda = false;
      boolean cageda = false;
      boolean userda = false;
      for (int i = 0; i < files.length; i++)
      {
        if (files[i].equals("mouse.data"))
        {
          mouseda = true;
        }
        else if (files[i].equals("cage.data"))
        {
          cageda = true;
        }
        else if (files[i].equals("user.data"))
        {
          userda = true;
        }
      }
      if (mouseda && cageda && userda)
      { // Dir OK
        String groupName = Requester.getString(cvInstance, "Group name");
        if (groupName != null)
        {
          // Relative path, so the archive lands in the working directory; the MilliSpender value
          // keeps repeated imports from reusing one name.
          String zippath = "demo_" + MilliSpender.getMillis() + ".zip";
          FileManager.zip(f.getAbsolutePath(), zippath, null, null);
          // The file's existence is the only check that zipping worked.
          if (new File(zippath).exists())
          {
            ObjectRequest or = new ObjectRequest((byte) 53, groupName, null, FileManager
                .getBytesFromFile(zippath));
            or = performRequest(or);
            // performRequest has already shown its own alert, so a failure gets a second alert
            // here with the server's text appended when it is a String.
            if (or.isFinished())
            { // alles iO
              if (cvInstance.ivBrowserPane != null)
                cvInstance.ivBrowserPane.reinit();
            }
            else
              // war nicht erfolgreich 
              {
              String s = "";
              if (or.ivObject != null && or.ivObject instanceof String)
                s = (String) or.ivObject;
              Alert.showAlert("Couldn't import the Demo group. " + s, true);
              }
          }
          else
          {
            Alert.showAlert("Couldn't create transport data.", true);
          }
        }
      }
      else
      { // Dir ist nicht brauchbar
        Alert.showAlert("The selected directory is not suitable.", true);
      }
    }
  }

  /**
   * The group name is checked first, then the guru name, trimmed and at least four characters
   * long. After a YES confirmation both go as a two-element array, group at index 0 and guru at
   * index 1.
   */
  private static void performNewGroup(Frame sender)
  {
    String groupName = getAppropriateNewGroupName();
    if (groupName == null)
      return;

    String guruName = Requester.getString(sender, "Guru name");
    if (guruName == null)
      return;
    guruName = guruName.trim();
    if (guruName.length() < 4)
    {
      Alert.showAlert("A Guruname must contain at least four characters", true);
      return;
    }

    boolean res = Alert.showAlert("Do you really want to add group " + groupName + " with guru " + guruName + "?",
        "YES", "NO", false);

    if (!res)
      return;

    String[] names = new String[2];
    names[0] = groupName;
    names[1] = guruName;
    ObjectRequest mor = new ObjectRequest((byte) 5, names, null, null);
    performRequest(mor);
  }

  /**
   * Returns a usable new group name or null after alerting. The name is trimmed and must have at
   * least three characters, so "  ab " fails. It must not equal null, service or tgservice in any
   * case, and must not match an existing group ignoring case. An empty or null group list accepts
   * any name that passes the earlier checks.
   */
  private static String getAppropriateNewGroupName()
  {
    KomfortTextField textfield = new KomfortTextField();
    // The NixSonderzeichenDocument restricts what the field accepts while typing, before the
    // checks below run.
    textfield.setDocument(new NixSonderzeichenDocument(textfield));
    String groupName = Requester.getString(null, cvInstance, "Group name", "", textfield);
    if (groupName == null)
      return null;
    groupName = groupName.trim();
    if (groupName.length() < 3)
    {
      Alert.showAlert("A Groupname must contain at least three characters", true);
      return null;
    }
    if (groupName.equalsIgnoreCase("null") || groupName.equalsIgnoreCase("service")
        || groupName.equalsIgnoreCase("tgservice"))
    {
      Alert.showAlert("This groupname is reserved and cannot be used for normal groups", true);
      return null;
    }

    String[] existingGroupNames = UsergroupManager.getGroupNames(false);
    if (existingGroupNames == null || existingGroupNames.length == 0)
      return groupName;
    for (int i = 0; i < existingGroupNames.length; i++)
    {
      if (existingGroupNames[i].equalsIgnoreCase(groupName))
      {
        Alert.showAlert("This group already exists", true);
        return null;
      }
    }
    return groupName;
  }

  /**
   * Plain String ordering of entry names, so "a/b" sorts before "a/c"; any argument that is not a
   * ZipEntry throws ClassCastException.
   */
  public int compare(Object first, Object second)
  {
    ZipEntry firstEntry = (ZipEntry) first;
    ZipEntry secondEntry = (ZipEntry) second;
    return firstEntry.getName().compareTo(secondEntry.getName());
  }

  /**
   * Dispatches on the action command string. The long-running branches set a wait cursor and
   * disable buttons, then swallow exceptions so the cursor and buttons are always restored.
   */
  public void actionPerformed(ActionEvent e)
  {
    String comm = e.getActionCommand();
    if (comm.equals(COM_NEWGROUP))
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try
      {
        disableButtons();
        performNewGroup(this);
        if (ivBrowserPane != null)
          ivBrowserPane.reinit();
      }
      catch (Exception exc)
      {}
      // Placed after the try block so it runs whether or not the group creation threw.
      setCursor(Cursor.getDefaultCursor());
      enableButtons();
    }
    else if (comm.equals(COM_SHUTDOWN))
    {
      boolean res = Alert.showAlert("This will shutdown the Mausoleum Server. Click 'OK' to shutdown.", false);
      if (res)
      {
        // Sent without waiting for an answer, because the server stops; the shutdown requester
        // then takes over the UI.
        ObjectRequest mor = new ObjectRequest((byte) 19, null, null, null);
        RequestManager.sendObjectRequestAndForget(mor);
        ShutdownRequester.showShutDownRequester(cvInstance);
      }
    }
     else if (comm.equals(COM_IMPORT))
     {
       setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
       try
       {
         disableButtons();
         performRebuild(false);
         // Closes any initialization progress dialog left open by the backup import, even if
         // nothing was imported.
         InitializationProgress.dismiss();
         if (ivBrowserPane != null)
           ivBrowserPane.reinit();
       }
       catch (Exception exc)
       {}
       setCursor(Cursor.getDefaultCursor());
       enableButtons();
    }
    else if (comm.equals(COM_CHANGEPW))
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // Password must be at least six characters after trimming and is passed through
      // StringHelper.encrypt before sending.
      String s = PWDoubleTextRequester.getVerifiedPassword(Inspector.getInspector());
      setCursor(Cursor.getDefaultCursor());
      if (s != null)
      {
        s = s.trim();
        if (s.length() < 6)
        {
          Alert.showAlert("Password is too short", true);
        }
        else
        {
          ObjectRequest mor = new ObjectRequest((byte) 31, StringHelper.encrypt(s), null, null);
          performRequest(mor);
        }
      }
      setCursor(Cursor.getDefaultCursor());
    }
    else if (comm.equals(COM_SETLOGLEVEL))
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // The chosen index in MIN_LOG_CHOICES selects the value at the same index in MIN_LOG_VALUES;
      // -1 means the user cancelled.
      int ind = AllgChoiceRequester.getIndexAnswer(this, "Select log level", Log.MIN_LOG_CHOICES);
      if (ind != -1)
      {
        ObjectRequest mor = new ObjectRequest((byte) 62, new Integer(Log.MIN_LOG_VALUES[ind]),
            null, null);
        performRequest(mor);
      }
      setCursor(Cursor.getDefaultCursor());
    }
    else if (COM_SETDORMANTTHRES.equals(comm))
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      Standards.setConfigInt("DORMANT_VAL", this, "Enter dormancy limit in minutes");
      setCursor(Cursor.getDefaultCursor());
    }
    else if (comm.equals(COM_QUIT))
    {
      exit();
    }
    else if (comm.equals(COM_CREATEHEADOFSERVICE))
    {
      // checkButs enables this only when service or tgservice is selected; the request carries a
      // map of the user name and encrypted password, with the group as the last argument.
      String selGroup = getSelectedGroup();
      if (selGroup != null)
      {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        disableButtons();
        try
        {
          String userName = Requester.getString(this, "User name");
          if (userName != null)
          {
            String password = PWDoubleTextRequester.getVerifiedPassword(this);
            if (password != null)
            {
              password = password.trim();
              if (password.length() < 6)
              {
                Alert.showAlert("Password is too short", true);
              }
              else
              {
                HashMap rht = new HashMap(3);
                rht.put("USR_NAME", userName);
                rht.put("USR_PASSWORD", StringHelper.encrypt(password));
                ObjectRequest mor = new ObjectRequest((byte) 52, rht, null, selGroup);
                mor = performRequest(mor);
                // The browser is rebuilt only after a finished request, so a denied one leaves the
                // tree as it was.
                if (mor.isFinished() && ivBrowserPane != null)
                {
                  ivBrowserPane.reinit();
                }
              }
            }
          }
        }
        catch (Exception exxx)
        {
          Log.error("Problem creating Head of Service group", exxx, this);
        }
        enableButtons();
        setCursor(Cursor.getDefaultCursor());
      }
    }
    else if (comm.equals(COM_IMPORT_DEMO))
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try
      {
        disableButtons();
        performImportFromDemo();
      }
      catch (Exception exc)
      {}
      setCursor(Cursor.getDefaultCursor());
      enableButtons();
    }
    else if (comm.equals(COM_CREATE_DEMO))
    {
      // Unlike most branches this skips performRequest, so the generic alerts do not appear. A
      // finished answer with a String is shown as the server-side path, and an unfinished answer
      // with a String is shown as the error.
      if (cvInstance.ivBrowserPane != null)
      {
        disableButtons();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
          String group = ivBrowserPane.ivBrowser.ivSelectedGroup;
          if (group != null)
          {
            ObjectRequest mor = new ObjectRequest((byte) 51, null, group, null);
            mor = RequestManager.sendObjectRequestAndGetAnswer(mor);
            if (mor.isFinished() && mor.ivObject != null && mor.ivObject instanceof String)
            {
              // alles iO, Demo wurde in einer ZIP-Datei erzeugt
              Alert.showAlert("The Demo ZIP-File was sucessfully created and is available on the server. "
                  + "The path is: >" + mor.ivObject + "<", true);
            }
            else if (!mor.isFinished() && mor.ivObject instanceof String)
            { // war nicht erfolgreich
              Alert.showAlert((String) mor.ivObject, true);
            }
          }
        }
        catch (Exception exxx)
        {
          Alert.showAlert("Couldn't create the Demo ZIP-File", true);
        }
        setCursor(Cursor.getDefaultCursor());
        enableButtons();
      }
    }
    else if (comm.equals(COM_ARMIS_REPORT))
    {
      // First request lists data for the service group. Only a finished answer goes on, and its
      // ivObject is passed to the selector as a Vector.
      ObjectRequest mor = new ObjectRequest((byte) 65, new Integer(3),
          "service", null);
      mor = RequestManager.sendObjectRequestAndGetAnswer(mor);
      if (mor.isFinished())
      {
        int anfangDieseWoche = MyDate.getTageForVar(-2147483596);
        // die letzten 20 Wochen, jeweils mit dem vorhergehenden Sonntag
        int[] sonntage = new int[20];
        String[] soDispl = new String[20];
        int moTag = anfangDieseWoche;
        for (int i = 0; i < sonntage.length; i++)
        {
          sonntage[i] = moTag - 1;
          soDispl[i] = " "
              + DatumFormat.getJustDateString(moTag)
              + " - "
              + DatumFormat.getJustDateString(moTag + 5);
          moTag -= 7;
        }

        HashSet rackServiceIDStrings = new HashSet();
        // Returns -1 on cancel, otherwise the chosen value, and fills rackServiceIDStrings with
        // the selected entries.
        int datum = ArmisSelectRequester.getArmisReportProperties(this, (Vector) mor.ivObject, soDispl, sonntage,
            rackServiceIDStrings);
        if (datum != -1)
        {
          mor = new ObjectRequest((byte) 64, new Integer(datum), UserManager
              .getFirstGroup(), rackServiceIDStrings);
          mor = RequestManager.sendObjectRequestAndGetAnswer(mor);
          if (mor.isFinished() && mor.ivObject != null)
          {
            // The single result is wrapped in a Vector because FactSheetFrame.showTab takes a
            // collection.
            Vector sammler = new Vector();
            sammler.add(mor.ivObject);
            FactSheetFrame.showTab(UserManager.getFirstGroup(), sammler, "Armis week report");
          }
        }
      }
      else
        Alert.showAlert("No racks found in service group", true);
    }
    else if (comm.equals(COM_CHECKBUTS))
    {
      checkButs();
    }
    else if (comm.equals(COM_EDITPRIVILEGES))
    {
      new EditPrivilegeDialog(this);
    }
    else if (comm.equals(COM_EDITHOLIDAYS))
    {
      InstituteHolidayDialog.editDefinitions(this);
    }
    else if (COM_DISABLE_GROUP.equals(comm))
    {
      enDisableGroup(false);
    }
    else if (COM_ENABLE_GROUP.equals(comm))
    {
      enDisableGroup(true);
    }
    else if (COM_EDIT_HELLO.equals(comm))
    {
      HelloMessage.editSystemMessage(this, 1, "Edit Welcome message", null);
    }
    else if (COM_EDIT_INST_INFO.equals(comm))
    {
      HelloMessage.editSystemMessage(this, 2, "Edit Institute info message", null);
    }
    else if (COM_MODIFY_OBJECTS.equals(comm))
    {
      modifyObjects();
    }
  }

  /**
   * Null when there is no browser or when nothing is selected; checkButs and the group actions
   * rely on this.
   */
  private String getSelectedGroup()
  {
    return ivBrowserPane != null ? ivBrowserPane.ivBrowser.ivSelectedGroup : null;
  }

  /**
   * Sends the trimmed text for the service group. A non-null answer counts as success and the
   * group nodes are reloaded. Afterwards checkButs, not enableButtons, restores the buttons so the
   * selection rules still apply.
   */
  private void modifyObjects()
  {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    String after = MoreTextRequester.getText(this, "Please enter Modification String", UIDef.getScaled(450), UIDef
        .getScaled(380), FontManager.getFont("SSP11"), false, "", false);
    if (after != null)
    {
      after = after.trim();
      try
      {
        disableButtons();
        if (RequestManager.createSendAndGetAnswer((byte) 87, after, "service") != null)
        {
          ivBrowserPane.reinitGroupNodes();
          ivBrowserPane.repaint();
          Alert.showAlert(SUCCESS_ALERT, true);
        }
        else
        {
          Alert.showAlert(ERROR_ALERT, true);
        }
      }
      catch (Exception exc)
      {
      }
      checkButs();
    }
    setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Asks the server to enable or disable the selected group, passing Constants.TRUE or FALSE. On a
   * non-null answer it mirrors the change in cvActiveGroups and redraws the tree. It does nothing
   * when no group is selected.
   */
  private void enDisableGroup(boolean enable)
  {
    String selGroup = getSelectedGroup();
    if (selGroup != null)
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try
      {
        disableButtons();
        if (RequestManager.createSendAndGetAnswer((byte) 80, selGroup, 
          UserManager.getFirstGroup(), enable ? Constants.TRUE : Constants.FALSE) != null)
        {
          if (enable)
          {
            cvActiveGroups.add(selGroup);
          }
          else
          {
            cvActiveGroups.remove(selGroup);
          }
          ivBrowserPane.reinitGroupNodes();
          ivBrowserPane.repaint();
          Alert.showAlert(SUCCESS_ALERT, true);
        }
        else
        {
          Alert.showAlert(ERROR_ALERT, true);
        }
      }
      catch (Exception exc)
      {
      }
      setCursor(Cursor.getDefaultCursor());
      // Rechecks enablement so the enable and disable buttons swap after the change.
      checkButs();
    }
  }

  /**
   * Sets every button's state from the selection. regularGroup is false for service and tgservice,
   * compared case-sensitively. Demo creation needs any selection, and head of service needs a
   * service group. Enable needs a regular group not in cvActiveGroups, disable needs an active
   * regular group the server allows to be disabled, and all other buttons are always on.
   */
  private void checkButs()
  {
    String selGroup = getSelectedGroup();
    boolean hasGroup = selGroup != null;
    boolean regularGroup = selGroup != null && !selGroup.equals("service")
        && !selGroup.equals("tgservice");
    Iterator iter = ivButtons.iterator();
    while (iter.hasNext())
    {
      MGButton but = (MGButton) iter.next();
      boolean enabled = true;
      String bac = but.getActionCommand();
      if (bac.equals(COM_CREATE_DEMO))
      {
        enabled = hasGroup;
      }
      else if (bac.equals(COM_CREATEHEADOFSERVICE))
      {
        enabled = hasGroup && !regularGroup;
      }
      else if (bac.equals(COM_DISABLE_GROUP))
      {
        // For example, an active regular group not yet cached triggers one server query; a null
        // answer is stored as FALSE, so the disable button stays off for that group.
        if (regularGroup && cvActiveGroups.contains(selGroup))
        {
          Boolean disablebar = (Boolean) cvGroupsInactivable.get(selGroup);
          if (disablebar == null)
          {
            disablebar = (Boolean) RequestManager.createSendAndGetObjectIfFinished(
              (byte) 79, selGroup, UserManager.getFirstGroup());
            if (disablebar == null)
            {
              disablebar = Constants.FALSE;
            }
            cvGroupsInactivable.put(selGroup, disablebar);
          }
          enabled = disablebar.booleanValue();
        }
        else
        {
          enabled = false;
        }
      }
      else if (bac.equals(COM_ENABLE_GROUP))
      {
        enabled = regularGroup && !cvActiveGroups.contains(selGroup);
      }
      but.setEnabled(enabled);
    }
  }

  /**
   * Uses the same step as layoutContainer, starting from 0, so the result includes the INNER_RAND
   * after the last button; if one changes, the other must too.
   */
  private int calcButHeight()
  {
    int y = 0;
    Iterator iter = ivButtons.iterator();
    while (iter.hasNext())
    {
      MGButton but = (MGButton) iter.next();
      y += BUT_HEIGHT + UIDef.INNER_RAND;
      String s = but.getActionCommand();
      if (s != null)
      {
        Integer inti = (Integer) ivExtraMarginByActionCommand.get(s);
        if (inti != null)
          y += inti.intValue();
      }
    }
    return y;
  }

}
