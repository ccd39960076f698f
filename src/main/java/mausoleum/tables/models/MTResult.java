/*
 * Shows one result per table row, each row object being an MResultWrapper that pairs a result with
 * its mouse id and group. The model extends the mouse table model, so mouse columns can sit beside
 * the result columns. Every column list is the MTMouse list plus this model's result columns.
 * writeTheCodedElement and fillSortVector both dispatch on the column name. Result columns are
 * read from the wrapper, a column listed by MTMouse is handled by fetching the row's mouse from
 * ObjectStore and handing it to MTMouse, and any other column goes to the general handling.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.ArrayHelper;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingConstants;

import mausoleum.experiment.Experiment;
import mausoleum.gui.MausoleumTableLabel;
import mausoleum.helper.DatumFormat;
import mausoleum.mouse.Mouse;
import mausoleum.result.MResultWrapper;
import mausoleum.tables.sorting.MultiSortEntry;

/**
 * The TableModel to present one MResult per Row. Additional to the MresultInfo
 * MODID,... The important thing is, that one object has links to 2 additional
 * objects: MResult and Mouse. So it's possible to access every known property
 * of both objects.
 */
public abstract class MTResult extends MTMouse
{
    //
    // stringContants
    //
    final public static String STR_MOUSEID = "RTE_MOUSEID";

    final public static String STR_NAME = "RTE_EXPERIMENT";

    final public static String STR_DATE = "RTE_DATE";

    final public static String STR_RESULT = "RTE_RESULT";

    final public static String STR_UNIT = "RTE_UNIT";

    final public static String STR_USER = "RTE_RESEARCHER";

    //
    // the key-Value-dictionary which connects some of this model Columnheaders with tooltiptexts
    // and the rule, that every column_key is sided by it's tooltip-key
    final private static String[] TT_DICT = new String[] {
        MTResult.STR_MOUSEID, "MTM_TT_MOUSEID",
        MTResult.STR_NAME, "RTE_TT_NAME",
        MTResult.STR_DATE, "RTE_TT_DATE",
        MTResult.STR_RESULT, "RTE_TT_RESULT",
        MTResult.STR_UNIT, "RTE_TT_UNIT",
        MTResult.STR_USER, "RTE_TT_USER",
    };

    /**
     * These are the result columns added to the mouse model's columns. SORTABLES is this same
     * array, so each of them is sortable, and fillSortVector has one branch per column.
     */
    final private static String[] POSSIBLES = {
        MTResult.STR_MOUSEID, MTResult.STR_NAME, MTResult.STR_DATE,
        MTResult.STR_RESULT, MTResult.STR_UNIT, MTResult.STR_USER,
    };

    final private static String[] SORTABLES = POSSIBLES;
    final private static String[] EDITABLES = {};

    final private static String[] FILTERABLES = {MTResult.STR_NAME, MTResult.STR_USER,};

    final private static String[] COLORABLES = {};

    /**
     * Static, so a single cache serves every instance of both subclasses; the first getServedClass
     * call fills it.
     */
    static Class cachedServedClass;

    public ActionListener getActionListenerForColumn(String colName)
    {
        return null;
    }

    @Override
    public int[] getConsumertypes()
    {
        return new int[] {
                           12
                       };
    }
  
    public MTResult()
    {
        super();
    }

    @Override
    public String[] getPossibleColumns()
    {
        // The list is built by passing the MTMouse list and POSSIBLES to
        // ArrayHelper.enlargeStringArray. The sortable, editable, filterable, tooltip and
        // colorable lists below follow the same pattern.
        return ArrayHelper.enlargeStringArray(super.getPossibleColumns(), MTResult.POSSIBLES);
    }

    @Override
    public String[] getSortableColumns()
    {
        return ArrayHelper.enlargeStringArray(super.getSortableColumns(), MTResult.SORTABLES);
    }

    @Override
    public String[] getEditableColumns()
    {
        return ArrayHelper.enlargeStringArray(super.getEditableColumns(), MTResult.EDITABLES);
    }

