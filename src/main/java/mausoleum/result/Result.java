/*
 * An IDObject for one experiment result of a mouse, with its own values stored under keys that
 * start with RES_. ATTRIBUTES_RESULT gives the value class for each of these keys.
 * ORDERED_ATTRIBUTES lists the base IDO_ keys first and then the RES_ keys.
 */
package mausoleum.result;

import de.mellerel.netobjects.objectstore.IDObject;

/**
 * A Result object stores a single result of an experiment for a mouse.
*/

public class Result extends IDObject
{
  public static final long serialVersionUID = -9083185963290878852L;

	private static final String RES_PREFIX = "RES_";
  public static final String EXP_ID = RES_PREFIX + "EXPERIMENT";
  public static final String EXP_TYPE = RES_PREFIX + "EXPERIMENTTYPE";
  public static final String MOUSE_ID = RES_PREFIX + "MOUSE";
  public static final String RESULT = RES_PREFIX + "RESULT";
  public static final String PERFORMER = RES_PREFIX + "PERFORMER";

  /**
   * Keys and class names alternate, so element 2k is a key and 2k+1 is the class name of its
   * value, giving five pairs.
   */
  public static final String[] ATTRIBUTES_RESULT = {
    EXP_ID, Long.class.getName(),
    EXP_TYPE, Integer.class.getName(),
    MOUSE_ID, Long.class.getName(),
    RESULT, Object.class.getName(),
    PERFORMER, String.class.getName()
  };

  public static final String[] ORDERED_ATTRIBUTES = {
    "IDO_ID", "IDO_START_DATE", "IDO_END_DATE", "IDO_VERSION", "IDO_UNIQUELONG", "IDO_VISIBLE", "IDO_NEVER_EXISTED", "IDO_OGROUP", "IDO_FKEY", "IDO_DOK", "IDO_SERVID", "IDO_UGROUPS", "IDO_UGROUPIDS", "IDO_SUBTYP",
    EXP_ID, EXP_TYPE, MOUSE_ID, RESULT, PERFORMER};

//****************************************************************************
  /**
   * Not relevant for result list.
  */
  public String getName(String nullVal)
    {
      return nullVal;
    }


  /**
   * A result has no name of its own; getBrowseName supplies a label instead.
   */
  public String getName()
  {
    return null;
  }

  public String getBrowseName()
  {
    // For a result with ID 12 this gives "Result 12".
    return new StringBuffer ("Result ").append (getID()).toString();
  }

}
