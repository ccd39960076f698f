/*
 * A login dialog with username, group and password fields that works in two modes. In start-up
 * mode, OKPressed sends an ACTION_LOGIN request to the server and builds ivUser from the returned
 * values. In change mode, it looks up the user locally by name and group, compares passwords, and
 * then reinitialises tables, racks, alerts and displays for the new user. The static login methods
 * read ivWarOK and ivUser once the constructor or showUp has returned; changeLogin returns
 * nothing. An optional hello message is placed above the fields and makes the dialog larger. In
 * start-up mode a background thread disposes the dialog after a long period with no input, which
 * makes login return null.
 */
package mausoleum.requester;

import de.mellerel.netobjects.network.client.ClientCommunicator;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.user.UserRoomRestriction;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import mausoleum.alert.Alert;
import mausoleum.cage.CageManager;
import mausoleum.cage.colors.CageColorManager;
import mausoleum.gui.TextWrapComponent;
import mausoleum.helper.FocusHoler;
import mausoleum.helper.FontManager;
import mausoleum.inspector.Inspector;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.MouseManager;
import mausoleum.rack.frame.RackFrame;
import mausoleum.tables.MausoleumTableFrame;
import mausoleum.tables.TableFrameTasks;
import mausoleum.task.DisplayTask;
import mausoleum.ui.UIDef;
import mausoleum.util.HelloMessage;

public class LoginRequester extends BasicRequester {

  private static final long serialVersionUID = 1L;

  private static final int BREITE = UIDef.getScaled(320);

  private static final int BREITE_INNER_HELLO = UIDef.getScaled(420);

  /**
   * Width of the bordered hello panel; BREITE_MIT_HELLO adds the outer margin on both sides.
   */
  private static final int BREITE_GANZ_HELLO = LoginRequester.BREITE_INNER_HELLO + 3
      * UIDef.INNER_RAND;

  private static final int BREITE_MIT_HELLO = LoginRequester.BREITE_GANZ_HELLO + 2 * UIDef.RAND;

  private static final int LINE_HEIGHT = UIDef.getScaled(28);

  private static final int BUT_WIDTH = UIDef.getScaled(80);

  private static final int LABEL_WIDTH = UIDef.getScaled(80);

  /**
   * Two outer margins, three field rows and the two gaps between them.
   */
  private static final int HOEHE = 2 * UIDef.RAND + 3 * LoginRequester.LINE_HEIGHT + 2
      * UIDef.INNER_RAND;

  /**
   * Used both as the watcher's sleep interval and as its idle threshold.
   */
  private static final long MAX_IDLE_TIME = 600000; // 10 min

  JTextField ivUsernameField = new JTextField("", 5);

  JPasswordField ivPasswordField = new JPasswordField("", 5);

  JTextField ivGroupnameField = new JTextField("", 5);

  private boolean ivLogChange = false;

  private User ivUser = null;

  /**
   * Updated by caret moves and OKPressed, and read by the idle-watcher thread.
   */
  private long ivLastActionMillis = MilliSpender.getMillis();

  /**
   * Cleared on a successful start-up login or on timeout, which ends the watcher loop.
   */
  private boolean ivCheckIdleTime = false;

  private CaretListener ivCaretListener = new CaretListener() {
    @Override
    public void caretUpdate(final CaretEvent e) {
      ivLastActionMillis = MilliSpender.getMillis();
    }
  };

  /**
   * Shows the dialog straight away; returns null unless a login was confirmed.
   */
  public static User login() {
    final LoginRequester lir = new LoginRequester(new Frame(), false, true,
        LoginRequester.getHelloComp());
    if (lir.ivWarOK) {
      return lir.ivUser;
    }
    return null;
  }

  // tries to log in with the given user, group and password first;
  // shows the dialog if that fails
  public static User login(final String user, final String group, final String password) {
    // Built hidden (showup false) so the given values can be filled in first. Empty or null
    // arguments keep the DefaultManager values, e.g. group "" leaves the stored group name in
    // place.
    final LoginRequester lir = new LoginRequester(new Frame(), false, false, null);
    if (user != null && user.length() != 0) {
      lir.ivUsernameField.setText(user);
    }
    if (group != null && group.length() != 0) {
      lir.ivGroupnameField.setText(group);
    }
    if (password != null && password.length() != 0) {
      lir.ivPasswordField.setText(password);
    }
    // The first attempt runs with the dialog not shown. A denied attempt re-enables the fields and
    // clears the password before the dialog appears.
    lir.OKPressed();
    if (lir.ivWarOK) {
      return lir.ivUser;
    }
    lir.showUp();
    if (lir.ivWarOK) {
      return lir.ivUser;
    }
    return null;
  }

