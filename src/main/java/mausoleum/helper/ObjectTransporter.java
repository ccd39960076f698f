/*
 * Turns a value of a fixed set of types into text of the form marker@payload and back. The types
 * are boxed numbers, strings, dates, booleans, characters, primitive and string arrays, colours,
 * and Vector, TreeSet, HashMap, TreeMap and Hashtable of such values. getTransport picks the
 * marker by the order of its instanceof tests and writes the payload; getObject splits at the
 * first '@', matches the marker exactly and rebuilds the value. Collections recurse: every
 * element, key and value goes through getTransport with encoding on, and getObject decodes each
 * piece the same way, so the two sides must stay paired. Failures are logged and yield an empty
 * string or null rather than an exception.
 */
package mausoleum.helper;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.Log;

import java.awt.Color;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.gui.MusterColor;

public class ObjectTransporter 
{
  /**
   * Separates the type marker from the payload; getObject splits at the first occurrence only, so
   * no marker may contain this character.
   */
  private static final char TRENNER1 = '@';
  /**
   * Separates array entries, collection elements, map entries and colour components.
   */
  private static final char TRENNER2 = '|';
  /**
   * Separates a map key from its value inside one entry; getObject splits an entry at the first
   * occurrence.
   */
  private static final char TRENNER3 = '#';
  
  /**
   * Type markers, compared with equals in getObject, so each must be distinct; "S" and "S[" are
   * different markers because the split happens before the bracket would matter.
   */
  private static final String MARK_INT = "I";
  private static final String MARK_DOUBLE = "D";
  private static final String MARK_LONG = "L";
  private static final String MARK_STRING = "S";
  private static final String MARK_STRING_ARR = "S[";
  private static final String MARK_DATE = "DT";
  private static final String MARK_BOOLEAN = "B";
  private static final String MARK_CHARACTER = "C";
  private static final String MARK_LONG_ARR = "L[";
  private static final String MARK_INT_ARR = "I[";
  private static final String MARK_DOUBLE_ARR = "D[";
  private static final String MARK_BYTE_ARR = "B[";
  private static final String MARK_COLOR = "COL";
  private static final String MARK_MUSTER_COLOR = "MUCOL";
  private static final String MARK_VECTOR = "V";
  private static final String MARK_HASHMAP = "HAM";
  private static final String MARK_TREEMAP = "TRM";
  private static final String MARK_TREESET = "TRS";
  private static final String MARK_HASHTABLE = "HAT";
  
  
  /**
   * Round-trip demo that builds a Hashtable, a TreeMap and a Vector of 30 entries each and prints
   * the original, the encoded text and the decoded result for comparison.
   */
  public static void main(String args[])
  {
    Hashtable ht = new Hashtable<Object,Object>();
    for (int i=0;i<30;i++) ht.put("Hallo "+i,new Double((double)i));
    System.out.println(ht);
    System.out.println("----------------------------------------------------------");
    String transpo = getTransport(ht,true);
    System.out.println(transpo);
    System.out.println("----------------------------------------------------------");
    System.out.println(ObjectTransporter.getObject(transpo,true));
    System.out.println("==========================================================");
    TreeMap tm = new TreeMap<Object,Object>();
    for (int i=0;i<30;i++) tm.put("Hallo "+i,new Double((double)i));
    System.out.println(tm);
    System.out.println("----------------------------------------------------------");
    transpo = getTransport(tm,true);
    System.out.println(transpo);
    System.out.println("----------------------------------------------------------");
    System.out.println(ObjectTransporter.getObject(transpo,true));
    System.out.println("==========================================================");
    Vector v = new Vector<Object>();
    for (int i=0;i<30;i++) v.add("Hallo "+i);
    System.out.println(v);
    System.out.println("----------------------------------------------------------");
    transpo = getTransport(v,true);
    System.out.println(transpo);
    System.out.println("----------------------------------------------------------");
    System.out.println(ObjectTransporter.getObject(transpo,true));
    System.out.println("==========================================================");
    
  }
  