    @Override
    public String[] getFilterableCols()
    {
        return ArrayHelper.enlargeStringArray(super.getFilterableCols(), MTResult.FILTERABLES);
    }

    @Override
    public HashMap getPlainSortings()
    {
        // This model has no plain sortings of its own. For a mouse column, fillSortVector calls
        // super.getPlainSortings() to use the MTMouse map instead.
        return null;
    }

    @Override
    public void processDoubleClick(Point click, Point original)
    {
    }

    @Override
    public boolean filterObject(Object o)
    {
        // This filter and the owner and room filters below all accept everything, so none of them
        // hides a result row.
        return true;
    }

    @Override
    public boolean filterByOwner(Mouse mC)
    {
        return true;
    }

    @Override
    public boolean filterByRoom(Mouse mC)
    {
        return true;
    }

    
 /**
  * default sort
  */
  @Override
    public void sortDefault()
    {
        // Date is the primary key, and the ear tag and then the mouse id break ties. The ear tag
        // is not one of this model's own columns, so it is sorted through the mouse branch of
        // fillSortVector.
        String[] columns = new String[] {
            MTResult.STR_DATE, "EARTAGSHORT", MTResult.STR_MOUSEID,
        };

        // These flags pair index by index with columns, so both arrays must have the same length.
        boolean[] ascends = { 
                              true, false, false 
        };

        sortItDirect(columns, ascends);
    }

    public String getDefaultSortColumn()
    {
        return MTResult.STR_DATE;
    }

    @Override
    public String[] getTooltipDict()
    {
        return ArrayHelper.enlargeStringArray(super.getTooltipDict(), MTResult.TT_DICT);
    }

    @Override
    public String[] getColorableColumns()
    {
        return ArrayHelper.enlargeStringArray(super.getColorableColumns(), MTResult.COLORABLES);
    }

    
    /* (non-Javadoc)
     * @see mausoleum.tables.MausoleumTableModel#getDefaultColorableColumns()
     */
    public String[] getDefaultColorableColumns() {
      return new String[] {
      };
    }

    public Class getServedClass()
    {
        Class cachedClass = MTResult.cachedServedClass;

        if (cachedClass == null)
        {
            try
            {
                // On first use the class is loaded by name and cached. A missing class is rethrown
                // as NoClassDefFoundError, an Error, so callers need no throws clause.
                MTResult.cachedServedClass = cachedClass = Class.forName("mausoleum.result.MResult");
            }
            catch (ClassNotFoundException cNFEx)
            {
                throw new NoClassDefFoundError(cNFEx.getMessage());
            }
        }
        return cachedClass;
    }

  @Override
  public ObjectManager getManager() {
    return null;
  }


  /**
   * this should be overridden if the custom models want to add other stuff to
   * the popup. By now null will do the trick
   * 
   * @param selectedRows
   * @return by now always null
   */
  public Vector getAdditionalPopupItems(Vector selectedRows) {
    return null;
  }

