/*
 * Maintains one shared, static Swing tree of tasks. A root holds one node per task status, and
 * each status node is split on first use into groupings by issue date, due date, procedure, rack
 * and, in some client modes, room; the leaves of those groupings hold DisplayTask lists. insert
 * and handleNewObject route each task through insertTask, which picks the status node by status
 * code and files the task under a leaf in each grouping via directSortin, while removeTask walks
 * the tree to drop a task by pseudo ID and detach leaves that become empty. After changes, minimum
 * due days are recomputed on the touched leaves, the JTree model is rebuilt or notified, and
 * registered listeners receive a TASK_CHANGED event. A separate TEMPORARY node holds an ad hoc
 * list for chosen mice and is skipped by collection and removal.
 */
package mausoleum.task;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import mausoleum.cage.Cage;
import mausoleum.helper.AllgUtils;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.LongPunkt;
import mausoleum.helper.Zeile;
import mausoleum.inspector.Inspector;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;
import mausoleum.rack.Rack;
import mausoleum.room.Room;
import mausoleum.tables.TableFrameTasks;

/** TreeNode zum Darstellen der Tasks. Der Komparator sortiert die Unterknoten
 *  nach ihrem Vergleichswert; Knoten ohne Vergleichswert kommen ans Ende.
 */
public class TaskTreeNode implements TreeNode {

  
  /**
   * Two nodes without a comparable, or two objects that are not TaskTreeNodes, compare equal, and
   * Collections.sort is stable, so such siblings keep their insertion order. For example, rack
   * leaves "a", "b" and the no-rack leaf end up as a, b, then no-rack.
   */
  private static final Comparator NODE_COMPARER = new Comparator() {
    public int compare(Object o1, Object o2) {
      if (o1 instanceof TaskTreeNode && o2 instanceof TaskTreeNode) {
        TaskTreeNode tt0 = (TaskTreeNode) o1;
        TaskTreeNode tt1 = (TaskTreeNode) o2;
        if (tt0.ivComparable != null && tt1.ivComparable != null) {
          return tt0.ivComparable.compareTo(tt1.ivComparable);
        }
        if (tt0.ivComparable == null && tt1.ivComparable != null) {
          return 1;
        }
        if (tt0.ivComparable != null && tt1.ivComparable == null) {
          return -1;
        }
      }
      return 0;
    }
  };
  
  
  /**
   * Each status node adds itself to ROOT in the constructor, and all have null comparables, so
   * this declaration order fixes ROOT's child order. DONE, REJECTED and WITHDRAWN exist only when
   * DefaultManager enables them, and UNKNOWN exists only for non-caretaker clients; when the
   * status node is null, insertTask files nothing for that status.
   */
  public final static TaskTreeNode ROOT = new TaskTreeNode(Babel.get("TASK_ALL_TASKS"), null, null, true);
  public final static TaskTreeNode PENDING = new TaskTreeNode(Babel.get("TASK_PENDING"), ROOT, null, true);
  private final static TaskTreeNode IN_PROGRESS = new TaskTreeNode(Babel.get("TASK_IN_PROGRESS"), ROOT, null, true);
  private final static TaskTreeNode DONE = DefaultManager.showDoneTasks() ? new TaskTreeNode(Babel.get("TASK_DONE"), ROOT, null, true) : null;
  private final static TaskTreeNode REJECTED = DefaultManager.showRejectedTasks() ? new TaskTreeNode(Babel.get("TASK_REJECTED"), ROOT, null, true) : null;
  private final static TaskTreeNode WITHDRAWN = DefaultManager.showWithdrawnTasks() ? new TaskTreeNode(Babel.get("TASK_WITHDRAWN"), ROOT, null, true) : null;
  private final static TaskTreeNode UNFINSHED_REMOVED = new TaskTreeNode(Babel.get("TASK_UNFINISHED_REMOVED"), ROOT, null, true);
  private final static TaskTreeNode UNKNOWN = MausoleumClient.isServiceCaretaker() ? null : new TaskTreeNode(Babel.get("TASK_UNKNOWN"), ROOT, null, true);
  private final static TaskTreeNode TEMPORARY = new TaskTreeNode(Babel.get("TASK_TEMPORARY"), ROOT, null, true);
  /**
   * Path from ROOT to TEMPORARY, in the form a TreePath expects.
   */
  public final static TreeNode[] PATH_ARR_TEMPORARY = {ROOT, TEMPORARY};
  
  
  /**
   * insert and clearUnterhaenger replace this tree's model with a fresh one over ROOT, while
   * incremental changes go through notifications on the existing model.
   */
  public final static JTree TREE = new JTree(new DefaultTreeModel(ROOT));
  
  
  /**
   * informListeners sends every registered listener an ActionEvent with source ROOT and command
   * TASK_CHANGED.
   */
  private static final Vector ACTIONLISTENERS = new Vector();
  public static void addActionListener(ActionListener al) {
    ACTIONLISTENERS.add(al);
  }
  public static final String TASK_CHANGED = "TASK_CHANGE";
  
  
  /**
   * Display title, and also the path segment that getIDPath writes and findNode matches on.
   */
  private final String ivTitel;
  /**
   * Parent link; removeTask sets it to null when it detaches an emptied leaf.
   */
  private TaskTreeNode ivSuperNode = null;
  /**
   * Child nodes, re-sorted with NODE_COMPARER whenever one is added; null until the first child
   * arrives, and while it is null the TreeNode methods treat this node as a leaf.
   */
  private Vector ivKids = null;
  
