/*
 * Reads a typed value from an Object, returning the given default when the value is null or of the
 * wrong type. Strings are never parsed, so "5" passed to getInt yields the default.
 */
package mausoleum.helper;

public abstract class ObjectPrimitive
{

  public static String getString(Object value, String defVal)
  {
    if ((value != null) && (value instanceof String)) return (String)value;
    return defVal;
  }

  public static int getInt(Object value, int defVal)
  {
      // Any Number is accepted and converted with Java's narrowing rules. Double 3.9 gives 3, and
      // a Long outside the int range wraps.
      if ((value != null) && (value instanceof Number))
      {
        Number number = (Number)value;
        return number.intValue();
      }
      return defVal;
  }

  public static double getDouble(Object value, double defVal)
  {
    if ((value != null) && (value instanceof Number))
      {
        Number number = (Number)value;
        return number.doubleValue();
      }
      return defVal;
  }

  public static long getLong(Object value, long defVal)
  {
    if ((value != null) && (value instanceof Number))
    {
      Number number = (Number)value;
      return number.longValue();
    }
    return defVal;
  }

  public static boolean getBoolean(Object value, boolean defVal)
  {
    if ((value != null) && (value instanceof Boolean))
    {
      Boolean booli = (Boolean)value;
      return booli.booleanValue();
    }
    return defVal;
  }
  

}
