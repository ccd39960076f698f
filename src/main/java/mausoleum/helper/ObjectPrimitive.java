package mausoleum.helper;

/**
 * Reads typed values from untyped objects. null or a wrong type returns defVal; strings are never
 * parsed.
 */
public abstract class ObjectPrimitive
{

  public static String getString(Object ooo, String defVal)
  {
    if ((ooo != null) && (ooo instanceof String)) return (String)ooo;
    return defVal;
  }

  public static int getInt(Object ooo, int defVal)
  {
      if ((ooo != null) && (ooo instanceof Number))
      {
        Number number = (Number)ooo;
        // intValue truncates and wraps, e.g. Double 3.9 gives 3, and a Long beyond int range
        // overflows.
        return number.intValue();
      }
      return defVal;
  }

  public static double getDouble(Object ooo, double defVal)
  {
    if ((ooo != null) && (ooo instanceof Number))
      {
        Number number = (Number)ooo;
        return number.doubleValue();
      }
      return defVal;
  }

  public static long getLong(Object ooo, long defVal)
  {
    if ((ooo != null) && (ooo instanceof Number))
    {
      Number number = (Number)ooo;
      return number.longValue();
    }
    return defVal;
  }

  public static boolean getBoolean(Object ooo, boolean defVal)
  {
    if ((ooo != null) && (ooo instanceof Boolean))
    {
      Boolean booli = (Boolean)ooo;
      return booli.booleanValue();
    }
    return defVal;
  }
  

}