  /** figured tasks (displayed tasks carry the information of the object from "where they came")
   */ 
  private Vector ivTasks = null;
  /**
   * Sort key among siblings; null for status and grouping nodes, so those keep creation order.
   */
  private Comparable ivComparable = null;
  /** als Einschraenkungshilfe beim Wiederfinden eines Knotens, z.B. fuer Raeume oder Racks,
   *  die null sein koennen, wenn sich ein Objekt mal gerade nicht in einem Raum befindet.
   */
  private Object ivFindObject = null;
  
  /** nur Knoten mit gesetztem Flag werden beim Zaehlen und Sammeln beruecksichtigt
   */
  private final boolean ivCalcSumUp;
  
  /**
   * Smallest getMinimumDays value among the unfinished tasks of this node and its children as of
   * the last calcMinTaskDays call; MAX_VALUE when there are none.
   */
  public int ivMinDay = Integer.MAX_VALUE;
  /**
   * Total stored as a side effect of the last countTasks call.
   */
  public int ivLastCalcedSum = 0;
  
  
  /**
   * displayTasks and idObjects are parallel: element i of idObjects is the object that task i
   * belongs to, and it is used for the rack and room groupings. Every leaf that received a task
   * gets its minimum days recomputed, and the model is then rebuilt once instead of being notified
   * node by node.
   */
  public static void insert(Vector displayTasks, Vector idObjects) {
    HashSet touchedNodes = new HashSet();
    for (int i=0; i<displayTasks.size(); i++) {
      Vector v = insertTask((DisplayTask) displayTasks.elementAt(i), null, (IDObject) idObjects.elementAt(i));
      if (!v.isEmpty()) {
        touchedNodes.addAll(v);
        for (Iterator iterator = v.iterator(); iterator.hasNext(); ) {
          TaskTreeNode ttn = (TaskTreeNode) iterator.next();
          ttn.calcMinTaskDays();
        }
      }
    }
    TREE.setModel(new DefaultTreeModel(ROOT));
    informListeners();
  }
  
  
  /**
   * Refills the TEMPORARY task list for the given mice, reusing the same vector. Only that node is
   * reported changed, since it has no children.
   */
  public static void addTemporaryTasks(Vector mice, boolean alsoHistorical) {
    if (TEMPORARY.ivTasks == null) {
      TEMPORARY.ivTasks = new Vector();
    }
    TEMPORARY.ivTasks.clear();
    for (Iterator iter = mice.iterator(); iter.hasNext(); ) {
      Mouse mouse = (Mouse) iter.next();
      addMouseTasks(TEMPORARY.ivTasks, mouse, alsoHistorical);
    }
    TEMPORARY.calcMinTaskDays();
    DefaultTreeModel dtm = (DefaultTreeModel) TREE.getModel();
    dtm.nodeChanged(TEMPORARY);
  }
  
  
  /**
   * Adds one DisplayTask per extended task stored on the mouse. With alsoHistorical it also adds
   * tasks held by the users of the mouse's group that have object type 0 or 1 and this mouse's ID,
   * plus deleted tasks fetched from the server; both kinds go through addIfUnique, so a pseudo ID
   * already in target is skipped.
   */
  public static void addMouseTasks(Vector target, Mouse mouse, boolean alsoHistorical) {
    TaskExtended[] tarr = (TaskExtended[]) mouse.get("MOS_TASKSEXT");
    if (tarr != null) {
      for (int i=0; i<tarr.length; i++) {
        target.add(new DisplayTask(tarr[i], mouse));
      }
    }
    if (alsoHistorical) {
      long mouseID = mouse.getID();
      Vector users = ObjectStore.getActualObjects(6, mouse.getGroup());
      for (Iterator iterator = users.iterator(); iterator.hasNext(); ) {
        User user = (User) iterator.next();
        tarr = (TaskExtended[]) user.get("USR_TASKS");
        if (tarr != null) {
          for (int i=0; i<tarr.length; i++) {
            if ((tarr[i].ivObjectType == 1 || tarr[i].ivObjectType == 0) && tarr[i].ivObjectID == mouseID) {
              addIfUnique(tarr[i], target, mouse);
            }
          }
        }
      }
      // bereits geloeschte Tasks dieser Maus vom Server holen
      int[] arr = {4, (int) mouseID};
      String s = (String) RequestManager.createSendAndGetObjectIfFinished((byte) 84, arr, mouse.getGroup());
      // The reply is parsed by TaskExtended.interpretDeletedTasks; a null or empty reply adds
      // nothing.
      if (s != null && s.length() != 0) {
        Vector tev = new Vector();
        TaskExtended.interpretDeletedTasks(s, tev);
        for (Iterator iterator = tev.iterator(); iterator.hasNext(); ) {
          TaskExtended tex = (TaskExtended) iterator.next();
          addIfUnique(tex, target, mouse);
        }
      }
    }
  }
  /**
   * The first entry with a given pseudo ID wins, so the mouse's own tasks, which are added first,
   * take precedence over user or deleted copies. This is a linear scan per call.
   */
  private static void addIfUnique(TaskExtended tex, Vector displayTasks, Mouse mouse) {
    for (Iterator iterator = displayTasks.iterator(); iterator.hasNext(); ) {
      DisplayTask dt = (DisplayTask) iterator.next();
      if (tex.ivPseudoID == dt.ivTask.ivPseudoID) {
        return;
      }
    }
    displayTasks.add(new DisplayTask(tex, mouse));
  }
  
