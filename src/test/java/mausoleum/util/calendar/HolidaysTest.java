package mausoleum.util.calendar;

import static org.junit.Assert.assertEquals;

import de.mellerel.netobjects.util.MyDate;

import java.util.Arrays;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.main.ProcessDefinition;

import org.junit.Test;

/**
 * The shipped holiday files as the holiday dialog reads them in a client: a country and region to
 * choose, and the year's holidays of that set, fixed and moving with Easter.
 */
public class HolidaysTest {

	@Test
	public void countrysHolidaysFromTheShippedFiles() {
		ProcessDefinition.setProcessType(ProcessDefinition.PROCESS_CLIENT);
		Vector names = new Vector();
		HolidaySet.fillCountries(names);
		// The country list starts with an empty entry before the countries.
		assertEquals(Arrays.asList("", "Germany"), names);
		// fillRegions replaces the list contents; the countries are gone afterwards.
		HolidaySet.fillRegions("Germany", names);
		assertEquals(Arrays.asList("North Rhine-Westphalia"), names);
		// what the dialog shows once the country and region are clicked
		InstituteHolidays ih = new InstituteHolidays();
		ih.ivCountry = "Germany";
		ih.ivRegion = "North Rhine-Westphalia";
		TreeMap byDate = new TreeMap();
		InstituteHolidays.fillHolidayNamesByDate(2024, ih, byDate, null, true, true);
		// 2024 has 11 holidays for this country and region.
		assertEquals(11, byDate.size());
		// Keys are MyDate day counts; Good Friday 2024 falls on 29 March, two days before Easter
		// Sunday.
		assertEquals("Good Friday", byDate.get(new Integer(MyDate.getTage(29, 3, 2024))));
		assertEquals("Day of German Unity", byDate.get(new Integer(MyDate.getTage(3, 10, 2024))));
	}
}
