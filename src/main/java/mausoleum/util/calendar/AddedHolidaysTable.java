/*
 * Shows, as a read-only three-column table of holiday name, date and valid years, the holidays
 * from setData whose mode is not 1. setData filters into ivAddedHolidayInfos, and the model, both
 * renderers and the selection helpers read that vector by row index. The date text and the cell
 * font depend on InstituteHolidayDialog.cvSelectedYear, a static the dialog owns. One label draws
 * every cell and one button draws every header, so each call resets what it shows. There is no
 * sorting, so the row index and the vector index stay the same.
 */
package mausoleum.util.calendar;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import mausoleum.gui.MGButton;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

public class AddedHolidaysTable extends JTable
{
	private static final long	serialVersionUID	= 1456432L;
	
	/**************************************************************************/
	private JLabel							ivTableLabel;
	private MGButton						ivHeaderButton;
	
	/**
	 * Rows in display order, filled only by setData. Row i is element i for the model, the
	 * renderers, getSelectedInfo and select.
	 */
	private Vector							ivAddedHolidayInfos;
	
	/**************************************************************************/
	public AddedHolidaysTable()
	{
		super();

		ivTableLabel		= new JLabel();
		ivHeaderButton	= MGButton.getInspectorActionButton("","");
		
		ivAddedHolidayInfos	= new Vector();
		
		// This model ignores listener registration, so the table never hears about changes through
		// it. For that reason setData calls tableChanged itself after every refill.
		setModel(new TableModel()
		{
			public int getRowCount()
			{
				return ivAddedHolidayInfos.size();
			}

			public int getColumnCount()
			{
				return 3;
			}

			public String getColumnName(int column)
			{
				switch(column)
				{
					case 0:	return Babel.get("HOLIDAY");
					case 1:	return Babel.get("DATE");
					case 2:	return Babel.get("YEARS");
					default:	return "";
				}
			}

			public Class getColumnClass(int columnIndex)
			{
				return String.class;
			}

			public boolean isCellEditable(int rowIndex, int columnIndex)
			{
				return false;
			}

			public Object getValueAt(int row, int column)
			{
				if(row >= 0 && row < ivAddedHolidayInfos.size())
				{
					InstituteHolidays.HolidayInfo hdi
						= (InstituteHolidays.HolidayInfo)ivAddedHolidayInfos.elementAt(row);

					if(column == 0)
						return hdi.ivHolidayDef.getDisplay();

					// The date is shown only if the holiday occurs in the selected year. Otherwise
					// a translated notice takes its place.
					if(column == 1)
						return (hdi.ivHolidayDef.gibtsMich(InstituteHolidayDialog.cvSelectedYear))
										?	hdi.getDateDisplay()
										:	Babel.get("NOT_IN_SELECTED_YEAR");

					// Builds the years text from ivYearRestrictions: {2021} gives "2021", {2020,
					// 2025} gives "2020 - 2025", {-1, 2025} gives " - 2025" and {2020, -1} gives
					// "2020 - ". Null or any other shape falls through to an empty string.
					if(column == 2)
					{
						int []	arr	= hdi.ivHolidayDef.ivYearRestrictions;
						if(arr != null)
						{
							// genau ein Jahr
							if(arr.length == 1 && arr[0] != -1)
								return Integer.toString(arr[0]);

							// Zeitraum, -1 heißt offen
							if(arr.length == 2)
							{
								if(arr[0] != -1 && arr[1] != -1)
									return new StringBuffer(Integer.toString(arr[0])).append(" - ").append(Integer.toString(arr[1])).toString();
								if(arr[0] == -1 && arr[1] != -1)
									return new StringBuffer(" - ").append(Integer.toString(arr[1])).toString();
								if(arr[0] != -1 && arr[1] == -1)
									return new StringBuffer(Integer.toString(arr[0])).append(" - ").toString();
							}
						}
						return "";
					}
				}
				return "";
			}

			public void setValueAt(Object value, int rowIndex, int columnIndex)
			{}

			public void addTableModelListener(TableModelListener l)
			{}

			public void removeTableModelListener(TableModelListener l)
			{}
		});
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setPreferredSize(new Dimension(UIDef.getScaled(100), UIDef.getScaled(20)));
		
		setOpaque(false);

		// One shared button draws every header. Its label is set to the padded column name on each
		// call, and the value argument is not used.
		getTableHeader().setDefaultRenderer(
			new TableCellRenderer()
			{
				public Component getTableCellRendererComponent(
					JTable table, Object value,
					boolean isSelected, boolean hasFocus,
					int row, int column
				)
				{
					ivHeaderButton.setLabel(new StringBuffer(" ").append(getColumnName(column)).append(" ").toString());
					return ivHeaderButton;
				}
			}
		);
		ivTableLabel.setOpaque(true);
		// Every column reports String.class, so this renderer draws all cells. It reuses one
		// opaque label and sets text, background, font, colour and alignment on every call, so
		// nothing carries over from the previous cell.
		setDefaultRenderer(String.class,
			new TableCellRenderer()
			{
				public Component getTableCellRendererComponent(
					JTable table, Object value,
					boolean isSelected, boolean hasFocus,
					int row, int column
				)
				{
					ivTableLabel.setText(new StringBuffer(" ").append(value).append(" ").toString());
					ivTableLabel.setBackground((isSelected) ? UIDef.SELECTED_BACKGROUND : Color.white);

					// The row is read without a range check, so the table must only ask for rows
					// that exist in ivAddedHolidayInfos.
					InstituteHolidays.HolidayInfo hdi
						= (InstituteHolidays.HolidayInfo)ivAddedHolidayInfos.elementAt(row);

					// Font SSB11 marks holidays that occur in the selected year and SSP11 marks
					// the others, which matches the not-in-selected-year text of the date column.
					if(hdi.ivHolidayDef.gibtsMich(InstituteHolidayDialog.cvSelectedYear))
						ivTableLabel.setFont(FontManager.getFont("SSB11"));
					else
						ivTableLabel.setFont(FontManager.getFont("SSP11"));

					// Modus 2: hinzugefügter Feiertag
					ivTableLabel.setForeground((hdi.ivMode == 2)
							? InstituteHolidayDialog.ADDED_FOREGROUND
							: InstituteHolidayDialog.PRIVATE_FOREGROUND);

					ivTableLabel.setHorizontalAlignment(
							(column == 0)	?	JLabel.LEFT
												:	JLabel.CENTER
					);

					return ivTableLabel;
				}
			}
		);

		// Starts empty: setData(null) clears the vector and refreshes the table.
		setData(null);
	}
	/**************************************************************************/
	public void addTableModelListener(TableModelListener l)
	{}
	/**************************************************************************/
	public void	removeTableModelListener(TableModelListener l)
	{}
	/**************************************************************************/
	public void setData(Vector allHDIs)
	{
		// Replaces the whole content. The vector is cleared first, so a null or empty argument
		// leaves an empty table. Every element must be an InstituteHolidays.HolidayInfo or the
		// cast throws.
		ivAddedHolidayInfos.clear();

		if(allHDIs == null || allHDIs.isEmpty())
		{
			tableChanged(new TableModelEvent(getModel()));
			return;
		}

		Iterator iterator = allHDIs.iterator();
		while(iterator.hasNext())
		{
			InstituteHolidays.HolidayInfo hdi
				= (InstituteHolidays.HolidayInfo)iterator.next();

			// Modus 1: Standardfeiertag, wird hier nicht gelistet
			if(hdi.ivMode != 1)
				ivAddedHolidayInfos.add(hdi);
		}
		
		// One full-table event is enough because rows are only ever replaced all at once.
		tableChanged(new TableModelEvent(getModel()));
	}
	/**************************************************************************/
	public InstituteHolidays.HolidayInfo getSelectedInfo()
	{
		// Returns null when nothing is selected (getSelectedRow gives -1) or when the index is
		// past the current rows.
		int ind = getSelectedRow();
		if(ind < 0 || ind >= ivAddedHolidayInfos.size())
			return null;
		return (InstituteHolidays.HolidayInfo)ivAddedHolidayInfos.elementAt(ind);
	}
	/**************************************************************************/
	public void select(InstituteHolidays.HolidayInfo hdi)
	{
		if(hdi != null)
		{
			// indexOf matches with equals. A null argument or an info not in the list clears any
			// selection instead.
			int ind = ivAddedHolidayInfos.indexOf(hdi);
			if(ind != -1)
			{
				getSelectionModel().setSelectionInterval(ind,ind);
				return;
			}
		}
		clearSelection();
	}
	/**************************************************************************/
	/**************************************************************************/
	/**************************************************************************/
}
