/*
 * Table model that shows Locus objects, one per row. Static arrays fix which columns are offered,
 * sorted, edited and filtered, with GROUPS offered only to the head of service.
 * writeTheCodedElement renders name, wild-type allele, autosomal mark, allele count and shared
 * groups into a MausoleumTableLabel and passes other columns to the base class. NAME and WILDTYPE
 * are mapped in PLAIN_SORTINGS, while fillSortVector supplies keys for AUTOSOMAL, ALLELES and
 * GROUPS. Only NAME is editable, through the name field of an active InspectorPanelLocus.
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
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanelLocus;
import mausoleum.locus.Locus;
import mausoleum.locus.LocusManager;
import mausoleum.main.MausoleumClient;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.sorting.MultiSortEntry;

  public class MTLocus extends MausoleumTableModel
  {

    public static final String STR_NAME = "NAME";

    public static final String STR_WILDTYPE = "WILDTYPE";

    public static final String STR_AUTOSOMAL = "AUTO";

    public static final String STR_ALLELES = "ALLELES";

    public static final String STR_GROUPS = "GROUPS";

    /**
     * Flat list of pairs: each column key is followed by its tooltip key, so the array length must
     * stay even.
     */
    private static final String[] TT_DICT =
    {
        STR_NAME, "MTLOC_TT_NAME", STR_WILDTYPE, "MTLOC_TT_TYPE",
        STR_AUTOSOMAL, "MTLOC_TT_AUTOSOMAL", STR_ALLELES, "MTLOC_TT_ALLELES",
        STR_GROUPS, "MTLOC_TT_GROUPS"
    };

    private static final String[] POSSIBLES =
    {
        STR_NAME, STR_WILDTYPE, STR_AUTOSOMAL, STR_ALLELES
    };

    private static final String[] POSSIBLES_HEAD_OF_SERVICE =
    {
        STR_NAME, STR_WILDTYPE, STR_AUTOSOMAL, STR_ALLELES, STR_GROUPS
    };

    private static final String[] SORTABLES =
    {
        STR_NAME, STR_WILDTYPE, STR_AUTOSOMAL, STR_ALLELES, STR_GROUPS
    };

    private static final String[] EDITABLES =
    {
        STR_NAME
    };

    /**
     * Empty, so no column of this table can be coloured.
     */
    private static final String[] COLORABLES =
    {};

    /**
     * Only the wild-type and autosomal columns can be filtered on.
     */
    private static final String[] FILTERABLES =
    {
        STR_WILDTYPE, STR_AUTOSOMAL
    };

    /**
     * Copy of the shared base map, so the puts below leave GENERAL_PLAIN_SORTINGS unchanged.
     */
    private static final HashMap PLAIN_SORTINGS = new HashMap(GENERAL_PLAIN_SORTINGS);

    static
    {
      // Maps to the attribute keys LOC_NAME and LOC_WT_ALLEL, while the WILDTYPE cell shows
      // getAlias of that stored value.
      PLAIN_SORTINGS.put(STR_NAME, "LOC_NAME");
      PLAIN_SORTINGS.put(STR_WILDTYPE, "LOC_WT_ALLEL");
    }

    @Override
    public MausoleumTableModel getDefaultModel()
    {
      return new MTLocus();
    }

    @Override
    public int getTableType()
    {
      return 6;
    }

    @Override
    public boolean ichWillEinenSichtbarkeitsKnopf()
    {
      return true;
    }

    @Override
    public boolean ichWillFactSheets()
    {
      return true;
    }

    @Override
    public String getDisplayName()
    {
      return Babel.get("TDN_LOCUS");
    }

    @Override
    public ActionListener getActionListenerForColumn(String colName)
    {
      if (colName.equals(STR_NAME))
      {
        // Any other active panel, or none, gives null, so a non-locus inspector never receives the
        // edit.
        if (Inspector.cvActPanel != null &&
            Inspector.cvActPanel instanceof InspectorPanelLocus)
        {
          return ( (InspectorPanelLocus) Inspector.cvActPanel).ivNameField;
        }
      }
      return null;
    }

    @Override
    public int[] getConsumertypes()
    {
      return new int[]
      {
          14
      };
    }

    @Override
    public String[] getPossibleColumns()
    {
      return MausoleumClient.isHeadOfService() ?
          POSSIBLES_HEAD_OF_SERVICE : POSSIBLES;
    }

    @Override
    public String[] getSortableColumns()
    {
      return SORTABLES;
    }

    @Override
    public String[] getEditableColumns()
    {
      return EDITABLES;
    }

    @Override
    public String[] getColorableColumns()
    {
      return COLORABLES;
    }

    @Override
    public String[] getDefaultColorableColumns()
    {
      return new String[0];
    }

    @Override
    public String getDefaultSortColumn()
    {
      return MTLocus.STR_NAME;
    }

    @Override
    public String[] getFilterableCols()
    {
      return FILTERABLES;
    }

    @Override
    public HashMap getPlainSortings()
    {
      return PLAIN_SORTINGS;
    }

    @Override
    public int[] getWidths()
    {
      // Four widths, as many as either default column list has.
      return new int[]
      {
          120, 50, 50, 50
      };
    }

    @Override
    public String[] getDefaultColumnNames()
    {
      // Head of service gets GROUPS instead of AUTOSOMAL, which still makes four columns.
      return MausoleumClient.isHeadOfService() ?
          new String[]
          {
              STR_NAME, STR_WILDTYPE, STR_ALLELES, STR_GROUPS
          }
          :
          new String[]
          {
              STR_NAME, STR_WILDTYPE, STR_AUTOSOMAL, STR_ALLELES
      };
    }

    @Override
    public String[] getTooltipDict()
    {
      return TT_DICT;
    }

    /**
     * Filled by the first getServedClass call; concurrent first calls may each run the lookup and
     * store the same Class.
     */
    static Class servedClassCache = null;

    @Override
    public Class getServedClass()
    {
      Class c = servedClassCache;
      if (c == null)
      {
        try
        {
          c = Class.forName("mausoleum.locus.Locus");
        }
        catch (ClassNotFoundException e)
        {
          throw new NoClassDefFoundError(e.getMessage());
        }
        servedClassCache = c;
      }
      return c;
    }

    @Override
    public ObjectManager getManager()
    {
      return LocusManager.cvInstance;
    }

    @Override
    public void writeTheCodedElement(MausoleumTableLabel label, Object obj,
                                     String colName, boolean isForFilterSplit)
    {
      Locus locus = (Locus) obj;
      if (colName.equals(STR_NAME))
      {
        String name = locus.getBrowseName();
        // A null name shows the Babel text for UNKNOWN with no prefix; a shared locus gets "[S] "
        // in front, so a shared locus named abc shows "[S] abc".
        if (name == null)
        {
          name = Babel.get("UNKNOWN");
        }
        else
        {
          if (locus.isSharedWithOtherGroups())
          {
            name = (new StringBuffer("[S] ")).
                append(name).toString();
          }
        }
        label.setText(name);
      }
      else if (colName.equals(STR_WILDTYPE))
      {
        String wtAllel = locus.getString("LOC_WT_ALLEL");
        if (wtAllel == null)
        {
          label.setText("");
        }
        else
        {
          // Shows the alias of the stored wild-type allele; a missing allele shows as empty text,
          // and the cell is centred in both cases.
          label.setText(locus.getAlias(wtAllel));
        }
        label.setHorizontalAlignment(SwingConstants.CENTER);
      }
      else if (colName.equals(STR_AUTOSOMAL))
      {
        if (locus.isAutosomal())
        {
          // A check mark (U+2713) for autosomal loci, empty text for the rest.
          label.setText("\u2713");
        }
        else
        {
          label.setText("");
        }
        label.setHorizontalAlignment(SwingConstants.CENTER);
      }
      else if (colName.equals(STR_ALLELES))
      {
        // A missing LOC_ALLELES array shows as 0, though fillSortVector gives it a null key.
        int anzAlleles = 0;
        String[] alleles = (String[]) locus.get("LOC_ALLELES");
        if (alleles != null)
        {
          anzAlleles = alleles.length;
        }
        label.setText(Integer.toString(anzAlleles));
      }
      else if (colName.equals(STR_GROUPS))
      {
        label.setText(locus.getSharedGroupNames());
      }
      else
      {
        super.writeGeneralElement(label, obj, colName, isForFilterSplit);
      }
    }

    @Override
    public void fillSortVector(Vector mses, String column, int pos)
    {
      if (column.equals(STR_AUTOSOMAL))
      {
        Iterator iterator = mses.iterator();
        while (iterator.hasNext())
        {
          MultiSortEntry mse = (MultiSortEntry) iterator.next();
          Locus locus = (Locus) mse.ivObject;
          // Autosomal loci get EINS and all others null, so this column splits the rows into two
          // groups.
          mse.ivVals[pos] = locus.isAutosomal() ? EINS : null;
        }
      }
      else if (column.equals(STR_ALLELES))
      {
        Iterator iterator = mses.iterator();
        while (iterator.hasNext())
        {
          MultiSortEntry mse = (MultiSortEntry) iterator.next();
          Locus locus = (Locus) mse.ivObject;
          String[] alleles = (String[]) locus.get("LOC_ALLELES");
          // A null array gives a null key while the cell shows 0; an empty array gives Integer 0.
          mse.ivVals[pos] = alleles != null ? new Integer(alleles.length) : null;
        }
      }
      else if (column.equals(STR_GROUPS))
      {
        sortBySharedGroups(mses, pos);
      }
    }
  }
