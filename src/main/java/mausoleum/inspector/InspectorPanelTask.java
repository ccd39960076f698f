/*
 * Builds the inspector panel for tasks, where nothing can be edited, created or removed: set, new
 * and remove always answer false, and getSetCommand returns null. Besides mouse and cage tabs, it
 * shows a comment tab and a tab listing performed dates, each refreshed by its own
 * SimplePane.adapt override. Actions come from TaskAction through an ActionBundleSimple.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JScrollPane;

import mausoleum.inspector.actions.task.TaskAction;
import mausoleum.inspector.panels.SimplePane;
import mausoleum.inspector.panels.TaskPerformedTable;
import mausoleum.inspector.sensitives.CSTextArea;
import mausoleum.inspector.sensitives.CSTextAreaTask;
import mausoleum.inspector.util.ActionBundleSimple;
import mausoleum.mouse.TaskExtended;
import mausoleum.task.DisplayTask;

public class InspectorPanelTask extends InspectorPanel
{
  private static final long serialVersionUID = 148613513L;

  /**
   * Action keys that passiviereFelder disables.
   */
  private static final String[] BUTTONS1 = new String[]{"TASK_COM_DELETE", "TASK_COM_SHOW_POSITION"};
  CSTextArea ivCommentField;

  /**
   * Filled by the performed-dates tab's adapt on every selection change.
   */
  TaskPerformedTable ivTaskPerformedTable = new TaskPerformedTable();

  public InspectorPanelTask()
  {
    super(15, "TASK");

    ivCommentField = new CSTextAreaTask(this);
    addMouseTab(Babel.get("TASKMICE"), null);
    addCageTab(Babel.get("TASKCAGES"), null);

    SimplePane mp = new SimplePane(new BorderLayout())
    {
      private static final long serialVersionUID = 1345L;

      @Override
      public void adapt(java.util.Vector idObjects,
                        java.util.Vector mice,
                        java.util.Vector changeSensitives)
      {
        // Fills the comment from the panel's ivSelObjects; the idObjects argument is not used.
        ivCommentField.adaptToVector(ivSelObjects);
      }
    };
    mp.add(BorderLayout.CENTER, new JScrollPane(ivCommentField));
    mp.setOpaque(false);

    addTab(Babel.get("COMMENT"), mp);

    mp = new SimplePane(new BorderLayout())
    {
      private static final long serialVersionUID = 1345L;

      @Override
      public void adapt(java.util.Vector idObjects,
                        java.util.Vector mice,
                        java.util.Vector changeSensitives)
      {
        // Data is shown only for exactly one selected DisplayTask. A period task shows ivKnipser
        // with its action dates. A finished task shows one day number; for example, ivFinishMillis
        // 172800000 divided by 86400000 gives day 2. Every other case clears the table.
        if ((idObjects != null) && (idObjects.size() == 1))
        {
          Object selected = idObjects.firstElement();
          if (selected instanceof DisplayTask)
          {
            DisplayTask dt = (DisplayTask) selected;
            if (dt.ivTask.isPeriodTask())
            {
              ivTaskPerformedTable.setData(dt.ivTask.ivKnipser, dt.ivTask.ivActionDatesForKnipser);
              return;
            }
            else if (dt.ivTask.ivFinishMillis != 0)
            {
              // finish time in milliseconds converted to a day number
              ivTaskPerformedTable.setData(new int[]{(int) (dt.ivTask.ivFinishMillis / 86400000L)}, null);
              return; 
            }
          }
        }
        ivTaskPerformedTable.setData(null, null);
      }
    };
    mp.add(BorderLayout.CENTER, new JScrollPane(ivTaskPerformedTable));
    addTab(Babel.get("TASK_PERF_DATE2"), mp);
  }// InspectorPanelTask()

  @Override
  public ActionBundleSimple createActionBundle()
  {
    return new ActionBundleSimple(TaskAction.getTaskActions(), 3);
  }// createActionBundle()

  @Override
  public boolean isSetAllowed()
  {
    // Fields can never be saved from this panel.
    return false;
  }

  @Override
  public boolean doNew(boolean withExecution)
  {
    return false;
  }// doNew(final boolean withExecution)

  @Override
  public boolean doRemove(boolean withExecution)
  {
    return false;
  }// doRemove(final boolean withExecution)

  @Override
  public void passiviereFelder()
  {
    // Passive mode only disables the two action buttons in BUTTONS1.
    super.disableActionButtons(BUTTONS1);
  }// passiviereFelder()

  @Override
  public Vector getMatchingMice()
  {
    // Returns the mice implied by the selected tasks, as worked out by TaskExtended.
    return TaskExtended.getTheImplicitlySelectedMice(ivSelObjects);
  }// getMatchingMice()

  @Override
  public void disableFields()
  {
  }// disableFields()

  /**
   * @see mausoleum.inspector.InspectorPanel#getSetCommand(java.util.Vector, java.util.Vector)
   */
  @Override
  public String getSetCommand(Vector changeSensitives, Vector idObjects)
  {
    return null;
  }// getSetCommand(final Vector changeSensitives, final Vector idObjects)

}// class InspectorPanelTask extends InspectorPanel