  public static void changeLogin(final Frame sender) {
    // Shown at once; on success the user switch happens inside OKPressed, not through a return
    // value.
    new LoginRequester(sender, true, true, LoginRequester.getHelloComp());
  }

  private static TextWrapComponent getHelloComp() {
    // A null system message means no hello panel and the smaller dialog size.
    final String hello = HelloMessage.getSystemMessage(1, null);
    return hello == null ? null : new TextWrapComponent(hello, FontManager.getFont("SSB14"),
        LoginRequester.BREITE_INNER_HELLO, 2);
  }

  private LoginRequester(final Frame sender, final boolean logchange, final boolean showup,
      final TextWrapComponent helloMessageComp) {
    // With a hello message, the height grows by INNER_RAND + text height + 10, the same amount y
    // advances by below.
    super(sender, helloMessageComp == null ? LoginRequester.BREITE : LoginRequester.BREITE_MIT_HELLO,
        helloMessageComp == null ? LoginRequester.HOEHE : LoginRequester.HOEHE + UIDef.INNER_RAND
            + helloMessageComp.getNecessaryHeight() + 10);
    final int breite = helloMessageComp == null ? LoginRequester.BREITE
        : LoginRequester.BREITE_MIT_HELLO;

    setTitle("The Mausoleum Login");
    ivLogChange = logchange;

    addReturnEqualsOKKeyListener(ivPasswordField);

    ivPasswordField.setEchoChar('*');
    final int ins = UIDef.getScaled(2);
    // Selecting all text on focus lets typing replace prefilled values.
    ivUsernameField.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(final FocusEvent e) {
        ivUsernameField.selectAll();
      }
    });
    ivUsernameField.setMargin(new Insets(ins, ins, ins, ins));
    ivGroupnameField.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(final FocusEvent e) {
        ivGroupnameField.selectAll();
      }
    });
    ivGroupnameField.setMargin(new Insets(ins, ins, ins, ins));
    ivPasswordField.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(final FocusEvent e) {
        ivPasswordField.selectAll();
      }
    });
    ivPasswordField.setMargin(new Insets(ins, ins, ins, ins));
    ivUsernameField.setFont(FontManager.getFont("SSB14"));
    ivGroupnameField.setFont(FontManager.getFont("SSB14"));
    ivPasswordField.setFont(FontManager.getFont("SSB14"));

    JLabel lab;
    int y = UIDef.RAND;
    if (helloMessageComp != null) {
      final int h = helloMessageComp.getNecessaryHeight();
      helloMessageComp.setPreferredSize(new Dimension(LoginRequester.BREITE_INNER_HELLO, h));

      final JPanel pan = new JPanel(new BorderLayout());
      pan.setBackground(new Color(240, 240, 240, 128));
      pan.setOpaque(true);
      pan.setBorder(new CompoundBorder(new LineBorder(Color.black), new EmptyBorder(
          UIDef.INNER_RAND, UIDef.INNER_RAND, UIDef.INNER_RAND, UIDef.INNER_RAND)));
      pan.add("Center", helloMessageComp);
      // Height is the text plus 2 for the one-pixel LineBorder on each side, plus padding above
      // and below.
      addAndApplyBounds(pan, UIDef.RAND, y, LoginRequester.BREITE_GANZ_HELLO, h + 2 + 2
          * UIDef.INNER_RAND);
      y += h + 10 + UIDef.INNER_RAND;
    }

    final int obenY = y;

    // Field width is what remains after the margins, the label, the button column and the two gaps
    // between them.
    final int fieldWidth = breite - 2 * UIDef.RAND - 2 * UIDef.INNER_RAND
        - LoginRequester.LABEL_WIDTH - LoginRequester.BUT_WIDTH;
    final int labX = UIDef.RAND;
    final int fieldX = labX + LoginRequester.LABEL_WIDTH + UIDef.INNER_RAND;
    final int butX = fieldX + fieldWidth + UIDef.INNER_RAND;

    lab = new JLabel("Username");
    lab.setFont(FontManager.getFont("SSB14"));
    addAndApplyBounds(lab, labX, y, LoginRequester.LABEL_WIDTH, LoginRequester.LINE_HEIGHT);
    addAndApplyBounds(ivUsernameField, fieldX, y, fieldWidth, LoginRequester.LINE_HEIGHT);
    y = y + LoginRequester.LINE_HEIGHT + UIDef.INNER_RAND;

    lab = new JLabel("Group");
    lab.setFont(FontManager.getFont("SSB14"));
    addAndApplyBounds(lab, labX, y, LoginRequester.LABEL_WIDTH, LoginRequester.LINE_HEIGHT);
    addAndApplyBounds(ivGroupnameField, fieldX, y, fieldWidth, LoginRequester.LINE_HEIGHT);
    y = y + LoginRequester.LINE_HEIGHT + UIDef.INNER_RAND;

    lab = new JLabel("Password");
    lab.setFont(FontManager.getFont("SSB14"));
    addAndApplyBounds(lab, labX, y, LoginRequester.LABEL_WIDTH, LoginRequester.LINE_HEIGHT);
    addAndApplyBounds(ivPasswordField, fieldX, y, fieldWidth, LoginRequester.LINE_HEIGHT);

    // noch die Buttons
    final int totFH = 3 * LoginRequester.LINE_HEIGHT + 2
        * UIDef.INNER_RAND;
    // The two buttons together span the height of the three rows. The height minus one gap is
    // split between them, and the lower one takes the remainder: totFH 100 and gap 5 give oh 47
    // and uh 48.
    final int oh = (totFH - UIDef.INNER_RAND) / 2;
    final int uh = totFH - UIDef.INNER_RAND - oh;

    applyBounds(ivOkButton, butX, obenY, LoginRequester.BUT_WIDTH, oh);
    applyBounds(ivNoButton, butX, obenY + oh + UIDef.INNER_RAND, LoginRequester.BUT_WIDTH,
        uh);
    // Change mode fixes the group to UserManager's first group and locks the field, so only the
    // username and password can change.
    if (ivLogChange) {
      ivGroupnameField.setText(UserManager.getFirstGroup());
      ivGroupnameField.setEnabled(false);
    } else {
      // Start-up mode prefills saved names, counts caret moves in any field as activity, and
      // starts the idle watcher.
      ivUsernameField.setText(DefaultManager.getUserName());
      ivGroupnameField.setText(DefaultManager.getGroupName());
      ivUsernameField.addCaretListener(ivCaretListener);
      ivGroupnameField.addCaretListener(ivCaretListener);
      ivPasswordField.addCaretListener(ivCaretListener);
      ivCheckIdleTime = true;

      // The timeout is checked only after each full sleep. Activity one minute into a cycle gives
      // 9 minutes idle at the first check, so the dialog closes at the second, up to about 20
      // minutes after the last input. Exceptions, including interrupts, are ignored and the loop
      // goes on.
      new Thread(new Runnable() {
        @Override
        public void run() {
          while (!ivLogChange && ivCheckIdleTime) {
            try {
              Thread.sleep(LoginRequester.MAX_IDLE_TIME);
              if (MilliSpender.getMillis() - ivLastActionMillis > LoginRequester.MAX_IDLE_TIME) {
                // Checked again because a successful login during the sleep clears
                // ivCheckIdleTime.
                if (!ivLogChange && ivCheckIdleTime) {
                  ivUser = null;
                  ivCheckIdleTime = false;
                  dispose();
                }
              }
            } catch (final Exception e) {
              // nixda
            }
          }
        }
      }).start();
    }
    if (showup) {
      showUp();
    }
  }

  @Override
  public void OKPressed() {
    final String groupName = ivGroupnameField.getText().trim();
    // Pressing OK counts as activity for the idle watcher.
    ivLastActionMillis = MilliSpender.getMillis();
    final HashMap resultHashMap = new HashMap(5);
    resultHashMap.put("USR_NAME", ivUsernameField.getText());
    resultHashMap.put("IDO_GROUP", groupName);
    // The password is taken as a char array, copied into a String, and the array is zeroed; only
    // the StringHelper.encrypt result goes into the map.
    final char[] passwordChars = ivPasswordField.getPassword();
    final String password = new String(passwordChars);
    for (int i = 0; i < passwordChars.length; i++) {
      passwordChars[i] = 0;
    }
    resultHashMap.put("USR_PASSWORD", StringHelper.encrypt(password));

    if (ivLogChange) {
      final User usi = UserManager.findUserByName((String) resultHashMap.get("USR_NAME"),
          groupName);

      // Change mode never contacts the server to log in. The stored USR_PASSWORD is compared
      // case-insensitively with the encrypted input.
      if (usi != null
          && usi.getString("USR_PASSWORD").equalsIgnoreCase((String) resultHashMap.get("USR_PASSWORD"))) {

        // The new user, room restrictions and defaults are set before the dialog closes and the
        // tables, rack frame, alerts and display tasks are rebuilt.
        UserManager.setUser(usi);
        UserRoomRestriction.resetRoomRestriction();
        DefaultManager.reinitWithUser(false);
        ivWarOK = true;
        setCursor(Cursor.getDefaultCursor());
        dispose();

        MausoleumTableFrame.removeAllTables(false);
        MausoleumTableFrame.initMainTables();

        RackFrame.reinit();

        TableFrameTasks.restAlertWindowMarker();
        CageManager.performWeanControl(false);
        CageColorManager.createCageColorsForLogChange();
        MouseManager.performPlugAlertControl(false);
        DisplayTask.init();
        Inspector.setAppropriateTitle();
        Inspector.userChanged();
        TableFrameTasks.showWindowIfNecessary();

        final Object[] arr = new Object[2];
        arr[0] = usi.get("IDO_ID");
        arr[1] = usi.getString("USR_NAME", "unknown");
        // The server is told the new user's id and name, with "unknown" as the fallback, and no
        // answer is awaited.
        RequestManager.sendObjectRequestAndForget(new ObjectRequest(
            ObjectRequest.ACTION_CHANGE_USER, arr, null, null));

      } else {
        // A wrong user or password only clears the password field; no alert is shown in this mode,
        // and the dialog stays open.
        ivPasswordField.setText(null);
        ivPasswordField.setEnabled(true);
        repaint();
        setCursor(Cursor.getDefaultCursor());
      }
    } else {
      // The fields stay disabled and the wait cursor shows while the blocking request runs.
      ivUsernameField.setEnabled(false);
      ivGroupnameField.setEnabled(false);
      ivPasswordField.setEnabled(false);

      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      final ObjectRequest mor = RequestManager.createSendAndGetAnswer(
          ObjectRequest.ACTION_LOGIN, resultHashMap, null);

      if (mor.isDenied()) {
        if (mor.ivObject instanceof String) {
          // The "#licex" answer shuts the client down: the progress window is hidden, the
          // communicator is ended, an alert is shown and the process exits. Any other denial text
          // is shown as an alert.
          if ("#licex".equals(mor.ivObject)) {
            InitializationProgress.dismiss();
            ClientCommunicator.getCommunicator().commitSuicide();
            Alert.showAlert("The license pool is exhausted. Try again later...", null, null, true);
            System.exit(0);
          } else {
            Alert.showAlert((String) mor.ivObject, true);
          }
        }

        ivUsernameField.setEnabled(true);
        ivGroupnameField.setEnabled(true);
        ivPasswordField.setText(null);
        ivPasswordField.setEnabled(true);
        repaint();
        setCursor(Cursor.getDefaultCursor());

      } else if (mor.isFinished()) {
        // A finished answer carries the user's values as a HashMap. The group is set from them,
        // and the idle watcher is stopped before the dialog closes.
        ivUser = new User();

        ivUser.setValues((HashMap) mor.ivObject);
        UserManager.setGroup(ivUser.getGroup());
        ivWarOK = true;
        setCursor(Cursor.getDefaultCursor());
        ivCheckIdleTime = false;
        dispose();
      }
    }
  }

  private void showUp() {
    try {
      // Focus goes to the password field only when both username and group are already filled.
      // Errors here are logged, so the dialog is still shown.
      if (ivUsernameField.getText().trim().length() > 0
          && ivGroupnameField.getText().trim().length() > 0) {
        new FocusHoler(ivPasswordField);
      }
    } catch (final Throwable e) {
      Log.error("Problem while showing LoginReqester", e, this);
    }
    toFront();
    setVisible(true);
  }
}
