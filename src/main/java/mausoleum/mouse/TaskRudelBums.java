/*
 * Checks a mating task aimed at a group of mice, asks the user for optional follow-up tasks, and
 * later sends commands that create those follow-ups. checkWhileSettingUp runs first: every mouse
 * must be sexually active on the task date and every male must pass a single-occupant cage check.
 * Mixed rooms only raise a warning, and the two dialog choices are stored as an int[] in the
 * task's ivExtraObject. addExtraTasks reads that array back and builds up to two TaskExtended
 * templates. appendAuto turns each template into one command line per mouse, and all lines are
 * sent in a single call.
 */
package mausoleum.mouse;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MilliSpender;
import de.mellerel.netobjects.util.MyDate;

import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;

import mausoleum.alert.Alert;
import mausoleum.cage.Cage;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.massmating.MassMating;
import mausoleum.room.Room;
import mausoleum.ui.UIDef;
import mausoleum.util.Constants;

/**
 * Zu einem Rudel kann bei Eingabe der Aufgabe eingestellt werden,
 * dass automatisch auch Paarungsende- und Plugcheck-Aufgaben erstellt werden.
 */
public abstract class TaskRudelBums
{
  /**
   * @return false wenn Task gelöscht werden soll, sonst true
   */
  public static boolean checkWhileSettingUp(
    Vector targetObjects,
    int date,
    TaskExtended taskextended)
  {
    // Both kinds of failure are collected in one pass, so the loop never stops early and the alert
    // can name each problem that occurred.
    boolean error = false;
    boolean result = true;
    boolean alleReif = true;
    boolean alleMaennchenEinsam = true;
    Vector aktMiceTarget = new Vector();
    HashSet roomIDs = new HashSet();
    // The date counts days, so it is scaled by milliseconds per day; the long literal keeps the
    // product in long range, e.g. day 20000 gives 1,728,000,000,000.
    long millis = date * 86400000l;
    for(Iterator i = targetObjects.iterator(); i.hasNext();)
    {
      Mouse mouse = (Mouse)i.next();
      if(!mouse.isSexActive(millis))
      {
        alleReif = false;
        error = true;
      }
      Room room  = mouse.getRoom();
      // Mice without a room are counted under Constants.NIX_L, so roomless mice mixed with housed
      // ones yield two IDs.
      roomIDs.add(room==null ? Constants.NIX_L : room.getLongID());

      //Maennchen
      if(mouse.getSex() == 1)
      {
        // The list is cleared for each male, so the size check sees only what addActualMice added
        // for this male's cage.
        aktMiceTarget.clear();
        Cage cage = mouse.getActCage();
        if(cage != null)
        {
          cage.addActualMice(aktMiceTarget);
          // A male passes only when exactly one entry is listed; a male with no current cage is
          // not checked at all.
          if(aktMiceTarget.size() != 1)
          {
            alleMaennchenEinsam = false;
            error = true;
          }
        }
      }
    }
    // A failure shows the alert and returns false, which tells the caller to delete the task.
    if(error)
    {
      StringBuilder msb = new StringBuilder();
      msb.append(Babel.get("ALERTREQUESTFAILED"));

      if(!alleReif) msb.append("\n").append(Babel.get("TASK_MATING_PROBLEM"));

      if(!alleMaennchenEinsam) msb.append("\n").append(Babel.get("TASK_MASS_MATING_PROBLEM"));

      Alert.showAlert(msb.toString(),
        true);
      result = false;
    }
    else
    {
      // Different rooms do not fail outright; result takes the alert's return value, and the
      // dialog is shown only if that value is true.
      if(roomIDs.size() != 1) result =
        Alert.showAlert(Babel.get("TASK_MATING_DIFFERENT_ROOMS"),false);
      if(result)
      {
        // A null array means the dialog was not confirmed, which also returns false; otherwise
        // [matingIndex, plugIndex] is kept for addExtraTasks.
        int[] extras = RudelExtraReq.getExtras();
        if(extras == null) result = false;
        else taskextended.ivExtraObject = extras;
      }
    }
    return result;
  }

