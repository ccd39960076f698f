/*
 * Table model that shows Line objects, one per row, with columns keyed by the STR_ constants.
 * Static arrays decide which columns may be offered, sorted, edited, filtered or coloured, and
 * checkColumns drops the stress and evaluation columns when TierSchutz reports them unused.
 * writeTheCodedElement turns each column of a Line into label text and colours, and passes unknown
 * columns to the base class. fillSortVector puts a sort key at position pos of each MultiSortEntry
 * for the sortable columns that PLAIN_SORTINGS does not map. Edits of a cell go to a control on
 * the active InspectorPanelLine through getActionListenerForColumn.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.gui.ColorManager;
import mausoleum.gui.MausoleumTableLabel;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanelLine;
import mausoleum.license.License;
import mausoleum.line.Line;
import mausoleum.line.LineManager;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.tierschutz.Stress;
import mausoleum.mouse.tierschutz.StressRule;
import mausoleum.mouse.tierschutz.TierSchutz;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.sorting.MultiSortEntry;

public class MTLine extends MausoleumTableModel
{

  public static final String STR_NAME = "NAME";

  public static final String STR_COL = "COLOR";

  public static final String STR_MATLIM = "MATLIM";

  public static final String STR_ANTAG = "ANTAG";

  public static final String STR_PREFIX = "PREFIX";

  public static final String STR_GROUPS = "GROUPS";

  public static final String STR_LOCI_GT = "LOCI_GT";

  public static final String STR_STRESS_MIN = "LINE_MINIMAL_STRESS_LEVEL";

  public static final String STR_STRESS_MAX = "LINE_MAXIMAL_STRESS_LEVEL";

  public static final String STR_LICENSE = "LICENSE";

  public static final String STR_EVALUATION = "TS_LINE_UNDER_EVALUATION";

  /**
   * Flat list of pairs: each column key is followed by its tooltip key, so the array length must
   * stay even.
   */
  private static final String[] TT_DICT =
  {
      STR_NAME, "MTL_TT_NAME", STR_COL, "MTL_TT_COLORSHORT",
      STR_MATLIM, "MTM_TT_MATLIM", STR_ANTAG, "MTM_TT_ANTAG",
      STR_PREFIX, "MTL_TT_PREFIX", STR_GROUPS, "MTLIN_TT_GROUPS",
      STR_STRESS_MIN, "MTL_TT_STRESS_MIN", STR_STRESS_MAX, "MTL_TT_STRESS_MAX",
      STR_LICENSE, "MTL_TT_LIC", STR_EVALUATION, "MTL_TT_EAVLUATION",
      STR_LOCI_GT, "MTL_LOCI_GT"
  };

  /**
   * Columns offered to ordinary users; compared with the head-of-service list it adds LICENSE and
   * LOCI_GT and leaves out GROUPS.
   */
  private static final String[] POSSIBLES =
  {
      STR_NAME, STR_COL, STR_MATLIM, STR_ANTAG, STR_PREFIX, STR_STRESS_MIN, STR_STRESS_MAX,
      STR_LICENSE, STR_EVALUATION, STR_LOCI_GT
  };

  /**
   * Columns offered when MausoleumClient.isHeadOfService() is true; GROUPS is offered only here.
   */
  private static final String[] POSSIBLES_HEAD_OF_SERVICE =
  {
      STR_NAME, STR_COL, STR_MATLIM, STR_ANTAG, STR_PREFIX, STR_GROUPS, STR_STRESS_MIN, STR_STRESS_MAX,
      STR_EVALUATION
  };

  /**
   * Every column key appears here; the five keys mapped in PLAIN_SORTINGS are the ones
   * fillSortVector does not handle, and fillSortVector covers the other six.
   */
  private static final String[] SORTABLES =
  {
      STR_NAME, STR_COL, STR_MATLIM, STR_ANTAG, STR_PREFIX, STR_GROUPS,
      STR_STRESS_MIN, STR_STRESS_MAX, STR_LICENSE, STR_EVALUATION, STR_LOCI_GT
  };

  /**
   * Matches the columns for which getActionListenerForColumn returns a listener; STR_STRESS_MAX,
   * STR_GROUPS and STR_LOCI_GT are read-only.
   */
  private static final String[] EDITABLES =
  {
      STR_NAME, STR_COL, STR_MATLIM, STR_ANTAG, STR_PREFIX, STR_STRESS_MIN,
      STR_LICENSE, STR_EVALUATION
  };

  private static final String[] FILTERABLES =
  {
      STR_MATLIM, STR_ANTAG, STR_PREFIX, STR_STRESS_MIN, STR_STRESS_MAX,
      STR_EVALUATION
  };

  /**
   * Only these columns may get colours, and writeTheCodedElement and handleStress apply them only
   * when the column is also in ivColouredColumns.
   */
  private static final String[] COLORABLES =
  {
      STR_STRESS_MIN, STR_STRESS_MAX, STR_LICENSE
  };

  /**
   * Copy of the shared base map, so the puts below leave GENERAL_PLAIN_SORTINGS unchanged; each
   * entry maps a column to a Line attribute key.
   */
  private static final HashMap PLAIN_SORTINGS = new HashMap(GENERAL_PLAIN_SORTINGS);

  static
  {
    PLAIN_SORTINGS.put(STR_COL, "LIN_COLOR");
    PLAIN_SORTINGS.put(STR_MATLIM, "LIN_MATLIM");
    PLAIN_SORTINGS.put(STR_ANTAG, "LIN_TAG");
    PLAIN_SORTINGS.put(STR_PREFIX, "LIN_ETPREFIX");
    PLAIN_SORTINGS.put(STR_NAME, "LIN_NAME");
  }

  /**
   * Removed by checkColumns when TierSchutz.belastungNeeded() is false.
   */
  private static final String[] UNWANTED_WITHOUT_STRESS =
  {
      STR_STRESS_MIN, STR_STRESS_MAX
  };

  /**
   * Removed by checkColumns when TierSchutz.isLineEvaluationPossible() is false.
   */
  private static final String[] UNWANTED_WITHOUT_EVALUATION =
  {
      STR_EVALUATION
  };

  @Override
  public MausoleumTableModel getDefaultModel()
  {
    return new MTLine();
  }

  @Override
  public int getTableType()
  {
    return 5;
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
    return Babel.get("TDN_LINE");
  }

  @Override
  public String[] checkColumns(String[] arr)
  {
    // Null or empty arrays come back unchanged. Example: with belastungNeeded false, {COLOR, NAME,
    // LINE_MINIMAL_STRESS_LEVEL} becomes {COLOR, NAME}, and the evaluation check then runs on that
    // shorter array.
    if (arr != null && arr.length != 0 &&
        !TierSchutz.belastungNeeded())
    {
      for (int i = 0; i < UNWANTED_WITHOUT_STRESS.length; i++)
      {
        arr = ArrayHelper.getArrayWithout(arr, UNWANTED_WITHOUT_STRESS[i]);
      }
    }
    if (arr != null && arr.length != 0 &&
        !TierSchutz.isLineEvaluationPossible())
    {
      for (int i = 0; i < UNWANTED_WITHOUT_EVALUATION.length; i++)
      {
        arr = ArrayHelper.getArrayWithout(arr, UNWANTED_WITHOUT_EVALUATION[i]);
      }
      return arr;
    }
    return arr;
  }

  @Override
  public ActionListener getActionListenerForColumn(String colName)
  {
    // Each branch casts Inspector.cvActPanel without a type check, so this needs an
    // InspectorPanelLine to be the active panel when it is called; columns outside EDITABLES fall
    // through to null.
    if (colName.equals(STR_NAME))
    {
      return ( (InspectorPanelLine) Inspector.cvActPanel).ivNameField;
    }
    else if (colName.equals(STR_COL))
    {
      return ( (InspectorPanelLine) Inspector.cvActPanel).ivColorButton;
    }
    else if (colName.equals(STR_MATLIM))
    {
      return ( (InspectorPanelLine) Inspector.cvActPanel).ivMatLimButton;
    }
    else if (colName.equals(STR_ANTAG))
    {
      return ( (InspectorPanelLine) Inspector.cvActPanel).ivANTagButton;
    }
    else if (colName.equals(STR_PREFIX))
    {
      return ( (InspectorPanelLine) Inspector.cvActPanel).ivPrefixButton;
    }
    else if (colName.equals(STR_STRESS_MIN))
    {
      return ( (InspectorPanelLine) Inspector.cvActPanel).ivMinStressLevel;
    }
    else if (colName.equals(STR_LICENSE))
    {
      return ( (InspectorPanelLine) Inspector.cvActPanel).ivCSLicense;
    }
    else if (colName.equals(STR_EVALUATION))
    {
      return ( (InspectorPanelLine) Inspector.cvActPanel).ivLineEvaluation;
    }
    return null;
  }

  @Override
  public int[] getConsumertypes()
  {
    return new int[]
    {
        7,
        16
    };
  }

  @Override
  public String[] getPossibleColumns()
  {
    // The list is chosen on each call, so a change in head-of-service status shows on the next
    // request.
    return MausoleumClient.isHeadOfService() ? POSSIBLES_HEAD_OF_SERVICE : POSSIBLES;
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
  public String[] getColorableColumns()
  {
    return COLORABLES;
  }

  @Override
  public String[] getDefaultColorableColumns()
  {
    // No column is coloured by default, although COLORABLES allows three.
    return new String[0];
  }

  @Override
  public String getDefaultSortColumn()
  {
    return STR_NAME;
  }

  @Override
  public int[] getWidths()
  {
    return new int[]
    {
        20, 150
    };
  }

  @Override
  public String[] getDefaultColumnNames()
  {
    // Head of service also gets GROUPS by default; COLOR is the first column in both lists.
    return MausoleumClient.isHeadOfService() ?
              new String[]
              {
                  STR_COL, STR_NAME, STR_GROUPS
              }
                  :
              new String[]
              {
                  STR_COL, STR_NAME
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
        // A failed lookup is rethrown as NoClassDefFoundError, an unchecked Error, so callers need
        // no try block.
        c = Class.forName("mausoleum.line.Line");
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
    return LineManager.cvInstance;
  }

  @Override
  public void writeTheCodedElement(MausoleumTableLabel label, Object obj,
                                   String colName, boolean isForFilterSplit)
  {
    // The cast requires obj to be a Line; each branch writes only its own column, and any other
    // column goes to writeGeneralElement.
    Line line = (Line) obj;
    if (colName.equals(STR_NAME))
    {
      label.setText(line.getBrowseNameInclServicePrefix());
    }
    else if (colName.equals(STR_COL))
    {
      // Only the background is set, and when LIN_COLOR is null this branch leaves the label
      // untouched.
      Color col = (Color) line.get("LIN_COLOR");
      if (col != null)
      {
        label.setBackground(col);
      }
    }
    else if (colName.equals(STR_MATLIM))
    {
      Integer ml = (Integer) line.get("LIN_MATLIM");
      // A missing limit shows as empty text rather than 0.
      label.setText(ml != null ? ml.toString() : "");
    }
    else if (colName.equals(STR_ANTAG))
    {
      label.setText(line.getString("LIN_TAG", ""));
    }
    else if (colName.equals(STR_PREFIX))
    {
      label.setText(line.getString("LIN_ETPREFIX", ""));
    }
    else if (colName.equals(STR_GROUPS))
    {
      label.setText(line.getSharedGroupNames());
    }
    else if (colName.equals(STR_STRESS_MIN))
    {
      handleStress(line, false, label, colName, isForFilterSplit);
    }
    else if (colName.equals(STR_STRESS_MAX))
    {
      handleStress(line, true, label, colName, isForFilterSplit);
    }
    else if (colName.equals(STR_LICENSE))
    {
      // The license is looked up by the id in LIN_LIC, 0 when unset, within the line's group; if
      // none is found this branch writes no text.
      License lic = (License) ObjectStore.getObjectDeadOrAlive(
          16, line.getLong("LIN_LIC", 0L),
          line.getGroup(), null, false);
      if (lic != null)
      {
        label.setText(lic.getBrowseNameInclServicePrefix());
        // Colour is applied only if it is switched on for this column and the license has LIC_COL;
        // ColorManager picks a foreground to suit that background.
        if (ivColouredColumns.contains(colName))
        {
          Color c = (Color) lic.get("LIC_COL");
          if (c != null)
          {
            label.setOpaque(true);
            label.setBackground(c);
            label.setForeground(ColorManager.getForegroundColorForBackground(c));
          }
        }
      }
    }
    else if (colName.equals(STR_EVALUATION))
    {
      if (TierSchutz.isLineEvaluationPossible())
      {
        // Only values above 0 show text, so 0 and the unset marker -1 leave the cell blank, while
        // fillSortVector still gives 0 a key.
        int evaluationType = line.getInt("LIN_EVAL", -1);
        if (evaluationType > 0)
        {
          label.setText(TierSchutz.getEvaluationDescr(evaluationType));
        }
      }
    }
    else if (colName.equals(STR_LOCI_GT))
    {
      label.setText(line.getTableLocusString());
    }
    else
    {
      super.writeGeneralElement(label, obj, colName, isForFilterSplit);
    }
  }

  /**
   * Builds the stress cell for one line, asking getMaxStressLevel with withRules false for the
   * minimum column and true for the maximum; nothing is written when TierSchutz.belastungNeeded()
   * is false.
   */
  private void handleStress(Line line, boolean withRules,
                            MausoleumTableLabel label, String colName,
                            boolean isForFilterSplit)
  {
    if (TierSchutz.belastungNeeded())
    {
      StringBuilder msb = new StringBuilder();
      // -1 is both the default passed in and the marker for no level, so a line without a level
      // gets no level text.
      int defLevel = line.getMaxStressLevel(withRules, -1);
      if (defLevel != -1)
      {
        msb.append(StringHelper.getStringForInt(defLevel, Stress.STRESS_INTS,
                                                Stress.STRESS_BABELS, true, ""));
      }
      // For filter splitting only the level text is used, without rule count or colour, so lines
      // are grouped by level alone.
      if (isForFilterSplit)
      {
        label.setText(msb.toString());
      }
      else
      {
        StressRule[] rules = (StressRule[]) line.get("LIN_STRRUL");
        // Example: level text X with three rules gives "X [3]"; no level with three rules gives
        // "[3]"; a null or empty rule array adds nothing.
        if (rules != null && rules.length != 0)
        {
          if (msb.length() != 0)
          {
            msb.append(" ");
          }
          msb.append("[").append(rules.length).append("]");
        }
        if (ivColouredColumns.contains(colName))
        {
          // The colour follows defLevel, which is -1 for a line without a level; nothing is set
          // when Stress.getColor returns null.
          Color c = Stress.getColor(defLevel);
          if (c != null)
          {
            label.setBackground(c);
            label.setForeground(
                ColorManager.getForegroundColorForBackground(c));
          }
        }
        label.setText(msb.toString());
      }
    }
  }

  @Override
  public void fillSortVector(Vector mses, String column, int pos)
  {
    // Each branch writes one key per entry into ivVals[pos]; for any other column this method
    // leaves the slot as it is.
    if (column.equals(STR_GROUPS))
    {
      sortBySharedGroups(mses, pos);
    }
    else if (column.equals(STR_STRESS_MIN))
    {
      Iterator iterator = mses.iterator();
      while (iterator.hasNext())
      {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        Line line = (Line) mse.ivObject;
        int defLevel = line.getMaxStressLevel(false, -1);
        // The key is the level, else 0 when LIN_STRRUL is set at all, even as an empty array, else
        // null. Example: no level but a rule array gives key 0, the same as a level-0 line.
        mse.ivVals[pos] =
            defLevel !=
            -1 ? new Integer(defLevel) : line.get("LIN_STRRUL") != null ?
            new Integer(0) :
            null;
      }
    }
    else if (column.equals(STR_STRESS_MAX))
    {
      Iterator iterator = mses.iterator();
      while (iterator.hasNext())
      {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        Line line = (Line) mse.ivObject;
        // Same keys as the minimum column, but the level comes from getMaxStressLevel(true, -1).
        int defLevel = line.getMaxStressLevel(true, -1);
        mse.ivVals[pos] =
            defLevel !=
            -1 ? new Integer(defLevel) : line.get("LIN_STRRUL") != null ?
            new Integer(0) :
            null;
      }
    }
    else if (column.equals(STR_LICENSE))
    {
      Iterator iterator = mses.iterator();
      while (iterator.hasNext())
      {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        Line line = (Line) mse.ivObject;
        // Sorts by the license's plain browse name while the cell shows the name with service
        // prefix; a line without a license gets null.
        License lic = (License) ObjectStore.getObjectDeadOrAlive(
            16, line.getLong("LIN_LIC", 0L),
            line.getGroup(), null, false);
        mse.ivVals[pos] = lic != null ? lic.getBrowseName() : null;
      }
    }
    else if (column.equals(STR_EVALUATION))
    {
      Iterator iterator = mses.iterator();
      while (iterator.hasNext())
      {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        Line line = (Line) mse.ivObject;
        int evaluationType = line.getInt("LIN_EVAL", -1);
        // Any value except -1 yields a key, so 0 sorts as a number even though the cell stays
        // blank for it.
        mse.ivVals[pos] = evaluationType != -1 ? new Integer(evaluationType) : null;
      }
    }
    else if (STR_LOCI_GT.equals(column))
    {
      Iterator iterator = mses.iterator();
      while (iterator.hasNext())
      {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        Line line = (Line) mse.ivObject;
        // Sorts on the same string the cell shows, so the order is textual.
        mse.ivVals[pos] = line.getTableLocusString();
      }
    }
  }
}
