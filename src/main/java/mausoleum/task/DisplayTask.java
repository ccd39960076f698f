/*
 * Wraps a copy of a task found on a mouse or user so the task tree and tables can show it, and
 * builds the task lists from those owners. init gathers tasks from all current mice and from the
 * current user through collect. Stale tasks go into a removal map keyed by group, and tasks passed
 * by TaskExtended.shouldTaskBeShown go into parallel task and owner vectors, which then replace
 * the contents of TaskTreeNode. Each DisplayTask gets a fresh id and clears the issuer, favorite
 * and finisher ids whose group is neither its own nor "service". Sorting and table identity use
 * the group|owner id|owner type|pseudo id string, while equals compares task fields only.
 */
package mausoleum.task;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.TreePath;

import mausoleum.cage.colors.TaskColor;
import mausoleum.helper.AllgUtils;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.FontManager;
import mausoleum.inspector.actions.task.TaskAction;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.mouse.TaskExtended;
import mausoleum.tables.TableFrameTasks;

public class DisplayTask extends IDObject
{                                           
  private static final long serialVersionUID = 1456L;

  public static final boolean CAGE_TASKS_POSSIBLE= false;

  /**
   * Values returned by getDateTyp: fixed-day tasks give 1 and every other task gives 2.
   */
  public static final int TYP_FIXED= 1;
  public static final int TYP_PERIOD= 2;

  // ID and type of the object on which this task is attached
  public final long ivComeFromID;
  /**
   * Taken from the owning object when constructed, whereas getUnderlying looks up the task's own
   * ivObjectID and ivObjectType.
   */
  public final int ivComeFromType;

  // Cached infos
  public transient String ivSortString= null;

  /**
   * Copy of the owner's task, so edits here leave the owner's task array untouched.
   */
  public TaskExtended ivTask= null;

  /**
   * initialisiert die Tasklisten
   */
  public static void init()
  {
    // Parallel vectors: collect adds a task and its owner together, so equal indexes pair a task
    // with the object it lies on.
    Vector tasks= new Vector();
    Vector idoTarget= new Vector();

    // Whole days since the epoch by integer division, so 1.5 days' worth of milliseconds gives 1.
    int jetzt= (int) (System.currentTimeMillis() / (24 * 60 * 60 * 1000) );
    boolean showFrame= false;

    // Mäuse sammeln
    HashMap displaytasksToRemoveByObjectGroup= new HashMap();
    // showFrame turns true when collect keeps any task whose minimum day distance is 2 or less.
    showFrame= collect(MouseManager.getActualObjectsOfAllGroups(), tasks, idoTarget, jetzt,
                       displaytasksToRemoveByObjectGroup);
    // damit wir die Tasks vom User selber und seine Gruppenzugehörigkeit sehen
    showFrame|= collect(AllgUtils.getVec(UserManager.getUserWithoutDisguise()), tasks, idoTarget, jetzt,
                        displaytasksToRemoveByObjectGroup);

    // ggf. Aufgabenfenster anzeigen lassen
    if (showFrame)
      TableFrameTasks.windowIsNecessary();

    // The tree is emptied before inserting, so repeated init calls replace the task lists rather
    // than adding to them.
    TaskTreeNode.ROOT.removeAllTasks();
    TaskTreeNode.clearUnterhaenger();

    TaskTreeNode.insert(tasks, idoTarget);

    if (!displaytasksToRemoveByObjectGroup.isEmpty() )
      TaskExtended.removeTasks(displaytasksToRemoveByObjectGroup);

    // With a main table open, the pending node is selected and the table is refreshed from that
    // selection.
    if (TableFrameTasks.hasMainTable() )
    {
      TreePath tp= new TreePath(new TaskTreeNode[]{TaskTreeNode.ROOT, TaskTreeNode.PENDING});
      TaskTreeNode.TREE.setSelectionPath(tp);
      TableFrameTasks.treeSelectionChanged();
    }
  }

