/*
 * Acts as the table model for, and owner of, a NiceRegularTable listing MassMating objects, one
 * per row, with both columns receiving the same MassMating. A custom renderer draws column 0 as a
 * grid pairing each mouse's sex and eartag text with its position label from the requester's
 * ivPosLabelsByMouse map, and column 1 as a check mark once ivPerformed is set. Each mutator goes
 * through matingsChanged, which fires a full table change and then recomputes row heights and the
 * count in the enclosing panel's titled border.
 */
package mausoleum.requester.massmating;

import de.mellerel.netobjects.util.Babel;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.mouse.Mouse;
import mausoleum.ui.UIDef;
import mausoleum.ui.table.NiceRegularTable;

/**
 * The table that shows a list of matings.
 *
 */
public class MassMatingMatingTable implements TableModel
{
  public final MassMatingRequester ivRequester;
  public final NiceRegularTable ivTable;
  public final Vector ivMatings = new Vector();
  
  private final JLabel ivJLabel = new JLabel();

  public MassMatingMatingTable(MassMatingRequester req)
  {
    ivTable = new NiceRegularTable(this);
    ivTable.getColumnModel().getColumn(0).setPreferredWidth(100);
    ivTable.getColumnModel().getColumn(1).setPreferredWidth(20);
    ivRequester = req;

    
    ivJLabel.setFont(FontManager.getFont("SB44"));
    ivJLabel.setForeground(UIDef.DARK_GREEN_COLOR);
    ivJLabel.setHorizontalAlignment(JLabel.CENTER);
    
    // For column 0 the grid has one row per mouse plus one for the male, so a male with two
    // females gives a 3×2 panel. Position labels are shared components from the requester's map,
    // so they are made non-opaque here to let the panel's striping show through.
    ivTable.setDefaultRenderer(MassMating.class, new TableCellRenderer(){
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
        MassMating mm = (MassMating)value;
        
        JComponent comp = null;
        if (column != 1)
        {
          JPanel pan = new JPanel(new GridLayout(mm.ivFemales.size() + 1, 2));
          comp = pan;
          pan.add(new JLabel(new StringBuffer(" ").append(mm.ivMale.getCLLWSexString("")).append(" ").append(mm.ivMale.getCLLWEartagString()).append(" ").toString()));
          JComponent lab = (JComponent)ivRequester.ivPosLabelsByMouse.get(mm.ivMale);
          if (lab != null) lab.setOpaque(false);
          pan.add(lab != null ? lab : new JLabel());
          for (Iterator iterator = mm.ivFemales.iterator();iterator.hasNext();)
          {
            Mouse mouse = (Mouse)iterator.next();
            pan.add(new JLabel(new StringBuffer(" ").append(mouse.getCLLWSexString("")).append(" ").append(mouse.getCLLWEartagString()).append(" ").toString()));
            lab = (JComponent)ivRequester.ivPosLabelsByMouse.get(mouse);
            if (lab != null) lab.setOpaque(false);
            pan.add(lab != null ? lab : new JLabel());
          }
        }
        else
        {
          // Column 1 reuses the single ivJLabel and only swaps its text, so no component is
          // created per cell.
          ivJLabel.setText(mm.ivPerformed ? "\u2713" : "");
          comp = ivJLabel;
        }
        if (comp != null)
        {
          // Even rows stay transparent unless selected; odd rows are always opaque and use
          // GERADE_ROW_COL as their stripe colour when not selected.
          boolean gerade = (row % 2) == 0;
          if (gerade)
          {
            comp.setOpaque(isSelected);
            comp.setBackground(isSelected ? UIDef.SELECTED_BACKGROUND : null);
          }
          else
          {
            comp.setOpaque(true);
            comp.setBackground(isSelected ? UIDef.SELECTED_BACKGROUND : UIDef.GERADE_ROW_COL);
          }
        }
        return comp;
      }});
    // ivMatings is still empty here, so only the title step can take effect.
    arrangeRowHeights();
  }

  /**
   * Treats the selected view row as an index into ivMatings and returns null when nothing is
   * selected.
   */
  public MassMating getSelectedMassMating()
  {
    int selRow = ivTable.getSelectedRow();
    return selRow != -1 ? (MassMating)ivMatings.elementAt(selRow) : null;
  }
  
  public void addMating(MassMating mm)
  {
    ivMatings.add(mm);
    matingsChanged();
  }

  public void removeMating(MassMating mm)
  {
    // Removes the first element equal to mm; if none exists, the table is still refreshed.
    ivMatings.remove(mm);
    matingsChanged();
  }

  public void addMatings(Vector matings)
  {
    ivMatings.addAll(matings);
    matingsChanged();
  }

  public void arrangeRowHeights()
  {
    for (int row = 0;row < ivMatings.size();row++)
    {
      MassMating mm = (MassMating)ivMatings.elementAt(row);
      // Each mouse adds its label's preferred height, or 16 if it has none, so a labelled male of
      // height 20 with two unlabelled females gives 20+16+16 = 52.
      int rh = mm.getHeight(ivRequester, 16);
      if (ivTable.getRowHeight(row) != rh)
      {
        ivTable.setRowHeight(row, rh);
      }
    }
    
    // title 'anpassen'
    JPanel panel = (JPanel)WindowUtils.getParent(ivTable, JPanel.class);
    if (panel != null)
    {
      Border border = panel.getBorder();
      if (border != null && border instanceof TitledBorder)
      {
        TitledBorder tb = (TitledBorder)border;
        StringBuilder msb = new StringBuilder();
        // With three matings the title becomes the translated MMR_MATINGS text in the form " text
        // [3] "; the bracketed count is left out when the list is empty.
        msb.append(" ").append(Babel.get("MMR_MATINGS")).append(" ");
        if (!ivMatings.isEmpty())
          msb.append("[").append(ivMatings.size()).append("] ");
        tb.setTitle(msb.toString());
        panel.repaint();
      }
    }
  }

  public void matingsChanged()
  {
    // A whole-table change event makes JTable clear the selection and reset per-row heights, so
    // the heights must be reapplied afterwards.
    ivTable.tableChanged(new TableModelEvent(this));
    arrangeRowHeights();
  }
  public int getRowCount()
  {
    return ivMatings.size();
  }

  public int getColumnCount()
  {
    return 2;
  }

  public String getColumnName(int columnIndex)
  {
    return Babel.get(columnIndex == 0 ? "MICE" : "MMR_TRANSFER_PERFORMED");
  }

  public Class getColumnClass(int columnIndex)
  {
    // Both columns report MassMating so the renderer registered for that class draws every cell.
    return MassMating.class;
  }

  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return false;
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
    return ivMatings.elementAt(rowIndex);
  }

  /**
   * Cells are never editable, so writes are ignored.
   */
  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
  }

  /**
   * Listeners are not recorded; updates reach the table only through the direct tableChanged call.
   */
  public void addTableModelListener(TableModelListener l)
  {
  }

  public void removeTableModelListener(TableModelListener l)
  {
  }
}
