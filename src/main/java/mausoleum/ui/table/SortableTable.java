/*
 * A table that is its own model and keeps one row object per row in ivObjects, in display order.
 * Subclasses supply cell values and, for each column, a vector of TableSortable wrappers that pair
 * a sort key with each row's index. doSortColumn sorts those wrappers and rebuilds ivObjects in
 * the new order, keeping the selected object selected. Pressing a column header sorts by that
 * column, and pressing it again reverses the order. A right-click popup offers to copy the table
 * as text.
 */
package mausoleum.ui.table;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import mausoleum.gui.ScrollPaneHelper;

public abstract class SortableTable extends JTable implements CopyableTable, TableModel
{
  private static final long serialVersionUID = 1234234L;

  /**
   * The row index equals the position in this vector. The field is final, so setObjects copies the
   * caller's elements into it instead of replacing it.
   */
  public final Vector ivObjects = new Vector();

  /**
   * -1 means no column has been sorted yet, and resort does nothing until one has.
   */
  private int     ivLastSortedColumn = -1;

  private boolean ivInverted         = false;

  public JScrollPane ivScrollPane = null;

  /**
   * Must return TableSortable wrappers whose ivOrigPos values are indices into ivObjects.
   * Returning null skips the sort.
   */
  public abstract Vector fillSortablesVector(int pSpalte);

