/*
 * Checks MyDate's date arithmetic. A date is a count of days since 1 Jan 1970 and months run from
 * 1 to 12. The tests cover conversion both ways, month lengths and leap years, weekdays with 0 as
 * Monday, month stepping, ISO calendar weeks, date variables relative to today, millisecond times,
 * file name formats and parsing of spreadsheet date strings.
 */
package de.mellerel.netobjects.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;

import mausoleum.helper.DatumFormat;

import org.junit.Test;

public class MyDateTest
{
  @Test
  public void dayCountsAndCalendar()
  {
    // Arguments are day, month, year. Day 0 is 1 Jan 1970, and earlier days count negative.
    assertEquals(0, MyDate.getTage(1, 1, 1970));
    assertEquals(15492, MyDate.getTage(1, 6, 2012));
    assertEquals(-1, MyDate.getTage(31, 12, 1969));
    MyDate md = new MyDate(MyDate.getTage(29, 2, 2024));
    assertEquals(2024, md.ivJahr);
    assertEquals(2, md.ivMonat);
    assertEquals(29, md.ivTag);
    assertEquals(MyDate.getTage(29, 2, 2024), md.getTage());

    assertEquals(29, MyDate.getTageImMonat(2, 2024));
    // 1900 is divisible by 100 but not by 400, so it has no 29 February. 2000 is divisible by 400
    // and has one.
    assertEquals(28, MyDate.getTageImMonat(2, 1900));
    assertEquals(29, MyDate.getTageImMonat(2, 2000));
    assertEquals(31, MyDate.getTageImMonat(12, 2026));
    assertTrue(MyDate.isTagExistent(29, 2, 2024));
    assertFalse(MyDate.isTagExistent(29, 2, 2023));
    assertFalse(MyDate.isTagExistent(1, 13, 2023));

    // 0 = Monday: 1 Jan 1970 was a Thursday, 14 Dec 2026 a Monday, 31 Dec 1969 a Wednesday
    assertEquals(3, MyDate.getWochentag(0));
    assertEquals(0, MyDate.getWochentag(14, 12, 2026));
    assertEquals(2, MyDate.getWochentag(-1));
    assertEquals("THURSDAY", MyDate.WEEKDAYS[MyDate.getWochentag(0)]);
  }

  @Test
  public void nextMonthKeepsOrClampsTheDay()
  {
    MyDate md = new MyDate(MyDate.getTage(31, 1, 2023));
    md.nextMonth();
    // February 2023 has no 31st, so the day is clamped to the month's last day, 28.
    assertEquals(28, md.ivTag);
    assertEquals(2, md.ivMonat);
    md = new MyDate(MyDate.getTage(15, 12, 2023));
    md.nextMonth();
    assertEquals(15, md.ivTag);
    assertEquals(1, md.ivMonat);
    assertEquals(2024, md.ivJahr);
  }

  @Test
  public void isoCalendarWeeks()
  {
    // fillKWInfo writes the week number into slot 0 and the year that week belongs to into slot 1.
    int[] kw = new int[2];
    MyDate.fillKWInfo(MyDate.getTage(3, 1, 2021), kw);
    // 3 Jan 2021 is a Sunday, so it still belongs to the last week of 2020, week 53.
    assertEquals(53, kw[0]);
    assertEquals(2020, kw[1]);
    MyDate.fillKWInfo(MyDate.getTage(30, 12, 2024), kw);
    // 30 Dec 2024 is a Monday whose week holds Thursday 2 Jan 2025, so it counts as week 1 of
    // 2025.
    assertEquals(1, kw[0]);
    assertEquals(2025, kw[1]);
  }

  @Test
  public void dateVariablesFollowToday()
  {
    int heute = MyDate.getTage(System.currentTimeMillis());
    assertEquals(heute, MyDate.getTageForVar(MyDate.VAR_TODAY));
    // the AdministratorWindow's "start of this week" code
    int wochenStart = MyDate.getTageForVar(-2147483596);
    assertEquals(0, MyDate.getWochentag(wochenStart));
    assertTrue(wochenStart <= heute && heute - wochenStart < 7);
    MyDate ms = new MyDate(MyDate.getTageForVar(MyDate.VAR_START_NEXT_MONTH));
    assertEquals(1, ms.ivTag);
    assertEquals(MyDate.VARS.length, MyDate.VAR_BABELS.length);
    for (int i = 0; i < MyDate.VARS.length; i++)
      assertTrue(MyDate.getTageForVar(MyDate.VARS[i]) != Integer.MIN_VALUE);
    assertEquals(Integer.MIN_VALUE, MyDate.getTageForVar(12345));
  }

  @Test
  public void millisTimeAndFormats()
  {
    // GregorianCalendar months start at 0, so this is 12 Dec 2026, 09:05:07.
    GregorianCalendar greg = new GregorianCalendar(2026, 11, 12, 9, 5, 7);
    MyDate md = new MyDate(greg);
    assertEquals(greg.getTimeInMillis(), md.getTime());
    assertEquals(MyDate.getTage(12, 12, 2026), MyDate.getTage(greg.getTimeInMillis()));
    assertEquals(MyDate.getTage(12, 12, 2026), MyDate.getTage(new Date(greg.getTimeInMillis())));
    // One hour after 09:05 is still 12 December, so both values fall on the same day.
    assertTrue(MyDate.sameDay(md, MyDate.getMyDate(greg.getTimeInMillis() + 3600000L)));
    assertFalse(MyDate.sameDay(md, new MyDate(md.getTage() + 1)));
    assertEquals("2026-12-12_09-05-07", md.getDateTimeForFileName());
    assertEquals("20261212_0905", md.getShortDateTimeForFileName());
  }

  @Test
  public void excelDateStrings()
  {
    Date d = MyDate.getDateFromExcelDateString("13. Aug 1876 15:08:36");
    assertEquals(new GregorianCalendar(1876, 7, 13, 15, 8, 36).getTimeInMillis(), d.getTime());
    d = MyDate.getDateFromExcelDateString("5.8.2005");
    assertEquals(new GregorianCalendar(2005, 7, 5).getTimeInMillis(), d.getTime());
    // 31 February does not exist, so parsing yields null.
    assertNull(MyDate.getDateFromExcelDateString("31.2.2005"));
    assertNull(MyDate.getDateFromExcelDateString("yesterday"));
    // what DatumFormat writes (month names from babel64.txt) is read back
    long millis = new GregorianCalendar(2023, 10, 14, 9, 5, 7).getTimeInMillis();
    assertEquals(millis, MyDate.getDateFromExcelDateString(DatumFormat.getDateTimeString(millis)).getTime());
  }
}
