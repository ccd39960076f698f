/*
 * Shows a read-only, sortable list of holiday date and holiday name over the inherited ivObjects
 * rows of InstituteHolidays.HolidayInfo. SortableTable gets its sort keys from
 * fillSortablesVector, and getValueAt supplies the text shown. The table is also its own renderer
 * for String cells and draws every cell with one reused label coloured by the row's mode. A shared
 * button draws the headers.
 */
package mausoleum.util.calendar;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import mausoleum.gui.MGButton;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;
import mausoleum.ui.table.SortableTable;
import mausoleum.ui.table.TableSortable;

public class HolidayInfoTable extends SortableTable
	implements TableCellRenderer
{
	private static final long	serialVersionUID	= 133678L;
	
	private static final String	COL_DATE				= "DATE";
	private static final String	COL_HOLIDAY			= "HOLIDAY";
	/**
	 * Column order. Every column index in this class is looked up here, but the preferred widths
	 * set in the constructor stay fixed to indexes 0 and 1.
	 */
	private static String []	COLS					=
												{
													COL_DATE,
													COL_HOLIDAY
												};

	/**************************************************************************/
	private MGButton				ivHeaderButton;
	private JLabel					ivListLabel;
	/**************************************************************************/
	public HolidayInfoTable()
	{
		super();

		ivHeaderButton	= MGButton.getInspectorActionButton("","");
		// The label's starting text is measured once in the constructor to set the row height,
		// before any cell changes it.
		ivListLabel		= new JLabel("qQyA");

		ivHeaderButton.setFont(FontManager.getFont("SSB12"));
		getTableHeader().setDefaultRenderer(
			new TableCellRenderer()
			{
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
				{
					// One button serves every header; only its text changes per call, and the font
					// is set once in the constructor.
					ivHeaderButton.setText((String)value);
					return ivHeaderButton;
				}
			}
		);
		setDefaultRenderer(String.class, this);
		getColumnModel().getColumn(0).setPreferredWidth(30);
		getColumnModel().getColumn(1).setPreferredWidth(150);
		setRowHeight(ivListLabel.getPreferredSize().height);
	}
	/**************************************************************************/
	/**
	 * Liefert für jede Zeile ein TableSortable mit dem Vergleichswert
	 * der angegebenen Spalte.
	 *
	 * @return Vector der TableSortables, null bei weniger als zwei Zeilen
	 */
	public Vector fillSortablesVector(int column)
	{
		// With fewer than two rows there is nothing to sort, so null is returned. Each
		// TableSortable pairs the row index with a key: an Integer from getDate for dates, so they
		// sort by number rather than by text, and the display name for holidays.
		if(getRowCount() <= 1)
			return null;

		Vector	erg = new Vector();
		for(int row = 0; row < getRowCount(); row ++)
		{
			InstituteHolidays.HolidayInfo hdi
				= (InstituteHolidays.HolidayInfo)ivObjects.elementAt(row);

			String col = COLS[column];

			if(COL_DATE.equals(col))
				erg.addElement(new TableSortable(row,new Integer(hdi.getDate())));
			else
			if(COL_HOLIDAY.equals(col))
				erg.addElement(new TableSortable(row,hdi.ivHolidayDef.getDisplay()));
		}

		return erg;
	}
	/**************************************************************************/
	public int getColumnCount()
	{
		return COLS.length;
	}
	/**************************************************************************/
	public String getColumnName(int columnIndex)
	{
		if(columnIndex >= 0 && columnIndex < COLS.length)
			return Babel.get(COLS[columnIndex]);
		return "";
	}
	/**************************************************************************/
	public int getRowCount()
	{
		// ivObjects can be null before any rows are set, which counts as zero rows.
		return (ivObjects != null)
				?	ivObjects.size()
				:	0;
	}
	/**************************************************************************/
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		if(rowIndex >= 0 && ivObjects != null && rowIndex < ivObjects.size())
		{
			InstituteHolidays.HolidayInfo hdi
				= (InstituteHolidays.HolidayInfo)ivObjects.elementAt(rowIndex);
			
			String col	= COLS[columnIndex];
			if(COL_DATE.equals(col))
				return hdi.getDateDisplay();
			if(COL_HOLIDAY.equals(col))
				return hdi.ivHolidayDef.getDisplay();
		}
		// Rows out of range give an empty string, so a value is never null.
		return "";
	}
	/**************************************************************************/
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The row is read without a range check and must exist in ivObjects.
		InstituteHolidays.HolidayInfo hdi
				= (InstituteHolidays.HolidayInfo)ivObjects.elementAt(row);

		String col = COLS[column];
		if(COL_DATE.equals(col))
			ivListLabel.setHorizontalAlignment(JLabel.CENTER);
		else
			ivListLabel.setHorizontalAlignment(JLabel.LEFT);

		ivListLabel.setBackground(null);
		ivListLabel.setOpaque(false);

		// Modus 1: Standard, 2: hinzugefügt, 3: institutsspezifisch
		if(hdi.ivMode == 1)
		{
			// A mode other than 1, 2 or 3 keeps the foreground the previous cell left, since one
			// label draws every cell.
			ivListLabel.setForeground(Color.black);
		}
		else
		if(hdi.ivMode == 2)
		{
			ivListLabel.setForeground(InstituteHolidayDialog.ADDED_FOREGROUND);
		}
		else
		if(hdi.ivMode == 3)
		{
			ivListLabel.setForeground(InstituteHolidayDialog.PRIVATE_FOREGROUND);
		}

		ivListLabel.setText(new StringBuffer(" ").append(value.toString()).append(" ").toString());
		ivListLabel.setFont(FontManager.getFont("SSB11"));

		// The background is painted only for selected cells. Otherwise the label is transparent
		// and the table shows through.
		if(isSelected)
		{
			ivListLabel.setBackground(UIDef.SELECTED_BACKGROUND);
			ivListLabel.setOpaque(isSelected);
		}
		else
		{
			ivListLabel.setBackground(null);
			ivListLabel.setOpaque(false);
		}

		return ivListLabel;
	}
	/**************************************************************************/
	/**************************************************************************/
	/**************************************************************************/
}
