/*
 * Shows the plug dates of mice in a two-column sortable Swing table, with MousePlugDateObject rows
 * held in ivObjects. The table acts as its own renderer for String cells: one shared label is set
 * up again for each cell, and one shared button draws every header cell. getValueAt gives the
 * formatted ear tag and date strings. fillSortablesVector pairs each row index with the raw ear
 * tag or date field, so sorting uses those fields and not the displayed text.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

import mausoleum.gui.MGButton;
import mausoleum.helper.FontManager;
import mausoleum.inspector.MousePlugDateObject;
import mausoleum.ui.UIDef;
import mausoleum.ui.table.SortableTable;
import mausoleum.ui.table.TableSortable;

/**
 * Sortable table of the plug dates of the selected mice (MousePlugDateObject rows: ear tag and
 * date); it also renders its own String cells.
 */
public class MTPlugDate extends SortableTable implements TableCellRenderer
{
   private static final long serialVersionUID = 1123235L;
   /**
    * One button instance serves every header cell; each render call only changes its text.
    */
   public MGButton ivColHeaderLabel = new MGButton();
   public JLabel ivListLabel = new JLabel();

   public MTPlugDate()
   {
      // Starts with an empty row list, so the table shows zero rows until objects are set.
      setObjects(new Vector());

      getTableHeader().setDefaultRenderer(new TableCellRenderer()
      {
         public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected,boolean hasFocus,int row,int column)
         {
            ivColHeaderLabel.setText((String) value);
            return ivColHeaderLabel;
         } // getTableCellRendererComponent
      } );

      // Cells whose column class is String are drawn by getTableCellRendererComponent below, on
      // this same object.
      setDefaultRenderer(String.class,this);

      getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      setColumnSelectionAllowed(false);
      // Columns 0 and 1 exist because getColumnCount returns 2.
      getColumnModel().getColumn(0).setPreferredWidth(60);
      getColumnModel().getColumn(1).setPreferredWidth(140);
      ivColHeaderLabel.setFont(FontManager.getFont("SSB12"));
   } // MTPlugDate

   public int getColumnCount() { return 2; }

   public String getColumnName(int pColumnIndex)
   {
      switch(pColumnIndex)
      {
         case 0: return Babel.get("EARTAGSHORT");
         case 1: return Babel.get("DATE");
         default: return "";
      }
   } // getColumnName

   public int getRowCount()
   {
      if (ivObjects != null)
      {
         return ivObjects.size();
      }

      return 0;
   } // getRowCount

   public Object getValueAt(int pRowIndex, int pColumnIndex)
   {
      // The row object can be null; the cell then shows an empty string.
      MousePlugDateObject mpo = (MousePlugDateObject) getObjectAtRow(pRowIndex);

      if (mpo != null)
      {
         switch(pColumnIndex)
         {
            case 0: return mpo.getCLLWEartagString();
            case 1: return mpo.getCLLWDateString();
            default: return "";
         }
      }

      return "";
   } // getValueAt

   public Vector fillSortablesVector(int pCol)
   {
      Vector erg = new Vector();

      // Sort keys come from the raw fields: ear tag number and day.
      for(int row = 0; row < getRowCount(); ++row)
      {
         MousePlugDateObject mpo = (MousePlugDateObject) getObjectAtRow(row);

         switch(pCol)
         {
            // A column other than 0 or 1 adds no entries, so the returned vector stays empty.
            case 0: erg.add(new TableSortable(row,mpo.ivEartag));
                    break;
            case 1: erg.add(new TableSortable(row,mpo.ivDatum));
                    break;
         }
      }

      return erg;
   } // fillSortablesVector

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      MousePlugDateObject mpo = (MousePlugDateObject) getObjectAtRow(row);
      // The label is shared by all cells, so icon, font, text and colours are set on every call;
      // otherwise values from the cell drawn before would remain.
      ivListLabel.setIcon(null);
      // The current plug alert is bold; dead mice are grey, foreign mice blue.
      ivListLabel.setFont(FontManager.getFont(mpo != null && mpo.ivIsCurrentPlugAlert ? "SSB11" : "SSP11"));
      ivListLabel.setHorizontalAlignment(JLabel.LEFT);
      StringBuffer msb = new StringBuffer();
      // The value is padded with one space on each side; a null value would append the text
      // "null".
      msb.append(" ").append(value).append(" ");
      ivListLabel.setText(msb.toString());
      ivListLabel.setOpaque(true);
      // Being dead is checked first, so a dead mouse that is not the user's own is shown grey, not
      // blue.
      if (mpo != null && !mpo.ivAlive)
         ivListLabel.setForeground(UIDef.OLD_FOREGROUND);
      else if (mpo != null && !mpo.ivItsMine)
         ivListLabel.setForeground(UIDef.NOT_MINE_FOREGROUND);
      else
         ivListLabel.setForeground(UIDef.NEW_FOREGROUND);

      // Only selection changes the background; hasFocus is ignored.
      if (isSelected)
      {
         ivListLabel.setBackground(UIDef.NEW_BACKGROUND);
      } else
      {
         ivListLabel.setBackground(UIDef.BACKGROUND_SUB);
      }

      return ivListLabel;
   } // getTableCellRendererComponent

} // MTPlugDate
