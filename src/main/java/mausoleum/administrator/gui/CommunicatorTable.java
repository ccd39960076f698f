/*
 * Sortable table of server sessions. Each row is a ServerCommunicatorInfo parsed from one line of
 * the text the server returns for request code 55. The table supplies its own model methods, with
 * six columns: user, group, room, address, status and command count. It also registers itself as
 * the renderer for String cells, drawing the ivBinIch session in a different font.
 * fillSortablesVector gives the sorting base class a row/value pair per row for the chosen column,
 * with the command count as an Integer rather than the String shown in the cell.
 */
package mausoleum.administrator.gui;

import de.mellerel.netobjects.network.server.ServerCommunicatorInfo;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Component;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;

import mausoleum.gui.MGButton;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;
import mausoleum.ui.table.SortableTable;
import mausoleum.ui.table.TableSortable;

public class CommunicatorTable extends SortableTable implements TableCellRenderer
{
	private static final long serialVersionUID = 1789416513;
	
	/**
	 * One button and one label are reused for every header and cell. Each render call resets their
	 * text, font and alignment before returning them, because Swing paints with a renderer one
	 * cell at a time.
	 */
	public MGButton				ivColHeaderLabel	= new MGButton();
	public JLabel				ivListLabel			= new JLabel();
	
	
	public CommunicatorTable()
	{
		super();
		
		ivListLabel.setBackground(UIDef.NEW_BACKGROUND);
		
		// The table starts with zero rows until the first fetch.
		setObjects(new Vector());
		
		ivColHeaderLabel.setFont(FontManager.getFont("SSB12"));
		getTableHeader().setDefaultRenderer(new TableCellRenderer()
		{
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				ivColHeaderLabel.setText((String) value);
				
				return ivColHeaderLabel;
			}
		});
		
		setDefaultRenderer(String.class, this);
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setColumnSelectionAllowed(false);
		// Only the first three columns get preferred widths; the rest keep the default.
		getColumnModel().getColumn(0).setPreferredWidth(100);
		getColumnModel().getColumn(1).setPreferredWidth(60);
		getColumnModel().getColumn(2).setPreferredWidth(60);
	}
	
	

	public void fetch()
	{
		String s = (String)RequestManager.createSendAndGetObjectIfFinished((byte) 55, null, null);
        // A null answer leaves the current rows unchanged.
        if (s == null) return;
		Vector v = new Vector();
		Iterator iter;
		String line;
		// one session per line
		Vector lines = StringHelper.splitStringByAny(s, "\n");
        iter = lines.iterator();
        while (iter.hasNext())
        {
            line = (String) iter.next();
            // Blank lines are skipped, so no ServerCommunicatorInfo is built from an empty line.
            if (line.trim().length() == 0) continue;
            v.add(new ServerCommunicatorInfo(line));
        }
		
		setObjects(v);
		// The model event makes the table recount its rows after the object list was replaced.
		tableChanged(new TableModelEvent(this));
		
		repaint();
	}
	
	@Override
	public int getColumnCount()
	{
		return 6;
	}
	
	@Override
	public String getColumnName(int columnIndex)
	{
		switch (columnIndex)
		{
		case 0:
			return "User";
		case 1:
			return "Group";
		case 2:
			return "Room";
		case 3:
			return "Address";
		case 4:
			return "Status";
		case 5:
			return "Commands";
		}
		return "";
	}
	
	@Override
	public int getRowCount()
	{
		if (ivObjects == null)
		{ return 0; }
		return ivObjects.size();
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		ServerCommunicatorInfo sci = (ServerCommunicatorInfo)getObjectAtRow(rowIndex);
		
		if (sci != null)
		{
			switch (columnIndex)
			{
			case 0:
				return sci.ivUserName;
			case 1:
				return sci.ivGroupName;
			case 2:
				// A null or empty room shows as an empty cell.
				return sci.ivRoomName == null || sci.ivRoomName.length() == 0 ?"":sci.ivRoomName;
			case 3:
				return sci.ivAddressName;
			case 4:
				return sci.ivStatus;
			case 5:
				// The count is returned as text, so it is padded like the other cells and
				// right-aligned by the renderer in column 5.
				return Integer.toString(sci.ivNumCommands);
			}
		}
		return "";
		
	}
	
	

	@Override
	public Vector fillSortablesVector(int col)
	{
		// With zero or one row there is nothing to order, so null is returned instead of a vector.
		if (getRowCount() <= 1)
		{
			return null;
		}
		Vector erg = new Vector();
		
		ServerCommunicatorInfo sci;
		
		for (int row = 0; row < getRowCount(); row++)
		{
			sci = (ServerCommunicatorInfo)getObjectAtRow(row);
			switch (col)
			{
			case 0:
				erg.addElement(new TableSortable(row, sci.ivUserName));
				break;
			case 1:
				erg.addElement(new TableSortable(row, sci.ivGroupName));
				break;
			case 2:
				// Null rooms sort as empty strings, matching how getValueAt shows them.
				erg.addElement(new TableSortable(row, sci.ivRoomName != null ? sci.ivRoomName : ""));
				break;
			case 3:
				erg.addElement(new TableSortable(row, sci.ivAddressName));
				break;
			case 4:
				erg.addElement(new TableSortable(row, sci.ivStatus));
				break;
			case 5:
				erg.addElement(new TableSortable(row, new Integer(sci.ivNumCommands)));
				break;
			}
		}
		
		return erg;
	}

      public Component getTableCellRendererComponent(final JTable aTable, final Object aValue, final boolean aIsSelected, boolean aHasFocus, final int aRow,
	    final int aColumn)
	{
	    ServerCommunicatorInfo sci = (ServerCommunicatorInfo)getObjectAtRow(aRow);
	    ivListLabel.setIcon(null);
	    // The session flagged ivBinIch, which the pane refuses to kill, gets a different font from
	    // the other rows.
	    if (sci.ivBinIch) {
		ivListLabel.setFont(FontManager.getFont("SSP11"));
	    } else {
		ivListLabel.setFont(FontManager.getFont("SSB11"));
	    }
	    
		if (aColumn == 5)
	    {
			ivListLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	    }
	    else
	    {
			ivListLabel.setHorizontalAlignment(SwingConstants.LEFT);
	    }
	    
		StringBuffer msb = new StringBuffer();
		// A space on each side keeps the text off the cell edges; for example, the value 12
		// becomes " 12 ".
		msb.append(" ").append(aValue).append(" ");
		ivListLabel.setText(msb.toString());
		
		
		
		// The label is opaque only when its row is selected, so the background set in the
		// constructor shows on selected rows only, and other rows show the table behind them.
		ivListLabel.setOpaque(aIsSelected);
		
		return ivListLabel;
	}
	
	
	
}
