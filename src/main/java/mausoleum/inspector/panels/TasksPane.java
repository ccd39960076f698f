/*
 * Inspector tab that lists the tasks of the selected mice in a table. adapt collects each selected
 * mouse's tasks into one vector through TaskTreeNode.addMouseTasks. It hands that vector to the
 * table model and then applies the model's default sort.
 */
package mausoleum.inspector.panels;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.gui.RequesterPane;
import mausoleum.mouse.Mouse;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.models.MTTaskInInspector;
import mausoleum.task.TaskTreeNode;
import mausoleum.ui.UIDef;

public class TasksPane extends RequesterPane implements IPTabPanel
{
   private static final long serialVersionUID = 1234L;
   
   private MausoleumTable ivTaskTable;

   public TasksPane()
   {
      super(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND), "inspectorBack");
      ivTaskTable = new MausoleumTable(new MTTaskInInspector(), true);
      add("Center", ivTaskTable);
   }

   public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
   {
      // With no mice the table gets an empty vector, which clears earlier rows; idObjects and
      // changeSensitives are not read.
      Vector target = new Vector();
      if (mice != null && !mice.isEmpty())
         {
            for (Iterator iterator = mice.iterator(); iterator.hasNext();)
               {
                  Mouse m = (Mouse) iterator.next();
                  TaskTreeNode.addMouseTasks(target, m, false);
               }

         }
      ivTaskTable.ivModel.setTable(target);
      ivTaskTable.ivModel.sortDefault();
   }

}