  public SortableTable()
  {
    super();
    // The table serves as its own model. The listener methods are empty, so changes reach the view
    // only through the direct tableChanged call in setObjects.
    super.setModel(this);
    ivScrollPane = new JScrollPane(this);
    super.getTableHeader().setReorderingAllowed(false);

    getTableHeader().addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent pE)
      {
        Point p = pE.getPoint();
        int col = columnAtPoint(pE.getPoint());
        int coll = columnAtPoint(new Point(p.x - 3, p.y));
        int colr = columnAtPoint(new Point(p.x + 3, p.y));
        // Sorts only when points 3 pixels to the left and right fall in the same column. For a
        // border at x=100, a press at x=98 is ignored because x+3=101 lies in the next column.
        // This keeps a drag to resize a column from starting a sort.
        if (col == coll && col == colr) {
          sortColumn(col);
        }
      }
    });
    new TablePopuMenu(this, getAdditionalPopupMenuItems(), true);
  }

  public Vector getSelectedObjects()
  {
    Vector res = new Vector();
    int[] selrows = getSelectedRows();
    if (selrows != null) {
      for (int i = 0; i < selrows.length; i++) {
        res.add(getObjectAtRow(selrows[i]));
      }
      return res;
    }
    return res;
  }

  public void setObjects(Vector pVector)
  {
    // When passed ivObjects itself, clearing would empty it, so the copy is skipped and the view
    // is only refreshed.
    if (ivObjects != pVector) {
      ivObjects.clear();
      if (pVector != null) {
        ivObjects.addAll(pVector);
      }
    }
    tableChanged(new TableModelEvent(this));
    ivScrollPane.repaint();
  }

  public void setObjectsAndSort(Vector pObjects, int pSortColumn)
  {
    setObjects(pObjects);
    // Resets the direction so the column is sorted ascending even if it was the last one sorted.
    // doSortColumn does not toggle.
    ivInverted = false;
    doSortColumn(pSortColumn);
  }

  public void dispose()
  {
    ivObjects.clear();
  }

  public Vector getAdditionalPopupMenuItems()
  {
    return null;
  }

  public Object getObjectAtRow(int pRow)
  {
    if (ivObjects != null && pRow >= 0 && pRow < ivObjects.size()) {
      return ivObjects.elementAt(pRow);
    }
    else {
      return null;
    }
  }

  public void addObject(Object pObject)
  {
    if (pObject != null) {
      ivObjects.addElement(pObject);
      resort();
    }
  }

  public void removeObject(Object pObject)
  {
    if (pObject != null) {
      ivObjects.removeElement(pObject);
      resort();
    }
  }

  public void sortColumn(int pSpalte)
  {
    // Ignores negative columns, such as the -1 that columnAtPoint returns outside any column.
    if (pSpalte < 0 || pSpalte > getColumnCount()) {
      return;
    }
    // Example: pressing column 2 sorts it ascending, pressing it again sorts descending, and
    // pressing column 3 next sorts that column ascending.
    if (pSpalte == ivLastSortedColumn) {
      ivInverted = !ivInverted;
    }
    else {
      ivInverted = false;
    }
    doSortColumn(pSpalte);
  }

  public void resort()
  {
    if (ivLastSortedColumn < 0 || ivLastSortedColumn > getColumnCount()) {
      return;
    }
    doSortColumn(ivLastSortedColumn);
  }

  public void doSortColumn(int pSpalte)
  {
    // With zero or one row nothing is sorted, and the column is not remembered.
    if (getRowCount() <= 1) {
      return;
    }
    Vector toSort = fillSortablesVector(pSpalte);
    if (toSort == null) {
      return;
    }
    if (ivInverted) {
      java.util.Collections
        .sort(toSort, TableSortable.INVERS_SORTER);
    }
    else {
      java.util.Collections
        .sort(toSort, TableSortable.NORM_SORTER);
    }
    // The selection is followed by original position. If the selected row 4 holds an object that
    // sorts to index 0, row 0 is selected afterwards.
    int selRowVorher = getSelectedRow();
    int selRowNachher = selRowVorher;
    // ------ in einen zweiten, sauberen Vector schaufeln
    Vector newObjects = new Vector(ivObjects.size());
    for (int i = 0; i < toSort.size(); i++) {
      TableSortable ts = (TableSortable)toSort.elementAt(i);
      newObjects.addElement(ivObjects.elementAt(ts.ivOrigPos));
      if (ts.ivOrigPos == selRowVorher) {
        selRowNachher = i;
      }
      ts.dispose();
    }
    toSort.clear();
    toSort = null;
    // newObjects is a separate vector, so setObjects copies it into the now empty ivObjects and
    // fires a full table change.
    ivObjects.clear();
    // ----- zurückschreiben
    setObjects(newObjects);
    if (selRowNachher != -1) {
      getSelectionModel().setSelectionInterval(selRowNachher, selRowNachher);
    }
    // Remembered so that a repeat press toggles the direction and resort reuses this column.
    ivLastSortedColumn = pSpalte;
    repaint();
  }

  public int getRowCount()
  {
    if (ivObjects == null) {
      return 0;
    }
    return ivObjects.size();
  }

  public boolean isCellEditable(int row, int column)
  {
    return false;
  }

  /**
   * Empty, which matches isCellEditable always returning false.
   */
  public void setValueAt(Object value, int rowIndex, int columnIndex)
  {
  }

  public Class getColumnClass(int columnIndex)
  {
    return String.class;
  }

  public void addTableModelListener(TableModelListener l)
  {
  }

  public void removeTableModelListener(TableModelListener l)
  {
  }
  @Override
	public JTable getTable()
  {
    return this;
  }

  /**
   * For copying, there is one header line of column names and no row-header columns.
   */
  public int getAnzColHeaders()
  {
    return 1;
  }

  public int getAnzRowHeaders()
  {
    return 0;
  }

  public String getColHeader(int col, int row)
  {
    if (row == 0) {
      return getColumnName(col);
    }
    else {
      return ""; //$NON-NLS-1$
    }
  }

  public String getRowHeader(int row, int col)
  {
    return ""; //$NON-NLS-1$
  }

  public String getStringValueAt(int col, int row)
  {
    // Note the swapped argument order: col comes first here, row first in getValueAt. The cast
    // requires every cell value to be a String or null.
    return (String)getValueAt(row, col);
  }

  public void ensureSelectionIsVisible()
  {
    int i = getSelectedRow();
    ensureIndexIsVisible(i);
  }

  public void ensureIndexIsVisible(int pIndex)
  {
    // Scrolls only to a valid row, and only while the vertical scrollbar is showing. An index of
    // -1 (no selection) is ignored.
    if (pIndex >= 0 && (pIndex < getRowCount() && ivScrollPane.getVerticalScrollBar() != null && ivScrollPane.getVerticalScrollBar().isVisible())) {
      ScrollPaneHelper.ensureVisibility(ivScrollPane.getVerticalScrollBar(), pIndex, getRowCount());
    }
  }

}