  public static void addExtraTasks(Vector massMatings, TaskExtended origTask,
    String commonGroup)
  {
    // Nothing happens unless the setup step stored an int[] in ivExtraObject.
    if(origTask.ivExtraObject == null || !(origTask.ivExtraObject instanceof int[])) return;

    int[] extraDates = (int[])origTask.ivExtraObject;

    TaskExtended matingEnd=null;
    TaskExtended plugCheck=null;

    // Follow-up dates count from today, not from the mating task's own date.
    int nowDate = new MyDate(new GregorianCalendar()).getTage();
    // Index 0 is "none"; index n means n days, so choosing 3 puts the mating-end task at today +
    // 3.
    if(extraDates[0] != 0)
    {
      matingEnd = new TaskExtended();
      matingEnd.ivIssueMillis=MilliSpender.getMillis();
      matingEnd.ivDatum = nowDate + extraDates[0];
      matingEnd.ivDescription="";
      matingEnd.ivIssuerID=UserManager.getUserIDWithoutDisguise();
      matingEnd.ivIssuerGroup=UserManager.getUserGroupWithoutDisguise();
      matingEnd.ivObjectType=1;
      matingEnd.ivStatus=1;
      matingEnd.ivProcType=10;
      matingEnd.ivTime=0;
      matingEnd.ivDetails=null;
      // Integer.MIN_VALUE leaves the period end unset, the same default TaskWorkFlow and
      // TaskPredecessor use for a missing end offset.
      matingEnd.ivPeriodEnd = Integer.MIN_VALUE;
      matingEnd.ivPeriodFrequency=0;
    }

    // The plug check starts today and repeats with frequency 1 until today plus the chosen days;
    // e.g. index 5 gives a period end of today + 5.
    if(extraDates[1] != 0)
    {
      plugCheck = new TaskExtended();
      plugCheck.ivIssueMillis=MilliSpender.getMillis();
      plugCheck.ivDatum = nowDate;
      plugCheck.ivDescription="";
      plugCheck.ivIssuerID=UserManager.getUserIDWithoutDisguise();
      plugCheck.ivIssuerGroup=UserManager.getUserGroupWithoutDisguise();
      plugCheck.ivObjectType=1;
      plugCheck.ivStatus=1;
      plugCheck.ivProcType=6;
      plugCheck.ivTime=0;
      plugCheck.ivDetails=null;
      plugCheck.ivPeriodEnd = nowDate + extraDates[1];
      plugCheck.ivPeriodFrequency = 1;
    }

    StringBuilder msb = new StringBuilder();
    // The mating-end task goes to the male and all females of each mating, the plug check only to
    // the females, and both go into one buffer.
    appendAuto(massMatings, matingEnd, msb, false);
    appendAuto(massMatings, plugCheck, msb, true);
    // The buffer stays empty when both choices were "none" or there are no matings, and then no
    // command is sent.
    if(msb.length() != 0)
    {
      InspectorCommandSender.executeCommand(msb.toString(), commonGroup);
    }
  }

  private static void appendAuto(Vector massMatings, TaskExtended taskExtended, StringBuilder msb,
    boolean onlyFemales)
  {
    if(taskExtended == null) return;
    // The initial capacity assumes about three mice per mating.
    Vector allMice = new Vector(massMatings.size()*3);
    for(Iterator i = massMatings.iterator(); i.hasNext();)
    {
      MassMating mm = (MassMating)i.next();
      if(!onlyFemales) allMice.add(mm.ivMale);
      allMice.addAll(mm.ivFemales);
    }
    for(Iterator i = allMice.iterator(); i.hasNext();)
    {
      Mouse mouse = (Mouse)i.next();
      // Each line holds a room tag, MALTERTASK, the mouse ID, its type and the Base64 task string,
      // ending in a newline.
      msb.append(CommandManagerExecutive.getServiceRoomTag(mouse, ""));
      msb.append("MALTERTASK").append(" ");
      msb.append(mouse.getID()).append(" ");
      msb.append(mouse.getTyp()).append(" ");
      // One TaskExtended object is reused for every mouse; only the pseudo ID and object ID
      // change, and its string is encoded before the next mouse overwrites them.
      taskExtended.ivPseudoID = MilliSpender.getMillis();
      taskExtended.ivObjectID = mouse.getID();
      msb.append(Base64Manager.encodeBase64(taskExtended.getInitString())).
        append("\n");
    }
  }

  private static class RudelExtraReq extends BasicRequester
  {
    private static final long serialVersionUID = 1232332L;