  /**
   * Searches only below PENDING, and the fresh HashSet limits the result to one task per object
   * ID.
   */
  public static void collectActiveTasksWithPseudoID(Vector target, LongPunkt pseudoID, String group, int typ) {
    PENDING.collectTasksWithPseudoID(target, pseudoID, group, typ, new HashSet());
  }
 
  
  /**
   * Collects, keyed by pseudo ID, every task that came from one of the given objects of this type
   * and group, then removes each one starting from ROOT. The tree is adjusted only if some leaf
   * actually lost a task, and no new-task alert is raised.
   */
  public synchronized static void objectLeftServiceRoom(int objectTyp, String group, HashSet objectIDs) {
    HashMap displayTasksByID_CF = new HashMap();
    for (Iterator iter = objectIDs.iterator(); iter.hasNext(); ) { 
      Long idL = (Long) iter.next();
      // Passing null as the first map restricts collection to tasks that came from this object
      // rather than every task of the group.
      ROOT.collectTasks(null, displayTasksByID_CF, group, idL.longValue(), objectTyp);
    }
    boolean somethingChanged = false;
    final Vector touchedNodes = new Vector();
    if (!displayTasksByID_CF.isEmpty()) {
      Iterator iter = displayTasksByID_CF.values().iterator();
      while (iter.hasNext()) {
        DisplayTask soFar = (DisplayTask) iter.next();
        final Vector v = ROOT.removeTask(soFar, null);
        if (!v.isEmpty()) {
          somethingChanged = true;
          touchedNodes.addAll(v);
        }
      }
    }
    
    if (somethingChanged) {
      adjustTreeForChanges(null, touchedNodes, false);
    }
  }
  
  
  /**
   * Reconciles the tree with one object's current task array. A pseudo ID not yet in the tree is
   * inserted; one already present for the same object but no longer equal is replaced; one that
   * came from this object but is missing from the array is removed. Removals run before insertions
   * because removeTask matches by pseudo ID and would otherwise also drop the freshly inserted
   * replacement.
   */
  public synchronized static void handleNewObject(IDObject obj) {
    if (obj == null) {
      return;
    }
    // A User object is processed only when it is the logged-in user; the different fallbacks, -1
    // and -2, keep two missing IDs from counting as a match.
    if (obj instanceof User) {
      User loggedinUser = UserManager.getUser(); 
      if (loggedinUser == null) {
        return;
      } else if (obj.getID(-1L) != loggedinUser.getID(-2L)) {
        return;
      }
    }

    String group = obj.getGroup("");
    long objectID = obj.getID();
    int objType = obj.getTyp();

    boolean esKamEinNeuerFremder = false;
    HashMap displayTasksByID = new HashMap();
    HashMap displayTasksByID_CF = new HashMap();
    ROOT.collectTasks(displayTasksByID, displayTasksByID_CF, group, objectID, objType);

    TaskExtended[] tarr = null;
    // Dead or invisible objects, and untouchable mice or cages, produce no array, so every task
    // that came from them ends up removed.
    boolean useit = obj.isAliveAndVisible();
    if (obj instanceof Mouse) {
      Mouse mouse = (Mouse) obj;
      useit = useit && mouse.isTouchable();
    } else if (obj instanceof Cage) {
      Cage cage = (Cage) obj;
      useit = useit && cage.isTouchable();
    }
    if (useit) {
      String taskKey = obj.getTaskKey();
      if (taskKey != null) {
        tarr = (TaskExtended[]) obj.get(taskKey);
      }
    }
    Vector tasksToInsert = new Vector();
    Vector tasksToRemove = new Vector();
    if (tarr != null) {
      for (int i = 0; i < tarr.length; i++) {
        TaskExtended taskExt = tarr[i];
        taskExt.clientSafety(obj);
        Long key = new Long(taskExt.ivPseudoID);
        // Whatever is left in displayTasksByID_CF after this loop came from this object but is no
        // longer in its array.
        displayTasksByID_CF.remove(key);
        DisplayTask soFar = (DisplayTask) displayTasksByID.get(key);
        if (soFar == null) {
          tasksToInsert.add(taskExt);
          // neue offene Task, die nicht vom angemeldeten Benutzer stammt
          if (taskExt.ivStatus == 1
              && (MausoleumClient.isRegularOrTGService() || MausoleumClient.isServiceCaretaker())
              && taskExt.ivIssuerGroup != null && (taskExt.ivIssuerID != UserManager.getIDOFUser()
              || !taskExt.ivIssuerGroup.equals(UserManager.getFirstGroup()))) {
            esKamEinNeuerFremder = true;
          }
        } else {
          // Only a task from the same object and type is replaced, and only when it differs from
          // the stored one; a task with this pseudo ID filed for a different object is left alone.
          if (taskExt.ivObjectID == soFar.ivTask.ivObjectID && taskExt.ivObjectType == soFar.ivTask.ivObjectType
            && !taskExt.equals(soFar.ivTask)) {
            tasksToRemove.add(soFar);
            tasksToInsert.add(taskExt);
          }
        }
      }
    }
    boolean somethingChanged = false;
    final Vector touchedNodes = new Vector();
    for (Iterator iter = displayTasksByID_CF.values().iterator(); iter.hasNext(); ) {
      tasksToRemove.add(iter.next());
    }
    for (Iterator iter = tasksToRemove.iterator(); iter.hasNext(); ) {
      DisplayTask soFar = (DisplayTask) iter.next();
      final Vector v = ROOT.removeTask(soFar, null);
      if (!v.isEmpty()) {
        somethingChanged = true;
        touchedNodes.addAll(v);
      }
    }
    Vector addedDisplayTasks = new Vector();
    for (Iterator iter = tasksToInsert.iterator(); iter.hasNext(); ) {
      TaskExtended task = (TaskExtended) iter.next();
      DisplayTask mt = new DisplayTask(task, obj);
      final Vector v = insertTask(mt, null, obj);
      if (!v.isEmpty()) {
        touchedNodes.addAll(v);
        for (Iterator iterator = v.iterator(); iterator.hasNext(); ) {
          TaskTreeNode ttn = (TaskTreeNode) iterator.next();
          ttn.calcMinTaskDays();
        }
        // Only tasks that reached at least one leaf are recorded here; adjustTemporaryTasks later
        // matches them against the TEMPORARY list.
        addedDisplayTasks.add(mt);
        somethingChanged = true;
      }
    }
    if (somethingChanged) {
      adjustTreeForChanges(addedDisplayTasks, touchedNodes, esKamEinNeuerFremder);
    }
  }
 
