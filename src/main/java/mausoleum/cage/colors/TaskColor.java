/*
 * Turns days until a task is due into a colour through the threshold form of
 * MixColorMode.getColor, and builds colour tables for task counters and a day-by-day schedule from
 * the same scale. As a cage mode, getValue gathers the cage and its mice, takes the first task of
 * TaskExtended.getSortedTaskList and colours by that task's minimum days. A cage without tasks
 * gets the undefined colour. The static tables are built during class initialisation, in
 * declaration order, from COLORS.
 */
package mausoleum.cage.colors;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

import de.mellerel.netobjects.util.MyDate;

import mausoleum.cage.Cage;
import mausoleum.gui.ColorManager;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;

/**
 * Farben der Aufgaben nach Tagen bis zur Faelligkeit: ueberfaellig, heute, in 1-2 Tagen, in 3-5
 * Tagen, spaeter. Als Kaefigfarbe zaehlt die dringendste offene Aufgabe des Kaefigs und seiner
 * Maeuse.
 */
public class TaskColor extends MixColorMode
{
  public static final Color STANDARD_TASK_TRIANGLE_COLOR = new Color(255, 60, 200);

  private static final Color OVERDUE = new Color(240, 40, 40);
  private static final Color TODAY = new Color(255, 150, 50);
  private static final Color SOON = new Color(250, 230, 90);
  private static final Color LATER = new Color(255, 250, 190);
  private static final Color FUTURE = new Color(210, 245, 210);
  private static final Color FINISHED = new Color(220, 220, 220);

  /**
   * Schwellen: <= -1 ueberfaellig, 0 heute, <= 2, <= 5, spaeter.
   */
  private static final int[] VALUES = {-1, 0, 2, 5};
  /**
   * Five colours against four thresholds select the threshold form: -3 days gives OVERDUE, 0 gives
   * TODAY, 1 or 2 give SOON, 4 gives LATER and 6 gives FUTURE. VALUES and COLORS must stay
   * declared above the tables below, because static fields initialise in order and getColor
   * returns null while either array is still null.
   */
  private static final Color[] COLORS = {OVERDUE, TODAY, SOON, LATER, FUTURE};
  /**
   * Label keys in the same order as COLORS.
   */
  private static final String[] TT_STRINGS = {"TT_CC_TASK_OVERDUE", "TT_CC_TASK_TODAY", "TT_CC_TASK_2", "TT_CC_TASK_5", "TT_CC_TASK_LATER"};

  /**
   * Index 0 ueberfaellig, 1 heute, 2 in 1-2 Tagen, 3 in 3-5 Tagen, 4 spaeter.
   */
  public static final Color[] TASK_COUNTER_BACKGROUNDS = COLORS;
  /**
   * Each derived table keeps the index order of COLORS, so index i in any of them stands for the
   * same urgency.
   */
  public static final Color[] TASK_COUNTER_BACKGROUNDS_MATT = matt(COLORS);
  public static final Color[] TASK_COUNTER_BACKGROUNDS_MATT_MIX = mixWithWhite(matt(COLORS));
  /**
   * For each background, the foreground colour that ColorManager picks for it.
   */
  public static final Color[] TASK_COUNTER_FOREGROUNDS = foregrounds(COLORS);

  /**
   * Index = Tage + 1: 0 ueberfaellig, 1 heute, 2 morgen, ... bis in 7 Tagen.
   */
  public static final Color[] TASK_DAYS_SCHEDULE_BOX_BACKGROUNDS = byDays(9);
  /**
   * Built from the day boxes, so index i matches the same day as
   * TASK_DAYS_SCHEDULE_BOX_BACKGROUNDS[i].
   */
  public static final Color[] TASK_DAYS_SCHEDULE_BOX_FOREGROUNDS = foregrounds(TASK_DAYS_SCHEDULE_BOX_BACKGROUNDS);
  public static final Color[] TASK_DAYS_SCHEDULE_SPALTEN_BACKGROUNDS = mixWithWhite(TASK_DAYS_SCHEDULE_BOX_BACKGROUNDS);

  static public final TaskColor INSTANCE = new TaskColor();

  public static Color getBackgroundByTaskDays(int days)
  {
    // Also used by byDays while the class initialises, so VALUES and COLORS must already be set at
    // that point.
    return getColor(days, VALUES, COLORS);
  }

  public static Color getFinishedTaskBackground()
  {
    // Finished tasks sit outside the day scale and always get this one grey.
    return FINISHED;
  }

  private static Color[] byDays(int n)
  {
    Color[] res = new Color[n];
    // Entry i holds the colour for i - 1 days. With 9 entries, index 0 (-1 day) is OVERDUE, 1 is
    // TODAY, 2 and 3 are SOON, 4 to 6 are LATER, and 7 and 8 (6 and 7 days) are FUTURE.
    for (int i = 0; i < n; i++)
      res[i] = getBackgroundByTaskDays(i - 1);
    return res;
  }

  private static Color[] matt(Color[] arr)
  {
    Color[] res = new Color[arr.length];
    for (int i = 0; i < arr.length; i++)
      res[i] = ColorManager.getMatt(arr[i]);
    return res;
  }

  private static Color[] mixWithWhite(Color[] arr)
  {
    Color[] res = new Color[arr.length];
    for (int i = 0; i < arr.length; i++)
      res[i] = ColorManager.mix(arr[i], Color.white);
    return res;
  }

  private static Color[] foregrounds(Color[] arr)
  {
    Color[] res = new Color[arr.length];
    for (int i = 0; i < arr.length; i++)
      res[i] = ColorManager.getForegroundColorForBackground(arr[i]);
    return res;
  }

  /**
   * Tage bis zur dringendsten offenen Aufgabe; ohne offene Aufgaben kein Wert.
   */
  public int getValue(Cage cage, Vector cageMice)
  {
    // The cage goes in first so that its own tasks count alongside those of its mice; a null cage
    // or a null mouse list is just left out.
    Vector objects = new Vector();
    if (cage != null)
      objects.add(cage);
    if (cageMice != null)
      objects.addAll(cageMice);
    // Only the first element is read, so the result depends on this list being sorted with the
    // most urgent task first.
    Vector tasks = TaskExtended.getSortedTaskList(objects, null, true, true);
    // Integer.MIN_VALUE makes MixColorMode.getCageColor return the undefined colour instead of a
    // colour from the scale.
    if (tasks.isEmpty())
      return Integer.MIN_VALUE;
    return ((TaskExtended)tasks.firstElement()).getMinimumDays(MyDate.HEUTE);
  }

  public Color[] getColors()
  {
    return COLORS;
  }

  public int[] getValues()
  {
    return VALUES;
  }

  public boolean showColorsForEmptyCage()
  {
    return true;
  }

  public String getInnerTooltip()
  {
    return createHTML(COLORS, TT_STRINGS, true, 0);
  }

  public Color[] getColorsForDefaultLegend()
  {
    return COLORS;
  }

  public String[] getStringsForDefaultLegend()
  {
    return getBabelisierteTooltips(TT_STRINGS);
  }
}
