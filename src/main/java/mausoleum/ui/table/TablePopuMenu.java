/*
 * A popup menu for a CopyableTable that opens on a right-button press and copies the whole table,
 * or the selected row, to the clipboard as text. Each copy starts with the header lines. Cells are
 * separated by tabs, each line ends with a newline, and row-header cells come before the data
 * cells of each line. Items passed in by the caller are appended after the copy items.
 */
package mausoleum.ui.table;

import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import mausoleum.helper.ClipboardObject;

public class TablePopuMenu extends JPopupMenu
{
  private static final long serialVersionUID = 18797846846L;

  CopyableTable ivCopyableTable = null;

  public TablePopuMenu(CopyableTable pTable, Vector additionalMenuItems, boolean pHasSelectedRow)
  {
    ivCopyableTable = pTable;

    // The menu listens on the table itself, so right-clicks on the header or outside the rows do
    // not open it.
    ivCopyableTable.getTable().addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent pE)
      {
        // A right-button press opens the menu at the pointer.
        if (SwingUtilities.isRightMouseButton(pE)) {
          show(ivCopyableTable.getTable(), pE.getX(), pE.getY());
        }
      }
    });
    // ----- Dem Menu die normalen Menuepunkte geben
    JMenuItem item = new JMenuItem(Babel.get("COPYTABLE")); //$NON-NLS-1$
    item.addActionListener(new ActionListener()
    {
      @Override
	public void actionPerformed(ActionEvent e)
      {
        copyTable();

      }
    });
    add(item);
    // ----- Geht nur wenn eine Zeile selektiert ist
    if (pHasSelectedRow) {
      // This second item is added only when the caller asks for it. It copies nothing when no row
      // is selected.
      item = new JMenuItem(Babel.get("COPYTABLESEL")); //$NON-NLS-1$
      item.addActionListener(new ActionListener()
      {
        @Override
		public void actionPerformed(ActionEvent e)
        {
          copySelectedRow();

        }
      });
      add(item);
    }
    // ----- Weitere Popup-Items ergaenzen
    if (additionalMenuItems == null) {
      return;
    }
    for (int i = 0; i < additionalMenuItems.size(); i++) {
      // Every extra item must be a JMenuItem, or this cast fails.
      JMenuItem ii = (JMenuItem)additionalMenuItems.elementAt(i);
      add(ii);
    }
  }

  private void copySelectedRow()
  {
    int row = ivCopyableTable.getTable().getSelectedRow();
    if (row == -1) {
      return;
    }

    StringBuffer msb = new StringBuffer();
    // Header lines precede the row, so a pasted selection keeps its column names.
    msb.append(getColHeadString());
    msb.append(getRowString(row));

    ClipboardObject.manageCopy(null, msb.toString());
  }

  private void copyTable()
  {
    StringBuffer msb = new StringBuffer();
    msb.append(getColHeadString());
    for (int row = 0; row < ivCopyableTable.getTable().getRowCount(); row++) {
      msb.append(getRowString(row));
    }
    ClipboardObject.manageCopy(null, msb.toString());
  }

  private String getRowString(int row)
  {
    StringBuffer msb = new StringBuffer();
    // Each row-header cell is followed by a tab. Between data cells there is one tab, with none
    // after the last. Example: one row header and two columns give "H\ta\tb\n".
    for (int i = 0; i < ivCopyableTable.getAnzRowHeaders(); i++) {
      msb.append(ivCopyableTable.getRowHeader(row, i)).append("\t"); //$NON-NLS-1$
    }
    TableModel tm = ivCopyableTable.getTable().getModel();
    int colCount = tm.getColumnCount();
    for (int col = 0; col < colCount; col++) {
      msb.append(ivCopyableTable.getStringValueAt(col, row));
      if (col != colCount - 1) {
        msb.append("\t"); //$NON-NLS-1$
      }
    }
    msb.append("\n"); //$NON-NLS-1$
    return msb.toString();
  }

  private String getColHeadString()
  {
    StringBuffer msb = new StringBuffer();
    // Writes one line per header row, starting with one tab per row-header column so the names
    // line up over the data. With one row header and columns Name and Age this yields
    // "\tName\tAge\n".
    for (int row = 0; row < ivCopyableTable.getAnzColHeaders(); row++) {
      for (int i = 0; i < ivCopyableTable.getAnzRowHeaders(); i++) {
        msb.append("\t"); //$NON-NLS-1$
      }
      TableModel tm = ivCopyableTable.getTable().getModel();
      int colCount = tm.getColumnCount();
      for (int col = 0; col < colCount; col++) {
        msb.append(ivCopyableTable.getColHeader(col, row));
        if (col != colCount - 1) {
          msb.append("\t"); //$NON-NLS-1$
        }
      }
      msb.append("\n"); //$NON-NLS-1$
    }
    return msb.toString();
  }
}
