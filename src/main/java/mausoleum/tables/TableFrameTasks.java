/*
 * Builds and manages the task tabs in one shared static JTabbedPane: a task tree beside a table of
 * the tasks under the selected nodes, a schedule view above a table of clicked schedule entries,
 * an optional weaning-alert table and a standard-task table. init disposes the previous tables,
 * clears the pane and rebuilds every tab, registering the task table in
 * MausoleumTableFrame.MAIN_TABLES under 15. Tab switches, tree selection changes and schedule
 * clicks refill tables and point the Inspector at the table behind the visible tab. merkeSelektion
 * and vergesseSelektion must bracket a rebuild of the tree, and alert methods set a flag that
 * showWindowIfNecessary consumes.
 */
package mausoleum.tables;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import mausoleum.gui.MGButton;
import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.Inspector;
import mausoleum.main.MausoleumClient;
import mausoleum.tables.models.MTCageWeaning;
import mausoleum.tables.models.MTStandardTask;
import mausoleum.tables.models.MTTask;
import mausoleum.tables.models.MTTaskInSchedule;
import mausoleum.task.TaskSchedule;
import mausoleum.task.TaskTreeCellRenderer;
import mausoleum.task.TaskTreeNode;
import mausoleum.task.standards.StandardTask;

/**
 * Der TASKS-Reiter des Hauptfensters: Aufgabenbaum mit Aufgabentabelle, Aufgabenplan, Absetz-Alarm
 * und Standardaufgaben. Alles ist statisch; init() baut die Reiter bei jedem initMainTables neu.
 */
public final class TableFrameTasks {
  /**
   * Created once in a static initializer and reused by every init, so the change listener added
   * below survives rebuilds; init only removes and re-adds the tabs.
   */
  public static final JTabbedPane TABBED_PANE = new JTabbedPane();

  // Tabelle der im Baum selektierten Aufgaben (MAIN_TABLES 15)
  private static MausoleumTable cvTaskTable = null;
  /**
   * Created in createSchedulePanel around a singleton model, so it is not disposed in
   * disposeTables.
   */
  private static MausoleumTable cvScheduleTable = null;
  /**
   * Stays null for the head of service, which makes showWeanAlert a no-op.
   */
  private static MausoleumTable cvWeanTable = null;
  private static MausoleumTable cvStandardTable = null;

  /**
   * This panel and cvSchedulePanel are compared by identity in manageInspectorAdaption to map a
   * selected wrapper tab back to the table inside it.
   */
  private static JPanel cvTreePanel = null;
  private static JPanel cvSchedulePanel = null;

  // Selektion der Aufgabentabelle, gemerkt waehrend der Baum umgebaut wird
  private static Vector cvMerkSelektion = null;

  // Das Aufgabenfenster soll gezeigt werden (Alarm seit dem letzten Zuruecksetzen)
  private static boolean cvWindowNecessary = false;

  /**
   * The tree is a shared static component; this flag attaches the renderer and selection listener
   * only on the first init, otherwise each rebuild would add another listener and refill the table
   * once per listener.
   */
  private static boolean cvTreeListening = false;

