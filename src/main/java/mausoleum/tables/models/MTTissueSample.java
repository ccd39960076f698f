/*
 * Lists tissue samples in a Swing table with four columns: ear tag, date, tissue and sample
 * location, each header text taken from Babel. The class serves as its own data model and as the
 * renderer for String cells. It reuses one JLabel for all cells and one MGButton for all headers.
 * fillSortablesVector gives SortableTable one sort key per row, built from the raw sample fields
 * rather than from the displayed strings.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

import mausoleum.definitionlists.ListDefinition;
import mausoleum.gui.MGButton;
import mausoleum.helper.FontManager;
import mausoleum.mouse.TissueSample;
import mausoleum.ui.UIDef;
import mausoleum.ui.table.SortableTable;
import mausoleum.ui.table.TableSortable;

public class MTTissueSample extends SortableTable implements TableCellRenderer
{
   private static final long serialVersionUID = 1123234L;
   /**
    * The single header component; the header renderer sets its text again on every call.
    */
   public MGButton ivColHeaderLabel = new MGButton();
   /**
    * The single label used for every String cell; each render call must reset all of its
    * properties, or values from the previous cell would remain.
    */
   public JLabel ivListLabel = new JLabel();

   public MTTissueSample()
   {
      // Starts with an empty vector, so the table has no rows until objects are set.
      setObjects(new Vector());

      getTableHeader().setDefaultRenderer(new TableCellRenderer()
      {
         public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected,boolean hasFocus,int row,int column)
         {
            ivColHeaderLabel.setText((String) value);
            return ivColHeaderLabel;
         } // getTableCellRendererComponent
      } );

      // This renderer applies only to columns whose class is String.
      setDefaultRenderer(String.class,this);

      getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      setColumnSelectionAllowed(false);
      // Columns 0 to 3 exist because getColumnCount returns 4.
      getColumnModel().getColumn(0).setPreferredWidth(30);
      getColumnModel().getColumn(1).setPreferredWidth(100);
      getColumnModel().getColumn(2).setPreferredWidth(100);
      getColumnModel().getColumn(3).setPreferredWidth(100);
      ivColHeaderLabel.setFont(FontManager.getFont("SSB12"));
   } // MTTissueSample

   public int getColumnCount() { return 4; }

   public String getColumnName(int pColumnIndex)
   {
      switch(pColumnIndex)
      {
         case 0: return Babel.get("EARTAGSHORT");
         case 1: return Babel.get("DATE");
         case 2: return Babel.get("TISSUE");
         case 3: return Babel.get("SAMPLE_LOCATION");
         default: return "";
      }
   } // getColumnName

   /**
    * Without an object vector the table reports zero rows.
    */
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
      // When no sample is found for the row, every column shows an empty string.
      TissueSample ts = (TissueSample) getObjectAtRow(pRowIndex);

      if (ts != null)
      {
         switch(pColumnIndex)
         {
            case 0: return ts.getEartag("");
            case 1: return ts.getDate("");
            case 2: return ts.getTissue("");
            case 3: return ts.getLocation("");
            default: return "";
         }
      }

      return "";
   } // getValueAt

   /**
    * Adds one TableSortable per row, pairing the row index with the key for column pCol. Tissue
    * and location keys are lowercased, so sorting ignores case there; ear tag and date use the raw
    * fields. Any other column index adds nothing and returns an empty vector.
    */
   public Vector fillSortablesVector(int pCol)
   {
      Vector erg = new Vector();

      for(int row = 0; row < getRowCount(); ++row)
      {
         TissueSample ts = (TissueSample) getObjectAtRow(row);

         switch(pCol)
         {
            case 0: erg.add(new TableSortable(row,ts.ivEartag));
                    break;
            case 1: erg.add(new TableSortable(row,ts.ivDatum));
                    break;
            // Sorts by the tissue name that ListDefinition looks up from the group and tissue
            // type.
            case 2: erg.add(new TableSortable(row,ListDefinition.getName(ts.ivGroup,2,ts.ivTissueType,"").toLowerCase()));
                    break;
            // A null location sorts as an empty string.
            case 3: erg.add(new TableSortable(row,(ts.ivLocation != null ? ts.ivLocation : "").toLowerCase()));
                    break;
         }
      }

      return erg;
   } // fillSortablesVector

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
   {
      ivListLabel.setIcon(null);
      ivListLabel.setFont(FontManager.getFont("SSB11"));
      ivListLabel.setHorizontalAlignment(JLabel.LEFT);
      StringBuffer msb = new StringBuffer();
      // Pads the value with one space on each side; StringBuffer writes a null value as "null".
      msb.append(" ").append(value).append(" ");
      ivListLabel.setText(msb.toString());
      // The label must be opaque, or its background colour is not painted.
      ivListLabel.setOpaque(true);

      if (isSelected)
      {
         ivListLabel.setBackground(UIDef.NEW_BACKGROUND);
      } else
      {
         ivListLabel.setBackground(UIDef.BACKGROUND_SUB);
      }

      return ivListLabel;
   } // getTableCellRendererComponent

} // MTTissueSample