  /**
   * The selection is saved, through TableFrameTasks and a TaskTreeMerker, before
   * nodeStructureChanged(ROOT) resets the view, and manageTree restores it afterwards. Each
   * touched node and its ancestors are then refreshed so their counts are repainted. Listeners are
   * told next, alerts follow only for new foreign tasks, and the stored table selection is dropped
   * last.
   */
  private static void adjustTreeForChanges(Vector addedDisplayTasks, final Vector touchedNodes, boolean esKamEinNeuerFremder) {
    DefaultTreeModel dtm = (DefaultTreeModel) TREE.getModel();
    adjustTemporaryTasks(addedDisplayTasks, touchedNodes);
    TableFrameTasks.merkeSelektion();
    TaskTreeMerker merker = new TaskTreeMerker(TREE, TREE.getSelectionPath());
    dtm.nodeStructureChanged(ROOT);
    merker.manageTree(TREE, ROOT);
    
    for (Iterator iter = touchedNodes.iterator(); iter.hasNext(); ) {
      TaskTreeNode node = (TaskTreeNode) iter.next();
      // den beruehrten Knoten samt aller Vorfahren aktualisieren
      while (node != null) {
        dtm.nodeChanged(node);
        node = node.ivSuperNode;
      }
    }
    informListeners();
    if (esKamEinNeuerFremder) {
      if (DefaultManager.cvOpticalTaskAlert) {
        Inspector.addAlarm(Babel.get("TASKS"), Babel.get("NEW_TASK_SUBMITTED"), 2);
      }
      if (DefaultManager.cvAcousticalTaskAlert) {
        Toolkit.getDefaultToolkit().beep();
      }
    }
    TableFrameTasks.vergesseSelektion();
  }
  /**
   * Swaps in each newly added task for any matching entry of the temporary list, so that view
   * shows the updated version without being rebuilt. If anything was swapped, TEMPORARY is
   * recomputed and added to the touched nodes so it is repainted.
   */
  private static void adjustTemporaryTasks(Vector newDisplayTasks, final Vector touchedNodes) {
    boolean somethingChanged = false;
    if (TEMPORARY != null && TEMPORARY.ivTasks != null && newDisplayTasks != null) {
      for (Iterator iter = newDisplayTasks.iterator(); iter.hasNext(); ) {
        DisplayTask dt = (DisplayTask) iter.next();
        for (int i=0; i<TEMPORARY.ivTasks.size(); i++) {
          DisplayTask odt = (DisplayTask) TEMPORARY.ivTasks.elementAt(i);
          if (doTheyMatch(dt, odt)) {
            TEMPORARY.ivTasks.setElementAt(dt, i);
            somethingChanged = true;
          }
        }
      }
    }
    if (somethingChanged) {
      TEMPORARY.calcMinTaskDays();
      touchedNodes.add(TEMPORARY);
    }
  }
  /**
   * Matches on pseudo ID, object ID and issuer group only; status and other fields may differ,
   * which is what lets an updated task replace its older copy.
   */
  private static boolean doTheyMatch(DisplayTask dt0, DisplayTask dt1) {
    if (dt0.ivTask.ivPseudoID == dt1.ivTask.ivPseudoID &&
        dt0.ivTask.ivObjectID == dt1.ivTask.ivObjectID &&
        AllgUtils.extEquals(dt0.ivTask.ivIssuerGroup, dt1.ivTask.ivIssuerGroup)) {
      return true;
    }
    return false;
  }
  
  
  /**
   * Joins titles from this node up to ROOT with "|". For example, a leaf R under the rack grouping
   * under Pending gives "R|<rack title>|<pending title>|<root title>".
   */
  public static String getIDPath(TaskTreeNode cto) {
    StringBuffer msb = new StringBuffer();
    while (cto != null) {
      if (msb.length() != 0) {
        msb.append("|");
      }
      msb.append(cto.ivTitel);
      cto = cto.ivSuperNode;
    }
    return msb.toString();
  }
  
  
  