  /**
   * collects all task from a vector of IDObjects into taskSammler and all
   * IDObjects from whos the tasks were collected into idoSammler
   */
  private static boolean collect(Vector idObjects, Vector taskSammler, Vector idoSammler, int jetzt, HashMap displayTasksToRemove)
  {
    final long now= System.currentTimeMillis();
    // Period-end checks use this day count from MyDate, while the six-week age check for finished
    // tasks uses now in milliseconds.
    final int roundetoday= new MyDate(new GregorianCalendar() ).getTage();
    boolean showFrame= false;

    if (idObjects != null)
    {
      for (int i= 0; i < idObjects.size(); i++)
      {
        // Set only for a user whose USR_MODE is 500; such a user then sees only tasks whose
        // ivHoSIssuedGroup equals the first group from UserManager, although stale tasks are still
        // queued for removal.
        String pseudoGuruAttentionGroup= null;
        IDObject ido= (IDObject)idObjects.elementAt(i);

        boolean useObject= false;
        // Mice are used only if touchable and users always; objects of any other type are skipped.
        if (ido instanceof Mouse)
        {
          Mouse mouse= (Mouse)ido;
          useObject= mouse.isTouchable();
        }
        else if (ido instanceof User)
        {
          useObject=true;
          if( ido.getInt("USR_MODE", 0)==500)
          {
            pseudoGuruAttentionGroup=UserManager.getFirstGroup();
          }
        }

        if( useObject)
        {
          TaskExtended[] arr= (TaskExtended[])ido.get(ido.getTaskKey() );
          if (arr != null)
          {
            for (int j= 0; j < arr.length; j++)
            {
              // Null entries and entries with ivProcType 0 are logged and skipped, never shown or
              // removed.
              if( arr[j]!=null && arr[j].ivProcType != 0)
              {
                arr[j].clientSafety(ido);
                if (shouldTaskBeRemoved(arr[j], now, roundetoday) )
                {
                  getRidOfTask(ido, displayTasksToRemove, arr[j]);
                }
                else if(pseudoGuruAttentionGroup != null && !pseudoGuruAttentionGroup.equals(arr[j].ivHoSIssuedGroup))
                {
                  System.out.println("Ignoring Task not issued for group "+pseudoGuruAttentionGroup);
                }
                else
                  // Tasks, die schon erledigt sind oder die noch nicht
                  // stattfinden duerfen landen gar nicht erst in der Tabelle
                {
                  // Computed before the visibility check but used only for showFrame; any value of
                  // 2 or less, including negatives, asks for the task window.
                  int datumsDifferenz= arr[j].getMinimumDays(jetzt);

                  String group= ido.getGroup();
                  // Tasks on objects without a group are never shown.
                  if (group != null && TaskExtended.shouldTaskBeShown(arr[j], group, false) )
                  {
                    taskSammler.addElement(new DisplayTask(arr[j], ido) );
                    idoSammler.add(ido);
                    if (datumsDifferenz <= 2)
                      showFrame= true;
                  }
                }
              }
              else
              {
                System.out.println("Ignoring empty Task-entry for "+ido);
              }
            }
          }
        }
      }
    }
    return showFrame;
  }

  private static boolean shouldTaskBeRemoved(TaskExtended task, long now, int today)
  {
    // A date of Integer.MIN_VALUE always marks the task for removal, whatever its kind.
    if (task.ivDatum == Integer.MIN_VALUE)
      return true;

    if (task.isFixedDayTask() )
    {
      // Six weeks is 1000L*60*60*24*7*6 = 3,628,800,000 ms, which exceeds the int range, hence the
      // long literal.
      if (task.isFinished() && ( (now - task.ivFinishMillis) > (1000L * 60 * 60 * 24 * 7 * 6) ) ) // 6 Wochen
        return true;  //6 Wochen> dann weg
      else
        return false;
    }
    else if (task.isPeriodTask() )
    {
      // A period ending today is kept; it goes only once its end day is before today.
      if (task.ivPeriodEnd < today)
        return true; // Ende erreicht
      else
        return false; // Ende liegt noch in der Zukunft
    }

    // Tasks that are neither fixed-day nor period tasks are always kept.
    return false;
  }

