/*
 * Models one task attached to a mouse, a cage or a user, either due on a single day or repeating
 * over a span of days, and builds the command lines that create, change and remove such tasks. The
 * whole persistent state is one pipe-separated init string: getInitString and readInitString write
 * and read it in the same field order, and serialization, equals, hashCode and the copy
 * constructor all go through it. Changes are never made in place; the parameterized getInitString
 * parses a copy, edits it and returns the new string, which callers Base64-encode into MALTERTASK
 * lines. Server helpers edit the task arrays stored on objects and match entries by ivPseudoID,
 * while client helpers sort tasks by days until due and render HTML tooltips. Shared state is the
 * static cvTaskRestrictors set and the transient per-task cache ivNextExecDates.
 */
package mausoleum.mouse;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.CommandParser;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;
import de.mellerel.netobjects.util.MyDate;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Color;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.cage.colors.TaskColor;
import mausoleum.gui.ColorManager;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.LongPunkt;
import mausoleum.helper.Zeile;
import mausoleum.main.DefaultManager;
import mausoleum.rack.frame.TriangleRestrictor;
import mausoleum.task.DisplayTask;
import mausoleum.task.PeriodTaskHelper;
import mausoleum.task.standards.StandardTask;

/**
 * Eine Aufgabe, die an einer Maus, einem Kaefig oder einem Benutzer haengt (MOS_TASKSEXT, CAG_TASKS,
 * USR_TASKS). Sie gilt an einem festen Tag (ivPeriodEnd == Integer.MIN_VALUE) oder periodisch von
 * ivDatum bis ivPeriodEnd. Die Aufgabe wird mit ihrem Init-String transportiert (Base64 in
 * Kommandos und XML) und per Externalizable gespeichert. ivPseudoID identifiziert sie.
 */
public class TaskExtended implements Externalizable
{
  /**
   * The serialized form holds only the init string, but a fixed UID is still needed so that
   * streams written earlier can still be read.
   */
  static final long serialVersionUID = 3106577925713338912L;

  // Status
  public static final int STATUS_PENDING = 1;
  public static final int STATUS_IN_PROGRESS = 2;
  public static final int STATUS_DONE = 3;
  public static final int STATUS_REJECTED = 4;
  public static final int STATUS_WITHDRAWN = 5;
  public static final int STATUS_UNFINISHED_REMOVED = 6;

  /**
   * Status groups are checked with contains(): isFinished uses FINISHED_STATUS, getSortedTaskList
   * with onlyOpen uses UNFINISHED_STATUS, and statusAllowed accepts any of these arrays as its
   * allowed set.
   */
  public static final int[] ALL_STATUS = {1, 2, 3, 4, 5, 6};
  public static final int[] FINISHED_STATUS = {3, 4, 5, 6};
  public static final int[] NONSTARTED_STATUS = {1};
  public static final int[] REVIVABLE_STATUS = {3, 4, 5};
  public static final int[] UNFINISHED_STATUS = {1, 2};

  /**
   * Indexed by status minus one, so the order must follow the STATUS_ constants 1..6;
   * getStatusString checks the bounds before indexing.
   */
  private static final String[] STATUS_BABELS = {
    "TASK_PENDING", "TASK_IN_PROGRESS", "TASK_DONE", "TASK_REJECTED", "TASK_WITHDRAWN", "TASK_UNFINISHED_REMOVED"};

  /**
   * Frequenzen: Tagesabstaende (1..14), Monatsabstaende (30..37), einzelne Wochentage (70..76) und
   * 128 = Wochentagsmuster (128 + Bits der Wochentage, siehe WeekdayPanel).
   */
  public static final int[] FREQ_INTS = {1, 2, 3, 4, 7, 14, 30, 34, 35, 36, 37, 70, 71, 72, 73, 74, 75, 76, 128};
  /**
   * Parallel to FREQ_INTS by index; getDateTime finds a frequency's index in FREQ_INTS and takes
   * the label at the same index here, so the two arrays must stay the same length and order.
   */
  public static final String[] FREQ_STRINGS = {
    "TASK_FREQ_1", "TASK_FREQ_2", "TASK_FREQ_3", "TASK_FREQ_4", "TASK_FREQ_7", "TASK_FREQ_14",
    "TASK_FREQ_30", "TASK_FREQ_34", "TASK_FREQ_35", "TASK_FREQ_36", "TASK_FREQ_37",
    "TASK_FREQ_70", "TASK_FREQ_71", "TASK_FREQ_72", "TASK_FREQ_73", "TASK_FREQ_74", "TASK_FREQ_75", "TASK_FREQ_76",
    "TASK_FREQ_128"};

  /**
   * Tageszeit: 0 egal, -1 Morgen, -2 Mittag, -3 Nachmittag, -4 Abend.
   */
  public static final int[] TIME_INTS = {0, -1, -2, -3, -4};
  /**
   * Parallel to TIME_INTS by index, in the same way as the frequency labels.
   */
  public static final String[] TIME_STRINGS = {
    "TASK_TIME_ANYTIME", "TASK_TIME_MORNING", "TASK_TIME_NOON", "TASK_TIME_AFTERNOON", "TASK_TIME_EVENING"};
  public static final String[] TIME_STRINGS_SHORT = {
    "TASK_TIME_S_ANYTIME", "TASK_TIME_S_MORNING", "TASK_TIME_S_NOON", "TASK_TIME_S_AFTERNOON", "TASK_TIME_S_EVENING"};

  /**
   * Die Aufgaben, die im Regal hervorgehoben werden (TriangleRestrictor); leer = alle.
   */
  public static final TreeSet cvTaskRestrictors = new TreeSet();

  /**
   * Field separator of the init string. Text fields are Base64-encoded and the Base64 alphabet has
   * no '|', so user text cannot break the field layout.
   */
  private static final String TRENNER = "|";
  /**
   * Autocompletion tag used to look up the open pooling tasks of each moving mouse in
   * addExactPoolingTaskFinish.
   */
  private static final String POOLING_TAG = "TASK_AC_PRECISE_POOLING";

  public int ivStatus = STATUS_PENDING;
  /**
   * Day number, computed as epoch milliseconds divided by 86400000; for a period task this is the
   * first day of the period.
   */
  public int ivDatum = 0;
  public int ivTime = 0;
  public String ivDescription = null;
  /**
   * Taken from MilliSpender.getMillis when the task is issued; it is the key that
   * addOrReplaceTask, removeTask, polishTaskArray and collectDeletedTasks match on.
   */
  public long ivPseudoID = 0L;
  /**
   * Greater than 0 means a standard task whose name comes from StandardTask; import sets it to -1;
   * getSortedTaskList skips tasks whose value is 0.
   */
  public int ivProcType = 0;
  /**
   * Shared by every task issued in one addNewTasks call; together with ivProcType it forms the
   * task group identifier.
   */
  public long ivIssueMillis = 0L;
  public long ivIssuerID = 0L;
  public String ivIssuerGroup = null;
  public String ivHoSIssuedGroup = null;
  public String ivComment = null;
  public String ivDetails = null;
  public String ivFavoritGroup = null;
  public long ivFavoritID = 0L;
  public String ivErledigerGroup = null;
  public long ivErledigerID = 0L;
  public long ivFinishMillis = 0L;
  public int ivObjectType = 0;
  public long ivObjectID = 0L;
  /**
   * Integer.MIN_VALUE marks a fixed-day task. It is written as an empty field, and readInitString
   * reads it back with the default MIN_VALUE.
   */
  public int ivPeriodEnd = Integer.MIN_VALUE;
  public int ivPeriodFrequency = 0;
  /**
   * Days on which a period task was carried out, kept ascending and free of duplicates by
   * addKnips.
   */
  public int[] ivKnipser = null;
  /**
   * Parallel to ivKnipser: the actual day of execution where it differs from the knips day,
   * otherwise Integer.MIN_VALUE.
   */
  public int[] ivActionDatesForKnipser = null;
  /**
   * Only an int[] value is written into the init string; any other object is written as an empty
   * field and so becomes null after a round trip, a copy or serialization.
   */
  public Object ivExtraObject = null;