  /**
   * Reverses getIDPath by reading segments from last to first, so the root title is matched first;
   * each segment is matched against the current candidates, which start as just root and then
   * become the matched node's children. Returns null when the path is null, when a segment has no
   * match, or when a matched node has no children before the path ends.
   */
  public static TreePath findNode(TaskTreeNode root, String gesIDPath) {
    Vector sammler = new Vector();
    if (gesIDPath != null) {
      Vector v = new Vector();
      v.addElement(root);

      TaskTreeNode ncto = null;
      Zeile z = new Zeile(gesIDPath, '|');
      for (int col = z.size()-1; col >= 0; col--) {
        String ntit = z.getString(col);

        if (ntit == null) {
          return null;
        }
        ncto = null;
        if (v == null) {
          return null;
        }
        for (Iterator iter = v.iterator(); iter.hasNext(); ) {
          TaskTreeNode cto = (TaskTreeNode) iter.next();
          if (cto.ivTitel.equals(ntit)) {
            ncto = cto;
            sammler.add(ncto);
          }
        }
        if (ncto == null) {
          return null;
        }
        v = ncto.ivKids;
      }
      Object[] oarr = new Object[sammler.size()];
      for (int i=0; i<oarr.length; i++) {
        oarr[i] = sammler.elementAt(i);
      }
      return new TreePath(oarr);
    }
    return null;
  }
  
  
  
