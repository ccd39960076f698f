/*
 * Returns indentation of two spaces per level, so depth 3 gives six spaces.
 */
package de.mellerel.netobjects.util;

/**
 * Indentation for written XML: two spaces per level.
 */
public class TabManager
{
  private static final String[] cvTabs = new String[20];

  public static String getTab(int depth)
  {
    if (depth <= 0) return "";
    if (depth < cvTabs.length)
    {
      // Levels 1 to 19 are built once and kept; deeper levels are rebuilt on each call.
      if (cvTabs[depth] == null) cvTabs[depth] = makeTab(depth);
      return cvTabs[depth];
    }
    return makeTab(depth);
  }

  private static String makeTab(int depth)
  {
    StringBuilder msb = new StringBuilder();
    for (int i = 0; i < depth; i++) msb.append("  ");
    return msb.toString();
  }
}
