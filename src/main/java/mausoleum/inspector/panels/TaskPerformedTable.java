/*
 * Shows a read-only, one-column list of the dates on which a task was performed. setData stores
 * the scheduled dates and an optional flat array of (scheduled, actual) pairs. It then refreshes
 * the view by calling tableChanged directly, because the inline model keeps no listeners. For each
 * row, getValueAt looks up the scheduled date among the pairs; if it is found, the actual date is
 * shown with the scheduled one in parentheses. The header and the cells are drawn by reusing one
 * shared button and one shared label, which are set up again on every render call.
 */
package mausoleum.inspector.panels;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import mausoleum.gui.MGButton;
import mausoleum.helper.DatumFormat;
import mausoleum.ui.UIDef;

public class TaskPerformedTable extends JTable
{
   private static final long serialVersionUID = 1456432L;
   
   private JLabel      ivTableLabel;
   private MGButton    ivHeaderButton;
   /**
    * Scheduled dates, one per row; null means an empty table.
    */
   private int[]       ivDates;
   /**
    * Flat pairs: each even index holds a scheduled date and the next odd index its actual date.
    * The array may be null when no date differs.
    */
   private int[]       ivActionDatesIfDifferent;

   public TaskPerformedTable()
   {
      ivTableLabel = new JLabel();
      ivHeaderButton = MGButton.getInspectorActionButton("", "");
      ivDates = null;
      ivActionDatesIfDifferent = null;
      setModel(new TableModel() {

            public int getRowCount() 
            {
               return ivDates != null ? ivDates.length : 0;
            }

            public int getColumnCount()
            {
               return 1;
            }

            public String getColumnName(int column)
            {
               switch (column) 
                  {
                  case 0:
                     return Babel.get("TASK_PERF_DATE2");
                  default:
                     return "";
                  }
            }

            public Class getColumnClass(int column)
            {
               return String.class;
            }

            public boolean isCellEditable(int row, int column)
            {
               return false;
            }

            // ivActionDatesIfDifferent holds pairs of (scheduled date, actual date)
            public Object getValueAt(int row, int column)
            {
               // Outside column 0 or the row range an empty string is returned. getRowCount
               // returns 0 while ivDates is null, so JTable asks for no rows then.
               if (column != 0 || row < 0 || row >= ivDates.length)
                  return "";
               int knipsDate = ivDates[row];
               // MIN_VALUE marks that no actual date was found. The loop does not stop at a match,
               // so if a scheduled date appears in several pairs the last pair wins. An odd-length
               // array makes the final i + 1 access throw; the catch logs it and keeps any match
               // found before.
               int actionDate = Integer.MIN_VALUE;
               if (ivActionDatesIfDifferent != null)
                  {
                     try
                        {
                           for (int i = 0; i < ivActionDatesIfDifferent.length; i += 2)
                              if (ivActionDatesIfDifferent[i] == knipsDate)
                                 actionDate = ivActionDatesIfDifferent[i + 1];
                        }
                     catch (Exception e)
                        {
                           Log.error("Problem determining actionDate", e, TaskPerformedTable.class);
                        }
                  }
               // Example: ivDates {5} with pairs {5, 7} shows the date string for 7, then the
               // scheduled-date text and the string for 5 in parentheses. Without a matching pair
               // only the string for 5 appears.
               if (actionDate != Integer.MIN_VALUE)
                  return DatumFormat.getJustDateString(actionDate) + " (" + Babel.get("FOR_SCHEDULED_DATE") + " " + DatumFormat.getJustDateString(knipsDate)
                     + ")";
               return DatumFormat.getJustDateString(knipsDate);
            }

            public void setValueAt(Object value, int row, int column)
            {

            }

            // Listeners are dropped, so the model never notifies the table itself; setData has to
            // call tableChanged for the view to update.
            public void addTableModelListener(TableModelListener l)
            {

            }

            public void removeTableModelListener(TableModelListener l)
            {

            }
         });
      // 0 is single selection, so only one row can be selected at a time.
      getSelectionModel().setSelectionMode(0);
      getTableHeader().setPreferredSize(new Dimension(UIDef.getScaled(100), UIDef.getScaled(20)));
      setOpaque(false);
      getTableHeader().setDefaultRenderer(new TableCellRenderer() {

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
               // One button serves every header cell; its label is overwritten with the column
               // name each time a header cell is painted.
               ivHeaderButton.setLabel(" " + getColumnName(column) + " ");
               return ivHeaderButton;
            }

         });
      ivTableLabel.setOpaque(false);
      setDefaultRenderer(String.class, new TableCellRenderer() {

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
               // The shared label's text, opacity, background and alignment are set again on each
               // call, because the previous cell's settings would otherwise carry over.
               ivTableLabel.setText(" " + value + " ");
               if (isSelected)
                  {
                     ivTableLabel.setOpaque(true);
                     ivTableLabel.setBackground(UIDef.SELECTED_BACKGROUND);
                  }
               else
                  {
                     ivTableLabel.setOpaque(true);
                     ivTableLabel.setBackground(Color.white);
                  }
               // 2 is left alignment.
               ivTableLabel.setHorizontalAlignment(2);
               return ivTableLabel;
            }

         });
      setData(null, null);
   }

   public void addTableModelListener(TableModelListener l) 
   {

   }

   public void removeTableModelListener(TableModelListener l)
   {

   }

   public void setData(int arr[], int actionDatesIfDifferent[])
   {
      // Setting null while the table is already empty returns early, so no refresh event is fired.
      if (arr == null && ivDates == null)
         return;
      ivDates = arr;
      ivActionDatesIfDifferent = actionDatesIfDifferent;
      // A TableModelEvent built from only the model covers all rows, so the table rereads the row
      // count and every cell.
      tableChanged(new TableModelEvent(getModel()));
   }

}