  // nur zur Laufzeit
  public transient TreeSet ivNextExecDates = null;
  /**
   * Group of the owning object, set by clientSafety or the copy constructor; it is not part of the
   * init string, so equals and hashCode ignore it.
   */
  public transient String ivGroup = null;

  /**
   * Externalizable needs a public no-argument constructor; addNewTasks also starts from this empty
   * task.
   */
  public TaskExtended()
  {
  }

  /**
   * Copies by writing and re-reading the init string, so the arrays are new instances. The
   * transient ivGroup has to be carried over by hand, and the execution-day cache is not copied.
   */
  public TaskExtended(TaskExtended orig)
  {
    this(orig.getInitString());
    ivGroup = orig.ivGroup;
  }

  /**
   * Liest das Format von getInitString().
   */
  public TaskExtended(String initString)
  {
    readInitString(initString);
  }

  /**
   * Reads the fields in exactly the order getInitString writes them, using the running index c;
   * each default passed to Zeile equals the field's initializer.
   */
  private void readInitString(String initString)
  {
    Zeile z = new Zeile(initString, '|');
    int c = 0;
    ivStatus = z.getInt(c++, STATUS_PENDING);
    ivDatum = z.getInt(c++, 0);
    ivTime = z.getInt(c++, 0);
    ivDescription = z.getStringB64(c++, null);
    ivPseudoID = z.getLong(c++, 0L);
    ivProcType = z.getInt(c++, 0);
    ivIssueMillis = z.getLong(c++, 0L);
    ivIssuerID = z.getLong(c++, 0L);
    ivIssuerGroup = z.getStringB64(c++, null);
    ivHoSIssuedGroup = z.getStringB64(c++, null);
    ivComment = z.getStringB64(c++, null);
    ivDetails = z.getStringB64(c++, null);
    ivFavoritGroup = z.getStringB64(c++, null);
    ivFavoritID = z.getLong(c++, 0L);
    ivErledigerGroup = z.getStringB64(c++, null);
    ivErledigerID = z.getLong(c++, 0L);
    ivFinishMillis = z.getLong(c++, 0L);
    ivObjectType = z.getInt(c++, 0);
    ivObjectID = z.getLong(c++, 0L);
    ivPeriodEnd = z.getInt(c++, Integer.MIN_VALUE);
    ivPeriodFrequency = z.getInt(c++, 0);
    // The array fields pass null as the default, so a missing field gives a null array through
    // readIntArray.
    ivKnipser = readIntArray(z.getStringNONEmpty(c++, null));
    ivActionDatesForKnipser = readIntArray(z.getStringNONEmpty(c++, null));
    int[] extra = readIntArray(z.getStringNONEmpty(c++, null));
    // The extra object is therefore always an int[] or null after reading.
    ivExtraObject = extra;
  }

  /**
   * Writes 24 fields, each followed by '|' including the last: numbers in decimal, text through
   * appendB64 and arrays through appendIntArray. A new task begins "1|<day>|0|" with an empty
   * description field. Any new field must be added in the same position in readInitString.
   */
  public String getInitString()
  {
    StringBuilder msb = new StringBuilder(300);
    msb.append(ivStatus).append(TRENNER);
    msb.append(ivDatum).append(TRENNER);
    msb.append(ivTime).append(TRENNER);
    appendB64(msb, ivDescription);
    msb.append(ivPseudoID).append(TRENNER);
    msb.append(ivProcType).append(TRENNER);
    msb.append(ivIssueMillis).append(TRENNER);
    msb.append(ivIssuerID).append(TRENNER);
    appendB64(msb, ivIssuerGroup);
    appendB64(msb, ivHoSIssuedGroup);
    appendB64(msb, ivComment);
    appendB64(msb, ivDetails);
    appendB64(msb, ivFavoritGroup);
    msb.append(ivFavoritID).append(TRENNER);
    appendB64(msb, ivErledigerGroup);
    msb.append(ivErledigerID).append(TRENNER);
    msb.append(ivFinishMillis).append(TRENNER);
    msb.append(ivObjectType).append(TRENNER);
    msb.append(ivObjectID).append(TRENNER);
    // Left empty for fixed-day tasks so that reading restores Integer.MIN_VALUE.
    if (ivPeriodEnd != Integer.MIN_VALUE)
      msb.append(ivPeriodEnd);
    msb.append(TRENNER);
    msb.append(ivPeriodFrequency).append(TRENNER);
    appendIntArray(msb, ivKnipser);
    appendIntArray(msb, ivActionDatesForKnipser);
    // Any extra object that is not an int[] is written like a null array.
    appendIntArray(msb, ivExtraObject instanceof int[] ? (int[])ivExtraObject : null);
    return msb.toString();
  }

  /**
   * Init-String der geaenderten Aufgabe; die Aufgabe selbst bleibt unveraendert. Unveraendert
   * bleiben: status -1, newDate null, timePref Integer.MAX_VALUE, startPeriod/endPeriod
   * Integer.MIN_VALUE, frequency -1. knipsDate (nicht Integer.MIN_VALUE) vermerkt eine Durchfuehrung
   * einer Periodenaufgabe, knipsActionDays den davon abweichenden Tag der Durchfuehrung.
   */
  public String getInitString(int status, String commentToAdd, Date newDate, int timePref, int startPeriod,
                              int endPeriod, int frequency, int knipsDate, int knipsActionDays)
  {
    // Works on a parsed copy, so this task and its cached dates stay untouched.
    TaskExtended te = new TaskExtended(getInitString());
    if (status != -1 && status != te.ivStatus)
    {
      te.ivStatus = status;
      // isFinished checks the new status. Finishing or starting a task records the current,
      // undisguised user as the finisher; only a finished status also gets a finish time, so
      // setting IN_PROGRESS stores 0.
      if (te.isFinished() || status == STATUS_IN_PROGRESS)
      {
        te.ivErledigerID = UserManager.getUserIDWithoutDisguise();
        te.ivErledigerGroup = UserManager.getUserGroupWithoutDisguise();
        // Example: a pending task set to 3 gets the current user and the current time; the same
        // task set to 2 gets the user and 0.
        te.ivFinishMillis = te.isFinished() ? System.currentTimeMillis() : 0L;
      }
      else
      {
        te.ivErledigerID = 0L;
        te.ivErledigerGroup = null;
        te.ivFinishMillis = 0L;
      }
    }
    // Blank comments are ignored; callers pass "" to mean no comment. A non-blank one is trimmed
    // and appended on a new line.
    if (commentToAdd != null && commentToAdd.trim().length() != 0)
    {
      if (te.ivComment == null || te.ivComment.trim().length() == 0)
        te.ivComment = commentToAdd.trim();
      else
        te.ivComment = te.ivComment + "\n" + commentToAdd.trim();
    }
    if (newDate != null)
      te.ivDatum = (int)(newDate.getTime() / 86400000L);
    if (timePref != Integer.MAX_VALUE)
      te.ivTime = timePref;
    // Applied after newDate, so startPeriod wins if both are given.
    if (startPeriod != Integer.MIN_VALUE)
      te.ivDatum = startPeriod;
    if (endPeriod != Integer.MIN_VALUE)
      te.ivPeriodEnd = endPeriod;
    if (frequency != -1)
      te.ivPeriodFrequency = frequency;
    if (knipsDate != Integer.MIN_VALUE)
      te.addKnips(knipsDate, knipsActionDays);
    return te.getInitString();
  }

