/*
 * Wraps a HashMap so that null values are never stored, and adds typed put overloads that also
 * skip a sentinel value chosen by the caller. The typed getters then turn a missing key into the
 * caller's default, and the time getters accept Long, Date or MyDate values. Every typed put goes
 * through put(Object, Object), so the null filter applies to all of them.
 */
package mausoleum.helper;

import de.mellerel.netobjects.util.MyDate;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * @brief HashMap mit erweiterter Fehlerbehandlung
 * 
 * Diese Klasse nimmt keine null-Werte auf und bietet die Möglichkeit,
 * ungültige Werte zu behandeln.
 */

public class KomfortHashMap extends HashMap
{
   private static final long serialVersionUID = 789616565L;

   /**
    * Liefert eine HashMap mit einem Hashset als Value
    * und fügt im Hashset EIN Element ein
    */

   public static KomfortHashMap getHashsetHashmap(Object key, Object hashsetVal)
   {
      // The set holds just this one element, and the map holds the set under key, so the result
      // has one entry.
      HashSet hashSet = new KomfortHashSet(hashsetVal);
      return new KomfortHashMap(key, hashSet);
   }

   public KomfortHashMap()
   {
      super();
   }

   public KomfortHashMap(int size)
   {
      super(size);
   }

   public KomfortHashMap(Object key, Object value)
   {
      put(key, value);
   }

   public Object put(Object key, Object value)
   {
      // A null value leaves any existing mapping for key unchanged rather than removing it, and
      // the method returns null.
      if (value != null)
      {                    // ungueltige Werte nicht aufnehmen
         return super.put(key, value);
      }
      else
      {
         return null;
      }
   }

   public void put(Object key, int val, int nullVal)
   {
      // For example, put(k, 0, 0) stores nothing, while put(k, 7, 0) stores Integer 7.
      if (val != nullVal)
      {
         put(key, new Integer(val));
      }
   }

   public void put(Object key, double val, double nullVal)
   {
      // NaN never compares equal, so a NaN sentinel never suppresses anything here. Filtering NaN
      // is done by put(Object, double).
      if (val != nullVal)
      {
         put(key, new Double(val));
      }
   }

   public void put(Object key, Object val, Object nullVal)
   {
      if (!val.equals(nullVal))
      {
         put(key, val);
      }
   }

   public void putInt(Object key, int val)
   {
      put(key, new Integer(val));
   }

   public void put(Object key, long val, long nullVal)
   {
      if (val != nullVal)
      {
         put(key, new Long(val));
      }
   }

   public void putLong(Object key, long val)
   {
      put(key, new Long(val));
   }

   /**
    * NaN wird nicht aufgenommen; auf unzulaessige Zahlen (Infinity) wird nicht geprüft
    */

   public void put(Object key, double val)
   {
      if (!Double.isNaN(val))
      { // NaN nicht aufnehmen
         put(key, new Double(val));
      }
   }

   // get
   /**
    * @return defVal falls nicht gefunden,
    *          value selber sonst
    */

   public Object get(Object key, Object defVal)
   {
      Object res = get(key);
      // Null values are never stored, so a null from get always means the key is absent, and
      // defVal is returned.
      if (res == null)
         return defVal;
      return res;
   }

   public int getInt(Object key, int defVal)
   {
      return ObjectPrimitive.getInt(get(key), defVal);
   }

   public double getDouble(Object key, double defVal)
   {
      return ObjectPrimitive.getDouble(get(key), defVal);
   }

   public long getLong(Object key, long defVal)
   {
      return ObjectPrimitive.getLong(get(key), defVal);
   }

   /**
    * @return defVal falls nicht gefunden, (toString) sonst
    */
   public String getString(Object key, String defVal)
   {
      Object value = get(key);
      if (value == null)
         return defVal;
      // Other types are rendered with toString, so an Integer 5 yields "5".
      if (value instanceof String)
         return (String)value;
      return value.toString();
   }

   /**
    * @return defVal bei Fehler, (long-time value) sonst
    */

   public long getTSMillis(Object key, long defVal)
   {
      Object res = get(key);
      if (res != null)
      {
         // A Long is returned as it is, as a millisecond value. Any other type, such as Integer,
         // falls through to defVal.
         if (res instanceof Long)
         {
            Long longVal = (Long)res;
            return longVal.longValue();
         }
         else if (res instanceof Date)
         {
            Date date = (Date)res;
            return date.getTime();
         }
         else if (res instanceof MyDate)
         {
            MyDate myDate = (MyDate)res;
            return myDate.getTime();
         }
      }
      return defVal;
   }

   /**
    * @return defVal bei Fehler, (Tage-Wert) sonst
    */

   public int getDatumTage(Object key, int defVal)
   {
      Object res = get(key);
      if (res != null)
      {
         // An Integer is taken as a day count and returned unchanged. Long, Date and MyDate are
         // first reduced to a millisecond value, which is then passed to MyDate.getTage.
         if (res instanceof Integer)
         {
            Integer intVal = (Integer)res;
            return intVal.intValue();
         }
         else if (res instanceof Long)
         {
            Long longVal = (Long)res;
            return MyDate.getTage(longVal.longValue());
         }
         else if (res instanceof Date)
         {
            Date date = (Date)res;
            return MyDate.getTage(date.getTime());
         }
         else if (res instanceof MyDate)
         {
            MyDate myDate = (MyDate)res;
            return MyDate.getTage(myDate.getTime());
         }
      }
      return defVal;
   }
}
