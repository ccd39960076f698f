/*
 * Holds pairs of object ID and number for objects of one type, with the type supplied by the
 * caller instead of being carried in the text. Lists travel as a transport string of "id,number"
 * entries joined by "|"; getTransportString builds it and getArray reads it back. getSorteds
 * orders entries by descending number. The display methods look up each ID through ObjectStore and
 * print browse names with formatted numbers, and match compares two lists regardless of order.
 */
package de.mellerel.netobjects.objectstore;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.NumberFormatter;
import mausoleum.helper.Zeile;
import mausoleum.main.ProcessDefinition;

public class IndexObject implements Serializable
{

  private static final long serialVersionUID = 3343202211222155712L;
  
  private static final Comparator COMPARER = new Comparator()
    {
    // Higher numbers come first, and equal numbers fall back to ascending ID; anything that is not
    // an IndexObject compares as equal. Example: (7, 9.0), (5, 2.0) and (3, 2.0) sort to 7, 3, 5.
    public int compare(Object o0,Object o1)
      {
                // absteigend sortieren
          if (o0 instanceof IndexObject && o1 instanceof IndexObject)
          {
            IndexObject iod0 = (IndexObject)o0;
            IndexObject iod1 = (IndexObject)o1;

            if (iod0.ivNumber>iod1.ivNumber)
            {
              return -1;
            } // if

            if (iod0.ivNumber<iod1.ivNumber)
            {
              return 1;
            } // if

                    if (iod0.ivObjectID>iod1.ivObjectID)
                {
                    return 1;
            } // if

                    if (iod0.ivObjectID < iod1.ivObjectID)
                {
                    return -1;
            } // if

          } // if
                
                return 0;
      } // compare(...)
    }; // COMPARER

  /**
   * The type is not part of the transport string; getArray sets it from its typ argument.
   */
  public int    ivObjectType = 0;
  public long ivObjectID = 0;
  public double ivNumber     = 0;
  

  
  /**
   * Example: "12,0.5|7,3" with typ 4 gives two objects, (4, 12, 0.5) and (4, 7, 3.0). Text before
   * the first comma must parse as a long and the rest as a double, otherwise a
   * NumberFormatException escapes.
   */
  public static IndexObject[] getArray(String transportString,int typ)
  {
    Zeile z = new Zeile(transportString,'|');
    
    IndexObject[] res = new IndexObject[z.size()];
    for (int i = 0; i < z.size(); i++)
    {
      boolean ok = false;
      
      String s = z.getString(i,null);
      if (s!=null)
      {    
        int ind = s.indexOf(",");
        if (ind!=-1)
        {
          res[i] = new IndexObject(typ,
                                   Long.parseLong(s.substring(0,ind)),
                                   Double.parseDouble(s.substring(ind+1,s.length())));
          ok = true;
        } // if
      } // if
      
      
      // One entry without a comma discards everything parsed so far and makes the whole result
      // null.
      if (ok==false)
      {
        return null;
      } // if
    } // for

    return res;
  } // getArray(...)


  
  /**
   * A null array gives an empty string. Numbers are appended in Double form, so 3 becomes "3.0",
   * which getArray reads back.
   */
  public static String getTransportString(IndexObject[] arr)
  {
    StringBuffer msb = new StringBuffer();    
    
    if (arr!=null)
    {
      for (int i = 0; i < arr.length; i++)
      {
        if (i!=0)
        {
          msb.append("|");
        } // if
        
        msb.append(arr[i].ivObjectID).append(",").append(arr[i].ivNumber);
      } // for
    } // if
    
    return msb.toString();
  } // getTransportString(...)


  
  public static String getDisplayString(String transportString,String group,int typ)
  {
    // Blank text or "0" means there is no reference at all.
    if (transportString.trim().length()==0 || transportString.trim().equals("0"))
    {
      return null;
    } // if
    
    try
    {
      // The text is first treated as a single plain ID; if it is not a number or no object is
      // found, the list form below is tried.
      IDObject ido = ObjectStore.getObjectDeadOrAlive(typ,Long.parseLong(transportString),group,null,false);
      if (ido!=null)
      {
        return ido.getBrowseName();
      } // if
    }
    catch (Exception x)
    {
    }

    
    try
    {
      IndexObject[] arr = getArray(transportString,typ);
      
      if (arr!=null)
      {
        StringBuffer msb = new StringBuffer();
        
        // IDs with no object are left out. The rest are joined by spaces as the name plus the
        // formatted number in brackets, in transport order without sorting.
        for (int i = 0; i < arr.length; i++)
        {
          IDObject ido = ObjectStore.getObjectDeadOrAlive(typ,arr[i].ivObjectID,group,null,false);
          
          if (ido!=null)
          {
            if (msb.length()!=0)
            {
              msb.append(" ");
            } // if
            
            msb.append(ido.getBrowseName()).append(" (").append(NumberFormatter.STRAIN_FROMATTER.format(arr[i].ivNumber)).append(")");
          } // if
        } // for
        
        return msb.toString();
      } // if
    }
    catch (Exception x)
    {
    }
    
    return null;
  } // getDisplayString(...)


  
  /**
   * Entries are printed in getSorteds order. The server, or a caller passing mitServicePrefix
   * false, gets names without the service prefix; otherwise the prefix is included. mitZahl adds
   * the number in brackets, and zahlMitMax1Nachkommastelle picks one of two formatters for it. A
   * null or empty array gives an empty string.
   */
  public static String getDisplayString(IndexObject[] arr,String group,int typ,boolean mitZahl,boolean zahlMitMax1Nachkommastelle,boolean mitServicePrefix)
  {
    StringBuffer msb = new StringBuffer();
    
    Vector list = getSorteds(arr);
    if ((list!=null) && (list.isEmpty()==false))   
    {
      Iterator iterator = list.iterator();
      
      while (iterator.hasNext()==true) 
      {
        IndexObject iob = (IndexObject)iterator.next();
        
        if (msb.length()!=0)
        {
          msb.append(" ");
        } // if
        
        IDObject ido = ObjectStore.getObjectDeadOrAlive(typ,iob.ivObjectID,group,null,false);
        
        if (ido!=null)
        {
          msb.append((ProcessDefinition.isServer()==true || mitServicePrefix==false)? 
                    ido.getBrowseNameWITHOUTServicePrefix() : 
                    ido.getBrowseNameInclServicePrefix());          
          
          if (mitZahl==true)
          {
            if (zahlMitMax1Nachkommastelle==true)
            {
              msb.append(" (").append(NumberFormatter.STRAIN_FROMATTER_M1NKS.format(iob.ivNumber)).append(") ");
            } // if
            else
            {
              msb.append(" (").append(NumberFormatter.STRAIN_FROMATTER.format(iob.ivNumber)).append(") ");
            } // else
          } // if
        } // if
      } // while
      
      list.clear();
      list = null;
    } // if
    
    return msb.toString();
  } // getDisplayString(...)

  
  