  static {
    // The listener fires on every tab switch, and also while init clears and refills the pane,
    // because the selected tab changes then.
    TABBED_PANE.setOpaque(false);
    TABBED_PANE.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        manageInspectorAdaption();
      }
    });
  }

  /**
   * No instances; all state is static.
   */
  private TableFrameTasks() {}

  /**
   * Leert TABBED_PANE und baut die Reiter neu auf.
   */
  public static void init() {
    // Tables are disposed before their tabs are removed and their fields are cleared.
    disposeTables();
    TABBED_PANE.removeAll();
    // A selection remembered before an unfinished tree rebuild would otherwise make the
    // treeSelectionChanged call at the end of init return early.
    cvMerkSelektion = null;

    // Aufgabenbaum und Aufgabentabelle
    if (!cvTreeListening) {
      cvTreeListening = true;
      TaskTreeNode.TREE.setCellRenderer(new TaskTreeCellRenderer());
      TaskTreeNode.TREE.addTreeSelectionListener(new TreeSelectionListener() {
        public void valueChanged(TreeSelectionEvent e) {
          treeSelectionChanged();
        }
      });
    }
    // Filled as a main table here, then refilled from the tree selection at the end of init.
    cvTaskTable = new MausoleumTable(new MTTask(), false);
    cvTaskTable.ivModel.fillMainTable();
    // The shared tree gets a new scroller on each init, since the old one was removed with its
    // tab.
    JScrollPane treeScroller = new JScrollPane(TaskTreeNode.TREE);
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroller, cvTaskTable);
    // Gives the tree 220 pixels on the left.
    split.setDividerLocation(220);
    cvTreePanel = new JPanel(new BorderLayout());
    cvTreePanel.setOpaque(false);
    cvTreePanel.add("Center", split);
    TABBED_PANE.addTab(Babel.get("TASKS"), cvTreePanel);
    // Registered under 15 so MausoleumTableFrame.showMainTableForType(15) and repaintAllTables
    // reach this table.
    MausoleumTableFrame.MAIN_TABLES.put(new Integer(15), cvTaskTable);

    // Aufgabenplan
    cvSchedulePanel = createSchedulePanel();
    TABBED_PANE.addTab(Babel.get("TASK_SCHEDULE"), cvSchedulePanel);

    // Absetz-Alarm (nur wer Kaefige hat)
    if (!MausoleumClient.isHeadOfService()) {
      // The weaning table starts empty, with [0] in its tab title; showWeanAlert fills it and
      // rewrites the title with the count.
      cvWeanTable = new MausoleumTable(new MTCageWeaning(), false);
      cvWeanTable.ivModel.setTable(new Vector());
      TABBED_PANE.addTab(Babel.get("TDN_CAGE_WEANING") + " [0]", cvWeanTable);
    }

    // Standardaufgaben
    cvStandardTable = new MausoleumTable(new MTStandardTask(), false);
    // Fills the standard table before its tab exists, so the tab shows its rows at once.
    fillStandardTasks();
    TABBED_PANE.addTab(Babel.get("TDN_STANDARDTASK"), cvStandardTable);

    // No selection event arrives for a fresh table, so it is filled explicitly from whatever the
    // tree has selected now.
    treeSelectionChanged();
  }

  /**
   * Afterwards every table field is null until init creates new ones, which makes hasMainTable
   * false and turns the show methods into no-ops.
   */
  private static void disposeTables() {
    // The schedule model is a singleton that outlives its table, so only the other models are
    // disposed.
    if (cvTaskTable != null)
      cvTaskTable.mDispose();
    if (cvWeanTable != null)
      cvWeanTable.mDispose();
    if (cvStandardTable != null)
      cvStandardTable.mDispose();
    cvTaskTable = cvWeanTable = cvStandardTable = cvScheduleTable = null;
    cvTreePanel = cvSchedulePanel = null;
  }

  /**
   * Builds the schedule tab around the singleton TaskSchedule component; the table below starts
   * empty and is filled only by ScheduleClickListener.
   */
  private static JPanel createSchedulePanel() {
    final TaskSchedule schedule = TaskSchedule.getInstance();
    final MTTaskInSchedule model = MTTaskInSchedule.getInstance(schedule);
    cvScheduleTable = new MausoleumTable(model, false);
    model.setTable(new Vector());

    // The schedule component itself is scrolled; each resize of the scroller makes it recompute
    // its layout through manageResize.
    final JScrollPane scroller = new JScrollPane(schedule);
    // No horizontal bar, since manageResize fits the schedule to the visible width.
    scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // Scrolls 20 pixels per wheel step or arrow click.
    scroller.getVerticalScrollBar().setUnitIncrement(20);
    scroller.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        schedule.manageResize();
        scroller.repaint();
      }
    });
    // Removed first, so a rebuilt tab does not add a second listener to the singleton.
    java.awt.event.MouseListener[] mls = schedule.getMouseListeners();
    // The instanceof test removes only listeners of this class; other listeners on the singleton
    // stay attached.
    for (int i = 0; i < mls.length; i++)
      if (mls[i] instanceof ScheduleClickListener)
        schedule.removeMouseListener(mls[i]);
    schedule.addMouseListener(new ScheduleClickListener());

    JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
    controls.setOpaque(false);
    // Entries of COMBO_STRINGS line up by index with COMBO_VALS, which hold the day counts.
    final JComboBox periodCombo = new JComboBox(TaskSchedule.COMBO_STRINGS);
    periodCombo.setFont(FontManager.getFont("SSP11"));
    // A result of -1 means the current period matches no entry, and the combo keeps its default
    // selection.
    int ind = schedule.getPeriodComboIndex();
    if (ind != -1)
      periodCombo.setSelectedIndex(ind);
    periodCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int i = periodCombo.getSelectedIndex();
        // Rejects -1 (nothing selected) and any index beyond COMBO_VALS, e.g. index 2 sets the
        // schedule to COMBO_VALS[2] days and then relays it out.
        if (i >= 0 && i < TaskSchedule.COMBO_VALS.length) {
          schedule.setUsedDays(TaskSchedule.COMBO_VALS[i]);
          schedule.manageResize();
        }
      }
    });
    // The checkbox starts from the schedule's current colour setting and writes changes straight
    // back to it.
    final JCheckBox colorBox = new JCheckBox(Babel.get("COLOR"), schedule.useColor());
    colorBox.setOpaque(false);
    colorBox.setFont(FontManager.getFont("SSP11"));
    colorBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        schedule.setWithColor(colorBox.isSelected());
      }
    });
    MGButton previewBut = new MGButton(Babel.get("PRINT_PREVIEW"), "preview");
    MGButton printBut = new MGButton(Babel.get("PRINT"), "print");
    // One listener serves both buttons: the action command "preview" calls printIt(true), "print"
    // calls printIt(false).
    ActionListener printer = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        schedule.printIt("preview".equals(e.getActionCommand()));
      }
    };
    previewBut.addActionListener(printer);
    printBut.addActionListener(printer);
    controls.add(periodCombo);
    controls.add(colorBox);
    controls.add(previewBut);
    controls.add(printBut);

    // Schedule on top, clicked tasks below; a resize weight of 0.7 gives the schedule 70 percent
    // of any extra height.
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scroller, cvScheduleTable);
    split.setResizeWeight(0.7);
    JPanel pan = new JPanel(new BorderLayout());
    pan.setOpaque(false);
    pan.add("North", controls);
    pan.add("Center", split);
    return pan;
  }

  /**
   * Ein Klick auf ein Element des Plans zeigt dessen Aufgaben in der Tabelle darunter.
   */
  static class ScheduleClickListener extends MouseAdapter {
    /**
     * Ignored before the tab exists or after disposeTables, and for right clicks, which leave the
     * table unchanged.
     */
    public void mousePressed(MouseEvent e) {
      if (cvScheduleTable == null || SwingUtilities.isRightMouseButton(e))
        return;
      // A null result leaves the table showing its previous rows.
      Vector v = TaskSchedule.getInstance().getHitDisplayTasks(e, null);
      if (v != null) {
        // Rows are replaced, sorted by default, and the Inspector is pointed at this table.
        cvScheduleTable.ivModel.setTable(v);
        cvScheduleTable.ivModel.sortDefault();
        Inspector.adjustToTable(cvScheduleTable);
      }
    }
  }

  /**
   * Also called by standardsChanged; does nothing until init has created the table.
   */
  public static void fillStandardTasks() {
    if (cvStandardTable != null) {
      cvStandardTable.ivModel.setTable(StandardTask.getAllStandardTasks());
      cvStandardTable.ivModel.sortDefault();
    }
  }

  /**
   * @return die Tabelle des gewaehlten Reiters, an die der Inspector angepasst wurde
   */
  public static MausoleumTable manageInspectorAdaption() {
    // The weaning and standard tables are tabs themselves, while the tree and schedule tables sit
    // inside wrapper panels; an empty pane or an unknown tab yields null, which is still passed to
    // the Inspector.
    MausoleumTable mt = null;
    Component c = TABBED_PANE.getSelectedComponent();
    if (c != null) {
      if (c instanceof MausoleumTable)
        mt = (MausoleumTable)c;
      else if (c == cvTreePanel)
        mt = cvTaskTable;
      else if (c == cvSchedulePanel)
        mt = cvScheduleTable;
    }
    Inspector.adjustToTable(mt);
    return mt;
  }

  /**
   * False before the first init and while init is rebuilding.
   */
  public static boolean hasMainTable() {
    return cvTaskTable != null;
  }

  /**
   * Fuellt die Aufgabentabelle mit den Aufgaben der im Baum selektierten Knoten.
   */
  public static void treeSelectionChanged() {
    // While the tree is rebuilt its selection flickers; the table is refilled once afterwards in
    // vergesseSelektion.
    if (cvTaskTable == null || cvMerkSelektion != null)
      return;
    // Builds the union of the tasks of all selected nodes in first-seen order; if a parent and its
    // child are both selected, the child's tasks are collected twice but added once.
    Vector tasks = new Vector();
    // Null when nothing is selected, which leaves the table empty.
    TreePath[] paths = TaskTreeNode.TREE.getSelectionPaths();
    if (paths != null)
      for (int i = 0; i < paths.length; i++) {
        Object node = paths[i].getLastPathComponent();
        if (node instanceof TaskTreeNode) {
          Vector v = new Vector();
          ((TaskTreeNode)node).collectTasks(v);
          for (int j = 0; j < v.size(); j++)
            if (!tasks.contains(v.elementAt(j)))
              tasks.add(v.elementAt(j));
        }
      }
    // Failures while filling or sorting are logged and swallowed, so the tree's selection listener
    // never throws.
    try {
      cvTaskTable.ivModel.setTable(tasks);
      cvTaskTable.ivModel.sortDefault();
    } catch (Exception e) {
      Log.error("Problem treeSelectionChanged", e, TableFrameTasks.class);
    }
  }

  /**
   * Merkt sich die Selektion der Aufgabentabelle, bevor der Baum umgebaut wird.
   */
  public static void merkeSelektion() {
    // While this is non-null, treeSelectionChanged returns early, ignoring the flickering
    // selection of the rebuilt tree.
    if (cvTaskTable != null)
      cvMerkSelektion = cvTaskTable.ivModel.getSelectedObjects();
  }

  /**
   * Nach dem Umbau des Baums: Tabelle neu fuellen und die gemerkte Selektion wiederherstellen.
   */
  public static void vergesseSelektion() {
    // Cleared before the refill, since treeSelectionChanged would otherwise return at its early
    // check.
    Vector sel = cvMerkSelektion;
    cvMerkSelektion = null;
    if (cvTaskTable != null) {
      treeSelectionChanged();
      // With no remembered selection the table is only refilled.
      if (sel != null && !sel.isEmpty()) {
        // Restores the old selection on the new rows, then notifies listeners and repaints so the
        // change shows.
        cvTaskTable.ivModel.adjustSelection(sel);
        cvTaskTable.ivModel.selectionChanged();
        cvTaskTable.repaint();
      }
    }
  }

  /**
   * Meldet, dass das Aufgabenfenster gezeigt werden soll.
   */
  public static void windowIsNecessary() {
    // Only sets the flag; showWindowIfNecessary acts on it later.
    cvWindowNecessary = true;
  }

  /**
   * Zeigt den TASKS-Reiter, wenn seit dem letzten Zuruecksetzen ein Alarm gemeldet wurde.
   */
  public static void showWindowIfNecessary() {
    // The flag is reset before showing, so each reported alert brings the tab up at most once.
    if (cvWindowNecessary) {
      cvWindowNecessary = false;
      // Selects every tab on the way down to TABBED_PANE, so the tasks pane becomes visible in its
      // frame.
      JFrame frame = WindowUtils.getJFrameAndSelectTabs(TABBED_PANE);
      if (frame != null) {
        WindowUtils.bringUpFrame(frame);
        manageInspectorAdaption();
      }
    }
  }

  /**
   * Clears a pending alert without showing anything.
   */
  public static void restAlertWindowMarker() {
    cvWindowNecessary = false;
  }

  /**
   * Zeigt die abzusetzenden Kaefige; bei force wird der Reiter auch leer nach vorne gebracht.
   */
  public static void showWeanAlert(Vector cages, boolean force) {
    // No weaning table exists for the head of service, so the alert is dropped.
    if (cvWeanTable == null)
      return;
    cvWeanTable.ivModel.setTable(cages);
    cvWeanTable.ivModel.sortDefault();
    // Rewrites the tab title with the new number of rows.
    MausoleumTableTabbedPane.setCountTitleFor(Babel.get("TDN_CAGE_WEANING"), cvWeanTable);
    // Without force only the contents and title change; with force the tab is brought forward even
    // when the list is empty.
    if (force) {
      JFrame frame = WindowUtils.getJFrameAndSelectTabs(cvWeanTable);
      if (frame != null) {
        WindowUtils.bringUpFrame(frame);
        Inspector.adjustToTable(cvWeanTable);
      }
    }
  }

  /**
   * Bringt den Aufgabenbaum nach vorne.
   */
  public static void showTaskTree() {
    // Does nothing before init has built the task table.
    if (cvTaskTable != null) {
      JFrame frame = WindowUtils.getJFrameAndSelectTabs(cvTaskTable);
      if (frame != null) {
        WindowUtils.bringUpFrame(frame);
        Inspector.adjustToTable(cvTaskTable);
      }
    }
  }

  /**
   * Die Standardaufgaben einer Gruppe wurden auf dem Server geaendert (COM_STANDARD_TASKS_CHANGED|group|...).
   */
  public static void standardsChanged(String command) {
    // The table is refilled only when reinitForCommand reports that it reloaded the standard
    // tasks.
    if (StandardTask.reinitForCommand(command))
      fillStandardTasks();
  }
}