  public void writeTheCodedElement(MausoleumTableLabel label, Object o, String colName, boolean isForFilterSplit)
  {
    final MResultWrapper thisResult = (MResultWrapper)o;

    // GROUP is not among POSSIBLES, yet it still renders the wrapper's group string, left aligned.
    if (colName.equals("GROUP"))
    {
      label.setHorizontalAlignment(SwingConstants.LEFT);
      label.setText(thisResult.ivGroup);
    }
    else if (colName.equals(MTResult.STR_MOUSEID))
    {
      label.setHorizontalAlignment(SwingConstants.RIGHT);
      label.setText(thisResult.ivMouseID.toString());
    }
    else if (colName.equals(MTResult.STR_DATE))
    {
      // Integer.MIN_VALUE marks a result with no date, and that case shows empty text instead of a
      // formatted date.
      if (thisResult.ivMresult.ivDate != Integer.MIN_VALUE)
      {
        label.setText(DatumFormat.getJustDateString(thisResult.ivMresult.ivDate));
      }
      else
      {
        label.setText("");
      }
    }
    else if (colName.equals(MTResult.STR_NAME))
    {
      // The experiment is looked up with the row's group. If none is found, the cell shows empty
      // text.
      final Experiment exp = thisResult.ivMresult.getExperiment(thisResult.ivGroup);
      label.setText((exp != null) ? exp.getString("EXP_NAME", "") : "");
    }
    else if (colName.equals(MTResult.STR_RESULT))
    {
      // fillSortVector uses the same getRepresentation(true, group) call for its sort key, so the
      // text shown and the row order come from one value.
      label.setText(thisResult.ivMresult.getRepresentation(true, thisResult.ivGroup).toString());
    }
    else if (colName.equals(MTResult.STR_UNIT))
    {
      label.setText(thisResult.ivMresult.getUnit(thisResult.ivGroup));
    }
    else if (colName.equals(MTResult.STR_USER))
    {
      label.setText(thisResult.ivMresult.ivPerformer);
    }
    else if (ArrayHelper.contained(colName, super.getPossibleColumns()))
    {
      // a mouse column: let the mouse model render the linked mouse
      final Mouse maus = (Mouse) ObjectStore.getClientObject(1, thisResult.ivMouseID.longValue(),
              thisResult.ivGroup);
      // If the mouse cannot be fetched, this method sets no text and leaves the label as it was.
      if (maus != null)
      {
        super.writeTheCodedElement(label, maus, colName, isForFilterSplit);
      }
    }
    else
    {
      // Columns known to neither model go to the inherited general rendering, which receives the
      // wrapper itself rather than a mouse.
      super.writeGeneralElement(label, o, colName, isForFilterSplit);
    }
  }