  // entfernt die Unterknoten der Statusknoten und setzt das Baummodell neu
  public static void clearUnterhaenger() {
    // Clears every status node except UNKNOWN, leaving TEMPORARY alone; null status nodes are
    // skipped by the helper. Because ivKids becomes null, the next insertTask recreates the
    // grouping children.
    clearUnterhaenger(DONE);
    clearUnterhaenger(IN_PROGRESS);
    clearUnterhaenger(PENDING);
    clearUnterhaenger(REJECTED);
    clearUnterhaenger(WITHDRAWN);
    clearUnterhaenger(UNFINSHED_REMOVED);
    TREE.setModel(new DefaultTreeModel(ROOT));
  }
  private static void clearUnterhaenger(TaskTreeNode node) {
    if (node != null && node.ivKids != null) {
      node.ivKids.clear();
      node.ivKids = null;
    }
  }
  
  
  /**
   * Status 1 to 6 selects the pending through unfinished-removed node, and any other value selects
   * UNKNOWN. When that node is null, the task is dropped and an empty vector is returned. The
   * grouping children have null comparables, so their creation order fixes the indexes 0 to 4 used
   * below. Returns each leaf that received the task.
   */
  private static Vector insertTask(DisplayTask displayTask, Vector sammler, IDObject corrIDO) {
    if (sammler == null) {
      sammler = new Vector();
    }
    TaskTreeNode ueberNode = null;
    switch (displayTask.ivTask.ivStatus) {
      case 1:
        ueberNode = PENDING; break;
      case 2:
        ueberNode = IN_PROGRESS; break;
      case 3:
        ueberNode = DONE; break;
      case 4:
        ueberNode = REJECTED; break;
      case 5:
        ueberNode = WITHDRAWN; break;
      case 6:
        ueberNode = UNFINSHED_REMOVED; break;
      default:
        ueberNode = UNKNOWN; break;
    }
    if (ueberNode != null) {
      if (ueberNode.ivKids == null) {
        ueberNode.ivKids = new Vector();
      }
      // Only the issue-date grouping is flagged for summing, so a task filed under up to five
      // groupings is still counted and collected once per status.
      if (ueberNode.ivKids.isEmpty()) {
        new TaskTreeNode(Babel.get("TTN_BY_ISSUE_DATE"), ueberNode, null, true);
        new TaskTreeNode(Babel.get("TTN_BY_DUE_DATE"), ueberNode, null, false);
        new TaskTreeNode(Babel.get("TTN_BY_PROCEDURE"), ueberNode, null, false);
        new TaskTreeNode(Babel.get("TTN_BY_RACK"), ueberNode, null, false);
        if (MausoleumClient.isRegularOrTGService()) {
          new TaskTreeNode(Babel.get("TTN_BY_ROOM"), ueberNode, null, false);
        }
      }
      // Tasks with an unknown issue date share one leaf keyed by MIN_VALUE, which therefore sorts
      // first; it keeps the unknown-date title because tageFuerTitel stays null.
      Integer issueDate = new Integer(Integer.MIN_VALUE);
      Integer tageFuerTitel = null;
      String titel = Babel.get("TASK_UNKNOWN_ISSUE_DATE");
      if (displayTask.ivTask.ivIssueMillis != 0) {
        // Whole days since the epoch; for example, 172800000 ms gives day 2. The day number serves
        // as sort key and find object, and the leaf title is formatted from it.
        int datum = (int) (displayTask.ivTask.ivIssueMillis/86400000L);
        issueDate = new Integer(datum);
        tageFuerTitel = issueDate;
      }
      directSortin((TaskTreeNode) ueberNode.ivKids.elementAt(0), issueDate, issueDate, titel, displayTask,
                   sammler, tageFuerTitel);
      // A fixed-day task appears once under its due day. A period task appears under each upcoming
      // execution day less than 21 days after today, with the dates computed once and cached on
      // the task; with today at 100, day 120 gets a leaf and day 121 does not.
      if (displayTask.ivTask.isFixedDayTask()) {
        Integer dueDate = new Integer(displayTask.ivTask.ivDatum);
        directSortin((TaskTreeNode) ueberNode.ivKids.elementAt(1), dueDate, dueDate, titel, displayTask,
                sammler, dueDate);
      } else if (displayTask.ivTask.isPeriodTask()) {
        if (displayTask.ivTask.ivNextExecDates == null) {
          displayTask.ivTask.ivNextExecDates = PeriodTaskHelper.getDates(displayTask.ivTask, MyDate.HEUTE);
        }
        for (Iterator iterator = displayTask.ivTask.ivNextExecDates.iterator(); iterator.hasNext(); ) {
          Integer dueDate = (Integer) iterator.next();
          if (dueDate.intValue()-MyDate.HEUTE < 21) {
            directSortin((TaskTreeNode) ueberNode.ivKids.elementAt(1), dueDate, dueDate, titel, displayTask,
                    sammler, dueDate);
          }
        }
      }
      titel = displayTask.ivTask.getDescription(displayTask.getString("IDO_GROUP", ""));
      // The sort key is lower-cased and trimmed, but the find object is the raw description, so
      // "Weigh" and "weigh " get separate leaves that sort side by side.
      Comparable comparable = titel.toLowerCase().trim();
      directSortin((TaskTreeNode) ueberNode.ivKids.elementAt(2), comparable, titel, titel, displayTask, sammler, null);
      
      // A mouse is grouped by its current cage and a cage by itself, using the super cage when one
      // exists; rack and room come from that cage. Other objects, and mice without a cage, go to
      // the without-rack or without-room leaf, whose null find object and comparable make that
      // leaf unique and sort it last.
      Cage cage = null;
      Rack rack = null;
      if (corrIDO instanceof Mouse) {
        Mouse mouse = (Mouse) corrIDO;
        cage = mouse.getActCage();
      } else if (corrIDO instanceof Cage) {
        cage = (Cage) corrIDO;
      }
      if (cage != null) {
        cage = cage.getSuperCageIfThere();
        rack = cage.getRack();
      }
      String idString = rack != null ? rack.getIdentifierString() : null;
      titel = rack != null ? rack.getBrowseName() : Babel.get("TTN_WITHOUT_RACK");
      comparable = rack != null ? titel.toLowerCase().trim() : null;
      directSortin((TaskTreeNode) ueberNode.ivKids.elementAt(3), comparable, idString, titel, displayTask, sammler, null);
      
      // The same client-mode check that created the fifth grouping child keeps index 4 valid here.
      if (MausoleumClient.isRegularOrTGService()) {
        Room room = cage != null ? cage.getRoom() : null;
        idString = room != null ? room.getIdentifierString() : null;
        titel = room != null ? room.getBrowseName() : Babel.get("TTN_WITHOUT_ROOM");
        comparable = room != null ? titel.toLowerCase().trim() : null;
        directSortin((TaskTreeNode) ueberNode.ivKids.elementAt(4), comparable, idString, titel, displayTask, sammler, null);
      }
    }
    return sammler;
  }
  /**
   * Reuses the child whose find object equals findObject, where null matches the child with a null
   * find object; otherwise it creates a summed child with an empty task list, titled with the
   * formatted date when tageFuerTitel is set. The task is appended without a duplicate check, and
   * the leaf is reported in sammler.
   */
  private static void directSortin(TaskTreeNode ueberNode, Comparable comparable, Object findObject, String titel,
    DisplayTask task, Vector sammler, Integer tageFuerTitel) {
    TaskTreeNode superNode = null;
    if (ueberNode.ivKids != null) {
      for (Iterator iter = ueberNode.ivKids.iterator(); iter.hasNext() && superNode == null; ) {
        TaskTreeNode ttn = (TaskTreeNode) iter.next();
        if (findObject == null) {
          if (ttn.ivFindObject == null) {
            superNode = ttn;
          }
        } else {
          if (ttn.ivFindObject != null && ttn.ivFindObject.equals(findObject)) {
            superNode = ttn;
          }
        }
      }
    }
    if (superNode == null) {
      if (tageFuerTitel != null) {
        titel = DatumFormat.getJustDateString(tageFuerTitel.intValue());
      }
      superNode = new TaskTreeNode(titel, ueberNode, comparable, true);
      superNode.ivTasks = new Vector();
      superNode.ivFindObject = findObject;
    }
    superNode.ivTasks.add(task);
    sammler.add(superNode);
  }
  
  
  