  /**
   * Vermerkt die Durchfuehrung am Tag knipsDate; die Liste bleibt aufsteigend sortiert, ein schon
   * vermerkter Tag wird nicht doppelt eingetragen.
   */
  private void addKnips(int knipsDate, int actionDay)
  {
    // An already recorded day leaves both arrays and the cache unchanged.
    int n = ivKnipser == null ? 0 : ivKnipser.length;
    for (int i = 0; i < n; i++)
      if (ivKnipser[i] == knipsDate)
        return;
    // Both arrays are rebuilt one longer. Example: knips {10, 20} with action days {a, b}, adding
    // 15 with 16, gives {10, 15, 20} and {a, 16, b}.
    int[] nk = new int[n + 1];
    int[] na = new int[n + 1];
    int j = 0;
    boolean drin = false;
    for (int i = 0; i < n; i++)
    {
      // The new day is inserted before the first larger entry, and drin makes sure it is inserted
      // only once.
      if (!drin && knipsDate < ivKnipser[i])
      {
        nk[j] = knipsDate;
        na[j++] = actionDay;
        drin = true;
      }
      nk[j] = ivKnipser[i];
      // A null or shorter action-day array is padded with Integer.MIN_VALUE, so both arrays always
      // end up the same length.
      na[j++] = ivActionDatesForKnipser != null && i < ivActionDatesForKnipser.length ? ivActionDatesForKnipser[i] : Integer.MIN_VALUE;
    }
    // The day is larger than every entry (or the list was empty), so it goes at the end.
    if (!drin)
    {
      nk[j] = knipsDate;
      na[j] = actionDay;
    }
    ivKnipser = nk;
    ivActionDatesForKnipser = na;
    // The recorded day changes which execution counts as next, so the cached dates are dropped.
    ivNextExecDates = null;
  }

  /**
   * Null and "" are both written as an empty field.
   */
  private static void appendB64(StringBuilder msb, String s)
  {
    if (s != null && s.length() != 0)
      msb.append(Base64Manager.encodeBase64(s));
    msb.append(TRENNER);
  }

  /**
   * Null and an empty array both produce an empty field; other arrays become comma-separated
   * decimals, for example {3, 7} becomes "3,7".
   */
  private static void appendIntArray(StringBuilder msb, int[] arr)
  {
    if (arr != null)
    {
      for (int i = 0; i < arr.length; i++)
      {
        if (i != 0)
          msb.append(",");
        msb.append(arr[i]);
      }
    }
    msb.append(TRENNER);
  }

  /**
   * Entries that Zeile cannot read as int become Integer.MIN_VALUE.
   */
  private static int[] readIntArray(String s)
  {
    if (s == null)
      return null;
    Zeile z = new Zeile(s, ',');
    int[] arr = new int[z.size()];
    for (int i = 0; i < arr.length; i++)
      arr[i] = z.getInt(i, Integer.MIN_VALUE);
    return arr;
  }

  /**
   * Transient fields are not stored; they are rebuilt at run time.
   */
  public void writeExternal(ObjectOutput out) throws IOException
  {
    out.writeObject(getInitString());
  }

