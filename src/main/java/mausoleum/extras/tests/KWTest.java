/*
 * Prints 1200 consecutive days from 1 January 2016, each with its weekday, its date and the two
 * values MyDate.fillKWInfo writes into kwYear.
 */
package mausoleum.extras.tests;

import de.mellerel.netobjects.util.MyDate;

import mausoleum.helper.DatumFormat;

public abstract class KWTest {

  public static void main(String[] args) {
    // Reused output buffer, overwritten for every day before it is printed.
    int[] kwYear = new int[2];
    int tag = MyDate.getTage(1, 1, 2016);
    for (int i = 0; i < 1200; i++) {
      MyDate.fillKWInfo(tag + i, kwYear);
      System.out.println(MyDate.WEEKDAYS[MyDate.getWochentag(tag + i)] + " " + DatumFormat.getJustDateString(tag + i) + " KW " + kwYear[0] + " / " + kwYear[1]);
    }
    System.exit(0);
  }

}
