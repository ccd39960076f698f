/*
 * Wraps one row's sort key together with that row's original index, so a column's values can be
 * sorted and then mapped back to row objects. NORM_SORTER orders keys ascending and INVERS_SORTER
 * descending. Both break ties by ascending original position, so rows with equal keys keep their
 * previous relative order in either direction. The primitive constructors box numbers, so numeric
 * columns compare as numbers rather than as text.
 */
package mausoleum.ui.table;

import java.util.Comparator;

/**
 * Ein TableSortable dient dazu, Objekte sortierbar zu machen, sobald
 * sie sortierbar sind (also entweder Comparable oder primitiv).
 * In obigem Fall wird Verpacken vom Compiler nicht gefressen und muss
 * von Hand erledigt werden
 */
public class TableSortable
{
  /**
   * Sorts ascending by key, then by original position.
   */
  public static final Comparator NORM_SORTER   = new Comparator()
                                               {
                                                 @Override
                                                 @SuppressWarnings("unchecked")

                                                 public int compare(Object pO1, Object pO2)
                                                 {
                                                   // Anything that is not a TableSortable compares as
                                                   // equal.
                                                   if (!(pO1 instanceof TableSortable)
                                                    || !(pO2 instanceof TableSortable)) {
                                                     return 0;
                                                   }
                                                   TableSortable ts1 = (TableSortable)pO1;
                                                   TableSortable ts2 = (TableSortable)pO2;
                                                   // The first key must not be null, and the two keys
                                                   // must be of mutually comparable types. An Integer
                                                   // key compared with a Long key throws a
                                                   // ClassCastException.
                                                   int res = ts1.ivCompObject.compareTo(ts2.ivCompObject);
                                                   if (res != 0) {
                                                     return res;
                                                   }
                                                   // --- Falls die Objekte schon identisch sind
                                                   // --- gilt die ursaechliche Reihenfolge
                                                   else if (ts1.ivOrigPos < ts2.ivOrigPos) {
                                                     return -1;
                                                   }
                                                   else if (ts1.ivOrigPos > ts2.ivOrigPos) {
                                                     return 1;
                                                   }
                                                   else {
                                                     return 0;
                                                   }
                                                 }
                                               };

  public static final Comparator INVERS_SORTER = new Comparator()
                                               {
                                                 @Override
                                                 @SuppressWarnings("unchecked")

                                                 public int compare(Object pO1, Object pO2)
                                                 {
                                                   if (!(pO1 instanceof TableSortable)
                                                    || !(pO2 instanceof TableSortable)) {
                                                     return 0;
                                                   }
                                                   TableSortable ts1 = (TableSortable)pO1;
                                                   TableSortable ts2 = (TableSortable)pO2;
                                                   int res = ts1.ivCompObject.compareTo(ts2.ivCompObject);
                                                   if (res != 0) {
                                                     // Only the key result is negated, and ties still
                                                     // follow ascending position. Keys 3, 7, 7 at
                                                     // positions 0, 1, 2 sort to positions 1, 2, 0.
                                                     return -res;
                                                   }
                                                   // --- Falls die Objekte schon identisch sind
                                                   // --- gilt die ursaechliche Reihenfolge
                                                   else if (ts1.ivOrigPos < ts2.ivOrigPos) {
                                                     return -1;
                                                   }
                                                   else if (ts1.ivOrigPos > ts2.ivOrigPos) {
                                                     return 1;
                                                   }
                                                   else {
                                                     return 0;
                                                   }
                                                 }
                                               };

  /**
   * The row's index in the owning table's object vector before sorting. SortableTable uses it to
   * fetch the object for each sorted slot.
   */
  @SuppressWarnings("unchecked")
  public int                   ivOrigPos        = 0;

  /**
   * The value compared by both comparators. It is null after dispose.
   */
  private Comparable           ivCompObject     = null;

  @SuppressWarnings("unchecked")
  public TableSortable(int pOrigPos, Comparable pO)
  {
    ivOrigPos = pOrigPos;
    ivCompObject = pO;
  }

  /**
   * Boxing to Integer makes 9 sort before 10, whereas as strings "10" would sort before "9".
   */
  public TableSortable(int pOrigPos, int pZahl)
  {
    ivOrigPos = pOrigPos;
    ivCompObject = new Integer(pZahl);
  }

  public TableSortable(int pOrigPos, long pZahl)
  {
    ivOrigPos = pOrigPos;
    ivCompObject = new Long(pZahl);
  }

  public TableSortable(int pOrigPos, double pZahl)
  {
    ivOrigPos = pOrigPos;
    ivCompObject = new Double(pZahl);
  }

  /**
   * Releases the key after sorting. A disposed wrapper must not be compared again, because its
   * null key would fail in compareTo.
   */
  public void dispose()
  {
    ivCompObject = null;
  }
}
