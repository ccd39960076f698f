/*
 * Lists standard task definitions and shows each of their fields as a table column. The column
 * keys declared below feed the possible, sortable, filterable and default column lists.
 * writeTheCodedElement turns a task into text, font, alignment or background for one column, and
 * fillSortVector builds the matching sort keys. Three static popup items create, edit or bundle
 * tasks; each one runs a requester dialog and then calls TableFrameTasks.fillStandardTasks. The
 * items are offered only to users holding the EDIT_STANDARDS privilege.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingConstants;

import mausoleum.experiment.Experiment;
import mausoleum.gui.MausoleumTableLabel;
import mausoleum.helper.FontManager;
import mausoleum.inspector.Inspector;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.TableFrameTasks;
import mausoleum.tables.sorting.MultiSortEntry;
import mausoleum.tables.util.MTPUAddDecider;
import mausoleum.tables.util.MTPUItem;
import mausoleum.tables.util.MTPopupHelper;
import mausoleum.task.standards.CombiTaskRequester;
import mausoleum.task.standards.StandardTask;
import mausoleum.task.standards.StandardTaskRequester;

public class MTStandardTask extends MausoleumTableModel {
	
	/**
	 * Column identifiers. Each string is matched with equals in writeTheCodedElement and
	 * fillSortVector and also appears in the column lists below, so renaming one means changing
	 * every use.
	 */
	private static final String STR_DESCR                = "MTST_DESCR";
	private static final String STR_SEX_RESTRICTION      = "MTST_SEX_RESTRICTION";
	private static final String STR_DATE_RESTRICTION     = "MTST_DATE_RESTRICTION";
	private static final String STR_AUTO_COMPLETION      = "MTST_AUTO_COMPLETION";
	private static final String STR_CHANGEABLE           = "MTST_CHANGEABLE";
	private static final String STR_COMBI                = "MTST_COMBI";
	private static final String STR_PRIMARIES            = "MTST_PRIMARIES";
	private static final String STR_COLOR                =  "MTST_COLOR";
	private static final String STR_DEFINITIONTYPE       = "MTST_DEFINITION_TYPE";
	private static final String STR_GROUP_RESTRICTION    = "MTST_GROUP_RESTRICTION";
	/**
	 * Unlike the others, the two age keys have no MTST_ prefix and no tooltip entry in TT_DICT.
	 */
	private static final String STR_MINIMUM_AGE          = "MINIMUM_AGE";
	private static final String STR_MAXIMUM_AGE          = "MAXIMUM_AGE";
	
	
	
	/**
	 * Holds pairs: each even index is a column key and the following odd index is its tooltip key.
	 */
	private static final String[]  TT_DICT = { STR_DESCR			, "MTST_TT_DESCR", 
		                                        STR_SEX_RESTRICTION	, "MTST_TT_SEX_RESTRICTION",
		                                        STR_DATE_RESTRICTION, "MTST_TT_DATE_RESTRICTION",	
		                                        STR_AUTO_COMPLETION	, "MTST_TT_AUTO_COMPLETION",
		                                        STR_CHANGEABLE		, "MTST_TT_CHANGEABLE",		
		                                        STR_COMBI			, "MTST_TT_COMBI",			
		                                        STR_PRIMARIES	    , "MTST_TT_PRIMARIES",		
		                                        STR_COLOR			, "MTST_TT_COLOR",
		                                        STR_DEFINITIONTYPE	, "MTST_TT_DEFINITION_TYPE", 
		                                        STR_GROUP_RESTRICTION, "MTST_TT_GROUP_RESTRICTION"
	
	};
	/**
	 * Every column the user can show: all twelve keys declared above.
	 */
	private static final String[]  POSSIBLES ={ STR_DESCR, 
	                                            STR_SEX_RESTRICTION, 
	                                            STR_DATE_RESTRICTION,
	                                            STR_GROUP_RESTRICTION, 
	                                            STR_AUTO_COMPLETION, 
	                                            STR_CHANGEABLE, 
	                                            STR_COMBI, 
	                                            STR_PRIMARIES, 
	                                            STR_COLOR,
	                                            STR_DEFINITIONTYPE,
	                                            STR_MINIMUM_AGE, 
	                                            STR_MAXIMUM_AGE
	                                           };
	
	/**
	 * Same as POSSIBLES but without STR_COLOR, whose cell shows only a background colour and no
	 * text.
	 */
	private static final String[]  SORTABLES ={ STR_DESCR, 
		                                        STR_SEX_RESTRICTION, 
		                                        STR_DATE_RESTRICTION,
		                                        STR_GROUP_RESTRICTION, 
		                                        STR_AUTO_COMPLETION, 
		                                        STR_CHANGEABLE, 
		                                        STR_COMBI, 
		                                        STR_PRIMARIES, 
		                                        STR_DEFINITIONTYPE,
		                                        STR_MINIMUM_AGE, 
		                                        STR_MAXIMUM_AGE
		                                        };