  /**
   * Reads back the single string written by writeExternal.
   */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    readInitString((String)in.readObject());
  }

  /**
   * Gleich sind zwei Aufgaben mit gleichem Inhalt (gleichem Init-String).
   */
  public boolean equals(Object obj)
  {
    // Each call builds both init strings in full, so comparing costs as much as serializing both
    // tasks.
    if (obj instanceof TaskExtended)
      return getInitString().equals(((TaskExtended)obj).getInitString());
    return false;
  }

  /**
   * Hashes the same string equals compares, which keeps the two methods consistent.
   */
  public int hashCode()
  {
    return getInitString().hashCode();
  }

  /**
   * Ergaenzt die Laufzeitangaben aus dem Objekt, an dem die Aufgabe haengt. Aufgaben an Benutzern
   * verweisen weiter auf ihre Maus oder ihren Kaefig.
   */
  public void clientSafety(IDObject ido)
  {
    // A null object changes nothing. Otherwise ivGroup is always taken from the object.
    if (ido != null)
    {
      ivGroup = ido.getGroup();
      // The object reference is filled in only when it is still unset and the owner is not a User,
      // so tasks held by a user keep pointing at their mouse or cage.
      if (ivObjectID == 0L && !(ido instanceof User))
      {
        ivObjectID = ido.getID();
        ivObjectType = ido.getTyp();
      }
    }
  }

  /**
   * Statuses 3 to 6 count as finished.
   */
  public boolean isFinished()
  {
    return contains(FINISHED_STATUS, ivStatus);
  }

  public boolean isPeriodTask()
  {
    return ivPeriodEnd != Integer.MIN_VALUE;
  }

  public boolean isFixedDayTask()
  {
    return ivPeriodEnd == Integer.MIN_VALUE;
  }

  /**
   * Returns the largest recorded day, or Integer.MIN_VALUE when nothing is recorded.
   */
  public int getLatestKnipsDate()
  {
    int res = Integer.MIN_VALUE;
    if (ivKnipser != null)
      for (int i = 0; i < ivKnipser.length; i++)
        if (ivKnipser[i] > res)
          res = ivKnipser[i];
    return res;
  }

  /**
   * Tage von today bis zur naechsten Faelligkeit (negativ = ueberfaellig). Bei Periodenaufgaben
   * zaehlt die frueheste noch nicht erledigte Ausfuehrung; gibt es keine mehr, das Periodenende.
   */
  public int getMinimumDays(int today)
  {
    // Example: due on day 100, today 103, gives -3.
    if (isFixedDayTask())
      return ivDatum - today;
    // The cache is computed once with the today of the first call; later calls with another day
    // reuse it.
    if (ivNextExecDates == null)
      ivNextExecDates = PeriodTaskHelper.getDates(this, today);
    // Execution days up to the latest recorded one count as done, even if earlier ones were
    // skipped.
    int latest = getLatestKnipsDate();
    // The TreeSet iterates in ascending order, so the first day after the latest knips is the
    // earliest open one; with days {100, 103, 106}, latest 103 and today 104 the result is 2.
    for (Iterator it = ivNextExecDates.iterator(); it.hasNext();)
    {
      int d = ((Integer)it.next()).intValue();
      if (d > latest)
        return d - today;
    }
    // When every execution is done, the task counts as due at the period end.
    return ivPeriodEnd - today;
  }

  /**
   * Die Farbe der Standardaufgabe, sonst die allgemeine Dreiecksfarbe.
   */
  public Color getColor(String group)
  {
    // The color is looked up in the given group's standard-task definitions; tasks with no
    // definition or no color get the general triangle color.
    StandardTask st = StandardTask.findTask(group, ivProcType);
    if (st != null && st.ivTriangleColor != null)
      return st.ivTriangleColor;
    return TaskColor.STANDARD_TASK_TRIANGLE_COLOR;
  }

  public String getDescription(String group)
  {
    return getDescription(group, true, ivExtraObject);
  }

  public String getDescription(String group, boolean withMark)
  {
    return getDescription(group, withMark, ivExtraObject);
  }

  /**
   * Standardaufgaben (ivProcType > 0) heissen wie ihre Definition, ein eigener Text wird
   * angehaengt; individuelle Aufgaben tragen ihren Text.
   */
  public String getDescription(String group, boolean withMark, Object extra)
  {
    // The task's own text is trimmed, and a null description becomes "".
    String own = ivDescription == null ? "" : ivDescription.trim();
    if (ivProcType > 0)
    {
      String std = StandardTask.getDescription(group, ivProcType, null, withMark, extra);
      // If the standard task cannot be resolved, it shows as "#" plus its number, with the marker
      // prefix when withMark is set.
      if (std == null)
        std = (withMark ? StandardTask.getMDPrefix(ivProcType) : "") + "#" + ivProcType;
      // Example: "Weigh" with own text "left" gives "Weigh (left)".
      return own.length() == 0 ? std : std + " (" + own + ")";
    }
    // Tasks with ivProcType 0 or less show only their own text, with the marker prefix when
    // withMark is set.
    return (withMark ? StandardTask.getMDPrefix(ivProcType) : "") + own;
  }

  public String getDescriptionOhneKlammer(String group)
  {
    return getDescription(group, false, ivExtraObject);
  }

  public String getIssuerGroup(String defGroup)
  {
    return ivIssuerGroup != null ? ivIssuerGroup : defGroup;
  }

  /**
   * Any status outside 1..6 shows as the TASK_UNKNOWN label.
   */
  public String getStatusString()
  {
    // Example: status 3 reads STATUS_BABELS[2], which is TASK_DONE.
    if (ivStatus >= 1 && ivStatus <= STATUS_BABELS.length)
      return Babel.get(STATUS_BABELS[ivStatus - 1]);
    return Babel.get("TASK_UNKNOWN");
  }

  public String getDatumString()
  {
    return DatumFormat.getJustDateString(ivDatum);
  }

  /**
   * Feste Aufgaben: Datum und Tageszeit; Periodenaufgaben: Beginn - Ende und Frequenz.
   */
  public String getDateTime()
  {
    // Starts with the start day, which is also the only day of a fixed task.
    StringBuilder msb = new StringBuilder(DatumFormat.getJustDateString(ivDatum));
    if (isPeriodTask())
    {
      msb.append(" - ").append(DatumFormat.getJustDateString(ivPeriodEnd));
      // Every weekday pattern from 128 to 255 uses the single 128 label; for example 133 is
      // labeled like 128. A frequency not in FREQ_INTS gets no label.
      int f = getWeekDayPatternIfRelevant(ivPeriodFrequency) != -1 ? 128 : ivPeriodFrequency;
      for (int i = 0; i < FREQ_INTS.length; i++)
        if (FREQ_INTS[i] == f)
          msb.append(" (").append(Babel.get(FREQ_STRINGS[i])).append(")");
    }
    // A time of 0 ("anytime") is left out; other values get their short label.
    if (ivTime != 0)
    {
      for (int i = 0; i < TIME_INTS.length; i++)
        if (TIME_INTS[i] == ivTime)
          msb.append(" ").append(Babel.get(TIME_STRINGS_SHORT[i]));
    }
    return msb.toString();
  }

  /**
   * Kurzbeschreibung fuer das Sitzungsprotokoll.
   */
  public String getFactSheetDesc(String user)
  {
    // The description is resolved in the issuer's group, falling back to the given user parameter
    // when the issuer group is null.
    return new StringBuilder("\"").append(getDescription(getIssuerGroup(user), true, ivExtraObject)).append("\" [")
      .append(getStatusString()).append(", ").append(getDateTime()).append("]").toString();
  }

  /**
   * Aufgaben, die gemeinsam fuer mehrere Objekte erteilt wurden, haben denselben Zeitpunkt und
   * dieselbe Prozedur.
   */
  public LongPunkt getTaskGroupIdentifier()
  {
    // Equality depends on LongPunkt.equals over these two numbers.
    return new LongPunkt(ivIssueMillis, ivProcType);
  }

  public boolean belongsToTaskGroup(LongPunkt taskGroupIdentifier)
  {
    // A null identifier never matches.
    return taskGroupIdentifier != null && taskGroupIdentifier.equals(getTaskGroupIdentifier());
  }

  // ------------------------------------------------------------------ statics

  private static boolean contains(int[] arr, int val)
  {
    // A null array contains nothing.
    if (arr != null)
      for (int i = 0; i < arr.length; i++)
        if (arr[i] == val)
          return true;
    return false;
  }

  /**
   * Das Wochentagsmuster einer Frequenz 128 + Bits, sonst -1.
   */
  public static int getWeekDayPatternIfRelevant(int frequency)
  {
    // The pattern is the value above 128, for example 131 gives 3; values of 256 and up, and
    // values below 128, give -1.
    if (frequency >= 128 && frequency < 256)
      return frequency - 128;
    return -1;
  }

  /**
   * Alle DisplayTasks muessen einen der erlaubten Status haben.
   */
  public static boolean statusAllowed(Vector displayTasks, int[] allowed)
  {
    // A null or empty list, or null allowed statuses, counts as not allowed.
    if (displayTasks == null || displayTasks.isEmpty() || allowed == null)
      return false;
    for (Iterator it = displayTasks.iterator(); it.hasNext();)
    {
      Object o = it.next();
      // Any element that is not a DisplayTask, or that has no task, makes the whole check fail.
      if (!(o instanceof DisplayTask))
        return false;
      DisplayTask dt = (DisplayTask)o;
      if (dt.ivTask == null || !contains(allowed, dt.ivTask.ivStatus))
        return false;
    }
    return true;
  }

  /**
   * Erledigte, abgelehnte und zurueckgezogene Aufgaben werden nach den Einstellungen gezeigt,
   * es sei denn, ignorePrefs.
   */
  public static boolean shouldTaskBeShown(TaskExtended task, String group, boolean ignorePrefs)
  {
    // A null task or group is hidden even when ignorePrefs is set.
    if (task == null || group == null)
      return false;
    // With ignorePrefs set, the user's display settings are skipped entirely.
    if (ignorePrefs)
      return true;
    // Only done, rejected and withdrawn tasks consult the settings.
    switch (task.ivStatus)
    {
      case STATUS_DONE:
        return DefaultManager.showDoneTasks();
      case STATUS_REJECTED:
        return DefaultManager.showRejectedTasks();
      case STATUS_WITHDRAWN:
        return DefaultManager.showWithdrawnTasks();
      // Pending, in-progress and unfinished-removed tasks are always shown.
      default:
        return true;
    }
  }

  /**
   * Die Objekte (Maus/Kaefig), an denen die DisplayTasks haengen, in deren Reihenfolge.
   */
  public static Vector collectIDObjects(Vector displayTasks)
  {
    // Duplicates are kept; elements that are not DisplayTasks, and DisplayTasks without an
    // underlying object, are skipped.
    Vector erg = new Vector();
    if (displayTasks != null)
    {
      for (Iterator it = displayTasks.iterator(); it.hasNext();)
      {
        Object o = it.next();
        // The result keeps the order of the DisplayTasks.
        if (o instanceof DisplayTask)
        {
          IDObject ido = ((DisplayTask)o).getUnderlying();
          if (ido != null)
            erg.add(ido);
        }
      }
    }
    return erg;
  }

  /**
   * Die Maeuse der ausgewaehlten Aufgaben: die Maus selbst bzw. die Maeuse im Kaefig, ohne
   * Doppelte.
   */
  public static Vector getTheImplicitlySelectedMice(Vector objects)
  {
    // Elements may be DisplayTasks or IDObjects; objects that are neither mouse nor cage add no
    // mice.
    Vector erg = new Vector();
    if (objects != null)
    {
      // Duplicates are detected with the mice's equals and hashCode, and the first occurrence
      // keeps its place.
      HashSet schon = new HashSet();
      for (Iterator it = objects.iterator(); it.hasNext();)
      {
        Object o = it.next();
        // Any element that is not a DisplayTask is cast to IDObject directly.
        IDObject ido = o instanceof DisplayTask ? ((DisplayTask)o).getUnderlying() : (IDObject)o;
        Vector mice = new Vector();
        if (ido instanceof Mouse)
          mice.add(ido);
        else if (ido instanceof Cage)
          ((Cage)ido).addActualMice(mice);
        for (int i = 0; i < mice.size(); i++)
          if (schon.add(mice.elementAt(i)))
            erg.add(mice.elementAt(i));
      }
    }
    return erg;
  }

  /**
   * Fuellt die Auswahl fuer den Favoriten: optional "unveraendert" (-2), immer "kein Favorit" (-1),
   * dann die Benutzer, die alle Objekte anfassen duerfen.
   *
   * @return true, wenn es mindestens einen Benutzer gibt
   */
  public static boolean getFavoritChoices(Vector objects, Vector names, Vector ids, Vector groups, boolean withUnchanged)
  {
    // The three vectors are filled in step, so index i describes the same choice in each.
    if (withUnchanged)
    {
      names.add(Babel.get("UNCHANGED"));
      ids.add(new Long(-2L));
      groups.add("");
    }
    // "No favorite" is always added, before any user.
    names.add(Babel.get("NO_FAVORITE"));
    ids.add(new Long(-1L));
    groups.add("");
    // The users come from UserManager.getTouchyUsers for the given objects.
    Vector users = UserManager.getTouchyUsers(objects);
    // The special entries do not count; the result is true only if a real user was added.
    boolean res = false;
    if (users != null)
    {
      for (Iterator it = users.iterator(); it.hasNext();)
      {
        User user = (User)it.next();
        names.add(user.getName());
        ids.add(new Long(user.getID()));
        groups.add(user.getGroup());
        res = true;
      }
    }
    return res;
  }

  /**
   * Server: traegt die Aufgabe ein oder ersetzt die mit derselben ivPseudoID.
   */
  public static void addOrReplaceTask(IDObject obj, String key, TaskExtended task, Long generalSRId, HashMap srOverride)
  {
    // A null object, key or task is ignored without any change.
    if (obj == null || key == null || task == null)
      return;
    // The service room override is recorded only for objects that can sit in a room and only when
    // both the id and the map are given.
    if (obj.canSitInRoom() && generalSRId != null && srOverride != null)
    {
      // muss wieder in den Servicebereich (wenn gesetzt)
      srOverride.put(obj.getIdentifierString(), generalSRId);
    }
    // Only the first entry with the same pseudo ID is replaced.
    TaskExtended[] arr = (TaskExtended[])obj.get(key);
    TaskExtended[] narr;
    int ind = -1;
    if (arr != null)
      for (int i = 0; i < arr.length && ind == -1; i++)
        if (arr[i] != null && arr[i].ivPseudoID == task.ivPseudoID)
          ind = i;
    if (ind != -1)
    {
      // The change is made on a clone and stored with set, so the array the object held before is
      // not changed in place.
      narr = arr.clone();
      narr[ind] = task;
    }
    else
    {
      // A task not found yet is appended at the end.
      int n = arr == null ? 0 : arr.length;
      narr = new TaskExtended[n + 1];
      if (arr != null)
        System.arraycopy(arr, 0, narr, 0, n);
      narr[n] = task;
    }
    obj.set(key, narr);
  }

  /**
   * Server: entfernt die Aufgabe mit der ivPseudoID taskID.
   */
  public static void removeTask(IDObject obj, String key, long taskID)
  {
    // A null object or key is ignored without any change.
    if (obj == null || key == null)
      return;
    TaskExtended[] arr = (TaskExtended[])obj.get(key);
    if (arr == null)
      return;
    Vector v = new Vector();
    for (int i = 0; i < arr.length; i++)
      if (arr[i] != null && arr[i].ivPseudoID != taskID)
        v.add(arr[i]);
    // Null entries are dropped as well, so the array is also rewritten when it held nulls but no
    // matching task.
    if (v.size() != arr.length)
    {
      TaskExtended[] narr = null;
      // When nothing is left, null is stored instead of an empty array.
      if (!v.isEmpty())
      {
        narr = new TaskExtended[v.size()];
        v.toArray(narr);
      }
      obj.set(key, narr);
    }
  }

  /**
   * Client: schickt pro Gruppe die MREMTASK-Kommandos fuer die DisplayTasks. Die Aufgabe wird auch
   * beim Erlediger und beim Favoriten entfernt.
   */
  public static void removeTasks(HashMap displayTasksByGroup)
  {
    // One request per group, carrying all of that group's remove lines joined by newlines; empty
    // or null vectors send nothing.
    for (Iterator it = displayTasksByGroup.keySet().iterator(); it.hasNext();)
    {
      String group = (String)it.next();
      Vector v = (Vector)displayTasksByGroup.get(group);
      if (v == null || v.isEmpty())
        continue;
      StringBuilder msb = new StringBuilder();
      for (Iterator it2 = v.iterator(); it2.hasNext();)
      {
        DisplayTask dt = (DisplayTask)it2.next();
        if (msb.length() != 0)
          msb.append("\n");
        msb.append(getRemoveCommand(group, dt));
      }
      // The answer returned by the server is not used here.
      RequestManager.sendCommandRequestAndGetAnswer(msb.toString(), group);
    }
  }

  /**
   * MREMTASK OBJ_ID OBJ_TYPE TASK_ID ERLEDIGER_ID FAVORIT_ID FAVORIT_GROUP_B64 ERLEDIGER_GROUP_B64
   */
  static String getRemoveCommand(String group, DisplayTask dt)
  {
    // The target object is the one the DisplayTask came from, which can differ from ivObjectID for
    // tasks shown at a user.
    TaskExtended t = dt.ivTask;
    StringBuilder msb = new StringBuilder();
    // The service room tag, if any, is put in front of the command on the same line.
    msb.append(CommandManagerExecutive.getServiceRoomTag(group, dt.ivComeFromType, dt.ivComeFromID, ""));
    msb.append("MREMTASK ").append(dt.ivComeFromID).append(" ").append(dt.ivComeFromType).append(" ");
    msb.append(t.ivPseudoID).append(" ");
    // The finisher and favorite IDs are sent only when their group is known, otherwise 0; a
    // missing group is sent as an empty last token.
    msb.append(t.ivErledigerGroup != null ? t.ivErledigerID : 0L).append(" ");
    msb.append(t.ivFavoritGroup != null ? t.ivFavoritID : 0L).append(" ");
    msb.append(t.ivFavoritGroup != null ? Base64Manager.encodeBase64(t.ivFavoritGroup) : "").append(" ");
    msb.append(t.ivErledigerGroup != null ? Base64Manager.encodeBase64(t.ivErledigerGroup) : "");
    return msb.toString();
  }

  /**
   * Haengt fuer die offene Standardaufgabe mit dem Autocompletion-Tag eine MALTERTASK-Zeile an, die
   * sie erledigt: eine feste Aufgabe bekommt Status 3, bei einer Periodenaufgabe wird die zum Tag
   * passende Ausfuehrung vermerkt.
   */
  public static void addTaskFinishsToComBuff(IDObject ido, String key, String acTag, long extraID, StringBuffer msb, int day)
  {
    // A null object or key adds nothing.
    if (ido == null || key == null)
      return;
    Vector tasks = StandardTask.getUnfinishedStandardTasks(ido, key, acTag, extraID);
    for (Iterator it = tasks.iterator(); it.hasNext();)
    {
      TaskExtended task = (TaskExtended)it.next();
      String init;
      // A fixed-day task is closed with status DONE; every other value is passed as its
      // "unchanged" marker.
      if (task.isFixedDayTask())
      {
        init = task.getInitString(STATUS_DONE, "", null, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, -1,
                                  Integer.MIN_VALUE, Integer.MIN_VALUE);
      }
      else
      {
        // A period task keeps its status and only gets an execution recorded.
        int knips = PeriodTaskHelper.getKnipsDate(task, day);
        // When PeriodTaskHelper finds no matching execution, the day itself is recorded.
        if (knips == Integer.MIN_VALUE)
          knips = day;
        // The action day is stored only when it differs. Example: day 105 with matching execution
        // 104 records knips 104 with action day 105.
        init = task.getInitString(-1, "", null, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, -1,
                                  knips, knips != day ? day : Integer.MIN_VALUE);
      }
      appendAlterLine(msb, ido, init);
    }
  }

  private static void appendAlterLine(StringBuffer msb, IDObject ido, String initString)
  {
    // A newline is added only when the buffer already has content that does not end in one, so
    // several helpers can share one buffer.
    if (msb.length() != 0 && msb.charAt(msb.length() - 1) != '\n')
      msb.append("\n");
    msb.append(CommandManagerExecutive.getServiceRoomTag(ido, ""));
    msb.append("MALTERTASK ").append(ido.getID()).append(" ").append(ido.getTyp()).append(" ");
    msb.append(Base64Manager.encodeBase64(initString));
  }

  public static void addTaskFinishsToMiceComBuff(Vector mice, String acTag, StringBuffer msb, int day)
  {
    // A null list adds nothing, and elements that are not mice are skipped.
    if (mice == null)
      return;
    for (Iterator it = mice.iterator(); it.hasNext();)
    {
      Object o = it.next();
      // extraID 0 is passed for these mouse tasks.
      if (o instanceof Mouse)
      {
        Mouse mouse = (Mouse)o;
        addTaskFinishsToComBuff(mouse, mouse.getTaskKey(), acTag, 0L, msb, day);
      }
    }
  }

  /**
   * Raumwechsel erledigt die Raumtransfer-Aufgaben der Maeuse.
   */
  public static void getRoomTransferTaskCommand(Vector changingMice, StringBuffer msb, int day)
  {
    // Passes the room-transfer autocompletion tag.
    addTaskFinishsToMiceComBuff(changingMice, "TASK_AC_ROOMTRANSFER", msb, day);
  }

  /**
   * Eine Pool-Aufgabe ist erledigt, wenn nach dem Umsetzen alle Maeuse ihrer Aufgabengruppe im
   * Kaefig cageID sitzen; dann wird sie bei allen diesen Maeusen erledigt.
   */
  public static void addExactPoolingTaskFinish(Vector mice, long cageID, StringBuffer msb, int day)
  {
    // An empty list or a cage id of 0 or less adds nothing.
    if (mice == null || mice.isEmpty() || cageID <= 0)
      return;
    // Moving mice count as already in the target cage, because their own cage is still the old
    // one.
    HashSet moving = new HashSet();
    for (Iterator it = mice.iterator(); it.hasNext();)
    {
      Object o = it.next();
      if (o instanceof Mouse)
        moving.add(((Mouse)o).getLongID());
    }
    // Each task group is checked only once per call, even if several moving mice belong to it.
    HashSet erledigt = new HashSet();
    for (Iterator it = mice.iterator(); it.hasNext();)
    {
      Object o = it.next();
      if (!(o instanceof Mouse))
        continue;
      Mouse mouse = (Mouse)o;
      Vector tasks = StandardTask.getUnfinishedStandardTasks(mouse, mouse.getTaskKey(), POOLING_TAG, 0L);
      for (Iterator it2 = tasks.iterator(); it2.hasNext();)
      {
        TaskExtended task = (TaskExtended)it2.next();
        LongPunkt lp = task.getTaskGroupIdentifier();
        // Skips groups already handled, which relies on LongPunkt's equals and hashCode.
        if (!erledigt.add(lp))
          continue;
        // Members are found in the current mouse's group: every mouse with an unfinished task of
        // this task group.
        Vector members = getMiceOfTaskGroup(mouse.getGroup(), lp);
        boolean alleDa = true;
        for (Iterator it3 = members.iterator(); it3.hasNext() && alleDa;)
        {
          Mouse m = (Mouse)it3.next();
          // Members that are not moving must already sit in cageID. Example: A and B move to cage
          // 7, and C sits in cage 7, so the task is done; if C sits in cage 8, nothing is added.
          if (!moving.contains(m.getLongID()))
          {
            Cage c = m.getActCage();
            alleDa = c != null && c.getID() == cageID;
          }
        }
        // Every unfinished task of the group on every member gets a DONE line, not only the tasks
        // of the moving mice.
        if (alleDa)
        {
          for (Iterator it3 = members.iterator(); it3.hasNext();)
          {
            Mouse m = (Mouse)it3.next();
            TaskExtended[] arr = (TaskExtended[])m.get(m.getTaskKey());
            for (int i = 0; arr != null && i < arr.length; i++)
            {
              // Tasks that are already finished are skipped, so no DONE line is repeated.
              if (arr[i] != null && !arr[i].isFinished() && arr[i].belongsToTaskGroup(lp))
                appendAlterLine(msb, m, arr[i].getInitString(STATUS_DONE, "", null, Integer.MAX_VALUE, Integer.MIN_VALUE,
                                                             Integer.MIN_VALUE, -1, Integer.MIN_VALUE, Integer.MIN_VALUE));
            }
          }
        }
      }
    }
  }

  private static Vector getMiceOfTaskGroup(String group, LongPunkt lp)
  {
    Vector erg = new Vector();
    // Only the actual mice of the group are scanned.
    Vector all = MouseManager.getActualObjects(group);
    if (all != null)
    {
      for (Iterator it = all.iterator(); it.hasNext();)
      {
        Mouse m = (Mouse)it.next();
        TaskExtended[] arr = (TaskExtended[])m.get(m.getTaskKey());
        for (int i = 0; arr != null && i < arr.length; i++)
        {
          if (arr[i] != null && !arr[i].isFinished() && arr[i].belongsToTaskGroup(lp))
          {
            erg.add(m);
            // The break makes sure each mouse is added only once.
            break;
          }
        }
      }
    }
    return erg;
  }

  /**
   * Client: erteilt eine neue Aufgabe fuer alle Objekte ids (Long) der Gruppe; alle bekommen
   * dieselbe Ausgabezeit (eine Aufgabengruppe) und je eine eigene ivPseudoID.
   *
   * @param onlyReturnCommand true: nur das Kommando liefern, nicht senden
   * @return die Kommandozeilen
   */
  public static String addNewTasks(String group, int objType, Date date, int periodEnd, String descr, int procType,
                                   int time, String details, int freq, long favoritID, String favoritGroup,
                                   Object extraObject, Vector ids, boolean onlyReturnCommand)
  {
    // Without ids or a date, nothing is sent and "" is returned.
    if (ids == null || ids.isEmpty() || date == null)
      return "";
    // One task object is reused for every id; its object id and pseudo ID are overwritten and
    // serialized within each pass, so each line carries its own values.
    TaskExtended te = new TaskExtended();
    te.ivIssueMillis = MilliSpender.getMillis();
    te.ivDatum = (int)(date.getTime() / 86400000L);
    te.ivPeriodEnd = periodEnd;
    // A fixed-day task always stores frequency 0, whatever freq was passed.
    te.ivPeriodFrequency = periodEnd == Integer.MIN_VALUE ? 0 : freq;
    te.ivDescription = descr;
    te.ivProcType = procType;
    te.ivTime = time;
    // A blank details text is stored as null.
    te.ivDetails = details != null && details.trim().length() != 0 ? details : null;
    te.ivStatus = STATUS_PENDING;
    te.ivIssuerID = UserManager.getUserIDWithoutDisguise();
    te.ivIssuerGroup = UserManager.getUserGroupWithoutDisguise();
    // A favorite is set only with a positive ID and a non-empty group.
    if (favoritID > 0 && favoritGroup != null && favoritGroup.length() != 0)
    {
      te.ivFavoritID = favoritID;
      te.ivFavoritGroup = favoritGroup;
    }
    te.ivObjectType = objType;
    te.ivExtraObject = extraObject;
    StringBuffer msb = new StringBuffer();
    for (Iterator it = ids.iterator(); it.hasNext();)
    {
      // The ids must be Long objects.
      long id = ((Long)it.next()).longValue();
      te.ivObjectID = id;
      // The issue time stays the same for every id, so all created tasks form one task group,
      // while each gets its own pseudo ID.
      te.ivPseudoID = MilliSpender.getMillis();
      if (msb.length() != 0)
        msb.append("\n");
      msb.append(CommandManagerExecutive.getServiceRoomTag(group, objType, id, ""));
      msb.append("MALTERTASK ").append(id).append(" ").append(objType).append(" ");
      msb.append(Base64Manager.encodeBase64(te.getInitString()));
    }
    String com = msb.toString();
    // With onlyReturnCommand set, the caller sends the returned lines itself.
    if (!onlyReturnCommand)
      RequestManager.sendCommandRequestAndGetAnswer(com, group);
    return com;
  }

  /**
   * Prueft das Aufgaben-Array eines Objekts: leere Eintraege fallen weg, von mehreren Eintraegen
   * mit derselben ivPseudoID bleibt der letzte.
   *
   * @return true, wenn etwas geaendert wurde
   */
  public static boolean polishTaskArray(IDObject ido)
  {
    // An object without a task key changes nothing.
    String key = ido == null ? null : ido.getTaskKey();
    if (key == null)
      return false;
    Object o = ido.get(key);
    if (!(o instanceof TaskExtended[]))
      return false;
    TaskExtended[] arr = (TaskExtended[])o;
    LinkedHashMap byID = new LinkedHashMap();
    for (int i = 0; i < arr.length; i++)
    {
      TaskExtended t = arr[i];
      if (t == null)
        continue;
      // Null entries, and tasks with ivProcType 0 and blank text, are dropped.
      if (t.ivProcType == 0 && (t.ivDescription == null || t.ivDescription.trim().length() == 0))
        continue;
      Long k = new Long(t.ivPseudoID);
      // Removing before putting moves the key to the end, so the last duplicate wins and sits
      // where it last appeared; [A(1), B(2), A'(1)] becomes [B, A'].
      byID.remove(k);
      byID.put(k, t);
    }
    // Same count means nothing was dropped, so nothing is written or committed.
    if (byID.size() == arr.length)
      return false;
    TaskExtended[] narr = null;
    if (!byID.isEmpty())
    {
      narr = new TaskExtended[byID.size()];
      byID.values().toArray(narr);
    }
    // An empty result is stored as null, then committed.
    ido.set(key, narr);
    ido.commit(false);
    return true;
  }

  /**
   * Eine Maus kommt aus einer anderen Gruppe: ihre Aufgaben verweisen auf die neue Maus, Benutzer
   * der alten Gruppe werden vergessen, Gruppenaufgaben werden zu individuellen Aufgaben.
   */
  public static void polishMouseTasksDuringImport(Mouse mouse)
  {
    TaskExtended[] arr = (TaskExtended[])mouse.get(mouse.getTaskKey());
    if (arr == null)
      return;
    String group = mouse.getGroup();
    // Null entries stay null at their index, so the array keeps its length.
    TaskExtended[] narr = new TaskExtended[arr.length];
    for (int i = 0; i < arr.length; i++)
    {
      // Each task is copied, so the original objects are not changed.
      if (arr[i] == null)
        continue;
      TaskExtended t = new TaskExtended(arr[i]);
      t.ivObjectID = mouse.getID();
      t.ivObjectType = 1;
      // Group tasks are turned into individual tasks: procType becomes -1 and the name resolved in
      // the issuer group becomes the description.
      if (StandardTask.isGroupTask(t.ivProcType))
      {
        String name = StandardTask.getDescription(t.ivIssuerGroup, t.ivProcType, t.ivDescription, false, null);
        t.ivProcType = -1;
        t.ivDescription = name;
      }
      // Issuer, favorite and finisher are kept only if their group is the mouse's group or
      // "service"; otherwise ID and group are cleared.
      if (!isKnownGroup(t.ivIssuerGroup, group))
      {
        t.ivIssuerID = 0L;
        t.ivIssuerGroup = null;
      }
      if (!isKnownGroup(t.ivFavoritGroup, group))
      {
        t.ivFavoritID = 0L;
        t.ivFavoritGroup = null;
      }
      if (!isKnownGroup(t.ivErledigerGroup, group))
      {
        t.ivErledigerID = 0L;
        t.ivErledigerGroup = null;
      }
      narr[i] = t;
    }
    mouse.set(mouse.getTaskKey(), narr);
  }

  private static boolean isKnownGroup(String g, String group)
  {
    // A null group is never known.
    return g != null && (g.equals(group) || g.equals("service"));
  }

  /**
   * Server: die Aufgaben, die die Maus einmal hatte und die inzwischen entfernt wurden, aus den
   * Kommandos ihrer Sitzungen; jeweils der letzte Stand. Ergebnis: die Init-Strings in Base64,
   * mit "#" getrennt.
   */
  public static Object collectDeletedTasks(long mouseID, String group)
  {
    // Dead objects are found too, so deleted mice still give results; no mouse gives "".
    IDObject mouse = ObjectStore.getObjectDeadOrAlive(1, mouseID, group, null, false);
    if (mouse == null)
      return "";
    // Pseudo IDs still present on the mouse; these are left out of the result.
    HashSet vorhanden = new HashSet();
    TaskExtended[] arr = (TaskExtended[])mouse.get(mouse.getTaskKey());
    for (int i = 0; arr != null && i < arr.length; i++)
      if (arr[i] != null)
        vorhanden.add(new Long(arr[i].ivPseudoID));
    LinkedHashMap lastByID = new LinkedHashMap();
    TreeSet sessions = mouse.getSessions();
    if (sessions != null)
    {
      String[] infos = new String[3];
      String idString = Long.toString(mouseID);
      for (Iterator it = sessions.iterator(); it.hasNext();)
      {
        long sid = ((Long)it.next()).longValue();
        // A negative session id refers to a session of the "service" group with the positive id.
        IDObject sess = sid >= 0 ? ObjectStore.getObjectDeadOrAlive(5, sid, group, null, false)
                        : ObjectStore.getObjectDeadOrAlive(5, -sid, "service", null, false);
        Vector coms = sess == null ? null : (Vector)sess.get("SES_COMMAND");
        if (coms == null)
          continue;
        for (Iterator it2 = coms.iterator(); it2.hasNext();)
        {
          Zeile lines = new Zeile((String)it2.next(), '\n');
          for (int l = 0; l < lines.size(); l++)
          {
            // extractInfos puts the bare command text into infos[0].
            CommandParser.extractInfos(lines.getString(l).trim(), infos);
            Zeile z = new Zeile(infos[0], ' ');
            // Only four-token MALTERTASK or MADDTASK lines whose object id is this mouse and whose
            // type is 1 are taken.
            if (z.size() == 4 && (z.getString(0).equals("MALTERTASK") || z.getString(0).equals("MADDTASK"))
                && z.getString(1).equals(idString) && z.getInt(2, -1) == 1)
            {
              try
              {
                TaskExtended t = new TaskExtended(Base64Manager.getDecodedString(z.getString(3)));
                Long k = new Long(t.ivPseudoID);
                // Removing before putting keeps the latest version per pseudo ID, in the order the
                // sessions and their commands are read.
                lastByID.remove(k);
                lastByID.put(k, t);
              }
              catch (Exception e)
              {
                // An unreadable line is logged and skipped; the scan goes on.
                Log.error("Unreadable task in session " + sid, e, TaskExtended.class);
              }
            }
          }
        }
      }
    }
    StringBuilder msb = new StringBuilder();
    for (Iterator it = lastByID.keySet().iterator(); it.hasNext();)
    {
      Long k = (Long)it.next();
      // Only tasks that the mouse no longer holds are returned.
      if (vorhanden.contains(k))
        continue;
      // '#' is not part of the Base64 alphabet, so it can separate the entries.
      if (msb.length() != 0)
        msb.append("#");
      msb.append(Base64Manager.encodeBase64(((TaskExtended)lastByID.get(k)).getInitString()));
    }
    return msb.toString();
  }

  /**
   * Client: liest die Antwort von collectDeletedTasks.
   */
  public static void interpretDeletedTasks(String s, Vector target)
  {
    // A null answer adds nothing.
    if (s == null)
      return;
    Zeile z = new Zeile(s, '#');
    for (int i = 0; i < z.size(); i++)
    {
      String init = z.getStringB64(i, null);
      // Blank entries are skipped; each remaining entry is decoded and parsed into a new task.
      if (init != null && init.trim().length() != 0)
        target.add(new TaskExtended(init.trim()));
    }
  }

  /**
   * Die Aufgaben der Maeuse (bzw. der einen Maus), nach Faelligkeit sortiert (frueheste zuerst).
   *
   * @param onlyOpen nur Status 1 und 2
   * @param useRestrictors nur Aufgaben, die die Regal-Hervorhebung (cvTaskRestrictors) zulaesst
   */
  public static Vector getSortedTaskList(Vector mice, Mouse mouse, boolean onlyOpen, boolean useRestrictors)
  {
    Vector all = new Vector();
    // A non-null mice list takes precedence, and mouse is then ignored; cages may appear in the
    // list too.
    if (mice != null)
      all.addAll(mice);
    else if (mouse != null)
      all.add(mouse);
    // Kept in a final local so the comparator can use it.
    final int heute = MyDate.HEUTE;
    Vector erg = new Vector();
    for (Iterator it = all.iterator(); it.hasNext();)
    {
      IDObject ido = (IDObject)it.next();
      TaskExtended[] arr = (TaskExtended[])ido.get(ido.getTaskKey());
      for (int i = 0; arr != null && i < arr.length; i++)
      {
        TaskExtended t = arr[i];
        // Null entries and tasks with ivProcType 0 are never listed.
        if (t == null || t.ivProcType == 0)
          continue;
        if (onlyOpen && !contains(UNFINISHED_STATUS, t.ivStatus))
          continue;
        // Sets ivGroup and fills a missing object reference before filtering and display.
        t.clientSafety(ido);
        // An empty restrictor set means no filtering.
        if (useRestrictors && !cvTaskRestrictors.isEmpty() && !TriangleRestrictor.isPresent(t, cvTaskRestrictors))
          continue;
        erg.add(t);
      }
    }
    // Collections.sort is stable, so tasks with equal days keep their collection order; the
    // comparator may fill each task's date cache.
    Collections.sort(erg, new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        int d1 = ((TaskExtended)o1).getMinimumDays(heute);
        int d2 = ((TaskExtended)o2).getMinimumDays(heute);
        return d1 < d2 ? -1 : (d1 > d2 ? 1 : 0);
      }
    });
    return erg;
  }

  /**
   * HTML-Tooltip der offenen Aufgaben.
   *
   * @param singleObject true: Aufgaben eines Objekts, ohne Spalte fuer die Maus
   */
  public static String getToolTipStringTasks(Vector mice, Mouse mouse, boolean singleObject)
  {
    Vector tasks = getSortedTaskList(mice, mouse, true, false);
    // No open tasks means no tooltip at all.
    if (tasks.isEmpty())
      return null;
    StringBuilder msb = new StringBuilder("<HTML><body marginwidth=\"5\" marginheight=\"5\"><table>");
    // The object column appears only when several objects are shown.
    appendTaskRows(msb, tasks, !singleObject);
    msb.append("</table></body></HTML>");
    return msb.toString();
  }

  /**
   * Aufgaben des Kaefigs und seiner Maeuse.
   */
  public static String getToolTipStringTasks(Cage cage)
  {
    Vector objects = new Vector();
    // The cage comes first, then its current mice, and the object column is always shown.
    objects.add(cage);
    cage.addActualMice(objects);
    Vector tasks = getSortedTaskList(objects, null, true, false);
    if (tasks.isEmpty())
      return null;
    StringBuilder msb = new StringBuilder("<HTML><body marginwidth=\"5\" marginheight=\"5\"><table>");
    appendTaskRows(msb, tasks, true);
    msb.append("</table></body></HTML>");
    return msb.toString();
  }

  private static void appendTaskRows(StringBuilder msb, Vector tasks, boolean withObject)
  {
    int heute = MyDate.HEUTE;
    for (Iterator it = tasks.iterator(); it.hasNext();)
    {
      TaskExtended t = (TaskExtended)it.next();
      // The cell color comes from the days until due, so overdue tasks color by their negative
      // value.
      Color bg = TaskColor.getBackgroundByTaskDays(t.getMinimumDays(heute));
      msb.append("<tr>");
      msb.append("<td bgcolor=\"").append(ColorManager.getHTMLColorString(bg)).append("\">").append(t.getDateTime()).append("</td>");
      if (withObject)
      {
        // Type 2 is looked up as type 2; every other type is looked up as type 1, in the group set
        // by clientSafety.
        IDObject ido = t.ivObjectType == 2 ? ObjectStore.getClientObject(2, t.ivObjectID, t.ivGroup)
                       : ObjectStore.getClientObject(1, t.ivObjectID, t.ivGroup);
        msb.append("<td>").append(ido != null ? ido.getBrowseName() : "").append("</td>");
      }
      msb.append("<td>").append(escape(t.getDescription(t.ivGroup, true, t.ivExtraObject))).append("</td>");
      msb.append("</tr>");
    }
  }

  private static String escape(String s)
  {
    if (s == null)
      return "";
    // '&' is replaced first so the entities added next are not escaped again; "a<b&c" becomes
    // "a&lt;b&amp;c".
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * Tooltip des Dreieck-Knopfs: Titel und die hervorgehobenen Aufgaben in ihrer Farbe.
   */
  public static String getToolTipStringForTriangleButton(String title, java.util.Collection restrictors)
  {
    StringBuilder msb = new StringBuilder("<HTML><body marginwidth=\"5\" marginheight=\"5\">");
    msb.append("<b>").append(escape(title)).append("</b>");
    if (restrictors != null && !restrictors.isEmpty())
    {
      msb.append("<table>");
      for (Iterator it = restrictors.iterator(); it.hasNext();)
      {
        TriangleRestrictor tr = (TriangleRestrictor)it.next();
        // A restrictor without a color is shown in the standard triangle color.
        msb.append("<tr><td bgcolor=\"").append(ColorManager.getHTMLColorString(tr.ivCol != null ? tr.ivCol : TaskColor.STANDARD_TASK_TRIANGLE_COLOR))
          .append("\">&nbsp;&nbsp;</td><td>").append(escape(tr.ivDisplay)).append("</td></tr>");
      }
      msb.append("</table>");
    }
    msb.append("</body></HTML>");
    return msb.toString();
  }
}
