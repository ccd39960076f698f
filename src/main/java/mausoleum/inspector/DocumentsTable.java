/*
 * Lists document rows in a read-only, single-selection table with name, file date, upload date and
 * size. setData splits each map key at '|' into a Zeile kept in ivDocuZeilen, and puts the map
 * value at the same index in ivDocuZeilenGroup. The inline model and the getSelected methods both
 * read these two vectors by row index. Because the model drops its listeners, setData notifies the
 * table itself. One shared label and one header button are reused for every cell and every header.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import mausoleum.gui.MGButton;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.Zeile;
import mausoleum.ui.UIDef;
import mausoleum.util.SystemIconManager;

public class DocumentsTable extends JTable
{
  private static final long serialVersionUID = 1456432L;
  private JLabel ivTableLabel = new JLabel("Qyaq");
  private MGButton ivHeaderButton = MGButton.getInspectorActionButton("", "");
  /**
   * Runs parallel to ivDocuZeilenGroup: index i in both vectors belongs to the same row.
   */
  private final Vector ivDocuZeilen    = new Vector();
  private final Vector ivDocuZeilenGroup    = new Vector();

  /**
   * Maps a table column to a formatted Zeile field. Column 0 is field 1 as text; columns 1 and 2
   * are the millis in fields 2 and 3 shown as dates; column 3 is the byte count in field 4. A
   * missing value (-1) or any other column gives "".
   */
  public static String getValue(Zeile z, int column)
  {
    if(column == 0) return z.getString(1, "");
    if(column == 1)
    {
      long l = z.getLong(2, -1);
      if(l != -1)
        return DatumFormat.getJustDateString(new Date(l));
    }
    else if(column == 2)
    {
      long l = z.getLong(3, -1);
      if(l != -1)
        return DatumFormat.getJustDateString(new Date(l));
    }
    else if(column == 3)
    {
      long l = z.getLong(4, -1);
      if(l != -1)
      {
        // One kB is added before dividing, so 0 bytes shows "1 kB" and 3000 bytes gives
        // (3000+1024)/1024 = 3 kB.
        int kb = (int) ((l+1024)/1024);
        return new StringBuffer(String.valueOf(kb)).append(" kB").toString();
      }
    }
    return "";
  }

  // konstruktor
  public DocumentsTable()
  {
    super();
    setModel(new TableModel()
    {
        public int getRowCount()
        {
          return ivDocuZeilen.size();
        }

        public int getColumnCount()
        {
          return 4;
        }

        public String getColumnName(int column)
        {
          switch(column)
          {
            case 0:
              return Babel.get("DTAB_FILENAME");
            case 1:
              return Babel.get("DTAB_FILEDATE");
            case 2:
              return Babel.get("DTAB_UPLOADDATE");
            case 3:
              return Babel.get("DTAB_FILESIZE");
            default:
              return "";
          }
        }

        public Class getColumnClass(int arg0)
        {
          return String.class;
        }

        public boolean isCellEditable(int row, int column)
        {
          return false;
        }

        public Object getValueAt(int row, int column)
        {
          if(row < 0 || row >= ivDocuZeilen.size()) return "";

          Zeile z = (Zeile) ivDocuZeilen.elementAt(row);
          if(z != null) return getValue(z, column);
          return "";
        }

        public void setValueAt(Object arg0, int arg1, int arg2)
        {
        }

        // Listeners are dropped, so the model never fires events; setData calls tableChanged
        // directly instead.
        public void addTableModelListener(TableModelListener arg0)
        {
        }

        public void removeTableModelListener(TableModelListener arg0)
        {
        }
    });
    getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    getTableHeader().setPreferredSize(new Dimension(UIDef.getScaled(100), UIDef.getScaled(20)));
    getColumnModel().getColumn(0).setPreferredWidth(150);
    getColumnModel().getColumn(1).setPreferredWidth(80);
    getColumnModel().getColumn(2).setPreferredWidth(80);
    getColumnModel().getColumn(3).setPreferredWidth(60);

    setOpaque(false);
    getTableHeader().setDefaultRenderer(new TableCellRenderer()
    {
      public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
      {
        // The same button is relabelled for each header cell, padded with one space on each side.
        ivHeaderButton.setLabel(new StringBuffer(" ").append(getColumnName(column)).append(" ").toString());
        return ivHeaderButton;
      }
    });

    ivTableLabel.setOpaque(false);
    setDefaultRenderer(String.class,new TableCellRenderer()
    {
      public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
      {
        // Each call resets the text, background, alignment and icon of the shared label; otherwise
        // the previous cell's settings would carry over.
        DocumentsTable.this.ivTableLabel.setText(new StringBuffer(" ").append(value).append(" ").toString());
        if(isSelected)
        {
          DocumentsTable.this.ivTableLabel.setOpaque(true);
          DocumentsTable.this.ivTableLabel.setBackground(UIDef.SELECTED_BACKGROUND);
        }
        else
        {
          DocumentsTable.this.ivTableLabel.setOpaque(true);
          DocumentsTable.this.ivTableLabel.setBackground(Color.white);
        }
        if(column == 3) ivTableLabel.setHorizontalAlignment(JLabel.RIGHT);
        else            ivTableLabel.setHorizontalAlignment(JLabel.LEFT);
        Icon icon = null;
        // Only the file name column gets an icon, looked up from the name; the other columns set
        // null to remove any earlier icon.
        if(column == 0) icon = SystemIconManager.getIcon((String)value);
        DocumentsTable.this.ivTableLabel.setIcon(icon);
        return DocumentsTable.this.ivTableLabel;
      }
    });
    // Row height follows the label's preferred height for its initial text and font.
    setRowHeight(ivTableLabel.getPreferredSize().height);
  }

  public String getSelectedKennung(String defVal)
  {
    int row = getSelectedRow();
    if(row >= 0 && row < ivDocuZeilen.size())
    {
      Zeile z = (Zeile) ivDocuZeilen.elementAt(row);
      return z.getString(0, defVal);
    }
    return defVal;
  }

  public String getSelectedDocuGroup(String defVal)
  {
    int row = getSelectedRow();
    if(row >= 0 && row < ivDocuZeilen.size())
    {
      // The bounds check uses ivDocuZeilen, which holds because setData keeps both vectors the
      // same length.
      return (String) ivDocuZeilenGroup.elementAt(row);
    }
    return defVal;
  }

  public String getSelectedFilename(String defVal)
  {
    int row = getSelectedRow();
    if(row >= 0 && row < ivDocuZeilen.size())
    {
      Zeile z = (Zeile) ivDocuZeilen.elementAt(row);
      return z.getString(1, defVal);
    }
    return defVal;
  }

  // hs mit key=Dokumentzeile ('|'-getrennt) value=Gruppe
  public void setData(HashMap hs)
  {
    // Both vectors are emptied together so their row indices stay aligned; a null map leaves the
    // table empty.
    ivDocuZeilen.clear();
    ivDocuZeilenGroup.clear();

    if(hs != null)
    {
      // Rows appear in the HashMap's key iteration order, which is not sorted.
      Iterator iter = hs.keySet().iterator();
      while(iter.hasNext())
      {
        String dz = (String) iter.next();
        String group = (String) hs.get(dz);
        ivDocuZeilen.add(new Zeile(dz, '|'));
        ivDocuZeilenGroup.add(group);
      }
    }
    tableChanged(new TableModelEvent(getModel()));
  }
}
