/*
 * Gives a mouse a background from the age in days of its last health report, fading from strong
 * red today through pale red at 14 days to white at 60 days and beyond.
 */
package mausoleum.cage.colors;

import de.mellerel.netobjects.util.MyDate;

import java.awt.Color;

import mausoleum.inspector.panels.MouseInspHealthReportPanel;
import mausoleum.mouse.Mouse;

/**
 * Hintergrund fuer den letzten Gesundheitsbericht einer Maus: je frischer, desto kraeftiger.
 */
public class SymptomColor
{
  /**
   * Same length as COLORS, so getColor blends: 7 days gives f = 0.5, halfway between the first two
   * colours.
   */
  private static final int[] VALUES = {0, 14, 60};
  private static final Color[] COLORS = {new Color(255, 110, 110), new Color(255, 190, 190), Color.white};

  /**
   * Ohne Gesundheitsbericht null.
   */
  public static Color getBackgroundColorForMouse(Mouse mouse)
  {
    int date = MouseInspHealthReportPanel.getDateOfLastHealthReport(mouse);
    if (date == Integer.MIN_VALUE)
      return null;
    return MixColorMode.getColor(MyDate.HEUTE - date, VALUES, COLORS);
  }
}
