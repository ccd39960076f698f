package de.mellerel.netobjects.util;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import mausoleum.helper.DatumsParser;

/**
 * A calendar date with time of day. Days are counted as "Tage": day 0 is 1 Jan 1970, so a day
 * count is the same for every time zone; millis are turned into days by the local calendar.
 * Months run from 1 to 12, weekdays from 0 (Monday) to 6 (Sunday).
 */
public class MyDate
{
  /** Day count of the day the program started. */
  public static int HEUTE = getTage(System.currentTimeMillis());

  /** Upper case weekday names, index as getWochentag. */
  public static final String[] WEEKDAYS = { "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY" };

  /**
   * Date variables: day values far below every real date that stand for a day relative to today
   * (in searches and stored settings). getTageForVar gives the real day.
   */
  public static final int VAR_TODAY           = Integer.MIN_VALUE + 48;
  /**
   * Consecutive values. A new variable also needs an entry in VARS, VAR_BABELS and getTageForVar.
   */
  public static final int VAR_YESTERDAY       = Integer.MIN_VALUE + 49;
  public static final int VAR_TOMORROW        = Integer.MIN_VALUE + 50;
  public static final int VAR_START_LAST_WEEK = Integer.MIN_VALUE + 51;
  public static final int VAR_START_WEEK      = Integer.MIN_VALUE + 52;
  public static final int VAR_START_NEXT_WEEK = Integer.MIN_VALUE + 53;
  public static final int VAR_START_LAST_MONTH= Integer.MIN_VALUE + 54;
  public static final int VAR_START_MONTH     = Integer.MIN_VALUE + 55;
  public static final int VAR_START_NEXT_MONTH= Integer.MIN_VALUE + 56;
  public static final int VAR_START_LAST_YEAR = Integer.MIN_VALUE + 57;
  public static final int VAR_START_YEAR      = Integer.MIN_VALUE + 58;
  public static final int VAR_START_NEXT_YEAR = Integer.MIN_VALUE + 59;

  public static final int[] VARS = { VAR_TODAY, VAR_YESTERDAY, VAR_TOMORROW,
                                     VAR_START_LAST_WEEK, VAR_START_WEEK, VAR_START_NEXT_WEEK,
                                     VAR_START_LAST_MONTH, VAR_START_MONTH, VAR_START_NEXT_MONTH,
                                     VAR_START_LAST_YEAR, VAR_START_YEAR, VAR_START_NEXT_YEAR };

  /** Babel keys of VARS, same order. */
  public static final String[] VAR_BABELS = { "DV_TODAY", "DV_YESTERDAY", "DV_TOMORROW",
                                              "DV_START_LAST_WEEK", "DV_START_WEEK", "DV_START_NEXT_WEEK",
                                              "DV_START_LAST_MONTH", "DV_START_MONTH", "DV_START_NEXT_MONTH",
                                              "DV_START_LAST_YEAR", "DV_START_YEAR", "DV_START_NEXT_YEAR" };

  public int ivJahr;
  public int ivMonat;
  public int ivTag;
  public int ivStunde;
  public int ivMinute;
  public int ivSekunde;

  public MyDate(GregorianCalendar greg)
  {
    ivJahr = greg.get(Calendar.YEAR);
    // Calendar months run from 0 to 11 and are shifted to 1 to 12.
    ivMonat = greg.get(Calendar.MONTH) + 1;
    ivTag = greg.get(Calendar.DAY_OF_MONTH);
    ivStunde = greg.get(Calendar.HOUR_OF_DAY);
    ivMinute = greg.get(Calendar.MINUTE);
    ivSekunde = greg.get(Calendar.SECOND);
  }

  /** The start (00:00:00) of the given day. */
  public MyDate(int tage)
  {
    // Time of day stays 0.
    LocalDate ld = LocalDate.ofEpochDay(tage);
    ivJahr = ld.getYear();
    ivMonat = ld.getMonthValue();
    ivTag = ld.getDayOfMonth();
  }

  public static MyDate getMyDate(long millis)
  {
    // Uses the default time zone, so the same millis can give a different day elsewhere.
    GregorianCalendar greg = new GregorianCalendar();
    greg.setTimeInMillis(millis);
    return new MyDate(greg);
  }

  public int getTage()
  {
    return getTage(ivTag, ivMonat, ivJahr);
  }

  /** The millis of this date and time in the local time zone. */
  public long getTime()
  {
    // The month goes back to the 0-based Calendar month.
    GregorianCalendar greg = new GregorianCalendar(ivJahr, ivMonat - 1, ivTag, ivStunde, ivMinute, ivSekunde);
    return greg.getTimeInMillis();
  }

  /** Same day next month; a day the next month lacks becomes its last day (31 Jan -> 28/29 Feb). */
  public void nextMonth()
  {
    ivMonat++;
    if (ivMonat > 12)
    {
      ivMonat = 1;
      ivJahr++;
    }
    // The original day is not restored in later months: 31 Jan becomes 28/29 Feb and then 28/29
    // Mar.
    int max = getTageImMonat(ivMonat, ivJahr);
    if (ivTag > max) ivTag = max;
  }

  /** e.g. 2026-12-12_13-05-09 */
  public String getDateTimeForFileName()
  {
    StringBuilder msb = new StringBuilder();
    msb.append(ivJahr).append('-').append(dd(ivMonat)).append('-').append(dd(ivTag)).append('_');
    msb.append(dd(ivStunde)).append('-').append(dd(ivMinute)).append('-').append(dd(ivSekunde));
    return msb.toString();
  }

