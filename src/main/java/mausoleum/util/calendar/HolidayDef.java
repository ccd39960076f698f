/*
 * Defines holidays and works out their day number for a given year. On client processes a static
 * block parses a pipe-separated file into HOLIDAYS_BY_TAG. Each definition is either tied to an
 * anchor day (Easter Sunday or first Advent) plus an offset, a numbered weekday within a month, or
 * a fixed day and month. Callers take the anchor days for a year from getAnchors and pass them to
 * getMyDateInYear or getTageKey, optionally with a rule that moves weekend dates. gibtsMich limits
 * a definition to certain years, and getDisplay picks a translated name.
 */
package mausoleum.util.calendar;

import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.ConfigReader;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.main.ProcessDefinition;

public class HolidayDef
{
	/**
	 * Column headers in the first line of the holiday file. createHolydayDef reads each cell by
	 * the header above it and takes any other non-empty header as a translation key.
	 */
	private static final String	TAG_MARKE			= "MARKE"				;
	private static final String	TAG_FIXED_DAY		= "FIXED_DAY"		;
	private static final String	TAG_FIXED_MONTH	= "FIXED_MONTH"	;
	private static final String	TAG_WEEKDAY			= "WEEKDAY"			;
	private static final String	TAG_WEEKDAY_NUMBER= "WD_NUMBER"		;
	private static final String	TAG_FIXED_ANCHOR	= "ANCHOR"			;
	private static final String	TAG_DAYS_OFFSET	= "DAYS_OFFSET"	;

	/**
	 * Anchor names. getAnchors stores the computed day numbers under these keys, so ANCHOR cells
	 * in the file must match them exactly to resolve.
	 */
	public static final String		TAG_OSTERN			= "OSTERSONNTAG"	;
	public static final String		TAG_ADVENT			= "ADVENT"			;
	
	/**
	 * Weekend shift rules for getMyDateInYear, compared without regard to case.
	 */
	public static final String		POLISH_RULE_WE_MO	=	"WE-MO";
	public static final String		POLISH_RULE_WE_DI	=	"WE-DI";
	
	/****************************************************************************/
	public static final HashMap	HOLIDAYS_BY_TAG			= new HashMap(30);
	/****************************************************************************/
	// BabelKennung
	public String	ivKennung;
	
	// gegenwärtige Übersetzungen
	public HashMap	ivBabel						= new HashMap();
	
	// festes Datum
	public int		ivFixedDay;
	/**
	 * Also the month searched by the relative-weekday rule. It is -1 when the file gives none.
	 */
	public int		ivFixedMonth;
	
	// relativer Wochentag
	// -1: kein, 0: letzter Wochentag im Monat
	// 1: erster, 2: zweiter, 3: dritter, 4: vierter, 5: fünfter, 6: sechster
	public int		ivWeekday;
	/**
	 * A positive n picks the n-th occurrence counted from the start of the month. 0 and -1 both
	 * pick the last occurrence, and -2 picks the one before it.
	 */
	public int		ivWeekdayNumber;
	
	// Definiere Feiertag über fixen Datumsanker (z.B. Ostersonntag)
	// und Offset in Tagen (z.B. -2 (Karfreitag), +1 (Ostermontag))
	public String	ivAnchorTag;
	/**
	 * Read only when ivAnchorTag is set, and added to the anchor's day number: -2 on the Easter
	 * anchor gives the Friday before.
	 */
	public int		ivDaysOffset;
	
	// begrenze Gültigkeit auf die folgenden Jahre:
	// eins: Zahl --> genau dieses Jahr
	// zwei: von - bis (inklusive), -1 heißt offen
	
	public int[]	ivYearRestrictions;
	
