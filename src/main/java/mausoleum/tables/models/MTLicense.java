/*
 * Table model that shows License objects as rows. It defines which columns exist, which can be
 * sorted, the default columns and widths, and the tooltip keys. MausoleumClient.isHeadOfService()
 * decides whether the shared-groups column is offered. writeTheCodedElement fills one label for
 * one license and column, and hands unknown columns to the superclass. fillSortVector supplies
 * sort keys for the users, type, subtype and groups columns, which have no entry in
 * PLAIN_SORTINGS.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingConstants;

import mausoleum.gui.MausoleumTableLabel;
import mausoleum.helper.DatumFormat;
import mausoleum.license.License;
import mausoleum.license.LicenseManager;
import mausoleum.main.MausoleumClient;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.sorting.MultiSortEntry;

public class MTLicense extends MausoleumTableModel
{
	public final static String STR_NAME = "LIC_NAME";
	public final static String STR_HOLDER = "LIC_HOLDER";
	public final static String STR_STARTDATE = "LIC_STARTDATE";
	public final static String STR_ENDDATE = "LIC_ENDDATE";
	public final static String STR_MOUSECOUNT = "LIC_MOUSECOUNT";
	public final static String STR_USERS = "LIC_USERS";
	public final static String STR_COMMENT = "LIC_COMMENT";
	public final static String STR_COLOR = "LIC_COLOR";
        public final static String STR_TYPE = "LIC_LICENSE_TYPE";
        public final static String STR_SUBTYPE = "LIC_LICENSE_SUBTYPE";
        public final static String STR_GROUPS="GROUPS";

	/**
	 * Flat array of pairs: each column key is followed by the key of its tooltip text, so the
	 * length must stay even.
	 */
	private final static String[] TT_DICT = 
	{
		STR_NAME,         "LIC_TT_NAME",
    	STR_HOLDER,       "LIC_TT_HOLDER",
    	STR_STARTDATE,    "LIC_TT_STARTDATE",
    	STR_ENDDATE,      "LIC_TT_ENDDATE",
    	STR_MOUSECOUNT,   "LIC_TT_MOUSECOUNT",
    	STR_USERS,        "LIC_TT_USERS",
    	STR_COMMENT,      "LIC_TT_COMMENT",
    	STR_COLOR,        "LIC_TT_COLOR",
        STR_GROUPS,       "MTLIC_TT_GROUPS",
        STR_TYPE,         "MTLIC_TT_TYPE",
        STR_SUBTYPE,      "MTLIC_TT_SUBTYPE"
    };
	
	/**
	 * Same as POSSIBLES_HEAD_OF_SERVICE but without STR_GROUPS, so other users cannot choose the
	 * shared-groups column.
	 */
	private final static String[] POSSIBLES = new String[]
	{
		STR_NAME,STR_HOLDER,STR_STARTDATE,STR_ENDDATE,STR_MOUSECOUNT,
                STR_USERS,STR_COMMENT,STR_COLOR,STR_TYPE,STR_SUBTYPE
	};

        private final static String[] POSSIBLES_HEAD_OF_SERVICE = new String[]
    	{
    		STR_NAME,STR_HOLDER,STR_STARTDATE,STR_ENDDATE,STR_MOUSECOUNT,
                    STR_USERS,STR_COMMENT,STR_COLOR,STR_TYPE,STR_SUBTYPE,
                    STR_GROUPS
    	};

	private final static String[] SORTABLES = new String[]
	{
		STR_NAME,STR_HOLDER,STR_STARTDATE,STR_ENDDATE,STR_MOUSECOUNT,
                STR_USERS,STR_COMMENT,STR_COLOR,STR_TYPE,STR_SUBTYPE,
                STR_GROUPS
	};

	/**
	 * These three empty arrays mean that no license column can be edited, filtered or colored in
	 * place.
	 */
	private final static String[] EDITABLES = new String[0];

	private final static String[] FILTERABLES = new String[0];
	
	private final static String[] COLORABLES =	new String[0];
		
	/**
	 * Built as a copy, so the puts below do not change the shared GENERAL_PLAIN_SORTINGS map. Each
	 * entry maps a column to the attribute key read for plain sorting. USERS, TYPE, SUBTYPE and
	 * GROUPS have no entry and get their keys from fillSortVector.
	 */
	private final static HashMap PLAIN_SORTINGS=new HashMap(GENERAL_PLAIN_SORTINGS);
	static
	{
		PLAIN_SORTINGS.put(STR_NAME,"LIC_NAME");
		PLAIN_SORTINGS.put(STR_HOLDER,"LIC_LH");
		PLAIN_SORTINGS.put(STR_STARTDATE,"LIC_SD");
		PLAIN_SORTINGS.put(STR_ENDDATE,"LIC_ED");
		PLAIN_SORTINGS.put(STR_MOUSECOUNT,"LIC_MMC");
		PLAIN_SORTINGS.put(STR_COMMENT,"LIC_CO");
		PLAIN_SORTINGS.put(STR_COLOR,"LIC_COL");
	}

	public MausoleumTableModel getDefaultModel() {return new MTLicense();}
    public int getTableType() {return 4;}
    public boolean ichWillEinenSichtbarkeitsKnopf() {return true;}
    public boolean ichWillFactSheets() {return true;}
    public String getDisplayName() {return Babel.get("TDN_LICENSE");}
    public ActionListener getActionListenerForColumn(String colName)
    {
        return null;
    }

	public int[] getConsumertypes()
	{
		return new int[]{16};
	}
	
	public String[] getPossibleColumns()
	{
            return MausoleumClient.isHeadOfService()? POSSIBLES_HEAD_OF_SERVICE:POSSIBLES;
	}

	public String[] getSortableColumns(){return SORTABLES;}

	public String[] getEditableColumns(){return EDITABLES;}

	public String[] getFilterableCols()	{return FILTERABLES;}

	public HashMap getPlainSortings() {return PLAIN_SORTINGS;}

	public String[] getColorableColumns() {return COLORABLES;}

	public String[] getDefaultColorableColumns() {return new String[0];}
	
	public String getDefaultSortColumn(){return STR_NAME;}

	public int[] getWidths() {return new int[] {30,100,80,80,40,40};}

	public String[] getDefaultColumnNames()
	{
            // For a head of service, the groups column is added as the sixth default column. Other
            // users get the first five.
            return MausoleumClient.isHeadOfService() ? new String[]{STR_COLOR,STR_NAME,STR_STARTDATE,STR_ENDDATE,STR_MOUSECOUNT,STR_GROUPS} :
                new String[]{STR_COLOR,STR_NAME,STR_STARTDATE,STR_ENDDATE,STR_MOUSECOUNT};
    }

	public String[] getTooltipDict(){return TT_DICT;}

	static Class licenseClass = null;

	/**
	 * Loads the License class once by name and caches it in the static field. A
	 * ClassNotFoundException is rethrown as NoClassDefFoundError, an unchecked Error, so callers
	 * need no try block.
	 */
	public Class getServedClass()
	{
		if (licenseClass == null) {
			try {
				licenseClass = Class.forName("mausoleum.license.License");
			}
		    catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		return licenseClass;
	}

	public ObjectManager getManager()
	{
		return LicenseManager.cvInstance;
	}

	/**
	 * obj must be a License, or the cast throws. If a value is missing, the label is left as it
	 * was and no placeholder is written.
	 */
	public void writeTheCodedElement(MausoleumTableLabel label, Object obj, String column, boolean isForFilterSplit)
	{
		License license= (License) obj;
		if (column.equals(STR_NAME))
		{
                    label.setText(license.getBrowseNameInclServicePrefix());
		}
		else if (column.equals(STR_HOLDER))
		{
			label.setText(license.getString("LIC_LH", ""));
		}
		else if (column.equals(STR_STARTDATE))
		{
			// Integer.MIN_VALUE marks a missing start date. In that case neither alignment nor
			// text is set.
			int d = license.getInt("LIC_SD",Integer.MIN_VALUE);
			if (d != Integer.MIN_VALUE)
			{
				label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setText(DatumFormat.getJustDateString(d));
			}
		}
		else if (column.equals(STR_ENDDATE))
		{
			int d = license.getInt("LIC_ED",Integer.MIN_VALUE);
			if (d != Integer.MIN_VALUE)
			{
				label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setText(DatumFormat.getJustDateString(d));
			}
		}
		else if (column.equals(STR_MOUSECOUNT))
		{
			handleCount(license,"LIC_MMC",label);
		}
		else if (column.equals(STR_COMMENT))
		{
			label.setHorizontalAlignment(SwingConstants.LEFT);
        	label.setText(license.getString("LIC_CO", ""));
		}
		else if (column.equals(STR_USERS))
		{
			label.setText(license.getUserNames());
		}
		else if (column.equals(STR_COLOR))
		{
			// The color column shows the stored Color as the label background and sets no text.
			Color col = (Color)license.get("LIC_COL");
            if (col != null) label.setBackground(col);
		}
                else if (column.equals(STR_GROUPS))
                {
                    label.setText(license.getSharedGroupNames());
                }
                else if (column.equals(STR_TYPE))
                {
                    label.setHorizontalAlignment(SwingConstants.CENTER);
                    // Shows translated text for a line license or a mouse license, matching the
                    // Boolean key used for sorting below.
                    label.setText(license.isLineLicense()?Babel.get("LIC_LINE_LICENSE"):Babel.get("LIC_MOUSE_LICENSE"));
                }
                else if (column.equals(STR_SUBTYPE))
                {
                    label.setHorizontalAlignment(SwingConstants.CENTER);
                    label.setText(license.getSubtypeLabel());
                }
		else
		{
			// Columns not handled above, such as the general columns from the superclass, are
			// rendered by the shared handler.
			super.writeGeneralElement(label,obj,column, isForFilterSplit);
		}		
	}

	/**
	 * A value of -1 marks a missing count and leaves the label unchanged. A stored 12, for
	 * example, is shown as "12", aligned right.
	 */
	private void handleCount(License license,String tag,MausoleumTableLabel label)
	{
		int anz = license.getInt(tag,-1);
		if (anz != -1) 
		{
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			label.setText(Integer.toString(anz));
	    }
	}
	
	/**
	 * Writes one sort key into ivVals[pos] of every entry in mses. Any other column leaves the
	 * entries unchanged and relies on the plain sortings or the superclass.
	 */
	public void fillSortVector(Vector mses,String column,int pos)
	{
		if (column.equals(STR_USERS))
		{
			Iterator iterator = mses.iterator();
			MultiSortEntry mse;
			License lic;
			while (iterator.hasNext())
			{
				mse = (MultiSortEntry)iterator.next();
				lic = (License)mse.ivObject;
				// Users are sorted by a comparable built from the joined user-name string, not by
				// the number of users.
				mse.ivVals[pos] = MultiSortEntry.getComp(lic.getUserNames());
			}
		}
		else if (column.equals(STR_TYPE))
		{
			Iterator iterator = mses.iterator();
			MultiSortEntry mse;
			License lic;
			while (iterator.hasNext())
			{
				mse = (MultiSortEntry)iterator.next();
				lic = (License)mse.ivObject;
				// A Boolean key groups line licenses and mouse licenses apart from each other.
				mse.ivVals[pos] = new Boolean(lic.isLineLicense());
			}
		}
		else if (column.equals(STR_SUBTYPE))
		{
			Iterator iterator = mses.iterator();
			MultiSortEntry mse;
			License lic;
            Integer subtype;
			while (iterator.hasNext())
			{
				mse = (MultiSortEntry)iterator.next();
				lic = (License)mse.ivObject;
                subtype = (Integer)lic.get("IDO_SUBTYP");
				// A missing subtype is treated as 0, so every entry gets an Integer key. This
				// keeps licenses without a subtype comparable with the rest.
				mse.ivVals[pos] = subtype == null ? new Integer(0) : subtype;
			}
		}
        else if(column.equals(STR_GROUPS))
        {
            // Group sorting uses the inherited helper, which reads the shared groups itself.
            sortBySharedGroups(mses, pos);
        }
	}

}