  /**
   * With mitEncoding the whole marker@payload text is Base64-encoded as one unit. A null val fails
   * every instanceof test, so val.getClass() in the last branch throws; the catch only logs, and
   * the result is an empty string.
   */
  public static String getTransport(Object val, boolean mitEncoding)
  {
    StringBuffer msb = new StringBuffer();
    
    try
    {
      if (val instanceof Integer)
      {
        // Example: Integer 42 becomes I@42.
        msb.append(MARK_INT).append(TRENNER1).append(((Integer)val).intValue());
      }
      else if (val instanceof Double)
      {
        msb.append(MARK_DOUBLE).append(TRENNER1).append(((Double)val).doubleValue());
      }
      else if (val instanceof Long)
      {
        msb.append(MARK_LONG).append(TRENNER1).append(((Long)val).longValue());
      }
      else if (val instanceof String)
      {
        // The string content is encoded and getObject reverses it with getDecodedString; the two
        // calls must stay paired.
        msb.append(MARK_STRING).append(TRENNER1).append(Base64Manager.encodeBase64((String)val));
      }
      else if (val instanceof Date)
      {
        // Stored in whole seconds, so the millisecond part is cut off: 1500 ms becomes DT@1 and
        // comes back as 1000 ms.
        msb.append(MARK_DATE).append(TRENNER1).append(((Date)val).getTime()/1000);
      }
      else if (val instanceof Boolean)
      {
        // true is written as B@1 and false as B@0; getObject reads anything other than 1 as false.
        if (((Boolean)val).booleanValue()) msb.append(MARK_BOOLEAN).append(TRENNER1).append("1");
        else msb.append(MARK_BOOLEAN).append(TRENNER1).append("0");
      }
      else if (val instanceof Character)
      {
        // getObject reads back only the first character of the payload.
        msb.append(MARK_CHARACTER).append(TRENNER1).append(((Character)val).charValue());
      }
      else if (val instanceof long[])
      {
        long arr[] = (long[])val;
        // An empty array writes nothing, so the method returns an empty string, and getObject
        // answers that with null; a long[]{3,7} gives L[@3|7.
        if (arr.length != 0)
        {
          msb.append(MARK_LONG_ARR).append(TRENNER1);
          for (int i=0;i<arr.length;i++)
          { 
            if (i != 0) msb.append(TRENNER2);
            msb.append(arr[i]);
          }
        }
      }
      else if (val instanceof int[])
      {
        // Same format as the long array, with the same empty-array behaviour.
        int arr[] = (int[])val;
        if (arr.length != 0)
        {
          msb.append(MARK_INT_ARR).append(TRENNER1);
          for (int i=0;i<arr.length;i++)
          { 
            if (i != 0) msb.append(TRENNER2);
            msb.append(arr[i]);
          }
        }
      }
      else if (val instanceof double[])
      {
        // Values use Double's string form; getObject reads them back with NaN as the default.
        double arr[] = (double[])val;
        if (arr.length != 0)
        {
          msb.append(MARK_DOUBLE_ARR).append(TRENNER1);
          for (int i=0;i<arr.length;i++)
          { 
            if (i != 0) msb.append(TRENNER2);
            msb.append(arr[i]);
          }
        }
      }
      else if (val instanceof byte[])
      {
        // Unlike the other arrays, an empty byte array still writes the B[ marker, so it does not
        // collapse to an empty result.
        byte arr[] = (byte[])val;
        msb.append(MARK_BYTE_ARR).append(TRENNER1).append(Base64Manager.encodeBase64(arr));
      }
      else if (val instanceof MusterColor)
      {
        // Checked before Color, so a value matching both types keeps its pattern and second
        // colour. Seven fields are written: ivMuster, first red, green and blue, then second red,
        // green and blue; getObject reads them by these indexes.
        MusterColor col = (MusterColor)val;
        msb.append(MARK_MUSTER_COLOR).append(TRENNER1);
        msb.append(col.ivMuster).append(TRENNER2);
        msb.append(col.getRed()).append(TRENNER2);
        msb.append(col.getGreen()).append(TRENNER2);
        msb.append(col.getBlue()).append(TRENNER2);
        msb.append(col.ivSecondColor.getRed()).append(TRENNER2);
        msb.append(col.ivSecondColor.getGreen()).append(TRENNER2);
        msb.append(col.ivSecondColor.getBlue());
      }
      else if (val instanceof Color)
      {
        Color col = (Color)val;
        msb.append(MARK_COLOR).append(TRENNER1);
        msb.append(col.getRed()).append(TRENNER2);
        msb.append(col.getGreen()).append(TRENNER2);
        msb.append(col.getBlue());
      }
      else if (val instanceof String[])
      {
        // Each entry is encoded separately and joined by '|'; getObject decodes each piece on its
        // own. An empty array yields an empty string like the numeric arrays.
        String stringi[] = (String[])val;
        if (stringi.length != 0)
        {
          msb.append(MARK_STRING_ARR).append(TRENNER1);
          for (int i=0;i<stringi.length;i++)
          { 
            if (i != 0) msb.append(TRENNER2);
            msb.append(Base64Manager.encodeBase64(stringi[i]));
          }
        }
      }
      else if (val instanceof Vector)
      {
        // Each element is encoded recursively with encoding on. An empty Vector still writes V@,
        // which is not empty and so comes back as an empty Vector rather than null.
        Vector v = (Vector)val;
        msb.append(MARK_VECTOR).append(TRENNER1);
        for (int i=0;i<v.size();i++)
        {
          if (i != 0) msb.append(TRENNER2);
          msb.append(getTransport(v.elementAt(i),true));
        }
      }
      else if (val instanceof TreeSet)
      {
        // Elements are written in the set's iteration order; the TreeSet rebuilt by getObject
        // sorts them again by itself.
        msb.append(MARK_TREESET).append(TRENNER1);
        TreeSet ts = (TreeSet)val;
        boolean first = true;
        Iterator iter = ts.iterator();
        while (iter.hasNext())
        {
          if (!first) msb.append(TRENNER2);
          msb.append(getTransport(iter.next(),true));
          first = false;
        }
      }
      else if (val instanceof HashMap)
      {
        // Each entry is written as key#value, with both sides encoded recursively, and entries are
        // joined by '|' in the map's iteration order.
        msb.append(MARK_HASHMAP).append(TRENNER1);
        HashMap h = (HashMap)val;
        boolean first = true;
        Iterator iter = h.keySet().iterator();
        while (iter.hasNext())
        {
          if (!first) msb.append(TRENNER2);
          Object hkey = iter.next();
          Object hval = h.get(hkey);
          
          msb.append(getTransport(hkey,true)).append(TRENNER3).append(getTransport(hval,true));
          
          first = false;
        }
      }
      else if (val instanceof TreeMap)
      {
        // Same entry format as the HashMap branch; getObject rebuilds a TreeMap, so the decoded
        // keys must be mutually comparable.
        msb.append(MARK_TREEMAP).append(TRENNER1);
        TreeMap h = (TreeMap)val;
        boolean first = true;
        Iterator iter = h.keySet().iterator();
        while (iter.hasNext())
        {
          if (!first) msb.append(TRENNER2);
          Object hkey = iter.next();
          Object hval = h.get(hkey);
          
          msb.append(getTransport(hkey,true)).append(TRENNER3).append(getTransport(hval,true));
          
          first = false;
        }
      }
      else if (val instanceof Hashtable)
      {
        // Same entry format as the HashMap branch.
        msb.append(MARK_HASHTABLE).append(TRENNER1);
        Hashtable h = (Hashtable)val;
        boolean first = true;
        Iterator iter = h.keySet().iterator();
        while (iter.hasNext())
        {
          if (!first) msb.append(TRENNER2);
          Object hkey = iter.next();
          Object hval = h.get(hkey);
          
          msb.append(getTransport(hkey,true)).append(TRENNER3).append(getTransport(hval,true));
          
          first = false;
        }
      }
      else
      {
        // Unknown type: the error is only logged, msb stays empty and the caller gets an empty
        // string.
        Log.error("getObject Unbekanntes Objekt "+val.getClass().getName(),new IllegalArgumentException(),ObjectTransporter.class);
      }
    }
    catch (Exception e)
    {
      // Whatever was appended before the exception is still returned below, so a failure inside a
      // collection can leave a truncated text.
      Log.error("getTransport Problem bei "+val,e,ObjectTransporter.class);
    }
    if (mitEncoding)
    {
      // An empty result is returned without encoding, so getObject's empty-string check rejects
      // it.
      if (msb.length() != 0) return Base64Manager.encodeBase64(msb.toString());
      else return msb.toString();
    }
    else return msb.toString();
    
  }

