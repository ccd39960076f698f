/*
 * Prints each millisecond value in ARR next to its formatted date-time, so raw stored times can be
 * read as calendar times. main walks the array in order, loads each value into one reused
 * GregorianCalendar, wraps the calendar in a MyDate and formats that through
 * DatumFormat.getProtDateTimeString. Each entry gives one output line in the form
 * "millis|formatted", so repeated values produce repeated lines.
 */
package mausoleum.extras.limesrecherche;

import de.mellerel.netobjects.util.MyDate;

import java.util.GregorianCalendar;

import mausoleum.helper.DatumFormat;

public class MilliConvert {

  /**
   * Values are non-decreasing and contain runs of duplicates that are kept as they are. Each value
   * is read as milliseconds since the epoch by setTimeInMillis.
   */
  private static long[] ARR =
      {
        1515580010314L,
        1515580010314L,
        1515580010314L,
        1515580010314L,
        1515580010314L,
        1515580010314L,
        1515580010314L,
        1515580010314L,
        1515580010579L,
        1515580010579L,
        1515580010579L,
        1515580011892L,
        1515580011892L,
        1515580011892L,
        1515580011892L,
        1515580011892L,
        1515580011892L,
        1515580044876L,
        1515580044876L,
        1515580044876L,
        1515580044876L,
        1515580044876L,
        1515580044876L,
        1515580044876L,
        1515580044876L,
        1515580044876L,
        1515580044876L,
        1515580044876L,
        1515580044876L,
        1515580045095L,
        1515580045095L,
        1515580045095L,
        1515580045860L,
        1515580045860L,
        1515580045860L,
        1515580045860L,
        1515580045860L,
        1515580045860L,
        1515580138673L,
        1515580138673L,
        1515580138673L,
        1515580138673L,
        1515580138673L,
        1515580138782L,
        1515580138782L,
        1515580138782L,
        1515580139782L,
        1515580139782L,
        1515580139782L,
        1515580139782L,
        1515580139782L,
        1515580139782L,
        1515580439048L,
        1515580439048L,
        1515580439048L,
        1515580439095L,
        1515580439095L,
        1515580439095L,
        1515580439095L,
        1515580439095L,
        1515580439095L,
        1515580439095L,
        1515580439095L,
        1515580444048L,
        1515580444048L,
        1515580444048L,
        1515580444048L,
        1515580444048L,
        1515580444048L,
        1515580499345L,
        1515580499345L,
        1515580499345L,
        1515580499407L,
        1515580499407L,
        1515580499407L,
        1515580499407L,
        1515580499407L,
        1515580499407L,
        1515580499407L,
        1515580499407L,
        1515580499407L,
        1515580499407L,
        1515580499407L,
        1515580499407L,
        1515580505079L,
        1515580505079L,
        1515580505079L,
        1515580505079L,
        1515580505079L,
        1515580505079L,
        1515580530064L,
        1515580530064L,
        1515580530064L,
        1515580530095L,
        1515580530095L,
        1515580530095L,
        1515580530095L,
        1515580530095L,
        1515580532095L,
        1515580532095L,
        1515580532095L,
        1515580532095L,
        1515580532095L,
        1515580532095L,
        1515580542548L,
        1515580542548L,
        1515580542548L,
        1515580542548L,
        1515580549657L,
        1515580647923L,
        1515580669329L,
        1515581071407L,
        1515581132673L,
        1515581132673L,
        1515581132673L,
        1515581132673L


      };

  public MilliConvert() {}


  /**
   * Command-line arguments are ignored; the output depends only on ARR and the JVM's default time
   * zone.
   */
  public static void main(String[] args) {
    // One calendar serves every entry, because setTimeInMillis replaces the whole time and nothing
    // carries over from the previous value. The no-argument constructor uses the default time zone
    // and locale.
    GregorianCalendar greg = new GregorianCalendar();
    for (int i = 0; i < ARR.length; i++) {
      greg.setTimeInMillis(ARR[i]);
      // The MyDate is built only after the calendar holds the current entry's time.
      MyDate md = new MyDate(greg);
      System.out.println(ARR[i] + "|" + DatumFormat.getProtDateTimeString(md));
    }

  }


}