  /**
   * Removal entries are grouped by the owner's group; if the owner has no group, nothing is queued
   * and the task is simply not shown.
   */
  private static void getRidOfTask(IDObject ido, HashMap displayTasksToRemove, TaskExtended task)
  {
    String group= ido.getGroup();
    if (group != null)
    {
      Vector ttr= (Vector)displayTasksToRemove.get(group);
      if (ttr == null)
      {
        ttr= new Vector();
        displayTasksToRemove.put(group, ttr);
      }
      ttr.add(new DisplayTask(task, ido) );
    }
  }

  /**
   * In diesem Vector landen die DisplayTasks, deren Anzeigedatum
   * geändert werden darf.
   */
  public static void getPermittedDateChangeDisplayTasks(Vector orig, Vector target)
  {
    // target is cleared first and orig is left unchanged.
    target.clear();

    DisplayTask dt;
    Iterator iter= orig.iterator();
    while (iter.hasNext() )
    {
      dt= (DisplayTask)iter.next();

      // Only unfinished fixed-day tasks that pass the privilege check qualify, so period tasks
      // never do.
      if (!dt.ivTask.isFinished()
          && dt.ivTask.isFixedDayTask()
          && TaskAction.privilegeCheck(dt, "TASK_COM_CHANGE_DATE") ) // UND Befugnis besteht
        target.add(dt);
    }
  }
  /**
   * Liefert die Tasks, deren Datum oder Zeitpräferenz sich ändern würde.
   */
  public static Vector getChangingTaskVec(Vector orig, int neuTage, int neuTimePref)
  {
    Vector res= new Vector();

    if (orig != null)
    {

      DisplayTask dt;
      Iterator iter= orig.iterator();
      while (iter.hasNext() )
      {
        dt= (DisplayTask)iter.next();

        // Integer.MAX_VALUE means the time preference is not changing, so only the date is
        // compared. Example: with MAX_VALUE, neuTage 100 and a task dated 100, the task is not
        // added.
        if (neuTimePref != Integer.MAX_VALUE && dt.ivTask.ivTime != neuTimePref)
        {
          // Verschiebung der Zeitpraeferenz reicht
          res.add(dt);
        }
        else if (dt.ivTask.ivDatum != neuTage)
          res.add(dt);
      }
    }

    return res;
  }