  /**
   * With mitEncoding the whole text is decoded first, then split at the first '@' into marker t
   * and payload v. Returns null for null, empty or marker-less input, for an unknown marker, and
   * for any exception, which is logged.
   */
  public static Object getObject(String s, boolean mitEncoding)
  {
    if (s == null || s.length() == 0)
    {
      System.out.println("Mangelhafter String "+s);
      return null;
    }
    
    if (mitEncoding) s = Base64Manager.getDecodedString(s);
    
    final int ind = s.indexOf(TRENNER1);
    if (ind == -1)
    {
      System.out.println("Mangelhafter String "+s);
      return null;
    }
    final String t = s.substring(0,ind);
    final String v = s.substring(ind+1,s.length());
    
    try
    {
      if (t.equals(MARK_INT))
      {
        // A malformed number throws NumberFormatException, which the catch below turns into a
        // logged null.
        return new Integer(v);
      }
      else if (t.equals(MARK_DOUBLE))
      {
        return new Double(v);
      }
      else if (t.equals(MARK_LONG))
      {
        return new Long(v);
      }
      else if (t.equals(MARK_STRING))
      {
        return Base64Manager.getDecodedString(v);
      }
      else if (t.equals(MARK_DATE))
      {
        // Seconds back to milliseconds, matching the division in getTransport.
        return new Date(Long.parseLong(v)*1000);
      }
      else if (t.equals(MARK_BOOLEAN))
      {
        return new Boolean(v.equals("1"));
      }
      else if (t.equals(MARK_CHARACTER))
      {
        // An empty payload makes charAt throw, which results in null.
        return new Character(v.charAt(0));
      }
      else if (t.equals(MARK_LONG_ARR))
      {
        // Each piece is read with 0 as the default.
        Zeile z = new Zeile(v,TRENNER2);
        long arr[] = new long[z.size()];
        for (int i=0;i<z.size();i++) arr[i] = z.getLong(i,0);
        return arr;
      }
      else if (t.equals(MARK_INT_ARR))
      {
        Zeile z = new Zeile(v,TRENNER2);
        int arr[] = new int[z.size()];
        for (int i=0;i<z.size();i++) arr[i] = z.getInt(i,0);
        return arr;
      }
      else if (t.equals(MARK_DOUBLE_ARR))
      {
        Zeile z = new Zeile(v,TRENNER2);
        double arr[] = new double[z.size()];
        for (int i=0;i<z.size();i++) arr[i] = z.getDouble(i,Double.NaN);
        return arr;
      }
      else if (t.equals(MARK_BYTE_ARR))
      {
        return Base64Manager.decodeBase64(v);
      }
      else if (t.equals(MARK_STRING_ARR))
      {
        Zeile z = new Zeile(v,TRENNER2);
        String arr[] = new String[z.size()];
        // Each entry is decoded separately, reversing the per-entry encoding in getTransport.
        for (int i=0;i<z.size();i++) arr[i] = Base64Manager.getDecodedString(z.getString(i,""));
        return arr;
      }
      else if (t.equals(MARK_COLOR))
      {
        Zeile z = new Zeile(v,TRENNER2);
        // Exactly three components are required; any other count yields null instead of a colour.
        if (z.size() == 3)
        {
          return new Color(z.getInt(0,0),z.getInt(1,0),z.getInt(2,0));
        }
        else
        {
          return null;
        }
      }
      else if (t.equals(MARK_MUSTER_COLOR))
      {
        Zeile z = new Zeile(v,TRENNER2);
        // Index 0 is the pattern value, 1 to 3 the first colour and 4 to 6 the second, matching
        // the write order; the constructor takes both colours first and the pattern last.
        if (z.size() == 7)
        {
          MusterColor col;
          col = new MusterColor(new Color(z.getInt(1,0),z.getInt(2,0),z.getInt(3,0)),new Color(z.getInt(4,0),z.getInt(5,0),z.getInt(6,0)),z.getInt(0,0));
          return col;
        }
        else
        {
          return null;
        }
      }
      else if (t.equals(MARK_VECTOR))
      {
        // Each non-null piece is decoded with encoding on, matching the recursive getTransport
        // calls. Elements that decode to null are dropped, so the Vector can come back shorter
        // than it was.
        Vector erg = new Vector<Object>();
        Zeile z = new Zeile(v,TRENNER2);
        for (int i=0;i<z.size();i++)
        {
          String ts = z.getStringNONEmpty(i,null);
          if (ts != null)
          {
            Object element = getObject(ts,true);
            if (element != null) erg.add(element);
          }
        }
        return erg;
      }
      else if (t.equals(MARK_TREESET))
      {
        // Elements are decoded like the Vector branch and re-sorted by the new TreeSet.
        TreeSet erg = new TreeSet<Object>();
        Zeile z = new Zeile(v,TRENNER2);
        for (int i=0;i<z.size();i++)
        {
          String ts = z.getStringNONEmpty(i,null);
          if (ts != null)
          {
            Object element = getObject(ts,true);
            if (element != null) erg.add(element);
          }
        }
        return erg;
      }
      else if (t.equals(MARK_HASHMAP))
      {
        // Each piece is split at its first '#' into key and value, and both are decoded
        // recursively. A piece without '#', or one whose key or value decodes to null, is dropped.
        HashMap h = new HashMap<Object,Object>();
        Zeile z = new Zeile(v,TRENNER2);
        for (int i=0;i<z.size();i++)
        {
          String ts = z.getStringNONEmpty(i,null);
          if (ts != null)
          {
            int indh = ts.indexOf(TRENNER3);
            if (indh != -1)
            {
              Object key = getObject(ts.substring(0,indh),true);
              Object val = getObject(ts.substring(indh+1,ts.length()),true);
              if (key != null && val != null) h.put(key,val);
            }
          }
        }
        return h;
      }
      else if (t.equals(MARK_TREEMAP))
      {
        // Same entry parsing as the HashMap branch; keys are sorted as they are inserted.
        TreeMap h = new TreeMap<Object,Object>();
        Zeile z = new Zeile(v,TRENNER2);
        for (int i=0;i<z.size();i++)
        {
          String ts = z.getStringNONEmpty(i,null);
          if (ts != null)
          {
            int indh = ts.indexOf(TRENNER3);
            if (indh != -1)
            {
              Object key = getObject(ts.substring(0,indh),true);
              Object val = getObject(ts.substring(indh+1,ts.length()),true);
              if (key != null && val != null) h.put(key,val);
            }
          }
        }
        return h;
      }
      else if (t.equals(MARK_HASHTABLE))
      {
        // Same entry parsing as the HashMap branch.
        Hashtable h = new Hashtable<Object,Object>();
        Zeile z = new Zeile(v,TRENNER2);
        for (int i=0;i<z.size();i++)
        {
          String ts = z.getStringNONEmpty(i,null);
          if (ts != null)
          {
            int indh = ts.indexOf(TRENNER3);
            if (indh != -1)
            {
              Object key = getObject(ts.substring(0,indh),true);
              Object val = getObject(ts.substring(indh+1,ts.length()),true);
              if (key != null && val != null) h.put(key,val);
            }
          }
        }
        return h;
      }
      else
      {
        // Unknown marker: the error is logged and control falls through to return null.
        Log.error("getObject Unbekanntes Objekt "+s,new IllegalArgumentException(),ObjectTransporter.class);
      }
    }
    catch (Exception e)
    {
      Log.error("getObject Problem bei "+s,e,ObjectTransporter.class);
    }
    return null;
    
  }
}
