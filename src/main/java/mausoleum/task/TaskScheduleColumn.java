/*
 * Builds one day column of a printed task schedule. The constructor fixes the day offset from
 * today, with any negative value meaning overdue, and from it sets the column's background, date,
 * weekday and holiday status. adapt sorts the open tasks that fall on that day into five
 * time-of-day buckets. Each bucket is a TreeMap from task description to the DisplayTasks sharing
 * it, so groups come out in key order. produce turns each group into one counted box in rows 1 to
 * 5 of the given column of printElementSammler, and getDate builds the column header.
 */
package mausoleum.task;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Color;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.cage.colors.TaskColor;
import mausoleum.factsheets.PrintElementFactSheet;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.FontManager;
import mausoleum.mouse.TaskExtended;
import mausoleum.util.calendar.InstituteHolidays;

/*
 * Anmerkung: Der IDO_GROUP-Parameter wird in der dt zwischengespeichert
 */
public class TaskScheduleColumn
{
	private static final Color FEIERTAG_COL = Color.red;
	private static final Color WOCHENEND_COL = Color.yellow;
	private final TreeMap ivMorning = new TreeMap();
	private final TreeMap ivNoon = new TreeMap();
	private final TreeMap ivAfternoon = new TreeMap();
	private final TreeMap ivEvening = new TreeMap();
	private final TreeMap ivIrgendwann = new TreeMap();
	
	private final int ivTage;
	public final Color ivBackground;
	private final int ivDate;
	private final int ivWochentag;
	public final String ivFeiertag;
	public final boolean ivIsWeekend;
	
	public TaskScheduleColumn(int tage)
	{
		// Any negative offset collapses to -1, which the rest of the class treats as the overdue
		// column.
		ivTage = tage <  0 ? -1 : tage;
		
		// The background index is the offset plus one, so the overdue column uses entry 0 and
		// today uses entry 1. Offsets past the table reuse its last entry: with a 4-entry table,
		// offset 5 gives 6, clamped to 3.
		int ind = ivTage + 1;
		if(ind >= TaskColor.TASK_DAYS_SCHEDULE_SPALTEN_BACKGROUNDS.length)
			ind = TaskColor.TASK_DAYS_SCHEDULE_SPALTEN_BACKGROUNDS.length - 1;
		ivBackground = TaskColor.TASK_DAYS_SCHEDULE_SPALTEN_BACKGROUNDS[ind];
		ivDate = MyDate.HEUTE + ivTage;
		MyDate md = new MyDate(ivDate);
		TreeMap tm = InstituteHolidays.getHolidayNamesByDate(md.ivJahr);
		// Holiday names are keyed by the day number from MyDate.getTage() within the year, and a
		// day with no entry leaves ivFeiertag null.
		ivFeiertag = (String) tm.get(new Integer(md.getTage()));
		ivWochentag = MyDate.getWochentag(ivDate);
		// A holiday never counts as a weekend, so getDate gives it only the holiday colour.
		ivIsWeekend = ivFeiertag != null ? false : InstituteHolidays.isWeeklyDayOff(ivWochentag);
	}
	
	/**
	 * Clears all buckets first, so each call reflects only the tasks passed in. heute is the day
	 * number used for the task day arithmetic, while the column's own date was fixed from
	 * MyDate.HEUTE at construction.
	 */
	public void adapt(Vector tasks, Vector[][] printElementSammler, int col, boolean withColor, int heute)
	{
		ivMorning.clear();
		ivNoon.clear();
		ivAfternoon.clear();
		ivEvening.clear();
		ivIrgendwann.clear();
		
		Iterator iter = tasks.iterator();
		
		while(iter.hasNext())
		{
			DisplayTask dt = (DisplayTask)iter.next();
			
			TaskExtended task = dt.ivTask;
			
			if(task.isFinished()) // erledigte Tasks ueberspringen
			{
				continue;
			}
			
			boolean nimms = false;
			
			// A fixed-day task is taken when its minimum day count equals this offset, or, in the
			// overdue column, when that count is negative.
			if(task.isFixedDayTask())	// Fix- Task
			{
				int dtDays = task.getMinimumDays(heute);
				if(ivTage == -1)	// Ueberfaellig
					nimms = dtDays < 0;
				else
					nimms = ivTage == dtDays;
			}
			else	// Regulaerer Task
			{
				if(ivTage == -1)	// Ueberfaellig
				{
					int dtDays = task.getMinimumDays(heute);
					nimms = dtDays < 0;
				}
				else	// Normaltag
				{
					// On a normal day, a regular task needs its ivNextExecDates to hold the
					// absolute day heute + offset. A null list means the task is never taken here.
					nimms = task.ivNextExecDates != null && task.ivNextExecDates.contains(new Integer(heute + ivTage));
				}
			}
			if(nimms)
			{
				// Only dated columns split by time of day. Overdue tasks, ivTime 0 and any value
				// outside -1 to -4 all go to the unspecified bucket.
				if(ivTage>=0 && task.ivTime != 0)
				{
					// -1 Morgen, -2 Mittag, -3 Nachmittag, -4 Abend
					if(dt.ivTask.ivTime == -1)
						take(dt, ivMorning);
					else if(dt.ivTask.ivTime == -2)
						take(dt, ivNoon);
					else if(dt.ivTask.ivTime == -3)
						take(dt, ivAfternoon);
					else if(dt.ivTask.ivTime == -4)
						take(dt, ivEvening);
					else
						take(dt, ivIrgendwann);
				}
				else // ueberfaellige Tasks und Tasks ohne Zeitangabe werden nicht nach Tageszeit sortiert
					take(dt, ivIrgendwann);
			}
		}
		
		// Buckets map to rows 1 to 5 in this fixed order. produce clears each target row first, so
		// an empty bucket leaves an empty row.
		produce(ivMorning, printElementSammler, col, 1, withColor);
		produce(ivNoon, printElementSammler, col, 2, withColor);
		produce(ivAfternoon, printElementSammler, col, 3, withColor);
		produce(ivEvening, printElementSammler, col, 4, withColor);
		produce(ivIrgendwann, printElementSammler, col, 5, withColor);
	}
	
