/*
 * Serves as the model for, and owner of, a table of mice, showing each mouse's sex and eartag in
 * column 0 and its rack position label in column 1. The Vector passed in is kept and sorted in
 * place by a comparator whose key and direction are read from ivSort, which header clicks toggle.
 * Each add or remove goes through miceChanged, which re-sorts, fires a full table change and
 * reapplies row heights and the count in the enclosing panel's titled border.
 */
package mausoleum.requester.massmating;

import de.mellerel.netobjects.util.Babel;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import mausoleum.helper.WindowUtils;
import mausoleum.mouse.Mouse;
import mausoleum.ui.UIDef;
import mausoleum.ui.table.NiceRegularTable;

/**
 * The table shows a list of mice.
 */
public class MassMatingMouseTable implements TableModel
{
  /**
   * The sign gives the direction and the magnitude the key: 1 means eartag and 2 means position,
   * and a negative value reverses the order.
   */
  private final static int SORT_ET_UP = 1;
  private final static int SORT_ET_DOWN = -1;
  private final static int SORT_POS_UP = 2;
  private final static int SORT_POS_DOWN = -2;
  
  public final MassMatingRequester ivRequester;
  public final NiceRegularTable ivTable;
  public final Vector ivMice;
  public final String ivBasicTitle;
  
  private final JLabel ivJLabel = new JLabel();
  
  /**
   * Mice start sorted by position in ascending order.
   */
  int ivSort = SORT_POS_UP;
  private Comparator ivComparator = new Comparator(){

      public int compare(Object o1, Object o2)
      {
        // Any pair where one object is not a Mouse compares as equal.
        int res = 0;
        if (o1 instanceof Mouse && o2 instanceof Mouse)
        {
          Mouse mouse1 = (Mouse)o1;
          Mouse mouse2 = (Mouse)o2;
          if (ivSort == SORT_ET_UP || ivSort == SORT_ET_DOWN)
        {
          // Eartags compare case-insensitively; for example, with SORT_ET_DOWN, "A1" against "b2"
          // gives a negative result that is then negated, so "b2" sorts first.
          res = mouse1.getCLLWEartagString().compareToIgnoreCase(mouse2.getCLLWEartagString());
        }
        else
        {
        // Position sorting needs an entry in ivPosStringsByMouse for every mouse; a missing entry
        // makes s1 or s2 null.
        String s1 = (String)ivRequester.ivPosStringsByMouse.get(mouse1);
        String s2 = (String)ivRequester.ivPosStringsByMouse.get(mouse2);
        res = s1.compareToIgnoreCase(s2);
        }
      }
      if (ivSort < 0) res = -res;
      return res;
    }};

  public MassMatingMouseTable(Vector mice, MassMatingRequester req, boolean multiSelect, String basicTitle)
  {
    ivMice = mice;
    ivRequester = req;
    // The caller's Vector is sorted here, before the table reads any rows.
    Collections.sort(ivMice, ivComparator);
    ivTable = new NiceRegularTable(this);
    ivTable.getSelectionModel().setSelectionMode(multiSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
    ivTable.getColumnModel().getColumn(0).setPreferredWidth(50);
    ivTable.getColumnModel().getColumn(1).setPreferredWidth(100);

    // Column 1 returns the requester's shared label, which may be null for a mouse without one.
    // Unlike the mating table there is no striping: cells are opaque only while selected.
    ivTable.setDefaultRenderer(Mouse.class, new TableCellRenderer(){
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
        Mouse mouse = (Mouse)value;
        JComponent comp = null;
        if (column == 0)
        {
          ivJLabel.setText(new StringBuffer(" ").append(mouse.getCLLWSexString("")).append(" ").append(mouse.getCLLWEartagString()).append(" ").toString());
          comp = ivJLabel;
        }
        else
          comp = (JComponent)ivRequester.ivPosLabelsByMouse.get(mouse);
        
        if (comp != null)
        {
          comp.setOpaque(isSelected);
          comp.setBackground(isSelected ? UIDef.SELECTED_BACKGROUND : null);
        }
        return comp;
      }});
      
    // Clicking a header reverses the order if that column is already sorted ascending; otherwise
    // it sorts that column ascending.
    ivTable.getTableHeader().addMouseListener(new MouseAdapter(){
      public void mouseClicked(MouseEvent e)
      {
        int col = ivTable.getTableHeader().columnAtPoint(e.getPoint());
        if (col == 0)
        {
          // sort nach ET
          ivSort = (ivSort == SORT_ET_UP) ? SORT_ET_DOWN : SORT_ET_UP;
          miceChanged();
        }
        else if (col == 1)
        {
          // sort nach Pos
          ivSort = (ivSort == SORT_POS_UP) ? SORT_POS_DOWN : SORT_POS_UP;
          miceChanged();
        }
      }
    });

    ivBasicTitle = basicTitle;
  }

