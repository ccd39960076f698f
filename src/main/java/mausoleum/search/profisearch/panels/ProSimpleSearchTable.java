/*
 * Shows one criterion per row in four text columns, reading each row's SDSearcher for the
 * criterion title, qualifier text, value and a NOT marker. The table also renders the String cells
 * itself, greying out rows whose searcher is not fully defined and highlighting selected ones.
 * Sorting uses the text that each column displays.
 */
package mausoleum.search.profisearch.panels;

import de.mellerel.netobjects.util.Babel;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import mausoleum.helper.FontManager;
import mausoleum.search.profisearch.basic.SDSearcher;
import mausoleum.ui.UIDef;
import mausoleum.ui.table.SortableTable;
import mausoleum.ui.table.TableSortable;

/**
 * Tabelle der Kriterien einer einfachen Profisuche: je Zeile ein SDSearcher mit Kriterium,
 * Bedingung, Wert und NICHT. Unvollstaendige Kriterien erscheinen grau.
 */
public class ProSimpleSearchTable extends SortableTable implements TableCellRenderer
{
  private static final long serialVersionUID = 1482483349L;

  private static final String[] COL_BABELS = { "FST_CRITERION", "FST_QUALIFIER", "FST_VALUE", "FST_NOT" };

  private JLabel ivLabel = new JLabel();

  public ProSimpleSearchTable()
  {
    super();
    setDefaultRenderer(String.class, this);
    // Columns stay fixed because getValueAt maps each column index straight to one field.
    getTableHeader().setReorderingAllowed(false);
  }

  public int getColumnCount()
  {
    return COL_BABELS.length;
  }

  public String getColumnName(int columnIndex)
  {
    return Babel.get(COL_BABELS[columnIndex]);
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
    SDSearcher sds = (SDSearcher)getObjectAtRow(rowIndex);
    if (sds != null)
    {
      switch (columnIndex)
      {
        case 0: return sds.getTableTitle();
        case 1: return sds.getQualString(sds.ivQual);
        // Qualifiers that take no object leave the value column empty.
        case 2: return sds.needsObject() ? sds.getValueDisplay() : "";
        case 3: return sds.ivNOT ? Babel.get("FST_NOT") : "";
      }
    }
    return "";
  }

  public Vector fillSortablesVector(int col)
  {
    // With one row or none there is nothing to sort, which is signalled by null.
    if (getRowCount() <= 1)
    {
      return null;
    }
    Vector erg = new Vector();
    for (int row = 0; row < getRowCount(); row++)
    {
      // Every branch of getValueAt returns a String, so each column sorts by its displayed text.
      erg.addElement(new TableSortable(row, (String)getValueAt(row, col)));
    }
    return erg;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    SDSearcher sds = (SDSearcher)getObjectAtRow(row);
    ivLabel.setFont(FontManager.getFont("SSB11"));
    ivLabel.setForeground(sds != null && sds.isFullyDefined() ? java.awt.Color.black : java.awt.Color.gray);
    // One space on each side pads the text away from the cell borders.
    ivLabel.setText(new StringBuffer(" ").append(value).append(" ").toString());
    ivLabel.setBackground(isSelected ? UIDef.SELECTED_BACKGROUND : null);
    // Unselected cells stay transparent, so the table background shows through.
    ivLabel.setOpaque(isSelected);
    return ivLabel;
  }
}
