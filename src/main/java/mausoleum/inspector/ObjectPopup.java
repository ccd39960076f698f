/*
 * Drops down a panel below a given component that lays out Inspector.OBJECT_STRINGS row by row in
 * a read-only three-column table. Hovering over a non-blank cell highlights it. Pressing a cell
 * removes the popup and sends the entry at the same index of Inspector.OBJECT_COMMANDS to the
 * inspector as an action command. Leaving the table, moving outside the grid or losing focus
 * removes the popup without sending anything. Strings registered through addAlarm are drawn in the
 * alarm colors. A non-null ivContainer marks the popup as shown, and showUp and dismiss switch
 * that state.
 */
package mausoleum.inspector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

public class ObjectPopup extends JPanel
{
  private static final long serialVersionUID = 1L;
  private static final int COLS = 3;
  private static final Border SELECT_BORDER = new EtchedBorder( Color.black, Color.white);
  /**
   * Holds the display strings that are drawn in alarm colors, matched by string equality against
   * the cell values.
   */
  private final HashSet ivAlarme = new HashSet();
  /**
   * Holds the number of rows, which is the ceiling of OBJECT_STRINGS.size() / COLS. adaptToNewUser
   * must recompute it whenever the list changes.
   */
  int ivRows = 0;
  JTable ivTable = null;
  /**
   * Holds the container currently showing the popup, and is null while hidden. It stops showUp
   * from adding the popup twice and dismiss from removing it twice.
   */
  private Container ivContainer = null;
  /**
   * A single label renders every cell, so the renderer resets all of its colors and its border on
   * each call.
   */
  private JLabel ivLabel = new JLabel();
  /**
   * Holds the highlighted cell as x = column and y = row. showUp resets it to (-1, -1) so that no
   * cell is highlighted when the popup opens.
   */
  Point ivHighlightPoint = new Point( 1, 1);

  public ObjectPopup()
  {
    super( new BorderLayout());
    setBorder( new LineBorder( Color.black, 1));

    // This rounds the row count up. For example, 7 strings give 7/3 = 2 with remainder 1, so 3
    // rows, while 6 strings give exactly 2 rows.
    if( Inspector.OBJECT_STRINGS.size()%COLS!=0)
      ivRows = Inspector.OBJECT_STRINGS.size()/COLS + 1;
    else
      ivRows = Inspector.OBJECT_STRINGS.size()/COLS;

    ivLabel.setFont( FontManager.getFont("SSB16"));
    ivLabel.setHorizontalAlignment( JLabel.CENTER);
    int ebw = UIDef.getScaled( 4);
    ivLabel.setBorder( new EmptyBorder( ebw, ebw, ebw, ebw));

    // The model ignores listener registration, so changes reach the table only through the direct
    // tableChanged call in adaptToNewUser.
    this.ivTable = new JTable(
      (new TableModel()
      {
        public void addTableModelListener( TableModelListener listener)
        {}
        public Class getColumnClass( int columnIndex)
        {
          // The String class is looked up lazily and cached in the static stringClass field. The
          // constructor's renderer registration shares this field, so the renderer is keyed on the
          // same class that every column reports.
          Class c = stringClass;
					if( c == null)
					{
						try
						{
							c = Class.forName( "java.lang.String");
						}
						catch( ClassNotFoundException e)
						{
							throw new NoClassDefFoundError( e.getMessage());
						}
						stringClass = c;
					}
					return c;
        }
        public int getColumnCount()
        {
          return COLS;
        }
        public String getColumnName( int columnIndex)
        {
          return null;
        }
        public int getRowCount()
        {
          return ivRows;
        }
        public Object getValueAt( int row, int col)
        {
          // The index runs row by row, so row 2, column 1 gives index 7. Positions past the end of
          // the list in the last row are shown as empty strings.
          int ind = row*COLS + col;
          if( ind >= 0 && ind < Inspector.OBJECT_STRINGS.size())
          {
            return Inspector.OBJECT_STRINGS.elementAt( ind);
          }
          else
          {
            return "";
          }
        }
        /**
         * @see javax.swing.table.TableModel#isCellEditable(int, int)
         */
        public boolean isCellEditable( int rowIndex, int columnIndex)
        {
          return false;
        }
        /**
         * @see javax.swing.table.TableModel#removeTableModelListener(javax.swing.event.TableModelListener)
         */
        public void removeTableModelListener( TableModelListener listener)
        {
        }
        /**
         * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
         */
        public void setValueAt( Object value, int rowIndex, int columnIndex)
        {
        }
      }));

    this.ivTable.addMouseListener( new DismissMouseListener( this));
    this.ivTable.addMouseMotionListener( new HighlightMotionListener( this));

    this.ivTable.setRowHeight( UIDef.getScaled( 24));

    // This repeats the lazy lookup from getColumnClass so that the default renderer is registered
    // for the class all three columns report.
    Class c = stringClass;
    if( c == null)
    {
      try
      {
        c = Class.forName( "java.lang.String");
      }
      catch( ClassNotFoundException e)
      {
        throw new NoClassDefFoundError( e.getMessage());
      }
      stringClass = c;
    }
    ivTable.setDefaultRenderer(
      c,
      new TableCellRenderer()
      {
        public Component getTableCellRendererComponent( JTable table, Object value,
                                                        boolean isSelected, boolean hasFocus, int row, int column) {
          String val = (String) value;
          ivLabel.setText( val);

          // Only a non-blank cell can be highlighted, and the highlight takes precedence over
          // alarm coloring for that cell.
          if( ivHighlightPoint.x == column && ivHighlightPoint.y == row && val.trim().length()!= 0)
          {
            ivLabel.setBackground( UIDef.SELECTED_BACKGROUND);
            ivLabel.setOpaque( true);
            ivLabel.setForeground( Color.black);
            ivLabel.setBorder( SELECT_BORDER);
          }
          else if( ivAlarme.contains( val))
          {
            ivLabel.setBackground( UIDef.ALARM_COLOR);
            ivLabel.setOpaque( true);
            ivLabel.setForeground( Color.white);
            ivLabel.setBorder( null);
          }
          else
          {
            // This reset is required because the label is shared, otherwise the previous cell's
            // colors and border would carry over.
            ivLabel.setBackground( null);
            ivLabel.setOpaque( false);
            ivLabel.setForeground( Color.black);
            ivLabel.setBorder( null);
          }
          return ivLabel;
        }
      });

    this.ivTable.addFocusListener( new DismissFocusListener( this));
    this.ivTable.setShowGrid( false);

    add( "Center", this.ivTable);
    setFont( FontManager.getFont( "SSB18"));
    setOpaque( true);
    setBackground( Color.white);
    // The preferred size is taken from the table as built here, and showUp uses its height for the
    // popup's height.
    setPreferredSize( ivTable.getPreferredSize());
    validate();
  }

