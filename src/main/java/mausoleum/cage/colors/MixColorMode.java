package mausoleum.cage.colors;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

import mausoleum.cage.Cage;

/**
 * Farbmodus, bei dem ein Kaefig eine Farbe fuer einen Zahlenwert bekommt (z.B. Alter, Anzahl).
 */
public abstract class MixColorMode extends ColorMode
{
  /**
   * Der Wert des Kaefigs; Integer.MIN_VALUE = kein Wert.
   */
  abstract public int getValue(Cage cage, Vector cageMice);

  abstract public Color[] getColors();

  abstract public int[] getValues();

  /**
   * Ohne Wert die Farbe fuer "undefiniert".
   */
  public Color[] getCageColor(Cage cage, HashMap legendsByColor, Vector cageMice, HashMap merker)
  {
    int val = getValue(cage, cageMice);
    // Integer.MIN_VALUE is the "no value" marker. It never reaches getColor.
    if (val == Integer.MIN_VALUE)
      return new Color[] {CageColorManager.UNDEFINED_COLOR};
    return new Color[] {getColor(val)};
  }

  public boolean hasVaryingColorColorCodes()
  {
    return false;
  }

  public Color getColor(int value)
  {
    return getColor(value, getValues(), getColors());
  }

  /**
   * Gleich viele Werte wie Farben: die Werte sind Stuetzstellen, dazwischen wird linear gemischt,
   * ausserhalb gilt die Farbe der naechsten Stuetzstelle. Eine Farbe mehr als Werte: die Werte
   * sind Schwellen; bis values[i] (einschliesslich) gilt colors[i], darueber die letzte Farbe.
   */
  public static Color getColor(int value, int[] values, Color[] colors)
  {
    // values must be ascending, or the search below stops at the wrong entry.
    if (values == null || colors == null || colors.length == 0)
      return null;
    if (colors.length == values.length + 1)
    {
      for (int i = 0; i < values.length; i++)
        if (value <= values[i])
          return colors[i];
      return colors[colors.length - 1];
    }
    // In interpolation mode, extra values or colors beyond the shorter array are ignored.
    int n = Math.min(values.length, colors.length);
    // Reached when values is empty but colors has two or more entries.
    if (n == 0)
      return null;
    if (value <= values[0])
      return colors[0];
    for (int i = 1; i < n; i++)
    {
      if (value <= values[i])
      {
        // Example: values {0, 14, 60} and value 37 give f = (37-14)/(60-14) = 0.5, so the color
        // lies halfway between colors[1] and colors[2].
        double f = (double)(value - values[i - 1]) / (double)(values[i] - values[i - 1]);
        Color a = colors[i - 1];
        Color b = colors[i];
        return new Color(mix(a.getRed(), b.getRed(), f), mix(a.getGreen(), b.getGreen(), f), mix(a.getBlue(), b.getBlue(), f));
      }
    }
    return colors[n - 1];
  }

  private static int mix(int a, int b, double f)
  {
    // Rounds per channel. With a=190, b=255 and f=0.5, 222.5 rounds to 223.
    return (int)Math.round(a + (b - a) * f);
  }
}
