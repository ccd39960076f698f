/*
 * A stored object with no name of its own, shown in browse lists as "Wedding" plus its ID.
 */
package mausoleum.wedding;

import de.mellerel.netobjects.objectstore.IDObject;

public class Wedding extends IDObject
{
  private static final long serialVersionUID = 1456L;

  public String getName(String nullVal)
  {
    // Always returns the caller's fallback, because no name is kept.
    return nullVal;
  }

  public String getName()
  {
    return null;
  }

  public String getBrowseName()
  {
    return new StringBuffer("Wedding ").append(getID()).toString();
  }
}