/**
 * Empty, so no cell of this table is offered for editing.
 */
private static final String[]  EDITABLES ={ };

private static final String[] COLORABLES ={ };

  
/**
 * Only the flag-like and category-like columns can be filtered; description, primaries, colour and
 * the ages cannot.
 */
static private final String[] FILTERABLES = { STR_SEX_RESTRICTION, STR_DATE_RESTRICTION, 
                                       STR_GROUP_RESTRICTION,
									   STR_AUTO_COMPLETION, STR_CHANGEABLE, STR_COMBI,
									   STR_DEFINITIONTYPE };

  public MausoleumTableModel getDefaultModel() { return new MTStandardTask(); }
  public int getTableType() {return 13; }
  public boolean ichWillEinenSichtbarkeitsKnopf() {return true; }
  /**
   * No column has an action listener, which fits the empty EDITABLES list.
   */
  public ActionListener getActionListenerForColumn(String colName) {return null;}
  public String getDisplayName(){ return Babel.get("TDN_STANDARDTASK"); }
  public int[]    getConsumertypes() {return null; }
  public String[] getPossibleColumns()           { return POSSIBLES; }
  public String[] getSortableColumns()           { return SORTABLES; }
  public String[] getEditableColumns()           { return EDITABLES; }
  public String[] getFilterableCols()            { return FILTERABLES; }
  /**
   * Returns null, whereas MTStrain returns a column-to-attribute map here.
   */
  public HashMap  getPlainSortings()             { return null; }
  public String[] getColorableColumns()          { return COLORABLES; }
  public String[] getDefaultColorableColumns()   { return new String[0]; }
  public String   getDefaultSortColumn()         { return STR_DESCR; }
  /**
   * Gives four widths, while getDefaultColumnNames lists eight columns.
   */
  public int[]    getWidths() { return new int[] { 100, 30, 80, 20 };}
  public String[] getDefaultColumnNames() { return new String[] { STR_DESCR, 
                                                                  STR_SEX_RESTRICTION, STR_DATE_RESTRICTION,
                                                                  STR_GROUP_RESTRICTION,
                                                                  STR_AUTO_COMPLETION, 
                                                                  STR_DEFINITIONTYPE, STR_CHANGEABLE, STR_COLOR };}
  public String[]   getTooltipDict() {return TT_DICT; }
  
  /**
   * Caches the resolved StandardTask class after the first getServedClass call. Concurrent first
   * calls may each run Class.forName, but they get the same Class back.
   */
  static Class servedClassCache = null;
  public Class getServedClass() {
    Class c;
    if ((c=servedClassCache)==null) {
      // A missing class is rethrown as NoClassDefFoundError, so callers never see the checked
      // exception.
      try { c = Class.forName("mausoleum.task.standards.StandardTask"); }
      catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
      servedClassCache = c;
    }
    return c;
  }
  /**
   * Returns no object manager for this model.
   */
  public ObjectManager getManager() {return null;}
  
  public void handleNewObject(IDObject newObject) {
  }

  public void processDoubleClick(Point point, Point originalPoint) {
  }

  /**
   * New, changed and combined standard tasks are kept for the user's first group; a new task gets
   * a group ID (a service ID for the head of service), so only such tasks are offered for change.
   */
  private static final MTPUItem NEW_ITEM = new MTPUItem("NEW_STANDARD_TASK", new ActionListener() {
    // Opens the requester with no task to prefill; the new task is inserted only if ivWarOK is set
    // after the dialog.
    public void actionPerformed(ActionEvent e) {
      StandardTaskRequester str = new StandardTaskRequester(Inspector.getInspector(), null);
      if (str.ivWarOK)
        StandardTask.insertNewStandardTask(str.getDescription(), str.getSexRestriction(), str.getDateRestriction(), str.getAutocompletion(), str.getTriangleColor(),
          UserManager.getFirstGroup(), str.getAdditionalObjectID(), str.getSingleGroupOnly(), str.getMinimumAge(), str.getMaximumAge());
      // Runs even when the dialog was cancelled, so the tasks table is refilled either way.
      TableFrameTasks.fillStandardTasks();
    }
  }, null);

  private static final MTPUItem EDIT_ITEM = new MTPUItem("EDIT_STANDARD_TASK", new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      // Takes the first selected task; the decider below offers this item only when exactly one
      // task is selected.
      StandardTask st = (StandardTask) MTPopupHelper.getSelectedObjects(e).firstElement();
      // Bundled tasks are edited by CombiTaskRequester; every other task opens
      // StandardTaskRequester prefilled with st.
      if (st.isCombiTask())
        CombiTaskRequester.modifyCombiTask(st, UserManager.getFirstGroup());
      else {
        StandardTaskRequester str = new StandardTaskRequester(Inspector.getInspector(), st);
        if (str.ivWarOK)
          StandardTask.changeStandardTask(st.ivID, str.getDescription(), str.getSexRestriction(), str.getDateRestriction(), str.getAutocompletion(), str.getTriangleColor(),
            st.ivVisible, UserManager.getFirstGroup(), str.getAdditionalObjectID(), str.getSingleGroupOnly(), str.getMinimumAge(), str.getMaximumAge());
      }
      TableFrameTasks.fillStandardTasks();
    }
  }, new MTPUAddDecider() {
    public boolean shouldAddItem(Vector selectedObjects) {
      // With a null selection or any count other than one, st is null and the item is not added.
      StandardTask st = (selectedObjects != null && selectedObjects.size() == 1) ? (StandardTask) selectedObjects.firstElement() : null;
      // A head of service may edit only institute tasks; every other user may edit only group
      // tasks.
      return st != null && (MausoleumClient.isHeadOfService() ? st.isInstituteTask() : st.isGroupTask());
    }
  });

  private static final MTPUItem COMBI_ITEM = new MTPUItem("CREATE_TASK_BUNDLE", new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      // Passes the whole selection and the first group to CombiTaskRequester to build a new
      // bundled task.
      CombiTaskRequester.createNewCombiTask(MTPopupHelper.getSelectedObjects(e), UserManager.getFirstGroup());
      TableFrameTasks.fillStandardTasks();
    }
  }, new MTPUAddDecider() {
    public boolean shouldAddItem(Vector selectedObjects) {
      // Offers the bundle item only when StandardTask finds a sex restriction for the selection as
      // a whole, meaning a non-null result.
      return StandardTask.getSexRestrictionForCombinedTaskCreation(selectedObjects) != null;
    }
  });

  public Vector getAdditionalPopupItems(Vector selectedObjects) {
    // Without the privilege this returns null rather than an empty vector, so callers must handle
    // null.
    if (!Privileges.hasPrivilege("EDIT_STANDARDS"))
      return null;
    Vector res = new Vector();
    // Each item's add call is given the selection and decides for itself whether to append to res;
    // items are tried in the order new, edit, bundle.
    NEW_ITEM.add(selectedObjects, res);
    EDIT_ITEM.add(selectedObjects, res);
    COMBI_ITEM.add(selectedObjects, res);
    return res;
  }
  
  /**
   * The standard task model leaves the main table empty.
   */
  public void fillMainTable() {
      setTable(new Vector());
  }
  
  /**
   * No owner button is requested for this table.
   */
  public boolean ichWillEinenOwnerKnopf() { return false;}
  
	/**
	 * Opts out of the general columns; writeTheCodedElement has no fallback for unknown column
	 * names.
	 */
	public boolean wantsGeneralColumns() { return false; }



     /**
      * Renders one cell. Unknown column names leave the label with only its foreground and font
      * set.
      */
     public void writeTheCodedElement(MausoleumTableLabel tl, 
                                    Object o, String colName, boolean forFilterSplit) {
                                      
         // The row object must be a StandardTask; any other type makes this cast throw
         // ClassCastException.
         StandardTask st = (StandardTask) o;
         
         setForegroundAccordingToOwnership(tl,true);
         
         // Invisible tasks get the getTableFont(false, …) variant and visible ones the true
         // variant. Some branches below switch to the false variant again for particular values.
         if (!st.isVisible())
          tl.setFont(FontManager.getTableFont(false,ivUseDefaultFontSize,ivZoom));
         else
          tl.setFont(FontManager.getTableFont(true,ivUseDefaultFontSize,ivZoom));
          
		 if(colName.equals(STR_DESCR)){
		 	tl.setHorizontalAlignment(SwingConstants.LEFT);
		  	tl.setText(st.getComboVal());
		 } else if (colName.equals(STR_SEX_RESTRICTION)) {
		    tl.setHorizontalAlignment(SwingConstants.CENTER);
		    String s = "";
		    // Maps the stored sex code to display text. For example, TASK_SEX_MATING becomes the
		    // male sign + " + " + the female sign. Only that code is compared ignoring case, and
		    // any unmatched code shows as empty text.
		    if (st.ivSexRestriction.equals("TASK_SEX_MALE")) {
		      s = DefaultManager.getMale();
		    } else if (st.ivSexRestriction.equals("TASK_SEX_FEMALE")) {
		      s = DefaultManager.getFemale();
		    } else if (st.ivSexRestriction.equals("TASK_SEX_UNSET")) {
		      s = "?";
		    } else if (st.ivSexRestriction.equalsIgnoreCase("TASK_SEX_MATING")) {
		      s = new StringBuffer(String.valueOf(DefaultManager.getMale())).append(" + ").append( DefaultManager.getFemale()).toString();
		    }
		    tl.setText(s);
		 } else if (colName.equals(STR_DATE_RESTRICTION)) {
		    tl.setHorizontalAlignment(SwingConstants.LEFT);
		    // An "any date" restriction is drawn in the false font variant. The text is always the
		    // Babel translation of the restriction key.
		    if ("TASK_DATE_ANY".equals(st.getDateRestriction())) tl.setFont(FontManager.getTableFont(false,ivUseDefaultFontSize,ivZoom));
		    tl.setText(Babel.get(st.getDateRestriction()));
		 } else if (colName.equals(STR_AUTO_COMPLETION)) {
		    tl.setHorizontalAlignment(SwingConstants.LEFT);
		    // TASK_AC_NONE gets the false font variant and its translated label. Every other
		    // autocompletion shows its translated label, with extra detail only for
		    // TASK_AC_RESULT.
		    if (st.ivAutocompletion.equals("TASK_AC_NONE")) {
		      tl.setFont(FontManager.getTableFont(false,ivUseDefaultFontSize,ivZoom));
		      tl.setText(Babel.get(st.ivAutocompletion));
		    } else {
		      if (st.ivAutocompletion.equals("TASK_AC_RESULT")) {
		        // The additional object ID -42 skips the experiment lookup and shows the
		        // TASK_AC_HEALTH_REPORT label instead.
		        if (st.ivAdditionalObjectID == -42) {
		          tl.setText(Babel.get("TASK_AC_HEALTH_REPORT"));
		        } else {
		          // Looks up the linked experiment in the client object store within the task's
		          // own group, using type number 12.
		          Experiment exp = (Experiment) ObjectStore.getClientObject(12, st.ivAdditionalObjectID, st.getGroup());
		          // If the experiment is found, the text becomes "<label>: <experiment browse
		          // name>". If not, only the label is shown, so a deleted experiment does not
		          // break rendering.
		          if (exp != null) {
		            tl.setText(new StringBuffer(String.valueOf(Babel.get(st.ivAutocompletion))).append(": ").append(exp.getBrowseName()).toString());
		          } else {
		            tl.setText(Babel.get(st.ivAutocompletion));
		          }
		        }
		      } else {
		        tl.setText(Babel.get(st.ivAutocompletion));
		      }
		    }
		 } else if (colName.equals(STR_CHANGEABLE)) {
		    tl.setHorizontalAlignment(SwingConstants.CENTER);
		    // Boolean columns show a check mark (U+2713) for true and empty text for false.
		    if (st.ivChangeable) {
		      tl.setText("\u2713");
		    } else {
		      tl.setText("");
		    }
		  } else if (colName.equals(STR_MINIMUM_AGE)) {
                tl.setHorizontalAlignment(SwingConstants.RIGHT);
                // Ages of 0 or less are shown blank. For example, 0 gives "" and 21 gives "21".
                tl.setText((st.ivMinimumAge>0) ? Integer.toString(st.ivMinimumAge) : "");
          } else if (colName.equals(STR_MAXIMUM_AGE)) {
                tl.setHorizontalAlignment(SwingConstants.RIGHT);
                tl.setText((st.ivMaximumAge>0) ? Integer.toString(st.ivMaximumAge) : "");
		  } else if (colName.equals(STR_GROUP_RESTRICTION)) {
		    tl.setHorizontalAlignment(SwingConstants.CENTER);
		    if (st.ivSingleGroupOnly) {
		      tl.setText("\u2713");
		    } else {
		      tl.setText("");
		    }
		  } else if (colName.equals(STR_COMBI)) {
		    tl.setHorizontalAlignment(SwingConstants.CENTER);
		    if (st.isCombiTask()) {
		      tl.setText("\u2713");
		    } else {
		      tl.setText("");
		    }
		  }else if(colName.equals(STR_PRIMARIES)){
		 	// Tasks that are not primary list the descriptions of their ivCombiIDs, joined by " /
		 	// ". For example, two parts named A and B give "A / B". Primary tasks show nothing.
		 	if(!st.isPrimaerTask()){
		 		StringBuffer msb = new StringBuffer();
		 		for (int i=0;i<st.ivCombiIDs.length;i++){
		 			if (i!=0) msb.append(" / ");
		 			// Each part's description is resolved within the first group, with "" passed
		 			// as the fallback argument.
		 			msb.append(StandardTask.getDescription(UserManager.getFirstGroup(),st.ivCombiIDs[i],"",true,null));
		 		}
		 		tl.setText(msb.toString() );
		 	}else{
		 		tl.setText("");
		 	}	 	
		 }else if(colName.equals(STR_COLOR)){
		    // The colour column sets only the background and never any text; with no colour the
		    // label keeps its default background.
		    if(st.ivTriangleColor != null){
		    	tl.setBackground(st.ivTriangleColor);
		    }
		 }else if(colName.equals(STR_DEFINITIONTYPE)){
		    tl.setHorizontalAlignment(SwingConstants.CENTER);  	
		    // Shows the translated definition type, with "" passed to getDefTypeBabel.
		    tl.setText(st.getDefTypeBabel(""));
		 }		 
 
      
     }
     
    /**
     * For the chosen column, writes one sort key per entry into ivVals[pos]. Columns without a
     * branch leave the keys untouched.
     */
    public void fillSortVector(Vector mses, String column, int pos) {
        MultiSortEntry mse;
        if (column.equals(STR_DESCR)) {
        	StandardTask st;
        	
            for(Iterator it = mses.iterator(); it.hasNext();){
                mse = (MultiSortEntry) it.next();
                st = (StandardTask)mse.ivObject;
                // Sorts by the same combo value the description column displays, wrapped by
                // MultiSortEntry.getComp.
                mse.ivVals[pos] = MultiSortEntry.getComp(st.getComboVal());
            }
        
        } else if (column.equals(STR_SEX_RESTRICTION)) {
        	StandardTask st;
            for(Iterator it = mses.iterator(); it.hasNext();){
                mse = (MultiSortEntry) it.next();
                st = (StandardTask)mse.ivObject;
                String s = "";
                // Uses the same male, female and "?" texts as the display, stored as plain strings
                // without getComp. Any other code, mating included, gets the key "".
                if (st.ivSexRestriction.equals("TASK_SEX_MALE")) {
                  s = DefaultManager.getMale();
                } else if (st.ivSexRestriction.equals("TASK_SEX_FEMALE")) {
                  s = DefaultManager.getFemale();
                } else if (st.ivSexRestriction.equals("TASK_SEX_UNSET")) {
                  s = "?";
                }
                mse.ivVals[pos] = s;
        	}
        
        } else if (column.equals(STR_AUTO_COMPLETION)) {
        	StandardTask st;
            for(Iterator it = mses.iterator(); it.hasNext();){
                mse = (MultiSortEntry) it.next();
                st = (StandardTask)mse.ivObject;
                // Sorts by the translated autocompletion label, not by the raw code.
                mse.ivVals[pos] = MultiSortEntry.getComp(Babel.get(st.ivAutocompletion));
        	}
        
        } else if (column.equals(STR_CHANGEABLE)) {
        	StandardTask st;
            for(Iterator it = mses.iterator(); it.hasNext();){
                mse = (MultiSortEntry) it.next();
                st = (StandardTask)mse.ivObject;
                // The key is the text "true" or "false".
                mse.ivVals[pos] = new StringBuffer().append(st.ivChangeable).toString();
        	}
        } else if (column.equals(STR_MINIMUM_AGE)) {
                StandardTask st;
            for(Iterator it = mses.iterator(); it.hasNext();){
                mse = (MultiSortEntry) it.next();
                st = (StandardTask)mse.ivObject;
                // Ages of 0 or less become Integer 0, so an unset age sorts together with an
                // explicit zero.
                mse.ivVals[pos] = (0<st.ivMinimumAge)
                                  ? new Integer(st.ivMinimumAge)
                                  : new Integer(0);
        	}
        } else if (column.equals(STR_MAXIMUM_AGE)) {
                StandardTask st;
            for(Iterator it = mses.iterator(); it.hasNext();){
                mse = (MultiSortEntry) it.next();
                st = (StandardTask)mse.ivObject;
                mse.ivVals[pos] = (0<st.ivMaximumAge)
                                  ? new Integer(st.ivMaximumAge)
                                  : new Integer(0);
        	}
        
        } else if (column.equals(STR_GROUP_RESTRICTION)) {
        	StandardTask st;
            for(Iterator it = mses.iterator(); it.hasNext();){
                mse = (MultiSortEntry) it.next();
                st = (StandardTask)mse.ivObject;
                // Same true/false text key as the changeable column, here taken from
                // ivSingleGroupOnly.
                mse.ivVals[pos] = new StringBuffer().append(st.ivSingleGroupOnly).toString();
        	}
        
        } else if (column.equals(STR_COMBI)) {
        	StandardTask st;
            for(Iterator it = mses.iterator(); it.hasNext();){
                mse = (MultiSortEntry) it.next();
                st = (StandardTask)mse.ivObject;
                mse.ivVals[pos] = new StringBuffer().append(st.isCombiTask()).toString();
        	}
        
        } else if (column.equals(STR_PRIMARIES)) {
        	StandardTask st;
            for(Iterator it = mses.iterator(); it.hasNext();){

		 		mse = (MultiSortEntry) it.next();
		 		st = (StandardTask)mse.ivObject;
		 		// A task that is not a combi task keeps an empty builder, so its key is the
		 		// getComp of "".
		 		StringBuilder msb = new StringBuilder();
				if(st.isCombiTask()){
					
					for (int ii=0;ii<st.ivCombiIDs.length;ii++){
						if (ii!=0) msb.append(" / ");
						msb.append(StandardTask.getDescription(UserManager.getFirstGroup(),st.ivCombiIDs[ii],"",true,null));
					}
		 		}
				// Joins part descriptions with " / " in ivCombiIDs order, matching the displayed
				// text for bundled tasks.
				mse.ivVals[pos] = MultiSortEntry.getComp(msb.toString());
        	}
		 	
		 
		 
        } else if (column.equals(STR_DEFINITIONTYPE)) {
        	StandardTask st;
            for(Iterator it = mses.iterator(); it.hasNext();){
                mse = (MultiSortEntry) it.next();
                st = (StandardTask)mse.ivObject;
                // Sorts by the translated definition type text, the same string the cell shows.
                mse.ivVals[pos] = st.getDefTypeBabel("");
        	}
        }
    }
}
