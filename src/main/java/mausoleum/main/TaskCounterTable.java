/*
 * Table that shows, for each room, how many tasks are overdue, due today, due in one to two days,
 * due in three to five days and due later. Each row is a TaskCounter from ivObjects. Column 0
 * shows the room name; the other columns map through TERMIN_TYPES to a due category and ask the
 * counter for a count filtered by ivTaskDescr and ivMode, which the dialog sets. A count of zero
 * becomes an empty string, and the renderer uses that to pick muted colours. The table is its own
 * cell renderer and reuses one JLabel for every cell. fillSortablesVector supplies per-row sort
 * keys to SortableTable.
 */
package mausoleum.main;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import mausoleum.cage.colors.TaskColor;
import mausoleum.gui.MGButton;
import mausoleum.helper.FontManager;
import mausoleum.task.TaskCounter;
import mausoleum.ui.UIDef;
import mausoleum.ui.table.SortableTable;
import mausoleum.ui.table.TableSortable;

public class TaskCounterTable extends SortableTable implements TableCellRenderer
{

	private static final long serialVersionUID = 1789416513L;


	private static int COL_ROOM_NAME = 0;
	private static int COL_FUTURE = 5;

	private static final String[] COLS = {Babel.get( "TCT_ROOM"),Babel.get( "TCT_OVER_DUE"),Babel.get( "TCT_TODAY"),Babel.get( "TCT_DAY_1_2"),Babel.get( "TCT_DAY_3_5"),Babel.get( "TCT_FUTURE")};
	/**
	 * Preferred width per column; the constructor loops over WIDTHS by column index, so its length
	 * must match COLS.
	 */
	private static final int[] WIDTHS = {150/*RoomWidth*/,70/*OverdueWidth*/,70/*today*/,70/*1-2day*/,70/*3-5day*/,70/*Future*/};

	/**
	 * Maps each column to the due category passed to TaskCounter.getNumber and used to index the
	 * TaskColor arrays; -1 marks the room column, which has no count.
	 */
	private static final int[] TERMIN_TYPES = {-1/*room*/,0/*overdue*/,1/*today*/,2/*1-2day*/,3/*3-5day*/,4/*Future*/};



	public TaskCounterTable()
	{
		super();
		this.ivListLabel.setBackground( UIDef.NEW_BACKGROUND);
		// Starts with no rows until the dialog supplies counters.
		this.setObjects( new Vector());
		this.ivColHeaderLabel.setFont( FontManager.getFont( "SSB12"));
		this.getTableHeader().setDefaultRenderer( new TableCellRenderer()
		{
			public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				// The header reuses one MGButton and only changes its text to the column name.
				TaskCounterTable.this.ivColHeaderLabel.setText( (String)value);
				return TaskCounterTable.this.ivColHeaderLabel;
			}
		});

		// Registers this table as the renderer for String cells; the Class object is looked up
		// once and cached in stringClass.
		this.setDefaultRenderer( stringClass != null ? stringClass : ( stringClass = lookupClass( "java.lang.String")), this);

