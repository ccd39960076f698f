/*
 * Table model for mouse cohorts. It lists every cohort held by the IDObjectGroupManager and adds
 * an inheritable column to the columns of MTObjectGroup. The static arrays say which columns
 * exist, which can be sorted and which can be edited. writeTheCodedElement and fillSortVector
 * handle the inheritable column from the group's IOG_INHERITABLE flag and pass every other key to
 * the superclass. Edits of name, colour and inheritability go to the matching controls of the
 * inspector panel while a cohort panel is showing.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingConstants;

import mausoleum.gui.MausoleumTableLabel;
import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.idobjectgroup.IDObjectGroupManager;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanelMouseCohorts;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.sorting.MultiSortEntry;

public class MTCohort
    extends MTObjectGroup
{
    /**
     * Column key of the inheritable column; it is also the key tested in writeTheCodedElement,
     * fillSortVector and getActionListenerForColumn.
     */
    public static final String STR_INHERITABLE = "INHERITABLE_BIG";
    public static final String TT_INHERITABLE = "MTCOHORT_TT_INHERITABLE";


    /**
     * Pairs of column key and tooltip key, so entries must stay in twos.
     */
    private static final String[] TT_DICT =
    {
        "NAME",                "MTIOG_TT_NAME",
        "ANZAHL",              "MTIOG_TT_ANZAHL",
        "COLOR",               "MTIOG_TT_COLOR",
        STR_INHERITABLE,       TT_INHERITABLE,
    };

    private static final String[] POSSIBLES =
    {
        "NAME",
        "ANZAHL",
        "COLOR",
        STR_INHERITABLE,
    };

    private static final String[] SORTABLES =
    {
        "NAME",
        "ANZAHL",
        "COLOR",
        STR_INHERITABLE,
    };

    /**
     * ANZAHL is shown and sortable but left out here, so it cannot be edited.
     */
    private static final String[] EDITABLES =
    {
        "NAME",
        "COLOR",
        STR_INHERITABLE,
    };

    /**
     * A copy of the shared general map, so changes here would not reach other models; no entries
     * are added for cohorts.
     */
    private static final HashMap PLAIN_SORTINGS = new HashMap(GENERAL_PLAIN_SORTINGS);


    public MausoleumTableModel getDefaultModel()
    {
        return new MTCohort();
    }

    public int getTableType() {                  return 2; }
    public boolean ichWillEinenSichtbarkeitsKnopf() { return true; }
    public boolean ichWillFactSheets() { return true; }

    public String[]          getPossibleColumns()                  { return POSSIBLES; }
    public String[]          getSortableColumns()                  { return SORTABLES; }
    public String[]          getEditableColumns()                  { return EDITABLES; }

    public HashMap           getPlainSortings()                    { return PLAIN_SORTINGS; }

    public int[]             getWidths()
    {
        // Four widths, as many as there are possible columns.
        return new int[] { 120,     50,     50,     50 };
    }

    public String[]          getDefaultColumnNames()               { return new String[] { "NAME", "ANZAHL" };   }
    public String[]          getTooltipDict()                      { return TT_DICT; }
    public ObjectManager     getManager() { return IDObjectGroupManager.cvInstance; }

    /**
     * Static, so the class lookup is done once and shared by all instances.
     */
    private static Class servedClassCache = null;
    public Class getServedClass()
    {
        // A missing class is rethrown as the unchecked NoClassDefFoundError, so callers need no
        // try block.
        if (servedClassCache == null)
        {
            try
            {
                servedClassCache = Class.forName("mausoleum.idobjectgroup.MouseCohort");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return servedClassCache;
    }


    public void fillMainTable()
    {
        // Replaces the rows with all cohorts known to the manager.
        setTable(IDObjectGroupManager.cvInstance.getAllCohorts());
    }



    public String getDisplayName()
    {
        return Babel.get("TDN_COHORTS");
    }





    /**
     * Returns the inspector control that takes the edit for the column. It returns null when the
     * column has no control or when the active inspector panel is not a cohort panel.
     */
    public ActionListener getActionListenerForColumn(String inColname)
    {
        if (inColname.equals("NAME") &&
            Inspector.cvActPanel != null &&
            Inspector.cvActPanel instanceof InspectorPanelMouseCohorts)
        {
            return ((InspectorPanelMouseCohorts)Inspector.cvActPanel).ivNameField;
        }
        if (inColname.equals("COLOR") &&
            Inspector.cvActPanel != null &&
            Inspector.cvActPanel instanceof InspectorPanelMouseCohorts)
        {
            return ((InspectorPanelMouseCohorts)Inspector.cvActPanel).ivColorButton;
        }
        if (inColname.equals(STR_INHERITABLE) &&
            Inspector.cvActPanel != null &&
            Inspector.cvActPanel instanceof InspectorPanelMouseCohorts)
        {
            return ((InspectorPanelMouseCohorts)Inspector.cvActPanel).ivInheritabilityButton;
        }
        return null;
    }





    public void writeTheCodedElement(MausoleumTableLabel inLabel, Object inObject,
                                     String inKey, boolean inForFilter)
    {
        IDObjectGroup aIOG = (IDObjectGroup)inObject;

        // The flag defaults to false, so a group without IOG_INHERITABLE shows an empty cell; a
        // set flag shows a centred check mark.
        if (inKey.equals(STR_INHERITABLE))
        {
            if (aIOG.getBoolean("IOG_INHERITABLE", false) == true)
            {
                inLabel.setText("\u2713");
                inLabel.setHorizontalAlignment(SwingConstants.CENTER);
            }
            else
            {
                inLabel.setText("");
            }
        }
        else
        {
            // Every other key is drawn by MTObjectGroup.
            super.writeTheCodedElement(inLabel, inObject, inKey, inForFilter);
            return;
        }
    }




    /**
     * For the inheritable column, fills sort slot inCodedIndex of each entry with EINS when the
     * flag is set and with null otherwise, which gives two sort values. Other columns are filled
     * by the superclass.
     */
    public void fillSortVector(Vector inVector, String inCodedElem, int inCodedIndex)
    {
        if (inCodedElem.equals(STR_INHERITABLE))
        {
            Iterator it = inVector.iterator();
            MultiSortEntry mse;
            while (it.hasNext() == true)
            {
                mse = (MultiSortEntry)it.next();

                IDObjectGroup aIOG = (IDObjectGroup)mse.ivObject;

                mse.ivVals[inCodedIndex] =
                    (aIOG.getBoolean("IOG_INHERITABLE", false) ?
                      EINS : null); // default value is FALSE
            }
            return;
        }
        else
        {
            super.fillSortVector(inVector, inCodedElem, inCodedIndex);
            return;
        }
    }
}
