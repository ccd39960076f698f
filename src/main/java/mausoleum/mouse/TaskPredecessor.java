/*
 * Links a task to a preceding task by its ID, with start and end day offsets, a frequency and a
 * time preference. The five values round-trip through a semicolon-separated string that
 * getInitString writes and the string constructor parses.
 */
package mausoleum.mouse;

import mausoleum.helper.Zeile;

public class TaskPredecessor
{
	public long ivPredTaskID;

	public final int ivDaysAfter;

	public final int ivDaysAfterEnd;

	public final int ivFrequency;

	public final int ivTimePref;

	//Konstruktor
	public TaskPredecessor(
    long taskID,
		int daysAfter,
		int daysAfterEnd,
		int frequency,
		int timepref)
	{
		ivPredTaskID = taskID;
		ivDaysAfter = daysAfter;
		ivDaysAfterEnd = daysAfterEnd;
		ivFrequency = frequency;
		ivTimePref = timepref;
	}

	//liest das Format von getInitString()
	public TaskPredecessor(String initString)
	{
		Zeile z = new Zeile(initString, ';');
	  ivPredTaskID = z.getLong(0, 0l);
	  ivDaysAfter = z.getInt(1, 0);
		// A missing end-offset column becomes Integer.MIN_VALUE, while every other missing column
		// becomes 0.
		ivDaysAfterEnd = z.getInt(2, Integer.MIN_VALUE);
	  ivFrequency = z.getInt(3, 0);
	  ivTimePref = z.getInt(4, 0);
	}

	public String getInitString()
	{
	  // Columns follow the parser's order 0 to 4, each followed by a semicolon; for example ID 42,
	  // daysAfter 3, no end offset, frequency 0 and preference 1 give "42;3;-2147483648;0;1;".
	  StringBuilder msb = new StringBuilder(200);
	  msb.append(ivPredTaskID).append(";");
	  msb.append(ivDaysAfter).append(";");
	  msb.append(ivDaysAfterEnd).append(";");
	  msb.append(ivFrequency).append(";");
	  msb.append(ivTimePref).append(";");
	  return msb.toString();
	}
}
