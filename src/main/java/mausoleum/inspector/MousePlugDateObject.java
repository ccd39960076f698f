/*
 * Turns each stored plug date of a mouse into an immutable row object that holds a copy of the
 * mouse's group, ID, eartag, ownership and alive state. The private constructor means rows are
 * only produced through addPlugDates. The display methods later look the mouse up again by ID and
 * group, or format the stored date.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.util.Date;
import java.util.Vector;

import mausoleum.helper.DatumFormat;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;

public class MousePlugDateObject
{
	public final String ivGroup;
	public final long ivMouseID;
	public final int ivEartag;
	public final int ivDatum;
	public final boolean ivItsMine;
	public final boolean ivAlive;
	public final boolean ivIsCurrentPlugAlert;

	/**
	 * Only mice whose getSex returns 2 and that have a non-null MOS_ALLPLUGDATES int array
	 * contribute rows. Each array entry adds one row, so repeated dates give repeated rows.
	 */
	public static void addPlugDates( Mouse maus, Vector target)
	{
		if (maus.getSex()==2)
		{
			int[] arr = (int[]) maus.get( "MOS_ALLPLUGDATES");
			if (arr != null)
			{
				for( int i=0; i<arr.length; i++)
				{
					target.add( new MousePlugDateObject( maus, arr[i]));
				}
			}
		}
	}

	private MousePlugDateObject( Mouse maus, int datum)
	{
		super();

		ivGroup = maus.getGroup();
		ivMouseID = maus.getID();
		ivEartag = maus.getInt( "MOS_EARTAG");
		ivDatum = datum;
		ivItsMine = maus.itsMine(null);
		ivAlive = maus.isAlive();
		Date d = maus.getDate( "MOS_PLUGDATE");
		// The entry is flagged when the mouse's current MOS_PLUGDATE, converted by MyDate.getTage,
		// equals this entry's datum. A mouse with no current plug date never gets the flag.
		ivIsCurrentPlugAlert = d!=null && MyDate.getTage(d) == datum;
	}

	public String getCLLWEartagString() {
		return MouseManager.getMouse( ivMouseID, ivGroup).getCLLWEartagString( "[?]", true, true);
	}

	public String getCLLWDateString() {
    // A flagged entry is shown as the formatted date followed by " (", the localized
    // ACT_PLUG_ALERT text and ")". Any other entry is shown as the bare formatted date.
    if (ivIsCurrentPlugAlert)
      {return new StringBuffer(DatumFormat.getJustDateString( ivDatum)).append(" (").append(Babel.get("ACT_PLUG_ALERT")).append(")").toString();}
    else
      return DatumFormat.getJustDateString( ivDatum);
  }

}
