/*
 * Table model for experiments, with a name and a type column and rows served by ExperimentManager.
 * Only the name can be edited, and editing it goes to the name field of the experiment inspector
 * panel. Only the type is offered as a filter. Cells are written from the experiment's browse name
 * and type string, and all other keys go to the general writer of MausoleumTableModel.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import mausoleum.experiment.Experiment;
import mausoleum.experiment.ExperimentManager;
import mausoleum.gui.MausoleumTableLabel;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanelExperiment;
import mausoleum.tables.MausoleumTableModel;

public class MTExperiment
 extends MausoleumTableModel
{
    public static final String STR_NAME = "NAME";
    public static final String STR_TYPE = "TYPE";

    /**
     * Pairs of column key and tooltip key; entries must stay in twos.
     */
    private static final String[] TT_DICT =
    {
        STR_NAME, "MTE_TT_NAME",
        STR_TYPE, "MTE_TT_TYPE",
    };

    private static final String[] POSSIBLES =
    {
        STR_NAME,
        STR_TYPE,
    };

    private static final String[] SORTABLES =
    {
        STR_NAME,
        STR_TYPE,
    };

    private static final String[] EDITABLES =
    {
        STR_NAME,
    };

    private static final String[] FILTERABLES =
    {
        STR_TYPE,
    };

    private static final String[] COLORABLES = { };

    /**
     * Own copy of the shared map, so the two entries added below do not change
     * GENERAL_PLAIN_SORTINGS for other models.
     */
    private static final HashMap PLAIN_SORTINGS = new HashMap(GENERAL_PLAIN_SORTINGS);
    static
    {
        PLAIN_SORTINGS.put(STR_NAME,  "EXP_NAME");
        PLAIN_SORTINGS.put(STR_TYPE,  "EXP_TYPE");
    }

    public MausoleumTableModel getDefaultModel()
    {
        return new MTExperiment();
    }

    public int getTableType() { return 3; }
    public boolean ichWillFactSheets() { return true; }

    public String getDisplayName()
    {
        return Babel.get("TDN_EXPERIMENT");
    }


    /**
     * Only NAME has an editing control. The cast requires the active inspector panel to be an
     * InspectorPanelExperiment whenever NAME is asked for.
     */
    public ActionListener getActionListenerForColumn(String inKey)
    {
        if (inKey.equals(STR_NAME))
        {
            return ((InspectorPanelExperiment)Inspector.cvActPanel).ivNameField;
        }
        return null;
    }



    public int[] getConsumertypes() { return new int[]{ 12 }; }

    public String[]          getPossibleColumns()                  { return POSSIBLES; }
    public String[]          getSortableColumns()                  { return SORTABLES; }
    public String[]          getEditableColumns()                  { return EDITABLES; }

    public String[]          getColorableColumns()                 { return COLORABLES; }

    /**
     * No colourable columns, neither possible nor by default.
     */
    public String[]          getDefaultColorableColumns()          { return new String[] { }; }
    public String            getDefaultSortColumn()                { return STR_NAME; }

    public String[]          getFilterableCols()                   { return FILTERABLES; }

    public HashMap           getPlainSortings()                    { return PLAIN_SORTINGS; }

    public int[]             getWidths()
    {
        // One width per column, NAME then TYPE.
        return new int[] { 120, 100 };
    }

    public String[]          getDefaultColumnNames()
    {
        return new String[] { STR_NAME, STR_TYPE };
    }

    public String[]          getTooltipDict()                      { return TT_DICT; }

    private static Class servedClassCache = null;
    /**
     * The served class is looked up by name once and kept in a static field; a missing class
     * becomes the unchecked NoClassDefFoundError.
     */
    public Class getServedClass()
    {
        if (servedClassCache == null)
        {
            try
            {
                servedClassCache = Class.forName("mausoleum.experiment.Experiment");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return servedClassCache;
    }
    public ObjectManager     getManager() { return ExperimentManager.cvInstance; }

    public void writeTheCodedElement(MausoleumTableLabel inLabel, Object inObject,
                                     String inKey, boolean inForFilter)
    {
        Experiment aExp = (Experiment)inObject;

        // NAME shows the browse name including the service prefix.
        if (inKey.equals(STR_NAME))
        {
            inLabel.setText(aExp.getBrowseNameInclServicePrefix());
        }
        else
        if (inKey.equals(STR_TYPE))
        {
            // inForFilter is passed to writeTheCodedElement(),
            // but the results are totally identical

            inLabel.setText(aExp.getExperimentTypeString());
        }
        else
        {
            // Keys other than NAME and TYPE go to the general element writer, not to a superclass
            // writeTheCodedElement.
            super.writeGeneralElement(inLabel, inObject, inKey, inForFilter);
        }
    }

    public void fillSortVector(Vector inVector, String inCodedElem, int inCodedIndex) { }

}