  /**
   * Sorts a new Vector built from the array, so the array keeps its own order. A null array gives
   * null, and fewer than two entries are returned unsorted.
   */
  public static Vector getSorteds(IndexObject[] arr)
  {
    Vector res = null;
    
    if (arr!=null)
    {
      res = new Vector(Arrays.asList(arr));
      
      if (res.size()>1)
      {
        Collections.sort(res,COMPARER);
      } // if
    } // if
    
    return res;
  } // getSorteds(...)
  

  
  /**
   * Compares two lists as sets of ID-to-number pairs, ignoring order and object type. Example:
   * [(1, 2.0), (3, 4.0)] matches [(3, 4.0), (1, 2.0)] but not [(1, 2.0), (3, 5.0)].
   */
  public static boolean match(IndexObject[] arr1,IndexObject[] arr2)
  {
    // beide null => match
    if (arr1==null && arr2==null)
    {
      return true;
    } // if
    
    // einer null => nicht match
    if (arr1!=null && arr2==null)
    {
      return false;
    } // if
    
    // einer null => nicht match
    if (arr1==null && arr2!=null)
    {
      return false;
    } // if
    
    // beide != null
    if (arr1!=null && arr2!=null)
    {
      // laenge ungleich => nicht match
      if (arr1.length!=arr2.length)
      {
        return false;
      } // if
      
      // beide leer => match
      if (arr1.length==0)
      {
        return true;
      } // if
      
      // ab jetzt laenge beide gleich und nicht 0
      
      // ==1 => equals
      if (arr1.length==1)
      {
        if (arr1[0].ivObjectID==arr2[0].ivObjectID && arr1[0].ivNumber==arr2[0].ivNumber)
        {
          return true;
        } // if
        else
        {
          return false;
        } // else
      } // if
      
      // sonst nachsehen ob gleiche Elemente enthalten sind
            
      HashMap hm1 = new HashMap();
      // Repeated IDs collapse into one map entry holding the last number, so arrays of equal
      // length can still give maps of different sizes, which counts as no match.
      for (int i = 0; i < arr1.length; i++)
      {
        hm1.put(new Long(arr1[i].ivObjectID),new Double(arr1[i].ivNumber));
      } // for
            
      HashMap hm2 = new HashMap();
      for (int i = 0; i < arr2.length; i++)
      {
        hm2.put(new Long(arr2[i].ivObjectID),new Double(arr2[i].ivNumber));
      } // for
      
      if (hm1.size()!=hm2.size())
      {
        return false;
      } // if
      
      Iterator iter = hm1.keySet().iterator();
      while (iter.hasNext()==true)
      {
        Object key = iter.next();
        
        // An ID missing from hm2 yields null there, so equals returns false.
        if (hm1.get(key).equals(hm2.get(key))==false)
        {
          return false;
        } // if
      } // while
      
      return true;
    } // if
    
    return false;
  } // match(...)



    public IndexObject()
    {
    } // <init>


    
    public IndexObject(int t,long i,double num)
    {
      ivObjectType = t;
      ivObjectID   = i;
      ivNumber     = num;
    } // <init>


    
    public IndexObject(IndexObject model)
    {
      ivObjectType = model.ivObjectType;
      ivObjectID   = model.ivObjectID;
      ivNumber     = model.ivNumber;
    } // <init>

    
    /**
     * Two objects are equal only when type, ID and number all match; unlike match, the type counts
     * here.
     */
    public boolean equals(Object obj)
    {
      if (obj==null || obj instanceof IndexObject==false)
      {
        return false;
      } // if
      
      IndexObject io = (IndexObject)obj;
       
      if (ivObjectType!=io.ivObjectType || ivObjectID!=io.ivObjectID || ivNumber!=io.ivNumber)
      {
        return false;
      } // if
      
      return true;
    } // equals(...)

} // IndexObject
