/*
 * Hands out millisecond timestamps that never repeat; if the clock has not passed the last value,
 * that value plus one is returned.
 */
package de.mellerel.netobjects.util;

public abstract class MilliSpender
{
  private static long cvLastUsedMillis = 0;

  // Liefert streng monoton steigende Millisekundenwerte
  public static final synchronized long getMillis()
  {
    long millis = System.currentTimeMillis();
    if( millis <= cvLastUsedMillis )
    {
      millis = cvLastUsedMillis+1;
    }
    cvLastUsedMillis = millis;
    return millis;
  }


}