  /**
   * Farbe entnehmen: vom ersten Element des Vektors.
   */
  public static Cursor createCursor(Vector displayTasks, boolean withColor)
  {
    Cursor cursor= null;
    try
    {
      // Starts from a 32-pixel square and shrinks it to the toolkit's best width if that is
      // smaller, but never enlarges it.
      int cursorSize= 32;
      Dimension d= Toolkit.getDefaultToolkit().getBestCursorSize(cursorSize, cursorSize);
      if (d.width < cursorSize)
        cursorSize= d.width;
      BufferedImage img= new BufferedImage(cursorSize, cursorSize, BufferedImage.TYPE_INT_ARGB);

      // An empty vector makes firstElement throw; the catch logs the error and the method returns
      // null.
      DisplayTask dt= (DisplayTask)displayTasks.firstElement();
      Color fg= Color.black, bg= Color.white;

      if (withColor)
      {
        // Days to the task plus one, clamped at 0. Example: a minimum of -3 days gives -2, which
        // becomes 0; an index past the table keeps black on white.
        int index= dt.ivTask.getMinimumDays(MyDate.HEUTE) + 1; // Tagesabstand
        if (index < 0)
          index= 0;

        if (index < TaskColor.TASK_DAYS_SCHEDULE_BOX_BACKGROUNDS.length)
        {
          bg= TaskColor.TASK_DAYS_SCHEDULE_BOX_BACKGROUNDS[index];
          fg= TaskColor.TASK_DAYS_SCHEDULE_BOX_FOREGROUNDS[index];
        }
      }

      Graphics g= img.getGraphics();
      g.setColor(bg);
      g.fillRect(0, 0, cursorSize, cursorSize);
      g.setColor(fg);
      g.drawRect(0, 0, cursorSize - 1, cursorSize - 1);
      // The cursor shows the number of dragged tasks, centred horizontally, with its hotspot at
      // (10, 10).
      String s= Integer.toString(displayTasks.size() );
      g.setFont(FontManager.getFont("SSB12") );
      int sw= g.getFontMetrics().stringWidth(s);
      g.drawString(s, (cursorSize - sw) / 2, cursorSize / 2 + 5);
      cursor= Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(10, 10), "TASKS");
    }
    catch (Exception e)
    {
      Log.error("Problem while creating task cursor", e, DisplayTask.class);
    }
    return cursor;
  }

  /**
   * Die Task wird kopiert und dem Objekt zugeordnet, auf dem sie liegt.
   */
  public DisplayTask(TaskExtended task, IDObject ido)
  {
    // The group, type and id of the owning object become this wrapper's group and its origin
    // fields.
    this(task, ido.getGroup(), ido.getTyp(), ido.getID() );
  }

  public DisplayTask(TaskExtended task, String group, int objType, long objID)
  {
    ivTask= new TaskExtended(task);
    ivComeFromID= objID;
    ivComeFromType= objType;
    set("IDO_GROUP", group);
    // The id comes from MilliSpender rather than from the owner, so each wrapper, including copies
    // queued for removal, gets its own id.
    setLong("IDO_ID", MilliSpender.getMillis() );

    commit(false);

    // Only the own group and "service" are allowed; for example, an issuer group differing from
    // both sets the issuer ID to 0.
    HashSet hs= new HashSet();

    hs.add(group);
    hs.add("service");

    if (ivTask.ivIssuerGroup == null || !hs.contains(ivTask.ivIssuerGroup) )
      ivTask.ivIssuerID= 0;

    if (ivTask.ivFavoritGroup == null || !hs.contains(ivTask.ivFavoritGroup) )
      ivTask.ivFavoritID= 0;

    if (ivTask.ivErledigerGroup == null || !hs.contains(ivTask.ivErledigerGroup) )
      ivTask.ivErledigerID= 0;

    // falls Periodentask, Liste der Durchführungen besorgen
    if (ivTask.isPeriodTask() )
    {
      // Period tasks precompute their execution dates from today, which the tooltip lists.
      ivTask.ivNextExecDates= PeriodTaskHelper.getDates(ivTask, MyDate.HEUTE);
    }
  }

  public boolean equals(Object no)
  {
    if (no instanceof DisplayTask)
    {
      DisplayTask displayTask= (DisplayTask)no;

      // Two wrappers are equal when their tasks share object id, object type, issue time and
      // pseudo id, regardless of owner fields or wrapper id.
      if (!(displayTask.ivTask.ivObjectID == ivTask.ivObjectID &&
            displayTask.ivTask.ivObjectType == ivTask.ivObjectType &&
            displayTask.ivTask.ivIssueMillis == ivTask.ivIssueMillis &&
            displayTask.ivTask.ivPseudoID == ivTask.ivPseudoID
           )
         )
        return false;
      else
        return true;
    }
    return false;
  }

  /**
   * gib die Beschreibung zurück ...
   */
  public String getName()
  {
    return ivTask.ivDescription;
  }

  public String getSortString()
  {
    // Built once and cached; the field is transient, so the cache is rebuilt after
    // deserialization. A null group appears as "null", as in "null|12|1|3".
    if (ivSortString == null)
    {
      ivSortString= new StringBuffer( String.valueOf(getGroup() ) ).append("|").
          append(ivComeFromID).append("|").append(ivComeFromType).
          append("|").append(ivTask.ivPseudoID).toString();
    }
    return ivSortString;
  }

  /**
   * Reusing the sort string gives MultiSortEntry.sort a stable key for keeping the visible rows.
   */
  public String getIdentifierString()
  {
    return getSortString();
  }

  /**
   * ToolTip erzeugen f. Task-Bäume,-Listen
   */
  public String getToolTipString()
  {
    String res= null;
    // A tooltip is built only for a non-blank comment or a period task with execution dates;
    // otherwise the result is null and no tooltip shows.
    boolean doit= (ivTask.ivComment != null && ivTask.ivComment.trim().length() != 0)
        || (ivTask.isPeriodTask() && ivTask.ivNextExecDates != null &&
            !ivTask.ivNextExecDates.isEmpty() );

    if (doit)
    {
      StringBuilder msb= new StringBuilder("<HTML><body marginwidth=\"5\" marginheight=\"5\">");
      boolean hat= false;
      if (ivTask.ivComment != null && ivTask.ivComment.trim().length() != 0)
      {
        // The comment is wrapped into HTML lines of 70 characters and shown in bold.
        msb.append("<b>").append(StringHelper.breakIntoHTMLLines(ivTask.ivComment, 70, new StringBuilder() ) ).append("</b>");
        hat= true;
      }

      // nächste Ausführungen, falls Perioden-Task
      if (ivTask.isPeriodTask() && ivTask.ivNextExecDates != null && !ivTask.ivNextExecDates.isEmpty() )
      {
        if (hat)
          msb.append("<hr>\n");

        msb.append("<table>");

        msb.append("<tr>");
        msb.append("<td colspan=2>").append(Babel.get("NEXT_DATES") ).append("</td>");
        msb.append("</tr>");

        Iterator iterator= ivTask.ivNextExecDates.iterator();
        // At most six dates are listed: past days in italics, today and later in bold.
        for (int anz= 0; iterator.hasNext() && anz < 6; anz++)
        {
          int tage= ( (Integer)iterator.next() ).intValue();
          msb.append("<tr>");
          if (tage < MyDate.HEUTE)
          {
            msb.append("<td><i>").append(DatumFormat.weekday(MyDate.getWochentag(tage) ) ).append("</i></td>");
            msb.append("<td><i>").append(DatumFormat.getJustDateString(tage) ).append("</i></td>");
          }
          else
          {
            msb.append("<td><b>").append(DatumFormat.weekday(MyDate.getWochentag(tage) ) ).append("</b></td>");
            msb.append("<td><b>").append(DatumFormat.getJustDateString(tage) ).append("</b></td>");
          }
          msb.append("</tr>");
        }

        msb.append("</table>");
        hat= true;
      }

      msb.append("</body>");
      res= msb.toString();
      msb.setLength(0);
      msb= null;
    }
    return res;
  }

  /**
   * Ignores stored names and returns the argument unchanged.
   */
  public String getName(String nullVal)
  {
    return nullVal;
  }

  public String getBrowseName()
  {
    return new StringBuffer("DisplayTask ").append(getID() ).toString();
  }

  public int getDateTyp()
  {
    return ivTask.isFixedDayTask() ? TYP_FIXED : TYP_PERIOD;
  }

  /**
   * Objekt zurückgeben, auf dem die Task liegt
   */
  public IDObject getUnderlying()
  {
    IDObject underlying= null;

    // Object types 0 and 1 are both looked up as type 1 and type 2 as type 2; any other type
    // returns null. The group comes from IDO_GROUP, or "" if it is missing.
    if (ivTask.ivObjectType == 1 || ivTask.ivObjectType == 0)
    {
      underlying= ObjectStore.getObjectDeadOrAlive(1,
                                                ivTask.ivObjectID,
                                                getString("IDO_GROUP", ""), null, true);
    }
    else if (ivTask.ivObjectType == 2)
    {
      underlying= ObjectStore.getObjectDeadOrAlive(2,
                                                ivTask.ivObjectID,
                                                getString("IDO_GROUP", ""), null, true);
    }

    return underlying;
  }

}