   /**
    * this will fill all MultiSortEntrys in mses sorted by the actual column
    * (depends on the implementation.....)
    * 
    * @param mses
    *            a vector of MultiSortEntrys
    */
  @Override
    public void fillSortVector(final Vector mses, final String column, final int pos)
    {
        // Each branch visits every entry and writes one key into slot pos of its ivVals. Only the
        // mouse branch reorders mses.
        MultiSortEntry entryObject;

        final Iterator enum2;

        if (column.equals(MTResult.STR_NAME))
        {
            enum2 = mses.iterator();

            while (enum2.hasNext())
            {
                entryObject = (MultiSortEntry) enum2.next();
                final MResultWrapper link = (MResultWrapper) entryObject.ivObject;

                final Experiment exp = link.getExperiment();
                // The key comes from the wrapper's getExperiment, which takes no group, not from
                // the label's group-aware lookup. A missing experiment or name gives a null key.
                entryObject.ivVals[pos] = ((exp != null) ? exp.getString("EXP_NAME", null) : null);
            }
        }
        else if (column.equals(MTResult.STR_RESULT))
        {
            enum2 = mses.iterator();

            while (enum2.hasNext())
            {
                entryObject = (MultiSortEntry) enum2.next();
                final MResultWrapper link = (MResultWrapper) entryObject.ivObject;
                entryObject.ivVals[pos] = MultiSortEntry.getComp(link.ivMresult.getRepresentation(true, link.ivGroup));
            }
        }
        else if (column.equals(MTResult.STR_UNIT))
        {
            enum2 = mses.iterator();

            while (enum2.hasNext())
            {
                entryObject = (MultiSortEntry) enum2.next();
                final MResultWrapper link = (MResultWrapper) entryObject.ivObject;
                entryObject.ivVals[pos] = MultiSortEntry.getComp(link.ivMresult.getUnit(link.ivGroup));
            }
        }
        else if (column.equals(MTResult.STR_MOUSEID))
        {
            enum2 = mses.iterator();

            while (enum2.hasNext())
            {
                entryObject = (MultiSortEntry) enum2.next();
                final MResultWrapper link = (MResultWrapper) entryObject.ivObject;
                entryObject.ivVals[pos] = link.ivMouseID;
            }
        }
        else if (column.equals(MTResult.STR_USER))
        {
            enum2 = mses.iterator();

            while (enum2.hasNext())
            {
                entryObject = (MultiSortEntry) enum2.next();
                final MResultWrapper link = (MResultWrapper) entryObject.ivObject;
                entryObject.ivVals[pos] = link.ivMresult.ivPerformer;
            }
        }
        else if (column.equals(MTResult.STR_DATE))
        {
            enum2 = mses.iterator();

            while (enum2.hasNext())
            {
                entryObject = (MultiSortEntry) enum2.next();
                final MResultWrapper link = (MResultWrapper) entryObject.ivObject;
                // The raw date is boxed, so an undated result keeps Integer.MIN_VALUE as its key
                // rather than null.
                entryObject.ivVals[pos] = new Integer(link.ivMresult.ivDate);
            }
        }
        else if (ArrayHelper.contained(column, super.getPossibleColumns()))
        {
            // a mouse object.
            // link the mice from the mousedatalinks to the corresponding entrys of the MultisortEntry-Array

            final Vector tmses = new Vector(mses.size());
            Iterator iterator2;

            // Each original entry gets a temporary twin that wraps its fetched mouse, has the same
            // ivPos and a value array of the same length. A mouse that cannot be fetched still
            // gets a twin, with a null object.
            iterator2 = mses.iterator();
            while (iterator2.hasNext())
            {
                entryObject = (MultiSortEntry) iterator2.next();
                final MResultWrapper mousedatalink = (MResultWrapper) entryObject.ivObject;

                final Mouse maus = (Mouse) ObjectStore.getClientObject(1,
                        mousedatalink.ivMouseID.longValue(), mousedatalink.ivGroup);
                tmses.add(new MultiSortEntry(maus, entryObject.ivPos, entryObject.ivVals.length));
            }

            // Plain sortings come from MTMouse, since this class's own getPlainSortings returns
            // null. A mapped column is filled by MultiSortEntry.fillSortVector with the mapped
            // string; any other goes to MTMouse.fillSortVector.
            final HashMap plainSortings = super.getPlainSortings();

            if (plainSortings.containsKey(column))
            {
                MultiSortEntry.fillSortVector(tmses, (String) plainSortings.get(column), pos);
            }
            else
            {
                super.fillSortVector(tmses, column, pos);
            }

            // copy the sort values back to the original entries, keeping the sorted order
            final Vector endMSES = new Vector(mses.size());
            MultiSortEntry tentry;
            MultiSortEntry oentry;

            // Each twin is matched to its original by ivPos, and its value is copied across.
            // Matched originals are moved out in twin order, and unmatched ones are appended last.
            // Example: originals at positions 0, 1, 2 with twins ordered 2, 0, 1 end as 2, 0, 1.
            final Iterator enum2d = tmses.iterator();
            while (enum2d.hasNext())
            {
                tentry = (MultiSortEntry) enum2d.next();
                oentry = MultiSortEntry.findByPos(mses, tentry.ivPos);
                if (oentry != null)
                {
                    oentry.ivVals[pos] = tentry.ivVals[pos];
                    mses.remove(oentry);
                    endMSES.add(oentry);
                }
            }
            endMSES.addAll(mses);
            // The caller's Vector is cleared and refilled in place, so it gets the new order
            // without a new object being returned.
            mses.clear();
            mses.addAll(endMSES);
            return;
        }
    }

  /**
   * true if the tableModel wants to generate factSheets itself from the processButton.......
   */
  @Override
    public boolean ichWillFactSheets()
    {
        // The capability flags below all decline, and both split column lists are null.
        return false;
    }

  @Override
  public boolean isMutliDimPossible() {
    return false;
  }

  public boolean displaysPersistentObjectType() {
      return false;
    }

  public boolean isExtendedSortingPossible()
  {
    return false;
  }

  @Override
  public String[] getSplitableCols() {
    return null;
  }

  @Override
  public String[] getAllSplitableCols() {
    return null;
  }
}
