/*
 * Sorts a table's full object list by several columns at once, then rebuilds its visible subset in
 * the new order. sort wraps each original object in an entry that holds its original position and
 * one Comparable slot per column. It fills each column either from a plain attribute tag through
 * fillSortVector or through the model, sorts with MultiEntrySorter, rewrites both vectors and
 * disposes every entry. Visibility is carried across by identifier string, and rows that tie on
 * every column keep their original relative order.
 */
package mausoleum.tables.sorting;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IdentifiableObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.tables.MausoleumTableModel;

/** Hilfsklasse beim sortieren mit einem MausoleumTableModel */
public class MultiSortEntry
{
  /**
   * Not final, because dispose sets it to null once the entry has been copied back into the
   * vectors.
   */
  public IdentifiableObject ivObject;
  /**
   * Index in originalObjects before sorting, serving as the final tie-breaker and as the key for
   * findByPos.
   */
  public final int ivPos;
  /**
   * One slot per sort column, indexed like colnames; a null slot counts as empty and sorts after
   * every non-null value, whatever the direction.
   */
  public final Comparable[] ivVals;

  public static void sort(MausoleumTableModel model,
                          String[] colnames, boolean[] inverteds,
                          Vector originalObjects, Vector visibleObjects)
  {
    // Visible identifiers are recorded up front because visibleObjects is cleared before the
    // rebuild; objects sharing an identifier collapse into one entry.
    TreeSet ts= new TreeSet();
    Iterator iterator= visibleObjects.iterator();
    while (iterator.hasNext())
    {
      IdentifiableObject ido= (IdentifiableObject)iterator.next();
      ts.add(ido.getIdentifierString());
    }

    Vector mses= new Vector(originalObjects.size());
    int pos= 0;
    Iterator originalIterator= originalObjects.iterator();
    while (originalIterator.hasNext())
    {
      mses.add(new MultiSortEntry(((IdentifiableObject)originalIterator.next()), pos++, colnames.length) );
    }

    for (int sc= 0; sc < colnames.length; sc++)
    {
      // A column found in the model's plain sortings maps to an attribute tag read straight from
      // each object; any other column is filled by the model itself.
      String tag=
        ( (model.getPlainSortings() != null) ? ( (String) model.getPlainSortings().get(colnames[sc])) : (null));
      if (tag != null)
        fillSortVector(mses, tag, sc);
      else
        model.fillSortVector(mses, colnames[sc], sc);
    }

    Collections.sort(mses, new MultiEntrySorter(inverteds));

    // Both vectors are emptied only after sorting, since the entries still hold every object.
    originalObjects.clear();
    visibleObjects.clear();

    for (int i= 0; i < mses.size(); i++)
    {
      MultiSortEntry mse= (MultiSortEntry)mses.elementAt(i);

      originalObjects.add(mse.ivObject);

      // An object returns to the visible list only if its identifier was visible before, so the
      // subset keeps its membership but takes the new order.
      if (ts.contains(mse.ivObject.getIdentifierString()))
        visibleObjects.add(mse.ivObject);

      mse.dispose();
    }

    ts.clear();
    mses.clear();
  }

  /**
   * A non-IDObject gets "" without going through getComp, so it counts as a non-null value and
   * sorts ahead of IDObjects whose value is blank or missing.
   */
  public static void fillSortVector(Vector mses, String idoTag, int col)
  {
    Iterator iter= mses.iterator();
    MultiSortEntry mse;
    IDObject ido;
    Object o;

    while (iter.hasNext())
    {
      mse= (MultiSortEntry)iter.next();

      if (mse.ivObject instanceof IDObject)
      {
        ido= (IDObject)mse.ivObject;

        o= ido.get(idoTag);
        mse.ivVals[col]= getComp(o);
      }
      else
        mse.ivVals[col]= "";
    }
  }

  /**
   * Checks run in order: a blank or all-space String gives null, a Color gives its RGB as an
   * Integer, any other Comparable is used as is, and null or anything else gives null.
   */
  public static Comparable getComp(Object o) //Comparablen entpacken (um vergleichen zu können)
  {
    Comparable c;

    if (o != null)
    {
      if (o instanceof String)
      {
        String s= (String)o;
        if (s.trim().length() != 0)
          c= s;
        else
          c= null; // es werden auch " " als null gewertet
      }
      else if (o instanceof java.awt.Color)
      {
        java.awt.Color col= (java.awt.Color)o;
        c= new Integer(col.getRGB());
      }
      else if (o instanceof Comparable)
      {
        c= (Comparable)o;
      }
      else if (o instanceof Date)
      {
        c= new Long(((Date)o).getTime());
      }
      else
      {
        c= null;
      }
    }
    else
      c= null;

    return c;
  }

  /**
   * Linear scan that returns the first entry with that original position, or null if none has it.
   */
  public static MultiSortEntry findByPos(Vector entries, int pos)
  {
    Iterator iterator= entries.iterator();
    MultiSortEntry entry;
    while (iterator.hasNext() )
    {
      entry= (MultiSortEntry)iterator.next();
      if (entry.ivPos == pos)
      {
        return entry;
      }
    }
    return null;
  }

  public MultiSortEntry(IdentifiableObject ido, int pos, int anz)
  {
    ivObject=  ido;
    ivPos=     pos;
    ivVals=    new Comparable[anz];
  }

  private void dispose()
  {
    for (int i= 0; i < ivVals.length; i++)
      ivVals[i]= null;

    ivObject= null;
  }

  /**
   * Columns are compared left to right. The first column where the two entries differ decides, and
   * that result is negated when its inverteds flag is set. Example: ("b", null) against ("B", 5)
   * ties on column 0 ignoring case, then null against 5 returns 1, so the second entry comes
   * first.
   */
  private int compareTo(MultiSortEntry mse, boolean[] inverteds)
  {
    for (int i= 0; i < ivVals.length; i++)
    {
      if ( (ivVals[i] != null) || (mse.ivVals[i] != null))
      {
        if ( (ivVals[i] != null) && (mse.ivVals[i] == null))
          return -1;
        else if ( (ivVals[i] == null) && (mse.ivVals[i] != null))
          return 1;
        else
        {
          int res= 0;

          // Both values in a column must be of the same type: a String against a non-String, or
          // mismatched Comparables, throws ClassCastException.
          if (ivVals[i] instanceof String)
            res= ( (String)ivVals[i]).compareToIgnoreCase( (String)mse.ivVals[i]);
          else
            res= ivVals[i].compareTo(mse.ivVals[i]);

          if (res != 0)
            return (inverteds[i] ? -res : res);
        }
      }
    }

    // Never returns 0 for entries with distinct positions, so full ties keep their original order.
    return (ivPos < mse.ivPos ? -1 : 1);
  }

  private static class MultiEntrySorter implements Comparator
  {
    private final boolean[] ivInverteds;

    public MultiEntrySorter(boolean[] inverteds)
    {
      ivInverteds= inverteds;
    }

    public int compare(Object o0, Object o1)
    {
      MultiSortEntry mse0, mse1;
      mse0= (MultiSortEntry)o0;
      mse1= (MultiSortEntry)o1;
      return mse0.compareTo(mse1, ivInverteds);
    }
  }
}