  public void adaptToNewUser()
  {
    if( Inspector.OBJECT_STRINGS.size()%COLS!=0)
      ivRows = Inspector.OBJECT_STRINGS.size()/COLS + 1;
    else
      ivRows = Inspector.OBJECT_STRINGS.size()/COLS;

    // The table is notified directly because the model drops its listeners, so without this call
    // the new row count would not be shown.
    ivTable.tableChanged( new TableModelEvent( ivTable.getModel()));
  }
  static Class stringClass;

  public void addAlarm( String s)
  {
    ivAlarme.add( s);
  }
  public void removeAlarm( String s)
  {
    ivAlarme.remove( s);
  }

  /**
   * This does nothing while the popup is already shown. Otherwise it takes x and width from
   * drueber's bounds, puts its top at drueber's bottom edge, and uses z-order 0 so it is drawn
   * above its siblings.
   */
  public void showUp( Container panel, JComponent drueber)
  {
    if( ivContainer == null)
    {

      Rectangle r = drueber.getBounds();
      ivContainer = panel;

      ivHighlightPoint.x = -1;
      ivHighlightPoint.y = -1;
      setBounds( r.x, r.y + r.height, r.width, getPreferredSize().height);
      validate();

      panel.add( this);
      panel.setComponentZOrder( this, 0);
      panel.validate();
      panel.repaint();
    }
  }
  /**
   * The popup is removed first. A null event then only closes it, while a non-null event maps the
   * point to row * COLS + col as getValueAt does.
   */
  public void dismiss( MouseEvent e)
  {
    if( this.ivContainer != null)
    {
      ivContainer.remove( this);
      ivContainer.repaint();
      ivContainer = null;

      if( e != null)
      {
        int col = ivTable.columnAtPoint( e.getPoint());
        int row = ivTable.rowAtPoint( e.getPoint());
        String val = "";
        int ind = row*COLS + col;
        if( ind >= 0 && ind < Inspector.OBJECT_COMMANDS.size()) val = (String) Inspector.OBJECT_COMMANDS.elementAt( ind);

        // A blank or out-of-range command, such as the padding cells in the last row, closes the
        // popup without any action.
        if( val.trim().length()!= 0)
        {
          Inspector.getInspector().actionPerformed( new ActionEvent( this, 0, val));
        }
      }
    }
  }

  /**
   * A press passes its event so that the clicked command runs, while leaving the table closes the
   * popup with no command.
   */
  static class DismissMouseListener extends MouseAdapter {
      final ObjectPopup popup;

      DismissMouseListener( ObjectPopup popup) {
          this.popup = popup;
      }

      @Override
      public void mousePressed( MouseEvent e) {
          popup.dismiss( e);
      }
      @Override
      public void mouseExited( MouseEvent e) {
          popup.dismiss( null);
      }
  }

  static class HighlightMotionListener extends MouseMotionAdapter {
      final ObjectPopup popup;

      HighlightMotionListener( ObjectPopup popup) {
          this.popup = popup;
      }

      @Override
      public void mouseMoved( MouseEvent e) {
          int col = popup.ivTable.columnAtPoint( e.getPoint());
          int row = popup.ivTable.rowAtPoint( e.getPoint());
          // The literal 3 matches COLS. Moving to a point outside the grid closes the popup.
          if( col < 0 || col >= 3 || row < 0 || row >= popup.ivRows) popup.dismiss( null);
          else
          {
            // The table is repainted only when the hovered cell changes, not on every movement
            // within the same cell.
            if( popup.ivHighlightPoint.x != col || popup.ivHighlightPoint.y != row)
            {
              popup.ivHighlightPoint.x = col;
              popup.ivHighlightPoint.y = row;
              popup.ivTable.repaint();
            }
          }
      }
  }

  /**
   * Losing focus closes the popup without sending a command.
   */
  static class DismissFocusListener extends FocusAdapter {
      final ObjectPopup popup;

      DismissFocusListener( ObjectPopup popup) {
          this.popup = popup;
      }

      @Override
      public void focusLost( FocusEvent e) {
          popup.dismiss( null);
      }
  }
}