  /** e.g. 20261212_1305 */
  public String getShortDateTimeForFileName()
  {
    StringBuilder msb = new StringBuilder();
    msb.append(ivJahr).append(dd(ivMonat)).append(dd(ivTag)).append('_').append(dd(ivStunde)).append(dd(ivMinute));
    return msb.toString();
  }

  private static String dd(int i)
  {
    // Two digits for 0 to 99, e.g. 5 gives "05".
    return i < 10 ? "0" + i : Integer.toString(i);
  }

  public static int getTage(int tag, int monat, int jahr)
  {
    // The day is added to the 1st of the month, so an overflowing day rolls on: getTage(32, 1, y)
    // equals getTage(1, 2, y), and 1 Jan 1970 gives 0. An invalid month or year throws
    // DateTimeException.
    return (int) LocalDate.of(jahr, monat, 1).toEpochDay() + tag - 1;
  }

  /** The day of millis in the local calendar. */
  public static int getTage(long millis)
  {
    return getMyDate(millis).getTage();
  }

  public static int getTage(Date date)
  {
    return getTage(date.getTime());
  }

  /** The day a date variable (see VARS) stands for today, Integer.MIN_VALUE for any other value. */
  public static int getTageForVar(int var)
  {
    // Today is computed at each call, not taken from HEUTE, so the variables follow the date
    // during long runs.
    int heute = getTage(System.currentTimeMillis());
    LocalDate ld = LocalDate.ofEpochDay(heute);
    // Weeks start on Monday.
    int wochenStart = heute - getWochentag(heute);
    int monatsStart = getTage(1, ld.getMonthValue(), ld.getYear());
    switch (var)
    {
      case VAR_TODAY: return heute;
      case VAR_YESTERDAY: return heute - 1;
      case VAR_TOMORROW: return heute + 1;
      case VAR_START_LAST_WEEK: return wochenStart - 7;
      case VAR_START_WEEK: return wochenStart;
      case VAR_START_NEXT_WEEK: return wochenStart + 7;
      // Going through LocalDate handles different month lengths and the step from January back to
      // December of the previous year.
      case VAR_START_LAST_MONTH: return (int) LocalDate.ofEpochDay(monatsStart).minusMonths(1).toEpochDay();
      case VAR_START_MONTH: return monatsStart;
      case VAR_START_NEXT_MONTH: return (int) LocalDate.ofEpochDay(monatsStart).plusMonths(1).toEpochDay();
      case VAR_START_LAST_YEAR: return getTage(1, 1, ld.getYear() - 1);
      case VAR_START_YEAR: return getTage(1, 1, ld.getYear());
      case VAR_START_NEXT_YEAR: return getTage(1, 1, ld.getYear() + 1);
      default: return Integer.MIN_VALUE;
    }
  }

  public static int getTageImMonat(int monat, int jahr)
  {
    return LocalDate.of(jahr, monat, 1).lengthOfMonth();
  }

  /** 0 = Monday ... 6 = Sunday. */
  public static int getWochentag(int tage)
  {
    // day 0 (1 Jan 1970) was a Thursday
    return Math.floorMod(tage + 3, 7);
  }

  public static int getWochentag(int tag, int monat, int jahr)
  {
    return getWochentag(getTage(tag, monat, jahr));
  }

  public static boolean isTagExistent(int tag, int monat, int jahr)
  {
    try
    {
      // Throws for, e.g., month 13, day 0 or 29 Feb of a non-leap year, which gives false.
      LocalDate.of(jahr, monat, tag);
      return true;
    }
    catch (DateTimeException e)
    {
      return false;
    }
  }

  public static boolean sameDay(MyDate d1, MyDate d2)
  {
    // Time of day is ignored.
    return d1.ivTag == d2.ivTag && d1.ivMonat == d2.ivMonat && d1.ivJahr == d2.ivJahr;
  }

  /** Puts the ISO calendar week of the day into kwYear[0] and the year that week belongs to into kwYear[1]. */
  public static void fillKWInfo(int tage, int[] kwYear)
  {
    LocalDate ld = LocalDate.ofEpochDay(tage);
    // Near New Year the week-based year can differ from the calendar year, e.g. 1 Jan can fall in
    // week 52 or 53 of the previous year.
    kwYear[0] = ld.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    kwYear[1] = ld.get(IsoFields.WEEK_BASED_YEAR);
  }

  /**
   * Reads a date as an Excel export writes it (the date in any format DatumsParser reads,
   * optionally followed by a time hh:mm[:ss]); null if the date cannot be read.
   */
  public static Date getDateFromExcelDateString(String s)
  {
    if (s == null) return null;
    s = s.trim();
    int stunde = 0, minute = 0, sekunde = 0;
    // A time is taken only from the last space-separated part, and only if that part contains ':'.
    int ind = s.lastIndexOf(' ');
    if (ind != -1 && s.indexOf(':', ind) != -1)
    {
      // e.g. "13:05" gives 13, 5 and 0.
      String[] parts = s.substring(ind + 1).split(":");
      try
      {
        stunde = Integer.parseInt(parts[0]);
        minute = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        sekunde = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
      }
      catch (NumberFormatException e)
      {
        // A non-numeric time makes the whole value unreadable.
        return null;
      }
      // Only the date part is left for DatumsParser.
      s = s.substring(0, ind).trim();
    }
    int tage = DatumsParser.getDatum(s, Integer.MIN_VALUE);
    // Integer.MIN_VALUE is the default given to the parser for unreadable text.
    if (tage == Integer.MIN_VALUE) return null;
    MyDate md = new MyDate(tage);
    // Times are not range-checked; the lenient calendar in getTime rolls e.g. 25:00 into 01:00 of
    // the next day.
    md.ivStunde = stunde;
    md.ivMinute = minute;
    md.ivSekunde = sekunde;
    return new Date(md.getTime());
  }
}
