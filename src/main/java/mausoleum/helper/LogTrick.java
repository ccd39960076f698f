package mausoleum.helper;

/**
 * Runde Schrittweiten ueber den Zehnerlogarithmus: 1, 2 oder 5 mal einer Zehnerpotenz.
 */
public abstract class LogTrick
{
  private static final double[] MANTISSEN = { 1.0, 2.0, 5.0, 10.0 };

  private static final int MAX_DEC = 10;

  /**
   * Die kleinste runde Schrittweite (1, 2 oder 5 mal 10^n), die nicht kleiner als
   * ungefaehrerSchritt ist; bei einem Bereich groesser 0 hoechstens der Bereich selbst.
   * Fuer einen Schritt ohne Groesse (0, negativ, NaN) gibt es 1.
   */
  public static double getSchritt(double bereich, double ungefaehrerSchritt)
  {
    if (!(ungefaehrerSchritt > 0) || Double.isInfinite(ungefaehrerSchritt))
    {
      return 1.0;
    }
    // Example: for 0.03, potenz is 0.01. The candidates are 0.01, 0.02 and 0.05, and 0.05 is the
    // first that is not smaller.
    double potenz = Math.pow(10.0, Math.floor(Math.log10(ungefaehrerSchritt)));
    double schritt = potenz * 10.0;
    for (int i = 0; i < MANTISSEN.length; i++)
    {
      double s = MANTISSEN[i] * potenz;
      // The tolerance keeps an already round input such as 200 from moving up to 500 when log10
      // and pow round slightly.
      if (s >= ungefaehrerSchritt * (1.0 - 1e-9))
      {
        schritt = s;
        break;
      }
    }
    if (bereich > 0 && schritt > bereich)
    {
      schritt = bereich;
    }
    return schritt;
  }

  /**
   * Wie viele Nachkommastellen noetig sind, um den Wert genau zu zeigen (hoechstens 10):
   * 5 gibt 0, 0.25 gibt 2, 0.002 gibt 3.
   */
  public static int getAnzDec(double wert)
  {
    double w = Math.abs(wert);
    double faktor = 1.0;
    for (int dec = 0; dec < MAX_DEC; dec++)
    {
      double skaliert = w * faktor;
      // The tolerance grows with the scaled value, so large values still count as whole numbers
      // despite rounding noise.
      if (Math.abs(skaliert - Math.rint(skaliert)) <= 1e-9 * Math.max(1.0, skaliert))
      {
        return dec;
      }
      faktor *= 10.0;
    }
    return MAX_DEC;
  }
}
