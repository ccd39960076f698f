/*
 * Shows one result per table row as a standalone model built on MausoleumTableModel, with no mouse
 * model underneath. Each row object is an MResultWrapper, and all seven columns, the ear tag
 * included, are rendered and sorted here. For the ear tag, the mouse is fetched from ObjectStore
 * using the wrapper's mouse id and group. writeTheCodedElement and fillSortVector dispatch on the
 * same column names. The column lists are this class's fixed arrays, with nothing inherited merged
 * in.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectStore;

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
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.sorting.MultiSortEntry;

/**
 * The TableModel to present one MResult per Row. Additional to the MresultInfo
 * MODID,... The important thing is, that one object has links to 2 additional
 * objects: MResult and Mouse. So it's possible to access every known property
 * of both objects.
 */
public abstract class MTResultOrig extends MausoleumTableModel
{
    /**
     * returns an int indentifying the Type of the table. possible values
     * are defined in the interface constants.
     */
    public int getTableType()
    {
        return 11;
    }

    //
    // stringContants
    //
    final public static String STR_EARTAG = "EARTAGSHORT";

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
        MTResultOrig.STR_EARTAG, "MTM_TT_EARTAGSHORT",
        MTResultOrig.STR_MOUSEID, "MTM_TT_MOUSEID",
        MTResultOrig.STR_NAME, "RTE_TT_NAME",
        MTResultOrig.STR_DATE, "RTE_TT_DATE",
        MTResultOrig.STR_RESULT, "RTE_TT_RESULT",
        MTResultOrig.STR_UNIT, "RTE_TT_UNIT",
        MTResultOrig.STR_USER, "RTE_TT_USER",
    };

    /**
     * The ear tag is listed here because no mouse model supplies it. SORTABLES is the same array,
     * and fillSortVector has a branch for each of the seven columns.
     */
    final private static String[] POSSIBLES = {
        MTResultOrig.STR_EARTAG, MTResultOrig.STR_MOUSEID, MTResultOrig.STR_NAME,
        MTResultOrig.STR_DATE, MTResultOrig.STR_RESULT, MTResultOrig.STR_UNIT, MTResultOrig.STR_USER,
    };

    final private static String[] SORTABLES = POSSIBLES;
    final private static String[] EDITABLES = {};

    final private static String[] FILTERABLES = {MTResultOrig.STR_NAME, MTResultOrig.STR_USER,};

    final private static String[] COLORABLES = {};

    /**
     * This cache is separate from MTResult's, is shared by all instances, and is filled on the
     * first getServedClass call.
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
  
    public MTResultOrig()
    {
        super();
    }

    /* (non-Javadoc)
     * @see mausoleum.tables.MausoleumTableModel#getPossibleColumns()
     */
    public String[] getPossibleColumns()
    {
        // Returns the static array itself, so every instance and caller sees the same list object.
        return POSSIBLES;
    }

    /* (non-Javadoc)
     * @see mausoleum.tables.MausoleumTableModel#getSortableColumns()
     */
    public String[] getSortableColumns()
    {
        return SORTABLES;
    }

    /* (non-Javadoc)
     * @see mausoleum.tables.MausoleumTableModel#getEditableColumns()
     */
    public String[] getEditableColumns()
    {
        // EDITABLES is empty, so none of this model's columns can be edited.
        return EDITABLES;
    }

    /* (non-Javadoc)
     * @see mausoleum.tables.MausoleumTableModel#getFilterableCols()
     */
    public String[] getFilterableCols()
    {
        return FILTERABLES;
    }

    public HashMap getPlainSortings()
    {
        // There are no plain sortings, and every sortable column is handled by a branch of
        // fillSortVector.
        return null;
    }
  
 /**
  * default sort
  */
  @Override
    public void sortDefault()
    {
        // Date is the primary key, and ear tag and then mouse id break ties. columns and ascends
        // are read as pairs by index.
        String[] columns = new String[] {
            MTResultOrig.STR_DATE, MTResultOrig.STR_EARTAG, MTResultOrig.STR_MOUSEID
        };

        boolean[] ascends = { 
                              true, false, false 
        };

        sortItDirect(columns, ascends);
    }

    public String getDefaultSortColumn()
    {
        return MTResultOrig.STR_DATE;
    }

    @Override
    public String[] getTooltipDict()
    {
        // Each column key is followed by its tooltip key. The ear tag and mouse id reuse the mouse
        // table's MTM_ tooltip keys.
        return MTResultOrig.TT_DICT;
    }

    @Override
    public String[] getColorableColumns()
    {
        return MTResultOrig.COLORABLES;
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
        // The result class is loaded by name once and cached in the static field. A missing class
        // surfaces as NoClassDefFoundError.
        Class cachedClass = MTResultOrig.cachedServedClass;

        if (cachedClass == null)
        {
            try
            {
                MTResultOrig.cachedServedClass = cachedClass = Class.forName("mausoleum.result.MResult");
            }
            catch (ClassNotFoundException cNFEx)
            {
                throw new NoClassDefFoundError(cNFEx.getMessage());
            }
        }
        return cachedClass;
    }

  public ObjectManager getManager() {
    return null;
  }

  public void writeTheCodedElement(MausoleumTableLabel label, Object o, String colName, boolean isForFilterSplit)
  {
    // Every row object must be an MResultWrapper, or this cast throws ClassCastException.
    final MResultWrapper thisResult = (MResultWrapper)o;

    if (colName.equals("GROUP"))
    {
      label.setHorizontalAlignment(SwingConstants.LEFT);
      label.setText(thisResult.ivGroup);
    }
    else if (colName.equals(MTResultOrig.STR_EARTAG))
    {
      // The ear tag needs the mouse itself, fetched from the client store by the wrapper's mouse
      // id and group. If no mouse is found, the label keeps whatever alignment and text it had.
      final Mouse maus = (Mouse) ObjectStore.getClientObject(1, thisResult.ivMouseID.longValue(),
              thisResult.ivGroup);
      if (maus != null)
      {
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setText(maus.getCLLWEartagString("?", true, true));
      }
    }
    else if (colName.equals(MTResultOrig.STR_MOUSEID))
    {
      label.setHorizontalAlignment(SwingConstants.RIGHT);
      label.setText(thisResult.ivMouseID.toString());
    }
    else if (colName.equals(MTResultOrig.STR_DATE))
    {
      // Integer.MIN_VALUE marks a missing date, which shows as empty text.
      if (thisResult.ivMresult.ivDate != Integer.MIN_VALUE)
      {
        label.setText(DatumFormat.getJustDateString(thisResult.ivMresult.ivDate));
      }
      else
      {
        label.setText("");
      }
    }
    else if (colName.equals(MTResultOrig.STR_NAME))
    {
      // The experiment is looked up by group, and a missing experiment gives an empty cell.
      final Experiment exp = thisResult.ivMresult.getExperiment(thisResult.ivGroup);
      label.setText((exp != null) ? exp.getString("EXP_NAME", "") : "");
    }
    else if (colName.equals(MTResultOrig.STR_RESULT))
    {
      // The sort key in fillSortVector uses this same representation call, so the text shown and
      // the row order follow one value.
      label.setText(thisResult.ivMresult.getRepresentation(true, thisResult.ivGroup).toString());
    }
    else if (colName.equals(MTResultOrig.STR_UNIT))
    {
      label.setText(thisResult.ivMresult.getUnit(thisResult.ivGroup));
    }
    else if (colName.equals(MTResultOrig.STR_USER))
    {
      label.setText(thisResult.ivMresult.ivPerformer);
    }
    else
    {
      // Any column not matched above goes to the general rendering inherited from
      // MausoleumTableModel, which receives the wrapper as the object.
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
        // Each branch writes one key into slot pos of every entry's ivVals and leaves the entries
        // in their existing order.
        MultiSortEntry entryObject;

        final Iterator enum2;

        if (column.equals(MTResultOrig.STR_EARTAG))
        {
            enum2 = mses.iterator();

            while (enum2.hasNext())
            {
                entryObject = (MultiSortEntry) enum2.next();
                final MResultWrapper link = (MResultWrapper) entryObject.ivObject;

                final Mouse maus = (Mouse) ObjectStore.getClientObject(1, link.ivMouseID.longValue(),
                        link.ivGroup);
                // The key is the numeric MOS_EARTAG value, read with 0 as the fallback, rather
                // than the formatted ear tag text shown in the cell. A mouse that cannot be
                // fetched gives a null key.
                entryObject.ivVals[pos] = ((maus != null) ? new Integer(maus.getInt("MOS_EARTAG", 0)) : null);
            }
        }
        else if (column.equals(MTResultOrig.STR_NAME))
        {
            enum2 = mses.iterator();

            while (enum2.hasNext())
            {
                entryObject = (MultiSortEntry) enum2.next();
                final MResultWrapper link = (MResultWrapper) entryObject.ivObject;

                final Experiment exp = link.getExperiment();
                // Unlike the label, this uses the wrapper's getExperiment, which takes no group. A
                // missing experiment or name gives a null key.
                entryObject.ivVals[pos] = ((exp != null) ? exp.getString("EXP_NAME", null) : null);
            }
        }
        else if (column.equals(MTResultOrig.STR_RESULT))
        {
            enum2 = mses.iterator();

            while (enum2.hasNext())
            {
                entryObject = (MultiSortEntry) enum2.next();
                final MResultWrapper link = (MResultWrapper) entryObject.ivObject;
                entryObject.ivVals[pos] = MultiSortEntry.getComp(link.ivMresult.getRepresentation(true, link.ivGroup));
            }
        }
        else if (column.equals(MTResultOrig.STR_UNIT))
        {
            enum2 = mses.iterator();

            while (enum2.hasNext())
            {
                entryObject = (MultiSortEntry) enum2.next();
                final MResultWrapper link = (MResultWrapper) entryObject.ivObject;
                entryObject.ivVals[pos] = MultiSortEntry.getComp(link.ivMresult.getUnit(link.ivGroup));
            }
        }
        else if (column.equals(MTResultOrig.STR_MOUSEID))
        {
            enum2 = mses.iterator();

            while (enum2.hasNext())
            {
                entryObject = (MultiSortEntry) enum2.next();
                final MResultWrapper link = (MResultWrapper) entryObject.ivObject;
                entryObject.ivVals[pos] = link.ivMouseID;
            }
        }
        else if (column.equals(MTResultOrig.STR_USER))
        {
            enum2 = mses.iterator();

            while (enum2.hasNext())
            {
                entryObject = (MultiSortEntry) enum2.next();
                final MResultWrapper link = (MResultWrapper) entryObject.ivObject;
                entryObject.ivVals[pos] = link.ivMresult.ivPerformer;
            }
        }
        else if (column.equals(MTResultOrig.STR_DATE))
        {
            enum2 = mses.iterator();

            while (enum2.hasNext())
            {
                entryObject = (MultiSortEntry) enum2.next();
                final MResultWrapper link = (MResultWrapper) entryObject.ivObject;
                // The raw int is boxed, so an undated result keeps Integer.MIN_VALUE as its key
                // instead of null.
                entryObject.ivVals[pos] = new Integer(link.ivMresult.ivDate);
            }
        }
        else
        {
            // A column without a branch leaves every ivVals untouched.
            return;
        }
    }
}
