/*
 * Shows strains in a table and defines which columns can be shown, sorted, edited, filtered and
 * coloured. A head of service also gets a GROUPS column listing the groups a strain is shared
 * with. Edits are passed to widgets on the active strain inspector panel through
 * getActionListenerForColumn. writeTheCodedElement reads strain attributes by key and hands
 * unknown columns to the general renderer. PLAIN_SORTINGS maps columns to strain attribute keys,
 * while fillSortVector handles only GROUPS.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import mausoleum.gui.MausoleumTableLabel;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanelStrain;
import mausoleum.main.MausoleumClient;
import mausoleum.strain.Strain;
import mausoleum.strain.StrainManager;
import mausoleum.tables.MausoleumTableModel;

public class MTStrain extends MausoleumTableModel {
  protected static final String STR_NAME = "NAME";
  protected static final String STR_MATLIM = "MATLIM";
  protected static final String STR_COL = "COLOR";  
  
  public static final String STR_GROUPS = "GROUPS";
  public static final String STR_PREFIX = "PREFIX";
  public static final String STR_COAT_COLOR  = "COAT_COLOR";
  
  /**
   * Holds pairs of column key and tooltip key.
   */
  private static final String[] TT_DICT = { 
         STR_NAME            , "MTS_TT_NAME", 
         STR_MATLIM	         , "MTM_TT_MATLIM",
         STR_COL             , "MTS_TT_COLORSHORT",
         STR_GROUPS          , "MTSTR_TT_GROUPS",
         STR_PREFIX          , "MTL_TT_PREFIX_STRAIN",
         STR_COAT_COLOR      , "MTM_TT_COAT_COLOR"};
  
  private static final String[] POSSIBLES = new String[]{STR_COL,STR_NAME,STR_MATLIM,STR_PREFIX,STR_COAT_COLOR};  
  /**
   * Same as POSSIBLES but adds STR_GROUPS; getPossibleColumns picks this array for a head of
   * service.
   */
  private static final String[] POSSIBLES_HEAD_OF_SERVICE = new String[]{STR_COL,STR_NAME,STR_MATLIM,STR_GROUPS,STR_PREFIX,STR_COAT_COLOR};
  private static final String[] SORTABLES = new String[]{STR_COL,STR_NAME,STR_MATLIM,STR_PREFIX,STR_GROUPS,STR_COAT_COLOR};
  private static final String[] EDITABLES = new String[]{STR_COL,STR_NAME,STR_MATLIM,STR_PREFIX,STR_COAT_COLOR};  
  /**
   * Only the limit, prefix and coat colour columns can be filtered.
   */
  static private final String[] FILTERABLES = new String[]{STR_MATLIM,STR_PREFIX,STR_COAT_COLOR};  
  private static final String[] COLORABLES = new String[]{STR_COAT_COLOR};
  
  /* Plain sortings */
  private final static HashMap PLAIN_SORTINGS;

  static {
    // Copies the general map so that adding strain keys does not change the shared
    // GENERAL_PLAIN_SORTINGS.
    PLAIN_SORTINGS = new HashMap(GENERAL_PLAIN_SORTINGS);
    // Maps each column to the attribute key it reads. GROUPS and COAT_COLOR get no entry here.
    PLAIN_SORTINGS.put(STR_NAME, "STR_NAME");
    PLAIN_SORTINGS.put(STR_MATLIM, "STR_MATLIM");
    PLAIN_SORTINGS.put(STR_COL, "STR_COLOR");
    PLAIN_SORTINGS.put(STR_PREFIX, "STR_ETPREFIX");         
  }
 
  
public MausoleumTableModel getDefaultModel() { return new MTStrain(); }
public int getTableType() {return 14; }
public boolean ichWillEinenSichtbarkeitsKnopf() {return true; }
public boolean ichWillFactSheets() {return true; }
public String getDisplayName(){ return Babel.get("TDN_STRAIN"); }