  /**
   * Listeners run synchronously on the calling thread, in registration order.
   */
  private static void informListeners() {
    if (!ACTIONLISTENERS.isEmpty()) {
      ActionEvent ae = new ActionEvent(ROOT, 0, TASK_CHANGED);
      for (Iterator iter = ACTIONLISTENERS.iterator(); iter.hasNext(); ) {
        ActionListener al = (ActionListener) iter.next();
        al.actionPerformed(ae);
      }
    }
  }
  
  
  
  /**
   * The node attaches itself to its parent and re-sorts the siblings right away; the static status
   * nodes and directSortin rely on construction alone to place a node in the tree.
   */
  private TaskTreeNode(String titel, TaskTreeNode superNode, Comparable comparable, boolean calcSumUp) {
    ivTitel = titel;
    ivSuperNode = superNode;
    ivComparable = comparable;
    ivCalcSumUp = calcSumUp;
    if (ivSuperNode != null) {
      if (ivSuperNode.ivKids == null) {
        ivSuperNode.ivKids = new Vector();
      }
      ivSuperNode.ivKids.add(this);
      if (ivSuperNode.ivKids.size() > 1) {
        Collections.sort(ivSuperNode.ivKids, NODE_COMPARER);
      }
    }
  }
  
  
  /**
   * Every call recounts the whole subtree and thereby refreshes ivLastCalcedSum.
   */
  public String toString() {
    StringBuffer msb = new StringBuffer(ivTitel);
    msb.append(" [").append(countTasks()).append("]");
    return msb.toString();
  }
  /**
   * True when ttn is this node or one of its ancestors.
   */
  public boolean isUnder(TaskTreeNode ttn) {
    if (this == ttn) {
      return true;
    }
    return ivSuperNode != null ? ivSuperNode.isUnder(ttn) : false;
  }
  
  
  /**
   * Recomputes ivMinDay from this node's unfinished tasks and then from its children's stored
   * values; children are not recomputed, so the leaves must be updated first. Whenever a task
   * lowers the value, the parent is recomputed as well, which pushes the new minimum up toward the
   * root.
   */
  private void calcMinTaskDays() {
    ivMinDay = Integer.MAX_VALUE;
    if (ivTasks != null) {
      for (Iterator iter = ivTasks.iterator(); iter.hasNext(); ) {
        DisplayTask task = (DisplayTask) iter.next();
        int tdays = task.ivTask.getMinimumDays(MyDate.HEUTE);
        if (!task.ivTask.isFinished() && tdays < ivMinDay) {
          ivMinDay = tdays;
          if (ivSuperNode != null) {
            ivSuperNode.calcMinTaskDays();
          }
        }
      }
    }
    if (ivKids != null) {
      for (Iterator iter = ivKids.iterator(); iter.hasNext(); ) {
        TaskTreeNode ttn = (TaskTreeNode) iter.next();
        if (ttn.ivMinDay < ivMinDay) {
          ivMinDay = ttn.ivMinDay;
        }
      }
    }
  }
  
  
  /**
   * Empties the task lists in the whole subtree but keeps every node; the recursion resets minimum
   * days bottom-up.
   */
  public void removeAllTasks() {
    if (ivKids != null) {
      for (Iterator iter = ivKids.iterator(); iter.hasNext(); ) {
        TaskTreeNode ttn = (TaskTreeNode) iter.next();
        ttn.removeAllTasks();
      }
    }
    if (ivTasks != null) {
      ivTasks.clear();
    }
    calcMinTaskDays();
  }
  
  
  /**
   * Only summed children contribute, so a pending task filed under issue date, due date, procedure
   * and rack adds 1 at the status node, not 4.
   */
  public int countTasks() {
    int sum = 0;
    if (ivKids != null) {
      for (Iterator iter = ivKids.iterator(); iter.hasNext(); ) {
        TaskTreeNode ttn = (TaskTreeNode) iter.next();
        if (ttn.ivCalcSumUp) {
          sum += ttn.countTasks();
        }
      }
    }
    if (ivTasks != null) {
      sum += ivTasks.size();
    }
    ivLastCalcedSum = sum;
    return sum;
  }
  
  
  /**
   * Follows the same summed-children rule as countTasks, so each task is added once per status.
   */
  public void collectTasks(Vector target) {
    if (ivKids != null) {
      for (Iterator iter = ivKids.iterator(); iter.hasNext(); ) {
        TaskTreeNode ttn = (TaskTreeNode) iter.next();
        if (ttn.ivCalcSumUp) {
          ttn.collectTasks(target);
        }
      }
    }
    if (ivTasks != null) {
      target.addAll(ivTasks);
    }
  }

  
  /**
   * Gathers pending tasks (status 1) of the given source type and group that belong to the given
   * task group; objectIDs keeps at most one task per object ID.
   */
  private void collectTasksWithPseudoID(Vector target, LongPunkt taskGroupIdentifier, String group, int typ, HashSet objectIDs) {
    if (ivKids != null) {
      for (Iterator iter = ivKids.iterator(); iter.hasNext(); ) {
        TaskTreeNode ttn = (TaskTreeNode) iter.next();
        if (ttn.ivCalcSumUp) {
          ttn.collectTasksWithPseudoID(target, taskGroupIdentifier, group, typ, objectIDs);
        }
      }
    }
    if (ivTasks != null) {
      for (Iterator iterator = ivTasks.iterator(); iterator.hasNext(); ) {
        DisplayTask dt = (DisplayTask) iterator.next();
        if (dt.ivComeFromType == typ && group.equals(dt.getGroup()) &&
            dt.ivTask.ivStatus == 1 && dt.ivTask.belongsToTaskGroup(taskGroupIdentifier)) {
          Long key = new Long(dt.ivTask.ivObjectID);
          if (!objectIDs.contains(key)) {
            target.add(dt);
            objectIDs.add(key);
          }
        }
      }
    }
  }
  
  
  private void collectTasks(HashMap target, HashMap displayTasksByID_CF, String group, long objectID, int objectType) {
    // TEMPORARY is skipped so the ad hoc list is never taken for the tree's own copy of a task.
    if (this == TEMPORARY) {
      return;
    }
    if (ivKids != null) {
      for (Iterator iter = ivKids.iterator(); iter.hasNext(); ) {
        TaskTreeNode ttn = (TaskTreeNode) iter.next();
        if (ttn.ivCalcSumUp) {
          ttn.collectTasks(target, displayTasksByID_CF, group, objectID, objectType);
        }
      }
    }
    if (ivTasks != null) {
      for (Iterator iter = ivTasks.iterator(); iter.hasNext(); ) {
        DisplayTask task = (DisplayTask) iter.next();
        // target receives every task of the group keyed by pseudo ID, and the second map only
        // those that came from this object; a later entry with the same pseudo ID overwrites an
        // earlier one.
        if (group.equals(task.getGroup())) {
          Long key = new Long(task.ivTask.ivPseudoID);
          if (target != null) {
            target.put(key, task);
          }
          if (displayTasksByID_CF != null && task.ivComeFromID == objectID && task.ivComeFromType == objectType) {
            displayTasksByID_CF.put(key, task);
          }
        }
      }
    }
  }
  /**
   * Walks every child except TEMPORARY, not only calcSumUp ones, so all groupings lose the task. A
   * child whose task list is empty afterwards is detached. Grouping and status nodes keep a null
   * task list and are never detached. Returns the nodes that lost an entry.
   */
  private Vector removeTask(DisplayTask task, Vector sammler) {
    if (sammler == null) {
      sammler = new Vector();
    }
    if (ivKids != null) {
      Vector emptyNodes = new Vector();
      for (Iterator iter = ivKids.iterator(); iter.hasNext(); ) {
        TaskTreeNode ttn = (TaskTreeNode) iter.next();
        if (ttn == TEMPORARY) {
          continue;
        }
        ttn.removeTask(task, sammler);
        // Emptied leaves are gathered during the loop and detached afterwards, so ivKids is not
        // changed while it is being iterated.
        if (ttn.ivTasks != null && ttn.ivTasks.isEmpty()) {
          emptyNodes.add(ttn);
        }
      }
      for (Iterator iterator = emptyNodes.iterator(); iterator.hasNext(); ) {
        TaskTreeNode emptyNode = (TaskTreeNode) iterator.next();
        ivKids.remove(emptyNode);
        emptyNode.ivSuperNode = null;
        emptyNode.ivTasks = null;
      }
    }
    if (ivTasks != null) {
      DisplayTask toRemove = null;
      for (Iterator iter = ivTasks.iterator(); iter.hasNext(); ) {
        DisplayTask dt = (DisplayTask) iter.next();
        // When several entries share the pseudo ID, only the last one found is removed per call.
        if (dt.ivTask.ivPseudoID == task.ivTask.ivPseudoID) {
          toRemove = dt;
        }
      }
      if (toRemove != null) {
        ivTasks.remove(toRemove);
        sammler.add(this);
      }
      return sammler;
    }
    return sammler;
  }
  
  /**
   * A node without a child vector reports no children, including a status node whose groupings
   * have not been created yet.
   */
  public Enumeration children() {
    if (ivKids != null) {
      return ivKids.elements();
    }
    return null;
  }
  public boolean getAllowsChildren() {
    if (ivKids != null) {
      return true;
    }
    return false;
  }
  /**
   * An index past the end returns null instead of throwing.
   */
  public TreeNode getChildAt(int childIndex) {
    if (ivKids != null) {
      if (childIndex < ivKids.size()) {
        return (TreeNode) ivKids.elementAt(childIndex);
      }
    }
    return null;
  }
  public int getChildCount() {
    if (ivKids != null) {
      return ivKids.size();
    }
    return 0;
  }
  public int getIndex(TreeNode node) {
    if (ivKids != null) {
      return ivKids.indexOf(node);
    }
    return -1;
  }
  public TreeNode getParent() {
    return ivSuperNode;
  }
  public boolean isLeaf() {
    return !getAllowsChildren();
  }
}