    /**
     * These lists are filled in the constructor, which runs once because getExtras caches the
     * dialog in cvReq.
     */
    private static final Vector AUTO_MATINGS = new Vector();
    private static final Vector AUTO_PLUGS = new Vector();

    public static final int LABEL_WIDTH = 300;

    public static final int COMBO_WIDTH = 200;

    /**
     * Width is the outer margins plus the label column, the gap and the combo column.
     */
    private static final int BREITE = UIDef.RAND +
                                      LABEL_WIDTH +
                                      UIDef.INNER_RAND +
                                      COMBO_WIDTH +
                                      UIDef.RAND;
    /**
     * Height covers two label/combo rows, each with its gap, plus the button row and the outer
     * margins.
     */
    private static final int HOEHE = UIDef.RAND +
                                     2 * (UIDef.LINE_HEIGHT + UIDef.INNER_RAND) +
                                     UIDef.BUT_HEIGHT +
                                     UIDef.RAND;
    private static BasicRequester cvReq = null;
    private static JComboBox cvAutoMatingCombo = null;
    private static JComboBox cvAutoPlugCombo = null;

    private static int[] getExtras()
    {
      if(cvReq == null) cvReq = new RudelExtraReq();
      // The flag is reset before each showing, and it is read right after setVisible returns, so
      // an earlier OK does not carry over.
      cvReq.ivWarOK = false;
      cvReq.setVisible(true);
      // The selected indices are day counts directly: 0 is none, 1 is one day, and 2 to 14 are
      // that many days.
      if(cvReq.ivWarOK) return new int[]
                                   {
                                   cvAutoMatingCombo.getSelectedIndex(),
                                   cvAutoPlugCombo.getSelectedIndex()};
      else return null;
    }

    private RudelExtraReq()
    {
      super(Inspector.getInspector(),
            BREITE,
            HOEHE);
      AUTO_MATINGS.add(Babel.get("NONE"));
      AUTO_PLUGS.add(Babel.get("NONE"));
      AUTO_MATINGS.add(Babel.get("AFTER_DAY"));
      AUTO_PLUGS.add(Babel.get("FOR_DAY"));
      // Entries 2 to 14 replace _NUM_ with the number, so indices 0 to 14 line up with day counts
      // 0 to 14.
      for(int i = 2; i <= 14; i++)
      {
        AUTO_MATINGS.add(StringHelper.gSub(Babel.get("AFTER_DAYS"), "_NUM_",
          Integer.toString(i), true));
        AUTO_PLUGS.add(StringHelper.gSub(Babel.get("FOR_DAYS"), "_NUM_",
          Integer.toString(i), true));
      }
      cvAutoMatingCombo = new JComboBox(AUTO_MATINGS);
      cvAutoPlugCombo = new JComboBox(AUTO_PLUGS);

      int x1 = UIDef.RAND;
      int x2 = x1 + LABEL_WIDTH + UIDef.INNER_RAND;

      int y = UIDef.RAND;

      addPermanentLabel(Babel.get("AUTO_END_MATING"),
                        x1, y,
                        UIDef.LINE_HEIGHT);
      addAndApplyBounds(cvAutoMatingCombo,
                        x2, y,
                        COMBO_WIDTH,
                        UIDef.LINE_HEIGHT);

      y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;
      addPermanentLabel(Babel.get("AUTO_PLUG_CHECK"),
                        x1, y,
                        UIDef.LINE_HEIGHT);
      addAndApplyBounds(cvAutoPlugCombo,
                        x2, y,
                        COMBO_WIDTH,
                        UIDef.LINE_HEIGHT);

      y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;
      // The OK and No buttons share the row: lw is the full width halved and rounded down, and rw
      // is the rest minus the gap between the buttons.
      int lw = (LABEL_WIDTH + UIDef.INNER_RAND + COMBO_WIDTH) / 2;
      int rw = LABEL_WIDTH + UIDef.INNER_RAND + COMBO_WIDTH - UIDef.INNER_RAND -
               lw;
      applyBounds(ivOkButton,
                  x1, y,
                  lw,
                  UIDef.BUT_HEIGHT);
      x1 += lw + UIDef.INNER_RAND;
      applyBounds(ivNoButton,
                  x1, y,
                  rw,
                  UIDef.BUT_HEIGHT);
    }

    public boolean okAndNoWanted()
    {
      return true;
    }
  }
}