public ActionListener getActionListenerForColumn(String colName) {
  // The active inspector panel must be an InspectorPanelStrain, otherwise each cast throws
  // ClassCastException. Columns without a widget return null.
  if(STR_NAME.equals(colName)) return ((InspectorPanelStrain)Inspector.cvActPanel).ivNameField;
  if(STR_MATLIM.equals(colName)) return ((InspectorPanelStrain)Inspector.cvActPanel).ivMatLimButton;
  if(STR_COL.equals(colName)) return ((InspectorPanelStrain)Inspector.cvActPanel).ivColorButton;
  if(STR_PREFIX.equals(colName)) return ((InspectorPanelStrain)Inspector.cvActPanel).ivPrefixButton;
  if(colName.equals(STR_COAT_COLOR)) return ((InspectorPanelStrain)Inspector.cvActPanel).ivCSCoat;   
  return null; }
  
public int[] getConsumertypes() { return new int[]{8}; }
public String[] getSortableColumns() { return SORTABLES; }
public String[] getPossibleColumns() { return MausoleumClient.isHeadOfService() ? POSSIBLES_HEAD_OF_SERVICE : POSSIBLES; }
public String[] getEditableColumns() { return EDITABLES; }
public String[] getFilterableCols() { return FILTERABLES; }
public HashMap getPlainSortings() { return PLAIN_SORTINGS; }
public String[] getColorableColumns() { return COLORABLES; }
public String[] getDefaultColorableColumns() { return new String[0]; }
public String getDefaultSortColumn() { return STR_NAME; }
public int[] getWidths(){
  return new int[]{80,100};
}  
public String[] getDefaultColumnNames(){
	// A head of service also sees GROUPS among the default columns.
	return MausoleumClient.isHeadOfService() ?  new String[]{STR_COL,STR_NAME,STR_GROUPS}  : new String[]{STR_COL,STR_NAME};
	
}

  public String[] getTooltipDict() { return TT_DICT; }

  /**
   * Caches the Strain class after the first lookup; a missing class becomes NoClassDefFoundError.
   */
  static Class servedClassCache = null;
  public Class getServedClass() {
    Class c;
    if ((c=servedClassCache)==null) {
      try { c = Class.forName("mausoleum.strain.Strain"); }
      catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
      servedClassCache = c;
    }
    return c;
  }
  public ObjectManager getManager() {return StrainManager.cvInstance;}

  public void writeTheCodedElement(MausoleumTableLabel tl,  Object object, String col, boolean forFilterSplit) {
    Strain strain = (Strain) object;
    if(STR_NAME.equals(col)) {
      // A null name shows the translated UNKNOWN. A strain shared with other groups is prefixed,
      // so "Foo" becomes "[S] Foo".
      String name = strain.getBrowseName();
      if (name == null)
        name = Babel.get("UNKNOWN");
      else if (strain.isSharedWithOtherGroups())
        name = new StringBuffer("[S] ").append(name).toString();
      tl.setText(name);
    }
    else if(STR_MATLIM.equals(col)) {
      // The mating limit is read as an Integer attribute; if absent, the cell is blank.
      Integer i = (Integer) strain.get("STR_MATLIM");
      if(i != null) tl.setText(i.toString());
      else tl.setText("");
    }else if(STR_COL.equals(col)){
        // Colour only sets the background, and only when the attribute is present.
        Color c = (Color)strain.get("STR_COLOR");
        if(c!=null) tl.setBackground(c);       
    }else if (STR_GROUPS.equals(col)) {
      tl.setText(strain.getSharedGroupNames());
    } else if(STR_PREFIX.equals(col)){
      tl.setText(strain.getString("STR_ETPREFIX",""));
    } else if (col.equals(STR_COAT_COLOR)) {
      Integer i = (Integer)strain.get("STR_CC");
      // Coat colour rendering is left to TableUtil, which is given the set of coloured columns; a
      // missing value leaves the cell untouched.
      if (i!=null) TableUtil.handleCoatColor(i, tl, ivColouredColumns, col);
    } else
      super.writeGeneralElement(tl,object,col,forFilterSplit);
  }
    
  public void fillSortVector(Vector mses, String column, int pos) {
    // Only GROUPS gets sort keys here, taken from the shared group names; other columns are left
    // as they are.
    if(column.equals(STR_GROUPS)) sortBySharedGroups(mses, pos);
  }
}
