/*
 * A read-only two-column table that is its own TableModel. Its rows come from a flat array of
 * pairs: element 2r is the issue and element 2r+1 the observation of row r. setDetails swaps in a
 * new array and refreshes the view. A mouse-motion listener shows the observation as an HTML
 * tooltip for rows listed in ivLongStringRowNumbers whose issue text is not empty.
 */
package mausoleum.result;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashSet;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import mausoleum.ui.table.NiceRegularTable;

public class SpecResDetailsTable extends NiceRegularTable implements TableModel
{
  private static final long serialVersionUID = 145613L;

//**************************************************************************
  final public HashSet ivLongStringRowNumbers = new HashSet();
  public Object[] ivDetails = null;

//**************************************************************************
  static Class stringClass;

//**************************************************************************
  public SpecResDetailsTable ()
  {
    super();
    // The table serves as its own model; because addTableModelListener keeps no listeners, changes
    // are signalled by calling tableChanged directly.
    setModel (this);
    
    addMouseMotionListener (new MouseMotionAdapter ()
    {
      // The lock guards ivVsb, a scratch buffer that is passed to breakIntoHTMLLines on every
      // mouse move.
      private String ivMutex = "MUTEX";
      private StringBuilder ivVsb = new StringBuilder();
      
      @Override
      public void mouseMoved (MouseEvent e)
      {
        String tooltip = null;
        
        // rowAtPoint gives -1 outside the rows, so tooltip stays null and setToolTipText(null)
        // clears any shown tooltip.
        int row = rowAtPoint (e.getPoint());
        if (row != -1 && ivLongStringRowNumbers.contains (Integer.valueOf (row)))
        {
          // The issue cell of a listed row must be a String; an empty issue suppresses the
          // tooltip.
          String s = (String) ivDetails [row * 2];
          if (s.length() != 0)
          {
            StringBuilder msb = new StringBuilder ("<HTML><body marginwidth=\"5\" marginheight=\"5\">");
            synchronized (ivMutex)
            {
              msb.append ("<b>").append (StringHelper.breakIntoHTMLLines ((String) ivDetails [row * objectsPerRow() + 1], 70, ivVsb)).append ("</b>");
            }
            msb.append ("</body>");
            tooltip = msb.toString();
          }
        }
        
        setToolTipText (tooltip);
      }
    });
  }

//**************************************************************************
  public void setDetails (Object[] details)
  {
    ivDetails = details;
    // A whole-table event makes the table reread the row count and every cell.
    tableChanged (new TableModelEvent (this));
  }

//**************************************************************************
  public int objectsPerRow()
  {
    return 2;
  }

//**************************************************************************
  public void addTableModelListener (TableModelListener arg0) {}

//**************************************************************************
  public Class getColumnClass (int arg0)
  {
    Class c = stringClass;
    if (c == null)
    {
      try
      {
        c = Class.forName ("java.lang.String");
      }
      catch (ClassNotFoundException e)
      {
        throw new NoClassDefFoundError (e.getMessage());
      }
      stringClass = c;
    }
    return c;
  }

//**************************************************************************
  public int getColumnCount()
  {
    return 2;
  }

//**************************************************************************
  public String getColumnName (int col)
  {
    return col == 0 ? Babel.get ("TSG_ISSUE") : Babel.get ("TSG_OBSERVATION");
  }

//**************************************************************************
  public int getRowCount()
  {
    // An odd trailing element is ignored, so 5 elements give 2 rows; a null array gives 0 rows.
    return ivDetails != null ? ivDetails.length / objectsPerRow() : 0;
  }

//**************************************************************************
  public Object getValueAt (int row, int col)
  {
    // Row 1 reads element 2 for column 0 and element 3 for any other column.
    return col == 0 ? ivDetails [row * objectsPerRow()] : ivDetails [row * objectsPerRow() + 1];
  }

//**************************************************************************
  public boolean isCellEditable (int arg0, int arg1)
  {
    return false;
  }

//**************************************************************************
  public void removeTableModelListener (TableModelListener arg0) {}

//**************************************************************************
  public void setValueAt (Object arg0, int arg1, int arg2) {}

}