	/****************************************************************************/
	static
	{
		// The file is read only on client processes; elsewhere HOLIDAYS_BY_TAG stays empty.
		if(ProcessDefinition.isClient())
		{
			// Read in definitions
			HashMap babels = new HashMap();
			// The first parsed line is kept as the header row, and every later line becomes one
			// definition. A single babels map is reused for all lines, but the constructor copies
			// it, so clearing it for the next line leaves earlier definitions intact.
			Vector	lines = ConfigReader.getLines("data/holidays64.txt","|",true);
			if(lines != null)
			{
				Vector defLine	= null;
				Iterator iterator = lines.iterator();
				while(iterator.hasNext())
				{
					Vector line = (Vector)iterator.next();
					if(defLine == null)
						defLine = line;
					else
						createHolydayDef(line,defLine,babels);
				}
			}
		}
	}
	/****************************************************************************/
	public static HashMap getAnchors(int year)
	{
		// Both anchors are computed on every call, whether or not any definition uses them.
		HashMap anchors = new HashMap();
		anchors.put(TAG_OSTERN, new Integer(osterSonntag(year))	);
		anchors.put(TAG_ADVENT, new Integer(advent(year))			);
		return anchors;
	}
	/****************************************************************************/
	/**
	 * Diese Funktion interpretiert yearRestriction als int'ger Array.
	 *
	 * @param yearRestriction String-Darstellung yearRestriction
	 * @return int'ger Darstellung des YearRestriction-Strings
	 */
	public static int[] interpretYearRestrictions(String yearRestriction)
	{
		// Examples: "-2025" gives {-1, 2025}, "2020-" gives {2020, -1}, "2020-2025" gives {2020,
		// 2025}, and "2021" gives {2021}. Null or empty input gives null.
		int[]	res	= null;

		String	s	= yearRestriction;
		if(s == null || s.length() == 0)
			return res; // null
		try
		{
			// -Y
			if(s.startsWith("-"))
				res = new int[]{-1,Integer.parseInt(s.substring(1))};
			// X-
			else
			if(s.endsWith("-"))
				res = new int[]{Integer.parseInt(s.substring(0,s.length()-1)),-1};
			// X-Y
			else
			if(s.contains("-"))
			{
				// Splits at the first hyphen only.
				int ind = s.indexOf("-");
				res = new int[]	{	Integer.parseInt(s.substring(0,ind)),
										Integer.parseInt(s.substring(ind+1,s.length()))
									};
			}
			// Y
			else
				res = new int[]{Integer.parseInt(s)};
		}
		catch(Exception e)
		{
			// Any parse failure, such as a lone "-", is logged and gives null, which gibtsMich
			// treats as valid in every year.
			Log.error("Problematic YearRestriction-Definition: " + yearRestriction,null,HolidayDef.class);
			return null;
		}

		return res;
	}
	/****************************************************************************/
	private static void createHolydayDef(Vector line, Vector defLine, HashMap babels)
	{
		// Every numeric field starts at -1, meaning not given, and anchor stays null unless an
		// ANCHOR cell sets it.
		babels.clear();

		String	kennung		= null;
		String	anchor		= null;
		int		fixDay		= -1;
		int		fixMonth		= -1;
		int		weekday		= -1;
		int		weekdayNumber= -1;
		int		daysOffset	= -1;

		for(int i = 0; i < line.size(); i++)
		{
			// Cells beyond the width of the header row are ignored.
			if(i < defLine.size())
			{
				String	cont	= (String)line.elementAt(i);
				cont =	cont.trim();
				// Blank cells, and cells under blank headers, are skipped and keep their defaults.
				if(cont.length() == 0)
					continue;

				String	def	= (String)defLine.elementAt(i);
				if(def.length() == 0)
					continue;

				try
				{
					if(TAG_MARKE.equals(def))
						kennung = cont;
					else
					// Schauen, ob's fixierter Tag ist
					if(TAG_FIXED_DAY.equals(def))
						fixDay = Integer.parseInt(cont);
					else
					if(TAG_FIXED_MONTH.equals(def))
						fixMonth = Integer.parseInt(cont);
					else
					// Schauen, ob's Wochentag ist
					if(TAG_WEEKDAY.equals(def))
						weekday = ArrayHelper.findStringInArray(cont.toUpperCase().trim(),MyDate.WEEKDAYS);
					else
					if(TAG_WEEKDAY_NUMBER.equals(def))
						weekdayNumber = Integer.parseInt(cont);
					else
					// Schauen, ob's am Anker hängt
					if(TAG_FIXED_ANCHOR.equals(def))
						anchor = cont;
					else
					if(TAG_DAYS_OFFSET.equals(def))
						daysOffset = Integer.parseInt(cont);
					else// dann muss's wohl Übersetzung sein!
						babels.put(def.toLowerCase(),cont);
				}
				catch(Exception e)
				{
					// A bad number drops only that cell; the rest of the line is still used.
					Log.error("Problematic HOLIDAY-Definition: " + line,null,HolidayDef.class);
				}
			}
		}

		// Lines without a MARKE are dropped, and a repeated MARKE replaces the earlier definition.
		// Year restrictions are not read from the file, so these definitions get null and apply in
		// every year.
		if(kennung != null)
		{
			HolidayDef hd
				= new HolidayDef(kennung,fixDay,fixMonth,weekday,weekdayNumber,anchor,daysOffset,null,babels);
			HolidayDef.HOLIDAYS_BY_TAG.put(hd.ivKennung,hd);
		}
	}
	/****************************************************************************/
	private static int advent(int jahr)
	{
		// Returns the first Advent Sunday. Going by the Saturday = 5 check below, weekday 0 is
		// Monday, so subtracting weekday + 1 lands on the Sunday before 25 December. For example,
		// if Christmas is a Wednesday (2) that is 22 December, and 21 days earlier is 1 December.
		int	weihTage				= MyDate.getTage(25,12,jahr);
		int	weihnachtWota		= MyDate.getWochentag(weihTage);
		// 4 Wochen zurück...
		return	weihTage
			-		weihnachtWota
			-		1
			-		7 * 3;
	}
	/****************************************************************************/
	private static int osterSonntag(int jahr)
	{
		int		monat				= 3;
		// Easter Sunday as a day number. Trace for 2024: golden number 11, century 21, correction
		// 3, clavi 1, sExDays 2517, epact 139 % 30 = 19, tag 44 - 19 = 25, then 25 + 7 - (2542 % 7
		// = 1) = 31, giving 31 March.
		int     sGoNum         = 1+ ( jahr % 19 );
		int     sCentury      = 1+ ( jahr / 100 );

		int     sGregorian       = (( 3*sCentury ) / 4) - 12;
		int     sClavi         = ( (sCentury - (16+( sCentury - 18 ) / 25)) / 3);

		int     sExDays         = ( (5*jahr) / 4 ) - (sGregorian+10);
		int     sEpact         = ( (11*sGoNum+20+sClavi-sGregorian) % 30);

		// In Java a negative sum stays negative under %, so it is brought back into 0..29.
		if (sEpact < 0)
			sEpact += 30;

		if ( (sEpact == 24) || ( (sEpact==25) && (sGoNum>11) ) )
			sEpact++;

		int     tag           = 44-sEpact;
		if (tag < 21) tag += 30;

		// Moves forward to the next Sunday. A day past 31 March carries into April, so 33 becomes
		// 2 April.
		tag = tag + 7 - ((sExDays + tag) % 7);

		if (tag > 31)
		{
			tag = tag - 31;
			monat  = 4;
		}

		return MyDate.getTage(tag,monat,jahr);
	}
	/****************************************************************************/
	/****************************************************************************/
	public HolidayDef()
	{
		super();
	}
	/****************************************************************************/
	public HolidayDef(String kennung, int fixDay, int fixMonth, int weekday, int weekdayNumber, String anchor, int daysOffset, int[] yearRestr, HashMap babels)
	{
		ivKennung				= kennung;
		ivFixedDay			= fixDay;
		ivFixedMonth		= fixMonth;
		ivWeekday			= weekday;
		ivWeekdayNumber	= weekdayNumber;
		ivAnchorTag			= anchor;
		ivDaysOffset		= daysOffset;
		ivYearRestrictions= yearRestr;

		if(babels != null)
			ivBabel.putAll(babels);
	}
	/****************************************************************************/
	public String getDisplay()
	{
		// Tries the current user language first, then "en", then the bare MARKE, so a name is
		// always returned.
		String	name	= (String)ivBabel.get(Babel.cvUserLangue);
		if(name == null)
			name = (String)ivBabel.get("en");
		if(name == null)
			name = ivKennung;
		return name;
	}
	/****************************************************************************/
	public Integer getTageKey(int year, HashMap anchorsByTag, String polishRule)
	{
		// Turns the MIN_VALUE marker into null, so callers can use the result directly as a map
		// key.
		int	myDateInYear = getMyDateInYear(year, anchorsByTag, polishRule);
		return (myDateInYear == Integer.MIN_VALUE)
			? null
			: new Integer(myDateInYear);
	}
	/****************************************************************************/
	public int getMyDateInYear(int year, HashMap anchorsByTag, String polishRule)
	{
		// Integer.MIN_VALUE heißt nicht definiert
		int	res	= Integer.MIN_VALUE;

		// Schauen, ob ich an Fixanker hänge ?
		if(ivAnchorTag != null)
		{
			// If the anchor is missing from the map, the date stays undefined and no weekend shift
			// is applied.
			Integer	aI = (Integer)anchorsByTag.get(ivAnchorTag);
			res = (aI == null)	?	Integer.MIN_VALUE
									:	aI.intValue() + ivDaysOffset;
		}
		else
		// Abgleich mit relativem Wochentag ?
		if(ivWeekday != -1)
		{
			// i ist immer pos. differenz zum 1. (ivFixerMonth/year)
			int i = ivWeekday - MyDate.getWochentag(1,ivFixedMonth,year);
			// i is the distance from the 1st to the first wanted weekday. For example, if the 1st
			// is a Tuesday (1) and Thursday (3) is wanted, i is 2, so with ivWeekdayNumber 4 the
			// result is the 3rd plus 21 days, the 24th.
			if(i < 0)
				i += 7;

			// laufe von unten
			if(ivWeekdayNumber <= 0)
			{
				// Counting back from the end: in a 31-day month whose first Thursday is the 3rd,
				// the loop walks 3, 10, 17, 24, 31 and stops at 38. Then 0 or -1 steps back 7 days
				// to the 31st, and -2 steps back 14 days to the 24th.
				int	day	= 1;
				// Summiere
				day += i;
				// gehe bis zum letzten existenten
				// Wochentag im Monat
				// Inkrementiere bis zum Monatswechsel
				while(MyDate.isTagExistent(day,ivFixedMonth,year))
					day += 7;
				// je nach Wunsch zurück (<0) oder auf dem letzten (=0)
				day += (ivWeekdayNumber == 0 ? -1 : ivWeekdayNumber) * 7;
				// rechne das ganze in MyDate um
				res = MyDate.getTage(day,ivFixedMonth,year);
			}
			else
				// laufe von oben
				res = MyDate.getTage(1 + i,ivFixedMonth,year)
					+	(ivWeekdayNumber -1) * 7;
		}
		else
			res = MyDate.getTage(ivFixedDay,ivFixedMonth,year);
		
		// The shift applies to all three kinds of dates. Days 5 and 6 are Saturday and Sunday, so
		// WE-MO moves a Saturday on to Monday by adding 2.
		if(polishRule != null && res != Integer.MIN_VALUE)
		{
			if(POLISH_RULE_WE_MO.equalsIgnoreCase(polishRule))
			{
				int wota = MyDate.getWochentag(res);
				// ggf. Korrektur, so dass der Montag danach genommen wird
				if(wota == 5)	// Samstag
					res += 2;
				else if(wota == 6)	// Sonntag
					res += 1;
			}
			else if(POLISH_RULE_WE_DI.equalsIgnoreCase(polishRule))
			{
				int wota = MyDate.getWochentag(res);
				// ggf. Korrektur, so dass der Dienstag danach genommen wird
				if(wota == 5)	// Samstag
					res += 3;
				else if(wota == 6)	// Sonntag
					res += 2;
			}
		}

		return res;
	}
	/****************************************************************************/
	public boolean gibtsMich(int year)
	{
		// Null means every year. A single entry means exactly that year. Otherwise the two
		// inclusive bounds apply, with -1 as an open end, so {2020, -1} accepts 2020 and every
		// later year.
		if(ivYearRestrictions != null)
		{
			if(ivYearRestrictions.length == 1)
				return (ivYearRestrictions[0] == year);

			if(ivYearRestrictions[0] == -1)
				return (year <= ivYearRestrictions[1]);

			if(ivYearRestrictions[1] == -1)
				return (year >= ivYearRestrictions[0]);

			return (year >= ivYearRestrictions[0] && year <= ivYearRestrictions[1]);
		}

		return true;
	}
	/****************************************************************************/
   /****************************************************************************/
}