	public PrintElementFactSheet getDate(boolean withColor)
	{
		String s = null;
		
		if(ivTage < 0)
			s = Babel.get("OVER_DUE");
		else
			s = DatumFormat.getWeekDayMonthString(ivDate, ivWochentag);
		
		PrintElementFactSheet pfs = PrintElementFactSheet.getTextElement(0,0,s,FontManager.getFont("SSB12"),0);
		pfs.ivMargin = TaskSchedule.TEXT_MARGIN;
		
		if(withColor)
		{
			if(ivTage >= 0)
			{
				if(ivFeiertag != null)
				{
					pfs.ivBackground = FEIERTAG_COL;
				}
				else if(ivIsWeekend)
					pfs.ivBackground = WOCHENEND_COL;
			}
		}
		return pfs;
	}
	
	private void take(DisplayTask dt, TreeMap target)
	{
		// The key is the description for the cached IDO_GROUP value, so tasks with identical
		// descriptions merge into one box.
		String key = dt.ivTask.getDescription(dt.getString("IDO_GROUP",""));
		
		Vector v = (Vector)target.get(key);
		
		if(v == null)
		{
			v = new Vector();
			target.put(key, v);
		}
		v.add(dt);
	}
	
	private void produce(TreeMap source, Vector[][] printElementSammler, int col, int row, boolean withColor)
	{
		printElementSammler[col][row].clear();
		
		Iterator iter = source.keySet().iterator();
		while(iter.hasNext())
		{
			String key = (String)iter.next();
			Vector tasks = (Vector)source.get(key);
			if(tasks != null && !tasks.isEmpty())
			{
				// For example, three tasks described as "X" give the box text "[3] X".
				String rein = new StringBuffer("[").append(tasks.size()).append("] ").append(key).toString();
				
				PrintElementFactSheet pfs = null;
				
				if(withColor)
				{
					Color fg = Color.black;
					Color bg = Color.white;
					
					// Uses the same offset+1 index as the constructor but without clamping:
					// offsets beyond the table fall back to black on white.
					int index = ivTage + 1;
					if(index < TaskColor.TASK_DAYS_SCHEDULE_BOX_BACKGROUNDS.length)
					{
						bg = TaskColor.TASK_DAYS_SCHEDULE_BOX_BACKGROUNDS[index];
						fg = TaskColor.TASK_DAYS_SCHEDULE_BOX_FOREGROUNDS[index];
					}
					
					pfs = PrintElementFactSheet.getFilledTextBox(0, 0, 100, 20, rein, FontManager.getFont("SSB11"), bg, fg, null);
				}
				else	// SW Version
				{
					pfs = PrintElementFactSheet.getFilledTextBox(0, 0, 100, 20, rein, FontManager.getFont("SSB11"), Color.white, Color.black, null);
				}
				
				pfs.ivMargin = TaskSchedule.TEXT_MARGIN;
				pfs.ivOrientation = 0;
				
				StringBuffer msb = new StringBuffer();
				for(int i=0; i<tasks.size(); i++)
				{
					if(i != 0)
						msb.append("|");
					
					DisplayTask dt = (DisplayTask)tasks.elementAt(i);
					
					msb.append(dt.ivTask.ivPseudoID);
				}
				
				// The link joins the grouped tasks' pseudo IDs with "|", for example "12|15|20".
				pfs.ivLink = msb.toString();
				
				printElementSammler[col][row].add(pfs);
			}
		}
	}
}