  public void addMouse(Mouse mm)
  {
    ivMice.add(mm);
    miceChanged();
  }
  public void addMice(Vector v)
  {
    ivMice.addAll(v);
    miceChanged();
  }

  public void removeMouse(Mouse mm)
  {
    ivMice.remove(mm);
    miceChanged();
  }
  public void removeMice(Vector mice)
  {
    ivMice.removeAll(mice);
    miceChanged();
  }

  /**
   * Takes the first mouse in the current sort order and returns null when the list is empty. It
   * does not call miceChanged, so the view stays stale until something refreshes it.
   */
  public Mouse popMouse()
  {
    if (!ivMice.isEmpty())
    {
      Mouse res = (Mouse)ivMice.firstElement();
      ivMice.removeElementAt(0);
      return res;
    }
    return null;
  }

  public void miceChanged()
  {
    
    // Sorting is skipped for zero or one mouse.
    if (ivMice.size() > 1) Collections.sort(ivMice, ivComparator);
    // The full-change event resets per-row heights, so they are reapplied right after.
    ivTable.tableChanged(new TableModelEvent(this));
    arrangeRowHeights();
  }
  
  public void arrangeRowHeights()
  {
    for (int row = 0;row < ivMice.size();row++)
    {
      Mouse mouse = (Mouse)ivMice.elementAt(row);
      // The row height is the larger of 16 and the label's preferred height: a 22-pixel label
      // gives 22, a 12-pixel label gives 16.
      int rh = 16;

      JComponent lab = (JComponent)ivRequester.ivPosLabelsByMouse.get(mouse);
      if (lab != null)
      {
        int wrh = lab.getPreferredSize().height;
        rh = wrh > rh ? wrh : rh; 
      }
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
        // Uses the caller-supplied base title, followed by the mouse count in brackets when the
        // list is not empty.
        msb.append(" ").append(ivBasicTitle).append(" ");
        if (!ivMice.isEmpty())
          msb.append("[").append(ivMice.size()).append("] ");
        tb.setTitle(msb.toString());
        panel.repaint();
      }
    }
  }

  public int getRowCount()
  {
    return ivMice.size();
  }

  public int getColumnCount()
  {
    return 2;
  }

  public String getColumnName(int columnIndex)
  {
    return Babel.get(columnIndex == 0 ? "MOUSE" : "RACK_POS");
  }

  public Class getColumnClass(int columnIndex)
  {
    // Every column reports Mouse so that the single renderer registered for Mouse draws both.
    return Mouse.class;
  }

  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return false;
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
    // Both columns receive the same Mouse; the renderer chooses what to show by column index.
    return ivMice.elementAt(rowIndex);
  }

  /**
   * Cells are never editable, so this is a no-op.
   */
  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
  }

  /**
   * Listeners are not kept; the table is updated only through miceChanged's direct tableChanged
   * call.
   */
  public void addTableModelListener(TableModelListener l)
  {
  }

  public void removeTableModelListener(TableModelListener l)
  {
  }
}
