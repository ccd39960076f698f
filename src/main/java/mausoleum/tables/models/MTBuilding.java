/*
 * Table model for Building objects with a single NAME column, which is sortable and editable. The
 * column shows the BLD_NAME attribute, or the UNKNOWN text when that is null. Column sets depend
 * on MausoleumClient.isHeadOfService: only the head of service gets NAME among the possible
 * columns, while both roles get it by default. Columns other than NAME are drawn by the
 * superclass's general writer.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import mausoleum.building.Building;
import mausoleum.building.BuildingManager;
import mausoleum.gui.MausoleumTableLabel;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanelBuilding;
import mausoleum.main.MausoleumClient;
import mausoleum.tables.MausoleumTableModel;

/**
 * describes a TableModel for Buildings
 */
public class MTBuilding extends MausoleumTableModel
{
    /**
     * Column key used in every list below and in the tooltip, sort and listener lookups.
     */
    private static final String STR_NAME = "NAME";
    
    
    private static final String TT_NAME  = "MTB_TT_NAME";
    /**
     * Pairs each column key with the key of its tooltip text.
     */
    private static final String[] TT_DICT  =
    {
        STR_NAME,   TT_NAME
    };
    
    private static final String[] POSSIBLES =
    {   
        STR_NAME
    };
    
    private static final String[] POSSIBLES_REGULAR =
    {   
    };
    
    private static final String[] DEFAULTS =
    {
        STR_NAME
    };
    private static final String[] DEFAULTS_REGULAR =
    {
        STR_NAME
    };

    private static final String[] SORTABLES =
    {   
        STR_NAME
    };

    private static final String[] EDITABLES =
    {
        STR_NAME
    };

    private static final String[] COLORABLES =
    {
    };

    private static final String[] FILTERABLES =
    {
    };

    /** plain sort keys per column */
    private static final HashMap PLAIN_SORTINGS = new HashMap(GENERAL_PLAIN_SORTINGS);
    /**
     * Starts from a copy of GENERAL_PLAIN_SORTINGS, so the shared map is left as it is, then sorts
     * NAME by the BLD_NAME attribute.
     */
    static
    {
        PLAIN_SORTINGS.put( STR_NAME, "BLD_NAME");
    }
    /** empty constructor */
    public MTBuilding()
    {
        super();
    }
    /** method used for instantiation (instead of using constructor) */
    public MausoleumTableModel getDefaultModel()
    {
        return new MTBuilding();
    }

    public int getTableType()
    {
        return 19;
    }

    public String getDisplayName()
    {
        return Babel.get("TDN_BUILDING");
    }
    public boolean ichWillFactSheets()
    {
        return false;
    }
    /**
     * Only NAME has a listener, the name field of the inspector's active panel. That panel must be
     * an InspectorPanelBuilding or the cast fails.
     */
    public ActionListener getActionListenerForColumn( String colName )
    {
        if( colName.equals( STR_NAME  ) )
        {
            return ((InspectorPanelBuilding)Inspector.cvActPanel).ivNameField;
        }
        else
        {
            return null;
        }
    }
    public int[] getConsumertypes()
    {
        return new int[]{22,10};
    }
 
    
    
    public String[] getPossibleColumns()
    {
         if( MausoleumClient.isHeadOfService() )
        {
            return POSSIBLES;
        }
        else
        {
            return POSSIBLES_REGULAR;
        }  
    }
    public String[] getSortableColumns()
    {        
        return SORTABLES;
    }
    public String[] getEditableColumns()
    {
        return EDITABLES;
    }
    public String[] getFilterableCols()
    {
        return FILTERABLES;
    }
    public HashMap getPlainSortings()
    {
        return PLAIN_SORTINGS;
    }
    public String getDefaultSortColumn()
    {
        return STR_NAME;
    }
    public String[] getColorableColumns()
    {
        return COLORABLES;
    }
    public String[] getDefaultColorableColumns()
    {
                return new String[]{};
    }
    /**
     * One width, matching the single column.
     */
    public int[] getWidths()
    {
            return new int[]{100};
    }
    public String[] getDefaultColumnNames()
    {
        if( MausoleumClient.isHeadOfService() )
        {
            return DEFAULTS;
        }
        else
        {
            return DEFAULTS_REGULAR;
        } 
    }
    public String[] getTooltipDict()
    {
        return TT_DICT;
    }

    public Class getServedClass()
    {
        return Building.class;
    }
    public ObjectManager getManager()
    {
        return BuildingManager.cvInstance;
    }
    
    public void fillSortVector( Vector mses, String column, int order )
    {
    }
    /**
     * Assumes obj is a Building. The null test reads the raw BLD_NAME attribute, while the label
     * text comes from getName.
     */
    public void writeTheCodedElement( MausoleumTableLabel label, Object obj, String colName, boolean isForFilterSplit )
    {
		Building building = (Building) obj;
		if( colName.equals( STR_NAME  ) )
		{
			if( building.getString( "BLD_NAME" ) == null )
			label.setText( Babel.get("UNKNOWN"));
			else
			label.setText( building.getName());
		}
        else
        {
            super.writeGeneralElement( label, obj, colName, isForFilterSplit );
        }
    }
}