		{
			this.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
			this.setColumnSelectionAllowed( false);
			for( int i = 0; i < TaskCounterTable.WIDTHS.length;i++)
			{
				this.getColumnModel().getColumn( i).setPreferredWidth( TaskCounterTable.WIDTHS[i]);
			}
			// Row height follows the shared label's preferred height with its sample text and
			// current font.
			this.setRowHeight( this.ivListLabel.getPreferredSize().height);
		}
	}



	/** **********************************************************************
	 * TableModel implementations
	 */
	/**
	 * @return die Anzahl der Spalten.
	 */
	public int getColumnCount()
	{
		return COLS.length;
	}

	/** ******************************************************************
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName( int columnIndex)
	{
		return COLS[columnIndex];
	}

	/** *****************************************************************
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount()
	{
		return this.ivObjects == null ? 0 : this.ivObjects.size();
	}




	/** ****************************************************************
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt( int rowIndex, int columnIndex)
	{
		final TaskCounter tc = (TaskCounter)this.getObjectAtRow( rowIndex);
		if( tc != null)
		{
			if( columnIndex == TaskCounterTable.COL_ROOM_NAME)
			{
				return tc.ivRoomname;
			}

			// Zero is returned as an empty string, so the cell shows blank and the renderer picks
			// the muted colour.
			int anz = this.getNumber( columnIndex, rowIndex);

			if( anz != 0)
			{
				return Integer.toString( anz);
			}
		}
		return "";
	}


	/**
	 * liefert ein Sortable-Vektor ueber alle Zeilen einer Spalte
	 *
	 * @param col Spaltennummer
	 * @return Vector von TableSortable, oder null bei weniger als zwei Zeilen
	 */
	public Vector fillSortablesVector( int col)
	{
		// With fewer than two rows there is nothing to sort, so null is returned.
		int rows = this.getRowCount();
		if( rows <= 1)
		{
			return null;
		}

		Vector erg = new Vector( rows);
		for( int row = 0; row < rows; row++)
		{
			final TaskCounter tc = (TaskCounter)this.getObjectAtRow( row);
			// Count columns sort by Integer, so 10 orders after 9, not before it as text would.
			erg.addElement( col == 0 ? new TableSortable( row, tc.ivRoomname) : new TableSortable( row, new Integer( this.getNumber( col, row))));
		}

		return erg;
	}

	private int getNumber( int col, int row)
	{
		int res = 0;
		// An out-of-range column or the room column (type -1) counts as 0.
		if( col >= 0 && col < TERMIN_TYPES.length)
		{
			final TaskCounter tc = (TaskCounter)this.getObjectAtRow( row);
			if( tc != null)
			{
				final int type = TERMIN_TYPES[col];
				if( type != -1)
				{
					res = tc.getNumber( this.ivTaskDescr, TERMIN_TYPES[col], this.ivMode);
				}
			}
		}
		return res;
	}



	/**
	 * Adds the counts of all five due categories under the current task filter and mode; the
	 * renderer uses this to show rooms with any task in bold.
	 */
	private int getSum( int row)
	{
		int res = 0;
		final TaskCounter tc = (TaskCounter)this.getObjectAtRow( row);
		if( tc != null)
		{
			for( int i = 0;  i<TERMIN_TYPES.length; i++)
			{
				if( TERMIN_TYPES[i] != -1)
				{
					res += tc.getNumber( this.ivTaskDescr, TERMIN_TYPES[i], this.ivMode);
				}
			}
		}
		else
		{
			return res;
		}
		return res;
	}



	/** *****************************************************************
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		final String valS = (String)value;
		// The label is shared by all cells, so each branch resets the properties it relies on.
		this.ivListLabel.setIcon( null);

		if( column == TaskCounterTable.COL_ROOM_NAME)
		{
			this.ivListLabel.setFont( FontManager.getFont( this.getSum( row) == 0 ? "SSP11" : "SSB11"));
			this.ivListLabel.setForeground( Color.black);

			if( isSelected)
			{
				this.ivListLabel.setBackground( UIDef.SELECTED_BACKGROUND);
				this.ivListLabel.setOpaque( true);
			}
			else
			{
				this.ivListLabel.setBackground( null);
				this.ivListLabel.setOpaque( false);
			}
			this.ivListLabel.setHorizontalAlignment( SwingConstants.LEFT);
			this.ivListLabel.setText( ( new StringBuffer( " ").append( valS).append( " ")).toString());
		}
		else if( column == TaskCounterTable.COL_FUTURE)
		{
			this.ivListLabel.setFont( FontManager.getFont( "SSB11"));
			// The future column uses the plain selection background rather than the per-category
			// task colours.
			this.ivListLabel.setText( ( valS.length() != 0) ? ( new StringBuffer( " ").append( valS).append( " ")).toString() : "");
			this.ivListLabel.setHorizontalAlignment( SwingConstants.RIGHT);
			this.ivListLabel.setForeground( Color.black);

			if( isSelected)
			{
				this.ivListLabel.setBackground( UIDef.SELECTED_BACKGROUND);
				this.ivListLabel.setOpaque( true);
			}
			else
			{
				this.ivListLabel.setBackground( null);
				this.ivListLabel.setOpaque( false);
			}
		}
		else
		{
			final int taskTerminTyp = TERMIN_TYPES[column];
			// Count columns take their background from TaskColor by due category; empty cells use
			// the muted variant, or the muted-mixed one when selected.
			Color back = TaskColor.TASK_COUNTER_BACKGROUNDS[taskTerminTyp];
			if( valS.length() == 0)
			{
				back = isSelected ? TaskColor.TASK_COUNTER_BACKGROUNDS_MATT_MIX[taskTerminTyp] : TaskColor.TASK_COUNTER_BACKGROUNDS_MATT[taskTerminTyp];
				this.ivListLabel.setText( "");
			}
			else
			{
				this.ivListLabel.setText( ( new StringBuffer( " ").append( valS).append( " ")).toString());
				this.ivListLabel.setFont( FontManager.getFont( "SSB11"));
				this.ivListLabel.setForeground( TaskColor.TASK_COUNTER_FOREGROUNDS[taskTerminTyp]);
				this.ivListLabel.setHorizontalAlignment( SwingConstants.RIGHT);

			}
			this.ivListLabel.setBackground( back);
			// Always opaque so the category colour shows even when the row is not selected.
			this.ivListLabel.setOpaque( true);

		}

		return this.ivListLabel;
	}

	public MGButton ivColHeaderLabel = new MGButton();



	public JLabel ivListLabel = new JLabel( "QyAq");

	/**
	 * Mode index from the dialog's MODE_INTS, passed on to TaskCounter.getNumber.
	 */
	public int ivMode = 0;
	/**
	 * Default marker, the same one the dialog's first type entry selects.
	 */
	public String ivTaskDescr = "#*?ALL";

	/**
	 * Resolves a class object by its name.
	 */
	private static Class lookupClass( String className)
	{
		try
		{
			return Class.forName( className);
		}
		catch( ClassNotFoundException e)
		{
			// A missing class is rethrown as NoClassDefFoundError, so the caller needs no checked
			// exception handling.
			throw new NoClassDefFoundError( e.getMessage());
		}
	}

	/**
	 * Lazily filled cache for the String class used in the constructor.
	 */
	static Class stringClass = null;
}
