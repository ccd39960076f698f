/*
 * Exposes a table's cells and its header rows and columns as strings, so they can be copied out as
 * text.
 */
package mausoleum.ui.table;

import javax.swing.JTable;

public interface CopyableTable
{
  JTable getTable();
  
  int getAnzColHeaders();
  
  int getAnzRowHeaders();
  
  String getColHeader(int aCol, int aRow);
  
  String getRowHeader(int aRow, int aCol);
  
  String getStringValueAt(int col, int row);
}
