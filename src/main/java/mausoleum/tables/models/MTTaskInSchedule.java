/*
 * Shows tasks in a table model and lets the user drag selected tasks out of the table onto a task
 * schedule. One shared instance registers with TaskTreeNode, so a "TASK_CHANGE" action rebuilds
 * the rows from the current task tree, matching old rows to fresh DisplayTask objects by pseudo
 * ID. A drag begins in handleDragStart, which fills ivDragTasks and hands them to the schedule.
 * While that vector is non-empty, drags and releases outside the scroll pane are converted to
 * schedule coordinates and forwarded to the schedule. The release restores the cursor and clears
 * the vector, which ends the drag.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.task.DisplayTask;
import mausoleum.task.TaskSchedule;
import mausoleum.task.TaskTreeNode;

/**
 * Display der Tasks im MausoleumTable
 */
public class MTTaskInSchedule extends MTTask
{
   /**
    * Shared singleton, created on the first getInstance call.
    */
   private static MTTaskInSchedule cvInstance = null;
   private final TaskSchedule ivSchedule;
   /**
    * Tasks of the current drag; when it is non-empty, mouseDragged and mouseReleased forward
    * events to the schedule instead of using normal table handling. handleDragStart passes this
    * same vector to the schedule.
    */
   private final Vector ivDragTasks = new Vector();
   /**
    * Scratch list that actionPerformed reuses to hold every task collected from the task tree.
    */
   private final Vector ivSammler = new Vector();

   /**
    * Only the first call's schedule is kept; later calls return the existing instance and ignore
    * pSchedule.
    */
   public static MTTaskInSchedule getInstance(TaskSchedule pSchedule)
   {
      if (cvInstance == null)
      {
         cvInstance = new MTTaskInSchedule(pSchedule);
      }
      return cvInstance;
   } // getInstance

   private MTTaskInSchedule(TaskSchedule pSchedule)
   {
      ivSchedule = pSchedule;
      // Registering routes task tree events such as TASK_CHANGE to actionPerformed.
      TaskTreeNode.addActionListener(this);
   } // MTTaskInSchedule

   public boolean autoExtensionPossible() { return false; }

   public void handleDragStart()
   {
      if (ivSchedule != null)
      {
         // DisplayTask fills ivDragTasks from the current selection; only tasks placed there take
         // part in the drag.
         DisplayTask.getPermittedDateChangeDisplayTasks(getSelectedObjects(),ivDragTasks);
         ivSchedule.setDragDisplayTasks(ivDragTasks);
         if (!ivDragTasks.isEmpty())
         {
            Cursor cursor = DisplayTask.createCursor(ivDragTasks,TaskSchedule.cvWithColor);
            // Uses the hand cursor when DisplayTask builds no custom cursor.
            if (cursor == null)
            {
               cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
            }
            ivMausoleumTable.setCursor(cursor);
         }
      }
   } // handleDragStart

   public String getDisplayName() { return Babel.get("TDN_TASK"); }
   public int[] getConsumertypes() { return new int[]{}; }
   public boolean istDragNDroppable() { return true; }
   public void handleNewObject(IDObject pObj) { }

   public void actionPerformed(ActionEvent pEvent)
   {
      if (pEvent.getActionCommand().equals("TASK_CHANGE"))
      {
         // Clearing first keeps tasks from an earlier event out of the matching.
         ivSammler.clear();
         TaskTreeNode.ROOT.collectTasks(ivSammler);
         Vector neue = new Vector();
         // Keeps the current row order and drops rows whose task is no longer in the tree; tasks
         // that are only in the tree are not added.
         Iterator iter = ivObjects.iterator();
         while(iter.hasNext())
         {
            DisplayTask dt = (DisplayTask)iter.next();
            addIfFound(dt,neue);
         }
         setTable(neue);
         // Returns so the superclass does not also handle this command.
         return;
      }
      super.actionPerformed(pEvent);
   } // actionPerformed

   /**
    * Linear search by ivPseudoID that stops at the first match and adds the fresh tree object, not
    * pDT, so the row shows current data; if nothing matches, nothing is added.
    */
   private void addIfFound(DisplayTask pDT, Vector pNeue)
   {
      Iterator iter = ivSammler.iterator();
      while(iter.hasNext())
      {
         DisplayTask dtn = (DisplayTask)iter.next();
         if (dtn.ivTask.ivPseudoID == pDT.ivTask.ivPseudoID)
         {
            pNeue.add(dtn);
            return;
         }
      }
   } // addIfFound

   public void mouseDragged(MouseEvent pEvent)
   {
      if (!ivDragTasks.isEmpty())
      {
         // A null point means the pointer is still inside the scroll pane, so the event is neither
         // forwarded nor consumed.
         Point p = convertPointForSchedule(pEvent);
         if (p != null)
         {
            MouseEvent nevent = new MouseEvent(ivSchedule,3467,System.currentTimeMillis(),pEvent.getModifiers(),p.x,p.y,pEvent.getClickCount(),pEvent.isPopupTrigger());
            ivSchedule.mouseDragged(nevent);
            pEvent.consume();
         }
      } else
      {
         super.mouseDragged(pEvent);
      }
   } // mouseDragged

   public void mouseReleased(MouseEvent pEvent)
   {
      if (!ivDragTasks.isEmpty())
      {
         Point p = convertPointForSchedule(pEvent);
         if (p == null)
         {
            // On a release inside the table the schedule still gets an event, at (-1,-1), so its
            // drag ends too.
            p = new Point(-1,-1);
         }
         MouseEvent nevent = new MouseEvent(ivSchedule,3467,System.currentTimeMillis(),pEvent.getModifiers(),p.x,p.y,pEvent.getClickCount(),pEvent.isPopupTrigger());
         ivSchedule.mouseReleased(nevent);
         pEvent.consume();

         ivMausoleumTable.setCursor(Cursor.getDefaultCursor());
         // Clearing the vector ends drag mode for later mouse events.
         ivDragTasks.clear();
      }
      // Runs in both branches, so the superclass sees every release.
      super.mouseReleased(pEvent);
   } // mouseReleased

   /**
    * Returns null while the point lies within the scroll pane's size, or when the schedule has no
    * screen location. Otherwise it moves the point from table coordinates to schedule coordinates
    * through both screen positions. Example: table at (100,200), schedule at (400,150), pointer at
    * (350,30) gives (50,80).
    */
   private Point convertPointForSchedule(MouseEvent pEvent)
   {
      Point jetzt = pEvent.getPoint();
      Dimension d = ivMausoleumTable.ivScrollPane.getSize();
      if (jetzt.x < 0 || jetzt.y < 0 || jetzt.x > d.width || jetzt.y > d.height)
      {
         Point ziel = ivSchedule.getLocationOnScreen();
         if (ziel != null)
         {
            Point start = getJTable().getLocationOnScreen();
            return new Point(start.x - ziel.x + jetzt.x, start.y - ziel.y + jetzt.y);
         }
      }
      return null;
   } // convertPointForSchedule
} // MTTaskInSchedule
